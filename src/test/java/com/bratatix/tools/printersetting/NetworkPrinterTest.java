/*
 * Exercises the network printer path: discovery and selection, the self-test print, the parameter
 * read, firmware download and the failure messages, with a PrinterStandIn listening on 127.0.0.1.
 * startPrinter points dsprint.broadcast at the host and starts the printer before each test.
 * stopAll stops the app's worker thread and the printer after each test. Most tests select the NET
 * port through AppDriver, click on a screen and wait for its info text. They then compare that
 * text with the bytes the printer received and with its own parameter sections.
 */
package com.bratatix.tools.printersetting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratatix.tools.printersetting.activitys.firmware.FirmwareDownloadActivity;
import com.bratatix.tools.printersetting.activitys.printers.PortParam;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionActivity;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;
import com.bratatix.tools.printersetting.activitys.printers.SelectNETPrinterActivity;
import com.lvrenyang.dsprint.DSNETPrinterDevice;
import com.lvrenyang.dsprint.DSNETPrinterDiscover;
import com.lvrenyang.dsprint.DSParamAnalyzer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PrinterStandIn;

/** The network printer's jobs, against the printer stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NetworkPrinterTest {
    private final PrinterStandIn printer = new PrinterStandIn();

    @Before
    public void startPrinter() throws Exception {
        // Set before the printer starts so that every search in these tests is aimed at
        // PrinterStandIn.HOST.
        System.setProperty("dsprint.broadcast", PrinterStandIn.HOST);
        printer.start();
    }

    @After
    public void stopAll() {
        PrinterFunctionUtils.stopThread();
        printer.stop();
    }

    @Test
    public void selectsPrinterFoundBySearch() {
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonSelectNETPrinter);
        ActivityController<SelectNETPrinterActivity> select = AppDriver.follow(main, SelectNETPrinterActivity.class);
        SelectNETPrinterActivity screen = select.get();
        ListView list = screen.findViewById(R.id.listViewPrinterDevice);
        View search = screen.findViewById(R.id.btnSearchPrinter), stop = screen.findViewById(R.id.btnStopSearch);
        // Discovery runs in the background, so the list is polled until the printer appears;
        // exactly one entry is expected.
        AppDriver.waitFor("the stand-in listed", () -> list.getAdapter().getCount() == 1);
        DSNETPrinterDevice found = (DSNETPrinterDevice) list.getAdapter().getItem(0);
        Map<String, String> lan = printer.params().get("LAN Parameters");
        // Name, address and MAC of the entry must match the printer's own LAN Parameters section.
        assertEquals(lan.get("NBNS Name") + " 127.0.0.1 " + lan.get("Ethernet ID"),
                found.networkName + " " + found.ipAddress + " " + found.macAddress);
        // While a search runs, the search button is hidden and the stop button shown; the two swap
        // when the search stops.
        assertEquals(View.GONE, search.getVisibility());

        AppDriver.click(screen, R.id.btnStopSearch);
        AppDriver.waitFor("search stopped", () -> search.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, stop.getVisibility());
        AppDriver.click(screen, R.id.btnSearchPrinter);
        AppDriver.waitFor("search again",
                () -> stop.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);

        // Picking the entry finishes the selection screen. Destroying it ends the search, which
        // the search button's return to visible shows.
        list.performItemClick(null, 0, 0);
        assertTrue(screen.isFinishing());
        select.destroy();
        AppDriver.waitFor("search ended", () -> search.getVisibility() == View.VISIBLE);
        // Only after main is resumed does tvPort show the chosen address.
        AppDriver.resume(main);
        assertEquals(main.getString(R.string.selected_printer) + ":\nNET: 127.0.0.1",
                ((TextView) main.findViewById(R.id.tvPort)).getText().toString());
    }

    @Test
    public void searchStartedRightAfterStopGoesOn() {
        DSNETPrinterDiscover discover = new DSNETPrinterDiscover(RuntimeEnvironment.getApplication());
        // A thread-safe list, since the listener may be called from a thread other than the
        // test's.
        List<String> got = new CopyOnWriteArrayList<>();
        discover.setOnPrinterDiscoveredListener(d -> got.add(d.ipAddress));
        discover.startDiscover();
        // Starting again right after a stop must leave discovery running and still finding the
        // printer.
        discover.stopDiscover();
        discover.startDiscover();
        AppDriver.waitFor("the stand-in found", () -> !got.isEmpty());
        assertTrue(discover.isDiscovering());
        discover.stopDiscover();
    }

    @Test
    public void printsSelfTestPage() {
        AppDriver.select(AppDriver.port(PortParam.PortType_NET, PrinterStandIn.HOST));
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonPrintSelfTestPage);
        AppDriver.waitText(main.findViewById(R.id.tvInfo), main.getString(R.string.runnable_send_data_success));
        // The success text is checked first; then the byte count is polled until exactly two bytes
        // have arrived, and only then are their values compared.
        AppDriver.waitFor("two bytes at the printer", () -> printer.received().length == 2);
        assertArrayEquals(new byte[]{0x12, 'T'}, printer.received());
    }

    @Test
    public void readsParameters() {
        AppDriver.select(AppDriver.port(PortParam.PortType_NET, PrinterStandIn.HOST));
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonReadPrinterParam);
        // The parameters appear in the latest alert dialog's own tvInfo, not in the main screen's.
        TextView dialog = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvInfo);
        String text = AppDriver.waitText(dialog, main.getString(R.string.runnable_readed_param));
        Map<String, String> p = printer.params().get("Printer Parameters");
        // Each line pairs a label with the printer's value; Sensor Duty is taken from the LABEL
        // Parameters section, the rest from Printer Parameters.
        assertTrue(text, text.endsWith(":\n\nVERSION:" + p.get("VERSION") + "\nHeat Density:" + p.get("Heat Density")
                + "\nMax Heat Dots:" + p.get("Max Heat Dots") + "\nHeat on Time:" + p.get("Heat on Time")
                + "\nHeat off Time:" + p.get("Heat off Time") + "\nSpeedLimit:" + p.get("SpeedLimit")
                + "\nSensor Duty:" + printer.params().get("LABEL Parameters").get("Sensor Duty") + "\n"));
        // The app's whole output for the read is this one five-byte request.
        assertArrayEquals(new byte[]{0x1F, 0x28, 0x50, 0x00, 0x00}, printer.received());
    }

    @Test
    public void parameterLineBeforeFirstSectionKeepsTheSections() {
        // The Lines line comes before any section header, and the section after it must still be
        // parsed.
        byte[] dump = "Lines:2\r\n[Printer Parameters]\r\nVERSION:1.0\r\n".getBytes();
        assertEquals("1.0", DSParamAnalyzer.ParamUtils.ParametersByteArrayToMap(dump).get("Printer Parameters").get("VERSION"));
    }

    @Test
    public void downloadsFirmware() {
        // firmware(4096, 4096) here and firmware(4096, 4095) below differ only in the second
        // argument, which the next test's name ties to the image's length field.
        byte[] image = AppDriver.firmware(4096, 4096);
        AppDriver.select(AppDriver.port(PortParam.PortType_NET, PrinterStandIn.HOST));
        FirmwareDownloadActivity screen = AppDriver.firmwareScreen(image);
        TextView info = screen.findViewById(R.id.tvInfo);
        List<String> texts = AppDriver.texts(info);
        AppDriver.click(screen, R.id.buttonDownloadPrinterFirmware);
        AppDriver.waitText(info, info.getContext().getString(R.string.runnable_download_firmware_with_proto_success));
        // Progress passes 50.00% at some point; texts keeps that text after later texts have
        // replaced it.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("50.00%")));
        assertArrayEquals(image, printer.firmware());
        // A good download leaves the printer holding exactly these bytes, and it reboots once.
        assertEquals(1, printer.reboots());
    }

    @Test
    public void firmwareWithWrongLengthFieldFailsItsCheck() {
        AppDriver.select(AppDriver.port(PortParam.PortType_NET, PrinterStandIn.HOST));
        FirmwareDownloadActivity screen = AppDriver.firmwareScreen(AppDriver.firmware(4096, 4095));
        AppDriver.click(screen, R.id.buttonDownloadPrinterFirmware);
        TextView info = screen.findViewById(R.id.tvInfo);
        AppDriver.waitText(info, info.getContext().getString(R.string.runnable_error_firmware_checksum));
        // The failed check leaves the printer with no firmware stored.
        assertNull(printer.firmware());
    }

    @Test
    public void withoutPrinterEachActionSaysSo() {
        // No port is selected in this test, so every action must report that no printer is chosen.
        String none = RuntimeEnvironment.getApplication().getString(R.string.printer_not_selected_please_select_printer_first);
        printAndReadSay(none);
        FirmwareDownloadActivity firmware = AppDriver.firmwareScreen(AppDriver.start());
        AppDriver.click(firmware, R.id.buttonDownloadPrinterFirmware);
        // No firmware is chosen either; the firmware check comes before the port's.
        AppDriver.waitText(firmware.findViewById(R.id.tvInfo), firmware.getString(R.string.runnable_null_firmware_data));
    }

    @Test
    public void silentPrinterEachActionSaysSo() {
        // Stopped before anything connects, so nothing listens at the address selected next.
        printer.stop();
        // The failure text ends with the address it tried.
        String failed = RuntimeEnvironment.getApplication().getString(R.string.runnable_connect_net_printer_failed) + "127.0.0.1";
        AppDriver.select(AppDriver.port(PortParam.PortType_NET, PrinterStandIn.HOST));
        printAndReadSay(failed);
        FirmwareDownloadActivity screen = AppDriver.firmwareScreen(AppDriver.firmware(4096, 4096));
        AppDriver.click(screen, R.id.buttonDownloadPrinterFirmware);
        // The 60000 ms wait below covers 100 tries at 400 ms each, 40 s in all, with 20 s to
        // spare.
        TextView info = screen.findViewById(R.id.tvInfo);
        // 100 tries of 300 ms, each followed by a 100 ms pause
        AppDriver.waitText(info, info.getContext().getString(R.string.runnable_test_communication_failed), 60000);
    }

    /** Prints the self-test page, then reads the parameters, each from a new main screen; both must say text. */
    private static void printAndReadSay(String text) {
        // Each action gets its own main screen; the read's text is looked for in the latest alert
        // dialog, not in the main screen's tvInfo.
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonPrintSelfTestPage);
        AppDriver.waitText(main.findViewById(R.id.tvInfo), text);
        main = AppDriver.start();
        AppDriver.click(main, R.id.buttonReadPrinterParam);
        AppDriver.waitText(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvInfo), text);
    }
}
