/*
 * Builds a site-visit creation request for the signed-in employee, posts it as JSON over HTTPS on
 * a background thread, and handles the reply on the UI thread. createSiteVisit fills the shared
 * payload field and then starts CreateSiteVisitTask. Its doInBackground sends that payload and
 * returns the body, a marker string or null. Its onPostExecute then queues the payload in
 * MapsActivity.NotTransferredObjects, shows an error, or stores the returned visit in
 * MapsActivity's lists and rewrites a private file with them. Use the constructor with arguments
 * first, since the task reads token and context.
 */
package com.jalrorio.access.mobileflm;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Log;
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

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteVisitCreate {

    /**
     * Set by createSiteVisit before the task starts; the task sends it, and after a failed send
     * without incidents it hands this same object to the resend queue.
     */
    private ObjectToSend payload;
    private MobileAuthTokenRestEntity token;
    private BigDecimal siteId;
    private Context context;
    /**
     * Either array may be null; the request then leaves that list unset, and a null incidentIds
     * also decides whether a failed send is queued.
     */
    private BigDecimal[] eventIds;
    private BigDecimal[] incidentIds;

    public SiteVisitCreate() {
    }

    public SiteVisitCreate(Context context, BigDecimal[] eventIds, BigDecimal[] incidentIds, BigDecimal siteId, MobileAuthTokenRestEntity token){
        this.siteId = siteId;
        this.context = context;
        this.eventIds = eventIds;
        this.incidentIds = incidentIds;
        this.token = token;
    }

    /**
     * Only the current user's employee id is listed as visitor, so token must carry a user with an
     * employee or this throws before anything is sent. The open date and ts both come from the
     * device clock, ts in epoch milliseconds.
     */
    public void createSiteVisit() {
        SiteVisitCreateRestEntity entDev = new SiteVisitCreateRestEntity();
        if (eventIds!=null)
            entDev.setEventIds(eventIds);
        if (incidentIds!=null)
            entDev.setIncidentIds(incidentIds);
        entDev.setOpenDate(new Date());
        entDev.setSiteId(siteId);
        BigDecimal[] visitors = new BigDecimal[1];
        visitors[0] = token.getUser().getEmployee().getEmployeeId();
        entDev.setEmpIds(visitors);

        payload = new ObjectToSend();
        payload.setResult(entDev);
        payload.setTs(new Date().getTime());
        try {
            payload.setUrl(new URL("https://backend.example/app/android-rest/siteVisit/create"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Uses the shared thread pool so this task can run alongside other AsyncTasks instead of
        // waiting on the default serial executor.
        new CreateSiteVisitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The result string is the response body, a marker starting with Error!, the word retry, or
     * null, and onPostExecute branches on which one arrives.
     */
    private class CreateSiteVisitTask extends AsyncTask<Void, Integer, String> {
        String response = "";
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        @Override
        protected String doInBackground(Void... params) {

            Log.d("JSON","Starting");
            publishProgress(10);
            // Tags this thread's socket traffic so Android's network statistics can attribute it.
            TrafficStats.setThreadStatsTag(0xf00d);
            // Starts as null, so any failure not given its own value below reaches onPostExecute
            // as null, which is the failed-send case.
            response = null;
            try {
                // Convert POJO to JSON
                ObjectMapper mapper = new ObjectMapper();
                String str = mapper.writeValueAsString(payload);
                Log.d("JSON serialized", str);
                URL url = payload.getUrl();
                Log.d("JSON",url.toString());
                connection = (HttpsURLConnection)url.openConnection();
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Host", "backend.example");
                connection.setRequestProperty("token", token.getToken());

                connection.setChunkedStreamingMode(1);

                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                };
                connection.setHostnameVerifier(hostnameVerifier);

                Log.d("JSON","Starting2");
                mapper = new ObjectMapper();
                str = mapper.writeValueAsString(payload);
                // Opening the output stream starts the request, so the later connect() call has
                // nothing left to do.
                DataOutputStream out = new DataOutputStream(connection.getOutputStream() );

                out.write(str.getBytes("UTF-8"));
                out.flush();
                out.close();

                connection.connect();
                publishProgress(60);
                System.out.println("Connected!");
                // getResponseMessage waits for the status line, so it can only come after the body
                // has been written and closed.
                Log.d("JSON",connection.getResponseMessage());

                Log.d("JSON",str);

                InputStream in = connection.getInputStream();
                publishProgress(75);
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                publishProgress(90);
                response = buffer.toString();
                Log.d("JSON",response);
            }
            catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                response = "Error! File was not found!";
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (SocketException e) {
                e.printStackTrace();
            }
            catch (JsonProcessingException e) {
                e.printStackTrace();
                response = "retry";
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                // any other failure leaves the response as it is
            } finally {
                if (connection!=null)
                    connection.disconnect();
            }
            return response;//returns the response of the server, can be used for detecting errors

        }
        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);

            if (res==null && incidentIds == null) {
                MapsActivity.NotTransferredObjects.add(payload);
                Toast toast = Toast.makeText(
                        context,
                        "Не удалось передать данные на сервер. Объект помещён в очередь отправки.",
                        Toast.LENGTH_LONG
                );toast.show();
            } else if (res == null) {
                Toast.makeText(context, "Не удалось передать данные на сервер.", Toast.LENGTH_LONG).show();
            } else if (res.contains("Error!")){
                Toast toast = Toast.makeText(
                        context,
                        "Возникла ошибка внесения данных на серверной стороне",
                        Toast.LENGTH_LONG
                );
                toast.show();
            } else {
                Log.d("JSON",res);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONObject json = new JSONObject(res);
                    Toast toast;
                    // The status is compared case-insensitively, so error, Error and ERROR all
                    // match, and the server's error text is shown as sent.
                    if (json.getString("status").toUpperCase().equals("ERROR")) {
                        Log.d("JSON error", json.getString("error"));
                        toast = Toast.makeText(
                                context,
                                json.getString("error"),
                                Toast.LENGTH_LONG
                        );
                    } else {
                        JSONObject result = json.getJSONObject("result");
                        Log.d("JSON", result.toString());
                        // Only the inner result object is bound to the entity class; the
                        // envelope's status field is not part of it.
                        SiteVisitWithEventsIncidentsRestEntity object = mapper.readValue(result.toString(), SiteVisitWithEventsIncidentsRestEntity.class);
                        MapsActivity.siteVisits.add(object.getSiteVisit());
                        MapsActivity.siteVisitsWithEventsIncidentsRestEntity.add(object);
                        // MODE_PRIVATE overwrites the file, so the whole list is written each
                        // time, not just the new visit; its elements must be Serializable for
                        // writeObject to succeed.
                        FileOutputStream fos = context.openFileOutput("siteVisitsWithObjects.txt", Context.MODE_PRIVATE);
                        System.out.println(context.getFilesDir());
                        ObjectOutputStream os = new ObjectOutputStream(fos);
                        os.writeObject(MapsActivity.siteVisitsWithEventsIncidentsRestEntity);
                        os.close();

                        toast = Toast.makeText(
                                context,
                                "Поездка успешно создана!",
                                Toast.LENGTH_LONG
                        );
                    }
                    toast.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonMappingException|JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        @Override
        protected  void  onProgressUpdate(Integer... value){
            Log.d("JSON progress", value[0].toString()+"%");
        }
    }
}
