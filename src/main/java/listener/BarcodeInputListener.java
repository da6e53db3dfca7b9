/*
 * Handles the manual barcode dialog's result. When the first argument is true, the second is the
 * entered code; it is returned to the scanner's caller under the extra "result", and then the
 * scanner closes.
 */
package listener;

import android.app.Activity;
import android.content.Intent;

import kr.co.zaltatra.missha.ui.barcode.BarcodeScannerActivity;

import library.common.BaseDialogFragment;

/**
 * 바코드 직접 입력 결과
 * 입력한 바코드를 "result"로 돌려주고 스캐너를 닫습니다. 취소하면 스캔을 계속합니다.
 */
public class BarcodeInputListener implements BaseDialogFragment.ResultListener {

    public final BarcodeScannerActivity activity;

    public BarcodeInputListener(BarcodeScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object... objects) {
        // A false first value leaves the scanner running. The first element must be a Boolean for
        // the cast to succeed.
        if ((boolean) objects[0]) {
            Intent intent = new Intent();
            intent.putExtra("result", (String) objects[1]);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
