/*
 * Forwards native session calls to a handler that arrives later through a Deferred. The
 * constructor registers a callback that stores the handler in sessionRef once it is provided. The
 * queries hasSession and getSessionFileProvider read that reference, answering false or the no-op
 * provider until then. openSession and finalizeSession are handed to whenAvailable, so they reach
 * the handler only once it is provided.
 */
package crashlytics.nativebridge;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.crashlytics.internal.NativeSessionFileProvider;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;

public final class NativeSessionController implements NativeSessionHandler {
    /**
     * Stays null until the Deferred provides the handler. AtomicReference makes that write visible
     * to callers on other threads.
     */
    public final AtomicReference<NativeSessionHandler> sessionRef = new AtomicReference<>(null);
    public final Deferred<NativeSessionHandler> deferredBridge;

    public NativeSessionController(Deferred<NativeSessionHandler> deferredBridge) {
        this.deferredBridge = deferredBridge;
        deferredBridge.whenAvailable(new Deferred.DeferredHandler<NativeSessionHandler>() {
            @Override
            public void handle(Provider<NativeSessionHandler> handler) {
                sessionRef.set(handler.get());
            }
        });
    }

    @Override
    public void openSession(final String sessionId, String generator, final long stampSecond,
        final StaticSessionData staticData) {
        CrashlyticsLogger.logger.verbose("Deferring native open session: " + sessionId);
        // OpenSessionAction copies all four arguments, so the call can run later with the values
        // given now.
        deferredBridge.whenAvailable(new OpenSessionAction(sessionId, generator, stampSecond, staticData));
    }

    @Override
    public boolean hasSession(String sessionId) {
        NativeSessionHandler session = sessionRef.get();
        // Answers false before the handler exists rather than waiting for it.
        return session != null && session.hasSession(sessionId);
    }

    @Override
    public NativeSessionFileProvider getSessionFileProvider(String sessionId) {
        NativeSessionHandler session = sessionRef.get();
        // Gives the shared provider whose getters all return null until the handler exists, so
        // callers never get a null provider.
        return session == null ? NO_OP_SESSION : session.getSessionFileProvider(sessionId);
    }

    @Override
    public void finalizeSession(final String sessionId) {
        deferredBridge.whenAvailable(new Deferred.DeferredHandler<NativeSessionHandler>() {
            @Override
            public void handle(Provider<NativeSessionHandler> handler) {
                // Reads the handler from the provider passed in, not from sessionRef, so the call
                // does not depend on the constructor's callback having run first.
                handler.get().finalizeSession(sessionId);
            }
        });
    }

    /**
     * One shared instance suffices because the class holds no state.
     */
    public static final NativeSessionFileProvider NO_OP_SESSION = new NoOpSession();

    public static final class NoOpSession implements NativeSessionFileProvider {
        // No native session exists yet, so there is no file of any kind.
        public File getMinidumpFile() { return null; }
        public CrashlyticsReport.ApplicationExitInfo getApplicationExitInto() { return null; }
        public File getBinaryImagesFile() { return null; }
        public File getMetadataFile() { return null; }
        public File getSessionFile() { return null; }
        public File getAppFile() { return null; }
        public File getDeviceFile() { return null; }
        public File getOsFile() { return null; }
    }
}
