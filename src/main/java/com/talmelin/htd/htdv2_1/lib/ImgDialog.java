package com.talmelin.htd.htdv2_1.lib;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelin.htd.htdv2_1.R;
import com.talmelin.htd.htdv2_1.dto.LessObj;

/**
 * Shows a tapped lesson: its picture and title, and id_unlock for a locked one or id_go for an
 * open one. Their clicks go to the given listener.
 */
public class ImgDialog extends Dialog {

    public LessObj lessObj;

    public ImgDialog(Context context, LessObj lessObj, View.OnClickListener listener) {
        super(context);
        this.lessObj = lessObj;
        setContentView(R.layout.img_dialog);
        ((TextView) findViewById(R.id.dlg_title)).setText(lessObj.title);
        ((ImageView) findViewById(R.id.dlg_img)).setImageBitmap(lessObj.bitmap);

        View go = findViewById(R.id.id_go);
        View unlock = findViewById(R.id.id_unlock);
        go.setOnClickListener(listener);
        unlock.setOnClickListener(listener);
        go.setVisibility(lessObj.lock ? View.GONE : View.VISIBLE);
        unlock.setVisibility(lessObj.lock ? View.VISIBLE : View.GONE);
    }
}
