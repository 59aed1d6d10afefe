package com.dalterel.InnoService;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Carries download and purchase state changes to the screens that show them.
 * OPDSFunction.updateView() sends (-1, Bundle.EMPTY) through every slot below that is set; each
 * screen creates one with its own Handler, sets itself as the Receiver and stores it in its slot,
 * so onReceiveResult runs on that screen's thread.
 */
public class DownloadStatusReceiver extends ResultReceiver {

	public interface Receiver {
		void onReceiveResult(int resultCode, Bundle resultData);
	}

	public static DownloadStatusReceiver innoBookDetailFragmentReceiver;
	public static DownloadStatusReceiver innoBookShelfFragmentReceiver;
	public static DownloadStatusReceiver innoBookShelfListFragmentReceiver;
	public static DownloadStatusReceiver searchFragmentReceiver;
	/** One per store front fragment; they add and remove themselves, updateView walks the list. */
	public static List<DownloadStatusReceiver> innoStoreFrontFragmentReceiver = new CopyOnWriteArrayList<DownloadStatusReceiver>();

	private Receiver mReceiver;

	public DownloadStatusReceiver(Handler handler) {
		super(handler);
	}

	public void setReceiver(Receiver receiver) {
		mReceiver = receiver;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (mReceiver != null) {
			mReceiver.onReceiveResult(resultCode, resultData);
		}
	}
}
