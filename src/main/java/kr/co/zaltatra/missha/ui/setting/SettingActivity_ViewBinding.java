/*
 * Connects SettingActivity's views to its fields and click methods after the base binding has done
 * its own binding. Five views are stored in fields, and six get debounced click listeners that
 * call the activity. Both switches go to onClickSwitch with the tapped view, which picks its
 * action by id. unbind nulls the fields, removes each listener, then lets the base binding unbind
 * last.
 */
package kr.co.zaltatra.missha.ui.setting;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.co.zaltatra.missha.R;

import library.common.BaseActivity_ViewBinding;

public class SettingActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Non-null while bound; clearing it in unbind is what makes a second unbind throw.
   */
  public SettingActivity target3;

  /**
   * Each clickable view is kept so unbind can remove its listener without looking it up again.
   */
  public View switchAlarmView;

  public View switchAreaView;

  public View updateButtonView;

  public View callButtonView;

  public View openSettingView;

  public View testButtonView;

  /**
   * The base constructor runs first, so the base class's views are bound before this class binds
   * its own.
   */
  public SettingActivity_ViewBinding(final SettingActivity target3, View source) {
    super(target3, source);

    this.target3 = target3;

    View view;
    // The description string names the field and the method and only appears in the exception
    // raised when the view is missing or has the wrong type.
    view = Utils.findRequiredView(source, R.id.switch_alarm, "field 'mSwitchAlarm' and method 'onClickSwitch'");
    target3.mSwitchAlarm = Utils.castView(view, R.id.switch_alarm, "field 'mSwitchAlarm'", SwitchCompat.class);
    switchAlarmView = view;
    // The debounced listener drops rapid repeat taps, so one tap starts at most one push update or
    // dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed on because onClickSwitch serves both switches and checks the
        // id.
        target3.onClickSwitch(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_area, "field 'mSwitchArea' and method 'onClickSwitch'");
    target3.mSwitchArea = Utils.castView(view, R.id.switch_area, "field 'mSwitchArea'", SwitchCompat.class);
    switchAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target3.onClickSwitch(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'mBtnUpdate' and method 'onClickUpdate'");
    target3.mBtnUpdate = Utils.castView(view, R.id.btn_update, "field 'mBtnUpdate'", AppCompatImageView.class);
    updateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target3.onClickUpdate();
      }
    });
    view = Utils.findRequiredView(source, R.id.now_version, "field 'mTvNowVersion'");
    target3.mTvNowVersion = Utils.castView(view, R.id.now_version, "field 'mTvNowVersion'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.new_version, "field 'mTvNewVersion'");
    target3.mTvNewVersion = Utils.castView(view, R.id.new_version, "field 'mTvNewVersion'", AppCompatTextView.class);
    // The call, open-setting and test buttons only get click handlers; no activity field is set
    // for them.
    view = Utils.findRequiredView(source, R.id.btn_call, "method 'onClickCall'");
    callButtonView = view;
    callButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target3.onClickCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOpenSetting, "method 'openSetting'");
    openSettingView = view;
    openSettingView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target3.openSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_test, "method 'onTestActivity'");
    testButtonView = view;
    testButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target3.onTestActivity();
      }
    });
  }

  @Override
  public void unbind() {
    SettingActivity target3 = this.target3;
    if (target3 == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views so a repeated call fails at the check above.
    this.target3 = null;

    target3.mSwitchAlarm = null;
    target3.mSwitchArea = null;
    target3.mBtnUpdate = null;
    target3.mTvNowVersion = null;
    target3.mTvNewVersion = null;

    switchAlarmView.setOnClickListener(null);
    switchAlarmView = null;
    switchAreaView.setOnClickListener(null);
    switchAreaView = null;
    updateButtonView.setOnClickListener(null);
    updateButtonView = null;
    callButtonView.setOnClickListener(null);
    callButtonView = null;
    openSettingView.setOnClickListener(null);
    openSettingView = null;
    testButtonView.setOnClickListener(null);
    testButtonView = null;

    // The base binding is released last, after this class's own views.
    super.unbind();
  }
}
