/*
 * Holds one Bluetooth scan result, with a search by address over a list of them.
 */
package com.lvrenyang.dsprint;

import java.util.List;

public class DSBTDevice {
	public final static int DSBTDeviceType_Unknown = 0;
	public final static int DSBTDeviceType_SPPPrinter = 1;
	public final static int DSBTDeviceType_BLEPrinter = 2;
	public final static int DSBTDeviceType_TempBot = 3;

	public String bluetoothName = null;
	public String bluetoothAddress = null;
	public int bluetoothClass = 0;
	public int bluetoothRssi = 0;
	public int deviceType = DSBTDeviceType_Unknown;
	private static final String TAG = "DSBTDevice";

	public DSBTDevice(String bluetoothName, String bluetoothAddress,
					  int bluetoothClass, int bluetoothRssi, int deviceType) {
		this.bluetoothName = bluetoothName;
		this.bluetoothAddress = bluetoothAddress;
		this.bluetoothClass = bluetoothClass;
		this.bluetoothRssi = bluetoothRssi;
		this.deviceType = deviceType;
	}


	/**
	 * Returns the index of the first exact, case-sensitive match, or -1. An exception from a null
	 * list, entry or address is logged and also gives -1, even when a later entry would match.
	 */
	public static int indexOfPrinterByAddress(List<DSBTDevice> list, String bluetoothAddress) {
		try {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).bluetoothAddress.compareTo(bluetoothAddress) == 0)
					return i;
			}
		} catch (Throwable e) {
			android.util.Log.e(TAG, e.toString());
		}
		return -1;
	}

	@Override
	public String toString() {
		return bluetoothName + " " + bluetoothAddress + " class:" + bluetoothClass + " rssi:" + bluetoothRssi + " deviceType:" + deviceType;
	}
}
