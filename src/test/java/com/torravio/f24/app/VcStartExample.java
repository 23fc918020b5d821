package com.torravio.f24.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import server.FootballServer;

/**
 * The start command of the view-controller app (README): starts the stub API server, then the F24
 * activity group under the app's Application, waits until its tab bar shows and writes what the
 * first screen shows to target/vc-start-screen.txt (its visible texts) and target/vc-start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = LocalActivities.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VcStartExample {

    @Test
    public void start() throws Exception {
        FootballServer server = FootballServer.start(80);
        try {
            F24 app = Robolectric.buildActivity(F24.class).setup().get();
            F24Test.awaitTabs(app);
            View root = app.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            try (PrintWriter out = new PrintWriter("target/vc-start-screen.txt")) {
                writeTexts(root, out);
            }
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/vc-start-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }

    private static void writeTexts(View view, PrintWriter out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
