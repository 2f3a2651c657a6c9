/*
 * Shows a grid of icons for the images of one folder and opens the chosen image in ImageActivity.
 * onCreate takes the folder key from the "App folder name" extra. init then keeps the entries of
 * the JSON list under "App list" whose name starts with that key, sorts them and renders each
 * one's SVG icon into a bitmap. A grid tap opens an ImgDialog and stores the matching Odb in odb.
 * Clicks on id_go and id_unlock lead to showImg, which hands a copy of odb to ImageActivity and
 * clears the pending state. odb and unLock survive recreation through the saved-state bundle, and
 * onResume opens the image when a restored unLock is true.
 */
package com.talmelin.htd.htdv2_1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talmelin.htd.htdv2_1.billing.BillingManager;
import com.talmelin.htd.htdv2_1.dto.LessObj;
import com.talmelin.htd.htdv2_1.dto.Odb;
import com.talmelin.htd.htdv2_1.lib.Ff;
import com.talmelin.htd.htdv2_1.lib.ImgAdapter;
import com.talmelin.htd.htdv2_1.lib.ImgDialog;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * HtdActivity show icons for every image of a folder.
 * <p/>
 * In
 * - string: folder name.
 * <p/>
 *  -> gson
 */

public class HtdActivity extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Bundle keys under which onSaveInstanceState stores unLock and odb, and onCreate reads them
     * back.
     */
    private final String EX_OB_UNLOCK = "ex ob unlock";
    private final String EX_ODB = "ex odb";
    /**
     * Position id of the menu item that opens a store listing in onItemClick.
     */
    private final int LINK_A = 2;


/*---------------------------------------------------------------------*/
    private GridView gv;
    /**
     * Replaced on every item tap, so id_go and id_unlock hide the dialog shown last.
     */
    private ImgDialog imgDialog;
    private ArrayList<LessObj> lObj;

    /**
     * Boxed so it can be null, true or false. Only true makes onResume open the image, and showImg
     * resets it to null.
     */
    private Boolean unLock;
    /**
     * The image picked by the last tap. showImg copies it out and then clears it.
     */
    private Odb odb;
    private View mContentView;

    static Comparator<Odb> odbComparator = new Comparator<Odb>() {
        // Same case-sensitive order as FolderActivity, applied after names are cut down to the
        // part after the underscore.
        public int compare(Odb a, Odb b) {
            return a.name.compareTo(b.name);
        }};
/*---------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);

        findViewById(R.id.bar_back).setOnClickListener(this);
        findViewById(R.id.bar_menu).setOnClickListener(this);
        
        gv = findViewById(R.id.grid);
        gv.setOnItemClickListener(this);

        mContentView = findViewById(R.id.mContentView);
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar

        // getExtras() gives null for an intent with no extras, so the activity must be started
        // with the folder key, as FolderActivity does.
        Bundle mBundle = getIntent().getExtras();
        try {
            init(mBundle.getString("App folder name"));
            // The grid is always rebuilt from preferences; only the pending choice comes from the
            // bundle. A missing EX_OB_UNLOCK key reads as false, not null.
            if (savedInstanceState != null) {
                unLock = savedInstanceState.getBoolean(EX_OB_UNLOCK);
                odb = (Odb) savedInstanceState.getSerializable(EX_ODB);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
/*---------------------------------------------------------------------*/
    private void init(String folder) throws IOException {
        SharedPreferences sharedPreferences = getSharedPreferences("Htd private", MODE_PRIVATE);
        ((TextView)findViewById(R.id.bar_title)).setText(sharedPreferences.getInt("App name", 0));

        Gson gson = new Gson();
        Type type = new TypeToken<List<Odb>>() {}.getType();
        // The TypeToken keeps the Odb element type at runtime for Gson.
        ArrayList<Odb> tObj = gson.fromJson(sharedPreferences.getString("App list", null), type);
        /** filter ob folder **/
        ArrayList<Odb> tObjList = new ArrayList<>();
        for (Odb el : tObj) {
            // Every stored name must have the form folder_title. For "cars_red", c[0] is "cars",
            // so the entry is kept when the key is "cars", and its name becomes "red".
            // "cars_red_x" also keeps only "red". Names are rewritten on all entries, kept or not.
            String[] c = el.name.split("_");
            el.name = c[1];

            if (c[0].equals(folder)) tObjList.add(el);
        }
        // Sorting happens after the shortening, so the order follows the titles.
        Collections.sort(tObjList, HtdActivity.odbComparator);
        lObj = new ArrayList<>();
        Random random = new Random();
        AssetManager am = getAssets();

        // The int under "App key" is a string resource id. That string's bytes, in the platform
        // default charset, are the key Ff.enCrypt gets for every icon.
        byte[] icoKey = getResources().getString(sharedPreferences.getInt("App key", 0)).getBytes();
        for (int i = 0; i < tObjList.size(); i++) {
            LessObj lclObj = new LessObj();
            lclObj.id = i;
            lclObj.folder = tObjList.get(i).folder;
            lclObj.len = tObjList.get(i).len;
            lclObj.title = tObjList.get(i).name;
            // Without the no-ads grant, each item is locked with even odds. The odds are drawn
            // again each time init runs, so the locked items change between visits.
            lclObj.lock = (BillingManager.isNoAdsGranted(this)) ? false : random.nextBoolean();

            /**ico folder**/
            byte[] b = Ff.enCrypt(Ff.getBytes(am.open(tObjList.get(i).folder
                    + File.separator + "000")), icoKey);
            // Each icon is read from the asset "000" inside the entry's folder, passed through
            // Ff.enCrypt with icoKey, and the result is parsed as SVG text.
            try {
                SVG svg = SVG.getFromString(new String(b));
                // The bitmap is a fixed 256 by 256 in ARGB_8888, which is 256*256*4 = 262144 bytes
                // per icon, whatever the SVG's own size.
                lclObj.bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
                svg.renderToCanvas(new Canvas(lclObj.bitmap));
            } catch (SVGParseException e) {
                // On a parse failure the bitmap stays unset, but the item is still added, so the
                // grid keeps one cell for each entry.
                e.printStackTrace();
            }
            lObj.add(lclObj);
        }
        gv.setAdapter(new ImgAdapter(this, lObj));

        // initAppodel runs only without the grant and gets the same key string that was used for
        // the icons.
        if (!BillingManager.isNoAdsGranted(this)) {
            initAppodel(getResources().getString(sharedPreferences.getInt("App key", 0)));
        }
    }
