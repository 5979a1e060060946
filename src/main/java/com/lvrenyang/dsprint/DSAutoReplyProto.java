/*
 * Turns a printer byte stream into two outputs: auto-reply status packets and ordinary reply
 * bytes. Once registered as the port's receive callback by PortInitialize, OnReceived passes each
 * byte through AutoReplyHandlerPro. The handler either splits off an 8-byte packet or releases
 * ordinary bytes. Packets update the shared status and info records under autoReplyProtoLock, and
 * ordinary bytes are queued under rxLocker for Read, Peek and the Skip calls. PortInitialize turns
 * the mode on and, for up to six one-second attempts, waits until the printer echoes the app
 * checksum and reports a new enough protocol version.
 */
package com.lvrenyang.dsprint;

import android.util.Log;

import com.lvrenyang.dsio.DSBTSPPClientIO;
import com.lvrenyang.dsio.DSIO;
import com.lvrenyang.dsio.DSUSBClientIO;

import java.util.Arrays;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class DSAutoReplyProto
		implements DSIO.DSIODataReceivedCallBack {
	/**
	 * Wraps an error word and an info word, such as the two status fields of
	 * AutoReplyModePrinterStatus, and tests single bits of them.
	 */
	public static class AutoReplyModePrinterStatusHelper {
		private long error_status = 0;
		private long info_status = 0;

		public AutoReplyModePrinterStatusHelper(long error_status, long info_status) {
			this.error_status = error_status;
			this.info_status = info_status;
		}

		public long errorStatus() {
			return error_status;
		}

		public long infoStatus() {
			return info_status;
		}

		/**
		 * True when any error bit is set, including bits above those with named tests.
		 */
		public boolean ERROR_OCCURED() {
			return error_status != 0;
		}

		public boolean ERROR_CUTTER() {
			return (error_status & (1 << 0)) != 0;
		}

		public boolean ERROR_FLASH() {
			return (error_status & (1 << 1)) != 0;
		}

		public boolean ERROR_NOPAPER() {
			return (error_status & (1 << 2)) != 0;
		}

		public boolean ERROR_VOLTAGE() {
			return (error_status & (1 << 3)) != 0;
		}

		public boolean ERROR_MARKER() {
			return (error_status & (1 << 4)) != 0;
		}

		public boolean ERROR_ENGINE() {
			return (error_status & (1 << 5)) != 0;
		}

		public boolean ERROR_OVERHEAT() {
			return (error_status & (1 << 6)) != 0;
		}

		public boolean ERROR_COVERUP() {
			return (error_status & (1 << 7)) != 0;
		}

		/**
		 * Bit 8 is only ever filled by a code 0x06 packet, from bit 0 of its byte 2.
		 */
		public boolean ERROR_MOTOR() {
			return (error_status & (1 << 8)) != 0;
		}

		/**
		 * Bit 0 of the info word has no test here.
		 */
		public boolean INFO_LABELPAPER() {
			return (info_status & (1 << 1)) != 0;
		}

		public boolean INFO_LABELMODE() {
			return (info_status & (1 << 2)) != 0;
		}

		public boolean INFO_HAVEDATA() {
			return (info_status & (1 << 3)) != 0;
		}

		public boolean INFO_NOPAPERCANCELED() {
			return (info_status & (1 << 4)) != 0;
		}

		public boolean INFO_PAPERNOFETCH() {
			return (info_status & (1 << 5)) != 0;
		}

		public boolean INFO_PRINTIDLE() {
			return (info_status & (1 << 6)) != 0;
		}

		public boolean INFO_RECVIDLE() {
			return (info_status & (1 << 7)) != 0;
		}
	}

	/**
	 * Info record filled from code 0x01 packets; checkSumApp is the value this side computed in
	 * SetAutoReplyMode for the printer to echo.
	 */
	public static class AutoReplyModePrinterInfo {
		public long checkSumApp = 0;
		public long checkSumPrn = 0;
		public int widthMM = 0;
		public int heightMM = 0;
		public int dotsPerMM = 0;
		public long timestampMs = 0;
	}

	/**
	 * Status record filled from code 0x00 and 0x06 packets; timestampMs stays 0 until one of them
	 * arrives.
	 */
	public static class AutoReplyModePrinterStatus {
		public int headDegree = 0;
		public long printerErrorStatus = 0;
		public long printerInfoStatus = 0;
		public int protoVersion = 0;
		public long timestampMs = 0;
	}

	/**
	 * Per-byte packet splitter; partial packet bytes carry over between calls, so one instance
	 * must see the stream in order.
	 */
	public static class AutoReplyHandlerPro {
		private final byte[] packet_buf = new byte[8];
		private int packet_recvlen = 0;

		/**
		 * Checks whether count bytes at offset could start a packet: the first byte must be 0x53,
		 * and, when all 8 bytes are present, their XOR must be 0.
		 */
		private boolean CheckHead(byte[] buffer, int offset, int count) {
			if (count == 0) {
				return true;
			}
			if (count >= 1) {
				if (buffer[offset + 0] != 0x53) {
					return false;
				}
			}
			if (count >= 8) {
				byte sum = 0;
				for (int i = 0; i < 8; i++) {
					byte b = buffer[offset + i];
					sum ^= b;
				}
				if (sum != 0) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Drops bytes from the front, at least one, until the rest could start a packet. Example:
		 * 53 01 53 then five more bytes gives i = 2 and returns the last 6 bytes. With no other
		 * 0x53, it returns an empty array.
		 */
		private byte[] ResetHead(byte[] buffer, int count) {
			int i = 1;
			if (count > 1) {
				while (i < count && !CheckHead(buffer, i, count - i)) {
					i++;
				}
				if (count - i > 0) {
					return Arrays.copyOfRange(buffer, i, count);
				}
			}
			return new byte[0];
		}

		/**
		 * Outputs in data are cleared first, so after each byte data holds either one full packet,
		 * some ordinary bytes, or nothing.
		 */
		public void HandleReceivedData(byte b, AutoReplyModeReceivedData data) {
			/* 数据分发 */
			data.packet_recvlen = 0;
			data.normal_recvlen = 0;
			// Outside a packet, only 0x53 starts one; any other byte goes straight out as ordinary
			// data.
			if (packet_recvlen == 0) {
				if (b == 0x53) {
					packet_buf[packet_recvlen++] = b;
					return;
				}
				data.normal_buf[0] = b;
				data.normal_recvlen = 1;
				return;
			}
			if (packet_recvlen < 8) {
				packet_buf[packet_recvlen++] = b;
			}
			/* 包接收完毕 */
			if (packet_recvlen < 8) {
				return;
			}
			
			// A valid packet XORs to 0 over all 8 bytes.
			byte sum = 0;
			for (int i = 0; i < packet_recvlen; i++) {
				sum ^= packet_buf[i];
			}
			if (sum == 0) {
				// A valid packet with a code above 9 is not taken as a packet and falls through to
				// resynchronising.
				if (packet_buf[6] <= 9) {//CODE小于等于9视为状态包
					System.arraycopy(packet_buf, 0, data.packet_buf, 0, packet_recvlen);
					data.packet_recvlen = packet_recvlen;
					packet_recvlen = 0;
					return;
				}
			}
			
			// A rejected packet is rescanned from byte 1 so a 0x53 inside it can start the next
			// packet, and the skipped leading bytes are released as ordinary data. In the
			// ResetHead example, 2 bytes go out and 6 stay buffered.
			byte[] buffer = Arrays.copyOf(packet_buf, packet_recvlen);
			byte[] reset = ResetHead(packet_buf, packet_recvlen);
			System.arraycopy(reset, 0, packet_buf, 0, reset.length);
			packet_recvlen = reset.length;
			System.arraycopy(buffer, 0, data.normal_buf, 0, buffer.length - packet_recvlen);
			data.normal_recvlen = buffer.length - packet_recvlen;
		}

		/**
		 * Discards a partially received packet.
		 */
		public void ResetReceived() {
			packet_recvlen = 0;
		}
	}

	/**
	 * Per-byte output of HandleReceivedData; both buffers are 8 bytes, the most that one call can
	 * release.
	 */
	private static class AutoReplyModeReceivedData {
		private final byte[] packet_buf = new byte[8];
		int packet_recvlen = 0;
		private final byte[] normal_buf = new byte[8];
		int normal_recvlen = 0;
	}

	private static final String TAG = "DSAutoReplyProto";

	private final AutoReplyModePrinterInfo printer_info = new AutoReplyModePrinterInfo();
	private final AutoReplyModePrinterStatus printer_status = new AutoReplyModePrinterStatus();
	private final AutoReplyHandlerPro autoReplyProtoHandler = new AutoReplyHandlerPro();
	/**
	 * Guards printer_info and printer_status between the receive path and the Get copies.
	 */
	private final ReentrantLock autoReplyProtoLock = new ReentrantLock();
	private final ReentrantLock rxLocker = new ReentrantLock();
	/**
	 * Ordinary bytes in arrival order, guarded by rxLocker.
	 */
	private final Vector<Byte> rxBuffer = new Vector<Byte>();
	/**
	 * PortInitialize needs a reported protoVersion of at least this value.
	 */
	private final int proto_minimum_version = 2;
	/**
	 * Attempts times the per-attempt wait in ms give at most about 6 seconds in PortInitialize.
	 */
	private final int proto_start_max_retry = 6;
	private final int proto_start_retry_interval = 1000;

	/**
	 * Sends a 15-byte command with the four caller bytes at positions 7, 8, 11 and 12. Byte 9 is
	 * the link type and byte 10 is the mode. It stores the 16-bit checksum the printer is expected
	 * to echo back.
	 */
	private boolean SetAutoReplyMode(DSIO sender, byte b1, byte b2, byte b3, byte b4) {
		boolean ret = false;
		if (sender.IsOpened()) {
			/** 0x1F, 0x28, 0x63, 0x0A, 0x00, ESC, @, b1, b2,
			 * type, mode, b3, b4, ESC, @ */
			byte[] buffer = new byte[]{0x1F, 0x28, 0x63, 0x0A, 0x00,
					(byte) 0x1B, 0x40,
					b1, b2,
					(byte) 0xD4, (byte) 0xD5,
					b3, b4,
					(byte) 0x1B, 0x40};
			// Link type code by port class; an unknown class is sent as 0, like Bluetooth SPP.
			if (DSBTSPPClientIO.class.isInstance(sender)) {
				buffer[9] = 0;//蓝牙SPP
			} else if (DSUSBClientIO.class.isInstance(sender)) {
				buffer[9] = 1;//USB
			} else if (com.lvrenyang.dsio.DSTCPClientIO.class.isInstance(sender)) {
				buffer[9] = 2;//网卡
			} else if (com.lvrenyang.dscomio.DSCOMIO.class.isInstance(sender)) {
				buffer[9] = 3;//COM
			} else {
				buffer[9] = 0;
			}
			buffer[10] = 0;//mode
			long check_temp1 = (((long) buffer[5] & 0xFF) << 24)
					| (((long) buffer[6] & 0xFF) << 16)
					| (((long) buffer[7] & 0xFF) << 8)
					| ((long) buffer[8] & 0xFF);

			long check_temp2 = (((long) buffer[11] & 0xFF) << 24)
					| (((long) buffer[12] & 0xFF) << 16)
					| (((long) buffer[13] & 0xFF) << 8)
					| ((long) buffer[14] & 0xFF);
			// Since a + b - (a ^ b) equals 2(a & b), this is (2(t1 & t2) - (low16(t1)^2 -
			// high16(t2)^2)) & 0xFFFF. With bytes 01 02 03 04, t1 = 0x1B400102 and t2 =
			// 0x03041B40, which gives 0x160C.
			printer_info.checkSumApp = ((check_temp1 + check_temp2
					- (check_temp1 ^ check_temp2)
					- (((check_temp1 & 0xFFFF) * (check_temp1 & 0xFFFF) - ((check_temp2 >> 16) & 0xFFFF) * ((check_temp2 >> 16) & 0xFFFF)))) & 0xFFFF);
			// checkSumApp is already stored even when the port is closed (it stays unchanged) or
			// the write is short.
			if (sender.Write(buffer, 0, buffer.length) == buffer.length) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Returns true only once the printer has echoed the checksum, reported a protocol version of
	 * at least 2, and sent a status packet after this call began. A closed port, timeout or any
	 * exception gives false.
	 */
	public boolean PortInitialize(DSIO sender) {
		boolean ret = false;
		try {
			this.autoReplyProtoHandler.ResetReceived();
			this.printer_info.timestampMs = 0;
			// Zeroing the status timestamp means only a status packet received from here on counts
			// as an answer.
			this.printer_status.timestampMs = 0;
			if (sender.IsOpened()) {
				// Must be registered before the command is sent so the printer's reply packets
				// reach OnReceived.
				sender.SetReceivedCallback(this);
				// The same four random bytes are reused on every retry, so a late echo of an
				// earlier attempt still matches.
				Random rnd = new Random();
				int r1 = rnd.nextInt(256) & 0xFF;
				int r2 = rnd.nextInt(256) & 0xFF;
				int r3 = rnd.nextInt(256) & 0xFF;
				int r4 = rnd.nextInt(256) & 0xFF;
				for (int n = 0; n < proto_start_max_retry; n++) {
					DSPrinter.ClearPrinterBuffer(sender);
					DSPrinter.ClearPrinterBuffer(sender);
						/* 开启自动回复包功能 */
					DSCommProto.SendPackage(sender, 0x20, 0, "DEVICE??".getBytes());
					SetAutoReplyMode(sender, (byte) r1, (byte) r2, (byte) r3, (byte) r4);
					long startTick = System.currentTimeMillis();
					// Polls the snapshots about every millisecond and stops early if the port
					// closes.
					while (System.currentTimeMillis() - startTick < proto_start_retry_interval) {
						if (!sender.IsOpened()) {
							break;
						}
						AutoReplyModePrinterInfo info = GetPrinterInfo();
						AutoReplyModePrinterStatus status = GetPrinterStatus();
						if (info.checkSumPrn == info.checkSumApp &&
								status.protoVersion >= this.proto_minimum_version) {
							if (status.timestampMs != 0) {//打印机返回应答信息
								ret = true;
								break;
							} else {
								ret = false;
							}
						} else {
							ret = false;
						}
						Thread.sleep(1);
					}
					if (ret) {
						break;
					}
				}
			} else {
				ret = false;
			}
		} catch (Throwable e) {
			android.util.Log.e(TAG, "", e);
			ret = false;
		}
		return ret;
	}

	@Override
	public void OnReceived(byte[] buffer) {
		// Each byte is fed separately, and a fresh data object keeps one byte's outputs from
		// leaking into the next.
		for (int i = 0; i < buffer.length; i++) {
			byte b = buffer[i];
			AutoReplyModeReceivedData data = new AutoReplyModeReceivedData();
			autoReplyProtoHandler.HandleReceivedData(b, data);
			byte[] packet_buf = data.packet_buf;
			int packet_recvlen = data.packet_recvlen;
			byte[] normal_buf = data.normal_buf;
			int normal_recvlen = data.normal_recvlen;
			// Only codes 0x00, 0x01 and 0x06 change state; other valid codes up to 9 are dropped.
			if (packet_recvlen == 8) {/* 数据包 */
				switch (packet_buf[6]) {
					case 0x00: {
						autoReplyProtoLock.lock();
						printer_status.headDegree = packet_buf[1] & 0xFF;
						printer_status.printerErrorStatus &= ~((long) 0xFF);
						// Only the low 8 bits of each status word are replaced, so bits 8 to 23
						// from code 0x06 are kept.
						printer_status.printerErrorStatus |= ((long)packet_buf[3] & 0xFF);
						printer_status.printerInfoStatus &= ~((long) 0xFF);
						printer_status.printerInfoStatus |= ((long)packet_buf[2] & 0xFF);
						// Bytes 4 and 5 are big-endian; for example, 00 02 gives version 2, which
						// meets the minimum.
						printer_status.protoVersion = ((packet_buf[4] & 0xFF) << 8) | (packet_buf[5] & 0xFF);
						printer_status.timestampMs = System.currentTimeMillis();
						autoReplyProtoLock.unlock();
						Log.i(TAG, String.format("printerErrorStatus:0x%X printerInfoStatus:0x%X",
								printer_status.printerErrorStatus,
								printer_status.printerInfoStatus));
						break;
					}
					case 0x01: {
						autoReplyProtoLock.lock();
						// The printer's echo of checkSumApp, big-endian in bytes 1 and 2.
						printer_info.checkSumPrn = ((packet_buf[1] & 0xFF) << 8) | (packet_buf[2] & 0xFF);
						printer_info.dotsPerMM = (packet_buf[3] & 0xFF);
						printer_info.widthMM = (packet_buf[4] & 0xFF);
						printer_info.heightMM = (packet_buf[5] & 0xFF);
						printer_info.timestampMs = System.currentTimeMillis();
						autoReplyProtoLock.unlock();
						Log.i(TAG, String.format("widthMM:%d heightMM:%d dotsPerMM:%d",
								printer_info.widthMM, printer_info.heightMM, printer_info.dotsPerMM));
						break;
					}
					case 0x06: {
						autoReplyProtoLock.lock();
						printer_status.printerErrorStatus &= ~((long) 0xFFFF00);
						// Byte 2 fills error bits 8 to 15 and byte 1 fills bits 16 to 23. For
						// example, 01 and 01 give 0x010100 plus the low byte.
						printer_status.printerErrorStatus |= ((long)(packet_buf[2] & 0xFF) << 8) | ((long)(packet_buf[1] & 0xFF) << 16);
						printer_status.timestampMs = System.currentTimeMillis();
						autoReplyProtoLock.unlock();
						Log.i(TAG, String.format("printerErrorStatus: 0x%X printerInfoStatus: 0x%X",
								printer_status.printerErrorStatus,
								printer_status.printerInfoStatus));
						break;
					}
				}
			}
			// Bytes not claimed by a packet go to the queue that Read and Peek drain.
			if (normal_recvlen > 0) {
				rxLocker.lock();
				for (int j = 0; j < normal_recvlen; j++) {
					this.rxBuffer.add(normal_buf[j]);
				}
				rxLocker.unlock();
			}
		}
	}

	/**
	 * Removes up to count bytes from the front of the queue and returns how many; the buffer must
	 * have room for count bytes from offset. Returns 0 when the queue is empty, without waiting.
	 */
	public int Read(byte[] buffer, int offset, int count) {
		int ret = 0;
		this.rxLocker.lock();
		while (this.rxBuffer.size() > 0 && ret < count) {
			buffer[offset + ret] = this.rxBuffer.get(0).byteValue();
			this.rxBuffer.remove(0);
			ret++;
		}
		this.rxLocker.unlock();
		return ret;
	}
	/**
	 * Like Read, but copies from the front without removing anything.
	 */
	public int Peek(byte[] buffer, int offset, int count) {
		int ret = 0;
		this.rxLocker.lock();
		while (this.rxBuffer.size() > ret && ret < count) {
			buffer[offset + ret] = this.rxBuffer.get(ret).byteValue();
			ret++;
		}
		this.rxLocker.unlock();
		return ret;
	}

	/**
	 * Drops up to count bytes from the front; zero or a negative count drops nothing.
	 */
	public void SkipAvailable(int count) {
		this.rxLocker.lock();
		for (int i = count; i > 0 && this.rxBuffer.size() > 0; i--) {
			this.rxBuffer.remove(0);
		}
		this.rxLocker.unlock();
	}
	/**
	 * Drops every queued byte.
	 */
	public void SkipAvailable() {
		this.rxLocker.lock();
		this.rxBuffer.clear();
		this.rxLocker.unlock();
	}

	public int Available() {
		int ret = 0;
		this.rxLocker.lock();
		ret = this.rxBuffer.size();
		this.rxLocker.unlock();
		return ret;
	}

	/**
	 * Copies all fields under the lock so a reply packet cannot change them halfway through the
	 * copy.
	 */
	public AutoReplyModePrinterInfo GetPrinterInfo() {
		AutoReplyModePrinterInfo info = new AutoReplyModePrinterInfo();
		this.autoReplyProtoLock.lock();
		info.checkSumApp = printer_info.checkSumApp;
		info.checkSumPrn = printer_info.checkSumPrn;
		info.widthMM = printer_info.widthMM;
		info.heightMM = printer_info.heightMM;
		info.dotsPerMM = printer_info.dotsPerMM;
		info.timestampMs = printer_info.timestampMs;
		this.autoReplyProtoLock.unlock();
		return info;
	}

	/**
	 * Same locked copy for the status fields.
	 */
	public AutoReplyModePrinterStatus GetPrinterStatus() {
		AutoReplyModePrinterStatus status = new AutoReplyModePrinterStatus();
		this.autoReplyProtoLock.lock();
		status.headDegree = printer_status.headDegree;
		status.printerErrorStatus = printer_status.printerErrorStatus;
		status.printerInfoStatus = printer_status.printerInfoStatus;
		status.protoVersion = printer_status.protoVersion;
		status.timestampMs = printer_status.timestampMs;
		this.autoReplyProtoLock.unlock();
		return status;
	}
}
