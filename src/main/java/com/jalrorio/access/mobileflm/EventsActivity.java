/*
 * Shows the user's field events in a three-tab pager, downloads them from a REST endpoint and
 * filters them through popup menus. ParseTaskEvents fetches a gzip JSON list on a background
 * thread and fills the shared static basicEvents set, and addPlannedItems then redraws the RL
 * container from it. When the own-active-events request fails, a serialized copy in myEvents.txt
 * takes its place. Filter state lives in the static sortStatuses and filterWorkgroups sets:
 * getAllStatuses seeds them from the local SQLite dictionary, and the status, customer, task-class
 * and workgroup popups edit them. onCreate must run first, because it sets activity and authToken,
 * which the static methods and the task read.
 */
package com.jalrorio.access.mobileflm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrorio.access.mobileflm.elements.PlannedItem;
import com.jalrorio.access.mobileflm.entities.EventRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.fragments.PagerAdapter;

import java.io.BufferedReader;
import java.io.File;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is static and therefore outlives each instance. onDestroy resets only the four
 * popups, so filters, events and the token carry over to the next EventsActivity.
 */
public class EventsActivity extends AppCompatActivity {

    /**
     * Контейнер списка задач
     */
    public static volatile RelativeLayout RL;
    /**
     * Текущая активити
     */
    public static Activity activity;

    /**
     * Имя БД
     */
    public final static String databaseName = "dictionary.db";

    /**
     * Вкладки фрагментов
     */
    static TabLayout tabLayout;
    /**
     * Refesh-контрол
     */
    public static SwipeRefreshLayout swipeRefreshLayout;
    /**
     * SQLite база для словарей
     */
    public static SQLiteDatabase myDatabase;
    /**
     * Токен доступа
     */
    static MobileAuthTokenRestEntity authToken;
    public static int option;
    /**
     * Query suffix that ParseTaskEvents appends verbatim to the event list URL. A value containing
     * "?q=myActiveEvents" turns on caching to myEvents.txt and the cache fallback on failure.
     */
    public static String parameter;
    /**
     * Age of the own-events data, shown in the cached-data toast. onCreate takes it from the
     * modification time of myEvents.txt, which is 0 (the 1970 epoch) when that file does not
     * exist. Each successful myActiveEvents fetch sets it to the current time.
     */
    static Date lastRefreshDate;

    static FragmentManager fragmentManager;
    static PagerAdapter pagerAdapter;
    public static ViewPager viewPager;
    /**
     * Local names of all event statuses, in cursor order, filled by getAllStatuses(0) in onCreate.
     */
    static public String[] statuses;

    /**
     * The four popups are built lazily on first use and kept until onDestroy, so their check marks
     * are taken from the filter sets only once per activity.
     */
    public static PopupMenu popup;
    public static PopupMenu customerPopup;
    public static PopupMenu popupEventTaskClasses;
    public static PopupMenu popupEmployeeWorkgroups;

    /**
     * Last own-active-events list, either just fetched or read back from myEvents.txt. It is the
     * fallback source for basicEvents whenever a fetch cannot be shown.
     */
    public static HashSet<EventRestEntity> myEvents = new HashSet<>();
    /**
     * Events of the current fetch. Each fetch replaces this set rather than merging into it, and
     * addPlannedItems draws only the members that pass every filter.
     */
    public static HashSet<EventRestEntity> basicEvents = new HashSet<>();
    /**
     * Status id to local name. The main filter popup is built from it.
     */
    public static HashMap<Integer, String> MappedStatuses = new HashMap<>();
    /**
     * Local name to status id. It turns a clicked status title back into a filter key.
     */
    public static HashMap<String, Integer> MappedStatusesIds = new HashMap<>();
    /**
     * Holds three kinds of allowed keys in one set: status ids as they are, customer ids plus 100,
     * and task-class ids plus 200. For example, an event with status 3, customer 2 and task class
     * 1 is shown only if 3, 102 and 201 are all present.
     */
    public static HashSet<Integer> sortStatuses = new HashSet<>();
    /**
     * Executor group ids that may be shown. An empty set hides every event, whatever sortStatuses
     * holds.
     */
    public static HashSet<Integer> filterWorkgroups = new HashSet<>();

    Toolbar toolbar;
    Menu menu;

