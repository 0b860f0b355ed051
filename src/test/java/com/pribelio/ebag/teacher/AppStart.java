package com.pribelio.ebag.teacher;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, under Robolectric: the manifest's launcher activity, then each
 * activity the app starts, in turn (shown by {@link Screens}). Each screen shown is saved as
 * target/screens/RUN/NN-ActivityName.png.
 */
public class AppStart {
    private final File dir;
    private final Screens screens;
    private int count;
    private Activity current;

    public AppStart(String run) throws Exception {
        dir = new File("target/screens", run);
        dir.mkdirs();
        screens = new Screens();
    }

    /** Shows the launcher activity that the package manager finds in the manifest. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        current = screens.show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        save("");
        return current;
    }

    /** Waits until the app starts its next activity, and shows it. */
    public Activity next() {
        current = screens.next();
        save("");
        return current;
    }

    /** Saves the current screen as NN-ActivityName[suffix].png. */
    public File save(String suffix) {
        View decor = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s%s.png", ++count, current.getClass().getSimpleName(), suffix));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
