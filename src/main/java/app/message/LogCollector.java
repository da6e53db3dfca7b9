/*
 * Builds the collectLog.m payload from the log database. collectLogs walks each date from a start
 * date, once for API rows and once for private rows. It returns {"apiLogs": {date: [...]},
 * "privateLogs": {date: {...}}}, or null if no row existed at all. API rows become
 * time/api/param/result objects. Private rows are folded per hour into a short text tail plus a
 * summary, with maxKey and updateMax working over a map of gaps between rows. The stored
 * api_log_flag and private_log_flag decide which rows are kept.
 */
package app.message;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.ApiClient;
import app.config.DateUtils;

import app.store.ConfigStore;

import app.db.MessageDatabase;

public class LogCollector {
    public ApiClient apiClient;

    public MessageDatabase logDb;

    public Context context;

    public LogCollector(Context context) {
        this.apiClient = ApiClient.getInstance(context);
        this.logDb = this.apiClient.logDatabase;
        this.context = context;
    }

    /**
     * The <= test lets a later key win a tie, and HashMap order is unspecified, so ties have no
     * fixed winner. An empty map, or one holding only negative values, gives "". For example,
     * {a=5, b=9} gives "b".
     */
    public final String maxKey(HashMap<String, Long> values) {
        long max = 0L;
        String result = "";

        for (String key : values.keySet()) {
            long value = values.get(key).longValue();
            if (max <= value) {
                result = key;
                max = value;
            }
        }

        return result;
    }

    /**
     * Keeps the larger of the stored and new value per key: stored 30 with new 12 stays 30, while
     * new 45 replaces it; an absent key takes the new value.
     */
    public final void updateMax(HashMap<String, Long> values, long value, String key) {
        if (values.containsKey(key)) {
            long current = values.get(key).longValue();
            if (value < current) {
                value = current;
            }
        }

        values.put(key, value);
    }