    /**
     * Workgroup name to id for the current employee, as last loaded for the workgroup popup.
     */
    static HashMap<String, Integer> employeeWorkgroups = new HashMap<>();

    /**
     * Rebuilds the list from scratch. RL is emptied, then each event that passes all four filter
     * checks becomes a PlannedItem stacked below the previous row. Rows follow the HashSet's
     * iteration order, not any sort. It touches views, so it must run on the UI thread.
     */
    public static void addPlannedItems() {

        // Для каждого события ...
        RL.removeAllViews();

        // Zero means no row has been placed yet, so the next row is pinned to the top of the
        // container.
        int previousID = 0; // id предыдущей вью
        for (final EventRestEntity event : basicEvents) {

            // ... фильтр по статусам, заказчикам, типам задач и группам исполнителей
            if (sortStatuses.contains(event.getStatus().intValue())
                    && sortStatuses.contains(event.getCustomer().intValue() + 100)
                    && sortStatuses.contains(event.getTaskClass().intValue() + 200)
                    && filterWorkgroups.contains(event.getExecutorGroup().intValue())
                    ) {
                // ... то парсим и выводим в список
                PlannedItem planned = new PlannedItem(MyApplication.getInstance().getApplicationContext());

                planned.setPlannedName(event);
                planned.setPlannedDesc(event);

                // Выводим иконки заказчиков
                if (event.getCustomer().intValue() == 1) {
                    // Customers 1, 2 and 3 each get their own drawable. Any other customer keeps
                    // the item's default icon.
                    planned.taskIconView
                            .setImageDrawable(MyApplication.appContext.getResources().getDrawable(R.drawable.mts));
                } else if (event.getCustomer().intValue() == 2) {
                    planned.taskIconView
                            .setImageDrawable(MyApplication.appContext.getResources().getDrawable(R.drawable.beeline));
                } else if (event.getCustomer().intValue() == 3) {
                    planned.taskIconView
                            .setImageDrawable(MyApplication.appContext.getResources().getDrawable(R.drawable.nokia));
                }

                // Отмечаем задачу, если она завершена
                if (event.getStatus().intValue() == 4 || event.getStatus().intValue() == 5) planned.setTaskDone(true);

                // Добавляем слушатель, который после нажатия на кнопку вызовет активити с
                // подробной информацией о задаче
                planned.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each listener captures the event of its own loop pass, so a click opens
                        // EventActivity for that row, with the token passed along under "token".
                        Intent eventInfo = new Intent(MyApplication.getInstance().getApplicationContext(),
                                EventActivity.class);
                        eventInfo.putExtra("event", event);
                        eventInfo.putExtra("token", authToken);
                        // Starting from the static activity rather than the application context
                        // keeps the new screen in this task without FLAG_ACTIVITY_NEW_TASK.
                        activity.startActivity(eventInfo);
                    }
                });

                // Добавляем вью в список
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The event id also serves as the view id that the next row names in its BELOW
                // rule. The chain therefore relies on event ids being distinct and nonzero.
                planned.setId(event.getId().intValue());
                planned.setPlannedSite(event.getMainObject());

                // Добавляем паддинг
                DisplayMetrics dm = MyApplication.getInstance().getResources().getDisplayMetrics();
                // The (int) cast applies to density before the multiplication. On a 2.75 density
                // screen this gives 2*16 = 32 px on the left and 2*10 = 20 px at the top and
                // bottom.
                View layout = planned.findViewById(R.id.plannedLayout);
                layout.setPadding(
                        (int) dm.density * 16,
                        (int) dm.density * 10,
                        0,
                        (int) dm.density * 10
                );

                // В зависимости от того, данная часть списка или дальнейшая его заполнение,
                // задаем параметры для
                // правильной привязки View элементов друг к другу
                if (previousID != 0) {
                    params.addRule(RelativeLayout.BELOW, previousID);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }

                planned.setLayoutParams(params);
                RL.addView(planned);

