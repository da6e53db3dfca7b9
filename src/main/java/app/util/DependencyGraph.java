/*
 * A class whose four Object fields mean different things depending on the constructor. With the
 * int constructor and a mode other than 1 it is a dependency graph: addNode registers keys in a
 * SimpleArrayMap, and visit walks depth-first, appending each node after its dependencies and
 * throwing on a cycle. The four-value constructor makes it a continuation that stores a token in
 * firebase-iid's preferences and returns it as an InstanceIdResult. The Throwable constructor
 * records message, class name, trimmed stack and a nested chain of causes.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.iid.Metadata;

import androidx.core.util.Pools;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;

public class DependencyGraph<T> implements SuccessContinuation{
	public final Object store;
	public final Object index;
	public final Object order;
	public final Object visited;


	// The fields hold different structures depending on the constructor and mode used
	public DependencyGraph(int mode) {
		// Mode 1 fills the fields with other container types; the graph methods cast index to SimpleArrayMap
		// and so only work with the other mode.
		if (mode == 1){
			store = new ArrayMap<>();
			index = new SparseArray<>();
			order = new LongSparseArray<>();
			visited = new ArrayMap<>();
		}else{
			store = new Pools.SimplePool<>(10);
			index = new SimpleArrayMap<>();
			order = new ArrayList<>();
			visited = new HashSet<>();
		}
	}

	public void addNode(T key) {
		if (((SimpleArrayMap) index).indexOfKey(key) < 0) {
			((SimpleArrayMap) index).put(key, null);
		}
	}

	/**
	 * visited holds only the current path, so meeting a node on it means a cycle, while out holds
	 * finished nodes and ends the walk early. With edges A→[B] and B→[C], visit(A) yields out [C,
	 * B, A].
	 */
	public void visit(T node, ArrayList<T> out, HashSet<T> visited) {
		if (out.contains(node)) {
			return;
		}
		if (visited.contains(node)) {
			throw new RuntimeException("This graph contains cyclic dependencies");
		}
		visited.add(node);
		ArrayList<T> currEdges = (ArrayList<T>) ((SimpleArrayMap) index).getOrDefault(node, null);
		if (currEdges != null) {
			for (T curr : currEdges) {
				visit(curr, out, visited);
			}
		}
		// Removed after the children so that a node reached by two separate paths is not taken as
		// a cycle; the second visit stops at the out check.
		visited.remove(node);
		out.add(node);
	}

	public DependencyGraph(FirebaseInstanceId firebaseInstanceId, String senderId, String subtype, String scope) {
		this.store = firebaseInstanceId;
		this.index = senderId;
		this.order = subtype;
		this.visited = scope;
	}

	@Override
	public Task then(Object result) throws Exception {
		FirebaseInstanceId instanceId = (FirebaseInstanceId) store;
		String senderId = (String) index;
		String subtype = (String) order;
		String scope = (String) visited;
		String token = (String) result;

		FirebaseApp app = FirebaseApp.getInstance();
		SharedPreferences lock = app.getApplicationContext().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
		// The key prefix is empty for the default app and the persistence key for others, giving
		// keys of the form prefix|T|senderId|subtype.
		String storeSubtype = "[DEFAULT]".equals(app.getName()) ? "" : app.getPersistenceKey();
		String appVersion = new Metadata(app.getApplicationContext()).getAppVersionCode();
		// firebase-iid's Store is not public: the token is written in its preferences and format, so
		// FirebaseInstanceId.getToken() reads it back; the token is returned either way.
		synchronized (lock) {
			// The stored JSON holds the token, the app version code and the write time in
			// milliseconds.
			String encoded = new JSONObject().put("token", token).put("appVersion", appVersion).put("timestamp", System.currentTimeMillis()).toString();
			if (encoded != null) {
				SharedPreferences.Editor edit = lock.edit();
				edit.putString(storeSubtype + "|T|" + senderId + "|" + subtype, encoded);
				edit.commit();
			}
		}
		// The result's id is the scope value passed to the constructor, not an id read from
		// storage.
		return Tasks.forResult(new InstanceIdResult() {
			public String getId() { return scope; }
			public String getToken() { return token; }
		});
	}

	public DependencyGraph(Throwable th, StackTraceTrimmingStrategy trimmingStrategy) {
		this.store = th.getLocalizedMessage();
		this.index = th.getClass().getName();
		this.order = trimmingStrategy.getTrimmedStackTrace(th.getStackTrace());
		Throwable cause = th.getCause();
		// Each cause becomes its own nested instance, and visited is null at the deepest cause.
		this.visited = cause != null ? new DependencyGraph(cause, trimmingStrategy) : null;
	}
}
