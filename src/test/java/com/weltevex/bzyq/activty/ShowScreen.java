/*
 * Launches EditImageActivity the way the app does: a bare host calls the companion start, and the
 * intent it sent is replayed into a built activity. The show test renders that screen to a PNG,
 * taking the image, mode and output path from system properties.
 */
package com.weltevex.bzyq.activty;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.os.Looper;
import android.view.View;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShowScreen {
    static ActivityController<EditImageActivity> start(String image, int mode) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditImageActivity.Companion.start(host, image, mode);
        // setup takes it through create, start and resume.
        return Robolectric.buildActivity(EditImageActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    @Test
    public void show() throws Exception {
        View root = start(System.getProperty("image", ""), Integer.getInteger("mode", 0)).get().getWindow().getDecorView();
        // Runs a second of posted main-thread work before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        shot.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(System.getProperty("out", "screen.png")));
    }
}
