/*
 * Parses a printer's parameter dump into nested maps and typed holder objects. The dump is a byte
 * stream of CRLF-separated lines made of "[Section]" headers and "Name:Value" entries, and the
 * parser turns it into a map from section name to a name-to-value map. ParamUtils holds the
 * byte-array search and split helpers, this parser, two text renderers, and converters that turn
 * value strings into ints, booleans and index codes. The outer constructor runs the parser once.
 * For each of four known section names that is present, it hands that section's map to a typed
 * holder whose constructor reads every key it knows. Each holder keeps both the raw string and the
 * converted value, and an absent key leaves that field at its default.
 */
package com.lvrenyang.dsprint;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All fields are filled by the constructor and are not changed anywhere else in this class, so a
 * new dump needs a new instance.
 */
public class DSParamAnalyzer
{
	
	/**
	 * Log tag for the Log.i lines that ParametersByteArrayToMap writes for each header and each
	 * stored entry.
	 */
	private static final String TAG = "DSParamAnalyzer";
	
	/**
	 * Stateless static helpers. The private byte-array primitives feed the three public parsers,
	 * and the holder constructors call the public converters on single value strings. Each
	 * single-value converter returns its fallback when the string is null, unrecognized or fails
	 * to parse. It prints the stack trace of any exception instead of throwing.
	 */
	public static class ParamUtils
	{
		
		/**
		 * Whole-array equality: two nulls are equal, one null is not, and lengths must match. The
		 * loop stops at the first differing byte, so i reaches data.length only when every byte
		 * matched. Two empty arrays compare equal.
		 */
		private static boolean ByteArrayEqual(byte[] data, byte[] other)
		{
			if (data == null && other == null)
			{
				return true;
			}
			if (data == null || other == null)
				return false;
			if (data.length != other.length)
				return false;
			int i = 0;
			for (i = 0; i < data.length; i++)
			{
				if (data[i] != other[i])
					break;
			}
			if (i != data.length)
				return false;
			return true;
		}
		
		/**
		 * Compares length bytes starting at data[offset_1] with those starting at other[offset_2].
		 * An index outside either array counts as a mismatch instead of throwing, so a window that
		 * runs past an end yields false. A length of 0 always gives true. Example: data {1,2,3},
		 * offset_1 2, other {3,4}, offset_2 0, length 2: i = 0 matches, then i = 1 stops because
		 * index 3 is out of range, and 1 != 2 gives false.
		 */
		private static boolean ByteArrayEqual(byte[] data, int offset_1,
			byte[] other, int offset_2, int length)
		{
			int i = 0;
			for (i = 0; i < length; i++)
			{
				if ((offset_1 + i) < 0 || (offset_1 + i) >= data.length)
					break;
				if ((offset_2 + i) < 0 || (offset_2 + i) >= other.length)
					break;
				if (data[offset_1 + i] != other[offset_2 + i])
					break;
			}
			if (i != length)
				return false;
			return true;
		}
		
		/**
		 * Scans left to right for the first occurrence of other at or after offset. Start
		 * positions only go up to data.length - other.length, so the window never overruns.
		 * Returns -1 when there is no match, including when other is longer than data. Example:
		 * data "A:B:C", offset 2, other ":" returns 3.
		 */
		private static int IndexOfByteArray(byte[] data, int offset,
			byte[] other)
		{
			int i = offset;
			for (i = offset; i <= data.length - other.length; i++)
			{
				if (ByteArrayEqual(data, i, other, 0, other.length))
					return i;
			}
			return -1;
		}
		
		/**
		 * Cuts data at each occurrence of the separator and drops the separators themselves; the
		 * pieces are copies made with Arrays.copyOfRange. A separator at the very end produces no
		 * trailing empty piece, because offset then equals data.length and the loop ends. Two
		 * separators in a row produce an empty piece, and an empty data array gives an empty list.
		 * Example: "a\r\nb\r\n" yields ["a", "b"].
		 */
		private static List<byte[]> SplitByteArray(byte[] data, byte[] makeEof)
		{
			List<byte[]> list = new ArrayList<byte[]>();
			int offset = 0;
			while (offset >= 0 && offset < data.length)
			{
				int index = IndexOfByteArray(data, offset, makeEof);
				if (index == -1)
				{
					// No more separators, so the rest of data up to its end becomes the last
					// piece.
					byte[] tempbytes = Arrays.copyOfRange(data, offset,
						data.length);
					list.add(tempbytes);
					break;
				}
				byte[] tempbytes = Arrays.copyOfRange(data, offset, index);
				list.add(tempbytes);
				// Resume after the separator so that its bytes do not start the next piece.
				offset = index + makeEof.length;
			}
			return list;
		}
		
		/**
		 * True when data begins with start. A data array shorter than start returns false rather
		 * than throwing, because of the range checks in ByteArrayEqual.
		 */
		private static boolean ByteArrayStartsWith(byte[] data, byte[] start)
		{
			return ByteArrayEqual(data, 0, start, 0, start.length);
		}
		
		/**
		 * Aligns end with the last end.length bytes of data. When data is shorter, the start
		 * offset is negative, the first range check fails and the result is false. Example: data
		 * "[AB]" (length 4) and end "]" compares data[3] with ']' and matches.
		 */
		private static boolean ByteArrayEndsWith(byte[] data, byte[] end)
		{
			return ByteArrayEqual(data, data.length - end.length, end, 0,
				end.length);
		}
		
		/**
		 * True when other occurs anywhere in data, scanning from index 0.
		 */
		private static boolean ByteArrayContains(byte[] data, byte[] other)
		{
			return IndexOfByteArray(data, 0, other) != -1;
		}
		
		/**
		 * Decodes the raw bytes of a value. The ModelName entry of the "Printer Parameters"
		 * section is read as GBK, and every other value as UTF-8. Only values pass through here;
		 * the callers decode names with the default charset. If decoding throws, the trace is
		 * printed and an empty string is returned, so this method never returns null.
		 */
		private static String ParamValueByteArrayToString(String sectionName,
			String paramName, byte[] paramValueByteArray)
		{
			try
			{
				String paramValueString = "";
				if (sectionName != null
					&& sectionName.compareTo("Printer Parameters") == 0
					&& paramName != null && paramName.compareTo("ModelName") == 0)
				{
					paramValueString = new String(paramValueByteArray, "GBK");
				}
				else
				{
					paramValueString = new String(paramValueByteArray, "UTF-8");
				}
				return paramValueString;
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				return "";
			}
		}
		
		/**
		 * Maps each of the four known section names to its fixed Chinese description. Any other
		 * name, and null, is returned unchanged. The do/while(false) is a block that break leaves
		 * at the first match.
		 */
		private static String ParametersSectionNameToDesc(String sectionName)
		{
			String desc = sectionName;
			if (sectionName != null)
			{
				do
				{
					if (sectionName.compareTo("Printer Parameters") == 0)
					{
						desc = "打印机参数";
						break;
					}
					if (sectionName.compareTo("LABEL Parameters") == 0)
					{
						desc = "标签参数";
						break;
					}
					if (sectionName.compareTo("BT Parameters") == 0)
					{
						desc = "蓝牙参数";
						break;
					}
					if (sectionName.compareTo("LAN Parameters") == 0)
					{
						desc = "网口参数";
						break;
					}
				} while (false);
			}
			return desc;
		}
		
