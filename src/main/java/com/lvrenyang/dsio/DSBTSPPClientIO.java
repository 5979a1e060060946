/*
 * Opens an RFCOMM serial-port connection to a Bluetooth device by its address, retrying until it
 * connects or the timeout passes. It then starts the inherited read thread, which calls BaseRead
 * in a loop and buffers what comes back. A negative result from BaseRead makes that thread close
 * the IO. Open and BaseClose share the object lock, and a non-null socket is the only sign that
 * the IO is open.
 */
package com.lvrenyang.dsio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Locale;
import java.util.UUID;

public class DSBTSPPClientIO extends DSIO
{
    private static final String TAG = "DSBTSPPClientIO";
    /**
     * The standard Serial Port Profile UUID, so the connection goes to the device's SPP service.
     */
    private final static UUID service_uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket m_socket = null;
    private DataInputStream m_is = null;
    private DataOutputStream m_os = null;

    public synchronized boolean Open(String address, long timeout_ms)
    {
        try
        {
            // A second Open fails here, but the exception is only logged, and the method returns
            // true because the existing connection is open.
            if (this.IsOpened())
                throw new Exception("Already connected, Please disconnect first.");

            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice btDevice = adapter.getRemoteDevice(address);

            long start = System.currentTimeMillis();
            // Each pass builds a fresh socket, and the deadline is checked only between passes, so
            // a slow connect can run past timeout_ms. A timeout of 0 or less tries nothing and
            // returns false.
            while (System.currentTimeMillis() - start < timeout_ms)
            {
                try
                {
                    m_socket = btDevice.createRfcommSocketToServiceRecord(service_uuid);
                    m_socket.connect();
                    m_os = new DataOutputStream(m_socket.getOutputStream());
                    m_is = new DataInputStream(m_socket.getInputStream());
                }
                catch (Throwable t)
                {
                    Log.e(TAG, t.toString());
                    // Clears the failed socket so IsOpened turns false and the next pass starts
                    // over.
                    this.BaseClose();
                }

                if (this.IsOpened())
                {
                    break;
                }

                Thread.sleep(100);
            }

            if (this.IsOpened())
            {
                Log.i(TAG, "Opened " + address);
            }

            // The read thread starts only after the streams exist, since BaseRead uses them.
            if (this.IsOpened())
                this.StartReadThread();
        }
        catch (Throwable t)
        {
            Log.e(TAG, t.toString());
        }
        return this.IsOpened();
    }

    @Override
    public boolean IsOpened()
    {
        return m_socket != null;
    }

    @Override
    public synchronized void BaseClose()
    {
        // Closing the socket from another thread makes a blocked read fail, so BaseRead returns -1
        // and the read thread ends.
        BluetoothSocket m_tmp = m_socket;
        if (m_tmp != null)
        {
            try
            {
                m_tmp.close();
            }
            catch (Throwable t)
            {
                Log.e(TAG, t.toString());
            }
            m_socket = null;
            m_is = null;
            m_os = null;

            Log.i(TAG, "Closed");
        }
    }

    @Override
    public int Write(byte[] buffer, int offset, int len)
    {
        if (!IsOpened())
            return -1;

        try
        {
            m_os.write(buffer, offset, len);
            m_os.flush();
        }
        catch (Throwable t)
        {
            Log.e(TAG, t.toString());
            return -1;
        }

        return len;
    }

    @Override
    public int BaseRead(byte[] buffer, int offset, int max_len, int timeout_ms)
    {
        int ret = 0;

        if (!IsOpened())
            return -1;

        try
        {
            int bytes = m_is.available();
            String strInfo = "";

            // With nothing available, asking for 64 bytes makes read block until data arrives
            // instead of returning 0; timeout_ms is not used. For example, 10 bytes available and
            // a max_len of 64 read into a 10-byte array.
            if (bytes == 0)
            {
                bytes = 64;
            }

            if (bytes > 0)
            {
                byte[] tmp = new byte[Math.min(bytes, max_len)];
                ret = m_is.read(tmp);

                if (ret > 0)
                {
                    System.arraycopy(tmp, 0, buffer, offset, ret);
                    strInfo += "Recv: ";
                    for (int i = 0; i < ret; ++i)
                    {
                        strInfo += String.format(Locale.CHINA, "%02X ", (0xff & buffer[offset + i]));
                    }
                    Log.i(TAG, strInfo);
                }
            }
        }
        catch (Throwable t)
        {
            Log.e(TAG, t.toString());
            ret = -1;
        }

        return ret;
    }
}