                // Updated only for rows actually added, so a filtered-out event never breaks the
                // BELOW chain.
                previousID = event.getId().intValue();
            }

        }

    }

    /**
     * Reads every status from the EventStatuses table, refills both status maps and returns the
     * local names. Mode 0 stops once the maps are filled. Other modes also seed sortStatuses when
     * it is empty, and modes 1 and 2 then remove statuses 4, 5 and 8. An empty table returns an
     * empty array and leaves both maps empty.
     */
    public static String[] getAllStatuses(final int mode) {

        myDatabase = MyApplication.get().openOrCreateDatabase(databaseName, MODE_PRIVATE, null);

        Cursor cursor = myDatabase.rawQuery(
                "SELECT distinct eventstatuses_NameLocal, eventstatuses_id from EventStatuses ;", null);
        System.out.println("getAllStatuses: " + cursor.getCount());
        // Both maps are cleared before refilling, so a status that is gone from the table does not
        // stay in the filter menu.
        MappedStatuses.clear();
        MappedStatusesIds.clear();

        if (cursor.getCount() > 0) {
            String[] allStatuses = new String[cursor.getCount()];

            int i = 0;
            // The cursor starts before the first row, so moveToNext both advances it and ends the
            // loop after the last row.
            while (cursor.moveToNext()) {
                allStatuses[i] = cursor.getString(0);
                System.out.println(allStatuses[i]);
                i++;

                // Сохраняем все значения в словарь
                MappedStatuses.put(Integer.valueOf(cursor.getString(1)), cursor.getString(0));
                // Two statuses with the same local name collapse into one entry here, keeping the
                // id of the later row.
                MappedStatusesIds.put(cursor.getString(0), cursor.getInt(1));
            }
            if (mode == 0)
                return allStatuses;

            // Seeding happens only while no filter exists yet, so a filter the user already edited
            // survives later calls. The seed allows every status id, customers 1 to 3 (keys 101 to
            // 103), task classes 1 to 3 (201 to 203) and every workgroup of the user.
            if (sortStatuses == null || sortStatuses.size() == 0) {
                for (Map.Entry<Integer, String> entry : MappedStatuses.entrySet()) {
                    sortStatuses.add(entry.getKey());
                }

                sortStatuses.add(101);
                sortStatuses.add(102);
                sortStatuses.add(103);
                sortStatuses.add(201);
                sortStatuses.add(202);
                sortStatuses.add(203);
                filterWorkgroups.addAll(getAllWorkgroupsOfEmployee().values());
            }

            // Убираем завершенные статусы для списка активных событий
            if (mode == 1 || mode == 2) {
                // Runs on each mode 1 or 2 call, even when seeding was skipped, so statuses 4, 5
                // and 8 are removed from the filter again every time.
                sortStatuses.remove(4);
                sortStatuses.remove(5);
                sortStatuses.remove(8);
            }

            myDatabase.close();
            return allStatuses;
        }
        myDatabase.close();
        return new String[0];
    }

    /**
     * Возвращает коллекцию рабочих групп,
     * в которые входит пользователь
     */
    public static HashMap<String, Integer> getAllWorkgroupsOfEmployee() {

        // The query embeds the employee id taken from authToken, so authToken must already be set
        // by onCreate.
        myDatabase = MyApplication.get().openOrCreateDatabase(databaseName, MODE_PRIVATE, null);

        // Joins employees to workgroups through Employees2Workgroups and keeps only the rows of
        // the current employee.
        Cursor cursor = myDatabase
                .rawQuery("select w.workgroup_id, workgroup_nameLocal from employees e " + "join Employees2Workgroups e2w on e.employee_id = e2w.employee_id " + "join Workgroups w on w.workgroup_id = e2w.workgroup_id " + "where e.employee_id = " + authToken.getUser().getEmployee().getEmployeeId().intValue() + ";", null);
        System.out.println("Размер: " + cursor.getCount());

        // Keyed by name, so two workgroups with the same local name keep only the id read last.
        HashMap<String, Integer> result = new HashMap<>();

        // The count check only skips the loop. An employee with no workgroups gets an empty map,
        // which leaves filterWorkgroups empty when seeding.
        if (cursor.getCount() > 0)
            while (cursor.moveToNext())
                result.put(cursor.getString(1), cursor.getInt(0));

        myDatabase.close();
        return result;
    }

    /**
     * The menu is built once and kept in customerPopup. Check marks are taken from sortStatuses only when
     * it is built, and later clicks keep both in step.
     */
    public static void showPopupCustomer(View v) {
        if (customerPopup == null) {
            customerPopup = new PopupMenu(activity, v);

            // Item ids are chosen so that the id minus 55555 gives the filter key: 55656 gives 101
            // for customer 1, 55657 gives 102, and 55658 gives 103.
            customerPopup.getMenu().add(Menu.NONE, 55656, 0, "Альфател")
                    .setCheckable(true)
                    .setEnabled(true)
                    .setChecked(true);

            customerPopup.getMenu().add(Menu.NONE, 55657, 0, "Бетаком")
                    .setCheckable(true)
                    .setEnabled(true)
                    .setChecked(true);

            customerPopup.getMenu().add(Menu.NONE, 55658, 0, "Gammanet")
                    .setCheckable(true)
                    .setEnabled(true)
                    .setChecked(true);

            // getItem indexes follow insertion order here, so item 0 is customer 1, item 1 is
            // customer 2 and item 2 is customer 3.
            if (!sortStatuses.contains(101)) customerPopup.getMenu().getItem(0).setChecked(false);
            if (!sortStatuses.contains(102)) customerPopup.getMenu().getItem(1).setChecked(false);
            if (!sortStatuses.contains(103)) customerPopup.getMenu().getItem(2).setChecked(false);
        }

        // The listener is set again on every call, replacing the previous one with the same
        // behaviour.
        customerPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // The check mark is flipped by hand, because checkable menu items do not toggle
                // themselves. The filter key then follows the new state.
                item.setChecked(!item.isChecked());

                if (item.isChecked())
                    sortStatuses.add(item.getItemId() - 55555);
                else
                    sortStatuses.remove(item.getItemId() - 55555);

                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                item.setActionView(new View(MyApplication.getInstance().getApplicationContext()));
                // Returning false from both callbacks tells the menu item to suppress both
                // expanding and collapsing its action view.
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

                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });

        customerPopup.show();
    }

    /**
     * Works the same way as showPopupCustomer, but for task classes. Ids 55756 to 55758 minus
     * 55555 give keys 201 to 203, which are the task-class keys that addPlannedItems checks.
     */
    public static void showPopupEventTaskClasses(View v) {
        if (popupEventTaskClasses == null) {
            popupEventTaskClasses = new PopupMenu(activity, v);

            popupEventTaskClasses.getMenu().add(Menu.NONE, 55756, 0, "АВР")
                    .setCheckable(true)
                    .setEnabled(true)
                    .setChecked(true);

            popupEventTaskClasses.getMenu().add(Menu.NONE, 55757, 0, "Плановая")
                    .setCheckable(true)
                    .setEnabled(true)
                    .setChecked(true);

            popupEventTaskClasses.getMenu().add(Menu.NONE, 55758, 0, "ТО")
                    .setCheckable(true)
                    .setEnabled(true)
                    .setChecked(true);

            if (!sortStatuses.contains(201)) popupEventTaskClasses.getMenu().getItem(0).setChecked(false);
            if (!sortStatuses.contains(202)) popupEventTaskClasses.getMenu().getItem(1).setChecked(false);
            if (!sortStatuses.contains(203)) popupEventTaskClasses.getMenu().getItem(2).setChecked(false);
        }

        popupEventTaskClasses.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                item.setChecked(!item.isChecked());

                if (item.isChecked())
                    sortStatuses.add(item.getItemId() - 55555);
                else
                    sortStatuses.remove(item.getItemId() - 55555);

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

        popupEventTaskClasses.show();
    }

    @Override
    public void onBackPressed() {

        // Finishes the activity directly. The toolbar's navigation arrow is routed here too.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        // activity and authToken must be set before getAllStatuses, the popups or ParseTaskEvents
        // read them. getExtras() must not be null, so the caller has to supply the token under
        // "token".
        activity = EventsActivity.this;
        authToken = (MobileAuthTokenRestEntity) getIntent().getExtras().get("token");

        toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // Mode 0 only loads the names and the two status maps that showPopup later turns into menu
        // items. It neither seeds nor prunes sortStatuses.
        statuses = getAllStatuses(0);

        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorTitle));
        getSupportActionBar().setTitle("Задачи");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().addOnMenuVisibilityListener(new ActionBar.OnMenuVisibilityListener() {
            @Override
            public void onMenuVisibilityChanged(boolean isVisible) {
                if (!isVisible)
                    getSupportActionBar().openOptionsMenu();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // the own-events cache is as old as its file
        lastRefreshDate = new Date(new File(getFilesDir(), "myEvents.txt").lastModified());

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab indexes 0, 1 and 2 match the page numbers that the filter-saving code in showPopup
        // uses to pick its files.
        tabLayout.addTab(tabLayout.newTab().setText("Задачи группы"));
        tabLayout.addTab(tabLayout.newTab().setText("Мои задачи"));
        tabLayout.addTab(tabLayout.newTab().setText("Мои закрытые задачи"));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Swipe-to-refresh stays disabled while a page drag or settle is in progress, and
                // is enabled again once the pager is idle.
                toggleRefreshing(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
        tabLayout.setTabTextColors(getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorAccent));

        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new PagerAdapter(fragmentManager);
        // With three tabs, a limit of 3 keeps every page alive.
        viewPager.setOffscreenPageLimit(3); // maximum number of pages kept to either
        // side of the current page in view
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_events, menu);

        // Id 44444 is also how onOptionsItemSelected and the popups look up the anchor view for
        // their menus.
        MenuItem filterMenuItem = menu.add(Menu.NONE, 44444, 0, "Фильтр").setEnabled(true);
        filterMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        SpannableString s = new SpannableString("Фильтр");
        // The span covers the whole title, from 0 to its length, so the entire label takes
        // colorPrimary.
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, s.length(), 0);
        filterMenuItem.setTitle(s);

        this.menu = menu;
        return super.onCreateOptionsMenu(this.menu);
    }

    /**
     * The filter popups are dropped so that they are rebuilt with the next activity.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Each popup is anchored to a view of this activity, so clearing them makes the next
        // activity build new ones on its own views.
        popup = null;
        customerPopup = null;
        popupEventTaskClasses = null;
        popupEmployeeWorkgroups = null;
    }

    // MARK: - Filter

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any selected item opens the filter popup, not only the filter action.
        item.setChecked(!item.isChecked());
        showPopup(findViewById(44444));
        return false;
    }

    /**
     * Показать фильтр событий по статусам
     */
    public void showPopup(View v) {

        // Built once per activity. Check marks come from sortStatuses only at build time, and
        // afterwards clicks keep the marks and the set in step.
        if (popup == null) {
            popup = new PopupMenu(activity, v);
            // The menu_events resource is inflated into the popup first, and the status items are
            // added after it.
            popup.getMenuInflater().inflate(R.menu.menu_events, popup.getMenu());

            // On every close, both filter sets are saved for the current tab and the list is
            // redrawn with the new filter.
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

                @Override
                public void onDismiss(PopupMenu menu) {

                    try {
                        FileOutputStream fos = null;
                        FileOutputStream fosWorkgroups = null;
                        // Page 0 is the group tab, page 1 is my tasks and page 2 is my closed
                        // tasks, so each tab keeps its own pair of filter files.
                        if (viewPager.getCurrentItem() == 0) {
                            fos = MyApplication.get().getApplicationContext()
                                    .openFileOutput("eventsFilter_myGroup.txt", MODE_PRIVATE);
                            fosWorkgroups = MyApplication.get().getApplicationContext()
                                    .openFileOutput("eventsFilterWorkgroups_myGroup.txt", MODE_PRIVATE);

                        } else if (viewPager.getCurrentItem() == 1) {
                            fos = MyApplication.get().getApplicationContext()
                                    .openFileOutput("eventsFilter_my.txt", MODE_PRIVATE);
                            fosWorkgroups = MyApplication.get().getApplicationContext()
                                    .openFileOutput("eventsFilterWorkgroups_my.txt", MODE_PRIVATE);

                        } else if (viewPager.getCurrentItem() == 2) {
                            fos = MyApplication.get().getApplicationContext()
                                    .openFileOutput("eventsFilter_myClosed.txt", MODE_PRIVATE);
                            fosWorkgroups = MyApplication.get().getApplicationContext()
                                    .openFileOutput("eventsFilterWorkgroups_myClosed.txt", MODE_PRIVATE);

                        }
                        // openFileOutput with MODE_PRIVATE truncates the file, so each close
                        // rewrites the whole serialized set rather than appending to it.
                        ObjectOutputStream os = new ObjectOutputStream(fos);
                        os.writeObject(sortStatuses);
                        os.close();
                        fos.close();

                        ObjectOutputStream osWorkgroups = new ObjectOutputStream(fosWorkgroups);
                        osWorkgroups.writeObject(filterWorkgroups);
                        osWorkgroups.close();
                        fosWorkgroups.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Redraws even if saving failed, so the visible list always matches the
                    // in-memory filter.
                    addPlannedItems();
                }
            });
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @SuppressLint("InlinedApi")
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Status items are matched by title through MappedStatusesIds, not by their
                    // ids offset by 55555, so status titles must be unique.
                    item.setChecked(!item.isChecked());
                    if (item.isChecked())
                        sortStatuses.add(MappedStatusesIds.get(item.getTitle()));
                    else
                        sortStatuses.remove(MappedStatusesIds.get(item.getTitle()));

                    // The three sub-menu entries are recognised by their titles only. Their item
                    // ids play no part in this dispatch.
                    if (item.getTitle().equals("Заказчик...")) {
                        // Sub-popups are anchored on the filter action view, looked up through the
                        // static activity.
                        showPopupCustomer(activity.findViewById(44444));
                    }

                    if (item.getTitle().equals("Тип задачи...")) {
                        showPopupEventTaskClasses(activity.findViewById(44444));
                    }

                    if (item.getTitle().equals("Группа исполнителя...")) {
                        showPopupEmployeeWorkgroups(activity.findViewById(44444));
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
            int i = 0;

            for (Map.Entry<Integer, String> entry : MappedStatuses.entrySet()) {
                Integer key = entry.getKey();
                String value = entry.getValue();

                // Each status item gets the status id plus 55555 as its item id. Items appear in
                // MappedStatuses' HashMap order.
                popup.getMenu().add(Menu.NONE, key + 55555, 0, value).setCheckable(true)
                        .setEnabled(true).setTitle(value);

                // An empty sortStatuses shows every status checked. Otherwise only the statuses
                // present in the filter are checked.
                if ((sortStatuses != null) && !sortStatuses.equals(new HashSet<>())) {
                    if (sortStatuses.contains(key))
                        popup.getMenu().getItem(i).setChecked(true);
                } else
                    popup.getMenu().getItem(i).setChecked(true);

                i++;
            }
            // Group 1 keeps these three entries out of the checkable group set below.
            popup.getMenu().add(1, 1, 0, "Заказчик...");
            popup.getMenu().add(1, 2, 0, "Тип задачи...");
            popup.getMenu().add(1, 2, 0, "Группа исполнителя...");

            // Menu.NONE is 0, so this makes the group-0 status items checkable without
            // exclusivity, which lets several be checked at once.
            popup.getMenu().setGroupCheckable(0, true, false);
        }
        popup.show();
    }

    /**
     * Lists only the workgroups the user belongs to. Each item id is the workgroup id plus 66666,
     * so workgroup 12 gets 66678, and a click subtracts 66666 again to update filterWorkgroups.
     */
    public void showPopupEmployeeWorkgroups(View v) {
        if (popupEmployeeWorkgroups == null) {
            popupEmployeeWorkgroups = new PopupMenu(activity, v);

            // Also refreshes the static employeeWorkgroups map, re-read from SQLite each time the
            // popup is first built.
            employeeWorkgroups = getAllWorkgroupsOfEmployee();
            int i = 0;
            for (Map.Entry<String, Integer> entry : employeeWorkgroups.entrySet()) {
                popupEmployeeWorkgroups.getMenu()
                        .add(Menu.NONE, entry.getValue() + 66666, 0, entry.getKey())
                        .setCheckable(true)
                        .setEnabled(true)
                        .setChecked(true);

                // Items start checked and are unchecked only for workgroups missing from
                // filterWorkgroups.
                if (!filterWorkgroups.contains(entry.getValue()))
                    popupEmployeeWorkgroups.getMenu().getItem(i).setChecked(false);
                i++;
            }

        }

        popupEmployeeWorkgroups.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                item.setChecked(!item.isChecked());
                if (item.isChecked())
                    filterWorkgroups.add(item.getItemId() - 66666);
                else
                    filterWorkgroups.remove(item.getItemId() - 66666);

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

        popupEmployeeWorkgroups.show();
    }

    public void toggleRefreshing(boolean enable) {

        // swipeRefreshLayout is null until it is assigned, and while it is null the call does
        // nothing.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(enable);
    }

    /**
     * AsyncTask instances run only once, so each fetch needs a new ParseTaskEvents. connection and
     * resultJson are fields so that onPostExecute can read the request URL and result after
     * doInBackground.
     */
    public static class ParseTaskEvents extends AsyncTask<Void, Void, String> {

        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected void onProgressUpdate(Void... values) {
            // Runs on the UI thread, which is why the spinner is started here rather than in
            // doInBackground.
            super.onProgressUpdate(values);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);
            }
        }

        //応答結果のJSONを文字列として取得する
        @Override
        protected String doInBackground(Void... params) {

            try {
                // Основная часть
                HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                // Calls onProgressUpdate on the UI thread to show the refresh spinner.
                publishProgress();
                // The previous events are dropped before the download starts, so basicEvents is
                // empty until onPostExecute fills it.
                basicEvents = new HashSet<>();
                Log.d("JSON", "Starting");
                // Метка трафика для потока
                // Tags this thread's socket traffic so TrafficStats can attribute it.
                TrafficStats.setThreadStatsTag(0xf005);

                // parameter is appended exactly as it is, so it must carry its own '?' when a
                // query is needed. The "?q=myActiveEvents" checks in onPostExecute depend on that
                // form.
                URL url = new URL("https://portal.example/field-portal/android-rest/event/list"
                        + parameter);

                // This sets a JVM-wide system property, not a header of this request alone.
                System.setProperty("http.agent", "gzip");
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                // The server authenticates the request by the token header taken from the static
                // authToken.
                connection.setRequestProperty("token", authToken.getToken());
                connection.setHostnameVerifier(hostnameVerifier);
                Log.d("JSON", "Starting2");
                connection.connect();
                System.out.println("Connected!");

                // getResponseCode sends the request and reads the status line. An error status
                // makes the later getInputStream throw an IOException, which turns resultJson into
                // null.
                connection.getResponseCode();
                Log.d("JSON", String.valueOf(connection.getResponseCode()));
                InputStream inputStream = connection.getInputStream();
                // The body is always unwrapped as gzip. A response that is not gzip fails here
                // with an IOException, and resultJson becomes null.
                inputStream = new GZIPInputStream(inputStream);
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                // readLine drops the line breaks, and the JSON still parses because breaks between
                // tokens are only whitespace.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                resultJson = buffer.toString();
                Log.d("JSON size", resultJson.getBytes().length + "");
                Log.d("JSON", resultJson);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                resultJson = null;
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("JSON", "Some kind of error!");
                resultJson = null;
            } catch (Exception e) {
                Log.e("JSON", "Something went wrong!");
                e.printStackTrace();
                resultJson = null;
            } finally {
                // Because the return sits in finally, every failure ends with the null set in the
                // catch blocks instead of an exception reaching AsyncTask.
                connection.disconnect();
                return resultJson;
            }
        }

        /**
         * Runs on the UI thread with the body, or null on failure. A failed request other than
         * myActiveEvents shows an error text. A failed myActiveEvents request falls back to
         * myEvents.txt, and the catch blocks below then show the cached events or report that none
         * exist.
         */
        @Override
        protected void onPostExecute(String resultJson) {

            super.onPostExecute(resultJson);
            try {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                // The list is cleared before any outcome, so error and logout paths leave it
                // empty.
                RL.removeAllViews();
                // connection.getURL() tells which request this was. Only the myActiveEvents
                // request has a cache to fall back on.
                if ((resultJson == null) && !connection.getURL().toString().contains("?q=myActiveEvents")) {
                    TextView textView = new TextView(MyApplication.getInstance().getApplicationContext());
                    textView.setText(
                            "Ошибка получения данных с сервера. " + "Убедитесь, что интернет-соединение доступно, и повторите"
                                    + " попытку.");
                    RL.addView(textView);
                    return;

                } else {

                    ObjectInputStream ois;
                    if (resultJson == null) {
                        InputStream inputStream;

                        // openFileInput throws FileNotFoundException when no cache file exists.
                        // That is an IOException, so the handler below reports that no cached data
                        // is available.
                        inputStream = MyApplication.getInstance().getApplicationContext()
                                .openFileInput("myEvents.txt");
                        if (inputStream != null) {
                            ois = new ObjectInputStream(inputStream);
                            System.out.println(ois.toString());
                            // The file holds the whole HashSet written by the caching branch
                            // below, read back with an unchecked cast.
                            myEvents = (HashSet<EventRestEntity>) ois.readObject();
                        }
                    }

                    ObjectMapper mapper = new ObjectMapper();
                    JSONObject jObject = new JSONObject(resultJson);
                    Log.d("JSON", jObject.toString());
                    // Any status other than "ERROR", in any letter case, counts as success.
                    if (!jObject.getString("status").toUpperCase().equals("ERROR")) {
                        JSONArray jArray = jObject.getJSONArray("result");
                        Log.d("JSON", jArray.toString());
                        // Jackson maps the "result" array straight onto EventRestEntity objects.
                        List<EventRestEntity> eventList = new ArrayList<EventRestEntity>(
                                Arrays.asList(mapper.readValue(jArray.toString(), EventRestEntity[].class)));
                        // A HashSet drops events that are equal under EventRestEntity's equals and
                        // hashCode, so such duplicates in the response show only once.
                        basicEvents = new HashSet<>(eventList);

                        // Only the own-active-events list is cached. It also becomes myEvents and
                        // resets lastRefreshDate to the current time.
                        if (connection.getURL().toString().contains("?q=myActiveEvents")) {
                            lastRefreshDate = new Date();
                            myEvents = basicEvents;
                            FileOutputStream fos = MyApplication.getInstance().getApplicationContext()
                                    .openFileOutput("myEvents.txt", MODE_PRIVATE);
                            System.out.println(MyApplication.getInstance().getApplicationContext().getFilesDir());
                            ObjectOutputStream os = new ObjectOutputStream(fos);

                            // The whole set is written as one serialized object, replacing the
                            // previous cache.
                            os.writeObject(myEvents);
                            os.flush();
                        }

                        Log.d("Events size", String.valueOf(basicEvents.size()));

                        addPlannedItems();

                    } else {
                        Log.d("JSON error", jObject.getString("error"));
                        // Only these two error texts log the user out. Any other server error just
                        // leaves the list empty.
                        if (jObject.getString("error").contains("Token expired")
                                || jObject.getString("error").contains("Invalid token")) {
                            File file = new File(
                                    MyApplication.getInstance().getApplicationContext().getFilesDir() + "/token.txt");
                            // The stored token file is removed before the login screen opens.
                            file.delete();

                            Intent authIntent = new Intent(
                                    MyApplication.getInstance().getApplicationContext(), AuthenticationActivity.class);
                            activity.startActivity(authIntent);

                            // When the map screen exists, it is finished and its static
                            // collections, location, markers and selection are reset, so no data
                            // of this session carries into the next login.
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

                            // This screen is closed as well, which leaves only the authentication
                            // screen.
                            activity.finish();
                        }
                    }
                }
            } catch (JSONException e) {
                // basicEvents falls back to the cached own events, but no redraw happens here, so
                // RL stays empty until addPlannedItems runs again.
                basicEvents = myEvents;
                e.printStackTrace();

            } catch (NullPointerException e) {
                // lastRefreshDate is also set in onCreate, from the cache file's time.
                Toast.makeText(MyApplication.getInstance().getApplicationContext(),
                        "Работа с кэшированными данными. Объекты актуальны по состоянию на "
                                + EventsActivity.lastRefreshDate.toString(),
                        Toast.LENGTH_LONG).show();
                // basicEvents takes the cached set, and the list is drawn from it with the current
                // filters.
                basicEvents = myEvents;
                addPlannedItems();
                e.printStackTrace();
            } catch (IOException e) {
                // Also reached when reading or writing myEvents.txt fails.
                e.printStackTrace();
                Toast.makeText(MyApplication.getInstance().getApplicationContext(),
                        "Отсутствуют кэшированные данные для отображения!", Toast.LENGTH_LONG).show();
            } catch (ClassNotFoundException e) {
                // readObject throws this when the cached stream names a class that cannot be
                // loaded.
                e.printStackTrace();
            }
        }
    }
}
