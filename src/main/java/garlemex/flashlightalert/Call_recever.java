/*
 * Turns call-state broadcasts into start and stop requests for Call_flashing_service. A ringing
 * state starts it only when the ringing-alert preference is on, while idle or off-hook stops it
 * regardless of that preference, so answering or ending the call ends the flashing.
 */
package garlemex.flashlightalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

public class Call_recever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		String phone_statString = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

		
		
		// A broadcast without the state extra is ignored.
		if (phone_statString != null) {

			if (phone_statString.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

				
				//checks if ringing alert should be enabled
				if(PreferenceManager.getDefaultSharedPreferences(context)
						.getBoolean(context.getResources().getString(R.string.ringing_alert_pref_key), false)){
				
				//starting camera service on ringer state
				Intent start_serviceIntent = new Intent(context, Call_flashing_service.class);
				context.startService(start_serviceIntent);
				
				}

			} else if (phone_statString.equals(TelephonyManager.EXTRA_STATE_IDLE)
					|| phone_statString.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				
				// stoping service on Idle and offhook state
				Intent stop_serviceIntent = new Intent(context, Call_flashing_service.class);
				// Stopping a service that is not running has no effect, so this is sent even when
				// the ringing alert is off.
				context.stopService(stop_serviceIntent);

			}

		}

	}

}
