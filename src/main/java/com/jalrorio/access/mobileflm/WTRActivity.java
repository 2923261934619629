/*
 * Lists the user's work-time entries from the backend and copies a chosen entry onto days picked
 * in a calendar dialog. onCreate reads the auth token from the launching intent and starts a
 * WTRTask on "list". Every successful WTRTask parses the answer's result array into the static
 * entry list and redraws the rows through showEntries. A row's button stores its entry in
 * entryToCopy and shows the calendar. onDismiss then posts the days in arrayListDates to
 * "<id>/copy", whose answer replaces the list in the same way.
 */
package com.jalrorio.access.mobileflm;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrorio.access.mobileflm.dialogs.CalendarDialogFragment;
import com.jalrorio.access.mobileflm.elements.ObjectToSend;
import com.jalrorio.access.mobileflm.elements.WTREntry;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.RestPost;
import com.jalrorio.access.mobileflm.entities.WTREntryRestEntity;

import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;


/**
 * The user's work-time entries. An entry's copy button opens the calendar; when it closes, the
 * entry is copied onto every day picked there.
 */
public class WTRActivity extends AppCompatActivity implements DialogInterface.OnDismissListener {

    /**
     * Each request appends its path to this base, for example "list" or "42/copy" for the entry
     * with id 42.
     */
    static final String WTR_URL = "https://portal.example/flm-portal/android-rest/wtr/";

    /**
     * Static, so it outlives this activity instance. Every successful answer replaces it wholesale
     * instead of appending to it.
     */
    public static List<WTREntryRestEntity> wtrEntryRestEntityList = new ArrayList<>();
    /** The days picked in the calendar dialog, as epoch milliseconds. */
    public static ArrayList<Long> arrayListDates = new ArrayList<>();

    /**
     * Set from the "token" extra in onCreate. If it is null, doInBackground's getToken call
     * throws, that exception is caught, and the user sees the data error toast.
     */
    MobileAuthTokenRestEntity authToken;
    /**
     * Null until a row's button is tapped, so a dismissal before any tap posts nothing.
     */
    WTREntryRestEntity entryToCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wtr);
        authToken = (MobileAuthTokenRestEntity) getIntent().getSerializableExtra("token");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorTitle));
        getSupportActionBar().setTitle("Рабочее время");
        // First load. "list" with a null body, so no days are sent.
        new WTRTask("list", null).execute();
    }

    void showEntries() {
        LinearLayout list = (LinearLayout) findViewById(R.id.linearLayoutWTREntries);
        // Clears the old rows so each answer rebuilds the list instead of adding duplicates under
        // the old rows.
        list.removeAllViews();
        // The final loop variable is captured by the listener, so each button copies its own row's
        // entry and not the last one.
        for (final WTREntryRestEntity entry : wtrEntryRestEntityList) {
            WTREntry row = new WTREntry(this);
            row.setWtrEntryRestEntity(entry);
            row.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    entryToCopy = entry;
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.MONTH is zero-based, so +1 hands the dialog a month from 1 to 12;
                    // in March MONTH is 2 and the dialog gets 3.
                    CalendarDialogFragment.newInstance(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), Calendar.MONDAY)
                            .show(getSupportFragmentManager(), "calendar");
                }
            });
            list.addView(row);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Both guards must hold: with no entry chosen or no day picked, no request is sent.
        if (entryToCopy != null && !arrayListDates.isEmpty()) {
            RestPost<List<Long>> days = new RestPost<>();
            // Takes a snapshot of the static date list, so later changes to it do not alter the
            // body before the background thread sends it.
            days.setResult(new ArrayList<>(arrayListDates));
            // Stamps the request with the current time in epoch milliseconds.
            days.setTs(System.currentTimeMillis());
            new WTRTask(entryToCopy.getId() + "/copy", days).execute();
        }
    }

    /**
     * Sends one request under wtr/ (a GET without a body, a POST with one); the backend answers
     * with the user's entries, which replace the list.
     */
    private class WTRTask extends AsyncTask<Void, Void, String> {
        final String path;
        final Object body;

        WTRTask(String path, Object body) {
            this.path = path;
            this.body = body;
        }

        /**
         * Runs off the main thread. Any failure (bad URL, network error, null token) becomes a
         * null result, so onPostExecute can report it on the main thread.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                return ObjectToSend.send(new URL(WTR_URL + path), body, authToken.getToken());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // A null response means doInBackground failed. The old list stays on screen.
                if (response == null) {
                    Toast.makeText(getApplicationContext(), "Ошибка получения данных с сервера.", Toast.LENGTH_LONG).show();
                    return;
                }
                JSONObject answer = new JSONObject(response);
                // The status is compared case-insensitively, and the server's "error" text is
                // shown as is. A missing "status" key throws a JSONException, which the catch
                // below only logs.
                if (answer.getString("status").equalsIgnoreCase("ERROR")) {
                    Toast.makeText(getApplicationContext(), answer.getString("error"), Toast.LENGTH_LONG).show();
                    return;
                }
                // The result array is turned back into text and bound by Jackson to
                // WTREntryRestEntity[]. It is wrapped in an ArrayList because Arrays.asList is
                // fixed-size. The list is replaced only on this success path.
                wtrEntryRestEntityList = new ArrayList<>(Arrays.asList(new ObjectMapper().readValue(
                        answer.getJSONArray("result").toString(), WTREntryRestEntity[].class)));
                showEntries();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
