/*
 * Sends encrypted form POSTs to a configured server through a shared Volley queue and reports
 * results to a ResponseCallback as a code plus a JSON object. request checks license flags,
 * connectivity and device-certificate status, then encrypts the JSON parameters with encryptParams
 * and queues the request. The success and error listeners both go through handleResponse, which
 * decrypts the body, logs it, enforces a 30-minute session window and dispatches the result.
 * Device certification has to succeed first, because it stores the enc_key used for every other
 * path. request and handleResponse start certification themselves when the status is not complete
 * or the session has expired, then resend the original call. State shared across calls lives in
 * one instance: logRecord, loggingEnabled and the last-API time kept in preferences.
 */
package app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.config.DateUtils;
import app.config.PrefsHelper;
import app.config.PropertiesLoader;
import app.config.SdkSettings;
import app.config.StringUtil;
import app.config.TmsLog;

import app.db.LogRecord;
import app.db.MessageDatabase;

import app.message.DeviceCert;

import app.security.Decryptor;
import app.security.Encryptor;

import app.store.ConfigStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {
    /**
     * Holder of the Volley queue, taken from the lazily created Holder singleton, so every
     * ApiClient sends through the same queue.
     */
    public final HttpQueueHolder requestManager;
    /**
     * Set by each request call and read later in handleResponse; it is false only for
     * collectLog.m, so those calls are never recorded.
     */
    public Boolean loggingEnabled = false;
    public PrefsHelper preferenceStore;
    /**
     * One record reused across calls: request fills date, time, type, api and request, and
     * handleResponse adds the result.
     */
    public LogRecord logRecord;
    public MessageDatabase logDatabase;
    public Context context;
    public JSONObject lastParams;
    /**
     * Cached instance; it keeps the Context of the first getInstance call for as long as it lives.
     */
    public static ApiClient instance = null;
    /**
     * Device-certificate status last read from the pref_tms preferences by request.
     */
    public String deviceCertStatus;

    public ApiClient(Context context) {
        this.context = context;
        this.preferenceStore = new PrefsHelper(context);
        this.logRecord = new LogRecord();
        this.logDatabase = MessageDatabase.getInstance(context);

        this.requestManager = HttpQueueHolder.Holder.INSTANCE;
    }


    /**
     * Later calls return the cached instance and ignore their Context argument.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * Returns the string sent as form field d. deviceCert.m paths are encrypted with the
     * SdkSettings.decodeText key, because no enc_key exists yet. Other paths wrap {"id":
     * appUserId, "data": encrypted params} and encrypt that JSON again with enc_key, so the
     * parameters end up encrypted twice. Throws 901 when appUserId or enc_key is empty, which is
     * why deviceCert must succeed first.
     */
    public final String encryptParams(String path, String paramStr) throws ApiException, JSONException {
        String encryptedParams = null;
        if (path.indexOf("deviceCert.m") > -1) {
            String builtInKey = SdkSettings.decodeText();
            encryptedParams = Encryptor.encrypt(paramStr, builtInKey);
        }
        else {
            JSONObject encrypt = new JSONObject();

            String appUserId = SdkSettings.getAppUserId(context);
            // The stored enc_key is itself encrypted with the decodeText key and is decrypted here
            // before use.
            final String encKey = Decryptor.decrypt(ConfigStore.getString(context, "enc_key"), SdkSettings.decodeText());

            if (StringUtil.isEmpty(appUserId) || StringUtil.isEmpty(encKey)) {
                throw new ApiException("901", "appUserId or encKey is null, have to call deviceCert before");
            }

            encrypt.put("id", appUserId);
            encrypt.put("data", Encryptor.encrypt(paramStr, encKey));

            encryptedParams = Encryptor.encrypt(encrypt.toString(), encKey);
        }
        return encryptedParams;
    }

    public synchronized void request(final String url, final JSONObject params,
                                     final ResponseCallback cb) throws JSONException {

        TmsLog.info("API:request=" + url);
        String errorCode = null;
        String errorMessage = null;
        try {
            SharedPreferences prefs;
            // A license flag of E or a lock flag of Y refuses every path, deviceCert.m included,
            // with 907.
            if ("E".equals(SdkSettings.getLicenseFlag(context))
                    || "Y".equals(ConfigStore.getString(context, "sdk_lock_flag"))) {
                throw new ApiException("907", "SDK License Expired");
            }

            // For a pending license only deviceCert.m passes, and only when
            // DateUtils.isAfter(license_yesterday, today) is true. The stored date is then set to
            // today, so the next check compares against this call's date. An unreadable date
            // leaves checkable false and yields 906.
            if ("P".equals(SdkSettings.getLicenseFlag(context))) {

                String somedate = ConfigStore.getString(context, "license_yesterday");
                String currdate = DateUtils.currentDate();
                boolean checkable = false;
                try {
                    checkable = DateUtils.isAfter(somedate, currdate);
                } catch (Exception e) {
                    // an unreadable date counts as not checkable
                }
                if (!"deviceCert.m".equals(url) || !checkable) {
                    throw new ApiException("906", "SDK License Pending");
                }
                ConfigStore.putString(context, "license_yesterday", currdate);
            }

            // collectLog.m calls are left out of API logging.
            loggingEnabled = "collectLog.m".equals(url) ? false : true;
            if (loggingEnabled) {
                logRecord.date = DateUtils.currentDate();
                logRecord.time = DateUtils.currentTime();
                logRecord.type = "A";
                // Drops the last two characters of the path, so deviceCert.m is logged as
                // deviceCert.
                logRecord.api = url.substring(0, url.length() - 2);
                logRecord.request = params.toString();
            }

            boolean isProcessable = false;
            // Only Wi-Fi and mobile networks are checked, and a connecting network counts as
            // available. If neither is up, the call fails with 902 before any server lookup.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting()) {
                isProcessable = true;
            }
            cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileNetwork != null && mobileNetwork.isConnectedOrConnecting()) {
                isProcessable = true;
            }
            if (!isProcessable) {
                throw new ApiException("902", "network not available");
            }
            if (url == null || "".equals(url)) {
                throw new ApiException("904", "url is null");
            }

            // server_url from ConfigStore takes precedence over the api_server_url property. If
            // loading throws, the base is empty and the request goes to the bare path.
            String SERVER_URL = "";
            try {
                SERVER_URL = ConfigStore.getString(this.context, "server_url");
                if (TextUtils.isEmpty(SERVER_URL)) {
                    SERVER_URL = PropertiesLoader.loadProperty(this.context, "api_server_url");
                }
            } catch (Exception e) {
                e.printStackTrace();
                SERVER_URL = "";
            }
            TmsLog.debug(" SERVER_URL + url = " + SERVER_URL + url);

            prefs = context.getSharedPreferences("pref_tms", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            prefs.edit();

            deviceCertStatus = "";
            try {
                deviceCertStatus = prefs.getString("pref_devicecert_status", "");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Every path except deviceCert.m and collectLog.m needs a completed device
            // certificate. Otherwise the status becomes devicecert_progress and createDeviceCert
            // runs. On 000 this method is called again with the same url, params and cb, which now
            // pass this check. On any other code the status becomes devicecert_fail and cb gets
            // that result. Nothing is sent for the original call until then.
            if (!"deviceCert.m".equals(url) && !"collectLog.m".equals(url) && !"devicecert_complete".equals(deviceCertStatus)) {
                TmsLog.debug(" DeviceCert Status -> " + deviceCertStatus);
                SdkSettings.saveDeviceCertStatus(context, "devicecert_progress");
                new DeviceCert(context).createDeviceCert(new ResponseCallback() {
                    @Override
                    public void onResponse(String rcode, JSONObject rdata) {
                        try {
                            if ("000".equals(rcode)) {
                                SdkSettings.saveDeviceCertStatus(context, "devicecert_complete");
                                request(url, params, cb);
                            } else {
                                SdkSettings.saveDeviceCertStatus(context, "devicecert_fail");
                                if (cb != null) {
                                    cb.onResponse(rcode, rdata);
                                }
                            }
                        } catch (Exception e) {
                            TmsLog.error(e.getMessage());
                        }
                    }
                });
                return;
            } else {
                if (params == null || "".equals(params.toString())) {
                    throw new ApiException("905", "params are null");
                }
                TmsLog.debug(" params(json) = " + params.toString());

                final Map<String, String> bodyParams = new HashMap<String, String>();
                String encryptedParams = encryptParams(url, params.toString());
                TmsLog.debug(" encryptedParam:" + encryptedParams);

                // The whole encrypted payload travels as the single form field d; getParams below
                // hands this map to Volley when it builds the POST body.
                bodyParams.put("d", encryptedParams);
                // The parameters of the most recently sent request.
                lastParams = params;

                StringRequest apiRequest = new StringRequest(Request.Method.POST, SERVER_URL + url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                // The raw body of a successful HTTP response, possibly still
                                // encrypted, goes to handleResponse.
                                handleResponse(ApiClient.this, url, params, result, cb);
                            }
                    }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Builds a plaintext JSON result with code 902. The message reads like
                        // "[http] status code(500)" when there is an HTTP status, or "[volley] "
                        // plus the cause otherwise. Because it parses as JSON, handleResponse
                        // skips decryption, applies the session check and reports 902 to cb as a
                        // non-000 code.
                        try {
                            String result;
                            JSONObject object = new JSONObject();
                            object.put("code", "902");
                            StringBuilder sb = new StringBuilder();
                            if (error.networkResponse != null) {
                                sb.append("[").append("http").append("] ");
                                sb.append("status code").append("(").append(error.networkResponse.statusCode).append(")");
                            } else {
                                Throwable cause = error.getCause();
                                if (cause != null) {
                                    sb.append("[").append("volley").append("] ").append(cause.toString());
                                } else {
                                    sb.append("[").append("volley").append("] ").append("undefined error");
                                }
                            }

                            object.put("msg", sb.toString());

                            result = object.toString();
                            handleResponse(ApiClient.this, url, params, result, cb);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = bodyParams;
                        TmsLog.debug(" params(map):" + params.toString());
                        return params;
                    }
                };

                // No response caching here; the holder's queue uses NoCache as well.
                apiRequest.setShouldCache(false);

                // Timeout in milliseconds, retry count and backoff multiplier come from
                // ConfigStore, defaulting to 2500, 1 and 1.0. With those defaults Volley's
                // DefaultRetryPolicy allows one retry, whose timeout grows to 2500 + 2500 × 1.0 =
                // 5000 ms. A non-numeric stored value throws NumberFormatException, which the
                // outer catch reports as 902.
                String retryString = ConfigStore.getString(context, "networkTimeout");
                int timeout = !TextUtils.isEmpty(retryString) ? Integer.parseInt(retryString) : 2500;
                retryString = ConfigStore.getString(context, "networkRetryCount");
                int retry = !TextUtils.isEmpty(retryString) ? Integer.parseInt(retryString) : 1;
                retryString = ConfigStore.getString(context, "networkBackoffMultiplier");
                float backoffMultiplier = !TextUtils.isEmpty(retryString) ? Float.parseFloat(retryString) : (float) 1.0;
                apiRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, retry, backoffMultiplier));
                RequestQueue requestQueue = requestManager.requestQueue;
                if (requestQueue != null) {
                    requestQueue.add(apiRequest);
                }

            }
        } catch (Exception e) {
            // Other exceptions default to 902 with the exception message. An ApiException supplies
            // its own code and its raw message field, not the formatted getMessage text.
            errorCode = "902";
            errorMessage = e.getMessage();

            if (e instanceof ApiException) {
                errorCode = ((ApiException) e).code;
                errorMessage = ((ApiException) e).message;
            }

            JSONObject object = new JSONObject();
            object.put("code", errorCode);
            object.put("msg", errorMessage);

            TmsLog.error(errorMessage);
            if (cb != null) {
                cb.onResponse(errorCode, object);
            }
        }
    }

    /**
     * Turns a raw response body into one callback result and returns true only for code 000.
     * Failures before the body is parsed reach cb with a null code and null data, as with an empty
     * body (903). A server code other than 000 reaches cb together with the full server object. A
     * 105 session expiry does not reach cb here: device certification runs again and
     * DeviceCertRetryCallback resends the request.
     */
    public static boolean handleResponse(ApiClient apiClient, String url, JSONObject params, String result, ResponseCallback cb) {
        JSONObject robject = null;
        String rcode = null;
        try {
            if (result == null || "".equals(result)) {
                throw new ApiException("903", "not response");
            }
            TmsLog.debug(" result:" + result);

            try {
                // A body that parses as a JSON object or array is treated as plaintext; anything
                // else is taken as encrypted.
                boolean isJson;
                try {
                    new JSONObject(result);
                    isJson = true;
                } catch (JSONException e2) {
                    try {
                        new JSONArray(result);
                        isJson = true;
                    } catch (JSONException e3) {
                        isJson = false;
                    }
                }
                if (!isJson) {
                    Boolean isDeviceCert = false;
                    String decrypted = null;
                    if (url.indexOf("deviceCert.m") > -1) {
                        isDeviceCert = true;
                    }

                    // deviceCert.m responses are decrypted with the decodeText key and all others
                    // with the stored enc_key, matching how encryptParams encrypted the request. A
                    // null decryption result or any exception leaves the body as received.
                    if (isDeviceCert.booleanValue() == true) {
                        decrypted = Decryptor.decrypt(result, SdkSettings.decodeText());
                    } else {
                        decrypted = Decryptor.decrypt(result, Decryptor.decrypt(ConfigStore.getString(apiClient.context, "enc_key"), SdkSettings.decodeText()));
                    }

                    if (decrypted != null) {
                        result = decrypted;
                    }
                }
            } catch (Exception e1) {
                // an undecryptable result is passed on as received
            }

            TmsLog.debug(" result decrypted String:" + result);
            // Completes the shared logRecord that request filled in; it is written to the database
            // only when api_log_flag is Y.
            if (apiClient.loggingEnabled) {
                apiClient.logRecord.result = result;
                if ("Y".equals(ConfigStore.getString(apiClient.context, "api_log_flag"))) {
                    apiClient.logDatabase.insertLog(apiClient.logRecord);
                }
            }

            long now = System.currentTimeMillis();
            // deviceCert.m responses skip the session check but still refresh the last-API time
            // below, so a certificate response starts a new session window.
            boolean checkSession = url.indexOf("deviceCert.m") < 0;

            //session check
            if (checkSession) {
                long lastApiTime = Long.parseLong(apiClient.preferenceStore.getString("pref_last_api_time"));
                TmsLog.info(" diffTime:" + (now - lastApiTime));
                // The session lasts 30 minutes, that is 1,800,000 ms, from the last handled
                // response. With lastApiTime 1,000,000 and now 2,900,000, the check is 2,800,000 <
                // 2,900,000, so the call fails with 105 and the stored time is not updated.
                if ((lastApiTime + (1000 * 60 * 30)) < now) {
                    throw new ApiException("105", "expired session");
                }
            }
            apiClient.preferenceStore.putString("pref_last_api_time", "" + now);

            robject = new JSONObject(result);
            // getString throws JSONException when code or msg is missing; the catch then passes
            // rcode, possibly null, and the parsed object to cb.
            rcode = robject.getString("code");
            String rmsg = robject.getString("msg");

            if (!"000".equals(rcode)) {
                throw new ApiException(rcode, rmsg);
            }

            TmsLog.info("API:success");
            if (cb != null) {
                cb.onResponse(rcode, robject);
            }
            return true;
        } catch (Exception e) {
            TmsLog.error(e.getMessage());
            // Expiry marks the status devicecert_pending and repeats device certification; the
            // wrapper resends url and params through request if that succeeds.
            if (e instanceof ApiException && "105".equals(((ApiException) e).code)) {
                SdkSettings.saveDeviceCertStatus(apiClient.context, "devicecert_pending");
                new DeviceCert(apiClient.context).createDeviceCert(new DeviceCertRetryCallback(apiClient, url, params, cb));
            } else {
                if (cb != null) {
                    cb.onResponse(rcode, robject);
                }
            }
            return false;
        }
    }

    /**
     * On failure responseData is a {code, msg} object built by request, the server's own object,
     * or null when handleResponse failed before parsing.
     */
    public interface ResponseCallback {
        void onResponse(String responseCode, JSONObject responseData);
    }
}
