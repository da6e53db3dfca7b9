/*
 * Shows an image decoded from a path next to a JPEG copy recompressed to under 150 KB, each with
 * its size in megabytes. initData decodes the source and writes the copy into a Nunc folder under
 * external storage, lowering the JPEG quality step by step. It then decodes and displays the copy.
 * formatFileSize supplies both size labels and returns an empty string for a null path or a
 * missing file.
 */
package kr.co.zaltatra.missha.ui.test;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import java.io.File;
import java.io.FileOutputStream;

import kr.co.zaltatra.missha.R;

import library.common.BaseActivity;

public class ImageTestActivity extends BaseActivity {
	@BindView(R.id.default_img) public AppCompatImageView mDefaultImg;
	@BindView(R.id.change_img) public AppCompatImageView mChangeImg;
	@BindView(R.id.default_size) public AppCompatTextView mDefaultSize;
	@BindView(R.id.change_size) public AppCompatTextView mChangeSize;

	@Override public int getLayoutId() {
		return R.layout.activity_test;
	}

	@Override public void initViews() {
	}

	@Override public void initData() {
		String defaultImg = null;
		Bitmap defaultImage = BitmapFactory.decodeFile(defaultImg);
		mDefaultImg.setImageBitmap(defaultImage);
		mDefaultSize.setText(formatFileSize(defaultImg));

		// mkdir creates only the last folder level, and its result is not checked.
		String dirName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Nunc";
		File folder = new File(dirName);
		if (!folder.exists()) {
			folder.mkdir();
		}

		// Stays empty when there is no source bitmap or when writing fails, so the copy's view
		// gets no image and its size label reads "".
		String newImg = "";
		if (defaultImage != null) {
			FileOutputStream fos = null;
			try {
				File file = new File(dirName, "/" + System.currentTimeMillis() + "_pic.jpg");
				if (!file.exists()) {
					file.createNewFile();
				}

				int quality = 100;
				int imgSize = 150 * 1024;
				// Quality drops by 5 from 100 on each pass. Each pass reopens the stream, which
				// truncates the file, so the file holds only the last attempt. The loop ends once
				// the file is under 153600 bytes, or after the quality 0 attempt. For example, if
				// quality 85 gives 140000 bytes, the loop stops with quality at 80 and the file at
				// 140000 bytes.
				while (imgSize >= 150 * 1024 && quality >= 0) {
					if (fos != null) fos.close();
					fos = new FileOutputStream(file);
					defaultImage.compress(Bitmap.CompressFormat.JPEG, quality, fos);
					imgSize = (int) file.length();
					quality -= 5;
				}
				fos.flush();
				newImg = file.getPath();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						// no-op
					}
				}
			}
		}

		Bitmap newImage = BitmapFactory.decodeFile(newImg);
		mChangeImg.setImageBitmap(newImage);
		mChangeSize.setText(formatFileSize(newImg));
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

	public final String formatFileSize(String path) {
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				// file.length() / 1024 is integer division, so leftover bytes below a kilobyte are
				// dropped before the float divide; 1572864 bytes gives 1536, then "1.50 MB".
				return String.format("%.2f MB", file.length() / 1024 / 1024f);
			}
		}
		return "";
	}
}
