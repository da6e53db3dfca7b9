/*
 * Handles the right button by reading a broadcast action and a receiver class name from
 * ConfigStore. It broadcasts the dialog intent's extras to that class with the action, logs a
 * class that cannot be found, and then finishes the dialog.
 */
package tms.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.config.TmsLog;

import com.tms.sdk.DefaultDialog;

import app.store.ConfigStore;

public class RightButtonClickListener implements View.OnClickListener {
    public final DefaultDialog dialog;

    public RightButtonClickListener(DefaultDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String action = ConfigStore.get(dialog.getApplicationContext(), "rightButtonClickListenerAction");
        if (TextUtils.isEmpty(action)) {
            // Used when no action is stored.
            action = "sdk.defaultdialog.click.right";
        }

        String receiverClass = ConfigStore.get(dialog.getApplicationContext(), "rightButtonClickListenerReceiver");
        try {
            // Unlike the left button, this lookup is attempted whatever value was stored for the
            // receiver.
            Class<?> targetReceiverClass = Class.forName(receiverClass);
            Intent intent = new Intent(dialog.getApplicationContext(), targetReceiverClass);

            intent.putExtras(dialog.getIntent().getExtras());
            intent.setAction(action);
            dialog.sendBroadcast(intent);
        } catch (ClassNotFoundException e) {
            TmsLog.error(e.getMessage());
        }
        // Runs after either the broadcast or the logged failure, so the dialog always closes.
        dialog.finish();
    }
}
