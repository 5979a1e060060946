/*
 * Runs the app's start under Robolectric as the launcher would, and offers launch and
 * launcherIntent to other tests. launch grants the permissions, sets up MainActivity, takes the
 * intent it started and sets up the given activity class from it. start uses launch, prints every
 * visible text of the resulting window and renders that window into a PNG.
 */
package com.bratatix.tools.printersetting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratatix.tools.printersetting.activitys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of the start: Android starts MainActivity with a launcher intent; here
 * Robolectric does. It grants what the app asks for, follows the activity that MainActivity starts,
 * prints that screen's texts and saves its screenshot as target/screen.png.
 * Run: mvn -q test -Dtest=Launcher (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Starts MainActivity as the launcher does and returns the activity that it goes on to. */
    public static <T extends Activity> T launch(Intent intent, Class<T> next) {
        // Granting must come first because setup runs MainActivity's create, start and resume in
        // one go.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // MainActivity must have started an activity during setup. The intent is used as it
        // stands, so the class next decides which activity is built; the intent's component is not
        // checked against it.
        Intent started = Shadows.shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(next, started).setup().get();
    }

    public static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch(launcherIntent(),
                com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionActivity.class);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "  title: " + screen.getTitle());
        printTexts(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // Measured and laid out at exactly 720 by 1280 so the drawing fills the bitmap of the same
        // size. The NATIVE graphics mode makes the draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the target folder must exist or opening
        // the stream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass with text is printed, buttons and edit fields included.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
