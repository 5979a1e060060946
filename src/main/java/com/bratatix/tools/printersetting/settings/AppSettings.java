package com.bratatix.tools.printersetting.settings;

import android.content.Context;

import com.bratatix.tools.printersetting.activitys.printers.PortParam;
import com.bratatix.tools.printersetting.common.PreferencesSettings;

/**
 * Stores the selected printer port and the selected firmware name under a fixed preferences
 * name. A value never stored leaves the given object's own default.
 */
public class AppSettings {
    private static final String TAG = "AppSettings";

    private static String GetDefaultPreferencesName() {
        return "AppSettings.Default";
    }

    public static void loadSelecedPrinterPortParam(Context context, PortParam portParam) {
        String name = GetDefaultPreferencesName();
        portParam.m_portType = PreferencesSettings.ReadString(context, name, "SelectedPrinter", "PortType", portParam.m_portType);
        portParam.m_comPortDevicePath = PreferencesSettings.ReadString(context, name, "SelectedPrinter", "ComPortDevicePath", portParam.m_comPortDevicePath);
        portParam.m_comPortBaudrate = PreferencesSettings.ReadInt(context, name, "SelectedPrinter", "ComPortBaudrate", portParam.m_comPortBaudrate);
        portParam.m_usbPrinterDevice.usbDeviceName = PreferencesSettings.ReadString(context, name, "SelectedPrinter", "UsbDeviceName", portParam.m_usbPrinterDevice.usbDeviceName);
        portParam.m_usbPrinterDevice.usbManufactureName = PreferencesSettings.ReadString(context, name, "SelectedPrinter", "UsbManufactureName", portParam.m_usbPrinterDevice.usbManufactureName);
        portParam.m_usbPrinterDevice.usbProductName = PreferencesSettings.ReadString(context, name, "SelectedPrinter", "UsbProductName", portParam.m_usbPrinterDevice.usbProductName);
        portParam.m_usbPrinterDevice.usbSerialNumber = PreferencesSettings.ReadString(context, name, "SelectedPrinter", "UsbSerialNumber", portParam.m_usbPrinterDevice.usbSerialNumber);
        portParam.m_usbPrinterDevice.usbVendorId = PreferencesSettings.ReadInt(context, name, "SelectedPrinter", "UsbVendorId", portParam.m_usbPrinterDevice.usbVendorId);
        portParam.m_usbPrinterDevice.usbProductId = PreferencesSettings.ReadInt(context, name, "SelectedPrinter", "UsbProductId", portParam.m_usbPrinterDevice.usbProductId);
        portParam.m_netPortIPAddress = PreferencesSettings.ReadString(context, name, "SelectedPrinter", "NetPortIPAddress", portParam.m_netPortIPAddress);
        portParam.m_btsppPortBluetoothAddress = PreferencesSettings.ReadString(context, name, "SelectedPrinter", "BtsppPortBluetoothAddress", portParam.m_btsppPortBluetoothAddress);
    }

    public static void saveSelectedPrinterPortParam(Context context, PortParam portParam) {
        String name = GetDefaultPreferencesName();
        PreferencesSettings.SaveString(context, name, "SelectedPrinter", "PortType", portParam.m_portType);
        PreferencesSettings.SaveString(context, name, "SelectedPrinter", "ComPortDevicePath", portParam.m_comPortDevicePath);
        PreferencesSettings.SaveInt(context, name, "SelectedPrinter", "ComPortBaudrate", portParam.m_comPortBaudrate);
        PreferencesSettings.SaveString(context, name, "SelectedPrinter", "UsbDeviceName", portParam.m_usbPrinterDevice.usbDeviceName);
        PreferencesSettings.SaveString(context, name, "SelectedPrinter", "UsbManufactureName", portParam.m_usbPrinterDevice.usbManufactureName);
        PreferencesSettings.SaveString(context, name, "SelectedPrinter", "UsbProductName", portParam.m_usbPrinterDevice.usbProductName);
        PreferencesSettings.SaveString(context, name, "SelectedPrinter", "UsbSerialNumber", portParam.m_usbPrinterDevice.usbSerialNumber);
        PreferencesSettings.SaveInt(context, name, "SelectedPrinter", "UsbVendorId", portParam.m_usbPrinterDevice.usbVendorId);
        PreferencesSettings.SaveInt(context, name, "SelectedPrinter", "UsbProductId", portParam.m_usbPrinterDevice.usbProductId);
        PreferencesSettings.SaveString(context, name, "SelectedPrinter", "NetPortIPAddress", portParam.m_netPortIPAddress);
        PreferencesSettings.SaveString(context, name, "SelectedPrinter", "BtsppPortBluetoothAddress", portParam.m_btsppPortBluetoothAddress);
    }

    public static String getSelectedPrinterFirmware(Context context) {
        return PreferencesSettings.ReadString(context, GetDefaultPreferencesName(), "SelectedPrinter", "Firmware", "");
    }

    public static void setSelectedPrinterFirmware(Context context, String value) {
        PreferencesSettings.SaveString(context, GetDefaultPreferencesName(), "SelectedPrinter", "Firmware", value);
    }
}
