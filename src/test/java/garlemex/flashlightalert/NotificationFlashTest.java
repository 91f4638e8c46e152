/*
 * Robolectric tests for Flash_accessabilty_service, which should flash the camera a set number of
 * times when a notification event with ticker text arrives. connect() sets the preferences (alerts
 * on, two flashes, 100 ms periods), clears CountingCamera's counters, and calls onServiceConnected
 * by hand because no system binds the service here. flashes() delivers one event, waits until the
 * wake locks it causes are released, and turns the counted torch switches into a number of
 * flashes.
 */
package garlemex.flashlightalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.app.Notification;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CountingCamera.class)
public class NotificationFlashTest {

	Application app = RuntimeEnvironment.getApplication();
	Flash_accessabilty_service service;

	@Before
	public void connect() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_alert", true)
				.putString("number_of_flashes_per_notifiction", "2").putString("flash_on_peroid", "100")
				.putString("flash_off_peroid", "100").commit();
		CountingCamera.switches = 0;
		CountingCamera.last = null;
		service = Robolectric.buildService(Flash_accessabilty_service.class).create().get();
		service.onServiceConnected();
	}

	/** Posts a notification event and returns the number of flashes, once the flashing thread is done. */
	int flashes(int type, String packageName, String ticker) throws InterruptedException {
		Notification notification = new Notification();
		notification.tickerText = ticker;
		AccessibilityEvent event = AccessibilityEvent.obtain(type);
		event.setPackageName(packageName);
		event.setParcelableData(notification);
		service.onAccessibilityEvent(event);
		// done once the latest lock (the event's, or else the flashing thread's) was taken and let go
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// At most 400 rounds of 20 ms, about 8 s. The latest lock is fetched again each round
		// because the flashing thread may create a newer one. A lock that was never held means the
		// flashing has not started yet.
		for (int i = 0; i < 400 && (lock.isHeld() || shadowOf(lock).getTimesHeld() == 0); i++) {
			Thread.sleep(20);
			lock = ShadowPowerManager.getLatestWakeLock();
		}
		assertFalse(lock.isHeld());
		// Two parameter sets per flash, on then off, so 4 switches count as 2 flashes. The counter
		// is cleared for the next call.
		int flashes = CountingCamera.switches / 2;
		CountingCamera.switches = 0;
		return flashes;
	}

	int flashes(String packageName, String ticker) throws InterruptedException {
		return flashes(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, packageName, ticker);
	}

	@Test
	public void notificationFlashesTheSetNumberOfTimes() throws Exception {
		// Read by reflection, since this field holds the configuration set when connecting.
		AccessibilityServiceInfo info = ReflectionHelpers.getField(service, "info");
		assertEquals(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, info.eventTypes);
		assertEquals(AccessibilityServiceInfo.FEEDBACK_VISUAL, info.feedbackType);
		assertEquals(500, info.notificationTimeout);

		assertEquals(2, flashes("com.chat", "New message"));
		assertTrue(CountingCamera.last.isReleased());
	}

	@Test
	public void countsOutOfRangeOrNotANumber() throws Exception {
		// Stored count, then expected flashes: 0 and 12 fall back to 1, and text that is not a
		// number gives 3.
		String[][] cases = { { "0", "1" }, { "12", "1" }, { "x", "3" } };
		for (String[] c : cases) {
			PreferenceManager.getDefaultSharedPreferences(app).edit()
					.putString("number_of_flashes_per_notifiction", c[0]).commit();
			assertEquals(Integer.parseInt(c[1]), flashes("com.chat", "New message"));
		}
	}

	@Test
	public void noFlashWithoutAlertTickerRightEventOrFreeCamera() throws Exception {
		assertEquals(0, flashes("com.chat", ""));
		assertEquals(0, flashes("com.chat", null));
		assertEquals(0, flashes(AccessibilityEvent.TYPE_VIEW_CLICKED, "com.chat", "New message"));
		// While busy, opening the camera throws, and no flash may follow.
		CountingCamera.busy = true;
		assertEquals(0, flashes("com.chat", "New message"));
		CountingCamera.busy = false;
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_alert", false).commit();
		assertEquals(0, flashes("com.chat", "New message"));
		// No camera set parameters at any point in this test, so even the busy case stopped before
		// flashing.
		assertNull(CountingCamera.last);
	}

	@Test
	public void onceTheAppSelectionIsSavedOnlySelectedAppsFlash() throws Exception {
		// Before any selection is saved, a package the test never installed still flashes.
		assertEquals(2, flashes("com.android.phone", "Missed call"));
		AppSelectionTest.install("com.chat", "Chat");
		AppSelectionTest.install("com.mail", "Mail");
		AppSelectionTest.install("com.android.phone", "Phone");
		ActivityController<Mange_app_selection> screen = AppSelectionTest.open();
		AppSelectionTest.tap(screen.get(), 2);
		// Pausing saves the selection. From then on, only com.chat of these three apps flashes.
		screen.pause();
		assertEquals(2, flashes("com.chat", "New message"));
		assertEquals(0, flashes("com.mail", "New mail"));
		assertEquals(0, flashes("com.android.phone", "Missed call"));
	}
}
