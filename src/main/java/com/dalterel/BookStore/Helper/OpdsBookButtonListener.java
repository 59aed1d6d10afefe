/*
 * Handles a tap on a store book's action button. It first checks the network, the SD card and, for
 * most statuses, the download link, then picks one action from the bookstatus fixed at
 * construction: start an in-app purchase, show a coming-soon dialog, open the market page, launch
 * an installed app, start a download, or open a downloaded book from external storage. Downloads
 * are handed to OPDSFunction.bookDownload along with the button view ids this listener carries,
 * and purchases go through the hosting AbstractBillingFragmentActivity. Static state in
 * StoreFrontListAdapter, OPDSFunction and StoreTabsPagerActivity is read and set along the way.
 */
package com.dalterel.BookStore.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.dalterel.Api.Api;
import com.dalterel.BookStore.InnoBookStore.AbstractBillingFragmentActivity;
import com.dalterel.BookStore.InnoBookStore.StoreFrontFragment;
import com.dalterel.BookStore.InnoBookStore.StoreFrontListAdapter;
import com.dalterel.BookStore.InnoBookStore.StoreTabsPagerActivity;
import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.dalterel.InnoService.DownloadService;
import com.elletec.www.R;

import java.io.File;

class OpdsBookButtonListener implements View.OnClickListener {
    private final Activity activity;
    /**
     * Status captured when the listener was built; it is final and not re-read on click, so the
     * action follows that status even if the book's status has changed since.
     */
    private final int bookstatus;
    private final OPDSBookObject bbo;
    private final boolean isDialogFragment;
    /**
     * View holding the buttons named by the ids below; it and the ids are passed on unchanged to
     * OPDSFunction.bookDownload.
     */
    private final View lytContainer;
    private final int resumedownloadId;
    private final int stopdownloadId;
    private final int downloadBtnId;
    private final int stopqueuedownload;

    OpdsBookButtonListener(Activity activity, int bookstatus,  OPDSBookObject bbo,
                                  boolean isDialogFragment, View lytContainer,
                                  int resumedownloadId,int stopdownloadId,int downloadBtnId,int stopqueuedownload) {
        this.activity = activity;
        this.bookstatus = bookstatus;
        this.bbo = bbo;
        this.isDialogFragment = isDialogFragment;
        this.lytContainer = lytContainer;
        this.resumedownloadId = resumedownloadId;
        this.stopdownloadId = stopdownloadId;
        this.downloadBtnId = downloadBtnId;
        this.stopqueuedownload = stopqueuedownload;
    }


