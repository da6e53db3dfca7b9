/*
 * Shows the dialog's web view once loading reports completion, by hiding its progress bar and
 * making the web view visible.
 */
package tms.dialog;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tms.sdk.DefaultDialog;

public class DialogWebChromeClient extends WebChromeClient {
    /**
     * progress bar 갱신 대상
     */
    public final DefaultDialog dialog;

    public DialogWebChromeClient(DefaultDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress runs from 0 to 100, so the swap happens only at completion. Earlier updates
        // leave the progress bar showing.
        if (newProgress >= 100) {
            dialog.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.progressBar.setVisibility(View.GONE);
                    dialog.webView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
