/*
 * Turns numbered pedometer messages into screen updates, changes to shared static state and
 * follow-up Bluetooth writes. Connection events record link state in YHApplication.mState (20 on
 * connect, 21 on disconnect, 10 when ready) and send commands through the service's BLE
 * controller, mostly as 16-byte frames that end in an additive checksum. Most screen work is
 * wrapped in Runnables posted back to this handler, while cases 9 to 18 and 40 act directly. The
 * factory-clear flow needs case 16 to advance SettingActivity.clearDay, with case 17 resending the
 * current day. Cases 4, 7 and 40 share the step goal in TransmitData.setDataGoald.
 */
package com.PelnoTia.lib.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PelnoTia.lib.bluetooth.TransmitData;
import com.PelnoTia.lib.bluetooth.YHService;
import com.PelnoTia.ui.activity.SettingActivity;
import com.PelnoTia.ui.view.HomeRoundView;
import com.PelnoTia.ui.view.RoundView;
import com.YHPedoMeterImFit.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class YHHandler extends Handler{
	private static final String TAG="YHHandler";
	private Context context;
	/**
	 * Both layouts are static and only read here: case 7 fills the goal field of
	 * mGoaldLinearLayout and case 8 fills the user form of mUserInfoLinearLayout, and each case
	 * leaves the screen untouched while its layout is null.
	 */
	public static LinearLayout mGoaldLinearLayout, mUserInfoLinearLayout;
	/**
	 * The no-argument Handler constructor binds to the Looper of the creating thread, so every
	 * post() below runs there; context is used only for string resources and the "DateTime"
	 * preferences.
	 */
	public YHHandler(Context context){
		this.context = context;
	}
	/***
     *        处理Msg接受的数据信息
     */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what){
			case 1: // HRP_CONNECT_MSG
				Bundle mData = msg.getData();
                // The address arrives as a string under EXTRA_DEVICE and is resolved through the
                // default adapter, unlike case 5, which receives the device itself as a
                // Parcelable.
                String mAddress = mData.getString(BluetoothDevice.EXTRA_DEVICE);
                BluetoothDevice mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress);
                
                if (mDevice != null) {
                	YHApplication.mDevice = mDevice;
                	
            	}
                Log.d(TAG, "mHandler.HRP_CONNECT_MSG");
                // A posted Runnable runs only after handleMessage returns, so the state change to
                // 20 and the button label come after the 200 ms sleep and the command write below,
                // not before them.
                post(new Runnable() {
                	@Override
					public void run() {
						System.out.println("YHService.HRP_CONNECT_MSG===========");
						YHApplication.mState = 20;
						YHApplication.connectBt.setText(context.getResources().getString(R.string.bluetooth_disconnected));
					}
                });
                // The start command is sent only when isStart is set and the service exists;
                // otherwise the connection is recorded without writing anything to the device.
                if (YHApplication.isStart && YHApplication.getInstance().mService != null) {
                	byte checkSum;
                	
					// Frame layout: 16 bytes, byte 0 the command, the middle bytes the payload,
					// byte 15 the checksum.
					final byte[] cmd = new byte[16];
        			int i;
        			cmd[0] = 72;
        			// last byte is the sum of all preceding bytes
        			for(i = 0, checkSum = cmd[0];i < (cmd.length - 1);i++)
        			{
        				// The loop runs i from 0 to 14 and so adds cmd[1] through cmd[15]; cmd[15]
        				// is still zero when read, and the byte cast keeps the sum modulo 256.
        				// With only cmd[0] set to 72, the checksum stays 72.
        				checkSum = (byte) (checkSum + cmd[i + 1]);
        			}
        			cmd[(cmd.length-1)] = (byte) (checkSum & 0xFF);
                    try {
						// The sleep blocks this handler's thread for 200 ms before the write,
						// which also holds back every queued message and posted Runnable,
						// including the one above.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    
					Log.e("=====", "指令开始");
					YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, cmd);
				}
				break;
			case 2: // HRP_DISCONNECT_MSG
				Log.d(TAG, "mHandler.HRP_DISCONNECT_MSG");
				post(new Runnable() {
					@Override
					public void run() {
						// State 21 and a cleared isSync mark the link as down; with isSync false,
						// case 6 will not show its sync-complete toast later.
						YHApplication.mState = 21;
						YHApplication.isSync = false;
						Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.bluetooth_connectionfail), Toast.LENGTH_SHORT).show();											
						YHApplication.closeLoadingProgress();
						YHApplication.mDevice = null;						
						if (YHApplication.connectBt != null) {
							System.out.println("YHService.HRP_DISCONNECT_MSG===========");
							YHApplication.connectBt.setText(context.getResources().getString(R.string.connected));												}
						// Stopping the sync thread is wrapped so an exception there is only
						// printed instead of escaping the Runnable.
						try {
							ResolveData.syncThreadStop();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				break;
			case 3: // HRP_READY_MSG
				Log.d(TAG, "mHandler.HRP_READY_MSG");
				post(new Runnable() {
					@Override
					public void run() {
						System.out.println("YHService.HRP_READY_MSG=======================");
						
						if (YHApplication.getInstance().mService != null) {
							// On readiness a single int value of 75 is written through the int
							// overload instead of a checksummed 16-byte frame; state 10 is set
							// afterwards.
							YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, 75);
						}
						YHApplication.mState = 10;
						Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.already_connected), Toast.LENGTH_SHORT).show();
						if (YHApplication.mDevice != null) {
					        String devString = YHApplication.mDevice.getAddress(); 
							// The address is persisted only when it differs, ignoring case, from
							// deviceAddrass; a new device also rewrites the stored "date" entry to
							// a fixed value, and the update toast appears only on that change.
							if  (!YHApplication.deviceAddrass.equalsIgnoreCase(devString)) {
								
								SaveDataBase.saveUserInfo(YHApplication.getInstance(), "bluetooth_device", devString);					
								YHApplication.deviceAddrass=devString;
								Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.bluetooth_updateData), Toast.LENGTH_SHORT).show();
								SaveDataBase.saveUserInfo(YHApplication.getInstance(), "date", "2013-07-14");
								Log.v(TAG, "deviceAddrass == "+devString+"  deviceName == "+YHApplication.mDevice.getName());
							}
						}
					}
				});
				break;
			case 4: // HRP_VALUE_MSG
				Log.v(TAG,"mHandler.HRP_VALUE_MSG");
				final ArrayList<String> homeTimes = msg.getData().getStringArrayList("HOME_TIMES");
				// Only a list of exactly four entries is handled: steps, calories, distance and
				// active minutes, in that order; any other size drops the message.
				if (homeTimes.size() == 4) {
					post(new Runnable() {
						@Override
						public void run() {
							TextView stepText = YHApplication.dataLayout.findViewById(R.id.textView2);
							TextView caloriText = YHApplication.dataLayout.findViewById(R.id.textView4);
							TextView distanceText = YHApplication.dataLayout.findViewById(R.id.textView6);
							TextView timeText = YHApplication.dataLayout.findViewById(R.id.textView8);
							if (homeTimes != null && homeTimes.size() >= 3) {
								// Each field sits in its own try, so a value that fails to parse
								// is logged and the other fields still update.
								try {
									if (homeTimes.size() != 4) {
										return;
									}
									if (homeTimes.get(0) != null) {
										stepText.setText(homeTimes.get(0));
									}
								} catch (Exception e) {
									Log.e(TAG, e.toString());
								}
								try {
									if (homeTimes.size() != 4) {
										return;
									}
									if (homeTimes.get(1) != null) {
										DecimalFormat df = new DecimalFormat("#.#");
										// Calories arrive in hundredths and are shown with at most
										// one decimal: "1234" becomes 12.34 and then "12.3".
										caloriText.setText(df.format(Float.valueOf(homeTimes.get(1))/100));
									}
								} catch (Exception e) {
									Log.e(TAG, e.toString());
								}
								try {
									if (homeTimes.size() != 4) {
										return;
									}
									if (homeTimes.get(2) != null) {
										// Dividing by 1000 and multiplying by 1000 leaves the
										// value unchanged; it is rounded and divided by 100.0, so
										// "1234" shows as 12.34.
										distanceText.setText(String.valueOf(Math.round(Float.valueOf(homeTimes.get(2))/1000*1000)/100.0).trim());
									}
								} catch (Exception e) {
									Log.e(TAG, e.toString());
								}
								try {
									if (homeTimes.size() != 4) {
										return;
									}
									if (homeTimes.get(3) != null) {
										// The last entry is total minutes, split into zero-padded
										// hours and minutes: 75 becomes "01:15" and 605 becomes
										// "10:05".
										String hours = String.valueOf(Integer.valueOf(homeTimes.get(3)) / 60);
										String minutes = String.valueOf(Integer.valueOf(homeTimes.get(3)) % 60);
										if (hours.length() == 1) {
											hours = "0" + hours;
										}
										if (minutes.length() == 1) {
											minutes = "0" + minutes;
										}
										timeText.setText(hours + ":" + minutes);
									}
								} catch (Exception e) {
									Log.e(TAG, e.toString());
								}
								System.out.println("YHService.HRP_VALUE_MSG——画圆===============================");
								if (homeTimes.size() == 4) {
									int steps = Integer.valueOf(homeTimes.get(0));
									// A goal of 0 is replaced by 10000 and stored back, so the
									// division below cannot be by zero.
									if (TransmitData.setDataGoald == 0) {
										TransmitData.setDataGoald = 10000;
									}
									
									// Integer percentage of the goal: 2500 steps against 10000
									// gives 25, and 12000 gives 120.
									YHApplication.goaldData = (steps * 100) / TransmitData.setDataGoald;
									
									// The ring is redrawn only when steps exceed the last drawn
									// count by more than 10. With 500 drawn, 510 is skipped and
									// 511 draws. cursorSteps moves only then.
									if (steps > YHApplication.cursorSteps+10) {
										
										YHApplication.cursorSteps = steps;
										// A percentage of 0 draws nothing, 1 to 100 draws that
										// value and anything above 100 draws a full 100. Each draw
										// adds a new HomeRoundView to dataGoaldLayout, and the two
										// inner branches differ only in clearing firstRound.
										if (YHApplication.goaldData != 0 && YHApplication.goaldData <= 100) {
											if (YHApplication.firstRound) {
												RoundView mRoundView = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout, 1, YHApplication.goaldData);	
												YHApplication.firstRound = false;
												YHApplication.dataGoaldLayout.addView(mRoundView);
											}else {	
												RoundView mRoundView = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout, 1, YHApplication.goaldData);	
												YHApplication.dataGoaldLayout.addView(mRoundView);
											}
										}else if (YHApplication.goaldData > 100) {
											RoundView mRoundView = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout, 1, 100);	
											YHApplication.dataGoaldLayout.addView(mRoundView);
										}
									}
								}
								
							}							
						}
					});
				}
				break;
			case 5:
				Bundle data = msg.getData();
				final BluetoothDevice device = data.getParcelable(BluetoothDevice.EXTRA_DEVICE);
				final int foundDevice = data.getInt("NO_FOUND");
				// Scanning stops and the connection starts on this handler's thread before the
				// Runnable runs; the device is looked up again by address through the default
				// adapter for the connect call.
				YHApplication.yhDevice = device.getAddress();
				Log.v(TAG,"Device == "+YHApplication.yhDevice);
				YHApplication.getInstance().mService.mBleController.scan(false);
				YHApplication.mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getAddress());
				YHApplication.getInstance().mService.mBleController.connect(YHApplication.mDevice, false);
                post(new Runnable() {
					
					@Override
					public void run() {
						
						boolean listed = false;
						// deviceList is deduplicated by address, so repeated results for one
						// device add it once.
						for (BluetoothDevice mDevice : YHApplication.deviceList) {
							if (mDevice.getAddress().equals(device.getAddress())) {
								listed = true;
								break;
							}
						}
						if (!listed) {
							YHApplication.deviceList.add(device);
						}
						
                		// A NO_FOUND value of 0, which is also what getInt returns when the key is
                		// absent, shows the no-devices toast; the device above is still connected
                		// and listed.
                		if (foundDevice == 0) {
							Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.no_ble_devices), Toast.LENGTH_SHORT).show();								    
						}
					}
				});
                
				break;
			case 6:
				
				Bundle homeGoald = msg.getData();
				final int goaldDatas = homeGoald.getInt("HOME_GOALD",0);
				post(new Runnable() {
					@Override
					public void run() {
						try {
							// Values 101 to 199 mark a finished sync: the loading dialog closes
							// and today's date, as yyyy-MM-dd, is saved under "user_time" in the
							// "DateTime" preferences. Values of 100 or below, and exactly 200, do
							// nothing.
							if (goaldDatas>100&&goaldDatas<200) {
								
								YHApplication.closeLoadingProgress();
								
								Calendar calendar = Calendar.getInstance();																
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
								String time = df.format(calendar.getTime());
								String[] timeArray = time.split("-");
								SharedPreferences sharePrefer = context.getSharedPreferences("DateTime", Context.MODE_PRIVATE);
								sharePrefer.edit().putString("user_time", time).commit();
								// This completion toast shows once, because isSync is cleared
								// here; the branch for values above 200 shows its toast on every
								// such message and leaves isSync set.
								if (YHApplication.isSync) {
									YHApplication.isSync = false;
									// The yyyy-MM-dd string is split on "-" into year, month and
									// day, which are joined with dots and the localized month and
									// day strings.
									Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.bluetooth_updateDataNow)+":"+timeArray[0]+"."+timeArray[1]+"."+context.getResources().getString(R.string.month)+timeArray[2]+context.getResources().getString(R.string.day), Toast.LENGTH_SHORT).show();
								}
							}else if (goaldDatas>200) {
								if (YHApplication.isSync) {
									Toast.makeText(YHApplication.getInstance(), context.getResources().getString(R.string.bluetooth_updateDataNow)+":"+YHApplication.dateStr, Toast.LENGTH_SHORT).show();
								}
							}
							
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
					}
				});
				break;
			case 7:
				Bundle setting = msg.getData();
				final ArrayList<String> dataGoaldArray = setting.getStringArrayList("SETTING_GOALD");
				post(new Runnable() {
					
					@Override
					public void run() {
						// Only the first entry is used, as the step goal; it replaces
						// TransmitData.setDataGoald, which cases 4 and 40 divide by.
						if (dataGoaldArray!=null&&dataGoaldArray.size()!=0&&dataGoaldArray.get(0)!=null) {
							TransmitData.setDataGoald = Integer.valueOf(dataGoaldArray.get(0));
							if (mGoaldLinearLayout!=null) {				
								EditText goaldEditText = mGoaldLinearLayout.findViewById(R.id.goald_textView);
								goaldEditText.setText(dataGoaldArray.get(0));
							}
						}
					}
				});
				break;
			case 8:
				Bundle userInfo = msg.getData();
				final String[] dataUserInfoArray = userInfo.getStringArray("GET_USER_INFO");
				
				post(new Runnable() {
					
					@Override
					public void run() {
						// Index 0 is the sex flag (0 selects the female-pressed drawables), 1 is
						// age, 2 height, 3 weight and 4 length. At least six entries are required.
						// The form is only filled while mUserInfoLinearLayout is set.
						if (dataUserInfoArray!=null&&dataUserInfoArray.length>5&&mUserInfoLinearLayout!=null) {
							EditText etHeight = mUserInfoLinearLayout.findViewById(R.id.height_editText);
							EditText etWeight = mUserInfoLinearLayout.findViewById(R.id.weight_editText);
							EditText etLength = mUserInfoLinearLayout.findViewById(R.id.length_editText);
							EditText etAge = mUserInfoLinearLayout.findViewById(R.id.age_editText);
							Button maleBt = mUserInfoLinearLayout.findViewById(R.id.setting_male_bt);
							Button femaleBt = mUserInfoLinearLayout.findViewById(R.id.setting_female_bt);
							// Each field update is guarded separately, so one failure leaves the
							// others filled; the sex flag at index 0 is parsed outside these
							// guards.
							try {
								if (dataUserInfoArray[2]!=null) {
									etHeight.setText(dataUserInfoArray[2]);
								}							
							} catch (Exception e) {
								Log.e(TAG, e.toString());
							}
							try {
								if (dataUserInfoArray[3]!=null) {
									etWeight.setText(dataUserInfoArray[3]);
								}
								
							} catch (Exception e) {
								Log.e(TAG, e.toString());
							}
							try {
								if (dataUserInfoArray[4]!=null) {
									etLength.setText(dataUserInfoArray[4]);
								}							
							} catch (Exception e) {
								Log.e(TAG, e.toString());
							}
							try {
								if (dataUserInfoArray[1]!=null) {
									etAge.setText(dataUserInfoArray[1]);
								}
								
							} catch (Exception e) {
								Log.e(TAG, e.toString());
							}
							if (Integer.valueOf(dataUserInfoArray[0]) == 0) {
								maleBt.setBackgroundResource(R.drawable.setting_male);
								femaleBt.setBackgroundResource(R.drawable.female_pressed);
							}else{
								maleBt.setBackgroundResource(R.drawable.male_pressed);
								femaleBt.setBackgroundResource(R.drawable.setting_female);
							}							
						}
					}
				});
				
				break;
			case 9:
				// Cases 9 to 14 and case 18 only confirm a finished setting with a long toast,
				// shown directly on this handler's thread rather than posted.
				Toast.makeText(YHApplication.getInstance(),YHApplication.getInstance().getResources().getString(R.string.save_informationSuccess),Toast.LENGTH_LONG).show();
				break;
				
			case 10:
				Toast.makeText(YHApplication.getInstance(),YHApplication.getInstance().getResources().getString(R.string.set_timeSuccess),Toast.LENGTH_LONG).show();
				break;
				
			case 11:
				Toast.makeText(YHApplication.getInstance(),YHApplication.getInstance().getResources().getString(R.string.set_nameSuccess),Toast.LENGTH_LONG).show();
				break;
				
			case 12:
				Toast.makeText(YHApplication.getInstance(),YHApplication.getInstance().getResources().getString(R.string.set_stepSuccess),Toast.LENGTH_LONG).show();
				break;
				
			case 13:
				Toast.makeText(YHApplication.getInstance(),YHApplication.getInstance().getResources().getString(R.string.set_remindSuccess),Toast.LENGTH_LONG).show();
				break;
				
			case 14:
				Toast.makeText(YHApplication.getInstance(),YHApplication.getInstance().getResources().getString(R.string.set_clockSuccess),Toast.LENGTH_LONG).show();
				break;
				
			case 16:
				// Each message advances clearDay by one, and while it stays at 29 or below, a
				// clear command for that day number is sent. Reaching 30 resets it to 0 and shows
				// the factory-reset toast. Any value above 29 returns without sending.
				SettingActivity.clearDay++;
				Log.d("======", "YHHandler = "+SettingActivity.clearDay);
				if (SettingActivity.clearDay > 29) {
					if (SettingActivity.clearDay == 30) {
						SettingActivity.clearDay = 0;
						Toast.makeText(YHApplication.getInstance(),YHApplication.getInstance().getResources().getString(R.string.set_factorySuccess),Toast.LENGTH_LONG).show();

					}
					return;
				}
				final byte[] cmdClearDay = new byte[16];
    			// i and checkSum are declared here but stay in scope for case 17, since all cases
    			// share the switch block; each loop assigns them before use.
    			int i;
    			byte checkSum;
    			cmdClearDay[0] = 4;
    			cmdClearDay[1] = (byte) SettingActivity.clearDay;
    			for(i = 0, checkSum = cmdClearDay[0];i < (cmdClearDay.length - 1);i++)
    			{
    				// With clearDay 5 the frame is 4, 5, then zeros, and the checksum is 4 + 5 =
    				// 9.
    				checkSum = (byte) (checkSum + cmdClearDay[i + 1]);
    			}
    			cmdClearDay[(cmdClearDay.length-1)] = (byte) (checkSum & 0xFF);
				if (YHApplication.getInstance().mService != null) {
					YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, cmdClearDay);
				}
				break;
			case 17: // YH_SET_CLEAR_DATA2
				Log.e("======", "YHHandler YH_SET_CLEAR_DATA2 = "+SettingActivity.clearDay);
				// Unlike case 16, this resends the current clearDay without advancing it, and does
				// nothing once the value is above 29.
				if (SettingActivity.clearDay > 29) {
					return;
				}
				final byte[] cmdClearDay2 = new byte[16];
    			cmdClearDay2[0] = 4;
    			cmdClearDay2[1] = (byte) SettingActivity.clearDay;
    			for(i = 0, checkSum = cmdClearDay2[0];i < (cmdClearDay2.length - 1);i++)
    			{
    				checkSum = (byte) (checkSum + cmdClearDay2[i + 1]);
    			}
    			cmdClearDay2[(cmdClearDay2.length-1)] = (byte) (checkSum & 0xFF);
    			if (YHApplication.getInstance().mService != null) {
    				YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, cmdClearDay2);
				}
				break;
				
			case 18:
				Toast.makeText(YHApplication.getInstance(),YHApplication.getInstance().getResources().getString(R.string.set_factorySuccess),Toast.LENGTH_LONG).show();
				break;
				
			case 40:
				// Same display as case 4, but it runs directly on this handler's thread with the
				// list key HOME_TIMES1. Three entries are enough to enter, and a missing fourth is
				// caught and logged in the time block.
				ArrayList<String> homeDatas = msg.getData().getStringArrayList("HOME_TIMES1");
				System.out.println("==================================");
				TextView stepText = YHApplication.dataLayout.findViewById(R.id.textView2);
				TextView caloriText = YHApplication.dataLayout.findViewById(R.id.textView4);
				TextView distanceText = YHApplication.dataLayout.findViewById(R.id.textView6);
				TextView timeText = YHApplication.dataLayout.findViewById(R.id.textView8);
				if (homeDatas!=null&&homeDatas.size()>=3) {
					try {
						if (homeDatas.get(0)!=null) {
							System.out.println("有来过这里吗？"+homeDatas.get(0));
							stepText.setText(homeDatas.get(0));
						}					
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
					try {
						if (homeDatas.get(1)!=null) {
							DecimalFormat df = new DecimalFormat("#.#");
							caloriText.setText(df.format(Float.valueOf(homeDatas.get(1))/100));
							System.out.println("有来过这里吗？"+df.format(Float.valueOf(homeDatas.get(1))/100));
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
					try {
						if (homeDatas.get(2)!=null) {
							System.out.println("有来过这里吗？"+String.valueOf(Math.round(Float.valueOf(homeDatas.get(2))/1000*1000)/100.0).trim());
							distanceText.setText(String.valueOf(Math.round(Float.valueOf(homeDatas.get(2))/1000*1000)/100.0).trim());
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
					try {
						if (homeDatas.get(3)!=null) {
							String hours = String.valueOf(Integer.valueOf(homeDatas.get(3)) / 60);
							String minutes = String.valueOf(Integer.valueOf(homeDatas.get(3)) % 60);
							if (hours.length() == 1) {
								hours = "0" + hours;
							}
							if (minutes.length() == 1) {
								minutes = "0" + minutes;
							}
							timeText.setText(hours + ":" + minutes);
							System.out.println("有来过这里吗？"+hours + ":" + minutes);
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
					int steps = Integer.valueOf(homeDatas.get(0));
					if (TransmitData.setDataGoald == 0) {
						TransmitData.setDataGoald = 10000;
					}
					
					YHApplication.goaldData = (steps * 100) / TransmitData.setDataGoald;
						
					// Here cursorSteps is always updated and there is no 10-step threshold, so
					// every such message draws a ring once the percentage reaches 1; the
					// percentage rules match case 4.
					YHApplication.cursorSteps = steps;
					if (YHApplication.goaldData != 0 && YHApplication.goaldData <= 100) {
						if (YHApplication.firstRound) {
							RoundView mRoundView = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout, 1, YHApplication.goaldData);	
							YHApplication.firstRound = false;
							YHApplication.dataGoaldLayout.addView(mRoundView);
						}else {	
							RoundView mRoundView = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout, 1, YHApplication.goaldData);	
							YHApplication.dataGoaldLayout.addView(mRoundView);
						}
					}else if (YHApplication.goaldData > 100)  {
						RoundView mRoundView = new HomeRoundView(YHApplication.getInstance(), null, YHApplication.dataGoaldLayout, 1, 100);	
						YHApplication.dataGoaldLayout.addView(mRoundView);
					}	
					
				}		
				// After the display update, a single int value of 9 is written whenever the
				// service exists, including when the list was null or short.
				if (YHApplication.getInstance().mService != null) {
					YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, 9);
				}
				break;	
				
			default:
				// Unlisted codes, such as 15, go to the base Handler.
				super.handleMessage(msg);
		}
	}
	
}
