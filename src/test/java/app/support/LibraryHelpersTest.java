package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.WithHint;
import androidx.core.content.res.ColorStateListInflaterCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.drawable.BitmapIconDrawable;
import app.ui.GridSpacingItemDecoration;
import app.ui.MessageDialogFragment;
import app.ui.colors.ColorStateListInflater;

/** The small library copies (app.ui, app.drawable, app.support), each called as its library's callers call it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibraryHelpersTest {

    @Test
    public void colorStateListAndMessageDialogInAnActivity() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        int id = androidx.appcompat.R.color.abc_tint_switch_track;
        ColorStateList copy = ColorStateListInflater.createColorStateList(activity.getResources(), activity.getResources().getXml(id), activity.getTheme());
        ColorStateList real = ColorStateListInflaterCompat.createFromXml(activity.getResources(), activity.getResources().getXml(id), activity.getTheme());
        for (int[] state : new int[][]{{android.R.attr.state_enabled, android.R.attr.state_checked}, {android.R.attr.state_enabled}, {}}) {
            assertEquals(real.getColorForState(state, 0), copy.getColorForState(state, 1));
        }

        MessageDialogFragment.newInstance("알림", "저장했습니다").show(activity.getSupportFragmentManager(), "message");
        shadowOf(Looper.getMainLooper()).idle();
        MessageDialogFragment fragment = (MessageDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals("확인", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gridSpacingOffsetsColumnsAndRowsAfterTheFirst() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        GridLayoutManager grid = new GridLayoutManager(context, 3);
        list.setLayoutManager(grid);
        list.addItemDecoration(new GridSpacingItemDecoration(3, 30, true));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(cell) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return 6; }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 600);
        int[][] expected = {{0, 20, 0}, {10, 10, 0}, {20, 0, 0}, {0, 20, 30}, {10, 10, 30}, {20, 0, 30}};
        for (int i = 0; i < 6; i++) {
            View cell = grid.findViewByPosition(i);
            assertEquals(expected[i][0], grid.getLeftDecorationWidth(cell));
            assertEquals(expected[i][1], grid.getRightDecorationWidth(cell));
            assertEquals(expected[i][2], grid.getTopDecorationHeight(cell));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bitmapIconDrawsAtItsOwnSize() {
        Bitmap icon = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        BitmapIconDrawable drawable = new BitmapIconDrawable(icon);
        Bitmap target = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(target));
        assertEquals(4, drawable.getIntrinsicWidth());
        assertEquals(3, drawable.getIntrinsicHeight());
        assertEquals(Color.RED, target.getPixel(3, 2));
        assertEquals(0, target.getPixel(4, 3));
    }

    @Test
    public void commonAndCompatUtils() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = File.createTempFile("md5", ".txt");
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils.computeMd5(file.getPath()));

        class HintLayout extends FrameLayout implements WithHint {
            HintLayout() { super(context); }
            public CharSequence getHint() { return "바코드 번호"; }
        }
        HintLayout layout = new HintLayout();
        EditText field = new EditText(context);
        layout.addView(field);
        EditorInfo outAttrs = new EditorInfo();
        InputConnection connection = new BaseInputConnection(field, true);
        assertEquals(connection, CommonUtils.applyHintFromParent(connection, outAttrs, field));
        assertEquals("바코드 번호", outAttrs.hintText);

        assertEquals(PackageManager.PERMISSION_DENIED, CompatUtils.checkAppOpPermission(context, Manifest.permission.CAMERA));
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, CompatUtils.checkAppOpPermission(context, Manifest.permission.CAMERA));
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_CAMERA, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(-2, CompatUtils.checkAppOpPermission(context, Manifest.permission.CAMERA));
    }
}
