/*
 * Shows one site visit from the "siteVisit" extra and lets the user move it to another status.
 * show builds the info block, brigade, task list and status buttons; tasks come from
 * MapsActivity's cached visit list matched by visit id, and buttons from the permitted transitions
 * in dictionary.db out of the current status. A button either opens CloseVisitActivity for status
 * 6 or posts a SiteVisitChangeStatusRestEntity through ChangeStatusTask. On success the task
 * replaces the visit in MapsActivity's shared lists, rewrites the siteVisitsWithObjects.txt cache
 * and calls show again, so the buttons follow the new status.
 */
package com.jalrorio.access.mobileflm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrorio.access.mobileflm.elements.ObjectToSend;
import com.jalrorio.access.mobileflm.elements.PartOfBrigadeElement;
import com.jalrorio.access.mobileflm.elements.PlannedItem;
import com.jalrorio.access.mobileflm.elements.VisitInfoBlock;
import com.jalrorio.access.mobileflm.entities.EmployeeRestEntity;
import com.jalrorio.access.mobileflm.entities.EventRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitChangeStatusRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitWithEventsIncidentsRestEntity;

import org.json.JSONObject;

import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;


/**
 * A site visit: its site, status and customer, its brigade, its incidents and events, and one
 * button for each status change that the SiteVisitTransitionList dictionary permits.
 */
public class SiteVisitDetails extends AppCompatActivity {

    /**
     * Set to the latest created instance; nothing in this class clears it.
     */
    public static Activity activity;
    /**
     * Static so other screens can read the current visit; replaced by the backend's version after
     * a successful change.
     */
    public static SiteVisitRestEntity siteVisit;

