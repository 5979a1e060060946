/*
 * Finds nearby classic Bluetooth devices that may be printers and reports each one as a
 * DSBTSPPPrinterDevice. startDiscover registers a broadcast receiver and starts a worker thread
 * that keeps restarting adapter discovery. That goes on until stopDiscover sets the cancel flag,
 * cancels discovery and unregisters the receiver. The two volatile flags are the only state shared
 * between the caller and that thread: the thread clears mIsDiscovering only after it sees the
 * cancel flag, then fires the finished callback. Found devices reach the discovered listener from
 * the receiver, while the start and finished callbacks run on the worker thread.
 */
package com.lvrenyang.dsprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

public class DSBTSPPPrinterDiscover {

	private static final String TAG = "DSBTSPPPrinterDiscover";
	
	/**
	 * True from startDiscover until the worker thread leaves its loop. isDiscovering reads it, and
	 * startDiscover uses it to decide whether a thread is already running.
	 */
	private volatile boolean mIsDiscovering = false; 
	/**
	 * Set by stopDiscover to make the worker loop exit; startDiscover clears it only after waiting
	 * for a cancelled thread to finish.
	 */
	private volatile boolean mCancelDiscovery = false;
	
	private Context mContext = null;
	private BroadcastReceiver mBroadcastReceiver = null;
	private IntentFilter mIntentFilter = null;
	
	private OnPrinterDiscoveredListener onPrinterDiscoveredListener = null;
	private OnPrinterDiscoverThreadListener onPrinterDiscoverThreadListener = null;
	
	public DSBTSPPPrinterDiscover(Context context) {
		mIsDiscovering = false;
		mCancelDiscovery = false;
		
		mContext = context;
		
		// broadcast receiver
		mBroadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Only found-device broadcasts are handled; the discovery started and finished
				// actions in the filter reach the receiver but fall through.
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					// Get the BluetoothDevice object from the Intent
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if(device == null){
						return;
					}
					// strDeviceAddress holds the address and strDeviceSSID the friendly name. The
					// name falls back to "BT" when missing or equal to the address.
					String strDeviceAddress = device.getAddress();
					String strDeviceSSID = device.getName();
					if (strDeviceSSID == null || strDeviceSSID.equals(strDeviceAddress)){
						strDeviceSSID = "BT";
					}
					// only add device support BR or DUAL(BR/EDR)
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						int deviceType = device.getType();
						// Low-energy-only and unknown device types are dropped; on releases before
						// the type query exists, every device passes this check.
						if(deviceType != BluetoothDevice.DEVICE_TYPE_CLASSIC
								&& deviceType != BluetoothDevice.DEVICE_TYPE_DUAL){
							return;
						}
					}
					// only add printer device
					BluetoothClass bt = device.getBluetoothClass(); 
					int btClass = 0; 
					// The chain stops at the first service found in this order, so at most one
					// service bit is added before the device class bits are merged below.
					if (bt.hasService(BluetoothClass.Service.AUDIO)) {
						btClass |= BluetoothClass.Service.AUDIO;	
					}else if(bt.hasService(BluetoothClass.Service.CAPTURE)) {
						btClass |= BluetoothClass.Service.CAPTURE;
					}else if(bt.hasService(BluetoothClass.Service.INFORMATION)) {
						btClass |= BluetoothClass.Service.INFORMATION;
					}else if(bt.hasService(BluetoothClass.Service.LIMITED_DISCOVERABILITY)) {
						btClass |= BluetoothClass.Service.LIMITED_DISCOVERABILITY;
					}else if(bt.hasService(BluetoothClass.Service.NETWORKING)) {
						btClass |= BluetoothClass.Service.NETWORKING;
					}else if(bt.hasService(BluetoothClass.Service.OBJECT_TRANSFER)) {
						btClass |= BluetoothClass.Service.OBJECT_TRANSFER;
					}else if(bt.hasService(BluetoothClass.Service.POSITIONING)) {
						btClass |= BluetoothClass.Service.POSITIONING;
					}else if(bt.hasService(BluetoothClass.Service.RENDER)) {
						btClass |= BluetoothClass.Service.RENDER;
					}
					else if(bt.hasService(BluetoothClass.Service.TELEPHONY)) {
						btClass |= BluetoothClass.Service.TELEPHONY;
					}
					btClass |= bt.getDeviceClass();
					String strClass = String.format("%06X", btClass);
					// Devices advertising audio, capture or telephony are dropped as not printers,
					// whatever class value was built above.
					if (bt.hasService(BluetoothClass.Service.AUDIO) ||	// Audio 
						bt.hasService(BluetoothClass.Service.CAPTURE) ||	// Capture 
						bt.hasService(BluetoothClass.Service.TELEPHONY) ) 	// Telephony
						
					{
						return; 
					}
					
