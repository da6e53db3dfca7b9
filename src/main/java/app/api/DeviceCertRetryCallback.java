/*
 * Resumes a request that handleResponse stopped with a 105 session expiry, holding its original
 * path, parameters and callback. When the repeated device certification reports back, success
 * marks the status devicecert_complete and sends the request again through ApiClient.request. Any
 * other code goes to the wrapped callback, and exceptions reaching this method are only logged.
 */
package app.api;

import app.config.SdkSettings;
import app.config.TmsLog;

import org.json.JSONObject;

public class DeviceCertRetryCallback implements ApiClient.ResponseCallback {
        public final ApiClient client;
        public final String apiPath;
        public final JSONObject params;
        public final ApiClient.ResponseCallback callback;
        public DeviceCertRetryCallback(ApiClient client, String path, JSONObject params, ApiClient.ResponseCallback cb) {
            this.client = client;
            this.apiPath = path;
            this.params = params;
            this.callback = cb;
        }

        @Override
        public void onResponse(String code, JSONObject responseData) {
            try {
                // Only a "000" result retries; any other result is passed to the wrapped callback.
                if ("000".equals(code)) {
                    // Marking the status complete first lets request skip its own certificate step
                    // on the resend.
                    SdkSettings.saveDeviceCertStatus(client.context, "devicecert_complete");
                    // Resends with the failed request's own parameters.
                    client.request(apiPath, params, callback);
                } else if (callback != null) {
                    callback.onResponse(code, responseData);
                }
            } catch (Exception e) {
                TmsLog.error(e.getMessage());
            }
        }
}
