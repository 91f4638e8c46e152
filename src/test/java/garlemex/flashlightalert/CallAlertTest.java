/*
 * Robolectric tests for the call alert. A phone state broadcast should start Call_flashing_service
 * while ringing and stop it otherwise. The service should flash the camera, hold a wake lock and,
 * if the preference is set, show a stop button. CountingCamera replaces the camera so that torch
 * switches can be counted. preferences() writes the default shared preferences that decide whether
 * anything happens. phoneState() sends the broadcast, runs the main looper so the receiver handles
 * it, and returns the service intent it started, or null.
 */
package garlemex.flashlightalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CountingCamera.class)
public class CallAlertTest {

	Application app = RuntimeEnvironment.getApplication();

	void preferences(boolean ringingAlert, boolean stopButton) {
		// On and off periods of 100 ms keep the flashing quick enough to count within the tests'
		// sleeps.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ringing_alert", ringingAlert)
				.putBoolean("show_button_for_stop_flash_while_ringing", stopButton).putString("flash_on_peroid", "100")
				.putString("flash_off_peroid", "100").commit();
	}

	Intent phoneState(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE,
				state));
		shadowOf(Looper.getMainLooper()).idle();
		// Each call takes the intent off the shadow's queue, so a later call sees only services
		// started since.
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void ringingStartsTheServiceAndIdleOrOffhookStopIt() {
		preferences(true, false);
		assertEquals(Call_flashing_service.class.getName(),
				phoneState(TelephonyManager.EXTRA_STATE_RINGING).getComponent().getClassName());
		// Neither state starts a service, and each one records a stop of the flashing service.
		for (String state : new String[] { TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_OFFHOOK }) {
			assertNull(phoneState(state));
			assertEquals(Call_flashing_service.class.getName(),
					shadowOf(app).getNextStoppedService().getComponent().getClassName());
		}
	}

	@Test
	public void ringingWithTheAlertOffStartsNothing() {
		preferences(false, false);
		assertNull(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
	}

	@Test
	public void serviceFlashesUntilDestroyedAndItsButtonStopsIt() throws Exception {
		preferences(true, true);
		CountingCamera.switches = 0;
		ServiceController<Call_flashing_service> controller = Robolectric.buildService(Call_flashing_service.class)
				.create();
		Call_flashing_service service = controller.get();
		// With 100 ms periods, 700 ms allows several on and off switches, and at least four are
		// required.
		Thread.sleep(700);
		assertTrue(CountingCamera.switches >= 4);
		assertEquals("torch", service.camera.getParameters().getFlashMode());
		assertTrue(service.wakeLock.isHeld());
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app
				.getSystemService(Application.WINDOW_SERVICE));
		assertTrue(windows.getViews().contains(service.button));

		// The button makes the service stop itself. Destroying it must then end the flashing
		// thread within 1 s and release the camera, the wake lock and the window.
		service.button.performClick();
		assertTrue(shadowOf(service).isStoppedBySelf());
		controller.destroy();
		service.thread.join(1000);
		assertFalse(service.thread.isAlive());
		assertTrue(CountingCamera.last.isReleased());
		assertFalse(service.wakeLock.isHeld());
		assertTrue(windows.getViews().isEmpty());
	}

	@Test
	public void withoutTheStopButtonPreferenceNoButtonIsAdded() {
		preferences(true, false);
		Call_flashing_service service = Robolectric.buildService(Call_flashing_service.class).create().destroy().get();
		assertNull(service.button);
		// The window manager is also left null when no button is wanted.
		assertNull(service.windowManager);
	}
}
