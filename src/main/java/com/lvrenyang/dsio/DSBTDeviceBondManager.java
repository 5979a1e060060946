/*
 * Pairs Bluetooth devices in a timed, cancellable retry loop, and can answer pairing requests on
 * its own through a broadcast receiver. setAutoPairing stores the key and registers that receiver,
 * and cancelAutoPairing unregisters it. bondBluetoothDevice calls the private one-shot attempt
 * again and again. Both loops poll a shared cancel flag that cancelBluetoothDeviceBond sets. The
 * static helpers remove a bond, or cancel one in progress, by calling non-public BluetoothDevice
 * methods through reflection.
 */
package com.lvrenyang.dsio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import java.util.Set;

public class DSBTDeviceBondManager
{
    private static final String TAG = "DSBTDeviceBondManager";
    private static final int PAIRING_VARIANT_PIN = 0;
    private static final int PAIRING_VARIANT_PASSKEY_CONFIRMATION = 2;
    private static final int PAIRING_VARIANT_CONSENT = 3;
    /**
     * volatile because the bond loops poll it on one thread while cancelBluetoothDeviceBond may
     * set it from another.
     */
    private volatile boolean mCancelBonds = false;
    private boolean mAutoPairing = false;
    /**
     * Sent as the PIN when a PIN-variant request arrives while auto pairing is on, as the bytes
     * that String.getBytes() gives in the platform default charset.
     */
    private String mAutoPairingKey = "0000";
    private BroadcastReceiver mBroadcastReceiver = null;
    private IntentFilter mIntentFilter = null;

