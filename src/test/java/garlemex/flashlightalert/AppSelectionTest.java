/*
 * Robolectric tests for the app selection screen, Mange_app_selection. Before each test three
 * packages are installed into the shadow package manager with labels out of name order, so sorting
 * by label can be seen. open() reaches the screen through the settings screen's button, then polls
 * until the loading thread has set the adapter. checks() and tap() force a layout so the list's
 * rows exist before they are read or clicked. The selection lives both in the static
 * Mange_app_selection.reading_packagesArrayList and in the reading_apps file, so tests set the
 * static field to null when the screen must read the file again.
 */
package garlemex.flashlightalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppSelectionTest {

	/**
	 * Expected order, sorted by label: Alpha, Beta, the app under test itself, then Zulu, although
	 * Zulu is installed first.
	 */
	static final List<String> SORTED = Arrays.asList("com.a", "com.b", "garlemex.flashlightalert", "com.z");

	@Before
	public void installApps() {
		install("com.z", "Zulu");
		install("com.a", "Alpha");
		install("com.b", "Beta");
	}

	static void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// A nonLocalizedLabel is used as the label without a resource lookup, so these packages
		// need no resources.
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Opens the screen from the settings screen's button and waits for the loading thread. */
	static ActivityController<Mange_app_selection> open() throws InterruptedException {
		MainActivity main = MainActivityTest.launch();
		main.findViewById(R.id.select_apps_button).performClick();
		return loaded(Robolectric.buildActivity(Mange_app_selection.class, shadowOf(main).getNextStartedActivity())
				.setup());
	}

	/** Waits for the loading thread to show the list. */
	static ActivityController<Mange_app_selection> loaded(ActivityController<Mange_app_selection> controller)
			throws InterruptedException {
		// Up to 200 rounds of 20 ms, about 4 s. Each round idles the main looper so that a result
		// posted by the loading thread runs. If the adapter never appears, the controller is still
		// returned and later assertions fail.
		for (int i = 0; i < 200 && controller.get().adapter == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return controller;
	}

	static List<Boolean> checks(Mange_app_selection activity) {
		ListView list = activity.listView;
		// A ListView creates no child rows until it is measured and laid out. 2000 px is tall
		// enough for all four rows, and only rows that were laid out are counted.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		List<Boolean> checks = new ArrayList<Boolean>();
		for (int i = 0; i < list.getChildCount(); i++)
			checks.add(((CheckBox) list.getChildAt(i).findViewById(R.id.checkBox1)).isChecked());
		return checks;
	}

	/** Taps the row at the given position, once the list has laid out its rows. */
	static void tap(Mange_app_selection activity, int position) {
		// Called only for its layout, so getChildAt(position) finds a row. The child index equals
		// the adapter position because these short lists start at position 0.
		checks(activity);
		activity.listView.performItemClick(activity.listView.getChildAt(position), position, position);
	}

	@Test
	public void listsInstalledAppsByLabelAllCheckedAndTogglesARow() throws Exception {
		Mange_app_selection activity = open().get();
		ListView list = activity.listView;
		assertEquals(SORTED, activity.installed_package_namesList);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar1).getVisibility());
		assertEquals(Arrays.asList(true, true, true, true), checks(activity));
		assertEquals("Alpha", ((TextView) list.getChildAt(0).findViewById(R.id.textView1)).getText().toString());

		// Row 1 is Beta, so the first tap removes com.b from the shared selection and the second
		// tap puts it back.
		tap(activity, 1);
		assertFalse(Mange_app_selection.reading_packagesArrayList.contains("com.b"));
		assertEquals(Arrays.asList(true, false, true, true), checks(activity));
		tap(activity, 1);
		assertTrue(Mange_app_selection.reading_packagesArrayList.contains("com.b"));
		assertEquals(Arrays.asList(true, true, true, true), checks(activity));
	}

	@Test
	public void selectAllAndDeselectAllButtons() throws Exception {
		Mange_app_selection activity = open().get();
		activity.findViewById(R.id.deselect_all_button).performClick();
		assertEquals(Arrays.asList(false, false, false, false), checks(activity));
		assertTrue(Mange_app_selection.reading_packagesArrayList.isEmpty());
		activity.findViewById(R.id.select_all_button).performClick();
		assertEquals(Arrays.asList(true, true, true, true), checks(activity));
		assertEquals(SORTED, Mange_app_selection.reading_packagesArrayList);
	}

	@Test
	public void selectionIsSavedOnPauseAndReadBack() throws Exception {
		ActivityController<Mange_app_selection> controller = open();
		tap(controller.get(), 3);
		// Row 3 is Zulu. Pausing writes the selection without com.z to the reading_apps file in
		// the appData directory, as a Java-serialized list that ObjectInputStream reads back
		// below.
		controller.pause();

		File saved = new File(controller.get().getDir("appData", 0), "reading_apps");
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved));
		assertEquals(Arrays.asList("com.a", "com.b", "garlemex.flashlightalert"), in.readObject());
		in.close();

		// Clearing the static selection makes the reopened screen rebuild it from the saved file,
		// where com.z stays unchecked.
		Mange_app_selection.reading_packagesArrayList = null;
		assertEquals(Arrays.asList(true, true, true, false), checks(open().get()));
	}

	@Test
	public void aCorruptFileOrLeavingBeforeTheListShowsLosesNoSelection() throws Exception {
		// These bytes are not a serialized object stream. The screen is expected to fall back to
		// every app checked and still let rows toggle.
		File saved = new File(RuntimeEnvironment.getApplication().getDir("appData", 0), "reading_apps");
		FileOutputStream out = new FileOutputStream(saved);
		out.write("not a list".getBytes());
		out.close();
		Mange_app_selection.reading_packagesArrayList = null;
		Mange_app_selection activity = open().get();
		assertEquals(Arrays.asList(true, true, true, true), checks(activity));
		tap(activity, 0);
		assertEquals(Arrays.asList(false, true, true, true), checks(activity));

		saved.delete();
		Mange_app_selection.reading_packagesArrayList = null;
		// With no file and no selection in memory, the screen is created but not resumed, and is
		// paused before its list loads. No file may be written then.
		ActivityController<Mange_app_selection> early = Robolectric.buildActivity(Mange_app_selection.class).create();
		early.pause();
		assertFalse(saved.exists());
		// Lets the loading thread finish and post its result before the test ends.
		loaded(early);
	}
}
