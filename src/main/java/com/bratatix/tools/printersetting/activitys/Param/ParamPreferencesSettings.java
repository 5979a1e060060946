/*
 * Copies every section of a ParamConfig to and from one shared key-value preference store and
 * back. Each save method walks one nested section object, such as the port or basic section, and
 * writes each field under a section name and a key equal to the field's name. Its matching load
 * method reads the same keys back into the same object in place. saveParamConfig and
 * loadParamConfig run all fourteen section pairs in one fixed order. All data passes through the
 * static helpers of PreferencesSettings, so the section and key strings, and the value types, are
 * the only contract between a save and a later load.
 */
package com.bratatix.tools.printersetting.activitys.Param;

import android.content.Context;

import com.bratatix.tools.printersetting.common.PreferencesSettings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Holds only static methods and no instance state; callers pass an Android Context plus the
 * ParamConfig to fill or persist, and that object is changed in place by the loaders rather than
 * returned.
 */
public class ParamPreferencesSettings {
    /**
     * A log tag string; no method in this class reads it.
     */
    private static final String TAG = "PreferencesSettings";
    /**
     * Builds a store name that ends in today's date, so each calendar day would get a separate
     * store name; none of the save or load methods here call it.
     */
    private static String GetCurrentDatePreferencesName(){
        // SimpleDateFormat with only a pattern uses the device's default locale and time zone, so
        // the day in the name follows the phone's local clock: four-digit year, then two-digit
        // month, then two-digit day, with no separators.
        DateFormat format= new SimpleDateFormat("yyyyMMdd");
        // The prefix matches the default store name's prefix, so a dated name differs from the
        // default one only by the eight-digit suffix.
        return "Param.ParamPreferencesSettings." + format.format(new Date());
    }
    /**
     * Every section uses this one fixed store name, so all sections share one store and are kept
     * apart only by the section string passed alongside each key. Renaming it would leave earlier
     * saved values under the old name, and the loaders would then fall back to the field values
     * already in memory.
     */
    private static String GetDefaultPreferencesName(){
        return "Param.ParamPreferencesSettings.Default";
    }
    /**
     * Persists the connection choice: three independent selection flags, the serial port name, and
     * the serial baud rate. Nothing here checks that only one of the three flags is set, so
     * whatever mix the object holds is stored as is.
     */
    public static void saveParamConfigPort(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Port port = paramConfig.port;
        // Every call has the same shape: context, store name, section string, key string, value.
        // The key string repeats the field name exactly, and the loader must use the identical
        // section and key, or a saved value will never be found again.
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"port","m_comPortSelected",port.m_comPortSelected);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"port","m_usbPortSelected",port.m_usbPortSelected);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"port","m_netPortSelected",port.m_netPortSelected);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"port","m_comName",port.m_comName);
        // The baud rate goes through the int helper, so the loader must read it with ReadInt.
        // Swapping the type on one side only breaks the pairing for this key.
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"port","m_comBaudrate",port.m_comBaudrate);
    }
    /**
     * Mirror of saveParamConfigPort, with the same five keys under the same section, assigned back
     * into the same port object. The object is mutated in place, so the caller sees the loaded
     * values without any return value.
     */
    public static void loadParamConfigPort(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Port port = paramConfig.port;
        // Each read passes the field's current value as the last argument, the same slot
        // loadParamConfigOrder fills with 0 and the empty string as defaults. So the state of the
        // object before loading decides what a field holds when its key has never been saved, for
        // example on the first run.
        port.m_comPortSelected = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"port","m_comPortSelected",port.m_comPortSelected);
        port.m_usbPortSelected = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"port","m_usbPortSelected",port.m_usbPortSelected);
        port.m_netPortSelected = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"port","m_netPortSelected",port.m_netPortSelected);
        // Strings go through ReadString with the current name as the default. If the field was
        // null before loading and no value was ever stored, what comes back depends on how
        // PreferencesSettings treats that default.
        port.m_comName = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"port","m_comName",port.m_comName);
        // This is the last port key. Adding a port field means adding a matching write in
        // saveParamConfigPort and a read here with the same section, key and type.
        port.m_comBaudrate = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"port","m_comBaudrate",port.m_comBaudrate);
    }
    /**
     * Writes the basic section. It holds one bSetBasicParam flag, a run of int settings from
     * Language through PageLength, a few boolean switches, and a second flag bSetSystemInformation
     * with two strings after it.
     */
    public static void saveParamConfigBasic(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Basic basic = paramConfig.basic;
        // The bSet flags are stored like any other boolean. This class never looks at a flag's
        // value, so every field in the section is written whether its flag is set or not.
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"basic","bSetBasicParam",basic.bSetBasicParam);
        // Int settings are stored as raw ints with no range check here. A value outside whatever
        // the printer accepts is written and read back unchanged.
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"basic","Language",basic.Language);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"basic","Baudrate",basic.Baudrate);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"basic","Parity",basic.Parity);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"basic","FontType",basic.FontType);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"basic","Density",basic.Density);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"basic","Density2",basic.Density2);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"basic","CharsPerLine",basic.CharsPerLine);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"basic","Buzzer",basic.Buzzer);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"basic","Drawer",basic.Drawer);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"basic","Cutter",basic.Cutter);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"basic","AutoReprintLastReceipt",basic.AutoReprintLastReceipt);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"basic","LineFeed",basic.LineFeed);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"basic","IdleTime",basic.IdleTime);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"basic","PowerOffTime",basic.PowerOffTime);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"basic","MaxFeedLength",basic.MaxFeedLength);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"basic","PageLength",basic.PageLength);
        // The second flag in this section sits just before the two strings it is grouped with. The
        // order of writes does not matter to the store, since every key is independent.
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"basic","bSetSystemInformation",basic.bSetSystemInformation);
        // SystemName and SerialNumber are saved as plain strings and end the basic section.
        // loadParamConfigBasic reads them last, keeping the two methods line for line in step.
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"basic","SystemName",basic.SystemName);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"basic","SerialNumber",basic.SerialNumber);
    }
    /**
     * Reads the basic section into paramConfig.basic field by field, with the same keys and types
     * as saveParamConfigBasic. A key that is missing leaves its field as it was, because the old
     * value is the default argument.
     */
    public static void loadParamConfigBasic(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Basic basic = paramConfig.basic;
        // The flag is read just like the values it is grouped with. Loading a false flag does not
        // clear or reset the settings that follow it.
        basic.bSetBasicParam = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"basic","bSetBasicParam",basic.bSetBasicParam);
        basic.Language = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"basic","Language",basic.Language);
        basic.Baudrate = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"basic","Baudrate",basic.Baudrate);
        basic.Parity = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"basic","Parity",basic.Parity);
        basic.FontType = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"basic","FontType",basic.FontType);
        basic.Density = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"basic","Density",basic.Density);
        basic.Density2 = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"basic","Density2",basic.Density2);
        basic.CharsPerLine = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"basic","CharsPerLine",basic.CharsPerLine);
        basic.Buzzer = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"basic","Buzzer",basic.Buzzer);
        basic.Drawer = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"basic","Drawer",basic.Drawer);
        basic.Cutter = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"basic","Cutter",basic.Cutter);
        basic.AutoReprintLastReceipt = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"basic","AutoReprintLastReceipt",basic.AutoReprintLastReceipt);
        basic.LineFeed = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"basic","LineFeed",basic.LineFeed);
        basic.IdleTime = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"basic","IdleTime",basic.IdleTime);
        basic.PowerOffTime = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"basic","PowerOffTime",basic.PowerOffTime);
        basic.MaxFeedLength = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"basic","MaxFeedLength",basic.MaxFeedLength);
        basic.PageLength = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"basic","PageLength",basic.PageLength);
        basic.bSetSystemInformation = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"basic","bSetSystemInformation",basic.bSetSystemInformation);
        basic.SystemName = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"basic","SystemName",basic.SystemName);
        basic.SerialNumber = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"basic","SerialNumber",basic.SerialNumber);
    }
    /**
     * Writes the hardware section. All fifteen bSet flags are written first, then the sixteen int
     * values. The flags and values are separate keys with no link enforced here, so a value is
     * stored even when its flag is false.
     */
    public static void saveParamConfigHardware(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Hardware hardware = paramConfig.hardware;
        // bSetHardwareFunction is the first key. Like the flags after it, it is simply a boolean
        // key in the hardware section.
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"hardware","bSetHardwareFunction",hardware.bSetHardwareFunction);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"hardware","bSetBluetoothFunction",hardware.bSetBluetoothFunction);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"hardware","bSetCutterFunction",hardware.bSetCutterFunction);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"hardware","bSetPaperNearEndFunction",hardware.bSetPaperNearEndFunction);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"hardware","bSetHeatDot",hardware.bSetHeatDot);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"hardware","bSetHeatOnTime",hardware.bSetHeatOnTime);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"hardware","bSetHeatOffTime",hardware.bSetHeatOffTime);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"hardware","bSetUsbFunction",hardware.bSetUsbFunction);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"hardware","bSetCutBeepFunction",hardware.bSetCutBeepFunction);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"hardware","bSetPrintSpeed",hardware.bSetPrintSpeed);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"hardware","bSetPrintMode",hardware.bSetPrintMode);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"hardware","bSetCutMode",hardware.bSetCutMode);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"hardware","bSetCoverLockMode",hardware.bSetCoverLockMode);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"hardware","bSetFontMaxScale",hardware.bSetFontMaxScale);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"hardware","bSetMotorStepDetection",hardware.bSetMotorStepDetection);
        // The int values start here. Several of the names match a flag above, for example
        // BluetoothFunction and bSetBluetoothFunction, but each is its own key and can be changed
        // without the other.
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"hardware","BluetoothFunction",hardware.BluetoothFunction);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"hardware","CutterFunction",hardware.CutterFunction);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"hardware","PaperNearEndFunction",hardware.PaperNearEndFunction);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"hardware","HeatDot",hardware.HeatDot);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"hardware","HeatOnTime",hardware.HeatOnTime);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"hardware","HeatOffTime",hardware.HeatOffTime);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"hardware","UsbFunction",hardware.UsbFunction);
        // The three CutBeep keys share a prefix but are independent ints. Together they form the
        // beep settings grouped under bSetCutBeepFunction.
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"hardware","CutBeep_BeepCount",hardware.CutBeep_BeepCount);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"hardware","CutBeep_BeepOnTime",hardware.CutBeep_BeepOnTime);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"hardware","CutBeep_BeepOffTime",hardware.CutBeep_BeepOffTime);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"hardware","PrintSpeed",hardware.PrintSpeed);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"hardware","PrintMode",hardware.PrintMode);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"hardware","CutMode",hardware.CutMode);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"hardware","CoverLockMode",hardware.CoverLockMode);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"hardware","FontMaxScale",hardware.FontMaxScale);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"hardware","MotorStepDetection",hardware.MotorStepDetection);
    }
    /**
     * Mirror of saveParamConfigHardware: the same thirty-one keys under the hardware section, in
     * the same order, assigned back into paramConfig.hardware.
     */
    public static void loadParamConfigHardware(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Hardware hardware = paramConfig.hardware;
        // A stored flag is loaded without checking any other field. If a flag and its value were
        // saved at different times, they are restored as a mix, just as they were stored.
        hardware.bSetHardwareFunction = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"hardware","bSetHardwareFunction",hardware.bSetHardwareFunction);
        hardware.bSetBluetoothFunction = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"hardware","bSetBluetoothFunction",hardware.bSetBluetoothFunction);
        hardware.bSetCutterFunction = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"hardware","bSetCutterFunction",hardware.bSetCutterFunction);
        hardware.bSetPaperNearEndFunction = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"hardware","bSetPaperNearEndFunction",hardware.bSetPaperNearEndFunction);
        hardware.bSetHeatDot = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"hardware","bSetHeatDot",hardware.bSetHeatDot);
        hardware.bSetHeatOnTime = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"hardware","bSetHeatOnTime",hardware.bSetHeatOnTime);
        hardware.bSetHeatOffTime = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"hardware","bSetHeatOffTime",hardware.bSetHeatOffTime);
        hardware.bSetUsbFunction = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"hardware","bSetUsbFunction",hardware.bSetUsbFunction);
        hardware.bSetCutBeepFunction = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"hardware","bSetCutBeepFunction",hardware.bSetCutBeepFunction);
        hardware.bSetPrintSpeed = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"hardware","bSetPrintSpeed",hardware.bSetPrintSpeed);
        hardware.bSetPrintMode = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"hardware","bSetPrintMode",hardware.bSetPrintMode);
        hardware.bSetCutMode = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"hardware","bSetCutMode",hardware.bSetCutMode);
        hardware.bSetCoverLockMode = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"hardware","bSetCoverLockMode",hardware.bSetCoverLockMode);
        hardware.bSetFontMaxScale = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"hardware","bSetFontMaxScale",hardware.bSetFontMaxScale);
        hardware.bSetMotorStepDetection = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"hardware","bSetMotorStepDetection",hardware.bSetMotorStepDetection);
        // The int values load after all the flags. Because each read has the field's current value
        // as its default, a value saved before a key existed cannot break the read. The field just
        // keeps its value.
        hardware.BluetoothFunction = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"hardware","BluetoothFunction",hardware.BluetoothFunction);
        hardware.CutterFunction = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"hardware","CutterFunction",hardware.CutterFunction);
        hardware.PaperNearEndFunction = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"hardware","PaperNearEndFunction",hardware.PaperNearEndFunction);
        hardware.HeatDot = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"hardware","HeatDot",hardware.HeatDot);
        hardware.HeatOnTime = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"hardware","HeatOnTime",hardware.HeatOnTime);
        hardware.HeatOffTime = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"hardware","HeatOffTime",hardware.HeatOffTime);
        hardware.UsbFunction = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"hardware","UsbFunction",hardware.UsbFunction);
        hardware.CutBeep_BeepCount = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"hardware","CutBeep_BeepCount",hardware.CutBeep_BeepCount);
        hardware.CutBeep_BeepOnTime = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"hardware","CutBeep_BeepOnTime",hardware.CutBeep_BeepOnTime);
        hardware.CutBeep_BeepOffTime = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"hardware","CutBeep_BeepOffTime",hardware.CutBeep_BeepOffTime);
        hardware.PrintSpeed = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"hardware","PrintSpeed",hardware.PrintSpeed);
        hardware.PrintMode = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"hardware","PrintMode",hardware.PrintMode);
        hardware.CutMode = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"hardware","CutMode",hardware.CutMode);
        hardware.CoverLockMode = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"hardware","CoverLockMode",hardware.CoverLockMode);
        hardware.FontMaxScale = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"hardware","FontMaxScale",hardware.FontMaxScale);
        hardware.MotorStepDetection = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"hardware","MotorStepDetection",hardware.MotorStepDetection);
    }
    /**
     * Writes the Wi-Fi section: whether to set the network information, the network name, three
     * security choice flags, WPA and WEP settings with their password strings, and the two Airkiss
     * booleans.
     */
    public static void saveParamConfigWiFi(Context context, ParamConfig paramConfig){
        ParamConfig.Param_WiFi wiFi = paramConfig.wifi;
        // This flag and the network name that follows are separate keys. Nothing here forces the
        // name to be stored only when the flag is true.
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"wifi","bSetWiFiInformation",wiFi.bSetWiFiInformation);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"wifi","WiFiNetworkName",wiFi.WiFiNetworkName);
        // The three Security flags are stored as separate booleans, so their combination comes
        // back exactly as saved, including several set at once or none set.
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"wifi","Security_NONE_Checked",wiFi.Security_NONE_Checked);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"wifi","Security_WPA_Checked",wiFi.Security_WPA_Checked);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"wifi","Security_WEP_Checked",wiFi.Security_WEP_Checked);
        // The WPA auth type and encrypt method are stored as ints. What each number means is
        // defined where the values are chosen, not here.
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"wifi","WPA_AuthType",wiFi.WPA_AuthType);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"wifi","WPA_EncryptMethod",wiFi.WPA_EncryptMethod);
        // The WPA and WEP passwords are written through the same SaveString call as any other text
        // field. This class does not transform the text in any way before storing it.
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"wifi","WPA_Password",wiFi.WPA_Password);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"wifi","WEP_AuthType",wiFi.WEP_AuthType);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"wifi","WEP_Password",wiFi.WEP_Password);
        // The Airkiss flag pair ends the Wi-Fi section. The loader reads the same two keys last.
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"wifi","bSetAirkissFunction",wiFi.bSetAirkissFunction);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"wifi","EnableAirkiss",wiFi.EnableAirkiss);
    }
    /**
     * Mirror of saveParamConfigWiFi into paramConfig.wifi, with the same twelve keys and the same
     * types in the same order.
     */
    public static void loadParamConfigWiFi(Context context, ParamConfig paramConfig){
        ParamConfig.Param_WiFi wiFi = paramConfig.wifi;
        // Each field keeps its pre-load value when its key is absent. For example, a freshly built
        // config with no saved Wi-Fi data comes out of this method unchanged.
        wiFi.bSetWiFiInformation = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"wifi","bSetWiFiInformation",wiFi.bSetWiFiInformation);
        wiFi.WiFiNetworkName = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"wifi","WiFiNetworkName",wiFi.WiFiNetworkName);
        wiFi.Security_NONE_Checked = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"wifi","Security_NONE_Checked",wiFi.Security_NONE_Checked);
        wiFi.Security_WPA_Checked = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"wifi","Security_WPA_Checked",wiFi.Security_WPA_Checked);
        wiFi.Security_WEP_Checked = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"wifi","Security_WEP_Checked",wiFi.Security_WEP_Checked);
        wiFi.WPA_AuthType = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"wifi","WPA_AuthType",wiFi.WPA_AuthType);
        wiFi.WPA_EncryptMethod = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"wifi","WPA_EncryptMethod",wiFi.WPA_EncryptMethod);
        wiFi.WPA_Password = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"wifi","WPA_Password",wiFi.WPA_Password);
        wiFi.WEP_AuthType = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"wifi","WEP_AuthType",wiFi.WEP_AuthType);
        wiFi.WEP_Password = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"wifi","WEP_Password",wiFi.WEP_Password);
        wiFi.bSetAirkissFunction = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"wifi","bSetAirkissFunction",wiFi.bSetAirkissFunction);
        wiFi.EnableAirkiss = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"wifi","EnableAirkiss",wiFi.EnableAirkiss);
    }
    /**
     * Writes the network section in three groups: Ethernet settings, Wi-Fi interface settings, and
     * the printer's network name. Each group starts with its own bSet flag.
     */
    public static void saveParamConfigNetwork(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Network network = paramConfig.network;
        // The Ethernet group stores a fixed-IP boolean and then five address strings, from IP
        // address through second DNS. The strings are saved as typed, and no address format is
        // checked here.
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"network","bSetEthernetNetworkInterfaceInformation",network.bSetEthernetNetworkInterfaceInformation);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"network","EthernetFixedIP",network.EthernetFixedIP);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"network","EthernetIPAddress",network.EthernetIPAddress);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"network","EthernetNetMask",network.EthernetNetMask);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"network","EthernetGateway",network.EthernetGateway);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"network","EthernetMainDNS",network.EthernetMainDNS);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"network","EthernetSecondDNS",network.EthernetSecondDNS);
        // The Wi-Fi interface group repeats the Ethernet layout with WiFi-prefixed keys. Keeping
        // the two prefixes distinct keeps the groups from overwriting each other inside the shared
        // network section.
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"network","bSetWiFiNetworkInterfaceInformation",network.bSetWiFiNetworkInterfaceInformation);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"network","WiFiFixedIP",network.WiFiFixedIP);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"network","WiFiIPAddress",network.WiFiIPAddress);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"network","WiFiNetMask",network.WiFiNetMask);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"network","WiFiGateway",network.WiFiGateway);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"network","WiFiMainDNS",network.WiFiMainDNS);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"network","WiFiSecondDNS",network.WiFiSecondDNS);
        // The printer network name has its own flag and string pair, which are the last two keys
        // of the section.
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"network","bSetPrinterNetworkName",network.bSetPrinterNetworkName);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"network","PrinterNetworkName",network.PrinterNetworkName);
    }
    /**
     * Mirror of saveParamConfigNetwork into paramConfig.network, with the same sixteen keys under
     * the network section.
     */
    public static void loadParamConfigNetwork(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Network network = paramConfig.network;
        // The reads follow the same group order as the writes: Ethernet, Wi-Fi interface, then
        // printer name. This keeps the two methods easy to compare line by line.
        network.bSetEthernetNetworkInterfaceInformation = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"network","bSetEthernetNetworkInterfaceInformation",network.bSetEthernetNetworkInterfaceInformation);
        network.EthernetFixedIP = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"network","EthernetFixedIP",network.EthernetFixedIP);
        network.EthernetIPAddress = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"network","EthernetIPAddress",network.EthernetIPAddress);
        network.EthernetNetMask = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"network","EthernetNetMask",network.EthernetNetMask);
        network.EthernetGateway = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"network","EthernetGateway",network.EthernetGateway);
        network.EthernetMainDNS = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"network","EthernetMainDNS",network.EthernetMainDNS);
        network.EthernetSecondDNS = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"network","EthernetSecondDNS",network.EthernetSecondDNS);
        network.bSetWiFiNetworkInterfaceInformation = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"network","bSetWiFiNetworkInterfaceInformation",network.bSetWiFiNetworkInterfaceInformation);
        network.WiFiFixedIP = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"network","WiFiFixedIP",network.WiFiFixedIP);
        network.WiFiIPAddress = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"network","WiFiIPAddress",network.WiFiIPAddress);
        network.WiFiNetMask = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"network","WiFiNetMask",network.WiFiNetMask);
        network.WiFiGateway = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"network","WiFiGateway",network.WiFiGateway);
        network.WiFiMainDNS = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"network","WiFiMainDNS",network.WiFiMainDNS);
        network.WiFiSecondDNS = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"network","WiFiSecondDNS",network.WiFiSecondDNS);
        network.bSetPrinterNetworkName = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"network","bSetPrinterNetworkName",network.bSetPrinterNetworkName);
        network.PrinterNetworkName = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"network","PrinterNetworkName",network.PrinterNetworkName);
    }
    /**
     * Writes the Bluetooth section: name and password strings, then the device class as three
     * separate ints B0 to B2, then the address as six separate ints B0 to B5, each group behind
     * its own flag, and a final boolean about the address.
     */
    public static void saveParamConfigBluetooth(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Bluetooth bluetooth = paramConfig.bluetooth;
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"bluetooth","bSetBluetoothInformation",bluetooth.bSetBluetoothInformation);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"bluetooth","BluetoothName",bluetooth.BluetoothName);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"bluetooth","BluetoothPassword",bluetooth.BluetoothPassword);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"bluetooth","bSetBluetoothDeviceClass",bluetooth.bSetBluetoothDeviceClass);
        // The device class is spread across three int keys instead of one packed value. Each part
        // is stored and restored on its own, with no range check here.
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothDeviceClassB0",bluetooth.BluetoothDeviceClassB0);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothDeviceClassB1",bluetooth.BluetoothDeviceClassB1);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothDeviceClassB2",bluetooth.BluetoothDeviceClassB2);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"bluetooth","bSetBluetoothAddress",bluetooth.bSetBluetoothAddress);
        // The address is stored as six separate int keys. The loader rebuilds the same six fields,
        // so a change to how many parts there are has to be made on both sides.
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothAddressB0",bluetooth.BluetoothAddressB0);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothAddressB1",bluetooth.BluetoothAddressB1);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothAddressB2",bluetooth.BluetoothAddressB2);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothAddressB3",bluetooth.BluetoothAddressB3);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothAddressB4",bluetooth.BluetoothAddressB4);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothAddressB5",bluetooth.BluetoothAddressB5);
        // BluetoothAddressAutoIncreaseAfterSetting is only persisted here. This class never
        // changes the address fields based on it.
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"bluetooth","BluetoothAddressAutoIncreaseAfterSetting",bluetooth.BluetoothAddressAutoIncreaseAfterSetting);
    }
    /**
     * Mirror of saveParamConfigBluetooth into paramConfig.bluetooth, with the same fifteen keys:
     * the flags, the strings, the three class ints and the six address ints.
     */
    public static void loadParamConfigBluetooth(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Bluetooth bluetooth = paramConfig.bluetooth;
        bluetooth.bSetBluetoothInformation = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"bluetooth","bSetBluetoothInformation",bluetooth.bSetBluetoothInformation);
        bluetooth.BluetoothName = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"bluetooth","BluetoothName",bluetooth.BluetoothName);
        bluetooth.BluetoothPassword = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"bluetooth","BluetoothPassword",bluetooth.BluetoothPassword);
        bluetooth.bSetBluetoothDeviceClass = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"bluetooth","bSetBluetoothDeviceClass",bluetooth.bSetBluetoothDeviceClass);
        bluetooth.BluetoothDeviceClassB0 = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothDeviceClassB0",bluetooth.BluetoothDeviceClassB0);
        bluetooth.BluetoothDeviceClassB1 = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothDeviceClassB1",bluetooth.BluetoothDeviceClassB1);
        bluetooth.BluetoothDeviceClassB2 = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothDeviceClassB2",bluetooth.BluetoothDeviceClassB2);
        bluetooth.bSetBluetoothAddress = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"bluetooth","bSetBluetoothAddress",bluetooth.bSetBluetoothAddress);
        bluetooth.BluetoothAddressB0 = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothAddressB0",bluetooth.BluetoothAddressB0);
        bluetooth.BluetoothAddressB1 = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothAddressB1",bluetooth.BluetoothAddressB1);
        bluetooth.BluetoothAddressB2 = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothAddressB2",bluetooth.BluetoothAddressB2);
        bluetooth.BluetoothAddressB3 = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothAddressB3",bluetooth.BluetoothAddressB3);
        bluetooth.BluetoothAddressB4 = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothAddressB4",bluetooth.BluetoothAddressB4);
        bluetooth.BluetoothAddressB5 = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"bluetooth","BluetoothAddressB5",bluetooth.BluetoothAddressB5);
        bluetooth.BluetoothAddressAutoIncreaseAfterSetting = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"bluetooth","BluetoothAddressAutoIncreaseAfterSetting",bluetooth.BluetoothAddressAutoIncreaseAfterSetting);
    }
    /**
     * Writes the USB section: a naming flag with manufacturer and device name strings, a VID/PID
     * flag with two ints, and a disk URL flag with its string.
     */
    public static void saveParamConfigUsb(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Usb usb = paramConfig.usb;
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"usb","bSetUsbName",usb.bSetUsbName);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"usb","UsbManufactureName",usb.UsbManufactureName);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"usb","UsbDeviceName",usb.UsbDeviceName);
        // The VID and PID are stored as plain ints, so they keep full int width here. Any 16-bit
        // limit would have to be applied where the values are produced or used.
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"usb","bSetUsbVidPid",usb.bSetUsbVidPid);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"usb","UsbVid",usb.UsbVid);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"usb","UsbPid",usb.UsbPid);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"usb","bSetUsbDiskUrl",usb.bSetUsbDiskUrl);
        PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"usb","UsbDiskUrl",usb.UsbDiskUrl);
    }
    /**
     * Mirror of saveParamConfigUsb into paramConfig.usb, with the same eight keys under the usb
     * section.
     */
    public static void loadParamConfigUsb(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Usb usb = paramConfig.usb;
        usb.bSetUsbName = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"usb","bSetUsbName",usb.bSetUsbName);
        usb.UsbManufactureName = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"usb","UsbManufactureName",usb.UsbManufactureName);
        usb.UsbDeviceName = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"usb","UsbDeviceName",usb.UsbDeviceName);
        usb.bSetUsbVidPid = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"usb","bSetUsbVidPid",usb.bSetUsbVidPid);
        usb.UsbVid = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"usb","UsbVid",usb.UsbVid);
        usb.UsbPid = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"usb","UsbPid",usb.UsbPid);
        usb.bSetUsbDiskUrl = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"usb","bSetUsbDiskUrl",usb.bSetUsbDiskUrl);
        usb.UsbDiskUrl = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"usb","UsbDiskUrl",usb.UsbDiskUrl);
    }
    /**
     * Writes the label section. Most settings come as a flag-and-enable pair of booleans, one int
     * command type, and three floats for position adjustment.
     */
    public static void saveParamConfigLabel(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Label label = paramConfig.label;
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"label","bSetLabelFunction",label.bSetLabelFunction);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"label","EnableLabelMode",label.EnableLabelMode);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"label","bSetLabelCmdType",label.bSetLabelCmdType);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"label","LabelCmdType",label.LabelCmdType);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"label","bSetLabelPositionAdjustment",label.bSetLabelPositionAdjustment);
        // The three adjustment values are the only keys in this class written with SaveFloat.
        // loadParamConfigLabel has to read them with ReadFloat to match.
        PreferencesSettings.SaveFloat(context,GetDefaultPreferencesName(),"label","LabelPositionAdjustmentDPI",label.LabelPositionAdjustmentDPI);
        PreferencesSettings.SaveFloat(context,GetDefaultPreferencesName(),"label","LabelPrintPositionAdjustment",label.LabelPrintPositionAdjustment);
        PreferencesSettings.SaveFloat(context,GetDefaultPreferencesName(),"label","LabelTearPositionAdjustment",label.LabelTearPositionAdjustment);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"label","bSetLabelPaperTakeOutFunction",label.bSetLabelPaperTakeOutFunction);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"label","EnableLabelPaperTakeOut",label.EnableLabelPaperTakeOut);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"label","bSetLabelFeedBackWhenPowerOnFunction",label.bSetLabelFeedBackWhenPowerOnFunction);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"label","EnableLabelFeedBackWhenPowerOn",label.EnableLabelFeedBackWhenPowerOn);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"label","bSetLabelStudyWhenCoverCloseFunction",label.bSetLabelStudyWhenCoverCloseFunction);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"label","EnableLabelStudyWhenCoverClose",label.EnableLabelStudyWhenCoverClose);
    }
    /**
     * Mirror of saveParamConfigLabel into paramConfig.label, with the same fourteen keys under the
     * label section.
     */
    public static void loadParamConfigLabel(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Label label = paramConfig.label;
        label.bSetLabelFunction = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"label","bSetLabelFunction",label.bSetLabelFunction);
        label.EnableLabelMode = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"label","EnableLabelMode",label.EnableLabelMode);
        label.bSetLabelCmdType = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"label","bSetLabelCmdType",label.bSetLabelCmdType);
        label.LabelCmdType = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"label","LabelCmdType",label.LabelCmdType);
        label.bSetLabelPositionAdjustment = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"label","bSetLabelPositionAdjustment",label.bSetLabelPositionAdjustment);
        // The DPI, print position and tear position adjustments come back as floats. Their stored
        // type and key names must stay the same as in the save method.
        label.LabelPositionAdjustmentDPI = PreferencesSettings.ReadFloat(context,GetDefaultPreferencesName(),"label","LabelPositionAdjustmentDPI",label.LabelPositionAdjustmentDPI);
        label.LabelPrintPositionAdjustment = PreferencesSettings.ReadFloat(context,GetDefaultPreferencesName(),"label","LabelPrintPositionAdjustment",label.LabelPrintPositionAdjustment);
        label.LabelTearPositionAdjustment = PreferencesSettings.ReadFloat(context,GetDefaultPreferencesName(),"label","LabelTearPositionAdjustment",label.LabelTearPositionAdjustment);
        label.bSetLabelPaperTakeOutFunction = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"label","bSetLabelPaperTakeOutFunction",label.bSetLabelPaperTakeOutFunction);
        label.EnableLabelPaperTakeOut = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"label","EnableLabelPaperTakeOut",label.EnableLabelPaperTakeOut);
        label.bSetLabelFeedBackWhenPowerOnFunction = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"label","bSetLabelFeedBackWhenPowerOnFunction",label.bSetLabelFeedBackWhenPowerOnFunction);
        label.EnableLabelFeedBackWhenPowerOn = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"label","EnableLabelFeedBackWhenPowerOn",label.EnableLabelFeedBackWhenPowerOn);
        label.bSetLabelStudyWhenCoverCloseFunction = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"label","bSetLabelStudyWhenCoverCloseFunction",label.bSetLabelStudyWhenCoverCloseFunction);
        label.EnableLabelStudyWhenCoverClose = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"label","EnableLabelStudyWhenCoverClose",label.EnableLabelStudyWhenCoverClose);
    }
    /**
     * The DIP section is sixteen booleans in two banks of eight, DIP1_1 to DIP1_8 and DIP2_1 to
     * DIP2_8.
     */
    public static void saveParamConfigDIP(Context context, ParamConfig paramConfig){
        // The bSetDIPSwitch flag is stored first under the dip section. Loading it has no effect
        // on the sixteen switch booleans read after it.
        ParamConfig.Param_DIP dip = paramConfig.dip;
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"dip","bSetDIPSwitch",dip.bSetDIPSwitch);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"dip","DIP1_1",dip.DIP1_1);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"dip","DIP1_2",dip.DIP1_2);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"dip","DIP1_3",dip.DIP1_3);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"dip","DIP1_4",dip.DIP1_4);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"dip","DIP1_5",dip.DIP1_5);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"dip","DIP1_6",dip.DIP1_6);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"dip","DIP1_7",dip.DIP1_7);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"dip","DIP1_8",dip.DIP1_8);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"dip","DIP2_1",dip.DIP2_1);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"dip","DIP2_2",dip.DIP2_2);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"dip","DIP2_3",dip.DIP2_3);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"dip","DIP2_4",dip.DIP2_4);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"dip","DIP2_5",dip.DIP2_5);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"dip","DIP2_6",dip.DIP2_6);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"dip","DIP2_7",dip.DIP2_7);
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"dip","DIP2_8",dip.DIP2_8);
    }
    /**
     * Mirror of saveParamConfigDIP into paramConfig.dip: one flag, then the two banks of switch
     * states under the same keys.
     */
    public static void loadParamConfigDIP(Context context, ParamConfig paramConfig){
        ParamConfig.Param_DIP dip = paramConfig.dip;
        dip.bSetDIPSwitch = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"dip","bSetDIPSwitch",dip.bSetDIPSwitch);
        dip.DIP1_1 = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"dip","DIP1_1",dip.DIP1_1);
        dip.DIP1_2 = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"dip","DIP1_2",dip.DIP1_2);
        dip.DIP1_3 = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"dip","DIP1_3",dip.DIP1_3);
        dip.DIP1_4 = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"dip","DIP1_4",dip.DIP1_4);
        dip.DIP1_5 = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"dip","DIP1_5",dip.DIP1_5);
        dip.DIP1_6 = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"dip","DIP1_6",dip.DIP1_6);
        dip.DIP1_7 = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"dip","DIP1_7",dip.DIP1_7);
        dip.DIP1_8 = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"dip","DIP1_8",dip.DIP1_8);
        dip.DIP2_1 = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"dip","DIP2_1",dip.DIP2_1);
        dip.DIP2_2 = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"dip","DIP2_2",dip.DIP2_2);
        dip.DIP2_3 = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"dip","DIP2_3",dip.DIP2_3);
        dip.DIP2_4 = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"dip","DIP2_4",dip.DIP2_4);
        dip.DIP2_5 = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"dip","DIP2_5",dip.DIP2_5);
        dip.DIP2_6 = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"dip","DIP2_6",dip.DIP2_6);
        dip.DIP2_7 = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"dip","DIP2_7",dip.DIP2_7);
        dip.DIP2_8 = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"dip","DIP2_8",dip.DIP2_8);
    }
    /**
     * Writes the cutter section: a flag plus three step counts as ints, for return, full cut and
     * half cut.
     */
    public static void saveParamConfigCutter(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Cutter cutter = paramConfig.cutter;
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"cutter","bSetCutterStep",cutter.bSetCutterStep);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"cutter","ReturnStep",cutter.ReturnStep);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"cutter","FullCutStep",cutter.FullCutStep);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"cutter","HalfCutStep",cutter.HalfCutStep);
    }
    /**
     * Mirror of saveParamConfigCutter into paramConfig.cutter, with the same four keys.
     */
    public static void loadParamConfigCutter(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Cutter cutter = paramConfig.cutter;
        cutter.bSetCutterStep = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"cutter","bSetCutterStep",cutter.bSetCutterStep);
        cutter.ReturnStep = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"cutter","ReturnStep",cutter.ReturnStep);
        cutter.FullCutStep = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"cutter","FullCutStep",cutter.FullCutStep);
        cutter.HalfCutStep = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"cutter","HalfCutStep",cutter.HalfCutStep);
    }
    /**
     * Only the one bSetFlashUUID flag of the flash section is saved by this pair of methods.
     */
    public static void saveParamConfigFlash(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Flash flash = paramConfig.flash;
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"flash","bSetFlashUUID",flash.bSetFlashUUID);
    }
    /**
     * Restores just that flag into paramConfig.flash, with the field's current value as the
     * default.
     */
    public static void loadParamConfigFlash(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Flash flash = paramConfig.flash;
        flash.bSetFlashUUID = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"flash","bSetFlashUUID",flash.bSetFlashUUID);
    }
    /**
     * Only the bSetRTCTime flag of the rtc section is saved by this pair of methods.
     */
    public static void saveParamConfigRTC(Context context, ParamConfig paramConfig){
        ParamConfig.Param_RTC rtc = paramConfig.rtc;
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"rtc","bSetRTCTime",rtc.bSetRTCTime);
    }
    /**
     * Restores just that flag into paramConfig.rtc.
     */
    public static void loadParamConfigRTC(Context context, ParamConfig paramConfig){
        ParamConfig.Param_RTC rtc = paramConfig.rtc;
        rtc.bSetRTCTime = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"rtc","bSetRTCTime",rtc.bSetRTCTime);
    }
    /**
     * Writes the voice section: a flag and an int volume. No range check is applied to the volume
     * here.
     */
    public static void saveParamConfigVoice(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Voice voice = paramConfig.voice;
        PreferencesSettings.SaveBoolean(context,GetDefaultPreferencesName(),"voice","bSetVoiceVolume",voice.bSetVoiceVolume);
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"voice","VoiceVolume",voice.VoiceVolume);
    }
    /**
     * Mirror of saveParamConfigVoice into paramConfig.voice.
     */
    public static void loadParamConfigVoice(Context context, ParamConfig paramConfig){
        ParamConfig.Param_Voice voice = paramConfig.voice;
        voice.bSetVoiceVolume = PreferencesSettings.ReadBoolean(context,GetDefaultPreferencesName(),"voice","bSetVoiceVolume",voice.bSetVoiceVolume);
        voice.VoiceVolume = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"voice","VoiceVolume",voice.VoiceVolume);
    }
    /**
     * Saves a list of strings as a count key plus one key per element, paramConfigOrderList[0],
     * paramConfigOrderList[1] and so on. This lets a list of any length be stored in a store that
     * only holds single values.
     */
    public static void saveParamConfigOrder(Context context, ParamConfig paramConfig){
        List<String> order = paramConfig.order;
        // The count is written before the items, and loadParamConfigOrder uses it as the only
        // bound on how many indexed keys to read. An empty list stores a count of 0 and no items.
        PreferencesSettings.SaveInt(context,GetDefaultPreferencesName(),"order","paramConfigOrderListSize",order.size());
        // Keys from an earlier, longer list are not removed. For example, saving three items and
        // then one item leaves the count at 1 while indexes 1 and 2 keep their old strings, but
        // the loader never reads past the count, so the list comes back with only item 0.
        for(int i = 0 ;i < order.size();i++){
            PreferencesSettings.SaveString(context,GetDefaultPreferencesName(),"order","paramConfigOrderList[" + i+"]",order.get(i));
        }
    }
    /**
     * Rebuilds paramConfig.order from the count and the indexed keys. Unlike the other loaders,
     * this one replaces the contents instead of keeping the current values as defaults.
     */
    public static void loadParamConfigOrder(Context context, ParamConfig paramConfig){
        List<String> order = paramConfig.order;
        // The list is emptied first, so calling load twice does not append the stored items a
        // second time. Whatever the list held before is always thrown away, even when nothing was
        // ever saved.
        order.clear();
        // A count that was never saved reads as 0, so the loop does not run and the list stays
        // empty.
        int size = PreferencesSettings.ReadInt(context,GetDefaultPreferencesName(),"order","paramConfigOrderListSize",0);
        // The loop runs exactly the stored count of times, and the items are added in index order,
        // so their saved order is kept. For example, a stored count of 2 reads
        // paramConfigOrderList[0] and then paramConfigOrderList[1].
        for(int i = 0;i < size;i++){
            // An index key that is missing while the count says it should exist comes back as the
            // empty string. It is still added, so the list length always equals the stored count.
            String item = PreferencesSettings.ReadString(context,GetDefaultPreferencesName(),"order","paramConfigOrderList[" + i +"]","");
            order.add(item);
        }
    }
    /**
     * Saves every section in one fixed sequence. Each section writes only under its own section
     * string, so the sequence does not change what ends up stored, only which keys are written
     * first.
     */
    public static void saveParamConfig(Context context, ParamConfig paramConfig){
        saveParamConfigPort(context,paramConfig);
        saveParamConfigBasic(context,paramConfig);
        saveParamConfigHardware(context,paramConfig);
        saveParamConfigWiFi(context,paramConfig);
        saveParamConfigNetwork(context,paramConfig);
        saveParamConfigBluetooth(context,paramConfig);
        saveParamConfigUsb(context,paramConfig);
        saveParamConfigLabel(context,paramConfig);
        saveParamConfigDIP(context,paramConfig);
        saveParamConfigCutter(context,paramConfig);
        saveParamConfigFlash(context,paramConfig);
        saveParamConfigRTC(context,paramConfig);
        saveParamConfigVoice(context,paramConfig);
        // The order list is saved last. If this call fails partway, the sections before it have
        // already been written, because nothing here groups the writes together.
        saveParamConfigOrder(context,paramConfig);
    }
    /**
     * Loads every section into the given object in the same sequence as saveParamConfig. Every
     * section except the order list keeps its in-memory value for any key not found, while the
     * order list is always rebuilt from scratch.
     */
    public static void loadParamConfig(Context context, ParamConfig paramConfig){
        loadParamConfigPort(context,paramConfig);
        loadParamConfigBasic(context,paramConfig);
        loadParamConfigHardware(context,paramConfig);
        loadParamConfigWiFi(context,paramConfig);
        loadParamConfigNetwork(context,paramConfig);
        loadParamConfigBluetooth(context,paramConfig);
        loadParamConfigUsb(context,paramConfig);
        loadParamConfigLabel(context,paramConfig);
        loadParamConfigDIP(context,paramConfig);
        loadParamConfigCutter(context,paramConfig);
        loadParamConfigFlash(context,paramConfig);
        loadParamConfigRTC(context,paramConfig);
        loadParamConfigVoice(context,paramConfig);
        // The order list comes last here too, so it is cleared and refilled only after all the
        // other sections have been restored.
        loadParamConfigOrder(context,paramConfig);
    }

}
