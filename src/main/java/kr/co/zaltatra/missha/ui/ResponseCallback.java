package kr.co.zaltatra.missha.ui;

import auth.AuthResult;

import callbacks.ResultCallback;

/**
 * Holds only its owner and adds no members of its own.
 */
public class ResponseCallback implements ResultCallback<AuthResult> {

    public final MainActivity.MainWebViewClient owner;

    public ResponseCallback(MainActivity.MainWebViewClient owner) {
        this.owner = owner;
    }
}
