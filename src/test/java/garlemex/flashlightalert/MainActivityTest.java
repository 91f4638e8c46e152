/*
 * Robolectric tests for the settings screen, MainActivity: its six preferences and their input
 * limits, the range check on the flash periods, the options menu and the two buttons. launch()
 * starts it from the launcher intent and runs setup(), so each test gets a created, started and
 * resumed screen. launchWithMenu() also builds the options menu so that menu clicks can reach it.
 */
package garlemex.flashlightalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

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
		// Runs any work posted to the main thread before the list is counted.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(6, activity.getListView().getAdapter().getCount());
		for (String key : new String[] { "ringing_alert", "notification_alert", "show_button_for_stop_flash_while_ringing" })
			assertEquals(CheckBoxPreference.class, activity.findPreference(key).getClass());
		String[] keys = { "flash_on_peroid", "flash_off_peroid", "number_of_flashes_per_notifiction" };
		// Maximum typed lengths: four digits for the periods, so 6000 can be typed and must be
		// caught by the range check, and one digit for the flash count.
		int[] digits = { 4, 4, 1 };
		for (int i = 0; i < keys.length; i++) {
			EditText editText = ((EditTextPreference) activity.findPreference(keys[i])).getEditText();
			assertEquals(InputType.TYPE_CLASS_NUMBER, editText.getInputType());
			assertEquals(digits[i], ((InputFilter.LengthFilter) editText.getFilters()[0]).getMax());
		}
		// The ad splash is requested exactly once per launch, and each showSplash call logs one
		// line under this tag.
		assertEquals(1, ShadowLog.getLogsForTag("StartAppAd").size());
	}

	@Test
	public void periodsOutsideTheRangeAreResetWithAToast() {
		MainActivity activity = launch();
		// Each row is the key, the typed text, the text expected afterwards, and the start of the
		// expected toast or null. Flash on accepts 100 but resets 50 and 6000 to 500. Flash off
		// accepts 5000 but resets 99 and 5001 to 1000.
		String[][] cases = { { "flash_on_peroid", "50", "500", "Invalid flash on" },
				{ "flash_on_peroid", "6000", "500", "Invalid flash on" },
				{ "flash_off_peroid", "99", "1000", "Invalid flash off" },
				{ "flash_off_peroid", "5001", "1000", "Invalid flash off" },
				{ "flash_on_peroid", "100", "100", null }, { "flash_off_peroid", "5000", "5000", null },
				{ "flash_on_peroid", "abc", "abc", null } };
		for (String[] c : cases) {
			// Cleared for each case so that a toast from an earlier case is not counted.
			ShadowToast.reset();
			EditTextPreference preference = (EditTextPreference) activity.findPreference(c[0]);
			preference.setText(c[1]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[2], preference.getText());
			// The value must also reach the shared preferences, not only the preference's text.
			assertEquals(c[2], activity.appSharedPreferences.getString(c[0], null));
			if (c[3] == null)
				assertEquals(0, ShadowToast.shownToastCount());
			else
				assertTrue(ShadowToast.getTextOfLatestToast().startsWith(c[3]));
		}
	}

	static MainActivity launchWithMenu() {
		MainActivity activity = launch();
		// The options menu is built into a RoboMenu by hand before clickMenuItem is used.
		activity.onCreateOptionsMenu(new RoboMenu(activity));
		return activity;
	}

	@Test
	public void menuOpensTheAccessibilitySettings() {
		MainActivity activity = launchWithMenu();
		shadowOf(activity).clickMenuItem(R.id.action_accessibility_settings);
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void menuShowsADialogWhereNothingOpensTheAccessibilitySettings() {
		// With activity checking on, starting an activity that nothing resolves throws, so the
		// screen is expected to show the Sorry dialog instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MainActivity activity = launchWithMenu();
		shadowOf(activity).clickMenuItem(R.id.action_accessibility_settings);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.you_can_open_accessiblity_settings_manally),
				shadowOf(dialog).getMessage().toString());
		assertEquals("Sorry", shadowOf(dialog).getTitle().toString());
	}

	@Test
	public void menuSharesTheStoreLink() {
		MainActivity activity = launchWithMenu();
		shadowOf(activity).clickMenuItem(R.id.share_item1);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the actual send intent, a plain-text share of the store link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Flashlight Alert https://play.google.com/store/apps/details?id=garlemex.flashlightalert",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void buttonsOpenTheAppSelectionAndCloseTheScreen() {
		MainActivity activity = launch();
		activity.findViewById(R.id.select_apps_button).performClick();
		assertEquals(Mange_app_selection.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.exit_button).performClick();
		assertTrue(activity.isFinishing());
	}
}
