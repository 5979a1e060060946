/*
 * Keeps one printer port open at a time, over USB, a serial COM path or Bluetooth SPP, and serves
 * it through DSIOCommonInterface. Each Connect method closes the current port, opens the new one,
 * and makes it IO only after autoReplyProto.PortInitialize accepts it. Write goes straight to IO,
 * while Read, Peek, Available and the Skip methods go through autoReplyProto, which was handed the
 * port in PortInitialize. QueryPrintResult combines these to send a numbered query and wait for
 * the reply carrying the same number.
 */
package com.lvrenyang.dsprint;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.lvrenyang.dscomio.DSCOMIO;
import com.lvrenyang.dsio.DSBTSPPClientIO;
import com.lvrenyang.dsio.DSIO;
import com.lvrenyang.dsio.DSIOCommonInterface;
import com.lvrenyang.dsio.DSUSBClientIO;

public class DSPrinterConnector implements DSIOCommonInterface {

    private static final DSIO defaultIO = new DSIO();
    private DSIO IO = defaultIO;

    private final DSUSBClientIO usbClientIO = new DSUSBClientIO();
    private final DSBTSPPClientIO btsppClientIO = new DSBTSPPClientIO();
    private final DSCOMIO comIO = new DSCOMIO();
    private final DSAutoReplyProto autoReplyProto = new DSAutoReplyProto();

    public DSPrinterConnector() {
    }

    public boolean ConnectUSBPrinter(UsbDevice usbDevice, Context context) {
        boolean ret = false;

        // A port connected before, of this kind or another, is closed first.
        DisconnectPrinter();
        // If PortInitialize fails, the port just opened is closed again and IO stays defaultIO, so
        // the method returns false with nothing connected; the COM and Bluetooth methods follow
        // the same steps.
        if(usbClientIO.Open(usbDevice, context)){
            if(autoReplyProto.PortInitialize(usbClientIO)){
                IO = usbClientIO;
                ret = true;
            }
            else{
                usbClientIO.Close();
            }
        }
        return ret;
    }

    public boolean ConnectCOMPrinter(String strPath, int nBaudrate){
        boolean ret = false;

        DisconnectPrinter();
        if(comIO.Open(strPath, nBaudrate)){
            if(autoReplyProto.PortInitialize(comIO)){
                IO = comIO;
                ret = true;
            }
            else{
                comIO.Close();
            }
        }
        return ret;
    }

    public boolean ConnectBTSPPPrinter(String strAddress, long timeoutMilliSeconds){
        boolean ret = false;

        DisconnectPrinter();
        if(btsppClientIO.Open(strAddress, timeoutMilliSeconds)){
            if(autoReplyProto.PortInitialize(btsppClientIO)){
                IO = btsppClientIO;
                ret = true;
            }
            else{
                btsppClientIO.Close();
            }
        }
        return ret;

    }

    /**
     * IO differs from defaultIO only while a port that passed PortInitialize is current; otherwise
     * there is nothing to close, so repeated calls do nothing.
     */
    public void DisconnectPrinter(){
        if(IO != defaultIO){
            IO.Close();
            IO = defaultIO;
        }
    }

    @Override
    public boolean IsOpened() {
        return IO.IsOpened();
    }

    @Override
    public int Write(byte[] buffer, int offset, int count) {
        return IO.Write(buffer, offset, count);
    }

