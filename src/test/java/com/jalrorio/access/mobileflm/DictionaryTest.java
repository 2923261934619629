/*
 * Checks that the dictionary download fills the local dictionary.db, and how it behaves on an
 * error answer, on an empty workgroups cache while offline, and on a first run. Each test logs in
 * and sends the "GetSites" push through getSites. It then polls with App.waitFor until filled
 * finds every table in TABLES holding as many rows as the matching array in the JSON seed file.
 * rows opens and closes the database on every call, so it can be polled while the app is writing.
 */
package com.jalrorio.access.mobileflm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    /** dictionary.db table to the seed table it is filled from. */
    static final Map<String, String> TABLES = new LinkedHashMap<>();

    static {
        // A LinkedHashMap keeps these pairs in this order, so filled checks the tables in this
        // order and returns at the first mismatch.
        String[][] pairs = {{"Cars", "cars"}, {"TransitionsList", "incidentTransitions"}, {"CauseClasses", "causeClasses"},
                {"SolutionClasses", "solutionClasses"}, {"SiteVisitTransitionList", "siteVisitTransitions"},
                {"IncidentStatuses", "incidentStatuses"}, {"LogCauseClasses", "logCauseClasses"}, {"EventStatuses", "eventStatuses"},
                {"EventTransitionsList", "eventTransitions"}, {"EventTaskClasses", "taskClasses"}, {"IncidentImpacts", "impacts"},
                {"SiteVisitStatuses", "siteVisitStatuses"}, {"ActivityTypes", "activityTypes"}, {"Activities", "activities"},
                {"ActivitiyTypes2UnitFunction", "activityTypes2UnitFunction"}, {"Regions", "regions"}, {"SitesFastCreate", "sites"},
                {"DelayReasons", "delayReasons"}, {"Workgroups", "workgroups"}, {"Employees", "employees"}, {"EventClosureTypes", "closureTypes"}};
        for (String[] pair : pairs) TABLES.put(pair[0], pair[1]);
    }

    Backend backend;
    JsonNode seed;

    @Before
    public void start() throws Exception {
        backend = App.backend();
        App.installPlayMarket();
        // filled compares the table sizes with the arrays in this JSON, so a test passes only when
        // the app stored exactly the seeded number of rows.
        seed = new ObjectMapper().readTree(new File(System.getProperty("backend.seed")));
    }

    static int rows(String table) {
        // count(*) always yields exactly one row, so moveToFirst needs no check; a missing table
        // makes rawQuery throw rather than return zero, so a call also proves that the table
        // exists.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /** The "GetSites" push: the dictionary screen opens and downloads every dictionary. */
    static GetCauseClasses getSites() throws InterruptedException {
        App.push(Collections.singletonMap("action", "GetSites"), null);
        return App.next(GetCauseClasses.class);
    }

    boolean filled() {
        for (Map.Entry<String, String> table : TABLES.entrySet()) {
            // Example: Employees must hold as many rows as the seed's "employees" array has
            // elements; one short table makes the whole check false.
            if (rows(table.getKey()) != seed.get(table.getValue()).size()) return false;
        }
        return true;
    }

    @Test
    public void theGetSitesPushFillsEveryDictionaryFromTheBackend() throws Exception {
        LoginTest.logInAsIvanov();
        getSites();
        // The download runs in the background after the push, hence the polling; the query below
        // then expects two visible DelayReasons rows for customer 2.
        App.waitFor(this::filled);
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        try (Cursor c = db.rawQuery("select nameLocal from DelayReasons where isVisible=1 and customerId=2 order by id", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Нет доступа на объект", c.getString(0));
        }
        db.close();
        // peekNextStartedActivity leaves the started intent queued, so getNextStartedActivity
        // below still returns it.
        App.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // the memberships are stored right after the employees, before the token refresh against
        // auth/{token}, which opened the PIN screen with the token
        assertEquals(3, rows("Employees2Workgroups"));
        Intent pin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PINActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals(LoginTest.savedToken().getToken(), ((com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity)
                pin.getSerializableExtra("token")).getToken());
    }

    @Test
    public void anErrorAnswerLeavesTheTablesAsTheyWere() throws Exception {
        LoginTest.logInAsIvanov();
        getSites();
        // the first download has ended once its token refresh has opened the PIN screen
        App.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        // With the saved token expired, the second download gets an error answer; once its screen
        // finishes, filled must still match the seed, so no table was emptied or partly rewritten.
        backend.expire(LoginTest.savedToken().getToken());
        GetCauseClasses screen = getSites();
        App.waitFor(screen::isFinishing);
        assertTrue(filled());
    }

    @Test
    public void offlineAnUnreadableWorkgroupsCacheIsPassedOver() throws Exception {
        LoginTest.logInAsIvanov();
        // An empty workgroups.txt and a null static GetCauseClasses.Workgroups leave the screen
        // with neither an in-memory copy nor a readable file while the backend is unreachable.
        RuntimeEnvironment.getApplication().openFileOutput("workgroups.txt", Context.MODE_PRIVATE).close();
        GetCauseClasses.Workgroups = null;
        BackendServer.reachable(false);
        getSites();
        // Two seconds of wall time let the background work run; the test passes as long as nothing
        // thrown reaches it in that window.
        long settled = System.currentTimeMillis() + 2000;
        App.waitFor(() -> System.currentTimeMillis() > settled);
    }

    @Test
    public void theFirstRunCopyGivesTheScreensTheirTables() {
        App.boot();
        // Without a login or a download every table must already exist and be empty, and
        // getAllStatuses(0) must return an empty array.
        for (String table : TABLES.keySet()) assertEquals(table, 0, rows(table));
        assertEquals(0, IncidentsActivity.getAllStatuses(0).length);
    }
}
