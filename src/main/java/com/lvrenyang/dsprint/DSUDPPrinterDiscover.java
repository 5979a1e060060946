package com.lvrenyang.dsprint;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class DSUDPPrinterDiscover {

    private static final String TAG = "DSUDPPrinterDiscover";

    public static String DiscoverAnyPrinterIPAddress(final int timeoutMilliSeconds) {
        String ret = null;

        final long timeBegin = System.currentTimeMillis();
        while(System.currentTimeMillis() - timeBegin < timeoutMilliSeconds){
            DatagramSocket datagramSocket = null;
            try{
                datagramSocket = new DatagramSocket();
                datagramSocket.setBroadcast(true);
                datagramSocket.setReuseAddress(true);
                datagramSocket.setSoTimeout(100);
                final byte[] sendBuffer = new byte[]{ 0x45, 0x50, 0x53, 0x4F, 0x4E, 0x51, 0x03, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00 };
                final DatagramPacket sendPacket = new DatagramPacket(sendBuffer, sendBuffer.length, InetAddress.getByName("255.255.255.255"), 3289);
                datagramSocket.send(sendPacket);

                final long timeBeginWait = System.currentTimeMillis();
                while(System.currentTimeMillis() - timeBeginWait < 100){
                    final byte[] recvBuffer = new byte[1024];
                    final DatagramPacket recvPakcet = new DatagramPacket(recvBuffer, recvBuffer.length);
                    // With the 100 ms socket timeout, a receive that gets nothing throws; the
                    // outer catch swallows it, so the round ends and the loop resends on a new
                    // socket.
                    datagramSocket.receive(recvPakcet);

                    if(recvPakcet.getLength() == 184){
                        if(recvBuffer[0] == 'E' && recvBuffer[1] == 'P' && recvBuffer[2] == 'S' && recvBuffer[3] == 'O' && recvBuffer[4] == 'N' && recvBuffer[5] == 'q'){
                            byte[] ipByte = recvPakcet.getAddress().getAddress();
                            // Masking with 0xff turns Java's signed bytes into 0..255, so a byte
                            // of -64 prints as 192.
                            ret = String.format("%d.%d.%d.%d", (0xff & (long) ipByte[0]), (0xff & (long) ipByte[1]), (0xff & (long) ipByte[2]), (0xff & (long) ipByte[3]));

                            break;
                        }
                    }
                }

                CloseSocket(datagramSocket);

                if(ret != null){
                    break;
                }

            }
            catch (Throwable e) {
            }
            finally {
                if(datagramSocket != null){
                    CloseSocket(datagramSocket);
                }
            }
        }

        return ret;
    }

    private static void CloseSocket(DatagramSocket datagramSocket) {
        try {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
        catch (Throwable e) {
        }
    }


}
