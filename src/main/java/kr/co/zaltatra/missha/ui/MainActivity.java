/*
 * Hosts the main WebView and loads incoming links into it. initViews picks hostUrl; initData
 * builds and configures the WebView, sets the session cookies, starts the config and push
 * agreement requests, and then calls handleIntent to choose the first page. Notification extras,
 * QR extras, Branch, Firebase Dynamic Links and Facebook deferred links all load through the
 * shared webView, and only the app deep link and Branch paths check the host first. A pending file
 * input answer lives in filePathCallback until the picker sheet or onActivityResult answers it.
 * hostUrl must be set before initData runs, because initData uses it for the cookies and the final
 * load.
 */
package kr.co.zaltatra.missha.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.List;

import api.ApiHelper;
import api.ApiService;
import api.AppConfig;
import api.AppInfoResponseHandler;
import api.ConfigResponseHandler;

import support.PrefUtils;
import config.UrlConfig;

import gun0912.tedbottompicker.TedBottomPicker;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import tms.dialog.DeviceInfo;

import kr.co.zaltatra.missha.R;
import kr.co.zaltatra.missha.ui.dialog.DefaultDialog;
import kr.co.zaltatra.missha.ui.sub.SubWebViewActivity;
import kr.co.zaltatra.missha.utils.receiver.CounselingReceiver;

import library.common.BaseActivity;
import library.common.BaseDialogFragment;

import app.listener.ActivityRef;
import listener.BridgeEventListener;
import app.listener.CallbackListener;
import app.listener.WebConfig;

import app.log.AppLogger;

import app.norneria.NoopActivityCallback;
import app.norneria.NoopPushCallback;
import app.norneria.PermissionClickListener;
import app.norneria.PushSettingCallback;
import app.norneria.SplashUpdateHandler;

import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionFragment;

import app.util2.AppUtils;
import app.util2.UrlUtils;

import app.web.CustomWebViewClient;
import app.web.MainChromeClient;

import app.webinterface.WebAppInterface;

public class MainActivity extends BaseActivity implements BaseActivity.ActivityHost {

    /**
     * Set to true when a deep link, QR, push or dynamic link target is loaded in place of the
     * plain host page. Branch and Facebook loads leave it unchanged.
     */
    public boolean urlLoaded = false;

    @BindView(R.id.splash_img)
    public RelativeLayout mSplashImg;
    @BindView(R.id.splash_imgview)
    public AppCompatImageView mSplashImageView;

    // 권한 관련
    @BindView(R.id.permissionContainer)
    public FrameLayout mPermissionContainer;
    /**
     * Non-null only while the permission screen sits in mPermissionContainer.
     * showPermissionFragment sets it, and permissionHandler removes the fragment and clears it.
     */
    public PermissionFragment permissionFragment = null;

    public CallbackManager callbackManager;
    @BindView(R.id.login_button)
    public LoginButton loginButton;
    public FirebaseAuth firebaseAuth;

