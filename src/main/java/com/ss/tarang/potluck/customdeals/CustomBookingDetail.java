/*
 * Shows one custom booking passed in through the "bookingItem" Parcelable extra. onCreate fills
 * labelled text views with the booking's contact details, team size, date and time, status and
 * description, then gives a merchant list to CdRestaurantDetailViewAdapter inside a RecyclerView.
 * When confirmedMerchant is non-empty, both the header and the list narrow to the merchant whose
 * rId matches it. Otherwise the header uses cHeader and every merchant is listed. onResume scrolls
 * the ScrollView back to the top, and onStop drops the booking reference.
 */
package com.ss.tarang.potluck.customdeals;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.adapters.CdRestaurantDetailViewAdapter;
import com.ss.tarang.potluck.pojo.CdRestaurant;
import com.ss.tarang.potluck.pojo.CustomBooking;
import com.ss.tarang.potluck.potluckUtils.Utils;

import java.util.ArrayList;

public class CustomBookingDetail extends AppCompatActivity {

    private String name ;
    private String companyName;
    private String mobile;
    private String emailId;
    private String date;
    private String[] dateTime;
    private String teamSize;
    private String desc;
    private String header;
    private String status;

    private TextView tv_header;
    private TextView tv_name;
    private TextView tv_companyName;
    private TextView tv_mobile;
    private TextView tv_emailId;
    private TextView tv_date;
    private TextView tv_time;
    private TextView tv_teamSize;
    private TextView tv_description;
    private TextView tv_status;
    private TextView tv_confirmed_offer;


    private ScrollView detailScroll;


    // recyclerview
    private RecyclerView rv_restaurantsView;

    // adapter
    private  CdRestaurantDetailViewAdapter rv_adapter;

    // arraylist
    public ArrayList<CdRestaurant> merchantList;

    private  String[] merchantName;

    private CustomBooking bookingItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // action() runs before setContentView. Any exception thrown while enabling the up button
        // is printed and ignored, so the layout still loads.
        try {
            action();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_custom_booking_detail);
        detailScroll = (ScrollView) findViewById(R.id.detailScroll);
        // The intent must carry this extra. The code below dereferences bookingItem,
        // confirmedMerchant, cResponseOffer and merchantList without null checks.
        bookingItem = getIntent().getParcelableExtra("bookingItem");
        tv_header = (TextView)findViewById(R.id.header);
        tv_name = (TextView)findViewById(R.id.name);
        tv_companyName=(TextView) findViewById(R.id.companyName);
        tv_mobile = (TextView) findViewById(R.id.mobile);
        tv_emailId = (TextView) findViewById(R.id.emailId);
        tv_teamSize = (TextView) findViewById(R.id.teamSize);
        tv_date = (TextView) findViewById(R.id.bookedDate);
        tv_time = (TextView) findViewById(R.id.bookedTime);
        tv_status = (TextView) findViewById(R.id.state);
        tv_description = (TextView) findViewById(R.id.description);
        tv_confirmed_offer = (TextView) findViewById(R.id.merchantOffer);

        // The match on rId ignores case and stops at the first hit. If no merchant matches, the
        // header keeps whatever text the layout gave it.
        if(!bookingItem.confirmedMerchant.equalsIgnoreCase(""))
        {
            for(int merchantCount=0;merchantCount<bookingItem.getMerchantList().size();merchantCount++)
            {
                if(bookingItem.getMerchantList().get(merchantCount).rId.equalsIgnoreCase(bookingItem.confirmedMerchant))
                {
                    tv_header.setText(bookingItem.getMerchantList().get(merchantCount).rName);
                    break;
                }
            }
        }else {
            tv_header.setText(bookingItem.cHeader);
        }

        tv_name.setText("Name :  " + bookingItem.cName);
        tv_companyName.setText("Company Name :  "+ bookingItem.cCompanyName);
        tv_mobile.setText("Mobile :  "+ bookingItem.cMobile);
        tv_emailId.setText("Email Id :  " + bookingItem.cEmailId);
        tv_teamSize.setText("Team Size :  "+ bookingItem.cTeamSize);
        // Date and time both come from the same cDateTime string, which must be in yyyy-MM-dd
        // HH:mm:ss form. The date part is reformatted to dd/MM/yyyy and the time part to HH:mm:ss.
        tv_date.setText("Date :  " + Utils.convertDateFormat("yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy", bookingItem.cDateTime));
        tv_time.setText("Time :  " + Utils.convertDateFormat("yyyy-MM-dd HH:mm:ss", "HH:mm:ss", bookingItem.cDateTime));
        tv_status.setText("Status :  "+ bookingItem.stateLable );
        tv_description.setText("Description :  "+ bookingItem.cDescription);

        // The confirmed-offer row appears only when the booking has a non-empty cResponseOffer;
        // otherwise it is removed from the layout with GONE.
        if(!bookingItem.cResponseOffer.equalsIgnoreCase(""))
        {
            tv_confirmed_offer.setVisibility(View.VISIBLE);
            tv_confirmed_offer.setText("Confirmed Offer :  " + bookingItem.cResponseOffer);
        }else
        {
            tv_confirmed_offer.setVisibility(View.GONE);
        }

            // recyclerview
            rv_restaurantsView = (RecyclerView) findViewById(R.id.rv_Restaurants);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            rv_restaurantsView.setLayoutManager(linearLayoutManager);
            // The minimum height is the listed merchant count times the restuarants_card_height
            // integer resource, so three merchants reserve three card heights and a confirmed
            // merchant one. An empty list leaves the default height.
            if (bookingItem.merchantList.size() > 0)
                rv_restaurantsView.setMinimumHeight((bookingItem.confirmedMerchant.equalsIgnoreCase("") ? bookingItem.merchantList.size() : 1) * getResources().getInteger(R.integer.restuarants_card_height));
            // With a confirmed merchant, the adapter gets a new list holding at most that one
            // matching merchant; the list is empty if nothing matches. Otherwise it gets the
            // booking's own merchantList object rather than a copy.
            if(!bookingItem.confirmedMerchant.equalsIgnoreCase(""))
           {
               merchantList = new ArrayList<>();
                for(int count=0;count<bookingItem.merchantList.size();count++)
                {
                    if(bookingItem.merchantList.get(count).rId.equalsIgnoreCase(bookingItem.confirmedMerchant))
                    {
                        merchantList.add(bookingItem.merchantList.get(count));
                        break;
                    }
                }
            }
        else {
               merchantList = bookingItem.merchantList;
           }


           // Besides the list, the adapter receives this activity, the ScrollView and the header
           // view.
           rv_adapter = new CdRestaurantDetailViewAdapter(merchantList,this,detailScroll,tv_header);
            rv_restaurantsView.setAdapter(rv_adapter);


        }



    @Override
    protected void onResume() {

        super.onResume();
        // Runs on every resume, not only the first, so returning to this screen always starts at
        // the top.
        detailScroll.scrollTo(0,0);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // The toolbar up arrow just finishes this activity. Any other item falls through to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            finish(); //replacing with up icon by finishing current activity
        } else
            ret = super.onOptionsItemSelected(item);

        return ret;
    }
    @Override
    protected void onStop() {
        super.onStop();
        // onCreate is the only place bookingItem is set. Clearing it here leaves the
        // already-filled views and the adapter's list in place.
        bookingItem = null;

    }

    private void actionAPI14() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Enables the up arrow on the support action bar. Called from onCreate before the layout is
     * set.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void action() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
