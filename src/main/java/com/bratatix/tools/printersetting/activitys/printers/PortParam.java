/*
 * Holds the chosen printer connection, where m_portType selects one of the four type strings and
 * toString uses only the fields belonging to that type.
 */
package com.bratatix.tools.printersetting.activitys.printers;

import com.lvrenyang.dsprint.DSUSBPrinterDevice;

public class PortParam {
    public static String PortType_COM = "COM";
    public static String PortType_USB = "USB";
    public static String PortType_NET = "NET";
    public static String PortType_BTSPP = "BTSPP";

    public String m_portType = "";

    public String m_comPortDevicePath = "";
    public int m_comPortBaudrate = 9600;

    public DSUSBPrinterDevice m_usbPrinterDevice = new DSUSBPrinterDevice();

    public String m_netPortIPAddress = "";

    public String m_btsppPortBluetoothAddress = "";

    @Override
    public String toString() {
        // A compareTo result of 0 means an exact string match, and the default empty type falls
        // through to "Unknown". For example, COM with path /dev/ttyS1 and the default baud rate
        // gives "COM: /dev/ttyS1,9600".
        if (m_portType.compareTo(PortType_COM)==0){
            return m_portType+": "+m_comPortDevicePath+","+m_comPortBaudrate;
        }else if (m_portType.compareTo(PortType_USB)==0){
            return m_portType+": "+m_usbPrinterDevice.getProductNameAndSerialNumberString()+" "+m_usbPrinterDevice.getVidPidString();
        }else if (m_portType.compareTo(PortType_NET)==0){
            return m_portType+": "+m_netPortIPAddress;
        }else if (m_portType.compareTo(PortType_BTSPP)==0){
            return m_portType+": "+m_btsppPortBluetoothAddress;
        }else{
            return "Unknown";
        }
    }
}
