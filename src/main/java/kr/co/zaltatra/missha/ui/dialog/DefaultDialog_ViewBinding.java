/*
 * Wires DefaultDialog's four views and routes its two button clicks to the dialog's handlers, then
 * reverses that on unbind. Each button is looked up once, stored as the dialog field, given a
 * debouncing click listener and remembered here so unbind can remove that listener.
 */
package kr.co.zaltatra.missha.ui.dialog;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.co.zaltatra.missha.R;

public class DefaultDialog_ViewBinding implements Unbinder {
  /**
   * The bound dialog; null after unbind, which makes any later unbind throw.
   */
  public DefaultDialog target;

  public View cancelButtonView;

  /**
   * Kept only so unbind can clear the confirm button's click listener.
   */
  public View confirmButtonView;

  public DefaultDialog_ViewBinding(DefaultDialog target, View source) {
    this.target = target;

    View view;
    // A missing id in dialog_default throws at bind time, naming the field that could not be
    // bound.
    target.dialogTitle = Utils.castView(Utils.findRequiredView(source, R.id.d_title, "field 'dialogTitle'"), R.id.d_title, "field 'dialogTitle'", AppCompatTextView.class);
    target.dialogMsg = Utils.castView(Utils.findRequiredView(source, R.id.dialog_msg, "field 'dialogMsg'"), R.id.dialog_msg, "field 'dialogMsg'", AppCompatTextView.class);
    // This lookup feeds both the dialogCancelButton field and the cancelButtonClick handler.
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'dialogCancelButton' and method 'cancelButtonClick'");
    target.dialogCancelButton = Utils.castView(view, R.id.cancel_button, "field 'dialogCancelButton'", AppCompatTextView.class);
    cancelButtonView = view;
    // Debouncing drops a tap that arrives right after the previous one, so a fast double tap
    // cannot call cancelButtonClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancelButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok_button, "field 'dialogConfirmButton' and method 'confirmButtonClick'");
    target.dialogConfirmButton = Utils.castView(view, R.id.ok_button, "field 'dialogConfirmButton'", AppCompatTextView.class);
    confirmButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirmButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    DefaultDialog target = this.target;
    // Guards against clearing the same binding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogTitle = null;
    target.dialogMsg = null;
    target.dialogCancelButton = null;
    target.dialogConfirmButton = null;

    // Detaching the listeners breaks the link from the views back to the dialog; afterwards the
    // stored views are dropped too.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
  }
}
