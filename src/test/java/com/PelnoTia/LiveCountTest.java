/*
 * Checks the live count. The start and stop buttons write 0x48 and 0x0A, and totals frames from
 * the pedometer fill the four figures and the goal ring. A frame with a wrong checksum changes
 * nothing.
 */
package com.PelnoTia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.YHPedoMeterImFit.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LiveCountTest extends WithPedometer {
	/** 2500 steps, 12.34 kcal, 2.50 km, 75 minutes. */
	static final int[] TOTALS = { 0, 0x09, 0xC4, 0, 0x04, 0xD2, 0, 0, 0xFA, 0, 75 };

	@Test
	public void startWritesStartFrame() throws InterruptedException {
		connect();
		click(home, R.id.start_btn);
		assertArrayEquals(frame(0x48), pedometer.next());
		assertEquals(R.drawable.home_page_stop_selected,
				shadowOf(home.findViewById(R.id.start_btn).getBackground()).getCreatedFromResId());
	}

	@Test
	public void totalsShowFiguresAndRing() throws InterruptedException {
		connect();
		// 0x001388 is 5000, so 2500 steps fill half the ring.
		pedometer.reply(frame(0x4B, 0, 0x13, 0x88)); // a goal of 5000
		// TOTALS fills fields [1..11] as follows: steps 0x0009C4 = 2500, kcal 0x0004D2 = 1234,
		// distance 0x0000FA = 250, minutes 0x004B = 75.
		pedometer.reply(frame(0x48, TOTALS));
		idle();
		// 1234 is shown as 12.3, 250 as 2.5, and 75 minutes as 01:15.
		assertFigures("2500", "12.3", "2.5", "01:15");
		assertEquals(50, ringPercent());
	}

	@Test
	public void nextTotalsUpdateAndAreAnswered() throws InterruptedException {
		connect();
		pedometer.reply(frame(0x09, TOTALS));
		idle();
		assertFigures("2500", "12.3", "2.5", "01:15");
		// A 0x09 totals frame is answered by writing a bare 0x09 frame.
		assertArrayEquals(frame(0x09), pedometer.next());
	}

	@Test
	public void wrongChecksumChangesNothing() throws InterruptedException {
		connect();
		byte[] totals = frame(0x48, TOTALS);
		// Being one off in the checksum byte is enough for DecodeRecvData to drop the frame.
		totals[15]++;
		pedometer.reply(totals);
		idle();
		assertFigures("0", "0", "0", "00:00");
	}

	@Test
	public void stopWritesStopFrameAndZeroes() throws InterruptedException {
		connect();
		click(home, R.id.start_btn);
		pedometer.next();
		pedometer.reply(frame(0x48, TOTALS));
		idle();
		click(home, R.id.start_btn);
		assertArrayEquals(frame(0x0A), pedometer.next());
		assertFigures("0", "0", "0", "00:00");
		assertEquals(0, ringPercent());
	}

	@Test
	public void startWhileNotConnectedAsksToConnect() {
		click(home, R.id.start_btn);
		assertEquals(home.getString(R.string.home_page_blutooth_dialog), ShadowToast.getTextOfLatestToast());
	}

	private void assertFigures(String steps, String kcal, String km, String time) {
		assertEquals(steps, text(home, R.id.textView2));
		assertEquals(kcal, text(home, R.id.textView4));
		assertEquals(km, text(home, R.id.textView6));
		assertEquals(time, text(home, R.id.textView8));
	}
}
