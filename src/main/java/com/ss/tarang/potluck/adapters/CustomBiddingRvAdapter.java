/*
 * Fills rows for a list of bids, each showing a name, info and offer text and either a confirm or
 * a cancel button. A row whose RespondStatus equals "Respond" in any letter case shows the confirm
 * button, which reports clicks to the callback given at construction. Every other row shows the
 * cancel button instead. The list is read on each call, so the caller must notify the adapter
 * after changing it.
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
import com.ss.tarang.potluck.customdeals.CustomDealsBidding;
import com.ss.tarang.potluck.interfaces.RvItemComponentClickInterface;

import java.util.List;

public class CustomBiddingRvAdapter extends RecyclerView.Adapter<CustomBiddingRvAdapter.CustomBiddingViewHolder>{
	private Context context;
	private RvItemComponentClickInterface mCallBack;
	private List<CustomDealsBidding.CustomBid> cBiddingList;

	public CustomBiddingRvAdapter(List<CustomDealsBidding.CustomBid> cBiddingList, Context context, RvItemComponentClickInterface callback) {
		this.cBiddingList = cBiddingList;
		this.context = context;
		this.mCallBack = callback;
	}

	@Override
	public int getItemCount() {
		return cBiddingList.size();
	}

	@Override
	public CustomBiddingViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
		final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_deals_bidding_item, viewGroup, false);
		final CustomBiddingViewHolder biddingViewHolder = new CustomBiddingViewHolder(v);
		return biddingViewHolder;
	}

	@Override
	public void onBindViewHolder(final CustomBiddingViewHolder biddingViewHolder, final int i) {
		biddingViewHolder.rName.setText(cBiddingList.get(i).rName);
		biddingViewHolder.rInfo.setText(cBiddingList.get(i).rInfo);
		biddingViewHolder.rOffer.setText(cBiddingList.get(i).rOffer);
		// The match ignores case, so "respond" and "RESPOND" also count, and a null RespondStatus
		// throws here.
		if(cBiddingList.get(i).RespondStatus.equalsIgnoreCase("Respond")){
			biddingViewHolder.isCancelled.setVisibility(View.GONE);
			biddingViewHolder.isConfirmed.setVisibility(View.VISIBLE);
			// The listener is set again on each bind of a recycled holder, replacing the previous
			// one.
			biddingViewHolder.isConfirmed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getAdapterPosition is read at click time instead of using i, so the callback
					// gets the row's current position even after items move.
					mCallBack.onRvItemClick(biddingViewHolder.getAdapterPosition(), v);
				}
			});
		}
			
		else{
			// Only visibility changes here, and the hidden confirm button keeps whatever listener
			// it had.
			biddingViewHolder.isCancelled.setVisibility(View.VISIBLE);
			biddingViewHolder.isConfirmed.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	/**
	 * Caches the row's views, so onBindViewHolder only sets text, visibility and listeners.
	 */
	public static class CustomBiddingViewHolder extends RecyclerView.ViewHolder {
		private ImageView rIcon;
		private TextView rName;
		private TextView rInfo;
		private TextView rOffer;
		private Button isConfirmed;
		private Button isCancelled;

		public CustomBiddingViewHolder(View itemView) {
			super(itemView);
			rIcon = (ImageView) itemView.findViewById(R.id.restaurantIcon);
			rName = (TextView) itemView.findViewById(R.id.rName);
			rInfo = (TextView) itemView.findViewById(R.id.rInfo);
			rOffer = (TextView) itemView.findViewById(R.id.rOffer);
			isConfirmed = (Button) itemView.findViewById(R.id.confirm);
			isCancelled = (Button) itemView.findViewById(R.id.cancel);
		}
	}
}
