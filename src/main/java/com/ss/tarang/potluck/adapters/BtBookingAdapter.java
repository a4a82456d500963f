/*
 * Binds a list of BtBooking records to cards built from bt_booking_item. Each card shows the first
 * merchant's name, the team size, a reformatted date, the time and the status label. It switches
 * between a check-in button and a waiting button according to the booking's state. Taps on the
 * menu icon and on the check-in button go to the shared RvItemComponentClickInterface callback
 * with the row position and the tapped view, so the callback tells the two apart by view.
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
import com.ss.tarang.potluck.pojo.BtBooking;
import com.ss.tarang.potluck.potluckUtils.Utils;

import java.util.List;

public class BtBookingAdapter extends RecyclerView.Adapter<BtBookingAdapter.CustomBookingViewHolder> {
    private List<BtBooking> cBookingList;
    private Context context;
    private RvItemComponentClickInterface mCallBack;
    /**
     * Scratch array reused by every bind; it only ever holds the split of the row bound last.
     */
    private String[] dateTime;

    public BtBookingAdapter(List<BtBooking> cBookingList, Context context, RvItemComponentClickInterface mCallBack) {
        this.cBookingList = cBookingList;
        this.context = context;
        this.mCallBack = mCallBack;
    }

    @Override
    public int getItemCount() {
        return cBookingList.size();
    }

    @Override
    public CustomBookingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.bt_booking_item, viewGroup, false);
        CustomBookingViewHolder bookingViewHolder = new CustomBookingViewHolder(v);
        return bookingViewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomBookingViewHolder bookingViewHolder, int i) {
        // The header shows the first merchant, and is empty for a booking without one.
        bookingViewHolder.cHeader.setText(cBookingList.get(i).merchantList.size() > 0 ? cBookingList.get(i).merchantList.get(0).rName : "");
        bookingViewHolder.cTeamSize.setText("Team Size - " + cBookingList.get(i).cTeamSize);
        // cDateTime must hold a date and a time separated by a space. Element 0 goes through
        // Utils.convertDateFormat with the patterns yyyy-MM-dd and dd/MM/yyyy, and element 1 is
        // shown as it is.
        dateTime = cBookingList.get(i).cDateTime.split(" ");
        bookingViewHolder.cDate.setText("Date : " + Utils.convertDateFormat("yyyy-MM-dd","dd/MM/yyyy", dateTime[0]));
        bookingViewHolder.cTime.setText("Time : " + dateTime[1]);
        bookingViewHolder.cStatus.setText("Status : " + cBookingList.get(i).stateLabel);
        bookingViewHolder.bookingMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time rather than the bound index i, so the
                // reported position stays correct after rows are inserted, removed or moved.
                mCallBack.onRvItemClick(bookingViewHolder.getAdapterPosition(), v);

            }
        });
        // Both branches set the visibility of both buttons because holders are recycled, and
        // leaving one unset would keep the previous row's button state. Only the confirmed state
        // attaches a click listener to check-in.
        if(cBookingList.get(i).stateLabel.equalsIgnoreCase("Reservation Confirmed")) {
            bookingViewHolder.isWaiting.setVisibility(View.GONE);
            bookingViewHolder.isCheckIn.setVisibility(View.VISIBLE);
            bookingViewHolder.isCheckIn.setText(cBookingList.get(i).buttonlabel);
            bookingViewHolder.isCheckIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallBack.onRvItemClick(bookingViewHolder.getAdapterPosition(), v);
                }
            });
        }
        else {
            bookingViewHolder.isWaiting.setVisibility(View.VISIBLE);
            bookingViewHolder.isCheckIn.setVisibility(View.GONE);
            // In this state the waiting button only shows the server's label and has no listener
            // attached.
            bookingViewHolder.isWaiting.setText(cBookingList.get(i).buttonlabel);
        }
        }



    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches the card's child views once per inflated layout, so binding does no view lookups.
     */
    public static class CustomBookingViewHolder extends RecyclerView.ViewHolder {
        private TextView cHeader;
        private TextView cTeamSize;
        private TextView cDate;
        private TextView cTime;
        private TextView cStatus;
        private Button isCheckIn;
        private ImageView bookingMenu;
        private Button isWaiting;
        private Button isCancelled;

        public CustomBookingViewHolder(View itemView) {
            super(itemView);
            cHeader = (TextView) itemView.findViewById(R.id.card_header);
            cTeamSize = (TextView) itemView.findViewById(R.id.teamSize);
            cDate = (TextView) itemView.findViewById(R.id.bookingDate);
            cTime = (TextView) itemView.findViewById(R.id.bookingTime);
            cStatus = (TextView) itemView.findViewById(R.id.bookingStatus);
            isCheckIn = (Button) itemView.findViewById(R.id.checkin);
            bookingMenu = (ImageView) itemView.findViewById(R.id.bookingMenu);
            isWaiting = (Button) itemView.findViewById(R.id.waiting);
            isCancelled = (Button) itemView.findViewById(R.id.cancel);
        }
    }
}
