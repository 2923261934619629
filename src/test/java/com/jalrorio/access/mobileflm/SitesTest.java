/*
 * Drives the sites screen and the single-site screen under Robolectric, starting from the main
 * screen, against the backend that @Before prepares. The helpers build on one another. openSites
 * opens the list and waits out the first download. openSite searches and taps the first row.
 * openEventForm fills the event form on that site. Each test can therefore start as far in as it
 * needs. Map state is read through the private mMap field and the markers and camera the map
 * records. MapsActivity's static NotTransferredObjects list outlives a single test, so the offline
 * test clears it before counting.
 */
package com.jalrorio.access.mobileflm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalrorio.access.mobileflm.elements.AlarmInfo;
import com.jalrorio.access.mobileflm.elements.NetworkElement;
import com.jalrorio.access.mobileflm.elements.PlannedItem;
import com.jalrorio.access.mobileflm.elements.SiteDetailsInfo;
import com.jalrorio.access.mobileflm.entities.EventCreateRestEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SitesTest {
    /**
     * Lets tests add rows before the app fetches them and read back the rows the app sent.
     */
    Backend backend;
    Application app;
    /**
     * The main screen every test starts from; its toolbar menu is tapped to reach the other
     * screens.
     */
    MapsActivity main;

    @Before
    public void start() throws Exception {
        // The backend and Play Market are set up first, then locate() runs, so the main screen
        // opens with all of them in place.
        backend = App.backend();
        App.installPlayMarket();
        app = RuntimeEnvironment.getApplication();
        MainScreenTest.locate();
        main = MainScreenTest.mainScreen();
    }

    /** Rows in the Sites table; -1 while it does not exist. */
    static int sites() {
        try {
            return DictionaryTest.rows("Sites");
        } catch (android.database.sqlite.SQLiteException noTable) {
            return -1;
        }
    }

    /**
     * Reads the activity's private map by reflection. It stays null until the activity has stored
     * it, which openSites waits for.
     */
    static GoogleMap map(SitesActivity screen) {
        return ReflectionHelpers.getField(screen, "mMap");
    }

    /** Opens the sites screen; on first use it downloads the sites, and the download has finished. */
    SitesActivity openSites() {
        App.tapMenu(main, R.id.toolbar_actionbar, R.id.itemSites);
        SitesActivity screen = App.next(SitesActivity.class);
        // The map comes first because map(screen) is null until it is set, and later steps read
        // it.
        App.waitFor(() -> map(screen) != null);
        // Four rows is the count the backend starts with. Waiting for the task to finish as well
        // means the list and markers built from the download are complete, not just the rows
        // written.
        App.waitFor(() -> sites() == 4 && screen.regionSitesTask.getStatus() == AsyncTask.Status.FINISHED);
        return screen;
    }

    /**
     * Titles of the map's titled markers in natural string order, so comparisons do not depend on
     * the order markers were added. Markers with no title are left out.
     */
    static List<String> siteMarkers(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) if (m.getTitle() != null) titles.add(m.getTitle());
        titles.sort(null);
        return titles;
    }

    /**
     * Names of the site rows in the details list, top to bottom; children that are not
     * SiteDetailsInfo are skipped.
     */
    static List<String> rows(SitesActivity screen) {
        LinearLayout list = screen.findViewById(R.id.linearLayoutForSitesDetails);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof SiteDetailsInfo) names.add(((SiteDetailsInfo) list.getChildAt(i)).getSiteName());
        }
        return names;
    }

    @Test
    public void sitesAreDownloadedOnFirstUseAndAgainFromTheMenu() {
        SitesActivity screen = openSites();
        // A first download also leaves sites.txt in the app's files folder.
        assertTrue(new File(app.getFilesDir(), "sites.txt").exists());
        // This fifth site exists only on the backend; the local table still has four rows until
        // the menu item downloads again.
        backend.addRow("sites").put("id", 1006).put("nameRus", "VRN-005 Новая").put("address", "Воронеж, ул. Новая, 1")
                .put("latitude", 51.6).put("longitude", 39.3).put("number", 1006).put("customer", 1).put("campaings", "Альфа-Телеком")
                .put("logicalRegion", 36);
        App.tapMenu(screen, R.id.toolbar_actionbar, R.id.item2);
        // Reaching five proves the menu item fetched the list again rather than reusing the local
        // rows.
        App.waitFor(() -> sites() == 5);
    }

    @Test
    public void theMapShowsTheSitesInItsVisibleRegion() {
        SitesActivity screen = openSites();
        GoogleMap map = map(screen);
        // At zoom 13 the world is 256·2^13 = 2,097,152 dp wide, about 5825 dp per degree of
        // longitude. The view therefore spans a small fraction of a degree, and only one site
        // falls inside.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.69, 39.02), 13));
        // moveCamera posts the camera listener to the view; idle lets it run so the activity
        // redraws its markers.
        App.idle();
        assertEquals(List.of("VRN-004 Семилуки"), siteMarkers(map));
        // There are two markers but only one has a title; siteMarkers leaves the untitled one out.
        assertEquals(2, map.getMarkers().size());
        // At zoom 9 a degree is 16 times fewer dp (about 364), so the same view covers a region
        // wide enough for all four sites.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.69, 39.1), 9));
        App.idle();
        assertEquals(List.of("VRN-001 Центр", "VRN-002 Левый берег", "VRN-003 Северный", "VRN-004 Семилуки"), siteMarkers(map));
    }

    @Test
    public void searchFindsSitesAndAMarkerOrRowLeadsToTheSite() {
        SitesActivity screen = openSites();
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.item4).getActionView();
        // setQuery without submitting still filters the list, and this query matches just one
        // site.
        search.setQuery("плехановская", false);
        assertEquals(List.of("VRN-001 Центр"), rows(screen));
        GoogleMap map = map(screen);
        // The camera moves to the wide view so that every site, the left-bank one included, has a
        // marker.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.69, 39.1), 9));
        App.idle();
        Marker leftBank = null;
        // Found by title; leftBank stays null if no marker has that title.
        for (Marker m : map.getMarkers()) if ("VRN-002 Левый берег".equals(m.getTitle())) leftBank = m;
        // clickMarker calls the activity's marker listener directly, which narrows the list to
        // that site.
        map.clickMarker(leftBank);
        assertEquals(List.of("VRN-002 Левый берег"), rows(screen));
        // Tapping the only row opens that site's page.
        App.tap(((LinearLayout) screen.findViewById(R.id.linearLayoutForSitesDetails)).getChildAt(0));
        App.next(SiteActivity.class);
    }

    /**
     * Opens the site whose row the search puts first. The query must leave the wanted site at the
     * top, since only child 0 is tapped.
     */
    SiteActivity openSite(String query) {
        SitesActivity screen = openSites();
        SearchView search = (SearchView) ((Toolbar) screen.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.item4).getActionView();
        search.setQuery(query, false);
        App.tap(((LinearLayout) screen.findViewById(R.id.linearLayoutForSitesDetails)).getChildAt(0));
        return App.next(SiteActivity.class);
    }

    @Test
    public void theSitePageListsNetworkElementsTasksAndAlarms() {
        SiteActivity site = openSite("VRN-001");
        // Tasks and network elements load after the page opens, so the counts are polled rather
        // than checked once.
        App.waitFor(() -> EventsTest.count(site, R.id.linearLayoutSiteTasks, PlannedItem.class) == 3
                && EventsTest.count(site, R.id.linearLayoutSiteNE, NetworkElement.class) == 1);
        // Alarms load only after this button is tapped.
        App.tap(site.findViewById(R.id.buttonSiteShowAlarms));
        App.waitFor(() -> EventsTest.count(site, R.id.linearLayoutSiteActiveAlarms, AlarmInfo.class) == 1);
        // The site page's own map, read through the same private field name, holds one marker.
        assertEquals(1, ReflectionHelpers.<GoogleMap>getField(site, "mMap").getMarkers().size());
    }

    @Test
    public void eachNetworkElementFilterHidesItsKind() {
        // Added before the page opens, so it is among the site's network elements from the first
        // load.
        backend.addRow("networkElements").put("id", 305).put("siteId", 1001).put("name", "Шкаф VRN-001").put("cmdbStatus", "Actual");
        SiteActivity site = openSite("VRN-001");
        // With both filters in their starting state, two elements show.
        App.waitFor(() -> EventsTest.count(site, R.id.linearLayoutSiteNE, NetworkElement.class) == 2);
        ((CheckBox) site.findViewById(R.id.checkBoxShowActual)).setChecked(false);
        // Unchecking Actual alone raises the count from 2 to 3. The checkbox listener runs at
        // once, so no wait is needed.
        assertEquals(3, EventsTest.count(site, R.id.linearLayoutSiteNE, NetworkElement.class));
        ((CheckBox) site.findViewById(R.id.checkBoxShowParentOnly)).setChecked(false);
        // Clearing parent-only as well brings the count to 4.
        assertEquals(4, EventsTest.count(site, R.id.linearLayoutSiteNE, NetworkElement.class));
        ((CheckBox) site.findViewById(R.id.checkBoxShowActual)).setChecked(true);
        // Checking Actual again drops the count back to 3, so each box hides its own kind whatever
        // the other box's state.
        assertEquals(3, EventsTest.count(site, R.id.linearLayoutSiteNE, NetworkElement.class));
    }

    /**
     * Opens the event form on the first site and fills in the work group and employee, leaving the
     * title and the rest to the test.
     */
    SiteActivity openEventForm() {
        SiteActivity site = openSite("VRN-001");
        App.tapMenu(site, R.id.toolbar_actionbar, R.id.itemCreateEvent);
        android.widget.AutoCompleteTextView group = site.findViewById(R.id.spinnerWorkgroup1);
        group.setText("ФЛМ Воронеж");
        // setText alone fires no item click, so the group's listener is called by hand for the
        // first suggestion, as a user's pick would call it.
        group.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((android.widget.AutoCompleteTextView) site.findViewById(R.id.spinnerEmployee)).setText("Петров Пётр Петрович");
        return site;
    }

    @Test
    public void eventsMadeOfflineAreQueuedEachAsItWasMade() throws Exception {
        SiteActivity site = openEventForm();
        // The queue is static and outlives earlier tests, so it is emptied before counting.
        MapsActivity.NotTransferredObjects.clear();
        // With the backend unreachable, each send goes to the queue instead.
        BackendServer.reachable(false);
        for (String title : List.of("Первая", "Вторая")) {
            ((android.widget.EditText) site.findViewById(R.id.eventTitleEditText)).setText(title);
            int queued = MapsActivity.NotTransferredObjects.size();
            App.tap(site.findViewById(R.id.buttonCreateEvent));
            // Each tap must add exactly one entry to the queue.
            App.waitFor(() -> MapsActivity.NotTransferredObjects.size() == queued + 1);
            assertTrue("the form can be sent again", site.findViewById(R.id.buttonCreateEvent).isEnabled());
        }
        // Queue order is the order in which the events were made.
        assertEquals("Первая", ((EventCreateRestEntity) MapsActivity.NotTransferredObjects.get(0).getResult()).getDescription());
        assertEquals("Вторая", ((EventCreateRestEntity) MapsActivity.NotTransferredObjects.get(1).getResult()).getDescription());
    }

    @Test
    public void anEventCreatedAtTheSiteWithATripReachesTheBackendAndTheMainScreen() {
        SiteActivity site = openEventForm();
        ((android.widget.AutoCompleteTextView) site.findViewById(R.id.spinnerEmployee)).setText("");
        App.tap(site.findViewById(R.id.buttonCreateEvent));
        assertEquals("Не выбран сотрудник!", ShadowToast.getTextOfLatestToast());
        assertTrue(site.findViewById(R.id.buttonCreateEvent).isEnabled());
        ((android.widget.AutoCompleteTextView) site.findViewById(R.id.spinnerEmployee)).setText("Петров Пётр Петрович");
        ((android.widget.EditText) site.findViewById(R.id.eventTitleEditText)).setText("Проверка антенн");
        // The form is sent with the activity spinner's preselected entry, checked here so the test
        // fails if that default changes.
        assertEquals("Замена АКБ раз в год", ((Spinner) site.findViewById(R.id.spinnerEventActivity)).getSelectedItem());
        ((CheckBox) site.findViewById(R.id.checkBoxCreateSV)).setChecked(true);
        App.tap(site.findViewById(R.id.buttonCreateEvent));
        // A successful send finishes the site page.
        App.waitFor(site::isFinishing);
        List<com.fasterxml.jackson.databind.node.ObjectNode> created = backend.rows("events", "siteId", 1001);
        // The test takes the last of the site's backend events as the one just made.
        com.fasterxml.jackson.databind.node.ObjectNode event = created.get(created.size() - 1);
        assertEquals("Проверка антенн", event.get("description").asText());
        assertEquals(102, event.get("requestor").asInt());
        // The main screen's static list now starts with the visit whose first event is the new
        // one.
        assertEquals(event.get("id").asInt(), MapsActivity.siteVisitsWithEventsIncidentsRestEntity.get(0).getEvents().get(0).getId().intValue());
        // Closing the site page returns to the main screen.
        assertEquals(MapsActivity.class, App.next().getClass());
    }
}
