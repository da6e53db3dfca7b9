/*
 * Wraps one SQLite file, tms.db, behind a process-wide singleton. Received messages go in TBL_MSG,
 * one latest row per group in TBL_MSG_GRP, and dated logs in TBL_LOGS. Every read and write opens
 * the writable database through the helper, so the first call creates the tables. Messages travel
 * as MessageItem through the private find and toValues pair, which read and write the same eight
 * columns.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.MessageItem;

/**
 * The SDK's SQLite store: received messages (TBL_MSG), the latest message of each group
 * (TBL_MSG_GRP) and the API and private logs (TBL_LOGS).
 */
public class MessageDatabase extends SQLiteOpenHelper {
    private static final String MSG_COLUMNS = "USER_MSG_ID TEXT, MSG_GRP_NM TEXT, APP_LINK TEXT, ICON_NAME TEXT, "
            + "MSG_ID TEXT, PUSH_TITLE TEXT, PUSH_MSG TEXT, PUSH_IMG TEXT, MSG_TEXT TEXT, MAP1 TEXT, MAP2 TEXT, "
            + "MAP3 TEXT, MSG_TYPE TEXT, DEL_YN TEXT, READ_YN TEXT, EXPIRE_DATE TEXT, REG_DATE TEXT, "
            + "MSG_GRP_CD TEXT, MSG_PRIORITY TEXT, SEND_DATE TEXT";

    public static MessageDatabase instance;

    private MessageDatabase(Context context) {
        // The helper keeps the application context rather than the caller's, and opens schema
        // version 1 of the file.
        super(context.getApplicationContext(), "tms.db", null, 1);
    }

