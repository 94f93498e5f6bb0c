/*
 * Shows a fixed list of FamousPeople through FamousPeopleAdapter and, on a tap, returns the chosen
 * entry to EditActivity in a bundle under the keys bundle and object, then finishes. The result
 * code is EditActivity.SUGGEST_REQUEST_CODE, which EditActivity matches; leaving with the up
 * button finishes without a result.
 */
package com.ixmelia.fakecall.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixmelia.fakecall.R;
import com.ixmelia.fakecall.adapter.FamousPeopleAdapter;
import com.ixmelia.fakecall.objects.FamousPeople;
import com.ixmelia.fakecall.utils.ExceptionHandler;

import java.util.ArrayList;

public class FamousPeopleActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    ArrayList<FamousPeople> list;
    FamousPeopleAdapter adapter;
    ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_famous_people);

        listView = (ListView)findViewById(R.id.list_item);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        //Set support
        setSupportActionBar(toolbar);
        //set title
        getSupportActionBar().setTitle("Select famous people");
        //Set back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setArrayListData();
        adapter = new FamousPeopleAdapter(this, R.layout.item_famous_people, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
    /**
     * Each id equals the entry's list position; entry 0 uses the same default drawable,
     * R.drawable.avt, that EditActivity starts with.
     */
    private void setArrayListData(){
        list = new ArrayList<>();
        list.add(new FamousPeople(0,R.drawable.avt,"Other people"));
        list.add(new FamousPeople(1,R.drawable.billgate,"Bill Gate"));
        list.add(new FamousPeople(2,R.drawable.bruce_lee,"Bruce Lee"));
        list.add(new FamousPeople(3,R.drawable.emma_watson,"Emma Watson"));
        list.add(new FamousPeople(4,R.drawable.harry_porter,"Harry Porter"));
        list.add(new FamousPeople(5,R.drawable.obama,"Obama"));
        list.add(new FamousPeople(6,R.drawable.ronando,"Ronando"));
        list.add(new FamousPeople(7,R.drawable.cia,"CIA"));
        list.add(new FamousPeople(8,R.drawable.zuckerberg,"Mark Zuckerberg"));
        list.add(new FamousPeople(9,R.drawable.police,"Police"));
        list.add(new FamousPeople(10,R.drawable.maria,"Maria Ozawa"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // The adapter shows this same list, so the tapped position indexes it directly.
        FamousPeople famousPeople = list.get(i);
        Intent intentBack = new Intent();

        //Set bundle to intent to back
        Bundle bundle = new Bundle();
        bundle.putSerializable("object",famousPeople);
        intentBack.putExtra("bundle",bundle);

        //Set returnIntent 5
        setResult(EditActivity.SUGGEST_REQUEST_CODE,intentBack);
        finish();
    }
}
