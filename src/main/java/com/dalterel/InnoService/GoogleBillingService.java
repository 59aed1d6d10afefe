/*
 * Holds one static connection to the in-app billing service and the binder interface it delivers.
 * initServiceConnection must run before bindService or unbindService, since both pass
 * mServiceConnection; its callbacks store the interface on connect and clear it on disconnect.
 */
package com.dalterel.InnoService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.dalterel.BookStore.InnoBookStore.InnoStoreApplication;

public class GoogleBillingService {
    
    private static IInAppBillingService mService;
    private static ServiceConnection mServiceConnection;
    private static final int MAX_BIND_TRIES = 20;
    /**
     * Once a disconnect sets it, nothing in this class resets it.
     */
    private static boolean onServiceDisconnected = false;
    
    public static IInAppBillingService getBillingService(){
        int bindTries = 0;
        // The loop only counts to MAX_BIND_TRIES while its conditions hold and never waits for a
        // callback, so the result is whatever mService holds at the time, possibly null.
        while(InnoStoreApplication.isBindServiceSuccess() && mService == null && !onServiceDisconnected && bindTries < MAX_BIND_TRIES){
            bindTries++;
        }
        return mService;
    }
    
    public static void initServiceConnection(){
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
                onServiceDisconnected = true;
            }

            @Override
            public void onServiceConnected(ComponentName name, 
                IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };
    }
    
    public static boolean bindService(Context mContext){
        // The package is set so the intent is explicit, as bindService requires on newer Android;
        // the return value is false when the service cannot be bound.
        return mContext.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                mServiceConnection, Context.BIND_AUTO_CREATE);
    }
    
    public static void unbindService(Context mContext){
        mContext.unbindService(mServiceConnection);
    }
    
    public static ServiceConnection getServiceConnection(){
        return mServiceConnection;
    }

}
