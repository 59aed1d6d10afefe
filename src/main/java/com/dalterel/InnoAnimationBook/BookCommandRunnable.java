/*
 * Carries out commands from the book engine on the UI thread. Each command is a message name plus
 * a comma-separated argument string in title. The commands show or hide the share controls, record
 * book-closing requests in preferences, place and play a video or web page over the book, and open
 * links, share sheets or an email composer. They also log analytics events. Placement reads the
 * static layout values in InnoAnimationBook (scale, paddingwidth, paddingwidthWeb, layoutWidth),
 * so a command only lands correctly after the layout listener there has filled them. Video and web
 * commands also store the view they use in InnoAnimationBook's static fields, and the matching
 * remove commands read them back.
 */
package com.dalterel.InnoAnimationBook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;
import com.elletec.www.R;

import java.io.File;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxRenderer;

class BookCommandRunnable implements Runnable
{
	
	/**
	 * Note the order: message is the command name and title carries its arguments, which is the
	 * reverse of InnoAnimationBook.showDialog's parameters.
	 */
	BookCommandRunnable(String message, String title, Activity activity)
	{
		this.message = message;
		this.title = title;
		this.activity = activity; 
	} 
	/**
	 * title is split on commas by most commands, so an argument can't itself contain a comma.
	 */
	private final String message, title;
	private final Activity activity;
	
	@SuppressLint("SetJavaScriptEnabled") 
	public void run()
	{
		if(message.equals("have_view_ctrl")) {
			String[] para = title.split(",");
			EditText et = (EditText) activity.findViewById(R.id.et);
			Button bt = (Button) activity.findViewById(R.id.bt);
			et.setVisibility(View.VISIBLE);
			bt.setVisibility(View.VISIBLE);

			// Field layout for this command: 1–2 are the text field's size, 3–4 its position, 5–6
			// the button's size and 7–8 its position, all in design units. The click listener
			// later reads 11 and 12, so title needs at least 13 fields, or parseInt or the index
			// throws.
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
					(int) (Integer.parseInt(para[5]) * InnoAnimationBook.scale),
					(int) (Integer.parseInt(para[6]) * InnoAnimationBook.scale));
			// Horizontal positions also get paddingwidth so they are measured from the book's left
			// edge. For example, with scale 0.5, field 7 = 100 and paddingwidth 41, leftMargin =
			// 50 + 41 = 91.
			buttonParams.leftMargin = (int) (Integer.parseInt(para[7]) * InnoAnimationBook.scale)+InnoAnimationBook.paddingwidth;
			buttonParams.topMargin = (int) (Integer.parseInt(para[8]) * InnoAnimationBook.scale );

			RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(
					(int) (Integer.parseInt(para[1]) * InnoAnimationBook.scale),
					(int) (Integer.parseInt(para[2]) * InnoAnimationBook.scale));
			
			// The screenshot image view spans the book's width (layoutWidth) at full height,
			// centred, so the share capture shows it over the book area only.
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					(int) (InnoAnimationBook.layoutWidth),
					RelativeLayout.LayoutParams.FILL_PARENT);
			imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			((ImageView)activity.findViewById(R.id.iv)).setScaleType(ImageView.ScaleType.FIT_CENTER);
			((ImageView)activity.findViewById(R.id.iv)).setLayoutParams(imageParams);

			Log.e("para[5]", "" + para[5]);
			Log.e("para[6]", "" + para[6]);
			Log.e("para[7]", "" + para[7]);
			Log.e("para[8]", "" + para[8]);
			Log.e("scale", "" + InnoAnimationBook.scale);
			editTextParams.leftMargin = (int) (Integer.parseInt(para[3]) * InnoAnimationBook.scale)+InnoAnimationBook.paddingwidth;
			editTextParams.topMargin = (int) (Integer.parseInt(para[4]) * InnoAnimationBook.scale);

			bt.setLayoutParams(buttonParams);
			et.setLayoutParams(editTextParams);
			
