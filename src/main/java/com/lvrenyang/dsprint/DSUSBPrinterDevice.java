/*
 * Holds the identifying fields of one USB device as public strings and ints, so that a device seen
 * earlier can be kept and later compared with a live UsbDevice. The UsbDevice constructor reads
 * each field in its own try block, so a getter that throws leaves only that field at "" or 0, and
 * it turns null results into "". Manufacturer, product and serial are read only on API 21 and
 * above. The two static comparers check fields with compareTo and return false when either side is
 * null, while the string methods format the fields for display.
 */
package com.lvrenyang.dsprint;

import android.hardware.usb.UsbDevice;
import android.os.Build;

import java.util.Locale;

public class DSUSBPrinterDevice {

    private static final String TAG = "DSBTSPPPrinterDevice";

    public DSUSBPrinterDevice(){
        usbDeviceName = "";
        usbManufactureName = "";
        usbProductName = "";
        usbSerialNumber = "";
        usbVendorId = 0;
        usbProductId = 0;
    }

    /**
     * Stores the arguments as given, so unlike the UsbDevice constructor it can leave null fields,
     * which make equalExact and equalPartially return false.
     */
    public DSUSBPrinterDevice(String strDeviceName, String strManufactureName, String strProductName, String strSerialNumber, int nVendorId, int nProductId){
        usbDeviceName = strDeviceName;
        usbManufactureName = strManufactureName;
        usbProductName = strProductName;
        usbSerialNumber = strSerialNumber;
        usbVendorId = nVendorId;
        usbProductId = nProductId;
    }

    public DSUSBPrinterDevice(UsbDevice usbDevice){
        String strDeviceName = "";
        String strManufactureName = "";
        String strProductName = "";
        String strSerialNumber = "";
        int nVendorId = 0;
        int nProductId = 0;

        try{
            strDeviceName = usbDevice.getDeviceName();
        }
        catch (Throwable e){
            e.printStackTrace();
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            try{
                strManufactureName = usbDevice.getManufacturerName();
            }
            catch (Throwable e){
                e.printStackTrace();
            }
            try{
                strProductName = usbDevice.getProductName();
            }
            catch (Throwable e){
                e.printStackTrace();
            }
            try{
                strSerialNumber = usbDevice.getSerialNumber();
            }
            catch (Throwable e){
                e.printStackTrace();
            }
        }

        try{
            nVendorId = usbDevice.getVendorId();
        }
        catch (Throwable e){
            e.printStackTrace();
        }
        try{
            nProductId = usbDevice.getProductId();
        }
        catch (Throwable e){
            e.printStackTrace();
        }

        if(strDeviceName == null){
            strDeviceName = "";
        }
        if(strManufactureName == null){
            strManufactureName = "";
        }
        if(strProductName == null){
            strProductName = "";
        }
        if(strSerialNumber == null){
            strSerialNumber = "";
        }

        usbDeviceName = strDeviceName;
        usbManufactureName = strManufactureName;
        usbProductName = strProductName;
        usbSerialNumber = strSerialNumber;
        usbVendorId = nVendorId;
        usbProductId = nProductId;
    }

    public String getProductNameAndSerialNumberString(){
        String strProductNameAndSerialNumber = "";

        // On API 30 and above only the product name is returned; below that the serial follows a
        // slash, e.g. product "P80" and serial "A12" give "P80/A12".
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            strProductNameAndSerialNumber += usbProductName;
        }
        else{
            strProductNameAndSerialNumber += usbProductName + "/" + usbSerialNumber;
        }

        return strProductNameAndSerialNumber;
    }

    public String getVidPidString(){
        // Prints both ids as four uppercase hex digits, e.g. vendor 1155 and product 22336 give
        // "VID:0x0483,PID:0x5740".
        return String.format(Locale.CHINA, "VID:0x%04X,PID:0x%04X", usbVendorId, usbProductId);
    }

    @Override
    public String toString(){
        String strSingleDeviceInfo = "";

        String strPrefix = "";
        String strPostfix = "\n";

        // Builds three lines: manufacturer and product, then the serial, then the ids, ending with
        // a newline, e.g. "M P\nusbSerialNumber:S\nVID:0x0001,PID:0x0002\n".
        strPrefix = usbManufactureName + " " + usbProductName + "\n";

        strPrefix += "usbSerialNumber:" + usbSerialNumber + "\n";
        strPrefix += getVidPidString();

        strSingleDeviceInfo = strPrefix + strPostfix;

        return strSingleDeviceInfo;
    }

    /**
     * All six fields must match. A null string field in either object makes compareTo throw, which
     * is caught and reported as false.
     */
    public static boolean equalExact(DSUSBPrinterDevice lhs, DSUSBPrinterDevice rhs){
        if(lhs == null || rhs == null) {
            return false;
        }

        try{
            if(lhs.usbDeviceName.compareTo(rhs.usbDeviceName) == 0
                    && lhs.usbManufactureName.compareTo(rhs.usbManufactureName) == 0
                    && lhs.usbProductName.compareTo(rhs.usbProductName) == 0
                    && lhs.usbSerialNumber.compareTo(rhs.usbSerialNumber) == 0
                    && lhs.usbVendorId == rhs.usbVendorId
                    && lhs.usbProductId == rhs.usbProductId) {
                return true;
            }

        }
        catch (Throwable e){
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Each flag set to false drops that field from the test; with every flag false, any two
     * non-null objects compare equal.
     */
    public static boolean equalPartially(DSUSBPrinterDevice lhs, DSUSBPrinterDevice rhs, boolean bDeviceNameEnable, boolean bManufacturerNameEnable, boolean bProductNameEnable, boolean bSerialNumberEnable, boolean bVendorIdEnable, boolean bProductIdEnable){
        if(lhs == null || rhs == null) {
            return false;
        }

        try{
            if( (bDeviceNameEnable == false || lhs.usbDeviceName.compareTo(rhs.usbDeviceName) == 0)
                    && (bManufacturerNameEnable == false || lhs.usbManufactureName.compareTo(rhs.usbManufactureName) == 0)
                    && (bProductNameEnable == false || lhs.usbProductName.compareTo(rhs.usbProductName) == 0)
                            && (bSerialNumberEnable == false || lhs.usbSerialNumber.compareTo(rhs.usbSerialNumber) == 0)
                                    && (bVendorIdEnable == false || lhs.usbVendorId == rhs.usbVendorId)
                                            && (bProductIdEnable == false || lhs.usbProductId == rhs.usbProductId) ) {
                return true;
            }

        }
        catch (Throwable e){
            e.printStackTrace();
        }

        return false;
    }

    public String usbDeviceName = "";
    public String usbManufactureName = "";
    public String usbProductName = "";
    public String usbSerialNumber = "";

    public int usbVendorId = 0;
    public int usbProductId = 0;

}
