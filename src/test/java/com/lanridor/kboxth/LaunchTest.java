/*
 * Checks that the launcher intent resolves to SplashStartActivity, and that the splash starts
 * MainActivity and finishes itself only after about 1 s of looper time.
 */
package com.lanridor.kboxth;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launcher's splash hands over to the main screen after 1 s and closes. */
public class LaunchTest extends AppTest {
    @Test
    public void splashOpensMainAfterOneSecond() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashStartActivity.class.getName(), launch.getComponent().getClassName());
        SplashStartActivity splash = Robolectric.buildActivity(SplashStartActivity.class, launch).setup().get();
        // At 900 ms nothing has started and the splash is still open; 150 ms more passes the 1 s
        // mark and the handover happens.
        idle(900);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
        idle(150);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
