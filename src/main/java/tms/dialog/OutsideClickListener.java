/*
 * Finishes the dialog whenever the view it is attached to is clicked.
 */
package tms.dialog;

import android.view.View;

import com.tms.sdk.DefaultDialog;

public class OutsideClickListener implements View.OnClickListener {
    public final DefaultDialog dialog;

    public OutsideClickListener(DefaultDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.finish();
    }
}
