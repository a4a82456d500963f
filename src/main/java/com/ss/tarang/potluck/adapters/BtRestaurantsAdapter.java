/*
 * Binds BtRestaurant entries to cards built from book_my_table_restuarants. For each row it writes
 * the name and area, the info text and an offer-count phrase, and loads the icon through the
 * shared PicassoCache. It then fills a facility container with one of seven icon layouts chosen by
 * the veg, non-veg and bar flags. Clicks on the reserve button and on two other regions of the
 * card all reach the same RvItemComponentClickInterface callback with the current adapter position
 * and the tapped view.
 */
package com.ss.tarang.potluck.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.interfaces.RvItemComponentClickInterface;
import com.ss.tarang.potluck.pojo.BtRestaurant;
import com.ss.tarang.potluck.potluckUtils.PicassoCache;

import java.util.List;

public class BtRestaurantsAdapter extends RecyclerView.Adapter<BtRestaurantsAdapter.RestaurantViewHolder> {
    private List<BtRestaurant> restaurantList;
    private Context context;
    private RvItemComponentClickInterface mCallBack;
    private int count;

    public BtRestaurantsAdapter(List<BtRestaurant> restaurantList, Context context, RvItemComponentClickInterface mCallBack) {
        this.restaurantList = restaurantList;
        this.context = context;
        this.mCallBack=mCallBack;
    }

    @Override
    public int getItemCount() {
        return restaurantList.size();
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.book_my_table_restuarants, viewGroup, false);