    @Override
    public void onClick(View v) {
        // These guards run before any status is looked at, so every status needs the network and
        // an SD card, including opening an already downloaded book (4).
        if(!OPDSFunction.isNetworkAvailable(activity)){
            Toast.makeText(activity, "Network failure.", Toast.LENGTH_SHORT).show();
        }else if(!InnoStoreFunction.checkSDCard()){
            Toast.makeText(activity, activity.getString(R.string.noSDCard), Toast.LENGTH_SHORT).show();
        }else if(bookstatus !=9&&bookstatus !=10&&bbo.downloadLink.length()<1){
            Toast.makeText(activity, activity.getString(R.string.noDownloadLink), Toast.LENGTH_SHORT).show();
        }else if(bookstatus ==1){
            // Inside a dialog, makes the shared detail dialog cancelable by an outside touch
            // before the purchase is started.
            if (isDialogFragment) {
                if(StoreFrontListAdapter.newFragment != null){
                    StoreFrontListAdapter.newFragment.getDialog().setCanceledOnTouchOutside(true);
                }
            }
            StoreFrontListAdapter.isBuying = true;

            final String purchaseID = bbo.purchaseID;
            final String purchaseIDFinal = purchaseID;
            // The purchase is requested only once getPrice reports success. The callback's price
            // argument is unused: the no-argument getPrice() supplies the value. The activity must
            // be an AbstractBillingFragmentActivity or the cast throws.
            bbo.getPrice(new OPDSBookObject.GetPriceSuccessListener() {
                @Override
                public void onSuccess(String price) {
                    ((AbstractBillingFragmentActivity) activity).requestPurchase(purchaseIDFinal, bbo.title, bbo.getPrice());

                }
            });
        }else if(bookstatus ==2){
            AlertDialog alertDialog = OPDSFunction.getAlertDialog(activity,
                    activity.getString(R.string.comingSoon),
                    activity.getString(R.string.comingSoonMsg));
            alertDialog.show();
        }else if(bookstatus ==9){
            // Reports the read to the read-count endpoint and bumps the local count before opening
            // the market page for bookPackageID.
            new RequestTask().execute(Api.readCountAPI + bbo.bookPackageID);
            bbo.readCount++;
            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id="+bbo.bookPackageID));
            activity.startActivity(goToMarket);
        }else if(bookstatus ==0||bookstatus ==5){
            // Statuses 0 and 5 both start a download; bookDownload gets the ids so it can switch
            // the buttons inside lytContainer.
            OPDSFunction.bookDownload(this.activity,this.bbo,this.lytContainer,this.resumedownloadId,this.stopdownloadId,this.downloadBtnId,this.stopqueuedownload);
        }else if(bookstatus ==4){
            // The book folder is built as external storage/Dalterel/<packageName>/<bookPackageID>.
            final String path = Environment.getExternalStorageDirectory().toString()+"/Dalterel/"+ OPDSFunction.packageName+"/"+bbo.bookPackageID;
            File staticBookPlist = new File(path+"/"+bbo.bookPackageID+"_Manifest.plist");
            // Customization.xml wins over the manifest plist: mode 1 opens a customized book and
            // mode 0 a static one. If neither file exists nothing opens, but the dialogs below are
            // still dismissed.
            if(new File(path+"/Customization.xml").exists()){
                OPDSFunction.openBook(activity, bbo.bookPackageID, path,1);
            }else if(staticBookPlist.exists()){
                OPDSFunction.openBook(activity, bbo.bookPackageID, path,0);
            }
            if(OPDSFunction.newFragment!=null)OPDSFunction.newFragment.dismiss();
            // Dismisses each store tab's detail dialog; the null and size tests are repeated on
            // every pass, so a null list skips the loop.
            for(int i = 0; StoreTabsPagerActivity.storeFragmentObjects!=null&&StoreTabsPagerActivity.storeFragmentObjects.size()>0&&i< StoreTabsPagerActivity.storeFragmentObjects.size(); i++){
                StoreFrontFragment temp = (StoreFrontFragment) StoreTabsPagerActivity.storeFragmentObjects.get(i);
                if( temp.newFragment!=null) temp.newFragment.dismiss();
            }
        }else if(bookstatus==10){
            //open app
            new RequestTask().execute(Api.readCountAPI + bbo.bookPackageID);
            bbo.readCount++;
            Intent LaunchIntent = activity.getPackageManager()
                    .getLaunchIntentForPackage(bbo.bookPackageID);
            activity.startActivity(LaunchIntent);
        }else if (bookstatus ==6&&DownloadService.downloadLinkListed.size()>0){
            // buy the full book while its sample is first in the download queue
            if(DownloadService.downloadLinkListed.get(0).getBookPackageId().equals(bbo.bookSamplePackageID)){
                if (isDialogFragment) {
                    if(StoreFrontListAdapter.newFragment != null){
                        StoreFrontListAdapter.newFragment.getDialog().setCanceledOnTouchOutside(true);
                    }
                }
                StoreFrontListAdapter.isBuying = true;
                // Same purchase path as status 1, reading purchaseID straight from bbo.
                bbo.getPrice(new OPDSBookObject.GetPriceSuccessListener() {
                    @Override
                    public void onSuccess(String price) {
                        ((AbstractBillingFragmentActivity) activity).requestPurchase(bbo.purchaseID, bbo.title, bbo.getPrice());

                    }
                });
            }
        }else{
            // Reached for unlisted statuses and also for status 6 when the download queue is
            // empty; status 6 with a queue headed by another package shows nothing.
            Toast.makeText(activity, "Error code: "+bookstatus, Toast.LENGTH_SHORT).show();
        }
    }
}
