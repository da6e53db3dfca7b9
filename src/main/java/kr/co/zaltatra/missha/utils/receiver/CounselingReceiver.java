/*
 * Turns every broadcast it receives into a call to the registered PushCallback with an empty
 * message; the intent's contents are ignored, and nothing happens while callback is null.
 */
package kr.co.zaltatra.missha.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CounselingReceiver extends BroadcastReceiver {
	public CounselingReceiver.PushCallback callback;

	public interface PushCallback {
		void onPushMessage(String message);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (callback != null) {
			callback.onPushMessage("");
		}
	}
}
