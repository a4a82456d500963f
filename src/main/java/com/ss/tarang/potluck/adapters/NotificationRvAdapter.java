/*
 * Shows notifications as a list of notification_item_layout rows, one per Notification in the
 * list. Each row's holder caches a title view and a message view. Binding copies the title and
 * message of the Notification at that position into them.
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
import com.ss.tarang.potluck.interfaces.RvItemComponentClickInterface;
import com.ss.tarang.potluck.pojo.Notification;

import java.util.List;

public class NotificationRvAdapter extends RecyclerView.Adapter<NotificationRvAdapter.NotificationViewHolder> {

    private List<Notification> notificationList;

    private Context context;
    private int position;
    private String[] dateTime;
    private RvItemComponentClickInterface mCallBack;

    /**
     * The list is kept as given, so the caller's later changes appear only after a notify call on
     * this adapter.
     */
    public NotificationRvAdapter(List<Notification> notificationList, Context context, RvItemComponentClickInterface mCallBack) {
        this.notificationList = notificationList;
        this.context = context;
        this.mCallBack = mCallBack;
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_item_layout, viewGroup, false);
        NotificationViewHolder notificationViewHolder = new NotificationViewHolder(v);

        return notificationViewHolder;
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder notificationViewHolder, int position) {
            notificationViewHolder.nTitle.setText(notificationList.get(position).nTitle);
        notificationViewHolder.nMsg.setText(notificationList.get(position).nMsg);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView nTitle;
        private TextView nMsg;
        private ImageView close_btn;


        /**
         * Looks up the title and message views once, when the row is inflated; every later bind
         * reuses them.
         */
        public NotificationViewHolder(View itemView) {
            super(itemView);
            nTitle = (TextView) itemView.findViewById(R.id.title);
            nMsg = (TextView) itemView.findViewById(R.id.message);
        }

    }
}
