/*
 * Create checks the storage permission and the selection listener, then yields a bottom sheet with
 * nothing in it. Unlike the library, the sheet shows no image grid, and it never calls either
 * listener.
 */
package gun0912.tedbottompicker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Stand-in for TedBottomPicker (gun0912.ted:tedbottompicker is not served here): the builder and
 * the bottom sheet the app opens for a page's file input, with the library's own checks.
 */
public class TedBottomPicker extends BottomSheetDialogFragment {
    public Builder builder;

    public interface OnImageSelectedListener {
        void onImageSelected(Uri uri);
    }

    public interface OnErrorListener {
        void onError(String message);
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, "now");
    }

    public static class Builder {
        public Context context;
        public int peekHeight;
        public OnImageSelectedListener onImageSelectedListener;
        public OnErrorListener onErrorListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPeekHeight(int peekHeight) {
            this.peekHeight = peekHeight;
            return this;
        }

        public Builder setOnImageSelectedListener(OnImageSelectedListener listener) {
            this.onImageSelectedListener = listener;
            return this;
        }

        public Builder setOnErrorListener(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public TedBottomPicker create() {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException("Missing required WRITE_EXTERNAL_STORAGE permission. Did you remember to request it first?");
            }
            if (onImageSelectedListener == null) {
                throw new RuntimeException("You have to use setOnImageSelectedListener() or setOnMultiImageSelectedListener() for receive selected Uri");
            }
            TedBottomPicker picker = new TedBottomPicker();
            picker.builder = this;
            return picker;
        }
    }
}
