/*
 * Shows restaurant offers from BookMyTableOffers as rows of book_my_table_offers. Each row is
 * filled with the name, area and offer text of the offer at that position. The row count is the
 * list size, so the list must not be null.
 */
package com.ss.tarang.potluck.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.tarang.potluck.R;
import com.ss.tarang.potluck.bookmytable.BookMyTableOffers;
import com.ss.tarang.potluck.interfaces.RvItemComponentClickInterface;

import java.util.List;

public class BtOffersAdapter extends RecyclerView.Adapter<BtOffersAdapter.RestaurantViewHolder> {
    private List<BookMyTableOffers.RestaurantOffer> restaurantList;
    private Context context;
    private RvItemComponentClickInterface mCallBack;

    /**
     * The adapter keeps the caller's list rather than a copy, and changes to it appear only after
     * the RecyclerView is told through a notify call.
     */
    public BtOffersAdapter(List<BookMyTableOffers.RestaurantOffer> restaurantList, Context context, RvItemComponentClickInterface mCallBack) {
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

        // Inflating against the parent with attachToRoot false gives the row the RecyclerView's
        // layout parameters and leaves attaching it to the RecyclerView.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.book_my_table_offers, viewGroup, false);

        RestaurantViewHolder restaurantViewHolder = new RestaurantViewHolder(v);
        return restaurantViewHolder;
    }

    @Override
    public void onBindViewHolder(RestaurantViewHolder restaurantViewHolder, int i) {
        restaurantViewHolder.rName.setText(restaurantList.get(i).rName);
        // The area string is written into the rInfo view, since the row has no separate area view.
        restaurantViewHolder.rInfo.setText(restaurantList.get(i).rArea);
        restaurantViewHolder.rOffer.setText(restaurantList.get(i).rOffer);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class RestaurantViewHolder extends RecyclerView.ViewHolder {
        private ImageView rIcon;
        private TextView rName;
        private TextView rInfo;
        private TextView rOffer;

        /**
         * Looks up the row's four views once per inflated row, so each bind only sets text.
         */
        public RestaurantViewHolder(View itemView) {
            super(itemView);
            rIcon=(ImageView) itemView.findViewById(R.id.rIcon);
            rName = (TextView) itemView.findViewById(R.id.rName);
            rInfo = (TextView) itemView.findViewById(R.id.rInfo);
            rOffer = (TextView) itemView.findViewById(R.id.rOffer);
        }
    }
}
