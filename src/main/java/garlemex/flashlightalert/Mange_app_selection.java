package garlemex.flashlightalert;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.SherlockActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lets the user pick which installed apps trigger notification flashes. The choice is saved to the
 * file the accessibility service reads.
 */
public class Mange_app_selection extends SherlockActivity {

	ListView listView;
	volatile ArrayList<String> installed_package_namesList;
	Handler handler;
	my_adapter adapter;
	File appData_directoryFile;
	volatile File serialized_package_namesFile;
	/**
	 * This is static, so the selection outlives this activity instance. It holds the package names
	 * that are checked.
	 */
	static volatile ArrayList<String> reading_packagesArrayList;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_flash_not_apps);
		listView = (ListView) findViewById(R.id.listView1);

		installed_package_namesList = new ArrayList<String>();
		handler = new Handler();
		
		appData_directoryFile=getDir("appData",MODE_PRIVATE);
		serialized_package_namesFile =new File(appData_directoryFile,"reading_apps");
		

		// preparing the app list on a background thread
		final Thread prepare_listThread = new Thread(new Runnable() {

			@Override
			public void run() {

				// getiing installed packages
				PackageManager packageManager = getPackageManager();
				List<PackageInfo> packageInfosList = packageManager.getInstalledPackages(0);
				

				// sorting apps using tree map using names (as auto sorted)
				TreeMap<String, String> apps_names_and_packagesTreeMap = new TreeMap<String, String>();

				// itrating on apps to fill treemap
				for (PackageInfo p : packageInfosList) {
					// The map is keyed by label, so apps that share a label collapse into the last
					// one put. The order follows String comparison of the labels.
					apps_names_and_packagesTreeMap.put(p.applicationInfo.loadLabel(packageManager)
							.toString(), p.packageName);
				}

				// putting sorted package names in array list
			
				
				for(Map.Entry<String, String> entry:apps_names_and_packagesTreeMap.entrySet()){
					if(entry.getValue()!=null){
					installed_package_namesList
					.add(entry.getValue());}	
				}

				// reading serilzed array if found
				
				if(serialized_package_namesFile.exists()){
				
				try {
					 FileInputStream fileInputStream =new FileInputStream(serialized_package_namesFile);
					 BufferedInputStream bufferedInputStream = new BufferedInputStream(
							 fileInputStream);
					 ObjectInputStream objectInput = new ObjectInputStream(
					 bufferedInputStream);
					 reading_packagesArrayList = (ArrayList<String>) objectInput .readObject();
					 objectInput.close();
					
					
				} catch (IOException | ClassNotFoundException e) {
					e.printStackTrace();
				}
				}
				// setting up serilzed array if not found or not read
				if (!serialized_package_namesFile.exists() || reading_packagesArrayList == null) {

					// setting new array with copy of installed app packages
					reading_packagesArrayList = new ArrayList<String>(installed_package_namesList);

				}

			
				
				//filling list view with installed app packages from ui thread
			
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						
						// initializing adapter
						adapter = new my_adapter(Mange_app_selection.this, R.layout.custum_installed_app_list_layout,
								installed_package_namesList);

						// The adapter is created only after reading_packagesArrayList is assigned,
						// so a non-null adapter means the selection is loaded.
						listView.setAdapter(adapter);

						// hiding progress bar
						ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
						progressBar.setVisibility(View.INVISIBLE);

						// seting on click listenr for list items forchecks
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@SuppressWarnings("unchecked")
							@Override
							public void onItemClick(AdapterView<?> p, View clicked_view, int click_position, long id) {

								// getting check box of clicked item
								CheckBox checkBox = (CheckBox) clicked_view.findViewById(R.id.checkBox1);

								// checks for check status of check box
								if (checkBox.isChecked()) {

									// needed to find out the package so need to
									// remove it from list
									String clicked_app_pkg_nameString = (String) p.getItemAtPosition(click_position);
									// remove drops only the first matching entry.
									reading_packagesArrayList.remove(clicked_app_pkg_nameString);

									// unchecking the checkbox visibly
									checkBox.setChecked(false);
								} else {

									// getting clicked item
									String clicked_appString = (String) p.getItemAtPosition(click_position);
									reading_packagesArrayList.add(clicked_appString);

									// checking the checkbox visibly
									checkBox.setChecked(true);

								}

							}

						});
						
					}
				});
				

			}
		});

		prepare_listThread.start();

	}

	

	public void on_save_changes() {

		try {

			 // Passing false truncates the file, so the whole list replaces the previous
			 // selection.
			 FileOutputStream fileOutputStream =new FileOutputStream(serialized_package_namesFile,false);
			 BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
			 fileOutputStream);
			 ObjectOutputStream objectOutputStream = new
			 ObjectOutputStream( bufferedOutputStream);
			 objectOutputStream.writeObject(reading_packagesArrayList);
			 objectOutputStream.flush();
			 objectOutputStream.close();
			

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void select_all(View view) {

		// check if adapter is set
		if (adapter != null) {
			reading_packagesArrayList.clear();
			reading_packagesArrayList.addAll(installed_package_namesList);
			
				adapter.notifyDataSetChanged();
				
		}
	}

	public void deselect_all(View view) {

		// check if adapter is set
		if (adapter != null) {
			reading_packagesArrayList.clear();
				
				adapter.notifyDataSetChanged();
				
		}

	}
	

	@Override
	protected void onPause() {
		
		super.onPause();
		
		// Saving on every pause once the list is shown keeps the selection whenever the screen is
		// left. After the first save, the service flashes only for the listed apps.
		if (adapter != null)
			on_save_changes();
		
	}
	
	
	
	
}
