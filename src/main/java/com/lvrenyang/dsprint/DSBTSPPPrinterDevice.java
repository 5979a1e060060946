/*
 * Holds one discovered Bluetooth SPP printer's name, address, class value and signal strength as
 * public mutable fields, and offers a linear lookup of a device in a list by its address.
 */
package com.lvrenyang.dsprint;

import android.util.Log;

import java.util.List;

public class DSBTSPPPrinterDevice {
	
	private static final String TAG = "DSBTSPPPrinterDevice";
	
	public String bluetoothName, bluetoothAddress;
	public int bluetoothClass, bluetoothRssi;
	
	public DSBTSPPPrinterDevice(String name, String address, int bluetoothClass, int rssi) {
		this.bluetoothName = name;
		this.bluetoothAddress = address;
		this.bluetoothClass = bluetoothClass;
		this.bluetoothRssi = rssi;
	}
	
	/**
	 * Scans from the front and returns the index of the first entry whose address equals the given
	 * one by compareTo, or -1 when none matches. Any exception while scanning, such as a null list
	 * or a null address, is logged and also yields -1.
	 */
	public static int indexOfPrinterByAddress(List<DSBTSPPPrinterDevice> printerDeviceList, String address) {
		try {
			for (int i = 0; i < printerDeviceList.size(); i++) {
				DSBTSPPPrinterDevice btSppPrinterDevice = printerDeviceList.get(i);
				if (btSppPrinterDevice.bluetoothAddress.compareTo(address) == 0) {
					return i;
				}
			}
		} catch (Throwable e) {
			Log.e(TAG, e.toString());
		}
		return -1;
	}
	
	@Override
	public String toString() {
		return bluetoothName + " " + bluetoothAddress + " class:" + bluetoothClass + " rssi:" + bluetoothRssi;
	}
}
