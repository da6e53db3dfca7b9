/*
 * On click, checks whether the camera, storage-read and coarse-location permissions are held and,
 * if any is missing, requests all three through TedPermission. Every path ends by posting message
 * 1 to the activity's permissionHandler 50 ms later, whether the permissions were already held,
 * granted or denied, so the next step never waits on the outcome.
 */
package app.norneria;

import android.content.pm.PackageManager;
import android.view.View;

import java.util.List;
import java.util.Objects;

import androidx.core.content.ContextCompat;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import kr.co.zaltatra.missha.ui.MainActivity;

public class PermissionClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public PermissionClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        String[] permissions = {"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION"};
        MainActivity mainActivity = this.activity;
        Objects.requireNonNull(mainActivity);
        boolean hasDeniedPermission = false;
        int i = 0;
        // Stops at the first permission reported as denied, so one denial is enough to trigger the
        // request.
        while (true) {
            if (i >= permissions.length) {
                break;
            } else if (ContextCompat.checkSelfPermission(mainActivity, permissions[i]) == PackageManager.PERMISSION_DENIED) {
                hasDeniedPermission = true;
                break;
            } else {
                i++;
            }
        }
        // With all three already held, no request is shown and the handler message is posted
        // directly below.
        if (hasDeniedPermission) {
            PermissionListener permissionListener = new PermissionListener() {
                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    // A denial moves the flow on with the same message and delay as a grant.
                    activity.permissionHandler.sendEmptyMessageDelayed(1, 50);
                }

                @Override
                public void onPermissionGranted() {
                    activity.permissionHandler.sendEmptyMessageDelayed(1, 50);
                }
            };
            TedPermission.Builder builder = TedPermission.create();
            builder.setPermissionListener(permissionListener);
            // The full list is requested, not only the first denied permission the loop found.
            builder.setPermissions(new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION"});
            builder.check();
            return;
        }
        this.activity.permissionHandler.sendEmptyMessageDelayed(1, 50);
    }
}
