package tms.dialog;

import android.view.View;

import app.config.TmsLog;

import com.tms.sdk.DefaultDialog;

import com.android.volley.VolleyError;

import com.android.volley.toolbox.ImageLoader;

public class DialogImageLoadCallback implements ImageLoader.ImageListener {
    public final DefaultDialog dialog; // 이미지 로드 완료시 callback 처리

    public DialogImageLoadCallback(DefaultDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley answers at once with no bitmap while the download runs; the progress bar stays
        // until the download's own answer.
        if (isImmediate && response.getBitmap() == null) {
            return;
        }
        // A null bitmap is only logged. The image view is still shown, empty, and the progress bar
        // is hidden.
        if (response.getBitmap() == null) {
            TmsLog.error("bitmap is null");
        }
        dialog.imageView.setImageBitmap(response.getBitmap());
        dialog.imageView.setVisibility(View.VISIBLE);
        dialog.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On failure the error is only logged, and the progress bar stays visible.
        TmsLog.error("onErrorResponse:" + error.getMessage());
    }
}
