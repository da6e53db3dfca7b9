/*
 * Handles the outcome of a Facebook login. On success it turns the access token into a Firebase
 * Facebook credential, signs in through the activity's FirebaseAuth, and passes the outcome to a
 * completion listener. Cancel and error are only logged.
 */
package kr.co.zaltatra.missha.ui;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.firebase.auth.FacebookAuthProvider;

import app.listener.WebConfig;
import app.log.AppLogger;
import app.norneria.FacebookLoginCompleteListener;

/**
 * 페이스북 로그인 결과: 성공하면 받은 토큰으로 Firebase 로그인을 이어갑니다.
 */
public class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    public final WebConfig owner;

    public FacebookLoginCallback(WebConfig owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        MainActivity activity = owner.getActivity();
        // Registering the listener with the activity scopes it to that activity, so Tasks removes
        // it when the activity stops.
        activity.firebaseAuth.signInWithCredential(FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken()))
            .addOnCompleteListener(activity, new FacebookLoginCompleteListener(activity));
    }

    @Override
    public void onCancel() {
        AppLogger.log("facebook login cancel");
    }

    @Override
    public void onError(FacebookException error) {
        AppLogger.log("facebook login error " + error);
    }
}