		/**
		 * Looks the parameter name up only in the table for its own section. An unrecognized name
		 * comes back unchanged, and so does any name when either argument is null. Matching is
		 * exact and case-sensitive through compareTo. Keys that have no row, such as "Gap AD"
		 * under "LABEL Parameters", pass through under their raw names.
		 */
		private static String ParametersParamNameToDesc(String sectionName,
			String paramName)
		{
			String desc = paramName;
			if (sectionName != null && paramName != null)
			{
				if (sectionName.compareTo("Printer Parameters") == 0)
				{
					do
					{
						if (paramName.compareTo("VERSION") == 0)
						{
							desc = "程序版本";
							break;
						}
						if (paramName.compareTo("ModelName") == 0)
						{
							desc = "机器名称";
							break;
						}
						if (paramName.compareTo("ModelSNO") == 0)
						{
							desc = "机器序列号";
							break;
						}
						if (paramName.compareTo("Baudrate") == 0)
						{
							desc = "波特率";
							break;
						}
						if (paramName.compareTo("ComParity") == 0)
						{
							desc = "串口校验";
							break;
						}
						if (paramName.compareTo("Cutter") == 0)
						{
							desc = "切刀";
							break;
						}
						if (paramName.compareTo("Beeper") == 0)
						{
							desc = "蜂鸣器";
							break;
						}
						if (paramName.compareTo("Chinese character mode") == 0)
						{
							desc = "汉字模式";
							break;
						}
						if (paramName.compareTo("Drawer control") == 0)
						{
							desc = "钱箱";
							break;
						}
						if (paramName.compareTo("Character per line") == 0)
						{
							desc = "每行字符";
							break;
						}
						if (paramName.compareTo("Heat Density") == 0)
						{
							desc = "加热浓度";
							break;
						}
						if (paramName.compareTo("Default code page") == 0)
						{
							desc = "默认语言";
							break;
						}
						if (paramName.compareTo("FontType") == 0)
						{
							desc = "默认英文字型";
							break;
						}
						if (paramName.compareTo("Line Feed Cmd") == 0)
						{
							desc = "换行命令";
							break;
						}
						if (paramName.compareTo("Idle Time") == 0)
						{
							desc = "空闲时间";
							break;
						}
						if (paramName.compareTo("Power Down Time") == 0)
						{
							desc = "关机时间";
							break;
						}
						if (paramName.compareTo("Feed Max") == 0)
						{
							desc = "最大进纸";
							break;
						}
						if (paramName.compareTo("Page Max") == 0)
						{
							desc = "页长";
							break;
						}
						if (paramName.compareTo("Full Cut Step") == 0)
						{
							desc = "全切步数";
							break;
						}
						
						if (paramName.compareTo("Half Cut Step") == 0)
						{
							desc = "半切步数";
							break;
						}
						if (paramName.compareTo("Back Home Step") == 0)
						{
							desc = "返回步数";
							break;
						}
						if (paramName.compareTo("Max Heat Dots") == 0)
						{
							desc = "最大加热点数";
							break;
						}
						if (paramName.compareTo("Heat on Time") == 0)
						{
							desc = "加热时间";
							break;
						}
						if (paramName.compareTo("Heat off Time") == 0)
						{
							desc = "加热间隔时间";
							break;
						}
						if (paramName.compareTo("SpeedLimit") == 0)
						{
							desc = "打印限速";
							break;
						}
						if (paramName.compareTo("Max multiple of font") == 0)
						{
							desc = "字体最大放大";
							break;
						}
						if (paramName.compareTo("No Paper AD") == 0)
						{
							desc = "缺纸AD";
							break;
						}
						if (paramName.compareTo("Black Mark AD") == 0)
						{
							desc = "黑标AD";
							break;
						}
						if (paramName.compareTo("No Paper Clear Buf") == 0)
						{
							desc = "缺纸清除缓存";
							break;
						}
						if (paramName.compareTo("Auto Cut after cover close") == 0)
						{
							desc = "扣盖自动切纸";
							break;
						}
						if (paramName.compareTo("Auto reconnect USB when timeout") == 0)
						{
							desc = "自动重连USB";
							break;
						}
						if (paramName.compareTo("USB Type") == 0)
						{
							desc = "USB类型";
							break;
						}
						if (paramName.compareTo("USB VID") == 0)
						{
							desc = "USB VID";
							break;
						}
						if (paramName.compareTo("USB PID") == 0)
						{
							desc = "USB PID";
							break;
						}
						if (paramName.compareTo("USB Vendor") == 0)
						{
							desc = "USB厂商名称";
							break;
						}
						if (paramName.compareTo("USB Product") == 0)
						{
							desc = "USB产品名称";
							break;
						}
						if (paramName.compareTo("CUT END TONE") == 0)
						{
							desc = "切刀后蜂鸣";
							break;
						}
					} while (false);
				}
				else if (sectionName.compareTo("LABEL Parameters") == 0)
				{
					do
					{
						if (paramName.compareTo("Label Mode") == 0)
						{
							desc = "标签模式";
							break;
						}
						if (paramName.compareTo("Sensor Duty") == 0)
						{
							desc = "光耦学习百分比";
							break;
						}
					} while (false);
				}
				else if (sectionName.compareTo("BT Parameters") == 0)
				{
					do
					{
						if (paramName.compareTo("BT Mode") == 0)
						{
							desc = "蓝牙模式";
							break;
						}
						if (paramName.compareTo("BT Module") == 0)
						{
							desc = "蓝牙模块";
							break;
						}
						if (paramName.compareTo("NAME") == 0)
						{
							desc = "蓝牙名称";
							break;
						}
						if (paramName.compareTo("PIN") == 0)
						{
							desc = "蓝牙SPP配对密码";
							break;
						}
						if (paramName.compareTo("BT Type") == 0)
						{
							desc = "蓝牙设备类型";
							break;
						}
						if (paramName.compareTo("BDA") == 0)
						{
							desc = "蓝牙地址";
							break;
						}
						if (paramName.compareTo("BLE Pair Key") == 0)
						{
							desc = "蓝牙BLE配对密码";
							break;
						}
						if (paramName.compareTo("BLE Pairable") == 0)
						{
							desc = "蓝牙BLE是否可配对";
							break;
						}
					} while (false);
				}
				else if (sectionName.compareTo("LAN Parameters") == 0)
				{
					do
					{
						if (paramName.compareTo("Ethernet ID") == 0)
						{
							desc = "网口MAC地址";
							break;
						}
						if (paramName.compareTo("DHCP") == 0)
						{
							desc = "网口动态获取IP";
							break;
						}
						if (paramName.compareTo("IP address") == 0)
						{
							desc = "网口IP地址";
							break;
						}
						if (paramName.compareTo("Netmask address") == 0)
						{
							desc = "网口子网掩码";
							break;
						}
						if (paramName.compareTo("Gateway address") == 0)
						{
							desc = "网口默认网关";
							break;
						}
						if (paramName.compareTo("NBNS Name") == 0)
						{
							desc = "网口打印机网络名称";
							break;
						}
					} while (false);
				}
			}
			return desc;
		}
		
