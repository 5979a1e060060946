/*
 * Connects a TCP socket to a host and port within a connect timeout, wraps its streams, and starts
 * the parent's read thread once connected. BaseRead polls only the bytes already buffered, copies
 * them into the caller's array and logs them as hex; Write pushes the whole range to the output
 * stream. A non-null clientSocket is the whole opened state, so BaseClose clearing it is what
 * makes IsOpened, BaseRead and Write report closed.
 */
package com.lvrenyang.dsio;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

public class DSTCPClientIO extends DSIO {
	private final static String TAG = "DSTCPClientIO";
	
	private Socket clientSocket = null;
	private DataOutputStream os = null;
	private DataInputStream is = null;
	
	public synchronized boolean Open(String dest_ip, int dest_port, int timeout_millis){
		try{
			// Opening twice is refused: the exception goes to the outer catch and Open returns
			// true only because the first connection is still up.
			if(IsOpened()) throw new Exception("Alerady Opened");
			if((null == dest_ip))
				throw new Exception("Invalid Parameters. dest_ip can't be null.");
			
			try{
				clientSocket = new Socket();
				clientSocket.connect(new InetSocketAddress(dest_ip, dest_port), timeout_millis);
				os = new DataOutputStream(clientSocket.getOutputStream());
				is = new DataInputStream(clientSocket.getInputStream());
			}catch(Throwable t){
				Log.e(TAG, t.toString());
				// A failed connect or stream setup closes the half-made socket and nulls it, so
				// the check below sees it as not opened and Open returns false.
				BaseClose();
			}
			
			if(IsOpened()){
				// Set before the read thread starts, since that thread belongs to the parent and
				// may use this size.
				nReadPacketSize = 1024;
				StartReadThread();
			}
		}catch(Throwable t){
			Log.e(TAG, t.toString());
		}
		
		return IsOpened();
	}
	
	public boolean IsOpened(){
		return null != clientSocket;
	}
	
	public synchronized void BaseClose(){
		if(null != clientSocket){
			try {
				clientSocket.close();
			} catch (Throwable e) {
				Log.e(TAG, e.toString());
			}
			// Streams are dropped with the socket so nothing can use the closed socket's streams
			// afterwards.
			clientSocket = null;
			is = null;
			os = null;
			Log.i(TAG, "Closed");
		}
	}
	
	public int BaseRead(byte[] buffer, int arrayoffset, int length, int timeout_millis){
		if(!IsOpened()) return -1;
		
		try{	
			int nReadBytes = 0;
				
			// Never blocks: with nothing buffered it returns 0, and timeout_millis is not used.
			// With 300 bytes available and length 1024, a 300-byte array is read.
			int available = is.available();
			if(available > 0){
				byte[] bytes = new byte[Math.min(available, length)];
				nReadBytes = is.read(bytes);
				if(nReadBytes > 0){
					System.arraycopy(bytes, 0, buffer, arrayoffset, nReadBytes);
					String str = "Recv: ";
					for(int i=0;i<nReadBytes;i++)str+=String.format(Locale.CHINA, "%02X ", 0xff & buffer[arrayoffset+i]);
					Log.i(TAG, str);
				}
			}
			
			return nReadBytes;
		} catch (Throwable t) {
			Log.e(TAG, t.toString());
			return -1;
		}
	}
	
	public int Write(byte[] buffer, int arrayoffset, int length){
		if (!IsOpened())
			return -1;

		int nBytesWritten = 0;
		try {
			os.write(buffer, arrayoffset, length);
			// OutputStream.write either writes the whole range or throws, so success counts the
			// full length.
			nBytesWritten = length;
		} catch (Throwable e) {
			Log.e(TAG, e.toString());
			nBytesWritten = -1;
		}

		return nBytesWritten;
	}
	
	public Socket GetSocket(){
		return clientSocket;
	}
	
}
