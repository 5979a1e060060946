/*
 * Holds the values for one printer setup session, grouped by topic: port, basic, hardware, WiFi,
 * network, Bluetooth, USB, label, DIP switches, cutter, flash UUID, clock and voice. It turns them
 * into three outputs: a readable summary, a command byte stream and a check of the parameters read
 * back from the printer. Most groups have three kinds of method. A Description method builds text.
 * A SettingData method opens a DSByteArrayListIO on a fresh list, lets a DSSet call fill it and
 * flattens it with Param_Utils. A SettingResult method compares the group's fields with a
 * DSParamAnalyzer. The shared order list of full title strings decides which groups take part, and
 * in what sequence, for all three outputs. Mismatches are gathered as error text and unreported
 * parameters as warning text in Param_SettingResult.
 */
package com.bratatix.tools.printersetting.activitys.Param;

import com.lvrenyang.dsio.DSByteArrayListIO;
import com.lvrenyang.dsprint.DSParamAnalyzer;
import com.lvrenyang.dsprint.DSSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Top-level container. The group fields near the end are created with their defaults when a
 * ParamConfig is built. Callers edit those fields in place before asking for text, bytes or a
 * check.
 */
public class ParamConfig {
	// 端口
	public static class Param_Port {
		public static final String Title_Param_Port = "端口";
		/**
		 * The three selection flags are read in serial, USB, network priority, so if several are
		 * true only the first true one is described. The defaults select USB.
		 */
		public boolean m_comPortSelected = false;
		public boolean m_usbPortSelected = true;
		public boolean m_netPortSelected = false;
		public String m_comName = "/dev/ttyS1";
		public int m_comBaudrate = 9600;

		/**
		 * Always starts with the port title line; when all three flags are false, the result is
		 * that title line alone. With m_comPortSelected set true and the other fields at their
		 * defaults, the second line reads the serial label, /dev/ttyS1 and 9600.
		 */
		public String GetPortParamDescription() {
			String szText = Title_Param_Port + "\n";
			if (m_comPortSelected) {
				szText += "    串口：" + this.m_comName + " " + this.m_comBaudrate + "\n";
			} else if (m_usbPortSelected) {
				szText += "    USB\n";
			} else if (m_netPortSelected) {
				szText += "    网口\n";
			}
			return szText;
		}		
	}
	
	// 基本
	public static class Param_Basic {
		private static final String Title_Param_Basic = "基本";
		private static final String Title_Param_Basic_SetBasicParam = "设置基本参数";
		/**
		 * Full titles join the group name and the item name with File.separator. The strings in
		 * the outer order list must therefore be built from these constants on the same platform,
		 * or the exact compareTo matches in the dispatch methods fail.
		 */
		public static final String Title_Param_Basic_SetBasicParam_FullName = Title_Param_Basic + File.separator + Title_Param_Basic_SetBasicParam;

		public boolean bSetBasicParam = false;
		/**
		 * Language holds a code page value, not a list position: 255 is the first entry of the
		 * Param_Codepage table. Use the conversion helpers below when binding it to a list widget.
		 */
		public int Language = 255;
		/**
		 * Baudrate holds the actual rate. It is turned into a list position only for the first of
		 * the commands built below.
		 */
		public int Baudrate = 9600;
		/**
		 * Parity, FontType, Density and CharsPerLine are positions in the matching string arrays
		 * below; for example, Density 1 shows as Normal and CharsPerLine 0 as 48.
		 */
		public int Parity = 0;
		public int FontType = 0;
		public int Density = 1;
		/**
		 * Density2 is a separate level, shown as a plain number after the Density name and sent by
		 * its own command. The list offers 0 to 15.
		 */
		public int Density2 = 7;
		public int CharsPerLine = 0;
		public boolean Buzzer = true;
		public boolean Drawer = true;
		public boolean Cutter = true;
		public boolean AutoReprintLastReceipt = false;
		/**
		 * LineFeed is a position in the line feed list: 0 for LF and 1 for CR.
		 */
		public int LineFeed = 0;
		/**
		 * IdleTime, PowerOffTime, MaxFeedLength and PageLength are raw numbers. They are printed,
		 * sent and compared as they are, without any list lookup.
		 */
		public int IdleTime = 0;
		public int PowerOffTime = 0;
		public int MaxFeedLength = 200;
		public int PageLength = 200;

		/**
		 * The language list and both conversions delegate to Param_Codepage. List order therefore
		 * equals the code page table order, and positions differ from code page values.
		 */
		public static String[] GetLanguageStringArray() {
			return Param_Codepage.getCodepageNameArray();
		}

		/**
		 * Returns -1 for a value absent from the table, for example 11; a caller must handle -1
		 * before using the result as a list position.
		 */
		public static int LanguageValueToLanguageIndex(int nLanguageValue) {
			return Param_Codepage.codepageValueToCodepageIndex(nLanguageValue);
		}

		public static int LanguageIndexToLanguageValue(int nLanguageIndex) {
			return Param_Codepage.codepageIndexToCodepageValue(nLanguageIndex);
		}

		public static String[] GetBaudrateStringArray() {
			// The rates are not in ascending order: 460800, 921600, 1200 and 2400 sit at the end.
			// Because positions from this list are sent to the printer, inserting a rate in the
			// middle would change what existing settings send.
			return new String[] { "4800", "9600", "19200", "38400", "57600", "115200", "230400", "256000", "500000", "750000", "1125000", "1500000", "460800", "921600", "1200", "2400" };
		}

		/**
		 * Linear search comparing the text form of the value with each entry, so 9600 gives 1 and
		 * 1200 gives 14. A rate not in the list, such as 14400, gives -1, which the command
		 * builder then receives unchanged.
		 */
		public static int BaudrateValueToBaudrateIndex(int nBaudrateValue) {
			String[] szBaudrateStringArray = GetBaudrateStringArray();
			for (int idx = 0; idx < szBaudrateStringArray.length; ++idx) {
				if (szBaudrateStringArray[idx].compareTo("" + nBaudrateValue) == 0) {
					return idx;
				}
			}
			return -1;
		}

		public static String[] GetParityStringArray() {
			return new String[] { "NONE", "ODD", "EVEN" };
		}

		public static String[] GetFontTypeStringArray() {
			return new String[] { "A 12x24", "B 9x24", "C 9x17", "D 8x16" };
		}

		public static String[] GetDensityStringArray() {
			return new String[] { "Light", "Normal", "Dark" };
		}

		public static String[] GetDensity2StringArray() {
			return new String[] { "0", "1", "2", "3", "4", "5", "6", "7",
					"8", "9", "10", "11", "12", "13", "14", "15" };
		}

		public static String[] GetCharsPerLineStringArray() {
			return new String[] { "48", "42" };
		}

		public static String[] GetLineFeedStringArray() {
			return new String[] { "LF(0x0A)", "CR(0x0D)" };
		}

		/**
		 * Builds a multi-line summary with a four-space indent per line. List-based fields go
		 * through Param_Utils.StringAtArrayIndex, so an out-of-range position prints as an empty
		 * string instead of throwing.
		 */
		public String GetBasicParamDescription() {
			String szText = Title_Param_Basic_SetBasicParam_FullName + "\n";
			// Language is looked up by value, so 255 prints the first table name and a value
			// missing from the table prints nothing.
			szText += "    语言:" + Param_Codepage.codepageValueToCodepageName(Language) + "\n";
			szText += "    波特率:" + Baudrate + ", 校验:" + Param_Utils.StringAtArrayIndex(GetParityStringArray(), Parity) + "\n";
			szText += "    字型:" + Param_Utils.StringAtArrayIndex(GetFontTypeStringArray(), FontType) + "\n";
			// Density prints as the name, then a comma, then the raw Density2; the defaults give
			// Normal,7.
			szText += "    浓度:" + Param_Utils.StringAtArrayIndex(GetDensityStringArray(), Density) + "," + Density2 + "\n";
			szText += "    每行字符:" + Param_Utils.StringAtArrayIndex(GetCharsPerLineStringArray(), CharsPerLine) + "\n";
			szText += "    蜂鸣器:" + (Buzzer ? "是" : "否") + ", 钱箱:" + (Drawer ? "是" : "否") + ", 切刀:" + (Cutter ? "是" : "否") + "\n";
			szText += "    换行:" + Param_Utils.StringAtArrayIndex(GetLineFeedStringArray(), LineFeed) + "\n";
			szText += "    空闲时间:" + IdleTime + ", 关机时间:" + PowerOffTime + "\n";
			szText += "    最大进纸:" + MaxFeedLength + ", 页长:" + PageLength + "\n";
			return szText;
		}

		private static final String Title_Param_Basic_SetSystemInformation = "设置系统信息";
		public static final String Title_Param_Basic_SetSystemInformation_FullName = Title_Param_Basic + File.separator + Title_Param_Basic_SetSystemInformation;

		/**
		 * System information values. SystemName is compared with the model name read back, and
		 * SerialNumber with the model serial number.
		 */
		public boolean bSetSystemInformation = false;
		public String SystemName = "Printer";
		public String SerialNumber = "0000";

		/**
		 * Two-line summary of the system name and serial number under the system information
		 * title.
		 */
		public String GetSystemInformationDescription() {
			String szText = Title_Param_Basic_SetSystemInformation_FullName + "\n";
			szText += "    系统名称:" + SystemName + "\n";
			szText += "    序列号:" + SerialNumber + "\n";
			return szText;
		}
		
