package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.components.ComponentDiscoveryService;
import com.google.firebase.crashlytics.internal.stacktrace.MiddleOutStrategy;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The four library classes merged into DependencyGraph, each used as its library uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DependencyGraphTest {

    @Test
    @SuppressWarnings("unchecked")
    public void graphSortsDependenciesFirstAndRefusesCycles() {
        DependencyGraph<String> graph = new DependencyGraph<>(0);
        for (String node : new String[]{"app", "ui", "core"}) graph.addNode(node);
        SimpleArrayMap<String, ArrayList<String>> edges = (SimpleArrayMap<String, ArrayList<String>>) graph.index;
        edges.put("app", new ArrayList<>(Arrays.asList("ui", "core")));
        edges.put("ui", new ArrayList<>(Arrays.asList("core")));
        graph.addNode("app");
        graph.visit("app", (ArrayList<String>) graph.order, (HashSet<String>) graph.visited);
        assertEquals(Arrays.asList("core", "ui", "app"), graph.order);

        edges.put("core", new ArrayList<>(Arrays.asList("app")));
        try {
            graph.visit("app", new ArrayList<>(), new HashSet<>());
            fail();
        } catch (RuntimeException expected) {
            assertEquals("This graph contains cyclic dependencies", expected.getMessage());
        }
        DependencyGraph<String> maps = new DependencyGraph<>(1);
        assertTrue(maps.index instanceof SparseArray && maps.order instanceof LongSparseArray);
    }

    @Test
    public void tokenContinuationStoresTokenWhereFirebaseInstanceIdReadsIt() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ServiceInfo discovery = new ServiceInfo();
        discovery.packageName = context.getPackageName();
        discovery.name = ComponentDiscoveryService.class.getName();
        discovery.metaData = new Bundle();
        for (String registrar : new String[]{"com.google.firebase.iid.Registrar", "com.google.firebase.installations.FirebaseInstallationsRegistrar"}) {
            discovery.metaData.putString("com.google.firebase.components:" + registrar, "com.google.firebase.components.ComponentRegistrar");
        }
        shadowOf(context.getPackageManager()).addOrUpdateService(discovery);
        FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:123456789:android:0123456789abcdef")
                .setApiKey("AIzaSyA-0123456789abcdefghijklmnopqrstu").setProjectId("missha-test").setGcmSenderId("123456789").build());
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();

        InstanceIdResult result = (InstanceIdResult) new DependencyGraph<>(instanceId, "123456789", "*", "fid-1").then("token-1").getResult();
        assertEquals("fid-1", result.getId());
        assertEquals("token-1", result.getToken());
        assertEquals("token-1", instanceId.getToken());
    }

    @Test
    public void throwableChainKeepsMessageClassTrimmedStackAndCause() {
        DependencyGraph<?> outer = new DependencyGraph<>(new IllegalStateException("outer", new IOException("inner")), new MiddleOutStrategy(2));
        assertEquals("outer", outer.store);
        assertEquals(IllegalStateException.class.getName(), outer.index);
        assertEquals(2, ((StackTraceElement[]) outer.order).length);
        DependencyGraph<?> cause = (DependencyGraph<?>) outer.visited;
        assertEquals("inner", cause.store);
        assertNull(cause.visited);
    }
}