    /**
     * The number of dates read is DateUtils.daysBetween(startDate, today), each reached with
     * nextDay. found turns true on any row either pass reads, even one its flag filters out, so a
     * non-null result may hold only empty arrays and objects; every date in the range gets a key.
     */
    public JSONObject collectLogs(String startDate) {
        try {
            HashMap<String, Long> hourMax = new HashMap<>();
            JSONObject result = new JSONObject();
            long days = DateUtils.daysBetween(startDate, DateUtils.currentDate());
            boolean found = false;
            String section = "";

            // pass 0 collects API logs, pass 1 private logs
            for (int pass = 0; pass < 2; pass++) {
                JSONObject byDate = new JSONObject();
                JSONObject entry = new JSONObject();
                JSONArray apiLogs = new JSONArray();
                StringBuilder text = new StringBuilder(1024);
                StringBuilder summary = new StringBuilder(1024);
                // A lastLog of "-1" marks that no private row has been seen yet on this date.
                String lastTime = "000000";
                String lastLog = "-1";
                // lastTime and lastHour carry over from the previous date, unlike lastLog; on a
                // date's first row, lastLog "-1" bypasses the hour test.
                String lastHour = "00";
                int row = 0;
                Cursor cursor = null;
                String date = startDate;

                for (int day = 0; day < days; day++) {
                    // Each date starts its private logs afresh.
                    text.setLength(0);
                    summary.setLength(0);
                    hourMax.clear();
                    lastLog = "-1";
                    row = 0;
                    if (pass == 0) {
                        // The queried type decides which branch below handles the rows, and
                        // section names the key under which this pass's dates are stored.
                        cursor = this.logDb.getLogs("A", date);
                        section = "apiLogs";
                    } else if (pass == 1) {
                        cursor = this.logDb.getLogs("P", date);
                        section = "privateLogs";
                    }

                    while (cursor.moveToNext()) {
                        found = true;
                        cursor.getString(cursor.getColumnIndexOrThrow("_ID"));
                        String logType = cursor.getString(cursor.getColumnIndexOrThrow("LOG_TYPE_FLAG"));
                        String privateLog;
                        String api;
                        String param;
                        String apiResult;
                        String time;
                        if ("A".equals(logType)) {
                            cursor.getString(cursor.getColumnIndexOrThrow("_DATE"));
                            time = cursor.getString(cursor.getColumnIndexOrThrow("_TIME"));
                            api = cursor.getString(cursor.getColumnIndexOrThrow("API"));
                            param = cursor.getString(cursor.getColumnIndexOrThrow("PARAM"));
                            apiResult = cursor.getString(cursor.getColumnIndexOrThrow("RESULT"));
                            privateLog = "";
                        } else if ("P".equals(logType)) {
                            cursor.getString(cursor.getColumnIndexOrThrow("_DATE"));
                            time = cursor.getString(cursor.getColumnIndexOrThrow("_TIME"));
                            privateLog = cursor.getString(cursor.getColumnIndexOrThrow("PRIVATELOG"));
                            api = "";
                            apiResult = "";
                            param = "";
                        } else {
                            api = "";
                            apiResult = "";
                            privateLog = "";
                            time = "";
                            param = "";
                        }

                        // Each API row gets a new object because the array keeps a reference;
                        // reusing entry after put would change the element already stored.
                        if ("A".equals(logType) && "Y".equals(ConfigStore.get(this.context, "api_log_flag"))) {
                            entry.put("time", time);
                            entry.put("api", api);
                            entry.put("param", param);
                            entry.put("result", apiResult);
                            apiLogs.put(entry);
                            entry = new JSONObject();
                        } else if ("P".equals(logType) && "Y".equals(ConfigStore.get(this.context, "private_log_flag"))) {
                            // The hour is the first two characters of _TIME; for example, "093015"
                            // gives "09".
                            String hour = time.substring(0, 2);
                            long seconds = DateUtils.secondsBetween(lastTime, time, date);
                            // Within the same hour, or on the date's first row, the text is
                            // appended and the gap since the previous row is recorded under the
                            // previous row's log text.
                            if (hour.equals(lastHour) || lastLog.equals("-1")) {
                                text.append(privateLog);
                                if (!lastLog.equals("-1")) {
                                    this.updateMax(hourMax, seconds, lastLog);
                                }
                            } else {
                                // On an hour change the previous hour is closed: its tail goes
                                // under the previous hour key, the gap into the new hour is
                                // credited to the previous row's text, and the text with the
                                // largest gap in that hour joins the summary. Trace: rows 09:00
                                // "AAAA", 09:10 "BBBB", 10:05 "CCCC" store "09" as "AAAABBBB", and
                                // the summary gets whichever of "AAAA" or "BBBB" had the larger
                                // gap.
                                String tail = text.toString();
                                // A text of 14 characters keeps its characters 4 to 13; a shorter
                                // text is kept whole.
                                if (tail.length() >= 10) {
                                    tail = tail.substring(tail.length() - 10, tail.length());
                                }

                                this.updateMax(hourMax, seconds, lastLog);
                                entry.put(lastHour, tail);
                                text.delete(0, text.length());
                                text.append(privateLog);
                                summary.append(this.maxKey(hourMax) + "|");
                                hourMax.clear();
                            }

                            // The last cursor row closes the current hour the same way and writes
                            // "S" as the summary without its trailing "|". In the trace above,
                            // "CCCC" leaves hourMax empty, so maxKey adds "" and "S" becomes
                            // "AAAA|" or "BBBB|".
                            if (cursor.getCount() - 1 == row) {
                                String tail = text.toString();
                                if (tail.length() >= 10) {
                                    tail = tail.substring(tail.length() - 10, tail.length());
                                }

                                summary.append(this.maxKey(hourMax) + "|");
                                entry.put(hour, tail);
                                entry.put("S", summary.toString().substring(0, summary.length() - 1));
                            }

                            row++;
                            lastLog = privateLog;
                            lastHour = hour;
                            lastTime = time;
                        }
                    }
                    cursor.close();

                    // The array or object is replaced after being stored under its date, so the
                    // next date starts empty.
                    if (pass == 0) {
                        byDate.put(date, apiLogs);
                        apiLogs = new JSONArray();
                        date = DateUtils.nextDay(date);
                    } else if (pass == 1) {
                        byDate.put(date, entry);
                        entry = new JSONObject();
                        date = DateUtils.nextDay(date);
                    }
                }

                result.put(section, byDate);
            }

            return !found ? null : result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
