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
import com.jalrorio.access.mobileflm.entities.IncidentCauseclassRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentSolutionclassRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentTransitionRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.TransitionRestEntity;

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

// Background tasks that download the transition, solution and cause class lists,
// cache them in files and write them to the local database.
public class GetCauseClasses extends Activity {
    /**
     * Shared by every task instance in the process; the catch blocks in doInBackground set and
     * toggle it.
     */
    public static boolean Retry;
    static MobileAuthTokenRestEntity authToken;
    /**
     * Reassigned by each task when it stores data, so it holds whichever handle was opened last.
     */
    public static SQLiteDatabase myDatabase;
    HostnameVerifier hostnameVerifier;
    public String TABLE_NAME = "CauseClasses";
    public String TABLE_NAME1 = "SolutionClasses";
    public String TABLE_NAME2 = "TransitionsList";

    /**
     * Downloads the status transition list and stores it in transitionList.txt and TABLE_NAME2.
     */
    private class GetTransitionsListTask extends AsyncTask<Void, Integer, String> {

        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";

        @Override
        protected String doInBackground(Void... arg0) {
            Log.d("JSON", "Starting");
            // Progress steps are 10, 60, 75 and 90. onProgressUpdate shows them on this task's
            // label until onPostExecute sets "done".
            this.publishProgress(10);
            // Tags this thread's socket traffic for TrafficStats accounting.
            TrafficStats.setThreadStatsTag(0xf00d);
            // Starting from null means any failure that sets no result of its own ends as null,
            // and onPostExecute then does nothing.
            result = null;
            try {
                File file = new File(getApplicationContext().getFilesDir() + "" +
                        "/transitionList.txt");
                if (file.exists()) {
                    file.lastModified();
                }
                URL url = new URL("https://server.example/nsn-portal/android-rest/incident/transitionsList");
                Log.d("JSON", url.toString());
                //Create true https connection
                connection = (HttpsURLConnection) url.openConnection();

                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hostnameVerifier);
                Log.d("JSON","Starting2");
                // authToken must be set before a task runs. If it is null, the
                // NullPointerException lands in the Throwable catch and the task returns null.
                connection.setRequestProperty("token", authToken.getToken());
                connection.connect();

                this.publishProgress(60);

                //Response message
                System.out.println("Connected!");
                Log.d("JSON",connection.getResponseMessage());

                JSONObject json = new JSONObject();

                InputStream stream = connection.getInputStream();

                this.publishProgress(75);

                //Reader
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(stream));
                String line;

                // readLine strips line breaks, so the body is joined into one line. The JSON parse
                // in onPostExecute does not need them.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                this.publishProgress(90);