    MobileAuthTokenRestEntity authToken;
    /**
     * Null when MapsActivity had no fix yet; only passed on to CloseVisitActivity and
     * CarChangeActivity.
     */
    Location location;
    ObjectToSend outgoingRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_visit_details);
        activity = this;
        siteVisit = (SiteVisitRestEntity) getIntent().getSerializableExtra("siteVisit");
        location = (Location) getIntent().getExtras().get("location");
        authToken = (MobileAuthTokenRestEntity) getIntent().getSerializableExtra("token");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorTitle));
        getSupportActionBar().setTitle("Поездка " + siteVisit.getId());
        show();
    }

    /**
     * Every container is cleared before it is filled, so show can run again after a status change
     * without duplicates.
     */
    void show() {
        VisitInfoBlock info = new VisitInfoBlock(this);
        info.setSiteName(siteVisit.getSite().getNameRus());
        info.setSiteAddress(siteVisit.getSite().getAddress());
        info.setSiteVisitStatus(siteVisit.getStatus().getNameLocal());
        info.setCustomer(siteVisit.getCustomer());
        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.linearLayoutVisitInfo);
        infoLayout.removeAllViews();
        infoLayout.addView(info);

        LinearLayout brigade = (LinearLayout) findViewById(R.id.linearLayoutBrigade);
        brigade.removeAllViews();
        if (siteVisit.getEngineers() != null) {
            for (final EmployeeRestEntity engineer : siteVisit.getEngineers()) {
                PartOfBrigadeElement member = new PartOfBrigadeElement(this);
                member.setTeammateName(engineer.getFullName());
                member.setTeammateNumber(engineer.getPhoneNumber());
                // Only the member that equals the visit's executor is labelled executor; everyone
                // else is shown as an engineer.
                member.setTeammateRole(engineer.equals(siteVisit.getExecutor()) ? "Исполнитель" : "Инженер");
                // The brigade is read-only on this screen, so the remove icon is hidden.
                member.imageViewClose.setVisibility(View.GONE);
                member.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), EngineerActivity.class);
                        intent.putExtra("engineer", engineer);
                        startActivity(intent);
                    }
                });
                brigade.addView(member);
            }
        }

        LinearLayout tasks = (LinearLayout) findViewById(R.id.linearLayoutVisitTasks);
        tasks.removeAllViews();
        // Tasks come from the shared cache, not from the extra, so a visit absent from the cache
        // shows none; ids are compared by their int values.
        for (SiteVisitWithEventsIncidentsRestEntity visit : MapsActivity.siteVisitsWithEventsIncidentsRestEntity) {
            if (visit.getSiteVisit().getId().intValue() != siteVisit.getId().intValue()) continue;
            for (final IncidentRestEntity incident : visit.getIncidents()) {
                PlannedItem item = new PlannedItem(this);
                item.setPlannedName(incident);
                item.setPlannedDesc(incident);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), IncidentActivity.class);
                        intent.putExtra("incident", incident);
                        intent.putExtra("token", authToken);
                        startActivity(intent);
                    }
                });
                tasks.addView(item);
            }
            for (final EventRestEntity event : visit.getEvents()) {
                PlannedItem item = new PlannedItem(this);
                item.setPlannedName(event);
                item.setPlannedDesc(event);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), EventActivity.class);
                        intent.putExtra("event", event);
                        intent.putExtra("token", authToken);
                        startActivity(intent);
                    }
                });
                tasks.addView(item);
            }
        }

        LinearLayout statusButtons = (LinearLayout) findViewById(R.id.linearLayoutVisitStatusButtons);
        statusButtons.removeAllViews();
        SQLiteDatabase database = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        // Only permitted transitions out of the current status id become buttons, labelled with
        // the dictionary's button text; no matching row leaves no buttons.
        Cursor cursor = database.rawQuery("SELECT SiteVisitTransitionList_toId, SiteVisitTransitionList_AndroidButton from SiteVisitTransitionList where SiteVisitTransitionList_isPermitted=1 and SiteVisitTransitionList_fromId=?;",
                new String[]{siteVisit.getStatus().getId().toString()});
        while (cursor.moveToNext()) {
            // Read into a final local per row so each listener sends its own target status.
            final int toStatus = cursor.getInt(0);
            Button button = new Button(this);
            button.setText(cursor.getString(1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeStatus(toStatus);
                }
            });
            statusButtons.addView(button);
        }
        cursor.close();
        database.close();
    }

    void changeStatus(int toStatus) {
        String comment = ((EditText) findViewById(R.id.editTextVisitComment)).getText().toString();
        // Status 6 is not posted here; it opens CloseVisitActivity with the visit, location,
        // token, the typed comment and the visit number.
        if (toStatus == 6) {
            Intent intent = new Intent(getApplicationContext(), CloseVisitActivity.class);
            intent.putExtra("siteVisit", siteVisit);
            intent.putExtra("location", location);
            intent.putExtra("token", authToken);
            intent.putExtra("comment", comment);
            intent.putExtra("number", siteVisit.getId().toString());
            startActivity(intent);
            return;
        }
        outgoingRequest = new ObjectToSend();
        // The comment is whatever the field holds at the moment the button is pressed.
        outgoingRequest.setResult(new SiteVisitChangeStatusRestEntity(siteVisit, new BigDecimal(toStatus), comment));
        outgoingRequest.setTs(new Date().getTime());
        try {
            // The visit id forms the path; a malformed URL is only logged and the task still
            // starts.
            outgoingRequest.setUrl(new URL("https://portal.example/field-portal/android-rest/siteVisit/" + siteVisit.getId() + "/change"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        new ChangeStatusTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_site_visit_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the car-change item opens a screen, yet every item is reported as handled.
        if (item.getItemId() == R.id.itemCarChange) {
            Intent intent = new Intent(getApplicationContext(), CarChangeActivity.class);
            intent.putExtra("siteVisit", siteVisit);
            intent.putExtra("location", location);
            intent.putExtra("token", authToken);
            startActivity(intent);
        }
        return true;
    }

    /**
     * Posts the status change; the answer is the changed visit with its incidents and events.
     * Null means the backend was not reached.
     */
    private class ChangeStatusTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Any exception returns null, which onPostExecute treats as an unreached backend.
                return ObjectToSend.send(outgoingRequest.getUrl(), outgoingRequest, authToken.getToken());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            // The request joins MapsActivity's queue for resending on its next resume, and the
            // visit here keeps its old status.
            if (response == null) {
                MapsActivity.NotTransferredObjects.add(outgoingRequest);
                Toast.makeText(getApplicationContext(), "Статус поездки не был изменён из-за недостижимости сервера. Объект помещён в очередь отправки.", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject answer = new JSONObject(response);
                if (answer.getString("status").equalsIgnoreCase("ERROR")) {
                    Toast.makeText(getApplicationContext(), answer.getString("error"), Toast.LENGTH_LONG).show();
                    return;
                }
                // The result carries the visit with its incidents and events, parsed with Jackson
                // in one piece.
                SiteVisitWithEventsIncidentsRestEntity changed = new ObjectMapper().readValue(answer.getJSONObject("result").toString(), SiteVisitWithEventsIncidentsRestEntity.class);
                siteVisit = changed.getSiteVisit();
                ArrayList<SiteVisitWithEventsIncidentsRestEntity> visits = MapsActivity.siteVisitsWithEventsIncidentsRestEntity;
                // Each cached entry with the same visit id is replaced, and siteVisits is set at
                // the same index because loadVisits builds both lists in the same order.
                for (int i = 0; i < visits.size(); i++) {
                    if (visits.get(i).getSiteVisit().getId().intValue() == siteVisit.getId().intValue()) {
                        visits.set(i, changed);
                        MapsActivity.siteVisits.set(i, siteVisit);
                    }
                }
                // The whole list is written back so the change survives MapsActivity's next
                // loadVisits, which rereads this file on resume.
                ObjectOutputStream os = new ObjectOutputStream(openFileOutput("siteVisitsWithObjects.txt", Context.MODE_PRIVATE));
                os.writeObject(visits);
                os.close();
                Toast.makeText(getApplicationContext(), "Статус поездки был изменён.", Toast.LENGTH_LONG).show();
                // Redraws with the new status, so the buttons now come from the transitions out of
                // it.
                show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
