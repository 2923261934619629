/*
 * Lets a user move one incident to a target status and send that change to the server. The target
 * status name, the auth token and the incident arrive as intent extras or saved state in onCreate.
 * onResume then binds the views, wires validation on four autocomplete fields and loads lookup
 * lists from the local SQLite dictionary into static name/id maps, and getElements shows only the
 * inputs the target status id needs. The save button turns the inputs into an
 * IncidentChangeStatusRestEntity inside an ObjectToSend, which AddCommentTask posts in the
 * background. A successful reply replaces the incident in MapsActivity's visit list, writes that
 * list to a file and returns the incident as the activity result, while a failed connection queues
 * the object on MapsActivity for later sending.
 */
package com.jalrorio.access.mobileflm;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrorio.access.mobileflm.elements.ObjectToSend;
import com.jalrorio.access.mobileflm.entities.AlarmRestEntity;
import com.jalrorio.access.mobileflm.entities.CommentRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentChangeStatusRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is Incident Status edit activity
 */

public class ChangeIncidentStatus extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Name of the SQLite dictionary that every lookup method opens with openOrCreateDatabase;
     * copyDataBase writes the asset of the same name into the app's database directory.
     */
    public static final String databaseName = "dictionary.db"; //настоящая база, расположенная в assets проекта
    /**
     * Static list shared by all instances. In this class only its size is logged, while objects
     * that fail to send are added to MapsActivity.NotTransferredObjects instead.
     */
    public static ArrayList<ObjectToSend> NotTransferredObjects = new ArrayList<>(); //массив объектов, которые не ушли на сервер
    /**
     * Envelope for the send in progress. The save handler replaces it with a fresh instance
     * carrying the status change, a millisecond timestamp and the target URL. AddCommentTask
     * serialises whatever it holds when the task runs, so it must be set before the task starts.
     */
    public static ObjectToSend OTS = new ObjectToSend();
    /**
     * Two-way status maps filled by getAllStatuses from the same cursor rows. MappedStatusesIds
     * turns the requested status name into the id that getElements and the save handler branch on,
     * and a missing key means the transition is not allowed.
     */
    public static HashMap<Integer, String> MappedStatuses = new HashMap<Integer, String>();
    public static HashMap<String, Integer> MappedStatusesIds = new HashMap<String, Integer>();
    /**
     * Name/id maps of executors, rebuilt by getAllEmployees for the workgroup currently in the
     * field, so they only cover that group's members; a repeated full name keeps the id of its
     * last row.
     */
    public static HashMap<String, Integer> MappedExecutorsIds = new HashMap<String, Integer>();
    public static HashMap<Integer, String> MappedExecutors = new HashMap<Integer, String>();
    /**
     * Workgroup maps filled by getAllWorkgroups: id to local name for picking the user's default
     * group, and name to id for resolving the typed group on save and on focus loss.
     */
    public static HashMap<Integer, String> MappedExecutorGroups = new HashMap<Integer, String>();
    public static HashMap<String, Integer> MappedExecutorGroupsIds = new HashMap<String, Integer>();
    /**
     * Log cause class local name to id, filled by getLogCauseClasses and read with the spinner's
     * selected text.
     */
    public static HashMap<String, Integer> MappedLogCauseClasses = new HashMap<String, Integer>();
    /**
     * Solution and cause class local name to id, filled by getSolutionClasses and getCauseClasses
     * for the incident's product; the save handler expects the typed text to be an exact key here.
     */
    public static HashMap<String, Integer> MappedSolutions = new HashMap<String, Integer>();
    public static HashMap<String, Integer> MappedCauses = new HashMap<String, Integer>();
    /**
     * Id-to-name counterpart of MappedSolutions, cleared and refilled in the same loop.
     */
    public static HashMap<Integer, String> MappedProductsSolutions= new HashMap<Integer, String>();
    /**
     * Delay reason name to id and back, filled by getDelayReasons. The prompt entry appended to
     * that method's array never enters these maps, so it resolves to no id.
     */
    public static HashMap<String, Integer> MappedDelayReasons= new HashMap<String,Integer>();
    public static HashMap<Integer,String> MappedDelayReasonsIds= new HashMap<>();
    /**
     * Id-to-name counterpart of MappedCauses, cleared and refilled together with it.
     */
    public static HashMap<Integer, String> MappedProductsCauses = new HashMap<Integer, String>();

    /**
     * Static flag that AddCommentTask sets true once the request body is written and a response
     * message is read. It is set false by the not-found, URL, encoding, protocol and generic I/O
     * handlers.
     */
    public static boolean posted = false;
    /**
     * Static toggle for serialisation retries: each JsonProcessingException in AddCommentTask
     * flips it, and onPostExecute restarts the task only while it is true. Starting from false,
     * the first failure flips it to true and restarts; the second flips it back to false and
     * stops. A protocol or I/O failure sets it to true, which changes the outcome of the next
     * flip.
     */
    public static boolean Retry = false;
    public static boolean deleteOffline = false;
    public CommentRestEntity CRE;

    /**
     * spinnerDelayReasons is bound in getElements, and logCauseSpinner in onResume and again in
     * getElements.
     */
    public Spinner spinner, logCauseSpinner, spinnerDelayReasons;
    public RadioButton currentTimeButton;
    public RadioButton alarmTimeButton;
    public AutoCompleteTextView workgroupView;
    public AutoCompleteTextView executorView;
    public AutoCompleteTextView solutionView;
    public AutoCompleteTextView causeView;
    /**
     * Arrays behind the adapters. The workgroup, solution and cause validators iterate them
     * directly, so they must be assigned before any text reaches those fields; employees may be
     * null or empty when no group is chosen.
     */
    public String[] workgroups, employees, solutions, causes, logcauseclasses;
    String[] statuses;
    /**
     * One flag per autocomplete field: 0 workgroup, 1 executor, 2 solution, 3 cause. While a flag
     * is true its validator accepts only an exact name; otherwise any case-insensitive prefix of a
     * name passes. Callers set a flag around a single performValidation call and reset it at once,
     * so ordinary typing keeps prefix matching.
     */
    public boolean lostFocus[] = {false, false, false, false};
    /**
     * Provides the token string sent in the "token" header of every request, and the employee
     * whose first workgroup and id seed the default workgroup and executor.
     */
    MobileAuthTokenRestEntity authToken;
    public long time;
    /**
     * Handle of the database opened by the most recent lookup method. The cause, solution, delay
     * reason and status lookups close it before returning; the others do not.
     */
    public SQLiteDatabase myDatabase;
    /**
     * Latest cancel time in milliseconds among the alarms fetched by ParseTaskIncidentAlarms,
     * reset to 0 before each scan; 0 afterwards means no alarm had a cancel time.
     */
    public long maxAlarmCancelTs;
    /**
     * Incident being changed. Its product, customer, status and SLA date drive the queries and the
     * visible fields, and after a successful post it is replaced by the server's copy and returned
     * to the caller.
     */
    public IncidentRestEntity incident = null;
    IncidentChangeStatusRestEntity statusChange;
    public TextView infoView;
    /**
     * Replaced in onResume by the incident's id; it forms the path of the details, change and
     * alarms URLs.
     */
    String incidentId = "2000123";
    Button saveButton;
    EditText commentText, dateText, solutionText, causeText;
    public ProgressBar progressBar;
    /**
     * Platform default verifier, fetched in onResume and set on the change and alarms connections.
     */
    HostnameVerifier hostnameVerifier;
    /**
     * Name of the requested target status, restored from saved state or read from the intent; it
     * must match a key of MappedStatusesIds.
     */
    String status;


    /**
     * Loads the allowed target statuses, builds the delay reason spinner, hides every optional
     * input and then shows those the target status id needs. It closes the screen when the target
     * is not an allowed transition. It reads views bound in onResume, so it must run after they
     * are found; since onResume calls it on every resume, visibility is reset each time.
     */
    public void getElements() {


        // getAllStatuses clears and refills MappedStatusesIds, which every check below reads, so
        // it has to run first.
        statuses = getAllStatuses();//в статусы заносим все статусы инцидента в зависимости от заявленного

        spinnerDelayReasons=(Spinner) findViewById(R.id.spinnerDelayReason);
        String[] delayReasons=getDelayReasons();
        // getDelayReasons appends a prompt as the last element, and reporting one item fewer hides
        // it from the dropdown. With three reasons the array holds four strings, the spinner lists
        // three, and selecting position 3 shows the hidden prompt as the initial text.
        ArrayAdapter<String> delayAdapter= new ArrayAdapter<String>(getApplicationContext(), R.layout.wrapper, R.id.item, delayReasons)
        {
            @Override
            public int getCount() {
                return super.getCount() - 1;
            }

        };
        spinnerDelayReasons.setAdapter(delayAdapter);
        // Hidden unless the status 7 branch below finds the SLA date passed.
        spinnerDelayReasons.setVisibility(View.GONE);
        // getAllStatuses returns an array on each of its paths, so this enables the button; the
        // empty case is handled next.
        if (statuses == null) saveButton.setEnabled(false);
        else saveButton.setEnabled(true);

        // An empty list means the local transition table offers no button-rendered target from the
        // incident's current status for its customer, so the screen closes with a toast asking to
        // reopen the incident.
        if(statuses.length == 0){
            Toast.makeText(getApplicationContext(), "Перезайдите на экран инцидента. Текущий статус отличается от заявленного.", Toast.LENGTH_LONG).show();
            ChangeIncidentStatus.this.finish();
        }
        else {
            // Everything is hidden first so each status branch only reveals its own inputs; fields
            // left visible by an earlier pass would otherwise stay on screen.
            workgroupView.setVisibility(View.GONE);
            executorView.setVisibility(View.GONE);
            solutionView.setVisibility(View.GONE);
            causeView.setVisibility(View.GONE);
            logCauseSpinner.setVisibility(View.GONE);
            commentText.setVisibility(View.GONE);
            dateText.setVisibility(View.GONE);
            currentTimeButton.setVisibility(View.GONE);
            alarmTimeButton.setVisibility(View.GONE);
            causeText.setVisibility(View.GONE);
            solutionText.setVisibility(View.GONE);
            // A null lookup means the requested status is not among the allowed targets just
            // loaded, and the else branch closes the screen.
            if (MappedStatusesIds.get(status) != null) {
                // Ids 2 and 8 need a workgroup, an optional executor, a log cause and a comment,
                // matching what the save handler reads before calling assign.
                if (MappedStatusesIds.get(status).equals(2) == true || MappedStatusesIds.get(status).equals(8) == true) {
                    workgroupView.setVisibility(View.VISIBLE);
                    executorView.setVisibility(View.VISIBLE);
                    logCauseSpinner.setVisibility(View.VISIBLE);
                    commentText.setVisibility(View.VISIBLE);
                }

                // Ids 3 and 9 only take a comment.
                if (MappedStatusesIds.get(status).equals(3) == true  || MappedStatusesIds.get(status).equals(9) == true) {
                    commentText.setVisibility(View.VISIBLE);

                }

                // Id 7 needs cause and solution classes with their free texts, a comment and a
                // date, which the two radio buttons can fill.
                if (MappedStatusesIds.get(status).equals(7) == true) {
                    causeText.setVisibility(View.VISIBLE);
                    solutionText.setVisibility(View.VISIBLE);
                    commentText.setVisibility(View.VISIBLE);
                    solutionView.setVisibility(View.VISIBLE);
                    causeView.setVisibility(View.VISIBLE);
                    dateText.setVisibility(View.VISIBLE);
                    currentTimeButton.setVisibility(View.VISIBLE);
                    alarmTimeButton.setVisibility(View.VISIBLE);
                    // The delay reason spinner appears only when the SLA contract date is earlier
                    // than now and the customer id is 2. Its selection is then set to position
                    // getCount, the hidden prompt.
                    if(incident.getSlaContractDate().getTime()<System.currentTimeMillis() && incident.getCustomer().intValue()==2)          {
                        spinnerDelayReasons.setVisibility(View.VISIBLE);
                        spinnerDelayReasons.setSelection(delayAdapter.getCount());
                    }


                }
                // Reloads the product-filtered lists; these calls clear and refill MappedSolutions
                // and MappedCauses, so the save handler resolves names against this fresh content.
                solutions = getSolutionClasses(true);
                ArrayAdapter<String> solutionAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.wrapper, R.id.item, solutions);
                solutionView.setAdapter(solutionAdapter);

                causes = getCauseClasses(true);
                logcauseclasses = getLogCauseClasses();


                // Same spinner that onResume already bound; the log cause list is not filtered by
                // product.
                logCauseSpinner = (Spinner) findViewById(R.id.spinner2);
                ArrayAdapter<String> logcauseAdapter = new ArrayAdapter<String>(
                        getApplicationContext(),
                        R.layout.wrapper, R.id.item, logcauseclasses
                );
                logCauseSpinner.setAdapter(logcauseAdapter);
                causes = getCauseClasses(true);

                ArrayAdapter<String> causeAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.wrapper, R.id.item, causes);
                causeView.setAdapter(causeAdapter);
                infoView.setText("Инцидент был получен с сервера.");

            } else {
                Toast.makeText(getApplicationContext(), "Перезайдите на экран инцидента. Текущий статус отличается от заявленного.", Toast.LENGTH_LONG).show();
                ChangeIncidentStatus.this.finish();
            }
        }
    }

    /**
     * Only inflates the layout and restores the three inputs; views are bound and filled later in
     * onResume. Saved state is preferred over the intent so a recreated screen keeps what
     * onSaveInstanceState stored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_incident_status);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        if(savedInstanceState != null){
            status= savedInstanceState.getString("status");
            authToken = (MobileAuthTokenRestEntity) savedInstanceState.getSerializable("token");
            incident = (IncidentRestEntity) savedInstanceState.getSerializable("incident");
        }
        else {
            // The caller must supply status, token and incident extras; the code after this
            // dereferences token and incident without checking for null.
            status = getIntent().getStringExtra("status"); //статус, который заявлен
            authToken = (MobileAuthTokenRestEntity) getIntent().getExtras().get("token");
            incident = (IncidentRestEntity) getIntent().getSerializableExtra("incident");
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.change_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the nav_camera item acts: it brings MapsActivity forward, and REORDER_TO_FRONT moves an
     * existing instance to the top instead of stacking a new one. The drawer closes for any item,
     * and returning true marks the item handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_camera) {
            Intent intent= new Intent(getApplicationContext(),MapsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Binds views, wires the listeners and validators, loads the dictionaries, calls getElements
     * and fills in the default workgroup and executor. It runs on every resume, so adapters and
     * listeners are set again each time. All of it sits in one try block: an exception is only
     * printed, and the steps after it are skipped for that resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Bound before the try block because getElements hides and shows them.
        causeText= (EditText) findViewById(R.id.editTextCauseText);
        solutionText=(EditText) findViewById(R.id.editTextSolutionText);

        try {

            // проверка имени хоста стандартными средствами платформы
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Смена статуса");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
            // The toolbar's up arrow behaves like the back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            toolbar.setBackgroundColor(getResources().getColor(R.color.colorTitle));
            // incident must be non-null here; a null value throws and skips the rest of the setup.
            incidentId = incident.getId().toString();
            infoView = (TextView) findViewById(R.id.textView7);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // Scale of 0 to 100, matching the percentages the alarm task publishes.
            progressBar.setMax(100);

            solutionView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView7);
            causeView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView8);

            currentTimeButton = (RadioButton) findViewById(R.id.radioButton6);
            alarmTimeButton = (RadioButton) findViewById(R.id.radioButton7);

            //по нажатию кнопки ставится текущее время
            currentTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fills the date in the same pattern that dateTextWatcher lays out and the
                    // save handler parses.
                    if (currentTimeButton.isChecked()) {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); //форматирование даты
                        dateText.setText(sdf.format(new Date(System.currentTimeMillis())));
                    }
                }
            });

            //по нажатию кнпоки достаётся время из Cancel Alarm
            alarmTimeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alarmTimeButton.isChecked()) {
                        // The alarm fetch runs off the UI thread and fills dateText only when its
                        // reply arrives.
                        new ParseTaskIncidentAlarms().execute();
                    }
                }
            });

            dateText = (EditText) findViewById(R.id.editText13);
            // Every edit of the date goes through this mask, including text set by the radio
            // buttons and the alarm task.
            dateText.addTextChangedListener(dateTextWatcher);

            saveButton = (Button) findViewById(R.id.button12);
            commentText = (EditText) findViewById(R.id.editText12);
            // Forces exact-name validation on the four autocomplete fields, builds the status
            // change that fits the target status id, wraps it with a timestamp and URL, and starts
            // AddCommentTask.
            saveButton.setOnClickListener(new View.OnClickListener() { //отправка смены статуса на сервер
                @Override
                public void onClick(View v) {
                    if (status!=null) {
                        // With the flags set, performValidation accepts only exact names. An
                        // invalid text is replaced by fixText's result, which is null, so the
                        // field is cleared: a workgroup typed as the prefix "Grou" of a group
                        // "Group A" is erased, and the empty-field check below then rejects it.
                        // The framework skips validation of fields that hold no text.
                        lostFocus[0] = true;
                        lostFocus[1] = true;
                        lostFocus[2] = true;
                        lostFocus[3] = true;
                        executorView.performValidation();
                        workgroupView.performValidation();
                        solutionView.performValidation();
                        causeView.performValidation();
                        lostFocus[0] = false;
                        lostFocus[1] = false;
                        lostFocus[2] = false;
                        lostFocus[3] = false;

                        // The status must also be a key of MappedStatusesIds; getElements closes
                        // the screen when it is not, so the lookups below expect a value.
                        if (!status.equals("")) {

                            Log.d("JSON incident status", MappedStatusesIds.get(status).toString());
                            String comment = commentText.getText().toString();
                            // Id of the target status, sent with every kind of change.
                            BigDecimal newStatusId = new BigDecimal(MappedStatusesIds.get(status)); //new id of status
                            if (MappedStatusesIds.get(status).equals(2) || MappedStatusesIds.get(status).equals(8)) {

                                if (!workgroupView.getText().toString().equals("")) {
                                    String workgroup = workgroupView.getText().toString();


                                    // The lookup expects a key: validation has just reduced the
                                    // text to an exact workgroup name or cleared it, and a cleared
                                    // field takes the else branch instead.
                                    BigDecimal executor_group_id = new BigDecimal(MappedExecutorGroupsIds.get(workgroup));
                                    Log.d("JSON incident status2", MappedStatusesIds.get(status).toString());
                                    BigDecimal executor_id = null;
                                    // The executor is optional; an empty field sends a null
                                    // executor id.
                                    if (!executorView.getText().toString().equals("")) {
                                        executor_id = new BigDecimal(MappedExecutorsIds.get(executorView.getText().toString()));
                                    }

                                    // Requires the spinner to have a selected item whose text is a
                                    // key of MappedLogCauseClasses.
                                    BigDecimal logcause_id = new BigDecimal(MappedLogCauseClasses.get(logCauseSpinner.getSelectedItem().toString()));
                                    statusChange = IncidentChangeStatusRestEntity.assign(incident, newStatusId, comment, executor_group_id, executor_id, logcause_id);
                                    Log.d("JSON inc serialized", statusChange.getIncident().getId().toString());

                                } else {
                                    Toast.makeText(getApplicationContext(), "Поле рабочей группы должно быть заполнено!", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } else {
                                // Id 3 sends only the comment through the active factory.
                                if (MappedStatusesIds.get(status).equals(3)) {
                                    statusChange = IncidentChangeStatusRestEntity.active(incident, newStatusId, comment);
                                } else {

                                    if (MappedStatusesIds.get(status).equals(7)) {
                                        // Both cause and solution are required; after validation
                                        // each non-empty text is an exact key of its map.
                                        if(!solutionView.getText().toString().equals("")&&!causeView.getText().toString().equals(""))         {
                                            BigDecimal solution_id = new BigDecimal(MappedSolutions.get(solutionView.getText().toString()).intValue());
                                            BigDecimal cause_id = new BigDecimal(MappedCauses.get(causeView.getText().toString()).intValue());

                                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                            Date parsed = null;
                                            // A date that does not match the pattern, such as one
                                            // still holding template letters from the mask, leaves
                                            // parsed null, and it is passed on as null.
                                            try {
                                                parsed = sdf.parse(dateText.getText().toString());
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            // Same views as causeText and solutionText; their free
                                            // texts go along with the class ids.
                                            EditText cause=(EditText) findViewById(R.id.editTextCauseText);
                                            EditText solution=(EditText) findViewById(R.id.editTextSolutionText);
                                            statusChange = IncidentChangeStatusRestEntity.resolve(incident, newStatusId, comment, cause_id,
                                                    solution_id, cause.getText().toString(), solution.getText().toString(),
                                                    parsed, null);
                                            // A delay reason is added only when the spinner is
                                            // shown and the selected text maps to an id; leaving
                                            // the hidden prompt selected sends none, as the prompt
                                            // is not in MappedDelayReasons.
                                            if (spinnerDelayReasons.getVisibility() == View.VISIBLE && spinnerDelayReasons.getSelectedItem()!= null
                                                    && MappedDelayReasons.get(spinnerDelayReasons.getSelectedItem().toString()) != null)   {
                                                statusChange.setDelayReason(new BigDecimal(MappedDelayReasons.get(spinnerDelayReasons.getSelectedItem().toString())));
                                            };
                                        }   else    {
                                            Toast.makeText(getApplicationContext(), "Поля причины и решения должны быть заполнены!", Toast.LENGTH_LONG).show();
                                            return ;
                                        }

                                    } else if (MappedStatusesIds.get(status).equals(9)) {
                                        // Id 9 sends only the comment through the close factory.
                                        statusChange = IncidentChangeStatusRestEntity.close(incident, newStatusId, comment);
                                    }
                                }
                            }

                            // A new instance rather than reuse, because onPostExecute may have
                            // queued the previous one on MapsActivity.NotTransferredObjects, and
                            // that queued object must not see this change.
                            OTS = new ObjectToSend();
                            OTS.setResult(statusChange);
                            // Creation time in milliseconds recorded with the change.
                            Long curTs = new Date().getTime();
                            OTS.setTs(curTs);
                            try {
                                // The change URL is built from incidentId, which onResume took
                                // from the incident.
                                URL url = new URL("https://portal.example/flm-portal/android-rest/incident/" + incidentId + "/change");
                                OTS.setUrl(url);
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                            // The post runs on a background thread; its result comes back in
                            // AddCommentTask.onPostExecute on the UI thread.
                            new AddCommentTask().execute(); //запускаем побочный поток

                        }
                    }
                }
            });

            workgroupView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView5);
            // The cross gets explicit bounds because setCompoundDrawables draws only drawables
            // that have bounds set. Its presence in the right slot, index 2 of
            // getCompoundDrawables, is what the touch listener checks to decide between clearing
            // and showing the dropdown.
            workgroupView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0); //кнопка отмены
            final Drawable crossDrawable = getResources().getDrawable(R.drawable.cross);
            crossDrawable.setBounds(0, 0, crossDrawable.getIntrinsicWidth(), crossDrawable.getIntrinsicHeight());
            workgroupView.setCompoundDrawables(null, null, workgroupView.getText().equals("") ? null : crossDrawable, null);
            workgroupView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // With no cross shown, any touch opens the list of groups.
                    if (workgroupView.getCompoundDrawables()[2] == null) {
                        workgroupView.showDropDown();
                        return false;
                    }

                    if (event.getAction() != MotionEvent.ACTION_UP)
                        return false;

                    // A lift within the cross's width of the right padding edge counts as a tap on
                    // the cross: with width 600, right padding 16 and cross width 48, any x above
                    // 536 clears. Returning false lets the field still handle the touch normally.
                    if (event.getX() > workgroupView.getWidth() - workgroupView.getPaddingRight() - crossDrawable.getIntrinsicWidth()) {
                        // Clearing the group also clears the executor and empties the employee
                        // list, so no executor text validates until another group is chosen.
                        workgroupView.setText("");
                        executorView.setText("");
                        employees = new String[0];
                        workgroupView.setAdapter(new ArrayAdapter<String>(workgroupView.getContext(), R.layout.wrapper, R.id.item, workgroups));
                        workgroupView.setCompoundDrawables(null, null, null, null);
                        workgroupView.showDropDown();
                    }
                    return false;
                }
            });

            // Loaded before the validator and adapter that read workgroups; it also fills the
            // group maps used on save and for the default group.
            workgroups = getAllWorkgroups(); //получаем на вход все рабочие группы

            workgroupView.addTextChangedListener(new TextWatcher() { //слушатель кнопки очистки (перекрестик)
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The cross tracks whether the field has text, and each change is validated in
                    // prefix mode, so a text that begins no workgroup name is cleared as it is
                    // typed and the dropdown is shown.
                    workgroupView.setCompoundDrawables(null, null, workgroupView.getText().toString().equals("") ? null : crossDrawable, null);
                    workgroupView.performValidation();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            workgroupView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Leaving the field checks the text in exact mode; if the chosen group's id
                    // differs from the incident's current group, the comment hint changes to mark
                    // the comment as mandatory.
                    if (hasFocus) {
                        workgroupView.showDropDown();
                    } else {
                        lostFocus[0] = true;
                        workgroupView.performValidation();
                        lostFocus[0] = false;
                        EditText commentText = (EditText) findViewById(R.id.editText12);
                        if (!workgroupView.getText().toString().equals("")) {
                            String workgroup = workgroupView.getText().toString();
                            BigDecimal executor_group_id = new BigDecimal(MappedExecutorGroupsIds.get(workgroup));
                            if (incident.getExecutorGroup() != null && !executor_group_id.equals(incident.getExecutorGroup()))
                            {   commentText.setHint("Обязательный комментарий");
                                Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG).show();
                            }
                        }

                    }

                }
            });

            // Prefix mode matches case-insensitively at the start of a name; exact mode, used
            // while lostFocus[0] is set, demands the whole name with matching case. Either way a
            // failure opens the dropdown so the user can pick a name.
            workgroupView.setValidator(new AutoCompleteTextView.Validator() {
                @Override
                public boolean isValid(CharSequence text) {
                    if (!lostFocus[0]) {
                        for (String mMonth : workgroups) {
                            if (mMonth.toUpperCase().startsWith(text.toString().toUpperCase()))
                                return true; //увидели совпадение
                        }
                    } else {
                        for (String mMonth : workgroups) {
                            if (mMonth.equals(text.toString()))
                                return true;
                        }
                    }
                    workgroupView.showDropDown(); //если не совпадений не найдено, то показываем, возможные, варианты
                    return false;
                }

                // Returning null makes performValidation set null text, which clears a field that
                // failed validation.
                @Override
                public CharSequence fixText(CharSequence invalidText) {
                    return null;
                }
            });

            ArrayAdapter<String> workgroupAdapter = new ArrayAdapter<String>(this, R.layout.wrapper, R.id.item, workgroups);
            workgroupView.setAdapter(workgroupAdapter);

            // By the time this runs the field already holds the chosen name, so getAllEmployees
            // filters by it; the old executor text is cleared because it may belong to another
            // group.
            workgroupView.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
                                                      @Override
                                                      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                                                          employees = getAllEmployees();
                                                          executorView.setText("");
                                                          executorView.setAdapter(new ArrayAdapter<String>(executorView.getContext(), android.R.layout.simple_dropdown_item_1line, employees));
                                                      }
                                                  }
            );

            // The workgroup listeners above reference this view only when user events fire, after
            // this line has run.
            executorView = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView6);
            executorView.setOnFocusChangeListener(new View.OnFocusChangeListener()   {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    if(hasFocus)    {
                        if(workgroupView.getText().equals(""))
                        {
                            employees = null;
                            executorView.setAdapter(new ArrayAdapter<String>(executorView.getContext(), android.R.layout.simple_dropdown_item_1line, employees));
                        }

                        executorView.showDropDown();
                    }
                }
            });

            executorView.setCompoundDrawables(null, null, workgroupView.getText().equals("") ? null : crossDrawable, null); //крестик рядом с полем
            executorView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (executorView.getCompoundDrawables()[2] == null) {
                        executorView.showDropDown();

                        return false;
                    }

                    if (event.getAction() != MotionEvent.ACTION_UP)
                        return false;

                    if (event.getX() > workgroupView.getWidth() - workgroupView.getPaddingRight() - crossDrawable.getIntrinsicWidth()) {
                        executorView.setText("");
                        executorView.setCompoundDrawables(null, null, null, null);
                        executorView.showDropDown();
                    }
                    return false;
                }
            });

            executorView.addTextChangedListener(new TextWatcher()
            { //слушатель кнопки очистки (перекрестик)
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    executorView.setCompoundDrawables(null, null, (executorView.getText().toString().equals("")) ? null : crossDrawable, null);
                    executorView.performValidation();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // A view keeps one focus listener, so this one replaces the listener set a few lines
            // above; it shows the dropdown on focus and validates in exact mode on leaving.
            executorView.setOnFocusChangeListener(new View.OnFocusChangeListener() { //если пользователь покинул поле без выбора значения
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        executorView.showDropDown();
                    } else {
                        lostFocus[1] = true;
                        executorView.performValidation();
                        lostFocus[1] = false;
                    }
                }
            });

            executorView.setValidator(new AutoCompleteTextView.Validator() {
                @Override
                public boolean isValid(CharSequence text) {
                    // With no employee list every text is invalid, so an executor typed before
                    // choosing a group is cleared.
                    if(employees!=null) {
                        if (!lostFocus[1]) {
                            for (String mMonth : employees) {
                                if (mMonth.toUpperCase().startsWith(text.toString().toUpperCase()))
                                    return true; //увидели совпадение
                            }
                        } else {
                            for (String mMonth : employees) {
                                if (mMonth.equals(text.toString()))
                                    return true;
                            }
                        }
                    }
                    executorView.showDropDown();

                    return false;
                }

                @Override
                public CharSequence fixText(CharSequence invalidText) {
                    return null;
                }
            });


            // The cross is first put in the left slot; the setCompoundDrawables call below then
            // replaces all four slots, leaving the cross only on the right when shown.
            solutionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
            crossDrawable.setBounds(0, 0, crossDrawable.getIntrinsicWidth(), crossDrawable.getIntrinsicHeight());
            solutionView.setCompoundDrawables(null, null, solutionView.getText().equals("") ? null : crossDrawable, null);
            solutionView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (solutionView.getCompoundDrawables()[2] == null) {
                        solutionView.showDropDown();

                        return false;
                    }

                    if (event.getAction() != MotionEvent.ACTION_UP)
                        return false;

                    // Same hit test as the workgroup cross, measured on this field's own width and
                    // padding.
                    if (event.getX() > solutionView.getWidth() - solutionView.getPaddingRight() - crossDrawable.getIntrinsicWidth()) {
                        solutionView.setText("");
                        solutionView.setCompoundDrawables(null, null, null, null);
                        solutionView.showDropDown();
                    }
                    return false;
                }
            });

            // Loaded before the validator and adapter that iterate solutions.
            solutions = getSolutionClasses(true);
            solutionView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    solutionView.setCompoundDrawables(null, null, solutionView.getText().toString().equals("") ? null : crossDrawable, null);
                    solutionView.performValidation();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            solutionView.setOnFocusChangeListener(new View.OnFocusChangeListener() { //если пользователь покинул поле без выбора значения
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        solutionView.showDropDown();

                    } else {
                        lostFocus[2] = true;
                        solutionView.performValidation();
                        lostFocus[2] = false;
                    }
                }
            });

            // Same two matching modes as the workgroup validator, without opening the dropdown on
            // failure.
            solutionView.setValidator(new AutoCompleteTextView.Validator() {
                @Override
                public boolean isValid(CharSequence text) {
                    if (!lostFocus[2]) {
                        for (String mMonth : solutions) {
                            if (mMonth.toUpperCase().startsWith(text.toString().toUpperCase()))
                                return true; //увидели совпадение
                        }
                    } else {
                        for (String mMonth : solutions) {
                            if (mMonth.equals(text.toString()))
                                return true;
                        }
                    }

                    return false;
                }

                @Override
                public CharSequence fixText(CharSequence invalidText) {
                    return null;
                }
            });

            ArrayAdapter<String> solutionAdapter = new ArrayAdapter<String>(this, R.layout.wrapper, R.id.item, solutions);
            solutionView.setAdapter(solutionAdapter);


            /*********Логика для третьего выпадающего меню ************/
            crossDrawable.setBounds(0, 0, crossDrawable.getIntrinsicWidth(), crossDrawable.getIntrinsicHeight());
            causeView.setCompoundDrawables(null, null, causeView.getText().equals("") ? null : crossDrawable, null);
            causeView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (causeView.getCompoundDrawables()[2] == null) {
                        causeView.showDropDown();

                        return false;
                    }

                    if (event.getAction() != MotionEvent.ACTION_UP)
                        return false;

                    if (event.getX() > causeView.getWidth() - causeView.getPaddingRight() - crossDrawable.getIntrinsicWidth()) {
                        causeView.setText("");
                        causeView.setCompoundDrawables(null, null, null, null);
                        causeView.showDropDown();
                    }
                    return false;
                }
            });

            // Loaded before the adapter and validator that use causes.
            causes = getCauseClasses(true);
            causeView.setAdapter(new ArrayAdapter<String>(this, R.layout.wrapper, R.id.item, causes));

            // Bound here because getElements sets its visibility and adapter.
            logCauseSpinner = (Spinner) findViewById(R.id.spinner2);

            causeView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    causeView.setCompoundDrawables(null, null, causeView.getText().toString().equals("") ? null : crossDrawable, null);
                    causeView.performValidation();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            causeView.setOnFocusChangeListener(new View.OnFocusChangeListener() { //если пользователь покинул поле без выбора значения
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        causeView.showDropDown();
                    } else {
                        lostFocus[3] = true;
                        causeView.performValidation();
                        lostFocus[3] = false;
                    }
                }
            });

            causeView.setValidator(new AutoCompleteTextView.Validator() {
                @Override
                public boolean isValid(CharSequence text) {
                    if (!lostFocus[3]) {
                        for (String mMonth : causes) {
                            if (mMonth.toUpperCase().startsWith(text.toString().toUpperCase()))
                                return true; //увидели совпадение
                        }
                    } else {
                        for (String mMonth : causes) {
                            if (mMonth.equals(text.toString()))
                                return true;
                        }
                    }

                    return false;
                }

                @Override
                public CharSequence fixText(CharSequence invalidText) {
                    return null;
                }
            });

            // Runs after every view above is bound, since it hides and shows them and replaces
            // adapters.
            getElements();


            // The workgroup text must be set before getAllEmployees, which filters by the
            // workgroup field's current text. The executor is set after the adapter so its name is
            // among the loaded employees. A workgroup already in the field (the user's choice,
            // kept over a pause) is left as it is.
            if(authToken.getUser().getEmployee().getFirstWorkGroup() != null && workgroupView.getText().toString().equals("")) { //set default workgroup and executor
                // Setting the text fires the workgroup watcher, which validates it in prefix mode;
                // an id with no name in MappedExecutorGroups sets null text, which leaves the
                // field empty.
                workgroupView.setText(MappedExecutorGroups.get(Integer.valueOf(authToken.getUser().getEmployee().getFirstWorkGroup().intValue())));
                employees = getAllEmployees();
                executorView.setAdapter(new ArrayAdapter<String>(executorView.getContext(), android.R.layout.simple_dropdown_item_1line, employees));
                executorView.setText(MappedExecutors.get(Integer.valueOf(authToken.getUser().getEmployee().getEmployeeId().intValue())));
            }
        }
        catch (Exception e) {
            // Any failure during setup, such as a missing extra or view, is printed here and the
            // remaining setup steps for this resume are skipped.
            e.printStackTrace();
        }

    }

    /**
     * Input mask for dateText. Digits are kept, missing ones are filled from the letter template,
     * complete input is clamped to a valid date and time, and the result is laid out as dd/MM/yyyy
     * HH:mm:ss with the cursor placed after the last typed digit.
     */
    TextWatcher dateTextWatcher = new TextWatcher() {

        // Last text this watcher wrote. Comparing against it stops the setText below from starting
        // another round when onTextChanged fires again with that same text.
        private String current = "";
        // Template whose tail pads input shorter than 14 digits.
        private String ddmmyyyy = "DDMMYYYYHHMMSS";
        // Calendar used only to find the number of days in the entered month and year; its day of
        // month is never set here.
        private Calendar cal = Calendar.getInstance();

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (!s.toString().equals(current)) {
                // Keeps only digits and dots of the new and previous text, so separators added by
                // the mask do not count as input.
                String clean = s.toString().replaceAll("[^\\d.]", "");
                String cleanC = current.replaceAll("[^\\d.]", "");
                int cl = clean.length();
                // Cursor position: the digit count plus one for each separator already passed.
                // Four digits pass two slashes, giving 6, right after "05/03/"; eight digits add
                // the space for 11; fourteen add both colons for 19, the full length.
                int sel = cl;
                for (int i = 2; i <= cl && i < 6; i += 2) {
                    sel++;
                }
                for (int i = 8; i <= cl && i < 14; i += 2) {
                    sel++;
                }
                // Equal digits mean only a separator was deleted, so the cursor steps back one
                // place while the mask puts the separator back.
                if (clean.equals(cleanC)) sel--;

                if (clean.length() < 14) {

                    // Short input is padded from the template: "0503" becomes "0503YYYYHHMMSS" and
                    // is shown as 05/03/YYYY HH:MM:SS.
                    clean = clean + ddmmyyyy.substring(clean.length());
                } else {
                    // With 14 or more digits the first fourteen are read as day, month, year,
                    // hours, minutes and seconds.
                    int day = Integer.parseInt(clean.substring(0, 2));
                    int mon = Integer.parseInt(clean.substring(2, 4));
                    int year = Integer.parseInt(clean.substring(4, 8));
                    int hours = Integer.parseInt(clean.substring(8, 10));
                    int minutes = Integer.parseInt(clean.substring(10, 12));
                    int seconds = Integer.parseInt(clean.substring(12, 14));


                    // Month is clamped to 1..12 and year to 1900..2100, day is capped at the
                    // month's length, and hours, minutes or seconds out of range become 0. For
                    // "15132023256000", month 13 becomes 12 and hour 25 and minute 60 become 0,
                    // giving 15/12/2023 00:00:00.
                    if (mon > 12) mon = 12;
                    if (mon < 1) mon = 1;
                    // Calendar months are zero-based, hence mon - 1.
                    cal.set(Calendar.MONTH, mon - 1);

                    year = (year < 1900) ? 1900 : (year > 2100) ? 2100 : year;
                    cal.set(Calendar.YEAR, year);

                    day = (day > cal.getActualMaximum(Calendar.DATE)) ? cal.getActualMaximum(Calendar.DATE) : day;
                    minutes = (minutes > 59 || minutes < 0) ? 0 : minutes;
                    hours = (hours > 23 || hours < 0) ? 0 : hours;
                    seconds = (seconds > 59 || seconds < 0) ? 0 : seconds;
                    clean = String.format("%02d%02d%04d%02d%02d%02d", day, mon, year, hours, minutes, seconds);
                }

                // Lays out the fourteen characters, digits or template letters, as dd/MM/yyyy
                // HH:mm:ss.
                clean = String.format("%s/%s/%s %s:%s:%s", clean.substring(0, 2), clean.substring(2, 4), clean.substring(4, 8), clean.substring(8, 10), clean.substring(10, 12), clean.substring(12, 14));


                sel = sel < 0 ? 0 : sel;
                current = clean;
                dateText.setText(current);
                // The selection is capped at the text length so it never points past the end.
                dateText.setSelection(sel < current.length() ? sel : current.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    /**
     * Copies the dictionary asset into the app's database directory. The directory is found by
     * opening a throwaway database and removing its file name from the path, and the bytes are
     * then copied in 1024-byte blocks until read reports no more data. An existing file of the
     * same name is overwritten.
     */
    private void copyDataBase() throws IOException {

        InputStream myInput = this.getApplicationContext().getAssets().open(databaseName);

        SQLiteDatabase db = openOrCreateDatabase("123.db", Context.MODE_PRIVATE, null);
        String path = db.getPath().toString().replace("/123.db", "");

        String outFileName = path + "/" + databaseName;

        OutputStream myOutput = new FileOutputStream(outFileName);
        //transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Returns full names of employees whose group's local name contains the workgroup field's
     * text, ordered by name, and rebuilds both executor maps from them. The executor field is
     * enabled when rows come back and disabled otherwise. With no rows the maps are left as they
     * were and an empty array is returned.
     */
    public String[] getAllEmployees() {

        myDatabase = openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);

        // Only printed; the query actually run is the parameterised one below.
        String query = "SELECT employee_fullname from Employees e join Employees2Workgroups e2w on e.employee_id=e2w.employee_id join Workgroups w on w.workgroup_id=e2w.workgroup_id where workgroup_name like '%" + workgroupView.getText() + "%';";

        String query1 = "SELECT employee_fullname, e.employee_id from Employees e join Employees2Workgroups e2w on e.employee_id=e2w.employee_id join Workgroups w on w.workgroup_id=e2w.workgroup_id where workgroup_nameLocal like ? order by employee_fullname;";

        // The field text goes in as a bound LIKE argument wrapped in percent signs, so a group
        // matches when its local name contains the text anywhere.
        Cursor c = myDatabase.rawQuery(query1, new String[]{"%" + workgroupView.getText() + "%"});
        System.out.println("Размер: " + c.getCount());
        System.out.println(query);
        if ((c.getCount()) > 0) {
            MappedExecutorsIds.clear();
            MappedExecutors.clear();
            executorView.setEnabled(true);
            String[] str = new String[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                // Column 1 is the employee id as text, converted to Integer for both maps.
                MappedExecutorsIds.put(c.getString(0), new Integer(c.getString(1)));
                MappedExecutors.put(new Integer(c.getString(1)), c.getString(0));
                str[i++] = c.getString(0);

            }
            System.out.println(str[0]);
            return str;
        } else {
            executorView.setEnabled(false);
            return new String[]{};
        }
    }

    /**
     * Returns every workgroup's local name in order and refills both group maps from the same
     * rows; with no rows it returns an empty array and leaves the maps untouched.
     */
    public String[] getAllWorkgroups()  {

        myDatabase = openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);


        Cursor c = myDatabase.rawQuery("SELECT workgroup_nameLocal, workgroup_id from Workgroups order by workgroup_nameLocal;", null);

        System.out.println("Размер: " + c.getCount());
        if ((c.getCount()) > 0) {
            String[] str = new String[c.getCount()];
            MappedExecutorGroupsIds.clear();
            MappedExecutorGroups.clear();
            int i = 0;
            while (c.moveToNext()) {

                MappedExecutorGroupsIds.put(c.getString(0), new Integer(c.getString(1)));
                MappedExecutorGroups.put(new Integer(c.getString(1)), c.getString(0));
                str[i] = c.getString(0);
                i++;
            }
            System.out.println();
            return str;
        } else {
            return new String[]{};
        }
    }

    /**
     * Returns all log cause class local names in ascending order and refills
     * MappedLogCauseClasses. The first query string reads the workgroup field, so that view must
     * be bound, but it is only printed.
     */
    public String[] getLogCauseClasses(){


        myDatabase = openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
        Log.d("JSON logcause", "123");
        String query = "SELECT employee_name from Employees e join Employees2Workgroups e2w on e.employee_id=e2w.employee_id join Workgroups w on w.workgroup_id=e2w.workgroup_id where workgroup_name like '%" + workgroupView.getText() + "%';";


        String query1 = "SELECT logcauseclass_nameLocal, logcauseclass_id from LogCauseClasses order by logcauseclass_nameLocal asc;";
        Cursor c = myDatabase.rawQuery(query1, null);
        System.out.println("Размер: " + c.getCount());
        System.out.println(query);
        if ((c.getCount()) > 0) {

            MappedLogCauseClasses.clear();
            String[] str = new String[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {

                MappedLogCauseClasses.put(c.getString(0), new Integer(c.getString(1)));
                str[i++] = c.getString(0);
            }
            Log.d("JSON logcause", String.valueOf(str.length));
            System.out.println("str: " + str.toString());

            return str;
        } else {
            return new String[]{};
        }
    }

    /**
     * Returns cause class local names, ordered by name, and refills MappedCauses and
     * MappedProductsCauses. With needProduct only classes of the incident's product are returned,
     * so incident must be non-null. The cause field is enabled when rows exist and disabled
     * otherwise, and the database is closed on both paths.
     */
    public String[] getCauseClasses(boolean needProduct) {


        myDatabase = openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
        String query1;
        if (needProduct) {
            // The product value is written into the SQL text directly, in its toString form.
            query1 = "SELECT causeclass_nameLocal,causeclass_id,causeclass_product from CauseClasses where causeclass_product=" + incident.getProduct().toString() + " order by 1 asc;";
        } else {
            query1 = "SELECT causeclass_nameLocal,causeclass_id,causeclass_product from CauseClasses order by 1 asc;";
        }
        Cursor c = myDatabase.rawQuery(query1, null);

        System.out.println("Размер: " + c.getCount());
        if ((c.getCount()) > 0) {
            causeView.setEnabled(true);
            MappedCauses.clear();
            MappedProductsCauses.clear();
            String[] str = new String[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {

                str[i] = c.getString(0);
                // A repeated name keeps the id of its last row in MappedCauses.
                MappedCauses.put(str[i], Integer.parseInt(c.getString(1)));
                Log.d("JSON mapping", c.getString(2));

                MappedProductsCauses.put(Integer.parseInt(c.getString(1)), str[i++]);
            }
            System.out.println(str[0]);
            myDatabase.close();
            return str;
        } else {
            myDatabase.close();
            causeView.setEnabled(false);
            return new String[]{};
        }
    }

    /**
     * Returns the visible delay reason names for the incident's customer followed by a prompt
     * entry, so the array is one longer than the row count; getElements' adapter hides that last
     * entry. Both maps are cleared before the query, so with no rows they end empty and an empty
     * array without a prompt is returned.
     */
    public String[] getDelayReasons() {

        myDatabase = openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
        String query1;
        query1 = "Select id, nameLocal from DelayReasons where isVisible=1 and customerId="+incident.getCustomer()+";";


        Cursor c = myDatabase.rawQuery(query1, null);

        MappedDelayReasons.clear();
        MappedDelayReasonsIds.clear();
        if ((c.getCount()) > 0) {

            String[] str = new String[c.getCount()+1];
            int i = 0;
            while (c.moveToNext()) {

                str[i] = c.getString(1);
                System.out.println(str[i]);
                i++;
                MappedDelayReasonsIds.put(Integer.valueOf(c.getString(0)),c.getString(1));
                MappedDelayReasons.put(c.getString(1), Integer.valueOf(c.getString(0)));
            }
            // The prompt takes the spare slot at the end and is not put in the maps.
            str[i]="Причина просрочки";
            myDatabase.close();
            return str;
        } else {
            myDatabase.close();
            return new String[]{};
        }
    }

    /**
     * Same shape as getCauseClasses for solution classes: optional product filter, both maps
     * refilled, the solution field enabled or disabled by whether rows exist, and the database
     * closed on both paths.
     */
    public String[] getSolutionClasses(boolean needProduct) {


        myDatabase = openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
        String query1;
        if (needProduct)
            query1 = "SELECT solutionclass_nameLocal,solutionclass_id,solutionclass_product from SolutionClasses where solutionclass_product=" + incident.getProduct().toString() + " order by 1;";
        else
            query1 = "SELECT solutionclass_nameLocal,solutionclass_id,solutionclass_product from SolutionClasses order by 1;";

        Cursor c = myDatabase.rawQuery(query1, null);

        System.out.println("Размер: " + c.getCount());
        if ((c.getCount()) > 0) {
            solutionView.setEnabled(true);
            MappedSolutions.clear();
            MappedProductsSolutions.clear();
            String[] str = new String[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {

                str[i] = c.getString(0);
                MappedSolutions.put(str[i], Integer.parseInt(c.getString(1)));
                Log.d("JSON mapping", c.getString(2));
                MappedProductsSolutions.put(Integer.parseInt(c.getString(1)),str[i++]);
            }
            System.out.println(str[0]);
            myDatabase.close();
            return str;
        } else {
            myDatabase.close();
            solutionView.setEnabled(false);
            return new String[]{};
        }
    }


    /**
     * Returns the local names of statuses the incident can move to and refills both status maps.
     * When incident is set, the first query's cursor is replaced by one listing distinct targets
     * of transitions that start at the incident's current status, belong to its customer and lead
     * to a status with buttonRendered set. The maps are cleared before filling, so an empty result
     * leaves them empty.
     */
    public String[] getAllStatuses() {

        myDatabase = openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);

        String query1 = "SELECT incidentstatuses_nsnNameLocal from IncidentStatuses;";
        Cursor c = myDatabase.rawQuery(query1, null);
        if (incident != null) {
            query1 = "SELECT distinct iss1.incidentstatuses_nsnNameLocal, iss1.incidentstatuses_id from IncidentStatuses iss join transitionslist ts on ts.transition_fromid=iss.incidentstatuses_id join IncidentStatuses iss1 on iss1.incidentstatuses_id=ts.transition_toid where iss1.incidentstatuses_buttonRendered=1 and iss.incidentstatuses_id=" + incident.getStatus().toString() + " and ts.transition_customerId=" + incident.getCustomer().intValue() + ";";
            c = myDatabase.rawQuery(query1, null);
            System.out.println("getAllStatuses: " + incident.getStatus().toString());
            System.out.println("getAllStatuses: " + incident.getId());
        }
        System.out.println("getAllStatuses: " + c.getCount());
        MappedStatuses.clear();
        MappedStatusesIds.clear();
        if ((c.getCount()) > 0) {
            String[] str = new String[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                str[i] = c.getString(0);
                System.out.println(str[i]);
                i++;

                // Column 1 is the status id as text; both directions are stored from the same row.
                MappedStatuses.put(Integer.valueOf(c.getString(1)), c.getString(0));
                MappedStatusesIds.put(c.getString(0), Integer.valueOf(c.getString(1)));
            }
            System.out.println(MappedStatuses.keySet());
            myDatabase.close();
            return str;
        } else {
            myDatabase.close();
            return new String[]{};
        }
    }

    /**
     * Stores the three inputs that onCreate restores. status is a String, so it is stored as a
     * Serializable here and read back with getString.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // сохраняем токен, инцидент и заявленный статус
        outState.putSerializable("token", this.authToken);
        outState.putSerializable("incident", this.incident);
        outState.putSerializable("status", this.status);
        super.onSaveInstanceState(outState);
    }

    /**
     * Fetches the incident's details with a GET and, on success, replaces incident, reloads every
     * dictionary list and hides all optional inputs. doInBackground returns the body, or null on
     * any failure, and onPostExecute acts on it on the UI thread.
     */
    private class ParseTask extends AsyncTask<Void, Void, String> {

        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String resultJson = "";
    /*
    Класс ParseTask, наследуемый от AsyncTask, берёт данные с сервера и парсит их в String
     */

        @Override
        protected String doInBackground(Void... params) {
            InputStream inputStream = null;
            try {
                HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                URL url = new URL("https://portal.example/flm-portal/android-rest/incident/" + incidentId + "/details");
                String message = authToken.getToken();
                Log.d("JSON", "Starting");
                // Tags sockets opened by this thread for the platform's traffic statistics.
                TrafficStats.setThreadStatsTag(0xF00D);
                // создаем HHTPS соединение

                connection = (HttpsURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("token", message);
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hostnameVerifier); //проверяем имя хоста
                Log.d("JSON", "Starting2");

                connection.connect(); //соединение

                System.out.println("Connected!");
                int code = connection.getResponseCode();
                Log.d("JSON", String.valueOf(code));

                // The body is read line by line and joined without line breaks.
                inputStream = connection.getInputStream(); //берём поток

                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                resultJson = buffer.toString(); //парсим в String
                Log.d("JSON", resultJson);


            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                resultJson = null;
            } catch (IOException e) {
                e.printStackTrace();
                resultJson = null;
            } catch (Exception e) {
                Log.e("JSON", "Something went wrong!");
                resultJson = null;
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }

            return resultJson;

        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);

            try {
                JSONObject dataJsonObj = null;

                ObjectMapper mapper = new ObjectMapper();
                // A null result, from any failure in doInBackground, hides the inputs and disables
                // save.
                if(strJson == null)
                {
                    workgroupView.setVisibility(View.GONE);
                    executorView.setVisibility(View.GONE);
                    solutionView.setVisibility(View.GONE);
                    causeView.setVisibility(View.GONE);
                    commentText.setVisibility(View.GONE);
                    dateText.setVisibility(View.GONE);
                    currentTimeButton.setVisibility(View.GONE);
                    alarmTimeButton.setVisibility(View.GONE);
                    saveButton.setEnabled(false);
                }
                else    {
                    dataJsonObj = new JSONObject(strJson);
                    Log.d("JSON", dataJsonObj.toString());
                    // The reply is a JSON object with a "status" field; "ERROR" in any case
                    // carries an "error" text, otherwise "result" holds the incident and "ts" a
                    // number parsed as a long.
                    if (dataJsonObj.getString("status").toUpperCase().equals("ERROR")) {
                        infoView.setText(dataJsonObj.getString("error"));
                        Log.d("JSON error", dataJsonObj.getString("error"));

                        // An error text containing "since" starts a new fetch, which repeats for
                        // as long as the server keeps answering that way.
                        if (dataJsonObj.getString("error").contains("since")) {
                            Log.d("JSON ERROR AAA", "123");
                            new ParseTask().execute();
                        }

                    } else {
                        JSONObject incidentJson = dataJsonObj.getJSONObject("result");
                        Long ts = Long.parseLong(dataJsonObj.getString("ts"));

                        // Jackson maps the result object onto IncidentRestEntity; the lists below
                        // are then reloaded for its product, customer and status.
                        incident = mapper.readValue(incidentJson.toString(), IncidentRestEntity.class);
                        System.out.println("Incident:" + incident.getStatus());

                        statuses = getAllStatuses();
                        if (statuses == null) saveButton.setEnabled(false);
                        else saveButton.setEnabled(true);
                        solutions = getSolutionClasses(true);
                        ArrayAdapter<String> solutionAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.wrapper, R.id.item, solutions);
                        solutionView.setAdapter(solutionAdapter);

                        causes = getCauseClasses(true);
                        logcauseclasses = getLogCauseClasses();
                        logCauseSpinner = (Spinner) findViewById(R.id.spinner2);
                        ArrayAdapter<String> logcauseAdapter = new ArrayAdapter<String>(
                                getApplicationContext(),
                                R.layout.wrapper, R.id.item, logcauseclasses
                        );
                        logCauseSpinner.setAdapter(logcauseAdapter);
                        causes = getCauseClasses(true);

                        ArrayAdapter<String> causeAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.wrapper, R.id.item, causes);
                        causeView.setAdapter(causeAdapter);
                        infoView.setText("Инцидент был получен с сервера.");
                        workgroupView.setVisibility(View.GONE);
                        executorView.setVisibility(View.GONE);
                        solutionView.setVisibility(View.GONE);
                        causeView.setVisibility(View.GONE);
                        logCauseSpinner.setVisibility(View.GONE);
                        commentText.setVisibility(View.GONE);
                        dateText.setVisibility(View.GONE);
                        currentTimeButton.setVisibility(View.GONE);
                        alarmTimeButton.setVisibility(View.GONE);
                        causeText.setVisibility(View.GONE);
                        solutionText.setVisibility(View.GONE);



                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the serialised OTS to its URL and returns the reply body. The return value encodes the
     * outcome: the body on success, null on connection failures, "retry" when serialisation fails,
     * and a text starting with "Error!" when reading the reply raises FileNotFoundException.
     * onPostExecute branches on exactly these.
     */
    private class AddCommentTask extends AsyncTask<Void, Integer, String> {

        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String resultJson = "";
        /*
        Класс AddCommentTask, наследуемый от AsyncTask
        предназначен для отправки смены статуса инцидента
         */
        @Override
        protected String doInBackground(Void... voids) {
            Log.d("JSON", "Starting");
            publishProgress(10);
            TrafficStats.setThreadStatsTag(0xF00D);
            // Reset to null so every path that does not assign a value, including the generic
            // Throwable catch before the body is read, reports a connection failure and gets the
            // object queued.
            resultJson = null;

            try {


                String status_text = "";


                Log.d("NotTransferred", String.valueOf(NotTransferredObjects.size()));

                ObjectMapper mapper = new ObjectMapper();
                // Serialises the whole envelope, not only the status change.
                String serializedObject = mapper.writeValueAsString(OTS);

                Log.d("JSON serialized", serializedObject);

                URL url = OTS.getUrl();
                status_text = serializedObject;
                Log.d("JSON", url.toString());
                String message = authToken.getToken();
                // создаем HHTPS соединение
                connection = (HttpsURLConnection) url.openConnection();
                connection.setUseCaches(false);

                connection.setRequestMethod("POST");

                connection.setDoOutput(true);

                // The body written below is JSON encoded as UTF-8.
                connection.setRequestProperty("Content-Type", "application/json");

                connection.setRequestProperty("Host", "portal.example");

                connection.setRequestProperty("token", message);


                connection.setChunkedStreamingMode(1);

                connection.setHostnameVerifier(hostnameVerifier);

                Log.d("JSON", "Starting2");

                DataOutputStream printout;

                byte[] data = status_text.getBytes("UTF-8");


                // Opening the output stream connects and sends the request headers, so the later
                // connect call has no further effect.
                printout = new DataOutputStream(connection.getOutputStream());
                printout.write(data);
                printout.flush();
                printout.close();


                connection.connect();

                publishProgress(60);
                System.out.println("Connected!");
                // Reading the response message waits for the server's status line.
                Log.d("JSON", connection.getResponseMessage());

                posted = true;
                Log.d("JSON", status_text);

                // For an error response status Android's HttpURLConnection raises
                // FileNotFoundException here, which the first catch turns into an "Error!" text.
                InputStream inputStream = connection.getInputStream();

                publishProgress(75);
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                publishProgress(90);

                resultJson = buffer.toString(); //парсим в String
                Log.d("JSON", resultJson);


            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                resultJson = "Error! File was not found!";
                posted = false;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                posted = false;
            } catch (SocketException e) //разрыв соединения
            {
                // A dropped connection leaves resultJson null, so onPostExecute queues the object.
                e.printStackTrace();

            } catch (JsonProcessingException e) {
                // JsonProcessingException is an IOException, so it has to be caught before the
                // IOException handler below; it flips Retry and asks onPostExecute to run the task
                // again.
                e.printStackTrace();
                if (Retry) Retry = false;
                else Retry = true;
                resultJson = "retry";
            } catch (ProtocolException e) {
                e.printStackTrace();
                Retry = true;
                posted = false;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                posted = false;
            } catch (IOException e) { //проблема соединения или прервалось соединение
                // Other I/O failures set Retry and return null, so onPostExecute queues the object
                // rather than restarting.
                e.printStackTrace();
                Retry = true;
                posted = false;
            } catch (Throwable e) {
                // прочие ошибки: возвращаем то, что успели получить
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return resultJson;
        }

        /**
         * Runs on the UI thread with the values passed to publishProgress: 10 at start, 60 after
         * connecting, 75 once the reply stream opens and 90 after it is read.
         */
        @Override
        protected void onProgressUpdate(Integer... values) { //показывает прогресс в текстовом поле
            infoView.setText("Progress: " + values[0].toString());

            Log.d("JSON progress", values[0].toString() + "%");
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);

            // The same OTS instance is queued on MapsActivity's list, which is why the save
            // handler creates a new one for each send.
            if (strJson == null) { //при ошибке соединения объект ставится в очередь отправки
                MapsActivity.NotTransferredObjects.add(OTS);
                infoView.setText("Инцидент не был передан на сервер из-за отсутствия интернет-соединения и добавлен в очередь отправки.");
            } else {
                // Starts a new task with the same OTS only while the toggle is true; a "retry"
                // result with the toggle false falls through to the JSON branch, where parsing
                // throws and the exception is printed.
                if (strJson.equals("retry") && Retry == true) {
                    new AddCommentTask().execute();
                } else {
                    // Error replies are shown without their "Error! " prefix.
                    if (strJson.contains("Error!")) {
                        infoView.setText(strJson.replace("Error! ", ""));
                    } else {

                        Log.d("JSON", strJson);
                        JSONObject dataJsonObj = null;
                        try {


                            Log.d("JSON size", String.valueOf(NotTransferredObjects.size()));

                            ObjectMapper mapper = new ObjectMapper();
                            dataJsonObj = new JSONObject(strJson);

                            // A server-side error leaves the screen open with the error text
                            // shown.
                            if (dataJsonObj.getString("status").toUpperCase().equals("ERROR")) { //проверка на ответ
                                Log.d("JSON error", dataJsonObj.getString("error"));
                                infoView.setText(dataJsonObj.getString("error"));
                            } else { //фиксируем смену статуса
                                Toast.makeText(getApplicationContext(), "Статус инцидента изменён!", Toast.LENGTH_SHORT).show();
                                JSONObject incidentJson = dataJsonObj.getJSONObject("result");
                                Log.d("JSON", incidentJson.toString());
                                // Replaces the local incident with the server's updated copy
                                // before it is stored and returned.
                                incident = mapper.readValue(incidentJson.toString(), IncidentRestEntity.class);

                                //обновляем инцидент в списке визитов
                                for (int i = 0; i < MapsActivity.siteVisitsWithEventsIncidentsRestEntity.size(); i++) {
                                    // Scans every incident of every visit and replaces each one
                                    // with the same id, so an incident listed under several visits
                                    // is updated in all of them.
                                    for (int j = 0; j < MapsActivity.siteVisitsWithEventsIncidentsRestEntity.get(i).getIncidents().size(); j++) {
                                        if (MapsActivity.siteVisitsWithEventsIncidentsRestEntity.get(i).getIncidents().get(j).getId().equals(incident.getId())) {
                                            MapsActivity.siteVisitsWithEventsIncidentsRestEntity.get(i).getIncidents().set(j, incident);
                                        }
                                    }
                                }


                                if (strJson != null) {
                                    // Writes the whole visit list with Java serialisation,
                                    // replacing siteVisitsWithObjects.txt in app-private storage.
                                    // An IOException here is reported by the last catch as a lack
                                    // of storage space.
                                    FileOutputStream siteVisitsWithObjects = getApplicationContext().openFileOutput("siteVisitsWithObjects.txt", Context.MODE_PRIVATE);
                                    System.out.println(getApplicationContext().getFilesDir());
                                    ObjectOutputStream oos = new ObjectOutputStream(siteVisitsWithObjects);
                                    oos.writeObject(MapsActivity.siteVisitsWithEventsIncidentsRestEntity);
                                    oos.close();
                                }


                                Intent intent = new Intent();

                                // The caller receives the updated incident with RESULT_OK.
                                intent.putExtra("incident", incident);
                                setResult(RESULT_OK, intent);
                                // finish only schedules closing and does not return, so the
                                // following lines still run.
                                ChangeIncidentStatus.this.finish();


                                statuses = getAllStatuses(); //список доступных статусов
                                infoView.setText("Статус инцидента была изменён.");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (JsonMappingException | JsonParseException e) {
                            // Jackson's mapping and parse exceptions are IOExceptions too;
                            // catching them here first means only other I/O errors, such as the
                            // file write, reach the storage message.
                            e.printStackTrace();
                        } catch (IOException e) {

                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Нехватка места на устройстве хранения!", Toast.LENGTH_LONG).show();

                        }
                    }
                }
            }

        }


    }

    /**
     * Fetches the incident's alarms and sets the date field to the latest alarm cancel time, or to
     * the current time when the list is empty or no alarm has a cancel time. Progress moves
     * through 10 and 30 during the download and up to 100 as alarms are scanned.
     */
    private class ParseTaskIncidentAlarms extends AsyncTask<Void, Integer, String> {

        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected String doInBackground(Void... params) {
            InputStream inputStream = null;
            try {
                URL url = new URL("https://portal.example/flm-portal/android-rest/incident/" + incidentId + "/alarms");
                String message = authToken.getToken();
                Log.d("JSON", "Starting");
                TrafficStats.setThreadStatsTag(0xF00D);
                // создаем HHTPS соединение
                connection = (HttpsURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("token", message);
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hostnameVerifier); //проверяем имя хоста
                Log.d("JSON", "Starting2");
                // Progress is published from the background thread and applied to the bar in
                // onProgressUpdate.
                publishProgress(10);
                connection.connect(); //соединение


                System.out.println("Connected!");
                inputStream = connection.getInputStream(); //берём поток
                publishProgress(30);
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }


                resultJson = buffer.toString(); //парсим в String
                Log.d("JSON", resultJson);


            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }

            return resultJson;

        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);

            JSONObject dataJsonObj = null;

            try {
                ObjectMapper mapper = new ObjectMapper();
                dataJsonObj = new JSONObject(strJson);
                JSONArray jsonArray = null;

                if (dataJsonObj.getString("status").toUpperCase().equals("ERROR")) {
                    Log.d("JSON error", dataJsonObj.getString("error"));
                } else {
                    Log.d("JSON", "Still without errors");
                    jsonArray = dataJsonObj.getJSONArray("result");
                    Log.d("JSON", jsonArray.toString());
                    // The result array is mapped to AlarmRestEntity objects and wrapped as a
                    // fixed-size list.
                    List<AlarmRestEntity> alarms = Arrays.asList(mapper.readValue(jsonArray.toString(), AlarmRestEntity[].class));
                    int progress = 1;
                    maxAlarmCancelTs = 0;
                    if (alarms.size() > 0) {
                        for (AlarmRestEntity a : alarms) {
                            // Integer arithmetic spreads the last 70 points over the alarms: with
                            // four alarms the bar shows 47, 65, 82 and 100.
                            progressBar.setProgress(30 + (progress * 70) / alarms.size());
                            Log.d("JSON", a.getId().toString());
                            if (a.getAlarmType() != null) Log.d("JSON", a.getAlarmType());
                            if (a.getVendorName() != null) Log.d("JSON", a.getVendorName());
                            // Alarms without a cancel time are skipped when finding the maximum.
                            if (a.getCancelTs() != null) {
                                if (a.getCancelTs().getTime() > maxAlarmCancelTs) {
                                    maxAlarmCancelTs = a.getCancelTs().getTime();
                                }
                            }
                            progress += 1;

                        }


                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        // The latest cancel time is shown in the same pattern that the save
                        // handler parses.
                        if (maxAlarmCancelTs != 0) {
                            Log.d("JSON alarm time", String.valueOf(maxAlarmCancelTs));
                            Date date = new Date(maxAlarmCancelTs);
                            Log.d("JSON alarm time", sdf.format(date));
                            dateText.setText(sdf.format(date));
                        } else dateText.setText(sdf.format(new Date()));
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        dateText.setText(sdf.format(new Date()));
                    }

                    infoView.setText("Cancel time был получен с сервера.");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonMappingException | JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        /**
         * Applies published progress values to the bar on the UI thread.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressBar.setProgress(progress[0]);
        }

    }


    }
