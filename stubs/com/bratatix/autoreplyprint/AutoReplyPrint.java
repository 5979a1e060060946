/*
 * STAND-IN: this is not the maker's native printing SDK. That SDK (a native library reached
 * through JNA on the device) cannot be had, so this class takes its place. It gives only the
 * members this app calls, with the same shapes (Pointer handles, WString text, LongByReference
 * outs), and does the work in plain Java with the project's own printer classes:
 * ports are com.lvrenyang.dscomio.DSCOMIO / com.lvrenyang.dsio.DSUSBClientIO, auto-reply mode
 * runs through com.lvrenyang.dsprint.DSAutoReplyProto (as DSPrinterConnector does), and the
 * commands go out through com.lvrenyang.dsprint.DSPos and DSLabelJPL.
 * A handle is new Pointer(id), where id is a key into a registry of open ports held here; it is
 * never dereferenced. Pointer.NULL stands for failure.
 */
package com.bratatix.autoreplyprint;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.bratatix.tools.printersetting.activitys.MyApplication;
import com.lvrenyang.dscomio.DSCOMIO;
import com.lvrenyang.dsio.DSIO;
import com.lvrenyang.dsio.DSIOCommonInterface;
import com.lvrenyang.dsio.DSUSBClientIO;
import com.lvrenyang.dsprint.DSAutoReplyProto;
import com.lvrenyang.dsprint.DSLabelJPL;
import com.lvrenyang.dsprint.DSPos;
import com.lvrenyang.dsprint.DSUSBPrinterDevice;
import com.lvrenyang.dsprint.DSUSBPrinterDiscover;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.LongByReference;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Used as AutoReplyPrint.INSTANCE.CP_...(handle, ...), like a JNA library instance. No member
 * throws: failures are logged and reported through the return value, as a native call would.
 */
public final class AutoReplyPrint {

    public static final AutoReplyPrint INSTANCE = new AutoReplyPrint();

    private static final String TAG = "AutoReplyPrint";

    /**
     * How long after the last auto-reply packet (status or info) the connection still counts as
     * valid. The printer's reporting interval is not documented in this project, so this is a
     * judgement: several seconds of silence from a printer in auto-reply mode means it is gone.
     */
    private static final long CONNECTION_VALID_WINDOW_MS = 5000;

    /** Open ports by handle value. A port stays here until CP_Port_Close, even if its IO drops. */
    private final Map<Long, Port> ports = new ConcurrentHashMap<Long, Port>();
    private final AtomicLong nextHandle = new AtomicLong(1);

    private AutoReplyPrint() {
    }

    /**
     * One opened port: the transport IO plus, in auto-reply mode, the protocol layer that the IO
     * feeds. As a DSIOCommonInterface it writes straight to the IO; in auto-reply mode it reads
     * from the protocol layer's queue (status packets already taken out), otherwise from the IO.
     */
    private static final class Port implements DSIOCommonInterface {
        final DSIO io;
        /** null when the port was opened without auto-reply mode. */
        final DSAutoReplyProto proto;
        private int printPageCounter = 0;

        Port(DSIO io, DSAutoReplyProto proto) {
            this.io = io;
            this.proto = proto;
        }

        /** Ticket ids cycle 1..9, 0, the way DSPrinterConnector numbers its pages. */
        synchronized int nextTicketNumber() {
            return Math.abs(++printPageCounter) % 10;
        }

        /*
         * The protocol stays hooked to the IO: unhooking it could race the IO's read thread, and
         * a closed IO delivers nothing more anyway.
         */
        void close() {
            io.Close();
        }

        /**
         * In auto-reply mode every received byte is also left in the IO's own buffer, which
         * nobody reads; the protocol layer has its own copy, so that buffer is dropped.
         */
        private void dropRawCopy() {
            if (proto != null) {
                io.SkipAvailable();
            }
        }

        @Override
        public boolean IsOpened() {
            return io.IsOpened();
        }

        @Override
        public int Write(byte[] buffer, int offset, int len) {
            return io.Write(buffer, offset, len);
        }