		/**
		 * Builds a map from section name to a map of parameter name to value string. Lines are
		 * split on CRLF, and each header line starts a fresh inner map that the following entries
		 * fill. An entry line is split at its first ':' only, so the value keeps any further
		 * colons, and nothing is trimmed. Returns null if anything throws, including for a null
		 * input. Example: "[BT Parameters]\r\nBDA:00:11:22:33:44:55\r\n" gives {"BT Parameters":
		 * {"BDA": "00:11:22:33:44:55"}}.
		 */
		public static Map<String, Map<String, String>> ParametersByteArrayToMap(
			byte[] paramsByteArray)
		{
			try
			{
				Map<String, Map<String, String>> paramsMap = new HashMap<String, Map<String, String>>();
				// These ASCII delimiters become one byte each in an ASCII-compatible default
				// charset. Matching works on raw bytes, not on decoded text, so multi-byte values
				// never split at a false boundary as long as they contain no such byte.
				byte[] lineEof = "\r\n".getBytes();
				byte[] sectionLeftSign = "[".getBytes();
				byte[] sectionRightSign = "]".getBytes();
				byte[] paramNameParamValueSpliter = ":".getBytes();
				List<byte[]> lines = SplitByteArray(paramsByteArray, lineEof);
				String sectionName = null;
				Map<String, String> paramsDict = null;
				for (byte[] line : lines)
				{
					// A header must be the whole line, from '[' to ']'. Trailing spaces or a
					// missing ']' turn it into an ordinary line, and it is then dropped unless it
					// contains ':'. A "name:value" line before the first header has no section
					// and is skipped.
					if (ByteArrayStartsWith(line, sectionLeftSign)
						&& ByteArrayEndsWith(line, sectionRightSign))
					{
						// Strips the brackets, so "[LAN Parameters]" becomes "LAN Parameters",
						// decoded with the platform default charset. A bare "[]" gives an empty
						// section name.
						sectionName = new String(line, 1, line.length - 2);
						paramsDict = new HashMap<String, String>();
						Log.i(TAG, "[" + sectionName + "]");
						// A repeated header replaces the earlier section's map, so entries
						// collected under its first occurrence are lost.
						paramsMap.put(sectionName, paramsDict);
					}
					else if (paramsDict != null && ByteArrayContains(line, paramNameParamValueSpliter))
					{
						// Position of the first ':'. ByteArrayContains has just confirmed that one
						// exists, so index is never -1 here.
						int index = IndexOfByteArray(line, 0,
							paramNameParamValueSpliter);
						byte[] paramNameByteArray = Arrays.copyOfRange(line, 0,
							index);
						// Everything after the first colon, leading spaces included. "Baudrate:
						// 9600" stores " 9600", which StringToInt turns into its fallback because
						// the first character is not a digit.
						byte[] paramValueByteArray = Arrays.copyOfRange(line,
							index + 1, line.length);
						// The name is decoded with the default charset and not trimmed. A space
						// before the colon becomes part of the key, and the holder classes then
						// cannot find it.
						String paramName = new String(paramNameByteArray);
						String paramValue = ParamValueByteArrayToString(
							sectionName, paramName, paramValueByteArray);
						Log.i(TAG, paramName + ":" + paramValue);
						// A repeated name within one section overwrites the earlier value.
						paramsDict.put(paramName, paramValue);
					}
				}
				return paramsMap;
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Renders the dump as plain text: each header becomes a newline plus "[name]", and each
		 * entry becomes "name:value". Unlike the map parser, this keeps entries that come before
		 * the first header and decodes them as UTF-8, because sectionName is still null. Returns
		 * null if anything throws.
		 */
		public static String ParametersByteArrayToString(byte[] paramsByteArray)
		{
			try
			{
				StringBuilder sb = new StringBuilder();
				byte[] lineEof = "\r\n".getBytes();
				byte[] sectionLeftSign = "[".getBytes();
				byte[] sectionRightSign = "]".getBytes();
				byte[] paramNameParamValueSpliter = ":".getBytes();
				List<byte[]> lines = SplitByteArray(paramsByteArray, lineEof);
				String sectionName = null;
				for (byte[] line : lines)
				{
					if (ByteArrayStartsWith(line, sectionLeftSign)
						&& ByteArrayEndsWith(line, sectionRightSign))
					{
						sectionName = new String(line, 1, line.length - 2);
						// The leading "\n" separates sections, so output that begins with a header
						// starts with an empty line.
						sb.append("\n[" + sectionName + "]\n");
					}
					else if (ByteArrayContains(line, paramNameParamValueSpliter))
					{
						int index = IndexOfByteArray(line, 0,
							paramNameParamValueSpliter);
						byte[] paramNameByteArray = Arrays.copyOfRange(line, 0,
							index);
						byte[] paramValueByteArray = Arrays.copyOfRange(line,
							index + 1, line.length);
						String paramName = new String(paramNameByteArray);
						String paramValue = ParamValueByteArrayToString(
							sectionName, paramName, paramValueByteArray);
						sb.append(paramName + ":" + paramValue + "\n");
					}
				}
				return sb.toString();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Walks the lines the same way as ParametersByteArrayToString. Section and parameter names
		 * are replaced by their descriptions where the lookup tables have them.
		 */
		public static String ParametersByteArrayToSectionDescValueString(
			byte[] paramsByteArray)
		{
			try
			{
				byte[] sectionLeftSign = "[".getBytes();
				byte[] sectionRightSign = "]".getBytes();
				byte[] lineEof = "\r\n".getBytes();
				byte[] paramNameParamValueSpliter = ":".getBytes();
				List<byte[]> lines = SplitByteArray(paramsByteArray, lineEof);
				// The input must start with '[' and split into at least two lines, or null is
				// returned before any text is built. Example: a dump holding only "[Printer
				// Parameters]\r\n" is one line and yields null.
				if (ByteArrayStartsWith(paramsByteArray, sectionLeftSign) == false
					|| lines.size() < 2)
				{
					return null;
				}
				StringBuilder sb = new StringBuilder();
				String sectionName = null;
				for (byte[] line : lines)
				{
					if (ByteArrayStartsWith(line, sectionLeftSign)
						&& ByteArrayEndsWith(line, sectionRightSign))
					{
						sectionName = new String(line, 1, line.length - 2);
						// An unknown section name is printed as it is inside the brackets.
						sb.append("\n[" + ParametersSectionNameToDesc(sectionName) + "]\n");
					}
					else if (ByteArrayContains(line, paramNameParamValueSpliter))
					{
						int index = IndexOfByteArray(line, 0,
							paramNameParamValueSpliter);
						byte[] paramNameByteArray = Arrays.copyOfRange(line, 0,
							index);
						byte[] paramValueByteArray = Arrays.copyOfRange(line,
							index + 1, line.length);
						
						String paramName = new String(paramNameByteArray);
						String paramValue = ParamValueByteArrayToString(
							sectionName, paramName, paramValueByteArray);
						
						// The description lookup depends on the current section, so an entry is
						// described according to the last header seen before it.
						sb.append(ParametersParamNameToDesc(sectionName, paramName) + ":"
							+ paramValue + "\n");
					}
				}
				return sb.toString();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			
			return null;
		}
		
		/**
		 * Reads the leading run of decimal digits and ignores the rest: "9600" gives 9600, and
		 * "115200 bps" gives 115200. A sign, a leading space or no digits leaves defaultValue. A
		 * run too large for an int makes parseInt throw; the exception is caught, so "99999999999"
		 * also returns defaultValue.
		 */
		public static int StringToInt(String str, int defaultValue)
		{
			int value = defaultValue;
			try
			{
				if (str != null)
				{
					String valueStr = "";
					for (int i = 0; i < str.length(); i++)
					{
						if (str.charAt(i) >= '0' && str.charAt(i) <= '9')
							valueStr += str.charAt(i);
						else
						{
							break;
						}
					}
					if (!valueStr.isEmpty())
						value = Integer.parseInt(valueStr);
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return value;
		}
		
		/**
		 * Works like StringToInt in base 16, after dropping an optional "0x" or "0X" prefix:
		 * "0x1A2B" gives 6699, and "04B8zz" gives 1208. Values above 7FFFFFFF make parseInt throw,
		 * and the caught exception leaves defaultValue.
		 */
		public static int StringBase16ToInt(String str, int defaultValue)
		{
			int value = defaultValue;
			try
			{
				if (str != null)
				{
					if (str.startsWith("0x") || str.startsWith("0X"))
						str = str.substring(2);
					String valueStr = "";
					for (int i = 0; i < str.length(); i++)
					{
						if ((str.charAt(i) >= '0' && str.charAt(i) <= '9')
							|| (str.charAt(i) >= 'a' && str.charAt(i) <= 'f')
							|| (str.charAt(i) >= 'A' && str.charAt(i) <= 'F'))
							valueStr += str.charAt(i);
						else
						{
							break;
						}
					}
					if (!valueStr.isEmpty())
						value = Integer.parseInt(valueStr, 16);
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return value;
		}
		
		/**
		 * Splits on spliter, which String.split treats as a regular expression, and parses each
		 * piece with StringToInt. A bad piece becomes defaultValue in its own slot while the
		 * others still parse, and split drops trailing empty pieces. A null input returns null
		 * rather than an array. Example: "2,100,50" gives {2, 100, 50}, and "2, 100" with
		 * defaultValue -1 gives {2, -1}.
		 */
		public static int[] StringToIntArray(String str, String spliter,
			int defaultValue)
		{
			int[] values = null;
			try
			{
				if (str != null)
				{
					String[] parts = str.split(spliter);
					values = new int[parts.length];
					for (int i = 0; i < parts.length; i++)
					{
						values[i] = StringToInt(parts[i], defaultValue);
					}
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return values;
		}
		
		/**
		 * Hex counterpart of StringToIntArray. BTParameters uses it on address strings:
		 * "0A-1B-2C-3D-4E-5F" split on "-" gives {10, 27, 44, 61, 78, 95}.
		 */
		public static int[] StringBase16ToIntArray(String str, String spliter,
			int defaultValue)
		{
			int[] values = null;
			try
			{
				if (str != null)
				{
					String[] parts = str.split(spliter);
					values = new int[parts.length];
					for (int i = 0; i < parts.length; i++)
					{
						values[i] = StringBase16ToInt(parts[i], defaultValue);
					}
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return values;
		}
		
		/**
		 * Only the exact strings "Yes" and "Enable" give true. Every other string, such as "No",
		 * "Disable" or "yes", returns defaultValue rather than false.
		 */
		public static boolean StringToBoolean(String str, boolean defaultValue)
		{
			boolean value = defaultValue;
			try
			{
				if (str != null)
				{
					do
					{
						if (str.compareTo("Yes") == 0)
						{
							value = true;
							break;
						}
						if (str.compareTo("Enable") == 0)
						{
							value = true;
							break;
						}
					} while (false);
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return value;
		}
		
		/**
		 * Parses the text from just after the first '(' up to the first ')' as a decimal number,
		 * so "Name(12)" gives 12. With no ')', the end index is -1 and substring throws. With no
		 * '(', parsing starts at index 0. Any exception, including non-digits inside, prints the
		 * trace and leaves defaultValue.
		 */
		public static int DefaultCodepageStringToInt(String str,
			int defaultValue)
		{
			int value = defaultValue;
			try
			{
				if (str != null)
				{
					value = Integer.parseInt(str.substring(
						str.indexOf("(") + 1, str.indexOf(")")));
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return value;
		}
		
		/**
		 * Exact matches "Light", "Normal" and "Dark" give 0, 1 and 2. Anything else keeps
		 * defaultValue.
		 */
		public static int HeatDensityStringToInt(String str, int defaultValue)
		{
			int value = defaultValue;
			try
			{
				if (str != null)
				{
					do
					{
						if (str.compareTo("Light") == 0)
						{
							value = 0;
							break;
						}
						if (str.compareTo("Normal") == 0)
						{
							value = 1;
							break;
						}
						if (str.compareTo("Dark") == 0)
						{
							value = 2;
							break;
						}
					} while (false);
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return value;
		}
		
		/**
		 * Returns the position of the size string in the order 12x24, 9x24, 9x17, 8x16, so 0 to 3.
		 * Other strings keep defaultValue.
		 */
		public static int FontTypeStringToInt(String str, int defaultValue)
		{
			int value = defaultValue;
			try
			{
				if (str != null)
				{
					do
					{
						if (str.compareTo("12x24") == 0)
						{
							value = 0;
							break;
						}
						if (str.compareTo("9x24") == 0)
						{
							value = 1;
							break;
						}
						if (str.compareTo("9x17") == 0)
						{
							value = 2;
							break;
						}
						if (str.compareTo("8x16") == 0)
						{
							value = 3;
							break;
						}
					} while (false);
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return value;
		}
		
		/**
		 * Exact "0A" gives 0 and "0D" gives 1. Lowercase forms or a "0x" prefix keep defaultValue.
		 */
		public static int LineFeedCmdStringToInt(String str, int defaultValue)
		{
			int value = defaultValue;
			try
			{
				if (str != null)
				{
					do
					{
						if (str.compareTo("0A") == 0)
						{
							value = 0;
							break;
						}
						if (str.compareTo("0D") == 0)
						{
							value = 1;
							break;
						}
					} while (false);
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return value;
		}
		
		/**
		 * The result is a choice index, not the multiple itself: "2" gives 0 and "8" gives 1.
		 */
		public static int MaxMultipleOfFontStringToInt(String str,
			int defaultValue)
		{
			int value = defaultValue;
			try
			{
				if (str != null)
				{
					do
					{
						if (str.compareTo("2") == 0)
						{
							value = 0;
							break;
						}
						if (str.compareTo("8") == 0)
						{
							value = 1;
							break;
						}
					} while (false);
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return value;
		}
		
		/**
		 * "Printer" gives 0 and "PL2303" gives 1. Any other string keeps defaultValue.
		 */
		public static int USBTypeStringToInt(String str, int defaultValue)
		{
			int value = defaultValue;
			try
			{
				if (str != null)
				{
					do
					{
						if (str.compareTo("Printer") == 0)
						{
							value = 0;
							break;
						}
						if (str.compareTo("PL2303") == 0)
						{
							value = 1;
							break;
						}
					} while (false);
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return value;
		}
		
		/**
		 * Maps the four mode strings to 0 to 3 in the order SPP + BLE, BLE, SPP, None. The
		 * combined form must match exactly, including the spaces around '+'.
		 */
		public static int BTModeStringToInt(String str, int defaultValue)
		{
			int value = defaultValue;
			try
			{
				if (str != null)
				{
					do
					{
						if (str.compareTo("SPP + BLE") == 0)
						{
							value = 0;
							break;
						}
						if (str.compareTo("BLE") == 0)
						{
							value = 1;
							break;
						}
						if (str.compareTo("SPP") == 0)
						{
							value = 2;
							break;
						}
						if (str.compareTo("None") == 0)
						{
							value = 3;
							break;
						}
					} while (false);
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return value;
		}
		
		/**
		 * Uppercase NONE, ODD and EVEN give 0, 1 and 2. Other spellings keep defaultValue.
		 */
		public static int ComParityStringToInt(String str, int defaultValue)
		{
			int value = defaultValue;
			try
			{
				if (str != null)
				{
					do
					{
						if (str.compareTo("NONE") == 0)
						{
							value = 0;
							break;
						}
						if (str.compareTo("ODD") == 0)
						{
							value = 1;
							break;
						}
						if (str.compareTo("EVEN") == 0)
						{
							value = 2;
							break;
						}
					} while (false);
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return value;
		}
		
		/**
		 * Matches by prefix, not equality, so text after the number is ignored: "48 chars" gives
		 * 0, and "42" gives 1. Other prefixes keep defaultValue.
		 */
		public static int CharacterPerLineStringToInt(String str,
			int defaultValue)
		{
			int value = defaultValue;
			try
			{
				if (str != null)
				{
					do
					{
						if (str.startsWith("48"))
						{
							value = 0;
							break;
						}
						if (str.startsWith("42"))
						{
							value = 1;
							break;
						}
					} while (false);
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return value;
		}
		
		/**
		 * Maps the six language strings to 0 to 5 in the order TSC, EPL, CPCL, NONE, ZPL, JPL.
		 * NONE therefore sits at 3, between CPCL and ZPL, not at either end.
		 */
		public static int LabelCmdTypeStringToInt(String str, int defaultValue)
		{
			int value = defaultValue;
			try
			{
				if (str != null)
				{
					do
					{
						if (str.compareTo("TSC") == 0)
						{
							value = 0;
							break;
						}
						if (str.compareTo("EPL") == 0)
						{
							value = 1;
							break;
						}
						if (str.compareTo("CPCL") == 0)
						{
							value = 2;
							break;
						}
						if (str.compareTo("NONE") == 0)
						{
							value = 3;
							break;
						}
						if (str.compareTo("ZPL") == 0)
						{
							value = 4;
							break;
						}
						if (str.compareTo("JPL") == 0)
						{
							value = 5;
							break;
						}
					} while (false);
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			return value;
		}
	}
	
	/**
	 * Typed view of the "Printer Parameters" section. Each key has private name and description
	 * constants, the raw *_ParamValue string and a converted field; CUT_END_TONE has three
	 * converted fields. The name and description text repeats the literals ParamUtils compares
	 * against, so changing one side without the other breaks the lookups.
	 */
	public static class PrinterParameters
	{
		
		/**
		 * Same text as the literal the outer constructor uses to find this section; the two must
		 * stay identical.
		 */
		private static final String PrinterParameters_SectionName = "Printer Parameters";
		private static final String PrinterParameters_SectionDesc = "打印机参数";
		
		private static final String VERSION_ParamName = "VERSION";
		private static final String VERSION_ParamDesc = "程序版本";
		/**
		 * Text parameters store the same string in both fields, and both stay null when the key is
		 * absent.
		 */
		public String VERSION_ParamValue = null;
		public String VERSION = null;
		private static final String ModelName_ParamName = "ModelName";
		private static final String ModelName_ParamDesc = "机器名称";
		public String ModelName_ParamValue = null;
		public String ModelName = null;
		private static final String ModelSNO_ParamName = "ModelSNO";
		private static final String ModelSNO_ParamDesc = "机器序列号";
		public String ModelSNO_ParamValue = null;
		public String ModelSNO = null;
		private static final String Baudrate_ParamName = "Baudrate";
		private static final String Baudrate_ParamDesc = "波特率";
		public String Baudrate_ParamValue = null;
		/**
		 * Leading decimal digits of the raw value; -1 when the key is missing or the value does
		 * not start with a digit.
		 */
		public int Baudrate = -1;
		private static final String ComParity_ParamName = "ComParity";
		private static final String ComParity_ParamDesc = "串口校验";
		public String ComParity_ParamValue = null;
		public int ComParity = -1;
		private static final String Cutter_ParamName = "Cutter";
		private static final String Cutter_ParamDesc = "切刀";
		public String Cutter_ParamValue = null;
		/**
		 * Boolean fields are false unless the raw value is exactly Yes or Enable.
		 */
		public boolean Cutter = false;
		private static final String Beeper_ParamName = "Beeper";
		private static final String Beeper_ParamDesc = "蜂鸣器";
		public String Beeper_ParamValue = null;
		public boolean Beeper = false;
		private static final String Chinese_character_mode_ParamName = "Chinese character mode";
		private static final String Chinese_character_mode_ParamDesc = "汉字模式";
		public String Chinese_character_mode_ParamValue = null;
		public boolean Chinese_character_mode = false;
		private static final String Drawer_control_ParamName = "Drawer control";
		private static final String Drawer_control_ParamDesc = "钱箱";
		public String Drawer_control_ParamValue = null;
		public boolean Drawer_control = false;
		private static final String Character_per_line_ParamName = "Character per line";
		private static final String Character_per_line_ParamDesc = "每行字符";
		public String Character_per_line_ParamValue = null;
		/**
		 * Index from CharacterPerLineStringToInt (0 for a value starting with 48, 1 for 42), not a
		 * character count.
		 */
		public int Character_per_line = -1;
		private static final String Heat_Density_ParamName = "Heat Density";
		private static final String Heat_Density_ParamDesc = "加热浓度";
		public String Heat_Density_ParamValue = null;
		public int Heat_Density = -1;
		private static final String Default_code_page_ParamName = "Default code page";
		private static final String Default_code_page_ParamDesc = "默认语言";
		public String Default_code_page_ParamValue = null;
		/**
		 * Number taken from inside the parentheses of the raw value.
		 */
		public int Default_code_page = -1;
		private static final String FontType_ParamName = "FontType";
		private static final String FontType_ParamDesc = "默认英文字型";
		public String FontType_ParamValue = null;
		public int FontType = -1;
		private static final String Line_Feed_Cmd_ParamName = "Line Feed Cmd";
		private static final String Line_Feed_Cmd_ParamDesc = "换行命令";
		public String Line_Feed_Cmd_ParamValue = null;
		/**
		 * 0 for "0A", 1 for "0D", otherwise -1.
		 */
		public int Line_Feed_Cmd = -1;
		private static final String Idle_Time_ParamName = "Idle Time";
		private static final String Idle_Time_ParamDesc = "空闲时间";
		public String Idle_Time_ParamValue = null;
		public int Idle_Time = -1;
		private static final String Power_Down_Time_ParamName = "Power Down Time";
		private static final String Power_Down_Time_ParamDesc = "关机时间";
		public String Power_Down_Time_ParamValue = null;
		public int Power_Down_Time = -1;
		private static final String Feed_Max_ParamName = "Feed Max";
		private static final String Feed_Max_ParamDesc = "最大进纸";
		public String Feed_Max_ParamValue = null;
		public int Feed_Max = -1;
		private static final String Page_Max_ParamName = "Page Max";
		private static final String Page_Max_ParamDesc = "页长";
		public String Page_Max_ParamValue = null;
		public int Page_Max = -1;
		private static final String Full_Cut_Step_ParamName = "Full Cut Step";
		private static final String Full_Cut_Step_ParamDesc = "全切步数";
		public String Full_Cut_Step_ParamValue = null;
		public int Full_Cut_Step = -1;
		
		private static final String Half_Cut_Step_ParamName = "Half Cut Step";
		private static final String Half_Cut_Step_ParamDesc = "半切步数";
		public String Half_Cut_Step_ParamValue = null;
		public int Half_Cut_Step = -1;
		private static final String Back_Home_Step_ParamName = "Back Home Step";
		private static final String Back_Home_Step_ParamDesc = "返回步数";
		public String Back_Home_Step_ParamValue = null;
		public int Back_Home_Step = -1;
		private static final String Max_Heat_Dots_ParamName = "Max Heat Dots";
		private static final String Max_Heat_Dots_ParamDesc = "最大加热点数";
		public String Max_Heat_Dots_ParamValue = null;
		public int Max_Heat_Dots = -1;
		private static final String Heat_on_Time_ParamName = "Heat on Time";
		private static final String Heat_on_Time_ParamDesc = "加热时间";
		public String Heat_on_Time_ParamValue = null;
		public int Heat_on_Time = -1;
		private static final String Heat_off_Time_ParamName = "Heat off Time";
		private static final String Heat_off_Time_ParamDesc = "加热间隔时间";
		public String Heat_off_Time_ParamValue = null;
		public int Heat_off_Time = -1;
		private static final String SpeedLimit_ParamName = "SpeedLimit";
		private static final String SpeedLimit_ParamDesc = "打印限速";
		public String SpeedLimit_ParamValue = null;
		public int SpeedLimit = -1;
		private static final String Max_multiple_of_font_ParamName = "Max multiple of font";
		private static final String Max_multiple_of_font_ParamDesc = "字体最大放大";
		public String Max_multiple_of_font_ParamValue = null;
		/**
		 * Choice index (0 for "2", 1 for "8"), not the multiple itself.
		 */
		public int Max_multiple_of_font = -1;
		private static final String No_Paper_AD_ParamName = "No Paper AD";
		private static final String No_Paper_AD_ParamDesc = "缺纸AD";
		public String No_Paper_AD_ParamValue = null;
		public int No_Paper_AD = -1;
		private static final String Black_Mark_AD_ParamName = "Black Mark AD";
		private static final String Black_Mark_AD_ParamDesc = "黑标AD";
		public String Black_Mark_AD_ParamValue = null;
		public int Black_Mark_AD = -1;
		private static final String No_Paper_Clear_Buf_ParamName = "No Paper Clear Buf";
		private static final String No_Paper_Clear_Buf_ParamDesc = "缺纸清除缓存";
		public String No_Paper_Clear_Buf_ParamValue = null;
		public boolean No_Paper_Clear_Buf = false;
		private static final String Auto_Cut_after_cover_close_ParamName = "Auto Cut after cover close";
		private static final String Auto_Cut_after_cover_close_ParamDesc = "扣盖自动切纸";
		public String Auto_Cut_after_cover_close_ParamValue = null;
		public boolean Auto_Cut_after_cover_close = false;
		private static final String Auto_reconnect_USB_when_timeout_ParamName = "Auto reconnect USB when timeout";
		private static final String Auto_reconnect_USB_when_timeout_ParamDesc = "自动重连USB";
		public String Auto_reconnect_USB_when_timeout_ParamValue = null;
		public boolean Auto_reconnect_USB_when_timeout = false;
		private static final String USB_Type_ParamName = "USB Type";
		private static final String USB_Type_ParamDesc = "USB类型";
		public String USB_Type_ParamValue = null;
		public int USB_Type = -1;
		private static final String USB_VID_ParamName = "USB VID";
		private static final String USB_VID_ParamDesc = "USB VID";
		public String USB_VID_ParamValue = null;
		/**
		 * Parsed as hex, so the text is read in base 16 even without a 0x prefix.
		 */
		public int USB_VID = -1;
		private static final String USB_PID_ParamName = "USB PID";
		private static final String USB_PID_ParamDesc = "USB PID";
		public String USB_PID_ParamValue = null;
		public int USB_PID = -1;
		private static final String USB_Vendor_ParamName = "USB Vendor";
		private static final String USB_Vendor_ParamDesc = "USB厂商名称";
		public String USB_Vendor_ParamValue = null;
		public String USB_Vendor = null;
		private static final String USB_Product_ParamName = "USB Product";
		private static final String USB_Product_ParamDesc = "USB产品名称";
		public String USB_Product_ParamValue = null;
		public String USB_Product = null;
		private static final String CUT_END_TONE_ParamName = "CUT END TONE";
		private static final String CUT_END_TONE_ParamDesc = "切刀后蜂鸣";
		public String CUT_END_TONE_ParamValue = null;
		/**
		 * The three parts of the comma-separated tone setting; all three stay -1 unless exactly
		 * three pieces are present.
		 */
		public int CUT_END_TONE_Count = -1;
		public int CUT_END_TONE_OnTime = -1;
		public int CUT_END_TONE_OffTime = -1;
		
		/**
		 * Fills every field from one section map. paramsMap must be non-null, because every line
		 * calls get on it. Each assignment stores the raw string inside the converter's argument
		 * list, so *_ParamValue holds exactly what was read even when the conversion falls back to
		 * -1 or false.
		 */
		public PrinterParameters(Map<String, String> paramsMap)
		{
			VERSION = VERSION_ParamValue = paramsMap.get(VERSION_ParamName);
			ModelName = ModelName_ParamValue = paramsMap.get(ModelName_ParamName);
			ModelSNO = ModelSNO_ParamValue = paramsMap.get(ModelSNO_ParamName);
			Baudrate = ParamUtils.StringToInt(
				Baudrate_ParamValue = paramsMap.get(Baudrate_ParamName), -1);
			ComParity = ParamUtils.ComParityStringToInt(
				ComParity_ParamValue = paramsMap.get(ComParity_ParamName), -1);
			Cutter = ParamUtils.StringToBoolean(
				Cutter_ParamValue = paramsMap.get(Cutter_ParamName), false);
			Beeper = ParamUtils.StringToBoolean(
				Beeper_ParamValue = paramsMap.get(Beeper_ParamName), false);
			Chinese_character_mode = ParamUtils
				.StringToBoolean(
					Chinese_character_mode_ParamValue = paramsMap
						.get(Chinese_character_mode_ParamName), false);
			Drawer_control = ParamUtils.StringToBoolean(
				Drawer_control_ParamValue = paramsMap
					.get(Drawer_control_ParamName), false);
			Character_per_line = ParamUtils.CharacterPerLineStringToInt(
				Character_per_line_ParamValue = paramsMap
					.get(Character_per_line_ParamName), -1);
			Heat_Density = ParamUtils.HeatDensityStringToInt(
				Heat_Density_ParamValue = paramsMap
					.get(Heat_Density_ParamName), -1);
			Default_code_page = ParamUtils.DefaultCodepageStringToInt(
				Default_code_page_ParamValue = paramsMap
					.get(Default_code_page_ParamName), -1);
			FontType = ParamUtils.FontTypeStringToInt(
				FontType_ParamValue = paramsMap.get(FontType_ParamName), -1);
			Line_Feed_Cmd = ParamUtils.LineFeedCmdStringToInt(
				Line_Feed_Cmd_ParamValue = paramsMap
					.get(Line_Feed_Cmd_ParamName), -1);
			Idle_Time = ParamUtils.StringToInt(
				Idle_Time_ParamValue = paramsMap.get(Idle_Time_ParamName), -1);
			Power_Down_Time = ParamUtils.StringToInt(Power_Down_Time_ParamValue = paramsMap
				.get(Power_Down_Time_ParamName), -1);
			Feed_Max = ParamUtils.StringToInt(
				Feed_Max_ParamValue = paramsMap.get(Feed_Max_ParamName), -1);
			Page_Max = ParamUtils.StringToInt(
				Page_Max_ParamValue = paramsMap.get(Page_Max_ParamName), -1);
			Full_Cut_Step = ParamUtils.StringToInt(Full_Cut_Step_ParamValue = paramsMap
				.get(Full_Cut_Step_ParamName), -1);
			Half_Cut_Step = ParamUtils.StringToInt(Half_Cut_Step_ParamValue = paramsMap
				.get(Half_Cut_Step_ParamName), -1);
			Back_Home_Step = ParamUtils.StringToInt(Back_Home_Step_ParamValue = paramsMap
				.get(Back_Home_Step_ParamName), -1);
			Max_Heat_Dots = ParamUtils
				.StringToInt(Max_Heat_Dots_ParamValue = paramsMap.get(Max_Heat_Dots_ParamName), -1);
			Heat_on_Time = ParamUtils
				.StringToInt(Heat_on_Time_ParamValue = paramsMap.get(Heat_on_Time_ParamName), -1);
			Heat_off_Time = ParamUtils
				.StringToInt(Heat_off_Time_ParamValue = paramsMap.get(Heat_off_Time_ParamName), -1);
			SpeedLimit = ParamUtils.StringToInt(
				SpeedLimit_ParamValue = paramsMap.get(SpeedLimit_ParamName), -1);
			Max_multiple_of_font = ParamUtils.MaxMultipleOfFontStringToInt(
				Max_multiple_of_font_ParamValue = paramsMap
					.get(Max_multiple_of_font_ParamName), -1);
			No_Paper_AD = ParamUtils.StringToInt(
				No_Paper_AD_ParamValue = paramsMap.get(No_Paper_AD_ParamName), -1);
			Black_Mark_AD = ParamUtils.StringToInt(
				Black_Mark_AD_ParamValue = paramsMap.get(Black_Mark_AD_ParamName), -1);
			No_Paper_Clear_Buf = ParamUtils
				.StringToBoolean(
					No_Paper_Clear_Buf_ParamValue = paramsMap
						.get(No_Paper_Clear_Buf_ParamName), false);
			Auto_Cut_after_cover_close = ParamUtils.StringToBoolean(
				Auto_Cut_after_cover_close_ParamValue = paramsMap
					.get(Auto_Cut_after_cover_close_ParamName), false);
			Auto_reconnect_USB_when_timeout = ParamUtils.StringToBoolean(
				Auto_reconnect_USB_when_timeout_ParamValue = paramsMap
					.get(Auto_reconnect_USB_when_timeout_ParamName), false);
			USB_Type = ParamUtils.USBTypeStringToInt(
				USB_Type_ParamValue = paramsMap.get(USB_Type_ParamName), -1);
			// VID and PID are read as hex, with or without 0x: "0x0483" gives 1155.
			USB_VID = ParamUtils.StringBase16ToInt(
				USB_VID_ParamValue = paramsMap.get(USB_VID_ParamName), -1);
			USB_PID = ParamUtils.StringBase16ToInt(
				USB_PID_ParamValue = paramsMap.get(USB_PID_ParamName), -1);
			USB_Vendor = USB_Vendor_ParamValue = paramsMap
				.get(USB_Vendor_ParamName);
			USB_Product = USB_Product_ParamValue = paramsMap
				.get(USB_Product_ParamName);
			// Expects three comma-separated decimals; "2,100,50" sets Count to 2, OnTime to 100
			// and OffTime to 50.
			int[] CUT_END_TONE_Values = ParamUtils.StringToIntArray(
				CUT_END_TONE_ParamValue = paramsMap
					.get(CUT_END_TONE_ParamName), ",", -1);
			// Any other number of pieces, or a missing key (null array), leaves all three at -1. A
			// single malformed piece still counts and becomes -1 in its slot.
			if (CUT_END_TONE_Values != null && CUT_END_TONE_Values.length == 3)
			{
				CUT_END_TONE_Count = CUT_END_TONE_Values[0];
				CUT_END_TONE_OnTime = CUT_END_TONE_Values[1];
				CUT_END_TONE_OffTime = CUT_END_TONE_Values[2];
			}
		}
	}
	
	/**
	 * Typed view of the "LABEL Parameters" section. Only Label Mode and Label Language are
	 * converted, and the other keys are kept as raw strings. The keys that have description
	 * constants are the same ones ParametersParamNameToDesc knows for this section.
	 */
	public static class LABELParameters
	{
		
		private static final String LABELParameters_SectionName = "LABEL Parameters";
		private static final String LABELParameters_SectionDesc = "标签参数";
		
		private static final String Label_Mode_ParamName = "Label Mode";
		private static final String Label_Mode_ParamDesc = "标签模式";
		public String Label_Mode_ParamValue = null;
		public boolean Label_Mode = false;
		private static final String Gap_AD_ParamName = "Gap AD";
		public String Gap_AD_ParamValue = null;
		private static final String Gap_Len_ParamName = "Gap Len";
		public String Gap_Len_ParamValue = null;
		private static final String Page_Len_ParamName = "Page Len";
		public String Page_Len_ParamValue = null;
		private static final String Max_Page_Len_ParamName = "Max Page Len";
		public String Max_Page_Len_ParamValue = null;
		private static final String Sensor_Duty_ParamName = "Sensor Duty";
		private static final String Sensor_Duty_ParamDesc = "光耦学习百分比";
		public String Sensor_Duty_ParamValue = null;
		private static final String Paper_roll_back_ParamName = "Paper roll back";
		public String Paper_roll_back_ParamValue = null;
		private static final String Least_AD_diff_required_ParamName = "Least AD diff required";
		public String Least_AD_diff_required_ParamValue = null;
		private static final String Label_Language_ParamName = "Label Language";
		public String Label_Language_ParamValue = null;
		/**
		 * Index from LabelCmdTypeStringToInt; -1 when the key is missing or the value is
		 * unrecognized.
		 */
		public int Label_Language = -1;
		private static final String Label_Calibration_ParamName = "Label Calibration";
		public String Label_Calibration_ParamValue = null;
		private static final String Force_Gap_search_ParamName = "Force Gap search";
		public String Force_Gap_search_ParamValue = null;
		
		/**
		 * Requires a non-null map. Keys missing from it leave their raw fields null and the
		 * converted fields at their defaults.
		 */
		public LABELParameters(Map<String, String> paramsMap)
		{
			Label_Mode = ParamUtils.StringToBoolean(
				Label_Mode_ParamValue = paramsMap.get(Label_Mode_ParamName), false);
			Gap_AD_ParamValue = paramsMap.get(Gap_AD_ParamName);
			Gap_Len_ParamValue = paramsMap.get(Gap_Len_ParamName);
			Page_Len_ParamValue = paramsMap.get(Page_Len_ParamName);
			Max_Page_Len_ParamValue = paramsMap.get(Max_Page_Len_ParamName);
			Sensor_Duty_ParamValue = paramsMap.get(Sensor_Duty_ParamName);
			Paper_roll_back_ParamValue = paramsMap.get(Paper_roll_back_ParamName);
			Least_AD_diff_required_ParamValue = paramsMap.get(Least_AD_diff_required_ParamName);
			Label_Language = ParamUtils.LabelCmdTypeStringToInt(
				Label_Language_ParamValue = paramsMap.get(Label_Language_ParamName), -1);
			Label_Calibration_ParamValue = paramsMap.get(Label_Calibration_ParamName);
			Force_Gap_search_ParamValue = paramsMap.get(Force_Gap_search_ParamName);
		}
	}
	
	/**
	 * Typed view of the "BT Parameters" section. BT Type and BDA are also broken into single
	 * bytes.
	 */
	public static class BTParameters
	{
		private static final String BTParameters_SectionName = "BT Parameters";
		private static final String BTParameters_SectionDesc = "蓝牙参数";
		
		private static final String BT_Mode_ParamName = "BT Mode";
		private static final String BT_Mode_ParamDesc = "蓝牙模式";
		public String BT_Mode_ParamValue = null;
		public int BT_Mode = -1;
		private static final String BT_Module_ParamName = "BT Module";
		private static final String BT_Module_ParamDesc = "蓝牙模块";
		public String BT_Module_ParamValue = null;
		public String BT_Module = null;
		private static final String NAME_ParamName = "NAME";
		private static final String NAME_ParamDesc = "蓝牙名称";
		public String NAME_ParamValue = null;
		public String NAME = null;
		private static final String PIN_ParamName = "PIN";
		private static final String PIN_ParamDesc = "蓝牙SPP配对密码";
		public String PIN_ParamValue = null;
		public String PIN = null;
		private static final String BT_Type_ParamName = "BT Type";
		private static final String BT_Type_ParamDesc = "蓝牙设备类型";
		public String BT_Type_ParamValue = null;
		public int BT_Type = -1;
		/**
		 * Bytes of BT_Type, from the most significant to the least significant of its low 24 bits.
		 */
		public int BT_Type_B0 = -1;
		public int BT_Type_B1 = -1;
		public int BT_Type_B2 = -1;
		private static final String BDA_ParamName = "BDA";
		private static final String BDA_ParamDesc = "蓝牙地址";
		public String BDA_ParamValue = null;
		public String BDA = null;
		/**
		 * The six address bytes in the order they appear in the string.
		 */
		public int BDA_B0 = -1;
		public int BDA_B1 = -1;
		public int BDA_B2 = -1;
		public int BDA_B3 = -1;
		public int BDA_B4 = -1;
		public int BDA_B5 = -1;
		private static final String BLE_Pair_Key_ParamName = "BLE Pair Key";
		private static final String BLE_Pair_Key_ParamDesc = "蓝牙BLE配对密码";
		public String BLE_Pair_Key_ParamValue = null;
		public String BLE_Pair_Key = null;
		private static final String BLE_Pairable_ParamName = "BLE Pairable";
		private static final String BLE_Pairable_ParamDesc = "蓝牙BLE是否可配对";
		public String BLE_Pairable_ParamValue = null;
		public boolean BLE_Pairable = false;
		
		public BTParameters(Map<String, String> paramsMap)
		{
			BT_Mode = ParamUtils.BTModeStringToInt(
				BT_Mode_ParamValue = paramsMap.get(BT_Mode_ParamName), -1);
			BT_Module = BT_Module_ParamValue = paramsMap
				.get(BT_Module_ParamName);
			NAME = NAME_ParamValue = paramsMap.get(NAME_ParamName);
			PIN = PIN_ParamValue = paramsMap.get(PIN_ParamName);
			BT_Type = ParamUtils.StringBase16ToInt(
				BT_Type_ParamValue = paramsMap.get(BT_Type_ParamName), -1);
			// When the key is missing, BT_Type is -1, and shifting and masking -1 gives 255 for
			// each of B0, B1 and B2 instead of -1. A value of "040680" gives 0x040680, so B0 = 4,
			// B1 = 6 and B2 = 128.
			BT_Type_B0 = (BT_Type >> 16) & 0xFF;
			BT_Type_B1 = (BT_Type >> 8) & 0xFF;
			BT_Type_B2 = (BT_Type >> 0) & 0xFF;
			BDA = BDA_ParamValue = paramsMap.get(BDA_ParamName);
			// The address may be separated by '-' or ':'
			int[] values = ParamUtils
				.StringBase16ToIntArray(BDA, "-", -1);
			// A colon-separated address splits into a single piece on '-', so this count check
			// fails and the ':' split runs. "0A:1B:2C:3D:4E:5F" then parses into six bytes.
			if (values == null || values.length != 6)
			{
				values = ParamUtils.StringBase16ToIntArray(
					BDA, ":", -1);
			}
			// A different piece count, or a null BDA (which makes both splits return null), leaves
			// all six bytes at -1.
			if (values != null && values.length == 6)
			{
				BDA_B0 = values[0];
				BDA_B1 = values[1];
				BDA_B2 = values[2];
				BDA_B3 = values[3];
				BDA_B4 = values[4];
				BDA_B5 = values[5];
			}
			BLE_Pair_Key = BLE_Pair_Key_ParamValue = paramsMap
				.get(BLE_Pair_Key_ParamName);
			BLE_Pairable = ParamUtils
				.StringToBoolean(
					BLE_Pairable_ParamValue = paramsMap
						.get(BLE_Pairable_ParamName), false);
		}
	}
	
	/**
	 * Typed view of the "LAN Parameters" section. Only DHCP is converted, and FixedIP is its
	 * inverse.
	 */
	public static class LANParameters
	{
		
		private static final String LANParameters_SectionName = "LAN Parameters";
		private static final String LANParameters_SectionDesc = "网口参数";
		
		private static final String Ethernet_ID_ParamName = "Ethernet ID";
		private static final String Ethernet_ID_ParamDesc = "网口MAC地址";
		public String Ethernet_ID_ParamValue = null;
		public String Ethernet_ID = null;
		private static final String DHCP_ParamName = "DHCP";
		private static final String DHCP_ParamDesc = "网口动态获取IP";
		public String DHCP_ParamValue = null;
		public boolean DHCP = false;
		/**
		 * The initializer runs while DHCP is still false, so this starts as true. The constructor
		 * recomputes it after DHCP is parsed.
		 */
		public boolean FixedIP = !DHCP;
		private static final String IP_address_ParamName = "IP address";
		private static final String IP_address_ParamDesc = "网口IP地址";
		public String IP_address_ParamValue = null;
		public String IP_address = null;
		private static final String Netmask_address_ParamName = "Netmask address";
		private static final String Netmask_address_ParamDesc = "网口子网掩码";
		public String Netmask_address_ParamValue = null;
		public String Netmask_address = null;
		private static final String Gateway_address_ParamName = "Gateway address";
		private static final String Gateway_address_ParamDesc = "网口默认网关";
		public String Gateway_address_ParamValue = null;
		public String Gateway_address = null;
		private static final String NBNS_Name_ParamName = "NBNS Name";
		private static final String NBNS_Name_ParamDesc = "网口打印机网络名称";
		public String NBNS_Name_ParamValue = null;
		public String NBNS_Name = null;
		
		public LANParameters(Map<String, String> paramsMap)
		{
			Ethernet_ID = Ethernet_ID_ParamValue = paramsMap
				.get(Ethernet_ID_ParamName);
			// DHCP is true only for exact "Yes" or "Enable". Any other value, or no value, leaves
			// FixedIP true.
			DHCP = ParamUtils.StringToBoolean(
				DHCP_ParamValue = paramsMap.get(DHCP_ParamName), false);
			FixedIP = !DHCP;
			IP_address = IP_address_ParamValue = paramsMap
				.get(IP_address_ParamName);
			Netmask_address = Netmask_address_ParamValue = paramsMap
				.get(Netmask_address_ParamName);
			Gateway_address = Gateway_address_ParamValue = paramsMap
				.get(Gateway_address_ParamName);
			NBNS_Name = NBNS_Name_ParamValue = paramsMap
				.get(NBNS_Name_ParamName);
		}
	}
	
	/**
	 * Holds raw strings only, with no conversion, for the twelve keys below. The outer constructor
	 * creates no instance, so a caller that has a matching section map, for example one taken from
	 * m_paramMap, must construct it directly.
	 */
	public static class WIFIParameters
	{
		private static final String VERSION_ParamName = "VERSION";
		public String VERSION_ParamValue = null;
		private static final String SSID_ParamName = "SSID";
		public String SSID_ParamValue = null;
		private static final String PWD_ParamName = "PWD";
		public String PWD_ParamValue = null;
		private static final String SecMode_ParamName = "SecMode";
		public String SecMode_ParamValue = null;
		private static final String mac_ParamName = "mac";
		public String mac_ParamValue = null;
		private static final String DHCP_ParamName = "DHCP";
		public String DHCP_ParamValue = null;
		private static final String IP_address_ParamName = "IP address";
		public String IP_address_ParamValue = null;
		private static final String Netmask_address_ParamName = "Netmask address";
		public String Netmask_address_ParamValue = null;
		private static final String Gateway_address_ParamName = "Gateway address";
		public String Gateway_address_ParamValue = null;
		private static final String DNS_Server1_ParamName = "DNS Server1";
		public String DNS_Server1_ParamValue = null;
		private static final String DNS_Server2_ParamName = "DNS Server2";
		public String DNS_Server2_ParamValue = null;
		private static final String NBNS_Name_ParamName = "NBNS Name";
		public String NBNS_Name_ParamValue = null;
		
		/**
		 * Shares key names such as DHCP and IP address with LANParameters, but here DHCP stays a
		 * raw string.
		 */
		public WIFIParameters(Map<String, String> paramsMap)
		{
			VERSION_ParamValue = paramsMap.get(VERSION_ParamName);
			SSID_ParamValue = paramsMap.get(SSID_ParamName);
			PWD_ParamValue = paramsMap.get(PWD_ParamName);
			SecMode_ParamValue = paramsMap.get(SecMode_ParamName);
			mac_ParamValue = paramsMap.get(mac_ParamName);
			DHCP_ParamValue = paramsMap.get(DHCP_ParamName);
			IP_address_ParamValue = paramsMap.get(IP_address_ParamName);
			Netmask_address_ParamValue = paramsMap.get(Netmask_address_ParamName);
			Gateway_address_ParamValue = paramsMap.get(Gateway_address_ParamName);
			DNS_Server1_ParamValue = paramsMap.get(DNS_Server1_ParamName);
			DNS_Server2_ParamValue = paramsMap.get(DNS_Server2_ParamName);
			NBNS_Name_ParamValue = paramsMap.get(NBNS_Name_ParamName);
		}
	}
	
	/**
	 * Full parse result, including sections that have no typed holder. It is null when parsing
	 * failed or the input was null.
	 */
	public Map<String, Map<String, String>> m_paramMap = null;
	/**
	 * Each section map is set together with its holder, and both stay null when that section is
	 * missing from the dump.
	 */
	public Map<String, String> m_printerParametersMap = null;
	public PrinterParameters m_printerParameters = null;
	public Map<String, String> m_labelParametersMap = null;
	public LABELParameters m_labelParameters = null;
	public Map<String, String> m_btParametersMap = null;
	public BTParameters m_btParameters = null;
	public Map<String, String> m_lanParametersMap = null;
	public LANParameters m_lanParameters = null;
	
	/**
	 * Parses once and builds holders for the four known sections in a fixed order. A null input
	 * leaves every field null, and do/while(false) lets a failed parse break out early. If a
	 * holder constructor throws, the catch skips the remaining sections. Fields set before the
	 * failure stay filled, and the later ones stay null.
	 */
	public DSParamAnalyzer(byte[] paramsByteArray)
	{
		if (paramsByteArray != null)
		{
			try
			{
				do
				{
					m_paramMap = ParamUtils
						.ParametersByteArrayToMap(paramsByteArray);
					if (m_paramMap == null)
						break;
					// Section keys must match exactly what appears between the brackets. A header
					// with different case or extra inner spaces gets no holder, though its map is
					// still in m_paramMap.
					if (m_paramMap.containsKey("Printer Parameters"))
					{
						m_printerParametersMap = m_paramMap
							.get("Printer Parameters");
						if (m_printerParametersMap != null)
						{
							m_printerParameters = new PrinterParameters(
								m_printerParametersMap);
						}
					}
					if (m_paramMap != null
						&& m_paramMap.containsKey("LABEL Parameters"))
					{
						m_labelParametersMap = m_paramMap
							.get("LABEL Parameters");
						if (m_labelParametersMap != null)
						{
							m_labelParameters = new LABELParameters(
								m_labelParametersMap);
						}
					}
					if (m_paramMap != null
						&& m_paramMap.containsKey("BT Parameters"))
					{
						m_btParametersMap = m_paramMap.get("BT Parameters");
						if (m_btParametersMap != null)
						{
							m_btParameters = new BTParameters(
								m_btParametersMap);
						}
					}
					if (m_paramMap != null
						&& m_paramMap.containsKey("LAN Parameters"))
					{
						m_lanParametersMap = m_paramMap.get("LAN Parameters");
						if (m_lanParametersMap != null)
						{
							m_lanParameters = new LANParameters(
								m_lanParametersMap);
						}
					}
				} while (false);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}
}
