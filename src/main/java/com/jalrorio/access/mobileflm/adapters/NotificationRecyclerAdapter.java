/*
 * RecyclerView adapter that shows a list of notification entities, each row with its message and
 * its date. onCreateViewHolder inflates the notification layout into a holder, which finds its two
 * text views and registers itself as the row's click listener. onBindViewHolder copies the
 * entity's message into the holder and fills both views. Tapping a row starts NotificationActivity
 * with that row's stored message under the "notification" extra. The constructor stores the
 * caller's list itself, so every count and bind reads that list.
 */
package com.jalrorio.access.mobileflm.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.NotificationActivity;
import com.jalrorio.access.mobileflm.R;
import com.jalrorio.access.mobileflm.entities.NotificationRestEntity;

import java.text.SimpleDateFormat;
import java.util.List;

public class NotificationRecyclerAdapter extends RecyclerView.Adapter<NotificationRecyclerAdapter.NotificationHolder> {

    private List<NotificationRestEntity> mNotificationList;
    private Context mContext;

    /**
     * Year first with a 24-hour clock; the one formatter is shared by every bind.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");


    public NotificationRecyclerAdapter(List<NotificationRestEntity> mNotificationList, Context mContext) {
        this.mNotificationList = mNotificationList;
        this.mContext = mContext;
    }


    public NotificationRestEntity getItem(int position) {
        // Checks against the list size and throws IllegalArgumentException for an index outside
        // the list, including any index when the list is empty.
        if (position < 0 || position >= getItemCount())
            throw new IllegalArgumentException("Item position is out of adapter's range");
        else
            return mNotificationList.get(position);
    }

    @Override
    public int getItemCount() {
        return mNotificationList.size();
    }

    @Override
    public void onBindViewHolder(NotificationHolder holder, int position) {
        // The message is kept on the holder because holders are reused for other positions;
        // onClick must send the text of the row that is bound now.
        holder.setNotification(mNotificationList.get(position).getMessage());
        holder.notificationTextView.setText(holder.getNotification());
        holder.notificationDateView.setText(dateFormat.format(mNotificationList.get(position).getDate()));
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification, parent, false);
        NotificationHolder holder = new NotificationHolder(v);
        return holder;
    }

    class NotificationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView notificationTextView;
        TextView notificationDateView;
        String notification;
        int id;


        NotificationHolder(View v) {
            super(v);
            // The whole row view is the click target, not only the text views.
            v.setOnClickListener(this);
            notificationTextView = (TextView) v.findViewById(R.id.textViewNotificationText);
            notificationDateView = (TextView) v.findViewById(R.id.textViewNotificationDate);
        }

        public int getId() {
            return id;
        }

        public String getNotification() {
            return notification;
        }

        @Override
        public void onClick(View v) {
            // Uses the context given to the adapter, not the clicked view's context, to start the
            // activity.
            Intent intent = new Intent(mContext,NotificationActivity.class);
            intent.putExtra("notification",notification);
            mContext.startActivity(intent);
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setNotification(String notification) {
            this.notification = notification;
        }
    }
}
