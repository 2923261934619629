/*
 * Tests of trip creation, the visit details screen, status transitions and closing visits. start
 * caches visits 9001 and 9002 before mainScreen unlocks, so the main screen lists both in that
 * order. select picks a spinner entry by text prefix, and buttons and press read and tap the
 * status buttons by label. Each failure path checks that the screen stays usable and that the
 * backend's own message is shown.
 */
package com.jalrorio.access.mobileflm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalrorio.access.mobileflm.elements.AlarmInfo;
import com.jalrorio.access.mobileflm.elements.PartOfBrigadeElement;
import com.jalrorio.access.mobileflm.elements.PlannedItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SiteVisitsTest {
    Backend backend;
    MapsActivity main;

    @Before
    public void start() throws Exception {
        backend = App.backend();
        App.installPlayMarket();
        MainScreenTest.locate();
        MapsActivity.NotTransferredObjects.clear();
        MainScreenTest.cacheVisit(backend, 9001, 9002);
        main = MainScreenTest.mainScreen();
    }

    /**
     * Selects the first entry whose text starts with the given text. App.idle lets the selection's
     * listeners run, and the region test depends on that to fill the car spinner.
     */
    static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().startsWith(text)) {
                spinner.setSelection(i);
                App.idle();
                return;
            }
        }
        // Failing loudly here separates a missing choice from a later wrong assertion.
        throw new AssertionError(text + " is not offered");
    }

    CreateSiteVisitActivity createForm() {
        App.tapMenu(main, R.id.toolbar_actionbar, R.id.itemCreateSiteVisit);
        return App.next(CreateSiteVisitActivity.class);
    }

    @Test
    public void aTripIsCreatedForASiteWithACarAndShowsOnTheMainScreen() {
        CreateSiteVisitActivity form = createForm();
        select(form.findViewById(R.id.spinnerSiteType), "VRN-003 Северный");
        select(form.findViewById(R.id.spinner), "UAZ Patriot");
        App.tap(form.findViewById(R.id.buttonCreateSiteVisit));
        App.waitFor(form::isFinishing);
        // The new trip is found by its site id, 1003, and is the first such row.
        ObjectNode created = backend.rows("siteVisits", "siteId", 1003).get(0);
        assertEquals(1, created.get("travelMode").asInt());
        assertEquals(502, created.get("carId").asInt());
        assertEquals("Hub", created.get("description").asText());
        // Three visits: the two cached ones plus the one just created.
        assertEquals(3, MapsActivity.siteVisitsWithEventsIncidentsRestEntity.size());
        assertEquals(MapsActivity.class, App.next().getClass());
    }

    @Test
    public void aTripTheBackendRefusesLeavesTheFormUsable() {
        CreateSiteVisitActivity form = createForm();
        select(form.findViewById(R.id.spinnerSiteType), "VRN-003 Северный");
        // The token expires only after the form is filled, so the create request itself is
        // refused.
        backend.expire(MapsActivity.token.getToken());
        App.tap(form.findViewById(R.id.buttonCreateSiteVisit));
        App.waitFor(() -> "Token expired".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the create button must be enabled again.
        assertTrue(form.findViewById(R.id.buttonCreateSiteVisit).isEnabled());
    }

    @Test
    public void aCompanyCarFromAnotherRegionIsPickedThroughThatRegion() {
        CreateSiteVisitActivity form = createForm();
        select(form.findViewById(R.id.spinnerSiteType), "VRN-003 Северный");
        // This travel mode reveals the region spinner. Picking a region fills the car spinner with
        // that region's car, and its carId, 503, is what gets sent.
        select(form.findViewById(R.id.spinnerTravelMode), "Автомобиль Альтаир другого региона");
        Spinner regions = form.findViewById(R.id.spinnerRegions);
        assertEquals(View.VISIBLE, regions.getVisibility());
        select(regions, "Липецкая область");
        Spinner cars = form.findViewById(R.id.spinner);
        assertEquals("Renault Duster Е789КХ48", cars.getSelectedItem());
        App.tap(form.findViewById(R.id.buttonCreateSiteVisit));
        App.waitFor(form::isFinishing);
        assertEquals(503, backend.rows("siteVisits", "siteId", 1003).get(0).get("carId").asInt());
    }

    SiteVisitDetails openVisit(int index) {
        // Rows follow cache order, so index 0 is visit 9001 and index 1 is visit 9002.
        App.tap(((LinearLayout) main.findViewById(R.id.linearLayoutVisits)).getChildAt(index));
        return App.next(SiteVisitDetails.class);
    }

    static List<String> buttons(SiteVisitDetails details) {
        LinearLayout layout = details.findViewById(R.id.linearLayoutVisitStatusButtons);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) labels.add(((Button) layout.getChildAt(i)).getText().toString());
        return labels;
    }

    static void press(SiteVisitDetails details, String label) {
        LinearLayout layout = details.findViewById(R.id.linearLayoutVisitStatusButtons);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (((Button) layout.getChildAt(i)).getText().toString().equals(label)) {
                App.tap(layout.getChildAt(i));
                return;
            }
        }
        throw new AssertionError(label + " is not offered");
    }

    @Test
    public void theDetailsShowTheVisitAndMoveItAlongAPermittedTransition() {
        SiteVisitDetails details = openVisit(0);
        assertEquals(2, EventsTest.count(details, R.id.linearLayoutBrigade, PartOfBrigadeElement.class));
        assertEquals(2, EventsTest.count(details, R.id.linearLayoutVisitTasks, PlannedItem.class));
        // From its seeded status, visit 9001 offers only one transition. Pressing it moves the
        // backend row and the static list to status 3, and the buttons change to the next two
        // transitions.
        assertEquals(List.of("Прибыл на место"), buttons(details));
        press(details, "Прибыл на место");
        App.waitFor(() -> buttons(details).equals(List.of("Работы завершены", "Закрыть поездку")));
        assertEquals(3, backend.row("siteVisits", 9001).get("status").asInt());
        assertEquals(3, MapsActivity.siteVisits.get(0).getStatus().getId().intValue());
        // Tapping a brigade member opens EngineerActivity.
        App.tap(((LinearLayout) details.findViewById(R.id.linearLayoutBrigade)).getChildAt(0));
        assertEquals(EngineerActivity.class, App.next().getClass());
    }

    @Test
    public void aTransitionTheBackendDoesNotPermitIsRefusedWithItsMessage() {
        // Only the backend row changes, so the app still offers the buttons for the old status.
        // The backend then refuses the move and its message is shown as a toast.
        backend.row("siteVisits", 9002).put("status", 3);
        SiteVisitDetails details = openVisit(1);
        press(details, "Выехать");
        App.waitFor(() -> "Переход поездки из статуса «На месте» в статус «В пути» запрещён".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, backend.row("siteVisits", 9002).get("status").asInt());
        // The refused move leaves both the backend status and the offered buttons unchanged.
        assertEquals(List.of("Выехать", "Отменить поездку"), buttons(details));
    }

    @Test
    public void closingAVisitOpensTheNextOpenOneAndTheLastReturnsToTheMap() {
        SiteVisitDetails details = openVisit(0);
        press(details, "Прибыл на место");
        App.waitFor(() -> buttons(details).contains("Закрыть поездку"));
        ((TextView) details.findViewById(R.id.editTextVisitComment)).setText("Авария устранена");
        press(details, "Закрыть поездку");
        CloseVisitActivity close = App.next(CloseVisitActivity.class);
        // The close button is tapped only after the single alarm row has loaded and the button is
        // enabled.
        App.waitFor(() -> EventsTest.count(close, R.id.linearLayoutForVisitAlarms, AlarmInfo.class) == 1
                && close.findViewById(R.id.buttonCloseVisit).isEnabled());
        App.tap(close.findViewById(R.id.buttonCloseVisit));
        App.waitFor(close::isFinishing);
        ObjectNode closed = backend.row("siteVisits", 9001);
        assertEquals(6, closed.get("status").asInt());
        assertEquals("Авария устранена", closed.get("comment").asText());
        // After 9001 is closed, the details of the next open visit, 9002, are opened
        // automatically.
        SiteVisitDetails nextVisit = App.next(SiteVisitDetails.class);
        assertEquals(9002, SiteVisitDetails.siteVisit.getId().intValue());

        // Cancelling also goes through the close screen. Once the last open visit is closed, the
        // details screen finishes and the map returns.
        press(nextVisit, "Отменить поездку");
        CloseVisitActivity last = App.next(CloseVisitActivity.class);
        App.waitFor(() -> last.findViewById(R.id.buttonCloseVisit).isEnabled());
        App.tap(last.findViewById(R.id.buttonCloseVisit));
        App.waitFor(last::isFinishing);
        assertTrue(nextVisit.isFinishing());
        assertEquals(MapsActivity.class, App.next().getClass());
    }
}
