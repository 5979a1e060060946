/*
 * Queries the printer for its Bluetooth address and writes two fixed command sequences over a
 * DSIOCommonInterface. Both query methods discard pending input, send the same 2-byte request and
 * make up to retry + 1 attempts. They return an address only after rebuilding it with colon
 * separators and passing BluetoothAdapter.checkBluetoothAddress; otherwise they return null.
 */
package com.lvrenyang.dsprint;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import com.lvrenyang.dsio.DSIOCommonInterface;
import com.lvrenyang.dsio.DSIOReadUtils;

public class DSPrinter {

	private static final String TAG = "DSPrinter";
		
	public static String QueryPrinterBluetoothAddress(DSIOCommonInterface dsio, int timeout, int retry)
	{
		byte[] BytesToWrite = new byte[]{0x1F, 0x62};
		for(int i = 0; i <= retry; ++i){
			dsio.SkipAvailable();
			if(dsio.Write(BytesToWrite, 0, 2) != 2)
				break;
			byte[] response = new byte[17];
			int length = 0;
			// A 17-byte reply is read as six 2-character groups at offsets 0, 3, 6, 9, 12 and 15.
			// Whatever separator stands between the groups is replaced by a colon, so dashes
			// become colons. checkBluetoothAddress also rejects lowercase hex.
			if((length = dsio.Read(response, 0, response.length, timeout)) == 0x11){
				String addrString = new String(response, 0, 2) + ":"
						+ new String(response, 3, 2) + ":"
						+ new String(response, 6, 2) + ":"
						+ new String(response, 9, 2) + ":"
						+ new String(response, 12, 2) + ":"
						+ new String(response, 15, 2);
				if(BluetoothAdapter.checkBluetoothAddress(addrString)){
					return addrString;
				}else{
					Log.w(TAG, "Invalid bluetooth address " + addrString);
				}
			}
			if(length < 0)
				break;
		}
		return null;
	}
	
	public static String QueryPrinterBluetoothAddressV2(DSIOCommonInterface dsio, int timeout, int retry)
	{
		byte[] BytesToWrite = new byte[]{0x1F, 0x62};
		for(int i = 0; i <= retry; ++i){
			dsio.SkipAvailable();
			if(dsio.Write(BytesToWrite, 0, 2) != 2)
				break;
			byte[] response = new byte[256];
			int length = 0;
			if((length = DSIOReadUtils.ReadUntilNoMoreData(dsio, response, 0, response.length, 100, timeout)) == 0x11){
				String addrString = new String(response, 0, 2) + ":"
						+ new String(response, 3, 2) + ":"
						+ new String(response, 6, 2) + ":"
						+ new String(response, 9, 2) + ":"
						+ new String(response, 12, 2) + ":"
						+ new String(response, 15, 2);
				if(BluetoothAdapter.checkBluetoothAddress(addrString)){
					return addrString;
				}else{
					Log.w(TAG, "Invalid bluetooth address " + addrString);
				}
			}else if(length > 0x11){
				String retString = new String(response, 0, length);
				Log.i(TAG, retString);
				
				String[] getStr = retString.split("\n");
				if(getStr != null)
				{
					for(String str : getStr){
						if (str.startsWith("BTID:")){
							String addrString = str.substring(5).trim();
							if(addrString.length() != 17)
								continue;
							
							addrString = addrString.substring(0, 2) + ":"
										+ addrString.substring(3, 5) + ":"
										+ addrString.substring(6, 8) + ":"
										+ addrString.substring(9, 11) + ":"
										+ addrString.substring(12, 14) + ":"
										+ addrString.substring(15, 17);

							if(BluetoothAdapter.checkBluetoothAddress(addrString)){
								return addrString;
							}else{
								Log.w(TAG, "Invalid bluetooth address " + addrString);
							}
						}
					}
				}
			}
			// Only a read error stops the retries; a wrong-length reply or an invalid address
			// leads to another attempt.
			if(length < 0)
				break;
		}
		return null;
	}
	
	public static boolean ClearPrinterBuffer(DSIOCommonInterface dsio)
	{
		byte[] BytesToWrite = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00};
		
		return dsio.Write(BytesToWrite, 0, 5) == 5;
	}
	
	public static boolean ClearPrinterError(DSIOCommonInterface dsio)
	{
		byte[] BytesToWrite = new byte[]{0x10, 0x05, 0x01, 0x00};
		
		return dsio.Write(BytesToWrite, 0, 4) == 4;
	}
	
}
