package com.bratatix.tools.printersetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bratatix.tools.printersetting.activitys.firmware.FirmwareDownloadActivity;
import com.bratatix.tools.printersetting.activitys.printers.PortParam;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionActivity;
import com.bratatix.tools.printersetting.common.FileUtils;
import com.bratatix.tools.printersetting.settings.AppConfigs;
import com.bratatix.tools.printersetting.settings.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PrinterStandIn;

/** Drives the app from its screens in tests: start, click, follow, wait for what workers post. */
public final class AppDriver {
    public static final long DEADLINE_MS = 20000;

    private AppDriver() {
    }

    /** Starts the app as the launcher does and returns its main screen. */
    public static PrinterFunctionActivity start() {
        return Launcher.launch(Launcher.launcherIntent(), PrinterFunctionActivity.class);
    }

    /** A port of type at address: the device path (COM), IP address (NET) or Bluetooth address (BTSPP). */
    public static PortParam port(String type, String address) {
        PortParam port = new PortParam();
        port.m_portType = type;
        if (type.equals(PortParam.PortType_COM)) {
            port.m_comPortDevicePath = address;
        } else if (type.equals(PortParam.PortType_NET)) {
            port.m_netPortIPAddress = address;
        } else if (type.equals(PortParam.PortType_BTSPP)) {
            port.m_btsppPortBluetoothAddress = address;
        }
        return port;
    }

    /** Saves port as the selected printer, as the printer selection screens do. */
    public static void select(PortParam port) {
        AppSettings.saveSelectedPrinterPortParam(RuntimeEnvironment.getApplication(), port);
    }

    /** Selects image as the firmware (fw.bin), starts the app with the selected printer and opens the firmware screen. */
    public static FirmwareDownloadActivity firmwareScreen(byte[] image) {
        FileUtils.SaveBytesToFile(AppConfigs.shared_printer_firmware_dir_path + "/fw.bin", image);
        AppSettings.setSelectedPrinterFirmware(RuntimeEnvironment.getApplication(), "fw.bin");
        return firmwareScreen(start());
    }

    /** Opens the firmware screen from main's firmware download button. */
    public static FirmwareDownloadActivity firmwareScreen(PrinterFunctionActivity main) {
        click(main, R.id.buttonEnterFirmwareDownload);
        return follow(main, FirmwareDownloadActivity.class).get();
    }

    /** An image of length bytes whose length field (bytes 4..7, low byte first) says lengthField. */
    public static byte[] firmware(int length, int lengthField) {
        byte[] image = new byte[length];
        for (int i = 0; i < length; i++) {
            image[i] = (byte) (i * 31 + i / 256);
        }
        for (int i = 0; i < 4; i++) {
            image[4 + i] = (byte) (lengthField >> (8 * i));
        }
        return image;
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

    /** Waits until no printer task (PrinterFunctionRunnable thread) runs, so that the next one is taken. */
    public static void waitTaskEnd() {
        String task = com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionRunnable.class.getName();
        waitFor("the printer task to end", () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().equals(task))));
    }

    /**
     * Runs action (which starts a printer task), waits until at least length more bytes reached
     * printer and the task ended; returns the bytes that arrived meanwhile.
     */
    public static byte[] sent(PrinterStandIn printer, int length, Runnable action) {
        int from = printer.received().length;
        action.run();
        waitFor(length + " bytes at the printer", () -> printer.received().length >= from + length);
        waitTaskEnd();
        byte[] all = printer.received();
        return Arrays.copyOfRange(all, from, all.length);
    }

    /** Sets views of screen from pairs of id and value: a spinner's position, a check, or a text. */
    public static void fill(Activity screen, Object... idValue) {
        for (int i = 0; i < idValue.length; i += 2) {
            View view = screen.findViewById((Integer) idValue[i]);
            if (view instanceof Spinner) {
                ((Spinner) view).setSelection((Integer) idValue[i + 1]);
            } else if (view instanceof CompoundButton) {
                ((CompoundButton) view).setChecked((Boolean) idValue[i + 1]);
            } else {
                ((TextView) view).setText(idValue[i + 1].toString());
            }
        }
        idle();
    }

    /** What view id of screen shows: a spinner's position, a check, or a text. */
    public static Object shown(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view instanceof Spinner ? (Object) ((Spinner) view).getSelectedItemPosition() : view instanceof CompoundButton
                ? (Object) ((CompoundButton) view).isChecked() : ((TextView) view).getText().toString();
    }

    /** The bytes that hex gives, such as "1F 28 4C". */
    public static byte[] hex(String hex) {
        String[] digits = hex.trim().split("\\s+");
        byte[] b = new byte[digits.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(digits[i], 16);
        }
        return b;
    }

    /** Joins ints (one byte each), strings (UTF-8) and byte arrays. */
    public static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            byte[] b = part instanceof byte[] ? (byte[]) part : part instanceof String
                    ? ((String) part).getBytes(StandardCharsets.UTF_8) : new byte[]{((Integer) part).byteValue()};
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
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
