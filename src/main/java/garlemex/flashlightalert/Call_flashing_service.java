package garlemex.flashlightalert;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Flashes the torch in a loop while the phone rings. All the work is done in onCreate, because
 * onStartCommand does nothing for each start; the loop runs until the service is destroyed.
 */
public class Call_flashing_service extends Service {
	PowerManager.WakeLock wakeLock;
	Camera camera;
	Camera.Parameters orginal_parameters;
	Thread thread;
	WindowManager windowManager;
	Button button;
	SharedPreferences sharedPreferences;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// intializing camera object
		try {
			camera = Camera.open();

			// acquiring wakelock for starting flasing at screen off
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "call_alert_service");
			// The partial lock keeps the CPU running so the loop thread keeps switching the flash
			// with the screen off. It is released in onDestroy.
			wakeLock.acquire();

			// starting flashing in loop
			if (camera != null) {

				thread = new Thread(new Runnable() {

					@Override
					public void run() {

						try {

							orginal_parameters = camera.getParameters();

							// original parameters of camera with flash off
							try {
								// This "off" parameter set is what the loop restores after each on
								// period.
								orginal_parameters.setFlashMode("off");
							} catch (Exception e) {
							}

							// geting peroids from preferences
							String flash_on_peroid_String = sharedPreferences.getString(
									getResources().getString(R.string.flash_on_peroid_pref_key), "500");
							String flash_off_peroid_String = sharedPreferences.getString(
									getResources().getString(R.string.flash_off_peroid_pref_key), "1000");

							int flash_on_peroid;
							int flash_off_peroid;
							// Both periods are in milliseconds and must be 100 to 5000. A value
							// outside that range resets only its own period, e.g. an on period of
							// "50" becomes 500. A value that is not a number resets both periods
							// to 500 and 1000.
							try {
								flash_on_peroid = Integer.parseInt(flash_on_peroid_String);

								flash_off_peroid = Integer.parseInt(flash_off_peroid_String);

								// checks for invalid values of peroid
								if (flash_on_peroid > 5000 || flash_on_peroid < 100)
									flash_on_peroid = 500;

								if (flash_off_peroid > 5000 || flash_off_peroid < 100)
									flash_off_peroid = 1000;

							} catch (Exception e) {

								flash_on_peroid = 500;
								flash_off_peroid = 1000;
							}

							// geting on parameters of camera
							Camera.Parameters parameters = null;

							try {

								parameters = camera.getParameters();
								parameters.setFlashMode("torch");

							} catch (Exception e) {
							}

							// starting preview before using the flash light
							// without surface
							try {
								camera.startPreview();
							} catch (Exception e) {
							}

							// Thread.interrupted clears the flag as it checks it. onDestroy
							// interrupts this thread to end the loop.
							while (!Thread.interrupted()) {

								try {

									// on light
									camera.setParameters(parameters);
									Thread.sleep(flash_on_peroid);

									// (re)off light
									camera.setParameters(orginal_parameters);
									Thread.sleep(flash_off_peroid);
								} catch (InterruptedException e) {
									// an interrupt during a sleep clears the flag, so it ends the loop here
									break;
								} catch (Exception e) {
								}

							}

						} catch (Exception e) {
						}

					}
				});
				thread.start();

				// starting button for manual controll
				if (sharedPreferences.getBoolean(
						getResources().getString(R.string.show_button_for_stop_flash_while_ringing_pref_key), false)) {

					LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					button = (Button) layoutInflater.inflate(R.layout.stop_flash_button, null);
					// A click stops the service, and onDestroy then ends the loop, releases the
					// camera and lock, and removes this button.
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							// terminating camera intance
							stopSelf();
						}
					});
					// setting layout params onced button is added to make it
					// center and on top of the screen and so we can easily
					// touch it
					windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

					// This overlay type shows the button over other apps, including the incoming
					// call screen. Not being focusable lets key input still reach the window
					// beneath.
					WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							PixelFormat.TRANSLUCENT);
					layoutParams.gravity = Gravity.CENTER;
					windowManager.addView(button, layoutParams);
				}

			}

		} catch (Exception e) {
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// making service not start automatically is killed
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {

		// The loop is interrupted before the camera is released, so it is asked to stop first.
		if (thread != null)
			thread.interrupt();

		if (camera != null) {

			camera.release();
		}

		// realese wakelock
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}

		// windowManager is set only when the stop button was added, so the button is removed only
		// in that case.
		if (windowManager != null) {
			try {
			windowManager.removeView(button);
			button = null;
			windowManager = null;
			
			} catch (Exception e) {
			}
		}

		super.onDestroy();
	}

}
