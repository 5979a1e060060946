/*
 * Requests an AD frame from the device and reads a fixed-size reply sized for the LED count,
 * returning the raw bytes for the loader to parse.
 */
package com.lvrenyang.dsfda.dsfdaad;

import com.lvrenyang.dsio.DSIOCommonInterface;

public class DSFDAADProtoV1Reader {
	public static byte[] ReadAD_ProtoV1(DSIOCommonInterface dsio, int led_num, int timeout)
	{
		// Discards stale input so that earlier bytes do not shift the reply.
		dsio.SkipAvailable();
		int num_write_expected = 1+1;
		int num_write_actual = dsio.Write(new byte[]{0x1b, 0x1b}, 0, num_write_expected);
		if (num_write_actual != num_write_expected)
			return null;
		// This is 5*led_num+7 bytes, e.g. 167 for 32 LEDs.
		int l_AD_PROTO_V1 = ((led_num+1)*4)+1+1+(led_num+1);
		byte[] ad_v1 = new byte[l_AD_PROTO_V1]; 
		int num_read_expected = ad_v1.length;
		int num_read_actual = dsio.Read(ad_v1, 0, num_read_expected, timeout);
		// A short or timed-out read returns null.
		if (num_read_actual == num_read_expected)
			return ad_v1;
		else
			return null;
	}
	
	public static byte[] ReadAD_RECEIVE8(DSIOCommonInterface dsio, int timeout)
	{
		return ReadAD_ProtoV1(dsio, 32, timeout);
	}
	
	public static byte[] ReadAD_YR100_1x5x4(DSIOCommonInterface dsio, int timeout)
	{
		return ReadAD_ProtoV1(dsio, 20, timeout);
	}
	
	public static byte[] ReadAD_DY6600_1x2x4(DSIOCommonInterface dsio, int timeout)
	{
		return ReadAD_ProtoV1(dsio, 8, timeout);
	}
}
