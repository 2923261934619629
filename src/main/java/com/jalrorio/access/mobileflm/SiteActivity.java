package com.jalrorio.access.mobileflm;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrorio.access.mobileflm.comparators.IncidentsDeadlineComparator;
import com.jalrorio.access.mobileflm.elements.AlarmInfo;
import com.jalrorio.access.mobileflm.elements.NetworkElement;
import com.jalrorio.access.mobileflm.elements.NokiaScrollView;
import com.jalrorio.access.mobileflm.elements.ObjectToSend;
import com.jalrorio.access.mobileflm.elements.PlannedItem;
import com.jalrorio.access.mobileflm.elements.SiteInfoBlock;
import com.jalrorio.access.mobileflm.elements.WorkaroundMapFragment;
import com.jalrorio.access.mobileflm.entities.AlarmRestEntity;
import com.jalrorio.access.mobileflm.entities.EventCreateRestEntity;
import com.jalrorio.access.mobileflm.entities.EventRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.NetworkElementRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteOverallRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitCreateRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitWithEventsIncidentsRestEntity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import java.util.HashSet;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync, called in onCreate, can hand the finished map
 * to onMapReady on the main thread.
 */
public class SiteActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; only that method and the click listener it installs use it.
     */
    private GoogleMap mMap;
    /**
     * Set in onCreate from the "site" extra; every request URL, the map marker, the event form and
     * the site visit request read it, so it must be set before any task starts.
     */
    private SiteRestEntity site;

    /**
     * Static and replaced as a whole on each successful alarm fetch; because it is a HashSet,
     * entries that are equal under AlarmRestEntity's equals appear only once, and they are drawn
     * in the set's iteration order rather than in server order.
     */
    static HashSet <AlarmRestEntity> alarms;

    /**
     * Assigned directly from the overview response and sorted in place by deadline, so the list
     * held by siteOverall is reordered as well.
     */
    static ArrayList <IncidentRestEntity> incidents;
    /**
     * Copied from the overview response on each successful overview fetch; static, so every
     * instance of this screen sees the latest copy.
     */
    static ArrayList <SiteVisitRestEntity> siteVisits;
    static ArrayList <EventRestEntity> events;

    public static boolean Retry;

    /**
     * Read from the "token" extra in onCreate; getToken() is sent in every request header, and the
     * employee's first workgroup and employee id feed the SQL lookups and the event fields.
     */
    MobileAuthTokenRestEntity authToken;
   /**
    * Stays 0 until the first map tap stores the map's height at that moment; later taps compare
    * the current height with it to decide which way to toggle.
    */
   int savedMapHeight;
    /**
     * Replaced by each successful overview fetch; the three static task lists are taken from it.
     */
    SiteOverallRestEntity siteOverall;

    /**
     * Builds a two-digit hex alpha from a 0..1 fraction and puts it right after the '#'. For
     * example, ("#FF0000", 0.5) gives round(127.5)=128, so "80", and the result is "#80FF0000";
     * 0.02 gives 5, padded to "05". Hex digits come out in lower case, a fraction above 1 gives
     * more than two digits (2.0 gives "1fe"), and every '#' in the colour is replaced, not just
     * the first.
     */
    public static String addAlpha(String colour, double alpha) {
        long colourAlpha = Math.round(alpha * 255.0);
        String alphaString = Long.toHexString(colourAlpha);
        if(alphaString.length() == 1) {
            alphaString = "0" + alphaString;
        }
        alphaString = "#" + alphaString;

        return colour.replace("#", alphaString);

    }



    /**
     * Static and set in onCreate; the map touch listener stops it from intercepting touches, and
     * the event form handler scrolls it down to the form.
     */
    private static NokiaScrollView scrollView = null;

    /**
     * Returns true when the local workgroups table holds a row whose id is the user's first
     * workgroup and whose unitfunction is 24 or 1. It opens the shared myDatabase handle and
     * closes it on both paths before returning.
     */
    public boolean checkIfFBBNOrFN() {
        myDatabase = openOrCreateDatabase(databaseName, android.content.Context.MODE_PRIVATE, null);
        String adminStatement = "SELECT * from " + "workgroups " + "where (workgroup_unitfunction=24 or workgroup_unitfunction=1) and workgroup_id=" + authToken.getUser().getEmployee().getFirstWorkGroup();
        Cursor cursor = myDatabase.rawQuery(adminStatement, null);

        if (cursor.getCount() > 0) {
            myDatabase.close();
            return true;
        } else {
            myDatabase.close();
            return false;
        }
    }

    /**
     * Rebuilds the network element list from the fetched networkElements whenever either filter
     * checkbox changes. The checkboxes stay disabled until the first fetch has assigned
     * networkElements, so this method is not reached through them while the list is still null.
     */
    public void filterNE()
    {
        LinearLayout siteNEs;
        siteNEs = findViewById(R.id.linearLayoutSiteNE);
        siteNEs.removeAllViews();
        for (NetworkElementRestEntity networkElement : networkElements)
        {
            // When "actual only" is checked, elements whose CMDB status is exactly "Disappeared"
            // are dropped; when "parent only" is checked, elements whose function contains "CELL"
            // in any case are dropped, while a null function always passes. For example, a
            // function of "lte cell" becomes "LTE CELL" and is hidden while parent only is on, and
            // shown again once it is unchecked.
            if ((!networkElement.getCmdbStatus().equals("Disappeared") && actualOnlyCheckBox.isChecked() || !actualOnlyCheckBox.isChecked())
            &&((networkElement.getNeFunc() == null || !networkElement.getNeFunc().toUpperCase().contains("CELL")) && parentOnlyCheckBox.isChecked() || !parentOnlyCheckBox.isChecked()))
            {

                // Each element gets a fresh view built with the application context and is added
                // in list order.
                NetworkElement networkElementGUI = new NetworkElement(getApplicationContext());
                networkElementGUI.setNetworkElementName(networkElement.getName());

                // A null vendor or function is shown as fixed placeholder text, so the row is
                // still drawn with all three values filled.
                networkElementGUI.setNetworkElementNmsId((networkElement.getVendor() != null) ? networkElement.getVendor().toString() : "Отсутствует");
                networkElementGUI.setNetworkElementFunc((networkElement.getNeFunc()!= null) ? networkElement.getNeFunc() : "Отсутствует");

                siteNEs.addView(networkElementGUI);
            }
            else
            Log.d("Something","ParentID doesn't exist");
        }

    }

    /**
     * Fetches the site's network elements. Its pre-execute step puts a loading label into the
     * tasks container; the post-execute step draws the list with both filters applied and then
     * enables the filter checkboxes.
     */
    private class ParseTaskNetworkElements extends AsyncTask<Void, Void, String> {
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";

        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");


            TrafficStats.setThreadStatsTag(0xF00D);
            try {
                // Every check is delegated to the platform's default verifier, so this verifier
                // accepts exactly the hosts the default one would.
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };
                URL url = new URL("https://service-host.example/app/android-rest" + "/site/" + site.getId() + "/networkElements");
                Log.d("URL",url.toString());

                // Changes a process-wide system property, so the value is visible to every thread
                // and to later connections, not just this request.
                System.setProperty("http.agent", "gzip");



                connection = (HttpsURLConnection) url.openConnection();
                // Naming gzip explicitly in Accept-Encoding stops Android's HttpURLConnection from
                // decompressing on its own, which is why the body is unwrapped by hand with
                // GZIPInputStream below.
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");

                connection.setRequestProperty("token", authToken.getToken());

                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hostnameVerifier);
                Log.d("JSON", "Starting2");

               connection.connect();


                System.out.println("Connected!");

                // HttpURLConnection throws FileNotFoundException here when the server answers 404,
                // which the first catch turns into a null result.
                InputStream inputStream = connection.getInputStream();
                // The GZIPInputStream constructor reads the gzip header at once, so a body that is
                // not gzip throws a ZipException, which the general catch turns into null.
                GZIPInputStream gzip = new GZIPInputStream(inputStream);

                StringBuffer buffer = new StringBuffer();

                reader = new BufferedReader(new InputStreamReader(gzip));

                String line = "";
                // readLine drops the line breaks; that does not change the JSON, because a line
                // break is only whitespace between tokens.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                result = buffer.toString();
                Log.d("JSON", result);

            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                result = null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                result = null;
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            } finally {
                connection.disconnect();
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Date date = new Date();
            TextView refreshTimeView = (TextView) findViewById(R.id.textViewRefreshTime);
            // The pattern gives day.month.year and a 24-hour time, formatted in the device's
            // default time zone.
            refreshTimeView.setText("Время обновления: " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date));
            try {
                if (result == null)
                    Toast.makeText(getApplicationContext(), "Ошибка получения данных с сервера. Убедитесь, что интернет-соединение доступно, и повторите попытку.", Toast.LENGTH_LONG).show();
                else {
                    ObjectMapper mapper = new ObjectMapper();
                    // A reply with no "status" or no "result" key throws JSONException, which is
                    // only printed; the previous list stays on screen and the checkboxes stay
                    // disabled.
                    JSONObject mainObject = new JSONObject(result);
                    if (mainObject.getString("status").toUpperCase().equals("ERROR")) {
                        Toast.makeText(getApplicationContext(), "Ошибка авторизация.", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray uarr = mainObject.getJSONArray("result");
                        Log.d("JSON", uarr.toString());
                        // The array is copied into an ArrayList so that filterNE can iterate it
                        // later, whenever a checkbox changes.
                        networkElements = new ArrayList<NetworkElementRestEntity>(Arrays.asList(mapper.readValue(uarr.toString(), NetworkElementRestEntity[].class)));

                        LinearLayout siteNEs;
                        siteNEs = findViewById(R.id.linearLayoutSiteNE);
                        siteNEs.removeAllViews();
                        for(NetworkElementRestEntity networkElement : networkElements)
                        {
                            // This first draw applies both filter rules whatever the checkboxes
                            // show, which matches filterNE with both boxes checked.
                            if ((!networkElement.getCmdbStatus().equals("Disappeared") && (networkElement.getNeFunc() == null || !networkElement.getNeFunc().toUpperCase().contains("CELL"))))
                            {
                                NetworkElement networkElementGUI = new NetworkElement(getApplicationContext());

                                networkElementGUI.setNetworkElementName(networkElement.getName());

                                networkElementGUI.setNetworkElementNmsId((networkElement.getVendor() != null) ? networkElement.getVendor().toString() : "Отсутствует");
                                networkElementGUI.setNetworkElementFunc((networkElement.getNeFunc()!= null) ? networkElement.getNeFunc() : "Отсутствует");
                                siteNEs.addView(networkElementGUI);
                            }
                            else
                                Log.d("Something","ParentID doesn't exist");
                        }
                        // Enabling the checkboxes only after networkElements has been assigned
                        // keeps their listeners from calling filterNE on a null list.
                        actualOnlyCheckBox.setEnabled(true);
                        parentOnlyCheckBox.setEnabled(true);

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
            } catch (JsonMappingException | JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        /**
         * Runs on the UI thread before the background work. It replaces the tasks container's
         * contents with a loading label, which ParseTaskSiteOverall clears when it draws the
         * tasks.
         */
        @Override
        protected void onPreExecute() {
            LinearLayout siteTasks;
            siteTasks = findViewById(R.id.linearLayoutSiteTasks);
            siteTasks.removeAllViews();
            TextView taskLabel = new TextView(getApplicationContext());
            taskLabel.setTextColor(getResources().getColor(R.color.black_87));
            taskLabel.setText("Идёт получение задач...");
            // Converts 16 dp to pixels for the left padding; at a density of 2.0 the label gets 32
            // px.
            float dip = getApplicationContext().getResources().getDisplayMetrics().density;
            taskLabel.setPadding((int)(16 * dip),0,0,0);
            siteTasks.addView(taskLabel);
        }
    }

    /**
     * Fetches the site overview and draws incidents and then events as PlannedItem views. Tapping
     * an item opens IncidentActivity or EventActivity with that entity and the auth token as
     * extras; when both lists are empty, a "no tasks" label is shown instead.
     */
    private class ParseTaskSiteOverall extends AsyncTask<Void, Void, String> {
            HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";

        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");

            TrafficStats.setThreadStatsTag(0xF00D);
            try {
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };
                // Same request setup as the network element fetch, aimed at the site's overview
                // endpoint; the gzip handling and the null-on-failure rules are the same.
                URL url = new URL("https://service-host.example/app/android-rest" + "/site/" + site.getId() + "/overall");
                Log.d("URL",url.toString());

                System.setProperty("http.agent", "gzip");



                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");

                connection.setRequestProperty("token", authToken.getToken());

                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hostnameVerifier);
                Log.d("JSON", "Starting2");

                connection.connect();


                System.out.println("Connected!");

                InputStream inputStream = connection.getInputStream();
                GZIPInputStream gzip = new GZIPInputStream(inputStream);

                StringBuffer buffer = new StringBuffer();

                reader = new BufferedReader(new InputStreamReader(gzip));

                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                result = buffer.toString();
                Log.d("JSON", result);

            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                result = null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                result = null;
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            } finally {
                connection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Date date = new Date();
            TextView refreshTimeView = (TextView) findViewById(R.id.textViewRefreshTime);
            refreshTimeView.setText("Время обновления: " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date));
            try {
                if (result == null)
                    Toast.makeText(getApplicationContext(), "Ошибка получения данных с сервера. Убедитесь, что интернет-соединение доступно, и повторите попытку.", Toast.LENGTH_LONG).show();
                else {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONObject mainObject = new JSONObject(result);
                    if (mainObject.getString("status").toUpperCase().equals("ERROR")) {
                        Toast.makeText(getApplicationContext(), "Ошибка авторизации.", Toast.LENGTH_LONG).show();
                    } else {
                        // Here "result" is a single object, not an array, and maps to
                        // SiteOverallRestEntity, which carries the site visits, events and
                        // incidents together.
                        JSONObject uobj = mainObject.getJSONObject("result");
                        Log.d("JSON", uobj.toString());
                        siteOverall = mapper.readValue(uobj.toString(),SiteOverallRestEntity.class);
                        // Site visits and events are copied into new lists, while incidents keeps
                        // the very list held by siteOverall.
                        siteVisits = new ArrayList<SiteVisitRestEntity>(siteOverall.getSiteVisits());
                        events = new ArrayList<EventRestEntity>(siteOverall.getEvents());
                        // The cast needs the mapped list to be an ArrayList at runtime; Jackson
                        // builds plain List properties as ArrayList by default.
                        incidents = (ArrayList<IncidentRestEntity>) siteOverall.getIncidents();

                        LinearLayout siteTasks;
                        siteTasks = findViewById(R.id.linearLayoutSiteTasks);
                        siteTasks.removeAllViews();

                        // Only incidents are sorted, by IncidentsDeadlineComparator; events follow
                        // in the order the server sent them.
                        Collections.sort(incidents,new IncidentsDeadlineComparator());

                        for(final IncidentRestEntity incident : incidents)
                            {
                                PlannedItem plannedIncident = new PlannedItem(getApplicationContext());
                                plannedIncident.setPlannedName(incident);
                                plannedIncident.setPlannedDesc(incident);
                                // Incidents whose status value is 7 or 9 are drawn as done; for
                                // events, the values are 4 or 5.
                                if (incident.getStatus().intValue()==7 || incident.getStatus().intValue()==9)
                                    plannedIncident.setTaskDone(true);
                                // The listener captures the loop's final incident, so each item
                                // opens its own incident rather than the last one in the list.
                                plannedIncident.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent incidentScreenIntent = new Intent(getApplicationContext(), IncidentActivity.class);
                                        incidentScreenIntent.putExtra("incident",incident);
                                        incidentScreenIntent.putExtra("token",authToken);
                                        startActivity(incidentScreenIntent);
                                    }
                                });
                                siteTasks.addView(plannedIncident);
                            }
                            for (final EventRestEntity event : events) {
                                PlannedItem plannedEvent = new PlannedItem(getApplicationContext());
                                plannedEvent.setPlannedName(event);
                                plannedEvent.setPlannedDesc(event);
                                if (event.getStatus().intValue()==4 || event.getStatus().intValue()==5)
                                    plannedEvent.setTaskDone(true);

                                plannedEvent.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent eventScreenIntent = new Intent(getApplicationContext(), EventActivity.class);
                                        eventScreenIntent.putExtra("event",event);
                                        eventScreenIntent.putExtra("token",authToken);
                                        startActivity(eventScreenIntent);
                                    }
                                });



                                siteTasks.addView(plannedEvent);
                            }


                        // A child count of zero is only possible when both lists were empty,
                        // because every incident and event adds exactly one view.
                        if (siteTasks.getChildCount() == 0) {
                            TextView taskLabel = new TextView(getApplicationContext());
                            taskLabel.setTextColor(getResources().getColor(R.color.black_87));
                            taskLabel.setText("Задачи отсутствуют.");
                            float dip = getApplicationContext().getResources().getDisplayMetrics().density;
                            taskLabel.setPadding((int) (16 * dip), 0, 0, 0);
                            siteTasks.addView(taskLabel);
                        }



                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
            } catch (JsonMappingException | JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Assigned when the create event menu item is chosen; AddCommentTask re-enables it, which is
     * only reached after that assignment, since only this button starts the task.
     */
    Button createEventButton;
    /**
     * Fetches the site's active alarms. It is started only from the show alarms button, and each
     * alarm is drawn as an AlarmInfo view inside the alarms container.
     */
    private class ParseTaskAlarms extends AsyncTask<Void, Void, String> {
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";

        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");


            TrafficStats.setThreadStatsTag(0xF00D);
            try {
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };
                URL url = new URL("https://service-host.example/app/android-rest" + "/site/" + site.getId() + "/activeAlarms");
                Log.d("URL",url.toString());

                System.setProperty("http.agent", "gzip");



                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");

                connection.setRequestProperty("token", authToken.getToken());

                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hostnameVerifier);
                Log.d("JSON", "Starting2");

                connection.connect();


                System.out.println("Connected!");

                InputStream inputStream = connection.getInputStream();
                GZIPInputStream gzip = new GZIPInputStream(inputStream);

                StringBuffer buffer = new StringBuffer();

                reader = new BufferedReader(new InputStreamReader(gzip));

                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                result = buffer.toString();
                Log.d("JSON", result);

            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                result = null;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                result = null;
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            } finally {
                connection.disconnect();
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Date date = new Date();
            TextView refreshTimeView = (TextView) findViewById(R.id.textViewRefreshTime);
            refreshTimeView.setText("Время обновления: " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date));
            try {
                if (result == null)
                    Toast.makeText(getApplicationContext(), "Ошибка получения данных с сервера. Убедитесь, что интернет-соединение доступно, и повторите попытку.", Toast.LENGTH_LONG).show();
                else {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONObject mainObject = new JSONObject(result);
                    if (mainObject.getString("status").toUpperCase().equals("ERROR")) {
                        Toast.makeText(getApplicationContext(), "Ошибка авторизация.", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray uarr = mainObject.getJSONArray("result");
                        Log.d("JSON", uarr.toString());
                        // Putting the array into a HashSet removes alarms that are equal under
                        // AlarmRestEntity's equals before they are drawn.
                        alarms = new HashSet<AlarmRestEntity>(Arrays.asList(mapper.readValue(uarr.toString(), AlarmRestEntity[].class)));

                        LinearLayout siteAlarms = findViewById(R.id.linearLayoutSiteActiveAlarms);
                        siteAlarms.removeAllViews();
                        // The container is made visible again here as well as in onPreExecute, so
                        // a successful fetch always ends with the alarms shown.
                        siteAlarms.setVisibility(View.VISIBLE);

                        Log.d("HashSet", String.valueOf(alarms.size()));
                        for (AlarmRestEntity alarm : alarms) {
                            AlarmInfo alarmGUI = new AlarmInfo(getApplicationContext());
                            alarmGUI.setAlarm(alarm);
                            siteAlarms.addView(alarmGUI);


                        }




                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
            } catch (JsonMappingException | JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        /**
         * Shows the alarms container with a loading label until onPostExecute replaces it or, on
         * failure, leaves it there beside the error toast.
         */
        @Override
        protected void onPreExecute() {
            LinearLayout siteAlarms;
            siteAlarms = findViewById(R.id.linearLayoutSiteActiveAlarms);
            siteAlarms.setVisibility(View.VISIBLE);
            siteAlarms.removeAllViews();
            TextView taskLabel = new TextView(getApplicationContext());
            taskLabel.setTextColor(getResources().getColor(R.color.black_87));
            taskLabel.setText("Идёт получение аварий...");
            float dip = getApplicationContext().getResources().getDisplayMetrics().density;
            taskLabel.setPadding((int)(16 * dip),0,0,0);
            siteAlarms.addView(taskLabel);
        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();


    }

    /**
     * Order matters: the layout is set before any findViewById, and site and authToken are read
     * from the intent before any task is started, since every task reads both. Missing extras make
     * the getExtras or getId calls throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site);
        workgroupInput = (AutoCompleteTextView) findViewById(R.id.spinnerWorkgroup1);
        employeeInput = (AutoCompleteTextView) findViewById(R.id.spinnerEmployee);

        // The token is taken with the generic Bundle.get and cast, while the site uses
        // getSerializableExtra; both must have been put into the launching intent under these
        // keys.
        authToken = (MobileAuthTokenRestEntity) getIntent().getExtras().get("token");
        site = (SiteRestEntity) getIntent().getSerializableExtra("site");
        Log.d("Site: ", site.getId().toString());

        parentOnlyCheckBox = findViewById(R.id.checkBoxShowParentOnly);
        actualOnlyCheckBox = findViewById(R.id.checkBoxShowActual);
        parentOnlyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                         @Override
                                                         public void onCheckedChanged(CompoundButton buttonView,
                                                                                      boolean isChecked) {
                                                             filterNE();

                                                         }
                                                     }
        );
        // Both filter checkboxes start disabled and stay that way until ParseTaskNetworkElements
        // has filled networkElements.
        actualOnlyCheckBox.setEnabled(false);
        parentOnlyCheckBox.setEnabled(false);
        actualOnlyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                          @Override
                                                          public void onCheckedChanged(CompoundButton buttonView,
                                                                                       boolean isChecked) {
                                                              filterNE();

                                                          }
                                                      }
        );
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);


        mToolbar.setTitleTextColor(getResources().getColor(R.color.light_navy));
        mToolbar.setBackgroundColor(getResources().getColor(R.color.colorTitle));
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SiteActivity.this.onBackPressed();
            }
        });
        String siteTitle;
        // A site with no Russian name gets an empty toolbar title rather than null.
        siteTitle = (site.getNameRus()!=null) ? site.getNameRus() : "";
        getSupportActionBar().setTitle(siteTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        showAlarmsButton = findViewById(R.id.buttonSiteShowAlarms);
        showAlarmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button disables itself before starting the fetch, so a single tap starts a
                // single alarm request.
                showAlarmsButton.setEnabled(false);

               // THREAD_POOL_EXECUTOR lets this fetch run in parallel with the others; plain
               // execute() would queue it behind them on AsyncTask's serial executor.
               new ParseTaskAlarms().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


            }
        });

        scrollView = (NokiaScrollView) findViewById(R.id.scrollViewSite);
        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getSupportFragmentManager().findFragmentById(R.id.map2);
        // getMapAsync returns at once; onMapReady is called later with the map, after onCreate has
        // finished.
        mapFragment.getMapAsync(this);
        mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                // While the map is being touched, the scroll view is asked not to intercept, so
                // dragging pans the map instead of scrolling the page.
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });


        SiteInfoBlock siteInfoBlock = new SiteInfoBlock(getApplicationContext());
        siteInfoBlock.setSiteAddress(site.getAddress());
        // A missing customer falls back to BigDecimal 4 for the info block only; the event form
        // still reads site.getCustomer() directly.
        siteInfoBlock.setCustomer((site.getCustomer()!= null) ? site.getCustomer() : new BigDecimal(4));
        siteInfoBlock.setSiteName(site.getNameRus());
        // A null priority is shown as "-" in place of the number, and a null site type is replaced
        // by fixed text, so the description is never built from null.
        String description = ((site.getPriority()!=null) ? site.getPriority().toString() : "-") + " приоритет. ";
        siteInfoBlock.setSiteDescription(description + ((site.getSiteType() != null) ? site.getSiteType() : "Тип отсутствует"));


        LinearLayout siteInfo = findViewById(R.id.linearLayoutSiteSiteInfo);
        siteInfo.addView(siteInfoBlock);


        // Both tasks use the thread pool and so run at the same time; parseTask is overwritten and
        // afterwards refers to the network element task, so the refresh item's running check tests
        // that task until the first refresh replaces it.
        parseTask = new ParseTaskSiteOverall().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


         parseTask = new ParseTaskNetworkElements().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }



    /**
     * Holds the last task started by onCreate or by the refresh menu item; onOptionsItemSelected
     * uses its status to refuse a second refresh while one is running.
     */
    AsyncTask <Void, Void, String> parseTask;
    AutoCompleteTextView workgroupInput;
    AutoCompleteTextView employeeInput;
    /**
     * Null until the first successful network element fetch, after which filterNE draws from it.
     */
    ArrayList <NetworkElementRestEntity> networkElements;
    CheckBox actualOnlyCheckBox;
    CheckBox parentOnlyCheckBox;
    Button showAlarmsButton;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_site, menu);

        // mutate() gives this icon its own drawable state, so the colour filter does not tint
        // other places that load the same drawable resource.
        MenuItem settingsMenuItem = menu.findItem(R.id.item1);
        Drawable drawable = settingsMenuItem.getIcon();
        if(drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Latitude and longitude are turned into text and parsed back, so any numeric type whose
        // toString is a plain decimal works; a null coordinate throws here.
        LatLng sydney = new LatLng(Double.parseDouble(site.getLatitude().toString()), Double.parseDouble(site.getLongitude().toString()));
        mMap.addMarker(new MarkerOptions().position(sydney));

        CameraUpdate newLocation = CameraUpdateFactory.newLatLng(sydney);
        CameraUpdate cameraZoom = CameraUpdateFactory.zoomTo(13);
        mMap.moveCamera(newLocation);
        mMap.animateCamera(cameraZoom);


        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        final int heightPixels = displayMetrics.heightPixels;
        final int widthMapPixels = displayMetrics.widthPixels;


        // Captured as final so the click listener can resize it; each resize sets a brand new
        // LayoutParams, which replaces any rules or margins the previous params carried.
        final RelativeLayout mapLayout = findViewById(R.id.relativeLayoutMapSite);

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            // Toggles the map between its original height and four fifths of the screen height.
            @Override
            public void onMapClick(LatLng latLng) {

                if (savedMapHeight == 0) {
                    savedMapHeight = mapLayout.getHeight();
                }


                // When the current height differs from the saved one, the map is restored to its
                // saved height at full width; otherwise it grows to four fifths of the screen.
                // With a 2000 px screen and a 600 px map, the first tap sets 2000*4/5 = 1600 px,
                // and the next tap finds 1600 != 600 and goes back to 600.
                if ((mapLayout.getHeight() + 1 >= heightPixels * 0) && (mapLayout.getHeight()) != savedMapHeight) {

                    mapLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, savedMapHeight)
                    );

                }
                else {

                    mapLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                            widthMapPixels, heightPixels * 4/ 5)
                    );

                }



            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item2) {
            // A refresh is refused with a toast only while parseTask is in the RUNNING state; a
            // finished or not yet started task lets a new overview fetch begin.
            if (parseTask != null && parseTask.getStatus().equals(AsyncTask.Status.RUNNING))
                Toast.makeText(MyApplication.getInstance().getApplicationContext(), "Процесс получения задач с сайта уже запущен...", Toast.LENGTH_LONG).show();
            else {
                parseTask = new ParseTaskSiteOverall();
                parseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        }

        if (item.getItemId() == R.id. itemCreateEvent)
        {
            // Shows the event form and, after a one second delay, scrolls to it; the delay gives
            // the newly visible layout time to be placed so that getY() gives its real position,
            // and isFinishing() keeps the scroll from running on a closing screen.
            final RelativeLayout eventCreationLayout = findViewById(R.id.eventCreationLayout);
            eventCreationLayout.setVisibility(View.VISIBLE);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (!isFinishing()) {
                                            scrollView.smoothScrollTo(0,(int)eventCreationLayout.getY());
                                        }
                                    }
                                }
                    ,1000);
            createEventButton = (Button) findViewById(R.id.buttonCreateEvent);
            Spinner taskTypeSpinner = findViewById(R.id.spinnerTaskType);
            // The task type spinner lists getAllTaskClasses(), which also rebuilds
            // MappedTaskClasses; the click handler relies on that map to turn the chosen name back
            // into an id.
            taskTypeSpinner.setAdapter(new ArrayAdapter<>(getApplicationContext(),R.layout.wrapper, R.id.item,getAllTaskClasses()));

            Spinner activitySpinner = findViewById(R.id.spinnerEventActivity);
            // The activity spinner lists getActivities(), which rebuilds MappedActivities from
            // display label to id for the user's workgroup and the site's customer.
            activitySpinner.setAdapter(new ArrayAdapter<>(getApplicationContext(),R.layout.wrapper, R.id.item,getActivities()));


            // Sets up the workgroup and employee autocomplete fields; choosing a workgroup there
            // fills MappedExecutorsIds, which the click handler checks below.
            showGropAndEmployeeFields();

            createEventButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-enabled when the server has answered, or when the form is refused.
                    createEventButton.setEnabled(false);

                    EditText title;
                    title = findViewById(R.id.eventTitleEditText);

                    EventCreateRestEntity newEvent;
                    newEvent = new EventCreateRestEntity();
                    BigDecimal requestorID;


                    // The employee text must be a key of MappedExecutorsIds, which getAllEmployees
                    // fills; any other text is refused here.
                    if (MappedExecutorsIds.get(employeeInput.getText().toString()) == null) {
                        Toast.makeText(getApplicationContext(), "Не выбран сотрудник!", Toast.LENGTH_LONG).show();
                        createEventButton.setEnabled(true);
                        return;
                    }
                    // The id stored for the chosen employee becomes the event's requestor, while
                    // the executor and registrator are the logged-in employee.
                    requestorID= new BigDecimal(MappedExecutorsIds.get(employeeInput.getText().toString()));
                    Log.d("requestorID",requestorID.toString());
                    newEvent.setActualStart(new Date());
                    newEvent.setExecutorGroupId(authToken.getUser().getEmployee().getFirstWorkGroup());

                    // Finds the id whose name equals the selected task type; if several ids share
                    // that name, the last one met in HashMap order wins, and if none matches, no
                    // task class id is set.
                    for (Map.Entry<Integer, String> entry : MappedTaskClasses.entrySet()) {
                        if (entry.getValue().equals(taskTypeSpinner.getSelectedItem().toString())) {
                            newEvent.setTaskClassId(new BigDecimal(entry.getKey()));

                        }
                    }


                    newEvent.setExecutorId(authToken.getUser().getEmployee().getEmployeeId());
                    newEvent.setDescription(title.getText().toString());

                    // The event is tied to this site alone, both through the one-element site id
                    // array and as the main object.
                    newEvent.setSiteIds(new BigDecimal[] {site.getId()});

                    newEvent.setMainObjId(site.getId());
                    newEvent.setIsExtraWork(false);
                    newEvent.setServiceImpactIsExist(false);
                    newEvent.setRegistratorId(authToken.getUser().getEmployee().getEmployeeId());
                    newEvent.setRequestorId(requestorID);
                    newEvent.setMainObjTypeId(new BigDecimal(2));
                    // An event is only sent when the selected activity label maps to an id;
                    // otherwise a toast is shown and the button is enabled again.
                    if (activitySpinner.getSelectedItem()!=null && MappedActivities.get(activitySpinner.getSelectedItem().toString())!=null) {
                        newEvent.setActivityId(new BigDecimal(MappedActivities.get(activitySpinner.getSelectedItem().toString())));
                        newEvent.setExecutorGroupId(authToken.getUser().getEmployee().getFirstWorkGroup());
                        newEvent.setCustomerId(site.getCustomer());

                        // Each event gets an ObjectToSend of its own, so one held in
                        // MapsActivity.NotTransferredObjects after a failed send stays as it was.
                        addCommentRequest = new ObjectToSend();
                        // The timestamp and the target URL travel with the event inside the same
                        // ObjectToSend, so a copy queued after a failure can be sent later on its
                        // own.
                        addCommentRequest.setTs(new Date().getTime());
                        addCommentRequest.setResult(newEvent);
                        try {
                            addCommentRequest.setUrl(new URL("https://service-host.example/app/android-rest/event/create"));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }

                        // The checkbox is locked while the request is in flight, and its state is
                        // copied into createSiteVisit, which AddCommentTask reads once the server
                        // answers.
                        createSiteVisitCheckBox = (CheckBox) findViewById(R.id.checkBoxCreateSV);
                        createSiteVisitCheckBox.setEnabled(false);
                        if (createSiteVisitCheckBox.isChecked())
                            createSiteVisit = true;
                        else
                            createSiteVisit = false;

                        // Unlike the fetches, this uses plain execute(), so it runs on AsyncTask's
                        // serial executor.
                        new AddCommentTask().execute();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Не выбран тип активности!", Toast.LENGTH_LONG).show();
                        createEventButton.setEnabled(true);
                    }




                }
            });

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Copied from the checkbox when the event is sent; when true, a successful event creation is
     * followed by a site visit request.
     */
    boolean createSiteVisit;
    CheckBox createSiteVisitCheckBox;


    /**
     * Posts addCommentRequest as JSON to the URL it carries and returns the raw reply. A null
     * result means no usable answer and leads to queueing; "retry" marks a serialization failure,
     * and a 404 gives an error text starting with "Error!".
     */
    private class AddCommentTask extends AsyncTask<Void, Integer, String> {
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";

        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            publishProgress(10);
            TrafficStats.setThreadStatsTag(0xF00D);
            result = null;
            try {
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };

                // The whole ObjectToSend wrapper is serialized, not just the event, so the server
                // receives the timestamp and URL together with the event fields.
                ObjectMapper objectMapper = new ObjectMapper();
                Log.d("JSON serialized", objectMapper.writeValueAsString(addCommentRequest));

                URL url = addCommentRequest.getUrl();

                Log.d("JSON", url.toString());
                connection = (HttpsURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Host","service-host.example");
                connection.setRequestProperty("token",authToken.getToken());
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hostnameVerifier);
                Log.d("JSON", "Starting2");

                String serializedJSON = objectMapper.writeValueAsString(addCommentRequest);

                // getOutputStream already opens the connection, so the body is sent before the
                // later connect() call, which then has nothing left to do.
                DataOutputStream printout = new DataOutputStream(connection.getOutputStream());
                // The JSON is encoded as UTF-8 bytes so that the Cyrillic description text arrives
                // unchanged.
                byte[] dataToWrite = serializedJSON.getBytes("UTF-8");
                printout.write(dataToWrite);
                printout.flush();
                printout.close();
                connection.connect();
                publishProgress(60);

                System.out.println("Connected!");
                Log.d("JSON", connection.getResponseMessage());

                Log.d("JSON", serializedJSON);


                // No Accept-Encoding was set on this request, so Android handles any compression
                // itself and the stream is read as plain text.
                InputStream inputStream = connection.getInputStream();
                publishProgress(75);

                StringBuffer buffer = new StringBuffer();

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                publishProgress(90);
                result = buffer.toString();
                Log.d("JSON", result);

            } catch (FileNotFoundException e) {
                // A 404 makes getInputStream throw FileNotFoundException; this error text is
                // returned instead of null, so the request is not queued for resending.
                result = "Error! File was not found!";
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                result = "retry";
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null)
                    connection.disconnect();
                // Any other failure is swallowed and the current result returned.
                return result;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.d("JSON progress", progress[0].toString() + "%");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result == null) {
                // The failed request is kept in the static queue of MapsActivity together with its
                // URL and timestamp.
                MapsActivity.NotTransferredObjects.add(addCommentRequest);
                Toast.makeText(getApplicationContext(), "Ивент не был создан из-за отсутствия интернет-соединения и добавлен в очередь отправки.", Toast.LENGTH_LONG).show();
                createEventButton.setEnabled(true);
                createSiteVisitCheckBox.setEnabled(true);
            }
            else {
                Log.d("JSON", result);
                JSONObject mainObject = null;

                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mainObject = new JSONObject(result);
                    // A server-side error is shown, and the form can be sent again.
                    if (mainObject.getString("status").toUpperCase().equals("ERROR")) {
                        Log.d("JSON error", mainObject.getString("error"));
                        Toast.makeText(getApplicationContext(), mainObject.getString("error"), Toast.LENGTH_LONG).show();
                        createEventButton.setEnabled(true);
                        createSiteVisitCheckBox.setEnabled(true);
                    } else {
                        Toast.makeText(getApplicationContext(), "Ивент был создан.", Toast.LENGTH_SHORT).show();
                        JSONObject object = mainObject.getJSONObject("result");
                        createEventButton.setEnabled(true);
                        createSiteVisitCheckBox.setEnabled(true);
                        if (createSiteVisit == true){
                            // The site visit request depends on the event's server-side id, which
                            // is why it is built only after this reply and not at the time the
                            // event is sent.
                            EventRestEntity newEvent = mapper.readValue(object.toString(),EventRestEntity.class);
                            Log.d("JSON", object.toString());
                            SiteVisitCreateRestEntity newSV = new SiteVisitCreateRestEntity();
                            newSV.setEventIds(new BigDecimal[]{newEvent.getId()});
                            newSV.setOpenDate(new Date());
                            newSV.setDescription("Поездка по ивенту " + newEvent.getId());
                            newSV.setSiteId(site.getId());
                            // The logged-in employee is the only employee on the visit, and the
                            // visit is opened with the current time.
                            newSV.setEmpIds(new BigDecimal[] {authToken.getUser().getEmployee().getEmployeeId()});
                            createSiteVisitRequest = new ObjectToSend();
                            createSiteVisitRequest.setResult(newSV);
                            createSiteVisitRequest.setTs((new Date()).getTime());
                            try {
                                createSiteVisitRequest.setUrl(new URL("https://service-host.example/app/android-rest/siteVisit/create"));
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }


                           // Started on the thread pool; its result decides whether this screen
                           // finishes and returns to MapsActivity.
                           new CreateSiteVisitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonParseException | JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Both start as empty objects and are replaced by new ones before each send, so a request
     * already queued in NotTransferredObjects is not changed by a later send.
     */
    ObjectToSend createSiteVisitRequest = new ObjectToSend();
    ObjectToSend addCommentRequest = new ObjectToSend();

    /**
     * Posts createSiteVisitRequest the same way AddCommentTask posts the event. On success it
     * stores the new visit in MapsActivity's lists, saves them to internal storage and returns to
     * MapsActivity.
     */
    private class CreateSiteVisitTask extends AsyncTask<Void, Integer, String> {
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";

        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            publishProgress(10);
            TrafficStats.setThreadStatsTag(0xF00D);
            result = null;
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                Log.d("JSON serialized", objectMapper.writeValueAsString(createSiteVisitRequest));

                URL url = createSiteVisitRequest.getUrl();

                Log.d("JSON", url.toString());
                connection = (HttpsURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Host","service-host.example");
                connection.setRequestProperty("token",authToken.getToken());
                connection.setChunkedStreamingMode(1);
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };
                connection.setHostnameVerifier(hostnameVerifier);
                Log.d("JSON", "Starting2");

                String serializedJSON = objectMapper.writeValueAsString(createSiteVisitRequest);

                DataOutputStream printout = new DataOutputStream(connection.getOutputStream());
                byte[] dataToWrite = serializedJSON.getBytes("UTF-8");
                printout.write(dataToWrite);
                printout.flush();
                printout.close();
                connection.connect();
                publishProgress(60);

                System.out.println("Connected!");
                Log.d("JSON", connection.getResponseMessage());

                Log.d("JSON", serializedJSON);


                InputStream inputStream = connection.getInputStream();
                publishProgress(75);

                StringBuffer buffer = new StringBuffer();

                reader = new BufferedReader(new InputStreamReader(inputStream));

                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                publishProgress(90);
                result = buffer.toString();
                Log.d("JSON", result);

            } catch (FileNotFoundException e) {
                result = "Error! File was not found!";
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                result = "retry";
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null)
                    connection.disconnect();
                // Any other failure is swallowed and the current result returned.
                return result;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.d("JSON progress", progress[0].toString() + "%");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // With no answer, the request is queued in MapsActivity.NotTransferredObjects and the
            // user stays on this screen.
            if (result == null) {
                MapsActivity.NotTransferredObjects.add(createSiteVisitRequest);
                Toast.makeText(getApplicationContext(), "Не удалось передать данные на сервер. Объект помещён в очередь отправки.", Toast.LENGTH_LONG).show();
            }
            else {
                // Any result containing "Error!", including the 404 text from doInBackground, is
                // shown as a server-side error without trying to parse it.
                if (!result.contains("Error!")) {
                    Log.d("JSON", result);

                    JSONObject mainObject = null;

                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        mainObject = new JSONObject(result);
                        if (mainObject.getString("status").toUpperCase().equals("ERROR")) {
                            Log.d("JSON error", mainObject.getString("error"));
                            Toast.makeText(getApplicationContext(), mainObject.getString("error"), Toast.LENGTH_LONG).show();
                        } else {
                            JSONObject object = mainObject.getJSONObject("result");
                            Log.d("JSON", object.toString());

                            // The reply carries the visit together with its events and incidents;
                            // the bare visit goes to MapsActivity.siteVisits and the full object
                            // to the second list.
                            SiteVisitWithEventsIncidentsRestEntity newSV = mapper.readValue(object.toString(),SiteVisitWithEventsIncidentsRestEntity.class);

                            MapsActivity.siteVisits.add(newSV.getSiteVisit());

                            MapsActivity.siteVisitsWithEventsIncidentsRestEntity.add(newSV);

                            String filename = "siteVisitsWithObjects.txt";

                            FileOutputStream fos = null;
                            // MODE_PRIVATE truncates the file, so each save writes the whole
                            // current list and replaces the previous contents.
                            fos = getApplicationContext().openFileOutput(filename, Context.MODE_PRIVATE);

                            System.out.println(getApplicationContext().getFilesDir());
                            // writeObject needs the list and every element in it to be
                            // Serializable; otherwise it throws NotSerializableException, an
                            // IOException caught below, and the toast and navigation are skipped.
                            ObjectOutputStream oos = new ObjectOutputStream(fos);
                            // Persist the site visits list to internal storage
                            oos.writeObject(MapsActivity.siteVisitsWithEventsIncidentsRestEntity);
                            oos.close();
                            Toast.makeText(getApplicationContext(),"Поездка успешно создана!",Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
                            // REORDER_TO_FRONT brings an existing MapsActivity to the front
                            // instead of starting a new one, and finish() then removes this screen
                            // from the back stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                            finish();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                else
                    Toast.makeText(getApplicationContext(), "Возникла ошибка внесения данных на серверной стороне", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the local names of all task classes in cursor order and rebuilds MappedTaskClasses
     * from id to name. The map is cleared before the count check, so an empty table leaves it
     * empty and returns an empty array; a non-numeric id makes new Integer throw
     * NumberFormatException.
     */
    public String[] getAllTaskClasses()
    {
        myDatabase = openOrCreateDatabase(databaseName, android.content.Context.MODE_PRIVATE, null);
        String tempquery = "SELECT EventTaskClasses_id, EventTaskClasses_nameLocal " +
                " from " + "EventTaskClasses;";
        Cursor cursor = myDatabase.rawQuery(tempquery, null);
        MappedTaskClasses.clear();
        if (cursor.getCount() > 0)
        {
            int i = 0;
            String[] buffer = new String[cursor.getCount()];
            while (cursor.moveToNext()) {

                buffer[i] = cursor.getString(1);
                System.out.println(buffer[i]);
                i++;
                MappedTaskClasses.put(new Integer(cursor.getString(0)), cursor.getString(1));

            }
            myDatabase.close();
            return buffer;

        }
        else {
            myDatabase.close();
            return new String[] {};
        }
    }

    /**
     * Returns display labels of activities whose type is linked to the user's first workgroup's
     * unit function and to the site's customer, leaving out those whose actualTill date is today
     * or earlier. It rebuilds two mirrored maps, id to label and label to id; when two activities
     * share a label, the label map keeps the id of the later row, while the array lists both.
     */
    public String[] getActivities()
    {
        myDatabase = openOrCreateDatabase(databaseName, android.content.Context.MODE_PRIVATE, null);

        String tempquery = "SELECT AT.activitytypes_namelocal||' '||A.activities_activityInterval, A.activities_id " +
                "from " + "ActivityTypes" + " AT join ActivitiyTypes2UnitFunction AT2UF on AT.activitytypes_id=AT2UF.ActivityType join Workgroups W on W.workgroup_unitfunction=AT2UF.unitfunction join Activities A on A.activities_activitytype=AT.activitytypes_id where W.workgroup_id=" + authToken.getUser().getEmployee().getFirstWorkGroup() + " and AT.activitytypes_customerid="+ site.getCustomer() +" and (date(activities_actualTill) is null or date(activities_actualTill)>date('now'));" ;

        Cursor cursor = myDatabase.rawQuery(tempquery, null);
        MappedActivities.clear();
        MappedActivitiesIds.clear();
        if (cursor.getCount() > 0)
        {
            String[] tempTypes = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                tempTypes[i] = cursor.getString(0);
                // Removes a literal " null" from the label, so a row whose text reads "Repair
                // null" is shown as "Repair".
                tempTypes[i] = tempTypes[i].replace(" null","");
                System.out.println("OLOLO:" + tempTypes[i]);
                MappedActivitiesIds.put(new Integer(cursor.getString(1)), tempTypes[i]);
                MappedActivities.put(tempTypes[i], new Integer(cursor.getString(1)));
                i++;
            }
            myDatabase.close();
            return tempTypes;
        }
        else {
            myDatabase.close();
            return new String[] {};
        }
    }



    /**
     * Lists the names of employees in workgroups whose local name contains the workgroup field's
     * text, ordered by name, and rebuilds the name to id maps. The column name is joined from two
     * literals into workgroup_nameLocal. With no matches the employee field is disabled and the
     * maps keep their earlier contents.
     */
    public String[] getAllEmployees()
    {
        myDatabase = openOrCreateDatabase(databaseName, android.content.Context.MODE_PRIVATE, null);

        // This text is only printed; the query that actually runs is the parameterised one below.
        String query1 = "SELECT employee_fullname from "  + "Employees" + " e join " + "Employees2Workgroups" + " e2w on e.employee_id=e2w.employee_id join "
                + "Workgroups" + " w on w.workgroup_id=e2w.workgroup_id where "+ "workgroup_name"+ " like '%"
                + workgroupInput.getText()+ "%';";


        String tempquery = "SELECT employee_fullname, e.employee_id from "  + "Employees" + " e join " + "Employees2Workgroups" + " e2w on e.employee_id=e2w.employee_id join "
                + "Workgroups" + " w on w.workgroup_id=e2w.workgroup_id where "+ "workgroup_name"+ "Local like ? order by employee_fullname;";
        // The field text is wrapped in '%' and passed as a bound argument, so "North" matches
        // "North-2" and "Far North", and SQLite's LIKE ignores ASCII case. An employee in several
        // matching workgroups appears once per workgroup in the array, but only once in the maps.
        Cursor cursor = myDatabase.rawQuery(tempquery, new String[] {"%" + workgroupInput.getText() + "%"});
        System.out.println("Размер: " + cursor.getCount());
        System.out.println(query1);
        if (cursor.getCount() > 0)
        {
            MappedExecutorsIds.clear();
            MappedExecutors.clear();
            employeeInput.setEnabled(true);
            String[] tempStations = new String[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {

                MappedExecutorsIds.put(cursor.getString(0), new Integer(cursor.getString(1)));
                MappedExecutors.put(new Integer(cursor.getString(1)), cursor.getString(0));
                tempStations[i] = cursor.getString(0);
                i++;
            }
            System.out.println(tempStations[0]);
            myDatabase.close();
            return tempStations;

        }
        else
        {
            employeeInput.setEnabled(false);
            myDatabase.close();
            return new String[] {};
        }
    }

    /**
     * Returns every workgroup's local name ordered by name and rebuilds the two mirrored name and
     * id maps; they are cleared only when at least one row exists, so an empty table leaves the
     * old entries in place.
     */
    public String[] getAllWorkgroups()
    {
        myDatabase = openOrCreateDatabase(databaseName, android.content.Context.MODE_PRIVATE, null);

        Cursor cursor = myDatabase.rawQuery("SELECT workgroup_nameLocal, workgroup_id from " + "Workgroups" + " order by workgroup_nameLocal;", null);

        System.out.println("Размер: " + cursor.getCount());
        if (cursor.getCount() > 0)
        {

            int i = 0;
            String[] tempStations = new String[cursor.getCount()];
            MappedExecutorGroupsIds.clear();
            MappedExecutorGroups.clear();
            while (cursor.moveToNext()) {
                MappedExecutorGroupsIds.put(cursor.getString(0), new Integer(cursor.getString(1)));
                MappedExecutorGroups.put(new Integer(cursor.getString(1)), cursor.getString(0));
                tempStations[i] = cursor.getString(0);
                i++;
            }
            myDatabase.close();
            System.out.println();
            return tempStations;

        }
        else
        {
            myDatabase.close();
            return new String[] {};
        }
    }


    /**
     * Sets up the workgroup and employee autocomplete fields: a cross icon that clears them,
     * dropdowns that open on touch and focus, and validators that check input against the
     * workgroups and employees arrays. Choosing a workgroup loads the employee list, and the
     * employee validator makes sure the final employee text is one of those names, which is the
     * key the send handler looks up.
     */
    public void showGropAndEmployeeFields()
    {
        workgroupInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cross, 0, 0, 0);
        final Drawable x = getResources().getDrawable(R.drawable.cross);
        x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadein_img_view);


        workgroupInput.setCompoundDrawables(null, null, workgroupInput.getText().equals("") ? null : x, null);


        // Tapping the cross icon clears the workgroup and employee fields.
        workgroupInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // With no right-hand icon the touch only opens the dropdown and returns false, so
                // the field still handles the touch as usual.
                if (workgroupInput.getCompoundDrawables()[2] == null) {
                    workgroupInput.showDropDown();
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                // The touch counts as a tap on the icon when it lands within the icon's width from
                // the right padding edge; with a 600 px wide field, 16 px right padding and a 48
                // px icon, that is any x above 536.
                if (event.getX() > workgroupInput.getWidth() - workgroupInput.getPaddingRight() - x.getIntrinsicWidth()) {
                    workgroupInput.setText("");
                    employeeInput.setText("");
                    // Resetting employees to an empty array makes the employee validator reject
                    // every text until a workgroup is chosen again.
                    employees = new String[] {};
                    workgroupInput.setAdapter(new ArrayAdapter<>(workgroupInput.getContext(), R.layout.wrapper, R.id.item, workgroups));
                    workgroupInput.setCompoundDrawables(null, null, null, null);
                    workgroupInput.showDropDown();
                }

                return false;
            }
        });

        // Loaded before the validator and the adapter are attached, because both read workgroups.
        workgroups = getAllWorkgroups();
        workgroupInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                workgroupInput.setCompoundDrawables(null, null, workgroupInput.getText().toString().equals("") ? null : x, null);
                // When isValid returns false, performValidation replaces the text with what
                // fixText returns, so a keystroke that matches no workgroup prefix clears the
                // field.
                workgroupInput.performValidation();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });



        // On focus loss the text is validated against the exact workgroup names.
        workgroupInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !isFinishing()) {
                    workgroupInput.showDropDown();
                } else {
                    // The flag switches the validator to exact matching for this single validation
                    // only and is reset right after it.
                    lostFocus[0] = true;
                    workgroupInput.performValidation();
                    lostFocus[0] = false;
                }
            }

        });

        workgroupInput.setValidator(new AutoCompleteTextView.Validator() {
            @Override
            public CharSequence fixText(CharSequence invalidText) {
                return null;
            }
            // While typing a matching prefix is enough; after focus loss the exact name is required.
            @Override
            public boolean isValid(CharSequence input) {
                boolean valid=false;
                if (!lostFocus[0]) {
                    for (String code : workgroups) {
                        // Prefix matching ignores case: with workgroups "Alpha" and "Beta", typing
                        // "al" passes and "alx" fails; after focus is lost, "alpha" fails because
                        // exact matching is case-sensitive.
                        if (code.toUpperCase().startsWith(input.toString().toUpperCase())) {
                            valid=true; break;
                        }
                    }
                } else {
                    for (String code : workgroups) {
                        if (code.equals(input.toString())) {
                            valid=true;
                            break;
                        }
                    }
                }

                if (!valid) {
                    workgroupInput.showDropDown();
                    return false;
                }

                return true;
            }
        });


        workgroupInput.setAdapter(new ArrayAdapter<>(this, R.layout.wrapper, R.id.item, workgroups));
        workgroupInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Reloads the employees for the chosen workgroup text and empties the employee field,
            // so a name picked for an earlier workgroup cannot be carried over.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                employees =  getAllEmployees();

                employeeInput.setText("");
                employeeInput.setAdapter(new ArrayAdapter<>(SiteActivity.this, android.R.layout.simple_dropdown_item_1line, employees));

            }
        });

        employeeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {


                if (hasFocus) {

                    if (workgroupInput.getText().equals("")) {
                        employees = null;
                        employeeInput.setAdapter(new ArrayAdapter<>(employeeInput.getContext(), android.R.layout.simple_dropdown_item_1line, employees));
                    }
                    employeeInput.showDropDown();
                }
            }
        });

        employeeInput.setCompoundDrawables(null, null, workgroupInput.getText().equals("") ? null : x, null);

        employeeInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                if (employeeInput.getCompoundDrawables()[2] == null) {
                    employeeInput.showDropDown();
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                if (event.getX() > workgroupInput.getWidth() - workgroupInput.getPaddingRight() - x.getIntrinsicWidth()) {
                    employeeInput.setText("");
                    employeeInput.setCompoundDrawables(null, null, null, null);
                    employeeInput.showDropDown();
                }


                return false;
            }
        });

        employeeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                employeeInput.setCompoundDrawables(null, null, employeeInput.getText().toString().equals("") ? null : x, null);
                // Each edit runs the validator below; an invalid text goes through fixText, which
                // empties the field.
                employeeInput.performValidation();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This listener replaces any focus listener set earlier on the employee field; on focus
        // loss it validates once with exact matching.
        employeeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    employeeInput.showDropDown();
                } else {
                    lostFocus[1] = true;
                    employeeInput.performValidation();
                    lostFocus[1] = false;
                }
            }

        });
        employeeInput.setValidator(new AutoCompleteTextView.Validator() {
            @Override
            public CharSequence fixText(CharSequence invalidText) {
                Log.d("Checking", "Error!");

                employeeInput.setText("");

                return "";
            }

            @Override
            public boolean isValid(CharSequence text) {

                boolean isValid = false;
                if (employees!=null) {


                    if (!lostFocus[1]) {
                        for (String code : employees) {
                            if (code.toUpperCase().startsWith(text.toString().toUpperCase())) {
                                isValid = true;
                                break;
                            }
                        }
                    } else {
                        for (String code : employees) {
                            if (code.equals(text.toString())) {
                                isValid = true;
                                break;
                            }
                        }
                    }
                }
                if (!isValid) {
                    employeeInput.showDropDown();

                    return false;
                }
                return true;
            }
        });


        workgroupInput.setVisibility(View.GONE);
        employeeInput.setVisibility(View.GONE);

        workgroupInput.setVisibility(View.VISIBLE);
        employeeInput.setVisibility(View.VISIBLE);
    }

    /**
     * Filled by getAllEmployees when a workgroup is chosen; the employee validator checks input
     * against it.
     */
    public String[] employees;
    public String[] workgroups;

    /**
     * Every lookup method opens this handle at its start and closes it before returning, so it is
     * not kept open between calls.
     */
    public SQLiteDatabase myDatabase;

    /**
     * Opened in the app's private storage by name; openOrCreateDatabase creates an empty file if
     * none exists yet.
     */
    public static final String databaseName = "dictionary.db";
    /**
     * Static maps shared by every instance of this screen; each pair mirrors the other, mapping
     * display text to id and id to display text, and each pair is rebuilt by its lookup method.
     */
    public static HashMap<Integer, String> MappedActivitiesIds = new HashMap<>();
    public static HashMap<String, Integer> MappedActivities = new HashMap<>();
    public static HashMap<String, Integer> MappedExecutorGroupsIds = new HashMap<>();
    public static HashMap<Integer, String> MappedExecutorGroups = new HashMap<>();
    public static HashMap<String, Integer> MappedExecutorsIds = new HashMap<>();
    public static HashMap<Integer, String> MappedExecutors = new HashMap<>();
    /**
     * Unlike the other maps, this one belongs to the instance; it maps task class id to local name
     * and is rebuilt by getAllTaskClasses.
     */
    public HashMap<Integer, String> MappedTaskClasses = new HashMap<>();

    /**
     * Index 0 belongs to the workgroup field and index 1 to the employee field; each is true only
     * during the validation run on focus loss.
     */
    public boolean[] lostFocus = {false, false, false, false};


}
