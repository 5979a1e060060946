/*
 * Builds, sends and receives framed command packages over a DSIOCommonInterface link, and layers
 * printer operations on them. Each request goes through SendPackageAndRecvPackage, which drops
 * pending input, writes a frame from GenerateSendPackage and waits in RecvPackage for a reply
 * echoing the same command and parameter. It retries up to a given count. CommTest is the
 * handshake that the download and reboot routines run first, and its reply text can be parsed for
 * a packet size and a readable-parameters flag. DownloadData splits a byte array into packets
 * addressed by offset and reports progress to a listener.
 */
package com.lvrenyang.dsprint;

import android.util.Log;

import com.lvrenyang.dsio.DSIOCommonInterface;

public class DSCommProto {
	
	private static final String TAG = "DSCommProto";

	/**
	 * The frame is a 12-byte header followed by the raw data, with multi-byte fields
	 * little-endian. Bytes 0-1 are 03 FF, 2-3 the low 16 bits of the command, 4-7 the parameter,
	 * 8-9 the low 16 bits of the data length, 10 the XOR of bytes 0-9 and 11 the XOR of the data.
	 * For command 0x0020, parameter 0 and no data, byte 10 is 03^FF^20 = 0xDC and byte 11 stays 0.
	 * Null data is treated as empty.
	 */
	public static byte[] GenerateSendPackage(int dwCommand, int dwParameter, byte[] bRawData) {
		byte[] bDsIoPackage = null;
		
		int dwRawDataSize = 0;
		if(bRawData != null){
			dwRawDataSize = bRawData.length;
		}
		int dwDsIoPackageSize = 12 + dwRawDataSize;
		
		// construct package data
		bDsIoPackage = new byte[dwDsIoPackageSize];
		
		// package header
		bDsIoPackage[0] = (byte) 0x03;
		bDsIoPackage[1] = (byte) 0xff;
		
		// package command
		bDsIoPackage[2] = (byte) dwCommand;
		bDsIoPackage[3] = (byte) (dwCommand >> 8);
		
		// package parameter
		bDsIoPackage[4] = (byte) dwParameter;
		bDsIoPackage[5] = (byte) (dwParameter >> 8);
		bDsIoPackage[6] = (byte) (dwParameter >> 16);
		bDsIoPackage[7] = (byte) (dwParameter >> 24);
		
		// package raw data size
		bDsIoPackage[8] = (byte) dwRawDataSize; 
		bDsIoPackage[9] = (byte) (dwRawDataSize >> 8); 
		
		// package header checksum, set zero first
		bDsIoPackage[10] = 0;
		
		// package raw data
		if(dwRawDataSize > 0){
			System.arraycopy(bRawData, 0, bDsIoPackage, 12, dwRawDataSize);
		}
		
		// package header checksum (xor)
		for(int i = 0; i < (12 - 2); i++){
			// Byte 10 is zero when this runs, so it ends as the XOR of the first ten header bytes
			// only.
			bDsIoPackage[10] ^= bDsIoPackage[i];
		}
		
		// package raw data checksum (xor)
		for(int i = 0; i < dwRawDataSize; i++){
			// Byte 11 starts at zero from array creation, so with no data it stays 0.
			bDsIoPackage[11] ^= bDsIoPackage[12 + i];
		}
		
		return bDsIoPackage;
	}
	
