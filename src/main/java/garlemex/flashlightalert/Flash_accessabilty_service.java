/*
 * Flashes the camera torch a configured number of times when a notification raises an
 * accessibility event. It flashes only for apps in a serialized package list written by
 * Mange_app_selection, or for every app while that file is absent. onServiceConnected subscribes
 * the service to notification state changes. onAccessibilityEvent takes a partial wake lock for
 * each event, decides whether to flash, and either hands the work to a new thread or releases the
 * lock in each branch that does not flash. The thread takes its own wake lock before releasing the
 * event's, opens the camera, blinks it, then releases the camera and its lock.
 */
package garlemex.flashlightalert;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Parcelable;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class Flash_accessabilty_service extends AccessibilityService {

	private final AccessibilityServiceInfo info = new AccessibilityServiceInfo();
	PowerManager.WakeLock wakeLock;

	@Override
	public void onAccessibilityEvent(final AccessibilityEvent event) {
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// A new lock is made for every event and stored in the field, so each non-flashing branch
		// below releases it through the field.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "accesibiltyservice");
		wakeLock.acquire();

		if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {

			Parcelable parcelable = event.getParcelableData();

			if (parcelable instanceof Notification) {

				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());

				// checks if accessibilty flashing should be enabled
				if (sharedPreferences.getBoolean(
						getResources().getString(R.string.notification_alert_pref_key), false)) {

					String source_pkg_nameString = (String) event.getPackageName();

					// opeing file which has the package names selected for
					// the flashing feature
					File appData_directoryFile = getDir("appData", MODE_PRIVATE);
					File serialized_package_namesFile = new File(appData_directoryFile, "reading_apps");

					// flash evaluation
					boolean start_flashing = false;

					// checks if source package is phone
					if (!source_pkg_nameString.equals("com.android.phone")) {

						// Events from "com.android.phone" skip the list check, so they flash only
						// when no list file exists. A file that fails to deserialize also leaves
						// flashing off.
						if (serialized_package_namesFile.exists()) {

							try {
								FileInputStream fileInputStream = new FileInputStream(serialized_package_namesFile);
								BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
								ObjectInputStream objectInput = new ObjectInputStream(bufferedInputStream);
								ArrayList<String> reading_packagesArrayList = (ArrayList<String>) objectInput
										.readObject();
								objectInput.close();

								// checks if the event is from a selected package
								if (reading_packagesArrayList.contains(source_pkg_nameString)) {
									start_flashing = true;
								}

							} catch (Exception e) {
							}
						}
					}

					// With no list file, every package qualifies, the phone app included.
					if (!serialized_package_namesFile.exists()) {
						start_flashing = true;
					}

					try {
						Notification notification = (Notification) parcelable;
						CharSequence notification_contentString = notification.tickerText;

						// A notification with a null or empty ticker text never flashes, whatever
						// the package check decided.
						if (notification_contentString == null) {
							start_flashing = false;
						}

						if (notification_contentString != null && notification_contentString.length() < 1) {
							start_flashing = false;
						}
						
						
					} catch (Exception e) {
					}

					if (start_flashing) {

						// the thread releases this event's lock, even if a later event replaces the field
						final PowerManager.WakeLock event_WakeLock = wakeLock;

						// flashing on a background thread
						new Thread(new Runnable() {

							@Override
							public void run() {

								try {

									// acqring partial wakelock for flashing on
									// screen off
									PowerManager thread_PowerManager = (PowerManager) getSystemService(POWER_SERVICE);
									PowerManager.WakeLock thread_WakeLock = thread_PowerManager.newWakeLock(
											PowerManager.PARTIAL_WAKE_LOCK, "accessiblity_thread_waklock");
									// The thread's own lock is acquired before the event's lock is
									// released, so the device cannot sleep between the two.
									thread_WakeLock.acquire();

									// releasing accesbilty startwakelock
									if (event_WakeLock != null && event_WakeLock.isHeld())
										event_WakeLock.release();

									// intializing camera object
									// a camera held elsewhere fails to open, and is treated as none
									Camera camera = null;
									try {
										camera = Camera.open();
									} catch (Exception e) {
									}

									if (camera != null) {

										Camera.Parameters orginal_parameters;

										orginal_parameters = camera.getParameters();

										Camera.Parameters parameters = camera.getParameters();
										parameters.setFlashMode("torch");

										// getting values from shared perferneces

										SharedPreferences thread_sharedPreferences = PreferenceManager
												.getDefaultSharedPreferences(getApplicationContext());

										String number_of_flasheString = thread_sharedPreferences.getString(
												getResources().getString(
														R.string.number_of_flashes_per_notifiction_pref_key),
												"3");
										String flash_on_peroid_String = thread_sharedPreferences.getString(getResources()
												.getString(R.string.flash_on_peroid_pref_key), "500");
										String flash_off_peroid_String = thread_sharedPreferences.getString(
												getResources().getString(R.string.flash_off_peroid_pref_key), "1000");

										int flash_on_peroid;
										int flash_off_peroid = 1000;
										int number_of_flashes_per_notification;

										// Out-of-range values fall back one by one; for example, a
										// count of "0" becomes 1 and an on period of "50" becomes
										// 500. If any parse throws, the on period and count become
										// 500 and 3. The off period is parsed last, so it is never
										// assigned in that case and keeps the 1000 it was given at
										// declaration.
										try {
											number_of_flashes_per_notification = Integer
													.parseInt(number_of_flasheString);
											flash_on_peroid = Integer.parseInt(flash_on_peroid_String);
											flash_off_peroid = Integer.parseInt(flash_off_peroid_String);

											// checks for invalid values of peroid

											if (number_of_flashes_per_notification > 9
													|| number_of_flashes_per_notification < 1)
												number_of_flashes_per_notification = 1;

											if (flash_on_peroid > 5000 || flash_on_peroid < 100)
												flash_on_peroid = 500;

											if (flash_off_peroid > 5000 || flash_off_peroid < 100)
												flash_off_peroid = 1000;

										} catch (Exception e) {

											flash_on_peroid = 500;
											number_of_flashes_per_notification = 3;

										}

										// starting preview before using the
										// flash without surface
										try {
											camera.startPreview();
										} catch (Exception e) {
										}

										// With the defaults this runs 3 cycles of 500 ms on and
										// 1000 ms off, about 4.5 s, and the camera stays held the
										// whole time. An exception in one cycle is printed and the
										// next cycle still runs.
										for (int i = 0; i < number_of_flashes_per_notification; i++) {

											try {

												// on light

												camera.setParameters(parameters);

												Thread.sleep(flash_on_peroid);

												// (re)off light
												camera.setParameters(orginal_parameters);

												Thread.sleep(flash_off_peroid);

											} catch (Exception e) {
												e.printStackTrace();
											}

										}

										// Releasing the camera lets a later event's thread or
										// Call_flashing_service open it again.
										camera.release();

									}

									// realesing acquired partial wakelock
									thread_WakeLock.release();

								} catch (Exception e) {
								}

							}
						}).start();
					}

					// releasing wakelock if should not start falshing
					if (!start_flashing) {

						if (wakeLock != null && wakeLock.isHeld())
							wakeLock.release();
					}

				} else {

					// The notification-alert preference is off.
					if (wakeLock != null && wakeLock.isHeld())
						wakeLock.release();
				}

			} else {

				// The event carries no Notification.
				if (wakeLock != null && wakeLock.isHeld())
					wakeLock.release();
			}

		} else {

			// Event types other than notification state changes.
			if (wakeLock != null && wakeLock.isHeld())
				wakeLock.release();
		}

	}

	@Override
	public void onInterrupt() {
	}

	@Override
	protected void onServiceConnected() {
		// Only notification state changes are delivered. The 500 ms notificationTimeout is the
		// minimum gap between two delivered events of that type, which limits how often flashing
		// threads can start.
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_VISUAL;
		info.notificationTimeout = 500;
		this.setServiceInfo(info);
	}

}
