/*
 * Hosts the presentation list screen and ties it to in-app billing, analytics and interstitial
 * ads. onCreate adds or restores the list fragment, re-attaches its callback, and binds the Play
 * Store billing service. When that connection arrives, owned purchases are read and saved in the
 * "upgraded" preference, which the upgrade menu item, ad caching and ad display all read. The
 * upgrade flow starts from the menu, or half a second after binding when the launch intent carries
 * the "upgrade" extra, and its result comes back through onActivityResult with
 * BILLING_REQUEST_CODE. Screens started with REQUEST_SHOW_AD_ON_RETURN show an ad on return unless
 * the user has upgraded.
 */
package com.minodor.oncue.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;

import com.android.vending.billing.IInAppBillingService;
import com.minodor.oncue.OnCue;
import com.minodor.oncue.R;
import com.minodor.oncue.fragments.Fragment_PresentationsList;
import com.minodor.oncue.views.View_PresentationListItem;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import java.lang.reflect.Field;

public class MainActivity extends Activity {

    /**
     * Request codes that onActivityResult uses to tell results apart, so each must differ from the
     * others and from Activity_PresentationDetails.ACTIVITY_RESULTS_REQUEST.
     */
    private final static int BILLING_REQUEST_CODE = 6815;
    private final static int REQUEST_SHOW_AD_ON_RETURN = 1352;

