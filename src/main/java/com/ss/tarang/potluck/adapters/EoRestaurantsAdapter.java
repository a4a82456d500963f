/*
 * Turns a list of ExclusiveRestuarant records into scrollable rows, one inflated
 * eo_restaurant_item per entry. RecyclerView calls onCreateViewHolder to inflate a row and cache
 * its child views in RestaurantViewHolder. It then calls onBindViewHolder to fill that cached row
 * with the record at a given position. Holders are reused for other positions, so every bind must
 * reset all of a row's varying content. Binding writes the name and area, an offer line built from
 * the offerCount string, an icon loaded through PicassoCache, and one facility strip chosen from
 * the three availability flags.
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
import com.ss.tarang.potluck.interfaces.RvItemComponentClickInterface;
import com.ss.tarang.potluck.pojo.ExclusiveRestuarant;
import com.ss.tarang.potluck.potluckUtils.PicassoCache;

import java.util.List;

public class EoRestaurantsAdapter extends RecyclerView.Adapter<EoRestaurantsAdapter.RestaurantViewHolder> {

    /**
     * Backing data, kept as the caller passed it; its size is the row count, and later changes by
     * the caller show only after the adapter is notified.
     */
    private List<ExclusiveRestuarant> restaurantList;

    /**
     * Used both for the PicassoCache instance and for the layout inflater service during each
     * bind.
     */
    private Context context;

    private RvItemComponentClickInterface mCallBack;

    public EoRestaurantsAdapter(List<ExclusiveRestuarant> restaurantList, Context context, RvItemComponentClickInterface mCallBack) {
        this.restaurantList = restaurantList;
        this.context = context;
        this.mCallBack = mCallBack;
    }

    @Override
    public int getItemCount() {
        return restaurantList.size();
    }

    @Override
    public RestaurantViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // With attachToRoot false, RecyclerView adds the row itself; the parent is passed only so
        // the row root's layout params resolve against it.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.eo_restaurant_item, viewGroup, false);
        RestaurantViewHolder restaurantViewHolder = new RestaurantViewHolder(v);

        return restaurantViewHolder;
    }

    @Override
    public void onBindViewHolder(RestaurantViewHolder restaurantViewHolder, int position) {
        restaurantViewHolder.rName.setText(restaurantList.get(position).rName);
        restaurantViewHolder.rInfo.setText(restaurantList.get(position).rArea);
        // offerCount arrives as a string: an empty string counts as 0, anything else goes through
        // Integer.parseInt, so a non-numeric value throws NumberFormatException and stops the
        // bind.
        int offerCount = 0;
        if (!restaurantList.get(position).offerCount.equalsIgnoreCase("")) {
            offerCount = Integer.parseInt(restaurantList.get(position).offerCount);
        }
        // Only exactly one takes the singular: "0" gives "0 Offers Available", "1" gives "1 Offer
        // Available", "4" gives "4 Offers Available"; the last two branches print the stored
        // string rather than the parsed int.
        if( offerCount == 0){
            restaurantViewHolder.offerCount.setText(offerCount+" Offers Available");
        }else if( offerCount == 1){
            restaurantViewHolder.offerCount.setText(restaurantList.get(position).offerCount+" Offer Available");
        }else if( offerCount > 1){
            restaurantViewHolder.offerCount.setText(restaurantList.get(position).offerCount+" Offers Available");
        }
        // IllegalArgumentException is caught here so a bad icon value shows the placeholder and
        // leaves the row bound.
        try {
            PicassoCache.getInstance(context).load(restaurantList.get(position).rIcon).resize(100, 100).placeholder(R.drawable.error_image).into(restaurantViewHolder.rIcon);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            restaurantViewHolder.rIcon.setImageResource(R.drawable.error_image);
        }
        LayoutInflater facilityLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View childLayout = null;
        // The strip holds at most one facility view; clearing it first stops a recycled row from
        // keeping the previous restaurant's view next to the new one.
        restaurantViewHolder.resfacilities.removeAllViewsInLayout();
        // The seven branches cover every combination of veg, non-veg and bar with at least one
        // flag set, each mapped to its own layout; for example veg and bar without non-veg picks
        // res_v_bar. Inflating with a null root returns a detached view that addView then
        // attaches.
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
     * Caches the row's child views once per inflated row, so onBindViewHolder can write to them on
     * every bind without searching the view tree again.
     */
    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {

        private ImageView rIcon;
        private TextView rName;
        private TextView rInfo;
        private TextView rOffer;
        private TextView offerCount;
        private ImageView isVegAvailable;
        private ImageView isNonVegAvailable;
        private ImageView isBarAvailable;
        private LinearLayout resfacilities;

        public RestaurantViewHolder(View itemView) {
            super(itemView);
            rIcon = (ImageView) itemView.findViewById(R.id.restaurantIcon);
            rName = (TextView) itemView.findViewById(R.id.restaurantName);
            rInfo = (TextView) itemView.findViewById(R.id.restaurantArea);
            rOffer = (TextView) itemView.findViewById(R.id.rOffer);
            offerCount = (TextView) itemView.findViewById(R.id.offerCount);
            isVegAvailable = (ImageView) itemView.findViewById(R.id.vegIcon);
            isNonVegAvailable = (ImageView) itemView.findViewById(R.id.nonvegIcon);
            isBarAvailable = (ImageView) itemView.findViewById(R.id.barIcon);
            resfacilities = (LinearLayout) itemView.findViewById(R.id.linearLayout2);
        }

    }
}
