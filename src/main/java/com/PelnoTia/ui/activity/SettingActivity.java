/*
 * Each button writes one frame through the service's BLE controller and then waits for the
 * pedometer's answer as a handler message. While the screen exists, YHHandler's two static layouts
 * point at its sections, and onDestroy clears them so that later answers reach no form. Every
 * write goes through YHApplication's mService, so the service must already be created.
 */
package com.PelnoTia.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.PelnoTia.lib.bluetooth.TransmitData;
import com.PelnoTia.lib.bluetooth.YHService;
import com.PelnoTia.lib.tools.YHApplication;
import com.PelnoTia.lib.tools.YHHandler;
import com.YHPedoMeterImFit.R;

/**
 * The settings screen: the search for the pedometer, the daily goal, the user's details and the
 * clearing of the pedometer's history. YHHandler fills its goal and details sections while it is
 * shown, and counts clearDay through the clearing.
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	/** True once a search has begun here; the home screen's reconnect sets it back. */
	public static boolean isConnection;
	/** The day of the history that the clearing has come to (0 today to 29). */
	public static int clearDay;
	/** 0 female, 1 male, as the male and female buttons last chose it. */
	private int sex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_page);
		// These are set before the two reads below, so the answers to those reads find the
		// sections.
		YHHandler.mGoaldLinearLayout = findViewById(R.id.setting_goald_layout);
		YHHandler.mUserInfoLinearLayout = findViewById(R.id.setting_user_info_layout);
		findViewById(R.id.setting_search_bt).setOnClickListener(this);
		findViewById(R.id.setting_male_bt).setOnClickListener(this);
		findViewById(R.id.setting_female_bt).setOnClickListener(this);
		findViewById(R.id.setting_save_bt).setOnClickListener(this);
		findViewById(R.id.setting_clear_bt).setOnClickListener(this);
		// The pedometer's answers (messages 7 and 8) fill the goal and the details.
		if (YHApplication.isBluetoothConnection) {
			write(TransmitData.sendData(0x4B));
			write(TransmitData.sendData(0x4C));
		}
	}

	@Override
	protected void onDestroy() {
		YHHandler.mGoaldLinearLayout = null;
		YHHandler.mUserInfoLinearLayout = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_search_bt:
			// The scan sends each pedometer found as message 5, which connects it.
			isConnection = true;
			// A YHHandler already in place is reused. A new one takes the application context,
			// which outlives this screen.
			if (!(YHService.mDeviceListHandler instanceof YHHandler)) {
				YHService.mDeviceListHandler = new YHHandler(getApplicationContext());
			}
			YHApplication.getInstance().mService.mBleController.scan(true);
			break;
		case R.id.setting_male_bt:
			selectSex(1);
			break;
		case R.id.setting_female_bt:
			selectSex(0);
			break;
		case R.id.setting_save_bt:
			int goald, age, height, weight, length;
			try {
				// All five values are parsed before anything is written, so an empty or
				// non-numeric field returns with neither frame sent.
				goald = number(R.id.goald_textView);
				age = number(R.id.age_editText);
				height = number(R.id.height_editText);
				weight = number(R.id.weight_editText);
				length = number(R.id.length_editText);
			} catch (NumberFormatException e) {
				return;
			}
			// Fields are [1] sex, [2] age, [3] height, [4] weight and [5] step length. Each keeps
			// only its low 8 bits, so a height of 300 would go out as 44.
			write(TransmitData.frame(0x02, sex, age, height, weight, length));
			// The goal goes out as three bytes, most significant first: 8000 is 0x001F40, which
			// gives 0x00, 0x1F, 0x40.
			write(TransmitData.frame(0x03, goald >> 16, goald >> 8, goald));
			// The goal is stored at once, so later totals are measured against it even before the
			// 0x03 answer arrives.
			TransmitData.setDataGoald = goald;
			break;
		case R.id.setting_clear_bt:
			// Each answer of the pedometer clears the next day (messages 16 and 17).
			clearDay = 0;
			write(TransmitData.frame(4, clearDay));
			break;
		}
	}

	/** Shows the choice with the drawables that message 8 uses. */
	private void selectSex(int sex) {
		this.sex = sex;
		// Both buttons are redrawn, so exactly one of them shows its pressed drawable.
		findViewById(R.id.setting_male_bt).setBackgroundResource(sex == 1 ? R.drawable.male_pressed : R.drawable.setting_male);
		findViewById(R.id.setting_female_bt).setBackgroundResource(sex == 0 ? R.drawable.female_pressed : R.drawable.setting_female);
	}

	private int number(int editTextId) {
		return Integer.parseInt(((EditText) findViewById(editTextId)).getText().toString());
	}

	private void write(byte[] frame) {
		YHApplication.getInstance().mService.mBleController.writeDataToPedometer(YHService.YH_SERVICE,
				YHService.YH_SEND_UUID, frame);
	}
}
