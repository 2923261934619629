/*
 * Dialog that holds a Caldroid calendar, colors each day that has an entry in
 * WTRActivity.wtrEntryRestEntityList by that entry's status, and lets the user toggle more days
 * into a selection. newInstance must set the month, year and first weekday, because onCreateView
 * reads them when it builds the calendar's arguments. Selected days are kept as epoch milliseconds
 * in selectedDates. The copy button replaces WTRActivity.arrayListDates with them and dismisses
 * the dialog. On any dismissal the hosting activity is told, if it implements OnDismissListener.
 */
package com.jalrorio.access.mobileflm.dialogs;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrorio.access.mobileflm.R;
import com.jalrorio.access.mobileflm.WTRActivity;
import com.jalrorio.access.mobileflm.entities.WTREntryRestEntity;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.Date;
import java.util.HashSet;

/**
 * Dialog fragment for showing Calendar with methods for choosing dates
 */
public class CalendarDialogFragment extends DialogFragment {
    public int currentYear;
    public int currentMonth;
    public int startDayOfWeek = 0;

    /**
     * A set, so tapping a day twice takes it back out; each key is the millisecond time of the
     * Date Caldroid reports.
     */
    public HashSet<Long> selectedDates = new HashSet<>();

    CaldroidFragment calendarFragment;

    public static CalendarDialogFragment newInstance(int currentMonth, int currentYear, int startDayOfWeek) {
        CalendarDialogFragment fragment = new CalendarDialogFragment();
        fragment.currentYear = currentYear;
        fragment.currentMonth = currentMonth;
        fragment.startDayOfWeek = startDayOfWeek;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View dialogView = inflater.inflate(R.layout.calendar_custom_dialog, container, false);
        calendarFragment = new CaldroidFragment();
        Bundle args = new Bundle();
        args.putInt("month", currentMonth);
        args.putInt("year", currentYear);
        args.putInt("startDayOfWeek", startDayOfWeek);
        calendarFragment.setArguments(args);
        // The shared list is emptied each time the view is built, so closing the dialog without
        // pressing copy leaves it empty rather than holding an earlier selection.
        WTRActivity.arrayListDates.clear();

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.linearLayoutDialogCalendar, calendarFragment);
        transaction.commit();

        // Status 0 colors a day green, 1 blue and 2 red. Each entry's from-date also gets gray
        // text.
        for (WTREntryRestEntity entry: WTRActivity.wtrEntryRestEntityList) {
            int color = 0;
            if (entry.getStatusId().intValue() == 0) {
                color = R.color.mid_green;
            } else if (entry.getStatusId().intValue() == 1) {
                color = R.color.caldroid_holo_blue_dark;
            } else if (entry.getStatusId().intValue() == 2) {
                color = R.color.caldroid_light_red;
            }
            calendarFragment.setBackgroundDrawableForDate(
                    new ColorDrawable(ContextCompat.getColor(this.getContext(), color)), entry.getFromDate());
            calendarFragment.setTextColorForDate(R.color.caldroid_gray,  entry.getFromDate());
        }

        final  CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                Log.d("Caldroid", "Test");
                // The copy button gets its listener only inside onSelectDate, so tapping it does
                // nothing until at least one date has been tapped; each later selection attaches
                // the listener again.
                Button copyBtn = (Button) dialogView.findViewById(R.id.buttonCopy);
                copyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WTRActivity.arrayListDates.clear();
                        // The list is filled from the HashSet, so the dates come in no fixed
                        // order.
                        WTRActivity.arrayListDates.addAll(selectedDates);
                        dismiss();
                    }
                });
                // A second tap removes the date and paints the day white, which also replaces any
                // status color set when the view was built.
                if (selectedDates.contains(date.getTime())) {
                    selectedDates.remove(date.getTime());
                    calendarFragment.setBackgroundDrawableForDate(
                            new ColorDrawable(ContextCompat.getColor(CalendarDialogFragment.this.getContext(), R.color.white)), date);
                } else {
                    selectedDates.add(date.getTime());
                    calendarFragment.setBackgroundDrawableForDate(
                            new ColorDrawable(ContextCompat.getColor(CalendarDialogFragment.this.getContext(), R.color.black_87)), date);
                }
                // Background changes appear only after the calendar is redrawn.
                calendarFragment.refreshView();

            }

        };
        calendarFragment.setCaldroidListener(listener);
        return dialogView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Passes the dismissal on to the hosting activity, if that activity implements
        // OnDismissListener.
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }
}
