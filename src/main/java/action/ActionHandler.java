package action;

import android.content.Context;
import android.content.Intent;

import app.api.ApiClient;
import app.notification.NotificationReceiver;

import org.json.JSONObject;

/**
 * Opens the screen a notification tap leads to once the read receipt is answered, whatever the
 * answer.
 */
public class ActionHandler implements ApiClient.ResponseCallback {
    public final Context context;
    public final Intent activityIntent;

    /**
     * The receiver argument is not kept.
     */
    public ActionHandler(NotificationReceiver receiver, Context context, Intent activityIntent) {
        this.context = context;
        this.activityIntent = activityIntent;
    }

    @Override
    public void onResponse(String responseCode, JSONObject responseData) {
        // Runs for every response code, so a failed read receipt still opens the screen.
        context.startActivity(activityIntent);
    }
}
