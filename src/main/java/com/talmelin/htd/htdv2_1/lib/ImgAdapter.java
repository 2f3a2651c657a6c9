/*
 * Turns a list of LessObj into grid tiles and reuses a recycled tile when one is given. Each tile
 * shows the item's bitmap and title, with the system lock icon left of the title when lock is set.
 */
package com.talmelin.htd.htdv2_1.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmelin.htd.htdv2_1.R;
import com.talmelin.htd.htdv2_1.dto.LessObj;

import java.util.ArrayList;

/**
 * Grid tiles of folders and lessons: the picture and the title, with a lock beside a locked one.
 */
public class ImgAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<LessObj> lObj;

    public ImgAdapter(Context context, ArrayList<LessObj> lObj) {
        this.context = context;
        this.lObj = lObj;
    }

    @Override
    public int getCount() {
        return lObj.size();
    }

    @Override
    public Object getItem(int position) {
        return lObj.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the lesson's own id field, not from its position.
        return lObj.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.img_item, parent, false);
        }
        LessObj l = lObj.get(position);
        ((ImageView) convertView.findViewById(R.id.item_img)).setImageBitmap(l.bitmap);
        TextView title = convertView.findViewById(R.id.item_title);
        title.setText(l.title);
        // Zero clears the left drawable, which a reused tile needs after it has shown a locked
        // item.
        title.setCompoundDrawablesWithIntrinsicBounds(l.lock ? android.R.drawable.ic_lock_lock : 0, 0, 0, 0);
        return convertView;
    }
}
