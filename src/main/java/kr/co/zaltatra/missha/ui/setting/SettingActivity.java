/*
 * Settings screen that shows the installed and the stored newer version, a marketing push consent
 * switch and a location permission switch. Consent lives in prefs under "MKT_PUSH_YN" and is sent
 * to the server through sendPushSetting. PushCallback then sets the switch from that value and
 * from pushEnabled, the cached state of device notifications. When consent is turned on while
 * notifications are off, a dialog leads to the system notification settings. The result of that
 * visit arrives as request 100, which re-reads notification state and sends the stored value
 * again.
 */
package kr.co.zaltatra.missha.ui.setting;

import api.ApiHelper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import androidx.appcompat.app.ActionBar;

import butterknife.BindView;
import butterknife.OnClick;

import kr.co.zaltatra.missha.R;
import kr.co.zaltatra.missha.ui.dialog.DefaultDialog;
import kr.co.zaltatra.missha.ui.test.ImageTestActivity;

import library.common.BaseActivity;
import library.common.BaseDialogFragment;

import support.PrefUtils;

import app.util2.AppUtils;

/**
 * 설정 화면
 */
public class SettingActivity extends BaseActivity {


    public static final int DEFAULT_STATE = 0;
    /**
     * Cached result of areNotificationsEnabled; read by PushCallback and by the switch handler,
     * and refreshed in initViews and on request 100.
     */
    public boolean pushEnabled = false;
    /**
     * Set when the notification dialog is shown and cleared only when a request 100 result
     * arrives; it decides whether that result is toasted.
     */
    public boolean awaitingPushDialog = false;


