/*
 * Common contract for byte IO: open check, write, timed read and peek, skip, and count of buffered
 * bytes.
 */
package com.lvrenyang.dsio;

public interface DSIOCommonInterface
{
    boolean IsOpened();
    int Write(byte []buffer, int offset, int len);
    int Read(byte []buffer, int offset, int max_len, int timeout_ms);
    int Peek(byte []buffer, int offset, int max_len, int timeout_ms);
    void SkipAvailable(int num);
    void SkipAvailable();
    int Available();
}
