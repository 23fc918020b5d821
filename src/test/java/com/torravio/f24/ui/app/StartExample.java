/*
 * Runs the app up to its first screen and saves that screen. The stub server starts first and is
 * stopped in finally even if building or writing fails. After AppMenu's start reply, the looper
 * gets 30 rounds of 100 ms so today's matches can arrive. writeScreen then lays the window out and
 * writes its texts and a PNG, and native graphics mode makes the drawing produce real pixels.
 */
package com.torravio.f24.ui.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torravio.f24.TorravioLibs.ui.container.AppMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import server.FootballServer;

/**
 * The start command of the native app (README): starts the stub API server, then F24 and its
 * launcher AppMenu, waits for the start reply and writes what the first screen shows to
 * target/start-screen.txt (its visible texts) and target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        FootballServer server = FootballServer.start(80);
        new F24StartTest().newLaunch();
        try {
            AppMenu menu = Robolectric.buildActivity(AppMenu.class).setup().get();
            // The result is not asserted: the screen is written even if the start did not
            // complete.
            F24StartTest.awaitStart(menu);
            // The first tab's day page asks for today's matches: give the reply time to arrive.
            for (int i = 0; i < 30; i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(50);
            }
            writeScreen(menu.getWindow().getDecorView(), "target/start-screen");
        } finally {
            server.stop();
        }
    }

    /** Lays the window out at 480 x 800 and writes its visible texts to name.txt and a picture to name.png. */
    public static void writeScreen(View root, String name) throws IOException {
        // Exact 480 x 800 specs fix the size whatever the window's own; without measure and
        // layout, the views would have no size to draw at.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // A relative path, resolved against the working directory of the test run; its target
        // directory must already exist.
        try (PrintWriter out = new PrintWriter(name + ".txt")) {
            writeTexts(root, out);
        }
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Draws the laid-out tree onto the bitmap, which yields pixels only in native graphics
        // mode.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(name + ".png")) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void writeTexts(View view, PrintWriter out) {
        // isShown also checks the visibility of every ancestor, not only this view's own.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Texts are written in tree order, one per line.
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
