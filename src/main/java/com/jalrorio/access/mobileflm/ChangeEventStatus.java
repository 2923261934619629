/*
 * Builds a status-change form for the event held in EventActivity.currentEvent, fills its spinners
 * from the local dictionary.db, and posts the chosen change on a background task. onCreate
 * resolves the status name from the "status" extra to a dictionary id, and that id decides which
 * spinners stay visible and which EventChangeStatusRestEntity factory onOptionsItemSelected uses.
 * Spinner positions map to dictionary ids through parallel id lists that fill writes and selected
 * reads back. The request is kept in outgoingRequest so that ChangeStatusTask can send it and,
 * when that fails, put it in MapsActivity's send queue; on success the changed event becomes the
 * activity result.
 */
package com.jalrorio.access.mobileflm;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrorio.access.mobileflm.elements.ObjectToSend;
import com.jalrorio.access.mobileflm.entities.EventChangeStatusRestEntity;
import com.jalrorio.access.mobileflm.entities.EventRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;


/**
 * Changes the status of EventActivity.currentEvent to the status named in the "status" extra.
 * The form follows the target status: "В работе" (3) starts work, the finishing statuses (4, 5)
 * close the event with a closure type, every other status assigns it to a group and executor.
 * The changed event goes back to EventActivity as the "event" extra.
 */
public class ChangeEventStatus extends AppCompatActivity {

