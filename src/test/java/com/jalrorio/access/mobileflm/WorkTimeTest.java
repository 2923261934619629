/*
 * Tests the work-time screen, opened from the main screen's menu once the backend is set up, whose
 * list holds one row per entry of the user's. One test matches the list to the activity's static
 * entry list and checks that the calendar dialog marks each entry's day. The other picks two days
 * in that dialog, copies an entry onto them and checks the two new backend rows. calendar()
 * reaches the Caldroid fragment inside the dialog, and day() turns a Date into the key Caldroid
 * uses for a day.
 */
package com.jalrorio.access.mobileflm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jalrorio.access.mobileflm.dialogs.CalendarDialogFragment;
import com.jalrorio.access.mobileflm.elements.WTREntry;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;

import backend.Backend;
import hirondelle.date4j.DateTime;

@RunWith(RobolectricTestRunner.class)
public class WorkTimeTest {
    Backend backend;
    WTRActivity screen;

    @Before
    public void start() throws Exception {
        backend = App.backend();
        App.installPlayMarket();
        MapsActivity main = MainScreenTest.mainScreen();
        App.tapMenu(main, R.id.toolbar_actionbar, R.id.itemWTR);
        screen = App.next(WTRActivity.class);
        // The three entries arrive asynchronously, so tests start only once all three rows are
        // shown.
        App.waitFor(() -> entries().getChildCount() == 3);
    }

    LinearLayout entries() {
        return screen.findViewById(R.id.linearLayoutWTREntries);
    }

    @Test
    public void theListShowsTheUsersEntriesAndTheCalendarMarksTheirDays() {
        // The activity keeps its entries in a static list, which matches the three rows.
        assertEquals(3, WTRActivity.wtrEntryRestEntityList.size());
        assertEquals(1101, ((WTREntry) entries().getChildAt(0)).getWtrEntryRestEntity().getId().intValue());
        // Tapping an entry's button opens the calendar dialog that calendar() looks up.
        App.tap(((WTREntry) entries().getChildAt(0)).button);
        CaldroidFragment calendar = calendar();
        for (com.jalrorio.access.mobileflm.entities.WTREntryRestEntity entry : WTRActivity.wtrEntryRestEntityList) {
            // Each entry's start day has a background set, which is how the calendar marks it.
            assertTrue(calendar.getBackgroundForDateTimeMap().containsKey(day(entry.getFromDate())));
        }
    }

    /**
     * Finds the dialog by its tag and the Caldroid fragment by its container inside it, so the
     * dialog must be open first.
     */
    CaldroidFragment calendar() {
        CalendarDialogFragment dialog = (CalendarDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("calendar");
        return (CaldroidFragment) dialog.getChildFragmentManager().findFragmentById(R.id.linearLayoutDialogCalendar);
    }

    /**
     * Turns a Date into a date4j DateTime at local midnight, so any moment during a local day
     * gives the same key; the lookup in the first test depends on this.
     */
    static DateTime day(Date date) {
        LocalDate d = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return new DateTime(d.getYear(), d.getMonthValue(), d.getDayOfMonth(), 0, 0, 0, 0);
    }

    @Test
    public void anEntryCopiedOntoTwoPickedDaysShowsOnThoseDays() {
        WTREntry source = (WTREntry) entries().getChildAt(0);
        App.tap(source.button);
        CaldroidFragment calendar = calendar();
        LocalDate today = LocalDate.now();
        // Tomorrow and the day after, each at local start of day, as a picked day would be.
        Date first = Date.from(today.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
        Date second = Date.from(today.plusDays(2).atStartOfDay(ZoneId.systemDefault()).toInstant());
        // The Caldroid listener is called directly in place of taps on the two days.
        calendar.getCaldroidListener().onSelectDate(first, null);
        calendar.getCaldroidListener().onSelectDate(second, null);
        CalendarDialogFragment dialog = (CalendarDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("calendar");
        App.tap(dialog.getView().findViewById(R.id.buttonCopy));
        // Three entries plus one copy per picked day makes five.
        App.waitFor(() -> entries().getChildCount() == 5);

        // The source entry's start, read back from the backend as epoch milliseconds and placed in
        // the local zone.
        ZonedDateTime from = Instant.ofEpochMilli(backend.row("wtrEntries", 1101).get("fromDate").asLong()).atZone(ZoneId.systemDefault());
        List<ObjectNode> all = backend.rows("wtrEntries", "employee", 101);
        assertEquals(5, all.size());
        for (int i = 0; i < 2; i++) {
            // The test takes rows 3 and 4 as the copies, after the three original entries.
            ObjectNode copy = all.get(3 + i);
            ZonedDateTime copied = Instant.ofEpochMilli(copy.get("fromDate").asLong()).atZone(ZoneId.systemDefault());
            // A copy keeps the source's time of day.
            assertEquals(from.toLocalTime(), copied.toLocalTime());
            // Either copy may land on either picked day.
            assertTrue(copied.toLocalDate().equals(today.plusDays(1)) || copied.toLocalDate().equals(today.plusDays(2)));
        }
        // The two copies differ, so the same day was not used twice.
        assertTrue(!all.get(3).get("fromDate").equals(all.get(4).get("fromDate")));
    }
}
