/*
 * Binds the scanner screen's views on top of what BaseActivity_ViewBinding binds, and clears them
 * again on unbind.
 */
package kr.co.zaltatra.missha.ui.barcode;

import android.view.View;
import android.widget.ImageButton;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import butterknife.internal.Utils;

import kr.co.zaltatra.missha.R;

import library.common.BaseActivity_ViewBinding;

public class BarcodeScannerActivity_ViewBinding extends BaseActivity_ViewBinding {
  /**
   * Holds the bound activity; null once unbind has run, which marks the binding as spent.
   */
  public BarcodeScannerActivity target6;

  public BarcodeScannerActivity_ViewBinding(BarcodeScannerActivity target, View source) {
    super(target, source);

    this.target6 = target;

    // Each lookup is required: a missing id throws instead of leaving the field null, and a view
    // of the wrong class fails the cast.
    target.barcodeScannerView = Utils.castView(Utils.findRequiredView(source, R.id.zxing_barcode_scanner, "field 'barcodeScannerView'"), R.id.zxing_barcode_scanner, "field 'barcodeScannerView'", DecoratedBarcodeView.class);
    target.btn_close = Utils.castView(Utils.findRequiredView(source, R.id.btn_close, "field 'btn_close'"), R.id.btn_close, "field 'btn_close'", ImageButton.class);
    target.input_barcode = Utils.castView(Utils.findRequiredView(source, R.id.input_barcode, "field 'input_barcode'"), R.id.input_barcode, "field 'input_barcode'", ImageButton.class);
  }

  @Override
  public void unbind() {
    BarcodeScannerActivity target = this.target6;
    // A second unbind call throws here, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target6 = null;

    target.barcodeScannerView = null;
    target.btn_close = null;
    target.input_barcode = null;

    // Fields from this subclass are cleared first, then the base class clears its own.
    super.unbind();
  }
}
