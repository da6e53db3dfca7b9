/*
 * Handles navigation for a WebView hosted through WebConfig. shouldOverrideUrlLoading matches URL
 * prefixes case-insensitively. It hands intent, market, ispmobile, phone, mail and Drive links to
 * other activities and starts Facebook login through the host activity's login button. Other URLs
 * beginning with "http" load in the WebView, and every remaining scheme is blocked.
 * onReceivedError tears down the WebView after a main-frame failure and shows a retry dialog.
 * onPageFinished derives the stored IS_LOGIN flag from cookies; when logged out with TMS_FLAG set,
 * it rewrites the sendTms cookie and reloads, otherwise it adjusts the history.
 */
package app.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import kr.co.zaltatra.missha.ui.OpenUrlCallback;
import kr.co.zaltatra.missha.ui.NetworkErrorDialogListener;
import kr.co.zaltatra.missha.ui.FacebookLoginCallback;
import kr.co.zaltatra.missha.ui.dialog.DefaultDialog;

import app.listener.WebConfig;
import app.log.AppLogger;
import support.PrefUtils;
import app.util2.AppUtils;
import app.util2.UrlUtils.StringPair;

public class CustomWebViewClient extends WebViewClient {
    /**
     * Used for the network check, the package manager and analytics.
     */
    public Context context;
    /**
     * Supplies the activity, the WebView, its container and the base web URL.
     */
    public WebConfig host;

    public CustomWebViewClient(Context context, FragmentManager fragmentManager, WebConfig host) {
        this.context = context;
        this.host = host;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The base WebViewClient implementation cancels the load on an SSL error.
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * Marks the intent browsable and strips any explicit component and selector, so the URI can
     * resolve only to activities that accept browsable intents; it mutates and returns the same
     * intent.
     */
    private static Intent toBrowsableIntent(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of subresources such as images are ignored; only a failed page load triggers
        // the teardown.
        if (request.isForMainFrame()) {
            // The WebView is detached, destroyed and the host's reference cleared, so nothing
            // keeps using the destroyed instance.
            host.getWebView().removeView(view);
            host.getWebView().destroy();
            host.setWebView(null);
            host.getWebViewContainer().removeAllViews();

            DefaultDialog networkDialog = new DefaultDialog();
            Bundle bundle = new Bundle();
            bundle.putString("dialog_msg", "데이터 연결이 원활하지 않습니다.\n잠시 후 다시 시도해 주시기 바랍니다.");
            bundle.putString("dialog_title", "네트워크 에러");
            bundle.putString("dialog_btn_txt_ok", "다시시도");
            bundle.putString("dialog_btn_txt_cancel", "취소");
            networkDialog.setArguments(bundle);
            // Retry and cancel are handled by NetworkErrorDialogListener, which works with the
            // host.
            networkDialog.setListener(new NetworkErrorDialogListener(host));
            FragmentManager fragmentManager = host.getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(networkDialog, "NetworDialog");
            fragmentTransaction.commit();
        }
        super.onReceivedError(view, request, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // When getNetworkType returns 4, nothing is intercepted and the WebView loads the URL
        // itself.
        if (AppUtils.getNetworkType(context) == 4) {
            return false;
        }

        // The parsed target package is launched when it has a launch intent; otherwise its market
        // details page is opened.
        if (url.toLowerCase().startsWith("intent://") || url.toLowerCase().startsWith("intent:hdcardappcardansimclick://")) {
            try {
                Intent intent = toBrowsableIntent(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
                if (context.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                    host.getActivity().startActivity(intent);
                } else {
                    Intent marketIntent = new Intent("android.intent.action.VIEW");
                    marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    host.getActivity().startActivity(marketIntent);
                }
                // True is returned even on failure, so the WebView never tries to load an intent:
                // URL itself.
                return true;
            } catch (ActivityNotFoundException | URISyntaxException e) {
                Bundle params = new Bundle();
                params.putString("error", e.toString());
                FirebaseAnalytics.getInstance(context).logEvent("intent_scheme_error", params);
                return true;
            }
        } else if (url.toLowerCase().startsWith("market://")) {
            Intent intent;
            try {
                // For a URI not in intent: form, parseUri yields a VIEW intent carrying the URL as
                // its data.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (intent != null) {
                    toBrowsableIntent(intent);
                    host.getActivity().startActivity(intent);
                }
            } catch (ActivityNotFoundException | URISyntaxException e) {
                Bundle params = new Bundle();
                params.putString("error", e.toString());
                FirebaseAnalytics.getInstance(context).logEvent("market_scheme_error", params);
            }
            return true;
        } else if (url.toLowerCase().startsWith("ispmobile://")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                host.getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If no app can take the link, a confirm dialog is shown, and OpenUrlCallback
                // handles the chosen button.
                host.getActivity().showConfirmDialog("모바일 ISP 어플리케이션이 설치되어 있지 않습니다.\n설치를 눌러 진행해 주십시요\n취소를 누르면 결제가 취소됩니다", "설치", "취소", new OpenUrlCallback(host));
            }
            return true;
        } else if (url.toLowerCase().startsWith("tel:")) {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            host.getActivity().startActivity(intent);
            return true;
        } else if (url.toLowerCase().startsWith("mailto:")) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            host.getActivity().startActivity(intent);
            return true;
        } else if (url.toLowerCase().startsWith("intent:kakaolink://")) {
            try {
                // Same launch-or-market handling as the first intent branch, but the lookup uses
                // the activity's package manager.
                Intent intent = toBrowsableIntent(Intent.parseUri(url, Intent.URI_INTENT_SCHEME));
                if (host.getActivity().getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                    host.getActivity().startActivity(intent);
                } else {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    host.getActivity().startActivity(marketIntent);
                }
            } catch (ActivityNotFoundException | URISyntaxException e) {
                Bundle params = new Bundle();
                params.putString("error", e.toString());
                FirebaseAnalytics.getInstance(host.getActivity()).logEvent("intent_scheme_error", params);
            }
            return true;
        } else if (url.toLowerCase().startsWith("https://drive.google.com")) {
            // Drive links are handed to whichever app handles them, rather than loading in the
            // WebView.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            host.getActivity().startActivity(intent);
            return true;
        } else if (url.toLowerCase().startsWith("https://m.shop.example/oauth2/authorization/facebook")) {
            // The steps run in order: set the permissions, create the callback manager, register
            // FacebookLoginCallback, then click the button programmatically, so the login result
            // reaches the callback.
            host.getActivity().firebaseAuth = FirebaseAuth.getInstance();

            List<String> readPermissions = new ArrayList<>();
            readPermissions.add("email");
            readPermissions.add("public_profile");
            host.getActivity().loginButton.setPermissions(readPermissions);

            host.getActivity().callbackManager = CallbackManager.Factory.create();
            host.getActivity().loginButton.registerCallback(host.getActivity().callbackManager, new FacebookLoginCallback(host));

            host.getActivity().loginButton.performClick();

            return true;
        }

        AppLogger.log("hana should " + !url.toLowerCase().startsWith("http") + " , " + url);
        // A URL starting with "http" loads in the WebView (false); anything else, such as
        // about:blank, is blocked (true).
        return url.toLowerCase().startsWith("http") ? false : true;
    }

