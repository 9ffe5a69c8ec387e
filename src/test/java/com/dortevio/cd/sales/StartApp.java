package com.dortevio.cd.sales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README: mvn -B -Pstart test), not one of the tests: starts the backend stand-in, then the
 * app from its launcher, and follows the screens the app opens by itself, saving a PNG of each under target/
 * and printing its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.backend();
        Activity screen = AppRun.launch();
        for (int n = 1; screen != null && n <= 5; n++) {
            Activity shown = screen;
            AppRun.pass(4000);
            AppRun.idleUntil(() -> shown.isFinishing());
            System.out.println("screen " + n + ": " + shown.getClass().getName() + " " + AppRun.texts(shown));
            AppRun.screenshot(shown, new File("target/screens/" + n + "-" + shown.getClass().getSimpleName() + ".png"));
            Intent next = shadowOf(shown).getNextStartedActivity();
            screen = next == null ? null : AppRun.start(next);
        }
    }
}
