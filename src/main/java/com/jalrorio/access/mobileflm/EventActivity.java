/*
 * Displays one event and lets the user move it to another status or comment on it. onCreate takes
 * the auth token and event from the saved state or the launching intent, and getEvent refreshes
 * the event from the server. onCreateView then fills the toolbar and buttons from a local SQLite
 * dictionary and starts three background tasks for comments, status logs and e-mails. Each task
 * caches its list in a private file per event id and falls back to that file when the fetch fails.
 * Status changes go to ChangeEventStatus with request code 1, and onActivityResult rebuilds the
 * screen from the event it returns.
 */
package com.jalrorio.access.mobileflm;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrorio.access.mobileflm.elements.CommentInfo;
import com.jalrorio.access.mobileflm.elements.EmailElement;
import com.jalrorio.access.mobileflm.elements.NetworkService;
import com.jalrorio.access.mobileflm.elements.ObjectToSend;
import com.jalrorio.access.mobileflm.elements.StatusInfo;
import com.jalrorio.access.mobileflm.entities.BasicLogRestEntity;
import com.jalrorio.access.mobileflm.entities.CommentRestEntity;
import com.jalrorio.access.mobileflm.entities.EventLogRestEntity;
import com.jalrorio.access.mobileflm.entities.EventMapEntity;
import com.jalrorio.access.mobileflm.entities.EventRestEntity;
import com.jalrorio.access.mobileflm.entities.EventRfcRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.RestAnswer;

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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The options menu and a popup menu both list the statuses reachable from the current one. Picking
 * any of them, or pressing the change or play button, launches ChangeEventStatus, and a RESULT_OK
 * answer brings back the updated event.
 */
public class EventActivity extends AppCompatActivity{

    /**
     * Built lazily by showPopup and then reused. onActivityResult sets it back to null so the next
     * build picks up the new status list, and every launch of ChangeEventStatus dismisses it
     * first.
     */
    PopupMenu popupMenu;
    /**
     * Localised names of the statuses getAllStatuses finds reachable. Entry i becomes options-menu
     * item id i and popup item id 55555 + i, and the array survives recreation through the saved
     * state.
     */
    String[] statusNames;
    /**
     * Static, so every helper, database query and background task reads the same event. onCreate
     * sets it, getEvent may replace it with the server copy, and onActivityResult replaces it with
     * the result of a status change.
     */
    static EventRestEntity currentEvent;
    /**
     * Its token string goes into the token header of every request. Its user's employee id decides
     * in the status queries whether transitions outside the usual set are offered.
     */
    MobileAuthTokenRestEntity authToken;
    /**
     * Filled by ParseTaskEventComments or AddCommentTask from the server, or from the cached file.
     * showComments renders it from the last element to the first.
     */
    ArrayList<CommentRestEntity> comments;
    /**
     * Held in the reversed order ParseTaskEventLogs gives it, which is also the order saved to the
     * cache, so showStatusLog shows both the same way.
     */
    ArrayList<EventLogRestEntity> statusLogs;
    /**
     * Set only on the offline path of ParseTaskEventEmails, from the cached file, and then
     * rendered by showEmails.
     */
    ArrayList<EventRfcRestEntity> emails;
    ImageButton moreButton;
    /**
     * The request a new comment will send: the comment, a timestamp in epoch milliseconds and the
     * target URL. AddCommentTask copies this reference when it is constructed, so it must be
     * assigned first.
     */
    ObjectToSend pendingObject;
    CommentRestEntity pendingComment;

    /**
     * Asks the server for the latest copy of the event through Retrofit, whose callback runs on
     * the main thread as onCreateView needs for touching views. Every outcome (success, server
     * error or network failure) ends in onCreateView, so the screen is always built, at worst from
     * the event that was passed in.
     */
    private void getEvent(Long eventId){

        Call<RestAnswer<EventMapEntity>> event = new NetworkService().getWebAPI().event(authToken.getToken(), eventId.toString());
        event.enqueue(new Callback<RestAnswer<EventMapEntity>>() {
            @Override
            public void onResponse(Call<RestAnswer<EventMapEntity>> call, Response<RestAnswer<EventMapEntity>> response) {

                // body() is read only after isSuccessful, so an HTTP error never reaches
                // getErrorFull. A body that carries an error counts as failure, and the existing
                // event stays.
                if(response.isSuccessful() && response.body().getErrorFull() == null) {
                    EventActivity.currentEvent = mapToEvent(response.body().getResult());
                    onCreateView(currentEvent);
                } else {
                    // the event as it was handed over, with the cached comments, logs and e-mails
                    onCreateView(currentEvent);
                }
            }
            @Override
            public void onFailure(Call<RestAnswer<EventMapEntity>> call, Throwable t) {
                onCreateView(currentEvent);
            }
        });
    }

    /**
     * Copies the map entity field by field into an EventRestEntity, wrapping epoch-millisecond
     * times in Date. The planned and actual times and the create date are copied only when
     * present, so a missing one stays null. updatedAt is wrapped unconditionally, so every
     * response is expected to carry it.
     */
    private EventRestEntity mapToEvent(EventMapEntity eventMapEntity) {
        EventRestEntity e = new EventRestEntity();
        e.setId(eventMapEntity.getId());
        e.setUpdatedAt(new Date(eventMapEntity.getUpdatedAt()));
        e.setUpdatedBy(eventMapEntity.getUpdatedBy());
        e.setTaskClass(eventMapEntity.getTaskClass());
        e.setActivity(eventMapEntity.getActivity());
        e.setActivityType(eventMapEntity.getActivityType());
        e.setDescription(eventMapEntity.getDescription());
        if (eventMapEntity.getPlannedStartTime() != null) e.setPlannedStartTime(new Date(eventMapEntity.getPlannedStartTime()));
        if (eventMapEntity.getActualStartTime() != null) e.setActualStartTime(new Date(eventMapEntity.getActualStartTime()));
        if (eventMapEntity.getPlannedFinishTime() != null) e.setPlannedFinishTime(new Date(eventMapEntity.getPlannedFinishTime()));
        if (eventMapEntity.getActualFinishTime() != null) e.setActualFinishTime(new Date(eventMapEntity.getActualFinishTime()));
        e.setExtraText(eventMapEntity.getExtraText());
        e.setReason(eventMapEntity.getReason());
        e.setExternalId(eventMapEntity.getExternalId());
        e.setRequestor(eventMapEntity.getRequestor());
        e.setRequestorInfo(eventMapEntity.getRequestorInfo());
        e.setCustomer(eventMapEntity.getCustomer());
        e.setServiceImpactIsExist(eventMapEntity.getServiceImpactIsExist());
        e.setIncident(eventMapEntity.getIncident());
        e.setExecutorGroup(eventMapEntity.getExecutorGroup());
        e.setExecutor(eventMapEntity.getExecutor());
        e.setRegion(eventMapEntity.getRegion());
        if (eventMapEntity.getCreateDate() != null) e.setCreateDate(new Date(eventMapEntity.getCreateDate()));
        e.setStatus(eventMapEntity.getStatus());
        e.setClosureType(eventMapEntity.getClosureType());
        e.setIsExtraWork(eventMapEntity.getIsExtraWork());
        e.setUrgency(eventMapEntity.getUrgency());
        e.setRegistrator(eventMapEntity.getRegistrator());
        e.setMainObject(eventMapEntity.getMainObject());
        e.setLifecycleId(eventMapEntity.getLifecycleId());
        e.setSiteId(eventMapEntity.getSiteId());

        return e;
    }

