/*
 * Walks the app from its splash screen through each screen it opens without input, against the
 * server that AppTest starts. start builds the splash, then repeatedly lets three seconds of
 * main-looper time pass, takes the intent the current screen started and builds that screen with
 * it. The walk ends at the first screen that starts nothing. classOf turns an intent's component
 * name into an activity class, and save draws the window's decor view into a PNG named after the
 * activity class.
 */
package com.bm.surveyor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bm.surveyor.activities.SplashScreenTVActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The README's start command (not a test: `mvn -q test -Dtest=StartApp`): the stand-in server, then the launcher under
 * Robolectric, the host here. Each screen that the app reaches by itself is printed and saved as a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashScreenTVActivity.class).setup().get();
        save(screen);
        // Runs anything posted on the main looper with a delay of up to three seconds, so a timed
        // start has fired before the next intent is looked for; without it the loop could end at
        // the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            save(screen);
        }
    }

    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private void save(Activity screen) throws IOException {
        View root = screen.getWindow().getDecorView();
        // A view not yet laid out measures 0, and createBitmap rejects a zero width or height, so
        // each side is raised to at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        // One file per activity class, so a class reached twice overwrites its earlier picture.
        File file = new File(dir, screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " -> " + file.getAbsolutePath());
    }
}
