/*
 * Shows one notification text from the launching intent above a list of all stored notifications.
 * showNotifications deserializes the list from notifications.txt on every call, once at creation
 * and again on each "notifications" local broadcast, and gives it to a new
 * NotificationRecyclerAdapter; a missing or unreadable file gives an empty list.
 */
package com.jalrorio.access.mobileflm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.adapters.NotificationRecyclerAdapter;
import com.jalrorio.access.mobileflm.entities.NotificationRestEntity;

import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * Shows the notification it was opened with and, below it, every stored notification from
 * notifications.txt, newest first; the list reloads on the "notifications" broadcast.
 */
public class NotificationActivity extends AppCompatActivity {

    RecyclerView recyclerView;

    /**
     * Registered in onCreate after the first load and removed in onDestroy, so broadcasts reload
     * the list only while this activity exists.
     */
    private final BroadcastReceiver notificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showNotifications();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorTitle));
        getSupportActionBar().setTitle("Уведомления");

        ((TextView) findViewById(R.id.textViewNotification)).setText(getIntent().getStringExtra("notification"));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewNotifications);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The layout manager is already set, so the first adapter can lay out its rows.
        showNotifications();
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationsReceiver, new IntentFilter("notifications"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationsReceiver);
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    void showNotifications() {
        // Starts empty so any read failure, such as a file not yet written, still sets an adapter
        // with no rows.
        ArrayList<NotificationRestEntity> notifications = new ArrayList<>();
        try {
            ObjectInputStream is = new ObjectInputStream(openFileInput("notifications.txt"));
            notifications = (ArrayList<NotificationRestEntity>) is.readObject();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A fresh adapter each time replaces the whole list instead of updating single rows.
        recyclerView.setAdapter(new NotificationRecyclerAdapter(notifications, this));
    }
}
