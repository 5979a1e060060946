/*
 * Finds attached USB devices through the system UsbManager and filters them by vendor and product
 * id, by manufacturer and product name, by having a printer-class interface, or by the fixed id
 * pair the PL2303 methods check. The combined printer-plus-PL2303 list feeds
 * GetDSUSBPrinterDeviceList, which wraps each device in a DSUSBPrinterDevice. The same list also
 * feeds GetUSBDeviceFromUSBPrinterDevice, which maps such a stored description back to a live
 * UsbDevice. The methods that query UsbManager catch any Throwable, log it and return what they
 * had collected, so callers get an empty or partial list rather than an exception.
 */
package com.lvrenyang.dsprint;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DSUSBPrinterDiscover {

    private static final String TAG = "DSUSBPrinterDiscover";

    /**
     * Returns every device UsbManager reports, in the iteration order of its HashMap, which is not
     * fixed.
     */
    public static List<UsbDevice> GetUsbDeviceList(Context context)
    {
        List<UsbDevice> usbDeviceList = new ArrayList<UsbDevice>();

        try{
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while(deviceIterator.hasNext()){
                UsbDevice usbDevice = deviceIterator.next();
                usbDeviceList.add(usbDevice);
            }
        }
        catch (Throwable e){
            Log.e(TAG, e.toString());
        }

        return usbDeviceList;
    }

    /**
     * Keeps devices whose vendor id and product id both equal the arguments; if none match, the
     * list comes back empty.
     */
    public static List<UsbDevice> GetUsbDeviceListByVendorIdAndProductId(Context context, int nVendorId, int nProductId)
    {
        List<UsbDevice> usbDeviceList = new ArrayList<UsbDevice>();

        try{
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while(deviceIterator.hasNext()){
                UsbDevice usbDevice = deviceIterator.next();
                if(usbDevice.getVendorId() == nVendorId && usbDevice.getProductId() == nProductId) {
                    usbDeviceList.add(usbDevice);
                }
            }
        }
        catch (Throwable e){
            Log.e(TAG, e.toString());
        }

        return usbDeviceList;
    }

    public static List<UsbDevice> GetUsbDeviceListByManufacturerNameAndProductName(Context context, String strManufacturerName, String strProductName)
    {
        List<UsbDevice> usbDeviceList = new ArrayList<UsbDevice>();

        try{
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while(deviceIterator.hasNext()){
                UsbDevice usbDevice = deviceIterator.next();
                // Below API 21 the names are not read, so no device matches and the list stays
                // empty. A null argument throws once a device with non-null names is compared,
                // ending the scan with the devices found so far.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String testStrManufacturerName = usbDevice.getManufacturerName();
                    String testStrProductName = usbDevice.getProductName();
                    if(testStrManufacturerName != null && testStrManufacturerName.compareTo(strManufacturerName) == 0 && testStrProductName != null && testStrProductName.compareTo(strProductName) == 0){
                        usbDeviceList.add(usbDevice);
                    }
                }
            }
        }
        catch (Throwable e){
            Log.e(TAG, e.toString());
        }

        return usbDeviceList;
    }

    public static List<UsbDevice> GetUsbPrinterDeviceList(Context context)
    {
        List<UsbDevice> usbDeviceList = new ArrayList<UsbDevice>();

        try{
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while(deviceIterator.hasNext()){
                UsbDevice usbDevice = deviceIterator.next();
                if(GetUsbDevicePrinterInterface(usbDevice) != null){
                    usbDeviceList.add(usbDevice);
                }
            }
        }
        catch (Throwable e){
            Log.e(TAG, e.toString());
        }

        return usbDeviceList;
    }

    /**
     * Returns the first interface, in index order, whose class is the printer class, or null if
     * the device has none; callers here use only whether it is null.
     */
    private static UsbInterface GetUsbDevicePrinterInterface(UsbDevice usbDevice)
    {
        UsbInterface usbPrinterInterface = null;

        int nInterfaceCount = usbDevice.getInterfaceCount();
        for(int i = 0; i < nInterfaceCount; i++){
            UsbInterface usbInterface = usbDevice.getInterface(i);

            // interface class 7 is the USB printer class
            if(usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                usbPrinterInterface = usbInterface;
                break;
            }
        }

        return  usbPrinterInterface;
    }

    public static List<UsbDevice> GetUsbPL2303DeviceList(Context context)
    {
        List<UsbDevice> usbDeviceList = new ArrayList<UsbDevice>();

        try{
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while(deviceIterator.hasNext()){
                UsbDevice usbDevice = deviceIterator.next();
                // Matches only this one vendor and product id pair, whatever interfaces the device
                // has.
                if(usbDevice.getVendorId() == 0x067B && usbDevice.getProductId() == 0x2303) {
                    usbDeviceList.add(usbDevice);
                }
            }
        }
        catch (Throwable e){
            Log.e(TAG, e.toString());
        }

        return usbDeviceList;
    }

    /**
     * Printer-class devices come first, then the id-pair devices; the two lists are appended
     * without removing a device that appears in both.
     */
    public static List<UsbDevice> GetUsbPrinterAndPL2303DeviceList(Context context)
    {
        List<UsbDevice> usbDeviceList = new ArrayList<UsbDevice>();

        try{
            usbDeviceList.addAll(GetUsbPrinterDeviceList(context));
            usbDeviceList.addAll(GetUsbPL2303DeviceList(context));
        }
        catch (Throwable e){
            Log.e(TAG, e.toString());
        }

        return usbDeviceList;
    }

    public static List<DSUSBPrinterDevice> GetDSUSBPrinterDeviceList(Context context)
    {
        List<DSUSBPrinterDevice> usbPrinterList = new ArrayList<DSUSBPrinterDevice>();
        List<UsbDevice> usbDeviceList = GetUsbPrinterAndPL2303DeviceList(context);

        for(UsbDevice usbDevice : usbDeviceList){
            // Each wrapper holds the device's fields as read at this moment, with the
            // null-to-empty rules of the DSUSBPrinterDevice constructor.
            usbPrinterList.add(new DSUSBPrinterDevice(usbDevice));
        }

        return usbPrinterList;
    }

    /**
     * Maps a stored DSUSBPrinterDevice back to an attached UsbDevice in up to two passes over the
     * printer and PL2303 list. The first pass needs all six fields to match, and the second uses a
     * looser match whose fields depend on the API level. Returns null when neither pass finds a
     * device.
     */
    public static UsbDevice GetUSBDeviceFromUSBPrinterDevice(Context context, DSUSBPrinterDevice usbPrinterDevice){

        List<UsbDevice> usbDeviceList = GetUsbPrinterAndPL2303DeviceList(context);

        for(UsbDevice usbDevice : usbDeviceList){
            DSUSBPrinterDevice currentUsbDevice = new DSUSBPrinterDevice(usbDevice);
            // Because the exact pass runs first, when several devices share the product name and
            // ids, the one that matches every field is chosen over the first partial match.
            if (DSUSBPrinterDevice.equalExact(currentUsbDevice, usbPrinterDevice)) {
                return usbDevice;
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            for(UsbDevice usbDevice : usbDeviceList) {
                // Ignore device name, manufacturer, and serial number on Android 11 and above.
                // Compare product name, vendor id, product id.
                DSUSBPrinterDevice currentUsbDevice = new DSUSBPrinterDevice(usbDevice);
                if (DSUSBPrinterDevice.equalPartially(currentUsbDevice
                        , usbPrinterDevice
                        , false, false, true, false, true, true)) {
                    return usbDevice;
                }
            }
        }
        else{
            for(UsbDevice usbDevice : usbDeviceList) {
                // Ignore device name and manufacturer on Android 10 and below.
                // Compare product name, serial number, vendor id, product id.
                DSUSBPrinterDevice currentUsbDevice = new DSUSBPrinterDevice(usbDevice);
                if (DSUSBPrinterDevice.equalPartially(currentUsbDevice
                        , usbPrinterDevice
                        , false, false, true, true, true, true)) {
                    return usbDevice;
                }
            }
        }

        return null;

    }

}