    /**
     * Read from the "token" extra; its token string goes with the request in ChangeStatusTask.
     */
    MobileAuthTokenRestEntity authToken;
    /**
     * The same object as EventActivity.currentEvent, not one taken from the intent; the save path
     * reads its id, executor group and executor.
     */
    EventRestEntity event;
    /**
     * Dictionary id of the target status, or 0 when the name is not in EventStatuses; 0 takes the
     * assign branch on save.
     */
    int statusId;
    TextView infoView;
    Spinner workgroupSpinner, executorSpinner, activitySpinner, closureTypeSpinner;
    EditText commentText;
    /**
     * Each list is index-aligned with its spinner's adapter: the id at index i belongs to the name
     * at position i, so fill always rewrites a list and its spinner together.
     */
    List<Integer> workgroupIds = new ArrayList<>(), executorIds = new ArrayList<>(),
            activityIds = new ArrayList<>(), closureTypeIds = new ArrayList<>();
    /**
     * Built on save and read by ChangeStatusTask both on its background thread and in
     * onPostExecute, where it is queued if sending failed.
     */
    ObjectToSend outgoingRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_event_status);
        authToken = (MobileAuthTokenRestEntity) getIntent().getSerializableExtra("token");
        event = EventActivity.currentEvent;
        // String.valueOf turns a missing extra into the text "null", which matches no status name
        // and leaves statusId at 0.
        String status = String.valueOf(getIntent().getExtras().get("status"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorTitle));
        getSupportActionBar().setTitle(status);

        infoView = (TextView) findViewById(R.id.textViewEventChangeInfo);
        commentText = (EditText) findViewById(R.id.editTextEventComment);
        workgroupSpinner = (Spinner) findViewById(R.id.spinnerEventWorkgroup);
        executorSpinner = (Spinner) findViewById(R.id.spinnerEventExecutor);
        activitySpinner = (Spinner) findViewById(R.id.spinnerEventActivity);
        closureTypeSpinner = (Spinner) findViewById(R.id.spinnerEventClosureType);

        SQLiteDatabase database = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        // Looks the id up by the same localized name shown as the title; only the first matching
        // row is used.
        Cursor cursor = database.rawQuery("SELECT eventstatuses_id from EventStatuses where eventstatuses_nameLocal=?;", new String[]{status});
        statusId = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
        // Starting work and closing take no group, executor or activity from the form, so these
        // spinners are hidden, though they are still filled below.
        if (statusId == 3 || statusId == 4 || statusId == 5) {
            workgroupSpinner.setVisibility(View.GONE);
            executorSpinner.setVisibility(View.GONE);
            activitySpinner.setVisibility(View.GONE);
        }
        // Only the closing statuses need a closure type; for every other status the closure
        // spinner stays empty and hidden.
        if (statusId == 4 || statusId == 5) {
            fill(closureTypeSpinner, closureTypeIds, database, "SELECT eventclosuretypes_id, eventclosuretypes_nameLocal from EventClosureTypes;");
        } else {
            closureTypeSpinner.setVisibility(View.GONE);
        }
        // Filled for every status; the save path reads the workgroup and activity spinners only in
        // the assign branch.
        fill(workgroupSpinner, workgroupIds, database, "SELECT workgroup_id, workgroup_nameLocal from Workgroups order by workgroup_nameLocal;");
        fill(activitySpinner, activityIds, database, "SELECT A.activities_id, AT.activitytypes_namelocal from Activities A join ActivityTypes AT on A.activities_activitytype=AT.activitytypes_id;");
        database.close();
        // Preselects the event's current group when the dictionary has it; for example, if that
        // group's id sits at index 2 of workgroupIds, position 2 is selected. Otherwise position 0
        // stays.
        if (event.getExecutorGroup() != null && workgroupIds.contains(event.getExecutorGroup().intValue())) {
            workgroupSpinner.setSelection(workgroupIds.indexOf(event.getExecutorGroup().intValue()));
        }
        // Each group choice, including the first one made when the adapter is set, reloads the
        // executors of that group, so executorIds follows the group currently shown.
        workgroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SQLiteDatabase database = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
                // The group id is a bound argument; a group with no employees leaves the executor
                // spinner empty, and selected then returns null for it.
                fill(executorSpinner, executorIds, database, "SELECT e.employee_id, e.employee_fullname from Employees e join Employees2Workgroups e2w on e.employee_id=e2w.employee_id where e2w.workgroup_id=? order by e.employee_fullname;",
                        String.valueOf(workgroupIds.get(position)));
                database.close();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /** Puts the names of a dictionary query (id, name) into the spinner and their ids into the list. */
    void fill(Spinner spinner, List<Integer> ids, SQLiteDatabase database, String query, String... args) {
        // ids is cleared before reading so it matches the new adapter index for index; a query
        // with no rows gives an empty spinner and an empty list.
        Cursor cursor = database.rawQuery(query, args);
        List<String> names = new ArrayList<>();
        ids.clear();
        while (cursor.moveToNext()) {
            ids.add(cursor.getInt(0));
            names.add(cursor.getString(1));
        }
        cursor.close();
        spinner.setAdapter(new ArrayAdapter<>(this, R.layout.wrapper, R.id.item, names));
    }

    /**
     * Maps the selected position to its dictionary id: -1 for no selection, or a position past the
     * list, gives null instead of an exception.
     */
    static BigDecimal selected(Spinner spinner, List<Integer> ids) {
        int position = spinner.getSelectedItemPosition();
        return position < 0 || position >= ids.size() ? null : new BigDecimal(ids.get(position));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_change_event_status, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item is consumed without action.
        if (item.getItemId() != R.id.itemSaveEventStatus) return true;
        String comment = commentText.getText().toString();
        BigDecimal status = new BigDecimal(statusId);
        EventChangeStatusRestEntity change;
        // Starting work keeps the event's current group and executor, sending the comment and the
        // current time with them.
        if (statusId == 3) {
            change = EventChangeStatusRestEntity.active(event, status, event.getExecutorGroup(),
                    event.getExecutor() != null ? event.getExecutor().getEmployeeId() : null, comment, new Date());
        } else if (statusId == 4 || statusId == 5) {
            // Closing sends the chosen closure type, null when the closure dictionary is empty,
            // with the time and comment.
            change = EventChangeStatusRestEntity.close(event, status, selected(closureTypeSpinner, closureTypeIds), new Date(), comment);
        } else {
            // Every other status, including an unknown name with id 0, assigns to the selected
            // group, executor and activity, each null when its spinner is empty.
            change = EventChangeStatusRestEntity.assign(event, status, selected(workgroupSpinner, workgroupIds),
                    selected(executorSpinner, executorIds), comment, selected(activitySpinner, activityIds));
        }
        outgoingRequest = new ObjectToSend();
        outgoingRequest.setResult(change);
        // The creation time travels with the request, so it stays the same if the request is
        // queued and sent later.
        outgoingRequest.setTs(new Date().getTime());
        try {
            // The event id forms the path; a malformed URL is only logged and the task still runs.
            outgoingRequest.setUrl(new URL("https://portal.example/flm-portal/android-rest/event/" + event.getId() + "/change"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Blocks a second save while the task runs; invalidateOptionsMenu in onPostExecute
        // inflates the menu again, so the item comes back enabled.
        item.setEnabled(false);
        new ChangeStatusTask().execute();
        return true;
    }

    /**
     * Posts the change; the answer holds the changed event. Null means the backend was not reached.
     */
    private class ChangeStatusTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            try {
                // Any exception, not only a lost connection, returns null and so is handled as a
                // request to queue.
                return ObjectToSend.send(outgoingRequest.getUrl(), outgoingRequest, authToken.getToken());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String response) {
            invalidateOptionsMenu();
            // The request joins the shared queue that MapsActivity resends on resume, and this
            // screen stays open with a notice.
            if (response == null) {
                MapsActivity.NotTransferredObjects.add(outgoingRequest);
                infoView.setText("Статус задачи не был передан на сервер из-за отсутствия интернет-соединения и добавлен в очередь отправки.");
                return;
            }
            try {
                JSONObject answer = new JSONObject(response);
                // An "ERROR" answer shows the backend's error text and keeps the form open for
                // another try.
                if (answer.getString("status").equalsIgnoreCase("ERROR")) {
                    infoView.setText(answer.getString("error"));
                    return;
                }
                // The "result" object is parsed again with Jackson into an EventRestEntity; a
                // parse failure is only logged and the screen stays open.
                EventRestEntity changed = new ObjectMapper().readValue(answer.getJSONObject("result").toString(), EventRestEntity.class);
                // EventActivity receives the changed event as the "event" extra before this screen
                // closes.
                setResult(RESULT_OK, new Intent().putExtra("event", changed));
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
