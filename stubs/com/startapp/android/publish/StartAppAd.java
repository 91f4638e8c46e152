// Stand-in for the StartApp ad service's SDK, which no registry serves: it shows no ad and only
// notes that a splash was asked for.
package com.startapp.android.publish;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {

	public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig splashConfig) {
		// MainActivityTest counts this tag's log lines.
		Log.i("StartAppAd", "stand-in: splash with logo " + splashConfig.logo);
	}
}