    /**
     * Set when the billing connection arrives and cleared on disconnect; billingUpgrade does
     * nothing while it is null, and onDestroy unbinds only when it is set.
     */
    private IInAppBillingService iibService;
    ServiceConnection iibServiceConnection = new ServiceConnection() {

        // Called when the service is connected
        public void onServiceConnected(ComponentName name, IBinder service) {

            // Set the interface object
            iibService = IInAppBillingService.Stub.asInterface(service);

            // Check purchase state
            boolean upgraded = false;
            try {

                // Billing API version 3, purchase type "inapp", null continuation token: the first
                // page of owned items. On a non-zero response code or a RemoteException the stored
                // "upgraded" value stays as it was.
                Bundle ownedProducts = iibService.getPurchases(3, getPackageName(), "inapp", null);
                if (ownedProducts.getInt("RESPONSE_CODE") == 0) {

                    // Upgraded only if the owned product list contains the id "upgrade"; otherwise
                    // false is written, so a refunded purchase clears the flag on the next launch.
                    upgraded = ownedProducts.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").contains("upgrade");

                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                    prefs.putBoolean("upgraded", upgraded);
                    prefs.apply();
                } else System.out.println("Could not get purchases");
            } catch (RemoteException e) {
                System.out.println("Could not get purchases");
            }


            // The Handler is created on the main thread, where the connection callback runs, so
            // billingUpgrade runs there 500 ms later, after iibService has been set above.
            if (getIntent().getBooleanExtra("upgrade", false)) {
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        billingUpgrade();
                    }
                }, 500);
            }
        }

        // Called when the service is disconnected
        public void onServiceDisconnected(ComponentName name) {
            // From here on, billingUpgrade skips the purchase flow and onDestroy does not unbind.
            iibService = null;
        }
    };


    // Flag cleared when leaving for a presentation, the card editor or the upgrade flow; set again on resume.
    boolean showAd = true;

    // Fragments
    Fragment_PresentationsList presentationsListFragment;
    /**
     * Each callback clears showAd before the user leaves the list.
     */
    Fragment_PresentationsList.PresentationListCallback presentationsListFragment_callback = new Fragment_PresentationsList.PresentationListCallback() {

        @Override
        public void onOpenPresentation(View_PresentationListItem presentation) {

            // Start presentation screen
            Activity_Present.openPresentation(MainActivity.this, presentation.getPresentationName());
            showAd = false;
        }

        @Override
        public void onEditPresentation(View_PresentationListItem presentation) {

            Intent i = new Intent(MainActivity.this, Activity_CardList.class);
            i.putExtra("presentationName", presentation.getPresentationName());
            // This request code makes onActivityResult consider showing an ad when the card editor
            // returns.
            startActivityForResult(i, REQUEST_SHOW_AD_ON_RETURN);
            // Must follow the start call, so that the slide animation replaces the default
            // transition for this launch.
            overridePendingTransition(R.animator.activity_slide_in_left, R.animator.activity_slide_out_left);
            showAd = false;
        }

        @Override
        public void onCreateNewPresentation() {

            // Nothing to do here besides set show ad flag
            showAd = false;
        }
    };

    // Menu item. Used to hide/show "go premium" option based on upgrade state.
    MenuItem upgradeMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check for first run
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The key has to stay spelled exactly as stored, or existing installs would see the
        // introduction again. It defaults to true, and is cleared before the introduction starts,
        // so the introduction shows only once.
        if (prefs.getBoolean("firtRun", true)) {

            // Launch introduction/help
            SharedPreferences.Editor pref_edit = prefs.edit();
            pref_edit.putBoolean("firtRun", false);
            pref_edit.apply();

            Intent i = new Intent(this, Activity_Introduction.class);
            startActivity(i);
        }

        // Layout
        setContentView(R.layout.activity_presentation_list);

        // Show overflow option button on devices that have hardware menu buttons.
        forceShowOverflowMenu();

        // Inject fragment, if necessary
        if (savedInstanceState == null) {
            // A fresh fragment is needed only on first creation. After recreation the fragment
            // manager restores the one stored in onSaveInstanceState, and the callback is set
            // again in both branches because the callback is not saved with the fragment.
            presentationsListFragment = new Fragment_PresentationsList();
            presentationsListFragment.setCallback(presentationsListFragment_callback);

            getFragmentManager().beginTransaction().add(R.id.container, presentationsListFragment).commit();
        }
        else {
            presentationsListFragment = (Fragment_PresentationsList)getFragmentManager().getFragment(savedInstanceState, "presentationsListFragment");
            presentationsListFragment.setCallback(presentationsListFragment_callback);
        }

        // Bind to service for in-app billing
        try {
            // The explicit package limits the bind to the Play Store's billing service. Any
            // failure is only printed, and iibService then stays null.
            Intent serviceIntent =
                    new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            bindService(serviceIntent, iibServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Track screen
        Tracker t = ((OnCue) getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
        t.setScreenName("Main Screen");
        t.send(new HitBuilders.AppViewBuilder().build());

        // Initialize Ad Buddiz
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("upgraded", false)) {
            AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
            AdBuddiz.cacheAds(this);
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Logs the start event and, if billing is bound, asks for a buy intent for product "upgrade"
     * and launches it; the outcome arrives in onActivityResult with BILLING_REQUEST_CODE. When
     * unbound, only the flag and the analytics event change, and remote or send failures are just
     * printed.
     */
    private void billingUpgrade() {

        // Prevent ads from being shown for upgrading people
        showAd = false;

        // Track event
        Tracker t = ((OnCue) getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
        t.send(new HitBuilders.EventBuilder()
                .setCategory("Upgrade")
                .setAction("Start upgrade flow")
                .build());

        // Show billing options
        if (iibService != null) {

            try {
                Bundle buyIntentBundle = iibService.getBuyIntent(3, getPackageName(), "upgrade", "inapp", "YOUR_DEVELOPER_PAYLOAD");
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                // The three zeros are flagsMask, flagsValues and extraFlags, so the launch uses no
                // extra intent flags.
                startIntentSenderForResult(pendingIntent.getIntentSender(), BILLING_REQUEST_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Check to see if we should open the card selection UI
        if (requestCode == Activity_PresentationDetails.ACTIVITY_RESULTS_REQUEST) {

            if (resultCode == RESULT_OK && data.getBooleanExtra("edit", true) == false) {

                // Start intent to edit cards
                Intent i = new Intent(MainActivity.this, Activity_CardList.class);
                i.putExtra("presentationName", data.getStringExtra("presentationName"));
                i.putExtra("color", data.getIntExtra("color", Color.WHITE));
                startActivityForResult(i, REQUEST_SHOW_AD_ON_RETURN);
                overridePendingTransition(R.animator.activity_slide_in_left, R.animator.activity_slide_out_left);
            }
        }
        else if (requestCode == BILLING_REQUEST_CODE) {

            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();

            // Check result and then create / display message.
            if (resultCode == RESULT_OK) {
                // A missing response code defaults to 6, which falls into the failure branch, so
                // only an explicit 0 marks the user upgraded. Any result other than RESULT_OK also
                // stores false.
                int result = data.getIntExtra("RESPONSE_CODE", 6);

                // 0 - Billed
                if (result == 0) {
                    prefs.putBoolean("upgraded", true);

                    // Track event
                    Tracker t = ((OnCue) getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("Upgrade")
                            .setAction("Upgrade completed")
                            .build());
                    // Hides the upgrade item after success and shows it again after failure,
                    // keeping the menu in step with the preference just written.
                    upgradeMenuItem.setVisible(false);
                } else {
                    prefs.putBoolean("upgraded", false);

                    // Track event
                    Tracker t = ((OnCue) getApplication()).getTracker(OnCue.TrackerName.APP_TRACKER);
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory("Upgrade")
                            .setAction("Upgrade failed")
                            .build());
                    upgradeMenuItem.setVisible(true);
                }
            } else prefs.putBoolean("upgraded", false);

            // Written asynchronously, once, whichever billing branch was taken.
            prefs.apply();
        }

        // Check if need to show ad
        else if (requestCode == REQUEST_SHOW_AD_ON_RETURN) {

            // Reached when the card editor returns; the upgraded preference is read at this point,
            // so a purchase made earlier in the session already suppresses the ad.
            if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("upgraded", false)) {
                // Show ad
                AdBuddiz.showAd(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinds only once the connection has delivered a service interface.
        if (iibService != null) unbindService(iibServiceConnection);
    }

    /**
     * Uses reflection to set ViewConfiguration's private menu-key flag to false, so the framework
     * treats the device as having no hardware menu key and the action bar shows its overflow
     * button. Any reflection failure is swallowed and the default behavior remains.
     */
    private void forceShowOverflowMenu() {

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {

            // This should fail silently on devices that don't have the menu button.
            // It should also fail silently on devices that do have the menu button,
            // but the show action settings are changed so the old menu button is not shown.
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // Saved under the same key that onCreate uses to restore it.
        getFragmentManager().putFragment(outState, "presentationsListFragment", presentationsListFragment);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);

        // Set upgrade menu option visibility
        upgradeMenuItem = menu.findItem(R.id.button_upgrade);
        // Visible unless the user is upgraded; the preference is read each time the menu is
        // created.
        upgradeMenuItem.setVisible(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("upgraded", false));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.button_upgrade:
                billingUpgrade();
            break;
        }

        // Returns false for every item, including the upgrade item it handles, so normal menu
        // processing continues.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-armed on every return to this screen, after a callback or billingUpgrade cleared it.
        showAd = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
