/*
 * Shows each booking as a card with a header, team size, date, time and status, plus one action
 * button chosen by the booking's flags. If the booking names a confirmed merchant, the header is
 * replaced with that merchant's name when its rId is found in the booking's merchant list. The
 * menu icon and the check-in or responded button report clicks to the callback with the row's
 * current position, so the caller decides what to do by the clicked view. The list is read on each
 * call and must be notified after changes.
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
import com.ss.tarang.potluck.interfaces.RvItemComponentClickInterface;
import com.ss.tarang.potluck.pojo.CustomBooking;
import com.ss.tarang.potluck.potluckUtils.Utils;

import java.util.List;

public class CustomBookingRvAdapter extends RecyclerView.Adapter<CustomBookingRvAdapter.CustomBookingViewHolder>{
	private Context context;
	/**
	 * Overwritten on every bind with the position just bound.
	 */
	private int position;
	private RvItemComponentClickInterface mCallBack;
	/**
	 * A scratch array refilled from each item's cDateTime.
	 */
	private String[] dateTime;
	private List<CustomBooking> cBookingList;

	public CustomBookingRvAdapter(List<CustomBooking> cBookingList, Context context, RvItemComponentClickInterface callback) {
		this.cBookingList = cBookingList;
		this.context = context;
		this.mCallBack = callback;
	}

	@Override
	public int getItemCount() {
		return cBookingList.size();
	}

	@Override
	public CustomBookingViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
		final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_deals_booking, viewGroup, false);
		final CustomBookingViewHolder bookingViewHolder = new CustomBookingViewHolder(v);
		return bookingViewHolder;
	}

	@Override
	public void onBindViewHolder(final CustomBookingViewHolder bookingViewHolder, final int i) {
		position = i;
		// Any exception during the merchant lookup, such as a null confirmedMerchant or merchant
		// list, falls back to the booking's own header in the catch.
		try{
			// A non-empty confirmedMerchant replaces the booking header with that merchant's name.
			// If no rId matches, the header keeps the booking's own header.
			if(!cBookingList.get(i).confirmedMerchant.equalsIgnoreCase("")){
				// Set before the loop, so it is the value shown when no merchant matches.
				bookingViewHolder.cHeader.setText(cBookingList.get(i).cHeader);
				for(int merchantCount=0;merchantCount<cBookingList.get(i).getMerchantList().size();merchantCount++) {
					// rId is compared ignoring case, and the first match ends the loop.
					if (cBookingList.get(i).getMerchantList().get(merchantCount).rId.equalsIgnoreCase(cBookingList.get(i).confirmedMerchant)) {
						bookingViewHolder.cHeader.setText(cBookingList.get(i).getMerchantList().get(merchantCount).rName);
						break;
					}
				}
			}
			else{
				bookingViewHolder.cHeader.setText(cBookingList.get(i).cHeader);
			}
		}
		catch (Exception e){
			e.printStackTrace();
			bookingViewHolder.cHeader.setText(cBookingList.get(i).cHeader);
		}
		bookingViewHolder.cTeamSize.setText("Team Size - "+cBookingList.get(i).cTeamSize);
		// cDateTime must hold a date, a space and then a time. Its first part is changed from
		// yyyy-MM-dd to dd/MM/yyyy, and its second part is shown as is. A value with no space
		// throws when dateTime[1] is read.
		dateTime = cBookingList.get(i).cDateTime.split(" ");
		bookingViewHolder.cDate.setText("Date : "+Utils.convertDateFormat("yyyy-MM-dd","dd/MM/yyyy",dateTime[0]));
		bookingViewHolder.cTime.setText("Time : "+dateTime[1]);
		bookingViewHolder.cStatus.setText("Status : "+cBookingList.get(i).stateLable);
		// The menu icon always reports clicks, whatever the booking's state.
		bookingViewHolder.bookingMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.onRvItemClick(bookingViewHolder.getAdapterPosition(), v);
			}
		});
		// isCheckIn is checked first, so when both flags are true only the check-in button shows.
		// Whichever single button is visible shows buttonLable.
		if(cBookingList.get(i).isCheckIn) {
			bookingViewHolder.isWaiting.setVisibility(View.GONE);
			bookingViewHolder.isCheckIn.setVisibility(View.VISIBLE);
			bookingViewHolder.isResponded.setVisibility(View.GONE);
			bookingViewHolder.isCheckIn.setText(cBookingList.get(i).buttonLable);
			bookingViewHolder.isCheckIn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallBack.onRvItemClick(bookingViewHolder.getAdapterPosition(), v);
				}
			});
		}
		else if(cBookingList.get(i).isResponded) {
			bookingViewHolder.isWaiting.setVisibility(View.GONE);
			bookingViewHolder.isCheckIn.setVisibility(View.GONE);
			bookingViewHolder.isResponded.setVisibility(View.VISIBLE);
			bookingViewHolder.isResponded.setText(cBookingList.get(i).buttonLable);
			bookingViewHolder.isResponded.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallBack.onRvItemClick(bookingViewHolder.getAdapterPosition(), v);
				}
			});
		}
		else{
			// The waiting button gets only a label and no listener, so taps on it are not
			// reported.
			bookingViewHolder.isWaiting.setVisibility(View.VISIBLE);
			bookingViewHolder.isCheckIn.setVisibility(View.GONE);
			bookingViewHolder.isResponded.setVisibility(View.GONE);
			bookingViewHolder.isWaiting.setText(cBookingList.get(i).buttonLable);
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	/**
	 * Looks up each card view once, and each bind then sets their text and visibility.
	 */
	public static class CustomBookingViewHolder extends RecyclerView.ViewHolder {
		private TextView cHeader;
		private TextView cTeamSize;
		private TextView cDate;
		private TextView cTime;
		private TextView cStatus;
		private Button isWaiting;
		private Button isResponded;
		private Button isCheckIn;
		private Button isCancelled;
		private ImageView bookingMenu;

		public CustomBookingViewHolder(View itemView) {
			super(itemView);
			cHeader = (TextView) itemView.findViewById(R.id.card_header);
			cTeamSize = (TextView) itemView.findViewById(R.id.teamSize);
			cDate = (TextView) itemView.findViewById(R.id.bookingDate);
			cTime = (TextView) itemView.findViewById(R.id.bookingTime);
			cStatus = (TextView) itemView.findViewById(R.id.bookingStatus);
			isWaiting = (Button) itemView.findViewById(R.id.waitingForResponse);
			isResponded = (Button) itemView.findViewById(R.id.newResponse);
			isCheckIn = (Button) itemView.findViewById(R.id.checkin);
			isCancelled = (Button) itemView.findViewById(R.id.cancel);
			bookingMenu = (ImageView) itemView.findViewById(R.id.bookingMenu);
		}
	}
}
