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
import com.jalrorio.access.mobileflm.entities.IncidentDelayReasonRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.Site2SiteFunctionRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteFunctionRestEntity;

import java.io.BufferedReader;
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
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity hosts three background tasks. Each downloads one reference list with the shared
 * token, saves it to a private file and copies it into a table of dictionary.db.
 */
public class GetCauseClasses extends Activity {
    static MobileAuthTokenRestEntity authToken;
    HostnameVerifier hostnameVerifier;
    /**
     * This is shared by all three tasks. Each task opens it, fills its table and closes it inside
     * onPostExecute. That method runs on the main thread, so the tasks never use it at the same
     * time.
     */
    public static SQLiteDatabase myDatabase;
    /**
     * This is shared by all tasks. Network and protocol failures set it to true, and a JSON
     * processing failure flips it.
     */
    public static boolean Retry;
    /**
     * This task downloads site functions and stores id, nameEng and nameRus per row in the
     * SiteFunctions table.
     */
    public class GetSiteFunctionsTask extends AsyncTask<Void, Integer, String> { // получить список функций площадок
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String response = "";
        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            // Progress goes 10, 60, 75 and 90 percent. The label shows "done" only after rows have
            // been stored.
            this.publishProgress(10);
            TrafficStats.setThreadStatsTag(0xF00D);
            // The response starts as null. Any failure other than the two cases that set a marker
            // therefore reaches onPostExecute as null and is dropped quietly.
            response = null;
            try {
                try {
                    // authToken is static and shared by every task. It is copied from
                    // SitesActivity only while it is still null, so a later reassignment there is
                    // not picked up. It must be set before a task runs; otherwise getToken fails,
                    // the outer catch swallows the error and the response stays null.
                    if (authToken == null)
                        authToken = SitesActivity.authToken;
                    URL url = new URL("https://service.example/flm-api/android-rest/site/siteFunctions");
                    Log.d("JSON", url.toString());
                    connection = (HttpsURLConnection) url.openConnection();
                    // Caches are off so every run fetches a fresh list from the server.
                    connection.setUseCaches(false);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("token", authToken.getToken());
                    connection.setChunkedStreamingMode(1);
                    hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                    connection.setHostnameVerifier(hostnameVerifier);
                    Log.d("JSON", "Starting2");
                    connection.connect();
                    this.publishProgress(60);
                    System.out.println("Connected!");
                    Log.d("JSON", connection.getResponseMessage());
                    new JSONObject();
                    InputStream inputStream = connection.getInputStream();
                    this.publishProgress(75);
                    StringBuffer buffer = new StringBuffer();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    // Lines are joined without separators. This is harmless for JSON, where a raw
                    // line break can only be whitespace between tokens. The reader uses the
                    // platform default charset, which is UTF-8 on Android.
                    while ((line = reader.readLine()) != null)
                        buffer.append(line);
                    this.publishProgress(90);
                    response = buffer.toString();
                    Log.d("JSON", response);
                } catch (FileNotFoundException e) {
                    // getInputStream throws FileNotFoundException when the server answers with an
                    // error status such as 404. The marker set here contains "Error!", so
                    // onPostExecute stops without a message. This catch and the ones below all
                    // name subclasses of IOException, so they must stay ahead of the final
                    // IOException catch or the class will not compile.
                    Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                    response = "Error! File was not found!";
                } catch (MalformedURLException connecEx) {
                    connecEx.printStackTrace();
                } catch (JsonProcessingException e) {
                    // This flips the shared Retry flag each time it runs, so repeated failures
                    // alternate it between true and false. onPostExecute acts on "retry" only
                    // while the flag is true.
                    e.printStackTrace();
                    if (Retry)
                        Retry = false;
                    else
                        Retry = true;
                    response = "retry";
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
                // any other failure is ignored and the response stays as it is
            }
            connection.disconnect();

            return response;
        }