    /**
     * Branch calls this after init in onStart and after reInit in onNewIntent. It loads
     * $deeplink_path only when the path is non-empty and on hostUrl's host. getString throws
     * JSONException when the key is absent, and that exception is only printed. A Branch error is
     * logged whether or not data came back.
     */
    public Branch.BranchReferralInitListener deepLinkListener = new Branch.BranchReferralInitListener() {
        @Override
        public void onInitFinished(JSONObject data, BranchError error) {
            if (data != null) {
                AppLogger.log("minjun branch deeplink " + data.toString());

                try {
                    String jUrl = data.getString("$deeplink_path");

                    if (jUrl != null && jUrl.length() > 0 && isSameHost(hostUrl, jUrl)) {
                        webView.loadUrl(jUrl);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (error != null) {
                AppLogger.log("minjun branch error " + error.toString());
            }
        }
    };

    @BindView(R.id.webViewContainer)
    public FrameLayout webViewContainer;
    public WebView webView;
    public MainChromeClient webChromeClient;
    /**
     * Pending answer for the page's file input, stored by FileChooserListener. Each handler that
     * answers it then sets it to null, so a later dismiss or result handler finds nothing to
     * answer again.
     */
    public ValueCallback<Uri[]> filePathCallback;

    /**
     * Base address chosen in initViews. It is used for the session cookies, the same-host checks
     * on incoming links, getWebUrl and the final load in handleIntent.
     */
    public String hostUrl;

    /**
     * Zero, compared with the length of the deeplink query parameter in handleIntent.
     */
    public static final int ZERO = Integer.parseInt("0");

    /**
     * Non-null while the image picker sheet is shown; toggleImagePicker uses it to decide whether
     * to open or to close the sheet.
     */
    public TedBottomPicker imagePickerSheet;

    /**
     * Created and registered in onResume only when it is null, then unregistered and cleared in
     * onPause, so at most one registration is active.
     */
    public CounselingReceiver counselingReceiver;

    /**
     * Gives the WebView clients access to this activity's WebView, its container, hostUrl and the
     * current cookies.
     */
    public WebConfig webViewListener = new WebConfig() {
        @Override
        public WebView getWebView() {
            return webView;
        }

        @Override
        public void setWebView(WebView view) {
            webView = view;
        }

        @Override
        public ViewGroup getWebViewContainer() {
            return webViewContainer;
        }

        @Override
        public MainActivity getActivity() {
            return MainActivity.this;
        }

        @Override
        public List<UrlUtils.StringPair> getWebCookieList(String url) {
            List<UrlUtils.StringPair> cookies = new ArrayList<>();
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                // Splits the cookie header on ";" and each item on its first "=". For example,
                // "a=1; b=x=y; c" gives (a, 1), (b, x=y) and (c, empty). A URL with no cookies
                // gives an empty list.
                for (String item : cookie.split(";")) {
                    String[] pair = item.trim().split("=", 2);
                    cookies.add(new UrlUtils.StringPair(pair[0], pair.length > 1 ? pair[1] : ""));
                }
            }
            return cookies;
        }

        @Override
        public String getWebUrl() {
            return hostUrl;
        }
    };

    public ActivityRef chromeListener = new FileChooserListener(this);

    public BridgeEventListener bridgeListener = new BridgeEventHandler(this);

    /**
     * Only message 1 is acted on. It records that the first permission check is done. If the
     * permission screen is showing, it removes that screen and then sends the app info. Returning
     * false passes the message on to the Handler's own handleMessage.
     */
    public Handler permissionHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // 권한 체크 끝난 경우 권한 설정 유도 Fragment null 초기화
                if (!PrefUtils.getBoolean("PERMISSION_FIRST_CHECK", false)) {
                    PrefUtils.putBoolean("PERMISSION_FIRST_CHECK", true);
                }

                if (permissionFragment != null) {
                    mPermissionContainer.setVisibility(View.GONE);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(permissionFragment);
                    transaction.commit();
                    permissionFragment = null;

                    sendAppInfo(MainActivity.this);
                }
            }

            return false;
        }
    });

    /**
     * Makes the permission container visible and adds a new PermissionFragment to it. The fragment
     * stays until permissionHandler receives message 1.
     */
    public static void showPermissionFragment(MainActivity activity) {
        activity.mPermissionContainer.setVisibility(View.VISIBLE);

        activity.permissionFragment = new PermissionFragment();
        activity.permissionFragment.listener = new PermissionClickListener(activity);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.permissionContainer, activity.permissionFragment, PermissionFragment.class.getSimpleName());
        transaction.commit();
    }

    /**
     * Collects the install and update times, device identifiers, the push token and the device
     * notification switch, and posts them to the server. The response goes through
     * AppInfoResponseHandler to NoopPushCallback.
     */
    public static void sendAppInfo(MainActivity activity) {
        NoopPushCallback callback = new NoopPushCallback(activity);

        long install = 0;
        long update = 0;

        // If the package lookup fails, the time stays 0 and is still formatted and sent.
        try {
            install = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            update = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
        }

        JsonObject params = new JsonObject();

        params.addProperty("adid", PrefUtils.getString("ADID", ""));
        params.addProperty("install", AppUtils.formatDate(install, "yyyy-MM-dd HH:mm:ss"));
        params.addProperty("update", AppUtils.formatDate(update, "yyyy-MM-dd HH:mm:ss"));
        params.addProperty("os_type", "A");
        params.addProperty("os_ver", Build.VERSION.RELEASE);
        params.addProperty("app_ver", AppUtils.getVersionName(activity));
        params.addProperty("uuid", DeviceInfo.getInstance(activity).getUuid());
        params.addProperty("pushToken", DeviceInfo.getInstance(activity).getPushToken());
        // Y or N comes from the device-level notification switch, not from the stored marketing
        // agreement.
        params.addProperty("dvc_yn", NotificationManagerCompat.from(activity).areNotificationsEnabled() ? "Y" : "N");

        ApiService.getInstance()
            .postAppInfo(params)
            .enqueue(new AppInfoResponseHandler(callback));
    }

    @Override
    public void initViews() {
        host = this;

        // HOST_URL 1 and 2 build the dev or stage address from string resources and also set
        // AppConfig.baseUrl. HOST_URL 0, the default, takes UrlConfig's host and leaves baseUrl
        // alone. Any other value leaves hostUrl as it was.
        switch (PrefUtils.preferences.getInt("HOST_URL", 0)) {
            case 1:
                hostUrl = "https://" + activity.getString(R.string.dev_host_url);
                AppConfig.baseUrl = hostUrl;
                break;
            case 2:
                hostUrl = "https://" + activity.getString(R.string.stage_host_url);
                AppConfig.baseUrl = hostUrl;
                break;
            case 0:
                hostUrl = UrlConfig.getHostUrl(activity);
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        // When the network type is 4, only the dialog is shown and the WebView is never set up. A
        // true result from that dialog finishes the activity.
        if (AppUtils.getNetworkType(activity) == 4) {
            DefaultDialog dialog = new DefaultDialog();

            Bundle args = new Bundle();
            args.putString("dialog_msg", "데이터 연결이 원활하지 않습니다.\n잠시 후 다시 시도해 주시기 바랍니다.");
            args.putInt("dialog_type", 1);
            args.putString("dialog_title", "네트워크 에러");
            args.putString("dialog_btn_txt_ok", "확인");

            dialog.setArguments(args);
            dialog.listener = new BaseDialogFragment.ResultListener() {
                @Override
                public void onResult(Object... objects) {
                    if ((boolean) objects[0]) {
                        finish();
                    }
                }
            };

            dialog.show(getSupportFragmentManager(), "NetworkDialog");

            return;
        }

        // 실제 앱 스크립트 실행 부분
        if (webView == null) {
            webView = new WebView(activity);
            webViewContainer.addView(webView);
        }

        webView.setWebViewClient(new CustomWebViewClient(activity, getSupportFragmentManager(), webViewListener));

        if (webChromeClient == null) {
            webChromeClient = new MainChromeClient(activity, getSupportFragmentManager(), chromeListener, webViewListener);
        }
        webView.setWebChromeClient(webChromeClient);

        // Bridge
        webView.addJavascriptInterface(new WebAppInterface(activity, bridgeListener), "CrowBridge");

        // 앱 웹뷰 설정
        WebSettings webViewSettings = webView.getSettings();
        // Mixed content compatibility mode still allows some HTTP subresources on HTTPS pages, and
        // LOAD_NO_CACHE sends every load to the network.
        webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setSaveFormData(false);
        webViewSettings.setSupportMultipleWindows(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setPluginState(WebSettings.PluginState.ON);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setAllowContentAccess(true);
        webViewSettings.setTextZoom(100);

        // A fixed app marker and the version name are appended to the default user agent, and the
        // same string is also stored in AppConfig.userAgent.
        String userAgent = webViewSettings.getUserAgentString() + "/nuncmall_app/AOS/" + AppUtils.getVersionName(activity);

        webViewSettings.setUserAgentString(userAgent);
        AppConfig.userAgent = userAgent;

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are allowed for this WebView. The identity cookies below are set on
        // hostUrl before handleIntent issues the first load.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        cookieManager.setCookie(hostUrl, "app_yn=Y");
        cookieManager.setCookie(hostUrl, "os_type=A");
        cookieManager.setCookie(hostUrl, "app_ver=" + AppUtils.getVersionName(this));
        cookieManager.setCookie(hostUrl, "uuid=" + DeviceInfo.getInstance(this).getUuid());
        cookieManager.setCookie(hostUrl, "adid=" + PrefUtils.getString("ADID", ""));
        cookieManager.setCookie(hostUrl, "os_ver=" + Build.VERSION.RELEASE);
        // isFirst is written from the preference before the check below flips it to N. The first
        // launch therefore sends isFirst=Y and later launches send N.
        cookieManager.setCookie(hostUrl, "isFirst=" + PrefUtils.getString("IS_FIRST_LAUNCH", "Y"));
        cookieManager.setCookie(hostUrl, "sendTms=N");

        if (PrefUtils.getString("IS_FIRST_LAUNCH", "Y").equalsIgnoreCase("Y")) {
            PrefUtils.putString("IS_FIRST_LAUNCH", "N");
        }

        // 페이스북 웹뷰 JS 인터페이스 연결
        AppEventsLogger.augmentWebView(webView, activity);

        SplashUpdateHandler splashUpdateHandler = new SplashUpdateHandler(this);

        JsonObject params = new JsonObject();
        params.addProperty("os_type", "A");
        params.addProperty("_format", "json");

        // The config and push agreement requests are started without waiting for them;
        // SplashUpdateHandler and PushSettingCallback receive this activity for their answers.
        ApiService.getInstance()
            .getConfig(params)
            .enqueue(new ConfigResponseHandler(splashUpdateHandler));

        ApiHelper.fetchPushAgreement(this, new PushSettingCallback(this));

        // Called last, because it loads pages into the WebView configured above.
        handleIntent(getIntent());
    }

    /**
     * Works as a toggle. With no sheet showing, it builds and shows one; otherwise it answers the
     * pending file callback with null and dismisses the sheet. Picking an image answers the
     * callback with that single URI.
     */
    public final void toggleImagePicker() {
        TedBottomPicker.Builder builder = new TedBottomPicker.Builder(this);
        builder.setPeekHeight(1200);

        builder.setOnImageSelectedListener(new TedBottomPicker.OnImageSelectedListener() {
            @Override
            public void onImageSelected(Uri uri) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(new Uri[]{uri});
                    filePathCallback = null;
                }

                imagePickerSheet.dismiss();
                imagePickerSheet = null;
            }
        });

        builder.setOnErrorListener(new TedBottomPicker.OnErrorListener() {
            @Override
            public void onError(String message) {
            }
        });

        if (imagePickerSheet == null) {
                    imagePickerSheet = builder.create();

                    imagePickerSheet.show(getSupportFragmentManager());

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // Running the pending transactions makes the sheet's dialog exist now, so the
                    // dismiss and cancel listeners can be attached. If the dialog is still null,
                    // no listener is attached.
                    fragmentManager.executePendingTransactions();

                    if (imagePickerSheet.getDialog() != null) {
                        // Closing the sheet without a pick gives the page an empty answer. After a
                        // pick the field is already null, so nothing is sent a second time.
                        imagePickerSheet.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                AppLogger.log("minjun dismiss");

                                if (filePathCallback != null) {
                                    filePathCallback.onReceiveValue(null);
                                    filePathCallback = null;
                                }

                                if (imagePickerSheet != null) {
                                    imagePickerSheet.dismiss();
                                    imagePickerSheet = null;
                                }
                            }
                        });

                        imagePickerSheet.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                AppLogger.log("minjun cancel");
                                if (filePathCallback != null) {
                                    filePathCallback.onReceiveValue(null);
                                    filePathCallback = null;
                                }

                                if (imagePickerSheet != null) {
                                    imagePickerSheet.dismiss();
                                    imagePickerSheet = null;
                                }
                            }
                        });
                    }

                    return;
        } else {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }

            if (imagePickerSheet != null) {
                imagePickerSheet.dismiss();
                imagePickerSheet = null;
            }
        }
    }

    /**
     * Tries the incoming link sources in order and returns at the first one that loads: the app
     * deep link, the qrLink extra, push_url, the "data" JSON, then the "d" JSON. All of these need
     * extras. If none of them returns, it registers the Firebase and Facebook link lookups and
     * loads hostUrl.
     */
    public final void handleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // Uses the deeplink parameter, or target_url when deeplink is missing or empty. It
            // loads the link only if the URL is valid and on hostUrl's host; otherwise the later
            // sources are tried.
            if (intent.getDataString() != null && intent.getDataString().contains("nunc")) {
                Uri deepLink = Uri.parse(intent.getDataString());

                if (deepLink.getHost().endsWith("open")) {
                    AppLogger.log("minjun " + deepLink.toString());

                    String dLink = deepLink.getQueryParameter("deeplink");
                    String targetUrl = deepLink.getQueryParameter("target_url");

                    if (dLink == null || dLink.length() == ZERO) {
                        dLink = targetUrl;
                    }

                    if (dLink != null && UrlUtils.isValidUrl(dLink) && isSameHost(hostUrl, dLink)) {
                        webView.loadUrl(dLink);
                        urlLoaded = true;

                        return;
                    }
                }
            }

            String qrLink = intent.getStringExtra("qrLink");
            if (qrLink != null && UrlUtils.isValidUrl(qrLink)) {
                webView.loadUrl(qrLink);
                urlLoaded = true;

                return;
            }

            String pushUrl = intent.getExtras().getString("push_url");
            if (pushUrl != null && UrlUtils.isValidUrl(pushUrl)) {
                // Push URLs also hide the splash image, which the deep link and QR paths leave as
                // it is.
                mSplashImg.setVisibility(View.GONE);
                webView.loadUrl(pushUrl);
                urlLoaded = true;

                return;
            }

            // Gson returns null when the extra is missing, and that skips this block.
            JsonObject params = new Gson().fromJson(intent.getExtras().getString("data"), JsonObject.class);

            if (params != null) {
                mSplashImg.setVisibility(View.GONE);

                String type = params.get("type").getAsString();
                String targetUrl = params.get("target_url").getAsString();

                // Type 1 loads in the main WebView and returns. Types 2 and 3 open the sub WebView
                // or an ACTION_VIEW intent without returning, so the main WebView still goes on to
                // load hostUrl. An invalid URL or any other type also falls through.
                switch (type) {
                    case "1":
                        if (UrlUtils.isValidUrl(targetUrl)) {
                            webView.loadUrl(targetUrl);
                            urlLoaded = true;
                            return;
                        }
                        break;
                    case "2":
                        if (UrlUtils.isValidUrl(targetUrl)) {
                            startActivityForResult(SubWebViewActivity.createIntent(activity, targetUrl), 8000);
                        }
                        break;
                    case "3":
                        if (UrlUtils.isValidUrl(targetUrl)) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl)));
                        }
                        break;
                    default:
                        break;
                }
            }

            // The short form reads the target URL from key l.
            params = new Gson().fromJson(intent.getExtras().getString("d"), JsonObject.class);

            if (params != null) {
                String targetUrl = params.get("l").getAsString();

                if (UrlUtils.isValidUrl(targetUrl)) {
                    webView.loadUrl(targetUrl);
                    urlLoaded = true;
                    return;
                }
            }
        }

        // Dynamic Link
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                // Called asynchronously, so a found link loads after the hostUrl load below has
                // been issued and replaces it. urlLoaded is set even when the link inside the data
                // is null.
                @Override
                public void onSuccess(PendingDynamicLinkData data) {
                    if (data != null) {
                        urlLoaded = true;
                        Uri targetUri = data.getLink();

                        if (targetUri != null) {
                            webView.loadUrl(targetUri.toString());
                        }
                    }
                }
            })
            .addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    AppLogger.logError("getDynamicLink:onFailure : " + e);
                }
            });

        // 페이스북 링크 처리
        AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
            // The Facebook deferred target is loaded without a same-host check and without setting
            // urlLoaded.
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (appLinkData != null) {
                    Uri targetUri = appLinkData.getTargetUri();

                    if (targetUri != null) {
                        webView.loadUrl(targetUri.toString());
                    }
                }
            }
        });

        // Reached whenever no extra-based source returned early, and loaded while the two lookups
        // above may still be pending.
        webView.loadUrl(hostUrl);
    }

    public final void showExitDialog() {
        DefaultDialog dialog = new DefaultDialog();

        Bundle args = new Bundle();
        args.putString("dialog_msg", getString(R.string.exit_msg));
        args.putString("dialog_title", getString(R.string.exit_msg_title));

        dialog.setArguments(args);
        dialog.listener = new BaseDialogFragment.ResultListener() {
            @Override
            public void onResult(Object... objects) {
                // A true result sets RESULT_OK before the activity finishes.
                if ((boolean) objects[0]) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };

        dialog.show(getSupportFragmentManager(), "ExitDialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 페이스북 콜백 처리
        if (callbackManager != null) {
            // Facebook's callback manager sees every result first, before the request-code switch.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);

        IntentResult result = null;

        switch (requestCode) {
            case 1231:
                // A chooser pick is answered with its single URI, and a cancelled chooser is
                // answered with null; the field is then cleared. An OK result with no URI returns
                // before the callback is answered.
                if (resultCode == RESULT_OK) {
                    data.getFlags();
                    getContentResolver();

                    if (data.getData() == null) {
                        return;
                    }

                    AppLogger.log("minjun image url " + data.getData().toString());

                    Uri[] urls = {data.getData()};

                    filePathCallback.onReceiveValue(urls);
                } else {
                    filePathCallback.onReceiveValue(null);
                }

                filePathCallback = null;

                break;
            case 99:
                if (resultCode == RESULT_OK) {
                    // Only the first URI of the returned list is used. With no pending callback or
                    // an empty list, this calls super.onActivityResult again and returns, leaving
                    // the field and the sheet unchanged.
                    List<Uri> imagePathList = data.getParcelableArrayListExtra("extra_result_selection");

                    if (filePathCallback == null || imagePathList == null || imagePathList.size() < 1) {
                        super.onActivityResult(requestCode, resultCode, data);

                        return;
                    }

                    Uri[] urls = {imagePathList.get(0)};

                    // An IllegalStateException from the callback is ignored, so the field is still
                    // cleared and the sheet dismissed below.
                    try {
                        filePathCallback.onReceiveValue(urls);
                    } catch (IllegalStateException exception) {

                    }
                } else {
                    if (filePathCallback == null) {
                        super.onActivityResult(requestCode, resultCode, data);

                        return;
                    }

                    try {
                        filePathCallback.onReceiveValue(null);
                    } catch (IllegalStateException exception) {

                    }
                }

                filePathCallback = null;

                imagePickerSheet.dismiss();
                imagePickerSheet = null;

                break;
            case 203:
                // The crop result is read from CROP_IMAGE_EXTRA_RESULT. RESULT_OK sends its URI
                // and any other result sends null; both paths then dismiss and clear the sheet.
                CropImageView.CropResult crop = null;

                if (data != null) {
                    crop = data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
                }

                if (resultCode == Activity.RESULT_OK) {
                    Uri[] urls = {crop.getUri()};

                    try {
                        filePathCallback.onReceiveValue(urls);
                        filePathCallback = null;

                        imagePickerSheet.dismiss();
                        imagePickerSheet = null;
                    } catch (IllegalStateException exception) {

                    }
                }

                if (resultCode != Activity.RESULT_OK) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;

                    imagePickerSheet.dismiss();
                    imagePickerSheet = null;
                }

                break;
            case IntentIntegrator.REQUEST_CODE:
                // 바코드 스캔 결과 파싱
                result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

                // Both host checks and shopUrl use UrlConfig.getHostUrl rather than the hostUrl
                // picked in initViews.
                String shopUrl = UrlConfig.getHostUrl(activity) + getString(R.string.script_search_barcode);
                // Stays empty unless the scan returned RESULT_OK. The integrator's contents come
                // first, and the intent's result extra is the fallback.
                String scanResult = "";

                if (resultCode == Activity.RESULT_OK) {
                    if (result != null) {
                        scanResult = result.getContents();

                        if (scanResult == null) {
                            scanResult = data.getStringExtra("result");
                        }
                    } else {
                      scanResult = data.getStringExtra("result");
                    }
                }

                // An empty result shows a toast, and an http link to another host shows a refusal
                // dialog. A link on the host is loaded as it is. Any other text is appended to the
                // search path: code 8801234567890 loads shopUrl followed by 8801234567890.
                if ("".equals(scanResult)) {
                    Toast.makeText(this, "바코드 인식에 실패하였습니다.\n 다시 시도해주세요", Toast.LENGTH_SHORT).show();
                } else if (scanResult.startsWith("http") && !isSameHost(UrlConfig.getHostUrl(activity), scanResult)) {
                    showDialog("바코드 입력", "해당 QR코드는 접근이 불가합니다.\n(*nunc 외 사이트로 연결되는 QR코드는 이용 불가)", "알림", new NoopActivityCallback(this));
                } else if (isSameHost(UrlConfig.getHostUrl(activity), scanResult)) {
                    loadCombinedUrl(scanResult, "");
                } else {
                    loadCombinedUrl(shopUrl, scanResult);
                }
                break;
            case 8000:
                // Result code 7000 from the sub WebView reloads the page; RESULT_OK with data
                // loads its redirect_url.
                if (resultCode == 7000) {
                    webView.reload();
                }

                if (resultCode == Activity.RESULT_OK && data != null) {
                    String redirectUrl = data.getStringExtra("redirect_url");
                    webView.loadUrl(redirectUrl);
                }
                break;

            case 100:
                NotificationManagerCompat checker = NotificationManagerCompat.from(activity);
                // The agreement value is read from preferences, N when unset, and sent again only
                // if notifications are now enabled. On an event, the notice toast is shown and the
                // page is told through evtAppPushAgreeResult with Y.
                final String pushYn = PrefUtils.getString("MKT_PUSH_YN", "N");

                if (checker.areNotificationsEnabled()) {
                    ApiHelper.updatePushAgreement(activity, "Y", pushYn, new CallbackListener() {
                        @Override
                        public void onEvent(JsonObject data) {
                            showToast(AppUtils.buildNoticeMessage(pushYn));
                            callJavascript("evtAppPushAgreeResult", "Y");
                        }

                        @Override
                        public void onResult(String status) {

                        }
                    });
                } else {
                    DefaultDialog dialog = new DefaultDialog();

                    Bundle args = new Bundle();

                    args.putString("dialog_msg", "어플리케이션 > 눙크 > 알림 탭에서 변경하실 수 있습니다.");
                    args.putInt("dialog_type", 1);
                    args.putString("dialog_title", "알림");
                    args.putString("dialog_btn_txt_ok", "확인");

                    dialog.setArguments(args);
                    // With notifications still off, a notice dialog is shown, and
                    // PushAgreeDialogListener sends the same agreement once the dialog returns.
                    dialog.listener = new PushAgreeDialogListener(this, pushYn);

                    dialog.show(getSupportFragmentManager(), "noPush");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent in onResume and onStart. Branch is then
        // re-initialised for it with the same listener.
        setIntent(intent);

        handleIntent(intent);

        Branch.InitSessionBuilder request = Branch.sessionBuilder(this);
        request.withCallback(deepLinkListener);

        request.reInit();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getDataString() != null) {
            AppLogger.log("minjun facebook " + getIntent().getDataString());
        }

        // The callback reloads the WebView, if one exists, whenever the receiver calls it.
        if (counselingReceiver == null) {
            counselingReceiver = new CounselingReceiver();
            counselingReceiver.callback = new CounselingReceiver.PushCallback() {
                @Override
                public void onPushMessage(String message) {
                    if (webView != null) {
                        webView.reload();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction("com.mynunc.fcm.intent.RECEIVE");
            // From Android 14 (targetSdk 34) a receiver of other than system broadcasts must say whether it is exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(counselingReceiver, filter, RECEIVER_EXPORTED);
            } else {
                registerReceiver(counselingReceiver, filter);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Branch.InitSessionBuilder request = Branch.sessionBuilder(this);
        request.withCallback(deepLinkListener);
        // A Branch session starts on every onStart with the current intent's data, or with null
        // when there is no intent.
        request.withData(getIntent() != null ? getIntent().getData() : null);

        request.init();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and asks to exit only when there is no history
        // left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            showExitDialog();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Joined with no separator or encoding, so suffix must already fit after prefix.
     */
    public void loadCombinedUrl(String prefix, String suffix) {
        webView.loadUrl(prefix + suffix);
    }

    /** Whether url is on siteUrl's host: only then does a link from outside open in a WebView with the bridge. */
    public static boolean isSameHost(String siteUrl, String url) {
        // Hosts are compared ignoring case, so a host that differs only in letter case still
        // matches. A null url returns false.
        return url != null && Uri.parse(siteUrl).getHost().equalsIgnoreCase(Uri.parse(url).getHost());
    }

    /**
     * Builds a javascript: URL with the argument inside single quotes: ("evtAppPushAgreeResult",
     * "Y") runs evtAppPushAgreeResult('Y') in the main WebView.
     */
    public void callJavascript(String functionName, String argument) {
        ((MainActivity) activity).webView.loadUrl("javascript:" + functionName + "('" + argument + "')");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistered and cleared on every pause, so the next onResume registers a fresh
        // receiver.
        if (counselingReceiver != null) {
            unregisterReceiver(counselingReceiver);
            counselingReceiver = null;
        }
    }
}
