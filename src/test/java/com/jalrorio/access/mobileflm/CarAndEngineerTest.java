package com.jalrorio.access.mobileflm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CarAndEngineerTest {
    Backend backend;
    MapsActivity main;

    @Before
    public void start() throws Exception {
        backend = App.backend();
        App.installPlayMarket();
        // a fresh install has nothing in Realm, so the travel modes on screen come from the
        // backend's answer and no late answer resets a mode already picked
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(io.realm.Realm.class, "STORES")).clear();
        MainScreenTest.cacheVisit(backend, 9002, 9001);
        main = MainScreenTest.mainScreen();
    }

    /**
     * The index counts children of the visit list in on-screen order.
     */
    SiteVisitDetails openVisit(int index) {
        App.tap(((LinearLayout) main.findViewById(R.id.linearLayoutVisits)).getChildAt(index));
        return App.next(SiteVisitDetails.class);
    }

    CarChangeActivity openCarChange(SiteVisitDetails details) {
        App.tapMenu(details, R.id.toolbar_actionbar, R.id.itemCarChange);
        return App.next(CarChangeActivity.class);
    }

    static void chooseCompanyCar(CarChangeActivity screen) {
        Spinner modes = screen.findViewById(R.id.carActivity_travelMode_spinner);
        // Six spinner entries mean the backend's list of travel modes has arrived. Index 1 is then
        // selected, and App.idle runs the selection listener.
        App.waitFor(() -> modes.getCount() == 6);
        modes.setSelection(1);
        App.idle();
    }

    @Test
    public void changingTheTravelModeAndCarReachesTheBackendAndReopensTheDetails() {
        SiteVisitDetails details = openVisit(0);
        CarChangeActivity screen = openCarChange(details);
        chooseCompanyCar(screen);
        assertEquals("Личный автомобиль", ((TextView) screen.findViewById(R.id.carActivity_now_travelMode_text)).getText().toString());
        AutoCompleteTextView car = screen.findViewById(R.id.carActivity_vehicle_multiText);
        assertEquals(View.VISIBLE, car.getVisibility());
        // Three suggestions mean the backend's car list has filled the adapter.
        App.waitFor(() -> car.getAdapter() != null && car.getAdapter().getCount() == 3);
        // A registration number that matches no suggestion must be refused with a toast while the
        // screen stays open.
        car.setText("Х000ХХ36 Volga");
        App.tap(screen.findViewById(R.id.carActivity_change_button));
        assertEquals("a car that is not in the list is refused", "Выберите автомобиль!", ShadowToast.getTextOfLatestToast());
        car.setText("В456ОР36");
        App.tap(screen.findViewById(R.id.carActivity_change_button));
        // A successful change finishes both the car screen and the visit details. The backend row
        // for visit 9002 must then hold travel mode 1 and car 502, and a fresh details screen
        // opens with those values.
        App.waitFor(screen::isFinishing);
        assertTrue(details.isFinishing());
        assertEquals(1, backend.row("siteVisits", 9002).get("travelMode").asInt());
        assertEquals(502, backend.row("siteVisits", 9002).get("carId").asInt());
        App.next(SiteVisitDetails.class);
        assertEquals(1, SiteVisitDetails.siteVisit.getTravelMode());
        assertEquals("В456ОР36", SiteVisitDetails.siteVisit.getCar().getRegNumber());
    }

    @Test
    public void aSecondVisitListsTheCarsKeptInRealmBeforeTheNetworkAnswers() throws Exception {
        SiteVisitDetails details = openVisit(0);
        CarChangeActivity first = openCarChange(details);
        chooseCompanyCar(first);
        AutoCompleteTextView cars = first.findViewById(R.id.carActivity_vehicle_multiText);
        App.waitFor(() -> cars.getAdapter() != null && cars.getAdapter().getCount() == 3);
        first.finish();
        // With the backend unreachable, the second screen can list three cars only from what the
        // first screen kept in Realm.
        BackendServer.reachable(false);
        CarChangeActivity second = openCarChange(details);
        chooseCompanyCar(second);
        assertEquals(3, ((AutoCompleteTextView) second.findViewById(R.id.carActivity_vehicle_multiText)).getAdapter().getCount());
    }

    @Test
    public void leavingBeforeTheListsArriveIsQuiet() {
        SiteVisitDetails details = openVisit(0);
        App.tapMenu(details, R.id.toolbar_actionbar, R.id.itemCarChange);
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        synchronized (backend) { // the backend answers only once the screen has gone
            // The activity is created and torn down while this thread holds the backend's lock,
            // per the comment above. The test then idles for a second of wall time and passes if
            // nothing throws when the late answers arrive.
            Robolectric.buildActivity(CarChangeActivity.class, intent).setup().pause().stop().destroy();
        }
        long quiet = System.currentTimeMillis() + 1000;
        App.waitFor(() -> System.currentTimeMillis() > quiet);
    }

    @Test
    public void anEngineerOfTheVisitOpensWithTheBackendsCounters() {
        SiteVisitDetails details = openVisit(1);
        // Taps the second member of the visit's brigade list.
        App.tap(((LinearLayout) details.findViewById(R.id.linearLayoutBrigade)).getChildAt(1));
        EngineerActivity engineer = App.next(EngineerActivity.class);
        assertEquals("Иванов Иван Иванович", ((TextView) engineer.findViewById(R.id.textViewEngineer)).getText().toString());
        assertEquals("ФЛМ Воронеж", ((TextView) engineer.findViewById(R.id.textViewEngineerWorkgroup)).getText().toString());
        TextView tasks = engineer.findViewById(R.id.textViewEngineerCurrentTasks);
        // The task counter is filled asynchronously, so the test waits until it shows 6 before
        // checking the car name and speed text.
        App.waitFor(() -> tasks.getText().toString().equals("ЗАДАЧИ (6)"));
        assertEquals("Lada Largus", ((TextView) engineer.findViewById(R.id.textViewEngineerCurrentCar)).getText().toString());
        assertEquals("А123ВС36\n42 км/ч", ((TextView) engineer.findViewById(R.id.textViewEngineerCarCurrentSpeed)).getText().toString());
    }
}
