/*
 * A click listener whose onClick does nothing; the constructor discards the dialog it receives.
 */
package tms.dialog;

import android.view.View;

import com.tms.sdk.DefaultDialog;

public class DialogBodyClickListener implements View.OnClickListener {
    public DialogBodyClickListener(DefaultDialog dialog) {
    }

    @Override
    public void onClick(View v) {
        // no op
    }
}