        @Override
        protected void onPostExecute(String strJSON) {
            super.onPostExecute(strJSON);
            if (strJSON == null)
                return;
            // Only the "retry" marker with Retry still true starts a GetIncidentImpactsTask. Any
            // other text containing "Error!" anywhere, including the file-not-found marker, ends
            // here.
            if (strJSON.equals("retry") && Retry)
                new GetIncidentImpactsTask().execute();
            else if (strJSON.contains("Error!")) {
                return;
            } else {
                Log.d("JSON", strJSON);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONObject data = new JSONObject (strJSON);
                    // The status is compared without regard to case. A body that is not a JSON
                    // object, or that has no "status", throws JSONException, which is caught
                    // below.
                    String status = data.getString("status").toUpperCase();
                    if (status.equals("ERROR"))
                        Log.d("JSON error", data.getString("error"));
                    else {
                        // The toast shows as soon as the status is not ERROR, before the result is
                        // checked. It therefore also appears for a null or empty result.
                        Toast.makeText(MyApplication.getInstance().getApplicationContext(), "Таблица сайтов для быстрых поездок получена!",Toast.LENGTH_SHORT).show();
                        JSONArray incidentObject = null;
                        List<SiteFunctionRestEntity> entities = null;
                        // org.json returns the text "null" for a JSON null, so this leaves before
                        // getJSONArray, which would throw on it.
                        if (data.getString("result").equals("null"))
                            return;
                        incidentObject = data.getJSONArray("result");
                        if (incidentObject == null)
                            return;
                        Log.d("JSON", incidentObject.toString());
                        SiteFunctionRestEntity[] entitiesArr = mapper.readValue(incidentObject.toString(), SiteFunctionRestEntity[].class);
                        entities = Arrays.asList(entitiesArr);
                        // An empty array leaves the saved file, the table and the label as they
                        // were.
                        if (entities.size() > 0) {
                            // MODE_PRIVATE overwrites any earlier file, so the file holds only the
                            // latest list. The order is fixed: serialize the list, run
                            // createDatabase23, then open the database for the inserts.
                            FileOutputStream fos = MyApplication.getInstance().getApplicationContext().openFileOutput("sites_fast_travel.txt", Context.MODE_PRIVATE);
                            ObjectOutputStream os = new ObjectOutputStream(fos);
                            // The entity class must be Serializable. Otherwise writeObject throws
                            // NotSerializableException, an IOException caught below, and no rows
                            // are inserted.
                            os.writeObject(entities);
                            createDatabase23();
                            myDatabase = MyApplication.appContext.openOrCreateDatabase(
                                    "dictionary.db",
                                    Context.MODE_PRIVATE, null);
                            for (SiteFunctionRestEntity entity : entities) {
                                // Every value is stored through String.valueOf, whatever the
                                // entity field type is.
                                ContentValues cv = new ContentValues();
                                cv.put("id", String.valueOf(entity.getId()));
                                cv.put("nameEng", String.valueOf(entity.getNameEng()));
                                cv.put("nameRus", String.valueOf(entity.getNameLocal()));
                                // insert reports a rejected row by returning -1 rather than
                                // throwing, so such a row is skipped without notice.
                                myDatabase.insert("SiteFunctions", null, cv);
                            }
                            myDatabase.close();
                            // findViewById belongs to the enclosing activity. The task must be
                            // created from a GetCauseClasses instance whose current layout
                            // contains this view.
                            TextView mTextView = (TextView) findViewById(R.id.reloadGetSiteFunctionsTask);
                            mTextView.setText("GetSiteFunctionsTask: done");
                        }
                    }
                } catch (JSONException e) {
                    // JSONException is not an IOException. The two Jackson exceptions caught next
                    // are, so they must stay ahead of the IOException catch.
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
        protected void onProgressUpdate(Integer... progress)
        {
            Log.d("JSON progress", progress[0].toString() +"%");
            // This runs on the main thread and replaces the label text on each step.
            TextView mTextView = (TextView) findViewById (R.id.reloadGetSiteFunctionsTask);
            mTextView.setText("GetSiteFunctionsTask: " + progress[0].toString() + "%");
        }
    }

    /**
     * This task follows the same steps as GetSiteFunctionsTask, but for the site-to-function
     * assignments.
     */
    public class GetSite2SiteFunction extends AsyncTask<Void, Integer, String> { // получить назначение площадок для функций площадок
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String response = "";
        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            this.publishProgress(10);
            TrafficStats.setThreadStatsTag(0xF00D);
            response = null;
            try {
                try {
                    if (authToken == null)
                        authToken = SitesActivity.authToken;
                    URL url = new URL("https://service.example/flm-api/android-rest/site/sitesByFunction");
                    Log.d("JSON", url.toString());
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("token", authToken.getToken());
                    connection.setChunkedStreamingMode(1);
                    hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                    connection.setHostnameVerifier(hostnameVerifier);
                    Log.d("JSON", "Starting2");
                    connection.connect();
                    this.publishProgress(60);
                    System.out.println("Connected!");
                    Log.d("JSON", connection.getResponseMessage());
                    new JSONObject();
                    InputStream inputStream = connection.getInputStream();
                    this.publishProgress(75);
                    StringBuffer buffer = new StringBuffer();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    while ((line = reader.readLine()) != null)
                        buffer.append(line);
                    this.publishProgress(90);
                    response = buffer.toString();
                    Log.d("JSON", response);
                } catch (FileNotFoundException e) {
                    Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                    response = "Error! File was not found!";
                } catch (MalformedURLException connecEx) {
                    connecEx.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                    if (Retry)
                        Retry = false;
                    else
                        Retry = true;
                    response = "retry";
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
                // any other failure is ignored and the response stays as it is
            }
            connection.disconnect();

            return response;
        }

        @Override
        protected void onPostExecute(String strJSON) {
            super.onPostExecute(strJSON);
            if (strJSON == null)
                return;
            if (strJSON.equals("retry") && Retry)
                new GetIncidentImpactsTask().execute();
            else if (strJSON.contains("Error!")) {
                return;
            } else {
                Log.d("JSON", strJSON);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONObject data = new JSONObject (strJSON);
                    String status = data.getString("status").toUpperCase();
                    if (status.equals("ERROR"))
                        Log.d("JSON error", data.getString("error"));
                    else {
                        Toast.makeText(MyApplication.getInstance().getApplicationContext(), "Таблица сайтов для быстрых поездок получена!",Toast.LENGTH_SHORT).show();
                        JSONArray incidentObject = null;
                        List<Site2SiteFunctionRestEntity> entities = null;
                        if (data.getString("result").equals("null"))
                            return;
                        incidentObject = data.getJSONArray("result");
                        if (incidentObject == null)
                            return;
                        Log.d("JSON", incidentObject.toString());
                        Site2SiteFunctionRestEntity[] entitiesArr = mapper.readValue(incidentObject.toString(), Site2SiteFunctionRestEntity[].class);
                        entities = Arrays.asList(entitiesArr);
                        if (entities.size() > 0) {
                            // The file is written first, then createDatabase24 runs, then rows go
                            // into the Site2SiteFunction table.
                            FileOutputStream fos = MyApplication.getInstance().getApplicationContext().openFileOutput("sites2sitefunction.txt", Context.MODE_PRIVATE);
                            ObjectOutputStream os = new ObjectOutputStream(fos);
                            os.writeObject(entities);
                            createDatabase24();
                            myDatabase = MyApplication.appContext.openOrCreateDatabase(
                                    "dictionary.db",
                                    Context.MODE_PRIVATE, null);
                            for (Site2SiteFunctionRestEntity entity : entities) {
                                ContentValues cv = new ContentValues();
                                cv.put("id", String.valueOf(entity.getId()));
                                cv.put("site", String.valueOf(entity.getSite()));
                                cv.put("siteFunction", String.valueOf(entity.getSiteFunction()));
                                myDatabase.insert("Site2SiteFunction", null, cv);
                            }
                            myDatabase.close();
                            TextView mTextView = (TextView) findViewById(R.id.reloadGetSite2SiteFunction);
                            mTextView.setText("GetSite2SiteFunction: done");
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

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            Log.d("JSON progress", progress[0].toString() +"%");
            TextView mTextView = (TextView) findViewById (R.id.reloadGetSite2SiteFunction);
            mTextView.setText("GetSite2SiteFunction: " + progress[0].toString() + "%");
        }
    }

    /**
     * This task follows the same steps as GetSiteFunctionsTask, but for delay reasons, stored in
     * the DelayReasons table.
     */
    public class GetDelayReasons extends AsyncTask<Void, Integer, String> { // получить причины просрочечек
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String response = "";
        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            this.publishProgress(10);
            TrafficStats.setThreadStatsTag(0xF00D);
            response = null;
            try {
                try {
                    if (authToken == null)
                        authToken = SitesActivity.authToken;
                    URL url = new URL("https://service.example/flm-api/android-rest/incident/delayReasons ");
                    Log.d("JSON", url.toString());
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("token", authToken.getToken());
                    connection.setChunkedStreamingMode(1);
                    hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                    connection.setHostnameVerifier(hostnameVerifier);
                    Log.d("JSON", "Starting2");
                    connection.connect();
                    this.publishProgress(60);
                    System.out.println("Connected!");
                    Log.d("JSON", connection.getResponseMessage());
                    new JSONObject();
                    InputStream inputStream = connection.getInputStream();
                    this.publishProgress(75);
                    StringBuffer buffer = new StringBuffer();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    while ((line = reader.readLine()) != null)
                        buffer.append(line);
                    this.publishProgress(90);
                    response = buffer.toString();
                    Log.d("JSON", response);
                } catch (FileNotFoundException e) {
                    Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                    response = "Error! File was not found!";
                } catch (MalformedURLException connecEx) {
                    connecEx.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                    if (Retry)
                        Retry = false;
                    else
                        Retry = true;
                    response = "retry";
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
                // any other failure is ignored and the response stays as it is
            }
            connection.disconnect();

            return response;
        }

        @Override
        protected void onPostExecute(String strJSON) {
            super.onPostExecute(strJSON);
            if (strJSON == null)
                return;
            if (strJSON.equals("retry") && Retry)
                new GetIncidentImpactsTask().execute();
            else if (strJSON.contains("Error!")) {
                return;
            } else {
                Log.d("JSON", strJSON);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONObject data = new JSONObject (strJSON);
                    String status = data.getString("status").toUpperCase();
                    if (status.equals("ERROR"))
                        Log.d("JSON error", data.getString("error"));
                    else {
                        Toast.makeText(MyApplication.getInstance().getApplicationContext(), "Таблица причин просрочки получена!",Toast.LENGTH_SHORT).show();
                        JSONArray incidentObject = null;
                        List<IncidentDelayReasonRestEntity> entities = null;
                        if (data.getString("result").equals("null"))
                            return;
                        incidentObject = data.getJSONArray("result");
                        if (incidentObject == null)
                            return;
                        Log.d("JSON", incidentObject.toString());
                        IncidentDelayReasonRestEntity[] entitiesArr = mapper.readValue(incidentObject.toString(), IncidentDelayReasonRestEntity[].class);
                        entities = Arrays.asList(entitiesArr);
                        if (entities.size() > 0) {
                            // The file is written first, then createDatabase25 runs, then rows go
                            // into DelayReasons.
                            FileOutputStream fos = MyApplication.getInstance().getApplicationContext().openFileOutput("delayReasons.txt", Context.MODE_PRIVATE);
                            ObjectOutputStream os = new ObjectOutputStream(fos);
                            os.writeObject(entities);
                            createDatabase25();
                            myDatabase = MyApplication.appContext.openOrCreateDatabase(
                                    "dictionary.db",
                                    Context.MODE_PRIVATE, null);
                            for (IncidentDelayReasonRestEntity entity : entities) {
                                ContentValues cv = new ContentValues();
                                cv.put("id", String.valueOf(entity.getId()));
                                cv.put("customerId", String.valueOf(entity.getCustomerId()));
                                // nameLocal is put as it is, without String.valueOf, unlike the
                                // other columns.
                                cv.put("nameLocal", entity.getNameLocal());
                                // The visible flag is stored as the text "1" or "0". It must be
                                // non-null, because unboxing a null Boolean throws.
                                Boolean mIsVisible = entity.getVisible();
                                if (mIsVisible)
                                    cv.put("isVisible", "1");
                                else
                                    cv.put("isVisible", "0");
                                myDatabase.insert("DelayReasons", null, cv);
                            }
                            myDatabase.close();
                            TextView mTextView = (TextView) findViewById(R.id.reloadGetDelayReasons);
                            mTextView.setText("GetDelayReasons: done");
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

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
            Log.d("JSON progress", progress[0].toString() +"%");
            TextView mTextView = (TextView) findViewById (R.id.reloadGetDelayReasons);
            mTextView.setText("GetDelayReasons: " + progress[0].toString() + "%");
        }
    }
}
