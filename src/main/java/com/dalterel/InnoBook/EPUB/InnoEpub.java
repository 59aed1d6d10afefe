/*
 * Builds the path <external storage>/Dalterel/<app package>/<book>/<book>/<chapter> from the
 * bookPackageName and InnoSpecialContentInfo extras, opens it in VelmeLio, and finishes. The
 * work runs in onStart, so every start launches the reader again.
 */
package com.dalterel.InnoBook.EPUB;

import android.content.Intent;
import android.os.Environment;

import com.actionbarsherlock.app.SherlockActivity;

import org.velmelio.VelmeLio;

public class InnoEpub extends SherlockActivity {

	@Override
	public void onStart() {
		super.onStart();

		String bookPackageName = this.getIntent().getExtras()
				.getString("bookPackageName");
		String chapter = this.getIntent().getExtras()
				.getString("InnoSpecialContentInfo");
		String bookPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Dalterel/"
				+ this.getPackageName()
				+ "/" + bookPackageName + "/" + bookPackageName + "/" + chapter;
		Intent intent = new Intent(this, VelmeLio.class);

		intent.putExtra("book_path", bookPath);
		intent.putExtra("book_package_name", bookPackageName);
		startActivity(intent);
		finish();

	}

}
