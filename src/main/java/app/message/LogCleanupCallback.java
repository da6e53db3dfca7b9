/*
 * After a successful collectLog.m upload, deletes the uploaded rows from TBL_LOGS one date at a
 * time over the same range LogCollector read. It then moves the start date to today and marks the
 * upload done with oneday_log "Y". The optional listener gets the response for every code.
 */
package app.message;

import org.json.JSONObject;

import app.api.ApiClient;
import app.config.DateUtils;

import app.store.ConfigStore;

public class LogCleanupCallback implements ApiClient.ResponseCallback {
    public final LogCollector collector;
    public final ApiClient.ResponseCallback listener;

    public LogCleanupCallback(LogCollector collector, ApiClient.ResponseCallback listener) {
        this.collector = collector;
        this.listener = listener;
    }

    public void onResponse(String code, JSONObject response) {
        if ("000".equals(code)) {
            try {
                String day = ConfigStore.get(collector.context, "yesterday");
                // If daysBetween gives 3, the rows dated day, day+1 and day+2 are deleted; a count
                // of 0 deletes nothing but still moves the dates.
                long days = DateUtils.daysBetween(day, DateUtils.currentDate());
                // remove the uploaded logs day by day
                for (int i = 0; i < days; i++) {
                    collector.logDb.delete("TBL_LOGS", "_DATE=?", new String[] {day});
                    day = DateUtils.nextDay(day);
                }

                ConfigStore.put(collector.context, "yesterday", DateUtils.currentDate());
                ConfigStore.put(collector.context, "oneday_log", "Y");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.listener != null) {
            this.listener.onResponse(code, response);
        }

    }
}
