/*
 * Runs the blocking FCM token lookup in an AsyncTask and handles the outcome on the main thread.
 * The background step returns either the token or the exception it caught. onPostExecute then
 * compares the token with the stored registration id, and either hands the token and that flag to
 * the Listener or, with no listener, saves the token itself.
 */
package app.notification;

import android.content.Context;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

import app.config.SdkSettings;
import app.config.TmsLog;

/**
 * Fetches the FCM registration token of the given sender off the main thread and reports whether it
 * differs from the stored one. Without a listener the new token is stored directly.
 */
public class DeviceCertTask extends AsyncTask<String, Void, Object> {
    private final Context context;
    private final String senderId;
    private final Listener listener;

    public DeviceCertTask(Context context, String senderId, Listener listener) {
        this.context = context;
        this.senderId = senderId;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(String... params) {
        try {
            // getToken blocks on network I/O, which is why it runs in the background step.
            return FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
        } catch (Exception e) {
            // The exception is returned as the result instead of thrown, so onPostExecute can
            // report it on the main thread.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // A null token also fails this check. It is then reported as "no token" with a null
        // exception.
        if (!(result instanceof String)) {
            Exception error = result instanceof Exception ? (Exception) result : null;
            TmsLog.warn("push token not available: " + error);
            if (listener != null) {
                listener.onFailure(error == null ? "no token" : error.getMessage(), error);
            }
            return;
        }
        String token = (String) result;
        // changed is true when there is no stored id yet or when the new token differs from the
        // stored one.
        boolean changed = !token.equals(SdkSettings.getRegistrationId(context));
        if (listener != null) {
            listener.onSuccess(token, changed);
        } else {
            SdkSettings.savePushToken(context, token);
        }
    }

    public interface Listener {
        void onSuccess(String token, boolean changed);

        void onFailure(String message, Exception error);
    }
}