	/**
	 * Succeeds only when the link reports writing the whole frame in one call; a short write
	 * returns false without retrying.
	 */
	public static boolean SendPackage(DSIOCommonInterface dsio, int dwCommand, int dwParameter, byte[] bRawData) {
		boolean ret = true;
		
		byte[] bDsIoPackage = GenerateSendPackage(dwCommand, dwParameter, bRawData);
		if(dsio.Write(bDsIoPackage, 0, bDsIoPackage.length) != bDsIoPackage.length){
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Reads until a matching reply arrives, the link closes, a read returns nothing or dwTimeout
	 * ms pass, and dwTimeout also bounds each single read. Returns the reply's data, which may be
	 * an empty array, or null on failure.
	 */
	public static byte[] RecvPackage(DSIOCommonInterface dsio, int dwCommand, int dwParameter, int dwTimeout) {
		byte[] bRawData = null;
		
		byte[] bDsIoPackageHeader = new byte[12];
		long lTimeNeeds = System.currentTimeMillis();
		while (System.currentTimeMillis() - lTimeNeeds < dwTimeout && dsio.IsOpened()) {
			int dwDsIoPackageHeaderSize = 1;
			int dwTempSize = 0;
			
			// package header first byte
			dwTempSize = dsio.Read(bDsIoPackageHeader, 0, dwDsIoPackageHeaderSize, dwTimeout);
			if (dwTempSize <= 0) {
				// read header failed, timeout
				break;
			}
			
			// Bytes are read one at a time until the 0x03 start byte appears, so stray bytes
			// before a frame are skipped.
			if(dwTempSize != dwDsIoPackageHeaderSize || bDsIoPackageHeader[0] != 0x03){
				continue;
			}
			
			// package header remainder
			dwTempSize = dsio.Read(bDsIoPackageHeader, 1, 11, dwTimeout);
			// The second byte may be 0xFF or 0xFE. A short read or any other byte restarts the
			// search for a start byte.
			if (dwTempSize != 11 || (bDsIoPackageHeader[1] != (byte)0xff && bDsIoPackageHeader[1] != (byte) 0xfe)) {
				continue;
			}
			
			int dwRecvCommand = 0, dwRecvParameter = 0, dwRawDataSize = 0;
            dwRecvCommand = (bDsIoPackageHeader[2] & 0xff) + ((bDsIoPackageHeader[3] & 0xff) << 8);
            dwRecvParameter = (bDsIoPackageHeader[4] & 0xff) + ((bDsIoPackageHeader[5] & 0xff) << 8) + ((bDsIoPackageHeader[6] & 0xff) << 16) + ((bDsIoPackageHeader[7] & 0xff) << 24);
            dwRawDataSize = (bDsIoPackageHeader[8] & 0xff) + ((bDsIoPackageHeader[9] & 0xff) << 8);
			
            // Replies for another command or parameter are discarded, and the search starts over.
            if(dwCommand != dwRecvCommand || dwParameter != dwRecvParameter)
            {
            	continue;
            }
            
            // package raw data
            bRawData = new byte[dwRawDataSize];
            
            // package raw data remainder
			dwTempSize = dsio.Read(bRawData, 0, bRawData.length, dwTimeout);
			// A short data read discards the frame, and the search goes on while time remains.
			if (dwTempSize != bRawData.length) {
				bRawData = null;
				continue;
			}
			
			break;
		}
		
		return bRawData;
	}
	
	/**
	 * Input already waiting on the link is skipped first, so earlier bytes are not read as this
	 * reply. Each attempt sends the frame and waits up to dwTimeout; a failed send or empty wait
	 * sleeps 100 ms and tries again, stopping early if the link closes. With zero attempts nothing
	 * is sent and null is returned.
	 */
	public static byte[] SendPackageAndRecvPackage(DSIOCommonInterface dsio, int dwCommand, int dwParameter, byte[] bRawData, int dwTimeout, int dwSendRecvAttempts){
		byte[] bDsIoPackageRawData = null;
		
		dsio.SkipAvailable();
		
		for(int i = 0; i < dwSendRecvAttempts && dsio.IsOpened(); ++i){
			if(SendPackage(dsio, dwCommand, dwParameter, bRawData)){
				bDsIoPackageRawData = RecvPackage(dsio, dwCommand, dwParameter, dwTimeout);
				if(bDsIoPackageRawData != null){
					break;
				}
			}
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return bDsIoPackageRawData;
	}
	
	/**
	 * Sends the ASCII text DEVICE?? with command 0x0020 and returns the reply data as a string in
	 * the default charset. Returns null when no reply arrives or an exception is thrown.
	 */
	public static String CommTest(DSIOCommonInterface dsio, int dwTimeout, int dwAttempts){
		try{
			byte [] btSend = ("DEVICE??").getBytes();
			
			byte[] bDsIoPackageRawData = SendPackageAndRecvPackage(dsio, 0x0020, 0, btSend, dwTimeout, dwAttempts);
			if(bDsIoPackageRawData != null){
				return new String(bDsIoPackageRawData);
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Uses a fixed 1000 ms timeout and 3 attempts, while the other overload takes both as
	 * arguments. After an acknowledged change it sleeps 100 ms before returning true.
	 */
	public static boolean ChangeBaudrate(DSIOCommonInterface dsio, int dwBaudrate){
		try{
			if(SendPackageAndRecvPackage(dsio, 0x002B, dwBaudrate, null, 1000, 3) != null){
				Thread.sleep(100);
				
				return true;
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		return false;
	}
	
	public static boolean ChangeBaudrate(DSIOCommonInterface dsio, int dwBaudrate, int dwTimeout, int dwAttempts) {
		try {
			if (SendPackageAndRecvPackage(dsio, 0x002B, dwBaudrate, null, dwTimeout, dwAttempts) != null) {
				Thread.sleep(100);

				return true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}
	
	public static boolean ClearParameters(DSIOCommonInterface dsio, int dwTimeout,
			int dwAttempts) {
		try {
			if (SendPackageAndRecvPackage(dsio, 0x00FD, 0, null, dwTimeout, dwAttempts) != null) {
				Thread.sleep(100);

				return true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Reads the decimal digits right after the first PaketSize: marker and clamps them to
	 * 256..4096. For example, PaketSize:1024 gives 1024, PaketSize:100 gives 256 and
	 * PaketSize:9999 gives 4096. With no marker, no digits after it, too many digits for an int or
	 * a null response, the default 256 is returned.
	 */
	public static int GetPacketSizeFromCommTestResponse(String commTestResponse){
		int dwPaketSize = 256;
		
		try{
			int dwParameterStartOffset = commTestResponse.indexOf("PaketSize:");
			if(dwParameterStartOffset != -1){
				
				int dwParameterValueStartOffset = dwParameterStartOffset + ("PaketSize:").length();
				
				int dwParameterValueStringSize = 0;
				for (int i = dwParameterValueStartOffset; i < commTestResponse.length(); ++i) {
					if(commTestResponse.charAt(i) >= '0' && commTestResponse.charAt(i) <= '9'){
						++dwParameterValueStringSize;						
					}else{
						break;
					}
				}
				
				dwPaketSize = Integer.parseInt(commTestResponse.substring(dwParameterValueStartOffset, dwParameterValueStartOffset + dwParameterValueStringSize));
				if(dwPaketSize < 256){
					dwPaketSize = 256;
				}
				if(dwPaketSize > 4096){
					dwPaketSize = 4096;
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		return dwPaketSize;
	}
	
	/**
	 * True only when the reply text contains Para_Readable; a null response is caught and gives
	 * false.
	 */
	public static boolean GetParamReadableFromCommTestResponse(String commTestResponse){
		boolean ret = false;
		
		try{
			ret = commTestResponse.contains("Para_Readable");
		}catch(Throwable e){
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public interface OnProgressChangedListener{
		public void onProgressChanged(int maxProgress, int curProgress);
	}
	
	/**
	 * Progress is first reported as 0 of the total, then again after each acknowledged packet.
	 * Each packet carries the parameter dwIndex + dwParameterStartIndex, so 1000 bytes at packet
	 * size 256 go out at offsets 0, 256, 512 and 768, the last holding 232 bytes. The first packet
	 * with no reply stops the loop and makes the result false. Empty data gives true once the
	 * handshake succeeds.
	 */
	public static boolean DownloadData(DSIOCommonInterface dsio, int  dwDownloadDataCommandId, int  dwParameterStartIndex, byte[] bRawData, int  dwPaketSize, int  dwTimeout, int  dwAttempts, OnProgressChangedListener listener) {
		boolean ret = false;
		
		try{
			if(!dsio.IsOpened()){
				return false;
			}
			
			if(listener != null){
				listener.onProgressChanged(bRawData.length, 0);
			}
			
			// The handshake here uses its own 1000 ms timeout and 20 attempts rather than the
			// caller's values.
			String commTestResponse = DSCommProto.CommTest(dsio, 1000, 20);
			if(commTestResponse == null){
				return false;
			}
			
			Log.i(TAG, "DownloadData.commTestResponse: " + commTestResponse);
			
			int dwIndex = 0;
			while(dwIndex < bRawData.length){
				int dwTempPaketSize = Math.min(dwPaketSize, bRawData.length - dwIndex);
				byte[] bRawdataTempPaket = new byte[dwTempPaketSize];
				
				System.arraycopy(bRawData, dwIndex, bRawdataTempPaket, 0, dwTempPaketSize);
				
				if(DSCommProto.SendPackageAndRecvPackage(dsio, dwDownloadDataCommandId, dwIndex + dwParameterStartIndex, bRawdataTempPaket, dwTimeout, dwAttempts) == null){
					break;
				}
				
				dwIndex += dwTempPaketSize;
				if(listener != null){
					listener.onProgressChanged(bRawData.length, dwIndex);
				}
			}
			if(dwIndex == bRawData.length){
				ret = true;
			}else{
				ret = false;
			}
		}catch (Throwable e){
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * The handshake and a 0x002F command with parameter 0 must both be acknowledged before any
	 * data is sent with command 0x002e starting at offset 0.
	 */
	public static boolean DownloadProgram(DSIOCommonInterface dsio, byte[] bRawData, int  dwPaketSize, int  dwTimeout, int  dwAttempts, OnProgressChangedListener listener){
		boolean ret = false;
		
		try{
			if(!dsio.IsOpened()){
				return false;
			}
			
			String commTestResponse = DSCommProto.CommTest(dsio, dwTimeout, dwAttempts);
			if(commTestResponse == null){
				return false;
			}
			
			if(DSCommProto.SendPackageAndRecvPackage(dsio, 0x002F, 0x00000000, null, dwTimeout, dwAttempts) == null){
				return false;
			}
			
			// download data
			ret = DownloadData(dsio, 0x002e, 0, bRawData, dwPaketSize, dwTimeout, dwAttempts, listener);
			
			// The reboot request is sent once and its reply ignored, so the result reflects only
			// the data transfer.
			if(ret){
				// device reboot mode
				DSCommProto.SendPackageAndRecvPackage(dsio, 0x002F, 0xffffffff, null, dwTimeout, 1);
			}
		}catch(Throwable e){
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Runs the same handshake and 0x002F parameter 0 step as DownloadProgram, then sends the
	 * reboot request once. True means the first two steps were acknowledged, whatever the reboot
	 * reply.
	 */
	public static boolean RebootPrinter(DSIOCommonInterface dsio, int  dwTimeout, int  dwAttempts){
		boolean ret = false;
		
		try{
			if(!dsio.IsOpened()){
				return false;
			}
			
			String commTestResponse = DSCommProto.CommTest(dsio, dwTimeout, dwAttempts);
			if(commTestResponse == null){
				return false;
			}
			
			if(DSCommProto.SendPackageAndRecvPackage(dsio, 0x002F, 0x00000000, null, dwTimeout, dwAttempts) == null){
				return false;
			}
			
			// device reboot mode
			DSCommProto.SendPackageAndRecvPackage(dsio, 0x002F, 0xffffffff, null, dwTimeout, 1);
			
			ret = true;
		}catch(Throwable e){
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
}
