/*
 * Holds a Context with the ApiClient from getInstance and that client's logDatabase;
 * LoginResultListener reads its context when storing settings.
 */
package app.message;

import android.content.Context;

import app.api.ApiClient;
import app.db.MessageDatabase;

public class LoginContext {
    public Context context;
    public ApiClient client;
    public MessageDatabase database;

    public LoginContext(Context context) {
        this.client = ApiClient.getInstance(context);
        this.context = context;
        this.database = this.client.logDatabase;
    }
}
