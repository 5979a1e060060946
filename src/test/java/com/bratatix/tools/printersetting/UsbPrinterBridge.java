package com.bratatix.tools.printersetting;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.PrinterStandIn;

/**
 * The USB host for tests, on Robolectric's USB shadows. attach() lists a printer-class device
 * (interface class 7, subclass 1, bulk OUT 0x01, bulk IN 0x81) in ShadowUsbManager. This connection
 * shadow hands OUT bulk transfers to the printer stand-in's stream core and answers IN ones from its
 * replies (Robolectric's own writes IN transfers to its outgoing stream too, and writeIncomingData
 * reaches only UsbRequests, which the code does not use). Host adds what Android does: openDevice
 * refuses a device without the app's permission, the serial number is told only with it, and
 * permission requests are recorded (no user answers them).
 * Use: @Config(shadows = {UsbPrinterBridge.class, UsbPrinterBridge.Host.class}).
 */
@Implements(UsbDeviceConnection.class)
public class UsbPrinterBridge extends ShadowUsbDeviceConnection {
    public static final String NAME = "/dev/bus/usb/001/002", MANUFACTURER = "Stand-in", PRODUCT = "USB Printer",
            SERIAL = "SN0001";
    public static final int VID = 0x1234, PID = 0x5678;
    /** The PendingIntents of the permission requests made so far. */
    public static final List<PendingIntent> requests = new ArrayList<>();
    private static PrinterStandIn printer;
    private final LinkedBlockingQueue<Byte> replies = new LinkedBlockingQueue<>();

    /** Attaches the printer device, behind which standIn answers; granted: the app holds its permission. */
    public static void attach(PrinterStandIn standIn, boolean granted) {
        printer = standIn;
        requests.clear();
        UsbInterface printerClass = new UsbInterface(0, 0, "Printer", 7, 1, 2);
        printerClass.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0xC0, 50);
        configuration.setInterfaces(new Parcelable[]{printerClass});
        UsbDevice[] device = new UsbDevice[1];
        device[0] = new UsbDevice.Builder(NAME, VID, PID, 0, 0, 0, MANUFACTURER, PRODUCT, "1.00",
                new UsbConfiguration[]{configuration}, SERIAL, false, false, false, false, false).build(new IUsbSerialReader() {
            @Override
            public String getSerial(String packageName) {
                if (!usbManager().hasPermission(device[0])) {
                    throw new SecurityException("User has not given permission to device " + NAME);
                }
                return SERIAL;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });
        shadowOf(usbManager()).addOrUpdateUsbDevice(device[0], granted);
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            for (byte b : printer.onStream(Arrays.copyOfRange(buffer, offset, offset + length))) {
                replies.add(b);
            }
            return length;
        }
        int n = 0;
        try {
            for (Byte b = replies.poll(timeout, TimeUnit.MILLISECONDS); b != null; b = n < length ? replies.poll() : null) {
                buffer[offset + n++] = b;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return n > 0 ? n : -1;
    }

    @Implements(UsbManager.class)
    public static class Host extends ShadowUsbManager {
        @Implementation
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            if (!hasPermission(device)) {
                throw new SecurityException("User has not given permission to device " + device.getDeviceName());
            }
            return super.openDevice(device);
        }

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            requests.add(pi);
        }
    }
}
