/*
 * Boots the app through Device.launch and drains the main looper. It then collects the visible
 * texts of the decor view, reports the latest alert dialog if it is still showing, and renders the
 * root view into a PNG file.
 */
package com.brivorix.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: launches the app's launcher activity in Robolectric, prints the
 * texts its screen shows and writes a screenshot to target/screenshot.png. Not part of the test
 * suite (run with -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BrivorixActivity activity = Device.launch();
        // Idling lets work posted during launch run before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        Device.texts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        for (String t : texts) System.out.println("  " + t);
        // Only the most recent dialog is looked at; one that was dismissed fails the isShowing
        // check and prints nothing.
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + shadowOf(dialog).getMessage());
        }
        // The bitmap takes the decor view's laid-out size; the class's NATIVE graphics mode is
        // what lets draw() put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The screenshot system property can redirect the output; FileOutputStream does not create
        // missing directories, so the target folder must already exist.
        String file = System.getProperty("screenshot", "target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }
}
