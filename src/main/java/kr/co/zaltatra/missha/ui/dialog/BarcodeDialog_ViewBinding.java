/*
 * Wires BarcodeDialog's views and its two click handlers, then undoes both on unbind. One view
 * lookup per button serves as the bound field and as the click source, and that view is kept so
 * its listener can be removed later.
 */
package kr.co.zaltatra.missha.ui.dialog;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.co.zaltatra.missha.R;

public class BarcodeDialog_ViewBinding implements Unbinder {
  /**
   * The bound dialog; set to null by unbind so a repeat call is detected.
   */
  public BarcodeDialog target;

  /**
   * Kept only so unbind can detach the click listener from this view.
   */
  public View cancelButtonView;

  public View confirmButtonView;

  public BarcodeDialog_ViewBinding(BarcodeDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the dialog's layout, so dialog_barcode
    // must define each of these ids.
    target.dialogTitle = Utils.castView(Utils.findRequiredView(source, R.id.d_title, "field 'dialogTitle'"), R.id.d_title, "field 'dialogTitle'", AppCompatTextView.class);
    target.dialogBarcode = Utils.castView(Utils.findRequiredView(source, R.id.d_barcode, "field 'dialogBarcode'"), R.id.d_barcode, "field 'dialogBarcode'", AppCompatEditText.class);
    // The same view becomes the dialogCancelButton field and the target of the cancel click
    // handler.
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'dialogCancelButton' and method 'cancelButtonClick'");
    target.dialogCancelButton = Utils.castView(view, R.id.cancel_button, "field 'dialogCancelButton'", AppCompatTextView.class);
    cancelButtonView = view;
    // The debouncing listener lets one click through and drops further taps that arrive
    // immediately after, so cancelButtonClick is not fired twice by a quick double tap.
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
    BarcodeDialog target = this.target;
    // Unbinding twice throws rather than silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogTitle = null;
    target.dialogBarcode = null;
    target.dialogCancelButton = null;
    target.dialogConfirmButton = null;

    // Listeners are detached so the views no longer hold a reference back to the dialog through
    // the anonymous classes.
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    confirmButtonView.setOnClickListener(null);
    confirmButtonView = null;
  }
}
