/*
 * Shows the permission notice layout and hands clicks on its button to the listener field. The
 * field is read only once, in onCreateView, so it must be set before the view is created.
 */
package permission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import kr.co.zaltatra.missha.R;

/**
 * 첫 실행 권한 안내 화면, 확인 버튼은 listener 로 넘깁니다.
 */
public class PermissionFragment extends Fragment {
    public View.OnClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission, container, false);
        view.findViewById(R.id.permission_button).setOnClickListener(listener);
        return view;
    }
}
