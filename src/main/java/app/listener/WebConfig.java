package app.listener;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

import app.util2.UrlUtils;

import kr.co.zaltatra.missha.ui.MainActivity;

/**
 * The main screen's WebView as its clients see it.
 */
public interface WebConfig {
    WebView getWebView();

    void setWebView(WebView webView);

    ViewGroup getWebViewContainer();

    /**
     * Returns the concrete MainActivity, so every implementation is tied to that screen.
     */
    MainActivity getActivity();

    /**
     * The cookies set for the url, as name/value pairs.
     */
    List<UrlUtils.StringPair> getWebCookieList(String url);

    /**
     * The address the main WebView is on.
     */
    String getWebUrl();
}
