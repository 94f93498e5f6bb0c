/*
 * Feeds a grid of phone styles. Each cell is a custom_phone_layout whose background is a drawable
 * from phone_style_img and whose label is the matching entry of phone_style_tittle. The two lists
 * are read by the same index, so they must match in length and order, and the cell count comes
 * from the title list.
 */
package com.ixmelia.fakecall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelia.fakecall.R;

import java.util.ArrayList;

public class PhoneSelectedAdapter extends BaseAdapter {

    ArrayList<Integer> phone_style_img;
    ArrayList<String> phone_style_tittle;
    Context context;

    public PhoneSelectedAdapter(
            ArrayList<Integer> phone_style_img,
            ArrayList<String> phone_style_tittle,
            Context context) {
        this.phone_style_img = phone_style_img;
        this.phone_style_tittle = phone_style_tittle;
        this.context = context;
    }

    public PhoneSelectedAdapter() {
    }

    @Override
    public int getCount() {
        // phone_style_img needs at least this many entries, or get(i) in getView throws
        // IndexOutOfBoundsException.
        return phone_style_tittle.size();

    }

    @Override
    public Object getItem(int i) {
        return phone_style_tittle.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh cell is inflated on each call; the recycled view argument is not used.
        View gridView = layoutInflater.inflate(R.layout.custom_phone_layout, null);
        final LinearLayout img = (LinearLayout) gridView.findViewById(R.id.background);
        TextView textView = (TextView) gridView.findViewById(R.id.type);
        img.setBackgroundResource(phone_style_img.get(i));
        textView.setText(phone_style_tittle.get(i));
        return gridView;
    }
}
