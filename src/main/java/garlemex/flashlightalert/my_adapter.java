/*
 * Binds each package name in the list to a row showing that app's icon and label, with a checkbox
 * ticked only when the name is in Mange_app_selection.reading_packagesArrayList. A recycled row is
 * reset first; otherwise the layout given as resource is inflated. Then a PackageManager lookup
 * fills the row.
 */
package garlemex.flashlightalert;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class my_adapter extends ArrayAdapter<String> {

	int resource;
	Context context;
	PackageManager packageManager;
	List<String> installed_apps_package_namesList;

	public my_adapter(Context context, int resource,
			List<String> installed_apps_package_namesList) {

		super(context, resource, installed_apps_package_namesList);

		this.installed_apps_package_namesList = installed_apps_package_namesList;
		this.context = context;
		this.resource = resource;

		// Fetched once here so every getView call reuses it for the icon and label lookups.
		this.packageManager = context.getPackageManager();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v;

		if (convertView != null) {
			v = convertView;
			
			// Clear the recycled row before binding new data
			CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox1);
			// The binding below only ever sets the box to true, so without this a recycled row
			// could keep a stale tick.
			checkBox.setChecked(false);		
			
			TextView textView = (TextView) v.findViewById(R.id.textView1);
			textView.setText("");

			ImageView imageView = (ImageView) v.findViewById(R.id.imageView1);
			imageView.setImageDrawable(null);
			

		} else {
			LayoutInflater linf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = linf.inflate(resource, parent, false);
		}

		// If the lookup throws, for example because the package was uninstalled after the list was
		// built, the exception is only printed and the row is returned without this package's
		// icon, label or tick.
		try {
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(
							installed_apps_package_namesList.get(position), 0);

			ImageView imageView = (ImageView) v.findViewById(R.id.imageView1);
			imageView.setImageDrawable(applicationInfo
					.loadIcon(packageManager));

			TextView textView = (TextView) v.findViewById(R.id.textView1);
			textView.setText(applicationInfo.loadLabel(
					packageManager).toString());

			CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox1);

			if (Mange_app_selection.reading_packagesArrayList
					.contains(installed_apps_package_namesList.get(position))) {

				checkBox.setChecked(true);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return v;
	}
}
