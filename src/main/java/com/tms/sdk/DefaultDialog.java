/*
 * Shows a message delivered in the launching intent's extras as a dialog-styled activity, laid out
 * and styled from values read through ConfigStore. onCreate does all the work in a fixed order: it
 * sets up the window, looks up the views, reads the extras, applies text, button, cancel, dim,
 * shadow and corner settings, and then fills the media area. That area gets a WebView for message
 * types "H" and "L" and an image loaded through Volley for any other type. The remaining lifecycle
 * methods pause, resume and destroy the WebView. onNewIntent restarts the activity so that a new
 * payload goes through onCreate again.
 */
package com.tms.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.HttpQueueHolder;
import app.base.BaseAppActivity;
import app.image.BitmapCache;
import app.config.StringUtil;
import app.config.TmsLog;
import tms.dialog.DialogBodyClickListener;
import tms.dialog.DialogImageLoadCallback;
import tms.dialog.DialogWebChromeClient;
import tms.dialog.DialogWebViewClient;
import tms.dialog.LeftButtonClickListener;
import tms.dialog.OutsideClickListener;
import tms.dialog.RightButtonClickListener;
import app.store.ConfigStore;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.tms.sdk.view.RoundedImageView;
import com.tms.sdk.view.RoundedLinearLayout;

import java.lang.reflect.InvocationTargetException;

import kr.co.zaltatra.missha.R;

public class DefaultDialog extends BaseAppActivity {

    /**
     * Public view references, all assigned once in onCreate after setContentView; each is null
     * before that.
     */
    public RelativeLayout viewContainer;
    public LinearLayout dialogContainer;
    public RoundedLinearLayout dialogSubContainer;
    public RelativeLayout mediaContainer;

    /**
     * Made visible together with the media area and hidden with it when there is nothing to show.
     */
    public ProgressBar progressBar;

    public TextView titleText;
    public TextView contentText;

    public Button leftButton;
    public Button rightButton;

    /**
     * Destroyed and set to null in onDestroy; the pause and resume handlers below use it.
     */
    public WebView webView;
    public RoundedImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView at the line further down, or
        // Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the layout's own containers are drawn, so the
        // activity looks like a floating dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Enter animation; finish applies the matching exit animation when the same
        // "hasTransition" flag is set.
        if ("Y".equals(ConfigStore.getValue(getApplicationContext(), "hasTransition"))) {
            this.overridePendingTransition(R.anim.defaultdialog_fadein, R.anim.defaultdialog_hold);
        }

        if (getActionBar() != null) {
            getActionBar().hide();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        // When "showOnLockScreen" is "Y", these flags let the dialog appear over the lock screen
        // and keep the display on.
        if ("Y".equals(ConfigStore.getValue(getApplicationContext(), "showOnLockScreen"))) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        setContentView(R.layout.defaultdialog_activity);

        // Each lookup depends on setContentView having already inflated the layout.
        viewContainer = findViewById(R.id.dialog_relativelayout_viewContainer);
        dialogContainer = findViewById(R.id.dialog_linearlayout_dialogContainer);
        dialogSubContainer = findViewById(R.id.dialog_linearlayout_dialogSubContainer);
        mediaContainer = findViewById(R.id.dialog_relativelayout_mediaContainer);

        titleText = findViewById(R.id.dialog_textview_title);
        contentText = findViewById(R.id.dialog_textview_content);

        leftButton = findViewById(R.id.dialog_button_left);
        rightButton = findViewById(R.id.dialog_button_right);

        webView = findViewById(R.id.dialog_webView);
        imageView = findViewById(R.id.dialog_imageView);
        progressBar = findViewById(R.id.dialog_progressBar);

        // These empty defaults are kept only when the intent has no extras at all.
        String msgId = "";
        String notiTitle = "";
        String notiMsg = "";
        String notiImg = "";

        String message = "";
        String sound = "";
        String msgType = "";
        String data = "";
        String category = "";
        String contents = "";
        String ft = "";
        int notificationId = 0;

        // Bundle.getString returns null for an absent key, so once extras exist any missing key
        // becomes null rather than "". Later checks therefore use null-tolerant forms such as
        // "Y".equals(...) and TextUtils.isEmpty, and a missing "notificationId" reads as 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            msgId = extras.getString("i");

            notiTitle = extras.getString("notiTitle");
            notiMsg = extras.getString("notiMsg");

            notiImg = extras.getString("notiImg");

            message = extras.getString("message");
            sound = extras.getString("sound");
            msgType = extras.getString("t");
            data = extras.getString("d");
            category = extras.getString("category");
            contents = extras.getString("c");
            ft = extras.getString("ft");
            notificationId = extras.getInt("notificationId");

        }