        RestaurantViewHolder restaurantViewHolder = new RestaurantViewHolder(v);
        return restaurantViewHolder;
    }

    @Override
    public void onBindViewHolder(final RestaurantViewHolder restaurantViewHolder, final int i) {
        count = i;
        int offerCount = 0;
        // The title line joins the name and the area with a spaced dash.
        restaurantViewHolder.rName.setText(restaurantList.get(i).rName + " - " + restaurantList.get(i).rArea);
        restaurantViewHolder.rInfo.setText(restaurantList.get(i).rInfo);
        // rOffer must be empty or a decimal integer string. An empty value counts as 0, and
        // anything else goes through Integer.parseInt, which throws NumberFormatException on other
        // text.
        if (!restaurantList.get(i).rOffer.equalsIgnoreCase("")) {
            offerCount = Integer.parseInt(restaurantList.get(i).rOffer);
        }

        // Worked cases: "" or "0" gives "0 Offers Available.", "1" gives "1 Offer Available." and
        // "5" gives "5 Offers Available.". The plural and singular branches print the raw string,
        // while the zero branch prints the parsed number.
        if (offerCount == 0) {
            restaurantViewHolder.rOffer.setText(offerCount + " Offers Available.");
        } else if (offerCount > 1) {
            restaurantViewHolder.rOffer.setText(restaurantList.get(i).rOffer + " Offers Available.");
        } else {
            restaurantViewHolder.rOffer.setText(restaurantList.get(i).rOffer + " Offer Available.");
        }
        // Picasso throws IllegalArgumentException for an empty path; it is caught so the row still
        // binds, showing the placeholder.
        try{
            // Each image is scaled to 100 by 100 pixels, and error_image shows while the load is
            // pending.
            PicassoCache.getInstance(context)
                .load(restaurantList.get(i).rIcon)
                .resize(100, 100)
                .placeholder(R.drawable.error_image)
                .into(restaurantViewHolder.rIcon);

        }catch(IllegalArgumentException e){
            // The exception is logged and the placeholder is set by hand, because Picasso never
            // got as far as showing it.
            e.printStackTrace();
            restaurantViewHolder.rIcon.setImageResource(R.drawable.error_image);
        }

        // Pick the facility icon layout matching the veg / non-veg / bar combination
        LayoutInflater facilityLayoutInflater;
        View childLayout = null;
        facilityLayoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        // The holder is recycled, so the facility icons from the row bound before must go before
        // new ones are added. removeAllViewsInLayout drops the children without requesting a
        // layout, and the addView below requests one.
        restaurantViewHolder.resfacilities.removeAllViewsInLayout();

        // The seven branches cover every combination with at least one flag set, each mapped to
        // its own layout. With all three flags false, childLayout stays null and the container is
        // left empty. For example, veg true, bar true and non-veg false reaches res_v_bar.
        if (restaurantList.get(i).isVegAvailable == true && restaurantList.get(i).isNonVegAvailable == false && restaurantList.get(i).isBarAvailable == false) {
            // With a null root the XML root's parameters are not applied, so addView gives the
            // child the container's default ones.
            childLayout = facilityLayoutInflater.inflate(R.layout.res_veg_alone, null);
        } else if (restaurantList.get(i).isNonVegAvailable == true && restaurantList.get(i).isVegAvailable == false && restaurantList.get(i).isBarAvailable == false) {
            childLayout = facilityLayoutInflater.inflate(R.layout.res_nv_alone, null);
        } else if (restaurantList.get(i).isBarAvailable == true && restaurantList.get(i).isVegAvailable == false && restaurantList.get(i).isNonVegAvailable == false) {
            childLayout = facilityLayoutInflater.inflate(R.layout.res_bar_alone, null);
        } else if (restaurantList.get(i).isVegAvailable == true && restaurantList.get(i).isNonVegAvailable == true && restaurantList.get(i).isBarAvailable == false) {
            childLayout = facilityLayoutInflater.inflate(R.layout.res_veg_nv, null);
        } else if (restaurantList.get(i).isVegAvailable == true && restaurantList.get(i).isBarAvailable == true && restaurantList.get(i).isNonVegAvailable == false) {
            childLayout = facilityLayoutInflater.inflate(R.layout.res_v_bar, null);
        } else if (restaurantList.get(i).isNonVegAvailable == true && restaurantList.get(i).isBarAvailable == true && restaurantList.get(i).isVegAvailable == false) {
            childLayout = facilityLayoutInflater.inflate(R.layout.res_nv_bar, null);
        } else if (restaurantList.get(i).isNonVegAvailable == true && restaurantList.get(i).isBarAvailable == true && restaurantList.get(i).isVegAvailable == true) {
            childLayout = facilityLayoutInflater.inflate(R.layout.res_all_facility, null);

        }

        if (childLayout != null) {
            restaurantViewHolder.resfacilities.addView(childLayout);
        }

        // Listeners are reset on every bind and read getAdapterPosition at tap time, so a recycled
        // holder reports its current row, not the one it was first bound to.
        restaurantViewHolder.reserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.onRvItemClick(restaurantViewHolder.getAdapterPosition(), v);
            }
        });

        restaurantViewHolder.restOfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.onRvItemClick(restaurantViewHolder.getAdapterPosition(), v);
            }
        });
        restaurantViewHolder.restOflayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.onRvItemClick(restaurantViewHolder.getAdapterPosition(), v);
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the card's views, looked up once per inflated card; resfacilities is the container
     * that onBindViewHolder clears and refills with the facility icon layout.
     */
    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        private ImageView rIcon;
        private TextView rName;
        private TextView rInfo;
        private TextView rOffer;
        private ImageView isVegAvailable;
        private ImageView isNonVegAvailable;
        private ImageView isBarAvailable;
        private Button reserve;
        private LinearLayout restOfLayout;
        private RelativeLayout restOflayout1;
        private LinearLayout resfacilities;

        public RestaurantViewHolder(View itemView) {
            super(itemView);
            rIcon=(ImageView) itemView.findViewById(R.id.restaurantIcon);
            rName = (TextView) itemView.findViewById(R.id.rName);
            rInfo = (TextView) itemView.findViewById(R.id.rInfo);
            rOffer = (TextView) itemView.findViewById(R.id.rOffer);
            isVegAvailable = (ImageView) itemView.findViewById(R.id.vegIcon);
            isNonVegAvailable = (ImageView) itemView.findViewById(R.id.nonvegIcon);
            isBarAvailable = (ImageView) itemView.findViewById(R.id.barIcon);
            reserve = (Button) itemView.findViewById(R.id.reserve);
            restOfLayout = (LinearLayout) itemView.findViewById(R.id.restOflayout);
            restOflayout1 = (RelativeLayout) itemView.findViewById(R.id.restOflayout1);
            resfacilities = (LinearLayout) itemView.findViewById(R.id.linearLayout2);
        }
    }
}
