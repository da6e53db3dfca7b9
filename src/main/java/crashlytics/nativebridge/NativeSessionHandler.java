package crashlytics.nativebridge;

import com.google.firebase.crashlytics.internal.NativeSessionFileProvider;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;

/**
 * Bridge to native crash sessions. Calls are keyed by session id; a handler may report no session
 * for an id it never opened.
 */
public interface NativeSessionHandler {

    /**
     * Open a native session.
     *
     * @param sessionId   session id.
     * @param generator   generator id.
     * @param stampSecond timestamp in seconds.
     */
    void openSession(String sessionId, String generator, long stampSecond, StaticSessionData appInfo);

    boolean hasSession(String sessionId);

    /**
     * Get session data provider
     *
     * @param sessionId session id.
     * @return session data provider.
     */
    NativeSessionFileProvider getSessionFileProvider(String sessionId);

    /**
     * Finalize the session.
     *
     * @param sessionId session id.
     */
    void finalizeSession(String sessionId);
}
