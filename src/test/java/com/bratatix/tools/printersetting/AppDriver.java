package com.bratatix.tools.printersetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app from its screens in tests: start, click, follow, wait for what workers post. */
public final class AppDriver {
    public static final long DEADLINE_MS = 20000;

    private AppDriver() {
    }

    /** Starts the app as the launcher does and returns its main screen. */
    public static PrinterFunctionActivity start() {
        return Launcher.launch(Launcher.launcherIntent(), PrinterFunctionActivity.class);
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Sets up the activity of class next that screen started last, as Android would. */
    public static <T extends Activity> ActivityController<T> follow(Activity screen, Class<T> next) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(next, started).setup();
    }

    /** Brings screen back to the front, as when the screen that it started finishes. */
    public static void resume(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    /** Runs what worker threads have posted to the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until condition holds; fails after ms. */
    public static void waitFor(String what, long ms, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, DEADLINE_MS, condition);
    }

    /** Waits until view's text contains part; returns that text. */
    public static String waitText(TextView view, String part, long ms) {
        waitFor("\"" + part + "\" in the text", ms, () -> view.getText().toString().contains(part));
        return view.getText().toString();
    }

    public static String waitText(TextView view, String part) {
        return waitText(view, part, DEADLINE_MS);
    }

    /** Records every text that view shows from now on (each message replaces the one before). */
    public static List<String> texts(TextView view) {
        List<String> texts = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }
}
