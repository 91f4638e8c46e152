/*
 * Settings screen built from the main_settings preferences, whose values the flashing services
 * read through the default SharedPreferences. onCreate limits both period fields to four digits
 * and the flash count to one digit. It then registers a listener that resets an out-of-range
 * period to its default with a toast, and onDestroy unregisters it. The options menu opens the
 * system accessibility settings, where the notification service has to be enabled, or shares the
 * app. Two view handlers open the app selection screen or close the activity.
 */
package garlemex.flashlightalert;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

public class MainActivity extends SherlockPreferenceActivity {

	SharedPreferences appSharedPreferences;
	Handler handler;
	EditTextPreference flash_off_peroid_editTextPreference;
	EditTextPreference flash_on_peroid_editTextPreference;
	SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.main_settings);

		//starting startapp sdk
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
		
		// displaying splash screen
		StartAppAd.showSplash(MainActivity.this, savedInstanceState, new SplashConfig()

		.setLogo(R.drawable.splash)

		);

		setContentView(R.layout.activity_main);

		// getting shared preferences for listening to value changes
		appSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// intializing handler for updating ui from non ui thread
		handler = new Handler();

		// The cast requires this key to name an EditTextPreference in main_settings.
		// findPreference returns null for an unknown key, and the following getEditText call would
		// then throw.
		flash_on_peroid_editTextPreference = (EditTextPreference) findPreference(getResources().getString(
				R.string.flash_on_peroid_pref_key));

		// limiting inpuut to only four numbers
		EditText flash_on_peroid_frequncy_editText = flash_on_peroid_editTextPreference.getEditText();
		flash_on_peroid_frequncy_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The number input type admits digits only, and four digits allow up to 9999. Values above
		// 5000 therefore still get through and are caught by the listener below.
		InputFilter[] peroid_inputFilters = new InputFilter[1];
		peroid_inputFilters[0] = new InputFilter.LengthFilter(4);
		flash_on_peroid_frequncy_editText.setFilters(peroid_inputFilters);

		flash_off_peroid_editTextPreference = (EditTextPreference) findPreference(getResources().getString(
				R.string.flash_off_peroid_pref_key));

		EditText flash_off_peroid_frequncy_editText = flash_off_peroid_editTextPreference.getEditText();
		flash_off_peroid_frequncy_editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The same filter array serves both period fields.
		flash_off_peroid_frequncy_editText.setFilters(peroid_inputFilters);

		EditTextPreference number_flash_per_notEditTextPreference = (EditTextPreference) findPreference(getResources()
				.getString(R.string.number_of_flashes_per_notifiction_pref_key));
		EditText number_flashes_per_notEditText = number_flash_per_notEditTextPreference.getEditText();
		number_flashes_per_notEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		InputFilter[] inputFilters = new InputFilter[1];
		// One digit limits the count to 0–9; the accessibility service turns 0 into 1.
		inputFilters[0] = new InputFilter.LengthFilter(1);
		number_flashes_per_notEditText.setFilters(inputFilters);

		// listening for value changes to reset invalid flash periods
		onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			// Runs after a value is stored. Only the two period keys are checked, so the flash
			// count relies on the accessibility service's own range check.
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {

				// checking for invalid values for off portion of peroid in
				// shared preferences
				if (key.equals(getResources().getString(R.string.flash_off_peroid_pref_key))) {

					String flash_off_peroidString = sharedPreferences.getString(key, "1000");

					int flash_off_peroid;

					try {

						// A value that fails to parse, such as an empty entry, is left as stored,
						// and the services then use their defaults for it.
						flash_off_peroid = Integer.parseInt(flash_off_peroidString);

						// For example, "50" or "6000" is outside 100–5000, so the stored value is
						// replaced with "1000".
						if (flash_off_peroid > 5000 || flash_off_peroid < 100) {

							handler.post(new Runnable() {

								@Override
								public void run() {

									// setText stores "1000", which calls this listener again with
									// an in-range value, so the reset happens only once.
									flash_off_peroid_editTextPreference.setText("1000");
									Toast.makeText(MainActivity.this,
											R.string.invaild_flash_off_peroid_the_default_value_will_be_used,
											Toast.LENGTH_LONG).show();

								}
							});

						}
					} catch (Exception e) {
					}

				}

				// checking for invalid values for on portion of peroid in
				// shared preferences
				else if (key.equals(getResources().getString(R.string.flash_on_peroid_pref_key))) {

					String flash_on_peroidString = sharedPreferences.getString(key, "500");

					int flash_on_peroid;

					try {

						flash_on_peroid = Integer.parseInt(flash_on_peroidString);

						if (flash_on_peroid > 5000 || flash_on_peroid < 100) {

							handler.post(new Runnable() {

								@Override
								public void run() {

									// Same reset for the on period, whose default is 500.
									flash_on_peroid_editTextPreference.setText("500");

									Toast.makeText(MainActivity.this,
											R.string.invaild_flash_on_peroid_the_default_value_will_be_used,
											Toast.LENGTH_LONG).show();
								}
							});

						}
					} catch (Exception e) {
					}

				}

			}
		};

		appSharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);

	}

	@Override
	protected void onDestroy() {
		// Unregistering stops later preference changes from posting resets and toasts for a
		// destroyed activity.
		appSharedPreferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// specifying xml file for menu
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == R.id.action_accessibility_settings) {

			// intent for opening accessibilty settings intent
			Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);

			try {

				// startActivity throws when no activity handles the intent; the catch then shows a
				// dialog asking the user to open the settings by hand.
				startActivity(intent);

			} catch (Exception e) {
				// dialog telling user to open accessibility settings manually

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.sorry);
				builder.setMessage(R.string.you_can_open_accessiblity_settings_manally);
				builder.setNeutralButton(R.string.ok, null);
				builder.show();

			}

			return true;

		}

		else if (id == R.id.share_item1) {

			Intent intent = new Intent(Intent.ACTION_SEND);

			// The shared text is the app name followed by a store page address built from this
			// package name.
			String extraTextString = getResources().getString(R.string.app_name) + " "
					+ "https://play.google.com/store/apps/details?id=" + getPackageName();

			intent.putExtra(Intent.EXTRA_TEXT, extraTextString);
			intent.setType("text/plain");

			startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_with)));

		}

		// The share branch does not return, so it also reaches the superclass result.
		return super.onOptionsItemSelected(item);

	}

	public void on_select_apps(View view) {
		// Mange_app_selection writes the package list file that Flash_accessabilty_service reads
		// to choose which apps flash.
		Intent intent = new Intent(this, Mange_app_selection.class);
		startActivity(intent);

	}

	public void on_exit(View view) {
		finish();
	}

}
