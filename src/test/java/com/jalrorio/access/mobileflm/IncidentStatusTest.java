/*
 * Exercises each incident status change form against the test backend. openIncident goes from the
 * main screen menu to the incidents list, picks a tab and taps an incident. changeForm waits until
 * the change button offers the given status, then opens that form. save taps button12, waits for
 * the form to finish, passes its result back to the incident screen and checks the static
 * IncidentActivity.incident status. The backend rows are then read to prove the change, or its
 * absence, on the server side.
 */
package com.jalrorio.access.mobileflm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.Backend;

/** Each status change form reaches the backend and comes back changed. */
@RunWith(RobolectricTestRunner.class)
public class IncidentStatusTest {
    Backend backend;
    MapsActivity main;

    @Before
    public void start() throws Exception {
        backend = App.backend();
        App.installPlayMarket();
        MainScreenTest.cacheVisit(backend, 9001);
        main = MainScreenTest.mainScreen();
    }

    IncidentActivity openIncident(int tab, int id) {
        App.tapMenu(main, R.id.toolbar_actionbar, R.id.itemIncidents);
        App.next(IncidentsActivity.class);
        IncidentsActivity.viewPager.setCurrentItem(tab);
        // The chosen tab loads asynchronously, so the row is awaited before it is tapped.
        App.waitFor(() -> IncidentsActivity.RL.findViewById(id) != null);
        App.tap(IncidentsActivity.RL.findViewById(id));
        return App.next(IncidentActivity.class);
    }

    /** Taps the change button, which offers the next status: the form for that status. */
    ChangeIncidentStatus changeForm(IncidentActivity incident, String status) {
        Button change = incident.findViewById(R.id.incidentChangeStatus);
        // The label is set only after the incident loads, so it is polled rather than read once.
        App.waitFor(() -> change.getText().toString().equals(status));
        App.tap(change);
        return App.next(ChangeIncidentStatus.class);
    }

    void save(ChangeIncidentStatus form, IncidentActivity incident, int expectedStatus) {
        App.tap(form.findViewById(R.id.button12));
        App.waitFor(form::isFinishing);
        App.returnResult(form, incident);
        assertEquals(expectedStatus, IncidentActivity.incident.getStatus().intValue());
    }

    int statusAtBackend(int id) {
        return backend.row("incidents", id).get("status").asInt();
    }

    @Test
    public void assignSetsGroupExecutorAndLogCause() {
        IncidentActivity incident = openIncident(0, 5003);
        ChangeIncidentStatus form = changeForm(incident, "Назначен");
        // The assign form comes prefilled with workgroup and executor; the text typed into
        // editText12 becomes the first incidentLogs entry, and the executor is stored as 101.
        assertEquals("ФЛМ Воронеж", ((AutoCompleteTextView) form.findViewById(R.id.autoCompleteTextView5)).getText().toString());
        assertEquals("Иванов Иван Иванович", ((AutoCompleteTextView) form.findViewById(R.id.autoCompleteTextView6)).getText().toString());
        ((EditText) form.findViewById(R.id.editText12)).setText("Беру");
        save(form, incident, 2);
        ObjectNode atBackend = backend.row("incidents", 5003);
        assertEquals(2, atBackend.get("status").asInt());
        assertEquals(101, atBackend.get("executor").asInt());
        assertEquals("Беру", backend.rows("incidentLogs", "incidentId", 5003).get(0).get("commentText").asText());
    }

