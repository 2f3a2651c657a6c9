/*
 * Wraps the Play Billing client for a single in-app SKU, "ads", and records its purchase as a flag
 * and token in the "billing_settings" preferences. Callers read that flag through the static
 * isNoAdsGranted without needing a client. The connection is opened only when needed, before a
 * purchase flow or a restore runs. Results come back through onPurchasesUpdated or the restore
 * path, and both end by notifying the BillingOverListener.
 */
package com.talmelin.htd.htdv2_1.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.talmelin.htd.htdv2_1.R;

import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Preference keys for the granted flag and the purchase token.
     */
    private static final String ADS_ACCESS = "ads_access";

    private static final String ADS_TOKEN = "ads_token";

    public static final String ADS_SKU = "ads";

    private static final String TAG = "Billing Manager: ";

    private static final String SETTINGS = "billing_settings";

    private final BillingClient mBillingClient;
    private final Activity mActivity;

    private SharedPreferences mPref;
    private BillingOverListener mOverListener = null;

    /**
     * No connection is made here; startServiceConnectionIfNeeded opens it on first use.
     */
    public BillingManager(Activity activity, BillingOverListener listener) {
        mActivity = activity;
        mOverListener = listener;
        mBillingClient = new BillingClient.Builder(mActivity).setListener(this).build();

        mPref = mActivity.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            // The user cancelled the purchase; nothing to report

        } else {
            Toast.makeText(mActivity, "Sorry, some purchase error", Toast.LENGTH_SHORT).show();
        }
    }


    private void handlePurchase(Purchase purchase) {

        // Only the "ads" SKU is recorded, yet the listener below fires for every purchase.
        if (purchase.getSku().equals(ADS_SKU)) {
            SharedPreferences.Editor edit = mPref.edit();
            edit.putBoolean(ADS_ACCESS, true);
            edit.putString(ADS_TOKEN, purchase.getPurchaseToken());
            edit.apply();
            Toast.makeText(mActivity, R.string.vip_is_ready, Toast.LENGTH_SHORT).show();
        }

        // Assumes a listener was passed to the constructor; recoverEarlyPurchases checks for null,
        // this line does not.
        mOverListener.billingIsOver();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True when connected or connecting; false when there is no active network.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static boolean isNoAdsGranted(Context context) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
            // False until a purchase or a restore has written the flag.
            return sharedPreferences.getBoolean(ADS_ACCESS, false);
    }


    /**
     * Runs only once per install: FIRST_LAUNCH is cleared before connecting, so later calls do
     * nothing even if this connection fails.
     */
    public void restorePurchases() {

        if (mPref.getBoolean("FIRST_LAUNCH", true)) {
            SharedPreferences.Editor edit = mPref.edit();
            edit.putBoolean("FIRST_LAUNCH", false);
            edit.apply();

            startServiceConnectionIfNeeded(recover);
        }

    }

    private Runnable recover = new Runnable() {
        @Override
        public void run() {
            recoverEarlyPurchases();
        }
    };

    private void recoverEarlyPurchases() {
        // Reads the purchases cached by the billing client and records any "ads" purchase the same
        // way handlePurchase does.
        Purchase.PurchasesResult inapp = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchasesList = inapp.getPurchasesList();
        if (purchasesList.size() > 0) {
            for (Purchase x : purchasesList) {
                if (x.getSku().equals(ADS_SKU)) {
                    SharedPreferences.Editor edit = mPref.edit();
                    edit.putBoolean(ADS_ACCESS, true);
                    edit.putString(ADS_TOKEN, x.getPurchaseToken());
                    edit.apply();
                    Log.d(TAG, "Save item: " + x.getOrderId());
                }
            }
        }
        // restoreIsOver is called even when no purchase was found.
        if (mOverListener != null) {
            mOverListener.restoreIsOver();
        }
    }

    /**
     * If the client is ready, the task runs at once. Otherwise it runs only after a setup result
     * of OK; an error code or a disconnect is just logged and the task is dropped.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        if (mBillingClient.isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                    if (billingResponseCode == BillingClient.BillingResponse.OK) {
                        // The billing client is ready.
                        Log.i(TAG, "onBillingSetupFinished() response: " + billingResponseCode);
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    } else {
                        Log.w(TAG, "onBillingSetupFinished() error code: " + billingResponseCode);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.w(TAG, "onBillingServiceDisconnected()");
                }
            });
        }
    }

    public void startPurchaseFlow(final String skuId) {
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                // The result arrives later, in onPurchasesUpdated.
                BillingFlowParams billingParams = new BillingFlowParams.Builder().setType(BillingClient.SkuType.INAPP).setSku(skuId).build();
                mBillingClient.launchBillingFlow(mActivity, billingParams);
            }
        });
    }

    /**
     * The owner has to call this to close the connection.
     */
    public void onDestroy() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }
}
