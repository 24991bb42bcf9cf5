/*
 * Launches MainActivity under Robolectric with the launcher intent and runs about 3.1 seconds of
 * looper time. It then dismisses the latest dialog if it is still showing, and runs 3 more
 * seconds. Only then does it read the A4U catalog and the decor view, so what is captured is the
 * screen left after both phases.
 */
package com.rennenia.voiceliedetector;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenia.applib.a4u.A4UCatalog;
import com.rennenia.voiceliedetector.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): MainActivity launched as the launcher does, on Robolectric, through the
 * splash timeline; prints the texts shown and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume and makes its window
        // visible, so the decor view gets laid out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        run(3100);
        Dialog frontAd = ShadowDialog.getLatestDialog();
        // getLatestDialog gives null when no dialog was made, or may give one already closed, so
        // both cases are checked.
        if (frontAd != null && frontAd.isShowing()) {
            System.out.println("Front ad shown; closing it");
            frontAd.dismiss();
        }
        run(3000);
        System.out.println("A4U catalog apps stored: " + A4UCatalog.getApps(activity).length());
        View root = activity.getWindow().getDecorView();
        System.out.println("Texts shown:");
        printTexts(root);
        // createBitmap throws for a zero width or height, so the decor view must already have been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /** Lets background tasks finish while the main looper runs its clock forward. */
    private static void run(long millis) throws InterruptedException {
        // Each pass sleeps 20 ms of real time, then advances 100 ms of looper time: run(3100)
        // makes 31 passes, about 620 ms of real waiting.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
