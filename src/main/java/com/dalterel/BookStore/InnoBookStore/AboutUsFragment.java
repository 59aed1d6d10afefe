package com.dalterel.BookStore.InnoBookStore;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.elletec.www.R;

import java.util.List;

/**
 * About page shown in place of the settings view. It shows the app icon, name and web site, and
 * an e-mail contact line. As with share in SettingFragment, the e-mail goes through
 * PassPasswordDialogFragment first when StoreTabsPagerActivity.password is false; that dialog
 * then calls sendEmail.
 */
public class AboutUsFragment extends SherlockFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Up in SettingFragmentActivity now returns to a settings page instead of finishing.
		SettingFragmentActivity.isAboutUsFragment = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		// It is laid over the settings view it replaces, so it hides and blocks that view.
		layout.setBackgroundColor(0xFFFFFFFF);
		layout.setClickable(true);

		ImageView icon = new ImageView(getActivity());
		icon.setImageResource(R.drawable.app_icon);
		layout.addView(icon);

		TextView name = new TextView(getActivity());
		name.setText(getString(R.string.app_name));
		name.setGravity(Gravity.CENTER_HORIZONTAL);
		name.setPadding(0, padding, 0, padding);
		layout.addView(name);

		TextView url = new TextView(getActivity());
		url.setGravity(Gravity.CENTER_HORIZONTAL);
		url.setAutoLinkMask(Linkify.WEB_URLS);
		url.setText(getString(R.string.companyUrl));
		layout.addView(url);

		TextView email = new TextView(getActivity());
		email.setText(getString(R.string.belugablooInfoEmail));
		email.setGravity(Gravity.CENTER_HORIZONTAL);
		email.setPadding(0, padding, 0, padding);
		email.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!StoreTabsPagerActivity.password) {
					FragmentManager fragmentManager = getFragmentManager();
					if (fragmentManager != null)
						PassPasswordDialogFragment.newInstance(AboutUsFragment.this, false, false, null).show(fragmentManager, "dialog");
				} else {
					sendEmail(new String[]{getString(R.string.belugablooInfoEmail)});
				}
			}
		});
		layout.addView(email);

		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Back has left the about page, so Up finishes the settings screen again.
		SettingFragmentActivity.isAboutUsFragment = false;
	}

	/**
	 * Opens the user's mail app with the given addresses filled in.
	 */
	public void sendEmail(String[] to) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		List<ResolveInfo> infos = getActivity().getPackageManager().queryIntentActivities(intent, 0);
		if (infos.size() == 0) {
			Toast.makeText(getActivity(), "No e-mail application.", Toast.LENGTH_SHORT).show();
		} else {
			startActivity(Intent.createChooser(intent, getString(R.string.about_us)));
		}
	}
}
