/*
 * Runs the main screen: it reads the cached visits from file, derives flat lists of visits,
 * incidents, events and engineers from them, and draws the visits both as list elements and as map
 * markers. The static fields are shared with other screens, which read the visit lists and add to
 * NotTransferredObjects; loadVisits replaces every derived list on each call. The cache is
 * reloaded and redrawn on every resume and on the "my-event" and "mainPage" local broadcasts,
 * while location fixes and map readiness redraw without reloading. On resume, queued requests are
 * resent on a background task, and those the backend accepted leave the queue.
 */
package com.jalrorio.access.mobileflm;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrorio.access.mobileflm.elements.ObjectToSend;
import com.jalrorio.access.mobileflm.elements.ShortInfo;
import com.jalrorio.access.mobileflm.elements.VisitElement;
import com.jalrorio.access.mobileflm.entities.EmployeeRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.RestResult;
import com.jalrorio.access.mobileflm.entities.SiteRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitWithEventsIncidentsRestEntity;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The main screen: the user's site visits (from siteVisitsWithObjects.txt, the cache every screen
 * writes) on the map and as a list, the engineers of those visits, and the way to every other
 * screen. The static lists are shared with the other screens.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Set in onCreate and cleared in onDestroy only if it still points to this activity, so an
     * older instance's destroy never clears a newer one.
     */
    public static MapsActivity instance;
    /**
     * Survives onNewIntent calls without a token; passed to every screen opened from here and used
     * by SendQueuedTask for the token header.
     */
    public static MobileAuthTokenRestEntity token;
    /**
     * Null until onMapReady; showVisits draws markers only once it is set.
     */
    public static GoogleMap map;
    /**
     * Latest GPS fix, null until the first one; passed on as the "location" extra.
     */
    public static Location myLocation;
    /**
     * After loadVisits, index i here is the visit of entry i in
     * siteVisitsWithEventsIncidentsRestEntity; SiteVisitDetails relies on this when it replaces a
     * visit by index.
     */
    public static ArrayList<SiteVisitRestEntity> siteVisits = new ArrayList<>();
    /**
     * The deserialized cache; showVisits draws from this list, not from siteVisits.
     */
    public static ArrayList<SiteVisitWithEventsIncidentsRestEntity> siteVisitsWithEventsIncidentsRestEntity = new ArrayList<>();
    /**
     * Incidents of all cached visits, rebuilt on every loadVisits.
     */
    public static ArrayList<IncidentRestEntity> basicIncidents = new ArrayList<>();
    /** The incidents and events of the visits on the screen. */
    public static ArrayList<RestResult> loadedObjects = new ArrayList<>();
    /** The visit the user opened last. */
    public static RestResult selectedObject;
    /**
     * A set, so an engineer on several visits is listed once as far as EmployeeRestEntity's equals
     * and hashCode treat them as the same.
     */
    public static HashSet<EmployeeRestEntity> engineers = new HashSet<>();
    /** Requests the other screens could not send; sent again when this screen resumes. */
    public static ArrayList<ObjectToSend> NotTransferredObjects = new ArrayList<>();

    LinearLayout visitsLayout;
    LinearLayout engineersLayout;

    /**
     * Both registered actions trigger the same full reload from file and redraw.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadVisits();
            showVisits();
        }
    };

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Each fix redraws everything so the own-position marker moves; fixes are requested
            // with a 60000 ms minimum time and 50 m minimum distance.
            myLocation = location;
            showVisits();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        instance = this;
        // Without a "token" extra the static value left by an earlier instance is kept.
        readToken(getIntent());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorTitle));
        getSupportActionBar().setTitle("Мои поездки");

        visitsLayout = (LinearLayout) findViewById(R.id.linearLayoutVisits);
        engineersLayout = (LinearLayout) findViewById(R.id.linearLayoutEngineers);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // One receiver is registered for two actions; the single unregisterReceiver in onDestroy
        // removes both filters.
        broadcastManager.registerReceiver(refreshReceiver, new IntentFilter("my-event"));
        broadcastManager.registerReceiver(refreshReceiver, new IntentFilter("mainPage"));

        // With permission already granted updates start at once; otherwise they start from
        // onRequestPermissionsResult after the user grants request code 1.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /** The other screens come back here with REORDER_TO_FRONT and no extras: the token stays. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readToken(intent);
    }

    private void readToken(Intent intent) {
        if (intent.hasExtra("token")) {
            token = (MobileAuthTokenRestEntity) intent.getSerializableExtra("token");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so changes other screens wrote to the cache show when the user
        // returns.
        loadVisits();
        showVisits();
        if (!NotTransferredObjects.isEmpty()) {
            // The task gets a copy, so its background loop never walks the list that other screens
            // add to on the main thread; accepted items are removed from the live list afterwards.
            new SendQueuedTask().execute(new ArrayList<>(NotTransferredObjects));
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate, the broadcast receiver and the location
        // listener.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted; only a grant of the single requested
        // permission starts updates.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        }
    }

    @SuppressWarnings("MissingPermission")
    private void startLocationUpdates() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A last known GPS fix, if any, lets the first drawing show the user's position before a
        // new fix arrives.
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            myLocation = last;
        }
        // Without a looper argument the updates arrive on the calling thread's looper, here the
        // main thread, so the listener may touch views.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 50, locationListener);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // showVisits may already have run without a map; this redraw adds the markers.
        map = googleMap;
        showVisits();
    }

    /** Reads the visits with their incidents and events from the cache that every screen writes. */
    @SuppressWarnings("unchecked")
    void loadVisits() {
        // Starts empty so a failed read below leaves an empty list instead of the previous
        // contents.
        siteVisitsWithEventsIncidentsRestEntity = new ArrayList<>();
        try {
            if (!getFileStreamPath("siteVisitsWithObjects.txt").exists()) {
                // A visit push adds to the cache only once it exists: start it empty.
                ObjectOutputStream os = new ObjectOutputStream(openFileOutput("siteVisitsWithObjects.txt", Context.MODE_PRIVATE));
                os.writeObject(siteVisitsWithEventsIncidentsRestEntity);
                os.close();
            }
            FileInputStream fis = getApplicationContext().openFileInput("siteVisitsWithObjects.txt");
            ObjectInputStream is = new ObjectInputStream(fis);
            // Java deserialization of the whole list; any failure, including a missing or corrupt
            // file, is only logged and leaves the empty list.
            siteVisitsWithEventsIncidentsRestEntity = (ArrayList<SiteVisitWithEventsIncidentsRestEntity>) is.readObject();
            is.close();
        } catch (Exception e) {
            Log.d("MapsActivity", "No cached site visits: " + e);
        }
        // The derived lists are replaced by new objects, not cleared, so any reference another
        // screen still holds to an old list keeps its old contents.
        siteVisits = new ArrayList<>();
        basicIncidents = new ArrayList<>();
        loadedObjects = new ArrayList<>();
        engineers = new HashSet<>();
        for (SiteVisitWithEventsIncidentsRestEntity visit : siteVisitsWithEventsIncidentsRestEntity) {
            siteVisits.add(visit.getSiteVisit());
            basicIncidents.addAll(visit.getIncidents());
            // loadedObjects holds incidents and events together, each visit's incidents before its
            // events.
            loadedObjects.addAll(visit.getIncidents());
            loadedObjects.addAll(visit.getEvents());
            // A visit whose engineer list is null adds no engineers.
            if (visit.getSiteVisit().getEngineers() != null) {
                engineers.addAll(visit.getSiteVisit().getEngineers());
            }
        }
    }

    void showVisits() {
        // Everything is removed and rebuilt on each call, so the many callers never duplicate
        // elements or markers.
        visitsLayout.removeAllViews();
        engineersLayout.removeAllViews();
        if (map != null) {
            map.clear();
        }
        for (final SiteVisitWithEventsIncidentsRestEntity visit : siteVisitsWithEventsIncidentsRestEntity) {
            final SiteVisitRestEntity siteVisit = visit.getSiteVisit();
            SiteRestEntity site = siteVisit.getSite();
            // Status ids 1 and 6 show the visit as not active and 6 also as done; for example
            // status 3 is active and not done.
            int status = siteVisit.getStatus().getId().intValue();

            VisitElement element = new VisitElement(this);
            element.setSitename(site.getNameRus());
            element.setIncidentsCounter(String.valueOf(visit.getIncidents().size()));
            element.setEventsCounter(String.valueOf(visit.getEvents().size()));
            element.setIncidentIcon(BitmapFactory.decodeResource(getResources(), R.drawable.incident));
            element.setEventIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ivent));
            // A null customer counts as 0 and, like any id other than 1 or 2, gets the third icon.
            int customer = siteVisit.getCustomer() == null ? 0 : siteVisit.getCustomer().intValue();
            element.setCustomerIcon(BitmapFactory.decodeResource(getResources(),
                    customer == 1 ? R.drawable.mts : customer == 2 ? R.drawable.beeline : R.drawable.nokia));
            element.setActive(status != 1 && status != 6);
            element.setDone(status == 6);
            element.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded before opening the details so other screens can read which visit
                    // the user chose.
                    selectedObject = siteVisit;
                    Intent intent = new Intent(getApplicationContext(), SiteVisitDetails.class);
                    intent.putExtra("siteVisit", siteVisit);
                    intent.putExtra("location", myLocation);
                    intent.putExtra("token", token);
                    startActivity(intent);
                }
            });
            visitsLayout.addView(element);

            // Sites without coordinates are listed but get no marker, and markers appear only once
            // the map is ready.
            if (map != null && site.getLatitude() != null && site.getLongitude() != null) {
                map.addMarker(new MarkerOptions()
                        .position(new LatLng(site.getLatitude().doubleValue(), site.getLongitude().doubleValue()))
                        .title(site.getNameRus()));
            }
        }
        // Engineers come from the set built by loadVisits, so their order is the set's iteration
        // order.
        for (final EmployeeRestEntity engineer : engineers) {
            ShortInfo info = new ShortInfo(this);
            info.setInfo1(engineer.getFullName());
            info.setInfo2(engineer.getPhoneNumber());
            info.setInfo3(engineer.getEmailAddress());
            info.setInfo4("");
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), EngineerActivity.class);
                    intent.putExtra("engineer", engineer);
                    startActivity(intent);
                }
            });
            engineersLayout.addView(info);
        }
        // The user's own position gets an untitled marker after the site markers.
        if (map != null && myLocation != null) {
            map.addMarker(new MarkerOptions().position(new LatLng(myLocation.getLatitude(), myLocation.getLongitude())));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_maps, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Class<?> screen;
        // Unknown items go to the superclass; every listed screen is opened with the token.
        switch (item.getItemId()) {
            case R.id.itemIncidents:
                screen = IncidentsActivity.class;
                break;
            case R.id.itemEvents:
                screen = EventsActivity.class;
                break;
            case R.id.itemSites:
                screen = SitesActivity.class;
                break;
            case R.id.itemCreateSiteVisit:
                screen = CreateSiteVisitActivity.class;
                break;
            case R.id.itemNotifications:
                screen = NotificationActivity.class;
                break;
            case R.id.itemWTR:
                screen = WTRActivity.class;
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(getApplicationContext(), screen);
        intent.putExtra("token", token);
        // Only the sites screen gets the position, as a LatLng rather than a Location, and null
        // before the first fix.
        if (screen == SitesActivity.class) {
            intent.putExtra("location", myLocation == null ? null
                    : new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
        }
        startActivity(intent);
        return true;
    }

    /**
     * Sends the queued requests to their url with the token header and answers those that the
     * backend accepted, which are then dropped from the queue.
     */
    class SendQueuedTask extends AsyncTask<ArrayList<ObjectToSend>, Void, ArrayList<ObjectToSend>> {
        @Override
        protected ArrayList<ObjectToSend> doInBackground(ArrayList<ObjectToSend>... queued) {
            // Runs off the main thread over the copy handed over in onResume.
            ArrayList<ObjectToSend> accepted = new ArrayList<>();
            for (ObjectToSend objectToSend : queued[0]) {
                try {
                    // Each request goes to its own stored url; an exception or any status other
                    // than "OK" keeps it queued for the next resume.
                    String answer = ObjectToSend.send(objectToSend.getUrl(), objectToSend, token.getToken());
                    if (new JSONObject(answer).getString("status").equalsIgnoreCase("OK")) {
                        accepted.add(objectToSend);
                    }
                } catch (Exception e) {
                    Log.d("MapsActivity", "Queued request not sent: " + e);
                }
            }
            return accepted;
        }

        @Override
        protected void onPostExecute(ArrayList<ObjectToSend> accepted) {
            // Back on the main thread; the copy holds the queue's own objects, so the accepted
            // ones leave the live queue while requests queued during sending stay.
            NotTransferredObjects.removeAll(accepted);
        }
    }
}
