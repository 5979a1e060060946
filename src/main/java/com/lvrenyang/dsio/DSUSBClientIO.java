/*
 * Opens a USB device by picking an interface that has both a bulk OUT and a bulk IN endpoint,
 * claims it, registers a detach receiver and starts the parent's read thread. Write cuts data into
 * 16 KiB chunks, each padded with zeros to a multiple of mUsbWriteAlignment before a bulk
 * transfer; BaseRead does one bulk transfer of at most one packet with a 100 ms timeout. IsOpened
 * needs all four handles set, and Open sets them together only after every step succeeds.
 * BaseClose releases the interface, closes the connection, clears the handles and unregisters the
 * receiver from the context it was registered with.
 */
package com.lvrenyang.dsio;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

public class DSUSBClientIO extends DSIO {
	private final static String TAG = "DSUSBClientIO";
	
	//USB Handle
	private UsbDevice mUsbDevice = null;
	private UsbEndpoint mUsbEndpointOut = null;
	private UsbEndpoint mUsbEndpointIn = null;
	private UsbDeviceConnection mUsbDeviceConnection = null;
	private UsbInterface mUsbInterface = null;
	
	//To Monitor USB Status
	private BroadcastReceiver broadcastReceiver = null;
	private IntentFilter intentFilter = null;
	// The context the receiver is registered with, until BaseClose unregisters it
	private Context receiverContext = null;

	// [共享] 确认权限
	public static boolean CheckUsbDevicePermission(UsbDevice mUsbDevice,Context context){
		// Any exception, such as a missing UsbManager, gives false.
		boolean bRet = false;
		try{
			UsbManager mUsbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
			if(mUsbManager.hasPermission(mUsbDevice)){
				bRet = true;
			}
		}catch(Throwable t){
			Log.e(TAG, "", t);
		}
		return bRet;
	}
	
