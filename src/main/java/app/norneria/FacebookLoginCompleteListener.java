package app.norneria;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import i5.l_2;

import app.log.AppLogger;

import kr.co.zaltatra.missha.ui.MainActivity;

/**
 * Logs the signed-in user's email after a successful sign-in task; failed tasks are ignored.
 */
public class FacebookLoginCompleteListener implements OnCompleteListener<Object> {

    public final MainActivity activity;

    public FacebookLoginCompleteListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onComplete(Task<Object> task) {
        if (task.isSuccessful()) {
            // Read from the auth object rather than the task result, so it relies on the auth
            // state already being updated when the task reports success.
            l_2 user = this.activity.firebaseAuth.f;
            StringBuilder message = android.support.v4.media.b_2.a("sora facebook : ");
            message.append(user.getEmail());
            message.append(", ");
            message.append(user.Y());
            AppLogger.log(message.toString());
        }
    }
}
