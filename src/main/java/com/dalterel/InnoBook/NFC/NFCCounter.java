/*
 * Records NFC receive events as sender, book and time entries and keeps them as a JSON array in
 * the default preferences under "nfc_counter". counterIncrement appends to the static in-memory
 * list and rewrites the stored array from that whole list. The two readers parse the stored JSON
 * themselves and never touch the static list.
 */
package com.dalterel.InnoBook.NFC;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;

public class NFCCounter {
	
	/**
	 * Shared by all calls in the process, and counterIncrement serializes this whole list rather
	 * than just the new entry.
	 */
	public static ArrayList<NFCCounter> mNFCCounter = new ArrayList<NFCCounter>();
	
	public String bookPackageId;
	public String senderDeviceId;
	public String dateTime;
	
	public static void counterIncrement(String senderDeviceId, String bookId, String dateTime, Activity activity)
	{
		NFCCounter nfcc = new NFCCounter();
		nfcc.senderDeviceId = senderDeviceId;
		nfcc.bookPackageId = bookId;
		nfcc.dateTime = dateTime;
		if (mNFCCounter.isEmpty() && getNFCCounterInfo(activity) != null)
			mNFCCounter.addAll(java.util.Arrays.asList(getNFCCounterInfo(activity)));
		mNFCCounter.add(nfcc);
		
		String nfccJson = new Gson().toJson(mNFCCounter.toArray(new NFCCounter[mNFCCounter.size()]));
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		// commit writes synchronously, so the readers below see the new entry as soon as this
		// returns.
		sp.edit().putString("nfc_counter", nfccJson).commit();
	}
	
	public static int getNFCTotalCount(Activity activity)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		String json = sp.getString("nfc_counter", null);
		
		NFCCounter[] nfcc = null;
				
		if (json!=null) {
			nfcc = new Gson().fromJson(json, NFCCounter[].class);
		}
		
		// Gives 0 when nothing is stored or the stored array is empty, otherwise the number of
		// recorded events.
		if (nfcc==null || nfcc.length<=0) {
			return 0;
		} else {
			return nfcc.length;
		}
	}
	
	public static NFCCounter[] getNFCCounterInfo(Activity activity)
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		String json = sp.getString("nfc_counter", null);
		
		NFCCounter[] nfcc = null;
				
		if (json!=null) {
			nfcc = new Gson().fromJson(json, NFCCounter[].class);
		}
		
		// Null when nothing has been stored yet.
		return nfcc;
	}
	
}
