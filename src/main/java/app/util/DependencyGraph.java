package app.util;

import android.content.SharedPreferences;
import android.util.SparseArray;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.c_2;

import g0.d_2;

import j6.g_2;

import java.util.ArrayList;
import java.util.HashSet;

import t.e_2;
import t.h_2;

/**
 * Multi-purpose holder whose four fields mean different things depending on the constructor: graph
 * structures, a token-store continuation, or a chain of throwable details.
 */
public class DependencyGraph<T> implements SuccessContinuation{
	public final Object store;
	public final Object index;
	public final Object order;
	public final Object visited;


	// The fields hold different structures depending on the constructor and mode used
	public DependencyGraph(int m) {
		// Mode 1 fills the fields with other container types; the graph methods cast index to h_2
		// and so only work with the other mode.
		if (m == 1){
			store = new t.a_2<>();
			index = new SparseArray<>();
			order = new e_2<>();
			visited = new t.a_2<>();
		}else{
			store = new d_2<>(10, 0);
			index = new h_2<>();
			order = new ArrayList<>();
			visited = new HashSet<>();
		}
	}

	public void addNode(T key) {
		// A negative lookup result means the key is absent, so adding a key twice keeps its
		// existing edges.
		if (((h_2) index).e(key) < 0) {
			((h_2) index).put(key, null);
		}
	}

	/**
	 * Depth-first topological sort: each node is appended after everything it depends on, and out
	 * doubles as the set of finished nodes.
	 */
	public void visit(T output, ArrayList<T> out, HashSet<T> visited) {
		if (out.contains(output)) {
			return;
		}
		// A node already on the current path means a cycle, which is rejected rather than sorted.
		if (visited.contains(output)) {
			throw new RuntimeException("This graph contains cyclic dependencies");
		}
		visited.add(output);
		ArrayList<T> currEdges = (ArrayList<T>) ((h_2) index).getOrDefault(output, null);
		if (currEdges != null) {
			for (T curr : currEdges) {
				visit(curr, out, visited);
			}
		}
		// Removed on the way back up so that reaching the same node by two routes is not mistaken
		// for a cycle.
		visited.remove(output);
		out.add(output);
	}

	public DependencyGraph(FirebaseInstanceId firebaseInstanceId, String senderId, String subtype, String scope) {
		this.store = firebaseInstanceId;
		this.index = senderId;
		this.order = subtype;
		this.visited = scope;
	}

	@Override
	public Task then(Object o) {
		FirebaseInstanceId instanceId = (FirebaseInstanceId) store;
		String senderId = (String) index;
		String subtype = (String) order;
		String scope = (String) visited;
		String token = (String) o;

		c_2 lock = FirebaseInstanceId.j;
		String storeSubtype = instanceId.e();
		String fIdStr = instanceId.c.a();
		// The write happens under the shared store lock; a null encoding skips it, but the token
		// is still returned.
		synchronized (lock) {
			String encoded = c_2.a_2.a(token, fIdStr, System.currentTimeMillis());
			if (encoded != null) {
				SharedPreferences.Editor edit = lock.a.edit();
				edit.putString(lock.b(storeSubtype, senderId, subtype), encoded);
				edit.commit();
			}
		}
		return Tasks.forResult(new g_2(scope, token));
	}

	public DependencyGraph(Throwable th, z5.c_2 trimmingStrategy) {
		this.store = th.getLocalizedMessage();
		this.index = th.getClass().getName();
		this.order = trimmingStrategy.a(th.getStackTrace());
		Throwable cause = th.getCause();
		// Causes are wrapped recursively, so the chain ends with null at the deepest cause.
		this.visited = cause != null ? new DependencyGraph(cause, trimmingStrategy) : null;
	}
}
