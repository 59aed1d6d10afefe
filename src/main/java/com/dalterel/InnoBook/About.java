/*
 * The "About us" screen of the book menus: the app icon and name, "Version <versionName>", and
 * the company web address, which opens in the browser. Started with no extras; the screen is built
 * in code from the app's own label, icon and strings (About_Us, version, pleaseVisit, companyUrl).
 */
package com.dalterel.InnoBook;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elletec.www.R;

public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.About_Us);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.setPadding(20, 20, 20, 20);
		LinearLayout.LayoutParams llma = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llma.gravity = Gravity.CENTER_HORIZONTAL;
		llma.topMargin = 10;

		ImageView icon = new ImageView(this);
		icon.setImageResource(getApplicationInfo().icon);
		ll.addView(icon, llma);

		TextView name = new TextView(this);
		name.setTextSize(22);
		name.setText(getApplicationInfo().loadLabel(getPackageManager()));
		ll.addView(name, llma);

		TextView version = new TextView(this);
		version.setTextSize(16);
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version.setText(getString(R.string.version) + " " + pInfo.versionName);
		} catch (NameNotFoundException e) {
			version.setText(getString(R.string.version));
		}
		ll.addView(version, llma);

		TextView visit = new TextView(this);
		visit.setTextSize(16);
		visit.setGravity(Gravity.CENTER_HORIZONTAL);
		visit.setText(getString(R.string.pleaseVisit) + getString(R.string.companyUrl));
		Linkify.addLinks(visit, Linkify.WEB_URLS);
		ll.addView(visit, llma);

		ScrollView sv = new ScrollView(this);
		sv.addView(ll, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		setContentView(sv);
	}

	public void onBackPressed() {
		finish();
		trandummy.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
	}
}
