/*
 * Lists the project's ImprovisationBubble images in a gallery over a faded front cover, and opens
 * the bubble editor for the tapped image. For each entry onCreate records the image path and the
 * x, y, width and height of its first bubble in parallel lists, one slot per entry. It also
 * decodes the image for the adapter. A tap sends the path and that rectangle, taken at the tapped
 * position, to ib as intent extras.
 */
package com.dalterel.InnoBook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrovio.Plist.Plist;
import com.elletec.www.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class iblist extends Activity {
	Plist plist;
	ArrayList<Bitmap> pic;
	ArrayList<String> pictext=new ArrayList<String>();
	/**
	 * x, y, width and height are filled side by side with pictext, so index i in each list
	 * describes entry i.
	 */
	ArrayList<Integer> x=new ArrayList<Integer>();
	ArrayList<Integer> y=new ArrayList<Integer>();
	ArrayList<Integer> width=new ArrayList<Integer>();
	ArrayList<Integer> height=new ArrayList<Integer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iblist);
		pic=new ArrayList<Bitmap>();
		plist = new Plist(this, getIntent().getExtras().getString("Project"), null);
		LinearLayout ll = (LinearLayout) this.findViewById(R.id.iblistll);
		Drawable mDrawable=null;
		try
		{
			InputStream ims;
			if(GlobalVariable.bookPathNow!=null){
				ims = new FileInputStream(new File(GlobalVariable.bookPathNow+plist.FrontCoverImage));
			}else
		    ims=this.getResources().getAssets().open(plist.FrontCoverImage);
		    mDrawable = Drawable.createFromStream(ims, "pic"); 
		    ims.close();
		    // 50 out of 255 leaves the cover at about 20% opacity as the list background.
		    mDrawable.setAlpha(50);
		}
		catch (IOException e) {}
		ll.setBackgroundDrawable(mDrawable);
		for(int i=0;i<plist.ImprovisationBubble.size();i++){
			pictext.add(getIntent().getExtras().getString("Project")+"/ImprovisationBubble/"+plist.ImprovisationBubble.get(i).get("Image"));
			// Each entry needs a "bubble" list whose first element is a map with Integer x, y,
			// width and height; only element 0 is read, and any other shape throws a cast, index
			// or null error out of onCreate.
			x.add((Integer)((HashMap)((ArrayList)plist.ImprovisationBubble.get(i).get("bubble")).get(0)).get("x"));
			y.add((Integer)((HashMap)((ArrayList)plist.ImprovisationBubble.get(i).get("bubble")).get(0)).get("y"));
			width.add((Integer)((HashMap)((ArrayList)plist.ImprovisationBubble.get(i).get("bubble")).get(0)).get("width"));
			height.add((Integer)((HashMap)((ArrayList)plist.ImprovisationBubble.get(i).get("bubble")).get(0)).get("height"));
			// pic gets this entry's slot too, left empty when the image cannot be opened, so it
			// stays in step with the path and rectangle lists.
			pic.add(null);
			try
			{
				InputStream isi;
				if(GlobalVariable.bookPathNow!=null){
					isi = new FileInputStream(new File(GlobalVariable.bookPathNow+getIntent().getExtras().getString("Project")+"/ImprovisationBubble/"+plist.ImprovisationBubble.get(i).get("Image")));
				}else
				    isi=this.getResources().getAssets().open(getIntent().getExtras().getString("Project")+"/ImprovisationBubble/"+plist.ImprovisationBubble.get(i).get("Image"));
			    pic.set(i, BitmapFactory.decodeStream(isi));
			    isi.close();
			}	
			catch (IOException e) {}
		}
		
		final String[] pictextArray=pictext.toArray(new String[pictext.size()]);
		// Array copies taken once for the listener, each indexed by the gallery position it
		// receives.
		final Integer[] xArray = x.toArray(new Integer[x.size()]);
		final Integer[] yArray = y.toArray(new Integer[y.size()]);
		final Integer[] widthArray = width.toArray(new Integer[width.size()]);
		final Integer[] heightArray = height.toArray(new Integer[height.size()]);
		Gallery g = (Gallery) findViewById(R.id.gallery);
        g.setAdapter(new ImageAdapter(this));
        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent newintent = new Intent(iblist.this,ib.class);
        		newintent.putExtra("Image", pictextArray[position]);
        		// An Integer argument binds to the Serializable overload of putExtra, but the
        		// stored value is still an Integer, so ib's getInt calls read it back.
        		newintent.putExtra("x", xArray[position]);
        		newintent.putExtra("y", yArray[position]);
        		newintent.putExtra("width", widthArray[position]);
        		newintent.putExtra("height", heightArray[position]);
        		startActivity(newintent);
        		trandummy.overridePendingTransition(iblist.this, R.anim.zoom_enter2, R.anim.hold);
            }
        });
        
        registerForContextMenu(g);
	}
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
			// Takes the first Gallery1 attribute as the item background resource, then recycles
			// the TypedArray.
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		public int getCount() {
			// The count follows the plist entries, and getView reads pic at the same position.
			return plist.ImprovisationBubble.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh 320x480 ImageView per call, stretched with FIT_XY; convertView is not
			// reused.
			ImageView i = new ImageView(mContext);
			i.setImageBitmap(pic.get(position));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			i.setLayoutParams(new Gallery.LayoutParams(320, 480));
			i.setBackgroundResource(mGalleryItemBackground);
			return i;
		}
	}
	
	public void onBackPressed(){
		finish();
		trandummy.overridePendingTransition(iblist.this, R.anim.zoom_enter, R.anim.zoom_exit);
	}
}
