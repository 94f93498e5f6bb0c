/*
 * Shows a grid of phone styles and opens a dialog when any cell is tapped. onCreateView fills two
 * parallel lists, gives them to PhoneSelectedAdapter for the GridView, and registers the fragment
 * itself as the click listener, so onItemClick receives every tap.
 */
package com.ixmelia.fakecall.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixmelia.fakecall.R;
import com.ixmelia.fakecall.adapter.PhoneSelectedAdapter;
import com.ixmelia.fakecall.dialog.SelectPhoneDialog;

import java.util.ArrayList;

public class SelectPhoneFragment extends Fragment implements AdapterView.OnItemClickListener {
    ArrayList<Integer> phone_style_img;
    ArrayList<String> phone_style_tittle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setData();
        View view = inflater.inflate(R.layout.select_samsung_device_layout, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.phone_stype);
        PhoneSelectedAdapter adapter = new PhoneSelectedAdapter(phone_style_img, phone_style_tittle, getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        return view;
    }

    private void setData() {
        phone_style_img = new ArrayList<>();
        phone_style_tittle = new ArrayList<>();
        // The loop runs for i = 0 through 10 inclusive, so each list gets 11 identical entries,
        // and index i of one list pairs with index i of the other.
        for (int i = 0; i <= 10; i++) {
            phone_style_img.add(R.drawable.img);
            phone_style_tittle.add("SAMSUNG J7 PRIME");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tapped position and id are ignored, so every cell opens the same dialog; it is shown
        // through the activity's framework fragment manager under the tag Alert.
        SelectPhoneDialog selectPhoneDialog = new SelectPhoneDialog();
        selectPhoneDialog.show(getActivity().getFragmentManager(), "Alert");
    }
}
