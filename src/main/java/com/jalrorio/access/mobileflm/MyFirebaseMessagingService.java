/*
 * Handles incoming Firebase Cloud Messaging messages. Data payloads can start an activity, refresh
 * a cached site visit, or show and store a user notification; a notification payload shows a
 * notification with a fixed id. To refresh a site visit, onMessageReceived first loads the auth
 * token from "token.txt" into the authToken field, which GetFirebaseSiteVisitWithObjects then
 * reads, so the token must be loaded before any fetch. The cached list in
 * "siteVisitsWithObjects.txt" is compared, re-fetched, rewritten and announced through local
 * broadcasts. Received notifications are prepended to the list in "notifications.txt", followed by
 * a "notifications" broadcast.
 */
package com.jalrorio.access.mobileflm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.NotificationRestEntity;
import com.jalrorio.access.mobileflm.entities.RestResult;
import com.jalrorio.access.mobileflm.entities.SiteVisitRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitWithEventsIncidentsRestEntity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Downloads one site visit with its events and incidents as a gzip-compressed JSON envelope
     * holding "status", "error" and "result". It maps "result" to an entity with Jackson. Any
     * exception is caught and logged, and the method then returns null. It reads the authToken
     * field, so that field must be loaded first.
     */
    private SiteVisitWithEventsIncidentsRestEntity GetFirebaseSiteVisitWithObjects (int siteVisitId)
    {
        SiteVisitWithEventsIncidentsRestEntity siteVisitWithEventsIncidentsRestEntities = null;
        Log.d("JSON","Starting");

        HttpsURLConnection urlConnection = null;
        // Tags this thread's socket traffic for Android network usage statistics.
        TrafficStats.setThreadStatsTag(0xF00D);
        try
        {
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }};
            URL url = new URL("https://portal.example/nsn-portal/android-rest/siteVisit/" + siteVisitId + "/incidentsAndEventsObj");
            // This sets a system property for the whole process, so it also affects other
            // connections made later.
            System.setProperty("http.agent","gzip");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Accept-Encoding","gzip");
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("GET");
            // authToken is filled in onMessageReceived from "token.txt" before this method is
            // called.
            urlConnection.setRequestProperty("token",authToken.getToken());

            urlConnection.setChunkedStreamingMode(1);
            urlConnection.setHostnameVerifier(hostnameVerifier);
            Log.d("JSON", "Starting2");

            urlConnection.connect();
            System.out.println("Connected!");

            InputStream inputStream;

            // The response is always read as gzip
            inputStream = urlConnection.getInputStream();
            GZIPInputStream gstream = new GZIPInputStream(inputStream);

            StringBuffer buffer = new StringBuffer();

            String line;

            BufferedReader reader = new BufferedReader(new InputStreamReader(gstream));

            // Lines are joined without newlines. JSON still parses, because raw line breaks can
            // only appear as whitespace between tokens.
            while((line =reader.readLine()) != null)
            {
                buffer.append(line);
            }

            String t = buffer.toString();
            Log.d("JSON",t);

            if(t == null)
                return null;
            else
            {
                ObjectMapper om = new ObjectMapper();
                JSONObject obj = new JSONObject(t);
                // getString throws JSONException when "status" is missing. The generic catch below
                // handles it, and the method returns null.
                String status = obj.getString("status");
                // An ERROR status is only logged. Parsing continues, and getJSONObject throws if
                // "result" is missing or not an object.
                if(status.toUpperCase().equals("ERROR"))
                    Log.d("JSON error",obj.getString("error"));
                Object ob = obj.getJSONObject("result");
                Log.d("JSON", ob.toString());

                // The "result" object is turned back into text so Jackson can map it to the entity
                // type.
                siteVisitWithEventsIncidentsRestEntities = om.readValue(ob.toString(), SiteVisitWithEventsIncidentsRestEntity.class);
            }

        } catch (FileNotFoundException e) {
            Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the connection is released even when parsing fails.
            urlConnection.disconnect();
        }

        return siteVisitWithEventsIncidentsRestEntities;
    }

    /**
     * Sends two in-process broadcasts: "my-event" with the result under the extra "object", then a
     * "mainPage" with no extras. Only receivers registered with LocalBroadcastManager in this
     * process receive them.
     */
    private void sendMessage(final RestResult restResult) {
        Intent intent = new Intent("my-event");
        // add data
        intent.putExtra("object", restResult);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        Intent mainPageIntent = new Intent("mainPage");
        LocalBroadcastManager.getInstance(this).sendBroadcast(mainPageIntent);
    }

    /**
     * This is a bare signal with no extras, sent after a notification has been stored.
     */
    private void sendNotification() {
        Intent intent = new Intent("notifications");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Null until a message carrying both "action" and "timestamp" has been handled. Each such
     * message reloads it from "token.txt".
     */
    MobileAuthTokenRestEntity authToken;

    /**
     * Does a read-modify-write of "notifications.txt". It is synchronized on the service instance,
     * so two calls cannot interleave. If reading fails for any reason, including a missing file on
     * first use, it starts from an empty list. The newest entry goes to index 0; for example, [B,
     * A] plus C becomes [C, B, A]. Write failures are only logged.
     */
    public synchronized void addNotification(NotificationRestEntity notification)
    {
        ArrayList<NotificationRestEntity> notifications = new ArrayList<>();
        try {
            FileInputStream fis=getApplicationContext().openFileInput("notifications.txt");

            if(fis != null) {
                ObjectInputStream objectinputstream = new ObjectInputStream(fis);

                System.out.println(objectinputstream.toString());

                // The cast is unchecked; the element type is not verified at runtime.
                notifications = (ArrayList<NotificationRestEntity>) objectinputstream.readObject();
                objectinputstream.close();
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifications.add(0,notification);

        try {
            // MODE_PRIVATE replaces the existing file contents with the full rewritten list.
            FileOutputStream fos = getApplicationContext().openFileOutput("notifications.txt", Context.MODE_PRIVATE);
            System.out.println(getApplicationContext().getFilesDir());

            ObjectOutputStream objectoutputstream = new ObjectOutputStream(fos);

            objectoutputstream.writeObject(notifications);


            objectoutputstream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);




        if (remoteMessage.getData().size() > 0) {
            Log.d("Notification", "Message data payload: " + remoteMessage.getData());

            // containsKey is checked first so that get() returns a value before equals is called.
            if (remoteMessage.getData().containsKey("action") && remoteMessage.getData().get("action").equals("GetSites")) {
                Intent resultingIntent = new Intent(MyApplication.getInstance().getApplicationContext(), GetCauseClasses.class);
                resultingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(resultingIntent);
            }

            // The token must be loaded before GetFirebaseSiteVisitWithObjects runs. Any failure
            // returns from onMessageReceived entirely, so a "notification" key or notification
            // payload in the same message is then not handled.
            if (remoteMessage.getData().containsKey("action") && remoteMessage.getData().containsKey("timestamp")) {

                try {
                    FileInputStream fis=getApplicationContext().openFileInput("token.txt");

                    if(fis != null) {
                        ObjectInputStream objectinputstream = new ObjectInputStream(fis);

                        System.out.println(objectinputstream.toString());

                        authToken = (MobileAuthTokenRestEntity) objectinputstream.readObject();
                        objectinputstream.close();
                        if(authToken.getToken() != null && authToken.getExpiresAt().getTime() > System.currentTimeMillis())
                        {
                            Log.d("TOKEN: ",authToken.getExpiresAt().toString());
                        }
                        fis.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (OptionalDataException e) {
                    e.printStackTrace();
                    return;
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                if (remoteMessage.getData().containsKey("objectType")) {

                    switch (remoteMessage.getData().get("objectType")) {
                        case "siteVisit":
                            Log.d("objectType", "siteVisit");

                            try {
                                // If the cache file does not exist yet, the exception is caught
                                // below, and nothing is fetched or written for this message.
                                FileInputStream fis=getApplicationContext().openFileInput("siteVisitsWithObjects.txt");

                                boolean exist = false;
                                if(fis != null) {
                                    ObjectInputStream objectinputstream = new ObjectInputStream(fis);

                                    System.out.println(objectinputstream.toString());

                                    ArrayList<SiteVisitWithEventsIncidentsRestEntity> siteVisitsWithObjects = (ArrayList<SiteVisitWithEventsIncidentsRestEntity>) objectinputstream.readObject();
                                    objectinputstream.close();

                                    // An entry matches when its id equals "object_id" and its
                                    // stored updatedAt in milliseconds differs from "timestamp".
                                    // For example, a cached updatedAt of 1500 against a timestamp
                                    // of 1600 triggers a re-download.
                                    for (int i = 0; i < siteVisitsWithObjects.size(); i++) {
                                        SiteVisitWithEventsIncidentsRestEntity object = siteVisitsWithObjects.get(i);
                                        SiteVisitRestEntity siteVisit = object.getSiteVisit();
                                        if (siteVisit.getId().intValue() == Integer.parseInt(remoteMessage.getData().get("object_id"))
                                                && siteVisit.getUpdatedAt().getTime() != Long.parseLong(remoteMessage.getData().get("timestamp"))) {
                                            Log.d("siteVisit", "siteVisit has been changed!");
                                            SiteVisitWithEventsIncidentsRestEntity siteVisitWithObjectsNew = GetFirebaseSiteVisitWithObjects(siteVisit.getId().intValue());
                                            if(siteVisitWithObjectsNew != null) {

                                                // On success, the matching entry is replaced in
                                                // place, the whole list is rewritten, and listeners
                                                // are notified.
                                                siteVisitsWithObjects.set(i, siteVisitWithObjectsNew);
                                                FileOutputStream fos = getApplicationContext().openFileOutput("siteVisitsWithObjects.txt", Context.MODE_PRIVATE);
                                                System.out.println(getApplicationContext().getFilesDir());

                                                ObjectOutputStream objectoutputstream = new ObjectOutputStream(fos);

                                                objectoutputstream.writeObject(siteVisitsWithObjects);


                                                objectoutputstream.close();

                                                sendMessage(siteVisitWithObjectsNew);
                                                exist = true;
                                                // Stops after the first replaced entry.
                                                break;
                                            }
                                            // A match whose download failed is still marked as
                                            // existing, so it is not appended below.
                                            exist = true;
                                        }
                                    }
                                    // The result is appended as a new cache entry only when the
                                    // loop marked no entry as existing.
                                    SiteVisitWithEventsIncidentsRestEntity siteVisitWithObjectsNew = GetFirebaseSiteVisitWithObjects(Integer.parseInt(remoteMessage.getData().get("object_id")));
                                    if (!exist && siteVisitWithObjectsNew != null) {
                                        siteVisitsWithObjects.add(siteVisitWithObjectsNew);

                                        FileOutputStream fos = getApplicationContext().openFileOutput("siteVisitsWithObjects.txt", Context.MODE_PRIVATE);
                                        System.out.println(getApplicationContext().getFilesDir());

                                        ObjectOutputStream objectoutputstream = new ObjectOutputStream(fos);

                                        objectoutputstream.writeObject(siteVisitsWithObjects);


                                        objectoutputstream.close();

                                        sendMessage(siteVisitWithObjectsNew);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Incidents and events are only logged; no cache is updated for them.
                        case "incident":
                            Log.d("objectType", "incident");
                            break;
                        case "event":
                            Log.d("objectType", "event");
                            break;
                        default:
                            Log.d("Nothing", "Nothing");
                            break;
                    }
                }
            }


            // Builds a system notification from the "notification" text and records it as a
            // NotificationRestEntity stored in "notifications.txt".
            if (remoteMessage.getData().containsKey("notification")) {

                NotificationRestEntity notification = new NotificationRestEntity();
                notification.setDate(new Date());

                NotificationCompat.Builder mBuilder =
                        new android.support.v4.app.NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.nokia)
                                .setContentTitle("My notification")
                                .setContentText(remoteMessage.getData().get("notification"));


                // BigTextStyle requires API 16 (Jelly Bean) or later, so it is only applied there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    mBuilder.setStyle(bigTextStyle);
                }

                // Without "notification_title", the shown title stays "My notification" and the
                // stored record has no title set.
                if (remoteMessage.getData().containsKey("notification_title")) {

                    mBuilder.setContentTitle(remoteMessage.getData().get("notification_title"));
                    notification.setTitle(remoteMessage.getData().get("notification_title"));
                }

                Intent myIntent = new Intent(this, NotificationActivity.class);
                myIntent.putExtra("notification", remoteMessage.getData().get("notification"));
                notification.setMessage(remoteMessage.getData().get("notification"));
                // The cast applies before the division, so the low 32 bits of the millisecond
                // clock are divided by 1000. This gives a request code that changes between
                // messages, which keeps the PendingIntents of different notifications apart.
                PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System
                        .currentTimeMillis() / 1000, myIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

                mBuilder.setAutoCancel(true);

                mBuilder.setContentIntent(contentIntent);
                Notification builtNotification = mBuilder.build();
                builtNotification.vibrate = new long[]{1000, 1000, 1000};

                NotificationManager mNotificationManager =
                        (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // mId allows you to update the notification later on.
                mNotificationManager.notify(remoteMessage.getData().get("notification_id") != null ? Long.parseLong(remoteMessage.getData().get("notification_id")) > Integer.MAX_VALUE ? (int) (Long.parseLong(remoteMessage.getData().get("notification_id")) / 1000) : Integer.parseInt(remoteMessage.getData().get("notification_id")) : 100, builtNotification);

                // The stored record keeps the full long id, not the possibly divided one used for
                // display.
                notification.setId(remoteMessage.getData().get("notification_id") != null ? Long.parseLong(remoteMessage.getData().get("notification_id")): null);

                // The record is written before the broadcast goes out, so the file already holds
                // it when listeners are signalled.
                addNotification(notification);

                sendNotification();
                boolean notifyNotification = NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();

                // When the user has disabled notifications, NotificationActivity is opened
                // directly with the message instead.
                if (!notifyNotification) {
                    Log.d("Notifications", "Enable notifications, please.");
                    Intent resultingIntent = new Intent(MyApplication.getInstance().getApplicationContext(), NotificationActivity.class);
                    resultingIntent.putExtra("notification", remoteMessage.getData().get("notification"));
                    resultingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(resultingIntent);
                }
            }
        }

        // Handles the notification payload separately from the data keys above. Its notification
        // body becomes the text.
        if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();

            Log.d("Notification",remoteMessage.toString());

        // The action opens MapsActivity with request code 1 and FLAG_CANCEL_CURRENT, so each
        // message replaces the previous PendingIntent.
        NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.d_g_u, "123",
                PendingIntent.getActivity(getApplicationContext(),1,
                        new Intent(getApplicationContext(), MapsActivity.class).setFlags
                                (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_CANCEL_CURRENT));

            NotificationCompat.Builder mBuilder =
                new android.support.v4.app.NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.nokia)
                        .setContentTitle("My notification")
                        .setContentText(notification.getBody())
                        .addAction(action);
        Notification builtNotification = mBuilder.build();
        builtNotification.vibrate = new long[]{1000, 1000, 1000};

        NotificationManager mNotificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
// mId allows you to update the notification later on.
        mNotificationManager.notify(101, builtNotification);

        }

    }
    /**
     * Called when the user removes the app's task; here it only logs.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i("Firebase", "Service: onTaskRemoved");
    }
}
