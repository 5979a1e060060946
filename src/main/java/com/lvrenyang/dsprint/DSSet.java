/*
 * Builds printer setting commands as byte arrays and sends each through DSIOCommonInterface.Write;
 * the write methods report success by comparing the count Write returns with the packet length or
 * a fixed expected count. Many payloads go through WrapUSSICmd, which frames them as 0x1F 0x28
 * 0x0F with a little-endian length and a trailing XOR checksum. The PTP methods frame theirs with
 * DSCommProto.GenerateSendPackage, and the rest are literal arrays or hand-built 0x1F 0x28 frames.
 * Private helpers concatenate arrays, turn dotted IPv4 text into four bytes and encode strings as
 * default-charset, GBK or UTF-8 bytes. The nested config class only carries the arguments of the
 * hardware-function command to its private builder.
 */
package com.lvrenyang.dsprint;

import com.lvrenyang.dsio.DSIOCommonInterface;
import com.lvrenyang.dsio.DSIOReadUtils;

import java.util.Iterator;
import java.util.List;

public class DSSet {

	private static final String TAG = "DSSet";
	
	// 0x1f 0x28 0x0f nL nH XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX 0x00
	private static final byte UsitCmdMask = 0x0F;
	/**
	 * Second header byte of the frame built by WrapUSSICmd; the Mqtt and label methods write the
	 * same 0x28 value as a literal instead of using this constant.
	 */
	private static final byte USSICommand = 0x28;
	/**
	 * Output is 0x1F 0x28 0x0F, nL nH, the data, then one checksum byte, so it is always
	 * data.length + 6 bytes long; the length field counts the data plus the checksum. Example:
	 * data {0x1F,0x4B,0x01} gives nL=0x04, nH=0x00 and a 9-byte result; an empty array gives the
	 * 6-byte frame 1F 28 0F 01 00 00.
	 */
	private static byte[] WrapUSSICmd(byte[] data) {
		int length = data.length + 1 + 5;
		byte[] ret = new byte[length];
		ret[0] = 0x1F;
		ret[1] = USSICommand;
		ret[2] = UsitCmdMask;
		// Only the low 16 bits of data.length + 1 fit in nL and nH, low byte first.
		ret[3] = (byte)((data.length + 1) & 0xff);
		ret[4] = (byte)(((data.length + 1) & 0xff00) >> 8);
		System.arraycopy(data, 0, ret, 5, data.length);
		// The checksum starts at zero and XORs every copied data byte (indices 5 to length-2); the
		// header and length bytes are not included. For {0x1F,0x4B,0x01}: 0x1F^0x4B=0x54, then
		// ^0x01 gives 0x55.
		ret[ret.length - 1] = 0;
		for (int i = 5; i < length - 1; i++)
		{
			ret[ret.length - 1] = (byte) (ret[ret.length - 1] ^ ret[i]);
		}
		return ret;
	}
	
	/**
	 * Two passes over the list: the first sums the lengths of the non-null entries so the result
	 * can be sized exactly, the second copies those entries in list order. Null entries are
	 * skipped and a null list yields an empty array.
	 */
	private static byte[] ByteArrayListToByteArray(List<byte[]> list) {
		int length = 0;
		if(list != null)
		{
			Iterator iteratorList = list.iterator();
			while (iteratorList.hasNext()) {
				byte[] data = (byte[]) iteratorList.next();
				if (data != null) {
					length += data.length;
				}
			}
		}

		byte[] ret = new byte[length];
		int index = 0;
		if(list != null){
			Iterator iteratorList = list.iterator();
			while (iteratorList.hasNext()) {
				byte[] data = (byte[]) iteratorList.next();
				if (data != null) {
					System.arraycopy(data, 0, ret, index, data.length);
					index += data.length;
				}
			}
		}

		return ret;
		
	}
	
	/**
	 * Concatenates the arrays in order, copying byte by byte after sizing the result from the
	 * summed lengths. Unlike ByteArrayListToByteArray it does not skip null elements: a null
	 * element throws NullPointerException when its length is read.
	 */
	private static byte[] ByteArraysToBytes(byte[][] data) {
		int length = 0;
		for(int i = 0; i < data.length; i++)
		{
			length += data[i].length;
		}
		byte[] send = new byte[length];
		
		int k = 0;
		for(int i = 0; i < data.length; i++)
		{
			for(int j = 0; j < data[i].length; j++)
			{
				send[k++] = data[i][j];
			}
		}
		return send;
	}
	
