package garlemex.flashlightalert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Starts the settings screen as the launcher does, from the manifest's MAIN/LAUNCHER entry. */
	static MainActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("garlemex.flashlightalert");
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsScreenShowsTheSixPreferencesWithNumericInput() {
		MainActivity activity = launch();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(6, activity.getListView().getAdapter().getCount());
		for (String key : new String[] { "ringing_alert", "notification_alert", "show_button_for_stop_flash_while_ringing" })
			assertEquals(CheckBoxPreference.class, activity.findPreference(key).getClass());
		String[] keys = { "flash_on_peroid", "flash_off_peroid", "number_of_flashes_per_notifiction" };
		int[] digits = { 4, 4, 1 };
		for (int i = 0; i < keys.length; i++) {
			EditText editText = ((EditTextPreference) activity.findPreference(keys[i])).getEditText();
			assertEquals(InputType.TYPE_CLASS_NUMBER, editText.getInputType());
			assertEquals(digits[i], ((InputFilter.LengthFilter) editText.getFilters()[0]).getMax());
		}
		assertEquals(1, ShadowLog.getLogsForTag("StartAppAd").size());
	}
}
