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
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.HashMap;
import java.util.List;

import api.ApiHelper;
import api.ApiService;
import api.AppConfig;
import api.AppInfoResponseHandler;
import api.ConfigResponseHandler;

import support.PrefUtils;
import config.UrlConfig;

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

import utils.AppUtils;
import utils.UrlUtils;

import app.web.CustomWebViewClient;
import app.web.MainChromeClient;

import app.webinterface.WebAppInterface;

public class MainActivity extends BaseActivity implements BaseActivity.ActivityHost {

    public boolean urlLoaded = false;

    @BindView
    public RelativeLayout mSplashImg;
    @BindView
    public AppCompatImageView mSplahImageView;

    // 권한 관련
    @BindView
    public FrameLayout mPermissionContainer;
    public PermissionFragment permissionFragment = null;

    public com.facebook.j2.c_2 callbackManager;
    @BindView
    public LoginButton loginButton;
    public FirebaseAuth firebaseAuth;

    public k9.d_2.c_2 deepLinkListener = new k9.d_2.c_2() {
        @Override
        public void a(JSONObject data, u5.b_2 error) {
            if (data != null) {
                AppLogger.log("minjun branch deeplink " + data.toString());

                try {
                    String jUrl = data.getString("$deeplink_path");

                    if (jUrl != null && jUrl.length() > 0) {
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

    @BindView
    public FrameLayout webViewContainer;
    public WebView webView;
    public MainChromeClient webChromeClient;
    public ValueCallback<Uri[]> filePathCallback;

    public String hostUrl;

    public static final int ZERO = Integer.parseInt("0");

    public g9.d_2 imagePickerSheet;

    public CounselingReceiver counselingReceiver;

    public WebConfig webViewListener = new WebConfig() {};

    public ActivityRef chromeListener = new FileChooserListener(this);

    public BridgeEventListener bridgeListener = new BridgeEventHandler(this);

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
                    androidx.fragment.app.b_2 transaction = new androidx.fragment.app.b_2(fragmentManager);
                    transaction.n(permissionFragment);
                    transaction.c();
                    permissionFragment = null;

                    sendAppInfo(MainActivity.this);
                }
            }

            return false;
        }
    });

    public static void showPermissionFragment(MainActivity activity) {
        activity.mPermissionContainer.setVisibility(View.VISIBLE);

        activity.permissionFragment = new PermissionFragment();
        activity.permissionFragment.listener = new PermissionClickListener(activity);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        androidx.fragment.app.b_2 transaction = new androidx.fragment.app.b_2(fragmentManager);
        transaction.d(R.id.permissionContainer, activity.permissionFragment, PermissionFragment.class.getSimpleName(), 1);
        transaction.c();
    }

    public static void sendAppInfo(MainActivity activity) {
        NoopPushCallback callback = new NoopPushCallback(activity);

        long install = 0;
        long update = 0;

        try {
            install = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            update = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
        }

        v6.q_2 params = new v6.q_2();

        params.b("adid", PrefUtils.getString("ADID", ""));
        params.b("install", AppUtils.formatDate(install, "yyyy-MM-dd HH:mm:ss"));
        params.b("update", AppUtils.formatDate(update, "yyyy-MM-dd HH:mm:ss"));
        params.b("os_type", "A");
        params.b("os_ver", Build.VERSION.RELEASE);
        params.b("app_ver", AppUtils.getAppVersion(activity));
        params.b("uuid", DeviceInfo.getInstance(activity).getUuid());
        params.b("pushToken", DeviceInfo.getInstance(activity).getPushToken());
        params.b("dvc_yn", new x.s_2(activity).a() ? "Y" : "N");

        ApiService.getInstance()
            .postAppInfo(params)
            .enqueue(new AppInfoResponseHandler(callback));
    }

