/*
 * Base for BLE controllers. It holds the owning YHService, the current device and shared state,
 * and declares the connection, scan, notification and write operations that subclasses implement.
 * Its concrete helpers format bytes as hex, parse advertising data to decide whether a scanned
 * device is in broadcast mode, test bit 0 of a flags byte, and send intents through the service.
 */
package com.PelnoTia.lib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class BleController {

	protected YHService mBleService;  
	protected BluetoothDevice mDevice;
	protected ArrayList<BluetoothDevice> mDevices;
    protected int mQuantity;
	
    protected boolean mIsAutoConnect;
	protected ArrayList<Byte> mCache;
	protected int mChecksum;
	protected Handler mHandlerSetting ;
	 public static final int FIRST_BITMASK = 0x01; 
	/**
	 * Advertising-data type 0x01 is the Flags field; mask 0x03 covers its LE Limited and LE
	 * General Discoverable bits.
	 */
	public static final int ADV_DATA_FLAG                       = 0x0001;
	public static final int LIMITED_AND_GENERAL_DISC_MASK       = 0x0003;
    
	protected boolean isForceDisconnect=false;
	
	public BleController(YHService bleService) {
		mBleService = bleService;
	}

	

	public abstract void connect(BluetoothDevice device, boolean autoConnect);

	public abstract void disconnect(BluetoothDevice device);

	public abstract void close();

	public abstract void scan(boolean start);

	public abstract void removeBond(BluetoothDevice device);

	public abstract boolean isBLEDevice(BluetoothDevice device);

	public abstract List<BluetoothDevice> getConnectedDevices();

	public abstract void discoverServices();

	public abstract void autoconnect(int status);

	public int getQuantity() {
		return mQuantity;
	}

	

	public void setHandlerSetting(Handler handlerSetting) {
		this.mHandlerSetting = handlerSetting;
	}
	
	public abstract void disableNotification(UUID service ,UUID charac,BluetoothDevice mDevice);
	public abstract void writeDataToPedometer(UUID service,UUID charac, byte[] data);
	public abstract void ableYHNotification(UUID service,UUID charac);
	public abstract void writeDataToPedometer(UUID service,UUID charac, int data);
	public abstract void writeSomedayData(UUID service,UUID charac,BluetoothDevice mDevice, byte dataFormat,byte Date);
	public abstract void readCharac(UUID service,UUID charac);
	/**
	 * Null or empty input returns null. Each byte is masked to 0..255 and padded to two lowercase
	 * hex digits, so {0x0A, (byte) 0xFF} gives "0aff".
	 */
	protected String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}
	/**
	 * Walks the advertising structures, each a length octet followed by that many octets starting
	 * with the type. Only the first Flags structure decides: [02 01 06] has 0x06 & 0x03 = 0x02, so
	 * the device is discoverable and the result is false, while [02 01 04] gives 0 and returns
	 * true. No Flags structure, or a length of zero, gives false.
	 */
	public boolean checkIfBroadcastMode(byte[] mRecord)
	{
		int mCounter=0;
		
		while (mCounter < mRecord.length - 2) // we need at least 3 total octet
		{
			// Masking with 0xFF keeps lengths above 127 positive.
			int len = mRecord[mCounter++] & 0xFF; // recordLength octet consider its included
			if (len == 0) 
				break;
			int codeIndicator = mRecord[mCounter++]; // second octet is an indicator code
    		switch(codeIndicator)
    		{
	    		case ADV_DATA_FLAG:
	    			
	    			if (len >= 2) 			// one octet flag + indicator 
	    			{
	    				byte flag = mRecord[mCounter++];
	    				//discoverable bits set
	    				if((flag & LIMITED_AND_GENERAL_DISC_MASK) > 0)
	    					return false;
	    				
	    				//Broadcast_Mode is set
	    				return true;
	    				
	    			}
	    			else if (len == 1) 		// only indicator request, no data octet present
	    				continue;	 		// continue outer while loop
	    			break;
	    		
    		}    // end of switch
    		// Skips the data octets of a structure of any other type; the type octet has already
    		// been consumed.
    		mCounter += len - 1; // forward with offset "length" minus the already counted indicator
    	}
		
		return false;
	}
	/**
	 * Tests bit 0 only: flags 0x16 gives false and 0x17 gives true.
	 */
	protected boolean isHeartRateInUINT16(byte flags)
	{
		/** Returns whether the heart rate format is UINT8 or UINT16 */
		return ((flags & FIRST_BITMASK ) != 0);
	}

	/**
	 * With a null bundle the intent carries only its action.
	 */
	public void sendBroadCast(String action, Bundle bundle) {
		 Intent i = new Intent(action);
		if(bundle!=null){
			i.putExtras(bundle);
		}
		this.mBleService.sendBroadcast(i);
	}
}
