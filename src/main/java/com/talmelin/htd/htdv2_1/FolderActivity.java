/*
 * Shows a full-screen grid of folders read from shared preferences and opens the chosen one in
 * HtdActivity. onCreate wires the bar buttons and the grid, hides the system bars, then calls
 * init. init decodes the folder list stored as JSON, sorts it by name and turns each entry into a
 * LessObj whose picture is loaded from the app's assets. A grid tap passes that item's alias on as
 * the "App folder name" extra, and HtdActivity compares it with the prefix of each stored image
 * name. The bar menu opens one of two web pages or the help screen.
 */
package com.talmelin.htd.htdv2_1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.talmelin.htd.htdv2_1.dto.FolderObj;
import com.talmelin.htd.htdv2_1.dto.LessObj;
import com.talmelin.htd.htdv2_1.lib.Ff;
import com.talmelin.htd.htdv2_1.lib.ImgAdapter;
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

public class FolderActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

/*---------------------------------------------------------------------*/
    private GridView gv;
    /**
     * Filled by init in sorted order, so each item's id equals its position in the grid.
     */
    private ArrayList<LessObj> lObj;
    private View mContentView;
/*----------------------------------------------------------------------*/
    static Comparator<FolderObj> folderComparator = new Comparator<FolderObj>() {
        // Uses String.compareTo, which is case-sensitive and compares UTF-16 code units, so "Zoo"
        // sorts before "apple"; a null name throws.
        public int compare(FolderObj a, FolderObj b) {
            return a.name.compareTo(b.name);
        }};
/*----------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);

        findViewById(R.id.bar_back).setOnClickListener(this);
        findViewById(R.id.bar_menu).setOnClickListener(this);
        
        gv = findViewById(R.id.grid);
        gv.setOnItemClickListener(this);

        mContentView = findViewById(R.id.mContentView);
        // The immersive sticky flags hide the status and navigation bars; a swipe shows them for a
        // moment, then they hide again.
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar

        // If any asset fails to open, init stops before setAdapter and the grid stays empty
        // instead of partly filled.
        try {
            init();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
/*---------------------------------------------------------------------*/
    private void init() throws IOException {
        AssetManager am = getAssets();
        // This is the same preference file HtdActivity and FreeVipActivity read. The int under
        // "App name" goes to setText, which treats it as a string resource id.
        SharedPreferences sharedPreferences = getSharedPreferences("Htd private", MODE_PRIVATE);
        ((TextView)findViewById(R.id.bar_title)).setText(sharedPreferences.getInt("App name", 0));

        Gson gson = new Gson();
        // The TypeToken keeps the generic element type at runtime, so Gson builds FolderObj
        // elements rather than plain maps.
        Type type = new TypeToken<List<FolderObj>>() {}.getType();
        // Gson builds an ArrayList for a List type, so the assignment holds. A missing "App folder"
        // gives null from fromJson, and the sort below then throws.
        ArrayList<FolderObj> tObj = gson.fromJson(sharedPreferences.getString("App folder", null), type);
        // Sorting before numbering makes ids follow name order: folders "b", "a" come out as id 0
        // for "a" and id 1 for "b".
        Collections.sort(tObj, FolderActivity.folderComparator);
        lObj = new ArrayList<>();
        for (int i = 0; i < tObj.size(); i++) {
            LessObj l = new LessObj();
            l.id = i;
            // The alias, not the display name, is what onItemClick hands to HtdActivity as the
            // folder key.
            l.folder = tObj.get(i).alias;
            // len and lock are fixed here, so every folder shows unlocked on this screen.
            l.len = 0;
            l.title = tObj.get(i).name;
            l.lock = false;
            l.free = tObj.get(i).free;
            // Each picture is read from assets under folder/<img>, and the bytes from Ff.getBytes
            // are decoded at full size with no sampling.
            byte[] b = Ff.getBytes(am.open("folder" + File.separator + tObj.get(i).img));
            l.bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            lObj.add(l);
        }
        gv.setAdapter(new ImgAdapter(this, lObj));
    }
/*---------------------------------------------------------------------*/
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back after popups, dialogs and other activities. The flags are applied again
        // because they can be cleared while the window lacks focus.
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
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.bar_back) {
            onBackPressed();
        } else if (id == R.id.bar_menu) {
            showBarMenu(v);
        }
    }
/*---------------------------------------------------------------------*/
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter returns the LessObj built in init for this position.
        LessObj tObj = (LessObj) parent.getItemAtPosition(position);

        // Only items not flagged isMenu open a folder; a tap on any other item is ignored.
        if (!tObj.isMenu) {
            Intent intent = new Intent(this, HtdActivity.class);
            intent.putExtra("App folder name", tObj.folder);
            startActivity(intent);
        }

    }
/*---------------------------------------------------------------------*/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
/*---------------------------------------------------------------------*/
/*                          MENU                                       */
/*---------------------------------------------------------------------*/
    private void showBarMenu(View v) {
        // The popup is anchored to the pressed bar button.
        PopupMenu pm = new PopupMenu(this, v);
        pm.inflate(R.menu.bar_menu);

        pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();
                // A handled item returns true to consume the click; any other id returns false.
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
            // Reflection reaches the private mPopup helper of PopupMenu and calls its hidden
            // setForceShowIcon(true). If the field or method is absent on a platform, the
            // exception is logged and the menu shows without icons.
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

        // The menu is shown only after setup, so the forced icons apply on its first display.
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
}