    /**
     * Synchronized, so concurrent first calls create one helper.
     */
    public static synchronized MessageDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDatabase(context);
        }
        return instance;
    }

    public static void init(Context context) {
        // Opening the writable database here creates the file and runs onCreate on first launch
        // instead of on the first query.
        getInstance(context).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // TBL_MSG and TBL_MSG_GRP share the same column list, so a MessageItem maps onto either
        // table.
        db.execSQL("CREATE TABLE TBL_MSG (_ID INTEGER PRIMARY KEY AUTOINCREMENT, " + MSG_COLUMNS + ")");
        db.execSQL("CREATE TABLE TBL_MSG_GRP (_ID INTEGER PRIMARY KEY AUTOINCREMENT, " + MSG_COLUMNS + ")");
        db.execSQL("CREATE TABLE TBL_LOGS (_ID INTEGER PRIMARY KEY AUTOINCREMENT, _DATE TEXT, _TIME TEXT, "
                + "LOG_TYPE_FLAG TEXT, API TEXT, PARAM TEXT, RESULT TEXT, PRIVATELOG TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertLog(LogRecord log) {
        ContentValues values = new ContentValues();
        values.put("_DATE", log.date);
        values.put("_TIME", log.time);
        values.put("LOG_TYPE_FLAG", log.type);
        values.put("API", log.api);
        values.put("PARAM", log.request);
        values.put("RESULT", log.result);
        // PRIVATELOG is not set by this method and stays null in API log rows.
        insert("TBL_LOGS", null, values);
    }

    public void clearLogs() {
        getWritableDatabase().delete("TBL_LOGS", null, null);
    }

    /** Logs of one type ("A" API, "P" private) and one day, oldest first. */
    public Cursor getLogs(String logTypeFlag, String date) {
        // _TIME holds HHmmss text, so text order equals time order, and _ID orders rows written in
        // the same second. The caller must close the returned cursor.
        return rawQuery("SELECT * FROM TBL_LOGS WHERE LOG_TYPE_FLAG=? AND _DATE=? ORDER BY _TIME, _ID",
                new String[] {logTypeFlag, date});
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return getWritableDatabase().rawQuery(sql, selectionArgs);
    }

    /** Marks the open transaction, if any, as successful. */
    public void commit() {
        // This only marks the transaction as successful; endTransaction must still follow to
        // commit it. Both methods check inTransaction, so they do nothing when no transaction is
        // open.
        if (getWritableDatabase().inTransaction()) {
            getWritableDatabase().setTransactionSuccessful();
        }
    }

    public void endTransaction() {
        if (getWritableDatabase().inTransaction()) {
            getWritableDatabase().endTransaction();
        }
    }

    public MessageItem findMessage(String userMsgId) {
        return find("TBL_MSG", "USER_MSG_ID", userMsgId);
    }

    public MessageItem getMessage(String msgId) {
        return find("TBL_MSG", "MSG_ID", msgId);
    }

    public MessageItem findGroup(String msgGrpCode) {
        return find("TBL_MSG_GRP", "MSG_GRP_CD", msgGrpCode);
    }

    public void insertMessage(MessageItem item) {
        insert("TBL_MSG", null, toValues(item));
    }

    public void updateMessage(MessageItem item) {
        // Matches by USER_MSG_ID. If no row matches, nothing changes and no row is inserted.
        getWritableDatabase().update("TBL_MSG", toValues(item), "USER_MSG_ID=?", new String[] {item.userMsgId});
    }

    public void deleteMessage(String msgId) {
        delete("TBL_MSG", "MSG_ID=?", new String[] {msgId});
    }

    public void insertGroup(MessageItem item) {
        insert("TBL_MSG_GRP", null, toValues(item));
    }

    public void updateGroup(MessageItem item) {
        // Group rows are matched by group code, so each group code is meant to have one row
        // holding its latest message.
        getWritableDatabase().update("TBL_MSG_GRP", toValues(item), "MSG_GRP_CD=?", new String[] {item.msgGrpCode});
    }

    /** Removes every message and group, as on a change of user or a logout. */
    public void clearAll() {
        delete("TBL_MSG", null, null);
        delete("TBL_MSG_GRP", null, null);
    }

    private MessageItem find(String table, String column, String value) {
        // Returns the first row that matches, or null when none does.
        Cursor cursor = getWritableDatabase().query(table, null, column + "=?", new String[] {value}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            MessageItem item = new MessageItem();
            // Only eight columns are read back. Fields such as the push title or image are not
            // carried in MessageItem.
            item.userMsgId = cursor.getString(cursor.getColumnIndexOrThrow("USER_MSG_ID"));
            item.msgGrpCode = cursor.getString(cursor.getColumnIndexOrThrow("MSG_GRP_CD"));
            item.msgId = cursor.getString(cursor.getColumnIndexOrThrow("MSG_ID"));
            item.msgText = cursor.getString(cursor.getColumnIndexOrThrow("MSG_TEXT"));
            item.msgPriority = cursor.getString(cursor.getColumnIndexOrThrow("MSG_PRIORITY"));
            item.readYn = cursor.getString(cursor.getColumnIndexOrThrow("READ_YN"));
            item.regDt = cursor.getString(cursor.getColumnIndexOrThrow("REG_DATE"));
            item.sendDate = cursor.getString(cursor.getColumnIndexOrThrow("SEND_DATE"));
            return item;
        } finally {
            // The cursor is closed even when a missing column makes getColumnIndexOrThrow throw.
            cursor.close();
        }
    }

    /**
     * Only these eight columns are written. On insert the other columns stay null, and on update
     * they keep their stored values.
     */
    private static ContentValues toValues(MessageItem item) {
        ContentValues values = new ContentValues();
        values.put("USER_MSG_ID", item.userMsgId);
        values.put("MSG_GRP_CD", item.msgGrpCode);
        values.put("MSG_ID", item.msgId);
        values.put("MSG_TEXT", item.msgText);
        values.put("MSG_PRIORITY", item.msgPriority);
        values.put("READ_YN", item.readYn);
        values.put("REG_DATE", item.regDt);
        values.put("SEND_DATE", item.sendDate);
        return values;
    }
}
