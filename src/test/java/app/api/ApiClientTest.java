/*
 * Robolectric tests of the SDK's API client against a local push server. Once the device has
 * registered, licence flags decide each call's result code; replies are decrypted with the stored
 * session key; an idle session renews the certificate before the call reruns; and stored logs are
 * grouped by day for upload. Most tests wait for registration first. Many then compare the
 * server's received count before and after, to show whether a request went out. Callbacks record
 * their codes by name in a shared map.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.SdkSettings;
import app.db.MessageDatabase;
import app.message.ClickLogSender;
import app.message.DeviceCert;
import app.message.LogCollector;
import app.message.LoginContext;
import app.message.LoginResultListener;
import app.message.LogoutContext;
import app.message.LogoutResultListener;
import app.message.MessageListFetcher;
import app.message.MessageReadSender;
import app.security.Decryptor;
import app.security.Encryptor;
import app.store.ConfigStore;
import testsupport.Sdk;
import tmsserver.PushSdkServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Result code per call name, filled by record. A null code is stored as a null value, so
     * containsKey separates a call that answered without a code from one that never answered.
     */
    private final Map<String, String> codes = new HashMap<>();
    private PushSdkServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server per test on a fixed port; stopServer frees the port so the next test can
        // bind again.
        server = new PushSdkServer(18380);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Callback that stores only the code under the given name and drops the reply data.
     */
    private ApiClient.ResponseCallback record(String name) {
        return (code, data) -> codes.put(name, code);
    }

    private void registered() throws InterruptedException {
        // Blocks until the stored licence flag becomes "E". The tests below expect that state
        // after registration, and in it calls answer 907.
        Sdk.waitUntil(() -> "E".equals(ConfigStore.get(app, "license_flag")));
    }

    /** After registration every SDK call ends in the licence refusal, sent nowhere. */
    @Test
    public void callsAfterRegistrationAreRefusedByTheLicence() throws Exception {
        registered();
        // Baseline of requests the server has seen; it is compared at the end to show that none of
        // these calls went out.
        int sent = server.received.size();
        ApiClient client = ApiClient.getInstance(app);
        JSONArray reads = new JSONArray().put(SdkSettings.createMessageJson("m1"));
        client.request("login.m", new JSONObject().put("custId", "tester"),
                new LoginResultListener(new LoginContext(app), record("login")));
        client.request("logout.m", new JSONObject(), new LogoutResultListener(new LogoutContext(app), record("logout")));
        new MessageListFetcher(app).fetchMessages("P", "-1", "-1", "1", "50", record("newMsg"));
        new MessageReadSender(app).sendReadReceipts(reads, record("readMsg"));
        new ClickLogSender(app).sendClicks(new JSONArray().put(new JSONObject().put("msgId", "m1")), record("clickMsg"));
        // Every API reports 907, whether it was called through request directly or through a
        // helper class.
        for (String api : new String[] {"login", "logout", "newMsg", "readMsg", "clickMsg"}) {
            assertEquals(api, "907", codes.get(api));
        }
        // The stored login state reads "N" after the refused login.
        assertEquals("N", ConfigStore.get(app, "logined_state"));

        // The day's API log is due for upload, and its upload is refused too: the log stays.
        String yesterday = LocalDate.now(ZoneId.of("Asia/Seoul")).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
        // The date uses the Seoul zone and the yyyyMMdd form, the same form as the row's _DATE
        // value below.
        ConfigStore.put(app, "yesterday", yesterday);
        ContentValues row = new ContentValues();
        row.put("_DATE", yesterday);
        row.put("_TIME", "101010");
        row.put("LOG_TYPE_FLAG", "A");
        row.put("API", "login");
        row.put("PARAM", "{}");
        row.put("RESULT", "{}");
        MessageDatabase.getInstance(app).insert("TBL_LOGS", null, row);
        // The refused upload leaves oneday_log at "N", keeps the row and sends nothing, as the
        // three checks below show.
        new DeviceCert(app).uploadYesterdayLogs();
        assertEquals("N", ConfigStore.get(app, "oneday_log"));
        Cursor logs = MessageDatabase.getInstance(app).getLogs("A", yesterday);
        assertEquals(1, logs.getCount());
        logs.close();
        assertEquals(sent, server.received.size());
    }

    /** A call made before the certificate is complete registers first, then runs behind the licence. */
    @Test
    public void callBeforeTheCertificateRegistersFirst() throws Exception {
        registered();
        int sent = server.received.size();
        // A failed certificate status plus an empty licence flag makes the client register again
        // before it runs the call.
        SdkSettings.saveDeviceCertStatus(app, "devicecert_fail");
        ConfigStore.put(app, "license_flag", "");
        ApiClient.getInstance(app).request("login.m", new JSONObject().put("custId", "tester"), record("login"));
        // Right after request returns there is no code yet: the call waits behind the registration
        // and answers later.
        assertNull(codes.get("login"));
        Sdk.waitUntil(() -> codes.containsKey("login"));
        assertEquals("907", codes.get("login"));
        // Exactly one request reaches the server, the registration; the login itself is then
        // refused with 907.
        assertEquals(sent + 1, server.received.size());
    }

    /** Pending and locked licences refuse calls too; a pending licence refuses its own registration. */
    @Test
    public void pendingAndLockedLicencesRefuse() throws Exception {
        registered();
        ApiClient client = ApiClient.getInstance(app);
        // Flag "P" means pending: it gives 906 for a normal call and also for deviceCert.m.
        ConfigStore.put(app, "license_flag", "P");
        client.request("login.m", new JSONObject(), record("pending"));
        client.request("deviceCert.m", new JSONObject(), record("pendingCert"));
        ConfigStore.put(app, "license_flag", "");
        // With the licence flag empty, sdk_lock_flag "Y" alone gives 907.
        ConfigStore.put(app, "sdk_lock_flag", "Y");
        client.request("login.m", new JSONObject(), record("locked"));
        assertEquals("906", codes.get("pending"));
        assertEquals("906", codes.get("pendingCert"));
        assertEquals("907", codes.get("locked"));
    }

    /** Replies: encrypted with the session key, server error codes, a lapsed session, an empty body. */
    @Test
    public void repliesAreDecryptedAndTheirCodesPassedOn() throws Exception {
        registered();
        ApiClient client = ApiClient.getInstance(app);
        // The session key is the stored enc_key decrypted with the SDK's decode text; the reply
        // below is encrypted with it.
        String encKey = Decryptor.decrypt(ConfigStore.get(app, "enc_key"), SdkSettings.decodeText());
        // A last-call time of now keeps the session fresh, so handleResponse decrypts the reply
        // instead of renewing.
        client.preferenceStore.putString("pref_last_api_time", "" + System.currentTimeMillis());

        String ok = Encryptor.encrypt("{\"code\":\"000\",\"msg\":\"ok\"}", encKey);
        // handleResponse returns true only for the decrypted "000" reply. A plain error reply
        // passes on its code 104 and returns false, and an empty body calls back with a null code.
        assertTrue(ApiClient.handleResponse(client, "login.m", new JSONObject(), ok, record("ok")));
        assertFalse(ApiClient.handleResponse(client, "login.m", new JSONObject(), "{\"code\":\"104\",\"msg\":\"no\"}", record("error")));
        assertFalse(ApiClient.handleResponse(client, "login.m", new JSONObject(), "", record("empty")));
        assertEquals("000", codes.get("ok"));
        assertEquals("104", codes.get("error"));
        assertTrue(codes.containsKey("empty"));
        assertNull(codes.get("empty"));

        // Without the session key nothing can be sent.
        ConfigStore.put(app, "license_flag", "");
        // With enc_key cleared there is nothing to encrypt with, so request answers 901 at once.
        ConfigStore.put(app, "enc_key", "");
        client.request("login.m", new JSONObject(), record("noKey"));
        assertEquals("901", codes.get("noKey"));

        // A session idle for more than thirty minutes lapses: the certificate is renewed, the call rerun.
        int sent = server.received.size();
        // 31 minutes ago is past the 30-minute idle limit: 31 × 60 × 1000 = 1,860,000 ms before
        // now.
        client.preferenceStore.putString("pref_last_api_time", "" + (System.currentTimeMillis() - 31 * 60 * 1000));
        // Even a plain "000" reply returns false here because the session has lapsed. The
        // certificate is renewed, the rerun call then answers 907, and one request reaches the
        // server.
        assertFalse(ApiClient.handleResponse(client, "login.m", new JSONObject(), "{\"code\":\"000\",\"msg\":\"ok\"}", record("lapsed")));
        Sdk.waitUntil(() -> codes.containsKey("lapsed"));
        assertEquals("907", codes.get("lapsed"));
        assertEquals(sent + 1, server.received.size());
    }

    /** A message list answered "000" without its fields still answers the caller. */
    @Test
    public void messageListWithoutItsFieldsStillAnswers() {
        MessageListFetcher fetcher = new MessageListFetcher(app);
        // Stub client that answers "000" with an empty object, so fetchMessages gets none of its
        // expected fields.
        fetcher.client = new ApiClient(app) {
            @Override
            public synchronized void request(String url, JSONObject params, ResponseCallback cb) {
                cb.onResponse("000", new JSONObject());
            }
        };
        fetcher.fetchMessages("P", "-1", "-1", "1", "50", record("newMsg"));
        assertEquals("000", codes.get("newMsg"));
    }

    /** The log upload's private logs: one object per day, keyed by hour, with the day's summary "S". */
    @Test
    public void logsAreCollectedDayByDay() throws Exception {
        // Both flags are on, so the collector includes API logs and private logs.
        ConfigStore.put(app, "api_log_flag", "Y");
        ConfigStore.put(app, "private_log_flag", "Y");
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Seoul"));
        // day1 is three days back and day2 two, both in yyyyMMdd form.
        String day1 = today.minusDays(3).format(DateTimeFormatter.BASIC_ISO_DATE);
        String day2 = today.minusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE);
        log(day1, "A", "101010", null);
        log(day1, "P", "100000", "a");
        log(day1, "P", "100030", "b");
        log(day1, "P", "110000", "c");
        log(day2, "P", "090000", "d");
        log(day2, "P", "090010", "e");
        // Collecting from day1 gives a key for each day from day1 on. day1 has one API row and
        // day2 none, as the length checks show.
        JSONObject logs = new LogCollector(app).collectLogs(day1);
        assertEquals(1, logs.getJSONObject("apiLogs").getJSONArray(day1).length());
        assertEquals(0, logs.getJSONObject("apiLogs").getJSONArray(day2).length());
        JSONObject privateLogs = logs.getJSONObject("privateLogs");
        // Private text is concatenated per hour in time order. For day1, 10:00:00 "a" and 10:00:30
        // "b" give "10":"ab", and 11:00:00 "c" gives "11":"c". The summary "S" reads "b|" for day1
        // and "d" for day2.
        assertEquals("{\"10\":\"ab\",\"11\":\"c\",\"S\":\"b|\"}", privateLogs.getJSONObject(day1).toString());
        assertEquals("{\"09\":\"de\",\"S\":\"d\"}", privateLogs.getJSONObject(day2).toString());
    }

    /**
     * Inserts one TBL_LOGS row with only date, time, type and private text; the API row above
     * passes null private text.
     */
    private void log(String date, String type, String time, String privateLog) {
        ContentValues row = new ContentValues();
        row.put("_DATE", date);
        row.put("_TIME", time);
        row.put("LOG_TYPE_FLAG", type);
        row.put("PRIVATELOG", privateLog);
        MessageDatabase.getInstance(app).insert("TBL_LOGS", null, row);
    }
}
