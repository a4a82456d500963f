/*
 * Lists restaurants that can be picked, showing each one's name, area, info, icon, a checked or
 * unchecked box and a facility strip built from the veg, non-veg and bar flags. The checkbox image
 * follows each item's isChecked field. Only that field changes the image, so the caller must
 * update isChecked and notify the adapter for the box to change. The list is read on every call.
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
import com.ss.tarang.potluck.pojo.CdRestaurant;
import com.ss.tarang.potluck.potluckUtils.PicassoCache;

import java.util.List;

public class CustomRestaurantsRvAdapter extends RecyclerView.Adapter<CustomRestaurantsRvAdapter.RestaurantViewHolder>{
	private Context context;
    private List<CdRestaurant> restaurantList;

	/**
	 * The list is kept by reference, not copied.
	 */
	public CustomRestaurantsRvAdapter(List<CdRestaurant> restaurantList, Context context) {
		this.restaurantList = restaurantList;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return restaurantList.size();
	}

	@Override
	public RestaurantViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
		// attachToRoot is false, so RecyclerView adds the row itself while the parent still
		// supplies the layout params.
		final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_deals_restaurants_item, viewGroup, false);
		final RestaurantViewHolder restaurantViewHolder = new RestaurantViewHolder(v);
		return restaurantViewHolder;
	}

	@Override
	public void onBindViewHolder(final RestaurantViewHolder restaurantViewHolder, final int i) {
		restaurantViewHolder.rName.setText(restaurantList.get(i).rName);
		restaurantViewHolder.rAddress.setText(restaurantList.get(i).rArea);
		restaurantViewHolder.rInfo.setText(restaurantList.get(i).rInfo);
		// Only IllegalArgumentException is caught, and it makes the row show the error image.
		// Otherwise the icon is scaled to 100 by 100 with that image as the placeholder.
		try{
			PicassoCache.getInstance(context).load(restaurantList.get(i).rIcon).resize(100,100).placeholder(R.drawable.error_image).into(restaurantViewHolder.rIcon);
		}
		catch (IllegalArgumentException e){
			e.printStackTrace();
			restaurantViewHolder.rIcon.setImageResource(R.drawable.error_image);
		}
		// Both branches set the background, so a recycled row never keeps the previous item's
		// check state.
		if(restaurantList.get(i).isChecked)
			restaurantViewHolder.isChecked.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox_sel));
		else
			restaurantViewHolder.isChecked.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox_unsel));
		LayoutInflater facilityLayoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View childLayout = null;
		// Clears the facility strip left from the holder's last item, so only this item's strip is
		// shown.
		restaurantViewHolder.resfacilities.removeAllViewsInLayout();
		// Each non-empty combination of veg, non-veg and bar matches exactly one layout. With all
		// three false, childLayout stays null and nothing is added.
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
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	/**
	 * Caches the row's views. The ids differ from the detail row, so this holder only works with
	 * the custom_deals_restaurants_item layout.
	 */
	public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
		private ImageView rIcon;
		private TextView rInfo;
		private TextView rName;
		private TextView rAddress;
		private ImageView isChecked;
		private ImageView isVegAvailable;
		private ImageView isNonVegAvailable;
		private ImageView isBarAvailable;
		private LinearLayout resfacilities;
		

		public RestaurantViewHolder(View itemView) {
			super(itemView);
			rIcon = (ImageView) itemView.findViewById(R.id.restaurantIcon);
			rInfo = (TextView) itemView.findViewById(R.id.restauranInfo);
			rName = (TextView) itemView.findViewById(R.id.restaurantName);
			rAddress = (TextView) itemView.findViewById(R.id.restaurantArea);
			isChecked = (ImageView) itemView.findViewById(R.id.checkBox);
			isVegAvailable = (ImageView) itemView.findViewById(R.id.vegIcon);
			isNonVegAvailable = (ImageView) itemView.findViewById(R.id.nonvegIcon);
			isBarAvailable = (ImageView) itemView.findViewById(R.id.barIcon);
			resfacilities = (LinearLayout) itemView.findViewById(R.id.linearLayout2);
		}
	}
}
