/*
 * Reads the printer's parameter block as raw bytes. After a 100 ms pause it discards pending input
 * and sends a 5-byte request. It then skips input up to a 0x5B byte and collects up to 4096 bytes
 * until a 0x00 terminator; any failed step or exception returns null.
 */
package com.lvrenyang.dsprint;

import com.lvrenyang.dsio.DSIOCommonInterface;
import com.lvrenyang.dsio.DSIOReadUtils;

public class DSParamReader {
	
	public static byte[] ReadAllParametersByteArray(DSIOCommonInterface dsio, int timeout)
	{
		try {
			Thread.sleep(100);
			byte[] BytesToWrite = new byte[]{0x1F, 0x28, 0x50, 0x00, 0x00};
			dsio.SkipAvailable();
			if(dsio.Write(BytesToWrite, 0, 5) != 5)
			{
				return null;
			}
			else {
				if(DSIOReadUtils.SkipUntilByte(dsio, (byte)0x5B, timeout))
				{
					int length = 0;
					byte[] buf = new byte[4096];
					length = DSIOReadUtils.ReadUntilByte(dsio, buf, 0, buf.length, (byte)0x00, timeout);
					// Only a reply that really ended with the 0x00 terminator is accepted, and the
					// terminator is left out of the returned copy.
					if(length > 0 && buf[length-1] == 0x00)
					{
						byte[] retbyte = new byte[length - 1];
						System.arraycopy(buf, 0, retbyte, 0, retbyte.length);
						return retbyte;
					}
					else {
						return null;
					}				
				}
				else {
					return null;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
		
	}
}
