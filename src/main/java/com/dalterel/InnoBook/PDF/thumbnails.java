/*
 * Shows a book's page thumbnails in a Gallery and returns the picked page as chapter, section and
 * zero-based page with result code 1, or result code 10 on close. A background thread builds a
 * Plist for the project and version and flattens its three-level thumbnail paths into picPath. It
 * then sets the adapter and selects pagenow on the UI thread. Click mapping walks ContentArray2,
 * so its per-section page counts must match the thumbnail order.
 */
package com.dalterel.InnoBook.PDF;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovio.Plist.Plist;
import com.dalterel.InnoBook.GlobalVariable;
import com.dalterel.InnoBook.trandummy;
import com.elletec.www.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class thumbnails extends Activity
  {
	Plist plist;
	/**
	 * Filled only on the worker thread, and the adapter that reads it is created only after the
	 * loop finishes.
	 */
	ArrayList<String> picPath;
	/**
	 * Set from the pagenumber string resource, which must equal "true" for page labels to show.
	 */
	Boolean pagenumber;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	  {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tnlist);
		final TextView tv2=(TextView) findViewById(R.id.pageno);
		TextView tv=(TextView) findViewById(R.id.gclick);
		final Gallery g = (Gallery) findViewById(R.id.gallery);
		pagenumber = getString(R.string.pagenumber).equals("true");
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(thumbnails.this);
		String tempversion = getIntent().getExtras().getString("Version");
		// The Version extra takes precedence, and the stored "version" preference is only the
		// fallback.
		final String version = tempversion == null ? pref.getString("version", null) : tempversion;
		final int pagenow=getIntent().getExtras().getInt("pagenow");
		
		g.setOnItemClickListener(new AdapterView.OnItemClickListener()
		  {

			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id)
			  {
				// Map the absolute page position to chapter, section and page
				int totalpage=position+1,Chapter=0,Section=0,Page=0;
				for(int i=0;i<plist.ContentArray2.size();i++ )
				  {
					// The inner break only leaves the section loop, so this check stops later
					// chapters from being walked once totalpage has reached zero or below.
					if(totalpage>0)
					for(int j=0;j<plist.ContentArray2.get(i).size();j++)
					  {
						totalpage-=plist.ContentArray2.get(i).get(j).size();
						if(totalpage<=0)
						  {
							Chapter=i;
							Section=j;
							Page=totalpage+plist.ContentArray2.get(i).get(j).size();
							break;
						  }
					  }
				  }
				
				Intent intent = new Intent();
				intent.putExtra("Chapter", Chapter);
				intent.putExtra("Section", Section);
				// Page is one-based at this point, so the value sent is zero-based.
				intent.putExtra("Page", Page-1);
				thumbnails.this.setResult(1,intent);
				finish();
				trandummy.overridePendingTransition(thumbnails.this,R.anim.zoom_enter2, R.anim.hold);
			  }
		  });
		
		g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		  {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {
				if(pagenumber)
				tv2.setText("P."+(position+1));
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapter) {
				tv2.setText("");
			}
		  });
		
		tv.setOnClickListener(new View.OnClickListener()
		  {

			@Override
			public void onClick(View v) {
				// Result 10 means the screen closed without a page pick, the same result the back
				// key sends.
				thumbnails.this.setResult(10);
				finish();
			}
		  });
		
		
		Thread t = new Thread(
				new Runnable()
				{
					
					@Override
					public void run() {
						picPath=new ArrayList<String>();
						// plist is assigned only here, but the Gallery has no items until the
						// adapter is set after this, so clicks cannot reach the listener before it
						// exists.
						plist = new Plist(thumbnails.this,getIntent().getExtras().getString("ProjectName"),version);
					    for(int i=0;i<plist.ContentArrayTN2.size();i++ )
						  {
							for(int j=0;j<plist.ContentArrayTN2.get(i).size();j++)
							  {
								for(int k=0;k<plist.ContentArrayTN2.get(i).get(j).size();k++)
								  {
									picPath.add(plist.ContentArrayTN2.get(i).get(j).get(k));
								  }
							  }
						  }
					    // The adapter and selection must be set on the UI thread, and pagenow is
					    // an absolute index into picPath.
					    runOnUiThread(new Runnable(){
					         @Override
					         public void run() {
					        	 g.setAdapter(new ImageAdapter(thumbnails.this));
					        	 g.setSelection(pagenow);
					         }
					    });
					}
				});
		t.start();
			
	  }
	
	public class ImageAdapter extends BaseAdapter
	  {
	    int mGalleryItemBackground;

	    public ImageAdapter (Context context)
	      {
	      }

	    @Override
	    public int getCount()
	      {
	        return picPath.size();
	      }

	    @Override
	    public Object getItem(int position)
	      {
	        return position;
	      }

	    @Override
	    public long getItemId (int position)
	      {
	        return position;
	      }

	    @Override
	    public View getView (int position, View convertView, ViewGroup parent) {
	      // A new view is inflated on every call, and convertView is never reused.
	      View v = View.inflate(thumbnails.this, R.layout.toc_thumbnail_image, null);
	    	
	      ImageView i = (ImageView) v.findViewById(R.id.image);
	        try
	          {
	        	InputStream is;
	        	// bookPathNow is joined to the stored path with no separator added, so one of them
	        	// must supply it.
	        	if(GlobalVariable.bookPathNow != null){
	        		is = new FileInputStream(new File(GlobalVariable.bookPathNow+picPath.get(position)));
	        	}else{
	        		is = getResources().getAssets().open(picPath.get(position));
	        	}
	        	Bitmap bitmap = BitmapFactory.decodeStream(is);
	        	is.close();
	        	i.setImageBitmap(bitmap);
	          }
	        catch (IOException e) {
	          }
	      return v;
	    }      
	  }
	@Override
	public void onBackPressed() {
		// Back returns 10, the same as tapping the gclick view, so the caller treats both as a
		// close without a selection.
		setResult(10);
		finish();
		trandummy.overridePendingTransition(this, R.anim.zoom_enter, R.anim.zoom_exit);
	}
  }
