/*
 * Runs Bluetooth discovery and reports each found device that has none of the audio, capture or
 * telephony service bits. startDiscover registers a broadcast receiver and starts a thread that
 * restarts adapter discovery every 10 ms until stopDiscover sets the cancel flag. The receiver
 * turns each found device into a DSBTDevice for the discovered listener. The thread calls the
 * thread listener when it starts and ends, and clears mIsDiscovering on exit.
 */
package com.lvrenyang.dsprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class DSBTDiscover {
	
	public interface OnPrinterDiscoveredListener {
		void onPrinterDiscovered(DSBTDevice printer);
	}
	
	public interface OnPrinterDiscoverThreadListener {
		void onPrinterDiscoverThreadStarted();
		void onPrinterDiscoverThreadFinished();
	}
	
	/**
	 * Both flags are volatile because the discovery thread reads and writes them while callers
	 * poll.
	 */
	private volatile boolean mIsDiscovering = false;
	private volatile boolean mCancelDiscovery = false;
	private Context mContext = null;
	private BroadcastReceiver mBroadcastReceiver = null;
	private IntentFilter mIntentFilter = null;
	private OnPrinterDiscoveredListener onPrinterDiscoveredListener = null;
	private OnPrinterDiscoverThreadListener onPrinterDiscoverThreadListener = null;
	private static final String TAG = "DSBTDiscover";
	
	public DSBTDiscover(Context context) {
		mIsDiscovering = false;
		mCancelDiscovery = false;
		this.mContext = context;
		
		this.mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Discovery started and finished broadcasts also match the filter but are ignored
				// here.
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (device == null)
						return;
					String address = device.getAddress();
					String name = device.getName();
					// A missing name, or a name equal to the address, is shown as "BT".
					if ((name==null)||(name.equals(address))){
						name="BT";
					}
					BluetoothClass blclass = device.getBluetoothClass();
					// first matching service bit, in this order
					int devicetype =
							blclass.hasService(BluetoothClass.Service.AUDIO)? BluetoothClass.Service.AUDIO :
							blclass.hasService(BluetoothClass.Service.CAPTURE)? BluetoothClass.Service.CAPTURE :
							blclass.hasService(BluetoothClass.Service.INFORMATION)? BluetoothClass.Service.INFORMATION :
							blclass.hasService(BluetoothClass.Service.LIMITED_DISCOVERABILITY)? BluetoothClass.Service.LIMITED_DISCOVERABILITY :
							blclass.hasService(BluetoothClass.Service.NETWORKING)? BluetoothClass.Service.NETWORKING :
							blclass.hasService(BluetoothClass.Service.OBJECT_TRANSFER)? BluetoothClass.Service.OBJECT_TRANSFER :
							blclass.hasService(BluetoothClass.Service.POSITIONING)? BluetoothClass.Service.POSITIONING :
							blclass.hasService(BluetoothClass.Service.RENDER)? BluetoothClass.Service.RENDER :
							blclass.hasService(BluetoothClass.Service.TELEPHONY)? BluetoothClass.Service.TELEPHONY :
							0;
					// ORs the chosen service bit with the device class bits into the single class
					// value stored on the result.
					int devclass = devicetype | blclass.getDeviceClass();
					String strclass = String.format("%06X", devclass);
					// Devices with these services are dropped before any listener call.
					if (
							blclass.hasService(BluetoothClass.Service.AUDIO) ||
							blclass.hasService(BluetoothClass.Service.CAPTURE) ||
							blclass.hasService(BluetoothClass.Service.TELEPHONY)
					) {
						return;
					}
					// Missing RSSI is reported as 0.
					short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
					DSBTDevice d = new DSBTDevice(name+"", address+"", devclass, rssi, DSBTDevice.DSBTDeviceType_Unknown);
					onPrinterDiscovered(d);
				}
			}
		};
		
		this.mIntentFilter = new IntentFilter();
		this.mIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		this.mIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		this.mIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	}
	
	/**
	 * If the loop is already running, this only asks the adapter to start discovery again. The
	 * receiver is registered only when a new loop starts. A loop that stopDiscover has cancelled
	 * is waited out first, so a start right after a stop starts a new loop.
	 */
	public void startDiscover() {
		while (mIsDiscovering && mCancelDiscovery) {
			try {
				Thread.sleep(1);
			} catch (Throwable e) {
				android.util.Log.e(TAG, e.toString());
			}
		}
		if (mIsDiscovering) {
			try {
				BluetoothAdapter bluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				bluetoothAdapter.startDiscovery();
			} catch (Throwable e) {
				android.util.Log.e(TAG, e.toString());
			}
		} else {
			// The receiver is registered before the loop thread starts, so the first results are
			// caught.
			initBroadcast();
			mIsDiscovering = true;
			mCancelDiscovery = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					onPrinterDiscoverThreadStarted();
					// Discovery stops by itself after a while, so it is restarted whenever the
					// adapter is idle, until cancelled.
					while (!mCancelDiscovery) {
						try {
							BluetoothAdapter bluetoothAdapter = BluetoothAdapter
									.getDefaultAdapter();
							if (!bluetoothAdapter.isDiscovering()) {
								bluetoothAdapter.startDiscovery();
							}
						} catch (Throwable e) {
							android.util.Log.e(TAG, e.toString());
						}
						
						try {
							Thread.sleep(10);
						} catch (Throwable e) {
							android.util.Log.e(TAG, e.toString());
						}
					}
					// Cleared only after the loop exits, which is what startDiscover waits for
					// after a stop.
					mIsDiscovering = false;
					onPrinterDiscoverThreadFinished();
				}
			}).start();

		}
	}

	/**
	 * Returns before the loop thread ends, so isDiscovering can stay true briefly. Calling this
	 * without a prior start only logs the failed unregister.
	 */
	public void stopDiscover() {
		mCancelDiscovery = true;
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			bluetoothAdapter.cancelDiscovery();
		} catch (Throwable e) {
			android.util.Log.e(TAG, e.toString());
		}
		uninitBroadcast();
	}
	
	public boolean isDiscovering() {
		return mIsDiscovering;
	}
	
	private void initBroadcast() {
		try {
			this.mContext.registerReceiver(this.mBroadcastReceiver, this.mIntentFilter);
		} catch (Throwable e) {
			android.util.Log.e(TAG, e.toString());
		}
	}

	private void uninitBroadcast() {
		try {
			this.mContext.unregisterReceiver(this.mBroadcastReceiver);
		} catch (Throwable e) {
			android.util.Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Runs on the thread that delivers the broadcast, not on the discovery thread.
	 */
	private void onPrinterDiscovered(DSBTDevice printer) {
		if (this.onPrinterDiscoveredListener != null) {
			this.onPrinterDiscoveredListener.onPrinterDiscovered(printer);
		}
	}

	public void setOnPrinterDiscoveredListener(OnPrinterDiscoveredListener listener) {
		this.onPrinterDiscoveredListener = listener;
	}
	
	/**
	 * The thread callbacks run on the discovery thread.
	 */
	private void onPrinterDiscoverThreadStarted() {
		if (this.onPrinterDiscoverThreadListener != null) {
			this.onPrinterDiscoverThreadListener.onPrinterDiscoverThreadStarted();
		}
	}
	
	private void onPrinterDiscoverThreadFinished() {
		if (this.onPrinterDiscoverThreadListener != null) {
			this.onPrinterDiscoverThreadListener.onPrinterDiscoverThreadFinished();
		}
	}

	public void setOnPrinterDiscoverThreadListener(OnPrinterDiscoverThreadListener listener) {
		this.onPrinterDiscoverThreadListener = listener;
	}
}
