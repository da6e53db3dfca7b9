package kr.co.zaltatra.missha.ui;

import android.app.Activity;

import app.listener.WebConfig;

import library.common.BaseDialogFragment;

/**
 * Handles the dialog's answer: true runs the activity's initData again, and false closes the
 * activity with RESULT_OK.
 */
public class NetworkErrorDialogListener implements BaseDialogFragment.ResultListener {

    public final WebConfig owner;

    public NetworkErrorDialogListener(WebConfig owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object... args) {
        // The first argument must be a Boolean; a null or a different type throws at the unboxing
        // cast.
        boolean result = (boolean) args[0];
        if(result) {
            owner.getActivity().initData();
        } else {
            // When the user cancels the retry, the activity reports RESULT_OK and closes, so callers
            // cannot tell this path apart from success by the result code.
            owner.getActivity().setResult(Activity.RESULT_OK);
            owner.getActivity().finish();
        }


    }
}
