/*
 * Waits for a streamed video to be ready, then hides the loading overlay and starts the shared
 * static video view. playVideo attaches it only for streamed addresses.
 */
package com.dalterel.InnoAnimationBook;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.RelativeLayout;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener{

	final BookCommandRunnable outer;
	
	private final RelativeLayout videoLoadingFrame;
	VideoPreparedListener(BookCommandRunnable o, RelativeLayout videoLoadingFrame){
		outer = o;
		this.videoLoadingFrame = videoLoadingFrame;
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		videoLoadingFrame.setVisibility(View.GONE);
		InnoAnimationBook.videoView.start();
	}

}
