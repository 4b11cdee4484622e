/*
 * Checks the settings screen against the pedometer: the goal and details it reads on opening, the
 * two frames a save writes, the thirty-day clearing walk and the toasts for acknowledgements. Each
 * test connects first, because SettingActivity reads the goal and details only while connected.
 * openConnected takes those two frames off the queue, so later pedometer.next() calls see only
 * what the test causes.
 */
package com.PelnoTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.PelnoTia.lib.bluetooth.TransmitData;
import com.PelnoTia.lib.tools.YHHandler;
import com.PelnoTia.ui.activity.SettingActivity;
import com.YHPedoMeterImFit.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends WithPedometer {

	/** Connected, the settings screen open, and its two questions to the pedometer taken. */
	private SettingActivity openConnected() throws InterruptedException {
		connect();
		SettingActivity settings = openSettings().get();
		assertArrayEquals(frame(0x4B), pedometer.next());
		assertArrayEquals(frame(0x4C), pedometer.next());
		return settings;
	}

	private void answer(int code, int... fields) {
		pedometer.reply(frame(code, fields));
		idle();
	}

	@Test
	public void answersFillGoalAndDetails() throws InterruptedException {
		SettingActivity settings = openConnected();
		// The goal is 0x002328 = 9000.
		answer(0x4B, 0, 0x23, 0x28);
		// Fields are [1] sex 0 (female), [2] age 30, [3] height 165, [4] weight 55 and [5] step
		// length 65, then the goal again in [6..8].
		answer(0x4C, 0, 30, 165, 55, 65, 0, 0x23, 0x28);
		assertEquals("9000", text(settings, R.id.goald_textView));
		assertEquals("30", text(settings, R.id.age_editText));
		assertEquals("165", text(settings, R.id.height_editText));
		assertEquals("55", text(settings, R.id.weight_editText));
		assertEquals("65", text(settings, R.id.length_editText));
		assertEquals(R.drawable.female_pressed,
				shadowOf(settings.findViewById(R.id.setting_female_bt).getBackground()).getCreatedFromResId());
	}

	@Test
	public void saveWritesDetailsAndGoal() throws InterruptedException {
		SettingActivity settings = openConnected();
		type(settings, R.id.goald_textView, "8000");
		type(settings, R.id.age_editText, "40");
		type(settings, R.id.height_editText, "180");
		type(settings, R.id.weight_editText, "80");
		type(settings, R.id.length_editText, "75");
		// Female sets sex 0, which goes out in field [1].
		click(settings, R.id.setting_female_bt);
		click(settings, R.id.setting_save_bt);
		assertArrayEquals(frame(0x02, 0, 40, 180, 80, 75), pedometer.next());
		// 8000 is 0x001F40.
		assertArrayEquals(frame(0x03, 0, 0x1F, 0x40), pedometer.next());

		answer(0x48, 0, 0x07, 0xD0, 0, 0, 0, 0, 0, 0, 0, 0); // 2000 steps
		// 2000 steps of the new goal of 8000 is 25 percent, so the ring already uses the goal
		// saved on the screen.
		assertEquals(25, ringPercent());
		answer(0x02, 0);
		assertEquals(home.getString(R.string.save_informationSuccess), ShadowToast.getTextOfLatestToast());
		answer(0x03, 0);
		assertEquals(home.getString(R.string.set_stepSuccess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearWalksThirtyDays() throws InterruptedException {
		SettingActivity settings = openConnected();
		click(settings, R.id.setting_clear_bt);
		assertArrayEquals(frame(4, 0), pedometer.next());
		answer(4, 1, 0); // failed: the same day again
		assertArrayEquals(frame(4, 0), pedometer.next());
		// Days 0 to 28 each succeed, with [2] carrying the day just cleared, and each leads to a
		// request for the next day.
		for (int day = 0; day < 29; day++) {
			answer(4, 0, day);
			assertArrayEquals(frame(4, day + 1), pedometer.next());
		}
		// The answer for day 29 ends the walk with the factory-reset toast and sets clearDay back
		// to 0.
		answer(4, 0, 29);
		assertEquals(home.getString(R.string.set_factorySuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(0, SettingActivity.clearDay);
	}

	@Test
	public void otherAnswersShowTheirToasts() throws InterruptedException {
		connect();
		// codes[i] and texts[i] pair up as time, name, reminder, alarm clock and factory reset,
		// which ResolveData sends as messages 10, 11, 13, 14 and 18.
		int[] codes = { 0x01, 0x05, 0x06, 0x0B, 0x0C };
		int[] texts = { R.string.set_timeSuccess, R.string.set_nameSuccess, R.string.set_remindSuccess,
				R.string.set_clockSuccess, R.string.set_factorySuccess };
		for (int i = 0; i < codes.length; i++) {
			answer(codes[i], 0);
			assertEquals(home.getString(texts[i]), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void answersAfterScreenClosesTouchNoForm() throws InterruptedException {
		connect();
		ActivityController<SettingActivity> settings = openSettings();
		// After onDestroy the goal layout is null, yet the goal answer still updates setDataGoald
		// (0x001B58 = 7000). The details answer must also be handled without throwing.
		settings.pause().stop().destroy();
		assertNull(YHHandler.mGoaldLinearLayout);
		answer(0x4B, 0, 0x1B, 0x58);
		assertEquals(7000, TransmitData.setDataGoald);
		answer(0x4C, 0, 30, 165, 55, 65, 0, 0x1B, 0x58);
	}

	private static void type(SettingActivity settings, int id, String text) {
		((EditText) settings.findViewById(id)).setText(text);
	}
}
