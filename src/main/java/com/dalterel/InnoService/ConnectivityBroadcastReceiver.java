/*
 * Tracks network state in a static flag and rebroadcasts only changes of state.
 */
package com.dalterel.InnoService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Starts false, so the first connected event after the process starts sends a connect
	 * broadcast; later events in an unchanged state send nothing.
	 */
	public static boolean connected;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null active network counts as disconnected.
        if (netInfo != null && netInfo.isConnected()) {
            if (!connected) {
                connected = true;
	    		Intent broadcastIntent = new Intent();
	    	    broadcastIntent.setAction("FROM_DISCONNECT_TO_CONNECT");
	    	    context.sendBroadcast(broadcastIntent);
            }
        } else {
        	if (connected) {
        		connected = false;
	    		Intent broadcastIntent = new Intent();
	    	    broadcastIntent.setAction("FROM_CONNECT_TO_DISCONNECT");
	    	    context.sendBroadcast(broadcastIntent);
        	}
        }
	}

}
