package com.bratatix.tools.printersetting;

import static com.bratatix.tools.printersetting.AppDriver.bytes;
import static com.bratatix.tools.printersetting.AppDriver.fill;
import static com.bratatix.tools.printersetting.AppDriver.hex;
import static com.bratatix.tools.printersetting.AppDriver.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bratatix.tools.printersetting.activitys.Param.*;
import com.bratatix.tools.printersetting.activitys.printers.PortParam;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionActivity;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import standin.PrinterStandIn;

/** The parameter menu and its twelve screens, against the printer stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ParamScreensTest {
    private final PrinterStandIn printer = new PrinterStandIn();
    /**
     * Read at construction so that stopAll can restore the default after a test changes it.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Null at the start of each test, since JUnit makes a new test object per method; open fills
     * it on first use and then reuses it.
     */
    private ActivityController<ParamMenuActivity> menu;

    @Before
    public void startPrinter() throws Exception {
        AppDriver.select(AppDriver.port(PortParam.PortType_NET, PrinterStandIn.HOST));
        printer.start();
    }

    @After
    public void stopAll() {
        PrinterFunctionUtils.stopThread();
        printer.stop();
        Locale.setDefault(locale);
    }

    @Test
    public void mainScreenOpensMenuAndEachScreen() {
        for (Class<? extends Activity> screen : Arrays.asList(ParamBasicActivity.class, ParamHardwareActivity.class,
                ParamWiFiActivity.class, ParamNetworkActivity.class, ParamBluetoothActivity.class, ParamUsbActivity.class,
                ParamLabelActivity.class, ParamDIPActivity.class, ParamCutterActivity.class, ParamFlashActivity.class,
                ParamRTCActivity.class, ParamVoiceActivity.class)) {
            // ParamXActivity is opened by the menu's buttonParamX
            String button = "button" + screen.getSimpleName().replace("Activity", "");
            // For example, ParamRTCActivity gives the id name buttonParamRTC, which is looked up
            // in the app's package.
            assertEquals(screen, open(RuntimeEnvironment.getApplication().getResources().getIdentifier(button, "id",
                    RuntimeEnvironment.getApplication().getPackageName()), screen).get().getClass());
        }
    }

    @Test
    public void basicScreenSendsParametersAndSystemInformation() {
        Activity basic = open(R.id.buttonParamBasic, ParamBasicActivity.class).get();
        // 115200 is baud index 5, language index 7 is code page 2
        fill(basic, R.id.spinnerBaudrate, 5, R.id.spinnerLanguage, 7, R.id.spinnerFontType, 1, R.id.spinnerDensity2, 3,
                R.id.checkBoxBuzzer, false, R.id.editTextIdleTime, "30");
        // One click sends four frames in a row: two wrapped frames, a comm frame with command
        // 0x60, and three raw bytes. They are compared as one array.
        sends(basic, R.id.btnSetBasicParam, bytes(wrap(hex("1F 50 05 00 01 00 00 01 02 00 01")), wrap(hex("1F 4B 00")),
                comm(0x60, hex("00 01 C2 00 02 01 01 00 1E 00 00 00 C8 00 C8 00")), hex("12 23 03")));
        fill(basic, R.id.editTextSystemName, "收银台", R.id.editTextSerialNumber, "SN42");
        // The system name goes out in GBK; each field is followed by a zero byte.
        sends(basic, R.id.btnSetSystemInformation, comm(0x64, bytes("收银台".getBytes(Charset.forName("GBK")), 0, "SN42", 0)));
    }

    @Test
    public void hardwareScreenReadsAndSendsCheckedFunctions() {
        Activity hardware = open(R.id.buttonParamHardware, ParamHardwareActivity.class).get();
        // The read button's request is five bytes, and the reply must then show in the alert
        // dialog.
        assertArrayEquals(hex("1F 28 50 00 00"), AppDriver.sent(printer, 5, () -> AppDriver.click(hardware, R.id.btnReadParam)));
        AppDriver.waitText(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvInfo),
                hardware.getString(R.string.runnable_readed_param));
        fill(hardware, R.id.checkBoxHeatDot, true, R.id.editTextHeatDot, "96", R.id.checkBoxPrintSpeed, true,
                R.id.editTextPrintSpeed, "250", R.id.checkBoxCutterMode, true, R.id.spinnerCutterMode, 2);
        // heat dots / 8, heat on and off times, beep count * 2 | on time | off time, speed index, cut mode code
        byte[] values = hex("00 00 0C 04 4C 00 64 00 00 06 3E 81 F4 01 00 66 00 00 00");
        // The 19 value bytes follow an 11-byte header and are closed by their XOR.
        sends(hardware, R.id.btnSetParam, bytes(hex("1F 53 00 00 05 04 00 00 00 00 13"), values, xor(values)));
    }

    @Test
    public void wifiNetworkBluetoothUsbScreensSendCheckedGroups() {
        // Each screen's frames hold only the groups whose check boxes fill set.
        Activity wifi = open(R.id.buttonParamWiFi, ParamWiFiActivity.class).get();
        fill(wifi, R.id.editTextWiFiNetworkName, "Shop", R.id.radioButtonWiFiSecureWPA, true, R.id.editTextWPAPassword, "secret12");
        sends(wifi, R.id.btnSetParam, wrap(0x1F, 0x77, 4, "Shop", 3, 1, 8, "secret12"));

        Activity network = open(R.id.buttonParamNetwork, ParamNetworkActivity.class).get();
        fill(network, R.id.checkBoxEthernetNetworkInterfaceInformation, true, R.id.radioButtonEthernetFixedIP, true,
                R.id.editTextEthernetIPAddress, "10.0.0.7", R.id.editTextEthernetGateway, "10.0.0.1",
                R.id.checkBoxPrinterNetworkName, true, R.id.editTextPrinterNetworkName, "Shop-P");
        // Two frames in order: the interface settings, then the printer name followed by a zero
        // byte.
        sends(network, R.id.btnSetParam, bytes(wrap(hex("1F 49 00 01 0A 00 00 07 FF FF FF 00 0A 00 00 01 04 04 04 04 08 08 08 08")),
                wrap(0x1F, 0x4E, "Shop-P", 0)));

        Activity bluetooth = open(R.id.buttonParamBluetooth, ParamBluetoothActivity.class).get();
        fill(bluetooth, R.id.checkBoxBluetoothInformation, true, R.id.editTextBluetoothName, "ShopBT",
                R.id.editTextBluetoothPassword, "1234", R.id.checkBoxBluetoothDeviceClass, true,
                R.id.editTextBluetoothDeviceClassB2, "80", R.id.checkBoxBluetoothAddress, true, R.id.editTextBluetoothAddressB0, "2A");
        // The name and password frame is wrapped; the class and address commands follow it as raw
        // bytes.
        sends(bluetooth, R.id.btnSetParam, bytes(wrap(0x1F, 0x42, "ShopBT", 0, "1234", 0),
                hex("1F 28 74 03 00 00 1F 80 1F 28 62 06 00 2A 00 00 00 00 01")));

        Activity usb = open(R.id.buttonParamUsb, ParamUsbActivity.class).get();
        fill(usb, R.id.checkBoxUsbName, true, R.id.editTextUsbManufactureName, "Acme", R.id.editTextUsbDeviceName, "P80",
                R.id.checkBoxUsbVidPid, true, R.id.editTextUsbVid, "1209", R.id.editTextUsbPid, "00A1",
                R.id.checkBoxUsbDiskUrl, true, R.id.editTextUsbDiskUrl, "http://p.local");
        // The hex digits typed for VID 1209 and PID 00A1 go out as the bytes 12 09 00 A1; the
        // three frames come in the order name, VID/PID, disk URL.
        sends(usb, R.id.btnSetParam, bytes(wrap(0x1F, 0x55, "Acme", 0, "P80", 0), wrap(hex("1F 56 12 09 00 A1")),
                wrap(0x1F, 0x4C, "http://p.local", 0)));
    }

    @Test
    public void labelScreenButtonsSendTheirCommands() {
        Locale.setDefault(Locale.GERMANY); // comma decimals
        Activity label = open(R.id.buttonParamLabel, ParamLabelActivity.class).get();
        // EPL; a 2 mm print offset is 16 dots at 203 dpi
        fill(label, R.id.spinnerLabelCmdType, 1, R.id.editTextLabelPrintPositionAdjustment, "2");
        // Pairs of a button id and the bytes after 1F 28 4C that the button must send; the loop
        // below steps through them two at a time.
        Object[] buttons = {R.id.btnEnableLabelMode, "01 00 01", R.id.btnDisableLabelMode, "01 00 00",
                R.id.btnSetLabelCmdType, "03 00 54 01 55", R.id.btnSetLabelPositionAdjustment, "04 00 53 10 00 43",
                R.id.btnStudyLabelSensor_Reflect, "03 00 6C FE 92", R.id.btnStudyLabelSensor_Through, "03 00 6C 00 6C",
                R.id.btnEnableLabelPaperTakeOut, "03 00 4F 01 4E", R.id.btnDisableLabelPaperTakeOut, "03 00 4F 00 4F",
                R.id.btnEnableLabelFeedBackWhenPowerOn, "03 00 42 01 43", R.id.btnDisableLabelFeedBackWhenPowerOn, "03 00 42 00 42",
                R.id.btnEnableLabelStudyWhenCoverClose, "03 00 43 01 42", R.id.btnDisableLabelStudyWhenCoverClose, "03 00 43 00 43"};
        for (int i = 0; i < buttons.length; i += 2) {
            // The array holds Objects, so the id is cast back to Integer.
            sends(label, (Integer) buttons[i], hex("1F 28 4C " + buttons[i + 1]));
        }
        // opened again, the screen shows the stored offsets in a form that it reads back
        sends(open(R.id.buttonParamLabel, ParamLabelActivity.class).get(), R.id.btnSetLabelPositionAdjustment,
                hex("1F 28 4C 04 00 53 10 00 43"));
    }

    @Test
    public void dipCutterFlashRtcVoiceScreensSendCheckedGroups() throws Exception {
        Activity dip = open(R.id.buttonParamDIP, ParamDIPActivity.class).get();
        // With no group checked, the screen reports null parameter data.
        AppDriver.click(dip, R.id.btnSetParam);
        AppDriver.waitText(dip.findViewById(R.id.tvInfo), dip.getString(R.string.runnable_null_param_data));
        // Waits for the click's task to end so that any late send is counted before asserting that
        // none happened.
        AppDriver.waitTaskEnd();
        assertEquals(0, printer.received().length);
        // bank by bank, switch 8 first; bank 1 is F T T T F T T T with switch 1 turned on
        fill(dip, R.id.checkBoxDIPSwitch, true, R.id.checkBoxDIP1_1, true, R.id.checkBoxDIP2_8, true);
        sends(dip, R.id.btnSetParam, bytes(hex("1F 28 44 13 00 02 01"), "11101111", 2, "10000000"));

        Activity cutter = open(R.id.buttonParamCutter, ParamCutterActivity.class).get();
        fill(cutter, R.id.checkBoxCutterStep, true, R.id.editTextReturnStep, "5", R.id.editTextFullCutStep, "70000",
                R.id.editTextHalfCutStep, "300");
        // Each step is sent as three big-endian bytes: 5 as 00 00 05, 70000 = 0x011170 as 01 11
        // 70, and 300 = 0x012C as 00 01 2C, nine bytes in all.
        sends(cutter, R.id.btnSetParam, hex("1F 28 43 09 00 00 00 05 01 11 70 00 01 2C"));

        Activity flash = open(R.id.buttonParamFlash, ParamFlashActivity.class).get();
        fill(flash, R.id.checkBoxFlashUUID, true);
        // The UUID differs on each run, so the 16 bytes at positions 6 to 21 serve as the expected
        // id. Six header bytes, 16 id bytes and one XOR byte make 23.
        byte[] uuid = AppDriver.sent(printer, 23, () -> AppDriver.click(flash, R.id.btnSetParam));
        byte[] id = Arrays.copyOfRange(uuid, 6, 22);
        assertArrayEquals(bytes(hex("1F 28 55 12 00 49"), id, xor(id)), uuid);

        Activity rtc = open(R.id.buttonParamRTC, ParamRTCActivity.class).get();
        fill(rtc, R.id.checkBoxRTCTime, true);
        long now = System.currentTimeMillis();
        // 17 bytes are exactly the MM/dd/yy HH:mm:ss text: 8 + 1 + 8 characters.
        String time = new String(AppDriver.sent(printer, 17, () -> AppDriver.click(rtc, R.id.btnSetParam)), "US-ASCII");
        assertTrue(time, time.matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The sent time must lie within one minute of the clock read just before the click.
        assertTrue(time, Math.abs(new SimpleDateFormat("MM/dd/yy HH:mm:ss").parse(time).getTime() - now) < 60000);

        Activity voice = open(R.id.buttonParamVoice, ParamVoiceActivity.class).get();
        fill(voice, R.id.checkBoxVoiceVolume, true, R.id.editTextVoiceVolume, "40");
        // Volume 40 is 0x28, the last byte.
        sends(voice, R.id.btnSetParam, hex("1F 28 56 02 00 56 28"));
    }

    @Test
    public void cutterKeepsUncheckedStepsAndRefusesBadStep() {
        ActivityController<ParamCutterActivity> first = open(R.id.buttonParamCutter, ParamCutterActivity.class);
        fill(first.get(), R.id.checkBoxCutterStep, false, R.id.editTextReturnStep, "5");
        // Leaving through pause, stop and destroy stores the fields, including the unchecked box
        // and the return step 5.
        first.pause().stop().destroy();
        Activity cutter = open(R.id.buttonParamCutter, ParamCutterActivity.class).get();
        assertEquals(false, shown(cutter, R.id.checkBoxCutterStep));
        // a step that does not parse is shown to the user, sends nothing and keeps the stored step
        fill(cutter, R.id.checkBoxCutterStep, true, R.id.editTextReturnStep, "x");
        AppDriver.click(cutter, R.id.btnSetParam);
        // The toast shows the parse exception's own text.
        assertEquals(new NumberFormatException("For input string: \"x\"").toString(), ShadowToast.getTextOfLatestToast());
        AppDriver.waitTaskEnd();
        assertEquals(0, printer.received().length);
        // The stored step is still the 5 saved on the first visit.
        assertEquals("5", shown(open(R.id.buttonParamCutter, ParamCutterActivity.class).get(), R.id.editTextReturnStep));
    }

    @Test
    public void screensKeepValuesAcrossVisits() {
        int ethernet = R.id.checkBoxEthernetNetworkInterfaceInformation, group = R.id.linearLayoutEthernetNetworkInterfaceInformation;
        ActivityController<ParamNetworkActivity> network = open(R.id.buttonParamNetwork, ParamNetworkActivity.class);
        fill(network.get(), ethernet, true, R.id.radioButtonEthernetFixedIP, true, R.id.editTextEthernetIPAddress, "10.1.2.3");
        network.pause().stop().destroy();
        Activity again = open(R.id.buttonParamNetwork, ParamNetworkActivity.class).get();
        // The reopened screen shows what was stored: the Ethernet group is open, and the unchecked
        // name group is hidden.
        assertEquals(Arrays.asList(true, true, "10.1.2.3", false, View.VISIBLE, View.GONE), Arrays.asList(shown(again, ethernet),
                shown(again, R.id.radioButtonEthernetFixedIP), shown(again, R.id.editTextEthernetIPAddress),
                shown(again, R.id.checkBoxPrinterNetworkName), again.findViewById(group).getVisibility(),
                again.findViewById(R.id.linearLayoutPrinterNetworkName).getVisibility()));
        // Unchecking the box hides its group at once.
        AppDriver.click(again, ethernet);
        assertEquals(View.GONE, again.findViewById(group).getVisibility());

        // On the next visit the box is unchecked, the address is kept and the group is hidden.
        Activity closed = open(R.id.buttonParamNetwork, ParamNetworkActivity.class).get();
        assertEquals(Arrays.asList(false, "10.1.2.3", View.GONE), Arrays.asList(shown(closed, ethernet),
                shown(closed, R.id.editTextEthernetIPAddress), closed.findViewById(group).getVisibility()));
    }

    /** Opens a screen from the menu, reaching the menu from the main screen the first time. */
    private <T extends Activity> ActivityController<T> open(int button, Class<T> screen) {
        if (menu == null) {
            PrinterFunctionActivity main = AppDriver.start();
            AppDriver.click(main, R.id.buttonEnterParamMenu);
            menu = AppDriver.follow(main, ParamMenuActivity.class);
        }
        AppDriver.click(menu.get(), button);
        return AppDriver.follow(menu.get(), screen);
    }

    /**
     * AppDriver.sent is asked for exactly expected.length bytes caused by the click.
     */
    private void sends(Activity screen, int button, byte[] expected) {
        assertArrayEquals(expected, AppDriver.sent(printer, expected.length, () -> AppDriver.click(screen, button)));
    }

    /** 1F 28 0F, length (LE16) of payload and checksum, payload, XOR of the payload. */
    private static byte[] wrap(Object... payload) {
        // The length is p.length + 1 to count the XOR byte, and its high byte is always written as
        // 0. For example, wrap(hex("1F 4B 00")) gives 1F 28 0F 04 00 1F 4B 00 54.
        byte[] p = bytes(payload);
        return bytes(0x1F, 0x28, 0x0F, p.length + 1, 0, p, xor(p));
    }

    /** DSCommProto: 03 FF, command LE16, parameter 0, length LE16, XOR of bytes 0-9, XOR of payload, payload. */
    private static byte[] comm(int command, byte[] payload) {
        // Ten header bytes in which the command's high byte, the parameter and the length's high
        // byte are all written as 0, so command and payload length each take one byte here.
        byte[] head = bytes(0x03, 0xFF, command, 0, 0, 0, 0, 0, payload.length, 0);
        // The header's XOR comes before the payload's, and both come before the payload itself.
        return bytes(head, xor(head), xor(payload), payload);
    }

    private static int xor(byte[] b) {
        // Each byte is masked with 0xFF so the result stays within 0 to 255; for example, 1F ^ 4B
        // ^ 00 = 0x54.
        int x = 0;
        for (byte v : b) {
            x ^= v & 0xFF;
        }
        return x;
    }
}