    // 페이지 로딩 완료
    @Override
    public void onPageFinished(WebView view, String url) {
        // Persists the cookie store before the host reads the cookies for this URL.
        CookieManager.getInstance().flush();
        List<StringPair> cookieInfoList = host.getWebCookieList(url);
        for (int i = 0; i < cookieInfoList.size(); i++)   {
            AppLogger.log("hana cookie key : " + cookieInfoList.get(i).first);
            if(cookieInfoList.get(i).first.equalsIgnoreCase("sendTms")) {

            }else if(cookieInfoList.get(i).first.equalsIgnoreCase("isLogin")) {

            }
        }

        // IS_LOGIN becomes true only when an isLogin cookie equals "Y" ignoring case; for example,
        // cookies a=1 and isLogin=y give true, and no cookies give false.
        PrefUtils.putBoolean("IS_LOGIN", false);
        for (int i = 0; i < cookieInfoList.size(); i++)   {
            if(cookieInfoList.get(i).first.equalsIgnoreCase("isLogin") && cookieInfoList.get(i).second.equalsIgnoreCase("Y")) {
                AppLogger.log("hana cookie 로그인 되었음 !!!");
                PrefUtils.putBoolean("IS_LOGIN", true);
                break;
            }
            else {
                PrefUtils.putBoolean("IS_LOGIN", false);
            }
        }

        if(!PrefUtils.getBoolean("IS_LOGIN", false) && PrefUtils.getBoolean("TMS_FLAG", false)) {
            // The flag is cleared before the reload, so the next onPageFinished takes the else
            // branch instead of reloading again.
            PrefUtils.putBoolean("TMS_FLAG", false);
            String newValue = "sendTms=N";
            CookieManager.getInstance().setCookie(url, newValue);
            host.getWebView().reload();
            CookieManager.getInstance().flush();
            AppLogger.log("hana cookie TMS 바꿨다 !! ! ");
        }
        else{
            CookieManager.getInstance().flush();

            // 결제(inimob) next 페이지면 3단계 뒤로 이동
            if (url.endsWith("payment/inimob/next")) {
                // Three steps back are attempted only when the WebView has any back history.
                if (host.getWebView().canGoBack()) {
                    host.getWebView().goBackOrForward(-3);
                }
            }
            // The full current URL must match exactly, ignoring case, so a query string or
            // trailing slash prevents the clear.
            if (host.getWebView().getUrl().equalsIgnoreCase(host.getWebUrl() + "/main"))// 현재 페이지가 메인이면 웹뷰 히스토리 초기화.
                host.getWebView().clearHistory();
        }

        super.onPageFinished(view, url);
    }
}
