/*
 * Lists BtRestaurant records as restaurants_detail_view rows. onCreateViewHolder inflates a row
 * and caches its views. onBindViewHolder writes a display name built from the merchant name and
 * area, the info text, an icon from PicassoCache, and one facility strip chosen from three
 * availability flags. Because holders are recycled, the strip is cleared on every bind before its
 * new view is added. The fields count and merchantName are shared scratch state that each bind
 * overwrites.
 */
package com.ss.tarang.potluck.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.pojo.BtRestaurant;
import com.ss.tarang.potluck.potluckUtils.PicassoCache;

import java.util.List;

public class RestaurantDetailViewAdapter extends RecyclerView.Adapter<RestaurantDetailViewAdapter.RestaurantViewHolder> {

    private List<BtRestaurant> restaurantList;

    private Context context;
    /**
     * Holds the position most recently bound, so it reflects bind order rather than which rows are
     * on screen.
     */
    private int count;
    /**
     * Pieces of the latest bound rName after splitting on " - ", reused and replaced by each bind.
     */
    private String[] merchantName;
    private LinearLayout resfacilities;

    public RestaurantDetailViewAdapter(List<BtRestaurant> restaurantList, Context context) {
        this.restaurantList = restaurantList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return restaurantList.size();
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.restaurants_detail_view, viewGroup, false);
        RestaurantViewHolder restaurantViewHolder = new RestaurantViewHolder(v);

        return restaurantViewHolder;
    }

    @Override
    public void onBindViewHolder(RestaurantViewHolder restaurantViewHolder, int position) {
        count = position;
        // rName must contain " - ": "Cafe - Harbour Road" with area "Block 4" splits into ["Cafe",
        // "Harbour Road"] and displays "Harbour Road - Block 4". A name without the separator
        // gives a one-element array, so index 1 throws ArrayIndexOutOfBoundsException. With
        // several separators, only the second piece is shown.
        merchantName = restaurantList.get(position).rName.split(" - ");
        restaurantViewHolder.rName.setText(merchantName[1]+(" - ")+restaurantList.get(position).rArea);
        restaurantViewHolder.rInfo.setText(restaurantList.get(position).rInfo);
        // An IllegalArgumentException from the image request falls back to error_image for the
        // icon, while the rest of the row stays bound.
        try {
            PicassoCache.getInstance(context).load(restaurantList.get(position).rIcon).resize(100, 100).placeholder(R.drawable.error_image).into(restaurantViewHolder.rIcon);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            restaurantViewHolder.rIcon.setImageResource(R.drawable.error_image);
        }
        LayoutInflater facilityLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View childLayout = null;
        // Clearing first keeps a recycled row from showing the previous restaurant's facility view
        // beside the new one.
        restaurantViewHolder.resfacilities.removeAllViewsInLayout();
        // The seven branches match every combination of the three flags with at least one set,
        // each to its own layout; non-veg and bar without veg, for example, picks res_nv_bar.
        // Inflating with a null root yields a detached view for addView.
        if (restaurantList.get(position).isVegAvailable && !restaurantList.get(position).isNonVegAvailable && !restaurantList.get(position).isBarAvailable) {
            childLayout = facilityLayoutInflater.inflate(R.layout.res_veg_alone,
                    null);
        } else if (restaurantList.get(position).isNonVegAvailable && !restaurantList.get(position).isVegAvailable && !restaurantList.get(position).isBarAvailable) {
            childLayout = facilityLayoutInflater.inflate(R.layout.res_nv_alone,
                    null);
        } else if (restaurantList.get(position).isBarAvailable && !restaurantList.get(position).isVegAvailable && !restaurantList.get(position).isNonVegAvailable) {
            childLayout = facilityLayoutInflater.inflate(R.layout.res_bar_alone,
                    null);
        } else if (restaurantList.get(position).isVegAvailable && restaurantList.get(position).isNonVegAvailable && !restaurantList.get(position).isBarAvailable) {
            childLayout = facilityLayoutInflater.inflate(R.layout.res_veg_nv,
                    null);
        } else if (restaurantList.get(position).isVegAvailable && restaurantList.get(position).isBarAvailable && !restaurantList.get(position).isNonVegAvailable) {
            childLayout = facilityLayoutInflater.inflate(R.layout.res_v_bar,
                    null);
        } else if (restaurantList.get(position).isNonVegAvailable && restaurantList.get(position).isBarAvailable && !restaurantList.get(position).isVegAvailable) {
            childLayout = facilityLayoutInflater.inflate(R.layout.res_nv_bar,
                    null);
        } else if (restaurantList.get(position).isNonVegAvailable && restaurantList.get(position).isBarAvailable && restaurantList.get(position).isVegAvailable) {
            childLayout = facilityLayoutInflater.inflate(R.layout.res_all_facility,
                    null);
        }
        // A restaurant without any facility flag gets no facility row
        if (childLayout != null) {
            restaurantViewHolder.resfacilities.addView(childLayout);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches each row's child views once at inflation, so binding only writes to them.
     */
    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {

        private ImageView rIcon;
        private TextView rName;
        private TextView rInfo;
        private ImageView isVegAvailable;
        private ImageView isNonVegAvailable;
        private ImageView isBarAvailable;
        private LinearLayout resfacilities;

        public RestaurantViewHolder(View itemView) {
            super(itemView);
            rIcon = (ImageView) itemView.findViewById(R.id.restaurantIcon);
            rName = (TextView) itemView.findViewById(R.id.rName);
            rInfo = (TextView) itemView.findViewById(R.id.rInfo);
            isVegAvailable = (ImageView) itemView.findViewById(R.id.vegIcon);
            isNonVegAvailable = (ImageView) itemView.findViewById(R.id.nonvegIcon);
            isBarAvailable = (ImageView) itemView.findViewById(R.id.barIcon);
            resfacilities = (LinearLayout) itemView.findViewById(R.id.linearLayout2);
        }

    }
}
