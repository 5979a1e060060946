/*
 * Binds a UDP socket to a local address and port and remembers a destination that each Write sends
 * one datagram to. BaseRead blocks for a single datagram up to the given timeout and writes it
 * straight into the caller's array. Open must run first: it sets the destination fields Write
 * uses, and a null clientSocket means closed for every method.
 */
package com.lvrenyang.dsio;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Locale;

public class DSUDPClientIO extends DSIO{
	private final static String TAG = "DSUDPClientIO";
	private DatagramSocket clientSocket = null;
	private String local_ip;
	private int local_port;
	private String dest_ip;
	private int dest_port;
	
	public synchronized boolean Open(String local_ip, int local_port, String dest_ip, int dest_port){
		try{
			if(IsOpened()) throw new Exception("Alerady Opened");
			if((null == local_ip))
				throw new Exception("Invalid Parameters. local_ip can't be null.");
			if((null == dest_ip))
				throw new Exception("Invalid Parameters. dest_ip can't be null.");
			
			this.local_ip = local_ip;
			this.local_port = local_port;
			this.dest_ip = dest_ip;
			this.dest_port = dest_port;
			
			// A bind failure throws here, leaving clientSocket null so Open returns false.
			clientSocket = new DatagramSocket(local_port, InetAddress.getByName(local_ip));
			
			if(IsOpened()){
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
		try{
			if(null != clientSocket){
				clientSocket.close();
				clientSocket = null;
			}
		}catch(Throwable t){
			Log.e(TAG, t.toString());
		}
	}
	
	public int BaseRead(byte[] buffer, int arrayoffset, int length, int timeout_millis){
		if(!IsOpened()) return -1;
		
		try{
			// The packet wraps the caller's array, so data lands at arrayoffset without a copy; a
			// datagram longer than length is cut to length.
			DatagramPacket dp = new DatagramPacket(buffer, arrayoffset, length);
			
			// Set on every call because the timeout can differ per read; 0 means wait with no
			// limit.
			clientSocket.setSoTimeout(timeout_millis);
			clientSocket.receive(dp);
			
			int nReadBytes = dp.getLength();
			if(nReadBytes > 0){
				String str = "Recv: ";
				for(int i=0;i<nReadBytes;i++)str+=String.format(Locale.CHINA, "%02X ", 0xff & buffer[arrayoffset+i]);
				Log.i(TAG, str);
			}
			return nReadBytes;
		} catch (Throwable t) {
			Log.e(TAG, t.toString());
			// Any failure, a receive timeout included, is reported as 0 bytes, while -1 only means
			// not opened.
			return 0;
		}
	}
	
	public int Write(byte[] buffer, int arrayoffset, int length){
		if(!IsOpened()) return -1;
		
		try{
			// The destination name is resolved again on every send.
			DatagramPacket dp = new DatagramPacket(buffer, arrayoffset, length, InetAddress.getByName(dest_ip), dest_port);
			clientSocket.send(dp);
			return length;
		} catch(Throwable t){
			Log.e(TAG, t.toString());
			return -1;
		}
	}
}
