/*
 * Drives the pedometer home screen: it starts and binds YHService, listens for bond and adapter
 * state changes, and routes four buttons to settings, connect or disconnect of the saved device,
 * start or stop of step counting, and a history sync. Most state lives in static fields of
 * YHApplication (connection state, device, service, views), so other screens and the service read
 * and change the same values. A sync clears stored rows, works out how many days (0 to 29) to
 * request, starts ResolveData's sync thread and arms a 115-second timer. When that timer fires,
 * its check either closes the progress overlay or requests again and rearms.
 */
package com.PelnoTia.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PelnoTia.lib.bluetooth.YHService;
import com.PelnoTia.lib.tools.ResolveData;
import com.PelnoTia.lib.tools.SaveDataBase;
import com.PelnoTia.lib.tools.YHApplication;
import com.PelnoTia.lib.tools.YHBroadcastReceiver;
import com.PelnoTia.lib.tools.YHHandler;
import com.PelnoTia.ui.calendar.CalendarUtil;
import com.PelnoTia.ui.calendar.Tool;
import com.PelnoTia.ui.view.HomeRoundView;
import com.PelnoTia.ui.view.RoundView;
import com.YHPedoMeterImFit.R;

import java.util.Timer;
import java.util.TimerTask;

public class HomePageActivity extends Activity implements View.OnClickListener {

	private static final int STATE_READY=10;
	private static final int STATE_OFF=10;
	/**
	 * Values compared against YHApplication.mState; after a disconnect the search button sets
	 * HRP_PROFILE_DISCONNECTED so the next press takes the connect branch.
	 */
	private static final int HRP_PROFILE_CONNECTED = 20;
	private static final int HRP_PROFILE_DISCONNECTED = 21;
	private final static String TAG = "HomePageActivity";
	
	


