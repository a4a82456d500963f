/*
 * Shows one BtBooking passed in the intent: the customer's details, the booked date and time, the
 * status and both descriptions, plus a RecyclerView of the booking's merchants. All work happens
 * in onCreate, which reads every field straight from the parcelled booking. onStop only drops the
 * booking reference.
 */
package com.ss.tarang.potluck.bookmytable;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.adapters.RestaurantDetailViewAdapter;
import com.ss.tarang.potluck.pojo.BtBooking;
import com.ss.tarang.potluck.potluckUtils.Utils;

public class BtBookingDetail extends AppCompatActivity{
    private TextView tv_header, tv_name, tv_mobile, tv_emailId, tv_companyName,
            tv_teamSize, tv_date, tv_time, tv_status,tv_description,tv_merchantDesc;
    private RecyclerView rv_restaurantsView;
    private RestaurantDetailViewAdapter rv_adapter;
    private BtBooking bookingItem;
    private String[] merchantName;
    private String header, name, mobile, emailId, companyName, teamSize, date, desc,status;
    private String[] dateTime;
    private ScrollView detailScroll;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action();
        setContentView(R.layout.activity_bt_booking_detail);

        // Every line below dereferences bookingItem and its merchantList, so the "bookingItem"
        // extra must be present for this screen to open.
        bookingItem = getIntent().getParcelableExtra("bookingItem");

        tv_header = (TextView) findViewById(R.id.header);
        tv_name = (TextView) findViewById(R.id.name);
        tv_companyName = (TextView) findViewById(R.id.companyName);
        tv_mobile = (TextView) findViewById(R.id.mobile);
        tv_emailId = (TextView) findViewById(R.id.emailId);
        tv_teamSize = (TextView) findViewById(R.id.teamSize);
        tv_date = (TextView) findViewById(R.id.bookedDate);
        tv_time = (TextView) findViewById(R.id.bookedTime);
        tv_status = (TextView) findViewById(R.id.state);
        tv_description = (TextView) findViewById(R.id.description);
        detailScroll = (ScrollView) findViewById(R.id.detailScroll);
        tv_merchantDesc = (TextView) findViewById(R.id.merchantDesc);

        // The header shows the first merchant, when the booking holds one.
        if (bookingItem.merchantList.size() > 0)
            tv_header.setText(bookingItem.merchantList.get(0).rName);
        tv_name.setText("Name :  " + bookingItem.cName);
        tv_companyName.setText("Company Name :  " + bookingItem.cCompanyName);
        tv_mobile.setText("Mobile :  " + bookingItem.cMobile);
        tv_emailId.setText("Email Id :  " + bookingItem.cEmailId);
        tv_teamSize.setText("Team Size :  " + bookingItem.cTeamSize);
        // Both lines parse cDateTime with the same input pattern. The first keeps the date
        // reordered to day/month/year, and the second keeps only the time, so "...19:30:00" shows
        // "19:30:00".
        tv_date.setText("Date :  " + Utils.convertDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                "dd/MM/yyyy",
                bookingItem.cDateTime));
        tv_time.setText("Time :  " + Utils.convertDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                "HH:mm:ss",
                bookingItem.cDateTime));
        // Status shows stateLabel, while the Description line below shows cStatus and the merchant
        // line shows cResponseOffer.
        tv_status.setText("Status :  " + bookingItem.stateLabel);
        tv_description.setText("Description :  "+bookingItem.cStatus);
        tv_merchantDesc.setText("Merchant Description :  "+bookingItem.cResponseOffer);

        rv_restaurantsView = (RecyclerView) findViewById(R.id.rv_Restaurants);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_restaurantsView.setLayoutManager(linearLayoutManager);
        // Reserves height for all merchant cards at once. Example: 3 merchants with a card height
        // of 120 give a minimum of 360.
        if (bookingItem.merchantList.size() > 0)
            rv_restaurantsView.setMinimumHeight(bookingItem.merchantList.size() *
                    getResources().getInteger(R.integer.restuarants_card_height));
        rv_adapter = new RestaurantDetailViewAdapter(bookingItem.merchantList, this);
        rv_restaurantsView.setAdapter(rv_adapter);

        // Scrolls the ScrollView to the header TextView's own scroll offsets, not to the header's
        // position in the layout.
        detailScroll.scrollTo(tv_header.getScrollX(), tv_header.getScrollY());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up navigation goes through onBackPressed, so it behaves the same as the back key.
            onBackPressed();
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void action() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the reference on stop. Nothing after onCreate reads bookingItem, and onCreate
        // assigns it again when the activity is recreated.
        bookingItem = null;
    }
}
