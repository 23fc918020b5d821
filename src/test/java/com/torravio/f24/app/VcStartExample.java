/*
 * Runs the whole F24 activity group against the stub football server on port 80, then saves the
 * first screen through StartExample.writeScreen. The LocalActivities shadow is what builds the
 * group's embedded activities. The test passes once the tab bar appears and both files are
 * written.
 */
package com.torravio.f24.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.torravio.f24.ui.app.StartExample;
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
            // setup drives F24 through create, start and resume, so its layout exists before the
            // wait for the tabs.
            F24 app = Robolectric.buildActivity(F24.class).setup().get();
            F24Test.awaitTabs(app);
            StartExample.writeScreen(app.getWindow().getDecorView(), "target/vc-start-screen");
        } finally {
            // In finally, so a failed wait or write still stops the server and frees port 80 for
            // the next test.
            server.stop();
        }
    }
}
