/*
 * Wraps a DSIO so that writes go out as checksummed packages, while reads, peeks, skips and
 * availability pass straight through to it. Write splits the buffer into chunks of up to 240
 * bytes, frames each chunk and sends the chunks in order. It stops at the first chunk the wrapped
 * DSIO does not fully accept.
 */
package com.lvrenyang.yhio;

import com.lvrenyang.dsio.DSIO;
import com.lvrenyang.dsio.DSIOCommonInterface;

public class YHBTTouChuanIO implements DSIOCommonInterface {
	private DSIO IO = null;
	
	public YHBTTouChuanIO(DSIO io)
	{
		IO = io;
	}
	
	@Override
	public boolean IsOpened() {
		return IO.IsOpened();
	}

	@Override
	public int Write(byte[] data, int offset, int len) {
		// Returns len only when every chunk was fully written, otherwise -1, even if earlier
		// chunks were already sent.
		return writePrinterWithPackage(data, offset, len) ? len : -1;
	}

	@Override
	public int Read(byte[] data, int offset, int len, int timeout) {
		return IO.Read(data, offset, len, timeout);
	}

	@Override
	public int Peek(byte[] data, int offset, int len, int timeout) {
		return IO.Peek(data, offset, len, timeout);
	}

	@Override
	public void SkipAvailable(int skipLen) {
		IO.SkipAvailable(skipLen);
	}

	@Override
	public void SkipAvailable() {
		IO.SkipAvailable();
	}

	@Override
	public int Available() {
		return IO.Available();
	}
	
	// Splits the data into segments of at most 240 bytes and sends each as a separate package
	private boolean writePrinterWithPackage(byte[] data, int offset, int len) {
		int segLen = 240;
		int sum = 0;
	
		for (int i = 0; i < len; i += segLen) {
			int iLen = Math.min(segLen, len - i);
			byte[] tmp = new byte[iLen];
			System.arraycopy(data, offset + i, tmp, 0, iLen);
			if (!writePrinterWithPackageInternal(tmp, iLen))
				break;
			sum += iLen;
		}
	
		// A failed chunk leaves sum short of len; with len 0 nothing is sent and the result is
		// true.
		return (sum == len);
	}

	// Package layout: 02 01 00, big-endian length (len + 2), payload,
	// then the XOR checksum of bytes 1..len+4 as two uppercase hex characters
	private boolean writePrinterWithPackageInternal(byte[] data, int len) {
		// Adds 5 header bytes and 2 checksum characters, so len 240 gives 247 bytes with a length
		// field of 242 (0x00F2).
		int packageLen = len + 7;
		byte[] package_p = new byte[packageLen];
		long i;
		package_p[0] = 0x02;
		package_p[1] = 0x01;
		package_p[2] = 0x00;
		package_p[3] = (byte) (((len+2) >> 8) & 0xFF);
		package_p[4] = (byte) (((len+2) >> 0) & 0xFF);
		
		System.arraycopy(data, 0, package_p, 5, len);
		
		byte cs = 0;
		// Starts at index 1, so the leading 0x02 is left out of the checksum.
		for(i=1;i<=len+4;++i)
			cs ^= package_p[(int) i];
		
		byte[] hexstr = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'A', 'B', 'C', 'D', 'E', 'F'};
		long low = (cs&0x0F);
		// cs is a signed byte, so masking before the shift keeps the index within 0 to 15.
		long middle = (cs&0xF0)>>4;
		package_p[len+5] = hexstr[(int) middle];
		package_p[len+6] = hexstr[(int) low];
		

		if(IO.Write(package_p, 0, packageLen)==packageLen)
			return true;
		else
			return false;
	}
}
