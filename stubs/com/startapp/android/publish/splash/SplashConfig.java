// Stand-in for the StartApp ad service's SDK, which no registry serves: it holds the splash logo.
package com.startapp.android.publish.splash;

public class SplashConfig {

	public int logo;

	public SplashConfig setLogo(int logo) {
		this.logo = logo;
		return this;
	}
}
