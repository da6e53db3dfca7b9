package app.db;

/**
 * One API log row of TBL_LOGS, filled by ApiClient: date (yyyyMMdd), time (HHmmss), type ("A"), API
 * name, request JSON, result.
 */
public class LogRecord {
    /**
     * Has no field for the PRIVATELOG column, so insertLog leaves it null.
     */
    public String date;
    public String time;
    public String type;
    public String api;
    public String request;
    public String result;
}