        /**
         * Same contract as DSIO.Read: up to max_len bytes within timeout_ms, -1 if the port
         * closes while waiting.
         */
        @Override
        public int Read(byte[] buffer, int offset, int max_len, int timeout_ms) {
            if (proto == null) {
                return io.Read(buffer, offset, max_len, timeout_ms);
            }
            dropRawCopy();
            long begin = System.currentTimeMillis();
            int total = 0;
            while (System.currentTimeMillis() - begin < timeout_ms && total < max_len) {
                if (!io.IsOpened()) {
                    return -1;
                }
                if (proto.Available() > 0) {
                    total += proto.Read(buffer, offset + total, max_len - total);
                } else {
                    sleep1();
                }
            }
            return total;
        }

        /**
         * Same contract as DSIO.Peek. The protocol queue can only be peeked from its head, so this
         * waits until max_len bytes are queued (or the time is up) and then copies them once.
         */
        @Override
        public int Peek(byte[] buffer, int offset, int max_len, int timeout_ms) {
            if (proto == null) {
                return io.Peek(buffer, offset, max_len, timeout_ms);
            }
            long begin = System.currentTimeMillis();
            while (System.currentTimeMillis() - begin < timeout_ms && proto.Available() < max_len) {
                if (!io.IsOpened()) {
                    return -1;
                }
                sleep1();
            }
            if (timeout_ms <= 0 || max_len <= 0) {
                return 0;
            }
            return proto.Peek(buffer, offset, max_len);
        }

        @Override
        public void SkipAvailable(int num) {
            if (proto == null) {
                io.SkipAvailable(num);
            } else {
                dropRawCopy();
                proto.SkipAvailable(num);
            }
        }

        @Override
        public void SkipAvailable() {
            if (proto == null) {
                io.SkipAvailable();
            } else {
                dropRawCopy();
                proto.SkipAvailable();
            }
        }

        @Override
        public int Available() {
            return proto == null ? io.Available() : proto.Available();
        }

