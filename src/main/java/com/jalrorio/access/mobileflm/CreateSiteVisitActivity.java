/*
 * Lets a user create a site visit: it loads regions, sites and cars from a local SQLite dictionary
 * into spinners, builds a create request from the chosen items, and posts it as JSON over HTTPS in
 * a background task. The query methods fill static lookup maps. The listeners and the click
 * handler later read those maps to turn a chosen label or list position back into an id. onCreate
 * must read the auth token before any query runs, because the employee's logical region comes from
 * it. On success the returned visit is added to lists held by MapsActivity, saved to a private
 * file, and the screen returns to MapsActivity; when no answer arrives, the request is queued
 * there for later sending.
 */
package com.jalrorio.access.mobileflm;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrorio.access.mobileflm.elements.ObjectToSend;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitCreateRestEntity;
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
import java.util.Date;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateSiteVisitActivity extends AppCompatActivity {
    public SQLiteDatabase myDatabase;
    /**
     * Only the get methods below fill these lookup maps, and only by put: nothing clears them.
     * Because they are static, entries from earlier calls and earlier instances of the activity
     * stay, and a repeated key keeps the latest value.
     */
    public static HashMap<Integer, String> MappedRegions = new HashMap<>();
    public static HashMap<String, Integer> MappedRegionsIds = new HashMap<>();
    public static HashMap<Integer, String> MappedSites = new HashMap<>();
    public static HashMap<String, Integer> MappedSitesIds = new HashMap<>();
    /**
     * Keyed by site name, not id, so two sites with the same name share one address entry.
     */
    public static HashMap<String, String> MappedSitesAddresses = new HashMap<>();
    public static HashMap<String, Integer> MappedCarsIds = new HashMap<>();
    public static HashMap<Integer, String> MappedCars = new HashMap<>();
    public static HashMap<Integer, String> MappedCarsModels = new HashMap<>();
    public static HashMap<Integer, String> MappedCarsVINs = new HashMap<>();
    public static HashMap<Integer, String> MappedCarsRegNumbers = new HashMap<>();
    /**
     * Maps a car's position in the array returned by the latest getAllCars call to its id. The
     * click handler looks up the carSpinner position here, which works because that same call
     * built the adapter shown.
     */
    public static HashMap<Integer, Integer> MappedCarsNumberId = new HashMap<>();
    Button createButton;

    /**
     * Each query method opens this database itself and closes it before returning.
     */
    public static final String databaseName = "dictionary.db";
    Spinner siteTypeSpinner;
    Spinner siteRegionSpinner;
    Spinner travelModeSpinner;
    Spinner carSpinner;
    Spinner regionSpinner;
    /**
     * Built by the click handler on the UI thread and read by CreateSiteVisitTask on its
     * background thread and in onPostExecute. The button stays disabled in between, so a second
     * click cannot replace it mid-send.
     */
    ObjectToSend objectToSend;

    /**
     * Read from the "token" intent extra; supplies the employee's region and id and the token
     * request header.
     */
    MobileAuthTokenRestEntity authToken;

    /**
     * Returns labels for the cars of one logical region and refreshes the car maps. The array
     * order is the order of positions in carSpinner.
     */
    public String[] getAllCars(int logicalRegion) {
        myDatabase = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);
        // The region number is concatenated into the SQL. Rows whose model holds the text 'null'
        // are left out. Rows are sorted by model, then registration number.
        String selectQuery = "Select * from cars" + " where cars_model<>'null' and cars_region=" + logicalRegion + " order by cars_model, cars_regNumber asc;";
        Cursor cursor = myDatabase.rawQuery(selectQuery, null);
        // The array is sized to the row count, so an empty result yields an empty list and the
        // spinner shows nothing.
        String cars[] = new String[cursor.getCount()];
        if (cursor != null && cursor.getCount() > 0) {
            int i = 0;
            while (cursor.moveToNext()) {
                // A label is model plus registration number, e.g. "Lada A123" for model "Lada" and
                // number "A123"; MappedCarsIds is keyed by this label, so identical labels
                // collapse to the last id.
                cars[i] = cursor.getString(1) + " " + cursor.getString(2);
                System.out.println(cars[i]);
                MappedCars.put(Integer.valueOf(cursor.getString(0)), cars[i]);
                MappedCarsIds.put(cars[i], Integer.valueOf(cursor.getString(0)));

                MappedCarsModels.put(Integer.valueOf(cursor.getString(0)), cursor.getString(1));
                MappedCarsVINs.put(Integer.valueOf(cursor.getString(0)), cursor.getString(3));
                MappedCarsRegNumbers.put(Integer.valueOf(cursor.getString(0)), cursor.getString(2));
                // Example: if the query returns ids 17 then 4, position 0 maps to 17 and position
                // 1 to 4.
                MappedCarsNumberId.put(i, Integer.parseInt(cursor.getString(0)));
                i++;
            }
            myDatabase.close();
            return cars;
        } else {
            myDatabase.close();
            return new String[]{};
        }

    }

    /**
     * Returns all region names sorted by name and fills both direction maps; the name-to-id map
     * lets spinner listeners turn a selected region name into an id.
     */
    public String[] getAllRegions() {
        myDatabase = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);
        // COLLATE LOCALIZED is the Android SQLite collation that sorts by the device locale, so
        // the Cyrillic names sort in alphabetical order.
        String selectQuery = "Select regions_id, regions_nameRus from regions ORDER BY regions_nameRus  COLLATE LOCALIZED;";
        Cursor cursor = myDatabase.rawQuery(selectQuery, null);
        String regions[] = new String[cursor.getCount()];
        if (cursor != null && cursor.getCount() > 0) {
            int i = 0;
            while (cursor.moveToNext()) {
                MappedRegions.put(Integer.valueOf(cursor.getString(0)), cursor.getString(1));
                // Two regions with the same name would leave only the later id under that name.
                MappedRegionsIds.put(cursor.getString(1), Integer.valueOf(cursor.getString(0)));

                regions[i] = cursor.getString(1);
                i++;
            }
            myDatabase.close();
            return regions;
        } else {
            myDatabase.close();
            return new String[]{};
        }

    }

    /**
     * Returns labels for the sites of one logical region, sorted by name in descending order, and
     * fills the site maps. The click handler later takes these labels apart again.
     */
    public String[] getAllSites(int logicalRegion) {

        myDatabase = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);
        Cursor cursor = null;
        // If the query throws, the exception is swallowed and the cursor stays null, which leads
        // to the empty array below.
        try {
            String selectQuery = "select Site_id, Site_nameRus, Site_functions, Site_address, Site_logicalRegion from sitesfastcreate sfc/* join site2sitefunction s2sf on s2sf.site=sfc.site_id join sitefunctions sf on sf.id=s2sf.sitefunction */" +
                    " where sfc.Site_logicalRegion = " + logicalRegion + " order by site_nameRus desc;";
            cursor = myDatabase.rawQuery(selectQuery, null);
        } catch (RuntimeException e) {

        }

        if (cursor != null) {
            String sites[] = new String[cursor.getCount()];
            if (cursor.getCount() > 0) {
                int i = 0;
                while (cursor.moveToNext()) {
                    MappedSites.put(Integer.valueOf(cursor.getString(0)), cursor.getString(1));
                    MappedSitesIds.put(cursor.getString(1), Integer.valueOf(cursor.getString(0)));
                    MappedSitesAddresses.put(cursor.getString(1), cursor.getString(3));

                    // Label format is "name (functions) address", e.g. "Alpha (Tower) Main 5". The
                    // click handler depends on this exact shape.
                    sites[i] = cursor.getString(1) + " (" + cursor.getString(2) + ") " + cursor.getString(3);
                    i++;
                }
            }
            myDatabase.close();
            return sites;
        } else {
            myDatabase.close();
            return new String[]{};
        }
    }

    /**
     * Returns the English site names for the token's region from a join with the site function
     * tables. It needs authToken set, so it can only run after onCreate has read it.
     */
    public String[] getAllT() {
        myDatabase = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);
        String selectQuery = "select site_id, site_nameEng, sf.nameRus, Site_logicalRegion from sitesfastcreate sfc join site2sitefunction s2sf on s2sf.site=sfc.site_id join sitefunctions sf on sf.id=s2sf.sitefunction where sfc.Site_logicalRegion=" + authToken.getUser().getEmployee().getLogicalRegion() + ";";
        Cursor cursor = myDatabase.rawQuery(selectQuery, null);
        String testValues[] = new String[cursor.getCount()];
        if (cursor != null && cursor.getCount() > 0) {
            int i = 0;
            while (cursor.moveToNext()) {
                testValues[i] = cursor.getString(1);
                i++;
            }
            myDatabase.close();
            return testValues;

        } else {
            myDatabase.close();
            return new String[]{};
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_site_visit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);

        // getExtras() is null when no extras were passed, and onCreate then fails here; every
        // later query depends on this token.
        authToken = (MobileAuthTokenRestEntity) getIntent().getExtras().get("token");
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Создание поездки");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorTitle));

        siteTypeSpinner = (Spinner) findViewById(R.id.spinnerSiteType);
        // The site list starts with the employee's own region, before any region is selected.
        ArrayAdapter<String> allTs = new ArrayAdapter<>(getApplicationContext(), R.layout.wrapper, R.id.item, getAllSites(authToken.getUser().getEmployee().getLogicalRegion().intValue()));

        siteTypeSpinner.setAdapter(allTs);

        siteRegionSpinner = (Spinner) findViewById(R.id.spinnerSiteRegion);
        ArrayAdapter<String> allRegions = new ArrayAdapter<>(getApplicationContext(), R.layout.wrapper, R.id.item, getAllRegions());
        siteRegionSpinner.setAdapter(allRegions);
        siteRegionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reloads the site spinner for the chosen region. The name must be in
                // MappedRegionsIds, which getAllRegions has just filled; an absent name would give
                // null and fail on unboxing.
                ArrayAdapter<String> allTs = new ArrayAdapter<>(getApplicationContext(), R.layout.wrapper, R.id.item, getAllSites(MappedRegionsIds.get(siteRegionSpinner.getSelectedItem().toString())));
                siteTypeSpinner.setAdapter(allTs);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Finds the spinner position of the region whose id equals the employee's region. If none
        // matches, position 0 is kept. The selection then fires the region listener, which reloads
        // sites for that region.
        int selectItem = 0;
        for (String region : MappedRegionsIds.keySet()) {
            if (authToken.getUser().getEmployee().getLogicalRegion().intValue() == MappedRegionsIds.get(region)){
                for(int i=0;i<siteRegionSpinner.getCount();i++) {
                    if (siteRegionSpinner.getItemAtPosition(i).toString().equalsIgnoreCase(region)){
                        selectItem=i;
                        break;
                    }
                }


            }
        }
        siteRegionSpinner.setSelection(selectItem);
        createButton = (Button) findViewById(R.id.buttonCreateSiteVisit);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the site spinner shows no item, nothing happens, so no request is built
                // without a site.
                if (siteTypeSpinner.getChildCount() == 0) {
                } else {
                    // Disabled until onPostExecute or an early return re-enables it, so a second
                    // click cannot send a duplicate request.
                    createButton.setEnabled(false);
                    SiteVisitCreateRestEntity siteVisitCreateRestEntity = new SiteVisitCreateRestEntity();

                    // Positions 0 and 5 are the two travel modes that need a car. Both send travel
                    // mode id 1 and the car id looked up by the car spinner position.
                    if ((travelModeSpinner.getSelectedItemPosition() == 0 || travelModeSpinner.getSelectedItemPosition() == 5) && carSpinner.getAdapter().getCount()!=0) {
                        siteVisitCreateRestEntity.setCarId(new BigDecimal(MappedCarsNumberId.get(carSpinner.getSelectedItemPosition())));
                        siteVisitCreateRestEntity.setTravelModeId(new BigDecimal(1));
                    } else if (travelModeSpinner.getSelectedItemPosition()==0 || travelModeSpinner.getSelectedItemPosition()==5) {
                        Toast.makeText(getApplicationContext(), "Нет ни одного автомобиля для выбора!", Toast.LENGTH_LONG).show();
                        createButton.setEnabled(true);
                        return;
                    }
                    else {
                        siteVisitCreateRestEntity.setCarId(null);
                        // Other modes send position plus one, e.g. position 3 gives id 4. They
                        // send no car.
                        siteVisitCreateRestEntity.setTravelModeId(new BigDecimal(travelModeSpinner.getSelectedItemPosition() + 1));
                    }
                    siteVisitCreateRestEntity.setOpenDate(new Date());
                    // Takes the text between the first "(" and the first ")" of the label, e.g.
                    // "Tower" from "Alpha (Tower) Main 5". This relies on the site name itself
                    // containing no parenthesis.
                    siteVisitCreateRestEntity.setDescription(siteTypeSpinner.getSelectedItem().toString().substring(siteTypeSpinner.getSelectedItem().toString().indexOf("(") + 1, siteTypeSpinner.getSelectedItem().toString().indexOf(")")));

                    // Cuts the label before the space that precedes "(", e.g. "Alpha", and maps
                    // that name back to the site id.
                    siteVisitCreateRestEntity.setSiteId(new BigDecimal(MappedSitesIds.get((siteTypeSpinner.getSelectedItem().toString().substring(0, siteTypeSpinner.getSelectedItem().toString().indexOf("(") - 1)))));
                    siteVisitCreateRestEntity.setEmpIds(new BigDecimal[]{authToken.getUser().getEmployee().getEmployeeId()});
                    objectToSend = new ObjectToSend();
                    objectToSend.setResult(siteVisitCreateRestEntity);
                    // Timestamp in milliseconds of when the request was built; it goes into the
                    // queued object as well if sending fails.
                    objectToSend.setTs(new Date().getTime());
                    try {
                        objectToSend.setUrl(new URL("https://service.example/field-portal/android-rest/siteVisit/create"));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // A new task per click, since an AsyncTask instance can run only once.
                    new CreateSiteVisitTask().execute();
                }
            }
        });
        // carSpinner and travelModeSpinner are assigned after the click listener is set. A click
        // can only arrive after onCreate returns, so both are set by then.
        carSpinner = (Spinner) findViewById(R.id.spinner);
        ArrayAdapter<String> allCars = new ArrayAdapter<>(getApplicationContext(), R.layout.wrapper, R.id.item, getAllCars(authToken.getUser().getEmployee().getLogicalRegion().intValue()));
        carSpinner.setAdapter(allCars);
        regionSpinner = (Spinner) findViewById(R.id.spinnerRegions);
        travelModeSpinner = (Spinner) findViewById(R.id.spinnerTravelMode);
        // The click handler and the travel mode listener depend on this order: positions 0 and 5
        // are the car modes, and the rest map to ids by position plus one.
        ArrayAdapter<String> allTravelModes = new ArrayAdapter<>(getApplicationContext(), R.layout.wrapper, R.id.item, new String[]{"Автомобиль Альтаир своего региона", "Автомобиль Заказчика", "Личный автомобиль", "Без автомобиля", "Автомобиль Подрядчика", "Автомобиль Альтаир другого региона"});
        travelModeSpinner.setAdapter(allTravelModes);
        travelModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("Spinner", String.valueOf(position));
                switch (position) {
                    case 0: {
                        regionSpinner.setVisibility(View.GONE);
                        ArrayAdapter<String> allCars = new ArrayAdapter<>(getApplicationContext(), R.layout.wrapper, R.id.item, getAllCars(authToken.getUser().getEmployee().getLogicalRegion().intValue()));
                        carSpinner.setAdapter(allCars);
                        break;
                    }
                    case 5: {
                        // Fills the extra region spinner, then loads cars for its selected item.
                        // Right after setting the adapter this is the first region. Picking
                        // another region later triggers the region listener below.
                        regionSpinner = (Spinner) findViewById(R.id.spinnerRegions);
                        ArrayAdapter<String> allRegions = new ArrayAdapter<>(getApplicationContext(), R.layout.wrapper, R.id.item, getAllRegions());
                        regionSpinner.setAdapter(allRegions);
                        regionSpinner.setVisibility(View.VISIBLE);
                        ArrayAdapter<String> allCars = new ArrayAdapter<>(getApplicationContext(), R.layout.wrapper, R.id.item, getAllCars(MappedRegionsIds.get(regionSpinner.getSelectedItem())));
                        carSpinner.setAdapter(allCars);
                        break;
                    }
                    // Modes without a car hide both spinners and return early, so the VISIBLE call
                    // after the switch only runs for positions 0 and 5.
                    default: {
                        regionSpinner.setVisibility(View.GONE);
                        carSpinner.setVisibility(View.GONE);
                        return;
                    }
                }
                carSpinner.setVisibility(View.VISIBLE);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reloads cars for the region picked in the extra region spinner. This also
                // rebuilds MappedCarsNumberId so car positions match the new list.
                ArrayAdapter<String> allCars = new ArrayAdapter<>(getApplicationContext(), R.layout.wrapper, R.id.item, getAllCars(MappedRegionsIds.get(regionSpinner.getAdapter().getItem(position))));
                carSpinner.setAdapter(allCars);
                carSpinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Posts objectToSend in the background. It returns null on most failures, an "Error!" text
     * when the server answers with not found, "retry" when serialization fails, or the response
     * body.
     */
    private class CreateSiteVisitTask extends AsyncTask<Void, Integer, String> {
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null result means no response was read. The request goes to MapsActivity's queue
            // for later sending, and the button is re-enabled at the end.
            if (s == null) {
                MapsActivity.NotTransferredObjects.add(objectToSend);
                Toast.makeText(getApplicationContext(), "Не удалось передать данные на сервер. Объект помещён в очередь отправки.", Toast.LENGTH_LONG).show();

            } else if (s.contains("Error!")) {
                // Any result containing "Error!", including the not-found text from
                // doInBackground, shows a generic server-side error.
                Toast.makeText(getApplicationContext(), "Возникла ошибка внесения данных на серверной стороне", Toast.LENGTH_LONG).show();
            } else {
                Log.d("JSON", s);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONObject jsonAnswer = new JSONObject(s);
                    // The status check ignores case, so "error" and "Error" count too. Any other
                    // status is treated as success.
                    if (jsonAnswer.getString("status").toUpperCase().equals("ERROR")) {
                        Log.d("JSON error", jsonAnswer.getString("error"));
                        Toast.makeText(getApplicationContext(), jsonAnswer.getString("error"), Toast.LENGTH_LONG).show();
                    } else {
                        JSONObject createResult = jsonAnswer.getJSONObject("result");
                        Log.d("JSON", createResult.toString());
                        // Jackson maps the "result" object onto the visit-with-events type. The
                        // visit itself is added to one MapsActivity list and the whole entity to
                        // the other.
                        SiteVisitWithEventsIncidentsRestEntity siteVisitWithEventsIncidentsRestEntity = mapper.readValue(createResult.toString(), SiteVisitWithEventsIncidentsRestEntity.class);
                        MapsActivity.siteVisits.add(siteVisitWithEventsIncidentsRestEntity.getSiteVisit());
                        MapsActivity.siteVisitsWithEventsIncidentsRestEntity.add(siteVisitWithEventsIncidentsRestEntity);
                        // MODE_PRIVATE replaces the file, so the full list is rewritten with Java
                        // serialization on every successful create.
                        FileOutputStream fos = getApplicationContext().openFileOutput("siteVisitsWithObjects.txt", Context.MODE_PRIVATE);
                        System.out.println(getApplicationContext().getFilesDir());
                        ObjectOutputStream os = new ObjectOutputStream(fos);
                        os.writeObject(MapsActivity.siteVisitsWithEventsIncidentsRestEntity);
                        os.close();
                        Toast.makeText(getApplicationContext(), "Поездка успешно создана!", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getApplicationContext(), MapsActivity.class);
                        // REORDER_TO_FRONT brings an existing MapsActivity to the front instead of
                        // starting a new one; finish() then removes this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonMappingException | JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // an error answer, or a visit that could not be stored, can be sent again
                createButton.setEnabled(true);
                return;
            }
            createButton.setEnabled(true);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.d("JSON progress", values[0].toString() + "%");
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            publishProgress(10);
            TrafficStats.setThreadStatsTag(0xf00d);


            // Starts as null so any exception that does not set a value below gives the queueing
            // path in onPostExecute.
            result = null;
            try {
                try {
                    // The object is serialized once only for logging; a failure here already ends
                    // in the JsonProcessingException branch before any connection opens.
                    Log.d("JSON serialized", new ObjectMapper().writeValueAsString(objectToSend));
                    URL url = objectToSend.getUrl();
                    Log.d("JSON", url.toString());
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Host", "service.example");
                    // The server receives the auth token in a custom "token" header, not in the
                    // body.
                    connection.setRequestProperty("token", authToken.getToken());
                    // Chunked streaming sends the body without computing a Content-Length first.
                    connection.setChunkedStreamingMode(0x1);

                    // validates the host name with the platform's default verifier
                    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                        public boolean verify(String hostname, SSLSession session) {
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                        }
                    };
                    //set the host name verifier
                    connection.setHostnameVerifier(hostnameVerifier);

                    Log.d("JSON", "Starting2");
                    String json = new ObjectMapper().writeValueAsString(objectToSend);
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    // The body is encoded as UTF-8 to match the JSON content type; getOutputStream
                    // has already opened the connection, so connect() below does nothing further.
                    wr.write(json.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                    connection.connect(); //установка соединения
                    publishProgress(60);

                    System.out.println("Connected!");

                    // getResponseMessage waits for the response status, so a network failure
                    // surfaces here as an IOException.
                    Log.d("JSON", connection.getResponseMessage());
                    Log.d("JSON", json);

                    InputStream inputStream = connection.getInputStream();
                    // Получение ответа на запрос
                    publishProgress(75);
                    StringBuffer buffer = new StringBuffer();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    // Lines are joined without their line breaks, which does not change the
                    // meaning of a JSON body.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line);
                    }
                    publishProgress(90);
                    result = buffer.toString();
                    Log.d("JSON", result);

                } catch (FileNotFoundException e) {
                    Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                    // HttpURLConnection throws FileNotFoundException from getInputStream for a
                    // not-found response; this text makes onPostExecute show the server-side error
                    // instead of queueing.
                    result = "Error! File was not found!";


                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (SocketException e) {
                    e.printStackTrace(); //ошибка отправки
                } catch (JsonProcessingException e) {
                    e.printStackTrace(); //ошибка маппинга
                    // This text is not JSON, so onPostExecute fails to parse it, logs the
                    // JSONException and only re-enables the button; nothing is queued.
                    result = "retry";
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                // Disconnects on every path, success or failure, so the connection does not stay
                // open.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Runs on the background thread; the value is handed to onPostExecute on the UI
            // thread.
            return result;
        }
    }
}
