/*
 * Dialog result listener that does nothing with any result; the owner passed to the constructor is
 * not kept.
 */
package kr.co.zaltatra.missha.ui;

import library.common.BaseDialogFragment;

public class EmptyResultCallback implements BaseDialogFragment.ResultListener {

    public EmptyResultCallback(BridgeEventHandler owner) {}

    @Override
    public void onResult(Object... args) {

    }
}