		/**
		 * Emits three commands in sequence into one list: the first gets the baud rate as a list
		 * position, the second gets the raw rate, and the third carries Density2. Returns null if
		 * dsio cannot be opened; otherwise it returns the list contents concatenated in call
		 * order.
		 */
		public byte[] GetBasicParamSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			// The list is flattened before Close is called, so the returned bytes are exactly what
			// the DSSet calls added through dsio while it was open.
			if (dsio.Open(lst)) {
				// Baud rate goes in as BaudrateValueToBaudrateIndex(Baudrate). With the default
				// 9600 that is 1, and an unlisted rate gives -1.
				DSSet.Setting_Basic_SetBasicParam(dsio, Language, BaudrateValueToBaudrateIndex(Baudrate), Parity, FontType, Density,
						CharsPerLine, Buzzer, Drawer, Cutter, AutoReprintLastReceipt);
				// This command receives the raw Baudrate, 9600 by default, plus the line feed,
				// idle, power-off, feed and page values that the first command does not take.
				DSSet.Setting_PTP_SetBasicParam(dsio, Language, Baudrate, FontType, Density, LineFeed, IdleTime, PowerOffTime,
						MaxFeedLength, PageLength);
				DSSet.Setting_Basic_SetPrintDensity2(dsio, Density2);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		/**
		 * Builds the system information command from SystemName and SerialNumber; returns null
		 * when dsio fails to open.
		 */
		public byte[] GetSystemInformationSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				DSSet.Setting_PTP_SetSystemInformation(dsio, SystemName, SerialNumber);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		/**
		 * Compares each basic field with the value parsed from the printer. For every parameter, a
		 * missing parameters object or a null ParamValue marker means the printer did not report
		 * it, and a warning is added. A reported value that differs adds an error quoting both the
		 * read and the set value. The analyzer itself must not be null, because its fields are
		 * read directly.
		 */
		public Param_SettingResult GetBasicParamSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.PrinterParameters parameters = analyzer.m_printerParameters;

			if (parameters != null && parameters.Default_code_page_ParamValue != null) {
				// Language is compared by code page value, so 255 set and 255 read match even
				// though the list position is 0.
				if (parameters.Default_code_page != Language) {
					result.error += "语言设置异常(读取:"+parameters.Default_code_page+",设置:"+Language+") ";
				}				
			} else {
				result.warning += "不支持语言设置 ";
			}
			
			if (parameters != null && parameters.Baudrate_ParamValue != null) {
				// Compared as the raw rate, unlike the list position sent in the first command.
				if (parameters.Baudrate != Baudrate) {
					result.error += "波特率设置异常(读取:"+parameters.Baudrate+",设置:"+Baudrate+") ";
				}				
			} else {
				result.warning += "不支持波特率设置 ";
			}
			
			if (parameters != null && parameters.ComParity_ParamValue != null) {
				if (parameters.ComParity != Parity) {
					result.error += "串口校验设置异常(读取:"+parameters.ComParity+",设置:"+Parity+") ";
				}				
			} else {
				result.warning += "不支持串口校验设置 ";
			}
			
			if (parameters != null && parameters.FontType_ParamValue != null) {
				if (parameters.FontType != FontType) {
					result.error += "字型设置异常(读取:"+parameters.FontType+",设置:"+FontType+") ";
				}				
			} else {
				result.warning += "不支持字型设置 ";
			}
			
			if (parameters != null && parameters.Heat_Density_ParamValue != null) {
				if (parameters.Heat_Density != Density) {
					result.error += "浓度设置异常(读取:"+parameters.Heat_Density+",设置:"+Density+") ";
				}				
			} else {
				result.warning += "不支持浓度设置 ";
			}
			
			if (parameters != null && parameters.Character_per_line_ParamValue != null) {
				if (parameters.Character_per_line != CharsPerLine) {
					result.error += "每行字符设置异常(读取:"+parameters.Character_per_line+",设置:"+CharsPerLine+") ";
				}				
			} else {
				result.warning += "不支持每行字符设置 ";
			}
			
			if (parameters != null && parameters.Beeper_ParamValue != null) {
				// Booleans are compared directly; on a mismatch both sides are printed as true or
				// false in the error text.
				if (parameters.Beeper != Buzzer) {
					result.error += "蜂鸣器设置异常(读取:"+parameters.Beeper+",设置:"+Buzzer+") ";
				}				
			} else {
				result.warning += "不支持蜂鸣器设置 ";
			}
			
			if (parameters != null && parameters.Drawer_control_ParamValue != null) {
				if (parameters.Drawer_control != Drawer) {
					result.error += "钱箱设置异常(读取:"+parameters.Drawer_control+",设置:"+Drawer+") ";
				}				
			} else {
				result.warning += "不支持钱箱设置 ";
			}
			
			if (parameters != null && parameters.Cutter_ParamValue != null) {
				if (parameters.Cutter != Cutter) {
					result.error += "切刀设置异常(读取:"+parameters.Cutter+",设置:"+Cutter+") ";
				}				
			} else {
				result.warning += "不支持切刀设置 ";
			}
			
			if (parameters != null && parameters.Line_Feed_Cmd_ParamValue != null) {
				if (parameters.Line_Feed_Cmd != LineFeed) {
					result.error += "换行命令设置异常(读取:"+parameters.Line_Feed_Cmd+",设置:"+LineFeed+") ";
				}				
			} else {
				result.warning += "不支持换行命令设置 ";
			}
			
			if (parameters != null && parameters.Idle_Time_ParamValue != null) {
				if (parameters.Idle_Time != IdleTime) {
					result.error += "空闲时间设置异常(读取:"+parameters.Idle_Time+",设置:"+IdleTime+") ";
				}				
			} else {
				result.warning += "不支持空闲时间设置 ";
			}
			
			if (parameters != null && parameters.Power_Down_Time_ParamValue != null) {
				if (parameters.Power_Down_Time != PowerOffTime) {
					result.error += "关机时间设置异常(读取:"+parameters.Power_Down_Time+",设置:"+PowerOffTime+") ";
				}				
			} else {
				result.warning += "不支持关机时间设置 ";
			}
			
			if (parameters != null && parameters.Feed_Max_ParamValue != null) {
				if (parameters.Feed_Max != MaxFeedLength) {
					result.error += "最大进纸设置异常(读取:"+parameters.Feed_Max+",设置:"+MaxFeedLength+") ";
				}				
			} else {
				result.warning += "不支持最大进纸设置 ";
			}
			
			if (parameters != null && parameters.Page_Max_ParamValue != null) {
				if (parameters.Page_Max != PageLength) {
					result.error += "页长设置异常(读取:"+parameters.Page_Max+",设置:"+PageLength+") ";
				}				
			} else {
				result.warning += "不支持页长设置 ";
			}

			return result;
		}
		
		/**
		 * Compares model name and serial number with compareTo, which is exact and case sensitive,
		 * so a trailing space or a different letter case counts as a mismatch.
		 */
		public Param_SettingResult GetSystemInformationSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.PrinterParameters parameters = analyzer.m_printerParameters;

			if (parameters != null && parameters.ModelName_ParamValue != null) {
				if (parameters.ModelName.compareTo(SystemName) != 0) {
					result.error += "系统名称设置异常(读取:"+parameters.ModelName+",设置:"+SystemName+") ";
				}				
			} else {
				result.warning += "不支持系统名称设置 ";
			}
			
			if (parameters != null && parameters.ModelSNO_ParamValue != null) {
				if (parameters.ModelSNO.compareTo(SerialNumber) != 0) {
					result.error += "系统序列号设置异常(读取:"+parameters.ModelSNO+",设置:"+SerialNumber+") ";
				}				
			} else {
				result.warning += "不支持系统序列号设置 ";
			}

