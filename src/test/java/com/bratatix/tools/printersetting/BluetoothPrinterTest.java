/*
 * Drives the app's Bluetooth SPP jobs end to end under Robolectric. Before each test the shadowed
 * default adapter is enabled and a BluetoothPrinterBridge links the device at ADDRESS to a
 * PrinterStandIn, whose received bytes, parameters and firmware the tests then check. The found
 * helper plays the system's ACTION_FOUND broadcast, so the discovery tests decide which devices
 * the selection screen and the DSBT discoverers see, and in what order. Job tests select a BTSPP
 * port through AppDriver, press a button on the main or firmware screen, and wait for the status
 * text before reading what reached the printer. One test instead opens a BLE client whose shadowed
 * GATT refuses writes.
 */
package com.bratatix.tools.printersetting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bratatix.tools.printersetting.activitys.firmware.FirmwareDownloadActivity;
import com.bratatix.tools.printersetting.activitys.printers.PortParam;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionActivity;
import com.bratatix.tools.printersetting.activitys.printers.PrinterFunctionUtils;
import com.bratatix.tools.printersetting.activitys.printers.SelectBTSPPPrinterActivity;
import com.lvrenyang.dsio.DSBTBLEClientIO;
import com.lvrenyang.dsprint.DSBTDiscover;
import com.lvrenyang.dsprint.DSBTSPPPrinterDiscover;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.PrinterStandIn;

