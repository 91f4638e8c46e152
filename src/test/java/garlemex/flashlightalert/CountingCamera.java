package garlemex.flashlightalert;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's camera, counting the parameter sets that switch the torch, and keeping the last camera used. */
@Implements(Camera.class)
public class CountingCamera extends ShadowCamera {

	static volatile int switches;
	static volatile CountingCamera last;

	@Implementation
	protected void setParameters(Camera.Parameters parameters) {
		switches++;
		last = this;
		super.setParameters(parameters);
	}
}