    @Override
    public int Read(byte[] buffer, int offset, int count, int timeout) {
        // Polls until count bytes are copied or timeout ms pass, sleeping 1 ms while nothing is
        // buffered, and places each read after the last one. Returns the number copied, which is
        // fewer than count on timeout and 0 if timeout is 0 or less, or -1 once the port reports
        // closed.
        long timeBegin = System.currentTimeMillis();
        int remainLength = count;
        int totalLength = 0;

        while(System.currentTimeMillis() - timeBegin < timeout && totalLength < remainLength){
            if(IsOpened()){
                if(Available() > 0){
                    int resultCount = autoReplyProto.Read(buffer, offset + totalLength, remainLength - totalLength);
                    totalLength += resultCount;
                }
                else{
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            else{
                totalLength = -1;
                break;
            }
        }

        return totalLength;
    }

    /**
     * Same loop as Read, but it uses Peek, so buffered data stays in place: each pass copies the
     * buffered bytes again from the front once more have arrived.
     */
    @Override
    public int Peek(byte[] buffer, int offset, int count, int timeout) {
        long timeBegin = System.currentTimeMillis();
        int remainLength = count;
        int totalLength = 0;

        while(System.currentTimeMillis() - timeBegin < timeout && totalLength < remainLength){
            if(IsOpened()){
                // A new Peek runs only when more bytes are buffered than were last copied; e.g.
                // with count 4 and 2 bytes buffered, totalLength becomes 2 and the loop then waits
                // for a third byte.
                if(Available() > totalLength){
                    totalLength = autoReplyProto.Peek(buffer, offset, remainLength);
                }
                else{
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            else{
                totalLength = -1;
                break;
            }
        }

        return totalLength;
    }

    @Override
    public void SkipAvailable(int count) {
        autoReplyProto.SkipAvailable(count);
    }

    @Override
    public void SkipAvailable() {
        autoReplyProto.SkipAvailable();
    }

    @Override
    public int Available() {
        return autoReplyProto.Available();
    }

    public DSAutoReplyProto.AutoReplyModePrinterInfo GetPrinterInfo(){
        return autoReplyProto.GetPrinterInfo();
    }

    public DSAutoReplyProto.AutoReplyModePrinterStatus GetPrinterStatus(){
        return autoReplyProto.GetPrinterStatus();
    }

    // page id
    private int nPrintPageID = 0;

    /**
     * Returns true only if a reply with the sent id is read before timeout ms pass, the port
     * closes or printerErrorStatus turns nonzero; every other path returns false. nPrintPageID
     * advances only on calls made while the port is open.
     */
    public boolean QueryPrintResult(int timeout){
        boolean ret = false;

        if(IsOpened()){
            // The id runs from 0 to 9: the 1st call gives 1, the 10th gives 0, the 13th gives 3.
            final int id = Math.abs(++nPrintPageID) % 10;
            // Buffered bytes are dropped first so that an older reply cannot be read as the answer
            // to this query.
            SkipAvailable();

            final byte[] cmd = new byte[11];
            cmd[0] = 0x1d;
            cmd[1] = 0x28;
            cmd[2] = 0x48;
            cmd[3] = 0x06;
            cmd[4] = 0x00;
            cmd[5] = 0x30;
            cmd[6] = 0x30;
            // The id fills cmd[7..10] little-endian; below 10 only cmd[7] is nonzero, e.g. id 3
            // gives 03 00 00 00.
            cmd[7] = (byte) (0xFF & id);
            cmd[8] = (byte) ((0xFFFF & id) >> 8);
            cmd[9] = (byte) ((0xFFFFFF & id) >> 16);
            cmd[10] = (byte) ((0xFFFFFFFF & id) >> 24);

            if(Write(cmd, 0, cmd.length) == cmd.length){
                byte[] bytes = new byte[7];
                final int remainLength = bytes.length;
                int totalLength = 0;
                final long timeBegin = System.currentTimeMillis();

                while(IsOpened() && System.currentTimeMillis() - timeBegin <= timeout
                        && GetPrinterStatus().printerErrorStatus == 0){
                    // totalLength stays 0, so nothing is read until at least seven bytes, one
                    // whole reply, are buffered.
                    if(Available() >= remainLength - totalLength){
                        final int resultCount = Read(bytes, 0, 1, 1000);
                        if(resultCount == 1){
                            // A first byte that is not the marker is consumed and the wait
                            // repeats, which skips stray bytes ahead of the reply.
                            if(bytes[0] != 0x37){
                                continue;
                            }
                        }
                        else{
                            break;
                        }
                        final int resultCount2 = Read(bytes, 1, 6, 1000);
                        if(resultCount2 == 6){
                            // bytes[2..5] are joined little-endian and must equal the sent id; a
                            // full reply that fails either check ends the wait with false rather
                            // than searching further.
                            if(bytes[1] == 0x22
                                    && id == ((0xff & bytes[2]) | (0xff00 & (bytes[3] << 8))
                                    | (0xff0000 & (bytes[4] << 16)) | (0xff000000 & (bytes[5] << 24)))){
                                ret = true;
                                break;
                            }
                        }
                        break;
                    }
                    else{
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

        return ret;
    }

}
