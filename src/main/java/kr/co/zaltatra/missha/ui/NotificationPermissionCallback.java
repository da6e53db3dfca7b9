/*
 * Answers a notification-permission dialog. A true first argument opens this app's system
 * notification settings, picking the extras by platform version. A false one sends push agreement
 * to the server, and when the server reports an event it shows a dialog saying where the setting
 * lives. The marketing flag given at construction goes into that request.
 */
package kr.co.zaltatra.missha.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import api.ApiHelper;

import com.google.gson.JsonObject;

import library.common.BaseDialogFragment;

import app.listener.CallbackListener;

public class NotificationPermissionCallback implements BaseDialogFragment.ResultListener {

    public final BridgeEventHandler owner;
    /**
     * Marketing flag passed to updatePushAgreement on the decline path.
     */
    public final String mktFlag;

    public NotificationPermissionCallback(BridgeEventHandler owner, String mktFlag) {
        this.owner = owner;
        this.mktFlag = mktFlag;
    }

    @Override
    public void onResult(Object... args) {
        // args[0] must be a Boolean; a null value throws when unboxed in the if test.
        Boolean result = (Boolean) args[0];
        if (result) {
            Intent intent = new Intent();
            final int SDK_INT = Build.VERSION.SDK_INT;
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

            // Below Android O the settings screen reads app_package and app_uid; from O onward it
            // reads Settings.EXTRA_APP_PACKAGE.
            if (SDK_INT < Build.VERSION_CODES.O) {
                intent.putExtra("app_package", owner.mainActivity.getPackageName());
                intent.putExtra("app_uid", owner.mainActivity.getApplicationInfo().uid);
            } else {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, owner.mainActivity.getPackageName());
            }
            // startActivityForResult returns the outcome to the activity's onActivityResult with
            // request code 100.
            owner.mainActivity.startActivityForResult(intent, 100);
        } else {

            // Declining the settings screen still sends push agreement "Y" with this marketing flag, and the
            // dialog below tells the user where the setting can be changed.
            ApiHelper.updatePushAgreement(owner.mainActivity.activity, "Y", mktFlag, new CallbackListener() {
                @Override
                public void onResult(String result) {

                }

                @Override
                public void onEvent(JsonObject data) {

                    kr.co.zaltatra.missha.ui.dialog.DefaultDialog defaultDialog = new kr.co.zaltatra.missha.ui.dialog.DefaultDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("dialog_msg", "어플리케이션 > 눙크 > 알림 탭에서 변경하실 수 있습니다.");
                    bundle.putInt("dialog_type", 1);
                    bundle.putString("dialog_title", "알림");
                    bundle.putString("dialog_btn_txt_ok", "확인");
                    defaultDialog.setArguments(bundle);
                    // The tag noPush names the dialog fragment in the activity's fragment manager.
                    defaultDialog.show(owner.mainActivity.getSupportFragmentManager(), "noPush");
                }
            });
        }
    }
}
