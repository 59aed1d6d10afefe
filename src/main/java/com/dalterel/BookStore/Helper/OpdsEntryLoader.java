/*
 * Loads the feed behind an OPDS entry and opens the first book it lists. run() appends
 * Api.deviceFilter to the entry's link and parses the feed if the network is up; on failure it
 * dismisses bannerFragment and shows a toast via runOnUiThread. The first book is stored in the
 * static BookDetailDialogFragment.mOPDSBookObject, then shown either by messaging the dialog
 * fragment's handler on extra-large screens or by starting BookDetailFragmentActivity with the
 * book as an extra.
 */
package com.dalterel.BookStore.Helper;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dalterel.Api.Api;
import com.dalterel.BookStore.InnoBookStore.BookDetailDialogFragment;
import com.dalterel.BookStore.InnoBookStore.BookDetailFragmentActivity;
import com.dalterel.BookStore.InnoBookStore.StoreTabsPagerActivity;
import com.dalterel.BookStore.OPDS.OPDSBookObject;
import com.dalterel.BookStore.OPDS.OPDSEntry;
import com.dalterel.BookStore.OPDS.OPDSFeed;

import java.util.ArrayList;

class OpdsEntryLoader implements Runnable {
    private final OPDSEntry item;
    private final SherlockFragmentActivity activity;
    private final DialogFragment bannerFragment;

    OpdsEntryLoader(OPDSEntry entry, SherlockFragmentActivity activity, DialogFragment fragment) {
        this.item = entry;
        this.activity = activity;
        this.bannerFragment = fragment;
    }

    @Override
    public void run() {
        final String link = item.link.href+Api.deviceFilter;
        ArrayList<OPDSBookObject> bookPackageBrowserObject = new ArrayList<OPDSBookObject>();
        // If the link is empty while the network is up, neither branch runs, so the list stays
        // empty and nothing is shown.
        if(!link.equals("")&&OPDSFunction.isNetworkAvailable(activity)){
            OPDSFeed feed = OPDSFunction.parseXml(link);
            // A null feed leaves the list empty; the dismissal and toast are routed through
            // runOnUiThread because they touch views.
            if( feed!=null){
                bookPackageBrowserObject = feed.bookObjects;
            }else{
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        bannerFragment.dismiss();
                        Toast.makeText(activity, "Network Error", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }else if(!OPDSFunction.isNetworkAvailable(activity)){
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    bannerFragment.dismiss();
                    Toast.makeText(activity, "Network Error", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // feed.bookObjects may be null, hence the null check; with no books neither the dialog nor
        // the activity is opened.
        if(bookPackageBrowserObject != null&&bookPackageBrowserObject.size()>0){


            BookDetailDialogFragment.mOPDSBookObject =bookPackageBrowserObject.get(0);
            // On extra-large screens bannerFragment must be a BookDetailDialogFragment, since it
            // is cast to one and its uiHandler is sent what 999.
            if(StoreTabsPagerActivity.screenSize ==Configuration.SCREENLAYOUT_SIZE_XLARGE){
                Message msg = new Message();
                msg.what = 999;
                ((BookDetailDialogFragment)bannerFragment).uiHandler.sendMessage(msg);
            }else{
                Intent intent = new Intent(activity, BookDetailFragmentActivity.class);
                // The book also travels as an intent extra, besides the static field set above.
                intent.putExtra("book_object", bookPackageBrowserObject.get(0));
                activity.startActivity(intent);
            }

        }

    }
}
