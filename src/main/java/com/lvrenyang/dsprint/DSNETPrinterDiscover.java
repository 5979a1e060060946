/*
 * Finds network printers by broadcasting a UDP probe from a background thread and turning each
 * matching 184-byte reply into a DSNETPrinterDevice that is handed to the registered listener.
 * startDiscover launches the thread, which runs discoverNETPrinter in 12-second rounds until
 * stopDiscover sets the cancel flag. Each probe uses a fresh socket and listens for about 100 ms.
 * The two volatile flags are the only state shared between caller and thread, and the thread
 * listener hears when the thread begins and ends.
 */
package com.lvrenyang.dsprint;

import android.content.Context;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Locale;

/**
 * This class <code>DSNETPrinterDiscover</code> allows you to discover network printers in the local network.
 */
public class DSNETPrinterDiscover {

	/**
	 * True from startDiscover until the worker thread leaves its loop; startDiscover reads it to
	 * refuse a second thread.
	 */
	private volatile boolean mIsDiscovering = false;
	/**
	 * Set by stopDiscover and polled by every worker loop, so cancellation takes effect within
	 * about one 100 ms listening window.
	 */
	private volatile boolean mCancelDiscovery = false;
	private static final String TAG = "DSNETPrinterDiscover";
	public interface OnPrinterDiscoveredListener
	{
		void onPrinterDiscovered(DSNETPrinterDevice device);
	}
	
	private OnPrinterDiscoveredListener onPrinterDiscoveredListener = null;
	
	public DSNETPrinterDiscover(Context context)
	{
		mIsDiscovering = false;
		mCancelDiscovery = false;
	}
	
