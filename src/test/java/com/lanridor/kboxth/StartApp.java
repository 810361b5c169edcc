/*
 * Launches whatever activity the manifest marks as launcher, lets it hand over to the next screen,
 * then prints that screen's texts and saves a PNG of it to target/screenshot.png. Native graphics
 * mode makes the drawing real, and the fixed 360x720 dp xhdpi qualifiers fix its size.
 */
package com.lanridor.kboxth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: launches the manifest's launcher activity, lets the splash hand over
 * to the main screen, prints the texts it shows and saves target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp extends AppTest {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        System.out.println("API server stand-in: " + System.getProperty("api.base.url"));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent, so the run follows any change of launcher
        // activity.
        Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup();
        idle(1000);
        Activity main = startNext();
        waitFor(() -> texts(main.getWindow().getDecorView()).size() > 6);
        // About 3 s of idling in 50 ms steps lets late work settle before the texts and the
        // picture are taken.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle(50);
        }
        System.out.println("Screen: " + main.getClass().getName());
        for (String text : texts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the whole screen is drawn into it.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
