/*
 * Parses a response buffer into per-LED 32-bit values and one-byte ratios, with wrappers that
 * accept only a given LED count.
 */
package com.lvrenyang.dsfda.dsfdaad;

public class DSFDAADProtoV1Loader {
	public static final class LoadedResult {
		public int led_num; /** number of led */
		public int values[];
		public byte ratios[];
		public LoadedResult(int led_num_, int[] values_, byte[] ratios_) {
			led_num = led_num_; values = values_; ratios = ratios_;
		}
	}
	
	public static LoadedResult LoadAD_ProtoV1(byte[] ad_v1)
	{
		if (ad_v1 == null)
			return null;
		// Seven bytes is the minimum, and it yields zero LEDs.
		if (ad_v1.length < (1+1+1+1+1+1+1))
			return null;
		// Each LED takes five bytes beyond a seven-byte overhead, so a 167-byte buffer gives
		// (167-7)/5 = 32.
		int led_num = (ad_v1.length-1-1-1-1-1-1-1) / (4+1);
		int[] values = new int[led_num];
		byte[] ratios = new byte[led_num];
		// Bytes 0 to 4 are skipped, and values start at byte 5.
		int p = 5;
		for (int i = 0; i < led_num; ++ i)
		{
			// Little-endian: bytes 01 00 00 00 give 1.
			values[i] = (int)
					(
					((ad_v1[p] & 0xFFL) << 0)
					+ ((ad_v1[p+1] & 0xFFL) << 8)
					+ ((ad_v1[p+2] & 0xFFL) << 16)
					+ ((ad_v1[p+3] & 0xFFL) << 24)
					);
			p += 4;
		}
		// Two bytes separate the value block from the ratio block.
		p += 1+1;
		for (int i = 0; i < led_num; ++ i)
		{
			ratios[i] = ad_v1[p];
			++ p;
		}
		return new LoadedResult(led_num, values, ratios);
	}
	
	public static LoadedResult LoadAD_RECEIVE8(byte[] ad)
	{
		LoadedResult lr = LoadAD_ProtoV1(ad);
		if (lr != null && lr.led_num == 32)
			return lr;
		else
			return null;
	}
	
	public static LoadedResult LoadAD_YR100_1x5x4(byte[] ad)
	{
		LoadedResult lr = LoadAD_ProtoV1(ad);
		if (lr != null && lr.led_num == 20)
			return lr;
		else
			return null;
	}
	
	public static LoadedResult LoadAD_DY6600_1x2x4(byte[] ad)
	{
		LoadedResult lr = LoadAD_ProtoV1(ad);
		if (lr != null && lr.led_num == 8)
			return lr;
		else
			return null;
	}
}
