/*
 * Runs printer maintenance jobs on a background thread and reports each step as a timestamped line
 * in the registered TextViews. A caller sets the public option flags, data and m_portParam, then
 * calls startThread. threadFunction runs firmware download, parameter setting, sensor study,
 * parameter read and test print in that fixed order, stopping at the first step that fails or once
 * stopThread sets the exit flag. Most steps share one open port held in io. Firmware download and
 * test print close it first and open their own link, the test print through the AutoReplyPrint
 * native library.
 */
package com.bratatix.tools.printersetting.activitys.printers;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.widget.TextView;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.bratatix.tools.printersetting.R;
import com.bratatix.tools.printersetting.common.PrinterStatusUtilsV1;
import com.lvrenyang.dscomio.DSCOMIO;
import com.lvrenyang.dsio.DSBTSPPClientIO;
import com.lvrenyang.dsio.DSIO;
import com.lvrenyang.dsio.DSIOCommonInterface;
import com.lvrenyang.dsio.DSTCPClientIO;
import com.lvrenyang.dsio.DSUDPClientIO;
import com.lvrenyang.dsio.DSUSBClientIO;
import com.lvrenyang.dsprint.DSCommProto;
import com.lvrenyang.dsprint.DSLabelJPL;
import com.lvrenyang.dsprint.DSParamAnalyzer;
import com.lvrenyang.dsprint.DSParamReader;
import com.lvrenyang.dsprint.DSPos;
import com.lvrenyang.dsprint.DSSet;
import com.lvrenyang.dsprint.DSUSBPrinterDiscover;
import com.lvrenyang.yhio.YHBTTouChuanIO;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PrinterFunctionRunnable implements Runnable {
	/**
	 * One port object per transport, created up front and reused; openPortIfNotOpened picks one of
	 * these as io, and closePort closes whichever are open.
	 */
	private DSCOMIO comPort = new DSCOMIO();
	private DSUSBClientIO usb = new DSUSBClientIO();
	private DSTCPClientIO tcp = new DSTCPClientIO();
	private DSUDPClientIO udp = new DSUDPClientIO();
	private DSBTSPPClientIO btspp = new DSBTSPPClientIO();
	private YHBTTouChuanIO yhbt = new YHBTTouChuanIO(btspp);

	/**
	 * Selects the transport and its address, device path or USB printer; the open methods read it
	 * on every call, so changes take effect on the next run.
	 */
	public PortParam m_portParam;
	
	/**
	 * Each m_* flag turns on one step of threadFunction and is read only when the worker thread
	 * starts that step; the byte arrays are the data those steps send.
	 */
	public boolean m_downloadFirmware;
	public byte[] m_firmwareData;
	
	public boolean m_setParam;
	public byte[] m_paramData;

	public boolean m_studySensorStrength;
	public byte[] m_studySensorCmd;
	
	public boolean m_readParam;

	/**
	 * Height of the test label in millimetres, multiplied by 8 dots per mm, and how many labels
	 * are printed.
	 */
	public boolean m_testPrint;
	public int m_paperHeight;
	public int m_printCopies;
	
	/**
	 * The port that parameter steps talk through; it starts as a plain DSIO and is replaced by one
	 * of the transport objects once a port opens.
	 */
	private DSIO io = new DSIO();
	
	private List<TextView> textViewInfos = new ArrayList<TextView>();
	
	/**
	 * The thread counts as running while these differ: startThread bumps started_count before the
	 * thread starts and run bumps finished_count after threadFunction returns.
	 */
	private int started_count = 0;
	private volatile int finished_count = 0;

	/**
	 * Set by stopThread from another thread and polled between steps and before each printed copy;
	 * volatile so the worker sees the change.
	 */
	private volatile boolean exit_runnable = false;

	private Activity activity;
	
	public PrinterFunctionRunnable(Activity activity) {
		this.activity = activity;
	}

	/**
	 * finished_count is bumped only after threadFunction returns, so isThreadRunning stays true
	 * for the whole job.
	 */
	public void run() {
		this.threadFunction();
		finished_count ++;
	}
	
	/**
	 * Clears all five step flags so the next startThread runs nothing until the caller sets the
	 * ones it wants.
	 */
	public void unsetFunctions() {
		m_downloadFirmware = false;
		m_setParam = false;
		m_studySensorStrength = false;
		m_readParam = false;
		m_testPrint = false;
	}
	
	public boolean isThreadRunning() {
		
		return started_count != finished_count;
	}
	
	/**
	 * Refuses a second job while one runs, showing a message and returning false; otherwise resets
	 * the exit flag before the new thread can read it.
	 */
	public boolean startThread() {
		if (isThreadRunning()) {
			showMessage(R.string.runnable_task_running_please_wait);
			return false;
		}
		started_count ++;
		exit_runnable = false;
		
		Thread thread=new Thread(this);
        thread.start();
		return true;
	}
	
	
	/**
	 * Closing the ports makes any write in progress fail, which ends the current step sooner than
	 * waiting for the next exit check.
	 */
	public void stopThread() {
		exit_runnable = true;

		closePort();
	}
	
	/**
	 * Closes only open ports; the yhbt wrapper is not checked on its own because it runs over
	 * btspp.
	 */
	public void closePort() {

		if(comPort.IsOpened()) {
			comPort.Close();
		}

		if(usb.IsOpened()) {
			usb.Close();
		}

		if(tcp.IsOpened()) {
			tcp.Close();
		}

		if(udp.IsOpened()) {
			udp.Close();
		}
		
		if(btspp.IsOpened()) {
			btspp.Close();
		}
	}
	
	/**
	 * Replaces the text of every registered TextView with the time-stamped message; the update is
	 * posted to the UI thread, so it may be called from the worker.
	 */
	public void showMessage(final String msg){ 
		activity.runOnUiThread(new Runnable() {  
            @Override  
            public void run() {
            	String timestr = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()); 
            	for(TextView textViewInfo:textViewInfos){
	            	textViewInfo.setText(timestr + ": " + msg);
            	}
            }
        });
	}
	
	public void showMessage(int resId) {
		showMessage(activity.getString(resId));
	}
	
	/**
	 * Like showMessage but adds the message as a new line under the existing text instead of
	 * replacing it.
	 */
	public void appendMessage(final String msg){ 
		activity.runOnUiThread(new Runnable() {  
            @Override  
            public void run() {
            	String timestr = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date());  
            	for(TextView textViewInfo:textViewInfos){
	            	textViewInfo.setText(textViewInfo.getText().toString() + "\n" + timestr + ": " + msg);
            	}
            }
        });	
	}
	
	public void appendMessage(int resId) {
		appendMessage(activity.getString(resId));
	}
	

	/**
	 * Each step runs only if its flag is set, no exit was asked for and the previous step returned
	 * true; the test print result is not used. Any Throwable, including runtime errors from the
	 * port libraries, is caught and shown as the last message.
	 */
	private void threadFunction() {
		
		try {
			
			boolean ret = true;
			if (!exit_runnable){
				if (m_downloadFirmware) {
					ret = downloadFirmware();
				}
				
				if (!exit_runnable && ret) {
					if (m_setParam) {
						ret = setParam();
					}
				}
				
				if (!exit_runnable && ret) {
					if (m_studySensorStrength) {
						ret = studySensorStrength();
					}
				}
				
				if (!exit_runnable && ret) {
					if (m_readParam) {
						ret = readParam();
					}
				}
				
				if (!exit_runnable && ret) {
					if (m_testPrint) {
						testPrint();
					}
				}
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
			showMessage(e.toString());
		}
	}
	
	
	/**
	 * Registered views receive every later message until removed.
	 */
	public void addTextViewInfo(TextView textViewInfo) {
		this.textViewInfos.add(textViewInfo);
	}
	
	public void removeTextViewInfo(TextView textViewInfo) {
		this.textViewInfos.remove(textViewInfo);
	}

	
	/**
	 * Reuses the port already in io if it is open, otherwise opens the transport named in
	 * m_portParam and stores it in io. Returns false with a message when nothing is selected, the
	 * type is unknown or the open fails.
	 */
	private boolean openPortIfNotOpened() {
		
		// A TCP link is closed here, so every call after the first reconnects to the network
		// printer.
		if (io.IsOpened() && io == tcp) {
			io.Close();
		}
		
		if(!io.IsOpened()) {
			
			// A null or empty port type means no printer has been chosen.
			if (m_portParam == null || m_portParam.m_portType == null || m_portParam.m_portType.isEmpty()) {
				showMessage(R.string.printer_not_selected_please_select_printer_first);
				return false;
			}
			
			if(m_portParam.m_portType.compareTo(PortParam.PortType_COM) == 0) {
				showMessage(activity.getString(R.string.runnable_opening_com_device) + m_portParam.m_comPortDevicePath);
				comPort.Open(m_portParam.m_comPortDevicePath, m_portParam.m_comPortBaudrate);
				
				if(!comPort.IsOpened()) {
					showMessage(activity.getString(R.string.runnable_open_com_device_failed) + m_portParam.m_comPortDevicePath);
					return false;
				}
				io = comPort;
				
				showMessage(activity.getString(R.string.runnable_open_com_device_success) + m_portParam.m_comPortDevicePath);
				
			}
			else if(m_portParam.m_portType.compareTo(PortParam.PortType_USB) == 0) {
				
				UsbDevice device = DSUSBPrinterDiscover.GetUSBDeviceFromUSBPrinterDevice(activity, m_portParam.m_usbPrinterDevice);
				
				if(device == null) {
					showMessage(R.string.runnable_not_found_usb_printer);
					return false;
				}
				
				// Permission is only requested here; the code goes on to open without waiting, and
				// a failed open is reported by the IsOpened check below.
				if (!DSUSBClientIO.CheckUsbDevicePermission(device, activity)) {
					DSUSBClientIO.RequestUsbDevicePermission(device, activity);
				}
				
				showMessage(R.string.runnable_connecting_usb_printer);
				
				usb.Open(device, activity);
				
				if(!usb.IsOpened()) {
					showMessage(R.string.runnable_connect_usb_printer_failed);
					return false;
				}
				io = usb;
				
				showMessage(R.string.runnable_connect_usb_printer_success);
			}
			else if(m_portParam.m_portType.compareTo(PortParam.PortType_NET) == 0) {
				showMessage(activity.getString(R.string.runnable_connecting_net_printer) + m_portParam.m_netPortIPAddress);
				// Network printers are opened on TCP port 9100 with a 5000 timeout.
				tcp.Open(m_portParam.m_netPortIPAddress, 9100, 5000);
				if(!tcp.IsOpened()) {
					showMessage(activity.getString(R.string.runnable_connect_net_printer_failed) + m_portParam.m_netPortIPAddress);
					return false;
				}
				io = tcp;
				
				showMessage(activity.getString(R.string.runnable_connect_net_printer_success) + m_portParam.m_netPortIPAddress);
			}
			else if(m_portParam.m_portType.compareTo(PortParam.PortType_BTSPP) == 0) {
				
				showMessage(activity.getString(R.string.runnable_connecting_bluetooth_printer) + m_portParam.m_btsppPortBluetoothAddress);
				btspp.Open(m_portParam.m_btsppPortBluetoothAddress, 5000);
				if(!btspp.IsOpened()) {
					showMessage(activity.getString(R.string.runnable_connect_bluetooth_printer_failed) + m_portParam.m_btsppPortBluetoothAddress);
					return false;
				}
				io = btspp;
				
				showMessage(activity.getString(R.string.runnable_connect_bluetooth_printer_success) + m_portParam.m_btsppPortBluetoothAddress);
			}
			else {
				showMessage(R.string.printer_not_selected_please_select_printer_first);
				return false;
			}
		}
		
		// True only if the chosen port is open at this point.
		return io.IsOpened();
	}

	/**
	 * Returns the printer's communication test response, or null on failure, using 1000 as the
	 * retry timeout and 10 tries. For TCP the test goes over a separate UDP socket instead of the
	 * TCP link.
	 */
	private String communicationTestViaIO() {
		if (io == tcp) {
			return communicationTestViaUDP("", 1000, 10);
		} else {
			return communicationTest("", io, 1000, 10);
		}
	}

	/**
	 * Sends m_paramData in one write over io; an empty or null array fails without touching the
	 * port.
	 */
	private boolean sendParamSettingData() {
		if (m_paramData == null || m_paramData.length == 0) {
			showMessage(R.string.runnable_null_param_data);
			return false;
		}
		
		if (!writeData("", io, m_paramData)) {
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Opens the port, checks the printer answers, then sends the parameter bytes; each stage
	 * returns false on failure, which stops threadFunction's later steps.
	 */
	private boolean setParam() {
		if (!openPortIfNotOpened()) {
			return false;
		}
		
		if (communicationTestViaIO() == null) {
			return false;
		}
		
		if (!sendParamSettingData()) {
			return false;
		}
		
		return true;
	}

	/**
	 * Writes the study command and then shows whatever DSSet reads back as the sensor strength
	 * result.
	 */
	private boolean sendStudySensorCmdAndReadResult() {
		if (m_studySensorCmd == null || m_studySensorCmd.length == 0) {
			showMessage(R.string.runnable_null_param_data);
			return false;
		}
		
		if (!writeData("", io, m_studySensorCmd)) {
			return false;
		}
		
		showMessage(R.string.runnable_reading_result);
		// The result is turned into a string with "" +, so a null result shows as "null".
		showMessage("" + DSSet.Setting_Label_ReadStudyLabelStrengthResult(io));
		
		return true;
	}
	
	/**
	 * Same open and test sequence as setParam, followed by the sensor study command.
	 */
	private boolean studySensorStrength() {
		if (!openPortIfNotOpened()) {
			return false;
		}
		
		if (communicationTestViaIO() == null) {
			return false;
		}
		
		if (!sendStudySensorCmdAndReadResult()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Uses the communication test response both to confirm contact and to decide whether
	 * parameters can be read, then reads, decodes and filters them for display.
	 */
	private boolean readParam()  {
		if (!openPortIfNotOpened()) {
			return false;
		}
		
		String rev = communicationTestViaIO(); 
		if (rev == null) {
			return false;
		}
		
		// The readable flag comes from the test response; when it is false the raw response is
		// shown for inspection.
		boolean paramReadable = DSCommProto.GetParamReadableFromCommTestResponse(rev);
		if (!paramReadable) {
			showMessage(activity.getString(R.string.runnable_param_not_readable) + "\n" + rev);
			return false;
		}
		
		showMessage(R.string.runnable_reading_param);
		// Reads the whole parameter block with a 2000 timeout; null means the read failed.
		byte[] pdata = DSParamReader.ReadAllParametersByteArray(io, 2000); 

		if (pdata == null) {
			showMessage(R.string.runnable_read_param_failed);
			return false;
		} else {
			showMessage(R.string.runnable_read_param_success);
		}
		
		showMessage(R.string.runnable_analyzing_param);
		// With a "zh" locale language the block is decoded into section, description and value
		// text, otherwise into the plain form; both give one parameter per line.
		String pstr = Locale.getDefault().getLanguage().equalsIgnoreCase("zh") ? DSParamAnalyzer.ParamUtils.ParametersByteArrayToSectionDescValueString(pdata) : DSParamAnalyzer.ParamUtils.ParametersByteArrayToString(pdata); 
		if (pstr == null || pstr.isEmpty()) {
			showMessage(R.string.runnable_analyze_param_failed);
			return false;
		} else {
			showMessage(R.string.runnable_analyze_param_success);
		}
		
		String info = "";
		// Keeps only lines that start with one of the listed labels, each given in Chinese and in
		// English, so either decoding is matched; trimmed kept lines are joined with newlines and
		// info stays empty if none match.
		String[] trunkConfig = pstr.split("\n");
		if (trunkConfig.length > 0) {
			for (String line : trunkConfig) {
				if (line.startsWith("程序版本") || line.startsWith("VERSION")
					|| line.startsWith("加热浓度") || line.startsWith("Heat Density")
					
					|| line.startsWith("最大加热点数") || line.startsWith("Max Heat Dots")
					|| line.startsWith("加热时间") || line.startsWith("Heat on Time")
					
					|| line.startsWith("加热间隔时间") || line.startsWith("Heat off Time")
					|| line.startsWith("打印限速") || line.startsWith("SpeedLimit")
					
					|| line.startsWith("光耦学习百分比") || line.startsWith("Sensor Duty")
					) {
					
					info += line.trim() + "\n";
				}
			}
		}
		
		showMessage(activity.getString(R.string.runnable_readed_param) + ":\n\n" + info);
		
		return true;
	}

	
	/**
	 * Prints m_printCopies test labels through the DS port in io, checking the exit flag before
	 * each copy and treating a closed port after printing as a send failure.
	 */
	private boolean sendPrintContentAndQueryResult() {

		/* 每毫米8个点 */
		final int DOT_PER_MM = 8;

		// For example a 30 mm label gives 30 * 8 = 240 dots of page height.
		int height = m_paperHeight * DOT_PER_MM;

		for (int i = 0; i < m_printCopies; ++i) {

			String copyInfo = String.format(Locale.CHINA, "[%d/%d]", i + 1, m_printCopies);

			if (exit_runnable) {
				showMessage(copyInfo + activity.getString(R.string.runnable_user_canceled));
				return false;
			}

			showMessage(copyInfo + activity.getString(R.string.runnable_sending_data));

			// GBK multi-byte mode is set before the page so the Chinese sample text is encoded to
			// match.
			DSPos.SetMultiByteMode(io);
			DSPos.SetMultiByteEncoding(io, DSPos.MultiByteEncoding_GBK);
			DSLabelJPL.PageBegin(io, 0, 0, /* 纸宽56毫米，每毫米8个点 */ 448, height, 0);

			// j += 24 * 1.25 adds 30.0 and narrows back to int, so rows sit 30 dots apart; a
			// 240-dot page gets rows at 0, 30 up to 210, eight in all.
			for (int j = 0; j < height; j += 24 * 1.25) {
				DSLabelJPL.DrawGBKText(io, 0, j, 24, DSLabelJPL.TEXTSTYLE_NORMAL, "星海示范印务-012345678901234567890123456789");
			}

			DSLabelJPL.PagePrint(io, 1);

			// The DS calls return nothing checked here, so a port that closed during sending is
			// the only failure sign.
			if (!io.IsOpened()) {
				showMessage(copyInfo + activity.getString(R.string.runnable_send_data_failed));
				return false;
			}
			
			showMessage(copyInfo + activity.getString(R.string.runnable_send_data_success));
		}

		return true;
	}

	/**
	 * Opens a native AutoReplyPrint handle for COM or USB printers only; any other type leaves the
	 * handle as Pointer.NULL and shows an unknown type message.
	 */
	private Pointer openPrinterWithAutoReplyMode() {
		Pointer PortHandle = Pointer.NULL;

		if (m_portParam.m_portType.compareTo(PortParam.PortType_COM) == 0) {
			showMessage(activity.getString(R.string.runnable_opening_com_device) + m_portParam.m_comPortDevicePath);
			// The COM handle uses the selected path and baud rate with the fixed line settings
			// passed here.
			PortHandle = AutoReplyPrint.INSTANCE.CP_Port_OpenCom(m_portParam.m_comPortDevicePath, m_portParam.m_comPortBaudrate, 8, 0, 1, 0, 1);
			if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(PortHandle)) {
				showMessage(activity.getString(R.string.runnable_open_com_device_success) + m_portParam.m_comPortDevicePath);
			}
			else {
				showMessage(activity.getString(R.string.runnable_open_com_device_failed) + m_portParam.m_comPortDevicePath);
			}
		}
		else if (m_portParam.m_portType.compareTo(PortParam.PortType_USB) == 0) {
			showMessage(R.string.runnable_connecting_usb_printer);
			// The USB printer is found by its VID and PID string rather than by the Android
			// UsbDevice.
			PortHandle = AutoReplyPrint.INSTANCE.CP_Port_OpenUsb(m_portParam.m_usbPrinterDevice.getVidPidString(), 1);
			if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(PortHandle)) {
				showMessage(R.string.runnable_connect_usb_printer_success);
			}
			else {
				showMessage(R.string.runnable_connect_usb_printer_failed);
			}
		}
		else {
			showMessage("Unknown port type");
		}

		return PortHandle;
	}

	/**
	 * Prints each copy through the native handle and waits for the printer to confirm it,
	 * returning false at the first cancelled or failed copy.
	 */
	private boolean sendPrintContentAndQueryResult(Pointer PortHandle) {

		/* 每毫米8个点 */
		final int DOT_PER_MM = 8;

		int height = m_paperHeight * DOT_PER_MM;

		for (int i = 0; i < m_printCopies; ++i) {

			String copyInfo = String.format(Locale.CHINA, "[%d/%d]", i + 1, m_printCopies);

			if (exit_runnable) {
				showMessage(copyInfo + activity.getString(R.string.runnable_user_canceled));
				return false;
			}

			showMessage(copyInfo + activity.getString(R.string.runnable_sending_data));

			// Multi-byte mode with encoding 0 is set before each page, as in the DS version above.
			AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteMode(PortHandle);
			AutoReplyPrint.INSTANCE.CP_Pos_SetMultiByteEncoding(PortHandle, 0);

			AutoReplyPrint.INSTANCE.CP_Label_PageBegin(PortHandle, 0, 0, /* 纸宽56毫米，每毫米8个点 */ 448, height, 0);

			// Same 30-dot row spacing as the DS version; each row repeats the copy tag such as
			// "[2/3]", so copies can be told apart on paper.
			for (int j = 0; j < height; j += 24 * 1.25) {
				String text = copyInfo + "X" + "公司" + "X" + copyInfo + "X" + "公司" + "X" + copyInfo;
				AutoReplyPrint.INSTANCE.CP_Label_DrawTextInGBK(PortHandle, 0, j, 24, 0, new WString(text));
			}

			AutoReplyPrint.INSTANCE.CP_Label_PagePrint(PortHandle, 1);

			showMessage(copyInfo + activity.getString(R.string.runnable_quering_print_result));
			// Blocks up to 30 * 1000 for the printer to report the result of this page before the
			// next copy is sent.
			boolean printOk = AutoReplyPrint.INSTANCE.CP_Pos_QueryPrintResult(PortHandle, 30 * 1000);
			if (printOk) {
				showMessage(copyInfo + activity.getString(R.string.runnable_print_success));
			} else {
				showMessage(copyInfo + activity.getString(R.string.runnable_print_failed));

				// An error status string is tried first; if none is available yet, the code waits
				// up to 500 for the link to close and asks again, showing a message only when one
				// is found.
				String msg = PrinterStatusUtilsV1.getPrinterErrorStatusString(PortHandle, activity);
				if (msg != null) {
					showMessage(copyInfo + activity.getString(R.string.print_utils_PrintFailed) + "\n" + msg);
				} else {
					PrinterStatusUtilsV1.waitConnectionClosed(PortHandle, 500);

					msg = PrinterStatusUtilsV1.getPrinterErrorStatusString(PortHandle, activity);
					if (msg != null) {
						showMessage(copyInfo + activity.getString(R.string.print_utils_PrintFailed) + "\n" + msg);
					}
				}

				return false;
			}

		}

		return true;
	}

	/**
	 * The DS ports are closed first so the device is not held by them when the native library
	 * opens it; the native handle is closed after printing whatever the result.
	 */
	private boolean testPrint() {
		closePort();

		boolean ret = false;

		Pointer PortHandle = openPrinterWithAutoReplyMode();
		if (AutoReplyPrint.INSTANCE.CP_Port_IsOpened(PortHandle)) {

			ret = sendPrintContentAndQueryResult(PortHandle);

			AutoReplyPrint.INSTANCE.CP_Port_Close(PortHandle);
		}

		return ret;
	}

	/**
	 * Runs the protocol communication test with the given timeout and number of tries and shows
	 * the printer's reply; prefix is prepended to every message.
	 */
	private String communicationTest(String prefix, DSIOCommonInterface io, int retryTimeout, int retryTime) {
		showMessage(prefix + activity.getString(R.string.runnable_testing_communication));
		String rev = DSCommProto.CommTest(io, retryTimeout, retryTime);
		if (rev == null) {
			showMessage(prefix + activity.getString(R.string.runnable_test_communication_failed));
			return null;
		} else {
			showMessage(prefix + activity.getString(R.string.runnable_test_communication_success) + "\n" + rev);
		}

		return rev;
	}

	/**
	 * Opens a UDP socket from any local address and port to port 5100 of the printer, runs the
	 * test over it and closes it again; returns null if the socket cannot open.
	 */
	private String communicationTestViaUDP(String prefix, int retryTimeout, int retryTime) {
		String rev = null;

		showMessage(prefix + activity.getString(R.string.runnable_opening_udp_port) + m_portParam.m_netPortIPAddress);
		if (udp.Open("0.0.0.0", 0, m_portParam.m_netPortIPAddress, 5100)) {
			showMessage(prefix + activity.getString(R.string.runnable_open_udp_port_success) + m_portParam.m_netPortIPAddress);

			rev = communicationTest(prefix, udp, retryTimeout, retryTime);

			udp.Close();
		}
		else {
			showMessage(prefix + activity.getString(R.string.runnable_open_udp_port_failed) + m_portParam.m_netPortIPAddress);
		}
		return rev;
	}

	/**
	 * Succeeds only if one Write call accepts the whole array; a short write counts as failure.
	 */
	private boolean writeData(String prefix, DSIOCommonInterface io, byte[] data) {
		
		if (data == null || data.length == 0) {
			showMessage(prefix + activity.getString(R.string.runnable_data_is_empty));
			return false;
		}
		
		showMessage(prefix + activity.getString(R.string.runnable_sending_data));
		if (io.Write(data, 0, data.length) != data.length) {
			showMessage(prefix + activity.getString(R.string.runnable_send_data_failed));
			return false;
		} else {
			showMessage(prefix + activity.getString(R.string.runnable_send_data_success));
		}

		return true;
	}

	/**
	 * Closes all shared ports, checks the image's length header, then downloads through the
	 * transport named in m_portParam. An unknown port type returns false with no message.
	 */
	private boolean downloadFirmware() {
		closePort();

		boolean ret = false;

		if (m_portParam == null) {
			showMessage(R.string.runnable_null_firmware_download_port);
			return false;
		}
		
		if (m_firmwareData == null || m_firmwareData.length == 0) {
			showMessage(R.string.runnable_null_firmware_data);
			return false;
		}
		
		// Bytes 4 to 7 hold the image length, least significant byte first, and must equal the
		// array length; e.g. 00 10 00 00 gives 0x1000, so the file must be 4096 bytes. The array
		// needs at least eight bytes for this read.
		long program_length = 0;
		program_length |= ((long)m_firmwareData[7] & 0xFF) << 24;
		program_length |= ((long)m_firmwareData[6] & 0xFF) << 16;
		program_length |= ((long)m_firmwareData[5] & 0xFF) << 8;
		program_length |= ((long)m_firmwareData[4] & 0xFF) << 0;
		if (program_length != m_firmwareData.length) {
			showMessage(R.string.runnable_error_firmware_checksum);
			return false;
		}
		
		// USB, COM and network use the packet protocol; Bluetooth sends the image as one raw
		// command stream.
		if(m_portParam.m_portType.compareTo(PortParam.PortType_USB) == 0) {
			ret = downloadFirmwareWithProtoViaUSB();
		}
		else if(m_portParam.m_portType.compareTo(PortParam.PortType_COM) == 0) {
			ret = downloadFirmwareWithProtoViaCOM();
		}
		else if(m_portParam.m_portType.compareTo(PortParam.PortType_NET) == 0) {
			ret = downloadFirmwareWithProtoViaUDP();
		}
		else if(m_portParam.m_portType.compareTo(PortParam.PortType_BTSPP) == 0) {
			ret = downloadFirmwareWithCmdViaBTSPP();
		}
		
		return ret;
	}

	/**
	 * Opens USB on its own, runs the protocol download with timeout 1000 and 5 tries, and closes
	 * the port afterwards whatever the result.
	 */
	private boolean downloadFirmwareWithProtoViaUSB() {
		UsbDevice device = DSUSBPrinterDiscover.GetUSBDeviceFromUSBPrinterDevice(activity, m_portParam.m_usbPrinterDevice);
		
		if(device == null) {
			showMessage(activity.getString(R.string.runnable_not_found_desired_usb_printer) + m_portParam);
			return false;
		}
		
		if(device == null) {
			showMessage(R.string.runnable_not_found_usb_printer);
			return false;
		}
		
		if (!DSUSBClientIO.CheckUsbDevicePermission(device, activity)) {
			DSUSBClientIO.RequestUsbDevicePermission(device, activity);
		}
		
		showMessage(R.string.runnable_connecting_usb_printer);
		
		usb.Open(device, activity);
		
		if(!usb.IsOpened()) {
			showMessage(R.string.runnable_connect_usb_printer_failed);
			return false;
		}
		
		showMessage(R.string.runnable_connect_usb_printer_success);
		
		boolean ret = downloadFirmwareWithProto(usb, m_firmwareData, 1000, 5); 
		
		usb.Close();

		return ret;
	}

	/**
	 * Opens the COM port at the configured rate, tests contact, raises the link to 115200 if
	 * slower, then downloads and closes the port.
	 */
	private boolean downloadFirmwareWithProtoViaCOM() {
		showMessage(activity.getString(R.string.runnable_opening_com_device) + m_portParam.m_comPortDevicePath);
		comPort.Open(m_portParam.m_comPortDevicePath, m_portParam.m_comPortBaudrate);

		if(!comPort.IsOpened()) {
			showMessage(activity.getString(R.string.runnable_open_com_device_failed) + m_portParam.m_comPortDevicePath);
			return false;
		}

		showMessage(activity.getString(R.string.runnable_open_com_device_success) + m_portParam.m_comPortDevicePath);

		showMessage(R.string.runnable_testing_communication);
		String rev = DSCommProto.CommTest(comPort, 1000, 5);
		if (rev != null) {
			showMessage(activity.getString(R.string.runnable_test_communication_success) + rev);
		} else {
			showMessage(R.string.runnable_test_communication_failed);
			return false;
		}


		// The change request goes out at the old rate, and the local port switches only after the
		// printer accepts it; switching earlier would leave both sides at different rates.
		if (m_portParam.m_comPortBaudrate < 115200) {
			showMessage(R.string.runnable_changing_printer_com_baudrate);
			if (false == DSCommProto.ChangeBaudrate(comPort, 115200)) {
				showMessage(R.string.runnable_change_printer_com_baudrate_failed);
				return false;
			}
			showMessage(R.string.runnable_change_printer_com_baudrate_success);
			comPort.SetBaudrate(115200);
		}

		boolean ret = downloadFirmwareWithProto(comPort, m_firmwareData, 1000, 5); 

		comPort.Close();

		return ret;
	}

	/**
	 * Network downloads use UDP to port 5100 with a shorter timeout of 300 but 100 tries per
	 * packet.
	 */
	private boolean downloadFirmwareWithProtoViaUDP() {
		showMessage(activity.getString(R.string.runnable_connecting_net_printer) + m_portParam.m_netPortIPAddress);
		udp.Open("0.0.0.0", 0, m_portParam.m_netPortIPAddress, 5100);
		if(!udp.IsOpened()) {
			showMessage(activity.getString(R.string.runnable_connect_net_printer_failed) + m_portParam.m_netPortIPAddress);
			return false;
		}

		showMessage(activity.getString(R.string.runnable_connect_net_printer_success) + m_portParam.m_netPortIPAddress);

		boolean ret = downloadFirmwareWithProto(udp, m_firmwareData, 300, 100); 

		udp.Close();

		return ret;	
	}

	/**
	 * Sends the raw command stream over TCP port 9100 in 1024-byte chunks with a 10 sleep between
	 * them.
	 */
	private boolean downloadFirmwareWithCmdViaTCP() {
		showMessage(activity.getString(R.string.runnable_connecting_net_printer) + m_portParam.m_netPortIPAddress);
		tcp.Open(m_portParam.m_netPortIPAddress, 9100, 5000);
		if(!tcp.IsOpened()) {
			showMessage(activity.getString(R.string.runnable_connect_net_printer_failed) + m_portParam.m_netPortIPAddress);
			return false;
		}

		showMessage(activity.getString(R.string.runnable_connect_net_printer_success) + m_portParam.m_netPortIPAddress);

		// Socket tuning is best effort: any failure here is only printed and the download still
		// runs.
		try {
			Socket so = tcp.GetSocket();
			so.setTcpNoDelay(true);
			so.setSendBufferSize(1024);
			so.setTrafficClass(0x14);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		boolean ret = downloadFirmwareWithCmd(tcp, m_firmwareData, 1024, 10, 10); 

		tcp.Close();

		return ret;	
	}
	
	/**
	 * Sends the raw command stream over Bluetooth SPP in 4096-byte chunks with a 100 sleep between
	 * chunks.
	 */
	private boolean downloadFirmwareWithCmdViaBTSPP() {
		showMessage(activity.getString(R.string.runnable_connecting_bluetooth_printer) + m_portParam.m_btsppPortBluetoothAddress);
		btspp.Open(m_portParam.m_btsppPortBluetoothAddress, 5000);
		if(!btspp.IsOpened()) {
			showMessage(activity.getString(R.string.runnable_connect_bluetooth_printer_failed) + m_portParam.m_btsppPortBluetoothAddress);
			return false;
		}

		showMessage(activity.getString(R.string.runnable_connect_bluetooth_printer_success) + m_portParam.m_btsppPortBluetoothAddress);

		boolean ret = downloadFirmwareWithCmd(btspp, m_firmwareData, 4096, 100, 10);
		
		btspp.Close();
		
		return ret;	
	}

	/**
	 * Opens btspp but writes through yhbt, which wraps btspp, in 2400-byte chunks; closing btspp
	 * ends the link for both.
	 */
	private boolean downloadFirmwareWithCmdViaYHBT() {
		showMessage(activity.getString(R.string.runnable_connecting_bluetooth_printer) + m_portParam.m_btsppPortBluetoothAddress);
		btspp.Open(m_portParam.m_btsppPortBluetoothAddress, 5000);
		if(!btspp.IsOpened()) {
			showMessage(activity.getString(R.string.runnable_connect_bluetooth_printer_failed) + m_portParam.m_btsppPortBluetoothAddress);
			return false;
		}

		showMessage(activity.getString(R.string.runnable_connect_bluetooth_printer_success) + m_portParam.m_btsppPortBluetoothAddress);

		boolean ret = downloadFirmwareWithCmd(yhbt, m_firmwareData, 2400, 100, 10);
		
		btspp.Close();
		
		return ret;	
	}
	
	/**
	 * Tests contact, then hands the image to DSCommProto.DownloadProgram, which uses the retry
	 * timeout and try count for each packet; the result is shown and returned.
	 */
	private boolean downloadFirmwareWithProto(DSIO io, byte[] file_data, int retryTimeout, int retryTime) {
		showMessage(R.string.runnable_testing_communication);
		String rev = DSCommProto.CommTest(io, retryTimeout, retryTime);
		if (rev != null) {
			showMessage(activity.getString(R.string.runnable_test_communication_success) + rev);
		} else {
			showMessage(R.string.runnable_test_communication_failed);
			return false;
		}
		
		// Only USB takes its packet size from the test response; every other transport uses 256.
		int packetSize = 256;
		if (io == usb) {
			packetSize = DSCommProto.GetPacketSizeFromCommTestResponse(rev);
		}

		// The image is sent in 256-byte blocks, or over USB in the packet size that the printer
		// reports. Progress is dataSize over totalSize, so 512 of 2048 shows 25.00%.
		boolean ret = DSCommProto.DownloadProgram(io, file_data, packetSize, retryTimeout, retryTime, new DSCommProto.OnProgressChangedListener() {

			@Override
			public void onProgressChanged(int totalSize, int dataSize) {
				showMessage(
						activity.getString(R.string.runnable_sending_data) + 
						String.format("%.2f%%", (double)dataSize * 100.0 / (double)totalSize)
						+ "..." + activity.getString(R.string.runnable_please_wait_patiently)
						);
			}
			
		});

		if (ret) {
			showMessage(R.string.runnable_download_firmware_with_proto_success);
		} else {
			showMessage(R.string.runnable_download_firmware_with_proto_failed);
		}
		
		return ret;
	}

	/**
	 * Builds one buffer of two fixed header bytes, a four-byte big-endian length and the image,
	 * then writes it in chunks of packetsize with sleeptime between chunks. Afterwards the
	 * three-byte sequence below is written up to retryTime times, one second apart, and the method
	 * returns true once every chunk went out.
	 */
	private boolean downloadFirmwareWithCmd(DSIOCommonInterface IO, byte[] file_data, int packetsize, int sleeptime, int retryTime) {
		// For a 4096-byte image the buffer is 4102 bytes and bytes 2 to 5 are 00 00 10 00.
		byte[] packet = new byte[6+file_data.length];
		packet[0] = (byte)0x1F;
		packet[1] = (byte)0x75;
		long file_length = file_data.length;
		packet[2] = (byte)((file_length&0xFF000000)>>24);
		packet[3] = (byte)((file_length&0x00FF0000)>>16);
		packet[4] = (byte)((file_length&0x0000FF00)>>8);
		packet[5] = (byte)((file_length&0x000000FF)>>0);
		System.arraycopy(file_data, 0, packet, 6, file_data.length);
		
		// The last chunk is cut to what remains; with packetsize 4096 and 4102 bytes the writes
		// are 4096 then 6, showing 99.85% then 100.00%.
		for (int i = 0; i < packet.length;) {

			int submitlen = Math.min(packetsize, packet.length - i);

			if (IO.Write(packet, i, submitlen) != submitlen) {
				showMessage(R.string.runnable_send_data_failed);
				return false;
			}

			i += submitlen;

			showMessage(
					activity.getString(R.string.runnable_sending_data) + 
					String.format("%.2f%%", (double)i * 100.0 / (double)packet.length)
					+ "..." + activity.getString(R.string.runnable_please_wait_patiently)
					);
			try {
				Thread.sleep(sleeptime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// A failed write of this sequence stops the repeats early but does not change the result.
		while(retryTime > 0) {
			byte[] enter = new byte[] { 0x10, 0x04, 0x01 };
			if (IO.Write(enter, 0, enter.length) != enter.length) {
				break;
			}
			
			showMessage(String.format("[%d]", retryTime) + activity.getString(R.string.runnable_download_firmware_with_cmd_success));

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			retryTime--;
		}
		
		showMessage(R.string.runnable_download_firmware_with_cmd_success);
		return true;
	}

	/**
	 * Polls the USB printer list every 100 until one appears or timeout passes, returning the
	 * first device found or null with a message.
	 */
	private UsbDevice waitUsbPrinter(int timeout) {
		UsbDevice device = null;
		
		showMessage(R.string.runnable_waiting_for_usb_printer);
		
		long start = System.currentTimeMillis();
		while(System.currentTimeMillis() - start < timeout) {
			
			List<UsbDevice> usbdevs = DSUSBPrinterDiscover.GetUsbPrinterAndPL2303DeviceList(activity);
			if(usbdevs != null && usbdevs.size() > 0) {
				device = usbdevs.get(0);
				break;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if(device == null) {
			showMessage(R.string.runnable_not_found_usb_printer);
			return null;
		}
		
		return device;
	}
	
}