			// The listener keeps para, and its click handler uses fields 11 and 12 for the share
			// subject and text.
			bt.setOnClickListener(new ShareButtonClickListener(this, activity, para));
		} else if(message.equals("closeBookAndOpenBookDetail"))
		{
			// Only records the request: the package ID and flag are stored, and commit writes them
			// before returning.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			editor.putString("closeBookPackageID", title);
			editor.putBoolean("closeBookAndOpenBookDetail", true);
	  	  	editor.commit();
		}
		else if(message.equals("closeBookAndGoToStore"))
		{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			editor.putBoolean("closeBookAndGoToStore", true);
	  	  	editor.commit();
	  	  	
		} else if (message.equals("playVideo")) {
			// The whole video setup sits in this try, so a short or non-numeric title only logs
			// and leaves the video unchanged.
			try {
				String[] para = title.split(",");
				String videoPath = para[0];
				Log.e("??", videoPath);
				// Fields: 0 is a URL or path, 1–2 the design window size the other numbers refer
				// to, 3–4 the position and 5–6 the size.
				int windowSizeWidth = Integer.parseInt(para[1]);
				int windowSizeHeight = Integer.parseInt(para[2]);
				int height = Integer.parseInt(para[6]);
				int width = Integer.parseInt(para[5]);
				int positionX = Integer.parseInt(para[3]);
				int positionY = Integer.parseInt(para[4]);
				int screenWidth;
				// screenWidth takes the larger screen side and screenHeight the smaller, so the
				// sums below always treat the screen as landscape.
				if (Cocos2dxRenderer.mScreenWidth > Cocos2dxRenderer.mScreenHeight){
					screenWidth = Cocos2dxRenderer.mScreenWidth;
				}else{
					screenWidth = Cocos2dxRenderer.mScreenHeight;
				}
				
				int screenHeight;
				if (Cocos2dxRenderer.mScreenHeight > Cocos2dxRenderer.mScreenWidth){
					screenHeight = Cocos2dxRenderer.mScreenWidth;
				}else{
					screenHeight = Cocos2dxRenderer.mScreenHeight;
				}

				InnoAnimationBook.videoView = (VideoView) activity.findViewById(R.id.video);
				final RelativeLayout videoFrame = (RelativeLayout) activity
						.findViewById(R.id.videoFrame);
				// Width is scaled across the book area only (screen width minus both side
				// paddings), then 2 px are added. For example, width 480 of a 960 window on a 1280
				// px screen with padding 40 gives 480/960 × 1200 + 2 = 602. Height 320 of 640 on
				// an 800 px side gives 400.
				RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
						(int)((float) width / (float) windowSizeWidth
								* ((float) screenWidth - (float) InnoAnimationBook.paddingwidth*2)) + 2,
						(int) ((float) height / (float) windowSizeHeight * (float) screenHeight));
				
				float scale = 1.0f;
				if(windowSizeWidth == 960){
					scale = 1.0f;
				}else
					scale = 1.0f;
				
				// Left margin follows the same proportion plus one padding: positionX 240 of 960
				// gives 0.25 × 1200 + 40 = 340.
				frameParams.setMargins(
						(int) (((float) positionX / (float) windowSizeWidth) *((float) screenWidth - (float) InnoAnimationBook.paddingwidth*2)*scale+InnoAnimationBook.paddingwidth),
						(int) ((float) positionY / (float) windowSizeHeight * (float) screenHeight * scale),
						0, 0);
				videoFrame.setLayoutParams(frameParams);

				// A streamed address gets the loading frame at the same spot.
				// VideoPreparedListener hides that frame and starts playback once the stream is
				// ready.
				if (videoPath.contains("http://")) {
					final RelativeLayout videoLoadingFrame = (RelativeLayout) activity
							.findViewById(R.id.videoLoadingFrame);
					videoLoadingFrame.setLayoutParams(frameParams);
					videoLoadingFrame.setVisibility(View.VISIBLE);

					InnoAnimationBook.videoView.setOnPreparedListener(new VideoPreparedListener(this, videoLoadingFrame));
					
					Uri uri = Uri.parse(videoPath);
					InnoAnimationBook.videoView.setVideoURI(uri);
				} else {
					if (InnoAnimationBook.resourcePath != null) {
						InnoAnimationBook.videoView.setVideoPath(videoPath);
					} else {
						String[] videoPathParts = videoPath.split("/");
						String[] videoNameParts = videoPathParts[videoPathParts.length - 1]
								.split("\\.");

						Log.e("size",
								"android.resource://" + activity.getPackageName()
										+ "/" + videoNameParts[0]);
						Log.e("videoPathArray", videoPathParts[videoPathParts.length - 1] + "");
						Uri uri = Uri.parse("android.resource://"
								+ activity.getPackageName() + "/raw/"
								+ videoNameParts[0]);
						InnoAnimationBook.videoView.setVideoURI(uri);
					}
				}
				videoFrame.requestFocus();
				InnoAnimationBook.videoView.start();
			} catch (Exception e) {
				Log.e("Exception", e.toString());
			}
		} else if (message.equals("removeVideo")) {

			// videoView is only set once playVideo has run, so removing before any play does
			// nothing.
			if (InnoAnimationBook.videoView != null) {
				InnoAnimationBook.videoView.stopPlayback();

				RelativeLayout videoFrame = (RelativeLayout) activity
						.findViewById(R.id.videoFrame);
				// The frames are shrunk to 1×1 and tucked at the padding edge, one pixel up and
				// left, instead of being removed, so a later playVideo can resize them again.
				RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
						1, 1);
				frameParams.setMargins(InnoAnimationBook.paddingwidth-1, -1, 0, 0);
				videoFrame.setLayoutParams(frameParams);

				RelativeLayout videoLoadingFrame = (RelativeLayout) activity
						.findViewById(R.id.videoLoadingFrame);
				videoLoadingFrame.setLayoutParams(frameParams);
				videoLoadingFrame.setVisibility(View.GONE);

			}

		} else if (message.equals("addWebView")) {
			// Fields 3–6 are read as for playVideo, but the design window is fixed at 1152×768 and
			// fields 1–2 are not used.
			String[] para = title.split(",");
			String webViewUrl = para[0];
			Log.e("webViewLength", webViewUrl);
			int windowSizeWidth = 1152;
			int windowSizeHeight = 768;
			int height = Integer.parseInt(para[6]);
			int width = Integer.parseInt(para[5]);
			int positionX = Integer.parseInt(para[3]);
			int positionY = Integer.parseInt(para[4]);
			int screenWidth;
			if (Cocos2dxRenderer.mScreenWidth > Cocos2dxRenderer.mScreenHeight){
				screenWidth = Cocos2dxRenderer.mScreenWidth;
			}else{
				screenWidth = Cocos2dxRenderer.mScreenHeight;
			}
			
			int screenHeight;
			if (Cocos2dxRenderer.mScreenHeight > Cocos2dxRenderer.mScreenWidth){
				screenHeight = Cocos2dxRenderer.mScreenWidth;
			}else{
				screenHeight = Cocos2dxRenderer.mScreenHeight;
			}
			
			InnoAnimationBook.webView = (WebView) activity.findViewById(R.id.webView);
			RelativeLayout webViewFrame = (RelativeLayout) activity.findViewById(R.id.webviewFrame);
			webViewFrame.setVisibility(View.VISIBLE);
			// Same mapping as the video frame but with paddingwidthWeb and no +2. For example,
			// width 576 on a 1280 px screen with web padding 64 gives 576/1152 × 1152 = 576.
			RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
					(int) ((float) width / (float) windowSizeWidth * ((float) screenWidth - (float) InnoAnimationBook.paddingwidthWeb*2)),
					(int) ((float) height / (float) windowSizeHeight * (float) screenHeight));
			float scale = 1.0f;
			if(windowSizeWidth == 960){
				scale = 0.8333333f;
			}else
				scale = 1.0f;
			
			frameParams.setMargins(
					(int) (((float) positionX / (float) windowSizeWidth) *((float) screenWidth - (float) InnoAnimationBook.paddingwidthWeb*2)*scale+InnoAnimationBook.paddingwidthWeb),
					(int) ((float) positionY / (float) windowSizeHeight * (float) screenHeight * scale),
					0, 0);
			webViewFrame.setLayoutParams(frameParams);
			if (webViewUrl.contains("http://")){
				WebSettings websettings = InnoAnimationBook.webView.getSettings();
				websettings.setJavaScriptEnabled(true);
				websettings.setLoadWithOverviewMode(true);
				websettings.setUseWideViewPort(true);
				
				InnoAnimationBook.webView.loadUrl(webViewUrl);
				WebViewClient client = new BookWebViewClient(this, activity);
	            InnoAnimationBook.webView.setWebViewClient(client);
			}

		} else if (message.equals("removeWebView")) {
			if (InnoAnimationBook.webView != null) {
				RelativeLayout webViewFrame = (RelativeLayout) activity.findViewById(R.id.webviewFrame);
				// Shrinks the frame like removeVideo, using the web padding. clearCache(true) also
				// drops the cached files on disk.
				RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(1,1);
				frameParams.setMargins(InnoAnimationBook.paddingwidthWeb-1, -1, 0, 0);
				
				webViewFrame.setLayoutParams(frameParams);
				webViewFrame.setVisibility(View.GONE);

				InnoAnimationBook.webView.clearCache(true);
			}
		}
		else if(message.equals("openURL"))
		{
			// title is the whole address. When no app handles it, the exception is swallowed and
			// nothing happens.
			Uri uri = Uri.parse(title);  
            Intent it = new Intent(Intent.ACTION_VIEW,uri);  
            try { activity.startActivity(it); } catch (ActivityNotFoundException e) {}
		} 
		else if(message.equals("shareApp"))
		{
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);

		    sharingIntent.setType("text/plain");
		    // Fields 0 is the subject, and 1 and 3 become the text, separated by a blank line.
		    // Field 2 is not read, but the title needs at least four fields.
		    String[] para = title.split(",");
		    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, para[0]);
		    sharingIntent.putExtra(Intent.EXTRA_TEXT, para[1] + "\n\n" + para[3]);
		    
		    // With no app able to take plain-text shares, a toast appears after one second instead
		    // of the chooser.
		    List<ResolveInfo> shareApps = activity.getPackageManager().queryIntentActivities(sharingIntent, 0);
			if (shareApps.size() == 0){
				Handler handler = new Handler();
				handler.postDelayed(new ShareMenuToastRunnable(this, activity), 1000);
			}else{
				activity.startActivity(Intent.createChooser(sharingIntent, "Share with"));
			}
			
		}
		else if(message.equals("not_have_view_ctrl")) {
			EditText et = (EditText) activity.findViewById(R.id.et);
			Button bt = (Button) activity.findViewById(R.id.bt);
			et.setVisibility(View.GONE);
			bt.setVisibility(View.GONE);
			
		}
		else if(message.equals("screenCapAndShare"))
		{
			// Expects temp.jpg already written to external storage, as ShareButtonClickListener
			// does. With no image share target, the toast is posted but the picture is still filed
			// and added to the gallery. Only the chooser is skipped.
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("image/jpg");

			List<ResolveInfo> shareApps = activity.getPackageManager().queryIntentActivities(sharingIntent, 0);
			if (shareApps.size() == 0){
				Handler handler = new Handler();
				handler.postDelayed(new PhotoSavedToastRunnable(this, activity), 1000);
			}
				 
				// The name is a to-the-second timestamp, so two captures within the same second
				// get the same name.
				String outFileName = InnoAnimationBook.getFileName();            
				File tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
				
				File pictureFolder= new File(Environment.getExternalStorageDirectory(), "Pictures");    
				if (!pictureFolder.exists()) {
					pictureFolder.mkdirs();
				}  
				File pictureFile = new File(pictureFolder, outFileName);
				// Moves the capture into Pictures under the timestamp name. If the move fails, the
				// decode below finds no file.
				tempFile.renameTo(pictureFile);
				// the media store takes the picture itself; a path (DATA) is refused
				Uri imageUri = null;
				// Any failure here, including a null result from the media store, is caught and
				// leaves imageUri null. The share then goes out without an image.
				try { imageUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), BitmapFactory.decodeFile(pictureFile.getAbsolutePath()), outFileName, null)); } catch (Exception e) {}
				String[] para = title.split(",");
				
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, para[0]);
				sharingIntent.putExtra(Intent.EXTRA_TEXT, para[1]);
				sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
				 
				if (shareApps.size() > 0){
					activity.startActivity(Intent.createChooser(sharingIntent, "Share Message"));
				}
		}
		else if(message.equals("sendFeedback"))
		{
			 // SENDTO with a bare mailto: matches only mail apps. Field 0 is the recipient, and
			 // fields 1 and 2 are joined with a space as the subject.
			 Intent sharingIntent = new Intent(Intent.ACTION_SENDTO);
			 sharingIntent.setData(Uri.parse("mailto:"));
			 String[] para = title.split(",");
			 sharingIntent.putExtra(Intent.EXTRA_SUBJECT, para[1] + " " + para[2]);
			 sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { para[0] });

			 List<ResolveInfo> mails = activity.getPackageManager().queryIntentActivities(sharingIntent, 0);
			 Log.e("",""+mails.size());
			 if (mails.size() == 0){
				 Handler handler = new Handler();
				 handler.postDelayed(new EmailUnavailableToastRunnable(this, activity), 1000);
			 }else{
				 activity.startActivity(Intent.createChooser(sharingIntent, "Email by"));
			 }
			 
		 }
		else if(message.equals("FlurryAgentLogEvent"))
		{
			// title is used unchanged as the analytics event name.
			FlurryAgent.logEvent(title);
		}
		else
		{
		    // Unknown commands are only logged, with title as the tag.
		    Log.e(title, message);
		}
	}
}
