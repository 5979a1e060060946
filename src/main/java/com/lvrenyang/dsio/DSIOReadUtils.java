package com.lvrenyang.dsio;

public class DSIOReadUtils
{
    /**
     * Reads one byte at a time until expect_byte is read, max_len bytes are read, the timeout
     * passes or the thread is interrupted. The matching byte is kept in buffer. The result is -1
     * if closed. Each inner Read may itself wait up to timeout_ms, so the total can approach twice
     * timeout_ms.
     */
    public static int ReadUntilByte(DSIOCommonInterface io, byte[] buffer, int offset, int max_len, byte expect_byte, int timeout_ms)
    {
        int nReadLen = 0;
        byte[] expectBytes = new byte[1];

        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < timeout_ms)
        {
            if (nReadLen == max_len)
            {
                break;
            }

            if (!io.IsOpened())
            {
                nReadLen = -1;
                break;
            }

            int bytes = io.Read(expectBytes, 0, expectBytes.length, timeout_ms);

            if (bytes == expectBytes.length)
            {
                buffer[offset + nReadLen] = expectBytes[0];
                nReadLen++;

                if (expectBytes[0] == expect_byte)
                    break;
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

        return nReadLen;
    }

    /**
     * Reads until no byte has arrived for threashold_ms after at least one byte was read, or until
     * max_len, timeout, interrupt, or close (which gives -1).
     */
    public static int ReadUntilNoMoreData(DSIOCommonInterface io, byte[] buffer, int offset, int max_len, int threashold_ms, int timeout_ms)
    {
        int nReadLen = 0;
        // 0 means nothing has been received yet, so the gap check starts only after the first
        // byte.
        long lastRecvMilSecTime = 0;
        byte[] expectBytes = new byte[1];

        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < timeout_ms)
        {
            if (nReadLen == max_len)
            {
                break;
            }

            if (!io.IsOpened())
            {
                nReadLen = -1;
                break;
            }

            int bytes = io.Read(expectBytes, 0, expectBytes.length, timeout_ms);

            if (bytes == expectBytes.length)
            {
                lastRecvMilSecTime = System.currentTimeMillis();
                buffer[offset + nReadLen] = expectBytes[0];
                nReadLen++;
            }
            else
            {
                if (lastRecvMilSecTime != 0)
                {
                    long span = System.currentTimeMillis() - lastRecvMilSecTime;
                    if (span >= threashold_ms)
                    {
                        break;
                    }
                }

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

        return nReadLen;
    }

    /**
     * Discards bytes until expect_byte is at the front and leaves it unread. Returns true when
     * found, false on close, timeout or interrupt.
     */
    public static boolean SkipUntilByte(DSIOCommonInterface io, byte expect_byte, int timeout_ms)
    {
        byte[] expectBytes = new byte[1];

        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < timeout_ms)
        {
            if (!io.IsOpened())
            {
                return false;
            }

            if (io.Peek(expectBytes, 0, expectBytes.length, timeout_ms) == expectBytes.length)
            {
                if (expectBytes[0] == expect_byte)
                {
                    return true;
                }

                // Only the one peeked byte that did not match is dropped.
                io.SkipAvailable(1);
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
                    return false;
                }
            }
        }

        return false;
    }

}
