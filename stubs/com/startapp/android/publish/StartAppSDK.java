// Stand-in for the StartApp ad service's SDK, which no registry serves: it only notes the call.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

	public static void init(Context context, String appId, boolean returnAds) {
		Log.i("StartAppSDK", "stand-in: init " + appId);
	}
}
