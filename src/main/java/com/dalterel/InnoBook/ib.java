/*
 * Shows one picture with an editable text box laid over the rectangle given in the extras, and
 * lets the user save or share the combined result. onCreate reads "Image", "x", "y", "width" and
 * "height" from the launching intent and scales the rectangle by 1.5. Both menu actions take a
 * snapshot of the rl layout, which holds the picture and the typed text. They write it as a JPEG
 * named after the last segment of the "Image" path. Share then offers the written file to other
 * apps through a chooser.
 */
package com.dalterel.InnoBook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elletec.www.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ib extends Activity {
	protected static final int MENU_SAVEIMAGE = 0;
	protected static final int MENU_SHAREIMAGE = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ib);
		
		int height = getIntent().getExtras().getInt("height");
		int width =  getIntent().getExtras().getInt("width");
		int x =  getIntent().getExtras().getInt("x");
		int y =  getIntent().getExtras().getInt("y");
		String pic=getIntent().getExtras().getString("Image");
		
		EditText et=(EditText)findViewById(R.id.et);
		
		// Extra values are scaled by 1.5 and truncated: x=100, y=40, width=75, height=60 gives
		// margins 150 and 60 and a 112x90 box.
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams((int)(width*1.5), (int)(height*1.5));
		lp.leftMargin=(int)(x*1.5);
		lp.topMargin=(int)(y*1.5);
		et.setLayoutParams(lp);
		
		ImageView iv = (ImageView) this.findViewById(R.id.ibiv);
		Drawable mDrawable=null;
		try
		{
			InputStream ims;
			if(GlobalVariable.bookPathNow!=null){
				// Same lookup as the list screens: a file under bookPathNow when it is set,
				// otherwise an asset at the same relative path.
				ims = new FileInputStream(new File(GlobalVariable.bookPathNow+pic));
			}else
		    ims=this.getResources().getAssets().open(pic);
		    mDrawable = Drawable.createFromStream(ims, "pic"); 
		}
		catch (IOException e) {}
		iv.setImageDrawable(mDrawable);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both items carry the same order value, so they keep the order they were added: index 0
		// is save and index 1 is share, which the icon calls below depend on.
		menu.add(Menu.NONE, MENU_SAVEIMAGE, Menu.FIRST+1, getString(R.string.save));
		menu.add(Menu.NONE, MENU_SHAREIMAGE, Menu.FIRST+1, getString(R.string.Share));
		menu.getItem(1).setIcon(R.drawable.share_icon);
		menu.getItem(0).setIcon(R.drawable.download);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MENU_SAVEIMAGE: {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
			// Making the layout focusable and giving it focus takes focus away from the EditText
			// before the snapshot.
			rl.setFocusable(true);
            rl.setFocusableInTouchMode(true);
            rl.requestFocus();
            rl.requestFocusFromTouch();
	        
	        /**
	         * Enable the Cache function so that we can use the getDrawingCache()
	         * function.
	         * */
	        rl.setDrawingCacheEnabled(true);
	        rl.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	        /**
	         * Use the buildDrawingCache function to start the cache and call
	         * for getDrawingCache to return a Bitmap object.
	         * */
	        rl.buildDrawingCache(true);
	        // The cache bitmap is copied because turning the drawing cache off below discards the
	        // bitmap getDrawingCache returned.
	        Bitmap snapshot = Bitmap.createBitmap(rl.getDrawingCache());
	        
	        /**
	         * Disable the Drawing Cache once we've got our Bitmap object.
	         * */
	        rl.setDrawingCacheEnabled(false);
			String root = null;
			// getExternalStoragePublicDirectory only exists from API level 8, so older devices go
			// straight to the fallbacks.
			if (Build.VERSION.SDK_INT >= 8) {
				root = Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_PICTURES).toString();
			}

			// fall back to the external storage root
			if (root == null) {
				root = Environment.getExternalStorageDirectory().toString();
			}

			// last-resort fallback path
			if (root == null) {
				root = "mnt/sdcard";
			}
			new File(root).mkdirs();
			try {
	                // The file name is the last "/" segment of the Image extra:
	                // "book1/ImprovisationBubble/card.png" is written as root + "/card.png",
	                // replacing any earlier file of that name.
	                FileOutputStream fos = new FileOutputStream(
	                        root + "/"
	                        		+getIntent().getExtras().getString("Image").split("/")[getIntent().getExtras().getString("Image").split("/").length-1]);
	                BufferedOutputStream bos = new BufferedOutputStream(fos);
	                // JPEG at quality 80 of 100; the stream is flushed and closed before the toast
	                // reports the path.
	                snapshot.compress(Bitmap.CompressFormat.JPEG, 80, bos);

	                bos.flush();
	                bos.close();

	                Toast.makeText(ib.this,
	                        "Saved to "+root + "/"
                    		+getIntent().getExtras().getString("Image").split("/")[getIntent().getExtras().getString("Image").split("/").length-1],
	                        Toast.LENGTH_SHORT).show();

			} catch (Exception e) {
	        	Toast.makeText(ib.this,
                        "Error",
                        Toast.LENGTH_SHORT).show();
			}

			break;
		}
		
		case MENU_SHAREIMAGE: {
			String root = null;
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl);
			rl.setFocusable(true);
            rl.setFocusableInTouchMode(true);
            rl.requestFocus();
            rl.requestFocusFromTouch();
	        
	        /**
	         * Enable the Cache function so that we can use the getDrawingCache()
	         * function.
	         * */
	        rl.setDrawingCacheEnabled(true);
	        rl.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	        /**
	         * Use the buildDrawingCache function to start the cache and call
	         * for getDrawingCache to return a Bitmap object.
	         * */
	        rl.buildDrawingCache(true);
	        // The same snapshot steps as saving, so the shared image also contains the typed text.
	        Bitmap snapshot = Bitmap.createBitmap(rl.getDrawingCache());
	        
	        /**
	         * Disable the Drawing Cache once we've got our Bitmap object.
	         * */
	        rl.setDrawingCacheEnabled(false);
			if (Build.VERSION.SDK_INT >= 8) {
				root = Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_PICTURES).toString();
			}

			// fall back to the external storage root
			if (root == null) {
				root = Environment.getExternalStorageDirectory().toString();
			}

			// last-resort fallback path
			if (root == null) {
				root = "mnt/sdcard";
			}
			// The file is written first because the share intent passes only a file Uri and the
			// receiving app reads that file.
			new File(root).mkdirs();
			try {
	                FileOutputStream fos = new FileOutputStream(
	                        root + "/"
	                        		+getIntent().getExtras().getString("Image").split("/")[getIntent().getExtras().getString("Image").split("/").length-1]);
	                BufferedOutputStream bos = new BufferedOutputStream(fos);
	                snapshot.compress(Bitmap.CompressFormat.JPEG, 80, bos);
	                bos.flush();
	                bos.close();

					// A SEND intent typed image/jpeg carries the file in EXTRA_STREAM, and the
					// chooser lets the user pick the target app.
					Intent share = new Intent(Intent.ACTION_SEND);
		            share.setType("image/jpeg");
		            Uri uri = Uri.fromFile(new File(root + "/"
	                		+getIntent().getExtras().getString("Image").split("/")[getIntent().getExtras().getString("Image").split("/").length-1]));
		            share.putExtra(Intent.EXTRA_STREAM, uri);
		            startActivity(Intent.createChooser(share, "Share eCard"));
			} catch (Exception e) {
	        	Toast.makeText(ib.this,
                        "Error",
                        Toast.LENGTH_SHORT).show();
			}

			break;
		}
		

		}

		// Both cases break out of the switch and fall through to the superclass call, whose result
		// is returned.
		return super.onOptionsItemSelected(item);
	}
	
	public void onBackPressed(){
		finish();
		trandummy.overridePendingTransition(ib.this, R.anim.zoom_enter, R.anim.zoom_exit);
	}
}
