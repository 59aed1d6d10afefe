/*
 * FunCamera: shows the camera picture with one of the book's frames laid over it, and on a tap of
 * the shutter button saves the photo with the frame drawn on top as a JPEG in the Pictures folder.
 * camlist starts it with the "Image" extra, the frame's path relative to the book folder (e.g.
 * "book1/FunCamera/frame.png"), read from GlobalVariable.bookPathNow or, when that is null, from
 * the assets. The screen is built in code and kept in portrait, like the 320x480 frames of
 * camlist. The live picture comes from android.hardware.Camera; where no camera can be opened,
 * the shutter asks another app for a picture (ACTION_IMAGE_CAPTURE) and frames the small picture
 * it returns.
 */
package com.dalterel.InnoBook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.elletec.www.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class camera extends Activity implements SurfaceHolder.Callback {
	protected static final int REQUEST_IMAGE_CAPTURE = 1;
	Bitmap frame;
	Camera mCamera;
	// Degrees the camera's pictures must turn to stand upright on the portrait screen.
	int pictureRotation = 0;
	SurfaceHolder mHolder;
	boolean busy = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		String pic = getIntent().getExtras().getString("Image");
		try
		{
			InputStream ims;
			if(GlobalVariable.bookPathNow!=null){
				ims = new FileInputStream(new File(GlobalVariable.bookPathNow+pic));
			}else
			    ims=this.getResources().getAssets().open(pic);
			frame = BitmapFactory.decodeStream(ims);
			ims.close();
		}
		catch (IOException e) {}

		FrameLayout fl = new FrameLayout(this);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		// Needed for a camera preview before API level 11; ignored later.
		preview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		fl.addView(preview, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// The frame is stretched over the whole preview, and savePhoto stretches the photo to the
		// frame's size, so the saved picture matches what is shown.
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(frame);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		fl.addView(iv, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		ImageButton shutter = new ImageButton(this);
		shutter.setImageResource(android.R.drawable.ic_menu_camera);
		shutter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				takePhoto();
			}
		});
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = 20;
		fl.addView(shutter, lp);
		setContentView(fl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
		if (mHolder != null) startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		busy = false;
	}

	/**
	 * Opens the first back-facing camera, or the first camera of any kind; mCamera stays null when
	 * there is none or it cannot be opened (e.g. another app holds it).
	 */
	void openCamera() {
		try {
			int count = Camera.getNumberOfCameras();
			if (count == 0) return;
			int id = 0;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < count; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					id = i;
					break;
				}
			}
			Camera.getCameraInfo(id, info);
			pictureRotation = info.orientation;
			mCamera = Camera.open(id);
			// A front camera's preview is mirrored, so it turns the other way.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				mCamera.setDisplayOrientation((360 - info.orientation) % 360);
			} else {
				mCamera.setDisplayOrientation(info.orientation);
			}
		} catch (RuntimeException e) {
			mCamera = null;
		}
	}

	void startPreview() {
		if (mCamera == null) return;
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
		} catch (RuntimeException e) {
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
		if (mCamera != null) mCamera.stopPreview();
	}

	void takePhoto() {
		if (busy) return;
		if (mCamera != null) {
			busy = true;
			try {
				mCamera.takePicture(null, null, new Camera.PictureCallback() {
					public void onPictureTaken(byte[] data, Camera c) {
						savePhoto(data != null ? decodePhoto(data) : null);
						busy = false;
						// The preview stops after a picture is taken.
						if (mCamera != null) startPreview();
					}
				});
			} catch (RuntimeException e) {
				busy = false;
				Toast.makeText(camera.this, "Error", Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (capture.resolveActivity(getPackageManager()) != null) {
				startActivityForResult(capture, REQUEST_IMAGE_CAPTURE);
			} else {
				Toast.makeText(camera.this, "No camera", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without an output file the camera app returns a small picture in the "data" extra.
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			savePhoto((Bitmap) data.getExtras().get("data"));
		}
	}

	/**
	 * Decodes the JPEG at a size no smaller than the frame needs, and turns it upright.
	 */
	Bitmap decodePhoto(byte[] data) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, o);
		int need = frame != null ? Math.max(frame.getWidth(), frame.getHeight()) : 1024;
		int have = Math.min(o.outWidth, o.outHeight);
		o.inSampleSize = 1;
		while (have / (o.inSampleSize * 2) >= need) o.inSampleSize *= 2;
		o.inJustDecodeBounds = false;
		Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length, o);
		if (photo != null && pictureRotation != 0) {
			Matrix m = new Matrix();
			m.postRotate(pictureRotation);
			photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), m, true);
		}
		return photo;
	}

	/**
	 * Draws the photo stretched to the frame's size with the frame over it, and writes the result
	 * as a JPEG (quality 80) named FunCamera<yyyyMMddHHmmss>.jpg in the Pictures folder, which the
	 * media scanner then adds to the gallery.
	 */
	void savePhoto(Bitmap photo) {
		if (photo == null) {
			Toast.makeText(camera.this, "Error", Toast.LENGTH_SHORT).show();
			return;
		}
		int w = frame != null ? frame.getWidth() : photo.getWidth();
		int h = frame != null ? frame.getHeight() : photo.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(photo, null, new Rect(0, 0, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
		if (frame != null) canvas.drawBitmap(frame, 0, 0, null);

		String root = null;
		if (Build.VERSION.SDK_INT >= 8) {
			root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
		}
		if (root == null) {
			root = Environment.getExternalStorageDirectory().toString();
		}
		try {
			new File(root).mkdirs();
			File file = new File(root, "FunCamera" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			out.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
			MediaScannerConnection.scanFile(this, new String[] { file.getPath() }, new String[] { "image/jpeg" }, null);
			Toast.makeText(camera.this, "Saved to " + file.getPath(), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(camera.this, "Error", Toast.LENGTH_SHORT).show();
		}
	}

	public void onBackPressed() {
		finish();
		trandummy.overridePendingTransition(camera.this, R.anim.zoom_enter, R.anim.zoom_exit);
	}
}
