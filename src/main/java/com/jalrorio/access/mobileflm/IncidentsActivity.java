/*
 * Shows incident lists for three tabs and lets the user filter them by status and by customer. A
 * background task fetches a gzip JSON list from the portal using the auth token and maps it to
 * incident entities. For the own-incidents query, it also writes the list with Java serialization
 * to a private file that serves as an offline cache. Every redraw goes through addPlannedItems,
 * which rebuilds the shared RL container from basicIncidents. It keeps only incidents whose status
 * id and whose customer id plus 100 are both in sortStatuses. getAllStatuses reads status names
 * and ids from a local SQLite dictionary into the two maps that the filter popups use, and most
 * state is static, so the task and popups rely on activity, authToken and RL being set first.
 */
package com.jalrorio.access.mobileflm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrorio.access.mobileflm.elements.PlannedItem;
import com.jalrorio.access.mobileflm.entities.BasicIncidentRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.fragments.PagerAdapterIncidents;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncidentsActivity extends AppCompatActivity {

    /**
     * Sent with every list request and passed on to IncidentActivity. It is restored from the
     * intent extras in onCreate and saved in onSaveInstanceState.
     */
    static MobileAuthTokenRestEntity authToken;
    Toolbar toolbar;
    public static ViewPager viewPager;
    public static String[] statuses;
    /**
     * Time shown in the offline toast. onCreate sets it from the cache file's modification time,
     * and each successful own-incidents fetch sets it to now.
     */
    static Date lastUpdate = new Date();
    public static ArrayList<IncidentRestEntity> basicIncidents = new ArrayList<>(); //полученное от сервера
    public static ArrayList<IncidentRestEntity> myIncidents = null; //сохраняемое на устройстве при полученном с сервера списке своих инцидентов
    /**
     * Query suffix appended to the list URL. The value "?q=myIncidents" turns on caching and the
     * offline fallback in onPostExecute.
     */
    public static String parameter;
    public static Activity activity;
    TabLayout tabLayout;
    /**
     * Container that every rendering path clears and refills: the spinner, error texts and
     * incident rows all go here. It must already hold a laid-out view before the task or
     * addPlannedItems runs.
     */
    public static volatile RelativeLayout RL;
    public static int option;
    /**
     * Built once per activity instance and cleared in onDestroy, so menu items and listeners are
     * created only on the first showPopup after that.
     */
    public static PopupMenu popup;
    public static PopupMenu customerPopup;
    static PagerAdapterIncidents pagerAdapter;
    static FragmentManager fragmentManager;
    Menu menu;
    /**
     * Status id to local name, in ascending id order, because the query sorts by id and
     * LinkedHashMap keeps insertion order. The filter popup lists its items in this order.
     */
    public static LinkedHashMap<Integer, String> MappedStatuses = new LinkedHashMap<>();
    /**
     * Reverse lookup from a popup item's title back to its status id.
     */
    public static LinkedHashMap<String, Integer> MappedStatusesIds = new LinkedHashMap<>();
    /**
     * Active filter holding status ids plus customer ids offset by 100, so customer 1 is stored as
     * 101. An incident is shown only when both of its entries are present.
     */
    public static HashSet<Integer> sortStatuses = new HashSet<>();


    public static final String databaseName = "dictionary.db";
    /**
     * Reopened on each getAllStatuses call.
     */
    public static SQLiteDatabase myDatabase;

    /**
     * Fetches the incident list for the current parameter. onPreExecute shows a spinner, and
     * doInBackground returns the raw JSON text, or null on any failure. onPostExecute then parses
     * it, handles token errors, caches own incidents and redraws.
     */
    public static class ParseTaskIncidents extends AsyncTask<Void, Void, String> {
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Defers to the platform default verifier, so host checks behave as they would
                // without this object.
                HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String host, SSLSession sess) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sess);
                    }
                };
                // Reset on the worker thread before the request. A failed fetch for a query
                // without a cache therefore leaves the list empty.
                basicIncidents = new ArrayList<>();
                Log.d("JSON", "Starting");
                // Tags socket traffic from this thread for the platform's network statistics.
                TrafficStats.setThreadStatsTag(0xf00d);
                URL url = new URL("https://portal.example/service-portal/android-rest/incident/list" + parameter);
                // This sets the process-wide system property, not a header of this request alone.
                System.setProperty("http.agent", "gzip");
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestProperty ("Accept-Encoding", "gzip");
                connection.setUseCaches (false);
                connection.setRequestMethod("GET");
                // The token goes in a request header named token.
                connection.setRequestProperty("token", authToken.getToken());
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hostnameVerifier);
                Log.d("JSON", "Starting2");
                connection.connect();
                System.out.println("Connected!");
                connection.getResponseCode();
                Log.d("JSON", String.valueOf(connection.getResponseCode()));
                InputStream inputStream = connection.getInputStream();
                // The body is always unwrapped as gzip. GZIPInputStream throws an IOException if
                // the data is not in gzip format, and that path returns null.
                inputStream = new GZIPInputStream(inputStream);
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // readLine drops line terminators, so the JSON text is rebuilt without newlines;
                // the parser does not need them.
                while ( (line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                resultJson = buffer.toString();
                Log.d("JSON", resultJson);
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                // Every failure returns null, which onPostExecute treats as no data.
                resultJson = null;
            }

            catch (IOException e) {
                e.printStackTrace();
                resultJson = null;
            }

            catch (Exception e) {
                Log.e("JSON", "Something went wrong!");
                resultJson = null;
                e.printStackTrace();
            }

            finally {
                connection.disconnect();
            }



            return resultJson;
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            ObjectInputStream streamIn;
            try {
                // A null result means the request failed. Only the own-incidents query has a
                // cache; any other query shows an error text and stops here.
                if (strJson == null) {
                    IncidentsActivity.RL.removeAllViews();
                    if (!parameter.equals("?q=myIncidents")) {
                        TextView t = new TextView(activity);
                        t.setText("Ошибка получения данных с сервера. Убедитесь, что интернет-соединение доступно, и повторите попытку.");
                        IncidentsActivity.RL.addView(t);
                        return;
                    } else {
                        // openFileInput throws FileNotFoundException when no cache has been
                        // written yet. That exception is an IOException, so it reaches the handler
                        // that shows the no-cached-data toast.
                        FileInputStream fis = MyApplication.getInstance().getApplicationContext().openFileInput("myIncidents.txt");
                        if (fis != null) {
                            streamIn = new ObjectInputStream(fis);
                            System.out.println(streamIn.toString());
                            // Reads back the list that the success branch below wrote, so
                            // IncidentRestEntity must stay serialization-compatible for older
                            // cache files to load.
                            myIncidents = (ArrayList<IncidentRestEntity>) streamIn.readObject();
                        }
                    }
                }
                // On the cache path, strJson is still null here. The NullPointerException handler
                // further down is the branch that swaps in myIncidents and redraws.
                ObjectMapper objectMapper = new ObjectMapper();
                JSONObject dataJsonObj = new JSONObject(strJson);
                Log.d("JSON", dataJsonObj.toString());
                // Replies carry a status field. When it is ERROR, the error field holds the
                // message.
                if (dataJsonObj.getString("status").toUpperCase().equals("ERROR")) // смотрим результат
                {
                    Log.d("JSON error", dataJsonObj.getString("error"));
                    // An expired or invalid token logs the user out. The stored token file is
                    // deleted, the login screen is started, and this activity and any open map
                    // screen are closed.
                    if (dataJsonObj.getString("error").contains("Token expired") || dataJsonObj.getString("error").contains("Invalid token")) {
                        File tokenFile = new File(MyApplication.getInstance().getApplicationContext().getFilesDir() + "/" + "token.txt");
                        tokenFile.delete();
                        Intent intent = new Intent(MyApplication.getInstance().getApplicationContext(), AuthenticationActivity.class);
                        intent .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        // The map screen's collections are static fields; they are reset along
                        // with finishing it so none of this session's data stays in them.
                        if (MapsActivity.instance != null) {
                            MapsActivity.instance.finish();
                            MapsActivity.siteVisits = new ArrayList<>();
                            MapsActivity.loadedObjects = new ArrayList<>();
                            MapsActivity.basicIncidents = new ArrayList<>();
                            MapsActivity.siteVisitsWithEventsIncidentsRestEntity = new ArrayList<>();
                            MapsActivity.engineers = new HashSet<>();
                            MapsActivity.myLocation = null;
                            MapsActivity.map.clear();
                            MapsActivity.selectedObject = null;
                        }
                        activity.finish();
                    } else {
                        // Any other server error is shown in place of the list.
                        IncidentsActivity.RL.removeAllViews();
                        TextView t = new TextView(activity);
                        t.setText(dataJsonObj.getString("error"));
                        IncidentsActivity.RL.addView(t);
                    }
                } else {
                    JSONArray result = dataJsonObj.getJSONArray("result");
                    Log.d("JSON", result.toString());
                    // Jackson maps the result array into entities. Arrays.asList returns a
                    // fixed-size list, so the next line copies it into a fresh ArrayList.
                    List<IncidentRestEntity> arrayList1 = Arrays.asList(objectMapper.readValue(result.toString(), IncidentRestEntity[].class));
                    basicIncidents = new ArrayList<IncidentRestEntity>(arrayList1);
                    for (BasicIncidentRestEntity i: basicIncidents) {
                        Log.d("Status" + i.getStatus().toString(), i.getStatus().toString());
                    }
                    Log.d("ArrayList", String.valueOf(basicIncidents.size()));
                    // This loop only logs. Nothing is removed here, so incidents with status 7
                    // stay in the list and are left to the filter.
                    for (Iterator<IncidentRestEntity> iterator = basicIncidents.iterator(); iterator.hasNext(); ) {
                        IncidentRestEntity basicIncidentRestEntity = iterator.next();
                        Log.d("Status" + basicIncidentRestEntity.getStatus().toString(), basicIncidentRestEntity.getStatus().toString());
                        if (basicIncidentRestEntity.getStatus().intValue() != 7) {
                            Log.d("Incident", basicIncidentRestEntity.getId().toString());
                        }
                    }
                    Log.d("ArrayList", String.valueOf(basicIncidents.size()));
                    if (parameter.equals("?q=myIncidents")) {
                        // A successful own-incidents fetch refreshes the timestamp and overwrites
                        // the cache file with the full list.
                        lastUpdate = new Date();
                        myIncidents = basicIncidents;
                        FileOutputStream fos = MyApplication.getInstance().getApplicationContext().openFileOutput("myIncidents.txt", Context.MODE_PRIVATE);
                        System.out.println(MyApplication.getInstance().getApplicationContext().getFilesDir());
                        ObjectOutputStream streamOut = new ObjectOutputStream(fos);
                        streamOut.writeObject(myIncidents);
                        streamOut.flush();
                    }
                    // The redraw runs for every successful response, whatever the parameter.
                    addPlannedItems();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();

                // Offline fallback. The cached list replaces the current one when it was loaded,
                // and the message states the cache time from lastUpdate.
                Toast.makeText(MyApplication.getInstance().getApplicationContext(), "Работа с кэшированными данными. Объекты актуальны по состоянию на " + lastUpdate.toString(), Toast.LENGTH_LONG).show();
                if (myIncidents != null) {
                    basicIncidents = myIncidents;
                }
                addPlannedItems();
            } catch (IOException e) {
                e.printStackTrace();
                // Reached when the cache file is missing or unreadable, or when writing it fails.
                Toast.makeText(MyApplication.getInstance().getApplicationContext(), "Отсутствуют кэшированные данные для отображения!", Toast.LENGTH_LONG).show();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute(){
            // The spinner goes away only when a later step clears RL, such as addPlannedItems or
            // the display of an error text.
            RelativeLayout.LayoutParams lp;
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            ProgressBar pb = new ProgressBar(MyApplication.getInstance().getApplicationContext());

            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            pb.setLayoutParams(lp);
            IncidentsActivity.RL.addView(pb);
            pb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears RL and adds one row per incident that passes the filter, stacking the rows top to
     * bottom in list order.
     */
    public static void addPlannedItems() {

        RL.removeAllViews();
        int previousId = 0;
        for (final IncidentRestEntity incident : basicIncidents) {
            // Both checks must pass. For example, an incident with status 3 and customer 2 is
            // shown only if sortStatuses holds both 3 and 102.
            if (sortStatuses.contains(incident.getStatus().intValue()) && sortStatuses.contains(incident.getCustomer().intValue() + 100)) {
                    PlannedItem task = new PlannedItem(MyApplication.getInstance().getApplicationContext());
                    task.setPlannedName(incident);
                    task.setPlannedDesc(incident);
                    // The icon is chosen by customer id 1, 2 or 3; any other id keeps the row's
                    // default icon.
                    if (incident.getCustomer().intValue() == 1) {
                        task.taskIconView.setImageDrawable(MyApplication.appContext.getResources().getDrawable(R.drawable.mts));
                    } else if (incident.getCustomer().intValue() == 2) {
                        task.taskIconView.setImageDrawable(MyApplication.appContext.getResources().getDrawable(R.drawable.beeline));
                    } else if (incident.getCustomer().intValue() == 3) {
                        task.taskIconView.setImageDrawable(MyApplication.appContext.getResources().getDrawable(R.drawable.nokia));
                    }
                    // Statuses 7 and 9, the ones dropped from the default filter, are drawn as
                    // done.
                    if (incident.getStatus().intValue() == 7 || incident.getStatus().intValue() == 9) {
                        task.setTaskDone(true);
                    }

                    task.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MyApplication.getInstance().getApplicationContext(), IncidentActivity.class);
                            // The clicked incident and the token travel to the detail screen as
                            // extras.
                            intent.putExtra("incident", incident);
                            intent.putExtra("token", authToken);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    });

                    RelativeLayout.LayoutParams lp;
                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The view id is the incident id, so the next row can anchor BELOW it.
                    task.setId(incident.getId().intValue());
                    DisplayMetrics metrics = MyApplication.getInstance().getResources().getDisplayMetrics();
                    float fpixels = metrics.density;
                    // The cast binds before the multiplication, so density is truncated first. At
                    // density 2.75, the side padding is 2 * 16 = 32 px and the vertical padding is
                    // 2 * 10 = 20 px.
                    int pixels = (int) fpixels * 16;
                    task.findViewById(R.id.plannedLayout).setPadding(pixels, (int) fpixels * 10, 0, (int) fpixels * 10);
                    task.setPlannedSite(incident.getMainSite());
                    // Items form a vertical chain. The first aligns to the top and each later one
                    // sits below the previous incident's view. previousId == 0 means no item has been
                    // placed yet.
                    if(previousId !=0)
                        lp.addRule(RelativeLayout.BELOW, previousId);
                    else
                        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    task.setLayoutParams(lp);
                    RL.addView(task);
                    previousId = incident.getId().intValue();
                }

        }

    }

    /**
     * Refills both status maps and returns the status names in ascending id order, or an empty
     * array when the table has no rows. With flag 0 it only reads. Any other flag also seeds an
     * empty sortStatuses with every status id and with customers 101 to 103.
     */
    public static String[] getAllStatuses(int flag){
        myDatabase = MyApplication.get().openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
        Cursor myCursor = myDatabase.rawQuery("SELECT distinct incidentstatuses_nsnNameLocal, incidentstatuses_id from IncidentStatuses order by incidentstatuses_id asc;", null);
        System.out.println("getAllStatuses: " + myCursor.getCount());

        // Both maps are rebuilt on each call, so they mirror the table's current rows.
        MappedStatuses.clear();
        MappedStatusesIds.clear();

        if(myCursor.getCount() > 0) {
            String[] statuses = new String[myCursor.getCount()];
            int i = 0;
            while (myCursor.moveToNext()) {
                statuses[i] = myCursor.getString(0);
                System.out.println(statuses[i]);
                i++;
                // Column 1 is parsed from a string here and read as an int on the next line; both
                // give the same id for numeric values.
                MappedStatuses.put(Integer.valueOf(myCursor.getString(1)), myCursor.getString(0));
                MappedStatusesIds.put(myCursor.getString(0),myCursor.getInt(1));
            }
            if (flag == 0) return statuses;
            else if (sortStatuses == null || sortStatuses.size() == 0)  {
                for (Map.Entry<Integer, String> entry : MappedStatuses.entrySet()){
                    sortStatuses.add(entry.getKey());
                }
                sortStatuses.add(101);
                sortStatuses.add(102);
                sortStatuses.add(103);

            // closed statuses are filtered out by default
            if (flag == 1 || flag == 2) {
                sortStatuses.remove(7);
                sortStatuses.remove(9);
            }
            }
            myDatabase.close();
            return statuses;
        }
        myDatabase.close();
        return new String[] {};
    }

    /**
     * On the first call, builds one checkable item per status plus a customer entry; later calls
     * reuse the same menu and only show it.
     */
    public static void showPopup(View view) {
        if (popup == null) {
            popup = new PopupMenu(activity, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_events, popup.getMenu());
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    // On dismiss, the filter is saved to one file per tab and the list is redrawn.
                    // Tabs 0, 1 and 2 map to the group, own and own-closed filter files.
                    FileOutputStream fos = null;
                    try {
                        if (viewPager.getCurrentItem() == 0) {
                            fos = MyApplication.get().getApplicationContext().openFileOutput("incidentsFilter_myGroup.txt", Context.MODE_PRIVATE);
                        }
                        else if (viewPager.getCurrentItem() == 1) {
                            fos = MyApplication.get().getApplicationContext().openFileOutput("incidentsFilter_my.txt", Context.MODE_PRIVATE);
                        } else if (viewPager.getCurrentItem() == 2) {
                            fos = MyApplication.get().getApplicationContext().openFileOutput("incidentsFilter_myClosed.txt", Context.MODE_PRIVATE);
                        }
                        ObjectOutputStream streamOut = new ObjectOutputStream(fos);
                        streamOut.writeObject(sortStatuses);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(MyApplication.get().getApplicationContext(), "Нехватка места на устройстве хранения!", Toast.LENGTH_LONG).show();
                    }
                    addPlannedItems();

                }
            });
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // Flips the item's check and mirrors it into sortStatuses, looking the id up
                    // by the item's title.
                    item.setChecked(!item.isChecked());
                    if (item.isChecked()) {
                        sortStatuses.add(MappedStatusesIds.get(item.getTitle()));//record the element
                    } else {
                        sortStatuses.remove(MappedStatusesIds.get(item.getTitle()));//remove the record of element
                    }
                    // The customer entry opens the customer popup, anchored at the toolbar's
                    // filter item with id 44444.
                    if (item.getTitle().equals("Заказчик...")) {
                        showPopupCustomer(activity.findViewById(44444));
                    }

                    // Returning false from both the expand and collapse listeners vetoes those
                    // actions for this item.
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                    item.setActionView(new View(MyApplication.getInstance().getApplicationContext()));
                    item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return false;
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            return false;
                        }
                    });
                    return false;
                }

            });
            int i = 0;
            for (Map.Entry<Integer, String> entry : MappedStatuses.entrySet()) {
                Integer statusId = entry.getKey();
                String statusName = entry.getValue();
                // Item ids are the status id plus 55555, the same offset the customer popup uses
                // for its keys.
                MenuItem menuItem =  popup.getMenu().add(0, statusId + 55555, 0, statusName).setCheckable(true).setEnabled(true).setTitle(statusName);
                if (sortStatuses != null && !sortStatuses.equals(new HashSet<Integer>())) {
                    if (sortStatuses.contains(statusId)) {
                        // getItem(i) returns the item just added, because items share one order
                        // value and are added in sequence, with i counting them.
                        menuItem = popup.getMenu().getItem(i);
                        menuItem.setChecked(true);
                    }
                }
                else {
                    // An empty filter shows every status as checked.
                    menuItem = popup.getMenu().getItem(i);
                    menuItem.setChecked(true);
                }
                i++;

            }

            popup.getMenu().add(1, 1, 0, "Заказчик...");
            // Checkboxes in group 0 are non-exclusive, so several statuses can be on at once.
            popup.getMenu().setGroupCheckable(0, true, false);

        }
        popup.show();
    }

    /**
     * Item ids 55656 to 55658 minus 55555 give the filter keys 101 to 103, which match customer
     * ids 1 to 3 plus 100.
     */
    public static void showPopupCustomer(View view) {
        if (customerPopup == null) {
            customerPopup = new PopupMenu(activity, view);
            customerPopup.getMenu().add(0, 55656, 0, "Альфа-Телеком").setCheckable(true).setEnabled(true).setChecked(true);
            customerPopup.getMenu().add(0, 55657, 0, "Бета-Связь").setCheckable(true).setEnabled(true).setChecked(true);
            customerPopup.getMenu().add(0, 55658, 0, "Гамма").setCheckable(true).setEnabled(true).setChecked(true);

            // Checked states are taken from sortStatuses only when the popup is first built; after
            // that, the click listener keeps them in step.
            if (!sortStatuses.contains(101)) customerPopup.getMenu().getItem(0).setChecked(false);
            if (!sortStatuses.contains(102)) customerPopup.getMenu().getItem(1).setChecked(false);
            if (!sortStatuses.contains(103)) customerPopup.getMenu().getItem(2).setChecked(false);


        }
        // The listener is reattached on every call, replacing the previous one.
        customerPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                item.setChecked(!item.isChecked());
                if (item.isChecked()) {
                    // For example, checking item 55657 adds 102 to the filter, which lets customer
                    // 2's incidents through.
                    sortStatuses.add(item.getItemId()-55555);//record the element
                } else {
                    sortStatuses.remove(item.getItemId()-55555);//remove the record of element
                }
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                item.setActionView(new View(MyApplication.getInstance().getApplicationContext()));
                item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return false;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return false;
                    }
                });
                return false;
            }

        });
        customerPopup.show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incidents);
        activity = this;
        // The intent extra is read unconditionally on the next line, so it wins over the saved
        // value.
        if (savedInstanceState != null) authToken = (MobileAuthTokenRestEntity) savedInstanceState.getSerializable("token");
        authToken = (MobileAuthTokenRestEntity) getIntent().getExtras().get("token");

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // Flag 0 fills the status maps that the popups read, without touching sortStatuses.
        statuses = getAllStatuses(0);

        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorTitle));
        getSupportActionBar().setTitle("Инциденты");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Whenever the options menu becomes hidden, it is opened again.
        getSupportActionBar().addOnMenuVisibilityListener(new ActionBar.OnMenuVisibilityListener() {
            @Override
            public void onMenuVisibilityChanged(boolean isVisible) {
                if (isVisible == false)
                    getSupportActionBar().openOptionsMenu();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IncidentsActivity.this.onBackPressed();
            }
        });

        // the own-incidents cache is as old as its file
        lastUpdate = new Date(new File(getFilesDir(), "myIncidents.txt").lastModified());

        tabLayout = (TabLayout) findViewById(R.id.tabs1);
        tabLayout.addTab(tabLayout.newTab().setText("Инциденты группы"));
        tabLayout.addTab(tabLayout.newTab().setText("Мои инциденты"));
        tabLayout.addTab(tabLayout.newTab().setText("Мои закрытые инциденты"));

        viewPager = (ViewPager) findViewById(R.id.viewpager1);

        tabLayout.setTabTextColors(getResources().getColor(R.color.colorPrimary), getResources().getColor(R.color.colorAccent));

        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new PagerAdapterIncidents(fragmentManager);
        // A limit of 3 keeps every tab page alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        viewPager.setCurrentItem(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_events, menu);
        // Id 44444 is what findViewById uses to anchor both filter popups to this action item.
        MenuItem filterMenuItem = menu.add(0, 44444, 0, "Фильтр").setEnabled(true);
        filterMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        SpannableString s = new SpannableString("Фильтр");
        s.setSpan(new ForegroundColorSpan(IncidentsActivity.this.getResources().getColor(R.color.colorPrimary)), 0, s.length(), 0);
        filterMenuItem.setTitle(s);
        this.menu = menu;
        return super.onCreateOptionsMenu(this.menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static popups makes the next activity instance build fresh ones tied to
        // itself, not to the destroyed activity.
        popup = null;
        customerPopup = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, not only the filter, toggles its check and opens the status popup.
        item.setChecked(!item.isChecked());
        showPopup(findViewById(44444));
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The saved token is read back in onCreate.
        outState.putSerializable("token", authToken);
        super.onSaveInstanceState(outState);
    }

}
