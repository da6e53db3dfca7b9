package app.api;

import app.config.SdkSettings;
import app.config.TmsLog;

import org.json.JSONObject;

/**
 * Reissues the original request once a device certificate has been obtained.
 */
public class DeviceCertRetryCallback implements ApiClient.ResponseCallback {
        public final ApiClient client;
        public final String apiPath;
        public final ApiClient.ResponseCallback callback;
        public DeviceCertRetryCallback(ApiClient client, String path, ApiClient.ResponseCallback cb) {
            this.client = client;
            this.apiPath = path;
            this.callback = cb;
        }

        @Override
        public void onResponse(String code, JSONObject responseData) {
            try {
                // Only a "000" result retries; any other result is dropped and the wrapped
                // callback is never told.
                if ("000".equals(code)) {
                    SdkSettings.saveDeviceCertStatus(client.context, "devicecert_complete");
                    // Resends with the client's most recently sent parameters, which may belong to
                    // a later request than the one that failed.
                    client.request(apiPath, client.lastParams, callback);
                }
            } catch (Exception e) {
                TmsLog.error(e.getMessage());
            }
        }
}