	// [共享] 请求权限
	public static boolean RequestUsbDevicePermission(UsbDevice mUsbDevice,Context context){
		// true only means the request was sent; the answer comes later as a broadcast whose action
		// is the package name.
		boolean bRet = false;
		try{
			UsbManager mUsbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
			// The answer is filled into the intent, so from Android 12 on it must be mutable, and a
			// mutable one must name its package.
			mUsbManager.requestPermission(mUsbDevice, PendingIntent.getBroadcast(context, 0,
					new Intent(context.getPackageName()).setPackage(context.getPackageName()),
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
			bRet = true;
		}catch(Throwable t){
			Log.e(TAG, "", t);
		}
		return bRet;
	}
	
	public synchronized boolean Open(UsbDevice usbDevice, Context context){
		try{
			if(IsOpened()) throw new Exception("Already connected, Please disconnect first.");
			UsbManager mUsbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
			if(null == mUsbManager) throw new Exception("No UsbManager");

			// The request does not wait for the user, so Open goes on at once whether or not
			// permission has been granted.
			if(CheckUsbDevicePermission(usbDevice,context) == false){
				RequestUsbDevicePermission(usbDevice,context);
			}
			
			UsbEndpoint epOut = null;
			UsbEndpoint epIn = null;
			UsbInterface usbInterface = null;
			
			// A device with one interface takes that interface; with several, only printer-class
			// interfaces of subclass 1 are searched. For a device with a HID interface 0 and a
			// printer interface 1, only interface 1 is scanned.
			for(int i=0; i<usbDevice.getInterfaceCount(); i++){
				usbInterface = usbDevice.getInterface(i);
				if (null!=usbInterface && (usbDevice.getInterfaceCount() <= 1 
						|| (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER && usbInterface.getInterfaceSubclass() ==1))) {
					// Reset per interface so an OUT from one interface is never paired with an IN
					// from another.
					epOut = null;
					epIn = null;
					for(int j=0;j<usbInterface.getEndpointCount();j++){
						UsbEndpoint usbEndpoint = usbInterface.getEndpoint(j);
						if(usbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT && usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK){
							epOut = usbEndpoint;
						}else if(usbEndpoint.getDirection() == UsbConstants.USB_DIR_IN && usbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK){
							epIn = usbEndpoint;
						}
						if (null != epOut && null != epIn) {
							break;
						}
					}
					if (null != epOut && null != epIn) {
						break;
					}
				}
			}
			
			if(null==usbInterface || null==epOut || null==epIn){
				throw new Exception("No Endpoint");
			}

			UsbDeviceConnection mUsbDeviceConnection = mUsbManager.openDevice(usbDevice);
			if(null == mUsbDeviceConnection){
				throw new Exception("Open Device Failed");
			}

			// force true lets Android detach a kernel driver holding the interface; on failure the
			// connection is closed here because no field holds it yet.
			if(mUsbDeviceConnection.claimInterface(usbInterface, true) == false){
				mUsbDeviceConnection.close();
				throw new Exception("ClaimInterface Failed");
			}
			
			// The handles are only assigned here, so any earlier throw leaves IsOpened false.
			mUsbDevice = usbDevice;
			mUsbEndpointOut = epOut;
			mUsbEndpointIn = epIn;
			this.mUsbDeviceConnection = mUsbDeviceConnection;
			mUsbInterface = usbInterface;
		
			if (IsOpened()) {
				InitBroadcast(context);
			}
			
			if (IsOpened()) {
				Log.i(TAG, "Opened "+mUsbDevice.getDeviceName());
			}
			
			if(IsOpened()){
				StartReadThread();
			}
		}catch(Throwable t){
			Log.e(TAG, t.toString());
		}
		
		return IsOpened();
	}
	
    /**
     * Write pads each chunk to this many bytes; 0 or less sends the chunks as they are.
     */
    public int mUsbWriteAlignment = 64;

	/**
	 * Closes this IO when a device whose name matches mUsbDevice is detached. The receiver and
	 * filter are built once and reused on later opens; BaseClose unregisters the receiver.
	 */
	private synchronized void InitBroadcast(Context context) {
		// Built once and reused, so a second Open registers the same receiver object again.
		if (null == broadcastReceiver) {
			broadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						String action = intent.getAction();
						Log.i(TAG, "action:" + action);

						if (action
								.compareTo(UsbManager.ACTION_USB_DEVICE_DETACHED) == 0) {
							UsbDevice usbDevice = (UsbDevice) intent
									.getParcelableExtra(UsbManager.EXTRA_DEVICE);
							// Devices are matched by name; a detach before any open, or of another
							// device, is ignored.
							if (null == usbDevice || null == mUsbDevice) {
								return;
							}
							if (usbDevice.getDeviceName().compareTo(
									mUsbDevice.getDeviceName()) == 0) {
								Close();
							}
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			};
		}

		if (null == intentFilter) {
			intentFilter = new IntentFilter();
			intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		}

		if (context != null && broadcastReceiver != null && intentFilter != null) {
			try {
				context.registerReceiver(broadcastReceiver, intentFilter);
				// Remembered so BaseClose unregisters from the same context, and only when
				// registration succeeded.
				receiverContext = context;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		
	}
		
	public boolean IsOpened(){
		return null!=mUsbEndpointOut && null!=mUsbEndpointIn && null!=mUsbDeviceConnection && null!=mUsbInterface;
	}
	
	public synchronized void BaseClose(){
		if(null != mUsbDeviceConnection){
			try{
				mUsbDeviceConnection.releaseInterface(mUsbInterface);
			}catch(Throwable t){
				Log.e(TAG, t.toString());
			}
			try{
				mUsbDeviceConnection.close();
			}catch(Throwable t){
				Log.e(TAG, t.toString());
			}
			mUsbDeviceConnection = null;
			mUsbEndpointOut = null;
			mUsbEndpointIn = null;
			mUsbInterface = null;
			Log.i(TAG, "Closed");
		}
		// Runs even when the connection is already gone, so the receiver is never left registered
		// after close.
		if (null != receiverContext) {
			try {
				receiverContext.unregisterReceiver(broadcastReceiver);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			receiverContext = null;
		}
	}

	public int Write(byte[] buffer, int arrayoffset, int length){
		if(!IsOpened()) return -1;
		
		int nBytesWritten = 0;
		try{
			LogMessageToFile("Writing "+length+" Bytes");
			
			while(nBytesWritten < length){
				if(!IsOpened()){
					throw new Exception("Write Failed... Closed");
				}
				
				// 16<<10 is 16384; a 40000-byte write goes out as 16384, 16384 and 7232 bytes.
				int bytesToWrite = Math.min(16<<10, length - nBytesWritten);
				byte [] bytesTemp = new byte[bytesToWrite];
				System.arraycopy(buffer, arrayoffset+nBytesWritten, bytesTemp, 0, bytesToWrite);
				// Each chunk is copied out first because bulkTransfer here sends from the start of
				// an array.
				int bytesWritten = mUsbWriteAlignment > 0 ? WriteBulkWithAlignment(bytesTemp, mUsbWriteAlignment) : mUsbDeviceConnection.bulkTransfer(mUsbEndpointOut, bytesTemp, bytesToWrite, Integer.MAX_VALUE);
				
				// A negative result fails the whole write, which returns -1 even if earlier chunks
				// went out.
				if(bytesWritten<0){
					throw new Exception("Write Failed... bulkTransfer "+bytesWritten);
				}
				nBytesWritten += bytesWritten;
			}
			
			LogMessageToFile("Writed "+nBytesWritten+" Bytes");
		} catch(Throwable t){
			Log.e(TAG, t.toString());
			LogMessageToFile("Write Failed\r\n"+t.toString());
			nBytesWritten = -1;
		}
		return nBytesWritten;
	}
	
	// Pads the data with zeros up to a multiple of alignment before the bulk transfer
	private int WriteBulkWithAlignment(byte[] bytesSrc, int alignment) {
        // Rounds up to the next multiple: 100 bytes with alignment 64 gives (100+63)/64 = 2
        // blocks, 128 bytes, 28 of them zeros.
        byte [] bytesDest = alignment > 0 ? new byte[((bytesSrc.length + alignment - 1) / alignment) * alignment] : bytesSrc;

        if (alignment > 0) {
            System.arraycopy(bytesSrc, 0, bytesDest, 0, bytesSrc.length);
        }

        int nBytesWritten = mUsbDeviceConnection.bulkTransfer(
                mUsbEndpointOut,
                bytesDest,
                bytesDest.length,
                Integer.MAX_VALUE);

        // Padding is not counted, so 128 transferred for 100 source bytes reports 100 and Write's
        // total matches the caller's length.
        if (nBytesWritten >= bytesSrc.length) return bytesSrc.length;

        return nBytesWritten;
    }
	
	public int BaseRead(byte[] buffer, int arrayoffset, int length, int timeout_millis){
		if(!IsOpened()) return -1;
		int resultTranser = 0;
		try{
			// Reads at most one packet: with a 64-byte max packet size and length 1024, 64 bytes
			// are asked for.
			int nMaxPkt = Math.min(mUsbEndpointIn.getMaxPacketSize(), length);
			byte [] readBuf = new byte[nMaxPkt];
			// The timeout is fixed at 100 ms; timeout_millis is not used.
			resultTranser = mUsbDeviceConnection.bulkTransfer(mUsbEndpointIn, readBuf, nMaxPkt, 100);
			if(resultTranser > 0){
				System.arraycopy(readBuf, 0, buffer, arrayoffset, resultTranser);
				String str = "Recv: ";
				for(int i=0;i<resultTranser;i++)str+=String.format(Locale.CHINA, "%02X ", 0xff & buffer[arrayoffset+i]);
				LogMessageToFile(str);
			} else if(resultTranser < 0) {
				// A timeout or transfer error counts as no data, so only an exception gives -1.
				resultTranser = 0;
			}
		} catch (Throwable t) {
			Log.e(TAG, t.toString());
			resultTranser = -1;
		}
		return resultTranser;
	}
		
}
