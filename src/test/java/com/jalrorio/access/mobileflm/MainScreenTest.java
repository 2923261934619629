/*
 * Tests of PIN setup and unlocking and of the main map screen, plus helpers the other test classes
 * reuse. locate grants the location permission and fakes a GPS fix. enter taps digit buttons by
 * resource name, and unlock runs the set, confirm and unlock sequence. mainScreen adds the
 * dictionary download before unlocking, and cacheVisit writes backend visits into the
 * siteVisitsWithObjects.txt cache. start clears the static MapsActivity.NotTransferredObjects
 * queue, because its contents would otherwise survive from one test to the next.
 */
package com.jalrorio.access.mobileflm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrorio.access.mobileflm.elements.ObjectToSend;
import com.jalrorio.access.mobileflm.elements.VisitElement;
import com.jalrorio.access.mobileflm.entities.CommentRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitWithEventsIncidentsRestEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    Backend backend;
    Application app;

    @Before
    public void start() throws Exception {
        backend = App.backend();
        App.installPlayMarket();
        app = RuntimeEnvironment.getApplication();
        locate();
        MapsActivity.NotTransferredObjects.clear();
    }

    /** The device knows where it is: in Voronezh, near the seeded sites. */
    static void locate() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the last known location is set, so the app's location
        // read is not refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.67);
        here.setLongitude(39.2);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    static void enter(Activity pin, String digits) {
        for (char digit : digits.toCharArray()) {
            // Each character is turned into a button resource name: "12" taps button1 and then
            // button2.
            App.tap(pin.findViewById(pin.getResources().getIdentifier("button" + digit, "id", pin.getPackageName())));
        }
    }

    /** Logs in, sets the PIN 12 and unlocks with it: the main screen. */
    static MapsActivity unlock() {
        return unlock(LoginTest.logInAsIvanov());
    }

    /**
     * Logs in; the GetSites push downloads the dictionaries and opens the PIN screen again, where
     * the PIN 12 is set and unlocks the main screen.
     */
    static MapsActivity mainScreen() throws Exception {
        LoginTest.logInAsIvanov();
        GetCauseClasses dictionaries = DictionaryTest.getSites();
        // The dictionary screen must finish before the PIN screen is started again, so the two
        // waits run in this order.
        App.waitFor(dictionaries::isFinishing);
        App.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return unlock(App.next(PINActivity.class));
    }

    /**
     * Three rounds: the first code plus exit sets the PIN, the second plus exit confirms it, and
     * the third entry unlocks without tapping exit.
     */
    static MapsActivity unlock(PINActivity pin) {
        enter(pin, "12");
        App.tap(pin.findViewById(R.id.buttonExit));
        enter(pin, "12");
        App.tap(pin.findViewById(R.id.buttonExit));
        enter(pin, "12");
        return App.next(MapsActivity.class);
    }

    /** The visit as the backend holds it, written to the cache that every screen writes. */
    static void cacheVisit(Backend backend, long... visitIds) throws Exception {
        // Each visit's backend JSON is mapped by Jackson into the entity. The whole list is then
        // serialized as one ArrayList, so readers must cast the object they read back to a list.
        // With no ids, an empty list is written.
        ObjectMapper mapper = new ObjectMapper();
        ArrayList<SiteVisitWithEventsIncidentsRestEntity> visits = new ArrayList<>();
        for (long visitId : visitIds) {
            visits.add(mapper.readValue(backend.visitWithObjects(visitId).toString(), SiteVisitWithEventsIncidentsRestEntity.class));
        }
        try (ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication()
                .openFileOutput("siteVisitsWithObjects.txt", Context.MODE_PRIVATE))) {
            out.writeObject(visits);
        }
    }

    @Test
    public void aPinIsSetConfirmedAndThenUnlocksTheMainScreen() {
        PINActivity pin = LoginTest.logInAsIvanov();
        enter(pin, "1");
        App.tap(pin.findViewById(R.id.buttonExit));
        // After a single digit, exit stays disabled, so a one-digit code cannot be submitted; the
        // second digit enables it.
        assertFalse("one digit is too short a code", pin.findViewById(R.id.buttonExit).isEnabled());
        enter(pin, "2");
        assertTrue(pin.findViewById(R.id.buttonExit).isEnabled());
        App.tap(pin.findViewById(R.id.buttonExit));
        enter(pin, "12");
        App.tap(pin.findViewById(R.id.buttonExit));
        enter(pin, "12");
        App.next(MapsActivity.class);
        assertEquals("ivanov", MapsActivity.token.getUser().getLogin());
        // The PIN is stored as plain text under the "PIN" key in the package-named preferences.
        assertEquals("12", app.getSharedPreferences("com.jalrorio.access.mobileflm", Context.MODE_PRIVATE).getString("PIN", null));
        // The fix from locate() must reach the static MapsActivity.myLocation.
        assertEquals(51.67, MapsActivity.myLocation.getLatitude(), 1e-9);
    }

    @Test
    public void aWrongPinIsRefused() {
        unlock();
        // A second boot with a saved token and PIN goes straight to the PIN screen.
        App.boot();
        PINActivity pin = App.next(PINActivity.class);
        enter(pin, "34");
        assertEquals("Неверный PIN-код!", ((TextView) pin.findViewById(R.id.statusview)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        enter(pin, "12");
        // Entering the correct code immediately after a wrong one must still start nothing.
        assertNull("the keypad stays locked for a moment", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theMainScreenShowsTheCachedVisitsAndOpensOne() throws Exception {
        cacheVisit(backend, 9001);
        MapsActivity main = unlock();
        LinearLayout visits = main.findViewById(R.id.linearLayoutVisits);
        // One cached visit gives exactly one row, showing its site name and incident count.
        assertEquals(1, visits.getChildCount());
        VisitElement visit = (VisitElement) visits.getChildAt(0);
        assertEquals("VRN-001 Центр", visit.getSitename());
        assertEquals("1", visit.getIncidentsCounter());
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.linearLayoutEngineers)).getChildCount());
        // The check is at least one marker, since markers other than the visit's may be on the
        // map.
        assertTrue(MapsActivity.map.getMarkers().size() >= 1);
        App.tap(visit);
        SiteVisitDetails details = App.next(SiteVisitDetails.class);
        assertEquals(9001, SiteVisitDetails.siteVisit.getId().intValue());
    }

    @Test
    public void aQueuedRequestIsSentOnResumeAndLeavesTheQueue() throws Exception {
        // The queued entry is built by hand: the comment as payload, the endpoint for incident
        // 5001, and the current time.
        CommentRestEntity comment = new CommentRestEntity();
        comment.setCommentText("Отправлено из очереди");
        ObjectToSend queued = new ObjectToSend();
        queued.setResult(comment);
        queued.setTs(System.currentTimeMillis());
        queued.setUrl(new URL("https://portal.example/service-portal/android-rest/incident/5001/comments/add"));
        MapsActivity.NotTransferredObjects.add(queued);
        unlock();
        // Unlocking resumes the main screen, which sends the queue and empties it once the request
        // is delivered.
        App.waitFor(() -> MapsActivity.NotTransferredObjects.isEmpty());
        // The sent comment is expected as the third comment row stored for incident 5001.
        assertEquals("Отправлено из очереди", backend.rows("incidentComments", "incidentId", 5001).get(2).get("commentText").asText());
    }
}
