/*
 * Base activity that swaps the support action bar's title for a custom view inflated from
 * action_bar_layout and turns on the up affordance. An activity extending it gets this bar by
 * calling super.onCreate. The inflated view is kept in v for later lookups.
 */
package com.ss.tarang.potluck;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class PotluckActivity extends AppCompatActivity {

    ActionBar actionBar;
    View v;
    ImageView back;
    TextView title;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This needs a theme that supplies an action bar, because getSupportActionBar returns null
        // otherwise and the calls below use it directly.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        // With a null root the XML root's layout parameters are not applied, so the custom view's
        // sizing comes from setCustomView.
        v = inflater.inflate(R.layout.action_bar_layout, null);
        actionBar.setCustomView(v);
    }

    public void setActionTitle(){

    }
}