                result = buffer.toString();
                Log.d("JSON",result);
            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                result = "Error! File was not found!";
            } catch (MalformedURLException e){
                e.printStackTrace();
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                // Retry is static and shared by all three tasks, so a parse failure in any one of
                // them flips it for the others. Two such failures in a row leave it false, and
                // onPostExecute then skips the retry.
                if (Retry){
                    Retry = false;
                } else {
                    Retry = true;
                }
                result = "retry";
            } catch (ProtocolException e) {
                e.printStackTrace();
                // ProtocolException and IOException set Retry to true but leave the result null,
                // so they cause no retry here. They only affect the next "retry" result from any
                // task.
                Retry = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Retry = true;
            } catch (Throwable e) {
                // any other failure leaves the result as it is
            }
            connection.disconnect();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) return;
            // A retry needs both the "retry" result and Retry still true. It always starts a
            // GetCauseClassesTask, and this task's result is dropped.
            if (result.equals("retry") && Retry) {
                new GetCauseClassesTask()
                        .execute();
                return;
            }
            if (result.contains("Error!")) {
                return;
            }
            Log.d("JSON",result);
            try {
                ObjectMapper mapper = new ObjectMapper();
                JSONObject json = new JSONObject(result);
                // A missing "status", "error" or "result" key throws JSONException, which is
                // caught below, so nothing is stored. toUpperCase lets "error" match in any case.
                if (json.getString("status").toUpperCase().equals("ERROR")) {
                    Log.d("JSON error", json.getString("error"));
                    return;
                }
                // The toast shows as soon as status is not ERROR, even if the result then turns
                // out null or empty.
                Toast.makeText(getApplicationContext(), "Таблица переводов статусов получена!", Toast.LENGTH_SHORT).show();
                // org.json's getString returns "null" for a JSON null, so a null list is treated
                // as nothing to store. Only the database handle is reopened.
                if (json.getString("result").equals("null")){
                    myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
                    return;
                }
                JSONArray array = json.getJSONArray("result");
                if (array==null) return;
                Log.d("JSON",array.toString());
                List<IncidentTransitionRestEntity> transitionList = Arrays.asList(mapper.readValue(array.toString(), IncidentTransitionRestEntity[].class));
                // An empty list writes neither the file nor the table, and the label keeps the
                // last percentage instead of "done".
                if (transitionList.size()>0) {
                    FileOutputStream fos = getApplicationContext().openFileOutput("transitionList.txt", Context.MODE_PRIVATE);
                    Log.d("JSON",getApplicationContext().getFilesDir().toString());
                    ObjectOutputStream outputStream = new ObjectOutputStream(fos);
                    // writeObject needs every element to be Serializable. Otherwise the
                    // IOException catch below takes it, and because the file is written first, no
                    // rows are inserted.
                    outputStream.writeObject(transitionList);
                    createDatabase2();
                    myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
                    for (TransitionRestEntity cause: transitionList){
                        ContentValues cv = new ContentValues();
                        cv.put("transition_id", String.valueOf(cause.getId()));
                        // fromId, toId and customer must be non-null. toString on null throws
                        // NullPointerException, which none of the catches here handle.
                        cv.put("transition_fromId", cause.getFromId().toString());
                        cv.put("transition_toId", cause.getToId().toString());
                        cv.put("transition_customerId", cause.getCustomer().toString());
                        // isPermitted is stored as the text "1" for true and "0" for false.
                        cv.put("transition_isPermitted", String.valueOf(cause.getIsPermitted() ? 1 : 0));
                        myDatabase.insert(TABLE_NAME2, null, cv);
                    }
                    myDatabase.close();
                    ((TextView)findViewById(R.id.reloadGetTransitionsListTask))
                            .setText("GetTransitionsListTask: done");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonMappingException e){
                e.printStackTrace();
            } catch (JsonParseException e){
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread, so the label can be updated directly.
            Log.d("JSON progress", values[0].toString() + "%");
            ((TextView)findViewById(R.id.reloadGetTransitionsListTask))
                    .setText("GetTransitionsListTask: " + values[0].toString() + "%");
        }

    }


    /**
     * Downloads the solution class list and stores it in solutionClasses.txt and TABLE_NAME1.
     */
    private class GetSolutionClassesTask extends AsyncTask<Void, Integer, String> {

        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";

        @Override
        protected String doInBackground(Void... arg0) {
            Log.d("JSON", "Starting");
            this.publishProgress(10);
            TrafficStats.setThreadStatsTag(0xf00d);
            // Starting from null means unhandled failures end as null, and onPostExecute then does
            // nothing.
            result = null;
            try {
                File file = new File(getApplicationContext().getFilesDir() + "" +
                        "/solutionClasses.txt");
                if (file.exists()) {
                    file.lastModified();
                }
                URL url = new URL("https://server.example/nsn-portal/android-rest/incident/solutionClassesList");
                Log.d("JSON", url.toString());
                //Create true https connection
                connection = (HttpsURLConnection) url.openConnection();

                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.setChunkedStreamingMode(1);
                connection.setRequestProperty("token", authToken.getToken());
                connection.setHostnameVerifier(hostnameVerifier);
                Log.d("JSON","Starting2");
                connection.connect();

                this.publishProgress(60);

                //Response message
                System.out.println("Connected!");
                Log.d("JSON",connection.getResponseMessage());

                JSONObject json = new JSONObject();

                InputStream stream = connection.getInputStream();

                this.publishProgress(75);

                //Reader
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(stream));
                String line;

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                this.publishProgress(90);

                result = buffer.toString();
                Log.d("JSON",result);
            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                result = "Error! File was not found!";
            } catch (MalformedURLException e){
                e.printStackTrace();
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                if (Retry){
                    Retry = false;
                } else {
                    Retry = true;
                }
                result = "retry";
            } catch (ProtocolException e) {
                e.printStackTrace();
                Retry = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Retry = true;
            } catch (Throwable e) {
                // any other failure leaves the result as it is
            }
            connection.disconnect();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) return;
            // Same retry rule as the transitions task: "retry" plus Retry true starts a
            // GetCauseClassesTask and drops this result.
            if (result.equals("retry") && Retry) {
                new GetCauseClassesTask()
                        .execute();
                return;
            }
            if (result.contains("Error!")) {
                return;
            }
            Log.d("JSON",result);
            try {
                ObjectMapper mapper = new ObjectMapper();
                JSONObject json = new JSONObject(result);
                if (json.getString("status").toUpperCase().equals("ERROR")) {
                    Log.d("JSON error", json.getString("error"));
                    return;
                }
                Toast.makeText(getApplicationContext(), "Классы решений получены!", Toast.LENGTH_SHORT).show();
                // A JSON null "result" reads back as the string "null" and means nothing to store.
                if (json.getString("result").equals("null")){
                    myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
                    return;
                }
                JSONArray array = json.getJSONArray("result");
                if (array==null) return;
                Log.d("JSON",array.toString());
                List<IncidentSolutionclassRestEntity> causeClasses = Arrays.asList(mapper.readValue(array.toString(), IncidentSolutionclassRestEntity[].class));
                // An empty list writes neither the file nor the table, and the label keeps its
                // last percentage.
                if (causeClasses.size()>0) {
                    FileOutputStream fos = getApplicationContext().openFileOutput("solutionClasses.txt", Context.MODE_PRIVATE);
                    Log.d("JSON",getApplicationContext().getFilesDir().toString());
                    ObjectOutputStream outputStream = new ObjectOutputStream(fos);
                    // Every element must be Serializable. A failure here is caught as IOException
                    // before any row is inserted.
                    outputStream.writeObject(causeClasses);
                    createDatabase1();
                    myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
                    for (IncidentSolutionclassRestEntity cause: causeClasses){
                        ContentValues cv = new ContentValues();
                        cv.put("solutionclass_id", String.valueOf(cause.getId()));
                        cv.put("solutionclass_nameEng", cause.getNameEng());
                        cv.put("solutionclass_nameLocal", cause.getNameLocal());
                        cv.put("solutionclass_product", String.valueOf(cause.getProduct()));
                        myDatabase.insert(TABLE_NAME1, null, cv);
                    }
                    myDatabase.close();
                    ((TextView)findViewById(R.id.reloadGetSolutionClassesTask))
                            .setText("GetSolutionClassesTask: done");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonMappingException e){
                e.printStackTrace();
            } catch (JsonParseException e){
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.d("JSON progress", values[0].toString() + "%");
            ((TextView)findViewById(R.id.reloadGetSolutionClassesTask))
                    .setText("GetSolutionClassesTask: " + values[0].toString() + "%");
        }

    }
    /**
     * Downloads the cause class list and stores it in causeClasses.txt and TABLE_NAME.
     */
    private class GetCauseClassesTask extends AsyncTask<Void, Integer, String> {

        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";

        @Override
        protected String doInBackground(Void... arg0) {
            Log.d("JSON", "Starting");
            this.publishProgress(10);
            TrafficStats.setThreadStatsTag(0xf00d);
            // Starting from null means unhandled failures end as null, and onPostExecute then does
            // nothing.
            result = null;
            try {
                File file = new File(getApplicationContext().getFilesDir() + "" +
                        "/causeClasses.txt");
                if (file.exists()) {
                    file.lastModified();
                }
                URL url = new URL("https://server.example/nsn-portal/android-rest/incident/causeClassesList");
                Log.d("JSON", url.toString());
                //Create true https connection
                connection = (HttpsURLConnection) url.openConnection();

                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("token", authToken.getToken());
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hostnameVerifier);
                Log.d("JSON","Starting2");
                connection.connect();

                this.publishProgress(60);

                //Response message
                System.out.println("Connected!");
                Log.d("JSON",connection.getResponseMessage());

                JSONObject json = new JSONObject();

                InputStream stream = connection.getInputStream();

                this.publishProgress(75);

                //Reader
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(stream));
                String line;

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                this.publishProgress(90);

                result = buffer.toString();
                Log.d("JSON",result);
            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                result = "Error! File was not found!";
            } catch (MalformedURLException e){
                e.printStackTrace();
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                if (Retry){
                    Retry = false;
                } else {
                    Retry = true;
                }
                result = "retry";
            } catch (ProtocolException e) {
                e.printStackTrace();
                Retry = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                Retry = true;
            } catch (Throwable e) {
                // any other failure leaves the result as it is
            }
            connection.disconnect();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) return;
            // Same retry rule: "retry" plus Retry true starts a new GetCauseClassesTask.
            if (result.equals("retry") && Retry) {
                new GetCauseClassesTask()
                        .execute();
                return;
            }
            if (result.contains("Error!")) {
                return;
            }
            Log.d("JSON",result);
            try {
                ObjectMapper mapper = new ObjectMapper();
                JSONObject json = new JSONObject(result);
                if (json.getString("status").toUpperCase().equals("ERROR")) {
                    Log.d("JSON error", json.getString("error"));
                    return;
                }
                Toast.makeText(getApplicationContext(), "Классы причин получены!", Toast.LENGTH_SHORT).show();
                // A JSON null "result" reads back as the string "null" and means nothing to store.
                if (json.getString("result").equals("null")){
                    myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
                    return;
                }
                JSONArray array = json.getJSONArray("result");
                if (array==null) return;
                Log.d("JSON",array.toString());
                List<IncidentCauseclassRestEntity> causeClasses = Arrays.asList(mapper.readValue(array.toString(), IncidentCauseclassRestEntity[].class));
                // An empty list writes neither the file nor the table, and the label keeps its
                // last percentage.
                if (causeClasses.size()>0) {
                        FileOutputStream fos = getApplicationContext().openFileOutput("causeClasses.txt", Context.MODE_PRIVATE);
                        Log.d("JSON",getApplicationContext().getFilesDir().toString());
                        ObjectOutputStream outputStream = new ObjectOutputStream(fos);
                        // Every element must be Serializable. A failure here is caught as
                        // IOException before any row is inserted.
                        outputStream.writeObject(causeClasses);
                        createDatabase();
                        myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
                        for (IncidentCauseclassRestEntity cause: causeClasses){
                                ContentValues cv = new ContentValues();
                                cv.put("causeclass_id", String.valueOf(cause.getId()));
                                cv.put("causeclass_nameEng", cause.getNameEng());
                                cv.put("causeclass_nameLocal", cause.getNameLocal());
                                cv.put("causeclass_product", String.valueOf(cause.getProduct()));
                                myDatabase.insert(TABLE_NAME, null, cv);
                            }
                        ((TextView)findViewById(R.id.reloadGetCauseClassesTask))
                                .setText("GetCauseClassesTask: done");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonMappingException e){
                e.printStackTrace();
            } catch (JsonParseException e){
                e.printStackTrace();
            } catch (IOException e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.d("JSON progress", values[0].toString() + "%");
            ((TextView)findViewById(R.id.reloadGetCauseClassesTask))
                    .setText("GetCauseClassesTask: " + values[0].toString() + "%");
        }

    }
}