	private static String update_day = "";
	private static final int REQUEST_SELECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	
	private String action = "com.yhpedometer.lib.bluetooth.yhservice";
	private Button settingBtn, startBtn, syncBt, searchBt;
	/**
	 * Null until onServiceConnected delivers the bound service, and reset to null by
	 * onServiceDisconnected.
	 */
	private YHService mService = null;
	private BluetoothDevice mDevice = null;
	private BluetoothAdapter mBtAdapter = null;
	private YHBroadcastReceiver deviceStateListener;
	private YHHandler mHandler;
	/**
	 * The one pending sync check; timerSync replaces it and the handler cancels it.
	 */
	private Timer mTimer;
	/**
	 * Mirrors YHApplication.isStart; true once the start command has been sent.
	 */
	private boolean isStart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		
		 mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			// With no adapter, init is skipped, so onDestroy must tolerate a service that was
			// never bound and a receiver that was never registered.
			if (mBtAdapter == null) {
				Toast.makeText(this,getResources().getString(R.string.bluetooth_useType), Toast.LENGTH_LONG).show();
				finish();
			}else{
				// The answer comes back in onActivityResult as REQUEST_ENABLE_BT.
				if (!mBtAdapter.isEnabled()) {
					startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
				}
				// init does not wait for the enable answer; a refusal later finishes the activity
				// in onActivityResult.
				init();
			}
	}

	/**
	 * 初始化各种值和变量
	 */
	private void init(){
		Intent bindIntent = new Intent(this, YHService.class);
		// The service is started as well as bound, so unbinding alone does not end it; onDestroy
		// unbinds and then stops it.
		getApplicationContext().startService(bindIntent);
		getApplicationContext().bindService(bindIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
		deviceStateListener = new YHBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		getApplicationContext().registerReceiver(deviceStateListener, filter);
		
		// Static view references let code outside this activity redraw the home readouts.
		YHApplication.dataLayout = findViewById(R.id.home_data_layout);
		RelativeLayout dataGoaldLayout = findViewById(R.id.daily_goald_layout);
		YHApplication.dataGoaldLayout = dataGoaldLayout;
		// The first round view is drawn with the goal value held in YHApplication.goaldData.
		RoundView roundView =  new HomeRoundView(this, null,dataGoaldLayout,0,YHApplication.goaldData);
		dataGoaldLayout.addView(roundView);
		settingBtn = findViewById(R.id.setting_btn);                        //设置按钮
		settingBtn.setOnClickListener(this);
		searchBt = findViewById(R.id.search_button);                       //搜索按钮
		searchBt.setOnClickListener(this);
		startBtn = findViewById(R.id.start_btn);                           //开始按钮
		startBtn.setOnClickListener(this);
		syncBt = findViewById(R.id.sync_btn);                              //同步按钮
		syncBt.setOnClickListener(this);
		isStart = false;
		startBtn.setBackground(getResources().getDrawable(R.drawable.home_page_start_selected));	
		//键接受各种监听
		mHandler = new YHHandler(this);
		searchBt.setText(getResources().getString(R.string.connected));	
		// Published so other code can relabel the search button.
		YHApplication.connectBt = searchBt;
	}
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_btn:                            //设置按钮点击事件
			Intent intent = new Intent(this,SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.search_button:
			
			// Either STATE_READY or HRP_PROFILE_CONNECTED counts as connected, and a press then
			// disconnects.
			if (YHApplication.mState == STATE_READY || YHApplication.mState == HRP_PROFILE_CONNECTED) {
				// 断开 蓝牙连接
				SharedPreferences userInfo = getSharedPreferences("bluetooth_info", Context.MODE_PRIVATE); 
				bluetooth_address = userInfo.getString("bluetooth_device", "");
				// Both an empty string and the literal "null" mean no device has been saved.
				if (!"".equals(bluetooth_address)&&!"null".equals(bluetooth_address)) {
					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					BluetoothDevice bluetooth_dev = mBluetoothAdapter.getRemoteDevice(bluetooth_address);
					if(bluetooth_dev!=null){
						YHApplication.mDevice = bluetooth_dev;
						// Falls back to the service kept in YHApplication if the binding has not
						// delivered one yet.
						if(mService==null){
							mService = YHApplication.getInstance().mService;
						}
						// Notifications on the send characteristic are turned off before the link
						// is dropped.
						mService.mBleController.disableNotification(YHService.YH_SERVICE, YHService.YH_SEND_UUID, YHApplication.mDevice);
						mService.mBleController.disconnect(YHApplication.mDevice);
						searchBt.setText(getResources().getString(R.string.connected));
						YHApplication.mState = HRP_PROFILE_DISCONNECTED;
						
					}
				}
				
		}else if(YHApplication.mState == HRP_PROFILE_DISCONNECTED){//未连接时，点击后连接已保存的蓝牙设备
			SharedPreferences userInfo = getSharedPreferences("bluetooth_info", Context.MODE_PRIVATE); 
			bluetooth_address = userInfo.getString("bluetooth_device", "");
			if (!"".equals(bluetooth_address)&&!"null".equals(bluetooth_address)) {
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				 BluetoothDevice bluetooth_dev = mBluetoothAdapter.getRemoteDevice(bluetooth_address);
				 if(bluetooth_dev!=null){
					 if(YHApplication.getInstance().mService==null){
						 // Shares the locally bound service through YHApplication when no service
						 // is stored there yet.
						 YHApplication.getInstance().mService = mService;   
					 }
						mService.mBleController.connect(bluetooth_dev, false);
						YHApplication.mDevice = bluetooth_dev;
						mDevice =bluetooth_dev;
				 }
				 SettingActivity.isConnection = false;
			}else{
				searchBt.setText(getResources().getString(R.string.connected));
				Toast.makeText(this,getResources().getString(R.string.home_page_blutooth_dialog), Toast.LENGTH_SHORT).show();
			}
			
		}
			break;
		case R.id.start_btn:                             //开始按钮点击事件
			// Start and stop work only while YHApplication.isBluetoothConnection is set; otherwise
			// a toast is shown.
			if(YHApplication.isBluetoothConnection ){
				if(isStart){
					startBtn.setBackground(getResources().getDrawable(R.drawable.home_page_start_selected));
					//发送关闭计步
					if(YHApplication.getInstance().mService!=null)
					YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, 10);
					isStart = false;
					YHApplication.isStart = false;
					if(YHApplication.dataGoaldLayout!=null){
						// Both branches add a new round view with zero progress and reset the four
						// readouts, so each session starts blank.
						HomeRoundView roundView =  new HomeRoundView(YHApplication.getInstance(), null,YHApplication.dataGoaldLayout,0,0);
					 YHApplication.dataGoaldLayout.addView(roundView);
					 TextView step_textView2 = YHApplication.dataLayout.findViewById(R.id.textView2);                       
						TextView calorie_textView4 = YHApplication.dataLayout.findViewById(R.id.textView4);
						TextView distance_textView6 = YHApplication.dataLayout.findViewById(R.id.textView6);               
					   TextView time_textView8 = YHApplication.dataLayout.findViewById(R.id.textView8);
					   step_textView2.setText("0");
					   calorie_textView4.setText("0");                           
					   distance_textView6.setText("0");                          
					   time_textView8.setText("00:00");                          
					}
					
				}else{
					
					startBtn.setBackground(getResources().getDrawable(R.drawable.home_page_stop_selected));	
					if(YHApplication.dataGoaldLayout!=null){
						HomeRoundView roundView =  new HomeRoundView(YHApplication.getInstance(), null,YHApplication.dataGoaldLayout,0,0);
					 YHApplication.dataGoaldLayout.addView(roundView);
					 TextView step_textView2 = YHApplication.dataLayout.findViewById(R.id.textView2);                       
						TextView calorie_textView4 = YHApplication.dataLayout.findViewById(R.id.textView4);
						TextView distance_textView6 = YHApplication.dataLayout.findViewById(R.id.textView6);               
					   TextView time_textView8 = YHApplication.dataLayout.findViewById(R.id.textView8);
					   step_textView2.setText("0");
					   calorie_textView4.setText("0");                           
					   distance_textView6.setText("0");                          
					   time_textView8.setText("00:00");                          
					}
					//发送读取当前运动信息命令，末字节为校验和
					if(YHApplication.getInstance().mService!=null){
						// 16-byte command: byte 0 is 0x48, bytes 1 to 14 stay zero and byte 15
						// holds the sum. Trace: crc starts at 0x48, and the loop adds data[1] to
						// data[15], which are all zero at that point, so 0x48 is stored in
						// data[15].
						byte[] data = new byte[16]; 
						data[0] = 0x48;
						byte crc;
						crc=data[0];
						for(int i=0;i<data.length-1;i++){
							crc+=data[i+1];
						} 
						data[data.length-1] = (byte) (crc&0xFF);
						try {
							// Blocks the calling thread for 200 ms before the command is written.
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						System.out.println("读取当前运动信息========================");
						YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE, YHService.YH_SEND_UUID, data);
					}
					
					isStart = true;
					YHApplication.isStart = true;
				}
			
			} else {
				Toast.makeText(this,getResources().getString(R.string.home_page_blutooth_dialog), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.sync_btn:                                //同步按钮点击事件
			// A sync is allowed when the connected flag is set or the state is STATE_READY.
			if (YHApplication.isBluetoothConnection || YHApplication.mState == STATE_READY) {
				// The timeout check is armed before the request goes out.
				timerSync();
				//为同步界面添加动画
				forLoadingProgress();
				// Fallback start date, used when no sync date has been saved.
				String Date = "2013-07-14";
				//从同步时间表和蓝牙设备表中获取数据（同步时间和当前短名字）
				SharedPreferences userTime = getSharedPreferences("DateTime", Context.MODE_PRIVATE);
				String userDate = userTime.getString("user_time", "");
				 if (!"".equals(userDate)) {
					Date = userDate;
					 // The stored date must have three "-" separated parts (year, month, day).
					 // Otherwise indexing userDateParts throws. That day's rows are deleted before the
					 // sync starts.
					 String [] userDateParts = userDate.split("-");
					 
					SaveDataBase.SaveDataBaseHelp helper = new SaveDataBase.SaveDataBaseHelp(this);
					 SQLiteDatabase sqliteDatabase = helper.getWritableDatabase();
					 sqliteDatabase.delete("db_pedometer_info", "pedometer_year =? AND pedometer_month =? AND pedometer_day =? ", new String[]{userDateParts[0],userDateParts[1],userDateParts[2]});
					 sqliteDatabase.close();
				}
				SharedPreferences userInfo = getSharedPreferences("bluetooth_info", Context.MODE_PRIVATE); 
				bluetooth_address = userInfo.getString("bluetooth_device", "");
				// The saved device differs from the last one recorded: a new start date is stored,
				// every pedometer row is deleted, and Date goes back to the fallback for the count
				// below.
				if(!BaseViewActivity.bluetoothAddress.equals(bluetooth_address)){
					saveDateTime(this);
					BaseViewActivity.bluetoothAddress = bluetooth_address;
					SaveDataBase.SaveDataBaseHelp helper = new SaveDataBase.SaveDataBaseHelp(this);
					 SQLiteDatabase sqliteDatabase = helper.getWritableDatabase();
					 sqliteDatabase.delete("db_pedometer_info", null, null);
					 sqliteDatabase.close();
					 Date = "2013-07-14";
				}
				// Number of days between today and Date, as CalendarUtil.getTwoDay returns it,
				// parsed as an int.
				int PedometerDay = (Integer.valueOf(CalendarUtil.getTwoDay(CalendarUtil.getNowTime("yyyy-MM-dd"), Date)));
				
				// Clamps the day count: 45 gives 29, 12 stays 12, and 0 or -3 gives 0. Both
				// YHApplication.saveDataTimes and Tool.syncDate get the result.
				if(PedometerDay>0){
					if(PedometerDay>=30){
						PedometerDay = 29;
					}
					YHApplication.saveDataTimes = PedometerDay;
					Tool.syncDate = PedometerDay;
				}else{
					PedometerDay = 0;
					YHApplication.saveDataTimes = PedometerDay;
					Tool.syncDate = PedometerDay;
				}
				YHApplication.isSync = true;
				
				// Command byte 0x43 is the same byte the handler's retry sends through
				// writeSomedayData.
				ResolveData.syncDataThread((byte)0x43);
			} else {
				Toast.makeText(this, getResources().getString(R.string.home_page_blutooth_dialog), Toast.LENGTH_LONG).show();
			}
		
			break;

		default:
			break;
		}
	}
	
	private void forLoadingProgress() {
		// Hands the overlay and buttons to YHApplication so showLoadingProgress and
		// closeLoadingProgress can act on them.
		RelativeLayout ll_con_pb = findViewById(R.id.ll_con_pb);
		YHApplication.homeProgressLayout = ll_con_pb;
		YHApplication.startBtn = startBtn;
		YHApplication.settingBtn = settingBtn;
		YHApplication.syncBt = syncBt;
		YHApplication.showLoadingProgress();
   }
	
	private void timerSync(){
		 // A sync pressed again replaces the earlier check.
		 if (mTimer != null) {
			 mTimer.cancel();
		 }
		 mTimer = new Timer();
	        TimerTask timerTask = new TimerTask(){

	            @Override
	            public void run() {
	                Message m = new Message();
	                // Runs on the Timer thread, so it only computes and posts to the handler. A
	                // day difference of 0 or 1 against the saved "date" means the sync caught up
	                // (what 1); any other value asks for a retry (what 2).
	                int PedometerDay = (Integer.valueOf(CalendarUtil.getTwoDay(CalendarUtil.getNowTime("yyyy-MM-dd"), SaveDataBase.getSaveDate(HomePageActivity.this, "date", "2013-07-14"))));
		          	 if(PedometerDay==1||PedometerDay==0){
		          		 m.what = 1;
		          	 }else{
		          		m.what = 2;
		          	 }
	                handler.sendMessage(m);
	            }
	        };
	        // One-shot check after 115000 ms, that is 115 seconds.
	        mTimer.schedule(timerTask, 115000);
	}
	
	
	/**
	 * Created during construction on the activity's thread, so handleMessage runs there and may
	 * touch the views.
	 */
	Handler handler=new Handler(){
     	
		 public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

    		// Cases 1 and 0 both finish the sync: the timer is cancelled, start and settings
    		// become clickable again, and the overlay closes.
    		case 1:
    			mTimer.cancel();
    			startBtn.setClickable(true);
    			settingBtn.setClickable(true);
    			YHApplication.closeLoadingProgress();
    			break;
    			
    		case 0:
    			mTimer.cancel();
    			startBtn.setClickable(true);
    			settingBtn.setClickable(true);
    			YHApplication.closeLoadingProgress();
    			break;
			// Reached by the timer's what 2: rearms another 115-second check and requests again
			// with saveDataTimes as the day count.
			default:
				//发送函数
    			mTimer.cancel();
    			timerSync();
				YHApplication.getInstance().mService.mBleController.writeSomedayData(YHService.YH_SERVICE, YHService.YH_SEND_UUID, mDevice, (byte)0x43, (byte)YHApplication.saveDataTimes);
				break;

			}
		}
     } ;
	//服务连接
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			// The cast requires the binder to be YHService.LocalBinder.
			mService = ((YHService.LocalBinder) rawBinder).getService();
			Log.v(TAG, "onServiceConnected mService= " + mService);
			// From here on the service can post its events to this screen through mHandler.
			mService.setActivityHandler(mHandler);
		}

		public void onServiceDisconnected(ComponentName classname) {
			mService = null;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		
		// When returning while already connected, the search button is relabelled with the
		// bluetooth_disconnected string.
		if(YHApplication.isBluetoothConnection){
			YHApplication.connectBt.setText(getResources().getString(R.string.bluetooth_disconnected));
		}
	}
	
	@Override
	protected void onDestroy() {
		// 解绑服务连接
		try {
			getApplicationContext().unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			// without a Bluetooth adapter init never ran, so the service wasn't bound
		}
		// The sync's pending check would otherwise outlive this screen.
		if (mTimer != null) {
			mTimer.cancel();
		}
		// 注销android系统广播
		try {
			getApplicationContext().unregisterReceiver(deviceStateListener);
		} catch (Exception e) {
			// ignore the exception if this receiver wasn't registered
		}
		// The service is stopped together with this screen, after unbinding.
		getApplicationContext().stopService(new Intent(this, YHService.class));
		super.onDestroy();
	}
     /**
      * 蓝牙扫描界面扫描的蓝牙结果
      */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent intentData) {
		switch (requestCode) {
		case REQUEST_SELECT_DEVICE:
			// 搜索设备
			if (resultCode == Activity.RESULT_OK && intentData != null) {
				// The address comes back from the device picker; the chosen device is connected
				// and then published through YHApplication.
				String deviceAddress = intentData.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
				mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
				Log.v(TAG, "... onActivityResultdevice.address==" + mDevice + "mserviceValue" + mService);
				mService.mBleController.connect(mDevice, false);
				searchBt.setText(getResources().getString(R.string.bluetooth_disconnected));
				YHApplication.mDevice = mDevice;
				YHApplication.connectBt = searchBt;
				YHApplication.getInstance().mService = mService;
			}
			break;
		case REQUEST_ENABLE_BT:
			// 打开 蓝牙设备连接
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(this, getResources().getString(R.string.bluetooth_TypeOpen), Toast.LENGTH_SHORT).show();
			} else {
				// User did not enable Bluetooth or an error occurred
				Log.d(TAG, "BT not enabled");
				Toast.makeText(this, getResources().getString(R.string.bluetooth_NotOpen), Toast.LENGTH_SHORT).show();
				// If Bluetooth stays off, the screen closes, even though init has already run.
				finish();
			}
			break;
		default:
			Log.e(TAG, "wrong requst Code");
			break;
		}

	}
	/**
	 * Holds the last address read from "bluetooth_info"; the search and sync branches both
	 * overwrite it.
	 */
	private String bluetooth_address = "";
	
	
	/**
	 * 保存同步起始日期
	 */
	private static void saveDateTime(Context context) {
		// The start date is whatever CalendarUtil.getDateBeforeOrAfter(29) returns, formatted as
		// yyyy-MM-dd. It is stored under "DateTime"/"user_time", where the sync branch reads it
		// back, and commit writes it synchronously.
		String startDate = CalendarUtil
				.getFormatDateTime(CalendarUtil.getDateBeforeOrAfter(29),
						"yyyy-MM-dd");

		SharedPreferences userInfo = context.getSharedPreferences("DateTime",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = userInfo.edit();
		editor.putString("user_time", startDate);
		editor.commit();
	}
	
	
	

}