    @Test
    public void assignKeepsTheChosenExecutorOverAPauseAndNeedsAWorkgroup() {
        IncidentActivity incident = openIncident(0, 5003);
        ChangeIncidentStatus form = changeForm(incident, "Назначен");
        AutoCompleteTextView workgroup = form.findViewById(R.id.autoCompleteTextView5);
        AutoCompleteTextView executor = form.findViewById(R.id.autoCompleteTextView6);
        executor.setText("Петров Пётр Петрович");
        // A pause and resume must not reset the executor typed by hand.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(form);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(form);
        assertEquals("Петров Пётр Петрович", executor.getText().toString());
        // With the workgroup emptied, saving shows a toast and leaves the form open; once it is
        // refilled, the chosen executor is stored as 102.
        workgroup.setText("");
        App.tap(form.findViewById(R.id.button12));
        assertEquals("Поле рабочей группы должно быть заполнено!", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        workgroup.setText("ФЛМ Воронеж");
        executor.setText("Петров Пётр Петрович");
        save(form, incident, 2);
        assertEquals(102, backend.row("incidents", 5003).get("executor").asInt());
    }

    @Test
    public void inWorkTakesTheIncident() {
        IncidentActivity incident = openIncident(0, 5001);
        save(changeForm(incident, "В работе"), incident, 3);
        assertEquals(3, statusAtBackend(5001));
        // The change also reaches the first incident of the first visit in MapsActivity's static
        // list.
        assertEquals(3, MapsActivity.siteVisitsWithEventsIncidentsRestEntity.get(0).getIncidents().get(0).getStatus().intValue());
    }

    @Test
    public void resolveSendsClassesTextsFixDateAndDelayReason() {
        IncidentActivity incident = openIncident(0, 5002);
        ChangeIncidentStatus form = changeForm(incident, "Решен");
        Spinner delay = form.findViewById(R.id.spinnerDelayReason);
        assertEquals(android.view.View.VISIBLE, delay.getVisibility());
        ((AutoCompleteTextView) form.findViewById(R.id.autoCompleteTextView8)).setText("Пропадание питания");
        ((AutoCompleteTextView) form.findViewById(R.id.autoCompleteTextView7)).setText("Восстановление питания");
        ((EditText) form.findViewById(R.id.editTextCauseText)).setText("Авария на подстанции");
        ((EditText) form.findViewById(R.id.editTextSolutionText)).setText("Подключён генератор");
        // With radioButton6 chosen, the fix date sent is within a minute of now; delay reason
        // index 0 arrives at the backend as 1, and both class names are stored as class id 2.
        App.tap(form.findViewById(R.id.radioButton6));
        delay.setSelection(0);
        save(form, incident, 7);
        ObjectNode atBackend = backend.row("incidents", 5002);
        assertEquals(2, atBackend.get("incidentCauseclass").asInt());
        assertEquals(2, atBackend.get("incidentSolutionclass").asInt());
        assertEquals("Подключён генератор", atBackend.get("solution").asText());
        assertEquals(1, atBackend.get("delayReason").asInt());
        assertTrue(Math.abs(atBackend.get("fixDate").asLong() - System.currentTimeMillis()) < 60000);
    }

    @Test
    public void resolveTakesTheFixDateFromTheAlarmsCancelTime() {
        IncidentActivity incident = openIncident(0, 5001);
        // The incident is first taken into work, so that the change button then offers the resolve
        // status.
        save(changeForm(incident, "В работе"), incident, 3);
        ChangeIncidentStatus form = changeForm(incident, "Решен");
        App.tap(form.findViewById(R.id.radioButton7));
        EditText fixDate = form.findViewById(R.id.editText13);
        // Example: the expected text is alarm 402's cancelTs formatted as dd/MM/yyyy HH:mm:ss in
        // the default time zone; radioButton7 must fill editText13 with exactly that string.
        long cancel = backend.row("alarms", 402).get("cancelTs").asLong();
        String expected = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new java.util.Date(cancel));
        App.waitFor(() -> fixDate.getText().toString().equals(expected));
    }

    @Test
    public void closeClosesTheResolvedIncident() {
        // 5006 is opened from tab 2 and closed to status 9 with no extra input.
        IncidentActivity incident = openIncident(2, 5006);
        save(changeForm(incident, "Закрыт"), incident, 9);
        assertEquals(9, statusAtBackend(5006));
    }

    @Test
    public void aTransitionTheBackendRefusesShowsItsMessageAndChangesNothing() {
        IncidentActivity incident = openIncident(0, 5001);
        // The enabled change button shows that the incident has loaded before the static mMenu is
        // used; the menu item id is the position of the status name in
        // IncidentActivity.statusNames.
        App.waitFor(() -> incident.findViewById(R.id.incidentChangeStatus).isEnabled());
        IncidentActivity.mMenu.performIdentifierAction(Arrays.asList(IncidentActivity.statusNames).indexOf("Закрыт"), 0);
        App.idle();
        ChangeIncidentStatus form = App.next(ChangeIncidentStatus.class);
        App.tap(form.findViewById(R.id.button12));
        TextView info = form.findViewById(R.id.textView7);
        // The refusal arrives asynchronously in textView7; the form stays open and the backend
        // keeps status 2.
        App.waitFor(() -> info.getText().toString().contains("запрещён"));
        assertEquals("Переход инцидента из статуса «Назначен» в статус «Закрыт» запрещён", info.getText().toString());
        assertFalse(form.isFinishing());
        assertEquals(2, statusAtBackend(5001));
    }

    @Test
    public void resolveWithoutASolutionClassIsStoppedByTheForm() {
        IncidentActivity incident = openIncident(0, 5002);
        ChangeIncidentStatus form = changeForm(incident, "Решен");
        ((AutoCompleteTextView) form.findViewById(R.id.autoCompleteTextView8)).setText("Пропадание питания");
        App.tap(form.findViewById(R.id.button12));
        // With only the cause class filled, the form refuses with a toast, and the backend keeps
        // status 3.
        assertEquals("Поля причины и решения должны быть заполнены!", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(3, statusAtBackend(5002));
    }
}
