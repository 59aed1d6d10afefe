/*
 * Applies a precomputed set of states to the book's controls: visibility, text, background and
 * enabled flag of the download button, the resume, stop, try and stop-queue controls, and a text
 * size that depends on the download label. It then resumes a pending purchase by starting the
 * download when OPDSFunction.buyitem names this book and its status is now 5, and clears buyitem.
 * For statuses 1 and 7 it fetches the price asynchronously and posts the new label through the
 * handler. The download, resume, stop and stop-queue ids must each resolve to a Button inside
 * lytContainer.
 */
package com.dalterel.BookStore.Helper;

import android.app.Activity;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.dalterel.InnoService.DownloadService;
import com.elletec.www.R;

class OpdsButtonStateUpdater implements Runnable {
    private final View lytContainer;
    private final int downloadBtnId;
    private final int downloadBtnVisibility;
    private final String downloadBtnText;
    private final int downloadBtnBackgroundResource;
    private final boolean downloadBtnEnabled;
    private final int resumedownloadId;
    private final int resumeBtnVisibility;
    private final String resumeBtnText;
    private final int resumeBtnBackgroundResource;
    private final int stopdownloadId;
    private final int stopBtnVisibility;
    private final int trydownloadId;
    private final Activity activity;
    private final int tryBtnVisibility;
    private final String tryBtnText;
    private final int stopqueuedownload;
    private final int stopQueueBtnVisibility;
    private final OPDSBookObject bbo;
    /**
     * Status the states were computed for; it only selects the price lookups at the end, while the
     * pending-purchase check asks bbo for the current status.
     */
    private final int bookstatus;
    /**
     * Price callbacks post through this handler, so the label change runs on the handler's thread
     * rather than the thread that delivers the price.
     */
    private final Handler handler;

    OpdsButtonStateUpdater(View lytContainer, int downloadBtnId, int downloadBtnVisibility, String downloadBtnText, int downloadBtnBackgroundResource, boolean downloadBtnEnabled, int resumedownloadId, int resumeBtnVisibility, String resumeBtnText, int resumeBtnBackgroundResource, int stopdownloadId, int stopBtnVisibility, int trydownloadId, Activity activity, int tryBtnVisibility, String tryBtnText, int stopqueuedownload, int stopQueueBtnVisibility, OPDSBookObject bbo, int bookstatus, Handler handler) {
        this.lytContainer = lytContainer;
        this.downloadBtnId = downloadBtnId;
        this.downloadBtnVisibility = downloadBtnVisibility;
        this.downloadBtnText = downloadBtnText;
        this.downloadBtnBackgroundResource = downloadBtnBackgroundResource;
        this.downloadBtnEnabled = downloadBtnEnabled;
        this.resumedownloadId = resumedownloadId;
        this.resumeBtnVisibility = resumeBtnVisibility;
        this.resumeBtnText = resumeBtnText;
        this.resumeBtnBackgroundResource = resumeBtnBackgroundResource;
        this.stopdownloadId = stopdownloadId;
        this.stopBtnVisibility = stopBtnVisibility;
        this.trydownloadId = trydownloadId;
        this.activity = activity;
        this.tryBtnVisibility = tryBtnVisibility;
        this.tryBtnText = tryBtnText;
        this.stopqueuedownload = stopqueuedownload;
        this.stopQueueBtnVisibility = stopQueueBtnVisibility;
        this.bbo = bbo;
        this.bookstatus = bookstatus;
        this.handler = handler;
    }


    /**
     * Views are looked up by id on every use. A try id of 0 or less skips the try view entirely. A
     * try view currently reading the downloading-sample string is also left untouched, so a
     * running sample download keeps its label.
     */
    @Override
    public void run() {
        ((Button)lytContainer.findViewById(downloadBtnId)).setVisibility(downloadBtnVisibility);
        ((Button)lytContainer.findViewById(downloadBtnId)).setText(downloadBtnText);
        ((Button)lytContainer.findViewById(downloadBtnId)).setBackgroundResource(downloadBtnBackgroundResource);
        ((Button)lytContainer.findViewById(downloadBtnId)).setEnabled(downloadBtnEnabled);
        //resume button
        ((Button)lytContainer.findViewById(resumedownloadId)).setVisibility(resumeBtnVisibility);
        ((Button)lytContainer.findViewById(resumedownloadId)).setText(resumeBtnText);
        ((Button)lytContainer.findViewById(resumedownloadId)).setBackgroundResource(resumeBtnBackgroundResource);
        //stop button
        ((Button)lytContainer.findViewById(stopdownloadId)).setVisibility(stopBtnVisibility);
        //try btn
        if(trydownloadId>0 && !((TextView)lytContainer.findViewById(trydownloadId)).getText().equals(activity.getString(R.string.downloadingSample))){
            ((TextView)lytContainer.findViewById(trydownloadId)).setVisibility(tryBtnVisibility);
            ((TextView)lytContainer.findViewById(trydownloadId)).setText(tryBtnText);
        }
        //stop queue download btn
        ((Button)lytContainer.findViewById(stopqueuedownload)).setVisibility(stopQueueBtnVisibility);

        // The coming-soon label is set at 10 dip and every other label at 12 dip, compared by
        // exact string match.
        if(downloadBtnText.equals(activity.getString(R.string.comingSoon))){
            ((Button)lytContainer.findViewById(downloadBtnId)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        }else{
            ((Button)lytContainer.findViewById(downloadBtnId)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }

        // buyitem is compared with the lowercased purchaseID, so a match needs buyitem in lower
        // case; the status comes from bbo.getBookStatus, not from the bookstatus field.
        if(OPDSFunction.buyitem!= null&&OPDSFunction.buyitem.equals(bbo.purchaseID.toLowerCase())&&bbo.getBookStatus(activity)==5){
            // The download starts only if the download button is visible after the states above.
            // buyitem is cleared either way, so a later run does not act on it again unless it is
            // set anew.
            if(((Button)lytContainer.findViewById(downloadBtnId)).getVisibility()==View.VISIBLE){
                OPDSFunction.bookDownload(activity, bbo, lytContainer, resumedownloadId, stopdownloadId, downloadBtnId, stopqueuedownload);
            }
            OPDSFunction.buyitem = null;
        }

        // For status 1 the label passed in stays until the price arrives, then the download button
        // shows the price.
        if(bookstatus ==1){
            bbo.getPrice(new OPDSBookObject.GetPriceSuccessListener() {
                @Override
                public void onSuccess(final String price) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            ((Button)lytContainer.findViewById(downloadBtnId)).setText(price);
                        }
                    });

                }
            });
        }else if(bookstatus ==7){
            // show the price while this book's sample is first in the download queue
            if(DownloadService.downloadLinkListed.size()>0){
                // An empty queue, or a queue headed by another package, leaves the label set above
                // unchanged.
                if(DownloadService.downloadLinkListed.get(0).getBookPackageId().equals(bbo.bookSamplePackageID)){
                    bbo.getPrice(new OPDSBookObject.GetPriceSuccessListener() {
                        @Override
                        public void onSuccess(final String price) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    ((Button)lytContainer.findViewById(downloadBtnId)).setText(price.toString());
                                }
                            });

                        }
                    });

                }
            }
        }
    }
}