        private static void sleep1() {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // ------------------------------------------------------------------ handles

    private Port port(Pointer handle) {
        if (handle == null) {
            return null;
        }
        return ports.get(Pointer.nativeValue(handle));
    }

    /** The port behind handle if it is registered and its IO is open, else null. */
    private Port openPort(Pointer handle) {
        Port p = port(handle);
        return (p != null && p.io.IsOpened()) ? p : null;
    }

    /**
     * Takes an IO that has just been opened. In auto-reply mode it runs the protocol start-up on
     * it first, as DSPrinterConnector does, and closes the IO again if that fails.
     */
    private Pointer register(DSIO io, int autoReplyMode) {
        DSAutoReplyProto proto = null;
        if (autoReplyMode != 0) {
            proto = new DSAutoReplyProto();
            if (!proto.PortInitialize(io)) {
                Log.e(TAG, "auto-reply mode could not be started on " + io.getClass().getSimpleName());
                io.Close();
                return Pointer.NULL;
            }
        }
        long id = nextHandle.getAndIncrement();
        ports.put(id, new Port(io, proto));
        return new Pointer(id);
    }

    // ------------------------------------------------------------------ ports

    /**
     * Opens a serial port with DSCOMIO. DSCOMIO takes only path and baud rate, so only the framing
     * it gives (8 data bits, no parity, 1 stop bit, no flow control: 8, 0, 1, 0) is accepted;
     * any other framing is refused rather than silently not applied.
     */
    public Pointer CP_Port_OpenCom(String name, int baudrate, int dataBits, int parity, int stopBits,
                                   int flowControl, int autoReplyMode) {
        if (name == null || name.isEmpty() || baudrate <= 0) {
            Log.e(TAG, "CP_Port_OpenCom: bad path or baud rate");
            return Pointer.NULL;
        }
        if (dataBits != 8 || parity != 0 || stopBits != 1 || flowControl != 0) {
            Log.e(TAG, String.format("CP_Port_OpenCom: framing %d/%d/%d/%d not supported, only 8/0/1/0",
                    dataBits, parity, stopBits, flowControl));
            return Pointer.NULL;
        }
        try {
            DSCOMIO com = new DSCOMIO();
            if (!com.Open(name, baudrate) || !com.IsOpened()) {
                com.Close();
                return Pointer.NULL;
            }
            return register(com, autoReplyMode);
        } catch (RuntimeException e) {
            Log.e(TAG, "CP_Port_OpenCom", e);
            return Pointer.NULL;
        }
    }

    /**
     * Opens the attached USB device whose DSUSBPrinterDevice.getVidPidString() equals the given
     * string ("VID:0x067B,PID:0x2303"), the same way PrinterFunctionRunnable opens USB: ask for
     * permission if it is missing, then DSUSBClientIO.Open.
     */
    public Pointer CP_Port_OpenUsb(String name, int autoReplyMode) {
        if (name == null || name.trim().isEmpty()) {
            return Pointer.NULL;
        }
        try {
            Context context = MyApplication.getInstance();
            if (context == null) {
                Log.e(TAG, "CP_Port_OpenUsb: no application context");
                return Pointer.NULL;
            }
            UsbDevice device = findUsbDevice(context, name.trim());
            if (device == null) {
                Log.e(TAG, "CP_Port_OpenUsb: no USB device " + name);
                return Pointer.NULL;
            }
            if (!DSUSBClientIO.CheckUsbDevicePermission(device, context)) {
                DSUSBClientIO.RequestUsbDevicePermission(device, context);
            }
            DSUSBClientIO usb = new DSUSBClientIO();
            if (!usb.Open(device, context)) {
                usb.Close();
                return Pointer.NULL;
            }
            return register(usb, autoReplyMode);
        } catch (RuntimeException e) {
            Log.e(TAG, "CP_Port_OpenUsb", e);
            return Pointer.NULL;
        }
    }

    /** Printer-class and PL2303 devices are searched first (the list the app offers), then all. */
    private static UsbDevice findUsbDevice(Context context, String vidPid) {
        UsbDevice device = findUsbDevice(DSUSBPrinterDiscover.GetUsbPrinterAndPL2303DeviceList(context), vidPid);
        if (device == null) {
            device = findUsbDevice(DSUSBPrinterDiscover.GetUsbDeviceList(context), vidPid);
        }
        return device;
    }

    private static UsbDevice findUsbDevice(List<UsbDevice> devices, String vidPid) {
        for (UsbDevice device : devices) {
            if (new DSUSBPrinterDevice(device).getVidPidString().equalsIgnoreCase(vidPid)) {
                return device;
            }
        }
        return null;
    }

    /** False for Pointer.NULL, unknown or closed handles, and ports whose IO has dropped. */
    public boolean CP_Port_IsOpened(Pointer handle) {
        return openPort(handle) != null;
    }

    /** Closes the IO and forgets the handle. Returns false if the handle was not registered. */
    public boolean CP_Port_Close(Pointer handle) {
        if (handle == null) {
            return false;
        }
        Port p = ports.remove(Pointer.nativeValue(handle));
        if (p == null) {
            return false;
        }
        try {
            p.close();
        } catch (RuntimeException e) {
            Log.e(TAG, "CP_Port_Close", e);
        }
        return true;
    }

    /**
     * Auto-reply ports: open, and a status or info packet arrived within
     * CONNECTION_VALID_WINDOW_MS. Ports without auto-reply mode hear nothing from the printer on
     * their own, so for them the open state of the IO is all that can be told.
     */
    public boolean CP_Port_IsConnectionValid(Pointer handle) {
        Port p = openPort(handle);
        if (p == null) {
            return false;
        }
        if (p.proto == null) {
            return true;
        }
        long lastHeard = Math.max(p.proto.GetPrinterStatus().timestampMs, p.proto.GetPrinterInfo().timestampMs);
        return lastHeard != 0 && System.currentTimeMillis() - lastHeard <= CONNECTION_VALID_WINDOW_MS;
    }

    // ------------------------------------------------------------------ commands

    /** DSPos.SetMultiByteMode on the port; true if the command was written. */
    public boolean CP_Pos_SetMultiByteMode(Pointer handle) {
        Port p = openPort(handle);
        if (p == null) {
            return false;
        }
        try {
            return DSPos.SetMultiByteMode(p);
        } catch (RuntimeException e) {
            Log.e(TAG, "CP_Pos_SetMultiByteMode", e);
            return false;
        }
    }

    /** DSPos.SetMultiByteEncoding on the port (0 GBK, 1 UTF-8, ...); true if written. */
    public boolean CP_Pos_SetMultiByteEncoding(Pointer handle, int encoding) {
        Port p = openPort(handle);
        if (p == null) {
            return false;
        }
        try {
            return DSPos.SetMultiByteEncoding(p, encoding);
        } catch (RuntimeException e) {
            Log.e(TAG, "CP_Pos_SetMultiByteEncoding", e);
            return false;
        }
    }

    /**
     * DSLabelJPL.PageBegin on the port, the five numbers handed on in the same order (the app's
     * twin method on a DSIO makes the same call with the same numbers); true if written.
     */
    public boolean CP_Label_PageBegin(Pointer handle, int x, int y, int width, int height, int rotation) {
        Port p = openPort(handle);
        if (p == null) {
            return false;
        }
        try {
            return DSLabelJPL.PageBegin(p, x, y, width, height, rotation);
        } catch (RuntimeException e) {
            Log.e(TAG, "CP_Label_PageBegin", e);
            return false;
        }
    }

    /** DSLabelJPL.DrawGBKText on the port with the WString's text; true if written. */
    public boolean CP_Label_DrawTextInGBK(Pointer handle, int x, int y, int font, int style, WString str) {
        Port p = openPort(handle);
        if (p == null || str == null) {
            return false;
        }
        try {
            return DSLabelJPL.DrawGBKText(p, x, y, font, style, str.toString());
        } catch (RuntimeException e) {
            Log.e(TAG, "CP_Label_DrawTextInGBK", e);
            return false;
        }
    }

    /** DSLabelJPL.PagePrint on the port; true if written. */
    public boolean CP_Label_PagePrint(Pointer handle, int copies) {
        Port p = openPort(handle);
        if (p == null) {
            return false;
        }
        try {
            return DSLabelJPL.PagePrint(p, copies);
        } catch (RuntimeException e) {
            Log.e(TAG, "CP_Label_PagePrint", e);
            return false;
        }
    }

    /**
     * DSPos.QueryPrintResult on the port with the port's next ticket number: true only if the
     * printer reports that ticket printed within timeoutMs.
     */
    public boolean CP_Pos_QueryPrintResult(Pointer handle, int timeoutMs) {
        Port p = openPort(handle);
        if (p == null) {
            return false;
        }
        try {
            return DSPos.QueryPrintResult(p, p.nextTicketNumber(), timeoutMs);
        } catch (RuntimeException e) {
            Log.e(TAG, "CP_Pos_QueryPrintResult", e);
            return false;
        }
    }

    // ------------------------------------------------------------------ status

    /**
     * Fills the last status the auto-reply protocol heard: status = printerErrorStatus,
     * statusEx = printerInfoStatus, statusEx2 = 0 (the protocol has no third word). False, with
     * nothing filled, when the port is not open or no status packet has arrived (always so for
     * ports opened without auto-reply mode).
     */
    public boolean CP_Printer_GetPrinterStatusInfo(Pointer handle, LongByReference status,
                                                   LongByReference statusEx, LongByReference statusEx2) {
        Port p = openPort(handle);
        if (p == null || p.proto == null) {
            return false;
        }
        DSAutoReplyProto.AutoReplyModePrinterStatus s = p.proto.GetPrinterStatus();
        if (s.timestampMs == 0) {
            return false;
        }
        if (status != null) {
            status.setValue(s.printerErrorStatus);
        }
        if (statusEx != null) {
            statusEx.setValue(s.printerInfoStatus);
        }
        if (statusEx2 != null) {
            statusEx2.setValue(0);
        }
        return true;
    }
}
