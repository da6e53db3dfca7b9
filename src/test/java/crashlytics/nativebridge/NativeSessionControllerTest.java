/*
 * Checks that NativeSessionController holds back session calls until Firebase's component runtime
 * delivers a NativeSessionHandler. The runtime is built with a lazy registrar that yields nothing
 * while the loaded flag is false, so the controller first sees an empty deferred dependency.
 * Setting the flag and calling discoverComponents delivers the handler, and the open and finalize
 * calls made earlier must then reach it in their original order.
 */
package crashlytics.nativebridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Dependency;
import com.google.firebase.crashlytics.internal.NativeSessionFileProvider;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Open/finalize wait for the native component that Firebase's component runtime delivers later. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeSessionControllerTest {

    @Test
    public void sessionCallsWaitForTheNativeComponent() {
        final List<String> calls = new ArrayList<>();
        // Records each call as a string so the last assertion can check arguments and order
        // together; hasSession answers true only once something has been recorded.
        final NativeSessionHandler nativeComponent = new NativeSessionHandler() {
            public void openSession(String id, String generator, long seconds, StaticSessionData data) { calls.add("open " + id + " " + generator + " " + seconds); }
            public boolean hasSession(String id) { return !calls.isEmpty(); }
            public NativeSessionFileProvider getSessionFileProvider(String id) { return null; }
            public void finalizeSession(String id) { calls.add("finalize " + id); }
        };
        // A one-element array so the registrar lambda can read a flag the test flips later, which
        // a plain local could not be.
        final boolean[] loaded = {false};
        ComponentRegistrar nativeRegistrar = () -> Collections.singletonList(Component.of(nativeComponent, NativeSessionHandler.class));
        // Runnable::run is an executor that runs each task on the calling thread, so the test
        // needs no waiting.
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.builder(NativeSessionController.class).add(Dependency.deferred(NativeSessionHandler.class))
                        .factory(c -> new NativeSessionController(c.getDeferred(NativeSessionHandler.class))).build())
                .addLazyComponentRegistrars(Collections.singletonList(() -> loaded[0] ? nativeRegistrar : null))
                .build();
        NativeSessionController controller = runtime.get(NativeSessionController.class);

        // Before the handler is loaded, these calls must not reach it: calls stays empty,
        // hasSession is false, and the file provider is still an object whose minidump is null.
        controller.openSession("s1", "gen", 42L, null);
        controller.finalizeSession("s1");
        assertTrue(calls.isEmpty());
        assertFalse(controller.hasSession("s1"));
        assertNull(controller.getSessionFileProvider("s1").getMinidumpFile());

        // With the flag set, the lazy registrar returns the handler's registrar on the next
        // discovery.
        loaded[0] = true;
        runtime.discoverComponents();
        assertEquals(Arrays.asList("open s1 gen 42", "finalize s1"), calls);
        assertTrue(controller.hasSession("s1"));
    }
}