/*---------------------------------------------------------------------*/
    private void initAppodel(String key) {
    }
/*---------------------------------------------------------------------*/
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
/*---------------------------------------------------------------------*/
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // unLock is stored only when it is not null. On restore, getBoolean turns a missing key
        // into false, so null comes back as false.
        if (unLock != null) outState.putBoolean(EX_OB_UNLOCK, unLock);
        // odb is stored as a Serializable, and onCreate casts it back to Odb.
        if (odb != null) outState.putSerializable(EX_ODB, odb);
        log("onSaveInstanceState");
    }

/*---------------------------------------------------------------------*/
    @Override
    protected void onResume() {
        super.onResume();
        log("onResume");
        // A restored true opens the image as soon as the screen resumes.
        if (unLock != null && unLock) showImg();

    }
/*---------------------------------------------------------------------*/
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bar_back) {
            onBackPressed();
        } else if (id == R.id.bar_menu) {
            showBarMenu(v);
        } else if (id == R.id.id_go) {
            // These ids are not wired in onCreate. Both actions hide the dialog before leaving for
            // the image.
            imgDialog.hide();
            showImg();
        } else if (id == R.id.id_unlock) {
            imgDialog.hide();
            unlock();
        }
    }
/*---------------------------------------------------------------------*/
    private void unlock() {
        // Both branches end in showImg.
        if (!BillingManager.isNoAdsGranted(this)) {
            showImg();
        } else {
            showImg();
        }
    }

/*---------------------------------------------------------------------*/
    private void showImg() {
        // unLock is cleared before startActivity, so onResume on return finds null and does not
        // open the image again.
        unLock = null;
        // The copy is made before the field is cleared. odb must already be set, by a grid tap or
        // a restore, when this runs.
        Odb temp = new Odb(odb);
        odb = null;

        Intent pin = new Intent(this, ImageActivity.class);
        // The copy travels as the "Ex obj" extra.
        pin.putExtra("Ex obj", temp);
        startActivity(pin);
    }



/*---------------------------------------------------------------------*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LessObj tObj = (LessObj) parent.getItemAtPosition(position);

        // Non-menu items open the dialog; a menu item acts only when its id is LINK_A.
        if (!tObj.isMenu) {
            imgDialog = new ImgDialog(this, tObj, this);
            imgDialog.show();

            // odb is read from the dialog's LessObj right after show, so showImg later uses the
            // item from the latest tap.
            odb = imgDialog.lessObj.getOdb();
        } else {
            if (tObj.id == LINK_A) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.talmelin.htd.drawlogocub")));
            }
        }
    }
/*---------------------------------------------------------------------*/
/*                          MENU                                       */
/*---------------------------------------------------------------------*/
    private void showBarMenu(View v) {
        // Same bar menu as FolderActivity, with the same inline addresses.
        PopupMenu pm = new PopupMenu(this, v);
        pm.inflate(R.menu.bar_menu);

        pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                if (id == R.id.menu_fb) {
                    startBrowse(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://community.example/group")));
                    return true;
                } else if (id == R.id.menu_vk) {
                    startBrowse(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://club.example/page")));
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
            // If this reflection fails, the error is logged and the menu opens without forced
            // icons.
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
/*---------------------------------------------------------------------*/
    private void startBrowse(Intent intent) {
        startActivity(intent);
    }
/*---------------------------------------------------------------------*/
    private void exitApp() {
        finish();
    }
/*---------------------------------------------------------------------*/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

/*---------------------------------------------------------------------*/

    private void log(String s) {
        // Debug lines for onResume and onSaveInstanceState go to logcat under a fixed tag.
        Log.d("lol", s);
    }
}
