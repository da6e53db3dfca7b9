package app.message;

import android.content.Context;

import app.api.ApiClient;
import app.db.MessageDatabase;

public class LogoutContext {
    public Context context;
    public ApiClient client;
    public MessageDatabase database;

    /**
     * Captures the shared client and its database at construction time.
     */
    public LogoutContext(Context context2) {
        this.client = ApiClient.getInstance(context2);
        this.context = context2;
        this.database = this.client.logDatabase;
    }
}
