/*
 * Collects written bytes in memory as a list of copied chunks instead of sending them, and can
 * join the chunks into one array. It never receives data: Read, Peek and Available return 0, and
 * both skips do nothing. Open either adopts a caller's list, which then receives the chunks, or
 * starts a new one, and Close drops the list.
 */
package com.lvrenyang.dsio;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DSByteArrayListIO implements DSIOCommonInterface
{
    private static final String TAG = "DSByteArrayListIO";
    private List<byte[]> write_buffer = null;

    public boolean Open(List<byte[]> lst)
    {
        write_buffer = lst;
        return IsOpened();
    }

    public boolean Open()
    {
        write_buffer = new ArrayList<byte[]>();
        return IsOpened();
    }

    public byte[] GetWriteBufferByteArray()
    {
        // When the IO is closed the list is null, and the result is an empty array.
        return ByteArrayListToByteArray(write_buffer);
    }

    public void Close()
    {
        write_buffer = null;
    }

    @Override
    public boolean IsOpened()
    {
        return write_buffer != null;
    }

    @Override
    public int Write(byte[] buffer, int offset, int len)
    {
        if (!IsOpened())
            return -1;

        try
        {
            // Copies the slice so later changes to the caller's buffer do not alter what was
            // recorded. A bad offset or len throws inside and gives -1.
            byte[] btBuffer = new byte[len];
            System.arraycopy(buffer, offset, btBuffer, 0, len);
            write_buffer.add(btBuffer);
        }
        catch (Throwable t)
        {
            Log.e(TAG, t.toString());
            return -1;
        }

        return len;
    }

    @Override
    public int Read(byte[] buffer, int offset, int max_len, int timeout_ms)
    {
        return 0;
    }

    @Override
    public int Peek(byte[] buffer, int offset, int max_len, int timeout_ms)
    {
        return 0;
    }

    @Override
    public void SkipAvailable(int num)
    {

    }

    @Override
    public int Available()
    {
        return 0;
    }

    @Override
    public void SkipAvailable()
    {

    }

    public static byte[] ByteArrayListToByteArray(List<byte[]> lst)
    {
        // Works in two passes: it sums the lengths, then copies the chunks in order, skipping null
        // entries. Chunks {1,2}, null and {3} give {1,2,3}, and a null list gives an empty array.
        int nSize = 0;
        if (lst != null)
        {
            for (byte[] item : lst)
            {
                if (item != null)
                {
                    nSize += item.length;
                }
            }
        }
        byte[] result = new byte[nSize];
        int nPos = 0;
        if (lst != null)
        {
            for (byte[] item : lst)
            {
                if (item != null)
                {
                    System.arraycopy(item, 0, result, nPos, item.length);
                    nPos = nPos + item.length;
                }
            }
        }
        return result;
    }

    /**
     * Same joining rules as the list version, for an array of arrays.
     */
    public static byte[] ByteArraysToByteArray(byte[][] lst)
    {
        int nSize = 0;
        if (lst != null)
        {
            for (byte[] item : lst)
            {
                if (item != null)
                {
                    nSize += item.length;
                }
            }
        }
        byte[] result = new byte[nSize];
        int nPos = 0;
        if (lst != null)
        {
            for (byte[] item : lst)
            {
                if (item != null)
                {
                    System.arraycopy(item, 0, result, nPos, item.length);
                    nPos = nPos + item.length;
                }
            }
        }
        return result;
    }

}
