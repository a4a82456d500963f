/*
 * Shows exclusive offers as rows with a restaurant name, area and offer text, each with a check-in
 * button. Each tap on that button sends the row's current position and the clicked view to the
 * callback given at construction. The list is read on every call, so the caller must notify the
 * adapter after changing it.
 */
package com.ss.tarang.potluck.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.exclusiveoffers.ExclusiveOffers;
import com.ss.tarang.potluck.interfaces.RvItemComponentClickInterface;

import java.util.List;

public class EoOffersAdapter extends RecyclerView.Adapter<EoOffersAdapter.RestaurantViewHolder>{
	private Context context;
    /**
     * Each item supplies rName, rArea and rOffer for its row.
     */
    private List<ExclusiveOffers.RestaurantOffer> restaurantList;
	private RvItemComponentClickInterface mCallBack;

	public EoOffersAdapter(List<ExclusiveOffers.RestaurantOffer> restaurantList, Context context, RvItemComponentClickInterface callback) {
		this.restaurantList = restaurantList;
		this.context = context;
		this.mCallBack = callback;
	}

	@Override
	public int getItemCount() {
		return restaurantList.size();
	}

	@Override
	public RestaurantViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
		final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.eo_offer_item, viewGroup, false);
		final RestaurantViewHolder restaurantViewHolder = new RestaurantViewHolder(v);
		return restaurantViewHolder;
	}

	@Override
	public void onBindViewHolder(final RestaurantViewHolder restaurantViewHolder, final int i) {
		restaurantViewHolder.rName.setText(restaurantList.get(i).rName);
		// The rInfo view shows the item's rArea.
		restaurantViewHolder.rInfo.setText(restaurantList.get(i).rArea);
		restaurantViewHolder.rOffer.setText(restaurantList.get(i).rOffer);
		// Set again on each bind, replacing the listener a recycled holder had. The position is
		// read at click time through getAdapterPosition, not taken from i.
		restaurantViewHolder.checkin.setOnClickListener(new View.OnClickListener() {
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
	 * Looks up the offer row's views once, using the ids from the eo_offer_item layout.
	 */
	public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
		private ImageView rIcon;
		private TextView rName;
		private TextView rInfo;
		private TextView rOffer;
		private Button checkin;

		public RestaurantViewHolder(View itemView) {
			super(itemView);
			rIcon = (ImageView) itemView.findViewById(R.id.rIcon);
			rName = (TextView) itemView.findViewById(R.id.rName);
			rInfo = (TextView) itemView.findViewById(R.id.rInfo);
			rOffer = (TextView) itemView.findViewById(R.id.rOffer);
			checkin = (Button) itemView.findViewById(R.id.checkIn);
		}
	}
}
