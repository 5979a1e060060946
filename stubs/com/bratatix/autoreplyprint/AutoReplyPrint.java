/*
 * STAND-IN: this is not the maker's native printing SDK. That SDK (a native library reached
 * through JNA on the device) cannot be had, so this class takes its place. It gives only the
 * members this app calls, with the same shapes (Pointer handles, WString text, LongByReference
 * outs), and does the work with the project's own printer classes: a port is a
 * com.lvrenyang.dsprint.DSPrinterConnector, which opens DSCOMIO or DSUSBClientIO in auto-reply
 * mode through DSAutoReplyProto (the mode that the app's calls ask for), and the commands go out
 * through DSPos and DSLabelJPL.
 * A handle is new Pointer(id), where id is a key into the open ports held here; it is never
 * dereferenced. Pointer.NULL stands for failure.
 */
package com.bratatix.autoreplyprint;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.bratatix.tools.printersetting.activitys.MyApplication;
import com.lvrenyang.dsio.DSUSBClientIO;
import com.lvrenyang.dsprint.DSAutoReplyProto;
import com.lvrenyang.dsprint.DSLabelJPL;
import com.lvrenyang.dsprint.DSPos;
import com.lvrenyang.dsprint.DSPrinterConnector;
import com.lvrenyang.dsprint.DSUSBPrinterDevice;
import com.lvrenyang.dsprint.DSUSBPrinterDiscover;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.LongByReference;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** Used as AutoReplyPrint.INSTANCE.CP_...(handle, ...), like a JNA library instance. */
public final class AutoReplyPrint {

    public static final AutoReplyPrint INSTANCE = new AutoReplyPrint();

    /**
     * How long after the last auto-reply packet (status or info) the connection still counts as
     * valid: the printer reports its status about once a second while it is connected.
     */
    private static final long CONNECTION_VALID_WINDOW_MS = 5000;

    private final Map<Long, DSPrinterConnector> ports = new ConcurrentHashMap<Long, DSPrinterConnector>();
    private final AtomicLong nextHandle = new AtomicLong(1);
    /** Print-result tickets cycle 1..9, 0, as DSPrinterConnector numbers its pages. */
    private final AtomicInteger ticket = new AtomicInteger();

    private AutoReplyPrint() {
    }

    private Pointer register(DSPrinterConnector port, boolean connected) {
        if (!connected) {
            return Pointer.NULL;
        }
        long id = nextHandle.getAndIncrement();
        ports.put(id, port);
        return new Pointer(id);
    }

    /** The port behind handle if it is open, else null. */
    private DSPrinterConnector openPort(Pointer handle) {
        DSPrinterConnector port = handle == null ? null : ports.get(Pointer.nativeValue(handle));
        return port != null && port.IsOpened() ? port : null;
    }

    /** DSCOMIO sets 8 data bits, no parity, 1 stop bit and no flow control, as the app asks. */
    public Pointer CP_Port_OpenCom(String name, int baudrate, int dataBits, int parity, int stopBits,
                                   int flowControl, int autoReplyMode) {
        DSPrinterConnector port = new DSPrinterConnector();
        return register(port, port.ConnectCOMPrinter(name, baudrate));
    }

    /**
     * Opens the attached USB device whose DSUSBPrinterDevice.getVidPidString() is name, the way
     * PrinterFunctionRunnable opens USB: ask for permission if it is missing, then open.
     */
    public Pointer CP_Port_OpenUsb(String name, int autoReplyMode) {
        Context context = MyApplication.getInstance();
        for (UsbDevice device : DSUSBPrinterDiscover.GetUsbPrinterAndPL2303DeviceList(context)) {
            if (new DSUSBPrinterDevice(device).getVidPidString().equals(name)) {
                if (!DSUSBClientIO.CheckUsbDevicePermission(device, context)) {
                    DSUSBClientIO.RequestUsbDevicePermission(device, context);
                }
                DSPrinterConnector port = new DSPrinterConnector();
                return register(port, port.ConnectUSBPrinter(device, context));
            }
        }
        return Pointer.NULL;
    }

    public boolean CP_Port_IsOpened(Pointer handle) {
        return openPort(handle) != null;
    }

    public boolean CP_Port_Close(Pointer handle) {
        DSPrinterConnector port = handle == null ? null : ports.remove(Pointer.nativeValue(handle));
        if (port == null) {
            return false;
        }
        port.DisconnectPrinter();
        return true;
    }

    /** Open, and a status or info packet arrived within CONNECTION_VALID_WINDOW_MS. */
    public boolean CP_Port_IsConnectionValid(Pointer handle) {
        DSPrinterConnector port = openPort(handle);
        if (port == null) {
            return false;
        }
        long lastHeard = Math.max(port.GetPrinterStatus().timestampMs, port.GetPrinterInfo().timestampMs);
        return lastHeard != 0 && System.currentTimeMillis() - lastHeard <= CONNECTION_VALID_WINDOW_MS;
    }

    public boolean CP_Pos_SetMultiByteMode(Pointer handle) {
        DSPrinterConnector port = openPort(handle);
        return port != null && DSPos.SetMultiByteMode(port);
    }

    /** 0 GBK, 1 UTF-8, ... as DSPos.SetMultiByteEncoding takes it. */
    public boolean CP_Pos_SetMultiByteEncoding(Pointer handle, int encoding) {
        DSPrinterConnector port = openPort(handle);
        return port != null && DSPos.SetMultiByteEncoding(port, encoding);
    }

    public boolean CP_Label_PageBegin(Pointer handle, int x, int y, int width, int height, int rotation) {
        DSPrinterConnector port = openPort(handle);
        return port != null && DSLabelJPL.PageBegin(port, x, y, width, height, rotation);
    }

    public boolean CP_Label_DrawTextInGBK(Pointer handle, int x, int y, int font, int style, WString str) {
        DSPrinterConnector port = openPort(handle);
        return port != null && DSLabelJPL.DrawGBKText(port, x, y, font, style, str.toString());
    }

    public boolean CP_Label_PagePrint(Pointer handle, int copies) {
        DSPrinterConnector port = openPort(handle);
        return port != null && DSLabelJPL.PagePrint(port, copies);
    }

    /** True only if the printer reports the next ticket printed within timeoutMs. */
    public boolean CP_Pos_QueryPrintResult(Pointer handle, int timeoutMs) {
        DSPrinterConnector port = openPort(handle);
        return port != null && DSPos.QueryPrintResult(port, Math.abs(ticket.incrementAndGet()) % 10, timeoutMs);
    }

    /**
     * The last status that the auto-reply protocol heard: status = error bits, statusEx = info
     * bits, statusEx2 = 0 (the protocol has no third word). False when the port is not open or
     * no status has arrived.
     */
    public boolean CP_Printer_GetPrinterStatusInfo(Pointer handle, LongByReference status,
                                                   LongByReference statusEx, LongByReference statusEx2) {
        DSPrinterConnector port = openPort(handle);
        if (port == null) {
            return false;
        }
        DSAutoReplyProto.AutoReplyModePrinterStatus s = port.GetPrinterStatus();
        if (s.timestampMs == 0) {
            return false;
        }
        status.setValue(s.printerErrorStatus);
        statusEx.setValue(s.printerInfoStatus);
        statusEx2.setValue(0);
        return true;
    }
}
