/*
 * Hosts one web page in a WebView. initData sets up the view, attaches a client that closes the
 * screen once a login page finishes loading, and exposes a JavaScript bridge named CrowBridge. It
 * then sets cookies that describe the app and device for the target URL and loads that URL.
 * Callers build the launch intent with createIntent, which also records the URL in a static field
 * that onDestroy clears. Results go back to the caller through setResult: code 7000 after a login
 * page, or RESULT_OK with a redirect_url extra from the bridge.
 */
package kr.co.zaltatra.missha.ui.sub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.web.PopupChromeClient;

import butterknife.BindView;

import app.util2.AppUtils;

import config.UrlConfig;

import kr.co.zaltatra.missha.R;
import kr.co.zaltatra.missha.ui.MainActivity;

import library.common.BaseActivity;

import tms.dialog.DeviceInfo;

import support.PrefUtils;

public class SubWebViewActivity extends BaseActivity {
	public static String url;
	@BindView(R.id.webView)
	public WebView webView;

	@Override public int getLayoutId() {
		return R.layout.activity_sub;
	}

	@Override public void initViews() {
	}

	@Override public void initData() {
		// This local reads the intent extra and shadows the static field of the same name.
		String url = getIntent().getStringExtra("url");
		webView.setWebViewClient(new PageFinishClient());
		webView.setWebChromeClient(new PopupChromeClient());
		webView.addJavascriptInterface(new JavascriptBridge(), "CrowBridge");

		WebSettings set = webView.getSettings();
		set.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		set.setJavaScriptEnabled(true);
		set.setSaveFormData(false);
		set.setSupportMultipleWindows(true);
		set.setDomStorageEnabled(true);
		set.setJavaScriptCanOpenWindowsAutomatically(true);
		set.setPluginState(WebSettings.PluginState.ON);
		set.setLoadWithOverviewMode(true);
		set.setUseWideViewPort(true);
		set.setAllowFileAccess(true);
		set.setAllowContentAccess(true);
		set.setTextZoom(100);

		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		cm.setAcceptThirdPartyCookies(webView, true);

		// Cookies are set before loadUrl so the first request already carries them; each call
		// stores one name=value pair for the URL's host.
		cm.setCookie(url, "app_yn=Y");
		cm.setCookie(url, "os_type=A");
		cm.setCookie(url, "app_ver=" + AppUtils.getVersionName(this));
		cm.setCookie(url, "uuid=" + DeviceInfo.getInstance(this).getUuid());
		cm.setCookie(url, "adid=" + PrefUtils.getString("ADID", ""));
		cm.setCookie(url, "os_ver=" + Build.VERSION.RELEASE);
		// Defaults to "Y" when no IS_FIRST_LAUNCH preference is stored yet.
		cm.setCookie(url, "isFirst=" + PrefUtils.getString("IS_FIRST_LAUNCH", "Y"));
		if (webView != null) webView.loadUrl(url);
	}

	public static Intent createIntent(Context context, String url) {
		SubWebViewActivity.url = url;
		return new Intent(context, SubWebViewActivity.class).putExtra("url", url);
	}

	@Override public void onDestroy() {
		super.onDestroy();
		url = null;
	}

	public class PageFinishClient extends WebViewClient {
		@Override public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Any finished URL containing "login", on any host, ends this screen with result code
			// 7000.
			if (url.contains("login")) {
				setResult(7000);
				finish();
			}
		}
	}

	public class JavascriptBridge {
		/**
		 * Opens a new instance of this screen only when redirectUrl has the same host as
		 * UrlConfig's; other URLs are ignored.
		 */
		@JavascriptInterface public void openProduct(String redirectUrl) {
			if (MainActivity.isSameHost(UrlConfig.getHostUrl(activity), redirectUrl))
				startActivity(createIntent(activity, redirectUrl));
		}

		/**
		 * Returns RESULT_OK with the given URL under redirect_url, then closes the screen.
		 */
		@JavascriptInterface public void closeChatRedirectUrl(String url) {
			Intent intent = new Intent();
			intent.putExtra("redirect_url", url);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

		/**
		 * Finishes without setting a result, so the caller gets the default RESULT_CANCELED.
		 */
		@JavascriptInterface public void closeWebView() {
			finish();
		}
	}
}
