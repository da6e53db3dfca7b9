/*
 * Captures the arguments of an openSession call as final fields, so they can be replayed on the
 * native handler once the Deferred provides it. handle passes the four values through unchanged.
 */
package crashlytics.nativebridge;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;

public final class OpenSessionAction implements Deferred.DeferredHandler<NativeSessionHandler> {

    public final String sessionId;
    public final String generatorId;
    public final long timestampSeconds;
    public final StaticSessionData staticData;

    public OpenSessionAction(String sessionId, String generatorId, long timestampSeconds,
        StaticSessionData staticData) {
        this.sessionId = sessionId;
        this.generatorId = generatorId;
        this.timestampSeconds = timestampSeconds;
        this.staticData = staticData;
    }

    @Override
    public final void handle(Provider<NativeSessionHandler> handler) {
        // Fetches the handler from the provider at the moment the action runs.
        handler.get().openSession(sessionId, generatorId, timestampSeconds, staticData);
    }
}