    /**
     * Builds the whole screen for the given event and looks up moreButton, which
     * onCreateOptionsMenu later wires. applyStatusHeader must come first because it installs the
     * toolbar as the action bar. getNextStatus, getCurrentStatus and getWorkgroupByID read the
     * static currentEvent rather than the parameter; every caller passes currentEvent, so the two
     * agree.
     */
    private void onCreateView(EventRestEntity event){

        moreButton = (ImageButton)findViewById(R.id.buttonMore);

        applyStatusHeader(event);

        RelativeLayout rlLayout = (RelativeLayout)findViewById(R.id.relativeLayoutHeader);
        ImageButton playButton = (ImageButton)findViewById(R.id.imageViewPlay);
        // The play button shares the header layout with other views. Bringing it to the front and
        // invalidating the parent puts it on top, both for drawing and for touches.
        playButton.bringToFront();
        rlLayout.invalidate();

        getNextStatus();

        Button pauseButton = (Button)findViewById(R.id.eventCurrentStatus);
        pauseButton.setText(getCurrentStatus());

        TextView titleView = (TextView)findViewById(R.id.eventTitleView);
        // The description is preferred. Without one the activity type is shown, which may itself
        // be null.
        String title = event.getDescription() != null ? event.getDescription() : event.getActivityType();
        titleView.setText(title);

        TextView detailsView = (TextView)findViewById(R.id.eventDetailsView);
        // The planned start uses the pattern HH:mm:ss, dd.MM.yy, or a no-start-time text when
        // absent. The group line comes from getWorkgroupByID ('-' when the event has no group),
        // and the assignee line is appended only when an executor is set.
        detailsView.setText(
                "Планируемое время начала: " +
                        (event.getPlannedStartTime() != null ?
                                new SimpleDateFormat("HH:mm:ss, dd.MM.yy").format(event.getPlannedStartTime()) :
                                "Время начала отсутствует") +
                        "\nID " + event.getId() +
                        "\nГруппа исполнителя: " + this.getWorkgroupByID() +
                        (event.getExecutor() != null ? ".\nНазначен на "+event.getExecutor().getFullName() : ""));

        // The three tasks go to the thread-pool executor so the comment, log and e-mail requests
        // run in parallel. Plain execute() would queue them one after another on AsyncTask's
        // serial executor. Each task writes only into its own layout.
        ParseTaskEventComments parseTaskEventComments=new ParseTaskEventComments();
        parseTaskEventComments.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        ParseTaskEventLogs parseTaskEventLogs=new ParseTaskEventLogs();
        parseTaskEventLogs.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        ParseTaskEventEmails parseTaskEventEmails = new ParseTaskEventEmails();
        parseTaskEventEmails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Status 4 gets the green toolbar and a fixed title. Every other status, or none, gets the
     * navy toolbar and a title built from the status name in the dictionary. onActivityResult uses
     * its own colour rule, in which 5 is green as well.
     */
    void applyStatusHeader(EventRestEntity event) {
        if (event.getStatus() != null && event.getStatus().intValue() == 4) {
            applyToolbarColor(R.color.mid_green);
            getSupportActionBar().setTitle("Задача выполнена");
        } else {
            applyToolbarColor(R.color.light_navy);
            getSupportActionBar().setTitle("Задача: " + getCurrentStatus());
        }
    }

    /**
     * Reinstalls the dark toolbar as the support action bar, with white title text and the given
     * background, and makes its up arrow act as the back button. Callers set the title only after
     * this, because getSupportActionBar refers to the toolbar installed here.
     */
    void applyToolbarColor(int colorId) {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar_dark);
        toolbar.setTitleTextColor(getResources().getColor(R.color.pure_white));
        toolbar.setBackgroundColor(getResources().getColor(colorId));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }});
    }

    /**
     * Rebuilds the comment list from comments, walking it backwards so the last element ends up
     * first on screen. Entries without text are skipped, so a list of only empty comments leaves
     * the layout empty, which ParseTaskEventComments checks for. Each comment shown needs
     * updatedBy and its employee to be set.
     */
    void showComments(){
        LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutEventComments);
        layout.removeAllViews();

        for(ListIterator<CommentRestEntity> li = comments.listIterator(comments.size()); li.hasPrevious();){
            CommentRestEntity c = li.previous();
            if (c.getCommentText() != null) {
                CommentInfo ci = new CommentInfo(getApplicationContext());
                ci.setCommenterName(c.getUpdatedBy().getEmployee().getFullName());
                ci.setCommentText(c.getCommentText());
                ci.setCommentTime(c.getUpdatedAt());
                layout.addView(ci);
            }
        }
    }

    /**
     * Appends one WebView per e-mail that has an HTML body, without clearing the layout first; its
     * caller clears it. The page is the sender and subject as a small header followed by the body,
     * loaded as UTF-8 HTML, in list order.
     */
    void showEmails() {
        LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutEventLetter);
        for(EventRfcRestEntity e : emails){
            if (e.getBodyHtml() !=null) {
                EmailElement ei = new EmailElement(getApplicationContext());
                ei.setFrom(e.getFromEmail());
                ei.setTopic(e.getSubject());
                ei.setBody(e.getBodyHtml());
                WebView webView = new WebView(getApplicationContext());
                String finalText = "От кого: "+e.getFromEmail() + "</br>" + "Тема: "+ e.getSubject()+"</br></br>"+e.getBodyHtml() + "<br>";
                webView.loadData( finalText, "text/html; charset=utf-8", null);
                layout.addView(webView);
            }
        }
    }

    /**
     * Redraws the status history from statusLogs in list order, or a no-history line when the list
     * is empty. Entries with no status are skipped, and the log text is shown only when it is
     * neither null nor empty.
     */
    void showStatusLog() {
        LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutEventStatuses);
        layout.removeAllViews();

        if (statusLogs.size() > 0) {
            for (BasicLogRestEntity l : statusLogs) {
                if (l.getStatus() != null) {
                    StatusInfo si = new StatusInfo(getApplicationContext());
                    si.setStatus(l.getStatus().getNameLocal(), l.getUpdatedAt());
                    si.setStatusDetails(l.getUpdatedBy().getEmployee().getFullName());
                    if (l.getCommentText() != null) if (!l.getCommentText().equals("")) si.setLogText(l.getCommentText());
                    layout.addView(si);
                }
            }
        } else {
            TextView tx = new TextView(getApplicationContext());
            tx.setText("История отсутствует");
            layout.addView(tx);
        }
    }

    /**
     * The dictionary database in the app's private storage. Every helper below opens it, queries
     * it and closes it again before returning.
     */
    public static final String databaseName = "dictionary.db";
    public SQLiteDatabase myDatabase;
    //Массив соответствия статусов и их id.
    public static HashMap<String, Integer> MappedExecutorsIds = new HashMap<String, Integer>();
    public static HashMap<Integer, String> MappedExecutors = new HashMap<Integer, String>();
    public static HashMap<String, Integer> MappedExecutorGroupsIds =
            new HashMap<String, Integer>();
    public static HashMap<Integer, String> MappedExecutorGroups = new HashMap<Integer, String>();
    /**
     * Refilled by each getAllStatuses call with the statuses it found, one map from id to
     * localised name and one the other way. This lets a status name picked in a menu be turned
     * back into its id.
     */
    public static HashMap<Integer, String> MappedStatuses = new HashMap<Integer, String>();
    public static HashMap<String, Integer> MappedStatusesIds = new HashMap<String, Integer>();

    /**
     * Returns the names of the statuses the current event can move to, and refreshes
     * MappedStatuses and MappedStatusesIds to match. The array is in cursor order. It is empty
     * when no transition applies, which later disables the change button.
     */
    public String[] getAllStatuses() {
        myDatabase = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);
        Cursor cursor =
                myDatabase.rawQuery("SELECT eventstatuses_NameLocal from EventStatuses;", null);

        if (currentEvent!=null) {
            // Follows transitions from the event's status within its lifecycle. In lifecycle 2,
            // targets 4, 5 and 9 are dropped unless the user heads some workgroup; lifecycle 1
            // allows every target, and other lifecycles give rows only to a workgroup head.
            // Example: status 3 in lifecycle 2, with transitions to 4 and 6, for a user heading no
            // group, yields only the name of 6.
            cursor = myDatabase.rawQuery(
                    "SELECT distinct iss1.eventstatuses_NameLocal, iss1.eventstatuses_id from EventStatuses iss "
                            +"join eventtransitionslist ts on ts.transition_fromid=iss.eventstatuses_id "
                            +"join EventStatuses iss1 on iss1.eventstatuses_id=ts.transition_toid "
                            +"where iss.eventstatuses_id="
                            +currentEvent.getStatus()
                            +" and transition_lifecycle_id = "
                            +currentEvent.getLifecycleId()
                            +" and ((iss1.eventstatuses_id not in (4,5,9) and transition_lifecycle_id = 2) "
                            +"or (EXISTS(select * from Workgroups where workgroup_head_id = "
                            +authToken.getUser().getEmployee().getEmployeeId()
                            +")) or transition_lifecycle_id=1);", null);
            System.out.println("getAllStatuses: " + currentEvent.getStatus().toString());
            System.out.println("getAllStatuses: " + currentEvent.getId());

        }
        System.out.println("getAllStatuses: " + cursor.getCount());
        MappedStatuses.clear();
        MappedStatusesIds.clear();
        // Column 1 is the status id as a string, parsed into the maps in the same pass. This way
        // the maps and the returned array always describe the same rows.
        if (cursor.getCount() > 0) {
            String[] result = new String[cursor.getCount()];
            int index = 0;
            while (cursor.moveToNext()) {
                result[index] = cursor.getString(0);
                System.out.println(result[index]);
                index++;
                MappedStatuses.put(Integer.valueOf(cursor.getString(1)), cursor.getString(0));
                MappedStatusesIds.put(cursor.getString(0), Integer.valueOf(cursor.getString(1)));
            }
            System.out.println(MappedStatuses.keySet());
            myDatabase.close();
            return result;
        } else {
            myDatabase.close();
            return new String[0];
        }
    }

    /**
     * Looks up the localised name of the event's status id and reads only the first row. An
     * unknown id gives an empty string, which leaves the header showing just its prefix.
     */
    public String getCurrentStatus() {
        myDatabase = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);
        Cursor cursor =
                myDatabase.rawQuery("SELECT eventstatuses_NameLocal from EventStatuses;", null);

        if (currentEvent!=null) {
            cursor = myDatabase.rawQuery(
                    "SELECT distinct eventstatuses_NameLocal from EventStatuses where eventstatuses_id="
                            + currentEvent.getStatus() + ";", null);
        }
        System.out.println("getAllStatuses: " + cursor.getCount());
        if (cursor.getCount() > 0){
            cursor.moveToNext();
            String result = cursor.getString(0);
            myDatabase.close();
            return result;
        } else {
            myDatabase.close();
            return new String();
        }
    }

    /**
     * Runs the same transition query as getAllStatuses, narrowed to default transitions. Its
     * result decides the text and visibility of the change-status and play buttons.
     */
    void getNextStatus() {
        myDatabase = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);
        Cursor cursor =
                myDatabase.rawQuery("SELECT eventstatuses_NameLocal from EventStatuses;", null);

        if (currentEvent!=null) {
            cursor = myDatabase.rawQuery(
                    "SELECT distinct iss1.eventstatuses_NameLocal, iss1.eventstatuses_id from EventStatuses iss "
                            +"join eventtransitionslist ts on ts.transition_fromid=iss.eventstatuses_id "
                            +"join EventStatuses iss1 on iss1.eventstatuses_id=ts.transition_toid "
                            +"where iss.eventstatuses_id="
                            +currentEvent.getStatus()
                            +" and ts.transition_isDefault=1 and transition_lifecycle_id = "
                            +currentEvent.getLifecycleId()
                            +" and ((iss1.eventstatuses_id not in (4,5,9) and transition_lifecycle_id = 2) "
                            +"or (EXISTS(select * from Workgroups where workgroup_head_id = "
                            +authToken.getUser().getEmployee().getEmployeeId()
                            +")) or transition_lifecycle_id=1);"
                    , null);
        }

        Button eventChangeStatus = (Button)findViewById(R.id.eventChangeStatus);
        ImageButton playButton = (ImageButton)findViewById(R.id.imageViewPlay);

        if (cursor.getCount() > 0){
            // Each row overwrites the button text, so with several default transitions the last
            // row's name is the one offered.
            while (cursor.moveToNext()) {
                eventChangeStatus.setText(cursor.getString(0));
            }
            eventChangeStatus.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            // The play button launches ChangeEventStatus with the token and the name on the change
            // button, read at click time. Request code 1 routes the answer to onActivityResult.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), ChangeEventStatus.class);
                    i.putExtra("status", eventChangeStatus.getText());
                    i.putExtra("token", authToken);
                    if (popupMenu != null) popupMenu.dismiss();
                    startActivityForResult(i, 1);
                }
            });
        } else {
            // With no default transition both buttons disappear, leaving the menus as the only way
            // to pick a status.
            eventChangeStatus.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }

        myDatabase.close();
    }

    /**
     * Returns the name of the event's executor group from the dictionary: '-' when the event has
     * no group, an empty string when the id is not in Workgroups, and otherwise the last matching
     * row.
     */
    public String getWorkgroupByID() {
        myDatabase = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);
        if (currentEvent.getExecutorGroup() != null) {
            Cursor cursor = myDatabase.rawQuery(
                    "SELECT workgroup_nameLocal from Workgroups where workgroup_id="
                            + currentEvent.getExecutorGroup() + ";", null);
            System.out.println("Размер: " + cursor.getCount());
            if (cursor.getCount() > 0){
                String result = "";
                while (cursor.moveToNext()) {
                    result = cursor.getString(0);
                }
                myDatabase.close();
                return result;
            } else {
                myDatabase.close();
                return new String();
            }
        } else { return "-"; }
    }

    /**
     * Any RESULT_OK counts as a finished status change, since every activity started here uses
     * request code 1. The returned event replaces currentEvent, and the header, buttons, details,
     * menus and all three lists are rebuilt from it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode==RESULT_OK) {
            currentEvent = (EventRestEntity) data.getSerializableExtra("event");

            getSupportActionBar().setTitle("Задача: " + getCurrentStatus());
            // Here statuses 4 and 5 both turn the action bar green, whereas applyStatusHeader uses
            // only 4.
            if (currentEvent.getStatus().intValue() == 4 || currentEvent.getStatus().intValue() == 5) getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mid_green)));
            else getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.light_navy)));

            getNextStatus();

            TextView detailsView = (TextView) findViewById(R.id.eventDetailsView);
            detailsView.setText(
                    "Планируемое время начала: " +
                            (currentEvent.getPlannedStartTime() != null ?
                                    new SimpleDateFormat("HH:mm:ss, dd.MM.yy").format(currentEvent.getPlannedStartTime()) :
                                    "Время начала отсутствует") +
                            "\nID " + currentEvent.getId() +
                            "\nГруппа исполнителя: " + this.getWorkgroupByID() +
                            (currentEvent.getExecutor() != null ? ".\nНазначен на " + currentEvent.getExecutor().getFullName() : ""));
            // The status items were the last ones added to mMenu, so hiding the last
            // statusNames.length items takes the old list out of view before the new one is
            // appended. Example: 3 inflated items plus 2 statuses give size 5, and items 4 and 3
            // are hidden.
            if (mMenu != null) {
                for (int i = 0; i < statusNames.length; ++i) {
                    mMenu.getItem(mMenu.size() - i - 1).setVisible(false);
                }
            }

            moreButton = (ImageButton) findViewById(R.id.buttonMore);
            final Button changeEventStatus = (Button) findViewById(R.id.eventChangeStatus);

            statusNames = getAllStatuses();

            // Dropping the popup and calling showPopup with false builds a fresh one from the new
            // statusNames without showing it.
            popupMenu = null;
            showPopup(moreButton,false);

            // New items reuse ids 0 to n-1 and each captures its position. A click therefore sends
            // the name at that index of the new statusNames.
            for (int i = 0; i < statusNames.length; ++i) {
                if (mMenu != null) {
                    mMenu.add(
                            0, i, 0, statusNames[i]
                    );
                    final int position = i;
                    mMenu.getItem(mMenu.size() - 1).setOnMenuItemClickListener(
                            new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    Intent i = new Intent(getApplicationContext(), ChangeEventStatus.class);
                                    i.putExtra("status", statusNames[position]);
                                    i.putExtra("token", authToken);
                                    if (popupMenu != null) popupMenu.dismiss();
                                    startActivityForResult(i, 1);
                                    return true;
                                }
                            }
                    );
                }
                if (statusNames.length > 0) {
                    changeEventStatus.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(getApplicationContext(), ChangeEventStatus.class);
                                    i.putExtra("status", changeEventStatus.getText());
                                    i.putExtra("token", authToken);
                                    if (popupMenu != null) popupMenu.dismiss();
                                    startActivityForResult(i, 1);
                                }
                            }
                    );
                }
                getNextStatus();
            }
            Button pauseButton = (Button) findViewById(R.id.eventCurrentStatus);
            pauseButton.setText(getCurrentStatus());

            Button eventChangeStatus = (Button) findViewById(R.id.eventChangeStatus);
            // With no reachable status the change button is also disabled.
            if (statusNames.length == 0) eventChangeStatus.setEnabled(false);

            ParseTaskEventComments parseTaskEventComments = new ParseTaskEventComments();
            parseTaskEventComments.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            ParseTaskEventLogs parseTaskEventLogs = new ParseTaskEventLogs();
            parseTaskEventLogs.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            ParseTaskEventEmails parseTaskEventEmails = new ParseTaskEventEmails();
            parseTaskEventEmails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Requests a collection after the activity leaves; the VM treats this only as a hint.
        System.gc();
    }

    /**
     * A recreated activity takes the token, event and status names from the state written by
     * onSaveInstanceState; a fresh start reads token and event from the intent extras. Either way
     * currentEvent must be set here, because its id starts the refresh and everything after reads
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);

        if (savedInstanceState != null) {
            authToken = (MobileAuthTokenRestEntity)savedInstanceState.getSerializable("token");
            currentEvent = (EventRestEntity)savedInstanceState.getSerializable("event");
            statusNames = savedInstanceState.getStringArray("statuses");
        }
        else
        {
            authToken = (MobileAuthTokenRestEntity)getIntent().getExtras().get("token");
            currentEvent = (EventRestEntity)getIntent().getSerializableExtra("event");
        }

        // The screen is drawn only once this refresh answers, whether it succeeds or fails.
        getEvent(currentEvent.getId().longValue());
    }

    /**
     * Static reference to the options menu, kept so onActivityResult can replace the status items
     * after a change. It is null until the menu is first created.
     */
    public static Menu mMenu;

    /**
     * Inflates the fixed items, then appends one item per reachable status with item id equal to
     * its index. The status items handle their own clicks, so onOptionsItemSelected only sees the
     * fixed ones. This method relies on moreButton having been found by onCreateView.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        getMenuInflater().inflate(R.menu.menu_event, menu);
        mMenu = menu;
        final Button changeEventStatus = (Button) findViewById(R.id.eventChangeStatus);

        statusNames = getAllStatuses();

        // The more button opens the popup, building it on first use.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showPopup(moreButton, true); }
        });

        for (int i = 0; i < statusNames.length; ++i) {
            mMenu.add(
                    0, i, 0, statusNames[i]
            );
            final int position = i;
            mMenu.getItem(mMenu.size() - 1).setOnMenuItemClickListener(
                    new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Intent i = new Intent(getApplicationContext(), ChangeEventStatus.class);
                            i.putExtra("status", statusNames[position]);
                            i.putExtra("token", authToken);
                            if (popupMenu != null) popupMenu.dismiss();
                            startActivityForResult(i, 1);
                            return true;
                        }
                    }
            );
        }
        // The change button sends whatever name is on it at click time, which getNextStatus sets
        // to the default next status.
        if (statusNames.length>0) {
            changeEventStatus.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(getApplicationContext(), ChangeEventStatus.class);
                            i.putExtra("status", changeEventStatus.getText());
                            i.putExtra("token", authToken);
                            if (popupMenu != null) popupMenu.dismiss();
                            startActivityForResult(i, 1);
                        }
                    }
            );
        }

        Button eventChangeStatus = (Button) findViewById(R.id.eventChangeStatus);
        if (statusNames.length == 0) eventChangeStatus.setEnabled(false);

        return super.onCreateOptionsMenu(mMenu);
    }

    /**
     * Handles the fixed menu items: creating a site visit, typing a comment and dictating one.
     * Every selection returns true, as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        if (item.getItemId() == R.id.item19) {

            Toast.makeText(getApplicationContext(),
                    "Поездка создаётся...",
                    Toast.LENGTH_LONG).show();


            // The visit is created for this event's id and its site, or for a fixed site id when
            // the event has none.
            SiteVisitCreate siteVisitCreate = new SiteVisitCreate(getApplicationContext(), new BigDecimal[]{currentEvent.getId()}, null,
                    currentEvent.getSiteId() != null ?
                            currentEvent.getSiteId() : new BigDecimal(17417), authToken);

            siteVisitCreate.createSiteVisit();
        }

        if (item.getItemId() == R.id.item18) {
            //Получаем поле ввода
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final EditText edittext = new EditText(getApplicationContext());
            edittext.setTextColor(getResources().getColor(R.color.colorGrey));
            //Создаем диалоговое окно для ввода комментария
            builder.setMessage("Введите текст комментария");
            builder.setTitle("Комментарий");
            builder.setView(edittext);
            // The positive button builds the pending comment and starts AddCommentTask; the
            // negative button only closes the dialog.
            builder.setPositiveButton("Комментировать", new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String value = edittext.getText().toString();
                            // pendingObject is assigned before AddCommentTask is constructed
                            // because the task copies it in its field initialiser. Reversing the
                            // order would send the previous comment, or null.
                            pendingComment = new CommentRestEntity();
                            pendingComment.setCommentText(value);
                            pendingObject = new ObjectToSend();
                            pendingObject.setResult(pendingComment);
                            pendingObject.setTs(new Date().getTime());
                            try {
                                pendingObject.setUrl(new URL("https://portal.example/flm-portal/android-rest/event/"+currentEvent.getId()+"/comments/add"));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                            AddCommentTask addCommentTask=new AddCommentTask();
                            addCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
            //Нажатие в поле для отрицательного ответа (Закрыть)
            builder.setNegativeButton("Закрыть", new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
            builder.show();
        }

        if (item.getItemId() == R.id.item15) {
            // RECORD_AUDIO is requested only when both the application context and the activity
            // lack it. The request only asks; recognition starts on a later selection of the item
            // once permission is granted.
            if ((ContextCompat.checkSelfPermission(MyApplication.getInstance().getApplicationContext(), Manifest.permission.RECORD_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED) &&
                    (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            } else {
                // Asks for free-form recognition with the app's package as the caller. Results
                // come back through the listener below on the recogniser created from the
                // application context.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                        "com.jalrorio.access.mobileflm");

                SpeechRecognizer sr = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
                sr.setRecognitionListener(new RecognitionListener() {
                    @Override
                    public void onReadyForSpeech(Bundle bundle) {
                        Toast.makeText(getApplicationContext(),
                                "Начинайте говорить.",
                                Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onBeginningOfSpeech() { Log.d("OLOLO", "Speech starting"); }
                    @Override
                    public void onRmsChanged(float rmsdB) {}
                    @Override
                    public void onBufferReceived(byte[] bytes) {}
                    @Override
                    public void onEndOfSpeech() {}
                    @Override
                    public void onError(int error) {
                        Log.d("OLOLO", "Error listening for speech: " + error);
                    }
                    @Override
                    public void onResults(Bundle results) {
                        // A null match list is only logged. Otherwise every candidate is logged
                        // before the comment is built.
                        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                        if (matches == null) {
                            Log.e("OLOLO", "No voice results");
                        } else {
                            Log.d("OLOLO", "Printing matches: ");
                            for (String match : matches) {
                                Log.d("OLOLO", match);
                            }
                            // The first match becomes the comment text
                            pendingComment = new CommentRestEntity();
                            // Follows the same request shape and order as the dialog path: the
                            // task is created only after pendingObject is set.
                            pendingComment.setCommentText(matches.get(0));
                            pendingObject = new ObjectToSend();
                            pendingObject.setResult(pendingComment);
                            pendingObject.setTs(new Date().getTime());
                            try {
                                pendingObject.setUrl(new URL("https://portal.example/flm-portal/android-rest/event/"+currentEvent.getId()+"/comments/add"));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }

                            AddCommentTask addCommentTask=new AddCommentTask();
                            addCommentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                    @Override
                    public void onPartialResults(Bundle bundle) {}
                    @Override
                    public void onEvent(int i, Bundle bundle) {}
                });
                sr.startListening(intent);
            }
        }

        return true;
    }

    /**
     * Stores the token, event and status names under the keys onCreate reads back, so a recreated
     * activity does not need the intent extras.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("token", authToken);
        savedInstanceState.putSerializable("event", currentEvent);
        savedInstanceState.putSerializable("statuses", statusNames);

        // Call superclass to save any view hierarchy
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Builds the popup once, from the fixed menu items plus one item per status with ids 55555 +
     * i, so statuses {A, B} get 55555 and 55556. Every item launches ChangeEventStatus with its
     * title. With b false, the first call only builds the popup; later calls dismiss it and show
     * it again. A finishing activity never shows it.
     */
    public void showPopup(View v, boolean b) {
        if (popupMenu == null) {
            popupMenu = new PopupMenu(this, v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_events, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent i = new Intent(getApplicationContext(), ChangeEventStatus.class);
                    i.putExtra("status", item.getTitle());
                    i.putExtra("token", authToken);
                    if (popupMenu != null) popupMenu.dismiss();
                    startActivityForResult(i, 1);
                    return false;
                }
            });

            int i = 0;
            for (String status : statusNames) {
                popupMenu.getMenu().add(0, 55555+i, 0, status).setCheckable(false).setEnabled(true).setTitle(status);
                ++i;
            }

            if (!b) return;
            if (isFinishing()) return;
        } else {
            if (!isFinishing()) popupMenu.dismiss();
            if (isFinishing()) return;
        }
        popupMenu.show();
    }

    /**
     * Posts one comment and, on success, replaces comments with the server's full list.
     * doInBackground returns the response text, null on a network failure, an 'Error!' text for a
     * not-found answer, or 'retry' when serialising fails. onPostExecute turns these into
     * queueing, silence or a parse failure.
     */
    private class AddCommentTask extends AsyncTask<Void, Integer, String> {
        // the comment confirmed when this task was made; a later comment gets a task of its own
        ObjectToSend request = pendingObject;

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            publishProgress(10);
            HttpsURLConnection connection=null;
            BufferedReader reader=null;
            String responseText = null;
            // Tags socket traffic from this worker thread for network statistics; the three fetch
            // tasks use the same tag.
            TrafficStats.setThreadStatsTag(0xf00d);

            try{
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();

                ObjectMapper mapper = new ObjectMapper();
                // Jackson serialises the whole ObjectToSend, url and timestamp included, and the
                // UTF-8 bytes of that JSON form the POST body.
                String dataObject = mapper.writeValueAsString(request);
                Log.d("JSON serialized", dataObject);

                URL url = request.getUrl();
                Log.d("JSON", url.toString());
                connection = (HttpsURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // The token travels in a custom header named token, as in the fetch tasks.
                connection.setRequestProperty("token", authToken.getToken());
                connection.setRequestProperty("Host", "portal.example");
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hv);

                Log.d("JSON", "Starting2");

                // Opening the output stream starts the request, so the body must be written and
                // closed before the response is read.
                DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                outputStream.write(dataObject.getBytes("UTF-8"));
                outputStream.flush();
                outputStream.close();

                connection.connect();

                publishProgress(60);

                System.out.println("Connected!");

                Log.d("JSON", connection.getResponseMessage());

                InputStream stream;

                Log.d("JSON", dataObject);
                // getInputStream throws when the server answers with an error status.
                // HttpURLConnection raises FileNotFoundException for not-found, which the catch
                // below maps to the 'Error!' text; other failures leave the text null.
                stream = connection.getInputStream();

                publishProgress(75);

                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(stream));

                String line = "";
                // readLine drops line breaks, so the joined text is the JSON without newlines,
                // which JSONObject parses just the same.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                publishProgress(90);

                responseText = buffer.toString();

                Log.d("JSON", responseText);

            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                // The 'Error!' marker makes onPostExecute return without a message and without
                // queueing the comment.
                responseText = "Error! File was not found!";
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                // This value is not JSON, so onPostExecute ends in its JSONException branch for
                // it.
                responseText="retry";
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally{
                // Disconnect runs on every path; the connection is null only if the failure came
                // before it was opened.
                if (connection!=null)
                    connection.disconnect();
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String responseText)
        {
            super.onPostExecute(responseText);
            // Null means no readable answer arrived. The request captured at construction is
            // therefore appended to MapsActivity.NotTransferredObjects for a later send, and the
            // user is told so.
            if (responseText==null) {
                MapsActivity.NotTransferredObjects.add(request);
                Toast.makeText(getApplicationContext(),
                        "Комментарий не был добавлен из-за недостижимости сервера и помещён в очередь отправки.",
                        Toast.LENGTH_LONG).show();
            }
            else {
                if (responseText.contains("Error!")) {
                    return;
                }
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONObject jsonObject = new JSONObject(responseText);
                    // Every server answer is an object with status, error and result fields. ERROR
                    // in any letter case counts as failure, and its error text is shown.
                    if (jsonObject.getString("status").toUpperCase().equals("ERROR")) {
                        Log.d("JSON error",jsonObject.getString("error"));
                        Toast.makeText(getApplicationContext(), jsonObject.getString("error"),
                                Toast.LENGTH_LONG).show();

                        // An expired token deletes the stored token file and restarts from Splash.
                        // This activity is finished so the user cannot return to it.
                        if (jsonObject.getString("error").contains("Token expired")) {
                            File file = new File(getApplicationContext().getFilesDir()+"/token.txt");
                            file.delete();
                            Intent i = new Intent(getApplicationContext(), Splash.class);
                            startActivity(i);
                            finish();
                        }
                    }
                    else {

                        Toast.makeText(getApplicationContext(),
                "Комментарий добавлен!",
Toast.LENGTH_SHORT).show();

                        // result holds the event's complete comment list after the add, so it
                        // replaces comments instead of being appended to them. This path redraws
                        // the layout but writes no cache file; only ParseTaskEventComments
                        // refreshes that.
                        JSONArray jsonArray=jsonObject.getJSONArray("result");
                        Log.d("JSON",jsonArray.toString());
                        List<CommentRestEntity> res = Arrays.asList(mapper.readValue(jsonArray.toString(), CommentRestEntity[].class));

                        ArrayList<CommentRestEntity> newComments = new ArrayList(res);
                        comments = newComments;

                        if (res.size() > 0) {
                            ((TextView) findViewById(R.id.textViewEventComments)).setText("Комментарии");
                            LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutEventComments);
                            layout.removeAllViews();

                            // Uses the same backwards order as showComments, but without its
                            // null-text check.
                            for (ListIterator<CommentRestEntity> li = comments.listIterator(comments.size()); li.hasPrevious(); ) {
                                CommentRestEntity c = li.previous();
                                CommentInfo ci = new CommentInfo(getApplicationContext());
                                ci.setCommentText(c.getCommentText());
                                ci.setCommentTime(c.getUpdatedAt());
                                ci.setCommenterName(c.getUpdatedBy().getEmployee().getFullName());
                                layout.addView(ci);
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
                }
            }
        }
    }

    /**
     * Fetches the comment list, caches it as a serialised list in eventComments_<id>.txt and draws
     * it. When the fetch fails, it draws the cached list instead, or an error line when no cache
     * exists.
     */
    private class ParseTaskEventComments extends AsyncTask<Void, String, String> {
        /**
         * Runs on the main thread and replaces the layout with a single line holding the progress
         * message, until onPostExecute redraws it.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutEventComments);
            layout.removeAllViews();
            TextView tx = new TextView(getApplicationContext());
            tx.setTextColor(getResources().getColor(R.color.black_87));
            tx.setText(progress[0]);
            layout.addView(tx);
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            HttpsURLConnection connection=null;
            BufferedReader reader=null;
            String responseText = new String();
            TrafficStats.setThreadStatsTag(0xf00d);

            try{
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                URL url = new URL("https://portal.example/flm-portal/android-rest/event/"+currentEvent.getId()+"/comments");

                // Sets the process-wide http.agent property, which every later connection in the
                // app sees, not just this one.
                System.setProperty("http.agent", "gzip");
                connection = (HttpsURLConnection)url.openConnection();
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                publishProgress("Получение данных с сервера...");
                connection.setChunkedStreamingMode(1);
                connection.setRequestProperty("token", authToken.getToken());
                connection.setHostnameVerifier(hv);

                Log.d("JSON", "Starting2");

                connection.connect();

                System.out.println("Connected!");

                InputStream stream;
                // The body is always read through GZIPInputStream, relying on the server honouring
                // the gzip Accept-Encoding. An uncompressed body fails here and is handled like a
                // network failure.
                stream=new GZIPInputStream(connection.getInputStream());

                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(stream));

                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                responseText = buffer.toString();
                Log.d("JSON", responseText);
            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                // Every failure returns null, which onPostExecute treats as an unreachable server
                // and answers from the cache.
                responseText = null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                responseText = null;
            } catch (Exception e) {
                e.printStackTrace();
                responseText = null;
            }
            finally{
                connection.disconnect();
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String responseText)
        {
            super.onPostExecute(responseText);
            try {
                ObjectMapper mapper = new ObjectMapper();
                if (responseText!=null) {
                    JSONObject jsonObject = new JSONObject(responseText);
                    // An ERROR answer is only logged. The progress message stays on screen and the
                    // cache is left untouched.
                    if (jsonObject.getString("status").toUpperCase().equals("ERROR")) {
                        Log.d("JSON error",jsonObject.getString("error"));
                        return;
                    }
                    JSONArray jsonArray=jsonObject.getJSONArray("result");
                    Log.d("JSON",jsonArray.toString());
                    List<CommentRestEntity> res = Arrays.asList(mapper.readValue(jsonArray.toString(), CommentRestEntity[].class));

                    LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutEventComments);
                    layout.removeAllViews();

                    ArrayList<CommentRestEntity> newComments = new ArrayList(res);
                    comments = newComments;
                    // The cache is written before drawing: the ArrayList in Java serialisation,
                    // one file per event id in private storage. An IOException here lands in the
                    // storage branch at the end.
                    FileOutputStream outputStream = getApplicationContext().openFileOutput("eventComments_"+currentEvent.getId()+".txt", Context.MODE_PRIVATE);
                    System.out.println(getApplicationContext().getFilesDir());
                    ObjectOutputStream os;
                    os = new ObjectOutputStream(outputStream);
                    os.writeObject(comments);
                    os.close();

                    if (res.size() > 0) {
                        showComments();
                        // If showComments drew nothing because every comment lacked text, the
                        // heading switches to the no-comments text, just as for an empty list.
                        // Example: two comments both with null text leave zero children and take
                        // this path.
                        if (layout.getChildCount()!=0) return;
                        ((TextView)findViewById(R.id.textViewEventComments)).setText("Комментарии отсутствуют");
                    } else {
                        ((TextView)findViewById(R.id.textViewEventComments)).setText("Комментарии отсутствуют");
                    }
                } else {
                    // Server unreachable: fall back to the cached copy
                    LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutEventComments);
                    layout.removeAllViews();
                    // Without a cache file, only the connection error line is shown. With one, the
                    // saved list becomes comments and is drawn as if freshly fetched.
                    if(!new File(getApplicationContext().getFilesDir()+"/eventComments_"+currentEvent.getId()+".txt").exists()) {
                        TextView tx = new TextView(getApplicationContext());
                        tx.setTextColor(getResources().getColor(R.color.black_87));
                        tx.setText("Произошла ошибка связи с сервером!");
                        layout.addView(tx);
                    } else {
                        FileInputStream inputStream = getApplicationContext().openFileInput("eventComments_"+currentEvent.getId()+".txt");
                        if ( inputStream != null ) {
                            ObjectInputStream is = new ObjectInputStream(inputStream);
                            System.out.println(is.toString());
                            try {
                                comments = (ArrayList<CommentRestEntity>)is.readObject();
                                showComments();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            is.close();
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
                // JsonMappingException and JsonParseException are caught first because they are
                // IOExceptions too. What reaches this branch, chiefly cache file failures, is
                // reported to the user as a lack of storage.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        "Нехватка места на устройстве хранения!",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the status history the same way as the comment task, but reverses the server list
     * before storing it. As a result statusLogs, the cache file eventLogs_<id>.txt and the screen
     * all share one order.
     */
    private class ParseTaskEventLogs extends AsyncTask<Void, String, String> {
        @Override
        protected void onProgressUpdate(String... progress) {
            LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutEventStatuses);
            layout.removeAllViews();
            TextView tx = new TextView(getApplicationContext());
            tx.setTextColor(getResources().getColor(R.color.colorGrey));
            tx.setText(progress[0]);
            layout.addView(tx);
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            HttpsURLConnection connection=null;
            BufferedReader reader=null;
            String responseText = new String();
            TrafficStats.setThreadStatsTag(0xf00d);

            try{
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                URL url = new URL("https://portal.example/flm-portal/android-rest/event/"+currentEvent.getId()+"/logs");

                System.setProperty("http.agent", "gzip");
                connection = (HttpsURLConnection)url.openConnection();
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("token", authToken.getToken());
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hv);

                Log.d("JSON", "Starting2");

                publishProgress("Получение данных с сервера...");

                connection.connect();

                System.out.println("Connected!");

                InputStream stream;
                stream=new GZIPInputStream(connection.getInputStream());

                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(stream));

                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                responseText = buffer.toString();
                Log.d("JSON", responseText);
            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                responseText = null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                responseText = null;
            } catch (Exception e) {
                e.printStackTrace();
                responseText = null;
            }
            finally{
                connection.disconnect();
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String responseText)
        {
            super.onPostExecute(responseText);
            try {
                if (responseText!=null) {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONObject jsonObject = new JSONObject(responseText);
                    if (jsonObject.getString("status").toUpperCase().equals("ERROR")) {
                        Log.d("JSON error",jsonObject.getString("error"));
                        return;
                    }
                    JSONArray jsonArray=jsonObject.getJSONArray("result");
                    Log.d("JSON",jsonArray.toString());
                    List<EventLogRestEntity> res = new ArrayList<>(Arrays.asList(mapper.readValue(jsonArray.toString(), EventLogRestEntity[].class)));

                    LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutEventStatuses);
                    layout.removeAllViews();

                    // Reversing before both the assignment and the write means the cached copy
                    // needs no second reverse when it is read back offline.
                    Collections.reverse(res);

                    // The cast holds because res was built as an ArrayList just above.
                    statusLogs = (ArrayList<EventLogRestEntity>)res;

                    FileOutputStream outputStream = getApplicationContext().openFileOutput("eventLogs_"+currentEvent.getId()+".txt", Context.MODE_PRIVATE);
                    ObjectOutputStream os;
                    System.out.println(getApplicationContext().getFilesDir());
                    os = new ObjectOutputStream(outputStream);
                    os.writeObject(res);
                    os.close();

                    showStatusLog();
                } else {
                    // Server unreachable: fall back to the cached copy
                    LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutEventStatuses);
                    layout.removeAllViews();
                    // Uses the same fallback as the comments: an error line without a cache file,
                    // otherwise the stored, already reversed list is drawn.
                    if(!new File(getApplicationContext().getFilesDir()+"/eventLogs_"+currentEvent.getId()+".txt").exists()) {
                        TextView tx = new TextView(getApplicationContext());
                        tx.setTextColor(getResources().getColor(R.color.black_87));
                        tx.setText("Произошла ошибка связи с сервером!");
                        layout.addView(tx);
                    } else {
                        FileInputStream inputStream = getApplicationContext().openFileInput("eventLogs_"+currentEvent.getId()+".txt");
                        if ( inputStream != null ) {
                            ObjectInputStream is = new ObjectInputStream(inputStream);
                            System.out.println(is.toString());
                            try {
                                statusLogs = (ArrayList<EventLogRestEntity>)is.readObject();
                                showStatusLog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            is.close();
                        }
                    }
                }
            }  catch (JSONException e) {
                e.printStackTrace();
            }  catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        "Нехватка места на устройстве хранения!",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fetches the event's e-mails, caches them in eventEmails_<id>.txt and renders each HTML body
     * in a WebView. Offline, it renders the cached copy through showEmails.
     */
    private class ParseTaskEventEmails extends AsyncTask<Void, String, String> {
        @Override
        protected void onProgressUpdate(String... progress) {
            LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutEventLetter);
            layout.removeAllViews();
            TextView tx = new TextView(getApplicationContext());
            tx.setTextColor(getResources().getColor(R.color.colorGrey));
            tx.setText(progress[0]);
            layout.addView(tx);
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            HttpsURLConnection connection=null;
            BufferedReader reader=null;
            String responseText = new String();
            TrafficStats.setThreadStatsTag(0xf00d);

            try{
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                URL url = new URL("https://portal.example/flm-portal/android-rest/event/"+currentEvent.getId()+"/emails");

                System.setProperty("http.agent", "gzip");
                connection = (HttpsURLConnection)url.openConnection();
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("token", authToken.getToken());
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hv);

                Log.d("JSON", "Starting2");

                publishProgress("Получение данных с сервера...");

                connection.connect();

                System.out.println("Connected!");

                InputStream stream;
                stream=new GZIPInputStream(connection.getInputStream());

                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(stream));

                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                responseText = buffer.toString();
                Log.d("JSON", responseText);
            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                responseText = null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                responseText = null;
            } catch (Exception e) {
                e.printStackTrace();
                responseText = null;
            }
            finally{
                connection.disconnect();
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String responseText)
        {
            super.onPostExecute(responseText);
            try {
                if (responseText!=null) {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONObject jsonObject = new JSONObject(responseText);
                    if (jsonObject.getString("status").toUpperCase().equals("ERROR")) {
                        Log.d("JSON error",jsonObject.getString("error"));
                        return;
                    }
                    JSONArray jsonArray=jsonObject.getJSONArray("result");
                    Log.d("JSON",jsonArray.toString());
                    List<EventRfcRestEntity> res = new ArrayList<>(Arrays.asList(mapper.readValue(jsonArray.toString(), EventRfcRestEntity[].class)));

                    // Cache errors are caught one step at a time here, so that a failed write
                    // still lets the list be drawn below.
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = getApplicationContext().openFileOutput("eventEmails_"+currentEvent.getId()+".txt", Context.MODE_PRIVATE);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    System.out.println(getApplicationContext().getFilesDir());
                    ObjectOutputStream os = null;
                    try {
                        os = new ObjectOutputStream(outputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        os.writeObject(res);
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutEventLetter);
                    layout.removeAllViews();

                    // The cache was written before this reverse, so it holds server order. The
                    // offline path shows mails in that order, while this path shows them reversed.
                    Collections.reverse(res);

                    // Mails without an HTML body are skipped, and an empty list shows the
                    // no-letters placeholder instead.
                    if (res.size() > 0) {
                        for (EventRfcRestEntity e : res) {
                            if (e.getBodyHtml()!=null) {
                                EmailElement ei = new EmailElement(getApplicationContext());
                                ei.setFrom(e.getFromEmail());
                                ei.setTopic(e.getSubject());
                                ei.setBody(e.getBodyHtml());
                                WebView webView = new WebView(getApplicationContext());
                                String finalText = "От кого: "+e.getFromEmail() + "</br>" + "Тема: "+ e.getSubject()+"</br></br>"+e.getBodyHtml() + "<br>";
                                webView.loadData(finalText, "text/html; charset=utf-8", null);
                                layout.addView(webView);
                            }
                        }
                    } else {
                        TextView tx = new TextView(getApplicationContext());
                        tx.setTextColor(getResources().getColor(R.color.colorGrey));
                        tx.setText("Письма отсутствуют");
                        layout.addView(tx);
                    }
                } else {
                    // Server unreachable: fall back to the cached copy
                    LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayoutEventLetter);
                    layout.removeAllViews();
                    try {
                        // There is no existence check here. A missing cache file makes
                        // openFileInput throw FileNotFoundException, an IOException, which shows
                        // the connection error line.
                        FileInputStream inputStream = getApplicationContext().openFileInput("eventEmails_"+currentEvent.getId()+".txt");
                        if ( inputStream != null ) {
                            ObjectInputStream is = new ObjectInputStream(inputStream);
                            System.out.println(is.toString());
                            emails = (ArrayList<EventRfcRestEntity>)is.readObject();
                            is.close();
                            showEmails();
                        }
                    } catch (IOException e) {
                        TextView tx = new TextView(getApplicationContext());
                        tx.setTextColor(getResources().getColor(R.color.colorGrey));
                        tx.setText("Произошла ошибка связи с сервером!");
                        layout.addView(tx);
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    TextView tx = new TextView(getApplicationContext());
                    tx.setTextColor(getResources().getColor(R.color.black_87));
                    layout.addView(tx);
                }
            }  catch (JSONException e) {
                e.printStackTrace();
            }  catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        "Нехватка места на устройстве хранения!",
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