	/**
	 * Splits on a literal dot (the regex escape is needed because a bare "." matches any
	 * character) and accepts only exactly four parts. Each part is parsed as a decimal int and
	 * cast to byte, so "192" becomes 0xC0 and 300 keeps only its low eight bits, 0x2C. A wrong
	 * part count returns null; a non-numeric part or a null IP throws, is caught and printed, and
	 * also returns null.
	 */
	private static byte[] IPStringToByteArray(String IP) {
		try{
			String strarr[] = IP.split("\\.");
			if(strarr.length == 4)
			{
				byte[] bytes = new byte[strarr.length];
				for(int i = 0; i < strarr.length; i++)
				{
					bytes[i] = (byte) Integer.parseInt(strarr[i]);
				}
				return bytes;
			}
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies the four parsed bytes into dst at dstOffset; when parsing returns null nothing is
	 * written, so those four bytes keep their previous contents.
	 */
	private static void WriteIPStringToByteArray(String IP, byte[] dst, int dstOffset)
	{
		byte[] bytes = IPStringToByteArray(IP);
		
		if(bytes != null)
		{
			System.arraycopy(bytes, 0, dst, dstOffset, 4);
		}
	}

	/**
	 * Encodes with the platform default charset; no explicit ASCII charset is requested.
	 */
	private static byte[] GetASCIIBytes(String str)
	{
		return str.getBytes();
	}
	
	/**
	 * Returns null when encoding throws, which includes a null str because the
	 * NullPointerException is caught as a Throwable.
	 */
	private static byte[] GetGBKBytes(String str)
	{
		try {
			return str.getBytes("GBK");
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Same contract as GetGBKBytes but with UTF-8: null on any Throwable, including a null str.
	 */
	private static byte[] GetUTF8Bytes(String str)
	{
		try {
			return str.getBytes("UTF-8");
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 设置基本参数
	 * @param dsioci
	 */
	public static boolean Setting_Basic_SetBasicParam(DSIOCommonInterface dsioci, 
			int 打印区域宽度, 
			int 全局缩放,
			int 打印排列方向, 
			int 打印字符密度, 
			int 节省打印, 
			int 对比度, 
			boolean 允许切刀, 
			boolean 允许HRI, 
			boolean 允许错误蜂鸣, 
			boolean 允许进纸键)
	{
		// 错误蜂鸣、切刀、HRI: 0(允许),1(不允许)
		byte[] ret = new byte[]{0x1F, 0x50, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
		// Builds the 0x1F 0x50 command; each int argument is cast to a byte, so only its low eight
		// bits reach the printer.
		ret[2] = (byte) 全局缩放;
		// These three flags are inverted on the wire: passing true for 允许错误蜂鸣, 允许切刀 or 允许HRI sends
		// 0, and false sends 1.
		ret[3] = (byte) (!允许错误蜂鸣 ? 1 : 0);
		ret[4] = (byte) (!允许切刀 ? 1 : 0);
		ret[5] = (byte) (!允许HRI ? 1 : 0);
		ret[6] = (byte) 对比度;
		ret[7] = (byte) 节省打印;
		ret[8] = (byte) 打印区域宽度;
		ret[9] = (byte) 打印排列方向;
		ret[10] = (byte) 打印字符密度;
		
		// A second, separate command 0x1F 0x4B carries 允许进纸键, and unlike the three flags above it
		// is not inverted: true sends 1.
		byte[] ret2 = new byte[]{0x1F, 0x4B, 0x00};
		ret2[2] = (byte) (允许进纸键 ? 1 : 0);
		
		// Both commands are framed independently and sent in one write: 11+6 plus 3+6 gives a
		// 26-byte buffer, and true means all 26 bytes were accepted.
		byte[] send = ByteArraysToBytes(new byte[][]{WrapUSSICmd(ret), WrapUSSICmd(ret2)});
		
		int sendlen = dsioci.Write(send, 0, send.length);
		
		if(send.length == sendlen)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	

	/**
	 * 设置 浓度
	 * @param dsioci
	 */
	public static boolean Setting_Basic_SetPrintDensity2(DSIOCommonInterface dsioci, int densityIndex)
	{
		byte[] send = new byte[]{};
		
		// A raw three-byte command 0x12 0x23 n with no framing or checksum; densityIndex is
		// truncated to its low byte.
		send = new byte[3];
		send[0] = 0x12;
		send[1] = 0x23;
		send[2] = (byte) densityIndex;
		
		int sendlen = dsioci.Write(send, 0, send.length);
		
		if(send.length == sendlen)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * 设置 PTP 主要的配置
	 * @param dsioci
	 */
	public static boolean Setting_PTP_SetBasicParam(DSIOCommonInterface dsioci,
			int 超时,
			int 保持,
			int 隐藏打印,
			int 闲置扫描,
			int 扫描间隔,
			int 扫描复位,
			int 闲置关机,
			int 纸尽暂停,
			int 封面暂停)
	{ // DSCommProto.GenerateSendPackage(0x60,0x00,Payload)
		// sizeof(Payload) = sizeof(uint32_t) +
		// sizeof(uint8_t)*4 + sizeof(uint16_t)*4

		byte[] send = new byte[16];
		
		// 保持 goes out as four bytes, most significant first; example 70000 (0x00011170) becomes 00
		// 01 11 70. 超时 takes a single byte, and byte 5 carries 闲置扫描 while byte 6 carries 隐藏打印,
		// which is not the parameter order.
		send[0] = (byte) ((保持 & 0xFF000000L) >> 24 & 0xFF);
		send[1] = (byte) ((保持 & 0xFF0000L) >> 16 & 0xFF);
		send[2] = (byte) ((保持 & 0xFF00L) >> 8 & 0xFF);
		send[3] = (byte) ((保持 & 0xFFL) >> 0 & 0xFF);
		send[4] = (byte) (超时 & 0xFF);
		send[5] = (byte) 闲置扫描;
		send[6] = (byte) 隐藏打印;
		send[7] = (byte) 扫描间隔;

		// The four 16-bit fields are written low byte first, the opposite of 保持 above; example
		// 扫描复位 = 300 (0x012C) gives send[8]=0x2C, send[9]=0x01. Bits above 16 are dropped.
		send[8] = (byte) ((扫描复位 & 0xFFL) >> 0 & 0xFF);
		send[9] = (byte) ((扫描复位 & 0xFF00L) >> 8 & 0xFF);
		send[10] = (byte) ((闲置关机 & 0xFFL) >> 0 & 0xFF);
		send[11] = (byte) ((闲置关机 & 0xFF00L) >> 8 & 0xFF);
		send[12] = (byte) ((纸尽暂停 & 0xFFL) >> 0 & 0xFF);
		send[13] = (byte) ((纸尽暂停 & 0xFF00L) >> 8 & 0xFF);
		send[14] = (byte) ((封面暂停 & 0xFFL) >> 0 & 0xFF);
		send[15] = (byte) ((封面暂停 & 0xFF00L) >> 8 & 0xFF);

		// The 16-byte payload is handed to DSCommProto.GenerateSendPackage with 0x60 and 0x00, and
		// the length check below is against the packet it returns.
		send = DSCommProto.GenerateSendPackage(0x60, 0x00, send);

		int sendlen = dsioci.Write(send, 0, send.length);

		if (send.length == sendlen) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * SetBluetoothInformation设置蓝牙信息
	 * @param dsioci
	 * @param 蓝牙名称
	 * @param 配对密码
	 * @return
	 */
	public static boolean Setting_PTP_SetBluetoothInformation(DSIOCommonInterface dsioci,
			String 蓝牙名称,
			String 配对密码)
	{
		// The payload is the name bytes, a zero byte, the password bytes and a closing zero byte;
		// example: 3 name bytes and 4 password bytes give 9 bytes with zeros at indices 3 and 8. A
		// null return from GetUTF8Bytes makes the .length reads below throw.
		byte[] bi_蓝牙名称 = GetUTF8Bytes(蓝牙名称);
		byte[] bi_配对密码 = GetUTF8Bytes(配对密码);
		
		byte[] Payload = new byte[bi_蓝牙名称.length + 1 + bi_配对密码.length + 1];
		System.arraycopy(bi_蓝牙名称, 0, Payload, 0, bi_蓝牙名称.length);
		System.arraycopy(bi_配对密码, 0, Payload, bi_蓝牙名称.length + 1, bi_配对密码.length);
		Payload[Payload.length - 1] = 0;
		
		byte[] send = new byte[]{};
		
		send = DSCommProto.GenerateSendPackage(0x61, 0x00, Payload);
		
		int sendlen = dsioci.Write(send, 0, send.length);
		
		if(send.length == sendlen)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 设置系统信息，主版和副版序列号
	 * @param dsioci
	 * @param mainBoardSerialNumber 设置主版序列号
	 * @param extendBoardSerialNumber 设置副版序列号
	 * @return
	 */
	public static boolean Setting_PTP_SetSystemInformation(DSIOCommonInterface dsioci, String mainBoardSerialNumber, String extendBoardSerialNumber) {

		// Both serial numbers are encoded as GBK, unlike the UTF-8 used for the Bluetooth strings.
		byte[] mainBoardSerialBytes = GetGBKBytes(mainBoardSerialNumber);
		byte[] extendBoardSerialBytes = GetGBKBytes(extendBoardSerialNumber);
		// An empty extend-board serial is replaced by four zero bytes, so the field still occupies
		// space: main "AB" with an empty extend serial yields a body of 2+1+4+1 = 8 bytes.
		if(extendBoardSerialBytes.length == 0) {
			extendBoardSerialBytes = new byte[4];
		}

		byte[] body = new byte[mainBoardSerialBytes.length + 1 + extendBoardSerialBytes.length + 1];
		System.arraycopy(mainBoardSerialBytes, 0, body, 0, mainBoardSerialBytes.length);
		System.arraycopy(extendBoardSerialBytes, 0, body, mainBoardSerialBytes.length + 1, extendBoardSerialBytes.length);
		body[body.length -1] = 0;

		byte[] send = new byte[] {};

		// The body is framed with DSCommProto.GenerateSendPackage using 0x64 and 0x00.
		send = DSCommProto.GenerateSendPackage(0x64, 0x00, body);

		int sendlen = dsioci.Write(send, 0, send.length);

		if (send.length == sendlen) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * SetHardwareFunction设置硬件功能
	 * @param dsioci
	 * @param arg_bSetBluetoothFunction            是否设置蓝牙功能，true设置，false不设置
	 * @param arg_BluetoothFunction                蓝牙功能，0:关闭 1:开启
	 * @param arg_bSetCutterFunction               是否设置有刀功能，true设置，false不设置
	 * @param arg_CutterFunction                   有刀功能，0:关闭 1:开启
	 * @param arg_bSetHeatDot                      是否设置打印浓度，true设置，false不设置
	 * @param arg_HeatDot                          打印浓度
	 * @param arg_bSetHeatOnTime                   是否设置升温时间，true设置，false不设置
	 * @param arg_HeatOnTime                       升温时间
	 * @param arg_bSetHeatOffTime                  是否设置降温时间，true设置，false不设置
	 * @param arg_HeatOffTime                      降温时间
	 * @param arg_bSetPaperNearEndFunction         是否设置纸将尽功能，true设置，false不设置
	 * @param arg_PaperNearEndFunction             纸将尽功能，0:关闭 1:开启
	 * @param arg_bSetUsbFunction                  是否设置USB功能，true设置，false不设置
	 * @param arg_UsbFunction                      USB功能，0:关闭 1:开启
	 * @param arg_bSetCutBeepFunction              是否设置切刀三次蜂鸣功能，true设置，false不设置
	 * @param arg_CutBeep_BeepCount                蜂鸣次数
	 * @param arg_CutBeep_BeepOnTime               蜂鸣响的时间
	 * @param arg_CutBeep_BeepOffTime              蜂鸣停的时间
	 * @param arg_bSetPrintSpeed                   是否设置打印速度，true设置，false不设置
	 * @param arg_PrintSpeed                       打印速度
	 * @param arg_bSetPrintMode                    是否设置打印模式，true设置，false不设置
	 * @param arg_PrintMode                        打印模式，定义，0:默认正常打印, 1:反向打印, 2:左右翻转打印, 3:反向左右翻转打印
	 * @param arg_bSetCutMode                      是否设置切刀模式，true设置，false不设置
	 * @param arg_CutMode                          切刀模式，定义，0:默认正常切纸, 1:切纸角度旋转180度
	 * @param arg_bSetCoverLockMode                是否设置开盖锁模式，true设置，false不设置
	 * @param arg_CoverLockMode                    开盖锁模式，定义，0:关闭开盖锁, 1:打开开盖锁
	 * @param arg_bSetFontMaxScale                 是否设置字体缩放级别，true设置，false不设置
	 * @param arg_FontMaxScale                     字体倍数，定义，1:1倍, 2:2倍, 3:3倍,...
	 * @param arg_bSetMotorStepDetection           是否设置电机步数检测到最大局数是否归零，true设置，false不设置
	 * @param arg_MotorStepDetection               电机步数，定义，0:检测到最大局数不归零, 1:检测到最大局数归零
	 * @return
	 */
	private static boolean Setting_Hardware_SetHardwareFunction(DSIOCommonInterface dsioci, boolean arg_bSetBluetoothFunction, int arg_BluetoothFunction,
			boolean arg_bSetCutterFunction, int arg_CutterFunction,
			boolean arg_bSetHeatDot, int arg_HeatDot,
			boolean arg_bSetHeatOnTime, int arg_HeatOnTime,
			boolean arg_bSetHeatOffTime, int arg_HeatOffTime,
			boolean arg_bSetPaperNearEndFunction, int arg_PaperNearEndFunction,
			boolean arg_bSetUsbFunction, int arg_UsbFunction,
			boolean arg_bSetCutBeepFunction, int arg_CutBeep_BeepCount, int arg_CutBeep_BeepOnTime, int arg_CutBeep_BeepOffTime,
			boolean arg_bSetPrintSpeed, int arg_PrintSpeed,
			boolean arg_bSetPrintMode, int arg_PrintMode,
			boolean arg_bSetCutMode, int arg_CutMode,
			boolean arg_bSetCoverLockMode, int arg_CoverLockMode,
			boolean arg_bSetFontMaxScale, int arg_FontMaxScale,
			boolean arg_bSetMotorStepDetection, int arg_MotorStepDetection) {
		// Builds a fixed 31-byte packet sent without WrapUSSICmd: 0x1F 0x53, a 32-bit big-endian
		// mask of which settings to apply in bytes 2-5, four zero bytes 6-9, a count byte 10,
		// parameter bytes 11-29 and an XOR checksum in byte 30. The parameter bytes are always
		// written, whether or not their flag is set.
		long value = -1;
		int lengthBefore = 31;
		byte command = 0x53;
		byte[] send = new byte[] {};

		send = new byte[lengthBefore];
		send[0] = 0x1f;
		send[1] = command;

		// Bit i of the mask comes from entry i of this array, so the order here defines the bit
		// layout: Bluetooth is bit 0 and MotorStepDetection is bit 13.
		boolean[] isSet = new boolean[] {
				arg_bSetBluetoothFunction,
				arg_bSetCutterFunction,
				arg_bSetHeatDot,
				arg_bSetHeatOnTime,
				arg_bSetHeatOffTime,
				arg_bSetPaperNearEndFunction,
				arg_bSetUsbFunction,
				arg_bSetCutBeepFunction,
				arg_bSetPrintSpeed,
				arg_bSetPrintMode,
				arg_bSetCutMode,
				arg_bSetCoverLockMode,
				arg_bSetFontMaxScale,
				arg_bSetMotorStepDetection
		};

		// The same mask is rebuilt four times and one byte is taken each time. With 14 flags only
		// bits 0-13 can be set, so send[2] is always 0. Example: only bSetPrintSpeed (bit 8) and
		// bSetCutMode (bit 10) give mask 0x500, so bytes 2-5 are 00 00 05 00.
		value = 0;
		for(int i = 0; i < isSet.length; i++)
		{
			if(isSet[i])
			{
				value |= ((long) 0x01 << i);
			}
		}
		value = (value >> 24 & 0xFF);
		send[2] = (byte) value;

		value = 0;
		for(int i = 0; i < isSet.length; i++)
		{
			if(isSet[i])
			{
				value |= ((long) 0x01 << i);
			}
		}
		value = (value >> 16 & 0xFF);
		send[3] = (byte) value;

		value = 0;
		for(int i = 0; i < isSet.length; i++)
		{
			if(isSet[i])
			{
				value |= ((long) 0x01 << i);
			}
		}
		value = (value >> 8 & 0xFF);
		send[4] = (byte) value;

		value = 0;
		for(int i = 0; i < isSet.length; i++)
		{
			if(isSet[i])
			{
				value |= ((long) 0x01 << i);
			}
		}
		value = (value >> 0 & 0xFF);
		send[5] = (byte) value;


		// Bytes 6-9 always end up zero, since each value is reset to 0 before shifting.
		value = 0;
		value = (value >> 24 & 0xFF);
		send[6] = (byte) value;
		value = 0;
		value = (value >> 16 & 0xFF);
		send[7] = (byte) value;
		value = 0;
		value = (value >> 8 & 0xFF);
		send[8] = (byte) value;
		value = 0;
		value = (value >> 0 & 0xFF);
		send[9] = (byte) value;

		int add, add1, add2, lengthTmp;

		// add is a running write index: each field writes at add and then advances it by
		// lengthTmp, ending at 30, the checksum slot.
		add = 10;

		// Byte10: 后续参数(Byte11~Byte29)的字节数
		lengthTmp = 1;
		// 0x13 is 19, the count of parameter bytes 11 through 29 that follow.
		send[add + 0] = 0x13;
		add += lengthTmp;

		// BluetoothFunction(Byte11)
		lengthTmp = 1;
		send[add + 0] = (byte) arg_BluetoothFunction;
		add += lengthTmp;

		// CutterFunction(Byte12)
		lengthTmp = 1;
		send[add + 0] = (byte) arg_CutterFunction;
		add += lengthTmp;

		// HeatDot(Byte13)
		add1 = arg_HeatDot / 8;
		lengthTmp = 1;
		send[add + 0] = (byte) add1;
		add += lengthTmp;

		// HeatOnTime(Byte14,Byte15)
		add1 = arg_HeatOnTime;
		// HeatOnTime and HeatOffTime are sent big-endian, keeping only the low 16 bits; the
		// default 1100 (0x044C) gives 0x04 0x4C.
		lengthTmp = 2;
		send[add + 0] = (byte) ((add1 & 0xFF00) >> 8 & 0xFF);
		send[add + 1] = (byte) ((add1 & 0xFF) >> 0 & 0xFF);
		add += lengthTmp;

		// HeatOffTime(Byte16,Byte17)
		add1 = arg_HeatOffTime;
		lengthTmp = 2;
		send[add + 0] = (byte) ((add1 & 0xFF00) >> 8 & 0xFF);
		send[add + 1] = (byte) ((add1 & 0xFF) >> 0 & 0xFF);
		add += lengthTmp;

		// PaperNearEndFunction(Byte18)
		lengthTmp = 1;
		send[add + 0] = (byte) arg_PaperNearEndFunction;
		add += lengthTmp;

		// UsbFunction(Byte19)
		lengthTmp = 1;
		send[add + 0] = (byte) arg_UsbFunction;
		add += lengthTmp;

		// CutBeepFunction(Byte20~Byte23): 蜂鸣次数、响时间、停时间合并为4字节
		int cutBeepArgs[] = new int[] { arg_CutBeep_BeepCount,
				arg_CutBeep_BeepOnTime, arg_CutBeep_BeepOffTime };
		add1 = cutBeepArgs[0];
		add2 = cutBeepArgs[1];
		int add3 = cutBeepArgs[2];
		// Packs three values into one 32-bit word: the beep count (masked to 7 bits and doubled)
		// shifted into bits 25-31, the on time in bits 12-23 and the off time in bits 0-11, each
		// masked to 12 bits. Defaults 3, 1000 (0x3E8), 500 (0x1F4) give 0x06000000 + 0x003E8000 +
		// 0x1F4 = 0x063E81F4, sent as 06 3E 81 F4.
		value = ((add1 & 0x7FL) * 2 << 24) + ((add2 & 0xFFFL) << 12) + (add3 & 0xFFFL);
		lengthTmp = 4;
		send[add + 0] = (byte) (value >> 24 & 0xFF);
		send[add + 1] = (byte) (value >> 16 & 0xFF);
		send[add + 2] = (byte) (value >> 8 & 0xFF);
		send[add + 3] = (byte) (value >> 0 & 0xFF);
		add += lengthTmp;

		// PrintSpeed(Byte24): 速度表中的序号，不在表中时直接写入速度值
		int[] speedList = new int[] {300, 250, 220, 200, 180, 150, 120};
		int speedIndex = -1;
		for (int i = 0; i < 7; i++) {
			if (speedList[i] == arg_PrintSpeed) {
				speedIndex = i;
				break;
			}
		}
		lengthTmp = 1;
		if (speedIndex == -1) {
			send[add + 0] = (byte) arg_PrintSpeed;
		} else {
			send[add + 0] = (byte) speedIndex;
		}
		add += lengthTmp;

		// PrintMode(Byte25)
		lengthTmp = 1;
		send[add + 0] = (byte) arg_PrintMode;
		add += lengthTmp;

		// CutMode(Byte26)
		lengthTmp = 1;
		value = 0;
		// default shares the case 0 branch, so any CutMode other than 1, 2 or 3, including
		// negatives, sends 0.
		switch (arg_CutMode)
		{
		default:
		case 0:
			value = 0;
			break;
		case 1:
			value = 0x68;
			break;
		case 2:
			value = 0x66;
			break;
		case 3:
			value = 0x72;
			break;
		}
		send[add + 0] = (byte) value;
		add += lengthTmp;

		// CoverLockMode(Byte27)
		lengthTmp = 1;
		send[add + 0] = (byte) arg_CoverLockMode;
		add += lengthTmp;

		// FontMaxScale(Byte28)
		lengthTmp = 1;
		send[add + 0] = (byte) arg_FontMaxScale;
		add += lengthTmp;

		// MotorStepDetection(Byte29)
		lengthTmp = 1;
		send[add + 0] = (byte) arg_MotorStepDetection;
		add += lengthTmp;

		// The checksum XORs only the parameter bytes 11-29; the header, mask, zero bytes and the
		// count byte at 10 are excluded.
		send[lengthBefore - 1] = (byte) 0x00;
		for (int i = 11; i <= lengthBefore - 2; i++) {
			send[lengthBefore - 1] = (byte) (send[lengthBefore - 1] ^ send[i]);
		}

		int sendlen = dsioci.Write(send, 0, send.length);
		if (send.length == sendlen) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Setting_Hardware_SetHardwareFunction设置硬件功能。
	 * @param dsioci
	 * @param config 详见 HardwareFunctionConfig 说明。
	 * @return
	 */
	public static boolean Setting_Hardware_SetHardwareFunction(DSIOCommonInterface dsioci, Setting_Hardware_HardwareFunctionConfig config) {
		// Unpacks the config fields into the private overload in the order it expects its
		// flag/value pairs; a null config throws NullPointerException here.
		return Setting_Hardware_SetHardwareFunction(dsioci,
				config.bSetBluetoothFunction, config.BluetoothFunction,
				config.bSetCutterFunction, config.CutterFunction,
				config.bSetHeatDot, config.HeatDot,
				config.bSetHeatOnTime, config.HeatOnTime,
				config.bSetHeatOffTime, config.HeatOffTime,
				config.bSetPaperNearEndFunction, config.PaperNearEndFunction,
				config.bSetUsbFunction, config.UsbFunction,
				config.bSetCutBeepFunction, config.CutBeep_BeepCount, config.CutBeep_BeepOnTime, config.CutBeep_BeepOffTime,
				config.bSetPrintSpeed, config.PrintSpeed,
				config.bSetPrintMode, config.PrintMode,
				config.bSetCutMode, config.CutMode,
				config.bSetCoverLockMode, config.CoverLockMode,
				config.bSetFontMaxScale, config.FontMaxScale,
				config.bSetMotorStepDetection, config.MotorStepDetection);
	}
	
	/**
	 * SetWiFiInformation 设置ESSID和密码（无线局域网）
	 * @param dsioci
	 * @param essid ESSID
	 * @param password 密码
	 * @return
	 */
	public static boolean Setting_WiFi_SetWiFiInformation(DSIOCommonInterface dsioci, String essid, String password)
	{
		// The inner body is 0x1F 0x77, the ESSID length and ESSID bytes, then three bytes and the
		// password. The lengths are cast to byte, so only their low eight bits are sent.
		byte[] essidBytes = GetUTF8Bytes(essid);

		byte[] head = new byte[3];
		head[0] = 0x1f;
		head[1] = 0x77;
		head[2] = (byte) essidBytes.length;

		byte[] send = new byte[] {};

		byte[] passwordBytes = GetUTF8Bytes(password);
		byte[] body2 = new byte[] {0x00,0x00,0x00};
		// With a non-empty password the three bytes become 03 01 followed by the password length;
		// with an empty one they stay 00 00 00 and no password bytes follow. Example: ESSID "ab"
		// and password "" give an 8-byte body and a 14-byte frame.
		if(passwordBytes.length>0)
		{
			body2[0] = 0x03;
			body2[1] = 0x01;
			body2[2] = (byte) passwordBytes.length;
		}

		send = new byte[head.length + essidBytes.length + body2.length + passwordBytes.length];
		System.arraycopy(head, 0, send, 0, head.length);
		System.arraycopy(essidBytes, 0, send, head.length, essidBytes.length);
		System.arraycopy(body2, 0, send, head.length+essidBytes.length, body2.length);
		System.arraycopy(passwordBytes, 0, send, head.length+essidBytes.length+body2.length, passwordBytes.length);

		send = WrapUSSICmd(send);
		
		int sendlen = dsioci.Write(send, 0, send.length);
		
		if(send.length == sendlen)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * EnableAirkiss 启用Airkiss配网
	 * @param dsioci
	 * @return
	 */
	public static boolean Setting_WiFi_EnableAirkiss(DSIOCommonInterface dsioci)
	{
		byte[] send = new byte[] {};

		// Wrapping an empty payload yields the 6-byte frame 1F 28 0F 01 00 00, whose checksum is
		// 0.
		send = WrapUSSICmd(send);

		int sendlen = dsioci.Write(send, 0, send.length);

		if(send.length == sendlen)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * DisableAirkiss 禁用Airkiss配网
	 * @param dsioci
	 * @return
	 */
	public static boolean Setting_WiFi_DisableAirkiss(DSIOCommonInterface dsioci)
	{
		byte[] send = new byte[] {};

		// Wrapping an empty payload yields the 6-byte frame 1F 28 0F 01 00 00, whose checksum is
		// 0.
		send = WrapUSSICmd(send);

		int sendlen = dsioci.Write(send, 0, send.length);

		if(send.length == sendlen)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 网络接口信息
	 * @param connectID 网卡设备ID: 0:WIFI, 1:OPTERNET(有线网卡)
	 * @param isFixedIP 为true时附带发送以下地址
	 * @param IP isFixedIP为true时发送
	 * @param Mask isFixedIP为true时发送
	 * @param Gateway isFixedIP为true时发送
	 * @param DNS_1 isFixedIP为true时发送
	 * @param DNS_2 isFixedIP为true时发送
	 * @return
	 */
	public static boolean Setting_Network_SetNetworkInterfaceInformation(DSIOCommonInterface dsioci, int connectID, boolean isFixedIP, String IP, String Mask, String Gateway, String DNS_1, String DNS_2)
	{
		// The header carries 0x1F 0x49, the interface ID byte and 1 or 0 for isFixedIP.
		byte[] head = new byte[4];
		head[0] = 0x1f;
		head[1] = 0x49;
		head[2] = (byte) connectID;
		head[3] = (byte) (isFixedIP ? 1 : 0);

		byte[] send = new byte[] {};
		byte[] body2 = new byte[] {};
		
		// Only with a fixed IP are 20 bytes appended, holding IP, Mask, Gateway, DNS_1 and DNS_2
		// at offsets 0, 4, 8, 12 and 16. A string that fails to parse leaves its slot as 0.0.0.0.
		// The inner body is 4 or 24 bytes, so the framed packet is 10 or 30 bytes.
		if(isFixedIP)
		{
			body2 = new byte[20];
			
			WriteIPStringToByteArray(IP, body2, 0);
			WriteIPStringToByteArray(Mask, body2, 4);
			WriteIPStringToByteArray(Gateway, body2, 8);
			WriteIPStringToByteArray(DNS_1, body2, 12);
			WriteIPStringToByteArray(DNS_2, body2, 16);
		}
		
		send = ByteArraysToBytes(new byte[][]{head, body2});
		send = WrapUSSICmd(send);

		int sendlen = dsioci.Write(send, 0, send.length);

		if(send.length == sendlen)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 设置打印机网络名称
	 * @param name 打印机网络名称
	 * @return
	 */
	public static boolean Setting_Network_SetPrinterNetworkName(DSIOCommonInterface dsioci, String name)
	{
		// Encoded with the platform default charset, then sent inside the frame as 1F 4E, the name
		// and a terminating zero.
		byte[] bytes_name = GetASCIIBytes(name);

		/**
		 1f 4e nameAscii 00
		 */
		byte[] ushead = new byte[]{0x1f, 0x4e};
		byte[] usdata = new byte[]{0};

		byte[] send = ByteArraysToBytes(new byte[][]{ushead, bytes_name, usdata});
		send = WrapUSSICmd(send);

		int sendlen = dsioci.Write(send, 0, send.length);

		if(send.length == sendlen)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean Setting_Mqtt_SetMqttServer(DSIOCommonInterface dsioci, String host,int port)
	{
		// Built by hand as a 0x1F 0x28 0x54 frame with no checksum, not through WrapUSSICmd.
		// totalLength counts the 0x53 sub-command, the host bytes, one zero separator and two port
		// bytes.
		byte[] ips = host.getBytes();
		int totalLength = ips.length + 1 + 1 + 2;
		byte[] payload = new byte[5 + totalLength]; // total + cmd
		payload[0] = 0x1F;
		payload[1] = 0x28;
		payload[2] = 0x54;
		payload[3] = (byte) (totalLength & 0xFF);
		payload[4] = (byte) ((totalLength & 0xFF00) >> 8);
		payload[5] = 0x53;
		System.arraycopy(ips, 0, payload, 6, ips.length);
		// Index 6+len is left as zero to end the host string, and the port follows big-endian.
		// Example: a 1-byte host and port 4660 (0x1234) give totalLength 5 and 10 bytes: 1F 28 54
		// 05 00 53 h 00 12 34.
		payload[6+ips.length + 1] = (byte) ((port & 0xFF00) >> 8);
		payload[6+ips.length + 1 + 1] = (byte) (port & 0xFF);

		int sendlen = dsioci.Write(payload, 0, payload.length);
		if (payload.length == sendlen) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean Setting_Mqtt_SetMqttUser(DSIOCommonInterface dsioci, String user, String pwd)
	{
		byte[] userbyte = user.getBytes();
		byte[] pwdbyte = pwd.getBytes();

		// The 0x51 frame has no sub-command byte: user bytes, one zero separator, then password
		// bytes with no trailing zero, so totalLength is user+1+pwd. Example: a 1-byte user and a
		// 2-byte password give length 4 and a 9-byte packet.
		int totalLength = userbyte.length + 1 + pwdbyte.length;
		byte[] payload = new byte[5 + totalLength]; // total + cmd
		payload[0] = 0x1F;
		payload[1] = 0x28;
		payload[2] = 0x51;
		payload[3] = (byte) (totalLength & 0xFF);
		payload[4] = (byte) ((totalLength & 0xFF00) >> 8);

		System.arraycopy(userbyte, 0, payload, 5, userbyte.length);
		System.arraycopy(pwdbyte, 0, payload, 5+userbyte.length + 1, pwdbyte.length);

		int sendlen = dsioci.Write(payload, 0, payload.length);
		if (payload.length == sendlen) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean Setting_Mqtt_SetMqttClientID(DSIOCommonInterface dsioci, String id)
	{
		if(id == null || id.isEmpty()){
			byte[] cmd = new byte[] {};

			int sendlen = dsioci.Write(cmd, 0, 10);
			if (sendlen == 10) {
				return true;
			} else {
				return false;
			}
		}else{
			byte[] idbyte = id.getBytes();

			// The ID goes in a 0x54 frame after sub-command 0x43; the extra 1 in totalLength is a
			// trailing zero byte left unwritten in the new array, after the ID.
			int totalLength = idbyte.length + 1 + 1;
			byte[] payload = new byte[5 + totalLength]; // total + cmd
			payload[0] = 0x1F;
			payload[1] = 0x28;
			payload[2] = 0x54;
			payload[3] = (byte) (totalLength & 0xFF);
			payload[4] = (byte) ((totalLength & 0xFF00) >> 8);
			payload[5] = 0x43;
			System.arraycopy(idbyte, 0, payload, 6, idbyte.length);

			int sendlen = dsioci.Write(payload, 0, payload.length);
			if (payload.length == sendlen) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static boolean Setting_Bluetooth_SetBluetoothInformation(DSIOCommonInterface dsioci, String name, String pwd)
	{
		// 31,66 is 0x1F 0x42. The inner body is name bytes, zero, password bytes, zero, framed by
		// WrapUSSICmd rather than the DSCommProto packet that Setting_PTP_SetBluetoothInformation
		// uses.
		byte[] head = new byte[]{31,66};
		byte[] nameBytes = GetUTF8Bytes(name);
		byte[] pwdBytes = GetUTF8Bytes(pwd);

		byte[] print = new byte[head.length + nameBytes.length+ 1 + pwdBytes.length + 1];
		System.arraycopy(head, 0, print, 0, head.length);
		int idxoffset = 0+head.length;
		System.arraycopy(nameBytes, 0, print, idxoffset, nameBytes.length);
		idxoffset += nameBytes.length + 1;
		System.arraycopy(pwdBytes,0,print,idxoffset,pwdBytes.length);

		byte[] send = new byte[] {};
		
		send = print;
		
		send = WrapUSSICmd(send);
		
		int sendlen = dsioci.Write(send, 0, send.length);
		
		if(send.length == sendlen)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean Setting_Bluetooth_SetBluetoothDeviceClass(DSIOCommonInterface dsioci, byte d1, byte d2, byte d3)
	{
		// A 0x1F 0x28 0x74 frame whose little-endian length 3 covers the three class bytes; it has
		// no checksum and is not wrapped.
		byte[] print = new byte[] {0x1F, 0x28, 0x74, 0x03, 0x00,
				d1,
				d2,
				d3
		};

		byte[] send = new byte[] {};

		send = print;

		int sendlen = dsioci.Write(send, 0, send.length);

		if(send.length == sendlen)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean Setting_Bluetooth_SetBluetoothAddress(DSIOCommonInterface dsioci, byte d1, byte d2, byte d3, byte d4, byte d5, byte d6)
	{
		// A 0x1F 0x28 0x62 frame with length 6 covering the six address bytes in argument order,
		// sent unwrapped and without a checksum.
		byte[] print = new byte[] {0x1F, 0x28, 0x62, 0x06, 0x00,
				d1,
				d2,
				d3,
				d4,
				d5,
				d6
		};

		byte[] send = new byte[] {};

		send = print;

		int sendlen = dsioci.Write(send, 0, send.length);

		if(send.length == sendlen)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 设置USB名称 厂商名称 型号
	 * @param manufacturerName 厂商名称
	 * @param productName 型号
	 * @return
	 */
	public static boolean Setting_Usb_SetUsbName(DSIOCommonInterface dsioci, String manufacturerName, String productName) {
		byte[] ushead = new byte[]{0x1f, 0x55};
		// Both names use the default charset and are each followed by a zero byte: 1F 55
		// manufacturer 0 product 0, then wrapped.
		byte[] manufacturerNameBytes = manufacturerName.getBytes();
		byte[] productNameBytes = productName.getBytes();

		byte[] usdata = ByteArraysToBytes(new byte[][] { ushead, manufacturerNameBytes, {0}, productNameBytes, { 0 } });
		byte[] send = WrapUSSICmd(usdata);

		int sendlen = dsioci.Write(send, 0, send.length);
		if (send.length == sendlen) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置USB Vid Pid
	 * @param vid vid
	 * @param pid pid
	 */
	public static boolean Setting_Usb_SetUsbVidPid(DSIOCommonInterface dsioci, int vid, int pid) {
		// VID and PID are sent high byte first, keeping only their low 16 bits; example vid 0x0483
		// becomes 04 83.
		byte[] send = new byte[] {0x1F, 0x56, (byte) (vid >> 8), (byte) vid, (byte) (pid >> 8), (byte) pid};

		send = WrapUSSICmd(send);

		int sendlen = dsioci.Write(send, 0, send.length);

		if(send.length == sendlen)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 设置USB Disk模式下的URL地址
	 * @param url U盘模式下的URL
	 */
	public static boolean Setting_Usb_SetUsbDiskUrl(DSIOCommonInterface dsioci, String url) {
		byte[] ushead = new byte[]{0x1f, 0x4c};
		// The URL uses the default charset and gets a terminating zero before wrapping: 1F 4C url
		// 0.
		byte[] urlBytes = url.getBytes();
		byte[] usdata = ByteArraysToBytes(new byte[][] { ushead, urlBytes, { 0 } });
		byte[] send = WrapUSSICmd(usdata);

		int sendlen = dsioci.Write(send, 0, send.length);
		if (send.length == sendlen) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * LabelMode开启标签模式
	 * @param dsioci
	 * @return
	 */
	public static boolean Setting_Label_EnableLabelMode(DSIOCommonInterface dsioci)
	{
		// A 0x1F 0x28 0x4C frame of length 1 whose single byte turns label mode on (1);
		// Setting_Label_DisableLabelMode sends the same frame with 0.
		byte[] send = new byte[] {0x1F, 0x28, 0x4C, 0x01, 0x00, 0x01};
		
		int sendlen = dsioci.Write(send, 0, 6);
		
		if(sendlen == 6)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * LabelMode 关闭标签模式
	 * @param dsioci
	 */
	public static boolean Setting_Label_DisableLabelMode(DSIOCommonInterface dsioci)
	{
		byte[] send = new byte[] {0x1F, 0x28, 0x4C, 0x01, 0x00, 0x00};

		int sendlen = dsioci.Write(send, 0, 6);

		if(sendlen == 6)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * LabelPaper校准标签纸
	 * @param dsioci
	 * @return
	 */
	public static boolean Setting_Label_CalibrateLabelPaper(DSIOCommonInterface dsioci)
	{
		byte[] send = new byte[] {};
		
		int sendlen = dsioci.Write(send, 0, 2);
		
		if(sendlen == 2)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * FeedLabelPaper 送纸
	 * @param dsioci
	 * @return
	 */
	public static boolean Setting_Label_FeedLabelPaper(DSIOCommonInterface dsioci)
	{
		byte[] send = new byte[] {};
		
		int sendlen = dsioci.Write(send, 0, 3);
		
		if(sendlen == 3)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * StudyLabelStrength 校准标签纸接触剪切位置
	 * @param dsioci
	 * @return
	 */
	public static boolean Setting_Label_StudyLabelStrength(DSIOCommonInterface dsioci)
	{
		byte[] send = new byte[] {};

		int sendlen = dsioci.Write(send, 0, 8);

		if(sendlen == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static String Setting_Label_ReadStudyLabelStrengthResult(DSIOCommonInterface dsioci) {
		String cmdStr = null;
		byte[] temp = new byte[256];
		// Reads into a 256-byte buffer until a 0x0A byte arrives or the 10000 timeout argument
		// passes.
		int length = DSIOReadUtils.ReadUntilByte(dsioci, temp, 0, 256, (byte)0x0A, 10000);
		// A reply is only accepted if between 1 and 255 bytes were read and the last one is the
		// line feed, which stays in the returned string; a full 256-byte read, a timeout without
		// 0x0A or zero bytes all give null. The text is decoded with the default charset.
		if(length > 0 && length < 256) {
			if(temp[length - 1] == (byte)0x0A)
				cmdStr = new String(temp, 0, length);
		}
		return cmdStr;
	}

	public static boolean Setting_Label_StudyLabelSensor_6C00(DSIOCommonInterface dsioci)
	{
		// The frame length 3 covers the 0x6C sub-command, its value and a checksum byte equal to
		// their XOR, here 0x6C ^ 0x00 = 0x6C.
		byte[] send = new byte[] {0x1F, 0x28, 0x4C, 0x03, 0x00, 0x6C, 0x00, 0x6C};
		
		int sendlen = dsioci.Write(send, 0, 8);
		
		if(sendlen == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean Setting_Label_StudyLabelSensor_6CFE(DSIOCommonInterface dsioci)
	{
		// Same layout with value 0xFE; the last byte is 0x6C ^ 0xFE = 0x92.
		byte[] send = new byte[] {0x1F, 0x28, 0x4C, 0x03, 0x00, 0x6C, (byte) 0xFE, (byte) 0x92};
		
		int sendlen = dsioci.Write(send, 0, 8);
		
		if(sendlen == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 设置Label传感器灵敏度 SetLabelSensorStrength
	 * @param dsioci
	 * @return
	 */
	public static boolean Setting_Label_SetLabelSensorStrength(DSIOCommonInterface dsioci, byte sensorStrength)
	{
		// Same 0x6C frame as the StudyLabelSensor methods, but the checksum is computed: byte 7 is
		// the XOR of bytes 5 and 6. Example: strength 0x10 gives 0x6C ^ 0x10 = 0x7C.
		byte[] send = new byte[8];
		
		send[0] = 0x1f; send[1] = 0x28; send[2] = 0x4c; send[3] = 0x03; send[4] = 0x00;
		
		send[5] = 0x6c; send[6] = sensorStrength; send[send.length - 1] = 0x00;
		
		for(int i = 5; i < send.length - 1; i++)
		{
			send[send.length - 1] = (byte)(send[send.length - 1] ^ send[i]);
		}
		
		int sendlen = dsioci.Write(send, 0, send.length);
		
		if(send.length == sendlen)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean Setting_Label_SetLabelCmdTypeTSC(DSIOCommonInterface dsioci)
	{
		// Label command-type frames use sub-command 0x54 followed by the mode 0-5; the last byte
		// is 0x54 XOR mode, e.g. 0x54 ^ 0x00 = 0x54 here and 0x54 ^ 0x04 = 0x50 for ZPL.
		byte[] send = new byte[] {0x1F, 0x28, 0x4C, 0x03, 0x00, 0x54, 0x00, 0x54};
		
		int sendlen = dsioci.Write(send, 0, 8);
		
		if(sendlen == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean Setting_Label_SetLabelCmdTypeEPL(DSIOCommonInterface dsioci)
	{
		byte[] send = new byte[] {0x1F, 0x28, 0x4C, 0x03, 0x00, 0x54, 0x01, 0x55};
		
		int sendlen = dsioci.Write(send, 0, 8);
		
		if(sendlen == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean Setting_Label_SetLabelCmdTypeCPCL(DSIOCommonInterface dsioci)
	{
		byte[] send = new byte[] {0x1F, 0x28, 0x4C, 0x03, 0x00, 0x54, 0x02, 0x56};
		
		int sendlen = dsioci.Write(send, 0, 8);
		
		if(sendlen == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean Setting_Label_SetLabelCmdTypeESC(DSIOCommonInterface dsioci)
	{
		byte[] send = new byte[] {0x1F, 0x28, 0x4C, 0x03, 0x00, 0x54, 0x03, 0x57};
		
		int sendlen = dsioci.Write(send, 0, 8);
		
		if(sendlen == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean Setting_Label_SetLabelCmdTypeZPL(DSIOCommonInterface dsioci)
	{
		byte[] send = new byte[] {0x1F, 0x28, 0x4C, 0x03, 0x00, 0x54, 0x04, 0x50};
		
		int sendlen = dsioci.Write(send, 0, 8);
		
		if(sendlen == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean Setting_Label_SetLabelCmdTypeJPL(DSIOCommonInterface dsioci)
	{
		byte[] send = new byte[] {0x1F, 0x28, 0x4C, 0x03, 0x00, 0x54, 0x05, 0x51};
		
		int sendlen = dsioci.Write(send, 0, 8);
		
		if(sendlen == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * SetLabelCmdType 设置标签命令模式
	 * @param dsioci
	 * @param mode 0:TSC 1:EPL 2:CPCL 3:ESC 4:ZPL 5:JPL
	 * @return
	 */
	public static boolean Setting_Label_SetLabelCmdType(DSIOCommonInterface dsioci, int mode)
	{
		// Maps mode 0-5 to the matching fixed command; any other mode returns false without
		// writing anything.
		switch(mode)
		{
		case 0:
			return Setting_Label_SetLabelCmdTypeTSC(dsioci);
		case 1:
			return Setting_Label_SetLabelCmdTypeEPL(dsioci);
		case 2:
			return Setting_Label_SetLabelCmdTypeCPCL(dsioci);
		case 3:
			return Setting_Label_SetLabelCmdTypeESC(dsioci);
		case 4:
			return Setting_Label_SetLabelCmdTypeZPL(dsioci);
		case 5:
			return Setting_Label_SetLabelCmdTypeJPL(dsioci);
		}
		return false;
	}
	
	/**
	 * SetLabelPositionAdjustment 设置标签位置校准参数
	 * @param dsioci
	 * @param cutterOffset
	 * @param printerOffset
	 * @return
	 */
	public static boolean Setting_Label_SetLabelPositionAdjustment(DSIOCommonInterface dsioci, int cutterOffset, int printerOffset)
	{
		byte[] send = new byte[9];
		
		send[0] = 0x1f; send[1] = 0x28; send[2] = 0x4c; send[3] = 0x04; send[4] = 0x00;
		// The offsets are written with printerOffset before cutterOffset, the reverse of the
		// parameter order, and each is cast to a byte, so -1 goes out as 0xFF. The checksum XORs
		// bytes 5-7: printer 2 and cutter 3 give 0x53 ^ 0x02 ^ 0x03 = 0x52.
		send[5] = 0x53; send[6] = (byte)printerOffset; send[7] = (byte)cutterOffset; send[8] = 0x00;
		
		for(int i = 5; i < send.length - 1; i++)
		{
			send[send.length - 1] = (byte)(send[send.length - 1] ^ send[i]);
		}
		
		int sendlen = dsioci.Write(send, 0, send.length);
		
		if(send.length == sendlen)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean Setting_Label_EnableLabelPaperTakeOutFunction(DSIOCommonInterface dsioci)
	{
		// Sub-command 0x4F with 1 to enable; the checksum byte is 0x4F ^ 0x01 = 0x4E, and the
		// disable variant sends 0 with checksum 0x4F.
		byte[] send = new byte[] {0x1F, 0x28, 0x4C, 0x03, 0x00, 0x4F, 0x01, 0x4E};
		
		int sendlen = dsioci.Write(send, 0, 8);
		
		if(sendlen == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean Setting_Label_DisableLabelPaperTakeOutFunction(DSIOCommonInterface dsioci)
	{
		byte[] send = new byte[] {0x1F, 0x28, 0x4C, 0x03, 0x00, 0x4F, 0x00, 0x4F};
		
		int sendlen = dsioci.Write(send, 0, 8);
		
		if(sendlen == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean Setting_Label_EnableLabelFeedBackWhenPowerOnFunction(DSIOCommonInterface dsioci)
	{
		// Sub-command 0x42 with 1 or 0; the last byte is its XOR with the value, 0x43 here and
		// 0x42 in the disable variant.
		byte[] send = new byte[] {0x1F, 0x28, 0x4C, 0x03, 0x00, 0x42, 0x01, 0x43};
		
		int sendlen = dsioci.Write(send, 0, 8);
		
		if(sendlen == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean Setting_Label_DisableLabelFeedBackWhenPowerOnFunction(DSIOCommonInterface dsioci)
	{
		byte[] send = new byte[] {0x1F, 0x28, 0x4C, 0x03, 0x00, 0x42, 0x00, 0x42};
		
		int sendlen = dsioci.Write(send, 0, 8);
		
		if(sendlen == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean Setting_Label_EnableLabelStudyWhenCoverCloseFunction(DSIOCommonInterface dsioci)
	{
		// Sub-command 0x43 with 1 or 0; the checksum is 0x43 ^ 0x01 = 0x42 here and 0x43 in the
		// disable variant.
		byte[] send = new byte[] {0x1F, 0x28, 0x4C, 0x03, 0x00, 0x43, 0x01, 0x42};
		
		int sendlen = dsioci.Write(send, 0, 8);
		
		if(sendlen == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static boolean Setting_Label_DisableLabelStudyWhenCoverCloseFunction(DSIOCommonInterface dsioci)
	{
		byte[] send = new byte[] {0x1F, 0x28, 0x4C, 0x03, 0x00, 0x43, 0x00, 0x43};
		
		int sendlen = dsioci.Write(send, 0, 8);
		
		if(sendlen == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean Setting_BlackMarker_EnableBlackMarkerMode(DSIOCommonInterface dsioci)
	{
		byte[] send = new byte[] {};

		int sendlen = dsioci.Write(send, 0, 8);

		if(sendlen == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean Setting_BlackMarker_DisableBlackMarkerMode(DSIOCommonInterface dsioci)
	{
		byte[] send = new byte[] {};

		int sendlen = dsioci.Write(send, 0, 8);

		if(sendlen == 8)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean Setting_BlackMarker_SetBlackMarkerSearchDistance(DSIOCommonInterface dsioci, int distance)
	{
		byte[] send = new byte[] {};

		send[8] = (byte) (distance >> 8 & 0xFF);
		send[7] = (byte) (distance >> 0 & 0xFF);

		int sendlen = dsioci.Write(send, 0, 9);

		if(sendlen == 9)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean Setting_BlackMarker_SetBlackMarkerWidth(DSIOCommonInterface dsioci, int height)
	{
		byte[] send = new byte[] {};

		send[8] = (byte) (height >> 8 & 0xFF);
		send[7] = (byte) (height >> 0 & 0xFF);

		int sendlen = dsioci.Write(send, 0, 9);

		if(sendlen == 9)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean Setting_BlackMarker_SetFeedLengthBeforeCutAfterRecognizedBlackMarker(DSIOCommonInterface dsioci, int after)
	{
		byte[] send = new byte[] {};

		// 负值时置符号位，写入绝对值
		if(after < 0){
			send[6] = 1;
			after = -after;
		}

		send[8] = (byte) (after >> 8 & 0xFF);
		send[7] = (byte) (after >> 0 & 0xFF);

		int sendlen = dsioci.Write(send, 0, 9);

		if(sendlen == 9)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static boolean Setting_BlackMarker_SetFeedLengthBeforePrintAfterRecognizedBlackMarker(DSIOCommonInterface dsioci, int before)
	{
		byte[] send = new byte[] {};

		send[8] = (byte) (before >> 8 & 0xFF);
		send[7] = (byte) (before >> 0 & 0xFF);

		int sendlen = dsioci.Write(send, 0, 9);

		if(sendlen == 9)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * DIP


	 * @return
	 */
	public static boolean Setting_DIP_SetDIPSwitch(DSIOCommonInterface dsioci,
												  boolean DIP_0,
												  boolean DIP_1,
												  boolean DIP_2,
												  boolean DIP_3,
												  boolean DIP_4,
												  boolean DIP_5,
												  boolean DIP_6,
												  boolean DIP_7,
												  boolean DIP_8,
												  boolean DIP_9,
												  boolean DIP_10,
												  boolean DIP_11,
												  boolean DIP_12,
												  boolean DIP_13,
												  boolean DIP_14,
												  boolean DIP_15)
	{
		// The reorder reverses each group of eight: bit 0 of value is DIP_7 and bit 7 is DIP_0,
		// and likewise bit 8 is DIP_15 and bit 15 is DIP_8.
		boolean[] values = new boolean[]{DIP_7, DIP_6,DIP_5,DIP_4,
				DIP_3,DIP_2,DIP_1,DIP_0,
				DIP_15,DIP_14,DIP_13,DIP_12,
				DIP_11,DIP_10,DIP_9, DIP_8};
		int value = 0;
		for(int i = 0; i < values.length; i++){
			if(values[i])
				value |= (1 << i);
		}

		// The length 0x13 (19) covers bytes 5-23: two 0x02-led groups, the first with an extra
		// 0x01, each holding eight ASCII '0' characters that the loop overwrites.
		byte[] send = new byte[] {0x1F, 0x28, 0x44, 0x13, 0x00, 0x02, 0x01, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x02, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30};

		// 每个开关位写为字符'0'/'1'
		for(int i = 0; i < 16; i++){
			// 7+i+i/8 maps bits 0-7 to bytes 7-14 and bits 8-15 to bytes 16-23, skipping the 0x02
			// at byte 15. Example: only DIP_0 set gives value bit 7, so send[14] becomes '1' and
			// every other switch character stays '0'.
			int index = 6+1+(i)+(i)/8;
			send[index] = (byte) (((1<<i)&value)==0?0x30:0x31);
		}

		int sendlen = dsioci.Write(send, 0, 24);

		if(sendlen == 24)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * SetCutterStep 设置切刀步长
	 * @param dsioci
	 * @param DottotTofeedLength 点对点出纸步数
	 * @param TofeedDottotLength 出纸点对点步数
	 * @param CutMotorStep 切刀电机步长
	 * @return
	 */
	public static boolean Setting_Cutter_SetCutterStep(DSIOCommonInterface dsioci, int DottotTofeedLength, int TofeedDottotLength, int CutMotorStep)
	{
		byte[] send = new byte[14];
		
		// The length field 9 covers three 3-byte values, each sent most significant byte first
		// with bits above 24 dropped; example 0x012345 becomes 01 23 45. There is no checksum.
		send[0] = 0x1f; send[1] = 0x28; send[2] = 0x43; send[3] = 0x09; send[4] = 0x00;
		send[5] = (byte)(DottotTofeedLength >> 16);send[6] = (byte)(DottotTofeedLength >> 8);send[7] = (byte)(DottotTofeedLength >> 0);
		send[8] = (byte)(TofeedDottotLength >> 16);send[9] = (byte)(TofeedDottotLength >> 8);send[10] = (byte)(TofeedDottotLength >> 0);
		send[11] = (byte)(CutMotorStep >> 16);send[12] = (byte)(CutMotorStep >> 8);send[13] = (byte)(CutMotorStep >> 0);
		
		int sendlen = dsioci.Write(send, 0, send.length);
		
		if(send.length == sendlen)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * SetFlashUUID 设置Flash的UUID
	 * @param dsioci
	 * @param UUID uuid(长度和内容皆由上层自定义)
	 * @return
	 */
	public static boolean Setting_Flash_SetFlashUUID(DSIOCommonInterface dsioci, byte[] UUID)
	{
		// The little-endian length is UUID.length + 2, counting sub-command 0x49 and the checksum.
		// The checksum XORs only the UUID bytes, not 0x49, unlike the label frames. Example: UUID
		// {0x01,0x02} gives length 04 00, checksum 0x03 and a 9-byte packet.
		byte[] send = new byte[UUID.length + 6 + 1];
		
		send[0] = 0x1f; send[1] = 0x28; send[2] = 0x55; send[3] = (byte)(UUID.length + 2); send[4] = (byte)((UUID.length + 2) >> 8);
		send[5] = 0x49;
		System.arraycopy(UUID, 0, send, 6, UUID.length);
		
		send[send.length - 1] = 0x00;
		
		for(int i = 6; i < send.length - 1; i++)
		{
			send[send.length - 1] = (byte)(send[send.length - 1] ^ send[i]);
		}
		
		int sendlen = dsioci.Write(send, 0, send.length);
		
		if(send.length == sendlen)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * rtc set time


	 * @return
	 */
	public static boolean Setting_RTC_SetRTCTime(DSIOCommonInterface dsioci,
														int year,
														int month,
														int day,
														int hour,
														int minute,
														int second)
	{
		// Sends plain text of the form MM/DD/YY hh:mm:ss with no command header; the year is
		// reduced to its last two digits by year % 100, and each field is zero-padded to at least
		// two digits.
		String timeText = String.format("%02d/%02d/%02d %02d:%02d:%02d", month, day, year % 100, hour, minute, second);
		byte[] send = timeText.getBytes();

		int sendlen = dsioci.Write(send, 0, send.length);

		if(send.length == sendlen)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * voice音量


	 * @return
	 */
	public static boolean Setting_Voice_SetVoiceVolumn(DSIOCommonInterface dsioci, int volumn)
	{
		// A 0x1F 0x28 0x56 frame of length 2 holding sub-command 0x56 and the volume truncated to
		// a byte, with no checksum.
		byte[] send = new byte[] {0x1F, 0x28, 0x56, 0x02, 0x00, 0x56, (byte) volumn};

		int sendlen = dsioci.Write(send, 0, 7);

		if(sendlen == 7)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * voice 按序号播放


	 * @return
	 */
	public static boolean Setting_Voice_PlayVoiceByIndex(DSIOCommonInterface dsioci,
																int voiceIndex)
	{
		byte[] send = new byte[] {};

		int sendlen = dsioci.Write(send, 0, 7);

		if(sendlen == 7)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * @see Setting_Hardware_SetHardwareFunction
	 */
	public static class Setting_Hardware_HardwareFunctionConfig {
		/**
		 * Every flag defaults to false, so a fresh config sends an all-zero mask in bytes 2-5
		 * while still carrying the default values below.
		 */
		public boolean bSetBluetoothFunction         = false;    // 是否设置蓝牙功能，true设置，false不设置
		public boolean bSetCutterFunction            = false;    // 是否设置有刀功能，true设置，false不设置
		public boolean bSetPaperNearEndFunction      = false;    // 是否设置纸将尽功能，true设置，false不设置
		public boolean bSetHeatDot                   = false;    // 是否设置打印浓度，true设置，false不设置
		public boolean bSetHeatOnTime                = false;    // 是否设置升温时间，true设置，false不设置
		public boolean bSetHeatOffTime               = false;    // 是否设置降温时间，true设置，false不设置
		public boolean bSetUsbFunction               = false;    // 是否设置USB功能，true设置，false不设置
		public boolean bSetCutBeepFunction           = false;    // 是否设置切刀三次蜂鸣功能，true设置，false不设置
		public boolean bSetPrintSpeed                = false;    // 是否设置打印速度，true设置，false不设置
		public boolean bSetPrintMode                 = false;    // 是否设置打印模式，true设置，false不设置
		public boolean bSetCutMode                   = false;    // 是否设置切刀模式，true设置，false不设置
		public boolean bSetCoverLockMode             = false;    // 是否设置开盖锁模式，true设置，false不设置
		public boolean bSetFontMaxScale              = false;    // 是否设置字体缩放级别，true设置，false不设置
		public boolean bSetMotorStepDetection        = false;    // 是否设置电机步数检测到最大局数是否归零，true设置，false不设置

		public int BluetoothFunction = 0x00;    // 蓝牙功能，0:关闭 1:开启
		public int CutterFunction = 0x00;    // 有刀功能，0:关闭 1:开启
		public int PaperNearEndFunction = 0x00;    // 纸将尽功能，0:关闭 1:开启
		/**
		 * Sent as HeatDot / 8, so this default goes out as 10.
		 */
		public int HeatDot = 80;    // 打印浓度
		public int HeatOnTime = 1100;    // 升温时间
		public int HeatOffTime = 100;    // 降温时间
		public int UsbFunction = 0x00;    // USB功能，0:关闭 1:开启
		/**
		 * With these three defaults the cut-beep word is 0x063E81F4.
		 */
		public int CutBeep_BeepCount = 0x03;    // 蜂鸣次数
		public int CutBeep_BeepOnTime = 1000;    // 蜂鸣响的时间
		public int CutBeep_BeepOffTime = 500;    // 蜂鸣停的时间
		/**
		 * 300 is entry 0 of the speed table, so the default sends 0.
		 */
		public int PrintSpeed = 300;    // 打印速度
		public int PrintMode = 0x00;    // 打印模式，定义，0:默认正常打印, 1:反向打印, 2:左右翻转打印, 3:反向左右翻转打印
		public int CutMode = 0x00;    // 切刀模式，定义，0:默认正常切纸, 1:切纸角度旋转180度
		public int CoverLockMode = 0x00;    // 开盖锁模式，定义，0:关闭开盖锁, 1:打开开盖锁
		public int FontMaxScale = 0x00;    // 字体倍数，定义，1:1倍, 2:2倍, 3:3倍,...
		public int MotorStepDetection = 0x00;    // 电机步数，定义，0:检测到最大局数不归零, 1:检测到最大局数归零
	}
}
