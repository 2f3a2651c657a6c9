/*
 * Pages through six help pictures, each with a matching text. page indexes both arrays: onCreate
 * sets it to 0, onResume draws it, and the back and next buttons move it within bounds and redraw.
 */
package com.talmelin.htd.htdv2_1;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * HelpActivity show how to use app
 * <p/>
 * In
 * - Ничего, только открываем Activity.
 * Out                    <--- просто закрываем Activity
 * <p/>
 */

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * text and img are parallel arrays, with index i of each forming page i. They must stay the
     * same length, because page is bounded by text.length alone.
     */
    private int[] text = {
            R.string.h_1,
            R.string.h_2,
            R.string.h_3,
            R.string.h_4,
            R.string.h_5,
            R.string.h_6,
    };
    private int[] img = {
            R.drawable.help_a1,
            R.drawable.help_a2,
            R.drawable.help_a3,
            R.drawable.help_a4,
            R.drawable.help_a5,
            R.drawable.help_a6,
    };
    /**
     * page is not saved, so a recreated activity, for example after rotation, starts again at page
     * 0.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);

        findViewById(R.id.help_back).setOnClickListener(this);
        findViewById(R.id.help_next).setOnClickListener(this);
        findViewById(R.id.bar_back).setOnClickListener(this);
        findViewById(R.id.bar_menu).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.bar_title)).setText(R.string.h_title);

        page = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewInfo();
    }

    private void viewInfo() {
        ((ImageView) findViewById(R.id.help_img)).setImageResource(img[page]);
        ((TextView) findViewById(R.id.help_text)).setText(text[page]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.help_back) {
            // page is clamped at both ends. Back on the first page stays at 0, next stops at index
            // 5 with six entries, and the page is redrawn either way.
            if (page > 0) page--;
            viewInfo();
        } else if (id == R.id.help_next) {
            if (page < text.length - 1) page++;
            viewInfo();
        } else if (id == R.id.bar_back) {
            finish();
        }
    }
}
