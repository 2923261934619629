package com.jalrorio.access.mobileflm;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrorio.access.mobileflm.entities.CarRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteRestEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Background tasks that load fast travel sites and cars from the REST service into the local database.
public class GetCauseClasses extends Activity {

    /**
     * Shared by both tasks. GetFastTravelSites fills it from SitesActivity when it is null, and
     * GetCarsTask reads it without that check.
     */
    static MobileAuthTokenRestEntity authToken;
    public static SQLiteDatabase myDatabase;
    /**
     * Shared by both tasks. IOException and ProtocolException set it, and JsonProcessingException
     * flips it.
     */
    public static boolean Retry = false;

    /**
     * Fetches the car list. The result passed on is null, an "Error!" message, "retry" or the raw
     * response body.
     */
    private class GetCarsTask extends AsyncTask<Void, Integer, String> {

        HttpsURLConnection carsConnection = null;
        BufferedReader carsBuffReader = null;

        String carsData = "";
        @Override
        protected String doInBackground(Void... voids) {
            Log.d("JSON", "Starting");
            publishProgress(10);

            // The tag marks sockets opened on this background thread so their traffic is counted
            // under it in TrafficStats.
            final int MY_NETWORK_TAG = 0xF00D;
            TrafficStats.setThreadStatsTag(MY_NETWORK_TAG);
            // Resetting to null means any failure before the body is read reaches onPostExecute as
            // null and is dropped there.
            carsData = null;
            try {

                URL carsURL = null;

                File carsFile = new File(getApplicationContext().getFilesDir().toString() + "/" + "cars.txt");

                if (carsFile.exists()) {
                    carsFile.lastModified();
                }
                try {
                    carsURL = new URL("https://portal.example/field-portal/android-rest/siteVisit/cars");
                    Log.d( "JSON", carsURL.toString());
                    carsConnection = (HttpsURLConnection) carsURL.openConnection();
                    carsConnection.setUseCaches(false);
                    carsConnection.setRequestMethod("GET");
                    carsConnection.setRequestProperty("token", authToken.getToken());
                    carsConnection.setChunkedStreamingMode(1);
                    carsConnection.setHostnameVerifier(hostnameVerifier);
                    Log.d("JSON", "Starting2");
                    carsConnection.connect();
                    publishProgress(60);

                    System.out.println("Connected!");
                    Log.d("JSON", carsConnection.getResponseMessage());

                    JSONObject jObject = new JSONObject();
                    InputStream carsInputStream = carsConnection.getInputStream();
                    publishProgress(75);

                    StringBuffer carsBuffer = new StringBuffer();

                    carsBuffReader = new BufferedReader(new InputStreamReader(carsInputStream));

                    String carsLine = "";
                    // readLine strips line breaks, so the body is joined into one line; this is
                    // harmless for JSON, where line breaks are only whitespace.
                    while ((carsLine = carsBuffReader.readLine()) != null) {
                        carsBuffer.append(carsLine);
                    }
                    publishProgress(90);
                    carsData = carsBuffer.toString();
                    Log.d("JSON", carsData);

                } catch (FileNotFoundException e) {
                    Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                    carsData = "Error! File was not found!";
                } catch (MalformedURLException e) {
                    e.printStackTrace();

                }
                catch (JsonProcessingException e) {
                    e.printStackTrace();
                    // Toggling means the first failure sets Retry and a second one in a row clears
                    // it, so onPostExecute starts GetIncidentImpactsTask at most every other time.
                    if (Retry) {
                        Retry = false;
                    } else {
                        Retry = true;
                    }
                    carsData = "retry";
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    Retry = true;

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                        Retry = true;


                }

            } catch (Throwable e) {
                // any other failure is ignored and the result is returned as it stands
            }
                finally {
                    carsConnection.disconnect();

            }
            return carsData;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.d("JSON progress", progress[0].toString() + "%");
            // onProgressUpdate runs on the UI thread, so it can update the view directly.
            TextView reloadText = (TextView) findViewById(R.id.reloadGetCarsTask);
            reloadText.setText("GetCarsTask: " + progress[0].toString() + "%");
        }
        @Override
        protected void onPostExecute(String carsData) {
            super.onPostExecute(carsData);
            if (carsData == null) return;

            String carsResult = carsData;
            // "retry" only starts GetIncidentImpactsTask while Retry is true; with Retry false it
            // falls through, fails as JSON and ends in the JSONException handler, so nothing is
            // stored.
            if (carsResult.equals("retry") && Retry){
                GetIncidentImpactsTask getIncidentsImpacts = new GetIncidentImpactsTask();
                getIncidentsImpacts.execute();
                return;
            }

            if (carsResult.contains("Error!")) return;

            Log.d("JSON", carsResult);

            try {
                ObjectMapper carsMapper = new ObjectMapper();
                JSONObject carsInfo = new JSONObject(carsResult);
                // The status is uppercased so any casing of "error" matches. A missing status or
                // error key throws JSONException, which the handler below catches.
                String status = carsInfo.getString("status").toUpperCase();
                if (status.equals("ERROR")) {
                    Log.d("JSON error", carsInfo.getString("error"));
                    return;
                }
                Toast.makeText(getApplicationContext(), "Таблица автомобилей получена!", Toast.LENGTH_SHORT).show();
                String carsString = carsInfo.getString("result");

                // Android's getString returns the text "null" for a JSON null, so this check runs
                // before getJSONArray, which throws for anything that is not an array.
                if (carsString.equals("null")) return;
                JSONArray carsJSON = carsInfo.getJSONArray("result");
                if (carsJSON == null) return;
                Log.d("JSON", carsJSON.toString());

                CarRestEntity[] carsSources = carsMapper.readValue(carsJSON.toString() ,CarRestEntity[].class);
                List<CarRestEntity> carsList = Arrays.asList(carsSources);

                // An empty result leaves both cars.txt and the Cars table as they were, so earlier
                // data survives.
                if (carsList.size() > 0 ) {

                    // This overwrites cars.txt with a Java-serialized copy of the list, so
                    // CarRestEntity must be Serializable. Otherwise the IOException handler below
                    // catches it and the database is never written.
                    FileOutputStream carsStream = getApplicationContext().openFileOutput("cars.txt", Context.MODE_PRIVATE);
                    Log.d("JSON", getApplicationContext().getFilesDir().toString());
                    ObjectOutputStream o = new ObjectOutputStream(carsStream);
                    o.writeObject(carsList);
                    createDatabase18();
                    myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);

                    for (CarRestEntity car: carsList) {

                        ContentValues mySiteValues = new ContentValues();
                        // Every column is written as text through String.valueOf, so a null field
                        // is stored as the string "null".
                        mySiteValues.put("cars_id", String.valueOf(car.getId()));
                        mySiteValues.put("cars_model", String.valueOf(car.getModel()));
                        mySiteValues.put("cars_regNumber", String.valueOf(car.getRegNumber()));
                        mySiteValues.put("cars_vin", String.valueOf(car.getVin()));
                        mySiteValues.put("cars_region", String.valueOf(car.getRegionId()));

                        // insert reports a rejected row by returning -1 instead of throwing, and
                        // the loop carries on with the next car.
                        myDatabase.insert("Cars", null, mySiteValues);
                    }
                    myDatabase.close();
                    TextView reloadText = (TextView) findViewById(R.id.reloadGetCarsTask);
                    reloadText.setText("GetCarsTask: done");
                }
            } catch (JSONException e){

                e.printStackTrace();

            } catch (JsonMappingException | JsonParseException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Same flow as GetCarsTask, but for fast travel sites, written to sites_fast_travel.txt and
     * the SitesFastCreate table.
     */
    public class GetFastTravelSites extends AsyncTask<Void, Integer, String> {

        HttpsURLConnection fastTravelConnection = null;
        BufferedReader carsBuffReader = null;

        String carsData = "";
        @Override
        protected String doInBackground(Void... voids) {
            Log.d("JSON", "Starting");
            publishProgress(10);

            final int MY_NETWORK_TAG = 0xF00D;
            TrafficStats.setThreadStatsTag(MY_NETWORK_TAG);
            carsData = null;
            try {

                URL fastTravelURL = null;

                try {
                    // The token is taken from SitesActivity only when none is set, and it stays in
                    // the static field for later tasks.
                    if (authToken == null) authToken = SitesActivity.authToken;
                    fastTravelURL = new URL("https://portal.example/field-portal/android-rest/site/fastTravelSites");
                    Log.d( "JSON", fastTravelURL.toString());
                    fastTravelConnection = (HttpsURLConnection) fastTravelURL.openConnection();
                    fastTravelConnection.setUseCaches(false);
                    fastTravelConnection.setRequestMethod("GET");
                    fastTravelConnection.setRequestProperty("token", authToken.getToken());
                    fastTravelConnection.setChunkedStreamingMode(1);
                    // This writes the platform default verifier into the shared field that
                    // GetCarsTask passes to its own connection.
                    hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                    fastTravelConnection.setHostnameVerifier(hostnameVerifier);
                    Log.d("JSON", "Starting2");
                    fastTravelConnection.connect();
                    publishProgress(60);

                    System.out.println("Connected!");
                    Log.d("JSON", fastTravelConnection.getResponseMessage());

                    JSONObject jObject = new JSONObject();
                    InputStream carsInputStream = fastTravelConnection.getInputStream();
                    publishProgress(75);

                    StringBuffer carsBuffer = new StringBuffer();

                    carsBuffReader = new BufferedReader(new InputStreamReader(carsInputStream));

                    String carsLine = "";
                    while ((carsLine = carsBuffReader.readLine()) != null) {
                        carsBuffer.append(carsLine);
                    }
                    publishProgress(90);
                    carsData = carsBuffer.toString();
                    Log.d("JSON", carsData);

                } catch (FileNotFoundException e) {
                    Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                    carsData = "Error! File was not found!";
                } catch (MalformedURLException e) {
                    e.printStackTrace();

                }
                catch (JsonProcessingException e) {
                    e.printStackTrace();
                    if (Retry) {
                        Retry = false;
                    } else {
                        Retry = true;
                    }
                    carsData = "retry";
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    Retry = true;

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                        Retry = true;


                }

            } catch (Throwable e) {
                // any other failure is ignored and the result is returned as it stands
            }
                finally {
                    fastTravelConnection.disconnect();

            }
            return carsData;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.d("JSON progress", progress[0].toString() + "%");
            TextView reloadText = (TextView) findViewById(R.id.reloadGetFastTravelSites);
            reloadText.setText("GetFastTravelSites: " + progress[0].toString() + "%");
        }
        @Override
        protected void onPostExecute(String carsData) {
            super.onPostExecute(carsData);
            if (carsData == null) return;

            String carsResult = carsData;
            if (carsResult.equals("retry") && Retry){
                GetIncidentImpactsTask getIncidentsImpacts = new GetIncidentImpactsTask();
                getIncidentsImpacts.execute();
                return;
            }

            if (carsResult.contains("Error!")) return;

            Log.d("JSON", carsResult);

            try {
                ObjectMapper carsMapper = new ObjectMapper();
                JSONObject carsInfo = new JSONObject(carsResult);
                String status = carsInfo.getString("status").toUpperCase();
                if (status.equals("ERROR")) {
                    Log.d("JSON error", carsInfo.getString("error"));
                    return;
                }
                // The application context is used here, so the toast does not depend on this
                // activity's context.
                Toast.makeText(MyApplication.getInstance().getApplicationContext(), "Таблица сайтов для быстрых поездок получена!", Toast.LENGTH_SHORT).show();
                String carsString = carsInfo.getString("result");

                if (carsString.equals("null")) return;
                JSONArray carsJSON = carsInfo.getJSONArray("result");
                if (carsJSON == null) return;
                Log.d("JSON", carsJSON.toString());

                SiteRestEntity[] carsSources = carsMapper.readValue(carsJSON.toString() ,SiteRestEntity[].class);
                List<SiteRestEntity> carsList = Arrays.asList(carsSources);

                if (carsList.size() > 0 ) {

                    FileOutputStream carsStream = MyApplication.getInstance().getApplicationContext().openFileOutput("sites_fast_travel.txt", Context.MODE_PRIVATE);
                    ObjectOutputStream o = new ObjectOutputStream(carsStream);
                    o.writeObject(carsList);
                    createDatabase22();
                    myDatabase = MyApplication.appContext.openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);

                    for (SiteRestEntity d: carsList) {

                        ContentValues mySiteValues = new ContentValues();

                        mySiteValues.put("Site_id", String.valueOf(d.getId()));
                        // A missing coordinate is stored as 0.0. Other values go through Float, so
                        // 55.7512345 is kept as about 55.75124.
                        mySiteValues.put("Site_latitude", Float.valueOf(d.getLatitude() != null ? d.getLatitude().toString() : "0"));
                        mySiteValues.put("Site_longitude", Float.valueOf(d.getLongitude() != null ? d.getLongitude().toString() : "0"));
                        // The ternary keeps the String type, so String.valueOf(Object) turns a
                        // missing name into the text "null" rather than SQL NULL.
                        mySiteValues.put("Site_nameEng", String.valueOf(d.getNameEng() != null ? d.getNameEng() : null));
                        mySiteValues.put("Site_nameRus", String.valueOf(d.getNameRus() != null ? d.getNameRus() : null));
                        mySiteValues.put("Site_address", String.valueOf(d.getAddress()));
                        mySiteValues.put("Site_addressDescription", String.valueOf(d.getAddressDescription()));
                        mySiteValues.put("Site_description", String.valueOf(d.getDescription()));
                        mySiteValues.put("Site_priority", String.valueOf(d.getPriority()));
                        mySiteValues.put("Site_siteType", String.valueOf(d.getSiteType()));
                        // A site without a customer is stored with customer 3.
                        mySiteValues.put("Site_customer", d.getCustomer() != null ? d.getCustomer().intValue() : 3);
                        // Every site must carry a logical region; unlike customer there is no
                        // fallback value here.
                        mySiteValues.put("Site_logicalRegion", d.getLogicalRegion().intValue());
                        // Functions is passed without String.valueOf, so a null value reaches the
                        // row as SQL NULL, unlike the name and address columns.
                        mySiteValues.put("Site_functions", d.getFunctions() != null ? d.getFunctions() : null);

                        myDatabase.insert("SitesFastCreate", null, mySiteValues);
                    }
                    myDatabase.close();
                    TextView reloadText = (TextView) findViewById(R.id.reloadGetFastTravelSites);
                    reloadText.setText("GetFastTravelSites: done");
                }
            } catch (JSONException e){

                e.printStackTrace();

            } catch (JsonMappingException | JsonParseException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    // Set by GetFastTravelSites and reused by GetCarsTask.
    HostnameVerifier hostnameVerifier;

}
