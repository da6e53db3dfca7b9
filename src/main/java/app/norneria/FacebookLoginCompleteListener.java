/*
 * Logs the email and uid of the current Firebase user once a Facebook sign-in task completes
 * successfully; a failed task is ignored and nothing is passed back to the activity.
 */
package app.norneria;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;

import app.log.AppLogger;

import kr.co.zaltatra.missha.ui.MainActivity;

public class FacebookLoginCompleteListener implements OnCompleteListener<AuthResult> {

    public final MainActivity activity;

    public FacebookLoginCompleteListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            // The user comes from the activity's firebaseAuth, not from the task result, and a
            // null user here would throw at getEmail.
            FirebaseUser user = this.activity.firebaseAuth.getCurrentUser();
            StringBuilder message = new StringBuilder("sora facebook : ");
            message.append(user.getEmail());
            message.append(", ");
            message.append(user.getUid());
            AppLogger.log(message.toString());
        }
    }
}
