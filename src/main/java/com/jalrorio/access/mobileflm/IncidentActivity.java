/*
 * Shows one incident from a REST service: header text, a status-change menu and button built from
 * a local SQLite dictionary, and three lists (comments, status logs, alarms), each loaded by its
 * own AsyncTask. The incident and auth token come from the launching Intent or from saved state
 * and are held in fields that every task reads when it runs. A successful fetch replaces the
 * matching field and writes a per-incident cache file in app-private storage, which the comment
 * and log tasks read back when the server returns nothing. A status change goes through
 * ChangeIncidentStatus, started for a result; the incident it returns triggers refreshInfo, which
 * rebuilds the menu and button from the dictionary's transition table. Comments are posted by
 * AddCommentTask, which queues the request in MapsActivity.NotTransferredObjects when no response
 * body arrives.
 */
package com.jalrorio.access.mobileflm;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrorio.access.mobileflm.elements.AlarmInfo;
import com.jalrorio.access.mobileflm.elements.CommentInfo;
import com.jalrorio.access.mobileflm.elements.ObjectToSend;
import com.jalrorio.access.mobileflm.elements.StatusInfo;
import com.jalrorio.access.mobileflm.entities.AlarmRestEntity;
import com.jalrorio.access.mobileflm.entities.CommentRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentLogRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitWithEventsIncidentsRestEntity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncidentActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this activity. Each background task reads it
     * inside doInBackground to build its URL, so the id used is the one current when the task
     * runs, not when it was created.
     */
    public static IncidentRestEntity incident;
    /**
     * Name of the app-private SQLite dictionary. Each lookup below opens it by this name and
     * queries the IncidentStatuses, transitionslist or Workgroups tables.
     */
    public static final String databaseName = "dictionary.db";
    /**
     * Names of the statuses reachable from the current one. The status menu items get ids 0..n-1,
     * which index into this array. It stays null until onCreateOptionsMenu fills it, and onResume
     * uses that null as its "menu not built yet" flag.
     */
    static String[] statusNames;
    /**
     * Kept from onCreateOptionsMenu so refreshInfo and ChangeStatusTask can hide and re-add status
     * items later. It is null before the menu is first created.
     */
    public static Menu mMenu;
    public static HashMap<String, Integer> MappedExecutorsIds = new HashMap<String, Integer>();
    public static HashMap<Integer, String> MappedExecutors = new HashMap<Integer, String>();
    public static HashMap<String, Integer> MappedExecutorGroupsIds = new HashMap<String, Integer>();
    public static HashMap<Integer, String> MappedExecutorGroups = new HashMap<Integer, String>();
    /**
     * Two-way lookup between dictionary status id and local status name. Both maps are cleared and
     * rebuilt on every getAllStatuses call, so a query with no rows leaves them empty.
     */
    public static HashMap<Integer, String> MappedStatuses = new HashMap<Integer, String>();
    public static HashMap<String, Integer> MappedStatusesIds = new HashMap<String, Integer>();
    /**
     * Assigned only in the offline branch of ParseTaskIncidentLogs, just before showLogs, which
     * appends to whatever layout this field holds.
     */
    LinearLayout statusLayout;
    public SQLiteDatabase myDatabase;
    /**
     * Replaced as a whole by the log task, either from the server array or from the cached file.
     * showLogs reverses it in place.
     */
    ArrayList<IncidentLogRestEntity> logs;
    ArrayList<CommentRestEntity> comments;
    ArrayList<AlarmRestEntity> alarms;
    /**
     * Starts as an empty list, so ParseTask's matching loop simply does nothing when the
     * site-visit cache file cannot be read.
     */
    ArrayList<SiteVisitWithEventsIncidentsRestEntity> siteVisits = new ArrayList<>();
    /**
     * Sent as the "token" request header by every network task. It is restored under the key
     * "token" from saved state or the Intent.
     */
    MobileAuthTokenRestEntity authToken;
    /**
     * Built by the comment dialog's positive button. AddCommentTask copies it when constructed,
     * while ChangeStatusTask reads it while running.
     */
    ObjectToSend outgoingRequest;
    CommentRestEntity newComment;

    /**
     * Status 7 or 9 gets a green toolbar with a fixed title. Any other status, and a null status,
     * gets a tomato toolbar titled with the status name from getCurrentStatus. setToolbarColor
     * runs first because it installs the toolbar that getSupportActionBar returns.
     */
    void updateTitle(IncidentRestEntity inc) {
        if (inc.getStatus() != null && (inc.getStatus().intValue() == 7 || inc.getStatus().intValue() == 9)) {
            setToolbarColor(R.color.mid_green);
            getSupportActionBar().setTitle("Инцидент решен");
        } else {
            setToolbarColor(R.color.tomato);
            getSupportActionBar().setTitle("Инцидент: " + getCurrentStatus());
        }
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through getResources(). Each
     * call installs the toolbar again as the support action bar and turns on the up arrow, whose
     * click is routed to onBackPressed.
     */
    void setToolbarColor(int color) {
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_dark);
        mActionBarToolbar.setTitleTextColor(getResources().getColor(R.color.pure_white));
        mActionBarToolbar.setBackgroundColor(getResources().getColor(color));
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Clears the comments layout and redraws it from the comments field, last element first.
     * Entries with null text or of type LOG are skipped. Example: three comments, two of type LOG,
     * give a single view and the heading label.
     */
    void showComments() {
        LinearLayout comsLayout = (LinearLayout) findViewById(R.id.linearLayoutIncidentComments);
        comsLayout.removeAllViews();
        if (comments.size() > 0) {
            ((TextView) findViewById(R.id.textViewIncidentComments)).setText("Комментарии");
            // listIterator(size) starts past the last element, so hasPrevious/previous walk the
            // list backwards and the newest (last) comment is placed at the top.
            for (ListIterator<CommentRestEntity> iter = comments.listIterator(comments.size()); iter.hasPrevious(); ) {
                CommentRestEntity currentComment = iter.previous();
                if (currentComment.getCommentText() != null && !(currentComment.getCommentType() == CommentRestEntity.CommentType.LOG)) {
                    LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutIncidentComments);
                    CommentInfo comment = new CommentInfo(getApplicationContext());
                    comment.setCommentText(currentComment.getCommentText());
                    comment.setCommentTime(currentComment.getUpdatedAt());
                    comment.setCommenterName(currentComment.getUpdatedBy().getEmployee().getFullName());
                    layout.addView(comment);
                }
            }
            // A non-empty list can still produce no views when every entry was filtered out; the
            // heading then falls back to the no-comments text.
            if (comsLayout.getChildCount() == 0) {
                ((TextView) findViewById(R.id.textViewIncidentComments)).setText("Комментарии отсутствуют");
            }
        } else {
            ((TextView) findViewById(R.id.textViewIncidentComments)).setText("Комментарии отсутствуют");
        }
    }

    /**
     * Appends one StatusInfo row per log that has an incident status, and does not clear the
     * layout first, so the caller clears it. Collections.reverse changes the shared logs list
     * itself, so after this call the field is in reversed order.
     */
    void showLogs() {
        if (logs.size() > 0) {
            Collections.reverse(logs);
            for (IncidentLogRestEntity log : logs) {
                Log.d("JSON", log.getId().toString());
                if (log.getIncidentStatus() != null) {
                    StatusInfo stat = new StatusInfo(getApplicationContext());
                    stat.setStatus(log.getIncidentStatus().getNsnNameLocal(), log.getUpdatedAt());
                    stat.setStatusDetails(log.getUpdatedBy().getEmployee().getFullName());
                    // A log's comment text is attached only when it is non-null and non-empty; an
                    // empty string adds no log-text line.
                    if (log.getCommentText() != null && !log.getCommentText().equals("")) {
                        stat.setLogText(log.getCommentText());
                    }
                    statusLayout.addView(stat);
                }
            }
        } else {
            // With no logs at all, a plain TextView with the no-comments text is appended in place
            // of status rows.
            TextView noLogs = new TextView(getApplicationContext());
            noLogs.setText("Комментарии отсутствуют");
            statusLayout.addView(noLogs);
        }
    }

    /**
     * Returns the names of the statuses the UI may offer and rebuilds both status maps. Without an
     * incident only the plain name query runs; with one, that cursor is replaced by the
     * transitions query. Rows come back in cursor order, and a query with no rows gives a
     * zero-length array and empty maps.
     */
    public String[] getAllStatuses() {
        myDatabase = openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
        Cursor cursor = myDatabase.rawQuery("SELECT incidentstatuses_nsnNameLocal from IncidentStatuses;", null);
        if (incident != null) {
            // iss is the incident's current status row, ts the transitions leaving it for the
            // incident's customer, and iss1 each target status, kept only when its buttonRendered
            // flag is 1. DISTINCT drops repeated targets. The status and customer values are
            // concatenated into the SQL text.
            cursor = myDatabase.rawQuery("SELECT distinct iss1.incidentstatuses_nsnNameLocal, iss1.incidentstatuses_id from IncidentStatuses iss join transitionslist ts on ts.transition_fromid=iss.incidentstatuses_id join IncidentStatuses iss1 on iss1.incidentstatuses_id=ts.transition_toid where iss1.incidentstatuses_buttonRendered=1 and iss.incidentstatuses_id=" + incident.getStatus().toString() + " and ts.transition_customerId=" + incident.getCustomer().intValue() + ";", null);
            System.out.println("getAllStatuses: " + incident.getStatus().toString());
            System.out.println("getAllStatuses: " + incident.getId());
        }
        System.out.println("getAllStatuses: " + cursor.getCount());
        MappedStatuses.clear();
        MappedStatusesIds.clear();
        if (cursor.getCount() > 0) {
            int i = 0;
            String[] result = new String[cursor.getCount()];
            // i advances in step with moveToNext, so result[i] lines up with the row order. The id
            // column is read as text and parsed with Integer.valueOf before it goes into the maps.
            while (cursor.moveToNext()) {
                result[i] = cursor.getString(0);
                System.out.println(result[i]);
                i++;
                MappedStatuses.put(Integer.valueOf(cursor.getString(1)), cursor.getString(0));
                MappedStatusesIds.put(cursor.getString(0), Integer.valueOf(cursor.getString(1)));
            }
            System.out.println(MappedStatuses.keySet());
            myDatabase.close();
            return result;
        }
        myDatabase.close();
        return new String[0];
    }

    /**
     * Looks up the local name of incident.getStatus() and returns the first matching row. When
     * there is no match the result is an empty string. The database is closed on both return
     * paths.
     */
    public String getCurrentStatus() {
        myDatabase = openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
        Cursor cursor = myDatabase.rawQuery("SELECT incidentstatuses_nsnNameLocal from IncidentStatuses where incidentstatuses_id=" + incident.getStatus(), null);
        if (cursor.getCount() > 0) {
            cursor.moveToNext();
            String result = cursor.getString(0);
            myDatabase.close();
            return result;
        }
        myDatabase.close();
        return new String();
    }

    /**
     * Reads the workgroup name for the incident's executor group. The loop overwrites result on
     * every row, so with several rows the last one wins. It returns an empty string when the query
     * finds nothing.
     */
    public String getWorkgroupByID() {
        myDatabase = openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
        Cursor cursor = myDatabase.rawQuery("SELECT workgroup_nameLocal from Workgroups where workgroup_id=" + incident.getExecutorGroup().intValue() + ";", null);
        System.out.println("Размер: " + cursor.getCount());
        if (cursor.getCount() > 0) {
            String result = "";
            while (cursor.moveToNext()) {
                result = cursor.getString(0);
            }
            System.out.println();
            return result;
        }
        return new String();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            incident = (IncidentRestEntity) data.getSerializableExtra("incident");
            refreshInfo(true);
        }
        TextView details = (TextView) findViewById(R.id.incidentDetailsView);
        // With a priority the line reads "<priority> priority, ID <id>". Without one it shows the
        // ID, the workgroup name from the dictionary, and the executor's full name when an
        // executor is set.
        if (incident.getSusPriority() != null)
            details.setText(incident.getSusPriority().toString() + " приоритет, ID " + incident.getId().toString());
        else
            details.setText("Приоритет не указан, ID " + incident.getId().toString() + "\n" + "Группа исполнителя: " + getWorkgroupByID() + ((incident.getExecutor() != null) ? (".\nНазначен на " + incident.getExecutor().getFullName()) : ("")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incident);
        if (savedInstanceState != null) {
            authToken = (MobileAuthTokenRestEntity) savedInstanceState.getSerializable("token");
            incident = (IncidentRestEntity) savedInstanceState.getSerializable("incident");
        } else {
            // If getSerializableExtra returns null for a key, the same key is read again through
            // getExtras().get.
            authToken = (MobileAuthTokenRestEntity) (getIntent().getSerializableExtra("token") == null ? getIntent().getExtras().get("token") : getIntent().getSerializableExtra("token"));
            incident = (IncidentRestEntity) (getIntent().getSerializableExtra("incident") == null ? getIntent().getExtras().get("incident") : getIntent().getSerializableExtra("incident"));
        }
        // Must follow the assignment of incident, because it reads the status and also installs
        // the toolbar used below.
        updateTitle(incident);
        ((TextView) findViewById(R.id.incidentTitleView)).setText(incident.getTitle() != null ? incident.getTitle() : "-");
        TextView details = (TextView) findViewById(R.id.incidentDetailsView);
        if (incident.getSusPriority() != null)
            details.setText(incident.getSusPriority().toString() + " приоритет, ID " + incident.getId().toString());
        else
            details.setText("Приоритет не указан, ID " + incident.getId().toString() + "\n" + "Группа исполнителя: " + getWorkgroupByID() + ((incident.getExecutor() != null) ? (".\nНазначен на " + incident.getExecutor().getFullName()) : ("")));
        // Appends ",<additional info>" to whatever the details line already holds, or a "no
        // description" suffix when that field is null.
        details.setText(details.getText() + ((incident.getAdditionalInfo() != null) ? ("," + incident.getAdditionalInfo()) : (", описание отсутствует.")));
        ((TextView) findViewById(R.id.incidentDeadlineView)).setText("Исправить до " + (new SimpleDateFormat("HH:mm:ss, dd.MM.yy").format((incident.getDeadLine() != null ? incident.getDeadLine() : new Date(Integer.MAX_VALUE * 1000L)))));
        ParseTaskIncidentComments commentsTask = new ParseTaskIncidentComments();
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets the three tasks run at the same time
        // instead of queueing one behind another on the default serial executor.
        commentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ParseTaskIncidentLogs logsTask = new ParseTaskIncidentLogs();
        logsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ParseTaskIncidentAlarms alarmsTask = new ParseTaskIncidentAlarms();
        alarmsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.menu_incident, menu);
        statusNames = getAllStatuses();
        // No reachable status means the button is labelled with a fixed closed text and disabled.
        if (statusNames.length == 0) {
            Button button = (Button) findViewById(R.id.incidentChangeStatus);
            button.setText("Закрыт");
            button.setEnabled(false);
        }
        for (int i = 0; i < statusNames.length; i++) {
            mMenu.add(0, i, 0, statusNames[i]);
            // The index is copied into a final local for the anonymous listener. statusNames
            // itself is read at click time, so the index is resolved against whatever array the
            // field holds then.
            final int finalI = i;
            mMenu.getItem(mMenu.size() - 1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(getApplicationContext(), ChangeIncidentStatus.class);
                    intent.putExtra("incident", incident);
                    intent.putExtra("status", statusNames[finalI]);
                    intent.putExtra("token", authToken);
                    startActivityForResult(intent, 1);
                    return true;
                }
            });
            // This block sits inside the loop, so it runs once per status; every pass sets the
            // same text and a fresh listener, and the result is that of a single pass.
            final Button bt = (Button) findViewById(R.id.incidentChangeStatus);
            if (statusNames.length > 0) {
                String current = "";
                // Statuses 2, 3 and 7 get fixed button labels. Any other status shows the first
                // reachable status name.
                if (incident.getStatus().intValue() == 2) {
                    bt.setText("В работе");
                } else if (incident.getStatus().intValue() == 3) {
                    bt.setText("Решен");
                } else if (incident.getStatus().intValue() == 7) {
                    current = "Закрыт";
                    bt.setText(current);
                } else {
                    current = statusNames[0];
                    bt.setText(current);
                }
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), ChangeIncidentStatus.class);
                        intent.putExtra("incident", incident);
                        // The button sends its current label, not a statusNames entry, as the
                        // "status" extra.
                        intent.putExtra("status", bt.getText().toString());
                        intent.putExtra("token", authToken);
                        startActivityForResult(intent, 1);
                    }
                });
            }
        }
        Button button = (Button) findViewById(R.id.incidentChangeStatus);
        if (statusNames.length == 0) button.setEnabled(false);
        // mutate() gives this icon its own drawable state, so the white SRC_ATOP filter does not
        // spread to other users of the same drawable resource.
        Drawable drawable = menu.getItem(0).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.pure_white), PorterDuff.Mode.SRC_ATOP);
        }
        return super.onCreateOptionsMenu(mMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item0) {
            ParseTask task = new ParseTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            ParseTaskIncidentComments commentsTask = new ParseTaskIncidentComments();
            commentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            ParseTaskIncidentLogs logsTask = new ParseTaskIncidentLogs();
            logsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            ParseTaskIncidentAlarms alarmsTask = new ParseTaskIncidentAlarms();
            alarmsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (item.getItemId() == R.id.item12) {
            DialogInterface.OnClickListener dialogClickListener;
            AlertDialog.Builder builder = new AlertDialog.Builder(IncidentActivity.this);
            // The dialog's input field is created from the application context, and its text color
            // is set explicitly to the grey resource.
            final EditText input = new EditText(getApplicationContext());
            input.setTextColor(getResources().getColor(R.color.colorGrey));
            builder.setMessage("Введите текст комментария");
            builder.setTitle("Комментарий");
            builder.setView(input);
            dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Builds the request from the typed text, the current time in epoch
                    // milliseconds, and the incident's add-comment URL. The task is created only
                    // after outgoingRequest is set, because its field initializer copies that
                    // field.
                    String text = input.getText().toString();
                    newComment = new CommentRestEntity();
                    newComment.setCommentText(text);
                    outgoingRequest = new ObjectToSend();
                    outgoingRequest.setResult(newComment);
                    outgoingRequest.setTs(new Date().getTime());
                    try {
                        // If the URL cannot be built, the exception is printed and the request
                        // keeps a null URL while the task is still started.
                        outgoingRequest.setUrl(new URL("https://portal.example/service-portal/android-rest/incident/" + incident.getId() + "/comments/add"));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    AddCommentTask commentTask = new AddCommentTask();
                    // Plain execute() runs on AsyncTask's serial executor, separate from the
                    // thread pool the fetch tasks use.
                    commentTask.execute();
                }
            };
            builder.setPositiveButton("Комментировать", dialogClickListener);
            // Empty listener; AlertDialog buttons dismiss the dialog on their own, so nothing more
            // is needed to close it.
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
            builder.setNegativeButton("Закрыть", cancelListener);
            builder.show();
        }
        if (item.getItemId() == R.id.item13) {
            Toast.makeText(getApplicationContext(), "Поездка создаётся...", Toast.LENGTH_LONG).show();
            // Passes a one-element array holding this incident's id, the incident's main site id
            // and the token; the toast is shown before creation is requested.
            SiteVisitCreate siteVisitCreate = new SiteVisitCreate(getApplicationContext(), null, new BigDecimal[]{incident.getId()}, incident.getMainSiteId(), authToken);
            siteVisitCreate.createSiteVisit();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (statusNames != null) refreshInfo(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("incident", incident);
        outState.putSerializable("token", authToken);
        super.onSaveInstanceState(outState);
    }

    /**
     * Hides the status items added last time, reloads reachable statuses, retitles and recolors
     * the action bar, then re-adds items and resets the button. Example: with k inflated items
     * plus 3 status items, size is k+3 and indexes k+2, k+1 and k are hidden. Hidden items stay in
     * the menu, so after adding 2 new items the size is k+5. refreshData reloads comments and logs
     * only.
     */
    public void refreshInfo(boolean refreshData) {
        if (mMenu != null)
            for (int i = 0; i < statusNames.length; i++) {
                mMenu.getItem(mMenu.size() - i - 1).setVisible(false);
            }
        statusNames = getAllStatuses();
        // Sets the title and background directly instead of calling updateTitle, so the toolbar is
        // not installed again here.
        getSupportActionBar().setTitle("Инцидент: " + getCurrentStatus());
        if (incident.getStatus().intValue() == 7 || incident.getStatus().intValue() == 9) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mid_green)));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tomato)));
        }
        if (mMenu != null)
            for (int i = 0; i < statusNames.length; i++) {
                mMenu.add(0, i, 0, statusNames[i]);
                final int finalI = i;
                mMenu.getItem(mMenu.size() - 1).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent = new Intent(getApplicationContext(), ChangeIncidentStatus.class);
                        intent.putExtra("incident", incident);
                        intent.putExtra("status", statusNames[finalI]);
                        intent.putExtra("token", authToken);
                        startActivityForResult(intent, 1);
                        return true;
                    }
                });
                final Button bt = (Button) findViewById(R.id.incidentChangeStatus);
                // Same label rule as onCreateOptionsMenu (2, 3 and 7 fixed, otherwise the first
                // reachable name), but the label is chosen first and then set once.
                if (statusNames.length > 0) {
                    String current = "";
                    if (incident.getStatus().intValue() == 2) {
                        current = "В работе";
                    } else if (incident.getStatus().intValue() == 3) {
                        current = "Решен";
                    } else if (incident.getStatus().intValue() == 7) {
                        current = "Закрыт";
                    } else {
                        current = statusNames[0];
                    }
                    bt.setText(current);
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), ChangeIncidentStatus.class);
                            intent.putExtra("incident", incident);
                            intent.putExtra("status", bt.getText().toString());
                            intent.putExtra("token", authToken);
                            startActivityForResult(intent, 1);
                        }
                    });
                }
            }
        Button button = (Button) findViewById(R.id.incidentChangeStatus);
        // A transition list that is now empty disables the button; this method contains no call
        // that enables it.
        if (statusNames.length == 0) {
            button.setEnabled(false);
        }
        if (refreshData) {
            ParseTaskIncidentComments commentsTask = new ParseTaskIncidentComments();
            commentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            ParseTaskIncidentLogs logsTask = new ParseTaskIncidentLogs();
            logsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Fetches the incident's details with a gzip GET and returns the decompressed body, or null on
     * any caught exception. On the UI thread it then replaces the incident field and updates that
     * incident inside the cached site-visit list.
     */
    private class ParseTask extends AsyncTask<Void, Void, String> {
        HttpsURLConnection connection = null;
        String body = "";
        BufferedReader reader = null;

        @Override
        protected String doInBackground(Void... params) {
            try {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                Log.d("JSON", "Starting");
                TrafficStats.setThreadStatsTag(0xF00D);
                URL url = new URL("https://portal.example/service-portal/android-rest/incident/" + incident.getId() + "/details");
                // http.agent is a process-wide system property, so this value becomes the default
                // User-Agent of later connections in the whole process, not only this one.
                System.setProperty("http.agent", "gzip");
                connection = (HttpsURLConnection) url.openConnection();
                // Setting Accept-Encoding by hand turns off Android's transparent gzip handling,
                // which is why the stream is wrapped in GZIPInputStream below.
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("token", authToken.getToken());
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hv);
                Log.d("JSON", "Starting2");
                connection.connect();
                System.out.println("Connected!");
                // For an error status getInputStream throws: FileNotFoundException for 404 or 410,
                // IOException for other errors. Both are caught below and turn the result into
                // null.
                connection.getResponseCode();
                Log.d("JSON", String.valueOf(connection.getResponseCode()));
                InputStream inputStream = connection.getInputStream();
                GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(gzipInputStream));
                String line = "";
                // readLine drops line breaks, so the body is the lines joined with no separator;
                // JSON is unaffected by this.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                body = buffer.toString();
                Log.d("JSON", body);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                body = null;
            } catch (IOException e) {
                e.printStackTrace();
                body = null;
            } catch (Exception e) {
                Log.e("JSON", "Something went wrong!");
                e.printStackTrace();
                body = null;
            } finally {
                // Runs on every path, success or failure, so the connection is released before
                // doInBackground returns.
                connection.disconnect();
            }

            return body;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s == null) {
                    Toast.makeText(getApplicationContext(), "Возникла ошибка получения инцидента с сервера!", Toast.LENGTH_LONG).show();
                } else {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONObject result = new JSONObject(s);
                    Log.d("JSON", result.toString());
                    if (!result.getString("status").toUpperCase().equals("ERROR")) {
                        JSONObject incidentJson = result.getJSONObject("result");
                        Long timestamp = Long.parseLong(result.getString("ts"));
                        incident = mapper.readValue(incidentJson.toString(), IncidentRestEntity.class);
                        System.out.println("Incident:" + incident.getStatus());
                        try {
                            // A missing cache file makes openFileInput throw
                            // FileNotFoundException, which the IOException catch logs, and
                            // siteVisits keeps its previous contents. The file is still written
                            // below, so a first run creates it holding an empty list.
                            FileInputStream sites = getApplicationContext().openFileInput("siteVisitsWithObjects.txt");
                            if (sites != null) {
                                ObjectInputStream sitesIn = new ObjectInputStream(sites);
                                System.out.println(sitesIn.toString());
                                siteVisits = (ArrayList) sitesIn.readObject();
                                sitesIn.close();
                                sites.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Compares ids by intValue and replaces only the first match. The labelled
                        // break leaves both loops, so later visits holding the same incident keep
                        // their old copy.
                        outerloop:
                        for (int x = 0; x < siteVisits.size(); x++) {
                            for (int j = 0; j < siteVisits.get(x).getIncidents().size(); j++) {
                                if (siteVisits.get(x).getIncidents().get(j).getId().intValue() == incident.getId().intValue()) {
                                    siteVisits.get(x).getIncidents().set(j, incident);
                                    siteVisits.get(x).setIncidents(siteVisits.get(x).getIncidents());
                                    break outerloop;
                                }
                            }
                        }
                        // MODE_PRIVATE replaces the whole file with the current list.
                        FileOutputStream outg = getApplicationContext().openFileOutput("siteVisitsWithObjects.txt", MODE_PRIVATE);
                        System.out.println(getApplicationContext().getFilesDir());
                        ObjectOutputStream ostream = new ObjectOutputStream(outg);
                        ostream.writeObject(siteVisits);
                        ostream.close();
                        outg.close();
                    } else Toast.makeText(getApplicationContext(), result.getString("error"), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * POSTs outgoingRequest as JSON with the token header and returns the raw response. The result
     * is null on most failures, a marker containing "Error!" on FileNotFoundException, and "retry"
     * when serialization fails. On success onPostExecute replaces the incident and rebuilds the
     * status menu items.
     */
    private class ChangeStatusTask extends AsyncTask<Void, Integer, String> {
        HttpsURLConnection connection = null;
        String body = "";
        BufferedReader reader = null;

        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            publishProgress(10);
            TrafficStats.setThreadStatsTag(0xF00D);
            try {
                body = null;
                try {
                    ObjectMapper serialize = new ObjectMapper();
                    // Serializes outgoingRequest once for the log; the request body below is
                    // serialized again from the same field.
                    Log.d("JSON serialized", serialize.writeValueAsString(outgoingRequest));
                    URL url = outgoingRequest.getUrl();
                    Log.d("JSON", url.toString());
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Host", "portal.example");
                    connection.setRequestProperty("token", authToken.getToken());
                    connection.setChunkedStreamingMode(1);
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    connection.setHostnameVerifier(hv);
                    Log.d("JSON", "Starting2");
                    ObjectMapper mapper = new ObjectMapper();
                    String input = mapper.writeValueAsString(outgoingRequest);
                    // Writing to getOutputStream already opens the connection, so the later
                    // connect() call has nothing left to do.
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.write(input.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                    connection.connect();
                    publishProgress(60);
                    System.out.println("Connected!");
                    Log.d("JSON", connection.getResponseMessage());
                    Log.d("JSON", input);
                    // An error HTTP status makes this throw: 404 or 410 end in the
                    // FileNotFoundException branch with the "Error!" marker, and other errors end
                    // in IOException with body still null.
                    InputStream inputStream = connection.getInputStream();
                    publishProgress(75);
                    StringBuffer buffer = new StringBuffer();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    publishProgress(90);
                    body = buffer.toString();
                    Log.d("JSON", body);
                } catch (FileNotFoundException e) {
                    Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                    // onPostExecute spots this marker with contains("Error!") and treats it as a
                    // failure.
                    body = "Error! File was not found!";
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                    // "retry" is neither null nor contains "Error!", so onPostExecute tries to
                    // parse it as JSON, and the resulting JSONException is only printed.
                    body = "retry";
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } catch (Throwable e) {
                // any other failure is swallowed and the current body is returned
                if (connection != null) {
                    connection.disconnect();
                }
            }


            return body;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Null or an "Error!" marker shows the not-changed toast. Any other string is parsed
            // as the response envelope.
            if (s == null || s.contains("Error!")) {
                Toast.makeText(getApplicationContext(), "Статус инцидента не был изменён", Toast.LENGTH_LONG).show();
            } else {

                Log.d("JSON", s);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONObject result = new JSONObject(s);
                    if (result.getString("status").toUpperCase().equals("ERROR")) {
                        Log.d("JSON error", result.getString("error"));
                    } else {
                        Toast.makeText(getApplicationContext(), "Статус инцидента изменён!", Toast.LENGTH_SHORT).show();
                        JSONObject incidentJson = result.getJSONObject("result");
                        Log.d("JSON", incidentJson.toString());
                        incident = mapper.readValue(incidentJson.toString(), IncidentRestEntity.class);
                        // Hides as many trailing items as there were old names, then appends the
                        // new names with ids 0..n-1. No click listeners are attached to these
                        // items here.
                        for (int i = 0; i < statusNames.length; i++)
                            mMenu.getItem(mMenu.size() - i - 1).setVisible(false);
                        statusNames = getAllStatuses();
                        for (int i = 0; i < statusNames.length; i++) {
                            mMenu.add(0, i, 0, statusNames[i]);
                        }
                        Toast.makeText(getApplicationContext(), "Статус инцидента была изменён.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Logs the published stage percentages 10, 60, 75 and 90 as they arrive.
            Log.d("JSON progress", values[0].toString() + "%");
        }
    }

    /**
     * Sends one comment request and redraws the comments from the server's full list. With no body
     * the request is queued for later sending. An error envelope is shown as a toast, and a
     * token-expired error deletes the stored token and returns to Splash.
     */
    private class AddCommentTask extends AsyncTask<Void, Integer, String> {
        HttpsURLConnection connection = null;
        String body = "";
        BufferedReader reader = null;
        // the comment confirmed when this task was made; a later comment gets a task of its own
        ObjectToSend request = outgoingRequest;

        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            publishProgress(10);
            TrafficStats.setThreadStatsTag(0xF00D);
            try {
                body = null;
                try {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    ObjectMapper mapper = new ObjectMapper();
                    // Uses the task's own request copy throughout, so a comment typed while this
                    // one is in flight does not change what this task sends.
                    String input = mapper.writeValueAsString(request);
                    Log.d("JSON serialized", input);
                    URL url = request.getUrl();
                    Log.d("JSON", url.toString());
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("token", authToken.getToken());
                    connection.setRequestProperty("Host", "portal.example");
                    connection.setChunkedStreamingMode(1);
                    connection.setHostnameVerifier(hv);
                    Log.d("JSON", "Starting2");
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.write(input.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                    connection.connect();
                    publishProgress(60);
                    System.out.println("Connected!");
                    Log.d("JSON", connection.getResponseMessage());
                    Log.d("JSON", input);
                    InputStream inputStream = connection.getInputStream();
                    publishProgress(75);
                    StringBuffer buffer = new StringBuffer();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    publishProgress(90);
                    body = buffer.toString();
                    Log.d("JSON", body);
                } catch (FileNotFoundException e) {
                    Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                    body = "Error! File was not found!";
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                    body = "retry";
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } catch (Throwable e) {
                // any other failure is swallowed and the current body is returned
                if (connection != null) {
                    connection.disconnect();
                }
            }


            return body;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) {
                // The task's own copy is queued, so the queued request is exactly the one this
                // task tried to send.
                MapsActivity.NotTransferredObjects.add(request);
                Toast.makeText(getApplicationContext(), "Комментарий не был добавлен из-за недостижимости сервера и помещён в очередь отправки.", Toast.LENGTH_LONG).show();
            } else if (s.contains("Error!")) {
            } else {

                try {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONObject result = new JSONObject(s);
                    if (result.getString("status").toUpperCase().equals("ERROR")) {
                        Log.d("JSON error", result.getString("error"));
                        Toast.makeText(getApplicationContext(), result.getString("error"), Toast.LENGTH_LONG).show();
                        // Substring match on the error text. The token file under filesDir is
                        // deleted, Splash is started and this activity finishes, so nothing else
                        // runs against the expired token here.
                        if (result.getString("error").contains("Token expired")) {
                            File file = new File (getApplicationContext().getFilesDir() + "/token.txt");
                            file.delete();
                            Intent i = new Intent(getApplicationContext(), Splash.class);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Комментарий добавлен!", Toast.LENGTH_SHORT).show();
                        JSONArray array = result.getJSONArray("result");
                        Log.d("JSON", array.toString());
                        // On success "result" is the full comment array, which replaces the
                        // comments field instead of appending one entry to it.
                        List<CommentRestEntity> commentsObj = Arrays.asList(mapper.readValue(array.toString(), CommentRestEntity[].class));
                        comments = new ArrayList<>(commentsObj);
                        // Same file name, incidentComments_<id>.txt, that
                        // ParseTaskIncidentComments reads back when offline, so this keeps the
                        // offline view current.
                        FileOutputStream out = getApplicationContext().openFileOutput("incidentComments_" + incident.getId() + ".txt", MODE_PRIVATE);
                        System.out.println(getApplicationContext().getFilesDir());
                        ObjectOutputStream ostream = new ObjectOutputStream(out);
                        ostream.writeObject(comments);
                        ostream.close();
                        // Unlike showComments, this redraw keeps LOG-type and null-text entries.
                        // An empty array leaves the layout's existing views in place.
                        if (commentsObj.size() > 0) {
                            ((TextView) findViewById(R.id.textViewIncidentComments)).setText("Комментарии");
                            LinearLayout comsLayout = (LinearLayout) findViewById(R.id.linearLayoutIncidentComments);
                            comsLayout.removeAllViews();
                            for (ListIterator<CommentRestEntity> iter = commentsObj.listIterator(commentsObj.size()); iter.hasPrevious(); ) {
                                CommentRestEntity com = iter.previous();
                                CommentInfo mUserComment = new CommentInfo(getApplicationContext());
                                mUserComment.setCommentText(com.getCommentText());
                                mUserComment.setCommentTime(com.getUpdatedAt());
                                mUserComment.setCommenterName(com.getUpdatedBy().getEmployee().getFullName());
                                comsLayout.addView(mUserComment);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Reached by any remaining IOException, including failure to write the cache
                    // file, and the storage toast is shown for all of them.
                    Toast.makeText(getApplicationContext(), "Нехватка места на устройстве хранения!", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }
    }

    /**
     * Fetches the status log with a gzip GET. Progress text is written into the statuses layout.
     * Any failure leaves body null, and onPostExecute then redraws from incidentLogs_<id>.txt when
     * that file exists.
     */
    private class ParseTaskIncidentLogs extends AsyncTask<Void, String, String> {
        HttpsURLConnection connection = null;
        String body = null;
        BufferedReader reader = null;

        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            TrafficStats.setThreadStatsTag(0xF00D);
            try {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                URL url = new URL("https://portal.example/service-portal/android-rest/incident/" + incident.getId() + "/logs");
                System.setProperty("http.agent", "gzip");
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("token", authToken.getToken());
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hv);
                Log.d("JSON", "Starting2");
                // Each published string replaces the contents of the statuses layout through
                // onProgressUpdate.
                publishProgress("Получение данных с сервера...");
                connection.connect();
                System.out.println("Connected!");
                InputStream inputStream = connection.getInputStream();
                GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(gzipInputStream));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                body = buffer.toString();
                Log.d("JSON", body);
            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                body = null;
                // body starts as null here, so the MalformedURLException and generic branches also
                // return null and lead to the offline path.
                publishProgress("Ошибка получения информации с сервера!");
            } catch (MalformedURLException e) {
                publishProgress("Неправильный интернет-адрес!!");
                e.printStackTrace();
            } catch (Exception e) {
                publishProgress("Ошибка связи с сервером!");
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }


            return body;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s == null) {
                    // statusLayout is assigned here because showLogs appends to that field, not to
                    // a local layout.
                    statusLayout = (LinearLayout) findViewById(R.id.linearLayoutIncidentStatuses);
                    statusLayout.removeAllViews();
                    File file = new File(getApplicationContext().getFilesDir() + "/incidentLogs_" + incident.getId() + ".txt");
                    // Checks that the file exists first; when it is missing, the layout gets a
                    // connection-error message instead of a read being attempted.
                    boolean exists = file.exists();
                    if (exists) {
                        FileInputStream toread = getApplicationContext().openFileInput("incidentLogs_" + incident.getId() + ".txt");
                        if (toread != null) {
                            ObjectInputStream input = new ObjectInputStream(toread);
                            System.out.println(input.toString());
                            try {
                                // The cached object is cast back to ArrayList. A read or cast
                                // failure is printed and leaves the layout empty.
                                logs = (ArrayList) input.readObject();
                                showLogs();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            input.close();
                        }
                    } else {
                        TextView noLogs = new TextView(getApplicationContext());
                        noLogs.setTextColor(getResources().getColor(R.color.black_87));
                        noLogs.setText("Произошла ошибка связи с сервером!");
                        statusLayout.addView(noLogs);
                    }
                } else {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONObject result = new JSONObject(s);
                    if (result.getString("status").toUpperCase().equals("ERROR")) {
                        Log.d("JSON error", result.getString("error"));
                    } else {
                        JSONArray array = result.getJSONArray("result");
                        Log.d("JSON", array.toString());
                        List<IncidentLogRestEntity> logsObj = Arrays.asList(mapper.readValue(array.toString(), IncidentLogRestEntity[].class));
                        LinearLayout logsLayout = (LinearLayout) findViewById(R.id.linearLayoutIncidentStatuses);
                        // Copied into a java.util.ArrayList because the field has that type and
                        // the offline path casts the cached object back to ArrayList; the list
                        // from Arrays.asList is a different class.
                        logs = new ArrayList<>(logsObj);
                        logsLayout.removeAllViews();
                        FileOutputStream out = getApplicationContext().openFileOutput("incidentLogs_" + incident.getId() + ".txt", MODE_PRIVATE);
                        System.out.println(getApplicationContext().getFilesDir());
                        ObjectOutputStream ostream = new ObjectOutputStream(out);
                        // Written before the reversal below, so the cache keeps server order. Both
                        // the online and offline paths then reverse exactly once before drawing,
                        // so they show the same order.
                        ostream.writeObject(logs);
                        ostream.close();
                        // The same row rules as showLogs (status rows only, comment text when
                        // non-empty), applied here to the local logsLayout.
                        if (logsObj.size() > 0) {
                            Collections.reverse(logs);
                            for (IncidentLogRestEntity log : logs) {
                                Log.d("JSON", log.getId().toString());
                                if (log.getIncidentStatus() != null) {
                                    StatusInfo stat = new StatusInfo(getApplicationContext());
                                    stat.setStatus(log.getIncidentStatus().getNsnNameLocal(), log.getUpdatedAt());
                                    stat.setStatusDetails(log.getUpdatedBy().getEmployee().getFullName());
                                    if (log.getCommentText() != null && !log.getCommentText().equals("")) {
                                        stat.setLogText(log.getCommentText());
                                    }
                                    logsLayout.addView(stat);
                                }
                            }
                        } else {
                            TextView noComs = new TextView(getApplicationContext());
                            noComs.setText("Комментарии отсутствуют");
                            logsLayout.addView(noComs);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Нехватка места на устройстве хранения!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Clears the statuses layout and shows the message in grey; onPostExecute clears the
            // layout again before drawing results.
            LinearLayout statLay = (LinearLayout) findViewById(R.id.linearLayoutIncidentStatuses);
            statLay.removeAllViews();
            TextView message = new TextView(getApplicationContext());
            message.setTextColor(getResources().getColor(R.color.colorGrey));
            message.setText(values[0]);
            statLay.addView(message);
        }
    }

    /**
     * Fetches the incident's comments with a gzip GET. Any failure leaves body null, so
     * onPostExecute falls back to the incidentComments_<id>.txt cache that this task and
     * AddCommentTask both write; a success redraws through showComments.
     */
    private class ParseTaskIncidentComments extends AsyncTask<Void, String, String> {
        HttpsURLConnection connection = null;
        String body = null;
        BufferedReader reader = null;

        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            TrafficStats.setThreadStatsTag(0xF00D);
            try {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                URL url = new URL("https://portal.example/service-portal/android-rest/incident/" + incident.getId() + "/comments");
                System.setProperty("http.agent", "gzip");
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.setChunkedStreamingMode(1);
                connection.setRequestProperty("token", authToken.getToken());
                connection.setHostnameVerifier(hv);
                Log.d("JSON", "Starting2");
                // This class has no onProgressUpdate override, so AsyncTask's default does nothing
                // with this message.
                publishProgress("Получение информации с сервера...");
                connection.connect();
                System.out.println("Connected!");
                InputStream inputStream = connection.getInputStream();
                GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(gzipInputStream));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                body = buffer.toString();
                Log.d("JSON", body);
            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                body = null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }


            return body;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (s == null) {
                    // The offline path clears and writes into the comments layout; the statuses
                    // layout stays ParseTaskIncidentLogs' own.
                    LinearLayout commentsLayout = (LinearLayout) findViewById(R.id.linearLayoutIncidentComments);
                    commentsLayout.removeAllViews();
                    // A missing cache file leaves only a connection-error message in the comments
                    // layout.
                    File file = new File(getApplicationContext().getFilesDir() + "/incidentComments_" + incident.getId() + ".txt");
                    boolean exists = file.exists();
                    if (exists) {
                        FileInputStream toread = getApplicationContext().openFileInput("incidentComments_" + incident.getId() + ".txt");
                        if (toread != null) {
                            ObjectInputStream input = new ObjectInputStream(toread);
                            System.out.println(input.toString());
                            try {
                                // On success showComments redraws from the restored list; a read
                                // or cast failure is printed and the layout stays cleared.
                                comments = (ArrayList) input.readObject();
                                showComments();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            input.close();
                        }
                    } else {
                        TextView noLogs = new TextView(getApplicationContext());
                        noLogs.setTextColor(getResources().getColor(R.color.black_87));
                        noLogs.setText("Произошла ошибка связи с сервером!");
                        commentsLayout.addView(noLogs);
                    }
                } else {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONObject result = new JSONObject(s);
                    if (result.getString("status").toUpperCase().equals("ERROR")) {
                        Log.d("JSON error", result.getString("error"));
                    } else {
                        JSONArray array = result.getJSONArray("result");
                        Log.d("JSON", array.toString());
                        List<CommentRestEntity> commentsObj = Arrays.asList(mapper.readValue(array.toString(), CommentRestEntity[].class));
                        // Copied into an ArrayList for the same reason as the logs: the offline
                        // branch casts the stored object back to ArrayList.
                        comments = new ArrayList<>(commentsObj);
                        FileOutputStream out = getApplicationContext().openFileOutput("incidentComments_" + incident.getId() + ".txt", MODE_PRIVATE);
                        System.out.println(getApplicationContext().getFilesDir());
                        ObjectOutputStream ostream = new ObjectOutputStream(out);
                        ostream.writeObject(comments);
                        ostream.close();
                        showComments();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Нехватка места на устройстве хранения!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the incident's alarms and shows only the active ones. Nothing is cached, and there
     * is no offline fallback.
     */
    private class ParseTaskIncidentAlarms extends AsyncTask<Void, String, String> {
        HttpsURLConnection connection = null;
        /**
         * body starts as "", and no catch branch changes it. A failed fetch therefore returns "",
         * and new JSONObject("") in onPostExecute throws a JSONException that is printed, so the
         * layout keeps its last progress message.
         */
        String body = "";
        BufferedReader reader = null;

        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            TrafficStats.setThreadStatsTag(0xF00D);
            try {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                URL url = new URL("https://portal.example/service-portal/android-rest/incident/" + incident.getId() + "/alarms");
                System.setProperty("http.agent", "gzip");
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("token", authToken.getToken());
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hv);
                Log.d("JSON", "Starting2");
                publishProgress("Получение информации с сервера...");
                connection.connect();
                System.out.println("Connected!");
                InputStream inputStream = connection.getInputStream();
                GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(gzipInputStream));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                body = buffer.toString();
                Log.d("JSON", body);
            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                // The message goes to the alarms layout through onProgressUpdate; the return value
                // stays as it was.
                publishProgress("Ошибка получения информации с сервера!");
            } catch (MalformedURLException e) {
                publishProgress("Неправильный интернет-адрес!!");
                e.printStackTrace();
            } catch (Exception e) {
                publishProgress("Ошибка связи с сервером!");
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }


            return body;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("JSON", s);
            try {
                ObjectMapper mapper = new ObjectMapper();
                JSONObject result = new JSONObject(s);
                if (result.getString("status").toUpperCase().equals("ERROR")) {
                    Log.d("JSON error", result.getString("error"));
                } else {
                    Log.d("JSON", "Still without errors");
                    JSONArray array = result.getJSONArray("result");
                    Log.d("JSON", array.toString());
                    // Arrays.asList is copied into an ArrayList, which the field below can hold.
                    ArrayList<AlarmRestEntity> alarmsObj = new ArrayList<AlarmRestEntity>(Arrays.asList(mapper.readValue(array.toString(), AlarmRestEntity[].class)));
                    LinearLayout alarmLayout = (LinearLayout) findViewById(R.id.linearLayoutIncidentAlarms);
                    alarmLayout.removeAllViews();
                    // Reset first, then replaced by the full server list when that list is
                    // non-empty, so the field holds inactive alarms too.
                    alarms = new ArrayList<>();
                    if (alarmsObj.size() > 0) {
                        alarms = alarmsObj;
                        for (AlarmRestEntity alarm : alarmsObj) {
                            Log.d("JSON", alarm.getId().toString());
                            // Alarms whose isActive value is 0 are skipped.
                            if (alarm.getIsActive().intValue() == 0) continue;
                            AlarmInfo mAlarm = new AlarmInfo(getApplicationContext());
                            mAlarm.setAlarm(alarm);
                            alarmLayout.addView(mAlarm);
                        }
                        // Every alarm may be inactive, which leaves no views; the heading then
                        // switches to the no-alarms text.
                        if (alarmLayout.getChildCount() == 0) {
                            ((TextView) findViewById(R.id.textViewIncidentAlarms)).setText("Аварии отсутствуют");
                        }
                    } else {
                        ((TextView) findViewById(R.id.textViewIncidentAlarms)).setText("Аварии отсутствуют");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            LinearLayout alarmLayout = (LinearLayout) findViewById(R.id.linearLayoutIncidentAlarms);
            alarmLayout.removeAllViews();
            TextView informStatus = new TextView(getApplicationContext());
            informStatus.setTextColor(getResources().getColor(R.color.colorGrey));
            informStatus.setText(values[0]);
            alarmLayout.addView(informStatus);
        }
    }

}
