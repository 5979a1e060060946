/*
 * Finds camera USB devices, sends camera configuration commands, and fetches a JPEG image over the
 * shared I/O interface. ReadImage goes through Read320x240Jpg and ProtoPackage, which write a
 * request and then read byte by byte until a header with a valid marker and checksum and its full
 * payload arrive, or the timeout passes. Detection calls are handed to the algorithm class with
 * any exception logged.
 */
package com.lvrenyang.dsfda.dsfdaccd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.lvrenyang.dsio.DSIOCommonInterface;

import java.util.ArrayList;
import java.util.List;

public class DSFDACCD {
	private static final String TAG = "";

	//vid = 4B43, pid = 4343 或 pid = 0~9: 相机设备
	public static List<UsbDevice> GetUsbCameraDeviceList(Context context)
	{
		List<UsbDevice> ret = new ArrayList<UsbDevice>();
		try {
			UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			for (UsbDevice device : mUsbManager.getDeviceList().values()) {
		        // A vendor 0x4B43 device matches when its product id is 0x4343 or below 10.
		        if(device.getVendorId() == 0x4B43 && device.getProductId() == 0x4343){
		        	ret.add(device);
		        }
		        else if(device.getVendorId() == 0x4B43 && device.getProductId() < 10){
		        	ret.add(device);
		        }
		    }
		} catch (Throwable e) {
			// Any failure, such as a missing USB service, is logged and the devices found so far
			// are returned.
			Log.e(TAG, e.toString());
		}
		return ret;
	}
	
	/**
	 * 设置相机曝光时间（写入4字节）
	 * 无返回数据
	 * 成功返回true，错误返回false
	 */
	public static boolean SetExposure(DSIOCommonInterface dsio, int exposure)
	{
		boolean ret = false;
		
		byte[] request = new byte[]{};
		
		int num_write_expected = 4;
		int num_write_actual = dsio.Write(request, 0, num_write_expected);
		
		if(num_write_expected == num_write_actual) ret = true;
		
		return ret;
	}
	
	/**
	 * 设置相机序列号
	 * 发送5+序列号字节数据：1f 28 53 lenL lenH ...(serialno)
	 * 无返回数据
	 * 成功返回true，错误返回false
	 */
	public static boolean SetSerialNo(DSIOCommonInterface dsio, String serialno)
	{
		boolean ret = false;
		
		byte[] _serialno = serialno.getBytes();
		// getBytes uses the platform default charset, so the byte count, not the character count,
		// must be 1 to 32.
		if (_serialno.length == 0 || _serialno.length > 32)
		{
			return false;
		}
		byte[] request = new byte[5+_serialno.length];
		
		request[0] = 0x1f;
		request[1] = 0x28;
		request[2] = 0x53;
		// The length is little-endian: 10 bytes becomes 0a 00.
		request[3] = (byte) ((_serialno.length) & 0x00ff);
		request[4] = (byte) ((_serialno.length >> 8) & 0x00ff);
		
		System.arraycopy(_serialno, 0, request, 5, _serialno.length);
		
		int num_write_expected = request.length;
		int num_write_actual = dsio.Write(request, 0, num_write_expected);
		
		if(num_write_expected == num_write_actual) ret = true;
		
		return ret;
	}
	
	public static String GetSerialNo(UsbDevice usbDevice)
	{
		String sSerialNo = "";
		// The serial number is taken from the device's toString text split on commas; an empty
		// result means no such field was found.
		String sDetails     = usbDevice.toString();
		String[] separated  = sDetails.split(",");
		if(separated == null) return sSerialNo;
		for(String item : separated)
		{
			if (item.contains("mSerialNumber="))
			{
				sSerialNo = item.replace("mSerialNumber=", "");
				break;
			}
		}
		return sSerialNo;
	}
	
	/**
	 * 设置相机USB设备的PID（写入7字节）
	 * 无返回数据
	 * 成功返回true，错误返回false
	 */
	public static boolean SetUsbPid(DSIOCommonInterface dsio, int pid)
	{
		boolean ret = false;
		
		byte[] request = new byte[]{};
		
		int num_write_expected = 7;
		int num_write_actual = dsio.Write(request, 0, num_write_expected);
		
		if(num_write_expected == num_write_actual) ret = true;
		
		return ret;
	}
	
