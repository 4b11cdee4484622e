/*
 * Starts the app as a phone would, but with no pedometer, and prints the home screen's figures and
 * button labels. It asserts nothing, so it passes whenever the launch does not throw. launch() is
 * public and static and can be called from other tests.
 */
package com.PelnoTia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.TextView;

import com.PelnoTia.lib.bluetooth.YHService;
import com.PelnoTia.ui.activity.HomePageActivity;
import com.YHPedoMeterImFit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start, with Robolectric as its host: `mvn -q test -Dtest=HomePageStart` (README). */
@RunWith(RobolectricTestRunner.class)
public class HomePageStart {

	/** The host's part: YHService and its binder, the adapter on as a phone has it, then the launch. */
	public static HomePageActivity launch() {
		Application application = RuntimeEnvironment.getApplication();
		// The service is created before the activity, so its onCreate has already set
		// YHApplication.mService when the home screen starts.
		YHService service = Robolectric.buildService(YHService.class).create().get();
		// bindService for YHService then receives this binder, so the activity reaches this same
		// service instance.
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName(application, YHService.class), service.onBind(null));
		// With the adapter on, the screen does not start the enable-Bluetooth request.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// Runs the work the launch left on the main looper, such as the service-connection
		// callback, before the caller reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	@Test
	public void start() {
		HomePageActivity home = launch();
		System.out.println("Home screen: steps " + text(home, R.id.textView2) + ", kcal " + text(home, R.id.textView4)
				+ ", km " + text(home, R.id.textView6) + ", time " + text(home, R.id.textView8));
		System.out.println("Buttons: " + text(home, R.id.setting_btn) + " | " + text(home, R.id.search_button)
				+ " | " + text(home, R.id.start_btn) + " | " + text(home, R.id.sync_btn));
	}

	private static String text(HomePageActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}
}