        TmsLog.warn("onCreate) DefaultDialog Payloads " +
                String.format(
                        "[PushMsg] msgId=%s, notiTitle=%s, notiMsg=%s, notiImg=%s, message=%s, sound=%s, msgType=%s, data=%s category=%s contents=%s ft=%s notificationId=%s",
                        msgId, notiTitle, notiMsg, notiImg, message, sound, msgType, data, category, contents, ft,
                        notificationId));

        // 타이틀
        int sizeT = 20;
        // Each style value is parsed from its config string, and any failure (missing or
        // non-numeric) keeps the default. For example, "24" gives 24 sp text, while an absent key
        // leaves 20.
        try { sizeT = Integer.parseInt(ConfigStore.getValue(getApplicationContext(), "titleTextSize")); } catch (Exception e) {}
        titleText.setTextSize(sizeT);
        int colorT = 0xFF000000;
        // Colors are parsed as signed decimal ARGB ints, so "-16777216" is opaque black
        // (0xFF000000) and "-1" is white. A "#RRGGBB" string fails to parse and the default is
        // kept.
        try { colorT = Integer.parseInt(ConfigStore.getValue(getApplicationContext(), "titleTextColor")); } catch (Exception e) {}
        titleText.setTextColor(colorT);

        // 컨텐츠
        int sizeC = 16;
        try { sizeC = Integer.parseInt(ConfigStore.getValue(getApplicationContext(), "contentTextSize")); } catch (Exception e) {}
        contentText.setTextSize(sizeC);
        int colorC = 0xFF000000;
        try { colorC = Integer.parseInt(ConfigStore.getValue(getApplicationContext(), "contentTextColor")); } catch (Exception e) {}
        contentText.setTextColor(colorC);