			return result;			
		}	
	}
	
	// 硬件
	public static class Param_Hardware {
		private static final String Title_Param_Hardware = "硬件";
		private static final String Title_Param_Hardware_SetHardwareFunction = "设置硬件参数";
		public static final String Title_Param_Hardware_SetHardwareFunction_FullName = Title_Param_Hardware + File.separator + Title_Param_Hardware_SetHardwareFunction;

		public boolean bSetHardwareFunction = false;
		public boolean bSetBluetoothFunction = false;
		public boolean bSetCutterFunction = false;
		public boolean bSetPaperNearEndFunction = false;
		public boolean bSetHeatDot = false;
		public boolean bSetHeatOnTime = false;
		public boolean bSetHeatOffTime = false;
		public boolean bSetUsbFunction = false;
		public boolean bSetCutBeepFunction = false;
		public boolean bSetPrintSpeed = false;
		public boolean bSetPrintMode = false;
		public boolean bSetCutMode = false;
		public boolean bSetCoverLockMode = false;
		public boolean bSetFontMaxScale = false;
		public boolean bSetMotorStepDetection = false;
		
		/**
		 * The function, mode and scale integers are positions in the list methods below. HeatDot,
		 * the heat times, the beep numbers and PrintSpeed are raw values.
		 */
		public int BluetoothFunction = 0;
		public int CutterFunction = 0;
		public int PaperNearEndFunction = 0;
		public int HeatDot = 80;
		public int HeatOnTime = 1100;
		public int HeatOffTime = 100;
		public int UsbFunction = 0;
		public int CutBeep_BeepCount = 3;
		public int CutBeep_BeepOnTime = 1000;
		public int CutBeep_BeepOffTime = 500;
		public int PrintSpeed = 300;
		public int PrintMode = 0;
		public int CutMode = 0;
		public int CoverLockMode = 0;
		public int FontMaxScale = 0;
		public int MotorStepDetection = 0;
		
		/**
		 * Text lists are returned in Chinese when the default locale language is zh and in English
		 * otherwise. Both variants keep the same order, so a stored position means the same choice
		 * in either language.
		 */
		public static String[] GetBluetoothFunctionList() {
			if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")){
				return new String[] { "双蓝牙都可使用", "仅蓝牙4.0模块可以使用", "仅蓝牙2.0模块可以使用", "蓝牙全禁用" };
			}
			else{
				return new String[] { "Enable BT2.0 And BT4.0", "Enable BT4.0", "Enable BT2.0", "Disable BT" };
			}
		}

		public static String[] GetCutterFunctionList() {
			if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")){
				return new String[] { "切刀可用", "切刀禁用", "扣盖后自动切纸" };
			}
			else{
				return new String[] { "Enable Cutter", "Disable Cutter", "Cut After Cover Closed" };
			}
		}

		public static String[] GetPaperNearEndFunctionList() {
			if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")){
				return new String[] { "禁用纸将近功能", "纸将近光耦1可用", "纸将近光耦2可用", "纸将近光耦1和2都可用" };
			}
			else{
				return new String[] { "Disable Paper Sensor", "Enable Paper Sensor 1", "Enable Paper Sensor 2", "Enable Paper Sensor 1 And 2" };
			}
		}

		public static String[] GetUsbFunctionList() {
			if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")){
				return new String[] { "USB打印口", "USB虚拟串口", "USB虚拟网口" };
			}
			else{
				return new String[] { "USB Printing Support", "USB Serial Port", "USB Virtual Net" };
			}
		}

		/**
		 * PrintSpeed is stored, printed and compared as the number itself, not as a position in
		 * this list; the list only offers the choices in descending order.
		 */
		public static String[] GetPrintSpeedList() {
			return new String[] { "300", "250", "220", "200", "180", "150", "120" };
		}

		public static String[] GetPrintModeList() {
			return new String[] { "Mode 0", "Mode 1", "Mode 2" };
		}

		public static String[] GetCutterModeList() {
			if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")){
				return new String[] { "全切+半切都支持", "仅半切", "仅全切", "全切半切对调" };
			}
			else{
				return new String[] { "Full Cut + Half Cut", "Only Half Cut", "Only Full Cut", "Switch Full Cut And Half Cut"};
			}
		}

		public static String[] GetCoverLockModeList() {
			if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")){
				return new String[] { "开盖锁模式", "钱箱模式" };
			}
			else{
				return new String[] { "Cover Lock Mode", "Drawer Mode" };
			}
		}

		/**
		 * FontMaxScale is a position: 0 shows as 2 and 1 as 8. The check compares
		 * Max_multiple_of_font with that position, not with 2 or 8.
		 */
		public static String[] GetFontMaxScaleList() {
			return new String[] { "2", "8" };
		}

		public static String[] GetMotorStepDetectionList() {
			if(Locale.getDefault().getLanguage().equalsIgnoreCase("zh")){
			return new String[] { "关闭马达失步侦测", "开启马达失步侦测" };
			}
			else{
			return new String[] { "Disable Motor Step Detection", "Enabel Motor Step Detection"};
			}
		}

		/**
		 * Only items whose bSet flag is true add a line, so with all flags false the result is the
		 * title line alone. List items print the chosen text and numeric items print their value.
		 */
		public String GetHardwareFunctionDescription() {
			String szText = Title_Param_Hardware_SetHardwareFunction_FullName + "\n";
			if (bSetBluetoothFunction) {
				szText += "    " + Param_Utils.StringAtArrayIndex(GetBluetoothFunctionList(), BluetoothFunction) + "\n";
			}
			if (bSetCutterFunction) {
				szText += "    " + Param_Utils.StringAtArrayIndex(GetCutterFunctionList(), CutterFunction) + "\n";
			}
			if (bSetPaperNearEndFunction) {
				szText += "    " + Param_Utils.StringAtArrayIndex(GetPaperNearEndFunctionList(), PaperNearEndFunction) + "\n";
			}
			if (bSetHeatDot) {
				szText += "    加热点数:" + HeatDot + "\n";
			}
			if (bSetHeatOnTime) {
				szText += "    加热时间:" + HeatOnTime + "\n";
			}
			if (bSetHeatOffTime) {
				szText += "    间隔时间:" + HeatOffTime + "\n";
			}
			if (bSetUsbFunction) {
				szText += "    " + Param_Utils.StringAtArrayIndex(GetUsbFunctionList(), UsbFunction) + "\n";
			}
			// Beep count, on time and off time are printed together as three comma-separated
			// numbers; the defaults give 3,1000,500.
			if (bSetCutBeepFunction) {
				szText += "    缺纸后蜂鸣次数,时间,间隔:" + CutBeep_BeepCount + "," + CutBeep_BeepOnTime + "," + CutBeep_BeepOffTime
						+ "\n";
			}
			if (bSetPrintSpeed) {
				szText += "    打印速度:" + PrintSpeed + "\n";
			}
			if (bSetPrintMode) {
				szText += "    打印模式:" + Param_Utils.StringAtArrayIndex(GetPrintModeList(), PrintMode) + "\n";
			}
			if (bSetCutMode) {
				szText += "    " + Param_Utils.StringAtArrayIndex(GetCutterModeList(), CutMode) + "\n";
			}
			if (bSetCoverLockMode) {
				szText += "    " + Param_Utils.StringAtArrayIndex(GetCoverLockModeList(), CoverLockMode) + "\n";
			}
			if (bSetFontMaxScale) {
				szText += "    字体最大放大:" + Param_Utils.StringAtArrayIndex(GetFontMaxScaleList(), FontMaxScale) + "\n";
			}
			if (bSetMotorStepDetection) {
				szText += "    " + Param_Utils.StringAtArrayIndex(GetMotorStepDetectionList(), MotorStepDetection) + "\n";
			}
			return szText;
		}
		
		/**
		 * Copies every flag and value into a DSSet config object and hands it to one DSSet call,
		 * which receives the flags together with the values. A new field added to this class must
		 * also be copied into config, or it will not be sent.
		 */
		public byte[] GetHardwareFunctionSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				DSSet.Setting_Hardware_HardwareFunctionConfig config = new DSSet.Setting_Hardware_HardwareFunctionConfig();
				config.bSetBluetoothFunction = this.bSetBluetoothFunction;
				config.bSetCutterFunction = this.bSetCutterFunction;
				config.bSetPaperNearEndFunction = this.bSetPaperNearEndFunction;
				config.bSetHeatDot = this.bSetHeatDot;
				config.bSetHeatOnTime = this.bSetHeatOnTime;
				config.bSetHeatOffTime = this.bSetHeatOffTime;
				config.bSetUsbFunction = this.bSetUsbFunction;
				config.bSetCutBeepFunction = this.bSetCutBeepFunction;
				config.bSetPrintSpeed = this.bSetPrintSpeed;
				config.bSetPrintMode = this.bSetPrintMode;
				config.bSetCutMode = this.bSetCutMode;
				config.bSetCoverLockMode = this.bSetCoverLockMode;
				config.bSetFontMaxScale = this.bSetFontMaxScale;
				config.bSetMotorStepDetection = this.bSetMotorStepDetection;
				config.BluetoothFunction = this.BluetoothFunction;
				config.CutterFunction = this.CutterFunction;
				config.PaperNearEndFunction = this.PaperNearEndFunction;
				config.HeatDot = this.HeatDot;
				config.HeatOnTime = this.HeatOnTime;
				config.HeatOffTime = this.HeatOffTime;
				config.UsbFunction = this.UsbFunction;
				config.CutBeep_BeepCount = this.CutBeep_BeepCount;
				config.CutBeep_BeepOnTime = this.CutBeep_BeepOnTime;
				config.CutBeep_BeepOffTime = this.CutBeep_BeepOffTime;
				config.PrintSpeed = this.PrintSpeed;
				config.PrintMode = this.PrintMode;
				config.CutMode = this.CutMode;
				config.CoverLockMode = this.CoverLockMode;
				config.FontMaxScale = this.FontMaxScale;
				config.MotorStepDetection = this.MotorStepDetection;
				DSSet.Setting_Hardware_SetHardwareFunction(dsio, config);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}		
		
		/**
		 * Checks only the items whose bSet flag is true. Bluetooth mode is read from the Bluetooth
		 * parameter block and the rest from the printer parameter block. Cutter, paper near end,
		 * print mode, cut mode, cover lock and motor step items have no comparison here, so they
		 * produce neither an error nor a warning.
		 */
		public Param_SettingResult GetHardwareFunctionSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.PrinterParameters parameters = analyzer.m_printerParameters;
			DSParamAnalyzer.BTParameters btParameters = analyzer.m_btParameters;

			if (bSetBluetoothFunction) {
				if (btParameters != null && btParameters.BT_Mode_ParamValue != null) {
					if (btParameters.BT_Mode != BluetoothFunction) {
						result.error += "蓝牙安装选项设置异常(读取:"+btParameters.BT_Mode+",设置:"+BluetoothFunction+") ";
					}
				} else {
					result.warning += "不支持蓝牙安装选项设置 ";
				}
			}
			
			if (bSetHeatDot) {
				if (parameters != null && parameters.Max_Heat_Dots_ParamValue != null) {
					if (parameters.Max_Heat_Dots != HeatDot) {
						result.error += "最大加热点数设置异常(读取:"+parameters.Max_Heat_Dots+",设置:"+HeatDot+") ";
					}
				} else {
					result.warning += "不支持最大加热点数设置 ";
				}
			}
			
			if (bSetHeatOnTime) {
				if (parameters != null && parameters.Heat_on_Time_ParamValue != null) {
					if (parameters.Heat_on_Time != HeatOnTime) {
						result.error += "加热时间设置异常(读取:"+parameters.Heat_on_Time+",设置:"+HeatOnTime+") ";
					}
				} else {
					result.warning += "不支持加热时间设置 ";
				}
			}
			
			if (bSetHeatOffTime) {
				if (parameters != null && parameters.Heat_off_Time_ParamValue != null) {
					if (parameters.Heat_off_Time != HeatOffTime) {
						result.error += "加热间隔时间设置异常(读取:"+parameters.Heat_off_Time+",设置:"+HeatOffTime+") ";
					}
				} else {
					result.warning += "不支持加热间隔时间设置 ";
				}
			}
			
			if (bSetUsbFunction) {
				if (parameters != null && parameters.USB_Type_ParamValue != null) {
					if (parameters.USB_Type != UsbFunction) {
						result.error += "USB功能设置异常(读取:"+parameters.USB_Type+",设置:"+UsbFunction+") ";
					}
				} else {
					result.warning += "不支持USB功能设置 ";
				}
			}
			
			if (bSetCutBeepFunction) {
				if (parameters != null && parameters.CUT_END_TONE_ParamValue != null) {
					// All three beep numbers share one presence marker and are compared together.
					// Any single difference reports all three read and set values, for example
					// 3,800,500 read against 3,1000,500 set.
					if (parameters.CUT_END_TONE_Count != CutBeep_BeepCount || 
						parameters.CUT_END_TONE_OnTime != CutBeep_BeepOnTime ||
						parameters.CUT_END_TONE_OffTime != CutBeep_BeepOffTime) {
						result.error += "切纸后蜂鸣设置异常(读取:"+String.format("%d,%d,%d", parameters.CUT_END_TONE_Count, parameters.CUT_END_TONE_OnTime, parameters.CUT_END_TONE_OffTime)+",设置:"+String.format("%d,%d,%d", CutBeep_BeepCount, CutBeep_BeepOnTime, CutBeep_BeepOffTime)+") ";
					}
				} else {
					result.warning += "不支持切纸后蜂鸣设置 ";
				}
			}
			
			if (bSetPrintSpeed) {
				if (parameters != null && parameters.SpeedLimit_ParamValue != null) {
					if (parameters.SpeedLimit != PrintSpeed) {
						result.error += "打印速度设置异常(读取:"+parameters.SpeedLimit+",设置:"+PrintSpeed+") ";
					}
				} else {
					result.warning += "不支持打印速度设置 ";
				}
			}
			
			if (bSetFontMaxScale) {
				if (parameters != null && parameters.Max_multiple_of_font_ParamValue != null) {
					if (parameters.Max_multiple_of_font != FontMaxScale) {
						result.error += "字体最大放大设置异常(读取:"+parameters.Max_multiple_of_font+",设置:"+FontMaxScale+") ";
					}
				} else {
					result.warning += "不支持字体最大放大设置 ";
				}
			}
			
			return result;
		}
	}

	// WiFi
	public static class Param_WiFi {
		private static final String Title_Param_WiFi = "WiFi";
		public static final String WiFi_Security_NONE_Description = "不开启无线安全";
		public static final String WiFi_Security_WEP_Description = "WEP";
		public static final String WiFi_Security_WPA_Description = "WPA-PSK/WPA2-PSK";
		private static final String Title_Param_WiFi_SetWiFiInformation = "设置WiFi参数";
		public static final String Title_Param_WiFi_SetWiFiInformation_FullName = Title_Param_WiFi + File.separator + Title_Param_WiFi_SetWiFiInformation;
		private static final String Title_Param_WiFi_SetAirkissFunction = "设置AirKiss功能";
		public static final String Title_Param_WiFi_SetAirkissFunction_FullName = Title_Param_WiFi + File.separator + Title_Param_WiFi_SetAirkissFunction;

		public boolean bSetWiFiInformation = false;
		public String WiFiNetworkName = "TPLINK";
		/**
		 * The security choice is three flags read in NONE, WPA, WEP priority; the defaults select
		 * NONE.
		 */
		public boolean Security_NONE_Checked = true;
		public boolean Security_WPA_Checked = false;
		public boolean Security_WEP_Checked = false;
		/**
		 * The auth type and encryption fields are positions in the lists below. Of the security
		 * values, only the passwords are passed to the command builder.
		 */
		public int WPA_AuthType = 1;
		public int WPA_EncryptMethod = 1;
		public String WPA_Password = "12345678";
		public int WEP_AuthType = 1;
		public String WEP_Password = "12345678";

		public static String[] GetWPAAuthTypeList() {
			return new String[] { "WPA-PSK", "WPA2-PSK" };
		}

		public static String[] GetWPAEncryptMethodList() {
			return new String[] { "TPIK", "AES" };
		}

		public static String[] GetWEPAuthTypeList() {
			return new String[] { "OPEN", "SHARE" };
		}

		/**
		 * Describes the first selected security mode and prints its password. With no flag set,
		 * only the network name line follows the title.
		 */
		public String GetWiFiInformationDescription() {
			String szText = Title_Param_WiFi_SetWiFiInformation_FullName + "\n";
			szText += "    WiFi网络名称:" + WiFiNetworkName + "\n";
			if (Security_NONE_Checked) {
				szText += "    安全性:不开启无线安全\n";
			} else if (Security_WPA_Checked) {
				szText += "    安全性:WPA-PSK/WPA2-PSK\n";
				szText += "    密码:" + WPA_Password + "\n";
			} else if (Security_WEP_Checked) {
				szText += "    安全性:WEP\n";
				szText += "    密码:" + WEP_Password + "\n";
			}
			return szText;
		}
		
		/**
		 * Sends the network name with the password of the first selected mode, or an empty
		 * password for NONE. If no flag is set, no DSSet call is made, but the list is still
		 * flattened and returned.
		 */
		public byte[] GetWiFiInformationSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				if (Security_NONE_Checked) {
					DSSet.Setting_WiFi_SetWiFiInformation(dsio, WiFiNetworkName, "");
				} else if (Security_WPA_Checked) {
					DSSet.Setting_WiFi_SetWiFiInformation(dsio, WiFiNetworkName, WPA_Password);
				} else if (Security_WEP_Checked) {
					DSSet.Setting_WiFi_SetWiFiInformation(dsio, WiFiNetworkName, WEP_Password);
				}
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		/**
		 * Returns an empty result, so the WiFi credentials never add an error or warning to the
		 * combined check.
		 */
		public Param_SettingResult GetWiFiInformationSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.PrinterParameters parameters = analyzer.m_printerParameters;

			return result;
		}
		
		public boolean bSetAirkissFunction = false;
		public boolean EnableAirkiss = true;

		public String GetAirkissFunctionDescription() {
			String szText = Title_Param_WiFi_SetAirkissFunction_FullName + "\n";
			szText += "    " + (EnableAirkiss ? "启用AirKiss" : "禁用AirKiss") + "\n";
			return szText;
		}
		
		/**
		 * Writes either the enable or the disable AirKiss command, depending on EnableAirkiss;
		 * returns null if dsio fails to open.
		 */
		public byte[] GetAirkissFunctionSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				if (EnableAirkiss) {
					DSSet.Setting_WiFi_EnableAirkiss(dsio);
				} else {
					DSSet.Setting_WiFi_DisableAirkiss(dsio);
				}
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		public Param_SettingResult GetAirkissFunctionSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.PrinterParameters parameters = analyzer.m_printerParameters;

			return result;
		}
	}

	// 网络
	public static class Param_Network {
		private static final String Title_Param_Network = "网络";
		private static final String Title_Param_Network_SetEthernetNetworkInterfaceInformation = "设置Ethernet网络接口信息";
		public static final String Title_Param_Network_SetEthernetNetworkInterfaceInformation_FullName = Title_Param_Network + File.separator + Title_Param_Network_SetEthernetNetworkInterfaceInformation;
		private static final String Title_Param_Network_SetWiFiNetworkInterfaceInformation = "设置WiFi网络接口信息";
		public static final String Title_Param_Network_SetWiFiNetworkInterfaceInformation_FullName = Title_Param_Network + File.separator + Title_Param_Network_SetWiFiNetworkInterfaceInformation;
		private static final String Title_Param_Network_SetPrinterNetworkName = "设置打印机网络名称";
		public static final String Title_Param_Network_SetPrinterNetworkName_FullName = Title_Param_Network + File.separator + Title_Param_Network_SetPrinterNetworkName;

		public boolean bSetEthernetNetworkInterfaceInformation = false;
		/**
		 * With EthernetFixedIP false, the address fields are still passed to the command, but the
		 * description shows only the dynamic-IP line.
		 */
		public boolean EthernetFixedIP = false;
		public String EthernetIPAddress = "192.168.1.87";
		public String EthernetNetMask = "255.255.255.0";
		public String EthernetGateway = "192.168.1.1";
		public String EthernetMainDNS = "4.4.4.4";
		public String EthernetSecondDNS = "8.8.8.8";
		
		public boolean bSetWiFiNetworkInterfaceInformation = false;
		public boolean WiFiFixedIP = false;
		public String WiFiIPAddress = "192.168.1.87";
		public String WiFiNetMask = "255.255.255.0";
		public String WiFiGateway = "192.168.1.1";
		public String WiFiMainDNS = "4.4.4.4";
		public String WiFiSecondDNS = "8.8.8.8";

		public boolean bSetPrinterNetworkName = false;
		public String PrinterNetworkName = "Printer";
		
		/**
		 * Shows all five address fields only in fixed-IP mode; in dynamic mode it prints a single
		 * line.
		 */
		public String GetEthernetNetworkInterfaceInformationDescription() {
			String szText = Title_Param_Network_SetEthernetNetworkInterfaceInformation_FullName + "\n";
			if (EthernetFixedIP) {
				szText += "    固定IP\n";
				szText += "    IP地址：" + EthernetIPAddress + "\n";
				szText += "    子网掩码：" + EthernetNetMask + "\n";
				szText += "    默认网关：" + EthernetGateway + "\n";
				szText += "    主DNS：" + EthernetMainDNS + "\n";
				szText += "    次DNS：" + EthernetSecondDNS + "\n";
			} else {
				szText += "    动态获取IP\n";
			}
			return szText;
		}
		
		public byte[] GetEthernetNetworkInterfaceInformationSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				// 0: Ethernet adapter
				DSSet.Setting_Network_SetNetworkInterfaceInformation(dsio, 0, EthernetFixedIP, EthernetIPAddress, EthernetNetMask, EthernetGateway, EthernetMainDNS, EthernetSecondDNS);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		/**
		 * Reads the LAN block. The fixed-IP flag is compared whenever DHCP_ParamValue is present,
		 * while address, netmask and gateway are compared only when EthernetFixedIP is set. The
		 * DNS entries are not compared.
		 */
		public Param_SettingResult GetEthernetNetworkInterfaceInformationSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.LANParameters lanParameters = analyzer.m_lanParameters;

			if (lanParameters != null && lanParameters.DHCP_ParamValue != null) {
				if (lanParameters.FixedIP != EthernetFixedIP) {
					result.error += "以太网固定IP设置异常(读取:"+lanParameters.FixedIP+",设置:"+EthernetFixedIP+") ";
				}
			} else {
				result.warning += "不支持以太网固定IP设置 ";
			}

			if (EthernetFixedIP) {
				if (lanParameters != null && lanParameters.IP_address_ParamValue != null) {
					if (lanParameters.IP_address.compareTo(EthernetIPAddress) != 0) {
						result.error += "以太网IP地址设置异常(读取:"+lanParameters.IP_address+",设置:"+EthernetIPAddress+") ";
					}
				} else {
					result.warning += "不支持以太网IP地址设置 ";
				}

				if (lanParameters != null && lanParameters.Netmask_address_ParamValue != null) {
					if (lanParameters.Netmask_address.compareTo(EthernetNetMask) != 0) {
						result.error += "以太网子网掩码设置异常(读取:"+lanParameters.Netmask_address+",设置:"+EthernetNetMask+") ";
					}
				} else {
					result.warning += "不支持以太网子网掩码设置 ";
				}

				if (lanParameters != null && lanParameters.Gateway_address_ParamValue != null) {
					if (lanParameters.Gateway_address.compareTo(EthernetGateway) != 0) {
						result.error += "以太网默认网关设置异常(读取:"+lanParameters.Gateway_address+",设置:"+EthernetGateway+") ";
					}
				} else {
					result.warning += "不支持以太网默认网关设置 ";
				}
			}

			return result;
		}
		
		/**
		 * Same layout as the Ethernet description, but built from the WiFi address fields and the
		 * WiFiFixedIP flag.
		 */
		public String GetWiFiNetworkInterfaceInformationDescription() {
			String szText = Title_Param_Network_SetWiFiNetworkInterfaceInformation_FullName + "\n";
			if (WiFiFixedIP) {
				szText += "    固定IP\n";
				szText += "    IP地址：" + WiFiIPAddress + "\n";
				szText += "    子网掩码：" + WiFiNetMask + "\n";
				szText += "    默认网关：" + WiFiGateway + "\n";
				szText += "    主DNS：" + WiFiMainDNS + "\n";
				szText += "    次DNS：" + WiFiSecondDNS + "\n";
			} else {
				szText += "    动态获取IP\n";
			}
			return szText;
		}
		
		public byte[] GetWiFiNetworkInterfaceInformationSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				// 1: WiFi adapter
				DSSet.Setting_Network_SetNetworkInterfaceInformation(dsio, 1, WiFiFixedIP, WiFiIPAddress, WiFiNetMask, WiFiGateway, WiFiMainDNS, WiFiSecondDNS);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		/**
		 * Returns an empty result, so the WiFi interface addresses add nothing to the combined
		 * check.
		 */
		public Param_SettingResult GetWiFiNetworkInterfaceInformationSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.PrinterParameters parameters = analyzer.m_printerParameters;

			return result;
		}
		
		public String GetPrinterNetworkNameDescription() {
			String szText = Title_Param_Network_SetPrinterNetworkName_FullName + "\n";
			szText += "    打印机网络名称:" + PrinterNetworkName + "\n";
			return szText;
		}

		public byte[] GetPrinterNetworkNameSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				DSSet.Setting_Network_SetPrinterNetworkName(dsio, PrinterNetworkName);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		/**
		 * Compares the NBNS name read from the LAN block with PrinterNetworkName, exactly and case
		 * sensitively.
		 */
		public Param_SettingResult GetPrinterNetworkNameSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.LANParameters lanParameters = analyzer.m_lanParameters;

			if (lanParameters != null && lanParameters.NBNS_Name_ParamValue != null) {
				if (lanParameters.NBNS_Name.compareTo(PrinterNetworkName) != 0) {
					result.error += "打印机网络名称设置异常(读取:"+lanParameters.NBNS_Name+",设置:"+PrinterNetworkName+") ";
				}
			} else {
				result.warning += "不支持打印机网络名称设置 ";
			}

			return result;
		}		
	}

	// 蓝牙
	public static class Param_Bluetooth {
		private static final String Title_Param_Bluetooth = "蓝牙";
		private static final String Title_Param_Bluetooth_SetBluetoothInformation = "设置蓝牙信息";
		public static final String Title_Param_Bluetooth_SetBluetoothInformation_FullName = Title_Param_Bluetooth + File.separator + Title_Param_Bluetooth_SetBluetoothInformation;
		private static final String Title_Param_Bluetooth_SetBluetoothDeviceClass = "设置蓝牙设备类型";
		public static final String Title_Param_Bluetooth_SetBluetoothDeviceClass_FullName = Title_Param_Bluetooth + File.separator + Title_Param_Bluetooth_SetBluetoothDeviceClass;
		private static final String Title_Param_Bluetooth_SetBluetoothAddress = "设置蓝牙地址";
		public static final String Title_Param_Bluetooth_SetBluetoothAddress_FullName = Title_Param_Bluetooth + File.separator + Title_Param_Bluetooth_SetBluetoothAddress;

		public boolean bSetBluetoothInformation = false;
		public String BluetoothName = "Printer";
		public String BluetoothPassword = "0000";
		
		public boolean bSetBluetoothDeviceClass = false;
		/**
		 * Device class bytes are shown in hex in B0 B1 B2 order, so the default 31 in B1 shows as
		 * 1F.
		 */
		public int BluetoothDeviceClassB0 = 0;
		public int BluetoothDeviceClassB1 = 31;
		public int BluetoothDeviceClassB2 = 0;
		
		public boolean bSetBluetoothAddress = false;
		/**
		 * Address bytes run from the most significant, B0, to the least significant, B5, and each
		 * is expected to be in the range 0 to 255.
		 */
		public int BluetoothAddressB0 = 0;
		public int BluetoothAddressB1 = 0;
		public int BluetoothAddressB2 = 0;
		public int BluetoothAddressB3 = 0;
		public int BluetoothAddressB4 = 0;
		public int BluetoothAddressB5 = 1;
		public boolean BluetoothAddressAutoIncreaseAfterSetting = true;
		
		/**
		 * Packs the six bytes into one 48-bit number with B0 at bits 40 to 47, adds nIncrease,
		 * then splits it back with 0xFF masks. For example, an address ending :00:FF plus 1
		 * carries to :01:00. FF:FF:FF:FF:FF:FF plus 1 wraps to all zeros because bits above 47 are
		 * masked off, and stepping below zero wraps to all FF. A byte field above 255 would OR its
		 * extra bits into the next byte up before the addition.
		 */
		public void IncreaseBluetoothAddress(int nIncrease) {
			long nBluetoothAddress = 0;
			nBluetoothAddress = nBluetoothAddress | ((long)BluetoothAddressB0 << 40);
			nBluetoothAddress = nBluetoothAddress | ((long)BluetoothAddressB1 << 32);
			nBluetoothAddress = nBluetoothAddress | ((long)BluetoothAddressB2 << 24);
			nBluetoothAddress = nBluetoothAddress | ((long)BluetoothAddressB3 << 16);
			nBluetoothAddress = nBluetoothAddress | ((long)BluetoothAddressB4 << 8);
			nBluetoothAddress = nBluetoothAddress | ((long)BluetoothAddressB5 << 0);
			nBluetoothAddress += nIncrease;
			BluetoothAddressB0 = (int)((nBluetoothAddress >> 40) & 0xFF);
			BluetoothAddressB1 = (int)((nBluetoothAddress >> 32) & 0xFF);
			BluetoothAddressB2 = (int)((nBluetoothAddress >> 24) & 0xFF);
			BluetoothAddressB3 = (int)((nBluetoothAddress >> 16) & 0xFF);
			BluetoothAddressB4 = (int)((nBluetoothAddress >> 8) & 0xFF);
			BluetoothAddressB5 = (int)((nBluetoothAddress >> 0) & 0xFF);
		}
		
		public String GetBluetoothInformationDescription() {
			String szText = Title_Param_Bluetooth_SetBluetoothInformation_FullName + "\n";
			szText += "    蓝牙名称:" + BluetoothName + "\n";
			szText += "    蓝牙密码:" + BluetoothPassword + "\n";
			return szText;
		}
		
		public byte[] GetBluetoothInformationSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				DSSet.Setting_Bluetooth_SetBluetoothInformation(dsio, BluetoothName, BluetoothPassword);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		public Param_SettingResult GetBluetoothInformationSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.BTParameters parameters = analyzer.m_btParameters;

			if (parameters != null && parameters.NAME_ParamValue != null) {
				if (parameters.NAME.compareTo(BluetoothName) != 0) {
					result.error += "蓝牙名称设置异常(读取:"+parameters.NAME+",设置:"+BluetoothName+") ";
				}
			} else {
				result.warning += "不支持蓝牙名称设置 ";
			}

			if (parameters != null && parameters.PIN_ParamValue != null) {
				if (parameters.PIN.compareTo(BluetoothPassword) != 0) {
					result.error += "蓝牙密码设置异常(读取:"+parameters.PIN+",设置:"+BluetoothPassword+") ";
				}
			} else {
				result.warning += "不支持蓝牙密码设置 ";
			}

			return result;
		}
		
		public String GetBluetoothDeviceClassDescription() {
			String szText = Title_Param_Bluetooth_SetBluetoothDeviceClass_FullName + "\n";
			// %02X prints each class byte as two uppercase hex digits.
			szText += "    蓝牙设备类型:" + String.format("%02X %02X %02X", BluetoothDeviceClassB0, BluetoothDeviceClassB1, BluetoothDeviceClassB2) + "\n";
			return szText;
		}
		
		/**
		 * The int fields are cast to byte, which keeps the low eight bits, so 255 is passed as -1
		 * with the same bit pattern.
		 */
		public byte[] GetBluetoothDeviceClassSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				DSSet.Setting_Bluetooth_SetBluetoothDeviceClass(dsio, (byte)BluetoothDeviceClassB0, (byte)BluetoothDeviceClassB1, (byte)BluetoothDeviceClassB2);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		/**
		 * All three class bytes share one presence marker; any single difference reports the full
		 * read and set triples in hex.
		 */
		public Param_SettingResult GetBluetoothDeviceClassSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.BTParameters parameters = analyzer.m_btParameters;

			if (parameters != null && parameters.BT_Type_ParamValue != null) {
				if (parameters.BT_Type_B0 != BluetoothDeviceClassB0 || 
					parameters.BT_Type_B1 != BluetoothDeviceClassB1 ||
					parameters.BT_Type_B2 != BluetoothDeviceClassB2) {
					result.error += "蓝牙设备类型设置异常(读取:"+String.format("%02X %02X %02X", parameters.BT_Type_B0, parameters.BT_Type_B1, parameters.BT_Type_B2)+",设置:"+String.format("%02X %02X %02X", BluetoothDeviceClassB0, BluetoothDeviceClassB1, BluetoothDeviceClassB2)+") ";
				}
			} else {
				result.warning += "不支持蓝牙设备类型设置 ";
			}

			return result;
		}
		
		/**
		 * The address is printed with colons here, but with dashes in the check's error text.
		 */
		public String GetBluetoothAddressDescription() {
			String szText = Title_Param_Bluetooth_SetBluetoothAddress_FullName + "\n";
			szText += "    蓝牙地址:" + String.format("%02X:%02X:%02X:%02X:%02X:%02X", BluetoothAddressB0, BluetoothAddressB1, BluetoothAddressB2, BluetoothAddressB3, BluetoothAddressB4, BluetoothAddressB5) + "\n";
			return szText;
		}
		
		public byte[] GetBluetoothAddressSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				DSSet.Setting_Bluetooth_SetBluetoothAddress(dsio, (byte)BluetoothAddressB0, (byte)BluetoothAddressB1, (byte)BluetoothAddressB2, (byte)BluetoothAddressB3, (byte)BluetoothAddressB4, (byte)BluetoothAddressB5);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		/**
		 * Compares all six address bytes under one presence marker. On any difference, both
		 * addresses are printed as dash-separated hex.
		 */
		public Param_SettingResult GetBluetoothAddressSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.BTParameters parameters = analyzer.m_btParameters;

			if (parameters != null && parameters.BDA_ParamValue != null) {
				if (parameters.BDA_B0 != BluetoothAddressB0 || 
					parameters.BDA_B1 != BluetoothAddressB1 ||
					parameters.BDA_B2 != BluetoothAddressB2 ||
					parameters.BDA_B3 != BluetoothAddressB3 ||
					parameters.BDA_B4 != BluetoothAddressB4 ||
					parameters.BDA_B5 != BluetoothAddressB5) {					
					result.error += "蓝牙地址设置异常(读取:"+String.format("%02X-%02X-%02X-%02X-%02X-%02X", parameters.BDA_B0, parameters.BDA_B1, parameters.BDA_B2, parameters.BDA_B3, parameters.BDA_B4, parameters.BDA_B5)+",设置:"+String.format("%02X-%02X-%02X-%02X-%02X-%02X", BluetoothAddressB0, BluetoothAddressB1, BluetoothAddressB2, BluetoothAddressB3, BluetoothAddressB4, BluetoothAddressB5)+") ";
				}
			} else {
				result.warning += "不支持蓝牙地址设置 ";
			}

			return result;
		}
	}

	// USB
	public static class Param_Usb {
		private static final String Title_Param_Usb = "USB";
		private static final String Title_Param_Usb_SetUsbName = "设置USB名称";
		public static final String Title_Param_Usb_SetUsbName_FullName = Title_Param_Usb + File.separator + Title_Param_Usb_SetUsbName;
		private static final String Title_Param_Usb_SetUsbVidPid = "设置VidPid";
		public static final String Title_Param_Usb_SetUsbVidPid_FullName = Title_Param_Usb + File.separator + Title_Param_Usb_SetUsbVidPid;
		private static final String Title_Param_Usb_SetUsbDiskUrl = "设置U盘网址";
		public static final String Title_Param_Usb_SetUsbDiskUrl_FullName = Title_Param_Usb + File.separator + Title_Param_Usb_SetUsbDiskUrl;

		public boolean bSetUsbName = false;
		public String UsbManufactureName = "";
		public String UsbDeviceName = "";
		
		public boolean bSetUsbVidPid = false;
		/**
		 * UsbVid and UsbPid have no initializer, so they start at 0 and are described as 0x0000
		 * until set.
		 */
		public int UsbVid;
		public int UsbPid;

		public boolean bSetUsbDiskUrl = false;
		public String UsbDiskUrl = "";

		public String GetUsbNameDescription() {
			String szText = Title_Param_Usb_SetUsbName_FullName + "\n";
			szText += "    USB厂商名称:" + UsbManufactureName + "\n";
			szText += "    USB设备名称:" + UsbDeviceName + "\n";
			return szText;
		}
		
		public byte[] GetUsbNameSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				DSSet.Setting_Usb_SetUsbName(dsio, UsbManufactureName, UsbDeviceName);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		public Param_SettingResult GetUsbNameSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.PrinterParameters parameters = analyzer.m_printerParameters;

			if (parameters != null && parameters.USB_Vendor_ParamValue != null) {
				if (parameters.USB_Vendor.compareTo(UsbManufactureName) != 0) {
					result.error += "USB厂商名称设置异常(读取:"+parameters.USB_Vendor+",设置:"+UsbManufactureName+") ";
				}
			} else {
				result.warning += "不支持USB厂商名称设置 ";
			}
			
			if (parameters != null && parameters.USB_Product_ParamValue != null) {
				if (parameters.USB_Product.compareTo(UsbDeviceName) != 0) {
					result.error += "USB设备名称设置异常(读取:"+parameters.USB_Product+",设置:"+UsbDeviceName+") ";
				}
			} else {
				result.warning += "不支持USB设备名称设置 ";
			}
			
			return result;			
		}
		
		public String GetUsbVidPidDescription() {
			String szText = Title_Param_Usb_SetUsbVidPid_FullName + "\n";
			// Formats each ID as at least four hex digits; a value above 0xFFFF prints more digits
			// and is passed to the command unchanged.
			szText += "    VidPid:" + String.format("0x%04X,0x%04X", UsbVid, UsbPid) + "\n";
			return szText;
		}
		
		public byte[] GetUsbVidPidSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				DSSet.Setting_Usb_SetUsbVidPid(dsio, UsbVid, UsbPid);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		public Param_SettingResult GetUsbVidPidSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.PrinterParameters parameters = analyzer.m_printerParameters;

			if (parameters != null && parameters.USB_VID_ParamValue != null) {
				if (parameters.USB_VID != UsbVid) {
					result.error += "USB Vid设置异常(读取:"+String.format(Locale.CHINA, "0x%04X", parameters.USB_VID)+",设置:"+String.format(Locale.CHINA, "0x%04X", UsbVid)+") ";
				}
			} else {
				result.warning += "不支持USB Vid设置 ";
			}			
			
			if (parameters != null && parameters.USB_PID_ParamValue != null) {
				if (parameters.USB_PID != UsbPid) {
					result.error += "USB Pid设置异常(读取:"+String.format(Locale.CHINA, "0x%04X", parameters.USB_PID)+",设置:"+String.format(Locale.CHINA, "0x%04X", UsbPid)+") ";
				}
			} else {
				result.warning += "不支持USB Pid设置 ";
			}
			
			return result;			
		}
		
		public String GetUsbDiskUrlDescription() {
			String szText = Title_Param_Usb_SetUsbDiskUrl_FullName + "\n";
			szText += "    U盘网址:" + UsbDiskUrl + "\n";
			return szText;
		}
		
		public byte[] GetUsbDiskUrlSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				DSSet.Setting_Usb_SetUsbDiskUrl(dsio, UsbDiskUrl);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		/**
		 * Returns an empty result, so the disk URL is never checked.
		 */
		public Param_SettingResult GetUsbDiskUrlSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.PrinterParameters parameters = analyzer.m_printerParameters;

			return result;
		}
	}

	// 标签
	public static class Param_Label {
		private static final String Title_Param_Label = "标签";
		private static final String Title_Param_Label_SetLabelFunction = "设置标签功能";
		public static final String Title_Param_Label_SetLabelFunction_FullName = Title_Param_Label + File.separator + Title_Param_Label_SetLabelFunction;
		private static final String Title_Param_Label_SetLabelCmdType = "设置标签指令集";
		public static final String Title_Param_Label_SetLabelCmdType_FullName = Title_Param_Label + File.separator + Title_Param_Label_SetLabelCmdType;
		private static final String Title_Param_Label_SetLabelPositionAdjustment = "设置标签位置微调";
		public static final String Title_Param_Label_SetLabelPositionAdjustment_FullName = Title_Param_Label + File.separator + Title_Param_Label_SetLabelPositionAdjustment;

		public boolean bSetLabelFunction = false;
		public boolean EnableLabelMode = true;

		public boolean bSetLabelCmdType = false;
		/**
		 * LabelCmdType is a position in the command set list; the default 5 is the last entry,
		 * JPL.
		 */
		public int LabelCmdType = 5;

		public boolean bSetLabelPositionAdjustment = false;
		/**
		 * Offsets are in millimetres and are converted to printer dots with this DPI when the
		 * command is built. 203 and 300 are the choices offered.
		 */
		public float LabelPositionAdjustmentDPI = 203.0f;
		public float LabelPrintPositionAdjustment = 0.0f;
		public float LabelTearPositionAdjustment = 0.0f;

		public boolean bSetLabelPaperTakeOutFunction = false;
		/**
		 * Each Enable flag below picks between the enable and disable command in its own builder.
		 */
		public boolean EnableLabelPaperTakeOut = false;

		public boolean bSetLabelFeedBackWhenPowerOnFunction = false;
		public boolean EnableLabelFeedBackWhenPowerOn = true;

		public boolean bSetLabelStudyWhenCoverCloseFunction = false;
		public boolean EnableLabelStudyWhenCoverClose = true;

		public static String[] GetLabelCmdTypeList() {
			return new String[] { "TSC", "EPL", "CPCL", "ESC/POS", "ZPL", "JPL" };
		}

		public static String[] GetLabelPositionAdjustmentDPIList() {
			return new String[] { "203", "300" };
		}

		/**
		 * Rounds both the listed value and the argument to integers before comparing, so 203.4
		 * maps to 0, 300.0 to 1 and 250 to -1.
		 */
		public static int DPIValueToLabelPositionAdjustmentDPIIndex(double LabelPositionAdjustmentDPI) {
			String[] arr = GetLabelPositionAdjustmentDPIList();
			for (int i = 0; i < arr.length; ++i) {
				int nListedDPI = (int) Math.round(Double.parseDouble(arr[i]));
				int LabelPositionAdjustmentDIP_I = (int) Math.round(LabelPositionAdjustmentDPI);
				if (nListedDPI == LabelPositionAdjustmentDIP_I) {
					return i;
				}
			}
			return -1;
		}

		public String GetLabelFunctionDescription() {
			String szText = Title_Param_Label_SetLabelFunction_FullName + "\n";
			szText += (EnableLabelMode ? "    启用标签模式" : "    禁用标签模式") + "\n";
			return szText;
		}

		public String GetLabelCmdTypeDescription() {
			String szText = Title_Param_Label_SetLabelCmdType_FullName + "\n";
			szText += "    标签指令集:" + Param_Utils.StringAtArrayIndex(GetLabelCmdTypeList(), LabelCmdType) + "\n";
			return szText;
		}
		
		public String GetLabelPositionAdjustmentDescription() {
			String szText = Title_Param_Label_SetLabelPositionAdjustment_FullName + "\n";
			// Shows the two millimetre offsets with two decimals, print offset first and then tear
			// offset, for example 0.50 -1.00.
			szText += "    标签位置微调:" + String.format("%.2f %.2f", LabelPrintPositionAdjustment, LabelTearPositionAdjustment) + "\n";
			return szText;
		}
		
		public byte[] GetLabelFunctionSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				if (EnableLabelMode) {
					DSSet.Setting_Label_EnableLabelMode(dsio);
				} else {
					DSSet.Setting_Label_DisableLabelMode(dsio);
				}
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		public Param_SettingResult GetLabelFunctionSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.LABELParameters parameters = analyzer.m_labelParameters;

			if (parameters != null && parameters.Label_Mode_ParamValue != null) {
				// Label_Mode is compared as a boolean with EnableLabelMode.
				if (parameters.Label_Mode != EnableLabelMode) {
					result.error += "标签模式设置异常(读取:"+parameters.Label_Mode+",设置:"+EnableLabelMode+") ";
				}				
			} else {
				result.warning += "不支持标签模式设置 ";
			}
			
			return result;
		}
		
		public byte[] GetLabelCmdTypeSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				DSSet.Setting_Label_SetLabelCmdType(dsio, LabelCmdType);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		public Param_SettingResult GetLabelCmdTypeSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.LABELParameters parameters = analyzer.m_labelParameters;

			if (parameters != null && parameters.Label_Language_ParamValue != null) {
				// The read command set number is compared with the stored list position, so this
				// check passes only when the printer reports the same number as the position.
				if (parameters.Label_Language != LabelCmdType) {
					result.error += "标签指令集设置异常(读取:"+parameters.Label_Language+",设置:"+LabelCmdType+") ";
				}				
			} else {
				result.warning += "不支持标签指令集设置 ";
			}
			
			return result;
		}		

		public byte[] GetLabelPositionAdjustmentSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			// Converts both offsets from millimetres to dots as mm / 25.4 * DPI, rounded. At 203
			// DPI, 1.0 mm gives 7.99, rounded to 8 dots; at 300 DPI the same 1.0 mm gives 11.81,
			// rounded to 12; and -0.5 mm at 203 DPI gives -3.996, rounded to -4.
			if (dsio.Open(lst)) {
				// millimetres to dots
				int nPrintPositionDots = (int) Math.round(LabelPrintPositionAdjustment / 25.4 * LabelPositionAdjustmentDPI);
				int nTearPositionDots = (int) Math.round(LabelTearPositionAdjustment / 25.4 * LabelPositionAdjustmentDPI);
				// The tear offset is passed before the print offset; keep this argument order when
				// editing.
				DSSet.Setting_Label_SetLabelPositionAdjustment(dsio, nTearPositionDots, nPrintPositionDots);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		/**
		 * Returns an empty result, so the offsets are not checked against the printer.
		 */
		public Param_SettingResult GetLabelPositionAdjustmentSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.PrinterParameters parameters = analyzer.m_printerParameters;

			return result;
		}

		/**
		 * Builds a single strength study command with no parameters. Like the builders that
		 * follow, it has no title and runs only when called directly.
		 */
		public byte[] GetLabelStrengthStudySettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				DSSet.Setting_Label_StudyLabelStrength(dsio);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		/**
		 * Sends the enable or disable paper take-out command, according to
		 * EnableLabelPaperTakeOut.
		 */
		public byte[] GetLabelPaperTakeOutFunctionSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				if (EnableLabelPaperTakeOut) {
					DSSet.Setting_Label_EnableLabelPaperTakeOutFunction(dsio);
				} else {
					DSSet.Setting_Label_DisableLabelPaperTakeOutFunction(dsio);
				}
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}		
		
		/**
		 * Sends the enable or disable power-on feed back command, according to
		 * EnableLabelFeedBackWhenPowerOn.
		 */
		public byte[] GetLabelFeedBackWhenPowerOnFunctionSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				if (EnableLabelFeedBackWhenPowerOn) {
					DSSet.Setting_Label_EnableLabelFeedBackWhenPowerOnFunction(dsio);
				} else {
					DSSet.Setting_Label_DisableLabelFeedBackWhenPowerOnFunction(dsio);
				}
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		/**
		 * Sends the enable or disable cover-close study command, according to
		 * EnableLabelStudyWhenCoverClose.
		 */
		public byte[] GetLabelStudyWhenCoverCloseFunctionSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				if (EnableLabelStudyWhenCoverClose) {
					DSSet.Setting_Label_EnableLabelStudyWhenCoverCloseFunction(dsio);
				} else {
					DSSet.Setting_Label_DisableLabelStudyWhenCoverCloseFunction(dsio);
				}
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
	}

	// 拨码
	public static class Param_DIP {
		private static final String Title_Param_DIP = "拨码";
		private static final String Title_Param_DIP_SetDIPSwitch = "设置拨码开关";
		public static final String Title_Param_DIP_SetDIPSwitch_FullName = Title_Param_DIP + File.separator + Title_Param_DIP_SetDIPSwitch;

		public boolean bSetDIPSwitch = false;
		public boolean DIP1_1 = false;
		public boolean DIP1_2 = true;
		public boolean DIP1_3 = true;
		public boolean DIP1_4 = true;
		public boolean DIP1_5 = false;
		public boolean DIP1_6 = true;
		public boolean DIP1_7 = true;
		public boolean DIP1_8 = true;
		public boolean DIP2_1 = false;
		public boolean DIP2_2 = false;
		public boolean DIP2_3 = false;
		public boolean DIP2_4 = false;
		public boolean DIP2_5 = false;
		public boolean DIP2_6 = false;
		public boolean DIP2_7 = false;
		public boolean DIP2_8 = false;

		/**
		 * A true state shows as a ticked box and a false state as an empty box.
		 */
		private static String DIPValueToString(boolean bValue) {
			return bValue ? "☑" : "□";
		}

		public String GetDIPSwitchDescription() {
			String szText = Title_Param_DIP_SetDIPSwitch_FullName + "\n";
			// Each bank becomes one tab-separated row of eight boxes, in switch order 1 to 8.
			szText += "    DIP-1:" + String.format(" \t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s", DIPValueToString(DIP1_1),
					DIPValueToString(DIP1_2), DIPValueToString(DIP1_3), DIPValueToString(DIP1_4),
					DIPValueToString(DIP1_5), DIPValueToString(DIP1_6), DIPValueToString(DIP1_7),
					DIPValueToString(DIP1_8)) + "\n";
			szText += "    DIP-2:" + String.format(" \t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s", DIPValueToString(DIP2_1),
					DIPValueToString(DIP2_2), DIPValueToString(DIP2_3), DIPValueToString(DIP2_4),
					DIPValueToString(DIP2_5), DIPValueToString(DIP2_6), DIPValueToString(DIP2_7),
					DIPValueToString(DIP2_8)) + "\n";
			return szText;
		}
		
		public byte[] GetDIPSwitchSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				// Passes all sixteen states in bank order: DIP1_1 to DIP1_8, then DIP2_1 to
				// DIP2_8.
				DSSet.Setting_DIP_SetDIPSwitch(dsio, DIP1_1, DIP1_2, DIP1_3, DIP1_4, DIP1_5, DIP1_6, DIP1_7, DIP1_8,
						DIP2_1, DIP2_2, DIP2_3, DIP2_4, DIP2_5, DIP2_6, DIP2_7, DIP2_8);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
				
		/**
		 * Returns an empty result, so the switch states are not checked.
		 */
		public Param_SettingResult GetDIPSwitchSettingResult(DSParamAnalyzer analyzer) { 
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.PrinterParameters parameters = analyzer.m_printerParameters;

            return result;
		}
	}

	// 切刀
	public static class Param_Cutter {
		private static final String Title_Param_Cutter = "切刀";
		private static final String Title_Param_Cutter_SetCutterStep = "设置切刀步数";
		public static final String Title_Param_Cutter_SetCutterStep_FullName = Title_Param_Cutter + File.separator + Title_Param_Cutter_SetCutterStep;

		public boolean bSetCutterStep = false;
		public int ReturnStep = 0;
		public int FullCutStep = 0;
		public int HalfCutStep = 0;

		public String GetCutterStepDescription() {
			String szText = Title_Param_Cutter_SetCutterStep_FullName + "\n";
			szText += "    返回步数:" + ReturnStep + "\n";
			szText += "    全切步数:" + FullCutStep + "\n";
			szText += "    半切步数:" + HalfCutStep + "\n";
			return szText;
		}
		
		public byte[] GetCutterStepSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				DSSet.Setting_Cutter_SetCutterStep(dsio, ReturnStep, FullCutStep, HalfCutStep);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		public Param_SettingResult GetCutterStepSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.PrinterParameters parameters = analyzer.m_printerParameters;

			return result;
		}
	}

	// Flash
	public static class Param_Flash {
		private static final String Title_Param_Flash = "FLASH";
		private static final String Title_Param_Flash_SetFlashUUID = "设置FlashUUID";
		public static final String Title_Param_Flash_SetFlashUUID_FullName = Title_Param_Flash + File.separator + Title_Param_Flash_SetFlashUUID;

		/**
		 * FlashUUID starts as a new 16-byte array; GenerateFlashUUID fills a replacement array
		 * with random bytes before the command is built.
		 */
		public boolean bSetFlashUUID = false;
		public byte[] FlashUUID = new byte[16];
		
		/**
		 * Takes a random UUID and removes the dashes to get 32 hex digits, then parses each pair
		 * base 16 into one byte. A pair above 7f, such as a3, is 163 and becomes -93 after the
		 * cast, keeping its bit pattern. A new array replaces the old one, so earlier references
		 * keep the previous bytes.
		 */
		public void GenerateFlashUUID() {
			String szUUID = UUID.randomUUID().toString().replace("-", "");
			FlashUUID = new byte[16];
			for (int i = 0; i < FlashUUID.length; ++i) {
				FlashUUID[i] = (byte)Integer.parseInt(szUUID.substring(2*i, 2*i+2), 16);
			}
		}

		/**
		 * Prints only the title line; the UUID bytes are not shown.
		 */
		public String GetFlashUUIDDescription() {
			return Title_Param_Flash_SetFlashUUID_FullName + "\n";
		}
		
		public byte[] GetFlashUUIDSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				DSSet.Setting_Flash_SetFlashUUID(dsio, FlashUUID);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		public Param_SettingResult GetFlashUUIDSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.PrinterParameters parameters = analyzer.m_printerParameters;

			return result;
		}
	}

	// RTC
	public static class Param_RTC {
		private static final String Title_Param_RTC = "RTC";
		private static final String Title_Param_RTC_SetRTCTime = "设置RTC时间";
		public static final String Title_Param_RTC_SetRTCTime_FullName = Title_Param_RTC + File.separator + Title_Param_RTC_SetRTCTime;
		
		/**
		 * The time fields start at 0 and stay there until UpdateRTCTime runs. It must therefore be
		 * called before GetRTCTimeSettingData to send the current time.
		 */
		public boolean bSetRTCTime = false;
		public int RTCTime_Year = 0;
		public int RTCTime_Month = 0;
		public int RTCTime_Day = 0;
		public int RTCTime_Hour = 0;
		public int RTCTime_Minute = 0;
		public int RTCTime_Second = 0;

		/**
		 * Calendar.getInstance gives the current time in the default time zone. Calendar.MONTH
		 * counts from 0, hence the +1: the third month reads 2 and is stored as 3. HOUR_OF_DAY
		 * gives 0 to 23.
		 */
		public void UpdateRTCTime() {
			Calendar calendar = Calendar.getInstance();
			RTCTime_Year = calendar.get(Calendar.YEAR);
			RTCTime_Month = calendar.get(Calendar.MONTH) + 1;
			RTCTime_Day = calendar.get(Calendar.DAY_OF_MONTH);
			RTCTime_Hour = calendar.get(Calendar.HOUR_OF_DAY);
			RTCTime_Minute = calendar.get(Calendar.MINUTE);
			RTCTime_Second = calendar.get(Calendar.SECOND);
		}
		
		public String GetRTCTimeDescription() {
			return Title_Param_RTC_SetRTCTime_FullName + "\n";
		}
		
		public byte[] GetRTCTimeSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				// Sends year, month, day, hour, minute and second as stored, without range checks.
				DSSet.Setting_RTC_SetRTCTime(dsio, RTCTime_Year, RTCTime_Month, RTCTime_Day, RTCTime_Hour, RTCTime_Minute, RTCTime_Second);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		/**
		 * Returns an empty result, so the clock is never compared with the printer.
		 */
		public Param_SettingResult GetRTCTimeSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.PrinterParameters parameters = analyzer.m_printerParameters;

			return result;
		}
	}

	// 语音
	public static class Param_Voice {
		private static final String Title_Param_Voice = "语音";
		private static final String Title_Param_Voice_SetVoiceVolume = "设置音量";
		public static final String Title_Param_Voice_SetVoiceVolume_FullName = Title_Param_Voice + File.separator + Title_Param_Voice_SetVoiceVolume;
		
		public boolean bSetVoiceVolume = false;
		/**
		 * The volume defaults to 0x3F, which is 63; the description prints it in decimal.
		 */
		public int VoiceVolume = 0x3F;

		public String GetVoiceVolumeDescription() {
			String szText = Title_Param_Voice_SetVoiceVolume_FullName + "\n";
			szText += "    音量:" + VoiceVolume + "\n";
			return szText;
		}
		
		public byte[] GetVoiceVolumeSettingData() {
			byte[] arr = null;
			List<byte[]> lst = new ArrayList<byte[]>();
			DSByteArrayListIO dsio = new DSByteArrayListIO();
			if (dsio.Open(lst)) {
				// Passes VoiceVolume unchanged to the DSSet volume call; returns null when dsio
				// fails to open.
				DSSet.Setting_Voice_SetVoiceVolumn(dsio, VoiceVolume);
				arr = Param_Utils.ByteArrayListToByteArray(lst);
				dsio.Close();
			}
			return arr;
		}
		
		public Param_SettingResult GetVoiceVolumeSettingResult(DSParamAnalyzer analyzer) {
			Param_SettingResult result = new Param_SettingResult();
			DSParamAnalyzer.PrinterParameters parameters = analyzer.m_printerParameters;

			return result;
		}		
	}

	/**
	 * Helpers shared by all groups: a bounds-checked list lookup and the joining of byte arrays.
	 */
	private static class Param_Utils {
		/**
		 * Returns the entry, or an empty string when arr is null or index is outside 0 to
		 * length-1. For example, position 5 in a three-entry list gives an empty string.
		 */
		public static String StringAtArrayIndex(String[] arr, int index) {
			try {
				if (arr != null && index >= 0 && index < arr.length) {
					return arr[index];
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return "";
		}

		/**
		 * Two passes: the first sums the lengths of the non-null arrays to size the buffer, and
		 * the second copies them in list order. Null entries, which a group returns when dsio
		 * fails to open, are skipped, so [{1,2}, null, {3}] gives {1,2,3}. A null or empty list
		 * gives a zero-length array, never null.
		 */
		public static byte[] ByteArrayListToByteArray(List<byte[]> lst) {
			int nTotalLength = 0;
			int pos = 0;
			if (lst != null) {
				for (byte[] arr : lst) {
					if (arr != null) {
						nTotalLength += arr.length;
					}
				}
			}
			byte[] buff = new byte[nTotalLength];
			if (lst != null) {				
				for (byte[] arr : lst) {
					if (arr != null) {
						System.arraycopy(arr, 0, buff, pos, arr.length);
						pos += arr.length;
					}
				}
			}
			return buff;
		}
		
		/**
		 * The same two-pass join for a plain array of arrays; it is used to append the two
		 * trailing bytes to the combined settings.
		 */
		public static byte[] ByteArraysToByteArray(byte[][] arr) {
			int nTotalLength = 0;
			int pos = 0;
			if (arr != null) {
				for (byte[] a : arr) {
					if (a != null) {
						nTotalLength += a.length;
					}
				}
			}
			byte[] buff = new byte[nTotalLength];
			if (arr != null) {				
				for (byte[] a : arr) {
					if (a != null) {
						System.arraycopy(a, 0, buff, pos, a.length);
						pos += a.length;
					}
				}
			}
			return buff;
		}
	}

	/**
	 * error and warning collect space-terminated messages from the checks. Both empty means every
	 * checked value matched and was reported.
	 */
	public static class Param_SettingResult {		
		public String error = "";
		public String warning = "";
		/**
		 * Joins the two texts with a single space, so an all-clear result prints as one space.
		 */
		public String toString() {
			return error + " " + warning;
		}
	}
	
	/**
	 * Each group is created once with its defaults and reused; the dispatch methods below read
	 * these instances directly.
	 */
	public Param_Port port = new Param_Port();
	public Param_Basic basic = new Param_Basic();
	public Param_Hardware hardware = new Param_Hardware();
	public Param_WiFi wifi = new Param_WiFi();
	public Param_Network network = new Param_Network();
	public Param_Bluetooth bluetooth = new Param_Bluetooth();
	public Param_Usb usb = new Param_Usb();
	public Param_Label label = new Param_Label();
	public Param_DIP dip = new Param_DIP();
	public Param_Cutter cutter = new Param_Cutter();
	public Param_Flash flash = new Param_Flash();
	public Param_RTC rtc = new Param_RTC();
	public Param_Voice voice = new Param_Voice();
	/**
	 * order holds full title strings taken from the group constants and drives description,
	 * command bytes and checks. Titles matching no constant are ignored, and a repeated title is
	 * processed each time it appears.
	 */
	public List<String> order = new ArrayList<String>();

	/**
	 * The port text always comes first, then each title in order adds its group's description; an
	 * empty order gives just the port text.
	 */
	public String GetParamConfigDescription() {
		String szText = port.GetPortParamDescription();
		for (String t : order) {
			if (t.compareTo(Param_Basic.Title_Param_Basic_SetBasicParam_FullName) == 0) {
				szText += basic.GetBasicParamDescription();
			}
			else if (t.compareTo(Param_Basic.Title_Param_Basic_SetSystemInformation_FullName) == 0) {
				szText += basic.GetSystemInformationDescription();
			}
			else if (t.compareTo(Param_Hardware.Title_Param_Hardware_SetHardwareFunction_FullName) == 0) {
				szText += hardware.GetHardwareFunctionDescription();
			}
			else if (t.compareTo(Param_WiFi.Title_Param_WiFi_SetWiFiInformation_FullName) == 0) {
				szText += wifi.GetWiFiInformationDescription();
			}
			else if (t.compareTo(Param_WiFi.Title_Param_WiFi_SetAirkissFunction_FullName) == 0) {
				szText += wifi.GetAirkissFunctionDescription();
			}
			else if (t.compareTo(Param_Network.Title_Param_Network_SetEthernetNetworkInterfaceInformation_FullName) == 0) {
				szText += network.GetEthernetNetworkInterfaceInformationDescription();
			}
			else if (t.compareTo(Param_Network.Title_Param_Network_SetWiFiNetworkInterfaceInformation_FullName) == 0) {
				szText += network.GetWiFiNetworkInterfaceInformationDescription();
			}
			else if (t.compareTo(Param_Network.Title_Param_Network_SetPrinterNetworkName_FullName) == 0) {
				szText += network.GetPrinterNetworkNameDescription();
			}
			else if (t.compareTo(Param_Bluetooth.Title_Param_Bluetooth_SetBluetoothInformation_FullName) == 0) {
				szText += bluetooth.GetBluetoothInformationDescription();
			}
			else if (t.compareTo(Param_Bluetooth.Title_Param_Bluetooth_SetBluetoothDeviceClass_FullName) == 0) {
				szText += bluetooth.GetBluetoothDeviceClassDescription();
			}
			else if (t.compareTo(Param_Bluetooth.Title_Param_Bluetooth_SetBluetoothAddress_FullName) == 0) {
				szText += bluetooth.GetBluetoothAddressDescription();
			}
			else if (t.compareTo(Param_Usb.Title_Param_Usb_SetUsbName_FullName) == 0) {
				szText += usb.GetUsbNameDescription();
			}
			else if (t.compareTo(Param_Usb.Title_Param_Usb_SetUsbVidPid_FullName) == 0) {
				szText += usb.GetUsbVidPidDescription();
			}
			else if (t.compareTo(Param_Usb.Title_Param_Usb_SetUsbDiskUrl_FullName) == 0) {
				szText += usb.GetUsbDiskUrlDescription();
			}
			else if (t.compareTo(Param_Label.Title_Param_Label_SetLabelFunction_FullName) == 0) {
				szText += label.GetLabelFunctionDescription();
			}
			else if (t.compareTo(Param_Label.Title_Param_Label_SetLabelCmdType_FullName) == 0) {
				szText += label.GetLabelCmdTypeDescription();
			}
			else if (t.compareTo(Param_Label.Title_Param_Label_SetLabelPositionAdjustment_FullName) == 0) {
				szText += label.GetLabelPositionAdjustmentDescription();
			}
			else if (t.compareTo(Param_DIP.Title_Param_DIP_SetDIPSwitch_FullName) == 0) {
				szText += dip.GetDIPSwitchDescription();
			}
			else if (t.compareTo(Param_Cutter.Title_Param_Cutter_SetCutterStep_FullName) == 0) {
				szText += cutter.GetCutterStepDescription();
			}
			else if (t.compareTo(Param_Flash.Title_Param_Flash_SetFlashUUID_FullName) == 0) {
				szText += flash.GetFlashUUIDDescription();
			}
			else if (t.compareTo(Param_RTC.Title_Param_RTC_SetRTCTime_FullName) == 0) {
				szText += rtc.GetRTCTimeDescription();
			}
			else if (t.compareTo(Param_Voice.Title_Param_Voice_SetVoiceVolume_FullName) == 0) {
				szText += voice.GetVoiceVolumeDescription();
			}
		}
		return szText;
	}
	
	/**
	 * Builds the full description again and removes the exact port text from its front, leaving
	 * only the titled group sections.
	 */
	public String GetParamConfigDescriptionWithoutPort() {
		String szText = GetParamConfigDescription();
		String szHeader = port.GetPortParamDescription();
		if (szText.startsWith(szHeader)) {
			szText = szText.substring(szHeader.length());
		}
		return szText;
	}

	/**
	 * Collects each titled group's command bytes in order and joins them; a group whose dsio
	 * failed to open contributes nothing. When anything was produced, the two bytes 0x1B 0x40 are
	 * appended at the end. An empty order, or groups that all produced nothing, return a
	 * zero-length array with nothing appended.
	 */
	public byte[] GetParamConfigSettingData() {
		byte[] arr = null;
		List<byte[]> lst = new ArrayList<byte[]>();
		for (String t : this.order) {
			if (t.compareTo(Param_Basic.Title_Param_Basic_SetBasicParam_FullName) == 0) {
				lst.add(basic.GetBasicParamSettingData());
			}
			else if (t.compareTo(Param_Basic.Title_Param_Basic_SetSystemInformation_FullName) == 0) {
				lst.add(basic.GetSystemInformationSettingData());
			}
			else if (t.compareTo(Param_Hardware.Title_Param_Hardware_SetHardwareFunction_FullName) == 0) {
				lst.add(hardware.GetHardwareFunctionSettingData());
			}
			else if (t.compareTo(Param_WiFi.Title_Param_WiFi_SetWiFiInformation_FullName) == 0) {
				lst.add(wifi.GetWiFiInformationSettingData());
			}
			else if (t.compareTo(Param_WiFi.Title_Param_WiFi_SetAirkissFunction_FullName) == 0) {
				lst.add(wifi.GetAirkissFunctionSettingData());
			}
			else if (t.compareTo(Param_Network.Title_Param_Network_SetEthernetNetworkInterfaceInformation_FullName) == 0) {
				lst.add(network.GetEthernetNetworkInterfaceInformationSettingData());
			}
			else if (t.compareTo(Param_Network.Title_Param_Network_SetWiFiNetworkInterfaceInformation_FullName) == 0) {
				lst.add(network.GetWiFiNetworkInterfaceInformationSettingData());
			}
			else if (t.compareTo(Param_Network.Title_Param_Network_SetPrinterNetworkName_FullName) == 0) {
				lst.add(network.GetPrinterNetworkNameSettingData());
			}
			else if (t.compareTo(Param_Bluetooth.Title_Param_Bluetooth_SetBluetoothInformation_FullName) == 0) {
				lst.add(bluetooth.GetBluetoothInformationSettingData());
			}
			else if (t.compareTo(Param_Bluetooth.Title_Param_Bluetooth_SetBluetoothDeviceClass_FullName) == 0) {
				lst.add(bluetooth.GetBluetoothDeviceClassSettingData());
			}
			else if (t.compareTo(Param_Bluetooth.Title_Param_Bluetooth_SetBluetoothAddress_FullName) == 0) {
				lst.add(bluetooth.GetBluetoothAddressSettingData());
			}
			else if (t.compareTo(Param_Usb.Title_Param_Usb_SetUsbName_FullName) == 0) {
				lst.add(usb.GetUsbNameSettingData());
			}
			else if (t.compareTo(Param_Usb.Title_Param_Usb_SetUsbVidPid_FullName) == 0) {
				lst.add(usb.GetUsbVidPidSettingData());
			}
			else if (t.compareTo(Param_Usb.Title_Param_Usb_SetUsbDiskUrl_FullName) == 0) {
				lst.add(usb.GetUsbDiskUrlSettingData());
			}
			else if (t.compareTo(Param_Label.Title_Param_Label_SetLabelFunction_FullName) == 0) {
				lst.add(label.GetLabelFunctionSettingData());
			}
			else if (t.compareTo(Param_Label.Title_Param_Label_SetLabelCmdType_FullName) == 0) {
				lst.add(label.GetLabelCmdTypeSettingData());
			}
			else if (t.compareTo(Param_Label.Title_Param_Label_SetLabelPositionAdjustment_FullName) == 0) {
				lst.add(label.GetLabelPositionAdjustmentSettingData());
			}
			else if (t.compareTo(Param_DIP.Title_Param_DIP_SetDIPSwitch_FullName) == 0) {
				lst.add(dip.GetDIPSwitchSettingData());
			}
			else if (t.compareTo(Param_Cutter.Title_Param_Cutter_SetCutterStep_FullName) == 0) {
				lst.add(cutter.GetCutterStepSettingData());
			}
			else if (t.compareTo(Param_Flash.Title_Param_Flash_SetFlashUUID_FullName) == 0) {
				lst.add(flash.GetFlashUUIDSettingData());
			}
			else if (t.compareTo(Param_RTC.Title_Param_RTC_SetRTCTime_FullName) == 0) {
				lst.add(rtc.GetRTCTimeSettingData());
			}
			else if (t.compareTo(Param_Voice.Title_Param_Voice_SetVoiceVolume_FullName) == 0) {
				lst.add(voice.GetVoiceVolumeSettingData());
			}
		}
		arr = Param_Utils.ByteArrayListToByteArray(lst);
		// The length test keeps an empty configuration empty, instead of sending the two trailing
		// bytes alone.
		if (arr != null && arr.length > 0) {
			// ESC @ : reset the printer after the settings
			arr = Param_Utils.ByteArraysToByteArray(new byte[][]{arr, {0x1B, 0x40}});
		}
		return arr;
	}
	
	/**
	 * Parses the printer's reply once with DSParamAnalyzer and shares that analyzer with every
	 * titled group's check. If no parameter map could be parsed, it returns at once with a single
	 * parse error and no warnings. Otherwise each group's error and warning text is appended in
	 * order.
	 */
	public Param_SettingResult GetParamConfigSettingResult(byte[] buffer) {
		Param_SettingResult result = new Param_SettingResult();

		DSParamAnalyzer analyzer = new DSParamAnalyzer(buffer);
		// Stops before any group check when the analyzer produced no parameter map, so the caller
		// gets one clear parse error.
		if (analyzer.m_paramMap == null) {
			result.error += "无法解析参数字符串";
			return result;
		}
		
		List<Param_SettingResult> rlst = new ArrayList<Param_SettingResult>();
		for (String t : order) {
			if (t.compareTo(Param_Basic.Title_Param_Basic_SetBasicParam_FullName) == 0) {
				rlst.add(basic.GetBasicParamSettingResult(analyzer));
			}
			else if (t.compareTo(Param_Basic.Title_Param_Basic_SetSystemInformation_FullName) == 0) {
				rlst.add(basic.GetSystemInformationSettingResult(analyzer));
			}
			else if (t.compareTo(Param_Hardware.Title_Param_Hardware_SetHardwareFunction_FullName) == 0) {
				rlst.add(hardware.GetHardwareFunctionSettingResult(analyzer));
			}
			else if (t.compareTo(Param_WiFi.Title_Param_WiFi_SetWiFiInformation_FullName) == 0) {
				rlst.add(wifi.GetWiFiInformationSettingResult(analyzer));
			}
			else if (t.compareTo(Param_WiFi.Title_Param_WiFi_SetAirkissFunction_FullName) == 0) {
				rlst.add(wifi.GetAirkissFunctionSettingResult(analyzer));
			}
			else if (t.compareTo(Param_Network.Title_Param_Network_SetEthernetNetworkInterfaceInformation_FullName) == 0) {
				rlst.add(network.GetEthernetNetworkInterfaceInformationSettingResult(analyzer));
			}
			else if (t.compareTo(Param_Network.Title_Param_Network_SetWiFiNetworkInterfaceInformation_FullName) == 0) {
				rlst.add(network.GetWiFiNetworkInterfaceInformationSettingResult(analyzer));
			}
			else if (t.compareTo(Param_Network.Title_Param_Network_SetPrinterNetworkName_FullName) == 0) {
				rlst.add(network.GetPrinterNetworkNameSettingResult(analyzer));
			}
			else if (t.compareTo(Param_Bluetooth.Title_Param_Bluetooth_SetBluetoothInformation_FullName) == 0) {
				rlst.add(bluetooth.GetBluetoothInformationSettingResult(analyzer));
			}
			else if (t.compareTo(Param_Bluetooth.Title_Param_Bluetooth_SetBluetoothDeviceClass_FullName) == 0) {
				rlst.add(bluetooth.GetBluetoothDeviceClassSettingResult(analyzer));
			}
			else if (t.compareTo(Param_Bluetooth.Title_Param_Bluetooth_SetBluetoothAddress_FullName) == 0) {
				rlst.add(bluetooth.GetBluetoothAddressSettingResult(analyzer));
			}
			else if (t.compareTo(Param_Usb.Title_Param_Usb_SetUsbName_FullName) == 0) {
				rlst.add(usb.GetUsbNameSettingResult(analyzer));
			}
			else if (t.compareTo(Param_Usb.Title_Param_Usb_SetUsbVidPid_FullName) == 0) {
				rlst.add(usb.GetUsbVidPidSettingResult(analyzer));
			}
			else if (t.compareTo(Param_Usb.Title_Param_Usb_SetUsbDiskUrl_FullName) == 0) {
				rlst.add(usb.GetUsbDiskUrlSettingResult(analyzer));
			}
			else if (t.compareTo(Param_Label.Title_Param_Label_SetLabelFunction_FullName) == 0) {
				rlst.add(label.GetLabelFunctionSettingResult(analyzer));
			}
			else if (t.compareTo(Param_Label.Title_Param_Label_SetLabelCmdType_FullName) == 0) {
				rlst.add(label.GetLabelCmdTypeSettingResult(analyzer));
			}
			else if (t.compareTo(Param_Label.Title_Param_Label_SetLabelPositionAdjustment_FullName) == 0) {
				rlst.add(label.GetLabelPositionAdjustmentSettingResult(analyzer));
			}
			else if (t.compareTo(Param_DIP.Title_Param_DIP_SetDIPSwitch_FullName) == 0) {
				rlst.add(dip.GetDIPSwitchSettingResult(analyzer));
			}
			else if (t.compareTo(Param_Cutter.Title_Param_Cutter_SetCutterStep_FullName) == 0) {
				rlst.add(cutter.GetCutterStepSettingResult(analyzer));
			}
			else if (t.compareTo(Param_Flash.Title_Param_Flash_SetFlashUUID_FullName) == 0) {
				rlst.add(flash.GetFlashUUIDSettingResult(analyzer));
			}
			else if (t.compareTo(Param_RTC.Title_Param_RTC_SetRTCTime_FullName) == 0) {
				rlst.add(rtc.GetRTCTimeSettingResult(analyzer));
			}
			else if (t.compareTo(Param_Voice.Title_Param_Voice_SetVoiceVolume_FullName) == 0) {
				rlst.add(voice.GetVoiceVolumeSettingResult(analyzer));
			}
		}
		
		// Concatenation keeps the order of the titles, so the messages read in the same sequence
		// as the description.
		for (Param_SettingResult r : rlst) {
			result.error += r.error;
			result.warning += r.warning;
		}
		
		return result;
	}

	/**
	 * Table of code page display names and the values sent to the printer. List positions are
	 * array indices, and the values are not contiguous: 255 down to 251 first, then 0 to 10, then
	 * 15 to 48.
	 */
	private static class Param_Codepage {
		/**
		 * Value 255 is at index 0, value 0 at index 5 and value 15 at index 16; adding an entry in
		 * the middle shifts every later index.
		 */
		private static final Param_Codepage[] codepageArray = {
				new Param_Codepage("简体中文", 255),
                new Param_Codepage("繁體中文", 254),
                new Param_Codepage("UTF - 8", 253),
                new Param_Codepage("SHIFT - JIS", 252),
                new Param_Codepage("EUC - KR", 251),
                new Param_Codepage("CP437[U.S.A., Standard Europe]", 0),
                new Param_Codepage("Katakana", 1),
                new Param_Codepage("CP850[Multilingual]", 2),
                new Param_Codepage("CP860[Portuguese]", 3),
                new Param_Codepage("CP863[Canadian - French]", 4),
                new Param_Codepage("CP865[Nordic]", 5),
                new Param_Codepage("WCP1251[Cyrillic]", 6),
                new Param_Codepage("CP866 Cyrilliec #2", 7),
                new Param_Codepage("MIK[Cyrillic / Bulgarian]", 8),
                new Param_Codepage("CP755[East Europe, Latvian 2]", 9),
                new Param_Codepage("Iran", 10),
                new Param_Codepage("CP862[Hebrew]", 15),
                new Param_Codepage("WCP1252 Latin I", 16),
                new Param_Codepage("WCP1253[Greek]", 17),
                new Param_Codepage("CP852[Latina 2]", 18),
                new Param_Codepage("CP858 Multilingual Latin I + Euro)", 19),
                new Param_Codepage("Iran II", 20),
                new Param_Codepage("Latvian", 21),
                new Param_Codepage("CP864[Arabic]", 22),
                new Param_Codepage("ISO - 8859 - 1[West Europe]", 23),
                new Param_Codepage("CP737[Greek]", 24),
                new Param_Codepage("WCP1257[Baltic]", 25),
                new Param_Codepage("Thai", 26),
                new Param_Codepage("CP720[Arabic]", 27),
                new Param_Codepage("CP855", 28),
                new Param_Codepage("CP857[Turkish]", 29),
                new Param_Codepage("WCP1250[Central Eurpoe]", 30),
                new Param_Codepage("CP775", 31),
                new Param_Codepage("WCP1254[Turkish]", 32),
                new Param_Codepage("WCP1255[Hebrew]", 33),
                new Param_Codepage("WCP1256[Arabic]", 34),
                new Param_Codepage("WCP1258[Vietnam]", 35),
                new Param_Codepage("ISO - 8859 - 2[Latin 2]", 36),
                new Param_Codepage("ISO - 8859 - 3[Latin 3]", 37),
                new Param_Codepage("ISO - 8859 - 4[Baltic]", 38),
                new Param_Codepage("ISO - 8859 - 5[Cyrillic]", 39),
                new Param_Codepage("ISO - 8859 - 6[Arabic]", 40),
                new Param_Codepage("ISO - 8859 - 7[Greek]", 41),
                new Param_Codepage("ISO - 8859 - 8[Hebrew]", 42),
                new Param_Codepage("ISO - 8859 - 9[Turkish]", 43),
                new Param_Codepage("ISO - 8859 - 15[Latin 3]", 44),
                new Param_Codepage("Thai2", 45),
                new Param_Codepage("CP856", 46),
                new Param_Codepage("Cp874", 47),
                new Param_Codepage("Other(Vietnam)", 48),
        };

		public String codepageName;
		public int codepageValue;

		public Param_Codepage(String codepageName, int codepageValue) {
			this.codepageName = codepageName;
			this.codepageValue = codepageValue;
		}

		/**
		 * Returns the internal array itself, so a caller that writes into it changes the shared
		 * table.
		 */
		public static Param_Codepage[] getCodepageArray() {
			return Param_Codepage.codepageArray;
		}

		/**
		 * Builds a new name array in table order for list display.
		 */
		public static String[] getCodepageNameArray() {
			String[] arr = new String[Param_Codepage.codepageArray.length];
			for (int i = 0; i < arr.length; ++i) {
				arr[i] = Param_Codepage.codepageArray[i].codepageName;
			}
			return arr;
		}

		/**
		 * Builds a new value array in the same order as the names, so equal indices pair a name
		 * with its value.
		 */
		public static int[] getCodepageValueArray() {
			int[] arr = new int[Param_Codepage.codepageArray.length];
			for (int i = 0; i < arr.length; ++i) {
				arr[i] = Param_Codepage.codepageArray[i].codepageValue;
			}
			return arr;
		}

		/**
		 * Converts a position to a value with a bounds check: 5 gives 0 and 16 gives 15, while a
		 * negative or too-large position gives -1.
		 */
		public static int codepageIndexToCodepageValue(int nCodepageIndex) {
			if (nCodepageIndex >= 0 && nCodepageIndex < Param_Codepage.codepageArray.length) {
				return Param_Codepage.codepageArray[nCodepageIndex].codepageValue;
			}
			return -1;
		}

		/**
		 * The first match wins. A value not in the table, such as 11, yields an empty string,
		 * which shows as a blank language in the descriptions.
		 */
		public static String codepageValueToCodepageName(int codepageValue) {
			for (Param_Codepage codepage : Param_Codepage.codepageArray) {
				if (codepage.codepageValue == codepageValue) {
					return codepage.codepageName;
				}
			}
			return "";
		}

		/**
		 * Linear search that returns the first matching index or -1. For values in the table, it
		 * is the inverse of codepageIndexToCodepageValue.
		 */
		public static int codepageValueToCodepageIndex(int codepageValue) {
			for (int i = 0; i < Param_Codepage.codepageArray.length; ++i) {
				if (Param_Codepage.codepageArray[i].codepageValue == codepageValue) {
					return i;
				}
			}
			return -1;
		}
	}
}
