/*
 * Abstract launch screen: a subclass supplies two string resource ids, and onCreate writes them,
 * together with data read from two assets, into the "Htd private" preferences. It then opens
 * FreeVipActivity and finishes.
 */
package com.talmelin.htd.htdv2_1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talmelin.htd.htdv2_1.lib.Ff;

public abstract class SplashActivity extends AppCompatActivity {

    /**
     * Id of the string resource whose bytes serve as the asset key.
     */
    public abstract int getAppKey();

    public abstract int getAppName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = getSharedPreferences("Htd private", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("App name", getAppName());
        editor.putInt("App key", getAppKey());
        try {
            // "App list" holds dat.dat passed through Ff.enCrypt with the key, while "App folder"
            // holds folder.json unchanged.
            editor.putString("App list", new String(Ff.enCrypt(Ff.getBytes(getAssets().open("dat.dat")),
                                                                getResources().getString(getAppKey()).getBytes())));
            editor.putString("App folder", new String(Ff.getBytes(getAssets().open("folder.json"))));
        } catch (Exception e) {
            e.printStackTrace();
            // finish() does not end this method: the commit and the FreeVipActivity start below
            // still run.
            finish();
        }

        editor.commit();

        startActivity(new Intent(this, FreeVipActivity.class));
        finish();
    }


}
