/*
 * Shared alert dialog whose title, message, button labels, layout type and an integer point are
 * supplied through fragment arguments. initViews copies the arguments into fields, and initView
 * applies those fields to the bound views, so arguments must be set before the dialog is shown.
 * Either button reports TRUE or FALSE together with point to the listener and then closes the
 * dialog.
 */
package kr.co.zaltatra.missha.ui.dialog;

import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.OnClick;

import kr.co.zaltatra.missha.R;

import library.common.BaseDialogFragment;

/**
 * 공통 알럿창
 */
public class DefaultDialog extends BaseDialogFragment {

    /**
     * 타이틀
     */
    @BindView(R.id.d_title)
    public AppCompatTextView dialogTitle;

    /**
     * 텍스트 메세지
     */
    @BindView(R.id.dialog_msg)
    public AppCompatTextView dialogMsg;

    /**
     * 취소 버튼
     */
    @BindView(R.id.cancel_button)
    public AppCompatTextView dialogCancelButton;

    /**
     * 확인 버튼
     */
    @BindView(R.id.ok_button)
    public AppCompatTextView dialogConfirmButton;

    /**
     * Text fields stay null when the matching argument is absent; null means the layout's own text
     * is kept.
     */
    public String title;
    public String message;
    public String confirmText;
    public String cancelText;
    /**
     * 1 selects a single-button alert; any other value keeps both buttons.
     */
    public int dialogType = 0;
    /**
     * Opaque value passed through unchanged to the listener with either result.
     */
    public int point = 0;


    /**
     * 진행 관련 취소 버튼 클릭 리스너
     * 관련해서 부모로 캔슬 리스너 전달
     */
    @OnClick(R.id.cancel_button)
    public void cancelButtonClick() {
        // Reports FALSE with point, e.g. onResult(FALSE, 3) when point is 3; closes even without a
        // listener.
        if (listener != null) listener.onResult(Boolean.FALSE, point);
        dismiss();
    }

    /**
     * 진행 관련 확인 버튼 클릭 리스너
     * 관련해서 부모로 컨펌 리스너 전달
     */
    @OnClick(R.id.ok_button)
    public void confirmButtonClick() {
        // Same as cancel but reports TRUE; point lets one listener tell apart several dialogs it
        // opened.
        if (listener != null) listener.onResult(Boolean.TRUE, point);
        dismiss();
    }

    @Override
    public void onStart() {
        Dialog dialog = getDialog();

        // 공통 다이얼로그 사이즈를 고정시킵니다.
        int dialogWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 336, dialog.getContext().getResources().getDisplayMetrics());
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(dialogWidth, height);

        super.onStart();
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.dialog_default;
    }

    @Override
    public void initViews() {

        // 배경 클릭으로 종료 방지
        setCancelable(false);

        // Without arguments every field keeps its default: null texts, type 0 and point 0.
        if (getArguments() != null) { // 다이얼로그의 정보들을 받아옵니다.
            title = getArguments().getString("dialog_title");
            message = getArguments().getString("dialog_msg");
            confirmText = getArguments().getString("dialog_btn_txt_ok");
            cancelText = getArguments().getString("dialog_btn_txt_cancel");
            // Absent int keys fall back to 0, so an unspecified type shows both buttons.
            dialogType = getArguments().getInt("dialog_type", 0);
            point = getArguments().getInt("point", 0);
        }
    }

    @Override
    public void initView(View view) {
        // Uses the fields filled in initViews; if they are still defaults, the layout shows its
        // own texts and both buttons.
        if (title != null) dialogTitle.setText(title);
        if (message != null) dialogMsg.setText(message);

        // Hiding with GONE also removes the button's space, so the confirm button stands alone.
        if (dialogType == 1) dialogCancelButton.setVisibility(View.GONE);
        if (confirmText != null) dialogConfirmButton.setText(confirmText);
        if (cancelText != null) dialogCancelButton.setText(cancelText);
    }
}
