package com.lvrenyang.dsio;

import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Subclasses supply IsOpened, BaseRead, Write and BaseClose. A background thread moves BaseRead
 * output into rxBuffer, which Read, Peek, the skips and Available consume.
 */
public class DSIO implements DSIOCommonInterface
{
    private final ReentrantLock rxLocker = new ReentrantLock();
    private final Vector<Byte> rxBuffer = new Vector<Byte>();

    private volatile boolean bExitReadThread = false;
    private volatile Thread readThread = null;
    /**
     * The read thread takes this size once when it starts, so a change applies only to the next
     * StartReadThread.
     */
    protected int nReadPacketSize = 64;

    public interface DSIODataReceivedCallBack
    {
        void OnReceived(byte[] data);
    }

    private DSIODataReceivedCallBack cb = null;
    private String LOG_TO_FILE = null;

    @Override
    public boolean IsOpened()
    {
        return false;
    }

    @Override
    public final int Read(byte[] buffer, int offset, int max_len, int timeout_ms)
    {
        int nResult = 0;
        long start = System.currentTimeMillis();

        // One byte moves per pass. The loop ends at max_len bytes, at timeout, on interrupt, or on
        // close. On close, -1 replaces any count already copied. A timeout_ms of 0 or less, or a
        // max_len of 0, returns 0 at once.
        while (System.currentTimeMillis() - start < timeout_ms)
        {
            if (nResult == max_len)
            {
                break;
            }

            if (!IsOpened())
            {
                nResult = -1;
                break;
            }

            if (rxBuffer.size() > 0)
            {
                rxLocker.lock();
                // The size is checked again under the lock because the first check is unlocked and
                // another reader may have taken the byte.
                if (rxBuffer.size() > 0)
                {
                    buffer[offset + nResult++] = rxBuffer.get(0);
                    rxBuffer.remove(0);
                }
                rxLocker.unlock();
            }
            else
            {
                try
                {
                    Thread.sleep(1);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    // The interrupt ends the wait and stays set for the caller.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        return nResult;
    }

    @Override
    public int Write(byte[] buffer, int offset, int len)
    {
        return -1;
    }

    @Override
    public int Peek(byte[] buffer, int offset, int max_len, int timeout_ms)
    {
        int nResult = 0;
        long start = System.currentTimeMillis();

        while (System.currentTimeMillis() - start < timeout_ms)
        {
            if (nResult == max_len)
            {
                break;
            }

            if (!IsOpened())
            {
                nResult = -1;
                break;
            }

            // Bytes are copied from index nResult and nothing is removed, so repeated peeks return
            // the same leading bytes.
            if (rxBuffer.size() > nResult)
            {
                rxLocker.lock();
                if (rxBuffer.size() > nResult)
                {
                    buffer[offset + nResult] = rxBuffer.get(nResult);
                    nResult++;
                }
                rxLocker.unlock();
            }
            else
            {
                try
                {
                    Thread.sleep(1);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    // The interrupt ends the wait and stays set for the caller.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        return nResult;
    }

    @Override
    public void SkipAvailable(int num)
    {
        rxLocker.lock();
        // At most num bytes are removed from the front, fewer if less is buffered.
        while (num-- > 0 && rxBuffer.size() > 0)
        {
            rxBuffer.remove(0);
        }
        rxLocker.unlock();
    }

    @Override
    public final void SkipAvailable()
    {
        rxLocker.lock();
        rxBuffer.clear();
        rxLocker.unlock();
    }

    @Override
    public final int Available()
    {
        rxLocker.lock();
        int size = rxBuffer.size();
        rxLocker.unlock();
        return size;
    }

    public final void Close()
    {
        // The exit flag is set first. The thread still finishes its current blocking BaseRead
        // before it sees the flag.
        StopReadThread();
        BaseClose();
    }

    protected void BaseClose()
    {

    }

    /**
     * @param offset     offset of rxBuffer.
     * @param max_len    maximum length.
     * @param timeout_ms milliseconds to wait.
     * @return the number of bytes actually read, -1 means, disconnected, 0 means, no more data.
     */
    protected int BaseRead(byte[] rxBuffer, int offset, int max_len, int timeout_ms)
    {
        return -1;
    }

    protected final void StartReadThread()
    {
        bExitReadThread = false;

        readThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                final int len = nReadPacketSize;
                byte[] tmp = new byte[len];
                // A thread left from an earlier Open stops once a later Open starts its own.
                while (IsOpened() && !bExitReadThread && readThread == Thread.currentThread())
                {
                    // A result of 0 means sleep 1 ms and try again. A negative result closes the
                    // IO, unless a later Open has taken it over, and ends the thread.
                    int bytes = BaseRead(tmp, 0, len, 3600 * 1000);

                    if (bytes > 0)
                    {
                        rxLocker.lock();
                        for (int i = 0; i < bytes; ++i)
                        {
                            rxBuffer.add(tmp[i]);
                        }
                        rxLocker.unlock();

                        // The callback runs on the read thread after the bytes are already in
                        // rxBuffer, and it gets its own copy.
                        if (cb != null)
                        {
                            byte[] data = new byte[bytes];
                            System.arraycopy(tmp, 0, data, 0, bytes);
                            cb.OnReceived(data);
                        }
                    }
                    else if (bytes == 0)
                    {
                        try
                        {
                            Thread.sleep(1);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // Every Open holds this lock, so a later Open has either not begun or
                        // already started its own thread, whose connection is not closed here.
                        synchronized (DSIO.this)
                        {
                            if (readThread == Thread.currentThread())
                                Close();
                        }
                        break;
                    }
                }
            }
        });
        readThread.start();
    }

    protected final void StopReadThread()
    {
        bExitReadThread = true;
    }


    public final void SetReceivedCallback(DSIODataReceivedCallBack cb)
    {
        this.cb = cb;
    }

    public void SetLogToFile(String file)
    {
        if (LOG_TO_FILE != file)
        {
            LOG_TO_FILE = file;
        }
    }

    /**
     * This does nothing until SetLogToFile has given a path.
     */
    public void LogMessageToFile(String message)
    {
        if (message != null)
            if (LOG_TO_FILE != null)
                DSIODebugUtils.logToFileWithDateTimeAndNewLine(message, LOG_TO_FILE);
    }
}