					// signal strength
					short nSignal = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short)0);
					// The RSSI read above defaults to 0 when the broadcast carries none, and the
					// listener is called from inside onReceive.
					DSBTSPPPrinterDevice printerDevice = new DSBTSPPPrinterDevice(strDeviceSSID + "", strDeviceAddress + "", btClass, nSignal);
					onPrinterDiscovered(printerDevice);
				}
			}
		};
		
		mIntentFilter = new IntentFilter(); 
		mIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		mIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED); 
		mIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); 
	}
	
	public void startDiscover() {
		// A thread that a stopDiscover has cancelled is waited out first, so that this call
		// registers the receiver again and starts a new thread instead of leaving the search
		// stopped.
		while (mIsDiscovering && mCancelDiscovery) {
			try {
				Thread.sleep(1);
			} catch (Throwable e) {
				Log.e(TAG, e.toString());
			}
		}
		// A thread is already running and not cancelled, so discovery is only kicked on the
		// adapter and the receiver is not registered a second time.
		if (mIsDiscovering) {
			try {
				BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
				btAdapter.startDiscovery();
			} catch (Throwable e) {
				Log.e(TAG, e.toString());
			}
			return;
		}
		
		// The receiver is registered before the flags are set and the thread starts, so it is
		// already listening when the thread first starts discovery.
		initBroadcast();
		
		mIsDiscovering = true;
		mCancelDiscovery = false;
		
		new Thread(new Runnable() {
			public void run() {
				onPrinterDiscoverThreadStarted();
				
				// Every 10 ms the loop restarts adapter discovery if it has ended, so scanning
				// continues until stopDiscover sets the cancel flag. Adapter errors, such as there
				// being no adapter, are logged and the loop goes on.
				while (!mCancelDiscovery) {
					try {
						// for discover new device
						BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
						if (!btAdapter.isDiscovering())
							btAdapter.startDiscovery();
					} catch (Throwable e) {
						Log.e(TAG, e.toString());
					}
					
					try {
						Thread.sleep(10);
					} catch (Throwable e) {
						Log.e(TAG, e.toString());
					}
				}
				
				// Cleared before the finished callback, so a listener that calls startDiscover
				// from there sees no running thread and gets a fresh receiver and thread.
				mIsDiscovering = false;
				
				onPrinterDiscoverThreadFinished();
			}
		}).start();
	}
	
	/**
	 * Sets the cancel flag first so the worker stops restarting discovery, then cancels the
	 * current scan and unregisters the receiver. It returns without waiting for the thread, so
	 * isDiscovering may stay true for a short time.
	 */
	public void stopDiscover() {
		mCancelDiscovery = true;
		// for stop discover
		try {
			BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
			btAdapter.cancelDiscovery();
		} catch (Throwable e) {
			Log.e(TAG, e.toString());
		}
		
		uninitBroadcast();
	}
	
	public boolean isDiscovering() {
		return mIsDiscovering;
	}
	
	/**
	 * Registration errors are logged rather than thrown, and uninitBroadcast does the same.
	 * Calling stopDiscover without a prior start therefore only logs the unregister failure.
	 */
	private void initBroadcast() {
		try {
			mContext.registerReceiver(mBroadcastReceiver, mIntentFilter);
		} catch (Throwable e) {
			Log.e(TAG, e.toString());
		}
	}
	
	private void uninitBroadcast() {
		try {
			mContext.unregisterReceiver(mBroadcastReceiver);
		} catch (Throwable e) {
			Log.e(TAG, e.toString());
		}
	}
	
	private void onPrinterDiscovered(DSBTSPPPrinterDevice device){
		if(onPrinterDiscoveredListener != null)
			onPrinterDiscoveredListener.onPrinterDiscovered(device);
	}
	
	public interface OnPrinterDiscoveredListener{
		public void onPrinterDiscovered(DSBTSPPPrinterDevice device);
	}
	
	/**
	 * The field is read on each found device, so replacing or clearing the listener takes effect
	 * for later broadcasts.
	 */
	public void setOnPrinterDiscoveredListener(OnPrinterDiscoveredListener listener){
		onPrinterDiscoveredListener = listener;
	}
	
	private void onPrinterDiscoverThreadStarted(){
		if(onPrinterDiscoverThreadListener != null){
			onPrinterDiscoverThreadListener.onPrinterDiscoverThreadStarted();
		}
	}
	
	private void onPrinterDiscoverThreadFinished(){
		if(onPrinterDiscoverThreadListener != null){
			onPrinterDiscoverThreadListener.onPrinterDiscoverThreadFinished();
		}
	}
	
	/**
	 * Both methods are called on the discovery worker thread, not on the thread that called
	 * startDiscover or stopDiscover.
	 */
	public interface OnPrinterDiscoverThreadListener{
		public void onPrinterDiscoverThreadStarted();
		public void onPrinterDiscoverThreadFinished();
	}
	
	public void setOnPrinterDiscoverThreadListener(OnPrinterDiscoverThreadListener listener){
		onPrinterDiscoverThreadListener = listener;
	}
}
