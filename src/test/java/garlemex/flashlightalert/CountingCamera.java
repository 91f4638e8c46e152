/*
 * Robolectric shadow for Camera, active in tests that name it in @Config. The tests read and reset
 * its static fields across threads.
 */
package garlemex.flashlightalert;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera, counting the parameter sets that switch the torch, and keeping the last camera used. While
 * busy, opening fails as on a device whose camera another app holds.
 */
@Implements(Camera.class)
public class CountingCamera extends ShadowCamera {

	static volatile int switches;
	static volatile CountingCamera last;
	static volatile boolean busy;

	@Implementation
	protected static Camera open() {
		if (busy)
			throw new RuntimeException("Fail to connect to camera service");
		return ShadowCamera.open();
	}

	@Implementation
	protected void setParameters(Camera.Parameters parameters) {
		// One count per parameter set, so turning the torch on and then off counts two.
		switches++;
		last = this;
		super.setParameters(parameters);
	}
}
