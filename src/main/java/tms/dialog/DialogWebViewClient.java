/*
 * Drives the dialog's web view. When a page finishes, it swaps the progress bar for the web view
 * and flushes cookies. Load and HTTP errors are only logged. Every link navigation goes to an
 * external VIEW intent instead of loading inside the dialog.
 */
package tms.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.config.TmsLog;

import com.tms.sdk.DefaultDialog;

public class DialogWebViewClient extends WebViewClient {
    public final DefaultDialog dialog;

    public DialogWebViewClient(DefaultDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        TmsLog.debug("webview onPageFinished() ");

        dialog.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.progressBar.setVisibility(View.GONE);
                dialog.webView.setVisibility(View.VISIBLE);
            }
        });
        // flush writes cookies held in memory to persistent storage.
        CookieManager.getInstance().flush();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors are only logged; nothing here changes the progress bar or the web view.
        super.onReceivedError(view, request, error);
        TmsLog.debug("webView onReceivedError()");
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        TmsLog.debug("webView onReceivedHttpError()");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        TmsLog.debug("webview shouldOverrideUrlLoading() url : " + url);
        // The URL is handed to whichever app handles VIEW for it, in a new task that is kept out
        // of recents and history.
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        dialog.startActivity(intent);
        // Returning true stops the WebView from loading the URL itself.
        return true;
    }

}