        // 버튼(좌)
        if (TextUtils.isEmpty(ConfigStore.getValue(getApplicationContext(), "leftButtonText"))) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(ConfigStore.getValue(getApplicationContext(), "leftButtonText"));
            int colorB = 0xFF000000;
            try { colorB = Integer.parseInt(ConfigStore.getValue(getApplicationContext(), "leftButtonTextColor")); } catch (Exception e) {}
            leftButton.setTextColor(colorB);
            Drawable bg = leftButton.getBackground();
            int colorBG = 0xFFE0E0E0;
            try { colorBG = Integer.parseInt(ConfigStore.getValue(getApplicationContext(), "leftButtonBackgroundColor")); } catch (Exception e) {}
            // MULTIPLY tints the existing background drawable rather than replacing it. With the
            // default 0xFFE0E0E0, a white background is drawn light grey.
            bg.setColorFilter(colorBG, PorterDuff.Mode.MULTIPLY);
            leftButton.setOnClickListener(new LeftButtonClickListener(this));
        }

        // 버튼(우)
        if (TextUtils.isEmpty(ConfigStore.getValue(getApplicationContext(), "rightButtonText"))) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(ConfigStore.getValue(getApplicationContext(), "rightButtonText"));
            int colorB = 0xFF000000;
            try { colorB = Integer.parseInt(ConfigStore.getValue(getApplicationContext(), "rightButtonTextColor")); } catch (Exception e) {}
            rightButton.setTextColor(colorB);
            Drawable bg = rightButton.getBackground();
            int colorBG = 0xFFE0E0E0;
            try { colorBG = Integer.parseInt(ConfigStore.getValue(getApplicationContext(), "rightButtonBackgroundColor")); } catch (Exception e) {}
            bg.setColorFilter(colorBG, PorterDuff.Mode.MULTIPLY);
            rightButton.setOnClickListener(new RightButtonClickListener(this));
        }

        // 취소 처리
        if ("Y".equals(ConfigStore.getValue(getApplicationContext(), "isCancellable"))) {
            viewContainer.setOnClickListener(new OutsideClickListener(this));
            dialogContainer.setOnClickListener(new DialogBodyClickListener(this));
        } else {
            viewContainer.setOnClickListener(null);
        }

        // 배경
        if (!"Y".equals(ConfigStore.getValue(getApplicationContext(), "isDimOnOutside"))) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            viewContainer.setBackgroundColor(Color.parseColor("#20000000")); // set dim color
        }

        // 그림자
        if ("Y".equals(ConfigStore.getValue(getApplicationContext(), "hasShadow"))) {
            // setTranslationZ takes pixels, not dp, so this elevation looks different across
            // screen densities.
            dialogContainer.setTranslationZ(16);
        }

        // 1.타이틀 HTML 지원
        if (StringUtil.containsHtml(notiTitle)) {
            // Above N (API 25 and up) the overload with flags is used; older versions fall back to
            // the single-argument form.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                titleText.setText(Html.fromHtml(notiTitle, Html.FROM_HTML_MODE_LEGACY));
            } else {
                titleText.setText(Html.fromHtml(notiTitle));
            }
        } else {
            titleText.setText(notiTitle);
        }

        // 2.컨텐츠 HTML 지원
        if (StringUtil.containsHtml(notiMsg)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                contentText.setText(Html.fromHtml(notiMsg, Html.FROM_HTML_MODE_LEGACY));
            } else {
                contentText.setText(Html.fromHtml(notiMsg));
            }
        } else {
            contentText.setText(notiMsg);
        }

        // 배경색상
        int bgColor = Color.WHITE;
        try { bgColor = Integer.parseInt(ConfigStore.getValue(getApplicationContext(), "backgroundColor")); } catch (Exception e) {}
        dialogSubContainer.setBackgroundColor(bgColor);

        // 모서리 처리
        int cornerStyle = 1;
        // If cornerStyle is missing or not a number, the parse fails and cornerStyle stays 1, so the
        // square style is used. The second parseInt below is reached only after this parse
        // succeeded, so it cannot throw.
        try { cornerStyle = Integer.parseInt(ConfigStore.getValue(getApplicationContext(), "cornerStyle")); } catch (Exception e) {}
        // Style 1 gives square corners: rectangle background, zero radius on the sub-container and
        // zero radii on the image.
        if (1 == cornerStyle) {
            dialogContainer.setBackgroundResource(R.drawable.defaultdialog_shape_rectangle);
            // applyDimension converts dp to pixels for the current density, so 0 dp is 0 px here.
            // In the rounded branch below, 16 dp at density 2.0 becomes 32 px.
            dialogSubContainer.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0F,
                    getApplicationContext().getResources().getDisplayMetrics());
            // The new radius only takes effect on the next draw, hence the invalidate.
            dialogSubContainer.invalidate();
            imageView.setCornerRadii(0F, 0F, 0F, 0F);

        } else if (2 == Integer
                .parseInt(ConfigStore.getValue(getApplicationContext(), "cornerStyle"))) {
            dialogContainer.setBackgroundResource(R.drawable.defaultdialog_shape_rounded);
            dialogSubContainer.cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16F,
                    getApplicationContext().getResources().getDisplayMetrics());
            dialogSubContainer.invalidate();
            // Only the first two image corners are rounded; the other two stay square.
            imageView.setCornerRadii(16F, 16F, 0F, 0F);

        } else {
            // Any style other than 1 or 2 only enables cookies and then returns, so the
            // message-type handling below never runs and the media views keep whatever visibility
            // the layout gives them.
            TmsLog.warn("unKnown CornerStyle..");
            CookieSyncManager.createInstance(this);
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            return;
        }

        // Types "H" and "L" show web content; every other type, including null, takes the image
        // branch.
        if ("H".equals(msgType) || "L".equals(msgType)) {
            // A web type with an empty message hides the whole media area, leaving only title,
            // content and buttons.
            if (TextUtils.isEmpty(message)) {
                imageView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                mediaContainer.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                mediaContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                // webView 설정
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearFormData();
                webView.clearView();
                webView.setBackgroundColor(Color.TRANSPARENT);

                //Webview Setting
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
                webView.getSettings().setSupportZoom(false);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);
                webView.getSettings().setUseWideViewPort(true);

                // JavaScript is off, so script in the message does not run even though DOM storage
                // and other features are enabled below.
                webView.getSettings().setJavaScriptEnabled(false);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setSupportMultipleWindows(true); // 멀티윈도우 허용 설정
                webView.getSettings().setLoadsImagesAutomatically(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setGeolocationEnabled(true); // GPS 정보 허용
                webView.getSettings().setDefaultTextEncodingName("utf-8");

                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    webView.getSettings().setSafeBrowsingEnabled(true);
                }
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                // Both clients receive this activity; how they react to page events is defined in
                // those classes.
                webView.setWebViewClient(new DialogWebViewClient(this));
                webView.setWebChromeClient(new DialogWebChromeClient(this));

                // 타입 (HTML or HTML 링크)
                if ("L".equals(msgType) && message.startsWith("http")) {
                    webView.loadUrl(message);

                } else {
                    // For inline HTML the page itself carries the message, so title and content
                    // text are hidden; a loaded URL keeps them visible.
                    titleText.setVisibility(View.GONE);
                    contentText.setVisibility(View.GONE);

                    // Only the exact substring ", target-densitydpi=device-dpi" is removed; other
                    // spellings of that viewport property stay in the HTML.
                    if (message.indexOf("target-densitydpi") != -1) {
                        message = message.replace(", target-densitydpi=device-dpi", "");
                    }

                    // The base URL gives the inline HTML an origin against which relative links
                    // resolve.
                    webView.loadDataWithBaseURL("tms://dialog.example/", message, "text/html", "utf-8", null);
                }
            }

        } else {
            // L,H 제외..
            mediaContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(notiImg)) {
                imageView.setVisibility(View.VISIBLE);

                // The shared Volley request queue is reused; the ImageLoader and its BitmapCache
                // are created fresh on each onCreate.
                RequestQueue requestQueue = HttpQueueHolder.Holder.INSTANCE.requestQueue;
                ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache());
                // The callback receives this activity and handles the loaded bitmap or failure.
                imageLoader.get(notiImg, new DialogImageLoadCallback(this));

            } else {
                // Without an image URL the media area is hidden completely.
                imageView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                mediaContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }

        // Enables cookies, including third-party cookies for this WebView. The
        // unknown-corner-style branch repeats these steps before returning early.
        CookieSyncManager.createInstance(this);
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
    }

    @Override
    public void onDestroy() {
        // The WebView is cleared and destroyed only after the superclass teardown.
        super.onDestroy();
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearView();
        webView.destroy();
        // Setting the field to null releases the reference to the destroyed view.
        webView = null;
    }

    // 현재 화면을 닫고 새 인텐트로 다시 연다
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TmsLog.warn("onNewIntent)");
        // onCreate is the only place extras are read, so the dialog is closed (with its exit
        // animation) and a new instance is started to render the new payload.
        this.finish();
        Intent reopenIntent = new Intent(this.getApplicationContext(), DefaultDialog.class);
        // Copies the new intent's extras into the restart intent.
        reopenIntent.putExtras(intent);
        startActivity(reopenIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers is process-wide: it pauses timers for every WebView, not only this one.
        webView.pauseTimers();
    }

    @Override
    public void onResume() {
        TmsLog.warn("onResume)");
        super.onResume();

        try {
            // WebView.onResume is called reflectively; if it fails, the stack trace is printed and
            // resuming continues.
            WebView.class
                    .getMethod("onResume")
                    .invoke(webView);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Undoes the process-wide pauseTimers from onPause.
        webView.resumeTimers();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set right after super.finish, the point at which a pending
        // transition applies to the closing activity.
        if ("Y".equals(ConfigStore.getValue(getApplicationContext(), "hasTransition"))) {
            this.overridePendingTransition(R.anim.defaultdialog_hold, R.anim.defaultdialog_fadeout);
        }
    }
}