    public DSBTDeviceBondManager()
    {
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        mIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                Log.i(TAG, "action: " + action);
                if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST))
                {
                    if (mAutoPairing)
                    {
                        try
                        {
                            BluetoothDevice btDevice = intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
                            // The variant is read from the extra by its literal name; a missing
                            // extra gives 0, which takes the PIN branch.
                            int type = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT", 0);
                            switch (type)
                            {
                                case PAIRING_VARIANT_PIN:
                                    // setPin and setPairingConfirmation are public only from API
                                    // 19, so on older systems no reply is sent from here.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                                    {
                                        btDevice.setPin(mAutoPairingKey.getBytes());
                                        // Aborting stops the ordered pairing broadcast from
                                        // reaching later receivers once this one has answered it.
                                        abortBroadcast();
                                    }
                                    break;
                                case PAIRING_VARIANT_PASSKEY_CONFIRMATION:
                                case PAIRING_VARIANT_CONSENT:
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                                    {
                                        btDevice.setPairingConfirmation(true);
                                        abortBroadcast();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        catch (Throwable t)
                        {
                            // Any exception, such as a missing device extra or one thrown by the
                            // platform call, is logged and leaves the request unanswered.
                            Log.e(TAG, t.toString());
                        }

                    }

                }
                else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
                {
                    try
                    {
                        BluetoothDevice btDevice = intent.getParcelableExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE);
                        Log.i(TAG, btDevice.getAddress() + " BondState:" + btDevice.getBondState());
                    }
                    catch (Throwable t)
                    {
                        Log.e(TAG, t.toString());
                    }
                }
            }
        };
    }

    /**
     * The key is stored before registering, so the first request already sees it; if registering
     * fails, the error is logged and mAutoPairing stays true.
     */
    public void setAutoPairing(Context context, String key)
    {
        try
        {
            mAutoPairing = true;
            mAutoPairingKey = key;
            context.registerReceiver(mBroadcastReceiver, mIntentFilter);
        }
        catch (Throwable t)
        {
            Log.e(TAG, t.toString());
        }
    }

    public void cancelAutoPairing(Context context)
    {
        try
        {
            mAutoPairing = false;
            // Unregistering a receiver that is not registered throws IllegalArgumentException; it
            // is caught and logged, and the flag is already false by then.
            context.unregisterReceiver(mBroadcastReceiver);
        }
        catch (Throwable t)
        {
            Log.e(TAG, t.toString());
        }
    }

    public boolean isAutoPairing()
    {
        return mAutoPairing;
    }

    /**
     * 配对蓝牙设备
     */
    private boolean bondBluetoothDeviceInternal(BluetoothAdapter adapter, BluetoothDevice btDevice, int timeout_ms)
    {
        try
        {
            // Only an unbonded device on API 19 or later, whose createBond call started bonding,
            // is polled. Otherwise the method just reports the current state, so a device that is
            // already bonded returns true at once.
            if (btDevice.getBondState() != BluetoothDevice.BOND_BONDED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && btDevice.createBond())
            {
                long start = System.currentTimeMillis();
                // Polls every 1 ms until the device is bonded, a cancel is set, the adapter turns
                // off, or timeout_ms passes; a timeout of 0 or less skips the wait.
                while (System.currentTimeMillis() - start < timeout_ms)
                {
                    if (mCancelBonds || !adapter.isEnabled() || btDevice.getBondState() == BluetoothDevice.BOND_BONDED)
                    {
                        break;
                    }

                    Thread.sleep(1);
                }
            }
        }
        catch (Throwable t)
        {
            Log.e(TAG, t.toString());
        }

        return (btDevice.getBondState() == BluetoothDevice.BOND_BONDED);
    }

    /**
     * 配对蓝牙设备多次
     */
    public boolean bondBluetoothDevice(BluetoothAdapter adapter, BluetoothDevice btDevice, int max_timeout_ms, int internal_timeout_ms)
    {
        boolean ret = false;
        // Clearing the flag here means a cancel only stops a bond run already in progress, not one
        // started later.
        mCancelBonds = false;

        try
        {
            long start = System.currentTimeMillis();
            // Each round is one attempt of up to internal_timeout_ms plus a 100 ms pause, and the
            // deadline is checked only between rounds. With max 10000 and internal 3000, rounds
            // start near 0, 3100, 6200 and 9300 ms, so a run that never bonds can last about 12300
            // ms.
            while (System.currentTimeMillis() - start < max_timeout_ms)
            {
                if (mCancelBonds || !adapter.isEnabled())
                {
                    break;
                }

                if (bondBluetoothDeviceInternal(adapter, btDevice, internal_timeout_ms))
                    break;

                Thread.sleep(100);
            }
        }
        catch (Throwable t)
        {
            Log.e(TAG, t.toString());
        }

        // The result is the device's bond state at return, however the loop ended.
        return (btDevice.getBondState() == BluetoothDevice.BOND_BONDED) ? true : ret;
    }

    public void cancelBluetoothDeviceBond()
    {
        mCancelBonds = true;
    }

    private static boolean removeBluetoothDeviceBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception
    {
        // removeBond is looked up by name at run time, and its boolean result is unboxed from the
        // reflective call.
        return (Boolean) btClass.getMethod("removeBond").invoke(btDevice);
    }

    public static boolean removeBluetoothDeviceBond(BluetoothDevice btDevice)
    {
        boolean ok = false;
        try
        {
            // A missing method, an access failure or an exception inside removeBond is logged and
            // gives false.
            ok = removeBluetoothDeviceBond(btDevice.getClass(), btDevice);
        }
        catch (Throwable t)
        {
            Log.e(TAG, t.toString());
        }
        return ok;
    }

    public static void removeAllBluetoothDeviceBond()
    {
        try
        {
            // A device without Bluetooth gives a null adapter here; the resulting exception is
            // printed and ends the method.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                    .getBondedDevices();
            for (BluetoothDevice btDevice : pairedDevices)
            {
                removeBluetoothDeviceBond(btDevice);
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    private static boolean cancelBluetoothDeviceBondProcess(Class<?> btClass, BluetoothDevice btDevice) throws Exception
    {
        // Same reflective pattern as removeBond, calling cancelBondProcess by name.
        return (Boolean) btClass.getMethod("cancelBondProcess").invoke(btDevice);
    }

    public static boolean cancelBluetoothDeviceBondProcess(BluetoothDevice btDevice)
    {
        boolean ok = false;
        try
        {
            ok = cancelBluetoothDeviceBondProcess(btDevice.getClass(), btDevice);
        }
        catch (Throwable t)
        {
            Log.e(TAG, t.toString());
        }
        return ok;
    }
}
