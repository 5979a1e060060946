/*
 * Exercises the LP562 label position and basic parameter screens against a PrinterStandIn on
 * PrinterStandIn.HOST, reached through a NET port selected before main starts. Most checks go
 * through sends, which passes the click and the expected length to AppDriver.sent and compares
 * what it returns with a hex string. In the 1F 28 4C frames the last byte is the XOR of the bytes
 * after the length field, e.g. 6C ^ FE = 92. Stored preferences are checked by leaving a screen
 * and opening it again, and the default locale is restored after each test because one test sets
 * German.
 */
package com.bratatix.tools.printersetting;

import static com.bratatix.tools.printersetting.AppDriver.bytes;
import static com.bratatix.tools.printersetting.AppDriver.fill;
import static com.bratatix.tools.printersetting.AppDriver.hex;
import static com.bratatix.tools.printersetting.AppDriver.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.bratatix.tools.printersetting.activitys.Param.ParamConfig;
import com.bratatix.tools.printersetting.activitys.Param.ParamPreferencesSettings;
import com.bratatix.tools.printersetting.activitys.lp562.LP562BasicParamSettingActivity;
import com.bratatix.tools.printersetting.activitys.lp562.LP562LabelPositionSettingActivity;
import com.bratatix.tools.printersetting.activitys.printers.PortParam;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionActivity;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

import standin.PrinterStandIn;

