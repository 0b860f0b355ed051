package com.pribelio.ebag.teacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does, under Robolectric: the manifest's launcher activity, then each
 * activity the app starts, in turn. Between screens it only lets time pass on the paused main
 * looper (the host's part). Each screen shown is saved as target/screens/RUN/NN-ActivityName.png.
 */
public class AppStart {
    private final File dir;
    private int count;
    private ActivityController<? extends Activity> current;

    public AppStart(String run) {
        dir = new File("target/screens", run);
        dir.mkdirs();
    }

    /** Shows the launcher activity that the package manager finds in the manifest. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Lets up to 10 s pass until the app starts its next activity, and shows it; null if none. */
    public Activity next() {
        for (int ms = 0; ms < 10000; ms += 100) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                return show(intent);
            }
            settle(100);
        }
        return null;
    }

    /** Pauses the shown activity, starts the intent's one, stops (or destroys) the one before, saves the screen. */
    public Activity show(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> before = current;
        if (before != null) {
            before.pause();
        }
        current = Robolectric.buildActivity(type, intent).setup().visible();
        if (before != null) {
            before.stop();
            if (before.get().isFinishing()) {
                before.destroy();
            }
        }
        settle(500);
        save("");
        return current.get();
    }

    /** Lets the time pass on the main looper, running what it and the request threads post. */
    public void settle(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Saves the current screen as NN-ActivityName[suffix].png. */
    public File save(String suffix) {
        View decor = current.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s%s.png", ++count,
                current.get().getClass().getSimpleName(), suffix));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
