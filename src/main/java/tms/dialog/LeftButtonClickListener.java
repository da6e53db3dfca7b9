/*
 * Handles the left button by reading a broadcast action and a receiver class name from
 * ConfigStore. When a class name is set, it sends the dialog intent's extras to that receiver,
 * then finishes the dialog in every case.
 */
package tms.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.config.TmsLog;

import com.tms.sdk.DefaultDialog;

import app.store.ConfigStore;

public class LeftButtonClickListener implements View.OnClickListener {
    public final DefaultDialog dialog;

    public LeftButtonClickListener(DefaultDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String action = ConfigStore.get(dialog.getApplicationContext(), "leftButtonClickListenerAction");
        if (TextUtils.isEmpty(action)) {
            // Used when no action is stored.
            action = "sdk.defaultdialog.click.left";
        }

        String receiverClass = ConfigStore.get(dialog.getApplicationContext(), "leftButtonClickListenerReceiver");
        // When no receiver class is stored, no broadcast is sent.
        if (!TextUtils.isEmpty(receiverClass)) {
            try {
                Class<?> targetReceiverClass = Class.forName(receiverClass);
                Intent intent = new Intent(dialog.getApplicationContext(), targetReceiverClass);
                intent.putExtras(dialog.getIntent().getExtras());
                intent.setAction(action);
                dialog.sendBroadcast(intent);
            } catch (ClassNotFoundException e) {
                // An unknown class is logged, and the dialog still finishes below.
                TmsLog.error(e.getMessage());
            }
        }
        dialog.finish();
    }
}
