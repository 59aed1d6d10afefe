/*
 * Runs when the share button is pressed. It shows the existing temp.jpg in the overlay image view
 * and snapshots the overlay layout into a bitmap. It writes that bitmap back over temp.jpg as
 * JPEG, then hides the image again. If any app accepts image shares, the file moves into Pictures
 * under a timestamp name, the bitmap is added to the gallery, and a chooser opens with title
 * fields 11 and 12 as subject and text. Otherwise a toast is posted after one second.
 */
package com.dalterel.InnoAnimationBook;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elletec.www.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

class ShareButtonClickListener implements View.OnClickListener
{
	final BookCommandRunnable outer;
	
	ShareButtonClickListener(BookCommandRunnable o, Activity activity, String[] para)
	{
		outer = o;
		this.activity = activity;
		this.para = para;
	} 
	
	private final Activity activity;
	private final String[] para;
	
	@Override
	public void onClick(View view) {
		 Drawable tempImage = null;
		try {
			// A missing or unreadable file leaves tempImage null, so the view is shown with no
			// background.
			tempImage = Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/temp.jpg");
		} catch (Exception e) {}
		 ImageView iv = (ImageView)activity.findViewById(R.id.iv);
		 // The image must be visible before the capture below so the snapshot includes it. It is
		 // hidden again after the file is written.
		 iv.setVisibility(View.VISIBLE);
		 iv.setBackgroundDrawable(tempImage);
	    
	    RelativeLayout rv = (RelativeLayout)activity.findViewById(R.id.rv);
	    rv.setFocusable(true);
        rv.setFocusableInTouchMode(true);
        rv.requestFocus();
        rv.requestFocusFromTouch();
	    rv.setDrawingCacheEnabled(true); //Enable cach draw
         
	    int specWidth = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED); 
        rv.measure(specWidth, specWidth);
        rv.buildDrawingCache(true);
        // The cache is copied into a new bitmap because disabling the drawing cache on the next
        // line releases the original.
        Bitmap bm = Bitmap.createBitmap(rv.getDrawingCache());
        rv.setDrawingCacheEnabled(false);
 
        String extstoragedir = Environment.getExternalStorageDirectory().toString(); 
        FileOutputStream fos = null;
        try {
             // Overwrites the same temp.jpg that was just shown. A write failure shows an "Error"
             // toast and the share still goes ahead.
             fos = new FileOutputStream(extstoragedir + "/" + "temp" + ".jpg");    
             BufferedOutputStream bos = new BufferedOutputStream(fos);  
             bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
             bos.flush();
             bos.close();
        }
        catch (Exception e) {
        	 Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
        }
        finally {
             try { if (fos != null) fos.close(); } catch (Exception e) {}
        }
 
	    iv.setVisibility(View.INVISIBLE);
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("image/jpg");
 
		List<ResolveInfo> shareApps = activity.getPackageManager().queryIntentActivities(sharingIntent, 0);
		Log.e("",""+shareApps.size());
		if (shareApps.size() == 0){
			Handler handler = new Handler();
			handler.postDelayed(
					new ShareButtonToastRunnable(this, activity), 1000);
		}else{
	        String outFileName = InnoAnimationBook.getFileName(); 
		String copyFrom = extstoragedir + "/temp.jpg";            
				File tempFile = new File(copyFrom);
				File pictureFolder= new File(extstoragedir, "Pictures");    
				if (!pictureFolder.exists()) {
					pictureFolder.mkdirs();
				}  
				File pictureFile = new File(pictureFolder, outFileName);
				// The move's result is not checked. The gallery entry below is made from the
				// in-memory bitmap, not the moved file.
				tempFile.renameTo(pictureFile);
				// the media store takes the picture itself; a path (DATA) is refused
				Uri imageUri = null;
				// A failure or null result leaves imageUri null, and the chooser then opens
				// without an attachment.
				try { imageUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bm, outFileName, null)); } catch (Exception e) {}
	
				
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, para[11]);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, para[12]);
				sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);   
				activity.startActivity(Intent.createChooser(sharingIntent, "Share Message"));
		}
	}  
}
