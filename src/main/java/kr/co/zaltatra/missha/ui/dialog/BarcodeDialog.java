/*
 * Non-cancelable dialog that collects a barcode typed by hand and passes it to its listener.
 * Cancel reports FALSE and closes; confirm reports TRUE with the text only when the field is not
 * empty, otherwise a Snackbar asks for input and the dialog stays open.
 */
package kr.co.zaltatra.missha.ui.dialog;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import app.util2.UrlUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;

import kr.co.zaltatra.missha.R;

import library.common.BaseDialogFragment;

public class BarcodeDialog extends BaseDialogFragment {

    @BindView(R.id.d_title)
    public AppCompatTextView dialogTitle;
    @BindView(R.id.d_barcode)
    public AppCompatEditText dialogBarcode;
    @BindView(R.id.cancel_button)
    public AppCompatTextView dialogCancelButton;
    @BindView(R.id.ok_button)
    public AppCompatTextView dialogConfirmButton;

    @OnClick(R.id.cancel_button)
    public void cancelButtonClick(){
        // The listener is told FALSE with no barcode; the dialog closes whether or not a listener
        // is set.
        if (listener != null) listener.onResult(Boolean.FALSE);
        dismiss();
    }

    @OnClick(R.id.ok_button)
    public void confirmButtonClick(){
        // With no listener this click does nothing and the dialog stays open.
        if (listener != null) {
            if (UrlUtils.isNotEmpty(dialogBarcode.getText().toString())) {
                listener.onResult(Boolean.TRUE, dialogBarcode.getText().toString());
                dismiss();
            } else {
                // The Snackbar is created once on the activity's content view and reused on later
                // empty confirms, only its text being reset.
                if (snackbar == null) snackbar = Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), "바코드를 입력하세요.", Snackbar.LENGTH_SHORT);
                else snackbar.setText("바코드를 입력하세요.");
                snackbar.show();
            }
        }
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();

        // Fixes the width at 336 dp converted to pixels for the device, e.g. 672 px at density
        // 2.0; height follows the content.
        int dialogWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 336, dialog.getContext().getResources().getDisplayMetrics());
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(dialogWidth, height);

        super.onStart();
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.dialog_barcode;
    }

    @Override
    public void initViews() {
        // Back press and outside taps no longer dismiss the dialog, so only the two buttons close
        // it.
        setCancelable(false);
    }

    @Override
    public void initView(View view) {

    }
}
