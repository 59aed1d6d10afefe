/*
 * Queues book downloads, fetches each one as a zip into the app's folder on external storage,
 * unpacks it and reports progress through a single notification. downloadBook either starts the
 * service with the book's details as intent extras or, while the service is busy, appends the book
 * to the shared static downloadLinkListed queue. onStartCommand posts to ServiceHandler on a
 * background looper, which calls downloadFile; that starts a worker thread that takes books from
 * the head of the queue and posts to StopServiceHandler, which calls stopSelf, after each one. The
 * static flags serviceState, serviceInHold, serviceInQueue, pause and stop are shared with other
 * classes to steer and observe this loop.
 */
package com.dalterel.InnoService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalterel.Api.Api;
import com.dalterel.BookStore.Class.BookShelfInfo;
import com.dalterel.BookStore.Helper.OPDSFunction;
import com.dalterel.BookStore.Helper.RequestTask;
import com.dalterel.BookStore.InnoBookStore.DummyActivity;
import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.dalterel.InnoSetting.GeneralSetting;
import com.elletec.www.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class DownloadService extends Service {
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;
    private StopServiceHandler mStopServiceHandler;
    public static boolean serviceState = false; // service is running or not
    public static boolean serviceInHold = false; // service is running or hold
                                                 // for download service
    public static boolean serviceInQueue = false; // book is downloading or
                                                  // waiting for download
    private static boolean pause = false;// download is paused
    /**
     * Set true while a finished zip is being unpacked, and cleared as soon as the cache-refresh
     * thread has been started.
     */
    public static boolean isUnpacking = false;
    /**
     * When set by outside code, the read loop breaks and the partial zip is deleted; stopDownload
     * sets it back to false.
     */
    public static boolean stop = false;
    SharedPreferences preferences;
    /**
     * Entry 0 is always the book being downloaded; it is removed only when that book finishes,
     * fails as unavailable or is stopped, so a paused book stays at the head for a resume.
     */
    public static ArrayList<BookShelfInfo> downloadLinkListed = new ArrayList<BookShelfInfo>();
    /**
     * Package ID of the head book; ServiceHandler uses it to find the partial zip when stopping a
     * paused download.
     */
    public static String bookPackageID;
    /**
     * Last percent written to the notification, so a chunk that leaves the percent unchanged
     * triggers no notify.
     */
    int history = 0;
    private NotificationManager mNM;
    private Handler mHandler = new Handler();
    String downloadUrl = null;
    Notification notification;
    ProgressDialog pbarDialog;
    String bookTitle = "";

    /**
     * Returns false only when the link is null, empty or the literal "null"; otherwise returns
     * true, even if the book was neither started nor queued.
     */
    public static boolean downloadBook(Context mContext, OPDSBookObject mOPDSBookObject) {
	if (mOPDSBookObject.downloadLink != null && !mOPDSBookObject.downloadLink.equals("") && !mOPDSBookObject.downloadLink.equals("null")) {
	    // While not held, the book goes to the service through extras and onStartCommand adds it
	    // to the queue.
	    if (!DownloadService.serviceInHold) {
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.putExtra("downloadUrl", mOPDSBookObject.downloadLink);
		intent.putExtra("bookPackageID", mOPDSBookObject.bookPackageID);
		intent.putExtra("title", mOPDSBookObject.title);
		intent.putExtra("imgUrl", mOPDSBookObject.imgUrl);
		mContext.startService(intent);
	    }
	    else if (downloadLinkListed.size() <= GeneralSetting.downloadCount) {
		BookShelfInfo theObject = new BookShelfInfo(mOPDSBookObject.title, mOPDSBookObject.bookPackageID, mOPDSBookObject.downloadLink, mOPDSBookObject.imgUrl);
		downloadLinkListed.add(theObject);
		// The empty zip created here makes downloadFile treat the book as a resume: it opens the
		// file for appending and sends "Range: bytes=0-".
		String zipFile = Environment.getExternalStorageDirectory() + "/Dalterel/" + mContext.getPackageName() + "/" + mOPDSBookObject.bookPackageID + ".zip";
		File file = new File(zipFile);
		try {
		    file.createNewFile();
		}
		catch (IOException e) {
		    e.printStackTrace();
		}
	    }

	    return true;
	}

	return false;
    }

    /**
     * debugMsg is not used.
     */
    public static void setPause(boolean status, String debugMsg) {
	pause = status;
    }

    public static boolean getPause() {
	return pause;
    }

    @Override
    public void onCreate() {

	mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

	// ServiceHandler runs on this thread's looper, so handleMessage and the call to downloadFile
	// happen off the main thread.
	HandlerThread thread = new HandlerThread("ServiceStartArguments", 1);
	thread.start();
	// Get the HandlerThread's Looper and use it for our Handler
	mServiceLooper = thread.getLooper();
	mServiceHandler = new ServiceHandler(mServiceLooper);
	// Built without a looper, this handler is tied to the thread that runs onCreate, so stopSelf
	// is called from there.
	mStopServiceHandler = new StopServiceHandler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	Log.e("SERVICE-ONCOMMAND", "onStartCommand");
	Bundle extra = null;
	String downloadUrl = null, pbookPackageID = null, bookTitle = null, imgUrl = null;
	if (intent != null) {
	    extra = intent.getExtras();
	    if (extra != null) {
		downloadUrl = extra.getString("downloadUrl");
		pbookPackageID = extra.getString("bookPackageID");
		bookTitle = extra.getString("title");
		imgUrl = extra.getString("imgUrl");
	    }

	    // A book is queued only when all four extras are present and the service is not already
	    // held.
	    if (downloadUrl != null && pbookPackageID != null && bookTitle != null && imgUrl != null && !serviceInHold) {
		BookShelfInfo theObject = new BookShelfInfo(bookTitle, pbookPackageID, downloadUrl, imgUrl);
		downloadLinkListed.add(theObject);
	    }

	    // Flags are set before the message is posted, so downloadBook calls made meanwhile queue
	    // the book rather than starting the service again.
	    serviceState = true;
	    serviceInHold = true;
	    Message msg = mServiceHandler.obtainMessage();
	    msg.arg1 = startId;
	    mServiceHandler.sendMessage(msg);

	}

	// START_STICKY has the system recreate the service after it is killed, then call this method
	// with a null intent, which the check above skips.
	return START_STICKY;

    }

    @Override
    public IBinder onBind(Intent intent) {
	return null;
    }

    /**
     * Cancels every notification of the app and posts a fresh one under the id R.string.app_name,
     * with the progress bar at 0 of 100 or hidden; tapping it opens DummyActivity, and the
     * notification field is kept for later updates.
     */
    public void showNotification(String message, String title, boolean progressBarVisible) {

	CharSequence text = message;
	notification = new Notification(R.drawable.icon, getString(R.string.downloadingTitle), System.currentTimeMillis());
	notification.flags |= Notification.FLAG_AUTO_CANCEL;
	Intent intent = new Intent(this, DummyActivity.class);
	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	notification.setLatestEventInfo(this, title, text, contentIntent);
	notification.contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notificationprogress);
	notification.contentView.setTextViewText(R.id.tv, message);
	if (progressBarVisible)
	    notification.contentView.setProgressBar(R.id.pb, 100, 0, false);
	else
	    notification.contentView.setViewVisibility(R.id.pb, View.GONE);
	mNM.cancelAll();
	mNM.notify(R.string.app_name, notification);

    }

    /**
     * get the amount of free space on external storage in megabytes
     */
    @SuppressWarnings("deprecation")
    public static double getFreeSpaceInMB() {
	StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
	// Casting to double before multiplying keeps large block counts from overflowing int; 1000
	// blocks of 4096 bytes give 4,096,000 / 1048576 ≈ 3.9 MB.
	double mbAvailable = (double) stat.getAvailableBlocks() * stat.getBlockSize() / 1048576;
	return mbAvailable;
    }

    public void downloadFile() {
	if (pause) {
	    pause = false;
	}
	// Free space is measured once for the whole run, not again for each book.
	final double MB_Available = DownloadService.getFreeSpaceInMB();

	new Thread(new Runnable() {

	    @Override
	    public void run() {
		// Each pass handles the head entry; the loop ends when the queue empties or pause is set.
		while (!downloadLinkListed.isEmpty() && pause == false) {

		    if (downloadLinkListed.size() > 0) {
			serviceInQueue = true;
		    }
		    BookShelfInfo theObject = downloadLinkListed.get(0);
		    bookTitle = theObject.getTitle();
		    bookPackageID = theObject.getBookPackageId();
		    downloadUrl = theObject.getDownloadUrl();
		    showNotification(getString(R.string.downloading) + " " + bookTitle + "...", getString(R.string.downloading), true);

		    final String bookName = bookTitle;

		    try {
			String zipFilepath = Environment.getExternalStorageDirectory() + "/Dalterel/" + getPackageName() + "/" + bookPackageID + ".zip";
			File root = new File(Environment.getExternalStorageDirectory() + "/Dalterel/" + getPackageName());
			if (!root.exists() || !root.isDirectory()) {
			    root.mkdirs();
			}
			if (pause) {
			    pause = false;
			}

			URL u = new URL(downloadUrl);

			// getting file size.
			HttpURLConnection cFileSize = (HttpURLConnection) u.openConnection();
			cFileSize.setRequestProperty("User-Agent", "innoserver");
			// This first request carries no Range header, so its Content-Length is the full file
			// size and serves as the percent denominator.
			int fullFileSize = cFileSize.getContentLength();
			cFileSize.disconnect();

			// open connection and continue if it is resuming
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setUseCaches(false);
			c.setRequestProperty("User-Agent", "innoserver");
			FileOutputStream f;
			int progress;
			File filepath = new File(zipFilepath);
			// With 2,000,000 of 5,000,000 bytes on disk, the bar starts at 40 and the request asks
			// for "bytes=2000000-", with new data appended to the file.
			if (filepath.exists()) {
			    // file already exist, download from there
			    f = new FileOutputStream(filepath, true);

			    float percent = (float) filepath.length() / (float) fullFileSize * 100;
			    int progressfinal = (int) percent;
			    notification.contentView.setProgressBar(R.id.pb, 100, progressfinal, false);
			    mNM.notify(R.string.app_name, notification);
			    c.setRequestProperty("Range", "bytes=" + filepath.length() + "-");
			}
			else {
			    f = new FileOutputStream(filepath);
			}

			// check memory space available
			int fileSizeInByte = c.getContentLength();
			// When resuming, this is the size of the remaining range; integer division truncates,
			// so 2,500,000 bytes count as 2 MB and need more than 6 MB free.
			int fileSize = fileSizeInByte / 1048576;
			if (MB_Available <= fileSize * 3) {
			    showNotification("notification_no_memory", "notification_error", false);
			    mStopServiceHandler.sendMessage(mStopServiceHandler.obtainMessage());
			    return;
			}

			// If available file size is less than 1000 bytes then this
			// url is not available to access
			if (fileSizeInByte < 1000) {
			    // download fail
			    // delete the un-completed download file
			    new File(zipFilepath).delete();
			    // Reset flags
			    DownloadService.stop = false;
			    // Below 1000 bytes, including -1 for an unknown length, the book is treated as
			    // unavailable: its partial zip is deleted, it leaves the queue and the loop moves
			    // to the next book.
			    DownloadService.pause = false;
			    c.disconnect();
			    // removing downloading book from list.
			    downloadLinkListed.remove(0);
			    notification.contentView.setViewVisibility(R.id.pb, View.GONE);
			    // The failure text names the package ID, not the title.
			    notification.contentView.setTextViewText(R.id.tv, getString(R.string.downloadFail).replace("##bookname##", bookPackageID));
			    notification.tickerText = getString(R.string.downloadFailTitle);
			    mNM.cancelAll();
			    mNM.notify(R.string.app_name, notification);
			    OPDSFunction.updateView();
			    // Go on with the rest of the queue, or end as a finished download does.
			    if (downloadLinkListed.size() < 1) {
				serviceInQueue = false;
				serviceInHold = false;
				serviceState = false;
			    }
			    mStopServiceHandler.sendMessage(mStopServiceHandler.obtainMessage());
			    continue;
			}
			InputStream in = c.getInputStream();
			byte[] buffer = new byte[16384];
			int len1 = 0;
			int temp = (int) filepath.length();
			float percent = (float) temp / (float) fullFileSize * 100;
			progress = (int) percent;
			// A chunk read after stop or pause is set is dropped unwritten, so the file holds only
			// written bytes and a later Range starts right after them.
			while ((len1 = in.read(buffer)) != -1) {
			    if (stop || pause) {
				break;
			    }

			    final int progressfinal = progress;
			    // The percent is applied on the main thread through mHandler; it lags one chunk
			    // behind because it is captured before this chunk is counted.
			    mHandler.post(new Runnable() {

				@Override
				public void run() {
				    if (progressfinal != history) {
					notification.contentView.setProgressBar(R.id.pb, 100, progressfinal, false);
					mNM.notify(R.string.app_name, notification);
					history = progressfinal;
				    }
				}

			    });
			    temp += len1;
			    percent = (float) temp / (float) fullFileSize * 100;
			    progress = (int) percent;
			    f.write(buffer, 0, len1);
			}
			f.close();

			// Stop deletes the partial zip and drops the entry; pause keeps both so a later
			// downloadFile call can resume.
			if (stop) {
			    // Stop download is triggered
			    // delete the un-completed download file
			    stopDownload(filepath);
			    // removing downloading book from list.
			    downloadLinkListed.remove(0);
			    OPDSFunction.updateView();
			}
			else if (pause) {
			    OPDSFunction.updateView();
			}
			else { // is downloaded completed

			    // Unpacking...
			    isUnpacking = true;
			    // Books unpack into a folder named after their package ID.
			    String outputLocation = Environment.getExternalStorageDirectory() + "/Dalterel/" + getPackageName() + "/" + bookPackageID + "/";
			    notification.contentView.setViewVisibility(R.id.pb, View.GONE);
			    notification.contentView.setTextViewText(R.id.tv, getString(R.string.unpacking));
			    mNM.notify(R.string.app_name, notification);
			    // downloadcount
			    mHandler.post(new Runnable() {

				@Override
				public void run() {
				    // The download-count request goes to Api.downcountAPI with the package ID
				    // appended, started from the main thread.
				    new RequestTask().execute(Api.downcountAPI + bookPackageID);
				}
			    });

			    // check bookshelf folder exist or not, or else create
			    // it
			    File filechecking = new File(outputLocation);
			    if (!filechecking.exists())
				filechecking.mkdir();

			    // unzip to outputLocaton and delete the zipped file
			    try {
				// Unzip exceptions are ignored; success is judged below by which files exist.
				OPDSFunction.unzipFileAndDeleteFile(zipFilepath, outputLocation, bookPackageID);
			    }
			    catch (Exception e) {

			    }

			    // Check that the unpacked book contains a manifest or customization file
			    String nameManifestPlist = outputLocation + bookPackageID + "_Manifest.plist";
			    File fileManifestPlist = new File(nameManifestPlist);
			    String nameCustomizeNew = outputLocation + "Customization.xml";
			    File fileCustomizeNew = new File(nameCustomizeNew);

			    // Unpacking counts as successful when either Customization.xml or
			    // <packageID>_Manifest.plist is present.
			    if (fileCustomizeNew.exists() || fileManifestPlist.exists()) {
				notification.contentView.setViewVisibility(R.id.pb, View.GONE);
				notification.contentView.setTextViewText(R.id.tv, getString(R.string.downloadCompletedTitle));
				notification.tickerText = getString(R.string.downloadCompletedTitle);
				mNM.cancelAll();
				mNM.notify(R.string.app_name, notification);
			    }
			    else {
				notification.contentView.setViewVisibility(R.id.pb, View.GONE);
				notification.contentView.setTextViewText(R.id.tv, getString(R.string.unpackFailed));
				notification.tickerText = getString(R.string.unpackFailed);
				mNM.cancelAll();
				mNM.notify(R.string.app_name, notification);
				if (new File(outputLocation).exists()) {
				    new File(outputLocation).delete();
				}
			    }

			    // Reset flags
			    DownloadService.stop = false;
			    DownloadService.pause = false;
			    c.disconnect();
			    // removing downloading book from list.
			    downloadLinkListed.remove(0);

			    // The shelf cache is rebuilt on its own thread; Looper.prepare lets that thread
			    // create the Toast and Looper.loop keeps it running to show it.
			    Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
				    Log.e("unpacked thread", "start");
				    BookShelfInfo.clearBookShelfInfoFromCache(DownloadService.this);

				    BookShelfInfo.getBookShelfInfoFromSDCard(getBaseContext());

				    OPDSFunction.updateView();
				    // toast
				    Looper.prepare();
				    Toast.makeText(DownloadService.this, bookName + getString(R.string.downloadCompletedTitle), Toast.LENGTH_LONG).show();
				    Looper.loop();
				    Log.e("unpacked thread", "finish");
				    return;
				}
			    });
			    thread.start();
			    // Cleared right after the refresh thread starts, without waiting for it.
			    isUnpacking = false;
			}

		    }
		    catch (Exception e) {
			// download fail
			notification.contentView.setViewVisibility(R.id.pb, View.GONE);
			notification.contentView.setTextViewText(R.id.tv, getString(R.string.downloadFail).replace("##bookname##", bookTitle));
			notification.tickerText = getString(R.string.downloadFail).replace("##bookname##", bookTitle);
			mNM.cancelAll();
			mNM.notify(R.string.app_name, notification);
			// Any exception pauses the run: the loop ends after this pass and the head entry stays
			// queued with its partial zip.
			DownloadService.setPause(true, "");
			OPDSFunction.updateView();
		    }
		    // While paused, serviceInHold stays true so downloadBook keeps queuing instead of
		    // starting the service.
		    if (pause) {
			serviceInHold = true;
		    }
		    // An empty queue clears all three state flags.
		    if (downloadLinkListed.size() < 1) {
			serviceInQueue = false;
			serviceInHold = false;
			serviceState = false;
		    }
		    mStopServiceHandler.sendMessage(mStopServiceHandler.obtainMessage());
		}
	    }
	}).start();

    }

    /**
     * Each message either clears a download that was stopped while paused or starts a new
     * downloadFile run.
     */
    private final class ServiceHandler extends Handler {
	public ServiceHandler(Looper looper) {
	    super(looper);
	}

	@Override
	public void handleMessage(Message msg) {

	    // Both flags set means a stop was asked while paused, so no worker is reading: the head
	    // book's zip is deleted, the book leaves the queue and the next book, if any, starts.
	    if (stop && pause) {
		String zipFilepath = Environment.getExternalStorageDirectory() + "/Dalterel/" + getPackageName() + "/" + bookPackageID + ".zip";
		File filepath = new File(zipFilepath);
		stopDownload(filepath);
		OPDSFunction.updateView();
		mStopServiceHandler.sendMessage(mStopServiceHandler.obtainMessage());
		if (downloadLinkListed != null) {
		    downloadLinkListed.remove(0);
		}
		if (downloadLinkListed.size() > 0) {
		    serviceState = true;
		    serviceInHold = true;
		    serviceInQueue = true;
		    downloadFile();
		}
		else {
		    serviceState = false;
		    serviceInHold = false;
		    serviceInQueue = false;
		}
	    }
	    else {
		downloadFile();
	    }
	}
    }

    /**
     * Every message stops the service.
     */
    private final class StopServiceHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {

	    stopSelf();
	}
    }

    /**
     * Deletes the partial zip, shows the stop message with the current title, reusing the existing
     * notification or creating one when none was made yet, and clears stop and pause.
     */
    protected void stopDownload(File filepath) {
	if (filepath.exists()) {
	    filepath.delete();
	}
	if (notification != null) {
	    notification.contentView.setViewVisibility(R.id.pb, View.GONE);
	    notification.contentView.setTextViewText(R.id.tv, getString(R.string.downloadStop).replace("##bookname##", bookTitle));
	    notification.tickerText = getString(R.string.downloadStop).replace("##bookname##", bookTitle);
	    mNM.cancelAll();
	    mNM.notify(R.string.app_name, notification);
	}
	else {
	    showNotification(getString(R.string.downloadStop).replace("##bookname##", bookTitle), getString(R.string.downloadStop).replace("##bookname##", bookTitle), false);
	}
	// Reset flags
	DownloadService.stop = false;
	DownloadService.pause = false;
    }
}
