/*
 * Carries a byte stream over a Bluetooth LE GATT link, given a service UUID and read and write
 * characteristic UUIDs. Open retries BaseOpen until its timeout; BaseOpen starts the connection
 * and polls fields that the GATT callback sets: isConnected, and the two characteristics found
 * after service discovery. Write cuts data into 20-byte chunks and waits for each write
 * acknowledgement through mCharacteristicWriteResult. Notified bytes are appended to rxBuffer
 * under rxLocker and BaseRead drains them, and a successful Open then calls StartReadThread.
 */
package com.lvrenyang.dsio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class DSBTBLEClientIO extends DSIO {

	private static final String TAG = "DSBTBLEClientIO";
	
	/**
	 * Kept private so every instance is built with its three UUIDs.
	 */
	private DSBTBLEClientIO() {

	}
	
	private UUID service_uuid = null;
	private UUID read_characteristic_uuid = null;
	private UUID write_characteristic_uuid = null;
	
	public DSBTBLEClientIO(UUID _service_uuid, UUID _read_characteristic_uuid, UUID _write_characteristic_uuid){
		service_uuid = _service_uuid;
		read_characteristic_uuid = _read_characteristic_uuid;
		write_characteristic_uuid = _write_characteristic_uuid;
	}
	
	/**
	 * 0 while a write is pending, 1 after GATT_SUCCESS, -1 after any other status; only
	 * onCharacteristicWrite sets it to non-zero.
	 */
	private int mCharacteristicWriteResult;
	
    private BluetoothGatt mGatt = null;
    private BluetoothGattCharacteristic mReadCharacteristic = null;
    private BluetoothGattCharacteristic mWriteCharacteristic = null;
    /**
     * These flags are written from the GATT callback and polled by the opening, writing and
     * closing loops.
     */
    private boolean isConnected=false;
    private boolean isOpening=false;
    private boolean isOpened=false;
    
    /**
     * Filled by onCharacteristicChanged and emptied from the front by BaseRead; both hold rxLocker
     * while touching it.
     */
    private Vector<Byte> rxBuffer = new Vector<Byte>();
    private ReentrantLock rxLocker = new ReentrantLock();

    BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    
	private boolean BaseOpen(String address) {
		try {
			isOpening = true;
			final BluetoothDevice device = mAdapter.getRemoteDevice(address);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// From API 23 the link is forced onto LE transport; autoConnect false asks for a
				// direct connection attempt.
				mGatt = device.connectGatt(null, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
			} else {
				mGatt = device.connectGatt(null, false, mGattCallback);
			}
			if (mGatt != null) {
				long start = System.currentTimeMillis();
				// Waits up to 10 s for both characteristics; a disabled adapter, or a disconnect
				// callback clearing isOpening, ends the wait early.
				while (System.currentTimeMillis()-start < 10000 && mAdapter.isEnabled() && isOpening 
						&& (mWriteCharacteristic == null || mReadCharacteristic == null))
				{
					Thread.sleep(1);
				}
			}
			if (mWriteCharacteristic != null && mReadCharacteristic != null) {
				// A link that drops within 100 ms of discovery clears both characteristics, so the
				// attempt counts as failed.
				long start = System.currentTimeMillis();
				while (System.currentTimeMillis()-start < 100 && mAdapter.isEnabled()) {
					if (!isConnected) {
						mWriteCharacteristic = null;
						mReadCharacteristic = null;
						break;
					}else{
						Thread.sleep(1);
					}
				}
			}
			if (mWriteCharacteristic != null && mReadCharacteristic != null) {
				isOpened = true;
			}else{
				// On failure, waits up to 10 s for the disconnect callback to clear isConnected
				// before closing the client.
				mGatt.disconnect();
				long start = System.currentTimeMillis();
				while (System.currentTimeMillis() - start < 10000 && mAdapter.isEnabled() && isConnected) {
					Thread.sleep(1);
				}
				mGatt.close();
				mGatt = null;
				mReadCharacteristic = null;
				mWriteCharacteristic = null;
			}
		} catch (Throwable t) {
			Log.e(TAG, t.toString());
		}
		return this.IsOpened();
    }

    /**
     * Calls BaseOpen every millisecond until it succeeds, the adapter is disabled or timeout
     * elapses. The timeout is only checked between attempts, and one attempt can wait about 20 s,
     * so Open can run well past it. Exceptions are logged and the result comes from IsOpened.
     */
    public synchronized boolean Open(String address, long timeout) {
    	try {
    		if (!mAdapter.isEnabled()) {
    			throw new Exception("BluetoothAdapter not enabled");
    		}
        	mAdapter.cancelDiscovery();
			Log.i(TAG, "Connecting to " + address);
			
			long start = System.currentTimeMillis();
			while (System.currentTimeMillis()-start<timeout && mAdapter.isEnabled() && !BaseOpen(address))
			{
				Thread.sleep(1);
			}
		
			if (this.IsOpened()) {
				Log.i(TAG, "Connected  to " + address);
			}else{
				Log.i(TAG, "Failed Connect to " + address);
			}
			
			if (this.IsOpened()) {
				StartReadThread();
			}
    	} catch (Throwable t) {
			Log.e(TAG, t.toString());
		}
		return this.IsOpened();
    }
    
    @Override
    public boolean IsOpened() {
    	return isOpened;
    }
     
    private boolean IsConnected() {
    	return isConnected;
    }
    
    @Override
    public synchronized void BaseClose() {
    	// isOpened is cleared first, so a write waiting in WritePackWithResponse sees it and gives
    	// up.
    	isOpened = false;
    	if (mGatt != null) {
    		try {
    			mGatt.disconnect();
            	long start = System.currentTimeMillis();
				// Busy-waits, up to 10 s, for the callback to report the disconnect before close.
				while (System.currentTimeMillis() - start < 10000 && mAdapter.isEnabled() && isConnected) {}
				mGatt.close();
			} catch (Throwable t) {
				Log.i(TAG, t.toString());
			}
	    	mGatt = null;
	    	mReadCharacteristic = null;
	    	mWriteCharacteristic = null;
	    	Log.i(TAG, "Closed");
    	}
    }

	/**
	 * Returns -1 when the link is not ready, data.length once the write is acknowledged with
	 * success, and 0 on timeout, a failed status or an exception.
	 */
	private int WritePackWithResponse(byte[] data, int timeout) {
		int iBytesWrite = 0;
		if (!IsOpened()) {
			return -1;
		}
		if (!IsConnected()) {
			return -1;
		}
		if (mGatt == null) {
			return -1;
		}
		if (mWriteCharacteristic == null) {
			return -1;
		}
		try {
			// Cleared before the write is issued so an earlier acknowledgement cannot be mistaken
			// for this one.
			mCharacteristicWriteResult = 0;
			if (!mWriteCharacteristic.setValue(data)) {
				throw new Exception("mWriteCharacteristic.setValue Failed");
			}
			if (!mGatt.writeCharacteristic(mWriteCharacteristic)) {
				throw new Exception("mGatt.writeCharacteristic Failed");
			}
			long timecount = System.currentTimeMillis();
			while (System.currentTimeMillis() - timecount < timeout) {
				if (!IsConnected()) {
					throw new Exception("Not Connected");
				}
				if (!IsOpened()) {
					throw new Exception("Not Opened");
				}
				if (mCharacteristicWriteResult!=0) {
					break;
				}
				Thread.sleep(1);
			}
		} catch (Throwable t) {
			Log.e(TAG, t.toString());
		}
		// A failed status (-1) is reported as 0, the same as a timeout.
		if (mCharacteristicWriteResult>0) {
			iBytesWrite = data.length;
		}else{
			iBytesWrite = 0;
		}
		return iBytesWrite;
	}
	
	@Override
	public int Write(byte[] buffer, int offset, int count) {
		int iBytesWritten = 0;
		if (!IsOpened()) {
			return -1;
		}
		if (!IsConnected()) {
			return -1;
		}
		
		try {
			int refused = 0;
			while (iBytesWritten < count) {
				final int reqBytes = Math.min(20, count-iBytesWritten);
				byte[] toWrite = new byte[reqBytes];
				System.arraycopy(buffer, offset+iBytesWritten, toWrite, 0, reqBytes);
				// A chunk that reports 0 is sent again from the same offset after 50 ms, up to 10
				// times in a row. -1, or a chunk refused 10 times, ends the loop, and the method
				// then returns -1.
				final int wroteBytes = WritePackWithResponse(toWrite, 10000);
				if (wroteBytes < 0 || (wroteBytes == 0 && ++refused >= 10)) {
					throw new Exception("Write Failed");
				}
				if (wroteBytes == 0) {
					Thread.sleep(50);
				} else {
					refused = 0;
				}
				iBytesWritten += wroteBytes;
			}
		} catch (Throwable t) {
			Log.e(TAG, t.toString());
			iBytesWritten = -1;
		}	
		return iBytesWritten;
	}

	@Override
	public int BaseRead(byte[] buffer, int offset, int count, int timeout) {
		int iBytesRead = 0;
		if (!IsOpened()) {
			return -1;
		}
		if (!IsConnected()) {
			return -1;
		}
		try {
			final long start = System.currentTimeMillis();
			// Takes only what is already buffered; stops as soon as the buffer runs empty
			while (System.currentTimeMillis()-start < timeout && iBytesRead != count && rxBuffer.size() > 0) {
				rxLocker.lock();
				buffer[offset+iBytesRead]=rxBuffer.get(0).byteValue();
				rxBuffer.remove(0);
				rxLocker.unlock();
				iBytesRead ++;
			}
		} catch (Throwable t) {
			Log.e(TAG, t.toString());
		}
		return iBytesRead;
	}

	public static class DSBTBLEClientIOFactory {
		
		/**
		 * One characteristic serves for both reading and writing here.
		 */
		public static DSBTBLEClientIO newBLEPrinterIO() {
			UUID serviceUuid = UUID.fromString("e7810a71-73ae-499d-8c15-faa9aef0c3f2");
			UUID readUuid = UUID.fromString("bef8d6c9-9c21-4c9e-b632-bd58c1009f9f");
			UUID writeUuid = UUID.fromString("bef8d6c9-9c21-4c9e-b632-bd58c1009f9f");
			return new DSBTBLEClientIO(serviceUuid, readUuid, writeUuid);
		}
		
		public static DSBTBLEClientIO newTempBotIO() {
			// The 16-bit values are spliced into the Bluetooth Base UUID form.
			UUID serviceUuid = UUID.fromString("0000" + "ae30" + "-0000-1000-8000-00805f9b34fb");
			UUID readUuid = UUID.fromString("0000" + "ae02" + "-0000-1000-8000-00805f9b34fb");
			UUID writeUuid = UUID.fromString("0000" + "ae10" + "-0000-1000-8000-00805f9b34fb");
			return new DSBTBLEClientIO(serviceUuid, readUuid, writeUuid);
		}
	}
	
	/**
	 * These callbacks run on a Bluetooth stack thread, not the caller's, and hand results back
	 * only through the fields above.
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
        	Log.i(TAG, "onConnectionStateChange  status:" + status + " newState:"
                    + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
            	isConnected=true;
            	
    			// Service discovery starts at once on connect, and its result arrives in
    			// onServicesDiscovered.
    			if (gatt.discoverServices()) {
    				Log.i(TAG, "discoverServices started");
    			} else {
    				Log.i(TAG, "discoverServices failed");
    			}
            	
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            	isConnected = false;
            	// Clearing isOpening ends BaseOpen's 10-second wait for characteristics early.
            	isOpening=false;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        	Log.i(TAG, "onServicesDiscovered  status:" + status);
        	
        	BluetoothGattService service = gatt.getService(service_uuid);
			if (service!=null) {
				BluetoothGattCharacteristic wcharacteristic = service
						.getCharacteristic(write_characteristic_uuid);
				BluetoothGattCharacteristic rcharacteristic = service
						.getCharacteristic(read_characteristic_uuid);
				if (wcharacteristic != null) {
					// Default write type is write-with-response, which is what makes
					// onCharacteristicWrite fire for each chunk.
					wcharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					mWriteCharacteristic = wcharacteristic;
				}
				if (rcharacteristic != null) {
					Log.i(TAG, "readCharacteristic uuid: "
							+ rcharacteristic.getUuid());
					Log.i(TAG, "readCharacteristic instanceId: "
							+ rcharacteristic.getInstanceId());
					// Notifications need both the local flag and ENABLE_NOTIFICATION_VALUE written
					// to the Client Characteristic Configuration descriptor (0x2902). Only that one
					// is written: the stack refuses a write while another is pending.
					// mReadCharacteristic is set only when the local flag took.
					if (gatt.setCharacteristicNotification(rcharacteristic,
							true)) {
						List<BluetoothGattDescriptor> list = rcharacteristic
								.getDescriptors();
						if (list != null && list.size() > 0) {
							for (BluetoothGattDescriptor descriptor : list) {
								Log.i(TAG, "descriptor uuid: "
										+ descriptor.getUuid());
								if (descriptor.getUuid().equals(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))) {
									descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
									gatt.writeDescriptor(descriptor);
								}
							}
						}
						mReadCharacteristic = rcharacteristic;
					}
				}
			}
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
            	Log.i(TAG, "onCharacteristicRead  status:" + status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
        	if (status != BluetoothGatt.GATT_SUCCESS) {
            	Log.i(TAG, "onCharacteristicWrite  status:" + status);
            }
			
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// This is the acknowledgement WritePackWithResponse polls for.
				mCharacteristicWriteResult = 1;
			}else{
				mCharacteristicWriteResult = -1;
			}
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            
        	// Bytes are appended in arrival order under the lock; the hex string is built only for
        	// the log line.
        	byte[] arr=characteristic.getValue();
			int i=0;
			String str = "";
			rxLocker.lock();
			for (;i<arr.length;i++) {
				rxBuffer.add(arr[i]);
        		str += String.format("%02X ", arr[i]);
			}
			rxLocker.unlock();
        	Log.i(TAG, "Recv "+ arr.length + " Bytes: "+str);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "onDescriptorRead  status:" + status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            Log.i(TAG, "onDescriptorWrite  status:" + status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            Log.i(TAG, "onReliableWriteCompleted  status:" + status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Log.i(TAG, "onReadRemoteRssi  rssi:" + rssi + " status:"
                    + status);
        }
    };
}
