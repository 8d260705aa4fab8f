/*
 * Robolectric tests that drive EditImageActivity through its views. open writes a 400x200 blue PNG
 * with a transparent 40x40 top-left corner and launches it in the given mode; tap and tapText
 * click views and let the main looper settle, and shown and original read the displayed bitmap.
 * Each test checks a tool's effect on that bitmap, the undo and redo buttons, the saved file, or
 * that the activity finishes.
 */
package com.weltevex.bzyq.activty;

import static com.ioqt.jiaoao.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import java.io.*;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {
    ActivityController<EditImageActivity> controller;
    EditImageActivity activity;

    void open(int mode) throws Exception {
        File file = File.createTempFile("pic", ".png");
        Bitmap pic = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        pic.eraseColor(Color.BLUE);
        // A zeroed array is transparent black, written with stride 40 into the square from (0,0)
        // to (39,39).
        pic.setPixels(new int[1600], 0, 40, 0, 0, 40, 40);
        pic.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        // A negative mode passes an empty path, which opens expects to finish the activity.
        controller = ShowScreen.start(mode < 0 ? "" : file.getPath(), mode);
        activity = controller.get();
        settle();
    }

    /**
     * Idles the main looper 300 ms per pass and stops on the first pass after the first that began
     * with no dialog showing, so a showing dialog keeps it going for up to 300 passes; the sleep
     * gives background threads time.
     */
    void settle() throws Exception {
        for (int i = 0; i < 300; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean busy = dialog != null && dialog.isShowing();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            if (!busy && i > 0) return;
            Thread.sleep(10);
        }
    }

    /** Taps each id; an id followed by a small number taps that item of its recycler. */
    void tap(int... steps) throws Exception {
        for (int i = 0; i < steps.length; i++) {
            View view = activity.findViewById(steps[i]);
            // Resource ids are far above 100, so a smaller value is a position; its holder must
            // already be bound, or this throws a NullPointerException.
            if (i + 1 < steps.length && steps[i + 1] < 100)
                view = ((RecyclerView) view).findViewHolderForAdapterPosition(steps[++i]).itemView;
            view.performClick();
            settle();
        }
    }

    void tapText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(image_edit)).getDrawable()).getBitmap();
    }

    boolean original() {
        // (200, 100) is the centre of the 400x200 source, so this needs a bitmap at least that
        // large.
        return shown().getPixel(200, 100) == Color.BLUE;
    }

    boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opens() throws Exception {
        open(0);
        tapText(activity.findViewById(topBar), "图片编辑");
        ImageView image = activity.findViewById(image_edit);
        // The image matrix scales the 400-pixel width to the view's width, within one pixel.
        assertEquals(image.getWidth(), image.getImageMatrix().mapRadius(400), 1);
        tap(recycler_edit_image_tab, 0);
        assertTrue(visible(cl_filter));
        open(-1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filters() throws Exception {
        open(1);
        tap(recycler_filter, 1);
        assertFalse(original());
        tap(qib_filter_cancel, recycler_edit_image_tab, 0, qib_filter_sure);
        // Choosing filter 2 and then filter 0 before confirming is expected to leave the source
        // image and no undo step.
        tap(recycler_edit_image_tab, 0, recycler_filter, 2, recycler_filter, 0, qib_filter_sure);
        assertTrue(original() && !visible(undo_btn));
    }

    @Test
    public void crops() throws Exception {
        open(2);
        // After the 1:1 crop, (0,0) is blue, so the transparent corner was cut away.
        tap(recycler_crop, 1, qib_crop_sure, recycler_edit_image_tab, 1, qib_crop_sure);
        assertEquals(Color.BLUE, shown().getPixel(0, 0));
        assertTrue(shown().getWidth() == 200 && shown().getHeight() == 200);
    }

    @Test
    public void rotates() throws Exception {
        open(3);
        SeekBar bar = activity.findViewById(seekbar_rotate);
        // One right-key press then moves the bar by 90, which the height check below expects to be
        // a quarter turn.
        bar.setKeyProgressIncrement(90);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(0, KeyEvent.KEYCODE_DPAD_RIGHT));
        tap(qib_rotate_sure);
        assertEquals(400, shown().getHeight());
        // A 90-degree clockwise turn maps source (x, y) to (199 - y, x), so the transparent corner
        // lands at x 160..199, y 0..39, which holds (190, 10).
        assertEquals(0, shown().getPixel(190, 10));
    }

    @Test
    public void undoesAndRedoes() throws Exception {
        open(1);
        tap(recycler_filter, 1, qib_filter_sure, recycler_edit_image_tab, 1, recycler_crop, 1, qib_crop_sure, undo_btn, undo_btn);
        assertTrue(original() && !visible(undo_btn));
        tap(redo_btn);
        assertTrue(!original() && shown().getWidth() == 400 && visible(redo_btn));
        // A new edit after a redo drops the redo entries, so the redo button hides.
        tap(recycler_edit_image_tab, 0, recycler_filter, 3, qib_filter_sure);
        assertFalse(visible(redo_btn));
    }

    void allFilesAccess(int mode) {
        Application app = activity.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode("android:manage_external_storage", app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    @Test
    public void saves() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        open(0);
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        tap(topbar_right_btn);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Resuming triggers PermissionHelper.onResume, which checks again and now runs the pending
        // save.
        controller.pause().resume();
        settle();
        assertEquals(400, BitmapFactory.decodeFile(pictures.listFiles()[0].getPath()).getWidth());
        assertEquals("保存成功！可在系统相册查看~", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goesBack() throws Exception {
        open(1);
        activity.onBackPressed();
        settle();
        assertFalse(visible(cl_filter));
        tap(recycler_edit_image_tab, 0, recycler_filter, 1, qib_filter_sure);
        activity.onBackPressed();
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(activity.isFinishing());
        open(0);
        tapText(activity.findViewById(topBar), "返回");
        assertTrue(activity.isFinishing());
    }
}
