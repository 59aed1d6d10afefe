/*
 * Shows a book's table of contents as a list under a title-bar header, using a Plist loaded in
 * onCreate, and sends each tap either back to the caller as a chapter choice or into another
 * activity. onCreate copies the plist titles into the static title list and decodes the title
 * icons into the static mIcon list, and EfficientAdapter reads both by row position. Rows up to
 * contentNum only record an EPUB path in GlobalVariable.epubLink. Later rows dispatch on
 * SpecialTriggerType, InnoSpecialContentType or InnoFunctionType, and a row with none of these
 * finishes with result code 1. Results from child activities are passed up in onActivityResult,
 * and analytics sessions bracket onStart and onStop using the flurryID extra.
 */
package com.dalterel.InnoBook.EPUB;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.fenrovio.Plist.Plist;
import com.fenrovio.bookmark.ObjectSerializer;
import com.dalterel.Facebook.MFacebook;
import com.dalterel.InnoBook.About;
import com.dalterel.InnoBook.GlobalVariable;
import com.dalterel.InnoBook.Innobook;
import com.dalterel.InnoBook.RSS;
import com.dalterel.InnoBook.blog;
import com.dalterel.InnoBook.camlist;
import com.dalterel.InnoBook.iblist;
import com.dalterel.InnoBook.trandummy;
import com.dalterel.InnoMctest.mctestIntro;
import com.elletec.www.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class EpubTOC extends SherlockActivity {

	/**
	 * Decoded title icons in plist.titleIcon order. An icon whose stream throws IOException is
	 * skipped, so later icons move up one row, while a null decode is still added and shows no
	 * image.
	 */
	private static ArrayList<Bitmap> mIcon;
	/**
	 * Row labels shared statically with the adapter. They are rebuilt on every onCreate, so the
	 * adapter shows the titles of the latest instance.
	 */
	static ArrayList<String> title = null;
	/**
	 * Options-menu item ids that onOptionsItemSelected switches on; they must stay distinct,
	 * including MENU_ABOUT (4), which is declared further down.
	 */
	private static final int MENU_CAM = 5;
	private static final int MENU_FB = 0;
	private static final int MENU_IB = 3;
	private static final int MENU_NEWS = 1;
	private static final int MENU_BOOKMARK = 2;
	private static final int MENU_BLOG = 6;
	Plist plist;

	/**
	 * True only when the pagenumber string resource is exactly "true"; set in onCreate.
	 */
	static Boolean pagenumber;
	private String project_name;
	/**
	 * Bookmark list read back from the ".tasks" preferences in onCreate and by the bookmark menu
	 * item, and appended to by addTask.
	 */
	ArrayList<String> currentTasks;
	
	String flurryID;

	private static final int MENU_ABOUT = 4;

	/**
	 * Feeds the ListView from the static title and mIcon lists and reuses row views through a
	 * ViewHolder tag. It holds no data of its own, so it must be attached only after onCreate has
	 * filled those lists.
	 */
	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is determined by the number of titles.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			// Counts titles only; there may be fewer icons, which getView handles.
			return title.size();
		}

		/**
		 * Returns the index as the item.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			// The item is just its position; the click listener works from positions, not from
			// this object.
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary
			// calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is no
			// need
			// to reinflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_icon_text, null);

				// Creates a ViewHolder and store references to the child
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				// text2 is looked up but never set below, so it keeps the layout's own content.
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.

			holder.text.setText(title.get(position));
			// The icon list can be shorter than the title list, because of fewer titleIcon entries
			// or failed loads. Rows past its end clear the image, which also stops a recycled row
			// from keeping the previous row's bitmap.
			if (position < mIcon.size())
				holder.icon.setImageBitmap(mIcon.get(position));
			else
				holder.icon.setImageBitmap(null);
			return convertView;
		}

		static class ViewHolder {
			TextView text;
			TextView text2;
			ImageView icon;
		}
	}

	/**
	 * 1-based first page of each top-level entry of plist.ContentArray2, computed in onCreate.
	 */
	static ArrayList<Integer> titlefirstpage = null;

	/**
	 * One-button alert whose button only closes it. The title parameter hides the static title
	 * list inside this method.
	 */
	private void openDialog(String msg, String ok, String title) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create().show();
	}

	
	/**
	 * Appends t to the in-memory list, creating the list if it is null, then stores the whole
	 * list, serialized with ObjectSerializer, under key server in the book's ".tasks" preferences.
	 * commit writes synchronously, and a serialization IOException goes to the caller.
	 */
	public void addTask(String t,String server) throws IOException
	{
	  // Java assertions are off unless enabled at runtime, so by default this does not stop a null
	  // t.
	  assert(t != null);
	  if (currentTasks == null)
	     currentTasks = new ArrayList<String>();
	  currentTasks.add(t);
	    SharedPreferences prefs = this.getSharedPreferences(GlobalVariable.bookPackageNameNow+".tasks", MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(server, ObjectSerializer.serialize(currentTasks));
	    editor.commit();
	}

	/**
	 * Writes an empty string for server rather than removing the key, so readers get "" instead of
	 * a missing key.
	 */
	public void clearTask(String server) {
		SharedPreferences prefs = this.getSharedPreferences(
				GlobalVariable.bookPackageNameNow+".tasks", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(server, "");
		editor.commit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toc_list);
		// The launching intent must carry extras; getExtras() would return null and this line
		// would throw.
		flurryID = this.getIntent().getExtras().getString("flurryID");
		pagenumber = this.getString(R.string.pagenumber).equals("true");
		
		
		currentTasks = null;
		  if (currentTasks == null)
		     currentTasks = new ArrayList<String>();
		    SharedPreferences prefsA = this.getSharedPreferences(GlobalVariable.bookPackageNameNow+".tasks", MODE_PRIVATE);
		    // Reads bookmarks from key <bookPackageNameNow>.Bookmark. When the key is absent, the
		    // default is a serialized empty list, so the list starts empty rather than null.
		    currentTasks = (ArrayList<String>)ObjectSerializer.deserialize(prefsA.getString(GlobalVariable.bookPackageNameNow+".Bookmark", ObjectSerializer.serialize(new ArrayList<String>())));
		
		
		
		mIcon = new ArrayList<Bitmap>();
		project_name = this.getIntent().getExtras().getString("ProjectName");
		title = new ArrayList<String>();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The Version extra wins; otherwise the "version" default preference is used, and it can
		// still be null when passed to Plist.
		String version = this.getIntent().getExtras().getString("Version");
		if (version == null)
			version = prefs.getString("version", null);
		// Every later step, including the click listener and the menu, reads fields of this plist.
		plist = new Plist(this, project_name, version);
		for (int i = 0; i < plist.title.size(); i++)
			title.add(plist.title.get(i));

		for (int i = 0; i < plist.titleIcon.size(); i++) {
			try {
				InputStream is;
				// Reads from the file system under bookPathNow when it is set, otherwise from app
				// assets. The plist name is appended to bookPathNow with no separator added.
				if (GlobalVariable.bookPathNow != null)
					is = new FileInputStream(new File(GlobalVariable.bookPathNow
							+ plist.titleIcon.get(i)));
				else
					is = getResources().getAssets().open(plist.titleIcon.get(i));
				mIcon.add(BitmapFactory.decodeStream(is));
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// Example: ContentArray2 = [[3 items, 2 items], [4 items]] gives titlefirstpage = [1, 6],
		// and totalpageno ends at 10, because each inner list's size counts as that many pages.
		int totalpageno = 1;
		titlefirstpage = new ArrayList<Integer>();
		for (int i = 0; i < plist.ContentArray2.size(); i++) {
			titlefirstpage.add(totalpageno);

			for (int j = 0; j < plist.ContentArray2.get(i).size(); j++) {
				totalpageno += plist.ContentArray2.get(i).get(j).size();
			}
		}

		ListView lv = (ListView) findViewById(R.id.list);
		ViewGroup header = (ViewGroup) getLayoutInflater().inflate(
				R.layout.header, lv, false);
		// The header is not selectable and takes list position 0, so each row's position is one
		// more than its index in title and the plist lists; hence position - 1 below.
		lv.addHeaderView(header, null, false);
		ImageView iv = (ImageView) findViewById(R.id.titlebar);

		// Any failure while loading the title bar is ignored, and a null bitmap leaves the
		// ImageView's layout image.
		try {
			InputStream is;
			if (GlobalVariable.bookPathNow != null)
				is = new FileInputStream(new File(GlobalVariable.bookPathNow
						+ plist.TitleBar));
			else
				is = getResources().getAssets().open(plist.TitleBar);
			Bitmap mBitmap = BitmapFactory.decodeStream(is);
			if (mBitmap != null)
				iv.setImageBitmap(mBitmap);
		} catch (IOException e1) {

		}
		lv.setAdapter(new EfficientAdapter(this));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Position 0 is the header view.
				if (position != 0) {

					// Example: with contentNum 3, positions 1 to 3 set epubLink from
					// InnoSpecialContentInfo indices 0 to 2 and the activity stays open.
					if (position < plist.contentNum + 1) {

						// Content entries only record the EPUB link.
						GlobalVariable.epubLink = Environment
								.getExternalStorageDirectory()
								+ "/Dalterel/"
								+ getPackageName()
								+ "/"
								+ GlobalVariable.bookPackageNameNow
								+ "/"
								+ GlobalVariable.bookPackageNameNow
								+ "/"
								+ plist.InnoSpecialContentInfo.get(position - 1);
						Log.e("link", GlobalVariable.epubLink);
					} else {
						// Checked in order: trigger type, then special content type, then function
						// type. A row is a chapter only when all three are null at its index; a
						// non-null value that matches no string does nothing.
						if (plist.SpecialTriggerType.get(position - 1) != null) {
							if (plist.SpecialTriggerType.get(position - 1).equals(
									"ShareToUnlock")) {
								// The result of the share screen returns through onActivityResult.
								Intent newIntent5 = new Intent(EpubTOC.this,
										MFacebook.class);

								FlurryAgent.logEvent("Share");

								newIntent5.putExtra("Project", project_name);
								newIntent5.putExtra("unlockmsg", plist.SpecialTriggerMessage.get(position - 1));
								startActivityForResult(newIntent5, 0);
							}
							if (plist.SpecialTriggerType.get(position - 1).equals(
									"LocalInAppPurchaseFull")) {
								// Acts only when Enable_Billing is not "True". An empty
								// FullMarketLink shows a fixed dialog; otherwise the link is
								// opened with ACTION_VIEW. With billing enabled, this tap does
								// nothing here.
								if (!EpubTOC.this.getString(R.string.Enable_Billing).equals("True")) {
									if (EpubTOC.this.getString(R.string.FullMarketLink).equals(""))
										openDialog("Android\u00e5\u00ae\u0152\u00e5\u2026\u00a8\u00e7\u2030\u02c6\u00e5\u00bf\u00ab\u00e5\u00b0\u2021\u00e6\u017d\u00a8\u00e5\u2021\u00ba!", "OK","\u00e8\u00b3\u00bc\u00e8\u00b2\u00b7\u00e5\u2026\u00a8\u00e6\u203a\u00b8");
									else {
										Uri uri = Uri
												.parse(EpubTOC.this.getString(R.string.FullMarketLink));
										Intent it = new Intent(Intent.ACTION_VIEW, uri);
										startActivity(it);
									}
								}
							}
						} else if (plist.InnoSpecialContentType.get(position - 1) != null) {
							if(plist.InnoSpecialContentType.get(position - 1).equals("MultipleChoice")){
								Intent newIntent5 = new Intent(EpubTOC.this,
										mctestIntro.class);

								FlurryAgent.logEvent("MultipleChoice");
								// The quiz path is relative: <project>/MultipleChoice/<info>.
								newIntent5.putExtra("MultipleChoicePath",project_name+"/MultipleChoice/"+ plist.InnoSpecialContentInfo.get(position - 1));
								startActivityForResult(newIntent5, 0);
							}
						}else if (plist.InnoFunctionType.get(position - 1) != null){
							if (plist.InnoFunctionType.get(position - 1).equals("FunCamera")) {

								// A FunCamera row with no FunCamera plist data only shows a toast;
								// the ImprovisationBubble branch below works the same way.
								if (plist.FunCamera == null) {
									Toast.makeText(EpubTOC.this, "No Function",
											Toast.LENGTH_SHORT).show();
								} else {
									Intent newIntent4 = new Intent(EpubTOC.this,
											camlist.class);
									newIntent4.putExtra("Project", project_name);

									FlurryAgent.logEvent("FunCam");

									startActivity(newIntent4);
									trandummy.overridePendingTransition(
											EpubTOC.this, R.anim.zoom_enter,
											R.anim.zoom_exit);
								}

							}
							else if (plist.InnoFunctionType.get(position - 1).equals("ImprovisationBubble")) {

								if (plist.ImprovisationBubble == null) {
									Toast.makeText(EpubTOC.this, "No Function",
											Toast.LENGTH_SHORT).show();
								} else {
									Intent newIntent3 = new Intent(EpubTOC.this,
											iblist.class);
									newIntent3.putExtra("Project", project_name);
									FlurryAgent.logEvent("eCard");
									startActivity(newIntent3);
									trandummy.overridePendingTransition(
											EpubTOC.this, R.anim.zoom_enter,
											R.anim.zoom_exit);
								}

							}

						} else {
							Intent intent = new Intent();

							// Chapter is the title index (position - 1) and Section always starts
							// at 0; the caller reads result code 1 as a chapter choice.
							intent.putExtra("Chapter", position - 1);

							intent.putExtra("Section", 0);
							EpubTOC.this.setResult(1, intent);

							finish();

							// The transition is set after finish so that it animates this screen
							// closing.
							trandummy.overridePendingTransition(EpubTOC.this,
									R.anim.push_left_in, R.anim.push_left_out);
						}
					}

				}

			}
		});

	}

	/**
	 * Back returns RESULT_OK rather than 1, so the caller sees no chapter choice; other keys get
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			handled = true;

		}else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		PackageManager pm = getPackageManager();

		// All items use order 2, so they appear in the order they are added. eCard needs a
		// non-empty ImprovisationBubble, BLOG needs Enable_BLOG "True", and the camera item needs
		// both the camera feature and a non-empty FunCamera.
		menu.add(0, MENU_FB, 2, R.string.Share).setIcon(R.drawable.sharetofb_normal);
		menu.add(0, MENU_NEWS, 2, R.string.News).setIcon(R.drawable.news_normal);
		menu.add(0, MENU_BOOKMARK, 2, R.string.Bookmarks).setIcon(R.drawable.add_bookmark_normal);
		
		if(plist.ImprovisationBubble!=null&&plist.ImprovisationBubble.size()>0)
		menu.add(0, MENU_IB, 2, R.string.eCard).setIcon(R.drawable.speechbubble);
		menu.add(0, MENU_ABOUT, 2, R.string.About_Us).setIcon(
				R.drawable.about);
		

		if (getString(R.string.Enable_BLOG).equals("True")) {
			menu.add(0, MENU_BLOG, 2, "BLOG");
		}
		
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				&& plist.FunCamera != null && plist.FunCamera.size() > 0)
			menu.add(0, MENU_CAM, 2, R.string.FunCamera).setIcon(
					R.drawable.photos);
		
		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Every case falls through to super, whose value is returned.
	 */
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case MENU_BOOKMARK:
			  currentTasks = null;
			  if (currentTasks == null)
			     currentTasks = new ArrayList<String>();
			    SharedPreferences prefsA = this.getSharedPreferences(GlobalVariable.bookPackageNameNow+".tasks", MODE_PRIVATE);
			    // An absent key yields an empty list, so the toast below shows only when
			    // deserialization itself gives null.
			    currentTasks = (ArrayList<String>)ObjectSerializer.deserialize(prefsA.getString(GlobalVariable.bookPackageNameNow+".Bookmark", ObjectSerializer.serialize(new ArrayList<String>())));
			    if(currentTasks==null)
			    	 Toast.makeText(this, R.string.No_Bookmarks_Yet, Toast.LENGTH_SHORT).show();
			break;
		case MENU_FB:

			Intent newIntent5 = new Intent(EpubTOC.this, MFacebook.class);
			FlurryAgent.logEvent("Share");

			newIntent5.putExtra("Project", project_name);
			
			// Started for result, like the list's ShareToUnlock row, so its result reaches
			// onActivityResult.
			startActivityForResult(newIntent5, 0);
			break;
		case MENU_ABOUT:
			Intent newIntent = new Intent(EpubTOC.this, About.class);
			startActivity(newIntent);
			trandummy.overridePendingTransition(this, R.anim.zoom_enter,
					R.anim.zoom_exit);
			FlurryAgent.logEvent("About");
			break;
		case MENU_NEWS:
			Intent newIntent2 = new Intent(EpubTOC.this, RSS.class);
			startActivity(newIntent2);
			trandummy.overridePendingTransition(this, R.anim.zoom_enter,
					R.anim.zoom_exit);
			FlurryAgent.logEvent("News");

			break;
		case MENU_IB:

			Intent newIntent3 = new Intent(EpubTOC.this, iblist.class);
			newIntent3.putExtra("Project", project_name);
			FlurryAgent.logEvent("eCard");

			startActivity(newIntent3);
			trandummy.overridePendingTransition(this, R.anim.zoom_enter,
					R.anim.zoom_exit);

			break;
		case MENU_BLOG:

			Intent newIntent7 = new Intent(EpubTOC.this, blog.class);
			FlurryAgent.logEvent("Blog");

			startActivity(newIntent7);
			trandummy.overridePendingTransition(this, R.anim.zoom_enter,
					R.anim.zoom_exit);

			break;
		case MENU_CAM:

			Intent newIntent4 = new Intent(EpubTOC.this, camlist.class);
			newIntent4.putExtra("Project", project_name);

			FlurryAgent.logEvent("FunCam");

			startActivity(newIntent4);
			trandummy.overridePendingTransition(this, R.anim.zoom_enter,
					R.anim.zoom_exit);

			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Result code 1 means a child picked a location: Chapter, Section and Page are copied and
	 * passed up with code 1. data must then be non-null with extras. Other codes except 2 are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 1) {
			Intent intent = new Intent();
			intent.putExtra("Chapter", data.getExtras().getInt("Chapter"));
			intent.putExtra("Section", data.getExtras().getInt("Section"));
			intent.putExtra("Page", data.getExtras().getInt("Page"));
			setResult(1, intent);
			finish();
		}

		if(resultCode==2){
			 Log.e("resultCode",resultCode+"");
			 Intent intent = new Intent(EpubTOC.this, Innobook.class);
			 // The result is set before finish so the caller receives it, and Innobook is then
			 // started from this finishing activity.
			 setResult(RESULT_OK);
		     finish();
			 startActivity(intent);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs after onCreate, so flurryID is already read from the intent.
		FlurryAgent.onStartSession(this, flurryID);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
