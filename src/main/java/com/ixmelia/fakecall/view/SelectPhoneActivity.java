/*
 * Shows the phone-style screen under a toolbar titled with the select_phone string, and closes the
 * screen when the toolbar's up arrow is pressed.
 */
package com.ixmelia.fakecall.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ixmelia.fakecall.R;
import com.ixmelia.fakecall.utils.ExceptionHandler;

/**
 * Holds SelectPhoneFragment, the grid of phone styles, which its layout names.
 */
public class SelectPhoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is installed before setContentView, so an uncaught exception thrown while
        // the layout inflates already goes to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_select_phone);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.select_phone));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
