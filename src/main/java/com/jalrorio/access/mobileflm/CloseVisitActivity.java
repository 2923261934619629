/*
 * Shows the alarms of one site visit and lets the user close that visit, while a ten-minute
 * countdown runs on screen. onCreate reads the visit, token, location and comment from the intent,
 * starts an HTTPS alarm fetch and schedules two timers: one ticks the countdown each second and
 * one starts a new fetch each minute. A fetch fills the alarm list and, when it gets no response
 * or a list, enables the close button. Pressing the button stores a status-change request in
 * outgoingRequest, which ChangeStatusTask posts. On success it updates the static lists in
 * MapsActivity and SiteVisitDetails, saves one of them to a private file, and opens either the
 * next visit's details or the map. When the post returns null, the request is queued in
 * MapsActivity.NotTransferredObjects.
 */
package com.jalrorio.access.mobileflm;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrorio.access.mobileflm.elements.AlarmInfo;
import com.jalrorio.access.mobileflm.elements.ObjectToSend;
import com.jalrorio.access.mobileflm.entities.AlarmRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitChangeStatusRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitWithEventsIncidentsRestEntity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloseVisitActivity extends AppCompatActivity {

    /**
     * Location taken from the intent; on success it is forwarded to the details screen.
     */
    Location location;
    /**
     * Replaced as a whole by each successful alarm fetch, never appended to.
     */
    ArrayList<AlarmRestEntity> alarms = new ArrayList<>();
    /**
     * The visit being closed; after a successful status change it is replaced by the copy the
     * server returns.
     */
    SiteVisitRestEntity siteVisit;
    /**
     * Built on the UI thread when the button is clicked, then read by ChangeStatusTask on a worker
     * thread and queued as is if the send yields null.
     */
    ObjectToSend outgoingRequest;
    String comment;
    /**
     * Its token string goes into the "token" header of both requests.
     */
    MobileAuthTokenRestEntity authToken;
    /**
     * Seconds left on the countdown; set to 600 in onCreate and only decremented by MyTimerTask on
     * the UI thread.
     */
    int secondsLeft = 0;
    /**
     * Set once the countdown reaches zero, after which ticks no longer change the label.
     */
    boolean timeExpired;
    Timer countdownTimer;
    Timer alarmsTimer;

    /**
     * Both tasks are cancelled on up navigation and before leaving the screen after a successful
     * close.
     */
    MyTimerTask countdownTask;
    MyTimerTaskGetAlarms alarmsTask;
    TextView timeLabel;
    /**
     * Null until onCreateOptionsMenu runs, so the fetch callbacks check it before touching the
     * progress item.
     */
    Menu optionsMenu;

    /**
     * Colours the toolbar and turns on up navigation. The listener dereferences alarmsTask and
     * countdownTask, which onCreate assigns later in the same call, before any click can be
     * handled on the main thread.
     */
    void setupToolbar(){
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar_actionbar_dark);
        toolBar.setTitleTextColor(getResources().getColor(R.color.pure_white));
        toolBar.setBackgroundColor(getResources().getColor(R.color.tomato));
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the tasks stops their future runs; the Timer objects themselves are
                // cancelled in onDestroy.
                alarmsTask.cancel();
                countdownTask.cancel();
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_visit);
        // The intent must carry extras with token, location, comment and number, or getExtras()
        // and the casts below fail.
        authToken = (MobileAuthTokenRestEntity) this.getIntent().getExtras().get("token");
        location = (Location) this.getIntent().getExtras().get("location");
        comment = this.getIntent().getExtras().getString("comment");
        // The number extra must be a decimal integer string; a missing or non-numeric value makes
        // parseInt throw NumberFormatException and the screen does not start.
        Integer.parseInt(this.getIntent().getExtras().getString("number"));
        siteVisit = (SiteVisitRestEntity) this.getIntent().getSerializableExtra("siteVisit");
        setupToolbar();
        timeLabel = (TextView) findViewById(R.id.textViewTimeToGetActualAlarms);
        // The minute timer scheduled below also fires with zero delay, so two alarm fetches start
        // almost together when the screen opens.
        ParseTaskSiteVisitAlarms parseTaskSiteVisitAlarms = new ParseTaskSiteVisitAlarms();
        parseTaskSiteVisitAlarms.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        Button buttonCloseVisit = (Button) findViewById(R.id.buttonCloseVisit);
        // Stays disabled until an alarm fetch enables it in onPostExecute.
        buttonCloseVisit.setEnabled(false);
        buttonCloseVisit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests status value 6 with the user's comment; 6 is also the status id the
                    // post-success loop skips when picking the next visit.
                    SiteVisitChangeStatusRestEntity siteVisitChangeStatusObj = new SiteVisitChangeStatusRestEntity(siteVisit, new BigDecimal(6), comment);
                    outgoingRequest = new ObjectToSend();
                    outgoingRequest.setResult(siteVisitChangeStatusObj);
                    // Timestamp in epoch milliseconds, kept with the request so a queued copy
                    // records when it was made.
                    outgoingRequest.setTs((new Date()).getTime());
                    try {
                        URL url = new URL("https://portal.example/field-portal/android-rest/siteVisit/" + siteVisit.getId() + "/change");
                        outgoingRequest.setUrl(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // The send runs on the thread pool; its outcome is handled in
                    // ChangeStatusTask.onPostExecute.
                    ChangeStatusTask changeStatusTask = new ChangeStatusTask();
                    changeStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            }
        );
        // Any earlier countdown is stopped before a fresh one starts, so two tasks never decrement
        // secondsLeft together.
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        timeExpired = false;
        countdownTask = new MyTimerTask();
        // Example: the first tick lowers 600 to 599 and shows 00:09:59.
        secondsLeft = 600; // 10 minutes
        // Zero delay and a 1000 ms period: the first tick comes at once, then one per second.
        countdownTimer.schedule(countdownTask, 0L, 1000L);

        alarmsTimer = new Timer();
        alarmsTask = new MyTimerTaskGetAlarms();
        // Every 60000 ms a new ParseTaskSiteVisitAlarms is started, whether or not the previous
        // one has finished.
        alarmsTimer.schedule(alarmsTask, 0L, 60000L);
    }

    /** The countdown and the alarm fetches end with the screen. */
    @Override
    protected void onDestroy() {
        // Fetch or send tasks already running are not stopped by cancelling the timers and still
        // reach their callbacks.
        super.onDestroy();
        countdownTimer.cancel();
        alarmsTimer.cancel();
    }

    /**
     * Keeps the menu so the fetch task can show and hide the action_progress item, and sets the
     * action bar title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_close_visit, menu);
        optionsMenu = menu;
        getSupportActionBar().setTitle("Закрыть визит");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        return super.onCreateOptionsMenu(optionsMenu);
    }

    /**
     * GETs the visit's alarm list and returns the raw body, or null on any caught failure;
     * progress strings replace the list content while it runs.
     */
    private class ParseTaskSiteVisitAlarms extends AsyncTask<Void, String, String> {

        /**
         * Starts as an empty string and is set to null on each caught failure, which onPostExecute
         * shows as an error.
         */
        String result = "";
        HttpsURLConnection connection = null;
        BufferedReader reader = null;

        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            // Tags this worker thread's network traffic for TrafficStats accounting.
            TrafficStats.setThreadStatsTag(0xf00d);
            try {
                URL url = new URL("https://portal.example/field-portal/android-rest/siteVisit/" + siteVisit.getId() + "/alarms");
                connection = (HttpsURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("token", authToken.getToken());
                // Delegates to the platform default verifier, so host names are checked just as
                // without it.
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hostnameVerifier);
                Log.d("JSON", "Starting2");
                // Shows the loading text in the alarm list and a spinner in the menu through
                // onProgressUpdate.
                publishProgress("Получение истории поездки с сервера...");
                connection.connect();
                System.out.println("Connected!");
                // An HTTP 404 response surfaces here as FileNotFoundException, handled by the
                // first catch below.
                InputStream is = connection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                // Lines are joined without separators, which leaves a JSON body parseable.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                result = buffer.toString();
                Log.d("JSON", result);
            }
            catch (java.io.FileNotFoundException ex) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                result = null;
                publishProgress("Ошибка получения истории с сервера.");
            }
            catch (MalformedURLException mue) {
                result = null;
                mue.printStackTrace();
                publishProgress("Ошибка получения истории с сервера.");
            }
            catch (Exception e) {
                result = null;
                e.printStackTrace();
                publishProgress("Ошибка получения истории с сервера.");
            }
            finally {
                // Runs on every path, so the connection is released after both success and
                // failure.
                connection.disconnect();
            }
            return result;
        }

        /**
         * Hides the spinner, then handles three cases: null shows an error text and enables the
         * button; a body whose status is ERROR shows the server's error as a toast; otherwise the
         * result array is mapped into alarms. JSON or mapping exceptions are only logged, leaving
         * the list as onProgressUpdate last set it.
         */
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.action_progress).setVisible(false);
            }
            try {
                if (response == null) {
                    LinearLayout linearAlarms = (LinearLayout) findViewById(R.id.linearLayoutForVisitAlarms);
                    linearAlarms.removeAllViews();
                    TextView empty = new TextView(CloseVisitActivity.this);
                    empty.setTextColor(getResources().getColor(R.color.black_87));
                    empty.setText("Ошибка получения аварий.");
                    linearAlarms.addView(empty);
                    Button buttonCloseVisit = (Button) findViewById(R.id.buttonCloseVisit);
                    buttonCloseVisit.setEnabled(true);
                } else {
                    ObjectMapper objectMapper = new ObjectMapper();
                    JSONObject dataJsonObj = new JSONObject(response);
                    // Uppercasing makes the comparison case-insensitive; a body with no status key
                    // throws JSONException, caught at the end.
                    String status = dataJsonObj.getString("status").toUpperCase();
                    if (status.equals("ERROR")) {
                        Log.d("JSON error", dataJsonObj.getString("error"));
                        Toast.makeText(getApplicationContext(), dataJsonObj.getString("error"), Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray resultJsonObject = dataJsonObj.getJSONArray("result");
                        Log.d("JSON", resultJsonObject.toString());
                        // Jackson maps the result array straight into AlarmRestEntity objects.
                        AlarmRestEntity[] alarmsArray = objectMapper.readValue(resultJsonObject.toString(), AlarmRestEntity[].class);
                        alarms = new ArrayList<>(Arrays.asList(alarmsArray));
                        LinearLayout linearAlarms = (LinearLayout) findViewById(R.id.linearLayoutForVisitAlarms);
                        linearAlarms.removeAllViews();

                        // With an empty list the header count is left unchanged and a placeholder
                        // text is shown instead.
                        if (alarms.size() <= 0) {
                            Button buttonCloseVisit = (Button) findViewById(R.id.buttonCloseVisit);
                            buttonCloseVisit.setEnabled(true);
                            TextView empty = new TextView(CloseVisitActivity.this);
                            empty.setTextColor(getResources().getColor(R.color.black_87));
                            empty.setText("Аварии отсутствуют");
                            linearAlarms.addView(empty);
                        } else {
                            int alarmUserCount = 0;
                            // Only alarms with a nonzero isActive get a view. Example: isActive
                            // values 1, 0, 2 add two views and set the header to "2 аварий".
                            for (AlarmRestEntity alarm : alarms) {
                                Log.d("JSON", alarm.getId().toString());
                                int active = alarm.getIsActive().intValue();
                                if (active != 0) {
                                    AlarmInfo alarmInfo = new AlarmInfo(getApplicationContext());
                                    alarmInfo.setAlarm(alarm);
                                    linearAlarms.addView(alarmInfo);
                                    alarmUserCount += 1;
                                }
                            }
                            TextView headerAlarms = (TextView) findViewById(R.id.textViewAlarmsCount);
                            headerAlarms.setText(alarmUserCount + " аварий");
                            Button buttonCloseVisit = (Button)findViewById(R.id.buttonCloseVisit);
                            // The button is enabled whatever the count, so a visit with active
                            // alarms can still be closed.
                            buttonCloseVisit.setEnabled(true);
                            // Every alarm was inactive, so the list would be empty without this
                            // placeholder.
                            if (alarmUserCount == 0) {
                                buttonCloseVisit.setEnabled(true);
                                TextView empty = new TextView(CloseVisitActivity.this);
                                empty.setTextColor(getResources().getColor(R.color.black_87));
                                empty.setText("Аварии отсутствуют");
                                linearAlarms.addView(empty);
                            }
                        }
                    }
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
         * Replaces the list content with the message, and if the menu exists, puts a new
         * ProgressBar in the progress item and shows it.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            LinearLayout linearAlarms = (LinearLayout)findViewById(R.id.linearLayoutForVisitAlarms);
            linearAlarms.removeAllViews();
            TextView empty = new TextView(CloseVisitActivity.this);
            empty.setTextColor(getResources().getColor(R.color.black_87));
            empty.setText(values[0]);
            linearAlarms.addView(empty);
            if (optionsMenu != null) {
                MenuItem menuProgress = optionsMenu.findItem(R.id.action_progress);
                ProgressBar v = new ProgressBar(CloseVisitActivity.this);
                menuProgress.setActionView(v);
                menuProgress.setVisible(true);
            }
        }
    }

    /**
     * POSTs outgoingRequest as JSON and returns the raw body; on failure the result encodes what
     * happened for onPostExecute.
     */
    private class ChangeStatusTask extends AsyncTask<Void, Integer, String> {
        /**
         * Result codes: a body on success, null for network-type failures, a string containing
         * "Error!" for a 404, or "retry" for a serialization error.
         */
        String result = "";
        HttpsURLConnection connection = null;
        BufferedReader reader = null;

        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            publishProgress(10);
            TrafficStats.setThreadStatsTag(0xf00d);
            // Reset to null so every caught failure that sets nothing else leads onPostExecute to
            // queue the request.
            result = null;
            try {

                ObjectMapper mapper = new ObjectMapper();
                // This serialization is only logged; the body sent is the string produced again
                // below.
                String json = mapper.writeValueAsString(outgoingRequest);
                Log.d("JSON serialized", json);

                URL url = outgoingRequest.getUrl();
                Log.d("JSON", url.toString());
                connection = (HttpsURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");

                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // Sets the Host header explicitly on the request.
                connection.setRequestProperty("Host", "portal.example");
                connection.setRequestProperty("token", authToken.getToken());
                connection.setChunkedStreamingMode(1);
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };
                connection.setHostnameVerifier(hostnameVerifier);
                Log.d("JSON", "Starting2");
                ObjectMapper objectMapper = new ObjectMapper();
                json = objectMapper.writeValueAsString(outgoingRequest);
                // getOutputStream opens the connection, so the body is written before connect() is
                // reached, and that call then changes nothing.
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(json.getBytes("UTF-8"));
                wr.flush();
                wr.close();
                connection.connect();
                publishProgress(60);
                System.out.println("Connected!");
                // Reading the response message makes the request finish and the status line arrive
                // before the body is read.
                Log.d("JSON", connection.getResponseMessage());
                Log.d("JSON", json);
                InputStream is = connection.getInputStream();
                publishProgress(75);
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                publishProgress(90);
                result = buffer.toString();
                Log.d("JSON", result);
            }
            catch (java.io.FileNotFoundException ex) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                result = "Error! File was not found!";
            }
            catch (MalformedURLException mue) {
                mue.printStackTrace();
            }
            catch (java.net.SocketException es) {
                es.printStackTrace();
            }
            catch (JsonProcessingException e) {
                e.printStackTrace();
                result = "retry";
            }
            catch (java.net.ProtocolException pe) {
                pe.printStackTrace();
            }
            catch (UnsupportedEncodingException une) {
                une.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // the result is returned even after an unexpected failure
                return result;
            }
        }

        /**
         * Null queues the request in MapsActivity.NotTransferredObjects; "Error!" shows a toast;
         * any other body is parsed. Status ERROR enables the button and shows the error. Otherwise
         * the returned visit replaces the shared copies, the list is saved to a file, and the
         * screen moves on.
         */
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response == null) {
                MapsActivity.NotTransferredObjects.add(outgoingRequest);
                Toast.makeText(getApplicationContext(), "Статус поездки не был изменён из-за недостижимости сервера." +
                        "Объект помещён в очередь и будет отправлен позднее", Toast.LENGTH_LONG).show();
            } else {
                if (response.contains("Error!")) {
                    Toast.makeText(getApplicationContext(), "Статус поездки не был изменён", Toast.LENGTH_LONG).show();
                } else {
                    Log.d("JSON", response);
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        JSONObject dataJsonObj = new JSONObject(response);
                        String status = dataJsonObj.getString("status").toUpperCase();
                        if (status.equals("ERROR")) {
                            Button buttonCloseVisit = (Button) findViewById(R.id.buttonCloseVisit);
                            buttonCloseVisit.setEnabled(true);
                            Log.d("JSON error", dataJsonObj.getString("error"));
                            Toast.makeText(getApplicationContext(), dataJsonObj.getString("error"), Toast.LENGTH_LONG).show();
                        } else {

                            Toast.makeText(getApplicationContext(), "Статус поездки был изменён.", Toast.LENGTH_LONG).show();

                            JSONObject resultJsonObject = dataJsonObj.getJSONObject("result");
                            Log.d("JSON", resultJsonObject.toString());

                            // The result object holds the updated visit together with its events
                            // and incidents; only the visit is used here.
                            SiteVisitWithEventsIncidentsRestEntity deserializedResponse = mapper.readValue(resultJsonObject.toString(), SiteVisitWithEventsIncidentsRestEntity.class);

                            siteVisit = deserializedResponse.getSiteVisit();
                            // The details screen reads this static field, so it sees the new
                            // status without a reload.
                            SiteVisitDetails.siteVisit = siteVisit;

                            int i = 0;
                            // Only the first entry with the same id is replaced; when no id
                            // matches the list stays unchanged.
                            for (SiteVisitRestEntity sv : MapsActivity.siteVisits) {
                                if (sv.getId().intValue() == siteVisit.getId().intValue()) {
                                    MapsActivity.siteVisits.set(i, siteVisit);
                                    break;
                                }
                                i++;
                            }

                            i = 0;
                            // The same id match on the nested visit of the combined list, updating
                            // the entry in place.
                            for (SiteVisitWithEventsIncidentsRestEntity sv : MapsActivity.siteVisitsWithEventsIncidentsRestEntity) {
                                if (sv.getSiteVisit().getId().intValue() == siteVisit.getId().intValue()) {
                                    MapsActivity.siteVisitsWithEventsIncidentsRestEntity.get(i).setSiteVisit(siteVisit);
                                    break;
                                }
                                i++;
                            }

                            if (response != null) {
                                FileOutputStream outputStream;
                                // Overwrites siteVisitsWithObjects.txt in private app storage with
                                // the whole combined list, written with Java serialization.
                                outputStream = getApplicationContext().openFileOutput("siteVisitsWithObjects.txt", Context.MODE_PRIVATE);
                                System.out.println(getApplicationContext().getFilesDir());
                                ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
                                objectOutputStream.writeObject(MapsActivity.siteVisitsWithEventsIncidentsRestEntity);
                                objectOutputStream.close();
                            }
                            boolean isPlannedTrip = false;
                            // Picks the first visit in MapsActivity.siteVisits whose status id is
                            // not 6. Example: statuses 6, 6, 3 open the third visit's details; all
                            // 6 or an empty list go to the map instead. This loop variable hides
                            // the siteVisit field.
                            for (SiteVisitRestEntity siteVisit : MapsActivity.siteVisits) {
                                int statusId = siteVisit.getStatus().getId().intValue();
                                switch (statusId) {
                                    case 6:
                                    {
                                        break;
                                    }
                                    default:
                                    {
                                        isPlannedTrip = true;

                                        Intent detailsIntent = new Intent(getApplicationContext(), SiteVisitDetails.class);
                                        detailsIntent.putExtra("siteVisit", siteVisit);
                                        detailsIntent.putExtra("location", MapsActivity.myLocation);
                                        detailsIntent.putExtra("token", authToken);
                                        // Same key as two lines above, so this screen's location
                                        // replaces MapsActivity.myLocation in the extras.
                                        detailsIntent.putExtra("location", location);
                                        detailsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(detailsIntent);
                                        alarmsTask.cancel();
                                        countdownTask.cancel();
                                        finish();
                                        break;
                                    }
                                }
                                if (isPlannedTrip) {
                                    break;
                                }
                            }
                            if (!isPlannedTrip) {
                                Intent mapsIntent = new Intent(getApplicationContext(), MapsActivity.class);
                                mapsIntent.setFlags(131072);
                                startActivity(mapsIntent);
                                alarmsTask.cancel();
                                countdownTask.cancel();
                                // Also finishes the static SiteVisitDetails.activity, so that
                                // screen is closed as well when returning to the map.
                                SiteVisitDetails.activity.finish();
                                finish();
                            }
                        }
                    } catch (JsonMappingException | JsonParseException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Нехватка места на устройстве хранения!",
                                Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Progress values 10, 60, 75 and 90 are only logged, never shown on screen.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.d("JSON progress", values[0].toString() + "%");
        }
    }

    /**
     * Runs on the Timer's thread and only starts a new fetch task, which does its network work on
     * the thread pool.
     */
    class MyTimerTaskGetAlarms extends TimerTask {

        public void run() {
            ParseTaskSiteVisitAlarms task = new ParseTaskSiteVisitAlarms();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Each tick hops to the UI thread because it updates timeLabel and the countdown fields.
     * Minutes get a fixed "00:0" prefix, so 599 seconds read 00:09:59 and 65 read 00:01:05. After
     * 00:00:00 the next tick sets timeExpired, and later ticks change nothing until the task is
     * cancelled.
     */
    class MyTimerTask extends TimerTask {

        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((secondsLeft > 0) && (!timeExpired)) {
                        secondsLeft -= 1;
                        timeLabel.setText("00:0" + secondsLeft / 60 + ":" + (secondsLeft % 60 >= 10 ? String.valueOf(secondsLeft % 60) : "0" + secondsLeft % 60));
                    } else {
                        timeExpired = true;
                    }
                }
            });
        }
    }
}
