package com.jalrorio.access.mobileflm;

import android.app.Activity;
import android.content.ContentValues;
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
import com.jalrorio.access.mobileflm.entities.EventStatusRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentLogCauseclassRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentStatusRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;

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

/**
 * Downloads three lookup lists from the server and copies them into dictionary.db. Each task
 * reports its progress in its own TextView.
 */
public class GetCauseClasses extends Activity {
    private class GetLogCauseClassesTask extends AsyncTask<Void, Integer, String> {

        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";


        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            publishProgress(10);
            int myThreadId = 61453;
            // The tag only labels this thread's socket traffic in network statistics. All three
            // tasks use the same value.
            TrafficStats.setThreadStatsTag(myThreadId);
            // Starting from null means every failure except the two that set result explicitly
            // ends in the early return in onPostExecute.
            result = null;


            try {
                File refTest = new File(getApplicationContext().getFilesDir().toString() + "/transitionList.txt");
                if (refTest.exists()) {
                    refTest.lastModified();
                }

                URL url = new URL("https://flm-server.example/api/android-rest/incident/logCauseClassesList");
                Log.d("JSON", url.toString());

                connection = (HttpsURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");

                connection.setRequestProperty("token", authToken.getToken());
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hostnameVerifier);

                Log.d("JSON", "Starting2");

                connection.connect();
                publishProgress(60);
                System.out.println("Connected!");
                Log.d("JSON", connection.getResponseMessage());
                String result2;

                JSONObject nestedJson = new JSONObject();
                InputStream inputStream = null;
                inputStream = connection.getInputStream();
                publishProgress(75);

                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                // readLine drops line breaks, so the body arrives as one line, which is harmless
                // for JSON. InputStreamReader uses the platform charset, which is UTF-8 on
                // Android.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                publishProgress(90);
                result2 = buffer.toString();
                result = result2;
                Log.d("JSON", result2);

            } catch (FileNotFoundException e) {
                // HttpURLConnection throws FileNotFoundException from getInputStream for responses
                // such as 404, so this also covers a missing endpoint. onPostExecute matches the
                // "Error!" text and then does nothing.
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                result = "Error! File was not found!";

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
                Retry = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JsonProcessingException e) {
                // Jackson's JsonProcessingException is an IOException, so this handler and the
                // ones above it must stay ahead of the IOException catch or they become
                // unreachable. Only this path returns "retry". Flipping the static Retry means two
                // such failures in a row start at most one new task: false becomes true (retry),
                // then true becomes false (stop). If Retry was already true, for example after an
                // IOException, this failure clears it and nothing is retried.
                e.printStackTrace();
                result = "retry";
                if (Retry) {
                    Retry = false;
                } else {
                    Retry = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Retry = true;
            } finally {
                connection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            if (strJson == null) {
                return;
            }
            // A retry needs both the "retry" marker and Retry still set after the flip in
            // doInBackground. Any other string goes on to the error check or the parser.
            if (strJson.equals("retry") && Retry) {
                new GetCauseClassesTask().execute();
            } else if (strJson.contains("Error!")) {

            } else {
                try {
                    ObjectMapper mapper = new ObjectMapper();

                    JSONObject dataJsonObj = null;


                    Log.d("JSON", strJson);
                    // getString throws JSONException when "status" or "error" is missing.
                    // toUpperCase makes "error" and "Error" match as well.
                    dataJsonObj = new JSONObject(strJson);
                    //Если возникли проблемы с Authorisation при REST
                    if (dataJsonObj.getString("status").toUpperCase().equals("ERROR")) {
                        Log.d("JSON error", dataJsonObj.getString("error"));
                    } else {

                        // The toast appears for any non-error status, even when the list turns out
                        // to be empty or null.
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "Таблица переводов статусов получена!",
                                Toast.LENGTH_SHORT);
                        toast.show();
                        // org.json returns the text "null" for a JSON null, so this branch covers
                        // an absent list. It only opens the database and leaves the file and the
                        // label unchanged.
                        if (dataJsonObj.getString("result").equals("null")) {
                            myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);

                        } else {


                            JSONArray dataJsonArr = null;
                            dataJsonArr = dataJsonObj.getJSONArray("result");
                            if (dataJsonArr == null) {
                                return;
                            } else {
                                Log.d("JSON", dataJsonArr.toString());
                                IncidentLogCauseclassRestEntity[] data = null;
                                data = mapper.readValue(dataJsonArr.toString(), IncidentLogCauseclassRestEntity[].class);
                                List<IncidentLogCauseclassRestEntity> journal = Arrays.asList(data);
                                // An empty list leaves the file, the table and the status label as
                                // they were.
                                if (journal.size() > 0) {
                                    FileOutputStream fileOut = null;
                                    // MODE_PRIVATE replaces any earlier copy of the file instead
                                    // of appending to it.
                                    fileOut = getApplicationContext().openFileOutput("logCauseClasses.txt", MODE_PRIVATE);
                                    Log.d("JSON", getApplicationContext().getFilesDir().toString());
                                    ObjectOutputStream objOut = null;

                                    objOut = new ObjectOutputStream(fileOut);

                                    // writeObject needs the entity type to be Serializable.
                                    // Otherwise NotSerializableException, an IOException, is
                                    // caught below. Because the file is written first, the
                                    // database step is then skipped.
                                    objOut.writeObject(journal);

                                    createDatabase4();
                                    myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
                                    for (IncidentLogCauseclassRestEntity tmp : journal) {
                                        Log.d("JSON ILCRE", tmp.getNameLocal());
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("logcauseclass_id", (String.valueOf(tmp.getId())));
                                        contentValues.put("logcauseclass_nameEng", tmp.getNameEng());
                                        contentValues.put("logcauseclass_nameLocal", tmp.getNameLocal());
                                        contentValues.put("logcauseclass_commenttext", tmp.getCommentText());
                                        // insert reports a failed row by returning -1 rather than
                                        // throwing, so the loop goes on with the next entity. The
                                        // keys above must name columns of TABLE_NAME4.
                                        myDatabase.insert(TABLE_NAME4, null, contentValues);

                                    }
                                    myDatabase.close();
                                    TextView tV = (TextView) findViewById(R.id.reloadGetLogCauseClassesTask);
                                    tV.setText("GetLogCauseClassesTask: done");
                                }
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

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.d("JSON progress", values[0].toString() + "%");
            TextView tV2 = (TextView) findViewById(R.id.reloadGetLogCauseClassesTask);
            tV2.setText("GetLogCauseClassesTask: "+ values[0].toString()+"%" );
        }



    }

    private class GetEventStatusesTask extends AsyncTask<Void, Integer, String> {

        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";


        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            publishProgress(10);
            int myThreadId = 61453;
            TrafficStats.setThreadStatsTag(myThreadId);
            result = null;


            try {
                File refTest = new File(getApplicationContext().getFilesDir().toString() + "/eventStatuses.txt");
                if (refTest.exists()) {
                    refTest.lastModified();
                }

                URL url = new URL("https://flm-server.example/api/android-rest/event/statusesList");
                Log.d("JSON", url.toString());

                connection = (HttpsURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");

                connection.setRequestProperty("token", authToken.getToken());
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hostnameVerifier);

                Log.d("JSON", "Starting2");

                connection.connect();
                publishProgress(60);
                System.out.println("Connected!");
                Log.d("JSON", connection.getResponseMessage());
                String result2;

                JSONObject nestedJson = new JSONObject();
                InputStream inputStream = null;
                inputStream = connection.getInputStream();
                publishProgress(75);

                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                publishProgress(90);
                result2 = buffer.toString();
                result = result2;
                Log.d("JSON", result2);

            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                result = "Error! File was not found!";

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
                Retry = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JsonProcessingException e) {
                e.printStackTrace();
                // Same alternating retry rule as in the cause-class task, sharing the same static
                // flag.
                result = "retry";
                if (Retry) {
                    Retry = false;
                } else {
                    Retry = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                Retry = true;
            } finally {
                connection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            if (strJson == null) {
                return;
            }
            if (strJson.equals("retry") && Retry) {
                new GetCauseClassesTask().execute();
            } else if (strJson.contains("Error!")) {

            } else {
                try {
                    ObjectMapper mapper = new ObjectMapper();

                    JSONObject dataJsonObj = null;


                    Log.d("JSON", strJson);
                    dataJsonObj = new JSONObject(strJson);
                    //Если возникли проблемы с Authorisation при REST
                    if (dataJsonObj.getString("status").toUpperCase().equals("ERROR")) {
                        Log.d("JSON error", dataJsonObj.getString("error"));
                    } else {

                        Toast toast = Toast.makeText(getApplicationContext(),
                                "Таблица переводов статусов (events) получена!",
                                Toast.LENGTH_SHORT);
                        toast.show();
                        if (dataJsonObj.getString("result").equals("null")) {
                            myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);

                        } else {


                            JSONArray dataJsonArr = null;
                            dataJsonArr = dataJsonObj.getJSONArray("result");
                            if (dataJsonArr == null) {
                                return;
                            } else {
                                Log.d("JSON", dataJsonArr.toString());
                                EventStatusRestEntity[] data = null;
                                data = mapper.readValue(dataJsonArr.toString(), EventStatusRestEntity[].class);
                                List<EventStatusRestEntity> journal = Arrays.asList(data);
                                if (journal.size() > 0) {
                                    FileOutputStream fileOut = null;
                                    // MODE_PRIVATE replaces any earlier copy of the file. The
                                    // entity type must be Serializable for writeObject below.
                                    fileOut = getApplicationContext().openFileOutput("eventStatuses.txt", MODE_PRIVATE);
                                    Log.d("JSON", getApplicationContext().getFilesDir().toString());
                                    ObjectOutputStream objOut = null;

                                    objOut = new ObjectOutputStream(fileOut);

                                    objOut.writeObject(journal);

                                    createDatabase5();
                                    myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
                                    for (EventStatusRestEntity tmp : journal) {
                                        Log.d("JSON ILCRE", tmp.getNameLocal());
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("eventstatuses_nameLocal", String.valueOf(tmp.getNameLocal()));
                                        contentValues.put("eventstatuses_nsnNameEng", tmp.getNameEng());
                                        // getId() must be non-null here, because toString is
                                        // called on it directly.
                                        contentValues.put("eventstatuses_id", tmp.getId().toString());
                                        // Same rules as the cause-class insert: a failed row
                                        // returns -1, and the keys must name columns of
                                        // TABLE_NAME5.
                                        myDatabase.insert(TABLE_NAME5, null, contentValues);

                                    }
                                    myDatabase.close();
                                    TextView tV = (TextView) findViewById(R.id.reloadGetEventStatusesTask);
                                    tV.setText("GetEventStatusesTask: done");
                                }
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

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.d("JSON progress", values[0].toString() + "%");
            TextView tV2 = (TextView) findViewById(R.id.reloadGetEventStatusesTask);
            tV2.setText("GetEventStatusesTask: "+ values[0].toString()+"%" );
        }



    }


    /**
     * This task publishes no progress and never retries. Failures are only printed.
     */
    private class ParseTaskStatus extends AsyncTask<Void, Void, String> {


        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";

        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");

            int myThreadId = 61453;
            TrafficStats.setThreadStatsTag(myThreadId);


            try {


                URL url = new URL("https://flm-server.example/api/android-rest/incident/incidentStatusesList");

                connection = (HttpsURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");


                connection.setRequestProperty("token", authToken.getToken());
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hostnameVerifier);

                Log.d("JSON", "Starting2");

                connection.connect();
                System.out.println("Connected!");

                InputStream inputStream = connection.getInputStream();
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                // result starts as "" and is only replaced on success. After a failure,
                // onPostExecute parses an empty string, throws JSONException and stops in its
                // catch.
                result = buffer.toString();
                Log.d("JSON", result);


            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String strJson) {

            try {
                super.onPostExecute(strJson);

                ObjectMapper mapper = new ObjectMapper();

                JSONObject dataJsonObj = null;
                // getString throws JSONException when "status" is missing. Any exception inside
                // this try that is not one of the listed types propagates.
                dataJsonObj = new JSONObject(strJson);

                //Если возникли проблемы с Authorisation при REST
                if (dataJsonObj.getString("status").toUpperCase().equals("ERROR")) {
                    Log.d("JSON error", dataJsonObj.getString("error"));
                } else {
                    JSONArray dataJsonArr = null;

                    dataJsonArr = dataJsonObj.getJSONArray("result");

                    Log.d("JSON", dataJsonArr.toString());
                    IncidentStatusRestEntity[] data = null;
                    data = mapper.readValue(dataJsonArr.toString(), IncidentStatusRestEntity[].class);
                    List<IncidentStatusRestEntity> journal = Arrays.asList(data);

                    createDatabase3();
                    // The loop inserts through the static myDatabase without opening it here, so
                    // it must be open at this point. The other tasks close the same static handle
                    // when they finish.
                    for (IncidentStatusRestEntity tmp : journal) {
                        Log.d("JSON status", tmp.getId().toString());
                        Log.d("JSON" + "status", tmp.getNsnNameLocal().toString());
                        Log.d("JSON status", tmp.getAutomated().toString());
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("incidentstatuses_id", String.valueOf(tmp.getId()));
                        contentValues.put("incidentstatuses_nsnNameLocal", tmp.getNsnNameLocal().toString());
                        // Booleans are stored as the text "1" or "0". getAutomated() and
                        // getButtonRendered() must be non-null because the ternary unboxes them.
                        contentValues.put("incidentstatuses_automated", String.valueOf(tmp.getAutomated() ? 1 : 0));
                        contentValues.put("incidentstatuses_buttonRendered", String.valueOf(tmp.getButtonRendered() ? 1 : 0));
                        myDatabase.insert(TABLE_NAME3, null, contentValues);
                    }
                    myDatabase.close();
                    TextView tV = (TextView) findViewById(R.id.reloadParseTaskStatus);
                    tV.setText("ParseTaskStatus: done");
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


    /**
     * This flag is shared by every task and every instance of the activity, so a failure in one
     * task changes whether another retries.
     */
    public static boolean Retry;
    /**
     * This must be set before any task starts, since each doInBackground sends its token as the
     * "token" header.
     */
    static MobileAuthTokenRestEntity authToken = null;

    HostnameVerifier hostnameVerifier;
    /**
     * One handle is shared by all tasks. Each open replaces the previous reference, and each
     * finishing task closes it.
     */
    public static SQLiteDatabase myDatabase;
    public String TABLE_NAME3 = "IncidentStatuses";
    public String TABLE_NAME4 = "LogCauseClasses";
    public String TABLE_NAME5 = "EventStatuses";

}
