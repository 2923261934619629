/*
 * Tests of push handling once the main screen is unlocked. Visit pushes update both the cache file
 * and the visit list. Data notifications are stored in notifications.txt and posted under their
 * id, notification payloads are posted with an action that opens the map, and the notifications
 * screen updates while it is shown. start goes through the full mainScreen path, so each test
 * begins with no cached visits and an empty list. visitChanged and notification build data maps
 * with the keys the app reads, and cache and shownVisits read back the file and the rows.
 */
package com.jalrorio.access.mobileflm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.jalrorio.access.mobileflm.adapters.NotificationRecyclerAdapter;
import com.jalrorio.access.mobileflm.elements.VisitElement;
import com.jalrorio.access.mobileflm.entities.NotificationRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitWithEventsIncidentsRestEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    Backend backend;
    Application app;
    MapsActivity main;

    @Before
    public void start() throws Exception {
        backend = App.backend();
        App.installPlayMarket();
        app = RuntimeEnvironment.getApplication();
        main = MainScreenTest.mainScreen();
    }

    /**
     * The timestamp is passed as a decimal string. The tests pass the backend row's updatedAt, so
     * the push names the version the backend holds.
     */
    static Map<String, String> visitChanged(long id, long timestamp) {
        Map<String, String> data = new HashMap<>();
        data.put("action", "update");
        data.put("timestamp", String.valueOf(timestamp));
        data.put("objectType", "siteVisit");
        data.put("object_id", String.valueOf(id));
        return data;
    }

    @SuppressWarnings("unchecked")
    List<SiteVisitWithEventsIncidentsRestEntity> cache() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(app.openFileInput("siteVisitsWithObjects.txt"))) {
            return (List<SiteVisitWithEventsIncidentsRestEntity>) in.readObject();
        }
    }

    List<String> shownVisits() {
        LinearLayout rows = main.findViewById(R.id.linearLayoutVisits);
        List<String> names = new ArrayList<>();
        // Names are collected in layout order, which is the order the visits were added.
        for (int i = 0; i < rows.getChildCount(); i++) names.add(((VisitElement) rows.getChildAt(i)).getSitename());
        return names;
    }

    @Test
    public void aVisitPushUpdatesTheCacheAndTheMainScreen() throws Exception {
        assertEquals(List.of(), shownVisits());
        App.push(visitChanged(9002, backend.row("siteVisits", 9002).get("updatedAt").asLong()), null);
        // A pushed visit that is not yet shown is added to the list. Pushing 9002 and then 9001
        // keeps arrival order, not id order.
        assertEquals(List.of("VRN-002 Левый берег"), shownVisits());
        App.push(visitChanged(9001, backend.row("siteVisits", 9001).get("updatedAt").asLong()), null);
        assertEquals(List.of("VRN-002 Левый берег", "VRN-001 Центр"), shownVisits());

        // The row's status changes and updatedAt moves forward, so this push carries a newer
        // timestamp than the cached copy.
        backend.row("siteVisits", 9002).put("status", 2).put("updatedAt", System.currentTimeMillis());
        App.push(visitChanged(9002, backend.row("siteVisits", 9002).get("updatedAt").asLong()), null);
        // Visit 9002 arrived first, so it sits at index 0 in both the cache file and the static
        // list.
        assertEquals(2, cache().get(0).getSiteVisit().getStatus().getId().intValue());
        assertEquals(2, MapsActivity.siteVisits.get(0).getStatus().getId().intValue());
    }

    static Map<String, String> notification(String title, String text, String id) {
        Map<String, String> data = new HashMap<>();
        data.put("notification_title", title);
        data.put("notification", text);
        data.put("notification_id", id);
        return data;
    }

    @Test
    public void aNotificationIsStoredPostedAndOpensTheNotificationsScreen() throws Exception {
        App.push(notification("Новая авария", "Авария на VRN-003", "42"), null);
        @SuppressWarnings("unchecked")
        List<NotificationRestEntity> stored = (List<NotificationRestEntity>) new ObjectInputStream(app.openFileInput("notifications.txt")).readObject();
        // The stored list holds the message text from the "notification" key.
        assertEquals("Авария на VRN-003", stored.get(0).getMessage());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The "notification_id" value "42" becomes the id of the posted notification.
        Notification posted = shadowOf(manager).getNotification(42);
        assertEquals("Новая авария", posted.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent opens the notifications screen showing the message.
        posted.contentIntent.send();
        NotificationActivity screen = App.next(NotificationActivity.class);
        assertEquals("Авария на VRN-003", ((TextView) screen.findViewById(R.id.textViewNotification)).getText().toString());
    }

    @Test
    public void aNotificationPayloadPostsANotificationThatOpensTheMap() throws Exception {
        // Here the data map is empty and only the notification payload carries the title and text.
        App.push(new HashMap<>(), new RemoteMessage.Notification("Сообщение", "Проверьте поездки"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(101);
        assertEquals("Проверьте поездки", posted.extras.getString(Notification.EXTRA_TEXT));
        // The first action's pending intent targets MapsActivity.
        Intent action = shadowOf(posted.actions[0].actionIntent).getSavedIntent();
        assertEquals(MapsActivity.class.getName(), action.getComponent().getClassName());
    }

    @Test
    public void theNotificationsScreenListsTheStoredNotificationsNewestFirst() throws Exception {
        App.push(notification("Первое", "Первое сообщение", "1"), null);
        App.tapMenu(main, R.id.toolbar_actionbar, R.id.itemNotifications);
        NotificationActivity screen = App.next(NotificationActivity.class);
        // This push arrives while the notifications screen is open; it must appear at index 0,
        // ahead of the earlier one.
        App.push(notification("Второе", "Второе сообщение", "2"), null);
        NotificationRecyclerAdapter list = (NotificationRecyclerAdapter) ((RecyclerView) screen.findViewById(R.id.recyclerViewNotifications)).getAdapter();
        assertEquals(2, list.getItemCount());
        assertEquals("Второе сообщение", list.getItem(0).getMessage());
        assertEquals("Первое сообщение", list.getItem(1).getMessage());
    }
}
