/*
 * Hosts a full-screen barcode scanner and offers manual barcode entry as a fallback. The bound
 * DecoratedBarcodeView is handed to a CaptureManager in onCreate, and each later lifecycle
 * callback is forwarded to that manager so the camera and decoding follow the activity's state.
 * The input button opens a BarcodeDialog whose result goes to a BarcodeInputListener wrapping this
 * activity, and the close handler simply finishes the screen.
 */
package kr.co.zaltatra.missha.ui.barcode;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;

import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import kr.co.zaltatra.missha.R;
import kr.co.zaltatra.missha.ui.dialog.BarcodeDialog;

import library.common.BaseActivity;

import listener.BarcodeInputListener;

public class BarcodeScannerActivity extends BaseActivity {

    public CaptureManager captureManager;


    @BindView(R.id.zxing_barcode_scanner)
    public DecoratedBarcodeView barcodeScannerView;
    @BindView(R.id.btn_close)
    public ImageButton btn_close;

    @BindView(R.id.input_barcode)
    public ImageButton input_barcode;

    /**
     * Shows the manual-entry dialog under the tag "dialog"; the typed barcode or a cancel reaches
     * BarcodeInputListener through onResult, not this activity directly.
     */
    public void inputBarcode(View view){

        BarcodeDialog barcodeDialog = new BarcodeDialog();
        barcodeDialog.listener = new BarcodeInputListener(this);
        barcodeDialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CaptureManager is built on barcodeScannerView, so that field must already be bound when
        // this line runs.
        captureManager = new CaptureManager(this, barcodeScannerView);
        // Reads scan options from the launching intent and restores any state saved by
        // onSaveInstanceState below.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);

        // start decoding on the embedded barcode view with the capture callback
        captureManager.decode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mark the capture as destroyed, stop its timer and drop pending callbacks
        captureManager.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets CaptureManager store its own state so initializeFromIntent can read it back after
        // recreation.
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId() {
        // This layout must contain all three ids looked up in BarcodeScannerActivity_ViewBinding,
        // or binding fails.
        return R.layout.activity_scanner;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }

    public void closeQRScan(View view) {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the scanner's camera while the activity is not in the foreground; onResume
        // restarts it.
        captureManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        captureManager.onResume();
    }
}
