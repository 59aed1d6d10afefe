/*
 * Covers the FunCamera flow: the frame gallery reached from the contents menu, the camera screen,
 * a capture handed off to a camera app, and the saved JPEG that combines the frame with the
 * returned photo. The camera feature is switched on before the book opens, because the menu is
 * checked right afterwards. The capture goes through ACTION_IMAGE_CAPTURE: the test registers an
 * activity that can receive it, takes the outgoing intent from the driver's list of external
 * intents, and sends a 64 x 48 red bitmap back as the "data" extra. Like the eCard test, it ends
 * with a frame whose image is missing.
 */
package com.dalterel.InnoBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.elletec.www.AppDriver;
import com.elletec.www.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FunCameraTest {

	@Test
	public void funCameraFramesAPhotoAndSavesIt() throws Exception {
		ReaderDriver d = new ReaderDriver();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		d.open("com.dalterel.book.sleepybear");
		assertTrue(AppDriver.menu(d.top()).findItem(R.id.menu_photos).isVisible());
		shadowOf(d.top()).clickMenuItem(R.id.menu_photos);
		d.run(200);
		camlist list = (camlist) d.top();
		Gallery frames = (Gallery) list.findViewById(R.id.gallery);
		assertEquals(1, frames.getAdapter().getCount());
		frames.performItemClick(frames.getChildAt(0), 0, 0);
		d.run(200);
		camera cam = (camera) d.top();

		// no camera can be opened here: the shutter asks the camera app, which returns a small picture
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.camera";
		app.activityInfo.name = "com.example.camera.Capture";
		// Registering an activity for the capture intent lets it resolve, so the shutter can send
		// it out.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app);
		// The shutter is found by position, as child 2 of the content root, so reordering that
		// layout's children would point this line at another view.
		ViewGroup screen = (ViewGroup) ((ViewGroup) cam.findViewById(android.R.id.content)).getChildAt(0);
		screen.getChildAt(2).performClick();
		d.run(100);
		// The last entry in external is the most recent intent sent outside the app, here the
		// capture request.
		Intent capture = d.external.get(d.external.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// receiveResult delivers the result to the camera screen as if the camera app had returned
		// it, and this triggers the save.
		shadowOf(cam).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		// Exactly one file is expected, so nothing else may be saved to Pictures during this test.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().matches("FunCamera\\d{14}\\.jpg"));
		assertEquals("Saved to " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());
		// the picture has the frame's size (16 x 24) and shows the frame over the photo
		Bitmap out = BitmapFactory.decodeFile(saved[0].getPath());
		// The output is 16 x 24, the frame's size, and not the 64 x 48 of the photo, so the frame
		// sets the picture's dimensions.
		assertEquals(16, out.getWidth());
		assertTrue(cam.getIntent().getStringExtra("Image").endsWith("/FunCamera/f1.png"));
		assertEquals(24, out.getHeight());
		Bitmap frame = BitmapFactory.decodeFile(ReaderDriver.bookPath() + cam.getIntent().getStringExtra("Image"));
		// The check compares blue, green and red (shifts 0, 8 and 16 of the ARGB int) at the
		// corner (0, 0) and the centre (8, 12), allowing a difference of 24 per channel for JPEG
		// loss; alpha is not compared. Example: a frame pixel 0xFF336699 gives 0x66 = 102 at shift
		// 8, so the output's green must lie in 78..126.
		for (int[] xy : new int[][] { { 0, 0 }, { 8, 12 } })
			for (int shift : new int[] { 0, 8, 16 })
				assertEquals(frame.getPixel(xy[0], xy[1]) >> shift & 0xff, out.getPixel(xy[0], xy[1]) >> shift & 0xff, 24);

		// a frame whose picture is missing keeps its place in the list, shown empty
		new File(ReaderDriver.bookPath() + cam.getIntent().getStringExtra("Image")).delete();
		camlist again = d.start(list.getIntent());
		d.run(100);
		assertEquals(1, ((Gallery) again.findViewById(R.id.gallery)).getChildCount());
	}
}
