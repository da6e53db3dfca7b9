/*
 * Forwards every API response unchanged to the wrapped callback, which must not be null.
 */
package app.notification;

import app.api.ApiClient;

import org.json.JSONObject;

public class DelegatingListener implements ApiClient.ResponseCallback {
    public final ApiClient.ResponseCallback delegate;

    public DelegatingListener(NotificationReceiver notiReceiver, ApiClient.ResponseCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResponse(String responseCode, JSONObject response) {
        delegate.onResponse(responseCode, response);
    }
}
