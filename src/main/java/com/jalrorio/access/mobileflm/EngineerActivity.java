/*
 * Shows one engineer's profile screen: contact details and work group from the intent extra and
 * the local SQLite dictionary, the car and GPS position of a site visit from
 * MapsActivity.siteVisits on a map, and task counts fetched over HTTPS. onCreate must run first,
 * because it stores the engineer in a static field that getAllWorkgroups, the menu callback and
 * the background task all read. The map callback and the network task both finish later and
 * overwrite placeholder texts set in onCreate. The group maps are static, so every instance shares
 * and refills them.
 */
package com.jalrorio.access.mobileflm;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrorio.access.mobileflm.entities.EmployeeOverallRestEntity;
import com.jalrorio.access.mobileflm.entities.EmployeeRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitRestEntity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class EngineerActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Replaced by the parsed server response in onPostExecute; until then it is a fresh empty
     * entity.
     */
    EmployeeOverallRestEntity overallStats = new EmployeeOverallRestEntity();

    public SQLiteDatabase myDatabase;
    public static final String databaseName = "dictionary.db";

    public static HashMap<String,Integer> MappedExecutorsIds = new HashMap<>();
    public static HashMap<Integer,String> MappedExecutors = new HashMap<>();

    /**
     * Paired lookups, group name to id and id back to name, which getAllWorkgroups clears and
     * refills; being static, they are shared by every instance and readable from other classes.
     */
    public static HashMap<String,Integer> MappedExecutorGroupsIds = new HashMap<>();
    public static HashMap<Integer,String> MappedExecutorGroups = new HashMap<>();

    //Получаем группу инженера из БД
    public String[] getAllWorkgroups() {
        // Stays null, not an empty array, when no row matches, so callers must check before
        // reading element 0; the query filters on the engineer's first work group id, so engineer
        // must already be set.
        String[] groups = null;

        myDatabase = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);

        // Column 0 is the local name and column 1 the id, the order the loop below relies on.
        Cursor c = myDatabase.rawQuery("SELECT workgroup_nameLocal, workgroup_id from Workgroups where workgroup_id="+engineer.getFirstWorkGroup(), null);
        System.out.println("Размер: "+c.getCount());

        if (c.getCount()>0){
            groups = new String[c.getCount()];
            // The maps are cleared only when rows were found, so an empty result leaves their
            // previous contents in place.
            MappedExecutorGroupsIds.clear();
            MappedExecutorGroups.clear();
            int i = 0;

            while (c.moveToNext()) {
                // Example: a row ("Group A", "5") gives {"Group A"=5}, {5="Group A"} and groups
                // ["Group A"]; the id arrives as text and new Integer throws NumberFormatException
                // if it is not numeric.
                MappedExecutorGroupsIds.put(c.getString(0),new Integer(c.getString(1)));
                MappedExecutorGroups.put(new Integer(c.getString(1)),c.getString(0));
                groups[i] = c.getString(0);
                i++;
            }
            System.out.println();
        }

        // Each call opens and closes its own connection, so myDatabase holds a closed handle after
        // this returns.
        myDatabase.close();
        return groups;
    }

    //Получаем инфу об инженере
    static EmployeeRestEntity engineer;

    /**
     * Set in onMapReady; null until the map fragment delivers the map.
     */
    private GoogleMap mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_engineer);

        // Must come before getAllWorkgroups and the text setting below, which all read this static
        // field.
        engineer = (EmployeeRestEntity)getIntent().getSerializableExtra("engineer");

        String[]groups = getAllWorkgroups();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.textViewEngineer)).setText(engineer.getFullName());

        ((TextView)findViewById(R.id.textViewEngineerJobTitle)).setText("Инженер");

        TextView emailView = (TextView)findViewById(R.id.textViewEngineerEmail);
        // The underline span covers the whole address, from index 0 to its length.
        SpannableString content = new SpannableString(engineer.getEmailAddress());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        emailView.setText(content);

        ((TextView)findViewById(R.id.textViewEngineerPhone)).setText(engineer.getPhoneNumber()!=null?engineer.getPhoneNumber():"Информация о телефоне недоступна");
        ((TextView)findViewById(R.id.textViewEngineerWorkgroup)).setText(groups != null ? groups[0] : "Группа отсутствует.");
        ((TextView)findViewById(R.id.textViewEngineerCurrentCar)).setText("Информация об автомобиле недоступна.");
        ((TextView)findViewById(R.id.textViewEngineerCarCurrentSpeed)).setText("Информация о скорости передвижения недоступна");

        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorTitle));

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapEngineer);
        // onMapReady runs later and replaces the car, speed and GPS placeholders set above.
        mapFragment.getMapAsync(this);

        // Started after the layout is set so the views it fills exist; its result arrives in
        // onPostExecute.
        new ParseTaskEngineerOverall().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_engineer, menu);
        // The title is the engineer's name, so onCreate must have set engineer before the menu is
        // built.
        getSupportActionBar().setTitle(engineer.getFullName());
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ArrayList<Drawable> icons = new ArrayList<>();
        icons.add(menu.findItem(R.id.item20).getIcon());

        for(Drawable icon : icons) {
            if(icon != null) {
                // mutate gives this icon its own state so the color filter does not tint other
                // uses of the same drawable.
                icon.mutate();
                icon.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Shows the car and GPS data of the first active site visit and puts a marker at its location.
     */


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.getUiSettings().setZoomControlsEnabled(true);

        LatLng centreOfVoronezh = new LatLng(51.679526, 39.179321);
        // Scans visits in list order, skipping statuses 1 and 6; the first visit with any other
        // status fills the car, speed and GPS time fields and ends the loop, even when it has no
        // car or location.
        for (SiteVisitRestEntity site : MapsActivity.siteVisits) {
            if (site.getStatus().getId().intValue() == 1 || site.getStatus().getId().intValue() == 6) continue;
            else {
                ((TextView) findViewById(R.id.textViewEngineerCurrentCar)).setText(site.getCar() != null ? site.getCar().getModel() : "Информация об автомобиле недоступна.");
                ((TextView) findViewById(R.id.textViewEngineerCarCurrentSpeed)).setText((site.getCar() != null) && (site.getCar().getGpsLocation() != null) ? site.getCar().getRegNumber() + "\n" + site.getCar().getGpsLocation().getVelocity().toString() + " км/ч" : "Информация о скорости передвижения недоступна");
                ((TextView) findViewById(R.id.textViewEngineerGPSTime)).setText((site.getCar() != null) && (site.getCar().getGpsLocation() != null) && (site.getCar().getGpsLocation().getTerminalDate() != null) ? "Информация актуальна на " + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(site.getCar().getGpsLocation().getTerminalDate()) : "Информация о местоположении недоступна");
                // The marker and camera move only when the car has a GPS location, centring on it
                // at zoom 13; otherwise the map keeps its default view. With a location the speed
                // field reads the registration number, a line break, then for instance "42 км/ч".
                if (site.getCar() != null && site.getCar().getGpsLocation() != null) {
                    centreOfVoronezh = new LatLng(site.getCar().getGpsLocation().getLat().doubleValue(), site.getCar().getGpsLocation().getLon().doubleValue());
                    mMap.addMarker(new MarkerOptions().position(centreOfVoronezh)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ingeneer_pin)));
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(centreOfVoronezh, 13);
                    mMap.animateCamera(update);
                }
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        // Only item20 opens the call dialog; every item, handled or not, returns true.
        if (R.id.item20 == id){
            final View popupView = LayoutInflater.from(EngineerActivity.this).inflate(R.layout.call_menu, null);

            final AlertDialog.Builder popup = new AlertDialog.Builder(EngineerActivity.this);
            popup.setView(popupView);
            popup.setCancelable(true);

            popup.create().show();
        }

        return true;
    }

    /**
     * Fetches the engineer's overall counts off the main thread and fills the task headers back on
     * the main thread; any failure in the request yields null, which onPostExecute reports.
     */
    private class ParseTaskEngineerOverall extends AsyncTask<Void, Void, String> {
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // Delegates to the platform default verifier, so hostname checks behave as they
                // would without it.
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };

                // Создаем запрос на сервер
                Log.d("JSON", "Starting");
                // Tags this thread's sockets so traffic accounting attributes them to this tag.
                TrafficStats.setThreadStatsTag(0xF00D);

                URL url = new URL("https://portal.example/flm-portal/android-rest/overall/emp/" + engineer.getEmployeeId());
                connection = (HttpsURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                // The session token comes from MapsActivity's static token, which must be set
                // before this screen opens.
                connection.setRequestProperty("token", MapsActivity.token.getToken());

                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hostnameVerifier);

                Log.d("JSON", "Starting2");

                connection.connect();

                System.out.println("Connected!");


                int responseCode = connection.getResponseCode();

                Log.d("JSON", String.valueOf(responseCode));

                InputStream inputStream = connection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";

                // Lines are joined without their line breaks; the JSON parser does not need them.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                resultJson = buffer.toString();
                Log.d("JSON", resultJson);
            }
            catch (FileNotFoundException fnfEx) {
                // Each failure path sets resultJson to null, which onPostExecute treats as a
                // failed request.
                fnfEx.printStackTrace();
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                resultJson = null;
            } catch(IOException ioEx){
                ioEx.printStackTrace();
                resultJson = null;
            } catch (Exception e) {
                Log.e("JSON", "Something went wrong!");
                e.printStackTrace();
                resultJson = null;
            } catch (Throwable t) {
            }
            connection.disconnect();

            return resultJson;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);

            try {
                // A null body shows the connection message; the catch blocks below handle failures
                // of the parse that follows.
                if (strJson == null) Toast.makeText(getApplicationContext(), "Ошибка получения данных с сервера. Убедитесь, что интернет-соединение доступно, и повторите попытку.", Toast.LENGTH_LONG).show();
                ObjectMapper mapper = new ObjectMapper();

                JSONObject dataJsonObj = new JSONObject(strJson);
                Log.d("JSON", dataJsonObj.toString());
                // The server envelope carries a status; ERROR in any letter case only logs the
                // error field and leaves the headers unchanged.
                if (dataJsonObj.getString("status").toUpperCase().equals("ERROR")){
                    Log.d("JSON error", dataJsonObj.getString("error"));
                }
                else{
                    JSONObject arrFromJson = dataJsonObj.getJSONObject("result");
                    Log.d("JSON",arrFromJson.toString());
                    // Jackson maps the result object onto EmployeeOverallRestEntity by property
                    // name.
                    overallStats = mapper.readValue(arrFromJson.toString(), EmployeeOverallRestEntity.class);

                    TextView tasksOfTheDay = (TextView)findViewById(R.id.textViewEngineerOverallTasks);
                    // Example: active events 2, incidents 1 and site visits 3 give "ЗАДАЧИ (6)";
                    // the today header sums the three today counts the same way.
                    long allTasks = overallStats.getActiveEventsCnt()+overallStats.getActiveIncidentsCnt()+overallStats.getActiveSiteVisitsCnt();
                    tasksOfTheDay.setText("ЗАДАЧИ НА СЕГОДНЯ ("+
                            (overallStats.getTodayEventsCnt()+overallStats.getTodayIncidentsCnt()+overallStats.getTodaySiteVisitsCnt())
                                        +")");

                    TextView tasksAmount = (TextView)findViewById(R.id.textViewEngineerCurrentTasks);
                    tasksAmount.setText("ЗАДАЧИ ("+allTasks+")");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // A NullPointerException here is reported to the user as a missing internet
                // connection.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Отсутствует интернет-соединение!", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
