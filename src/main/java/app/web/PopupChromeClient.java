package app.web;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the sub web view.
 */
public class PopupChromeClient extends WebChromeClient {
}
