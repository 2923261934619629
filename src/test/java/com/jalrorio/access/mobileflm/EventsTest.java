/*
 * Covers the events list and an event's detail page against the test backend. ids reads the event
 * ids shown as PlannedItem children of the static EventsActivity.RL and sorts them. listed polls
 * until they equal the expected ids, so each tab's asynchronous load is awaited regardless of the
 * order on screen. openEvent builds on that to open an event from the first tab and waits for its
 * status history. count and showsComment, which other tests reuse, inspect the detail layouts.
 */
package com.jalrorio.access.mobileflm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrorio.access.mobileflm.elements.CommentInfo;
import com.jalrorio.access.mobileflm.elements.PlannedItem;
import com.jalrorio.access.mobileflm.elements.StatusInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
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

    EventsActivity openEvents() {
        App.tapMenu(main, R.id.toolbar_actionbar, R.id.itemEvents);
        return App.next(EventsActivity.class);
    }

    static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        RelativeLayout list = EventsActivity.RL;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only PlannedItem children count; any other view in the layout is skipped.
            if (list.getChildAt(i) instanceof PlannedItem) ids.add(list.getChildAt(i).getId());
        }
        // A null comparator sorts in natural Integer order, so callers compare ids in ascending
        // order.
        ids.sort(null);
        return ids;
    }

    static void listed(Integer... expected) {
        App.waitFor(() -> ids().equals(Arrays.asList(expected)));
    }

    /** Opens an event from the group tab and waits until its details have loaded. */
    EventActivity openEvent(int id) {
        openEvents();
        listed(7001, 7002, 7003);
        App.tap(EventsActivity.RL.findViewById(id));
        EventActivity event = App.next(EventActivity.class);
        // At least one StatusInfo row shows that the event's details have arrived.
        App.waitFor(() -> count(event, R.id.linearLayoutEventStatuses, StatusInfo.class) > 0);
        return event;
    }

    static int count(android.app.Activity screen, int layout, Class<?> type) {
        LinearLayout list = screen.findViewById(layout);
        int n = 0;
        // isInstance also counts subclasses, so passing View.class counts every child, as the
        // letter check below does.
        for (int i = 0; i < list.getChildCount(); i++) if (type.isInstance(list.getChildAt(i))) n++;
        return n;
    }

    static boolean showsComment(EventActivity screen, String text) {
        LinearLayout list = screen.findViewById(R.id.linearLayoutEventComments);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof CommentInfo && text.equals(((CommentInfo) list.getChildAt(i)).getCommentText())) return true;
        }
        return false;
    }

    @Test
    public void eachTabListsItsEventsAndARowOpensTheEvent() {
        openEvents();
        listed(7001, 7002, 7003);
        // Tab 1 lists only 7001 and 7002 and tab 2 only 7004; listed is polled again after each
        // switch.
        EventsActivity.viewPager.setCurrentItem(1);
        listed(7001, 7002);
        EventsActivity.viewPager.setCurrentItem(2);
        listed(7004);
        App.tap(EventsActivity.RL.findViewById(7004));
        App.next(EventActivity.class);
        assertEquals(7004, EventActivity.currentEvent.getId().intValue());
    }

    @Test
    public void uncheckingAStatusHidesItsEvents() {
        EventsActivity screen = openEvents();
        listed(7001, 7002, 7003);
        // The filter popup opens from toolbar item 44444; acting on item 3 + 55555 in it unchecks
        // one status, after which 7002 is no longer listed once the main looper is idle.
        App.tapMenu(screen, R.id.toolbar_actionbar, 44444);
        PopupMenu filter = ShadowPopupMenu.getLatestPopupMenu();
        filter.getMenu().performIdentifierAction(3 + 55555, 0);
        filter.dismiss();
        App.idle();
        assertEquals(Arrays.asList(7001, 7003), ids());
    }

    @Test
    public void theDetailsShowHeaderCommentsLogAndEmails() throws Exception {
        EventActivity screen = openEvent(7001);
        assertEquals("Плановая замена АКБ VRN-001", ((TextView) screen.findViewById(R.id.eventTitleView)).getText().toString());
        String details = ((TextView) screen.findViewById(R.id.eventDetailsView)).getText().toString();
        assertEquals(true, details.contains("Группа исполнителя: ФЛМ Воронеж") && details.contains("Назначен на Иванов Иван Иванович"));
        assertEquals("Задача: Назначена", screen.getSupportActionBar().getTitle().toString());
        assertEquals(2, count(screen, R.id.linearLayoutEventStatuses, StatusInfo.class));
        App.waitFor(() -> showsComment(screen, "АКБ получены на складе"));
        // The letter layout is awaited on its own and must end up with exactly one child.
        App.waitFor(() -> count(screen, R.id.linearLayoutEventLetter, View.class) == 1);
        // offline, the page opens from what it was handed and what it cached
        BackendServer.reachable(false);
        // Built from the same intent while unreachable, the new screen must still reach the cached
        // comment and both status rows, and must show the title.
        EventActivity offline = org.robolectric.Robolectric.buildActivity(EventActivity.class, screen.getIntent()).setup().get();
        App.waitFor(() -> showsComment(offline, "АКБ получены на складе") && count(offline, R.id.linearLayoutEventStatuses, StatusInfo.class) == 2);
        assertEquals("Плановая замена АКБ VRN-001", ((TextView) offline.findViewById(R.id.eventTitleView)).getText().toString());
    }

    @Test
    public void typedAndSpokenCommentsReachTheBackend() {
        EventActivity screen = openEvent(7001);
        App.tapMenu(screen, R.id.toolbar_actionbar_dark, R.id.item18);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        IncidentsTest.findEditText(dialog.getWindow().getDecorView()).setText("Выезжаю");
        App.tap(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        App.waitFor(() -> showsComment(screen, "Выезжаю"));

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        App.tapMenu(screen, R.id.toolbar_actionbar_dark, R.id.item15);
        Bundle results = new Bundle();
        // Of the two recognition candidates, only the first ends up as the comment.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("Работы завершены", "работа завершена")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        App.waitFor(() -> showsComment(screen, "Работы завершены"));
        // Event 7001 then has three backend comments with the spoken one last at index 2, so one
        // comment existed before the typed one.
        assertEquals(3, backend.rows("eventComments", "eventId", 7001).size());
        assertEquals("Работы завершены", backend.rows("eventComments", "eventId", 7001).get(2).get("commentText").asText());
    }

    @Test
    public void aTripForTheEventIsCreated() {
        EventActivity screen = openEvent(7001);
        App.tapMenu(screen, R.id.toolbar_actionbar_dark, R.id.item19);
        // Creating the trip adds one visit holding this event to MapsActivity's static list and
        // brings site 1001 to two backend visits.
        App.waitFor(() -> MapsActivity.siteVisitsWithEventsIncidentsRestEntity.size() == 1);
        assertEquals(7001, MapsActivity.siteVisitsWithEventsIncidentsRestEntity.get(0).getEvents().get(0).getId().intValue());
        assertEquals(2, backend.rows("siteVisits", "siteId", 1001).size());
    }
}
