/*
 * Tests DecodeRecvData on its own, without a pedometer. Each test decodes one frame and looks at
 * the first Message that reached mActivityHandler, or null when none did.
 */
package com.PelnoTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.PelnoTia.lib.bluetooth.YHService;
import com.PelnoTia.lib.tools.ResolveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The decoding rules of the pedometer's frames: lengths, checksums and field widths. */
@RunWith(RobolectricTestRunner.class)
public class ResolveDataTest {
	private final List<Message> heard = new ArrayList<Message>();

	@Before
	public void hear() {
		YHService.mActivityHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message is copied because the looper recycles it once handleMessage returns,
				// which would empty the stored one.
				heard.add(Message.obtain(msg));
			}
		};
	}

	private Message decode(byte[] data) {
		heard.clear();
		ResolveData.DecodeRecvData(data);
		// sendToTarget only queues the message, so the main looper must run before anything is
		// heard.
		shadowOf(Looper.getMainLooper()).idle();
		return heard.isEmpty() ? null : heard.get(0);
	}

	@Test
	public void wrongLengthIsDropped() {
		byte[] frame = WithPedometer.frame(0x48);
		assertNull(decode(Arrays.copyOf(frame, 15)));
		assertNull(decode(Arrays.copyOf(frame, 17)));
	}

	@Test
	public void totalsAreUnsignedAndMostSignificantFirst() {
		// Steps 0xFFFFFE = 16777214 shows that 0xFF is read without a sign. 0x010000 = 65536 shows
		// that the first byte is the most significant.
		Message msg = decode(WithPedometer.frame(0x48, 0xFF, 0xFF, 0xFE, 0x01, 0x00, 0x00, 0, 0x80, 0, 0x01, 0x02));
		assertEquals(4, msg.what);
		assertEquals(Arrays.asList("16777214", "65536", "32768", "258"),
				msg.getData().getStringArrayList("HOME_TIMES"));
	}

	@Test
	public void failedOrUnknownAnswersAreIgnored() {
		// 0x02 with status 1 is a failed save, and 0x7F matches no case; neither sends a message.
		assertNull(decode(WithPedometer.frame(0x02, 1)));
		assertNull(decode(WithPedometer.frame(0x7F)));
	}
}
