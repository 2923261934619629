/*
 * Drives the event status forms end to end. openEvent goes from the main screen's menu through the
 * events list to one event, and next checks that the change button's label names the offered
 * status before tapping it. save taps the form's save item and waits for the form to finish. It
 * then checks the new status both in the static EventActivity.currentEvent and in the backend's
 * events row, so every test sees both sides agree.
 */
package com.jalrorio.access.mobileflm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backend.Backend;

/** Assign, start and close each reach the backend and return the changed event. */
@RunWith(RobolectricTestRunner.class)
public class EventStatusTest {
    Backend backend;
    MapsActivity main;

    @Before
    public void start() throws Exception {
        backend = App.backend();
        App.installPlayMarket();
        main = MainScreenTest.mainScreen();
    }

    EventActivity openEvent(int id) {
        App.tapMenu(main, R.id.toolbar_actionbar, R.id.itemEvents);
        App.next(EventsActivity.class);
        App.waitFor(() -> EventsActivity.RL.findViewById(id) != null);
        App.tap(EventsActivity.RL.findViewById(id));
        EventActivity event = App.next(EventActivity.class);
        // Both the visible change button and the static mMenu are awaited, because the tests tap
        // the button or call into mMenu right after.
        App.waitFor(() -> event.findViewById(R.id.eventChangeStatus).getVisibility() == View.VISIBLE && EventActivity.mMenu != null);
        return event;
    }

    /** Taps the button that offers the next status: the form for it. */
    ChangeEventStatus next(EventActivity event, String status) {
        Button change = event.findViewById(R.id.eventChangeStatus);
        assertEquals(status, change.getText().toString());
        App.tap(change);
        return App.next(ChangeEventStatus.class);
    }

    void save(ChangeEventStatus form, EventActivity event, int expected) {
        App.tapMenu(form, R.id.toolbar_actionbar, R.id.itemSaveEventStatus);
        App.waitFor(form::isFinishing);
        // The form must have finished before its result is passed back to the event screen; only
        // then is currentEvent read.
        App.returnResult(form, event);
        assertEquals(expected, EventActivity.currentEvent.getStatus().intValue());
        assertEquals(expected, backend.row("events", EventActivity.currentEvent.getId().intValue()).get("status").asInt());
    }

    @Test
    public void assignSetsGroupExecutorAndActivity() {
        EventActivity event = openEvent(7003);
        ChangeEventStatus form = next(event, "Назначена");
        Spinner executor = form.findViewById(R.id.spinnerEventExecutor);
        // The executor spinner fills asynchronously; two entries must be present before index 1
        // can be chosen, which the backend then records as executor 102.
        App.waitFor(() -> executor.getCount() == 2);
        executor.setSelection(1);
        save(form, event, 2);
        ObjectNode atBackend = backend.row("events", 7003);
        assertEquals(10, atBackend.get("executorGroup").asInt());
        assertEquals(102, atBackend.get("executor").asInt());
        assertEquals(11, atBackend.get("activity").asInt());
        assertEquals("Задача: Назначена", event.getSupportActionBar().getTitle().toString());
        // The status history on the event screen should settle at exactly one StatusInfo row after
        // the change.
        App.waitFor(() -> EventsTest.count(event, R.id.linearLayoutEventStatuses, com.jalrorio.access.mobileflm.elements.StatusInfo.class) == 1);
    }

    @Test
    public void startSetsTheActualStartTime() {
        EventActivity event = openEvent(7001);
        save(next(event, "В работе"), event, 3);
        // actualStartTime must be within a minute of the test's clock, so it is set when the form
        // is saved.
        assertTrue(Math.abs(backend.row("events", 7001).get("actualStartTime").asLong() - System.currentTimeMillis()) < 60000);
        assertEquals("В работе", ((Button) event.findViewById(R.id.eventCurrentStatus)).getText().toString());
    }

    @Test
    public void closeSetsTheClosureTypeAndFinishTime() {
        EventActivity event = openEvent(7002);
        ChangeEventStatus form = next(event, "Закрыта");
        Spinner closure = form.findViewById(R.id.spinnerEventClosureType);
        // The closure type spinner is visible on the close form; its entry at index 1 is stored as
        // text on both the backend and the local event.
        assertEquals(View.VISIBLE, closure.getVisibility());
        closure.setSelection(1);
        save(form, event, 5);
        assertEquals("Выполнено частично", backend.row("events", 7002).get("closureType").asText());
        assertEquals("Выполнено частично", EventActivity.currentEvent.getClosureType());
    }

    @Test
    public void aRefusedTransitionShowsTheBackendsMessageAndChangesNothing() {
        EventActivity event = openEvent(7001);
        // The menu item id is the position of the status name in the screen's private statusNames
        // array, read by reflection, so this opens the form for that status without the change
        // button.
        EventActivity.mMenu.performIdentifierAction(Arrays.asList(
                ((String[]) org.robolectric.util.ReflectionHelpers.getField(event, "statusNames"))).indexOf("Отменена"), 0);
        App.idle();
        ChangeEventStatus form = App.next(ChangeEventStatus.class);
        App.tapMenu(form, R.id.toolbar_actionbar, R.id.itemSaveEventStatus);
        TextView info = form.findViewById(R.id.textViewEventChangeInfo);
        // The refusal text arrives asynchronously; the form then stays open and the backend row
        // keeps status 2.
        App.waitFor(() -> info.getText().length() > 0);
        assertEquals("Переход задачи из статуса «Назначена» в статус «Отменена» запрещён", info.getText().toString());
        assertFalse(form.isFinishing());
        assertEquals(2, backend.row("events", 7001).get("status").asInt());
    }
}
