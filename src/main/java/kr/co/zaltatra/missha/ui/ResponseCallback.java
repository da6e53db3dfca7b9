package kr.co.zaltatra.missha.ui;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import app.listener.WebConfig;

/**
 * Holds only its owner and adds no members of its own.
 */
public class ResponseCallback implements FacebookCallback<LoginResult> {

    public final WebConfig owner;

    public ResponseCallback(WebConfig owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException error) {
    }
}
