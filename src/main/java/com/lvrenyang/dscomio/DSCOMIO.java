package com.lvrenyang.dscomio;

import android.util.Log;

import com.lvrenyang.dsio.DSIO;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * Serial port (tty device) IO: raw 8N1, no flow control. Reads poll with VMIN 0 / VTIME 1, so a
 * BaseRead returns after at most 100 ms.
 */
public class DSCOMIO extends DSIO {
	private final static String TAG = "DSCOMIO";

	// libc is loaded on first use of CLib.INSTANCE, not when DSCOMIO is constructed.
	private interface CLib extends Library {
		CLib INSTANCE = Native.load("c", CLib.class);

		int open(String path, int flags);
		int close(int fd);
		NativeLong read(int fd, byte[] buf, NativeLong count);
		NativeLong write(int fd, byte[] buf, NativeLong count);
		int tcgetattr(int fd, byte[] termios);
		int tcsetattr(int fd, int optional_actions, byte[] termios);
		void cfmakeraw(byte[] termios);
		int cfsetispeed(byte[] termios, int speed);
		int cfsetospeed(byte[] termios, int speed);
	}

	private static final int O_RDWR = 02;
	private static final int O_NOCTTY = 0400;
	private static final int TCSANOW = 0;
	private static final int TCSADRAIN = 1;
	private static final int EINTR = 4;
	private static final int EAGAIN = 11;

	// struct termios: c_iflag at 0, c_cflag at 8, c_cc at 17 (kernel and glibc layouts agree).
	private static final int TERMIOS_SIZE = 64;
	private static final int C_IFLAG = 0;
	private static final int C_CFLAG = 8;
	private static final int C_CC = 17;
	private static final int VTIME = 5;
	private static final int VMIN = 6;
	private static final int IXANY = 04000, IXOFF = 010000;
	private static final int CSTOPB = 0100, CREAD = 0200, PARENB = 0400, CLOCAL = 04000, CRTSCTS = 020000000000;

	// Bxxx: the rates up to 38400 are 1..15, the higher ones CBAUDEX (010000) | 1..15.
	private static final int[] RATES_LOW = {50, 75, 110, 134, 150, 200, 300, 600, 1200, 1800, 2400, 4800, 9600, 19200, 38400};
	private static final int[] RATES_HIGH = {57600, 115200, 230400, 460800, 500000, 576000, 921600, 1000000, 1152000, 1500000, 2000000, 2500000, 3000000, 3500000, 4000000};

	private volatile int fd = -1;

	private static int BaudrateToSpeed(int baudrate)
	{
		for (int i = 0; i < RATES_LOW.length; ++i)
			if (RATES_LOW[i] == baudrate) return i + 1;
		for (int i = 0; i < RATES_HIGH.length; ++i)
			if (RATES_HIGH[i] == baudrate) return 010000 | (i + 1);
		return -1;
	}

	private static int GetInt(byte[] b, int off)
	{
		return ByteBuffer.wrap(b).order(ByteOrder.nativeOrder()).getInt(off);
	}

	private static void PutInt(byte[] b, int off, int v)
	{
		ByteBuffer.wrap(b).order(ByteOrder.nativeOrder()).putInt(off, v);
	}

	private static boolean Configure(int fd, int baudrate, int when)
	{
		int speed = BaudrateToSpeed(baudrate);
		if (speed < 0) {
			Log.e(TAG, "Unsupported baudrate " + baudrate);
			return false;
		}
		byte[] t = new byte[TERMIOS_SIZE];
		CLib c = CLib.INSTANCE;
		if (c.tcgetattr(fd, t) != 0) return false;
		c.cfmakeraw(t);
		PutInt(t, C_IFLAG, GetInt(t, C_IFLAG) & ~(IXOFF | IXANY));
		PutInt(t, C_CFLAG, (GetInt(t, C_CFLAG) | CLOCAL | CREAD) & ~(CRTSCTS | CSTOPB | PARENB));
		t[C_CC + VMIN] = 0;
		t[C_CC + VTIME] = 1;
		if (c.cfsetispeed(t, speed) != 0 || c.cfsetospeed(t, speed) != 0) return false;
		return c.tcsetattr(fd, when, t) == 0;
	}

