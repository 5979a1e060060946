package com.bratatix.tools.printersetting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bratatix.tools.printersetting.activitys.firmware.FirmwareDownloadActivity;
import com.bratatix.tools.printersetting.activitys.lp562.LP562TestActivity;
import com.bratatix.tools.printersetting.activitys.printers.PortParam;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionActivity;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;
import com.bratatix.tools.printersetting.activitys.printers.SelectUSBPrinterActivity;
import com.bratatix.tools.printersetting.settings.AppSettings;
import com.lvrenyang.dsprint.DSCommProto;
import com.lvrenyang.dsprint.DSUSBPrinterDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import standin.PrinterStandIn;

/** The USB printer's jobs, with the printer stand-in behind Robolectric's USB host (UsbPrinterBridge). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbPrinterBridge.class, UsbPrinterBridge.Host.class})
public class UsbPrinterTest {
    private final PrinterStandIn printer = new PrinterStandIn();

    @After
    public void stopAll() {
        PrinterFunctionUtils.stopThread();
    }

    @Test
    public void selectsPrinterListedBySearch() {
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonSelectUSBPrinter);
        ActivityController<SelectUSBPrinterActivity> select = AppDriver.follow(main, SelectUSBPrinterActivity.class);
        ListView list = select.get().findViewById(R.id.listViewPrinterDevice);
        assertEquals(0, list.getAdapter().getCount());
        UsbPrinterBridge.attach(printer, true);
        AppDriver.click(select.get(), R.id.btnSearchPrinter);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(UsbPrinterBridge.PRODUCT + " VID:0x1234,PID:0x5678",
                ((TextView) row.findViewById(R.id.tvPrinterDeviceName)).getText() + " "
                        + ((TextView) row.findViewById(R.id.tvPrinterDeviceAddress)).getText());

        list.performItemClick(row, 0, 0);
        assertTrue(select.get().isFinishing());
        PortParam saved = new PortParam();
        AppSettings.loadSelecedPrinterPortParam(main, saved);
        DSUSBPrinterDevice d = saved.m_usbPrinterDevice;
        assertEquals(Arrays.asList(UsbPrinterBridge.NAME, UsbPrinterBridge.MANUFACTURER, UsbPrinterBridge.PRODUCT,
                UsbPrinterBridge.SERIAL, UsbPrinterBridge.VID, UsbPrinterBridge.PID), Arrays.asList(d.usbDeviceName, d.usbManufactureName,
                d.usbProductName, d.usbSerialNumber, d.usbVendorId, d.usbProductId));
        select.destroy();
        AppDriver.resume(main);
        assertEquals(main.getString(R.string.selected_printer) + ":\nUSB: USB Printer VID:0x1234,PID:0x5678",
                ((TextView) main.findViewById(R.id.tvPort)).getText().toString());
    }

    @Test
    public void printsSelfTestPage() {
        selectUsbPrinter(true, true);
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonPrintSelfTestPage);
        AppDriver.waitText(main.findViewById(R.id.tvInfo), main.getString(R.string.runnable_send_data_success));
        // Each write goes out zero-padded to 64 bytes: the communication test first, 12 54 last.
        byte[] got = printer.received();
        assertArrayEquals(Arrays.copyOf(DSCommProto.GenerateSendPackage(0x0020, 0, "DEVICE??".getBytes()), 64),
                Arrays.copyOf(got, 64));
        assertArrayEquals(Arrays.copyOf(new byte[]{0x12, 'T'}, 64), Arrays.copyOfRange(got, got.length - 64, got.length));
    }

    @Test
    public void readsParameters() {
        selectUsbPrinter(true, true);
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonReadPrinterParam);
        TextView dialog = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvInfo);
        String text = AppDriver.waitText(dialog, main.getString(R.string.runnable_readed_param));
        assertTrue(text, text.contains("\nVERSION:" + printer.params().get("Printer Parameters").get("VERSION") + "\n"));
    }

    @Test
    public void withoutPermissionAsksForItAndFailsToConnect() {
        selectUsbPrinter(true, false);
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonPrintSelfTestPage);
        AppDriver.waitText(main.findViewById(R.id.tvInfo), main.getString(R.string.runnable_connect_usb_printer_failed));
        // Asked by PrinterFunctionRunnable, then again by DSUSBClientIO.Open, which does not wait for the answer.
        assertEquals(2, UsbPrinterBridge.requests.size());
        assertEquals(main.getPackageName(), shadowOf(UsbPrinterBridge.requests.get(0)).getSavedIntent().getAction());
        // Android 12 on: the reply's extras are filled in, so the intent is mutable (else getBroadcast throws)
        assertEquals(PendingIntent.FLAG_MUTABLE, shadowOf(UsbPrinterBridge.requests.get(0)).getFlags() & PendingIntent.FLAG_MUTABLE);
        assertEquals(0, printer.received().length);
    }

    @Test
    public void downloadsFirmware() {
        byte[] image = new byte[4096];
        new Random(7).nextBytes(image);
        System.arraycopy(new byte[]{0, 0x10, 0, 0}, 0, image, 4, 4); // its length, 4096
        selectUsbPrinter(true, true);
        FirmwareDownloadActivity screen = AppDriver.firmwareScreen(image);
        TextView info = screen.findViewById(R.id.tvInfo);
        List<String> texts = AppDriver.texts(info);
        AppDriver.click(screen, R.id.buttonDownloadPrinterFirmware);
        AppDriver.waitText(info, info.getContext().getString(R.string.runnable_download_firmware_with_proto_success));
        assertArrayEquals(image, printer.firmware());
        assertEquals(1, printer.reboots());
        AppDriver.waitTaskEnd(); // the port is closed, and with it goes the detach receiver
        assertTrue(shadowOf(screen.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction(UsbManager.ACTION_USB_DEVICE_DETACHED)));
        // in the packet size that the printer reports (1024), not 256: a quarter at a time
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("25.00%")) && texts.stream().noneMatch(t -> t.contains("6.25%")));
    }

    @Test
    public void printerNoLongerAttachedIsNotFound() {
        selectUsbPrinter(false, true);
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonPrintSelfTestPage);
        AppDriver.waitText(main.findViewById(R.id.tvInfo), main.getString(R.string.runnable_not_found_usb_printer));
        FirmwareDownloadActivity screen = AppDriver.firmwareScreen(new byte[]{0, 0, 0, 0, 8, 0, 0, 0});
        AppDriver.click(screen, R.id.buttonDownloadPrinterFirmware);
        AppDriver.waitText(screen.findViewById(R.id.tvInfo), main.getString(R.string.runnable_not_found_desired_usb_printer)
                + "USB: USB Printer VID:0x1234,PID:0x5678");
    }

    @Test
    public void testPrintsLabel() {
        selectUsbPrinter(true, true);
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonEnterPrinterTest);
        LP562TestActivity screen = AppDriver.follow(main, LP562TestActivity.class).get();
        ((EditText) screen.findViewById(R.id.editTextLabelHeight)).setText("10");
        ((EditText) screen.findViewById(R.id.editTextLabelCopies)).setText("1");
        AppDriver.click(screen, R.id.buttonPrintLabel);
        AppDriver.waitText(screen.findViewById(R.id.textViewInfo), "[1/1]" + main.getString(R.string.runnable_print_success));
        // 10 mm = 80 dots: rows at 0, 30 and 60
        assertEquals(Collections.singletonList(Collections.nCopies(3, "[1/1]X公司X[1/1]X公司X[1/1]")), printer.pages());
    }

    /** Saves the stand-in's device as the selected printer, attached or not. */
    private void selectUsbPrinter(boolean attached, boolean granted) {
        if (attached) {
            UsbPrinterBridge.attach(printer, granted);
        }
        PortParam port = AppDriver.port(PortParam.PortType_USB, null);
        port.m_usbPrinterDevice = new DSUSBPrinterDevice(UsbPrinterBridge.NAME, UsbPrinterBridge.MANUFACTURER,
                UsbPrinterBridge.PRODUCT, UsbPrinterBridge.SERIAL, UsbPrinterBridge.VID, UsbPrinterBridge.PID);
        AppDriver.select(port);
    }
}
