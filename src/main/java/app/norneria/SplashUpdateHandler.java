/*
 * Handles the app-config response at startup: it sets the splash image, works out how long the
 * splash stays, and compares the installed version name with forceVersion and then newerVersion.
 * The forced-update dialog offers only opening the store page or finishing the activity, and
 * startup stops there. The optional-update dialog is put off for seven days after each showing
 * through the UPDATE_POPUP_CHECK preference. When no dialog is shown, the splash is hidden after a
 * delay, followed by the permission screen on first run or by MainActivity.sendAppInfo.
 */
package app.norneria;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Objects;

import app.util2.AppUtils;
import support.PrefUtils;
import config.UrlConfig;
import app.listener.CallbackListener;
import app.log.AppLogger;

import kr.co.zaltatra.missha.R;
import kr.co.zaltatra.missha.ui.MainActivity;
import kr.co.zaltatra.missha.ui.dialog.DefaultDialog;

import library.common.BaseDialogFragment;

public class SplashUpdateHandler implements CallbackListener {
    public final MainActivity activity;

    public SplashUpdateHandler(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onResult(String result) {
    }

    @Override
    public void onEvent(JsonObject config) {
        int splashShowTime;
        String forceVersion;
        // Only a present, non-empty splashImgUrl is loaded with Glide into mSplashImageView;
        // without one, the image already in the view stays.
        if (config.get("splashImgUrl") != null) {
            String splashImgUrl = config.get("splashImgUrl").getAsString();
            if (splashImgUrl != null && splashImgUrl.length() > 0) {
                if (splashImgUrl.length() > 0) {
                    Activity hostActivity = this.activity.activity;
                    Objects.requireNonNull(hostActivity,
                            "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
                    Glide.with(hostActivity).load(splashImgUrl).into(this.activity.mSplashImageView);
                } else {
                    this.activity.mSplashImageView.setImageResource(R.drawable.default_splash);
                }
            }
        }
        if (config.get("splashShowTime") != null) {
            String showTimeText = config.get("splashShowTime").getAsString();
            // The value is a delay in milliseconds for postDelayed: a missing or empty value gives
            // 1500, and "2000" gives 2000. Non-numeric text throws NumberFormatException from
            // parseInt.
            splashShowTime = (showTimeText == null || showTimeText.length() <= 0) ? 1500 : Integer.parseInt(showTimeText);
        } else {
            splashShowTime = 1500;
        }
        // newerVersion, desc and isForce must all be present, since a missing key makes get return
        // null and throws; desc and isForce are read but their values are discarded.
        final String newerVersion = config.get("newerVersion").getAsString();
        config.get("desc").getAsString();
        config.get("isForce").getAsString();
        // Saved before any comparison, so it is stored even when an update dialog follows.
        PrefUtils.putString("NEW_VERSION", newerVersion);
        if (config.get("forceVersion") != null) {
            forceVersion = config.get("forceVersion").getAsString();
        } else {
            // Without a forceVersion key, "8.7" is used as the value compared against the
            // installed version.
            forceVersion = "8.7";
        }
        // A result of 1 from comparing forceVersion with the installed version name shows the
        // forced dialog and returns, leaving the splash visible and skipping both the permission
        // screen and sendAppInfo.
        if (AppUtils.compareVersions(forceVersion, AppUtils.getVersionName(this.activity.activity)) == 1) {
            final DefaultDialog forcedUpdateDialog = new DefaultDialog();
            Bundle bundle = new Bundle();
            bundle.putString("dialog_msg", this.activity.getString(R.string.exit_msg));
            bundle.putString("dialog_title", "업데이트 알림");
            bundle.putString("dialog_btn_txt_cancel", "취소");
            bundle.putString("dialog_btn_txt_ok", "설치");
            forcedUpdateDialog.setArguments(bundle);
            forcedUpdateDialog.listener = new BaseDialogFragment.ResultListener() {
                @Override
                public void onResult(Object... args) {
                    if (((Boolean) args[0]).booleanValue()) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(new StringBuilder("market://details?id=").append(activity.getPackageName()).toString()));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            AppLogger.logError(e.getMessage());
                        }
                    } else {
                        activity.finish();
                    }
                }
            };
            forcedUpdateDialog.show(this.activity.getSupportFragmentManager(), "updateDialog");
            return;
        }
        // Second comparison, against newerVersion: 1 offers the optional dialog, 0 and -1 continue
        // normal startup, and any other value returns with nothing done.
        int compareResult = AppUtils.compareVersions(newerVersion, AppUtils.getVersionName(this.activity.activity));
        if (compareResult != -1) {
            if (compareResult != 0) {
                if (compareResult != 1) {
                    return;
                } else {
                    final DefaultDialog optionalUpdateDialog = new DefaultDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("dialog_msg", this.activity.getString(R.string.exit_msg));
                    bundle.putString("dialog_title", "업데이트 알림");
                    bundle.putString("dialog_btn_txt_cancel", "다음에");
                    bundle.putString("dialog_btn_txt_ok", "설치");
                    optionalUpdateDialog.setArguments(bundle);
                    optionalUpdateDialog.listener = new BaseDialogFragment.ResultListener() {
                        @Override
                        public void onResult(Object... args) {
                            // Unlike the forced dialog, a successful store launch here also
                            // finishes the activity, while declining hides the splash after 300 ms
                            // and continues with sendAppInfo.
                            if (((Boolean) args[0]).booleanValue()) {
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(new StringBuilder("market://details?id=").append(activity.getPackageName()).toString()));
                                try {
                                    activity.startActivity(intent);
                                    activity.finish();
                                } catch (ActivityNotFoundException e) {
                                    AppLogger.logError(e.getMessage());
                                }
                            } else {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.mSplashImg.setVisibility(View.GONE);
                                    }
                                }, 300);
                                MainActivity.sendAppInfo(activity);
                            }
                        }
                    };
                    // The optional update popup is shown again only after the stored date has passed
                    if (PrefUtils.preferences.getLong("UPDATE_POPUP_CHECK", UrlConfig.TODAY) > UrlConfig.TODAY) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.mSplashImg.setVisibility(View.GONE);
                            }
                        }, 300);
                        // This postponed path, like the declined one, goes straight to sendAppInfo
                        // and never shows the first-run permission screen.
                        MainActivity.sendAppInfo(this.activity);
                        return;
                    } else {
                        optionalUpdateDialog.show(this.activity.getSupportFragmentManager(), "updateDialog2");
                        Calendar calendar = Calendar.getInstance();
                        // The dialog is put off for seven days; for example, shown on the 1st, it
                        // is next offered on the 8th.
                        calendar.add(Calendar.DAY_OF_MONTH, 7);
                        long nextCheckTime = calendar.getTimeInMillis();
                        // commit writes the postponement synchronously, so the stored date is
                        // already in place when the dialog's result arrives.
                        PrefUtils.preferences.edit().putLong("UPDATE_POPUP_CHECK", nextCheckTime).commit();
                        return;
                    }
                }
            } else {
                // When the installed version equals newerVersion, the postponement is reset to
                // TODAY, so the next newer version is not held back by an earlier seven-day delay.
                PrefUtils.preferences.edit().putLong("UPDATE_POPUP_CHECK", UrlConfig.TODAY).commit();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.mSplashImg.setVisibility(View.GONE);
                    }
                }, splashShowTime);
                // Until PERMISSION_FIRST_CHECK is stored as true, the permission screen is shown
                // instead of calling sendAppInfo.
                if (!PrefUtils.getBoolean("PERMISSION_FIRST_CHECK", false)) {
                    MainActivity.showPermissionFragment(this.activity);
                    return;
                }
                MainActivity.sendAppInfo(this.activity);
            }
        } else {
            // A result of -1 follows the same steps as the equal case but leaves
            // UPDATE_POPUP_CHECK unchanged.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.mSplashImg.setVisibility(View.GONE);
                }
            }, splashShowTime);
            if (!PrefUtils.getBoolean("PERMISSION_FIRST_CHECK", false)) {
                MainActivity.showPermissionFragment(this.activity);
                return;
            }
            MainActivity.sendAppInfo(this.activity);
        }
    }
}
