/*
 * Base for dialogs that builds the view in a fixed order: inflate the subclass's layout, bind
 * annotated views to it, then call initViews and initView with the new root. Both hooks therefore
 * see bound fields. Results go back through the listener field, which may be unset.
 */
package library.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

/**
 * 공통 다이얼로그
 * 레이아웃을 올리고 뷰를 바인딩한 뒤 initViews(인자), initView(뷰) 순서로 준비합니다.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    public ResultListener listener;
    public Snackbar snackbar;

    /**
     * 다이얼로그 결과 전달
     */
    public interface ResultListener {
        void onResult(Object... args);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public abstract Integer getLayoutId();

    public abstract void initViews();

    public abstract void initView(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog adds the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        ButterKnife.bind(this, view);

        initViews();
        initView(view);
        return view;
    }
}
