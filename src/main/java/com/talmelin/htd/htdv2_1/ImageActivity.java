/*
 * Shows one lesson as a sequence of SVG step images read from the app's assets, one step at a
 * time, with a progress bar tracking the current step. The lesson arrives as an Odb in the
 * launching intent; showImage loads, decodes and renders a step, and the left and right buttons
 * move between steps by calling it again. Leaving the range of steps closes the screen. The same
 * screen offers the "ads" purchase through BillingManager, which calls back into billingIsOver so
 * the purchase button can be hidden.
 */
package com.talmelin.htd.htdv2_1;

import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmelin.htd.htdv2_1.billing.BillingManager;
import com.talmelin.htd.htdv2_1.billing.BillingOverListener;
import com.talmelin.htd.htdv2_1.dto.Odb;
import com.talmelin.htd.htdv2_1.lib.Ff;
import com.talmelin.htd.htdv2_1.lib.ImageViewTouch;
import com.caverock.androidsvg.SVG;

import java.io.File;

public class ImageActivity extends AppCompatActivity implements View.OnClickListener, BillingOverListener {

    /**
     * Receives each rendered step bitmap; ImageViewTouch handles touches on it.
     */
    private ImageView img;

    private SharedPreferences sp;

    /**
     * Lesson descriptor: folder is the asset folder, name is the title, len is the number of
     * steps.
     */
    private Odb odb;
    /**
     * 1-based number of the step on screen; it is also the progress bar value.
     */
    private int thImgId;

    private BillingManager mBillingManager;

    private View mContentView;
    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_layout);

        // Same preferences file SplashActivity writes; showImage reads the key resource id from
        // it.
        sp = getSharedPreferences("Htd private", MODE_PRIVATE);

        findViewById(R.id.bar_back).setOnClickListener(this);
        findViewById(R.id.img_left).setOnClickListener(this);
        findViewById(R.id.img_right).setOnClickListener(this);
        findViewById(R.id.no_ads_text_btn).setOnClickListener(this);
        img = findViewById(R.id.img_image);
        img.setOnTouchListener(new ImageViewTouch());


        // Purchase already recorded, so the no-ads button is not offered.
        if (BillingManager.isNoAdsGranted(this)) {
            findViewById(R.id.no_ads_text_btn).setVisibility(View.GONE);
        }

        // This activity is passed as the listener, so billingIsOver runs after a purchase is
        // handled.
        mBillingManager = new BillingManager(this, this);


        mContentView = findViewById(R.id.image_act);
        // Immersive full-screen flags; onWindowFocusChanged applies them again each time focus
        // returns.
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                   | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                   | View.SYSTEM_UI_FLAG_LOW_PROFILE
                                                   | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                   | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                   | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


        // The launching intent must carry an Odb under "Ex obj".
        odb = (Odb) getIntent().getExtras().getSerializable("Ex obj");
        ((TextView) findViewById(R.id.bar_title)).setText(odb.name);

        pb = findViewById(R.id.img_pb);
        // Max is the step count, so progress equals the step number; for example, step 3 of 12
        // fills a quarter.
        pb.setMax(odb.len);
        BillingManager.isNoAdsGranted(this);
        // Steps are numbered from 1.
        showImage(1);
    }

    @Override
    public void billingIsOver() {
        // Checks the stored flag again instead of assuming success, because BillingManager calls
        // this after any purchase, not only the "ads" one.
        if (BillingManager.isNoAdsGranted(this)) {
            findViewById(R.id.no_ads_text_btn).setVisibility(View.GONE);
        }
    }

    @Override
    public void restoreIsOver() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // When the window gains focus, hide the system UI.
        if (hasFocus) {
            mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                       | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                       | View.SYSTEM_UI_FLAG_LOW_PROFILE
                                                       | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                       | View.SYSTEM_UI_FLAG_FULLSCREEN
                                                       | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_back:
                onBackPressed();
                break;

            case R.id.img_left:
                // From step 1 this asks for step 0, which showImage treats as leaving the screen.
                showImage(thImgId - 1);
                break;

            case R.id.img_right:
                // Past the last step the number exceeds odb.len, which also closes the screen.
                showImage(thImgId + 1);
                break;

            case R.id.no_ads_text_btn:
                // "ads" equals BillingManager.ADS_SKU, the only SKU whose purchase gets recorded.
                mBillingManager.startPurchaseFlow("ads");
                break;
        }
    }

    private void showImage(int number) {
        // Numbers outside 1..len close the activity instead of being clamped.
        if (number == 0) {
            onBackPressed();
            return;
        }
        if (number > odb.len) {
            onBackPressed();
            return;
        }
        // Step number and progress are updated before loading, so they advance even if the load
        // below fails.
        thImgId = number;
        pb.setProgress(thImgId);
        AssetManager am = getAssets();
        // The key is the text of the string resource whose id SplashActivity stored under "App
        // key".
        byte[] appKey = getResources().getString(sp.getInt("App key", 0)).getBytes();

        try {
            // The asset path is the folder plus the zero-padded step; for example, folder "cat"
            // and step 7 give "cat/007". The bytes go with the key through Ff.enCrypt, and the
            // result is parsed as SVG text.
            byte[] bytes = Ff.enCrypt(Ff.getBytes(am.open(odb.folder + File.separator + stepFileName(thImgId))), appKey);
            SVG svg = SVG.getFromString(new String(bytes));
            // The bitmap is always 1024x1024, whatever the size of the screen.
            Bitmap b = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            svg.renderToCanvas(canvas);
            img.setImageBitmap(b);
        } catch (Exception e) {
            // A missing asset or bad SVG is only logged, and the previous image stays on screen.
            e.printStackTrace();
        }
    }

    /**
     * Pads to three digits: 5 gives "005", 42 gives "042"; 100 and above are left as they are, so
     * 1234 gives "1234".
     */
    private String stepFileName(int i) {
        String out;
        if (i < 10) out = "00" + Integer.toString(i);
        else
            if (i < 100) out = "0" + Integer.toString(i);
            else out = Integer.toString(i);
        return out;
    }
}