/** The LP562 label position and basic parameter screens, against the printer stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LP562ScreensTest {
    private final PrinterStandIn printer = new PrinterStandIn();
    /**
     * The locale at construction, put back in stopAll because one test switches to GERMANY.
     */
    private final Locale locale = Locale.getDefault();
    private PrinterFunctionActivity main;

    @Before
    public void startPrinter() throws Exception {
        // The port has to be selected before main starts so that main's jobs connect to this
        // printer.
        AppDriver.select(AppDriver.port(PortParam.PortType_NET, PrinterStandIn.HOST));
        printer.start();
        main = AppDriver.start();
    }

    @After
    public void stopAll() {
        PrinterFunctionUtils.stopThread();
        printer.stop();
        Locale.setDefault(locale);
    }

    @Test
    public void readsParametersAndSwitchesLabelMode() {
        Activity screen = labelScreen();
        readShowsDialog(screen);
        // Enable and disable differ only in the last byte, 01 versus 00.
        sends(screen, R.id.btnEnableLabelMode, "1F 28 4C 01 00 01");
        sends(screen, R.id.btnDisableLabelMode, "1F 28 4C 01 00 00");
    }

    @Test
    public void setsCommandTypeAndPositionAt203And300Dpi() {
        Locale.setDefault(Locale.GERMANY); // comma decimals
        Activity screen = labelScreen();
        // Command type row 4 sends 04 after 54, and 54 ^ 04 = 50.
        fill(screen, R.id.spinnerLabelCmdType, 4);
        sends(screen, R.id.btnSetLabelCmdType, "1F 28 4C 03 00 54 04 50");
        // 1 mm and -0.5 mm: 8 and -4 dots at 203 dpi, 12 and -6 dots at 300 dpi
        fill(screen, R.id.spinnerLabelPositionAdjustmentDPI, 0, R.id.editTextLabelPrintPositionAdjustment, "1.0",
                R.id.editTextLabelTearPositionAdjustment, "-0.5");
        // At 203 dpi, 1.0 mm gives 08 and -0.5 mm gives -4, sent as FC, so 53 ^ 08 ^ FC = A7. At
        // 300 dpi, 0C and FA (-6) give A5. The values are typed with a dot yet still parse under a
        // comma-decimal locale.
        sends(screen, R.id.btnSetLabelPositionAdjustment, "1F 28 4C 04 00 53 08 FC A7");
        fill(screen, R.id.spinnerLabelPositionAdjustmentDPI, 1);
        sends(screen, R.id.btnSetLabelPositionAdjustment, "1F 28 4C 04 00 53 0C FA A5");
        // opened again, the screen shows the stored offsets in a form that it reads back
        sends(labelScreen(), R.id.btnSetLabelPositionAdjustment, "1F 28 4C 04 00 53 0C FA A5");
    }

    @Test
    public void positionAdjustmentRefusesBadOffsetAndKeepsStoredOne() {
        Activity screen = labelScreen();
        fill(screen, R.id.editTextLabelTearPositionAdjustment, "-0.5");
        // resume pauses and resumes the screen, and the pause stores -0.5 before the bad text is
        // typed.
        AppDriver.resume(screen); // pausing stores the offset
        fill(screen, R.id.editTextLabelTearPositionAdjustment, "x");
        AppDriver.click(screen, R.id.btnSetLabelPositionAdjustment);
        // The toast shows the NumberFormatException's toString for "x". waitTaskEnd lets any job
        // finish before the test checks that nothing was sent, and reopening shows the stored -0.5
        // as "-0.50".
        assertEquals(new NumberFormatException("For input string: \"x\"").toString(), ShadowToast.getTextOfLatestToast());
        AppDriver.waitTaskEnd();
        assertEquals(0, printer.received().length);
        assertEquals("-0.50", shown(labelScreen(), R.id.editTextLabelTearPositionAdjustment));
    }

    @Test
    public void studiesReflectiveSensorFeedsAndCalibrates() {
        Activity screen = labelScreen();
        // Each button sends a fixed frame; the last two use other headers, 1A 0C 30 and 1F 63.
        sends(screen, R.id.btnStudyLabelSensor_Reflect, "1F 28 4C 03 00 6C FE 92");
        sends(screen, R.id.btnFeedLabel, "1A 0C 30");
        sends(screen, R.id.btnCalibrateLabelPaper, "1F 63");
    }

    @Test
    public void switchesTakeOutFeedBackAndCoverStudy() {
        Activity screen = labelScreen();
        // Pairs of button id and the three bytes after the 1F 28 4C 03 00 header. Enable sends 01
        // and disable 00, with the XOR last, e.g. 4F ^ 01 = 4E.
        Object[] buttons = {R.id.btnEnableLabelPaperTakeOut, "4F 01 4E", R.id.btnDisableLabelPaperTakeOut, "4F 00 4F",
                R.id.btnEnableLabelFeedBackWhenPowerOn, "42 01 43", R.id.btnDisableLabelFeedBackWhenPowerOn, "42 00 42",
                R.id.btnEnableLabelStudyWhenCoverClose, "43 01 42", R.id.btnDisableLabelStudyWhenCoverClose, "43 00 43"};
        for (int i = 0; i < buttons.length; i += 2) {
            sends(screen, (Integer) buttons[i], "1F 28 4C 03 00 " + buttons[i + 1]);
        }
    }

    @Test
    public void throughStudyShowsStrengthAfterConfirmation() {
        // Setting the printer's "Sensor Duty" to 65 beforehand fixes the value that must be shown
        // after the study.
        printer.params().get("LABEL Parameters").put("Sensor Duty", "65");
        Activity screen = labelScreen();
        AppDriver.click(screen, R.id.btnStudyLabelSensor_Through);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.label_study_label_sensor_through_hint), shadowOf(confirm).getMessage().toString());
        // Cancelling must send nothing; received() below holds only the frame sent after the
        // positive button, with 6C ^ 00 = 6C.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.click(screen, R.id.btnStudyLabelSensor_Through);
        AppDriver.sent(printer, 8, () -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertArrayEquals(hex("1F 28 4C 03 00 6C 00 6C"), printer.received());
        AppDriver.waitText(screen.findViewById(R.id.tvInfo), "Sensor Duty:65");
    }

    @Test
    public void strengthDialogSendsItsValue() {
        Activity screen = labelScreen();
        // 70 goes out as 46, and 6C ^ 46 = 2A.
        assertArrayEquals(hex("1F 28 4C 03 00 6C 46 2A"), AppDriver.sent(printer, 8, () -> strength(screen, "70")));
    }

    @Test
    public void strengthDialogRefusesTextAndClampsRange() {
        Activity screen = labelScreen();
        // Text that does not parse shows the exception as a toast and sends nothing. Then 30 is
        // raised to 50 (32) and 120 lowered to 90 (5A), and those two frames are all the printer
        // receives.
        strength(screen, "abc");
        assertEquals(new NumberFormatException("For input string: \"abc\"").toString(), ShadowToast.getTextOfLatestToast());
        AppDriver.sent(printer, 8, () -> strength(screen, "30"));
        AppDriver.sent(printer, 8, () -> strength(screen, "120"));
        assertArrayEquals(hex("1F 28 4C 03 00 6C 32 5E 1F 28 4C 03 00 6C 5A 36"), printer.received());
    }

    @Test
    public void basicScreenReadsAndSetsParametersWithPrintSpeed() {
        Activity screen = basicScreen().get();
        readShowsDialog(screen);
        fill(screen, R.id.spinnerPrintSpeed, 2, R.id.spinnerDensity2, 5);
        // Print speed row 2 and density row 5 are chosen, and all 88 bytes are collected; bytes 17
        // to 53 are not compared.
        byte[] sent = AppDriver.sent(printer, 88, () -> AppDriver.click(screen, R.id.btnSetBasicParam));
        assertEquals(88, sent.length);
        // the basic frames with the defaults (baud index 1, code page 255), then density 5 and the
        // hardware frame with only the print speed (75) flagged
        assertArrayEquals(hex("1F 28 0F 0C 00 1F 50 01 00 00 00 00 01 FF 00 00 B0"), Arrays.copyOf(sent, 17));
        // Nineteen value bytes, with their XOR appended as the last byte; the 14-byte header, the
        // 19 values and the XOR make the 34 bytes from 54 to 88.
        byte[] values = hex("00 00 0A 04 4C 00 64 00 00 06 3E 81 F4 4B 00 00 00 00 00");
        int xor = 0;
        for (byte v : values) {
            xor ^= v;
        }
        assertArrayEquals(bytes(hex("12 23 05 1F 53 00 00 01 00 00 00 00 00 13"), values, xor), Arrays.copyOfRange(sent, 54, 88));
    }

    @Test
    public void basicScreenSetsSystemInformation() {
        Activity screen = basicScreen().get();
        // an empty serial number goes out as four zero bytes
        fill(screen, R.id.editTextSystemName, "Label-1", R.id.editTextSerialNumber, "");
        byte[] sent = AppDriver.sent(printer, 25, () -> AppDriver.click(screen, R.id.btnSetSystemInformation));
        // The first 10 bytes are a fixed header and bytes 10 and 11 are not compared. From 12 on,
        // the seven bytes of "Label-1" and six zeros make 13 bytes, ending at byte 25.
        assertArrayEquals(hex("03 FF 64 00 00 00 00 00 0D 00"), Arrays.copyOf(sent, 10));
        assertArrayEquals(bytes("Label-1", 0, 0, 0, 0, 0, 0), Arrays.copyOfRange(sent, 12, sent.length));
    }

    @Test
    public void basicScreenKeepsValuesAcrossVisits() {
        ParamConfig hardware = new ParamConfig();
        // A HeatDot saved before the screen opens checks that saving from the screen keeps the
        // hardware fields it does not show.
        hardware.hardware.HeatDot = 64;
        ParamPreferencesSettings.saveParamConfigHardware(main, hardware);
        ActivityController<LP562BasicParamSettingActivity> first = basicScreen();
        fill(first.get(), R.id.spinnerPrintSpeed, 1, R.id.spinnerDensity2, 9, R.id.editTextIdleTime, "15", R.id.editTextSystemName, "Kept");
        // Pausing through destroy stores the values, and the next visit must show spinner rows 1
        // and 9 and both texts.
        first.pause().stop().destroy();
        Activity again = basicScreen().get();
        assertEquals(Arrays.asList(1, 9, "15", "Kept"), Arrays.asList(shown(again, R.id.spinnerPrintSpeed),
                shown(again, R.id.spinnerDensity2), shown(again, R.id.editTextIdleTime), shown(again, R.id.editTextSystemName)));
        // the other hardware settings stay; a number that does not parse is refused, keeps the stored one, sends nothing
        ParamPreferencesSettings.loadParamConfigHardware(main, hardware = new ParamConfig());
        assertEquals(64, hardware.hardware.HeatDot);
        fill(again, R.id.editTextIdleTime, "x");
        AppDriver.click(again, R.id.btnSetBasicParam);
        assertEquals(new NumberFormatException("For input string: \"x\"").toString(), ShadowToast.getTextOfLatestToast());
        AppDriver.waitTaskEnd();
        assertEquals(0, printer.received().length);
        // The refused "x" leaves the stored "15" in place.
        assertEquals("15", shown(basicScreen().get(), R.id.editTextIdleTime));
    }

    private Activity labelScreen() {
        // Each call opens a new screen from main and returns the activity that was started.
        AppDriver.click(main, R.id.buttonEnterLabelPositionSetting);
        return AppDriver.follow(main, LP562LabelPositionSettingActivity.class).get();
    }

    private ActivityController<LP562BasicParamSettingActivity> basicScreen() {
        AppDriver.click(main, R.id.buttonEnterBasicParamSetting);
        return AppDriver.follow(main, LP562BasicParamSettingActivity.class);
    }

    private void readShowsDialog(Activity screen) {
        sends(screen, R.id.btnReadParam, "1F 28 50 00 00");
        AppDriver.waitText(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvInfo),
                "Sensor Duty:" + printer.params().get("LABEL Parameters").get("Sensor Duty"));
    }

    private void sends(Activity screen, int button, String hex) {
        byte[] expected = hex(hex);
        // The expected length tells AppDriver.sent how many bytes to collect for the click, so one
        // helper checks any frame.
        assertArrayEquals(expected, AppDriver.sent(printer, expected.length, () -> AppDriver.click(screen, button)));
    }

    /**
     * Opens the strength dialog, types the text and presses OK. idle runs the main looper so the
     * toast or the job start happens before the caller checks.
     */
    private static void strength(Activity screen, String text) {
        AppDriver.click(screen, R.id.btnSetLabelSensorStrength);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextLabelSensorStrength)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }
}
