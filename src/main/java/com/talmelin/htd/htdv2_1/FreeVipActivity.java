/*
 * Start screen that offers the free folder list, three buttons for the same site page, a purchase
 * that removes ads, and an exit prompt. onCreate hides the system bars and sends every button
 * click to onClick. It also creates a BillingManager with this activity as its listener and asks
 * it to restore purchases when online. The manager reports back through billingIsOver and
 * restoreIsOver, and both hide the ads button once BillingManager.isNoAdsGranted is true. The
 * empty onBackPressed swallows the back key, so the screen is left through the exit prompt, which
 * also requests a rating dialog. onDestroy passes cleanup on to the manager.
 */
package com.talmelin.htd.htdv2_1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import angtrim.com.fivestarslibrary.FiveStarsDialog;

import com.talmelin.htd.htdv2_1.billing.BillingManager;
import com.talmelin.htd.htdv2_1.billing.BillingOverListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FreeVipActivity extends AppCompatActivity implements View.OnClickListener, BillingOverListener {
    public static final int FREE_FOLDER = 1;

    //---------------------------------------------------------------------------------------------------
    private BillingManager mBillingManager;

    /**
     * This root view carries the system UI flags, and onWindowFocusChanged applies them again.
     */
    private View mContentView;


    /*-----------------------------------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_vip_layout);


        mContentView = findViewById(R.id.mContentView);
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar

        findViewById(R.id.bar_back).setOnClickListener(this);
        findViewById(R.id.bar_menu).setOnClickListener(this);
        // The free, key, ads and bar buttons all share onClick, which branches on the view id.
        findViewById(R.id.free_btn).setOnClickListener(this);
        findViewById(R.id.key_1).setOnClickListener(this);
        findViewById(R.id.key_2).setOnClickListener(this);
        findViewById(R.id.key_3).setOnClickListener(this);
        findViewById(R.id.ads_btn).setOnClickListener(this);

        // The int stored under "App name" is used as a string resource id for the title.
        SharedPreferences sharedPreferences = getSharedPreferences("Htd private", MODE_PRIVATE);
        ((TextView) findViewById(R.id.bar_title)).setText(sharedPreferences.getInt("App name", 0));

        //Exit button
        mContentView.findViewById(R.id.bar_back).setVisibility(View.INVISIBLE);
        // The prompt has one negative button, labelled with txt_key_ok, and it finishes the
        // activity. Dismissing the prompt any other way leaves the screen open.
        mContentView.findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(FreeVipActivity.this);
                builder.setMessage(getString(R.string.txt_exit1));
                builder.setTitle(getString(R.string.txt_exit));
                builder.setNegativeButton(getString(R.string.txt_key_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        exitApp();
                    }
                });
                builder.show();
                // builder.show() does not block, so this runs at once and the rating dialog is
                // requested on the same click as the exit prompt.
                showDialog();
            }
        });
                //---------------------------------------------------------------------------------------------------
        mBillingManager = new BillingManager(this, this);
        // A restore is requested only when BillingManager.isOnline is true. Offline, the button
        // state rests on the grant already stored, which is checked just below.
        if(BillingManager.isOnline(this)) mBillingManager.restorePurchases();

        // The check reads stored state at creation, so an earlier grant hides the button before
        // any billing callback arrives.
        if (BillingManager.isNoAdsGranted(this)) {
            findViewById(R.id.ads_btn).setVisibility(View.GONE);
        }
    }
    /*-----------------------------------------------------------------------------------------------*/
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
        }
    }
    /*-----------------------------------------------------------------------------------------------*/
    @Override
    public void billingIsOver() {
        // The grant is checked again after the manager reports, so a purchase made on this screen
        // hides the button without a restart.
        if (BillingManager.isNoAdsGranted(this)) {
            findViewById(R.id.ads_btn).setVisibility(View.GONE);
        }
    }
    /*-----------------------------------------------------------------------------------------------*/
    @Override
    public void restoreIsOver() {
        // As in billingIsOver, the button is hidden only when the grant is stored.
        billingIsOver();

        // The toast appears after every restore, whether or not a grant was found.
        Toast.makeText(this, R.string.restore_is_ready, Toast.LENGTH_SHORT).show();
    }
    /*-----------------------------------------------------------------------------------------------*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is released after super.onDestroy. It is set in onCreate, so it is not null
        // here.
        mBillingManager.onDestroy();
    }
    /*-----------------------------------------------------------------------------------------------*/
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bar_menu) {
            showBarMenu(v);
        } else if (id == R.id.free_btn) {
            Intent intent = new Intent(this, FolderActivity.class);
            startActivity(intent);
        } else if (id == R.id.ads_btn) {
            if (BillingManager.isOnline(this)) {
                // The "ads" purchase starts only online; an offline click does nothing and shows
                // no message.
                mBillingManager.startPurchaseFlow("ads");
            }
        } else if (id == R.id.key_1 || id == R.id.key_2 || id == R.id.key_3) {
            // All three key buttons open the same url_site page.
            startBrowse(R.string.url_site);
        }
    }
    /*-----------------------------------------------------------------------------------------------*/
    @Override
    public void onBackPressed() {

    }
    /*-----------------------------------------------------------------------------------------------*/
    /*-----------------------------------------------------------------------------------------------*/
    /*                         MENU                                                                  */
    /*-----------------------------------------------------------------------------------------------*/
    private void showBarMenu(View v) {
        PopupMenu pm = new PopupMenu(this, v);
        pm.inflate(R.menu.bar_menu);

        pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                // The link items look up their addresses in string resources through startBrowse,
                // while FolderActivity and HtdActivity hold theirs inline.
                if (id == R.id.menu_fb) {
                    startBrowse(R.string.url_fb);
                    return true;
                } else if (id == R.id.menu_vk) {
                    startBrowse(R.string.url_vk);
                    return true;
                } else if (id == R.id.menu_faq) {
                    startHelp();
                    return true;
                }
                return false;
            }
        });

        // force icons to be shown in the popup menu
        try {
            // Same reflection as in the other screens: if it fails, the error is logged and the
            // menu opens without forced icons.
            Field field = pm.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(pm);
            Class<?> popupHelper = Class.forName("com.android.internal.view.menu.MenuPopupHelper");
            Method setForceIcons = popupHelper.getDeclaredMethod("setForceShowIcon", boolean.class);
            setForceIcons.setAccessible(true);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        pm.show();
    }

    private void startHelp() {
        startActivity(new Intent(this, HelpActivity.class));
    }
    /*-----------------------------------------------------------------------------------------------*/
    private void startBrowse(Integer url) {
        // The Integer is unboxed into a string resource id, its text is parsed as a Uri and opened
        // with ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(url))));
    }
    /*-----------------------------------------------------------------------------------------------*/
    private void exitApp() {
        // finish closes only this activity; other activities in the task are left as they are.
        finish();
    }
    /*-----------------------------------------------------------------------------------------------*/

    /*-----------------------------------------------------------------------------------------------*/
    private void showDialog() {
        // The rating dialog is configured and requested in one chained call. Both listeners are
        // passed as null, so no callback from it reaches this activity.
        FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(this, "feedback@mail.example");
        fiveStarsDialog.setRateText("Your custom text")
                .setTitle("Your custom title")
                .setForceMode(false)
                .setUpperBound(2)
                .setNegativeReviewListener(null)
                .setReviewListener(null)
                .showAfter(0);

    }
}
