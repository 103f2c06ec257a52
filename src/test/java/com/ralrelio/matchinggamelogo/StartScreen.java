/*
 * Finds the launcher activity in the manifest, runs it through its lifecycle, then paints its
 * window and any dialog showing on top into one bitmap. The dialog is drawn centred over a dark
 * veil, roughly as a device would show it.
 */
package com.ralrelio.matchinggamelogo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, with Robolectric as the device: `mvn -q test -Dtest=StartScreen` launches
 * the manifest's launcher activity and writes what the screen shows, the activity and the dialog
 * on top of it, to target/start.png. Surefire's default patterns leave this class out of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The class comes from the launch intent's component; asSubclass throws ClassCastException
        // if that class is not an Activity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activityClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        // Idling the main looper runs the work posted during setup, so the views are laid out with
        // a width and height before they are drawn.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // At w360dp-h640dp and xhdpi, twice mdpi, the screen is about 720 x 1280 pixels, before
        // any system bars.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        screen.draw(canvas);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so it is drawn only while it shows.
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Black at alpha 150 of 255 dims the activity by about 59 percent.
            canvas.drawColor(Color.argb(150, 0, 0, 0));
            // Centres the dialog: for a 720 px screen and a 600 px dialog the shift is 60 px.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }

        // The relative path resolves against the working directory, and FileOutputStream fails if
        // target is missing.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The start screen is in " + file.getAbsolutePath());
    }
}