/** The Bluetooth SPP printer's jobs: Robolectric's Bluetooth host, the stand-in behind its socket. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrinterTest {
    /**
     * ADDRESS is the device the bridge serves and the printer the jobs use; OTHER is a second
     * discovered printer and also the BLE device.
     */
    private static final String ADDRESS = "00:11:22:33:44:55", OTHER = "00:11:22:33:44:66";
    /** Rendering service, imaging major class, printer; and audio service, headset. */
    private static final int PRINTER = 0x040680, HEADSET = 0x200404;
    /**
     * Each test gets a new printer object, so received() starts empty, which
     * failedConnectionSaysSo relies on when it expects zero bytes.
     */
    private final PrinterStandIn printer = new PrinterStandIn();
    private BluetoothPrinterBridge bridge;

    @Before
    public void connectPrinter() throws Exception {
        // Discovery and the bridge both work through the default adapter, so it is switched on
        // before the bridge is built.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        bridge = new BluetoothPrinterBridge(printer, ADDRESS);
    }

    @After
    public void stopAll() throws Exception {
        // The app's worker is stopped through PrinterFunctionUtils first and the bridge second, so
        // no job from this test is left running against the next one.
        PrinterFunctionUtils.stopThread();
        bridge.stop();
    }

    @Test
    public void selectsPrinterFoundByDiscovery() {
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonSelectBTSPPPrinter);
        ActivityController<SelectBTSPPPrinterActivity> select = AppDriver.follow(main, SelectBTSPPPrinterActivity.class);
        SelectBTSPPPrinterActivity screen = select.get();
        ListView list = screen.findViewById(R.id.listViewPrinterDevice);
        View search = screen.findViewById(R.id.btnSearchPrinter), stop = screen.findViewById(R.id.btnStopSearch);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A found report only counts once the screen is listening, so the test waits until
        // discovery runs and the stop button is showing.
        AppDriver.waitFor("discovery", () -> adapter.isDiscovering() && stop.getVisibility() == View.VISIBLE);
        // The same address is reported twice and the list keeps one row for it, showing the later
        // RSSI of -52. OTHER is reported with its address as its name and is listed as "BT". The
        // headset class is left out, which leaves two rows. TYPE is the class in six hex digits,
        // so 0x040680 shows as 040680.
        found(ADDRESS, "LP562", PRINTER, -70);
        found(ADDRESS, "LP562", PRINTER, -52);
        found(OTHER, OTHER, PRINTER, -80);
        found("00:11:22:33:44:77", "Headset", HEADSET, -40);
        assertEquals(Arrays.asList("LP562(RSSI:-52,TYPE:040680) " + ADDRESS, "BT(RSSI:-80,TYPE:040680) " + OTHER), rows(list));
        // The system ends a round of discovery; the search starts the next.
        adapter.cancelDiscovery();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        AppDriver.waitFor("next round", adapter::isDiscovering);

        AppDriver.click(screen, R.id.btnStopSearch);
        AppDriver.waitFor("search stopped", () -> search.getVisibility() == View.VISIBLE);
        // With the search stopped, a newly reported printer is not added and the count stays 2.
        // Pressing search clears the list to 0 before discovery restarts, and a report after that
        // adds one row.
        found("00:11:22:33:44:88", "LP562", PRINTER, -60);
        assertEquals(2, list.getAdapter().getCount());
        AppDriver.click(screen, R.id.btnSearchPrinter);
        assertEquals(0, list.getAdapter().getCount());
        AppDriver.waitFor("search again", () -> stop.getVisibility() == View.VISIBLE);
        found(ADDRESS, "LP562", PRINTER, -60);
        assertEquals(1, list.getAdapter().getCount());

        // Clicking row 0 picks ADDRESS and finishes the screen. Once it is destroyed the search
        // button shows again, and resuming main shows "BTSPP: " plus the address under the
        // selected-printer label.
        list.performItemClick(null, 0, 0);
        assertTrue(screen.isFinishing());
        select.destroy();
        AppDriver.waitFor("search ended", () -> search.getVisibility() == View.VISIBLE);
        AppDriver.resume(main);
        assertEquals(main.getString(R.string.selected_printer) + ":\nBTSPP: " + ADDRESS,
                ((TextView) main.findViewById(R.id.tvPort)).getText().toString());
    }

    @Test
    public void discoveryStartedRightAfterStopGoesOn() {
        // Both kinds of discoverer are started, stopped and started again at once. A device
        // reported after that must still reach both listeners, the SPP one recording the address
        // and the plain one the name, and both must still report that they are discovering.
        DSBTSPPPrinterDiscover discover = new DSBTSPPPrinterDiscover(RuntimeEnvironment.getApplication());
        DSBTDiscover plain = new DSBTDiscover(RuntimeEnvironment.getApplication());
        List<String> got = new ArrayList<>();
        discover.setOnPrinterDiscoveredListener(d -> got.add(d.bluetoothAddress));
        plain.setOnPrinterDiscoveredListener(d -> got.add(d.bluetoothName));
        discover.startDiscover();
        plain.startDiscover();
        discover.stopDiscover();
        plain.stopDiscover();
        discover.startDiscover();
        plain.startDiscover();
        found(ADDRESS, "LP562", PRINTER, -60);
        assertEquals(Arrays.asList(ADDRESS, "LP562"), got);
        assertTrue(discover.isDiscovering() && plain.isDiscovering());
        discover.stopDiscover();
        plain.stopDiscover();
    }

    @Test
    public void printsSelfTestPage() {
        // Selecting the BTSPP port before main starts makes main's jobs connect through the bridge
        // to ADDRESS.
        AppDriver.select(AppDriver.port(PortParam.PortType_BTSPP, ADDRESS));
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonPrintSelfTestPage);
        AppDriver.waitText(main.findViewById(R.id.tvInfo), main.getString(R.string.runnable_send_data_success));
        // the communication test's frame, then the command
        AppDriver.waitFor("the command at the printer", () -> printer.received().length == 12 + 8 + 2);
        // ISO-8859-1 maps each byte to one char, so the ten bytes after the first 12 compare one
        // to one with "DEVICE??", 0x12 and 'T'.
        byte[] got = printer.received();
        assertEquals("DEVICE??\u0012T", new String(got, 12, got.length - 12, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void readsParameters() {
        AppDriver.select(AppDriver.port(PortParam.PortType_BTSPP, ADDRESS));
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonReadPrinterParam);
        // The read job shows its result in tvInfo of the latest alert dialog, not on main;
        // waitText waits for the read-success message and returns the text.
        TextView dialog = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvInfo);
        String text = AppDriver.waitText(dialog, main.getString(R.string.runnable_readed_param));
        // VERSION must match the printer's "Printer Parameters" table, and the last five bytes
        // sent must be 1F 28 50 00 00, the same read frame the LP562 screens send.
        assertTrue(text, text.contains(":\n\nVERSION:" + printer.params().get("Printer Parameters").get("VERSION") + "\n"));
        byte[] got = printer.received();
        assertArrayEquals(new byte[]{0x1F, 0x28, 0x50, 0x00, 0x00}, Arrays.copyOfRange(got, got.length - 5, got.length));
    }

    @Test
    public void downloadsFirmware() {
        byte[] image = AppDriver.firmware(8192, 8192);
        AppDriver.select(AppDriver.port(PortParam.PortType_BTSPP, ADDRESS));
        FirmwareDownloadActivity screen = AppDriver.firmwareScreen(image);
        TextView info = screen.findViewById(R.id.tvInfo);
        AppDriver.click(screen, R.id.buttonDownloadPrinterFirmware);
        String done = ": " + screen.getString(R.string.runnable_download_firmware_with_cmd_success);
        // The download plus ten three-byte 10 04 01 frames gets up to 30 s, the longest wait in
        // this class.
        AppDriver.waitFor("the download and ten 10 04 01", 30000, () -> info.getText().toString().endsWith(done));
        assertArrayEquals(image, printer.firmware());
        byte[] got = printer.received();
        // 6 + 8192 + 10 * 3 = 8228 bytes reach the printer; printer.firmware() must still equal
        // the image alone.
        assertEquals(6 + 8192 + 10 * 3, got.length);
        assertArrayEquals(new byte[]{0x10, 0x04, 0x01}, Arrays.copyOfRange(got, got.length - 3, got.length));
    }

    @Test
    public void failedConnectionSaysSo() throws Exception {
        // From here on the bridge fails each connection with this IOException. Both the self-test
        // and the firmware download must then show the connect-failed string followed by ADDRESS,
        // and nothing reaches the printer.
        bridge.refuse(new IOException("read failed, socket might closed or timeout, read ret: -1"));
        String failed = RuntimeEnvironment.getApplication().getString(R.string.runnable_connect_bluetooth_printer_failed) + ADDRESS;
        AppDriver.select(AppDriver.port(PortParam.PortType_BTSPP, ADDRESS));
        PrinterFunctionActivity main = AppDriver.start();
        AppDriver.click(main, R.id.buttonPrintSelfTestPage);
        AppDriver.waitText(main.findViewById(R.id.tvInfo), failed);
        FirmwareDownloadActivity screen = AppDriver.firmwareScreen(AppDriver.firmware(4096, 4096));
        AppDriver.click(screen, R.id.buttonDownloadPrinterFirmware);
        AppDriver.waitText(screen.findViewById(R.id.tvInfo), failed);
        assertEquals(0, printer.received().length);
    }

    /** A BLE printer (DSBTBLEClientIO; no job opens one yet) whose stack keeps refusing the write. */
    @Test
    public void bleWriteThatTheStackKeepsRefusingFails() throws Exception {
        // Connecting to OTHER runs the interceptor, which offers one service with one
        // characteristic, allows its notifications, answers characteristic writes with result 1
        // and reports the connection. Open must succeed within 5000 ms.
        DSBTBLEClientIO io = DSBTBLEClientIO.DSBTBLEClientIOFactory.newBLEPrinterIO();
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("e7810a71-73ae-499d-8c15-faa9aef0c3f2"), 0);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString("bef8d6c9-9c21-4c9e-b632-bd58c1009f9f"), 0, 0);
        service.addCharacteristic(data);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(OTHER)).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(data);
            shadowOf(gatt).setWriteCharacteristicResult(1);
            shadowOf(gatt).notifyConnection(OTHER);
        });
        assertTrue(io.Open(OTHER, 5000));
        // Write runs on its own thread under a FutureTask, so a write that never returns fails at
        // the 5 s get timeout instead of hanging the test. The expected result is -1, and the
        // finally block closes the IO either way.
        FutureTask<Integer> write = new FutureTask<>(() -> io.Write(new byte[]{0x12, 'T'}, 0, 2));
        new Thread(write).start();
        try {
            assertEquals(-1, (int) write.get(5, TimeUnit.SECONDS));
        } finally {
            io.Close();
        }
    }

    /** Reports a device as the system does when discovery finds it. */
    private static void found(String address, String name, int bluetoothClass, int rssi) {
        // The name, the classic type and the class are set on the device's shadow before
        // ACTION_FOUND goes out; the extras carry the name and the RSSI as a short. idle lets the
        // receivers run before the caller asserts.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(device).setBluetoothClass(new BluetoothClass(bluetoothClass));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_NAME, name)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
        AppDriver.idle();
    }

    /** Each row's name line and address line, as the list shows them. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView builds a fresh row for each position; each entry joins
            // the name line and the address line with one space.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tvPrinterDeviceName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tvPrinterDeviceAddress)).getText());
        }
        return rows;
    }
}
