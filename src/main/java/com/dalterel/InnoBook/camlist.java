/*
 * Shows the project's FunCamera images in a horizontal gallery over a faded copy of the front
 * cover, and opens the camera activity for the tapped image. onCreate reads the "Project" extra,
 * which must be present, and loads the cover and every listed image. They come from files under
 * GlobalVariable.bookPathNow when it is set, otherwise from the app's assets. pic holds the
 * decoded bitmaps the adapter draws by position, and pictext holds the matching relative paths the
 * click listener hands on.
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
import android.widget.TextView;

import com.fenrovio.Plist.Plist;
import com.elletec.www.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class camlist extends Activity{
	Plist plist;
	ArrayList<Bitmap> pic;
	ArrayList<String> pictext=new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iblist);
		((TextView)findViewById(R.id.textView1)).setText(R.string.FunCamera);
		pic=new ArrayList<Bitmap>();
		// The "Project" extra names the project folder, and the same value prefixes every image
		// path built below.
		plist = new Plist(this, getIntent().getExtras().getString("Project"), null);
		LinearLayout ll = (LinearLayout) this.findViewById(R.id.iblistll);
		Drawable mDrawable=null;
		try
		{
			InputStream ims;
			if(GlobalVariable.bookPathNow!=null){
				// The path is joined by plain concatenation, so bookPathNow has to end with a
				// separator for the file to be found.
				ims = new FileInputStream(new File(GlobalVariable.bookPathNow+plist.FrontCoverImage));
			}else
		    ims=this.getResources().getAssets().open(plist.FrontCoverImage);
		    mDrawable = Drawable.createFromStream(ims, "pic"); 
		    ims.close();
		    // Alpha runs 0 to 255, so 50 leaves the cover at about 20% opacity (50/255 ≈ 0.196)
		    // behind the gallery.
		    mDrawable.setAlpha(50);
		}
		catch (IOException e) {}
		ll.setBackgroundDrawable(mDrawable);
		for(int i=0;i<plist.FunCamera.size();i++){
			// The path is recorded before the load is tried, so pictext gets one entry per
			// FunCamera item even when its image cannot be opened; for Project "book1" and Image
			// "a.png" it is "book1/FunCamera/a.png".
			pictext.add(getIntent().getExtras().getString("Project")+"/FunCamera/"+plist.FunCamera.get(i).get("Image"));
			// Likewise pic gets its slot first, left empty when the image cannot be opened, so the
			// adapter finds one bitmap (or none) at every position.
			pic.add(null);
			try
			{
				InputStream isi;
				if(GlobalVariable.bookPathNow!=null){
					isi = new FileInputStream(new File(GlobalVariable.bookPathNow+getIntent().getExtras().getString("Project")+"/FunCamera/"+plist.FunCamera.get(i).get("Image")));
				}else
				    isi=this.getResources().getAssets().open(getIntent().getExtras().getString("Project")+"/FunCamera/"+plist.FunCamera.get(i).get("Image"));
			    pic.set(i, BitmapFactory.decodeStream(isi));
			    isi.close();
			}
			catch (IOException e) {}
		}
		
		// A fixed array copy of the paths, indexed by the gallery position the listener receives.
		final String[] pictextArray=pictext.toArray(new String[pictext.size()]);
		Gallery g = (Gallery) findViewById(R.id.gallery);
        g.setAdapter(new ImageAdapter(this));
        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent newintent = new Intent(camlist.this,camera.class);
        		newintent.putExtra("Image", pictextArray[position]);
        		startActivity(newintent);
        		trandummy.overridePendingTransition(camlist.this, R.anim.zoom_enter2, R.anim.hold);
            }
        });
        
        registerForContextMenu(g);
	}
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
			// Reads the first attribute of the Gallery1 styleable as a resource id, defaulting to
			// 0; recycle hands the TypedArray back once the id is copied out.
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		public int getCount() {
			return plist.FunCamera.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call and convertView is never reused; each item is
			// stretched to exactly 320x480 pixels.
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
		trandummy.overridePendingTransition(camlist.this, R.anim.zoom_enter, R.anim.zoom_exit);
	}
}
