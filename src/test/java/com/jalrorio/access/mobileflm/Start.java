/*
 * Renders whatever screen the boot reaches into a bitmap the size of its decor view and saves it
 * as a full-quality PNG, printing the activity class and the file's absolute path.
 */
package com.jalrorio.access.mobileflm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): boots the app on Robolectric from its launcher activity with the backend
 * stand-in running, lets the splash hand over, prints the screen it reaches and writes a PNG of
 * it to target/start.png. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        App.backend();
        App.installPlayMarket();
        Activity screen = App.boot();
        System.out.println("Reached: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come out only because the class runs in native graphics mode.
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
