/*
 * Shows a title-less dialog whose WebView loads a bundled FAQ page from the app's assets, with
 * zoom controls and JavaScript turned on, and clears any options menu items while it is shown.
 */
package com.dalterel.BookStore.InnoBookStore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.elletec.www.R;

public class FAQWebViewFragment extends SherlockDialogFragment {
	
	static FAQWebViewFragment newInstance() {
		FAQWebViewFragment mFAQWebViewFragment = new FAQWebViewFragment();
		return mFAQWebViewFragment;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mStyle = STYLE_NO_TITLE, mTheme = 0;
        setStyle(mStyle, mTheme);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.faq_fragment, container, false);
		// The dialog already exists when onCreateView runs, so it can be set to close on outside
		// touches here.
		getDialog().setCanceledOnTouchOutside(true);
		((WebView)v.findViewById(R.id.faqWebView)).setVisibility(View.VISIBLE);
		((WebView)v.findViewById(R.id.faqWebView)).loadUrl(getFAQByLocale());
		((WebView)v.findViewById(R.id.faqWebView)).getSettings().setSupportZoom(true);
		((WebView)v.findViewById(R.id.faqWebView)).getSettings().setBuiltInZoomControls(true);
		((WebView)v.findViewById(R.id.faqWebView)).getSettings().setJavaScriptEnabled(true);
		return v;
	}

	/**
	 * Returns the same asset path for every locale.
	 */
	public String getFAQByLocale() {
		return "file:///android_asset/faq.html";
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing the menu hides any items the host added while this dialog is up.
		if(menu != null){
			menu.clear();
		}
	}

}