    @Override
    public void initViews() {
        host = this;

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
        if (AppUtils.getNetworkStatus(activity) == 4) {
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
            webView.setWebChromeClient(webChromeClient);
        }

        // Bridge
        webView.addJavascriptInterface(new WebAppInterface(activity, bridgeListener), "CrowBridge");

        // 앱 웹뷰 설정
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setSaveFormData(false);
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setSupportMultipleWindows(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webViewSettings.setPluginState(WebSettings.PluginState.ON);
        webViewSettings.setLoadWithOverviewMode(true);
        webViewSettings.setUseWideViewPort(true);
        webViewSettings.setAllowFileAccess(true);
        webViewSettings.setAllowContentAccess(true);
        webViewSettings.setTextZoom(100);

        String userAgent = webViewSettings.getUserAgentString() + "/nuncmall_app/AOS/" + AppUtils.getAppVersion(activity);

        webViewSettings.setUserAgentString(userAgent);
        AppConfig.userAgent = userAgent;

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        cookieManager.setCookie(hostUrl, "app_yn=Y");
        cookieManager.setCookie(hostUrl, "os_type=A");
        cookieManager.setCookie(hostUrl, "app_ver=" + AppUtils.getAppVersion(this));
        cookieManager.setCookie(hostUrl, "uuid=" + DeviceInfo.getInstance(this).getUuid());
        cookieManager.setCookie(hostUrl, "adid=" + PrefUtils.getString("ADID", ""));
        cookieManager.setCookie(hostUrl, "os_ver=" + Build.VERSION.RELEASE);
        cookieManager.setCookie(hostUrl, "isFirst=" + PrefUtils.getString("IS_FIRST_LAUNCH", "Y"));
        cookieManager.setCookie(hostUrl, "sendTms=N");

        if (PrefUtils.getString("IS_FIRST_LAUNCH", "Y").equalsIgnoreCase("Y")) {
            PrefUtils.putString("IS_FIRST_LAUNCH", "N");
        }

        // 페이스북 웹뷰 JS 인터페이스 연결
        if (!a3.a_2.b(k2.m_2.class)) {
            try {
                String[] versionParts = Build.VERSION.RELEASE.split("\\.");
                int major = versionParts.length > 0 ? Integer.parseInt(versionParts[0]) : 0;
                int minor = versionParts.length > 1 ? Integer.parseInt(versionParts[1]) : 0;

                if (major >= 4 && (major != 4 || minor > 1)) {
                    webView.addJavascriptInterface(new k2.p_2(activity), "fbmq_" + FacebookSdk.getApplicationId());
                } else {
                    x2.p_2.c(LoggingBehavior.DEVELOPER_ERRORS, 3, "k2.m",
                            "augmentWebView is only available for Android SDK version >= 17 on devices running Android >= 4.2");
                }
            } catch (Throwable e) {
                a3.a_2.a(e, k2.m_2.class);
            }
        }

        SplashUpdateHandler updated = new SplashUpdateHandler(this);

        v6.q_2 params = new v6.q_2();
        params.b("os_type", "A");
        params.b("_format", "json");

        ApiService.getInstance()
            .getConfig(params)
            .enqueue(new ConfigResponseHandler(updated));

        ApiHelper.loadPushSettings(this, new PushSettingCallback(this));

        handleIntent(getIntent());
    }

    public final void toggleImagePicker() {
        g9.d_2 settings = new g9.c_2();

        g9.d_2.d_3 builder = new g9.c_2.b_2(this, null);
        settings.b = builder;
        builder.h = 1200;

        builder.f = null;
        builder.d = new g9.d_2.f_2() {};

        builder.e = new g9.d_2.e_2() {};

        if (imagePickerSheet == null) {
            if (y.b_2.a(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                if (builder.d != null) {
                    imagePickerSheet = new g9.d_2();
                    imagePickerSheet.b = builder;

                    imagePickerSheet.show(getSupportFragmentManager(), "now");

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.C(true);
                    fragmentManager.J();

                    if (imagePickerSheet.getDialog() != null) {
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
                    throw new RuntimeException("You have to use setOnImageSelectedListener() or setOnMultiImageSelectedListener() for receive selected Uri");
                }
            } else {
                throw new RuntimeException("Missing required WRITE_EXTERNAL_STORAGE permission. Did you remember to request it first?");
            }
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

    public final void handleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            if (intent.getDataString() != null && intent.getDataString().contains("nunc")) {
                Uri deepLink = Uri.parse(intent.getDataString());

                if (deepLink.getHost().endsWith("open")) {
                    AppLogger.log("minjun " + deepLink.toString());

                    String dLink = deepLink.getQueryParameter("deeplink");
                    String targetUrl = deepLink.getQueryParameter("target_url");

                    if (dLink == null || dLink.length() == ZERO) {
                        dLink = targetUrl;
                    }

                    if (dLink != null && UrlUtils.isValidUrl(dLink)) {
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
                mSplashImg.setVisibility(View.GONE);
                webView.loadUrl(pushUrl);
                urlLoaded = true;

                return;
            }

            v6.q_2 params = new v6.d_2().b(intent.getExtras().getString("data"), v6.q_2.class);

            if (params != null) {
                mSplashImg.setVisibility(View.GONE);

                String type = params.c("type").a();
                String targetUrl = params.c("target_url").a();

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

            params = new v6.d_2().b(intent.getExtras().getString("d"), v6.q_2.class);

            if (params != null) {
                String targetUrl = params.c("l").a();

                if (UrlUtils.isValidUrl(targetUrl)) {
                    webView.loadUrl(targetUrl);
                    urlLoaded = true;
                    return;
                }
            }
        }

        // Dynamic Link
        b6.a_2 dynamicLinks;
        synchronized (b6.a_2.class) {
            com.google.firebase.a_2 firebaseApp = com.google.firebase.a_2.c();
            synchronized (b6.a_2.class) {
                firebaseApp.a();
                dynamicLinks = firebaseApp.d.a(b6.a_2.class);
            }
        }

        dynamicLinks
            .a(intent)
            .addOnSuccessListener(activity, new OnSuccessListener<b6.b_2>() {
                @Override
                public void onSuccess(b6.b_2 data) {
                    if (data != null) {
                        urlLoaded = true;
                        Uri targetUri = data.a != null && data.a.c != null ? Uri.parse(data.a.c) : null;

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
        x2.d_2.a_2 callback = ((x2.d_2) callbackManager).a.get(requestCode);

        if (callback != null) {
            callback.a(resultCode, data);
        } else {
            x2.d_2.a_2 staticCallback;

            synchronized (x2.d_2.class) {
                staticCallback = (x2.d_2.a_2) ((HashMap) x2.d_2.b).get(requestCode);
            }

            if (staticCallback != null) {
                staticCallback.a(resultCode, data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

        r7.c_2 result = null;

        switch (requestCode) {
            case 1231:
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
                    List<Uri> imagePathList = data.getParcelableArrayListExtra("extra_result_selection");

                    if (filePathCallback == null || imagePathList == null || imagePathList.size() < 1) {
                        super.onActivityResult(requestCode, resultCode, data);

                        return;
                    }

                    Uri[] urls = {imagePathList.get(0)};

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
                CropImageView.b_2 crop = null;

                if (data != null) {
                    crop = (CropImageView.b_2) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
                }

                if (resultCode == Activity.RESULT_OK) {
                    Uri[] urls = {crop.c};

                    try {
                        filePathCallback.onReceiveValue(urls);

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
            case 49374:
                // 바코드 스캔 결과 파싱
                if (resultCode == Activity.RESULT_OK) {
                    String contents = data.getStringExtra("SCAN_RESULT");
                    String formatName = data.getStringExtra("SCAN_RESULT_FORMAT");
                    byte[] rawBytes = data.getByteArrayExtra("SCAN_RESULT_BYTES");
                    int orientation = data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
                    Integer orientationValue = orientation != Integer.MIN_VALUE ? Integer.valueOf(orientation) : null;
                    String errorCorrectionLevel = data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
                    String barcodeImagePath = data.getStringExtra("SCAN_RESULT_IMAGE_PATH");

                    result = new r7.c_2(contents, formatName, rawBytes, orientationValue, errorCorrectionLevel, barcodeImagePath);
                } else {
                    result = new r7.c_2();
                }

                String shopUrl = UrlConfig.getHostUrl(activity) + getString(R.string.script_search_barcode);
                String scanResult = "";

                if (resultCode == Activity.RESULT_OK) {
                    if (result != null) {
                        scanResult = result.a;

                        if (scanResult == null) {
                            scanResult = data.getStringExtra("result");
                        }
                    } else {
                      scanResult = data.getStringExtra("result");
                    }
                }

                if ("".equals(scanResult)) {
                    Toast.makeText(this, "바코드 인식에 실패하였습니다.\n 다시 시도해주세요", Toast.LENGTH_SHORT).show();
                } else if (scanResult.startsWith("http") && scanResult.indexOf(UrlConfig.getHostUrl(activity)) < 0) {
                    showDialog("바코드 입력", "해당 QR코드는 접근이 불가합니다.\n(*nunc 외 사이트로 연결되는 QR코드는 이용 불가)", "알림", new NoopActivityCallback(this));
                } else if (scanResult.indexOf(UrlConfig.getHostUrl(activity)) > -1) {
                    loadCombinedUrl(scanResult, "");
                } else {
                    loadCombinedUrl(shopUrl, scanResult);
                }
                break;
            case 8000:
                if (resultCode == 7000) {
                    webView.reload();
                }

                if (resultCode == Activity.RESULT_OK && data != null) {
                    String redirectUrl = data.getStringExtra("redirect_url");
                    webView.loadUrl(redirectUrl);
                }
                break;

            case 100:
                x.s_2 checker = new x.s_2(activity);
                final String pushYn = PrefUtils.getString("MKT_PUSH_YN", "N");

                if (checker.a()) {
                    ApiHelper.updatePushAgree(activity, "Y", pushYn, new CallbackListener() {
                        @Override
                        public void onEvent(v6.q_2 data) {
                            showToast(AppUtils.getPushAgreeMessage(pushYn));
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
        setIntent(intent);

        handleIntent(intent);

        k9.d_2.e_2 request = k9.d_2.s(this);
        request.a = deepLinkListener;
        request.d = true;

        request.a();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getDataString() != null) {
            AppLogger.log("minjun facebook " + getIntent().getDataString());
        }

        if (counselingReceiver == null) {
            counselingReceiver = new CounselingReceiver();
            counselingReceiver.callback = new CounselingReceiver.PushCallback() {};
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction("com.mynunc.fcm.intent.RECEIVE");
            registerReceiver(counselingReceiver, filter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        k9.d_2.e_2 request = k9.d_2.s(this);
        request.a = deepLinkListener;
        request.c = getIntent() != null ? getIntent().getData() : null;

        request.a();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    public void loadCombinedUrl(String prefix, String suffix) {
        webView.loadUrl(prefix + suffix);
    }

    public void callJavascript(String prefix, String suffix) {
        ((MainActivity) activity).webView.loadUrl("javascript:" + prefix + "('" + suffix + "')");
    }

    @Override
    public void onPause() {
        super.onPause();

        if (counselingReceiver != null) {
            unregisterReceiver(counselingReceiver);
            counselingReceiver = null;
        }
    }
}
