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

/**
 * Each item is a package name; the icon and label are looked up from the package manager every
 * time a row is bound.
 */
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

		this.packageManager = context.getPackageManager();

	}

	@Override
	public View getView(int flag, View conv, ViewGroup parent) {

		View v;

		if (conv != null) {
			v = conv;
			
			// Clear the recycled row before binding new data
			CheckBox view2 = (CheckBox) v.findViewById(R.id.checkBox1);
			view2.setChecked(false);		
			
			TextView textView2 = (TextView) v.findViewById(R.id.textView1);
			textView2.setText("");

			ImageView imageView2 = (ImageView) v.findViewById(R.id.imageView1);
			imageView2.setImageDrawable(null);
			

		} else {
			LayoutInflater linf = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			v = linf.inflate(resource, parent, false);
		}

		// Any failure, such as a package no longer installed, is only logged, and the row is
		// returned as bound so far.
		try {
			ApplicationInfo ApplicationInfo_App_Get_In = packageManager
					.getApplicationInfo(
							installed_apps_package_namesList.get(flag), 0);

			ImageView view1 = (ImageView) v.findViewById(R.id.imageView1);
			view1.setImageDrawable(ApplicationInfo_App_Get_In
					.loadIcon(packageManager));

			TextView textView1 = (TextView) v.findViewById(R.id.textView1);
			textView1.setText(ApplicationInfo_App_Get_In.loadLabel(
					packageManager).toString());

			CheckBox view2 = (CheckBox) v.findViewById(R.id.checkBox1);

			if (Mange_app_selection.reading_packagesArrayList
					.contains(installed_apps_package_namesList.get(flag))) {

				// Only ever sets true, so an unselected row relies on the reset of a recycled view
				// or a freshly inflated layout.
				view2.setChecked(true);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return v;
	}
}
