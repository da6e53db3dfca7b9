/*
 * Handles the WebView chrome events the main screen cares about. A file input is handed to the
 * ActivityRef, which must return the picked files through the page's callback. A window.open call
 * gets a new WebView shown in a PopupFragment added over the activity content.
 */
package app.web;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentManager;

import app.listener.ActivityRef;
import app.listener.WebConfig;

import kr.co.zaltatra.missha.ui.popup.PopupFragment;

/**
 * Chrome client of the main WebView: file inputs go to the main screen, new windows open in a web
 * popup.
 */
public class MainChromeClient extends WebChromeClient {
    public Context context;
    public FragmentManager fragmentManager;
    public ActivityRef activityRef;
    public WebConfig host;

    public MainChromeClient(Context context, FragmentManager fragmentManager, ActivityRef activityRef, WebConfig host) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.activityRef = activityRef;
        this.host = host;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        activityRef.openFileChooser(filePathCallback, fileChooserParams);
        // Returning true tells WebView that filePathCallback will be answered later, so
        // openFileChooser has to call it, with null on cancel, or the page's file input stays
        // blocked.
        return true;
    }

    // window.open
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // WebView puts a transport object in resultMsg.obj. The new window's WebView is set on it
        // and the message is sent back, which loads the page's new window into the popup.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(openPopup());
        resultMsg.sendToTarget();
        return true;
    }

    /**
     * 화면 위에 웹 팝업을 띄우고 그 WebView를 돌려줍니다.
     */
    public WebView openPopup() {
        WebView popupWebView = new WebView(context);
        PopupFragment popup = new PopupFragment();
        // The popup reuses this chrome client, so a window.open inside the popup opens a further
        // popup.
        popup.setupWebView(popupWebView, this, new WebViewClient());

        // The popup covers the activity's content view under the tag "WebPopup". commit is
        // asynchronous, so the WebView is returned before the fragment is attached.
        fragmentManager.beginTransaction().add(android.R.id.content, popup, "WebPopup").commit();
        return popupWebView;
    }
}
