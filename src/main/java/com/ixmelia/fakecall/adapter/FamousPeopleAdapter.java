/*
 * Binds a list of FamousPeople to rows that show each person's name beside a circular image.
 * getView reuses a recycled row when one is passed in, reading its cached ViewHolder from the view
 * tag, and inflates item_famous_people only when there is none. The same list object is given to
 * ArrayAdapter and kept in list, and getView reads each row's data from list by position.
 */
package com.ixmelia.fakecall.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixmelia.fakecall.R;
import com.ixmelia.fakecall.objects.FamousPeople;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FamousPeopleAdapter extends ArrayAdapter {

    ArrayList<FamousPeople> list ;


    public FamousPeopleAdapter(@NonNull Context context, @LayoutRes int resource, ArrayList<FamousPeople> list) {
        super(context, resource ,list);
        this.list = list ;
    }

    /**
     * Caches a row's two child views in the row's tag, so findViewById runs once per inflated row
     * rather than on every bind.
     */
    static class ViewHolder {
        private TextView name ;
        private CircleImageView personImageView;
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_famous_people, null);

            // Anh xa
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.txtName);
            holder.personImageView = (CircleImageView) convertView.findViewById(R.id.imgAvt_famous_people);

            // Luu trang thai object
            convertView.setTag(holder);
        } else {
            // lay trang thai cua View
            holder = (ViewHolder) convertView.getTag();
        }

        // lay danh sach dua vao vi tri
        FamousPeople object = list.get(position);
        // gan du lieu view
        holder.name.setText(object.getName());
        // The person's drawable resource is given to Glide as the placeholder for the circular
        // image view.
        Glide.with(getContext()).load("").placeholder(object.getImgDrawable()).into(holder.personImageView);
        return convertView;
    }


}
