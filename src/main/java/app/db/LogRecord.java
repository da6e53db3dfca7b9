package app.db;

/**
 * One API log row of TBL_LOGS, filled by ApiClient: b date (yyyyMMdd), c time (HHmmss), d type
 * ("A"), e API name, f request JSON, g result.
 */
public class LogRecord {
    public String b;
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
}
