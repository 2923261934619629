/*
 * Covers the incidents list, an incident's detail page, comments and trips, including offline and
 * expired-token behaviour. ids and listed read the PlannedItem ids from the static
 * IncidentsActivity.RL and poll until a tab's list matches. openIncident opens one incident from
 * the first tab and waits for its comments and status history. count tells detail rows apart by
 * exact class through StatusInfoCheck, and comment posts through the dialog using findEditText.
 * MapsActivity keeps static lists and the app writes cache files, so tests clear or delete them
 * wherever counts must start from a known state.
 */
package com.jalrorio.access.mobileflm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalrorio.access.mobileflm.elements.CommentInfo;
import com.jalrorio.access.mobileflm.elements.PlannedItem;
import com.jalrorio.access.mobileflm.entities.CommentRestEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class IncidentsTest {
    Backend backend;
    Application app;
    MapsActivity main;

    @Before
    public void start() throws Exception {
        backend = App.backend();
        App.installPlayMarket();
        app = RuntimeEnvironment.getApplication();
        // The not-transferred queue is static; clearing it lets the queue sizes asserted below
        // start from zero.
        MapsActivity.NotTransferredObjects.clear();
        main = MainScreenTest.mainScreen();
    }

    IncidentsActivity openIncidents() {
        App.tapMenu(main, R.id.toolbar_actionbar, R.id.itemIncidents);
        return App.next(IncidentsActivity.class);
    }

    /** The incident ids that the tab on screen lists, once its list has loaded. */
    static List<Integer> listed(List<Integer> expected) {
        // The ids are read again after the wait, so the caller gets the list that matched.
        App.waitFor(() -> ids().equals(expected));
        return ids();
    }

    static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        RelativeLayout list = IncidentsActivity.RL;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof PlannedItem) ids.add(list.getChildAt(i).getId());
        }
        ids.sort(null);
        return ids;
    }

    IncidentActivity openIncident(int id) {
        openIncidents();
        listed(Arrays.asList(5001, 5002, 5003));
        App.tap(IncidentsActivity.RL.findViewById(id));
        IncidentActivity incident = App.next(IncidentActivity.class);
        // Both a comment and a status row must be shown before the detail page counts as loaded.
        App.waitFor(() -> comments(incident) > 0 && count(incident, R.id.linearLayoutIncidentStatuses, StatusInfoCheck.STATUS) > 0);
        return incident;
    }

    static boolean shows(IncidentActivity screen, String comment) {
        LinearLayout list = screen.findViewById(R.id.linearLayoutIncidentComments);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof CommentInfo && comment.equals(((CommentInfo) list.getChildAt(i)).getCommentText())) return true;
        }
        return false;
    }

    static int comments(IncidentActivity screen) {
        return count(screen, R.id.linearLayoutIncidentComments, StatusInfoCheck.COMMENT);
    }

    enum StatusInfoCheck { COMMENT, STATUS, ALARM }

    static int count(android.app.Activity screen, int layout, StatusInfoCheck kind) {
        LinearLayout list = screen.findViewById(layout);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            Class<?> type = list.getChildAt(i).getClass();
            // Classes are compared with ==, so subclasses of CommentInfo, StatusInfo or AlarmInfo
            // are not counted, unlike the isInstance check in EventsTest.
            if (kind == StatusInfoCheck.COMMENT && type == CommentInfo.class
                    || kind == StatusInfoCheck.STATUS && type == com.jalrorio.access.mobileflm.elements.StatusInfo.class
                    || kind == StatusInfoCheck.ALARM && type == com.jalrorio.access.mobileflm.elements.AlarmInfo.class) n++;
        }
        return n;
    }

    @Test
    public void eachTabListsItsIncidentsAndARowOpensTheIncident() {
        IncidentsActivity screen = openIncidents();
        listed(Arrays.asList(5001, 5002, 5003));
        IncidentsActivity.viewPager.setCurrentItem(1);
        listed(Arrays.asList(5001, 5002));
        IncidentsActivity.viewPager.setCurrentItem(2);
        // Tab 1 lists 5001 and 5002, and tab 2 lists 5004 and 5006; tapping 5006 makes it the
        // static IncidentActivity.incident.
        listed(Arrays.asList(5004, 5006));
        App.tap(IncidentsActivity.RL.findViewById(5006));
        IncidentActivity incident = App.next(IncidentActivity.class);
        assertEquals(5006, IncidentActivity.incident.getId().intValue());
    }

    @Test
    public void uncheckingAStatusHidesItsIncidentsAndIsKeptForTheTab() {
        IncidentsActivity screen = openIncidents();
        listed(Arrays.asList(5001, 5002, 5003));
        App.tapMenu(screen, R.id.toolbar_actionbar, 44444);
        PopupMenu filter = ShadowPopupMenu.getLatestPopupMenu();
        // After the status is unchecked 5001 drops out, and finishing and reopening the screen
        // must give the same filtered list, so the choice outlives the screen.
        filter.getMenu().performIdentifierAction(2 + 55555, 0);
        filter.dismiss();
        App.idle();
        assertEquals(Arrays.asList(5002, 5003), ids());
        screen.finish();
        App.idle();
        openIncidents();
        listed(Arrays.asList(5002, 5003));
    }

    @Test
    public void theDetailsShowCommentsLogAndAlarmsAndTheRefreshReloadsThem() throws Exception {
        IncidentActivity screen = openIncident(5001);
        assertEquals(1, comments(screen));
        assertEquals(2, count(screen, R.id.linearLayoutIncidentStatuses, StatusInfoCheck.STATUS));
        App.waitFor(() -> count(screen, R.id.linearLayoutIncidentAlarms, StatusInfoCheck.ALARM) == 1);
        // The comment is added straight to the backend, so only the refresh item can bring it onto
        // the screen.
        ObjectNode comment = backend.addRow("incidentComments");
        comment.put("incidentId", 5001).put("commentText", "Запчасть в пути").put("commentType", "COMMENT")
                .put("updatedAt", System.currentTimeMillis()).put("updatedBy", 2);
        App.tapMenu(screen, R.id.toolbar_actionbar_dark, R.id.item0);
        App.waitFor(() -> shows(screen, "Запчасть в пути"));
        // offline with no cached comments: the error goes to the comments, the log stays
        new java.io.File(app.getFilesDir(), "incidentComments_5001.txt").delete();
        BackendServer.reachable(false);
        App.tapMenu(screen, R.id.toolbar_actionbar_dark, R.id.item0);
        // The error appears as a TextView child of the comments layout, which texts collects.
        App.waitFor(() -> texts(screen.findViewById(R.id.linearLayoutIncidentComments)).contains("Произошла ошибка связи с сервером!"));
        App.waitFor(() -> count(screen, R.id.linearLayoutIncidentStatuses, StatusInfoCheck.STATUS) == 2);
    }

    static List<String> texts(LinearLayout layout) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Any TextView child counts, including subclasses such as Button or EditText.
            if (layout.getChildAt(i) instanceof TextView) texts.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    static void comment(IncidentActivity screen, String text) {
        App.tapMenu(screen, R.id.toolbar_actionbar_dark, R.id.item12);
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText(text);
        App.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static EditText findEditText(android.view.View view) {
        // Depth-first, pre-order search that returns the first EditText found, or null when the
        // tree has none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aCommentIsStoredAndShownOrQueuedWhenTheBackendIsUnreachable() throws Exception {
        IncidentActivity screen = openIncident(5001);
        comment(screen, "Заменён блок питания");
        App.waitFor(() -> shows(screen, "Заменён блок питания"));
        // The new comment is the third backend row for 5001, at index 2, and it is sent with
        // updatedBy 1.
        assertEquals("Заменён блок питания", backend.rows("incidentComments", "incidentId", 5001).get(2).get("commentText").asText());
        assertEquals(1, backend.rows("incidentComments", "incidentId", 5001).get(2).get("updatedBy").asInt());
        BackendServer.reachable(false);
        comment(screen, "Без связи");
        // Offline, the comment is queued once in NotTransferredObjects, and the backend still
        // holds three rows.
        App.waitFor(() -> MapsActivity.NotTransferredObjects.size() == 1);
        assertEquals(3, backend.rows("incidentComments", "incidentId", 5001).size());
        // two comments confirmed before either request has gone out: each is queued once
        PausedExecutorService worker = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        comment(screen, "Первый");
        comment(screen, "Второй");
        worker.runAll();
        App.waitFor(() -> MapsActivity.NotTransferredObjects.size() == 3);
        assertEquals("Первый", ((CommentRestEntity) MapsActivity.NotTransferredObjects.get(1).getResult()).getCommentText());
        assertEquals("Второй", ((CommentRestEntity) MapsActivity.NotTransferredObjects.get(2).getResult()).getCommentText());
    }

    @Test
    public void anExpiredTokenOnACommentDeletesTheSavedToken() throws Exception {
        IncidentActivity screen = openIncident(5001);
        // With the token expired at the backend, posting a comment closes the screen, deletes
        // token.txt and leads to Splash.
        backend.expire(MapsActivity.token.getToken());
        comment(screen, "Поздно");
        App.waitFor(screen::isFinishing);
        assertFalse(new java.io.File(app.getFilesDir(), "token.txt").exists());
        assertEquals(Splash.class, App.next().getClass());
    }

    @Test
    public void offlineTheOwnIncidentsComeFromTheCacheWithItsTime() throws Exception {
        IncidentsActivity online = openIncidents();
        IncidentsActivity.viewPager.setCurrentItem(1);
        listed(Arrays.asList(5001, 5002));
        online.finish();
        App.idle();
        // Example: myIncidents.txt is back-dated to 1700000000000 ms; offline, tab 1 is rebuilt
        // from it, and the toast quotes that time through Date.toString.
        long fetched = 1700000000000L;
        assertTrue(new java.io.File(app.getFilesDir(), "myIncidents.txt").setLastModified(fetched));
        BackendServer.reachable(false);
        openIncidents();
        IncidentsActivity.viewPager.setCurrentItem(1);
        listed(Arrays.asList(5001, 5002));
        assertEquals("Работа с кэшированными данными. Объекты актуальны по состоянию на " + new java.util.Date(fetched),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTripForTheIncidentIsCreatedAndReachesTheMainScreen() throws Exception {
        IncidentActivity screen = openIncident(5001);
        int visits = backend.rows("siteVisits", "siteId", 1001).size();
        // The first attempt while unreachable only shows the transfer-failure toast; the second,
        // online, adds exactly one site 1001 visit at the backend and one visit holding 5001 to
        // the static list.
        BackendServer.reachable(false);
        App.tapMenu(screen, R.id.toolbar_actionbar_dark, R.id.item13);
        App.waitFor(() -> "Не удалось передать данные на сервер.".equals(ShadowToast.getTextOfLatestToast()));
        BackendServer.reachable(true);
        App.tapMenu(screen, R.id.toolbar_actionbar_dark, R.id.item13);
        App.waitFor(() -> MapsActivity.siteVisitsWithEventsIncidentsRestEntity.size() == 1);
        assertEquals(visits + 1, backend.rows("siteVisits", "siteId", 1001).size());
        assertEquals(5001, MapsActivity.siteVisitsWithEventsIncidentsRestEntity.get(0).getIncidents().get(0).getId().intValue());
        // back on the main screen (re-entered without extras, as the other screens do)
        MapsActivity again = org.robolectric.Robolectric.buildActivity(MapsActivity.class,
                new android.content.Intent(app, MapsActivity.class)).setup().get();
        LinearLayout rows = again.findViewById(R.id.linearLayoutVisits);
        // Exactly one visit row is shown, a VisitElement carrying the site name of the new trip.
        assertEquals(1, rows.getChildCount());
        assertEquals("VRN-001 Центр", ((com.jalrorio.access.mobileflm.elements.VisitElement) rows.getChildAt(0)).getSitename());
    }

    @Test
    public void anExpiredTokenLogsTheUserOutOfTheMainScreen() throws Exception {
        // With the token expired before the list opens, both the incidents screen and the main
        // screen finish, token.txt is deleted, the login screen comes next and the static visit
        // list is emptied.
        backend.expire(MapsActivity.token.getToken());
        IncidentsActivity screen = openIncidents();
        App.waitFor(screen::isFinishing);
        assertTrue(main.isFinishing());
        assertTrue(!new java.io.File(app.getFilesDir(), "token.txt").exists());
        assertEquals(AuthenticationActivity.class, App.next().getClass());
        assertTrue(MapsActivity.siteVisitsWithEventsIncidentsRestEntity.isEmpty());
    }
}
