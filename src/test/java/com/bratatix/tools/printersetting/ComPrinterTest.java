/*
 * Runs the serial printer jobs against a PrinterStandIn served on a pseudo-terminal, whose path
 * servePty returns before each test. Tests pick that path as a COM port, either through the
 * selection screen or directly through AppDriver.select. They then press buttons and check the
 * status text, plus what the printer received, its baudrate or its firmware. After each test the
 * app's worker thread is stopped before the printer.
 */
package com.bratatix.tools.printersetting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import com.bratatix.tools.printersetting.activitys.firmware.FirmwareDownloadActivity;
import com.bratatix.tools.printersetting.activitys.printers.PortParam;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionActivity;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;
import com.bratatix.tools.printersetting.activitys.printers.SelectCOMPrinterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.PrinterStandIn;

/** The serial (COM) printer's jobs, against the printer stand-in on a pseudo-terminal. */
@RunWith(RobolectricTestRunner.class)
public class ComPrinterTest {
    private final PrinterStandIn printer = new PrinterStandIn();
    /**
     * Path of the pseudo-terminal, set in startPrinter; it serves both as the listed device and as
     * the port to open.
     */
    private String path;

    @Before
    public void startPrinter() throws Exception {
        path = printer.servePty();
    }

    @After
    public void stopAll() {
        PrinterFunctionUtils.stopThread();
        printer.stop();
    }

    @Test
    public void selectsDeviceAndBaudrate() {
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonSelectCOMPrinter);
        SelectCOMPrinterActivity screen = AppDriver.follow(main, SelectCOMPrinterActivity.class).get();
        Spinner paths = screen.findViewById(R.id.spinnerComDevicePath);
        Spinner rates = screen.findViewById(R.id.spinnerPrinterComBaudrate);
        // position finds the spinner rows by exact text. Confirming finishes the screen, and
        // resuming main shows "COM: " followed by the path and the rate, joined by a comma.
        paths.setSelection(position(paths, path));
        rates.setSelection(position(rates, "19200"));
        AppDriver.click(screen, R.id.btnConfirm);
        assertTrue(screen.isFinishing());
        AppDriver.resume(main);
        assertEquals(main.getString(R.string.selected_printer) + ":\nCOM: " + path + ",19200",
                ((TextView) main.findViewById(R.id.tvPort)).getText().toString());

        // Opening the screen again must preselect the path and 19200, which shows that the choice
        // was stored and not only displayed.
        AppDriver.click(main, R.id.buttonSelectCOMPrinter);
        screen = AppDriver.follow(main, SelectCOMPrinterActivity.class).get();
        assertEquals(path, ((Spinner) screen.findViewById(R.id.spinnerComDevicePath)).getSelectedItem());
        assertEquals("19200", ((Spinner) screen.findViewById(R.id.spinnerPrinterComBaudrate)).getSelectedItem());
    }

    @Test
    public void printsSelfTestPage() {
        AppDriver.select(AppDriver.port(PortParam.PortType_COM, path));
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonPrintSelfTestPage);
        AppDriver.waitText(main.findViewById(R.id.tvInfo), main.getString(R.string.runnable_send_data_success));
        AppDriver.waitFor("the command at the printer", () -> {
            // Other bytes may come before the command, so only the last two are checked for 0x12
            // and 'T'; requiring more than 2 bytes means at least one byte precedes them.
            byte[] got = printer.received();
            return got.length > 2 && Arrays.equals(new byte[]{0x12, 'T'}, Arrays.copyOfRange(got, got.length - 2, got.length));
        });
    }

    @Test
    public void readsParameters() {
        AppDriver.select(AppDriver.port(PortParam.PortType_COM, path));
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonReadPrinterParam);
        TextView dialog = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvInfo);
        String text = AppDriver.waitText(dialog, main.getString(R.string.runnable_readed_param));
        Map<String, String> p = printer.params().get("Printer Parameters");
        // VERSION must be followed directly by Heat Density, both values taken from the printer's
        // "Printer Parameters" map.
        assertTrue(text, text.contains("\n\nVERSION:" + p.get("VERSION") + "\nHeat Density:" + p.get("Heat Density")));
    }

    @Test
    public void downloadsFirmwareAt115200() {
        byte[] image = AppDriver.firmware(4096, 4096);
        AppDriver.select(AppDriver.port(PortParam.PortType_COM, path));
        FirmwareDownloadActivity screen = AppDriver.firmwareScreen(image);
        TextView info = screen.findViewById(R.id.tvInfo);
        // texts is checked after the download ends, so the baudrate-change message can be found
        // even though later messages replace it in info.
        List<String> texts = AppDriver.texts(info);
        AppDriver.click(screen, R.id.buttonDownloadPrinterFirmware);
        AppDriver.waitText(info, screen.getString(R.string.runnable_download_firmware_with_proto_success));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains(screen.getString(R.string.runnable_change_printer_com_baudrate_success))));
        // Besides the image arriving whole, the download must have switched the printer's line to
        // 115200 baud.
        assertEquals(115200, printer.baudrate());
        assertArrayEquals(image, printer.firmware());
    }

    @Test
    public void pathThatCannotBeOpenedSaysSo() {
        // The appended "-missing" names no device, so opening fails and the message ends with the
        // full bad path.
        AppDriver.select(AppDriver.port(PortParam.PortType_COM, path + "-missing"));
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonPrintSelfTestPage);
        AppDriver.waitText(main.findViewById(R.id.tvInfo), main.getString(R.string.runnable_open_com_device_failed) + path + "-missing");
    }

    /**
     * Returns the index of the first item equal to the given text; an absent item fails the test
     * with an AssertionError instead of selecting a wrong row.
     */
    private static int position(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) {
                return i;
            }
        }
        throw new AssertionError(item + " not listed");
    }
}
