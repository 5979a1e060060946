package com.lvrenyang.dsprint;

import android.util.Log;

import java.util.List;

/**
 * This class <code>DSNETPrinterDevice</code> maintains the information about a Network Printer.
 * It is constructed by DSNETPrinterDiscover when a printer is discovered.
 */
public class DSNETPrinterDevice {
	private static final String TAG = "DSNETPrinterDevice";
	
	/** Network Name of the discovered printer. */
	public String networkName;
	
	/** IP Address of the discovered printer. */
	public String ipAddress;
	
	/** MAC Address of the discovered printer. */
	public String macAddress;
	
	/**
	 * Create a DSNETPrinterDevice object.  
	 * @param networkName - Network Name of the discovered printer.
	 * @param ipAddress - IP Address of the discovered printer.
	 * @param macAddress - MAC Address of the discovered printer.
	 */
	public DSNETPrinterDevice(String networkName,String ipAddress,String macAddress)
	{
		this.networkName = networkName;
		this.ipAddress = ipAddress;
		this.macAddress = macAddress;
	}
	
	/**
	 * Return the index of the discovered printer through MAC Address in the list.
	 * @param devicelist - A list contains Network Printers.
	 * @param macaddress - MAC Address of the discovered printer.
	 * @return If succeeded, return the index of discovered printer, otherwise -1.
	 */
	public static int indexOfPrinterByMACAddress(List<DSNETPrinterDevice> devicelist,String macaddress)
	{
		try
		{
			for(int i = 0 ; i < devicelist.size() ; i++)
				if(devicelist.get(i).macAddress.compareTo(macaddress) == 0)
					return i;
		}
		catch(Throwable tr)
		{
			Log.e(TAG, tr.toString());
		}
		return -1;
	}
	
	/**
	 * Return the index of the discovered printer through IP Address in the list.
	 * @param devicelist - A list contains Network Printers.
	 * @param ipaddress - IP Address of the discovered printer.
	 * @return If succeeded, return the index of discovered printer, otherwise -1.
	 */
	public static int indexOfPrinterByIPAddress(List<DSNETPrinterDevice> devicelist, String ipaddress)
	{
		try
		{
			for(int i = 0 ; i < devicelist.size() ; i++)
				if(devicelist.get(i).ipAddress.compareTo(ipaddress) == 0)
					return i;
		}
		catch(Throwable tr)
		{
			Log.e(TAG, tr.toString());
		}
		return -1;
	}
	
	/**
	 * Return information of the discovered printer.
	 */
	@Override
	public String toString() {
		String result = "";
		result += this.networkName + "";
		result += this.ipAddress;
		result += " MAC:" + this.macAddress;
		return result;
	}
}