	public void startDiscover()
	{
		// A thread that stopDiscover has cancelled is waited out, so that a new one starts.
		while (mIsDiscovering && mCancelDiscovery)
		{
			try
			{
				Thread.sleep(1);
			}
			catch(Throwable tr)
			{
				Log.e(TAG, tr.toString());
			}
		}
		// A thread that is running and not cancelled is kept, and no second one starts.
		if (mIsDiscovering)
			return;
		mIsDiscovering = true;
		mCancelDiscovery = false;
		
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				onPrinterDiscoverThreadStarted();
				
				// Each discoverNETPrinter pass ends after 12000 ms or on cancel; exceptions are
				// logged so the loop continues.
				while(!mCancelDiscovery)
				{
					try
					{
						discoverNETPrinter(12000);
					}
					catch(Throwable tr)
					{
						Log.e(TAG, tr.toString());
					}
					
					try
					{
						Thread.sleep(10);
					}
					catch(Throwable tr)
					{
						Log.e(TAG, tr.toString());
					}
				}
				// Cleared before the finished callback, so a listener that calls startDiscover
				// from it gets a new thread.
				mIsDiscovering = false;
				
				onPrinterDiscoverThreadFinished();
			}
		}).start();
	}
	
	public void stopDiscover()
	{
		mCancelDiscovery = true;
	}
	
	public boolean isDiscovering()
	{
		return mIsDiscovering;
	}
	
	/**
	 * time is a budget in milliseconds; each iteration sends one broadcast from a new socket,
	 * drains replies, then closes the socket.
	 */
	private void discoverNETPrinter(int time) 
	{
		long t = System.currentTimeMillis();

		while (System.currentTimeMillis() - t < time && !mCancelDiscovery) 
		{
			DatagramSocket mSocket = null;
			try {
				mSocket = new DatagramSocket();
				mSocket.setBroadcast(true);
				mSocket.setReuseAddress(true);
				// With no reply, receive throws after 100 ms, and the inner loop breaks so the
				// next probe is sent.
				mSocket.setSoTimeout(100);
				byte[] sendBuf = new byte[] { 0x45, 0x50, 0x53, 0x4F, 0x4E, 0x51, 0x03, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00 };
				// The broadcast address can be overridden through the system property
				// dsprint.broadcast.
				DatagramPacket dpSend = new DatagramPacket(sendBuf, 14, InetAddress.getByName(System.getProperty("dsprint.broadcast", "255.255.255.255")), 3289);
				mSocket.send(dpSend);

				long s = System.currentTimeMillis();
				while (System.currentTimeMillis() - s < 100 && !mCancelDiscovery) 
				{
					try {
						byte[] receBuf = new byte[1024];
						DatagramPacket dpReceive = new DatagramPacket(receBuf, receBuf.length);
						mSocket.receive(dpReceive);
						if (dpReceive.getLength() == 184 && receBuf[0] == 'E' && receBuf[1] == 'P'
								&& receBuf[2] == 'S' && receBuf[3] == 'O' && receBuf[4] == 'N'
								&& receBuf[5] == 'q') {
							// network name is a zero-terminated string starting at offset 56
							int i = 56;
							// The buffer beyond the reply is zero-filled, so the scan stops by
							// offset 184 at the latest; a terminator at 70 gives a 14-byte name.
							for (; i < 1024; i++) {
								if (receBuf[i] == 0x00)
									break;
							}
							String networkName = new String(receBuf, 56, i < 1024 ? i - 56 : 0);
							byte[] addr = dpReceive.getAddress().getAddress();

							// Masking with 0xFFL maps signed bytes to 0–255, so byte -64 prints as
							// 192.
							String ipaddress = String.format(Locale.CHINA, "%d.%d.%d.%d", addr[0] & 0xFFL,
									addr[1] & 0xFFL, addr[2] & 0xFFL, addr[3] & 0xFFL);
							// Reply bytes 14 to 19 are printed as uppercase hex pairs separated by
							// colons.
							String macaddress = String.format(Locale.CHINA, "%02X:%02X:%02X:%02X:%02X:%02X", receBuf[14] & 0xFFL,
									receBuf[15] & 0xFFL, receBuf[16] & 0xFFL, receBuf[17] & 0xFFL,
									receBuf[18] & 0xFFL, receBuf[19] & 0xFFL);
							onPrinterDiscovered(new DSNETPrinterDevice(networkName, ipaddress, macaddress));
						} else {
							continue;
						}

					} catch (Throwable tr) {
						// A timeout or any receive error ends this listening window.
						break;
					}
				}
			} catch (Throwable tr) {
				// On a socket or send failure the socket is closed, and the next probe follows
				// while time remains.
				if (mSocket != null) {
					CloseSocket(mSocket);
				}
				continue;
			}
			CloseSocket(mSocket);
		}
	}
	
	private static void CloseSocket(DatagramSocket socket)
	{
		if(socket != null)
			try
			{
				socket.close();
			}
			catch(Throwable tr){}
	}
	
	private void onPrinterDiscovered(DSNETPrinterDevice device)
	{
		// Runs on the discovery thread, not the caller's thread.
		if(onPrinterDiscoveredListener != null)
			onPrinterDiscoveredListener.onPrinterDiscovered(device);
	}
	
	public void setOnPrinterDiscoveredListener(OnPrinterDiscoveredListener listener)
	{
		this.onPrinterDiscoveredListener = listener;
	}
	
	//Printer Discover Thread Listener
	public interface OnPrinterDiscoverThreadListener
	{
		void onPrinterDiscoverThreadStarted();
		void onPrinterDiscoverThreadFinished();
	}
	
	private OnPrinterDiscoverThreadListener onPrinterDiscoverThreadListener = null;
	
	private void onPrinterDiscoverThreadStarted()
	{
		if(onPrinterDiscoverThreadListener != null)
			onPrinterDiscoverThreadListener.onPrinterDiscoverThreadStarted();
	}
	
	private void onPrinterDiscoverThreadFinished()
	{
		if(onPrinterDiscoverThreadListener != null)
			onPrinterDiscoverThreadListener.onPrinterDiscoverThreadFinished();
	}
	
	public void setOnPrinterDiscoverThreadListener(OnPrinterDiscoverThreadListener listener)
	{
		this.onPrinterDiscoverThreadListener = listener;
	}
}
