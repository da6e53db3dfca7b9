/*
 * Stops one of the notification services in response to a broadcast carrying the
 * "com.tms.sdk.push" extra. The key "A" stops AnimatedNotificationService and "S" stops
 * NotificationSlideService. A missing or unknown key stops nothing. The received context and
 * intent are also kept in public fields.
 */
package app.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.config.TmsLog;

public class NotificationReceiver extends BroadcastReceiver {
    public Context context;
    public Intent intent;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;

        StringBuilder log = new StringBuilder();
        log.append("[NotificationReceiver] onReceive()");
        if (!TextUtils.isEmpty(intent.getAction())) {
            log.append(" action=" + intent.getAction());
        }

        // notificationKey - "A", "S"
        String notificationKey = intent.getStringExtra("com.tms.sdk.push");
        // Without a key nothing is logged, because the debug call sits inside this branch.
        if (!TextUtils.isEmpty(notificationKey)) {
            log.append(" notificationKey=" + notificationKey);
            TmsLog.debug(log.toString());

            Intent serviceIntent = null;
            if ("A".equals(notificationKey)) {
                serviceIntent = new Intent(context, AnimatedNotificationService.class);
            } else if ("S".equals(notificationKey)) {
                serviceIntent = new Intent(context, NotificationSlideService.class);
            } else {
                // Any other key returns before stopService, so no service is touched.
                return;
            }

            // stop the notification service that belongs to the key
            context.stopService(serviceIntent);

            return;
        }
    }
}
