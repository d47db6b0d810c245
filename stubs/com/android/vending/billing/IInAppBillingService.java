/*
 * STAND-IN for Google Play's in-app billing service (the IInAppBillingService interface that the
 * Play Store app serves). Play cannot be had here, so this stand-in answers unpaid: it owns no
 * product, and a buy request only hands back an intent that bills nothing by itself. Only a
 * test's own call can deliver a billed result to the app.
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public interface IInAppBillingService {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    final class Stub {

        /**
         * Whatever binder the bind gave (none, under Robolectric), the app talks to the unpaid stand-in.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            return new IInAppBillingService() {

                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle b = new Bundle();
                    b.putInt("RESPONSE_CODE", 0);
                    b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                    return b;
                }

                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                    Log.i("IInAppBillingService", "buy intent for " + sku + " of " + packageName);
                    Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
                    Bundle b = new Bundle();
                    b.putInt("RESPONSE_CODE", 0);
                    b.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), 0, buy, PendingIntent.FLAG_IMMUTABLE));
                    return b;
                }
            };
        }
    }
}