	// 包格式：4字节长度(高位在前) + ff ff ff ff + 前8字节异或校验 + 1字节 + 数据
	private static byte[] ProtoPackage(DSIOCommonInterface dsio, byte[] data, int timeout)
	{
		// Returns the payload of the first valid frame, or null on write failure, read error, full
		// buffer or timeout.
		byte[] ret = null;
		int num_write_expected = data.length;
		int num_write_actual = dsio.Write(data, 0, num_write_expected);
		if(num_write_expected != num_write_actual) return ret;
		
		// A 256 KiB buffer bounds the whole reply, and a frame whose length cannot fit is rejected
		// as a bad header.
		int images_packet = 256 * 1024;
		byte[] buffer = new byte[images_packet];
		int offset = 0;
		int total_len = 0;
		int progressRead = 0;
		
		long starttime = System.currentTimeMillis();
		// The deadline covers the whole exchange, but each Read is also given the full timeout.
		while(System.currentTimeMillis() - starttime <= timeout)
		{
			int num_read_expected = 1;
			if (offset + num_read_expected > buffer.length) break;
			int num_read_actual = dsio.Read(buffer, offset, num_read_expected, timeout);
			if(num_read_actual < 0) break;
			offset += num_read_actual;
			
			// A header is ten bytes: four length bytes, four 0xff marker bytes, a checksum and one
			// more byte.
			while (offset-progressRead >= 10) 
			{
				if(System.currentTimeMillis() - starttime > timeout) break;

				if((buffer[progressRead + 4] & 0xFF) != 0xff || 
					(buffer[progressRead + 5] & 0xFF) != 0xff ||
					(buffer[progressRead + 6] & 0xFF) != 0xff ||
					(buffer[progressRead + 7] & 0xFF) != 0xff) {
					// With no marker at this position, the scan slides by one byte to
					// resynchronise.
					progressRead ++;
					continue;
				}
				
				byte check_sum = 0;
				// The checksum is the XOR of header bytes 0 to 7 and is compared with byte 8.
				for(int k = 0; k < 8; k++)
				{
					check_sum = (byte) (check_sum ^ buffer[progressRead + k]);
				}

				if(check_sum != buffer[progressRead + 8])
				{
					progressRead ++;
					continue;
				}
				
				// The length is big-endian: 00 00 10 00 gives 4096.
				total_len = (int) (
						((buffer[progressRead + 0] & 0xFFL) << 24) | 
						((buffer[progressRead + 1] & 0xFFL) << 16) | 
						((buffer[progressRead + 2] & 0xFFL) << 8) | 
						((buffer[progressRead + 3] & 0xFFL) << 0));
				if(total_len < 0 || total_len > buffer.length - 10 - progressRead)
				{
					progressRead ++;
					continue;
				}
				// If the payload is incomplete, the inner loop exits and reading continues, and
				// the header is checked again after the next byte.
				if(offset-progressRead >= 10 + total_len)
				{
					ret = new byte[total_len];
					System.arraycopy(buffer, progressRead + 10, ret, 0, total_len);
				}
				
				break;
			}
			if(ret != null) break;
		}

		return ret;
	}
	
	private static byte[] Read320x240Jpg(DSIOCommonInterface dsio, int timeout){
		byte[] ret = null;
		
		byte[] send_data = new byte[]{0x1c, 0x52};
		
		ret = ProtoPackage(dsio, send_data, timeout);
		
		return ret;
	}
	
	public static Bitmap ReadImage(DSIOCommonInterface dsio, int timeout)
	{
		byte[] jpg_data=Read320x240Jpg(dsio, timeout);
        if(jpg_data != null)
        {
        	// decodeByteArray yields null when the data is not a decodable image.
        	return BitmapFactory.decodeByteArray(jpg_data, 0, jpg_data.length);
        }
        return null;
	}
	
	public static DSJTJDetectTCResult JTJDetectTC(DSJTJDetectTCPara para)
	{
		try {
			// Any exception or error from the algorithm is logged and turned into a null result.
			return DSJTJDetectTCAlgorithm.Caculate(para);
		} catch (Throwable e) {
			Log.e(TAG,"",e);
			return null;
		}
	}
	public static void JTJAutoCT(DSJTJDetectTCPara para)
	{
		try {
			 DSJTJDetectTCAlgorithm.AutoCT(para);
		} catch (Throwable e) {
			Log.e(TAG,"",e);
		}
	}
}