	/**
	 * Opens the tty at path with the given baudrate and starts the read thread. Returns false if
	 * already open, the device cannot be opened or configured, or the baudrate has no Bxxx value.
	 */
	public synchronized boolean Open(String path, int baudrate)
	{
		try {
			if (IsOpened()) throw new Exception("Already Opened");
			if (null == path) throw new Exception("Invalid Parameters. path can't be null.");

			int h = CLib.INSTANCE.open(path, O_RDWR | O_NOCTTY);
			if (h < 0) throw new Exception("Open " + path + " failed, errno " + Native.getLastError());
			if (!Configure(h, baudrate, TCSANOW)) {
				CLib.INSTANCE.close(h);
				throw new Exception("Configure " + path + " at " + baudrate + " failed");
			}
			fd = h;
			Log.i(TAG, "Opened " + path);
			StartReadThread();
		} catch (Throwable t) {
			Log.e(TAG, t.toString());
		}
		return IsOpened();
	}

	/**
	 * Changes the speed of the open port once pending output has been sent.
	 */
	public synchronized boolean SetBaudrate(int baudrate)
	{
		try {
			return IsOpened() && Configure(fd, baudrate, TCSADRAIN);
		} catch (Throwable t) {
			Log.e(TAG, t.toString());
			return false;
		}
	}

	@Override
	public boolean IsOpened()
	{
		return fd >= 0;
	}

	/**
	 * Synchronized with BaseRead, so the fd is not closed (and its number reused) while a read on
	 * it is still pending.
	 */
	@Override
	protected synchronized void BaseClose()
	{
		if (fd >= 0) {
			try {
				CLib.INSTANCE.close(fd);
			} catch (Throwable t) {
				Log.e(TAG, t.toString());
			}
			fd = -1;
			Log.i(TAG, "Closed");
		}
	}

	/**
	 * Waits at most 100 ms (VTIME) whatever timeout_ms is. Returns 0 when nothing arrived, -1 when
	 * closed or on error.
	 */
	@Override
	protected synchronized int BaseRead(byte[] buffer, int offset, int max_len, int timeout_ms)
	{
		if (!IsOpened()) return -1;
		try {
			byte[] tmp = new byte[max_len];
			int n = CLib.INSTANCE.read(fd, tmp, new NativeLong(max_len)).intValue();
			if (n < 0) {
				int err = Native.getLastError();
				return (err == EINTR || err == EAGAIN) ? 0 : -1;
			}
			if (n > 0) {
				System.arraycopy(tmp, 0, buffer, offset, n);
				String str = "Recv: ";
				for (int i = 0; i < n; i++) str += String.format(Locale.CHINA, "%02X ", 0xff & buffer[offset + i]);
				LogMessageToFile(str);
			}
			return n;
		} catch (Throwable t) {
			Log.e(TAG, t.toString());
			return -1;
		}
	}

	/**
	 * Returns len once every byte has been handed to the driver, or -1 when closed or on error.
	 */
	@Override
	public int Write(byte[] buffer, int offset, int len)
	{
		int h = fd;
		if (h < 0) return -1;
		try {
			int written = 0;
			while (written < len) {
				byte[] tmp = new byte[len - written];
				System.arraycopy(buffer, offset + written, tmp, 0, tmp.length);
				int n = CLib.INSTANCE.write(h, tmp, new NativeLong(tmp.length)).intValue();
				if (n < 0) {
					int err = Native.getLastError();
					if (err == EINTR || err == EAGAIN) continue;
					throw new Exception("Write failed, errno " + err);
				}
				written += n;
			}
			return len;
		} catch (Throwable t) {
			Log.e(TAG, t.toString());
			return -1;
		}
	}
}
