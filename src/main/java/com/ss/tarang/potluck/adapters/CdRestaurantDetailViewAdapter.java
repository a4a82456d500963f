/*
 * Binds a list of restaurants to rows that show the name with the area, a short info text, an
 * icon, and one facility strip picked from the veg, non-veg and bar flags. RecyclerView calls
 * onCreateViewHolder to inflate a row and cache its views in RestaurantViewHolder, then calls
 * onBindViewHolder to fill that cached row for a position. Each bind also scrolls the ScrollView
 * passed to the constructor back to the top. The adapter reads the caller's list on every call, so
 * the caller must notify the adapter after changing that list.
 */
package com.ss.tarang.potluck.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.pojo.CdRestaurant;
import com.ss.tarang.potluck.potluckUtils.PicassoCache;

import java.util.List;

/**
 * Item count and row contents come from the list given at construction, read again on every call.
 */
public class CdRestaurantDetailViewAdapter extends RecyclerView.Adapter<CdRestaurantDetailViewAdapter.RestaurantViewHolder>{
	private Context context;
	private ScrollView scrollView;
	private TextView toScrollView;
	private List<CdRestaurant> restaurantList;
	/**
	 * Set to the position of the most recent bind and overwritten by the next one.
	 */
	private int count = 0;
	/**
	 * A scratch array shared by all binds, refilled from the current item's name on each call.
	 */
	private String[] merchantName;

	/**
	 * The list is stored by reference, so the caller's later changes appear on the next bind or
	 * count.
	 */
	public CdRestaurantDetailViewAdapter(List<CdRestaurant> restaurantList, Context context, ScrollView scrollView, TextView toScrollView) {
		this.restaurantList = restaurantList;
		this.context = context;
		this.scrollView = scrollView;
		this.toScrollView = toScrollView;
	}

	@Override
	public int getItemCount() {
		return restaurantList.size();
	}

	@Override
	public RestaurantViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
		// attachToRoot is false because RecyclerView adds the row to its parent itself; the parent
		// is still passed so the row's layout params come from it.
		final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.restaurants_detail_view, viewGroup, false);
		final RestaurantViewHolder restaurantViewHolder = new RestaurantViewHolder(v);
		return restaurantViewHolder;
	}

	@Override
	public void onBindViewHolder(final RestaurantViewHolder restaurantViewHolder, final int i) {
		count = i;
		// Everything after the first " - " is shown, so "A - B - C" shows "B - C"; a name without
		// that separator is shown whole.
		merchantName = restaurantList.get(i).rName.split(" - ", 2);
		// With a name like "A - B" and area "X", the split keeps "B" and the row reads "B - X".
		restaurantViewHolder.rName.setText(merchantName[merchantName.length-1]+" - "+restaurantList.get(i).rArea);
		restaurantViewHolder.rInfo.setText(restaurantList.get(i).rInfo);
		// Only IllegalArgumentException is caught, so a bad icon path shows the placeholder in the
		// recycled holder instead of crashing the list.
		try{
			// The icon is scaled to 100 by 100, and the placeholder shows while the image loads.
			PicassoCache.getInstance(context).load(restaurantList.get(i).rIcon).resize(100,100).placeholder(R.drawable.error_image).into(restaurantViewHolder.rIcon);
		}
		catch (IllegalArgumentException e){
			e.printStackTrace();
			restaurantViewHolder.rIcon.setImageResource(R.drawable.error_image);
		}
		
		// One inflater from the adapter's context builds the facility strip that goes inside the
		// row.
		LayoutInflater facilityLayoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View childLayout = null;
		// A recycled holder still has the strip from its last item, so it is cleared first.
		// Without this, strips would pile up in the row.
		restaurantViewHolder.resfacilities.removeAllViewsInLayout();
		// Exactly one layout matches each non-empty combination of the three flags. When all three
		// are false, childLayout stays null and nothing is added.
		if(restaurantList.get(i).isVegAvailable && !restaurantList.get(i).isNonVegAvailable && !restaurantList.get(i).isBarAvailable)
			childLayout = facilityLayoutInflater.inflate(R.layout.res_veg_alone, null);
		else if(restaurantList.get(i).isNonVegAvailable && !restaurantList.get(i).isVegAvailable && !restaurantList.get(i).isBarAvailable)
			childLayout = facilityLayoutInflater.inflate(R.layout.res_nv_alone, null);
		else if(restaurantList.get(i).isBarAvailable && !restaurantList.get(i).isVegAvailable && !restaurantList.get(i).isNonVegAvailable)
			childLayout = facilityLayoutInflater.inflate(R.layout.res_bar_alone, null);
		else if(restaurantList.get(i).isVegAvailable && restaurantList.get(i).isNonVegAvailable && !restaurantList.get(i).isBarAvailable)
			childLayout = facilityLayoutInflater.inflate(R.layout.res_veg_nv, null);
		else if(restaurantList.get(i).isVegAvailable && restaurantList.get(i).isBarAvailable && !restaurantList.get(i).isNonVegAvailable)
			childLayout = facilityLayoutInflater.inflate(R.layout.res_v_bar, null);
		else if(restaurantList.get(i).isNonVegAvailable && restaurantList.get(i).isBarAvailable && !restaurantList.get(i).isVegAvailable)
			childLayout = facilityLayoutInflater.inflate(R.layout.res_nv_bar, null);
		else if(restaurantList.get(i).isNonVegAvailable && restaurantList.get(i).isBarAvailable && restaurantList.get(i).isVegAvailable)
			childLayout = facilityLayoutInflater.inflate(R.layout.res_all_facility, null);
		if(childLayout != null)
			restaurantViewHolder.resfacilities.addView(childLayout);
		// Runs on every bind, so the outer scroll view returns to the top whenever any row is
		// bound.
		scrollView.scrollTo(0, 0);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	/**
	 * Looks up the row's views once, so binds do not search the row again.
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
