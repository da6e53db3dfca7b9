/*
 * Base activity that sets its content view from getLayoutId, binds views with ButterKnife, and
 * then calls initViews and initData in that order. It also shows short toasts and DefaultDialog
 * alerts. A dialog reports its result to a ResultListener, which calls the given ConfirmCallback
 * only when the first result value is true.
 */
package library.common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import kr.co.zaltatra.missha.ui.dialog.DefaultDialog;

/**
 * 공통 액티비티
 * 레이아웃을 올리고 뷰를 바인딩한 뒤 initViews, initData 순서로 화면을 준비합니다.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public Activity activity;
    public ActivityHost host;
    public Toolbar mActionBarToolbar;

    /**
     * 화면을 가진 액티비티 표시
     */
    public interface ActivityHost {
    }

    /**
     * 확인 버튼 콜백
     */
    public interface ConfirmCallback {
        void onConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        setContentView(getLayoutId());
        // Binding must come after setContentView so the annotated views exist. initViews can
        // therefore use them.
        ButterKnife.bind(this);

        // initViews runs before initData, so data loading can rely on views already being set up.
        initViews();
        initData();
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initData();

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 확인 버튼 하나짜리 알럿
     */
    public void showDialog(String tag, String message, String title, ConfirmCallback callback) {
        Bundle args = new Bundle();
        args.putString("dialog_title", title);
        args.putString("dialog_msg", message);
        // Dialog type 1 marks the single-button alert. The confirm dialog sets no type and passes
        // its own button texts instead.
        args.putInt("dialog_type", 1);
        show(args, tag, callback);
    }

    /**
     * 확인, 취소 버튼 알럿
     */
    public void showConfirmDialog(String message, String okText, String cancelText, ConfirmCallback callback) {
        Bundle args = new Bundle();
        args.putString("dialog_msg", message);
        args.putString("dialog_btn_txt_ok", okText);
        args.putString("dialog_btn_txt_cancel", cancelText);
        show(args, "ConfirmDialog", callback);
    }

    private void show(Bundle args, String tag, final ConfirmCallback callback) {
        DefaultDialog dialog = new DefaultDialog();
        dialog.setArguments(args);
        dialog.listener = new BaseDialogFragment.ResultListener() {
            @Override
            public void onResult(Object... objects) {
                // objects[0] is cast to boolean, so the dialog must report a Boolean first. False,
                // meaning cancel, and a null callback both do nothing.
                if ((boolean) objects[0] && callback != null) {
                    callback.onConfirm();
                }
            }
        };
        // The dialog is shown through the support fragment manager under the given tag, and
        // "ConfirmDialog" is used for two-button alerts.
        dialog.show(getSupportFragmentManager(), tag);
    }
}
