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
	
	ShareButtonClickListener(BookCommandRunnable o, Activity activity, String[] ss)
	{
		outer = o;
		this.activity = activity;
		this.para = ss;
	} 
	
	private final Activity activity;
	private final String[] para;
	
	@Override
	public void onClick(View view) {
		 Drawable mDrawable = null;
		try {
			mDrawable = Drawable.createFromPath(Environment.getExternalStorageDirectory() + "/temp.jpg");
		} catch (Exception e) {}
		 ImageView iv = (ImageView)activity.findViewById(R.id.iv);
		 iv.setVisibility(View.VISIBLE);
		 iv.setBackgroundDrawable(mDrawable);
	    
	    RelativeLayout sv = (RelativeLayout)activity.findViewById(R.id.rv);
	    sv.setFocusable(true);
        sv.setFocusableInTouchMode(true);
        sv.requestFocus();
        sv.requestFocusFromTouch();
	    sv.setDrawingCacheEnabled(true); //Enable cach draw
         
	    int specWidth = View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED); 
        sv.measure(specWidth, specWidth);
        sv.buildDrawingCache(true);
        Bitmap bm = Bitmap.createBitmap(sv.getDrawingCache());
        sv.setDrawingCacheEnabled(false);
 
        String extstoragedir = Environment.getExternalStorageDirectory().toString(); 
        FileOutputStream fos = null;
        try {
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
 
		List<ResolveInfo> mApps = activity.getPackageManager().queryIntentActivities(sharingIntent, 0);
		Log.e("",""+mApps.size());
		if (mApps.size() == 0){
			Handler handler = new Handler();
			handler.postDelayed(
					new ShareButtonToastRunnable(this, activity), 1000);
		}else{
	        String outFileName = InnoAnimationBook.getFileName(); 
		String copyFrom = extstoragedir + "/temp.jpg";            
				File f = new File(copyFrom);
				File pictureFolder= new File(extstoragedir, "Pictures");    
				if (!pictureFolder.exists()) {
					pictureFolder.mkdirs();
				}  
				File g = new File(pictureFolder, outFileName);
				f.renameTo(g);
				// the media store takes the picture itself; a path (DATA) is refused
				Uri uri2 = null;
				try { uri2 = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bm, outFileName, null)); } catch (Exception e) {}
	
				
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, para[11]);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, para[12]);
				sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri2);   
				activity.startActivity(Intent.createChooser(sharingIntent, "Share Message"));
		}
	}  
}