    @BindView(R.id.switch_alarm)
    public SwitchCompat mSwitchAlarm;
    @BindView(R.id.switch_area)
    public SwitchCompat mSwitchArea;
    @BindView(R.id.btn_update)
    public AppCompatImageView mBtnUpdate;
    @BindView(R.id.now_version)
    public AppCompatTextView mTvNowVersion;
    @BindView(R.id.new_version)
    public AppCompatTextView mTvNewVersion;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }


    @Override
    public void initViews() {


        // The toolbar comes from the base class and is used only when it exists.
        if (mActionBarToolbar != null) {
            mActionBarToolbar.setTitle("설정");
            getDelegate().setSupportActionBar(mActionBarToolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mTvNowVersion.setText(AppUtils.getVersionName(activity));
        mTvNewVersion.setText(PrefUtils.getString("NEW_VERSION", ""));
        // A result of 0 hides the update button and 1 shows it; any other result leaves the
        // layout's visibility as it is.
        switch (AppUtils.compareVersions(PrefUtils.getString("NEW_VERSION", ""), AppUtils.getVersionName(activity))) {
            case 0:
                mBtnUpdate.setVisibility(View.GONE);
                break;
            case 1:
                mBtnUpdate.setVisibility(View.VISIBLE);
                break;
        }

        // Read before sendPushSetting, because the callback uses it to decide the switch state.
        pushEnabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();

        /**
         * 마케팅수신 동의 여부 Y,N
         */
        String mktPushYn = PrefUtils.getString("MKT_PUSH_YN", "N");
        // showResult is false, so opening the screen only syncs the switch and shows no notice.
        sendPushSetting(mktPushYn, false);

        // The location switch reflects only whether coarse location permission is granted.
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        mSwitchArea.setChecked(
                permissionCheck == PackageManager.PERMISSION_GRANTED);


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean nowPushEnabled;
        String nowPushValue;
        switch (requestCode) {
            // Result of the app details screen opened by the location switch; the switch is reset
            // to the real permission state.
            case 1002:
                //위치 설정 결과
                boolean locationEnabled = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                mSwitchArea.setChecked(locationEnabled);

                break;
            // Result of the notification settings screen, opened either from the dialog or by
            // openSetting.
            case 100:
                //푸시 설정 결과
                nowPushEnabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();

                nowPushValue = PrefUtils.getString("MKT_PUSH_YN", "N");
                // A notice is shown only when notifications are now on, consent is "Y" and the
                // dialog path started this visit; every other case syncs silently.
                if(nowPushEnabled && nowPushValue.equalsIgnoreCase("Y")){
                    if(awaitingPushDialog)
                        sendPushSetting(nowPushValue, true);
                    else
                        sendPushSetting(nowPushValue, false);

                }else{
                    sendPushSetting(nowPushValue, false);
                }
                awaitingPushDialog = false;

                // Refreshes the cache for later switch taps.
                pushEnabled = nowPushEnabled;

                break;
        }
    }
    /**
     * The switch has already toggled when this runs, so isChecked gives the state the user asked
     * for.
     */
    @OnClick
    public void onClickSwitch(View v) {
        switch (v.getId()) {
            case R.id.switch_alarm:
                /**
                 * 마케팅수신 OnOff: pref와 서버 모두 변경
                 */
                boolean isPushChecked = mSwitchAlarm.isChecked();
                // The choice is saved before the device check, so Y stays in prefs while the dialog
                // is shown instead; declining it saves the switch's state before the tap again.
                PrefUtils.putString("MKT_PUSH_YN", isPushChecked ? "Y" : "N");

                // Off sends "N" with a notice; on with notifications enabled sends "Y" with a
                // notice; on with notifications disabled asks first and sends nothing yet.
                if (!isPushChecked) {
                    sendPushSetting("N", true);
                } else if (pushEnabled) {
                    sendPushSetting("Y", true);
                } else {
                    //기기 알림이 꺼져 있음. 알림 설정으로 이동하거나 이전 스위치 상태로 변경
                    awaitingPushDialog = true;
                    DefaultDialog dialog = new DefaultDialog();
                    Bundle b = new Bundle();
                    b.putString("dialog_msg", "변경하러 가시겠습니까?");
                    b.putString("dialog_title", "혜택 알림을 받기 위해서 디바이스의 알림 설정 변경이 필요합니다.");
                    b.putString("dialog_btn_txt_cancel", "다음에");
                    b.putString("dialog_btn_txt_ok", "허용");
                    dialog.setArguments(b);
                    dialog.listener = new BaseDialogFragment.ResultListener() {
                        @Override
                        public void onResult(Object... objects) {
                            // objects[0] is the dialog's boolean choice: true opens notification
                            // settings, false undoes the tap.
                            boolean setting = (boolean) objects[0];
                            if (setting) {
                                Intent intent = new Intent();
                                int apiVersion = Build.VERSION.SDK_INT;
                                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                // Android O and later read the package from the platform extra;
                                // older versions read app_package and app_uid.
                                if (apiVersion >= Build.VERSION_CODES.O) {
                                    intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                                } else {
                                    intent.putExtra("app_package", getPackageName());
                                    intent.putExtra("app_uid", getApplicationInfo().uid);
                                }
                                startActivityForResult(intent, 100);
                            } else {
                                // Flips the switch back and stores its state; for example, turning
                                // it on and then declining ends with the switch off, prefs "N",
                                // and no server call.
                                mSwitchAlarm.setChecked(!mSwitchAlarm.isChecked());
                                PrefUtils.putString("MKT_PUSH_YN", mSwitchAlarm.isChecked() ? "Y" : "N");
                            }
                        }
                    };
                    dialog.show(getSupportFragmentManager(), "pushChange");
                }
                break;
            case R.id.switch_area:
                /**
                 * 위치설정
                 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent locationIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Opens the app details screen for this package, where permissions can be
                    // changed.
                    locationIntent.setData(Uri.fromParts("package", getPackageName(), "SettingActivity"));

                    startActivityForResult(locationIntent, 1002);
                }
                break;
        }
    }

    /**
     * The callback gets the same pushValue so it can set the switch from it after the server
     * replies.
     */
    public final void sendPushSetting(String pushValue, boolean showResult) {

        // The second argument is fixed at "Y"; only pushValue changes between calls.
        ApiHelper.updatePushAgreement(activity, "Y", pushValue, new PushCallback(this, showResult, pushValue));

    }


    @Override
    public void initData() {

    }

    @OnClick
    public void onClickCall() {
        Uri number = Uri.parse("tel:080-555-0100");
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        startActivity(callIntent);
    }

    @OnClick
    public void onClickUpdate() {
        // Opens this app's store page; startActivity throws if no app handles the market scheme.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(marketIntent);
    }

    /**
     * Its result also arrives as request 100, where the stored consent is sent again.
     */
    @OnClick
    public void openSetting() {
        Intent i = new Intent();
        int apiVersion = Build.VERSION.SDK_INT;

        i.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        if (apiVersion >= Build.VERSION_CODES.O) {
            i.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        } else {
            i.putExtra("app_package", getPackageName());
            i.putExtra("app_uid", getApplicationInfo().uid);
        }
        startActivityForResult(i, 100);
    }

    @OnClick
    public void onTestActivity() {
        startActivity(new Intent(activity, ImageTestActivity.class));
    }

    /**
     * The home arrow closes the screen, and the item is still passed to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
