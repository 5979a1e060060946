/*
 * Builds fixed device commands and writes them through the shared I/O interface, reporting success
 * only when the whole command was written.
 */
package com.lvrenyang.dsfda.dsfdaad;

import com.lvrenyang.dsio.DSIOCommonInterface;

public class DSFDAADProtoCommon {
	/**
	 * 发送学习AD命令（写入4字节）
	 * 成功返回true，错误返回false
	 */
	public static boolean StudyAD(DSIOCommonInterface dsio){
		boolean ret = false;
		
		byte[] request = new byte[]{0x1b, 0x53, 0x00, 0x00};
		
		int num_write_expected = 4;
		int num_write_actual = dsio.Write(request, 0, num_write_expected);
		
		// A partial write counts as failure; nothing is retried or read back.
		if(num_write_expected == num_write_actual) ret = true;
		
		return ret;
	}
	
	/**
	 * 设定亮灯时长
	 * 发送6字节数据：1b 54 后跟4字节时长（高位在前）
	 * 成功返回true，错误返回false
	 */
	public static boolean SetLightOnTime(DSIOCommonInterface dsio, int ms){
		boolean ret = false;
		
		byte[] request = new byte[6];
		
		request[0] = 0x1b;
		request[1] = 0x54;
		// Example: ms 1000 is sent as 00 00 03 E8.
		request[2] = (byte) ((ms & 0xFF000000L) >> 24);
		request[3] = (byte) ((ms & 0x00FF0000L) >> 16);
		request[4] = (byte) ((ms & 0x0000FF00L) >>  8);
		request[5] = (byte) ((ms & 0x000000FFL) >>  0);
		
		int num_write_expected = request.length;
		int num_write_actual = dsio.Write(request, 0, num_write_expected);
		
		if(num_write_expected == num_write_actual) ret = true;
		
		return ret;
	}
}
