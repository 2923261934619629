/*
 * Refreshes the app's local reference tables in the SQLite file dictionary.db. onCreate first
 * reads the saved login token, then starts one AsyncTask per table, and each task sends an HTTPS
 * GET with that token in a "token" request header. In most tasks doInBackground only downloads the
 * body, turning some failures into an "Error!" or "retry" string. onPostExecute, on the main
 * thread, checks the status/result/error envelope, maps the result array with Jackson, writes the
 * list to a private file with Java serialization, drops and recreates the matching table, and
 * inserts one row per entity. The tasks share the static myDatabase handle, the static authToken
 * and the static Retry flag, and GetWorkgroupsTask, started last, is the one that calls finish().
 */
package com.jalrorio.access.mobileflm;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.WorkgroupRestEntity;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.List;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.widget.TextView;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrorio.access.mobileflm.entities.IncidentDelayReasonRestEntity;
import com.jalrorio.access.mobileflm.entities.Site2SiteFunctionRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteFunctionRestEntity;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;
import javax.net.ssl.SSLSession;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.jalrorio.access.mobileflm.entities.CarRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteRestEntity;
import java.io.File;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import com.jalrorio.access.mobileflm.entities.LogicalRegionRestEntity;
import com.jalrorio.access.mobileflm.entities.EventActivitiesRestEntity;
import com.jalrorio.access.mobileflm.entities.EventActivityTypeJoinedUnitFunctionRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitTransitionRestEntity;
import com.jalrorio.access.mobileflm.entities.EventActivityTypeRestEntity;
import com.jalrorio.access.mobileflm.entities.EventClosureTypeRestEntity;
import android.database.Cursor;
import com.jalrorio.access.mobileflm.entities.EmployeeRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentImpactRestEntity;
import java.util.Date;
import com.jalrorio.access.mobileflm.entities.EventStatusRestEntity;
import com.jalrorio.access.mobileflm.entities.EventTaskClassRestEntity;
import com.jalrorio.access.mobileflm.entities.EventTransitionRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentLogCauseclassRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentStatusRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentCauseclassRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentSolutionclassRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentTransitionRestEntity;
import com.jalrorio.access.mobileflm.entities.TransitionRestEntity;

public class GetCauseClasses extends Activity {

    /**
     * Stream on token.txt, kept as a field because getSerializedToken opens and closes it; it is
     * null until the first read.
     */
    FileInputStream inputStream = null;

    /**
     * Table names from here through INCIDENT_IMPACTS_TABLE are instance fields, which the schema
     * strings below read through this and the matching create methods use for their DROP. The
     * remaining names are static constants. Each value must equal the name spelled inside its
     * schema string, or the DROP would remove a different table than the one the CREATE makes.
     */
    public String CAUSE_CLASSES_TABLE = "CauseClasses";
    public String SOLUTION_CLASSES_TABLE = "SolutionClasses";
    public String TRANSITIONS_LIST_TABLE = "TransitionsList";
    public String INCIDENT_STATUSES_TABLE = "IncidentStatuses";
    public String LOG_CAUSE_CLASSES_TABLE = "LogCauseClasses";
    public String EVENT_STATUSES_TABLE = "EventStatuses";
    public String EVENT_TRANSITIONS_LIST_TABLE = "EventTransitionsList";
    public String EVENT_TASK_CLASSES_TABLE = "EventTaskClasses";
    public String INCIDENT_IMPACTS_TABLE = "IncidentImpacts";
    /**
     * The static names from here on feed the DROP statements and a few inserts, while their schema
     * strings and most inserts spell the same names as literals, so renaming a table means
     * changing every one of those places together.
     */
    public static final String WORKGROUPS_TABLE = "Workgroups";
    public static final String EMPLOYEES_TABLE = "Employees";
    public static final String EMPLOYEES_2_WORKGROUPS_TABLE = "Employees2Workgroups";
    public static final String EVENT_CLOSURE_TYPES_TABLE = "EventClosureTypes";
    public static final String SITE_VISIT_STATUSES_TABLE = "SiteVisitStatuses";
    public static final String ACTIVITY_TYPES_TABLE = "ActivityTypes";
    public static final String ACTIVITIES_TABLE = "Activities";
    /**
     * This exact spelling also appears in activitiyTypes2UnitFunctionSchema and in the insert of
     * GetActivitiyTypes2UnitFunctionTask; all three must stay identical, or the insert would
     * target a table that does not exist.
     */
    public static final String ACTIVITIY_TYPES_2_UNIT_FUNCTION_TABLE = "ActivitiyTypes2UnitFunction";
    public static final String REGIONS_TABLE = "Regions";
    public static final String CARS_TABLE = "Cars";
    /**
     * ClearCache is the only table here created with IF NOT EXISTS and it is not dropped by any
     * create method; see createClearCacheTable.
     */
    public static final String CLEAR_CACHE_TABLE = "ClearCache";
    public static final String SITE_VISIT_TRANSITION_LIST_TABLE = "SiteVisitTransitionList";
    public static final String SITES_TABLE = "Sites";
    /**
     * Filled by GetFastTravelSites, while SITES_TABLE is filled by GetRegionSites, so the two site
     * tables can hold different lists at the same time.
     */
    public static final String SITES_FAST_CREATE_TABLE = "SitesFastCreate";
    public static final String SITE_FUNCTIONS_TABLE = "SiteFunctions";
    public static final String SITE_2_SITE_FUNCTION_TABLE = "Site2SiteFunction";
    public static final String DELAY_REASONS_TABLE = "DelayReasons";

    /**
     * Workgroups read back from workgroups.txt when GetWorkgroupsTask gets no reply. It is
     * assigned nowhere else, so it stays null until that offline fallback has read the file once.
     */
    public static List<WorkgroupRestEntity> Workgroups;

    /**
     * File name of the single SQLite database that holds all tables of this class; the methods
     * below open it by the same name written as a literal.
     */
    public static final String databaseName = "dictionary.db";

    /**
     * One static handle shared by every create method and every task. Each create...Table call and
     * each storing task replaces it with a freshly opened handle, and most tasks close it after
     * their inserts, so code must reopen it rather than reuse an earlier value. The storing work
     * in most tasks runs in onPostExecute on the main thread, so those reassignments do not
     * overlap one another.
     */
    public static SQLiteDatabase myDatabase;

    /**
     * Set only by the GetCauseClasses(Context) constructor; the framework's no-argument path
     * leaves it as it was.
     */
    public static Context context;

    /**
     * Retry flag shared by all tasks, including tasks started on retry. In most tasks a
     * ProtocolException or another IOException during the download sets it, and a
     * JsonProcessingException flips it. onPostExecute starts another task for a "retry" reply only
     * while it is true, so two such failures in a row turn it from true to false and end the
     * chain.
     */
    public static boolean Retry = false;

    /**
     * Login token loaded from token.txt in onCreate. Every request copies its token string into
     * the "token" header, and some tasks take SitesActivity.authToken when this field is still
     * null.
     */
    static MobileAuthTokenRestEntity authToken;

    /**
     * Platform default verifier captured when the instance is built; several tasks fetch the
     * default again before connecting, the rest pass this captured value to their connections.
     */
    HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Field initializers run in textual order, so the *_TABLE fields must stay declared above
     * these strings. Otherwise this.CAUSE_CLASSES_TABLE would still be null here and the statement would
     * read "create table null".
     */
    public String causeClassesSchema = "create table " + this.CAUSE_CLASSES_TABLE
            + " ( causeclass_id integer primary key, "
            + "causeclass_nameEng text, " + "causeclass_nameLocal text, "
            + "causeclass_product integer" + ");";

    /**
     * Filled by GetSolutionClassesTask; the id column is an integer primary key, so a repeated id
     * from the server makes its insert return -1 and that row is skipped.
     */
    public String solutionClassesSchema = "create table " + this.SOLUTION_CLASSES_TABLE
            + " ( solutionclass_id integer primary key, "
            + "solutionclass_nameEng text, " + "solutionclass_nameLocal text, "
            + "solutionclass_product integer" + ");";

    /**
     * Booleans such as transition_isPermitted are kept as integers 0 or 1, because SQLite has no
     * boolean type; GetTransitionsListTask converts them with a ternary before the insert.
     */
    public String transitionsListSchema = "create table " + this.TRANSITIONS_LIST_TABLE
            + "( transition_id integer primary key, "
            + "transition_fromId integer not null, "
            + "transition_toId integer not null, "
            + "transition_isPermitted integer not null, "
            + "transition_customerId integer" + ")";

    /**
     * No trailing semicolon here or in transitionsListSchema; execSQL runs a single statement either
     * way.
     */
    public String incidentStatusesSchema = "create table " + this.INCIDENT_STATUSES_TABLE
            + "( incidentstatuses_id integer primary key,"
            + "incidentstatuses_nsnNameLocal text,"
            + "incidentstatuses_automated integer, "
            + "incidentstatuses_buttonRendered integer" + ")";

    /**
     * logcauseclass_nameLocal is NOT NULL, and GetLogCauseClassesTask puts the name unconverted,
     * so an entity without a local name makes its insert fail with -1 and only that row is
     * skipped.
     */
    public String logCauseClassesSchema = "create table " + this.LOG_CAUSE_CLASSES_TABLE
            + "(logcauseclass_id integer primary key, "
            + "logcauseclass_nameEng text, "
            + "logcauseclass_nameLocal text not null, "
            + "logcauseclass_commenttext text" + ");";

    /**
     * eventstatuses_nameLocal is NOT NULL, but GetEventStatusesTask passes it through
     * String.valueOf, which turns a missing name into the text "null", so such a row is still
     * stored.
     */
    public String eventStatusesSchema = "create table " + this.EVENT_STATUSES_TABLE
            + " (eventstatuses_id integer primary key, "
            + "eventstatuses_nsnNameEng text, "
            + "eventstatuses_nameLocal text not null" + ");";


    /**
     * Unlike TransitionsList this table keeps isDefault and a lifecycle id, and every column after
     * the key is NOT NULL; GetEventTransitionsListTask fills all six.
     */
    public String eventTransitionsListSchema = "create table " + this.EVENT_TRANSITIONS_LIST_TABLE
            + " ( transition_id integer primary key, "
            + "transition_fromId integer not null, "
            + "transition_toId integer not null, "
            + "transition_isPermitted integer not null, "
            + "transition_isDefault integer not null, "
            + "transition_lifecycle_id integer not null" + ");";

    /**
     * Filled by GetTaskClassesTask with the id and both names, each name passed through toString.
     */
    public String eventTaskClassesSchema = "create table " + this.EVENT_TASK_CLASSES_TABLE
            + "(EventTaskClasses_id integer primary key, "
            + "EventTaskClasses_nameEng text, " + "EventTaskClasses_nameLocal text"
            + ");";

    /**
     * IncidentImpacts_nameLocal is declared without a type, so SQLite gives it no type affinity
     * and stores each value in the form it was bound.
     */
    public String incidentImpactsSchema = "create table " + this.INCIDENT_IMPACTS_TABLE
            + "(IncidentImpacts_id integer primary key, "
            + "IncidentImpacts_customerId integer,"
            + "IncidentImpacts_nameEng text,"
            + "IncidentImpacts_nameLocal" + ");";

    /**
     * The table names in workgroupsSchema to employees2WorkgroupsSchema are written out literally. They must
     * stay equal to WORKGROUPS_TABLE to EMPLOYEES_2_WORKGROUPS_TABLE, which createWorkgroupsAndEmployeesTables uses to drop them.
     */
    public String workgroupsSchema = "create table Workgroups (" +
            " workgroup_id integer primary key," +
            "workgroup_nameEng text, " +
            "workgroup_nameLocal, " +
            "workgroup_description, " +
            "workgroup_unitFunction integer, " +
            "workgroup_head_id integer" +
            ");\n";
    /**
     * employee_id is the row key, so an employee listed under several workgroups is stored once;
     * every later insert of the same id fails, insert returns -1, and the loop goes on.
     */
    public String employeesSchema = "create table Employees (" +
            " employee_id integer primary key," +
            "employee_fullname text not null, " +
            "employee_phoneNumber text," +
            "employee_firstworkgroup integer" + ");";

    /**
     * There is no primary key, so duplicate pairs are refused only by the unique index in
     * employees2WorkgroupsUniqueIndex, not by the table itself.
     */
    public String employees2WorkgroupsSchema = "create table Employees2Workgroups (" +
            " employee_id integer not null," +
            "workgroup_id integer not null" + ");";

    /**
     * Unique index over the employee and workgroup pair, so re-inserting an existing membership
     * returns -1 instead of adding a duplicate row. It can only run after
     * employees2WorkgroupsSchema has created the table.
     */
    public String employees2WorkgroupsUniqueIndex = "CREATE UNIQUE INDEX t1b ON Employees2Workgroups(employee_id,workgroup_id);";

    /**
     * eventclosuretypes_id is NOT NULL but neither a primary key nor unique, so repeated ids in a
     * reply are all stored as separate rows.
     */
    public String eventClosureTypesSchema = "create table EventClosureTypes (" +
            " eventclosuretypes_id integer not null," +
            "eventclosuretypes_nameEng text, " +
            "eventclosuretypes_nameLocal text not null" + ");";

    /**
     * Filled by GetSiteVisitStatusesTask from status entities; sitevisitstatuses_nameLocal must be
     * set, which String.valueOf guarantees by writing "null" for a missing name.
     */
    public String siteVisitStatusesSchema = "create table SiteVisitStatuses (" +
            " sitevisitstatuses_id integer primary key," +
            "sitevisitstatuses_nameEng text, " +
            "sitevisitstatuses_nameLocal text not null" + ");";

    /**
     * ActivityTypes_canBeExtra holds 0 or 1, converted from a boolean by GetActivityTypesTask, and
     * ActivityTypes_nameLocal is the only column besides the key that must be set.
     */
    public String activityTypesSchema = "create table ActivityTypes (" +
            " ActivityTypes_id integer primary key," +
            "ActivityTypes_nameEng text, " +
            "ActivityTypes_nameLocal text not null, " +
            "ActivityTypes_nameLocalShort text, " +
            "ActivityTypes_canBeExtra integer, " +
            "ActivityTypes_customerId integer, " +
            "ActivityTypes_acttypeCode text" +
            ");";

    /**
     * activities_actualTill is declared date, which gives it numeric affinity in SQLite; text that
     * does not look like a number, such as a formatted date string, is kept as text.
     */
    public String activitiesSchema = "create table Activities (" +
            " activities_id integer primary key," +
            "activities_actualTill date, " +
            "activities_activityInterval text, " +
            "activities_activityType integer, " +
            "activities_accordance text" +
            ");";

    /**
     * Filled by GetActivitiyTypes2UnitFunctionTask; the id column is its own row key, independent
     * of the two reference columns.
     */
    public String activitiyTypes2UnitFunctionSchema = "create table ActivitiyTypes2UnitFunction (" +
            "id integer primary key," +
            "activityType integer, " +
            "unitfunction integer" +
            ");";

    /**
     * Filled by GetRegionsTask, which binds every value through String.valueOf, so a region whose
     * parent or name is missing gets the text "null" in that column rather than NULL.
     */
    public String regionsSchema = "create table Regions (" +
            "regions_id integer primary key," +
            "regions_parentRegion integer, " +
            "regions_nameRus text, " +
            "regions_nameEng text, " +
            "regions_hierachyLevel integer" +
            ");";

    /**
     * Filled by GetCarsTask; every column except the key may be NULL, but the loader binds
     * String.valueOf values, so missing fields arrive as the text "null".
     */
    public String carsSchema = "create table Cars (" +
            "cars_id integer primary key," +
            "cars_model text, " +
            "cars_regNumber text, " +
            "cars_vin text, " +
            "cars_region integer" +
            ");";

    /**
     * CREATE TABLE IF NOT EXISTS keeps the table and its rows across calls; version_id is the key,
     * so inserting a value that is already present fails and leaves a single row.
     */
    public String clearCacheSchema = "CREATE TABLE IF NOT EXISTS ClearCache (version_id text primary key);";

    /**
     * SiteVisitTransitionList_AndroidButton is the only text column; the four integer columns
     * after the key are NOT NULL and receive ids or 0/1 values from
     * GetSiteVisitTransitionsListTask.
     */
    public String siteVisitTransitionListSchema = "create table SiteVisitTransitionList " +
            "( SiteVisitTransitionList_id integer primary key, " +
            "SiteVisitTransitionList_fromId integer not null, " +
            "SiteVisitTransitionList_toId integer not null, " +
            "SiteVisitTransitionList_isPermitted integer not null, " +
            "SiteVisitTransitionList_isDefault integer not null, "+
            "SiteVisitTransitionList_AndroidButton text" + ");";

    /**
     * Filled by GetRegionSites. The float columns receive Float values, and a missing latitude or
     * longitude is stored as 0 instead of NULL.
     */
    public String sitesSchema = "create table Sites ( " +
            "Site_id integer primary key, " +
            "Site_altitude float, " +
            "Site_latitude float, " +
            "Site_longitude float, " +
            "Site_nameEng text, " +
            "Site_nameRus text, " +
            "Site_addressDescription text, " +
            "Site_address text, " +
            "Site_powerSupplyDescription text, " +
            "Site_description text, " +
            "Site_priority integer, " +
            "Site_number integer, " +
            "Site_code text, " +
            "Site_siteType text, " +
            "Site_customer integer, " +
            "Site_campaings text, " +
            "Site_functions text" +
            ");";

    /**
     * Same columns as Sites except Site_logicalRegion in place of Site_campaings, so a loader
     * written for one table cannot be pointed at the other unchanged.
     */
    public String sitesFastCreateSchema = "create table SitesFastCreate ( " +
            "Site_id integer primary key, " +
            "Site_altitude float, " +
            "Site_latitude float, " +
            "Site_longitude float, " +
            "Site_nameEng text, " +
            "Site_nameRus text, " +
            "Site_addressDescription text, " +
            "Site_address text, " +
            "Site_powerSupplyDescription text, " +
            "Site_description text, " +
            "Site_priority integer, " +
            "Site_number integer, " +
            "Site_code text, " +
            "Site_siteType text, " +
            "Site_customer integer, " +
            "Site_logicalRegion integer, " +
            "Site_functions text" +
            ");";

    /**
     * Filled by GetSiteFunctionsTask; the nameRus column receives the entity's local name.
     */
    public String siteFunctionsSchema = "create table SiteFunctions (" +
            "id integer primary key, " +
            "nameEng text, " +
            "nameRus text" +
            ");";

    /**
     * Both reference columns are NOT NULL, but the loader binds String.valueOf values, so a
     * missing site or function arrives as the text "null" and the row is still accepted.
     */
    public String site2SiteFunctionSchema = "create table Site2SiteFunction (" +
            "id integer primary key, " +
            "siteFunction integer not null, " +
            "site integer not null" +
            ");";

    /**
     * customerId is NOT NULL and isVisible holds 0 or 1; both are set by GetDelayReasons for each
     * row.
     */
    public String delayReasonsSchema = "create table DelayReasons (" +
            "id integer primary key, " +
            "nameLocal text not null, " +
            "customerId integer not null, " +
            "isVisible integer" +
            ");";


    /**
     * Each create...Table method drops its table before creating it, so all rows already stored in
     * that table are lost. Call it only right before refilling the table. This one and several
     * others reassign the static myDatabase and leave that handle open.
     */
    private void createCauseClassesTable() {
        // Opening here instead of reusing myDatabase gives a live handle even when an earlier task
        // has closed the shared one.
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        // IF EXISTS makes the drop do nothing on the first run, when the table has never been
        // created.
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.CAUSE_CLASSES_TABLE);
        // Runs right after the drop, so the table is empty when this method returns and the caller
        // has to insert its rows next.
        myDatabase.execSQL(this.causeClassesSchema);
    }

    /**
     * Drops and recreates SolutionClasses; GetSolutionClassesTask calls it once it has written
     * solutionClasses.txt, just before its inserts.
     */
    private void createSolutionClassesTable() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.SOLUTION_CLASSES_TABLE);
        myDatabase.execSQL(this.solutionClassesSchema);

    }

    /**
     * Drops and recreates EventClosureTypes for GetEventClosureTypesTask; the handle is left open
     * in myDatabase.
     */
    private void createEventClosureTypesTable() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + EVENT_CLOSURE_TYPES_TABLE);
        myDatabase.execSQL(this.eventClosureTypesSchema);

    }

    /**
     * Called by GetSiteVisitStatusesTask right after it has saved siteVisitStatuses.txt, so the
     * old rows are gone only once the new list is on disk.
     */
    private void createSiteVisitStatusesTable() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + SITE_VISIT_STATUSES_TABLE);
        myDatabase.execSQL(this.siteVisitStatusesSchema);

    }

    /**
     * Rebuilds ActivityTypes for GetActivityTypesTask; the open handle is replaced by a new one in
     * the task right afterwards.
     */
    private void createActivityTypesTable() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + ACTIVITY_TYPES_TABLE);
        myDatabase.execSQL(this.activityTypesSchema);

    }

    /**
     * Rebuilds Activities; the caller reopens dictionary.db afterwards and inserts one row per
     * activity.
     */
    private void createActivitiesTable() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + ACTIVITIES_TABLE);
        myDatabase.execSQL(this.activitiesSchema);

    }

    /**
     * Rebuilds the ActivitiyTypes2UnitFunction link table for GetActivitiyTypes2UnitFunctionTask,
     * leaving myDatabase open.
     */
    private void createActivitiyTypes2UnitFunctionTable() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + ACTIVITIY_TYPES_2_UNIT_FUNCTION_TABLE);
        myDatabase.execSQL(this.activitiyTypes2UnitFunctionSchema);

    }

    /**
     * Rebuilds Regions for GetRegionsTask, which then inserts one row per region through a new
     * handle.
     */
    private void createRegionsTable() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + REGIONS_TABLE);
        myDatabase.execSQL(this.regionsSchema);

    }

    /**
     * Rebuilds Cars for GetCarsTask after cars.txt has been written.
     */
    private void createCarsTable() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + CARS_TABLE);
        myDatabase.execSQL(this.carsSchema);

    }

    /**
     * Unlike the other create methods this neither drops the table nor leaves the handle open: it
     * makes sure ClearCache exists, adds the fixed version row and closes myDatabase. A second
     * call finds the same version_id already stored, its insert returns -1, and the table keeps
     * one row.
     */
    private void createClearCacheTable() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL(this.clearCacheSchema);

        ContentValues values = new ContentValues();
        // Stored as text under the primary key, so repeating this value adds nothing.
        values.put("version_id", "1.45");
        myDatabase.insert(CLEAR_CACHE_TABLE, null, values);

        // Closes the shared handle, so any code that uses myDatabase after this call must open it
        // again.
        myDatabase.close();
    }


    /**
     * Rebuilds TransitionsList for GetTransitionsListTask; the caller then inserts through a
     * freshly opened handle.
     */
    private void createTransitionsListTable() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.TRANSITIONS_LIST_TABLE);
        myDatabase.execSQL(this.transitionsListSchema);
    }

    /**
     * This create method closes its handle at the end, so GetSiteVisitTransitionsListTask has to
     * reopen dictionary.db before it inserts.
     */
    private void createSiteVisitTransitionListTable() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        // The literal name must match the one in siteVisitTransitionListSchema.
        myDatabase.execSQL("DROP TABLE IF EXISTS SiteVisitTransitionList");
        myDatabase.execSQL(this.siteVisitTransitionListSchema);
        myDatabase.close();
    }

    /**
     * Rebuilds IncidentStatuses; ParseTaskStatus calls it and then inserts through a handle of its
     * own.
     */
    private void createIncidentStatusesTable() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.INCIDENT_STATUSES_TABLE);
        myDatabase.execSQL(this.incidentStatusesSchema);
    }

    /**
     * Rebuilds LogCauseClasses for GetLogCauseClassesTask after logCauseClasses.txt has been
     * written.
     */
    private void createLogCauseClassesTable() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.LOG_CAUSE_CLASSES_TABLE);
        myDatabase.execSQL(this.logCauseClassesSchema);
    }

    /**
     * Rebuilds EventStatuses for GetEventStatusesTask after eventStatuses.txt has been written.
     */
    private void createEventStatusesTable() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.EVENT_STATUSES_TABLE);
        myDatabase.execSQL(this.eventStatusesSchema);
    }

    /**
     * Rebuilds EventTransitionsList for GetEventTransitionsListTask.
     */
    private void createEventTransitionsListTable() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.EVENT_TRANSITIONS_LIST_TABLE);
        myDatabase.execSQL(this.eventTransitionsListSchema);
    }

    /**
     * Rebuilds EventTaskClasses for GetTaskClassesTask.
     */
    private void createEventTaskClassesTable() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.EVENT_TASK_CLASSES_TABLE);
        myDatabase.execSQL(this.eventTaskClassesSchema);
    }

    /**
     * Rebuilds IncidentImpacts for GetIncidentImpactsTask, which inserts through
     * INCIDENT_IMPACTS_TABLE afterwards.
     */
    private void createIncidentImpactsTable() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.INCIDENT_IMPACTS_TABLE);
        myDatabase.execSQL(this.incidentImpactsSchema);
    }

    /**
     * Rebuilds the three linked tables together, so workgroups, employees and memberships are
     * emptied at the same moment and cannot refer to rows from an older list.
     */
    private void createWorkgroupsAndEmployeesTables() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + WORKGROUPS_TABLE);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + EMPLOYEES_TABLE);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + EMPLOYEES_2_WORKGROUPS_TABLE);
        myDatabase.execSQL(this.workgroupsSchema);
        myDatabase.execSQL(this.employeesSchema);
        myDatabase.execSQL(this.employees2WorkgroupsSchema);
        // Runs last because dropping Employees2Workgroups also removes its index in SQLite;
        // without that drop, this CREATE UNIQUE INDEX would fail on an index that already exists.
        myDatabase.execSQL(employees2WorkgroupsUniqueIndex);
    }

    /**
     * Reads the MobileAuthTokenRestEntity that was Java-serialized into the private file
     * token.txt, stores it in the static authToken and returns it. Any read failure, a missing
     * file included, is only printed, and the method then returns whatever authToken held before,
     * which is null on a first run. When the stored object equals a freshly built entity, it shows
     * a toast and ends the whole process.
     */
    private MobileAuthTokenRestEntity getSerializedToken() {


        try {
            // Refreshed here too, so hostnameVerifier holds the current default before onCreate
            // starts the tasks that pass it to their connections.
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

            // openFileInput throws FileNotFoundException when the file is absent rather than
            // returning null, and the first catch below handles that case.
            inputStream = getApplicationContext().openFileInput("token.txt");

            if (inputStream != null) {

                // ObjectInputStream reads the stream header at construction, so an empty or
                // foreign file already fails here with StreamCorruptedException or EOFException,
                // both caught below.
                ObjectInputStream input = new ObjectInputStream(inputStream);
                System.out.println(input.toString());
                // readObject needs the MobileAuthTokenRestEntity class to resolve;
                // ClassNotFoundException is caught below and leaves authToken as it was before
                // this call.
                authToken  = (MobileAuthTokenRestEntity)input.readObject();
                input.close();

                // Only logs the expiry time of a token that is still valid at this moment; an
                // expired token is returned unchanged and sent by the tasks like any other.
                if (authToken.getToken() != null && authToken.getExpiresAt().getTime() > System.currentTimeMillis()) {
                    Log.d("TOKEN: ", authToken.getExpiresAt().toString());

                }
                // An empty token means the user never logged in
                if (authToken.equals(new MobileAuthTokenRestEntity())) {

                    // The toast is queued and System.exit(0) then stops the whole process, so none
                    // of the tasks in onCreate is ever started for this case.
                    Toast.makeText(MyApplication.getInstance().getApplicationContext(), "Вы не авторизованы в приложении! Для получения таблиц необходимо авторизоваться!", Toast.LENGTH_LONG).show();
                    System.exit(0);
                }

                // input.close() above already closed this stream through its wrapper; closing a
                // FileInputStream again has no further effect.
                inputStream.close();
            }


        } catch (FileNotFoundException e) {
            // With no token.txt the method falls through to its return, handing back the previous
            // authToken, which is null if nothing set it before.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns the same object that the static authToken now holds, which the tasks read when
        // they build their requests.
        return authToken;
    }



    /**
     * The public create...Table methods open the file through MyApplication.appContext instead of
     * this activity. They therefore also work on an instance built with a constructor and never
     * started by the framework, whose own base context is not set. Each one closes myDatabase when
     * done.
     */
    public void createSitesTable() {
        // GetRegionSites calls this from doInBackground, so the shared handle is reassigned on a
        // worker thread there, not on the main thread.
        myDatabase = MyApplication.appContext.openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        myDatabase.execSQL("DROP TABLE IF EXISTS Sites");
        myDatabase.execSQL(this.sitesSchema);
        // Closes straight away; the caller opens its own handle for the inserts that follow.
        myDatabase.close();
    }

    public void createSitesFastCreateTable() {
        // Rebuilds SitesFastCreate for GetFastTravelSites through the application context.
        myDatabase = MyApplication.appContext.openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        myDatabase.execSQL("DROP TABLE IF EXISTS SitesFastCreate");
        myDatabase.execSQL(this.sitesFastCreateSchema);
        myDatabase.close();
    }

    public void createSiteFunctionsTable() {
        // Rebuilds SiteFunctions for GetSiteFunctionsTask through the application context.
        myDatabase = MyApplication.appContext.openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        myDatabase.execSQL("DROP TABLE IF EXISTS SiteFunctions");
        myDatabase.execSQL(this.siteFunctionsSchema);
        myDatabase.close();
    }

    public void createSite2SiteFunctionTable() {
        // Rebuilds Site2SiteFunction for GetSite2SiteFunction through the application context.
        myDatabase = MyApplication.appContext.openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        myDatabase.execSQL("DROP TABLE IF EXISTS Site2SiteFunction");
        myDatabase.execSQL(this.site2SiteFunctionSchema);
        myDatabase.close();
    }


    public void createDelayReasonsTable() {
        // Rebuilds DelayReasons for GetDelayReasons through the application context.
        myDatabase = MyApplication.appContext.openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        myDatabase.execSQL("DROP TABLE IF EXISTS DelayReasons");
        myDatabase.execSQL(this.delayReasonsSchema);
        myDatabase.close();
    }



    /**
     * No-argument constructor used when Android instantiates the activity itself; it leaves the
     * static context untouched.
     */
    public GetCauseClasses() {
    }

    /**
     * Stores the given context in the static context field, replacing any earlier value for all
     * instances of this class.
     */
    public GetCauseClasses(Context paramContext) {
        context = paramContext;
    }

    /**
     * Loads the token before anything else because each task reads authToken when its request
     * starts. AsyncTask.execute queues background work on a single serial executor, so the
     * downloads run one at a time in the launch order below, and each onPostExecute runs on the
     * main thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout provides the reload TextViews that the tasks look up by id to show their
        // percentage and "done" text.
        setContentView(R.layout.activity_get_cause_classes);

        // Must come before the execute calls, because a null authToken would make getToken() fail
        // in each task that has no SitesActivity fallback.
        authToken = getSerializedToken();

        new GetCarsTask().execute();
        new GetTransitionsListTask().execute();
        new GetCauseClassesTask().execute();
        new GetSolutionClassesTask().execute();
        new GetSiteVisitTransitionsListTask().execute();
        new ParseTaskStatus().execute();
        new GetLogCauseClassesTask().execute();
        new GetEventStatusesTask().execute();
        new GetEventTransitionsListTask().execute();
        new GetTaskClassesTask().execute();
        new GetIncidentImpactsTask().execute();
        new GetSiteVisitStatusesTask().execute();
        new GetActivityTypesTask().execute();
        new GetActivitiesTask().execute();
        new GetActivitiyTypes2UnitFunctionTask().execute();
        new GetRegionsTask().execute();
        new GetFastTravelSites().execute();
        new GetDelayReasons().execute();
        new GetEventClosureTypesTask().execute();
        // Started last; its onPostExecute calls finish() on this activity once the reply has
        // reached the JSON stage.
        new GetWorkgroupsTask().execute();

    }

    /**
     * Downloads site functions and refills SiteFunctions. It is public and not started by
     * onCreate, and its file and database work goes through the application context, but its
     * progress and "done" text still use findViewById on the enclosing activity, so that activity
     * must be showing its layout.
     */
    public class GetSiteFunctionsTask extends AsyncTask<Void, Integer, String> { // получить список функций площадок
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        /**
         * Set to null at the start of doInBackground; it stays null when a catch leaves no
         * message, which onPostExecute treats as nothing to store.
         */
        String response = "";
        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            // publishProgress hands the value to onProgressUpdate on the main thread; 10, 60, 75
            // and 90 mark start, connected, stream opened and body read.
            this.publishProgress(10);
            // Tags this thread's sockets for TrafficStats so the traffic of these requests is
            // counted under one tag; every task here uses the same tag value.
            TrafficStats.setThreadStatsTag(0xF00D);
            response = null;
            try {
                try {
                    // Falls back to the token held by SitesActivity when this activity has none
                    // loaded, for example when it was built with a constructor and never started.
                    if (authToken == null)
                        authToken = SitesActivity.authToken;
                    URL url = new URL("https://service.example/flm-api/android-rest/site/siteFunctions");
                    Log.d("JSON", url.toString());
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    connection.setRequestMethod("GET");
                    // The server reads the login token from this custom header, so the value must
                    // be set before connect; request properties cannot be changed once the
                    // connection is made.
                    connection.setRequestProperty("token", authToken.getToken());
                    connection.setChunkedStreamingMode(1);
                    hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                    connection.setHostnameVerifier(hostnameVerifier);
                    Log.d("JSON", "Starting2");
                    connection.connect();
                    this.publishProgress(60);
                    System.out.println("Connected!");
                    // getResponseMessage waits for the status line, so the request has been
                    // answered before the body is read.
                    Log.d("JSON", connection.getResponseMessage());
                    new JSONObject();
                    // HttpURLConnection reports a missing resource here as FileNotFoundException,
                    // which the first catch turns into the "Error!" string.
                    InputStream inputStream = connection.getInputStream();
                    this.publishProgress(75);
                    StringBuffer buffer = new StringBuffer();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    // readLine drops line breaks, so the collected body is the JSON text joined
                    // onto one line; the JSON parsers do not need them.
                    while ((line = reader.readLine()) != null)
                        buffer.append(line);
                    this.publishProgress(90);
                    response = buffer.toString();
                    Log.d("JSON", response);
                } catch (FileNotFoundException e) {
                    Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                    // The "Error!" prefix is what onPostExecute tests with contains, so an error
                    // reply ends the task without touching the file or the table.
                    response = "Error! File was not found!";
                } catch (MalformedURLException connecEx) {
                    connecEx.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                    // Flips the shared flag: if it was false, this sets it and onPostExecute will
                    // start another task; if it was true, this clears it and the "retry" reply is
                    // then parsed as JSON and fails.
                    if (Retry)
                        Retry = false;
                    else
                        Retry = true;
                    response = "retry";
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    // Retry is set, but the response stays null, so this task's onPostExecute
                    // returns at once and the flag only matters for later "retry" replies.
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
            // Runs after both try levels, whatever happened inside them.
            connection.disconnect();

            return response;
        }

        @Override
        protected void onPostExecute(String strJSON) {
            super.onPostExecute(strJSON);
            // A null result stands for any failure that left no message; the file and the table
            // keep their previous contents.
            if (strJSON == null)
                return;
            // A "retry" reply with Retry set starts a GetIncidentImpactsTask and stores nothing
            // for this task.
            if (strJSON.equals("retry") && Retry)
                new GetIncidentImpactsTask().execute();
            else if (strJSON.contains("Error!")) {
                return;
            } else {
                Log.d("JSON", strJSON);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    JSONObject data = new JSONObject (strJSON);
                    // The reply is an envelope with status, error and result; status is
                    // upper-cased first, so "error" and "Error" both count as failure.
                    String status = data.getString("status").toUpperCase();
                    if (status.equals("ERROR"))
                        Log.d("JSON error", data.getString("error"));
                    else {
                        Toast.makeText(MyApplication.getInstance().getApplicationContext(), "Таблица сайтов для быстрых поездок получена!",Toast.LENGTH_SHORT).show();
                        JSONArray incidentObject = null;
                        List<SiteFunctionRestEntity> entities = null;
                        // org.json's getString turns a JSON null into the string "null", so this
                        // test catches a null result before getJSONArray would throw on it.
                        if (data.getString("result").equals("null"))
                            return;
                        incidentObject = data.getJSONArray("result");
                        if (incidentObject == null)
                            return;
                        Log.d("JSON", incidentObject.toString());
                        // Jackson maps the array text back into entities; a field it cannot map
                        // throws JsonMappingException, caught below, and nothing is stored.
                        SiteFunctionRestEntity[] entitiesArr = mapper.readValue(incidentObject.toString(), SiteFunctionRestEntity[].class);
                        entities = Arrays.asList(entitiesArr);
                        // An empty array skips the file write and the table rebuild, so the
                        // previous list stays in place.
                        if (entities.size() > 0) {
                            // MODE_PRIVATE overwrites any earlier file, so the file holds only the
                            // latest list. The order is fixed: serialize the list, run
                            // createSiteFunctionsTable, then open the database for the inserts.
                            FileOutputStream fos = MyApplication.getInstance().getApplicationContext().openFileOutput("sites_fast_travel.txt", Context.MODE_PRIVATE);
                            ObjectOutputStream os = new ObjectOutputStream(fos);
                            // Arrays.asList gives a serializable list, so writeObject works when
                            // the entity class is Serializable; otherwise
                            // NotSerializableException, an IOException, ends the method before the
                            // table is dropped.
                            os.writeObject(entities);
                            os.close();
                            // Dropped only after the file write has finished, so a failed write
                            // leaves the table's old rows intact.
                            createSiteFunctionsTable();
                            myDatabase = MyApplication.appContext.openOrCreateDatabase(
                                    "dictionary.db",
                                    Context.MODE_PRIVATE, null);
                            for (SiteFunctionRestEntity entity : entities) {
                                ContentValues cv = new ContentValues();
                                // String.valueOf turns null into the text "null"; with integer
                                // affinity SQLite stores a numeric string such as "7" in the id
                                // column as the integer 7.
                                cv.put("id", String.valueOf(entity.getId()));
                                cv.put("nameEng", String.valueOf(entity.getNameEng()));
                                cv.put("nameRus", String.valueOf(entity.getNameLocal()));
                                // insert returns -1 instead of throwing when a row is refused, for
                                // example for a repeated id, and the loop continues with the next
                                // entity.
                                myDatabase.insert("SiteFunctions", null, cv);
                            }
                            myDatabase.close();
                            TextView mTextView = (TextView) findViewById(R.id.reloadGetSiteFunctionsTask);
                            // Marks completion only on the non-empty path; an empty or null result
                            // leaves the last percentage on screen.
                            mTextView.setText("GetSiteFunctionsTask: done");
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
            // Runs on the main thread, so changing the view is allowed; progress[0] is the single
            // value given to publishProgress.
            Log.d("JSON progress", progress[0].toString() +"%");
            TextView mTextView = (TextView) findViewById (R.id.reloadGetSiteFunctionsTask);
            mTextView.setText("GetSiteFunctionsTask: " + progress[0].toString() + "%");
        }
    }


    /**
     * Downloads which site carries which site function and refills Site2SiteFunction. Like
     * GetSiteFunctionsTask it is public, not started in onCreate, and uses the application context
     * for the file and the database, while its views come from the enclosing activity.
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
                    // Same SitesActivity fallback as GetSiteFunctionsTask; a null token on both
                    // sides throws when getToken() is called, and only the outer Throwable catch
                    // takes it.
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
                    // Marks an error reply; onPostExecute stops at its contains test and the
                    // previous rows stay.
                    response = "Error! File was not found!";
                } catch (MalformedURLException connecEx) {
                    connecEx.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                    if (Retry)
                        Retry = false;
                    else
                        Retry = true;
                    // Only this branch produces "retry"; whether onPostExecute acts on it depends
                    // on the value the flip left in Retry.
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
            // Runs whether the download succeeded or not, after the inner and outer catches.
            connection.disconnect();

            return response;
        }

        @Override
        protected void onPostExecute(String strJSON) {
            super.onPostExecute(strJSON);
            if (strJSON == null)
                return;
            // As in GetSiteFunctionsTask, a "retry" reply with Retry set starts
            // GetIncidentImpactsTask instead of this task.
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
                        // A JSON null result arrives as the text "null", so the method stops here
                        // before getJSONArray could throw.
                        if (data.getString("result").equals("null"))
                            return;
                        incidentObject = data.getJSONArray("result");
                        if (incidentObject == null)
                            return;
                        Log.d("JSON", incidentObject.toString());
                        Site2SiteFunctionRestEntity[] entitiesArr = mapper.readValue(incidentObject.toString(), Site2SiteFunctionRestEntity[].class);
                        entities = Arrays.asList(entitiesArr);
                        // Only a non-empty list replaces the file and the table; an empty array
                        // keeps both as they were.
                        if (entities.size() > 0) {
                            // The file is written first, then createSite2SiteFunctionTable runs, then rows go
                            // into the Site2SiteFunction table.
                            FileOutputStream fos = MyApplication.getInstance().getApplicationContext().openFileOutput("sites2sitefunction.txt", Context.MODE_PRIVATE);
                            ObjectOutputStream os = new ObjectOutputStream(fos);
                            os.writeObject(entities);
                            os.close();
                            // Runs after sites2sitefunction.txt has been written, so a
                            // serialization failure never empties the table.
                            createSite2SiteFunctionTable();
                            myDatabase = MyApplication.appContext.openOrCreateDatabase(
                                    "dictionary.db",
                                    Context.MODE_PRIVATE, null);
                            for (Site2SiteFunctionRestEntity entity : entities) {
                                ContentValues cv = new ContentValues();
                                cv.put("id", String.valueOf(entity.getId()));
                                // site and siteFunction are NOT NULL; String.valueOf makes sure
                                // some value is always bound, "null" when the entity has none.
                                cv.put("site", String.valueOf(entity.getSite()));
                                cv.put("siteFunction", String.valueOf(entity.getSiteFunction()));
                                // A refused row, for example a repeated id, returns -1 and the
                                // loop carries on.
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
            // Shows the percentage given to publishProgress, for example "GetSite2SiteFunction:
            // 75%".
            mTextView.setText("GetSite2SiteFunction: " + progress[0].toString() + "%");
        }
    }


    /**
     * Downloads incident delay reasons and refills DelayReasons; onCreate starts it, and its file
     * and database work goes through the application context.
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
                    // The delay reasons come from the incident part of the REST service; the reply
                    // uses the same status/result envelope as the other lists.
                    URL url = new URL("https://service.example/flm-api/android-rest/incident/delayReasons");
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
                    // An error reply ends up here, and the contains test in onPostExecute makes
                    // the task stop without storing anything.
                    response = "Error! File was not found!";
                } catch (MalformedURLException connecEx) {
                    connecEx.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                    if (Retry)
                        Retry = false;
                    else
                        Retry = true;
                    // Paired with the flip above; onPostExecute acts on "retry" only while Retry
                    // is true afterwards.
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
            // Closes the connection after both try levels, whatever the outcome.
            connection.disconnect();

            return response;
        }

        @Override
        protected void onPostExecute(String strJSON) {
            super.onPostExecute(strJSON);
            if (strJSON == null)
                return;
            // A "retry" reply with Retry set starts GetIncidentImpactsTask, not this task.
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
                        // Shown once the status is not ERROR, before the result is checked, so it
                        // appears even when the result is null.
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
                        // Only a non-empty list replaces delayReasons.txt and the table; an empty
                        // array changes nothing.
                        if (entities.size() > 0) {
                            // The file is written first, then createDelayReasonsTable runs, then rows go
                            // into DelayReasons.
                            FileOutputStream fos = MyApplication.getInstance().getApplicationContext().openFileOutput("delayReasons.txt", Context.MODE_PRIVATE);
                            ObjectOutputStream os = new ObjectOutputStream(fos);
                            os.writeObject(entities);
                            os.close();
                            // Recreated only after delayReasons.txt has been written, so a failed
                            // write keeps the old rows.
                            createDelayReasonsTable();
                            myDatabase = MyApplication.appContext.openOrCreateDatabase(
                                    "dictionary.db",
                                    Context.MODE_PRIVATE, null);
                            for (IncidentDelayReasonRestEntity entity : entities) {
                                ContentValues cv = new ContentValues();
                                cv.put("id", String.valueOf(entity.getId()));
                                cv.put("customerId", String.valueOf(entity.getCustomerId()));
                                // nameLocal goes in unconverted; because the column is NOT NULL,
                                // an entity without a local name is refused and insert returns -1.
                                cv.put("nameLocal", entity.getNameLocal());
                                // Boxed Boolean from the entity: true is stored as "1" and false
                                // as "0", which integer affinity keeps as 1 and 0.
                                Boolean mIsVisible = entity.getVisible();
                                if (mIsVisible)
                                    cv.put("isVisible", "1");
                                else
                                    cv.put("isVisible", "0");
                                // A refused row returns -1 and the loop goes on with the next
                                // reason.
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


    /**
     * Downloads the car list, saves it to cars.txt and refills Cars. It uses the activity's own
     * context for the file, the toast and the database, so it runs only within a started activity.
     */
    private class GetCarsTask extends AsyncTask<Void, Integer, String> {

        HttpsURLConnection carsConnection = null;
        BufferedReader carsBuffReader = null;

        /**
         * Set to null at the start of the background work, so a failure that leaves no message
         * returns null.
         */
        String carsData = "";
        @Override
        protected String doInBackground(Void... voids) {
            Log.d("JSON", "Starting");
            publishProgress(10);

            // Tags the worker thread's sockets so TrafficStats attributes this request to the same
            // tag as the other tasks.
            final int MY_NETWORK_TAG = 0xF00D;
            TrafficStats.setThreadStatsTag(MY_NETWORK_TAG);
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
                    // This task has no SitesActivity fallback, so it relies on onCreate having
                    // loaded authToken before it ran.
                    carsConnection.setRequestProperty("token", authToken.getToken());
                    carsConnection.setChunkedStreamingMode(1);
                    // Passes the hostnameVerifier field as it was last set, either when the
                    // instance was built or by getSerializedToken.
                    carsConnection.setHostnameVerifier(hostnameVerifier);
                    Log.d("JSON", "Starting2");
                    carsConnection.connect();
                    publishProgress(60);

                    System.out.println("Connected!");
                    Log.d("JSON", carsConnection.getResponseMessage());

                    InputStream carsInputStream = carsConnection.getInputStream();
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
                    // The "Error!" marker makes onPostExecute return before any JSON parsing.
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
                    // "retry" reaches onPostExecute, which acts on it only when the flip left
                    // Retry set.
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
                    // The finally block disconnects after every outcome; the body is already
                    // copied into carsData at that point.
                    carsConnection.disconnect();

            }
            return carsData;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.d("JSON progress", progress[0].toString() + "%");
            TextView reloadText = (TextView) findViewById(R.id.reloadGetCarsTask);
            reloadText.setText("GetCarsTask: " + progress[0].toString() + "%");
        }
        @Override
        protected void onPostExecute(String carsData) {
            super.onPostExecute(carsData);
            // A null result means a failure without a message; Cars keeps its old rows.
            if (carsData == null) return;

            // A "retry" result with the flag set starts GetIncidentImpactsTask and returns. With
            // the flag cleared it falls through: "retry" has no "Error!" in it, so new
            // JSONObject("retry") throws JSONException, which is only printed.
            if (carsData.equals("retry") && Retry){
                GetIncidentImpactsTask getIncidentsImpacts = new GetIncidentImpactsTask();
                getIncidentsImpacts.execute();
                return;
            }

            if (carsData.contains("Error!")) return;

            Log.d("JSON", carsData);

            try {
                ObjectMapper carsMapper = new ObjectMapper();
                JSONObject carsInfo = new JSONObject(carsData);
                String status = carsInfo.getString("status").toUpperCase();
                // An ERROR status logs the server's error text and stores nothing.
                if (status.equals("ERROR")) {
                    Log.d("JSON error", carsInfo.getString("error"));
                    return;
                }
                // Shown before the result is checked, so it also appears for a null result.
                Toast.makeText(getApplicationContext(), "Таблица автомобилей получена!", Toast.LENGTH_SHORT).show();
                String carsString = carsInfo.getString("result");

                // A JSON null result is read as the text "null" by getString, so the method stops
                // here before getJSONArray would throw.
                if (carsString.equals("null")) return;
                JSONArray carsJSON = carsInfo.getJSONArray("result");
                if (carsJSON == null) return;
                Log.d("JSON", carsJSON.toString());

                // Jackson maps the array into CarRestEntity objects; an unknown or mistyped field
                // ends the method through the catches below.
                CarRestEntity[] carsSources = carsMapper.readValue(carsJSON.toString() ,CarRestEntity[].class);
                List<CarRestEntity> carsList = Arrays.asList(carsSources);

                // Only a non-empty list replaces cars.txt and the table.
                if (carsList.size() > 0 ) {

                    // MODE_PRIVATE truncates cars.txt, so after this write the file holds only the
                    // new list.
                    FileOutputStream carsStream = getApplicationContext().openFileOutput("cars.txt", Context.MODE_PRIVATE);
                    Log.d("JSON", getApplicationContext().getFilesDir().toString());
                    ObjectOutputStream o = new ObjectOutputStream(carsStream);
                    o.writeObject(carsList);
                    o.close();
                    // Dropped only after cars.txt has been written, so a serialization failure
                    // leaves the table's rows in place.
                    createCarsTable();
                    myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);

                    for (CarRestEntity car: carsList) {

                        ContentValues mySiteValues = new ContentValues();
                        // All values are bound as strings. String.valueOf yields "null" for a
                        // missing model, number, VIN or region, and integer affinity turns numeric
                        // strings into integers for cars_id and cars_region.
                        mySiteValues.put("cars_id", String.valueOf(car.getId()));
                        mySiteValues.put("cars_model", String.valueOf(car.getModel()));
                        mySiteValues.put("cars_regNumber", String.valueOf(car.getRegNumber()));
                        mySiteValues.put("cars_vin", String.valueOf(car.getVin()));
                        mySiteValues.put("cars_region", String.valueOf(car.getRegionId()));

                        // A refused row, such as a repeated cars_id, returns -1 and the loop
                        // continues.
                        myDatabase.insert("Cars", null, mySiteValues);
                    }
                    // Closes the handle opened for these inserts; later tasks open their own.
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
     * Public task that downloads the fast-travel site list, saves it to sites_fast_travel.txt and
     * refills SitesFastCreate through the application context; onCreate starts it.
     */
    public class GetFastTravelSites extends AsyncTask<Void, Integer, String> {

        HttpsURLConnection fastTravelConnection = null;
        BufferedReader sitesBuffReader = null;

        String sitesData = "";
        @Override
        protected String doInBackground(Void... voids) {
            Log.d("JSON", "Starting");
            publishProgress(10);

            final int MY_NETWORK_TAG = 0xF00D;
            TrafficStats.setThreadStatsTag(MY_NETWORK_TAG);
            sitesData = null;
            try {

                URL fastTravelURL = null;

                try {
                    // Falls back to SitesActivity's token when this activity has not loaded one.
                    if (authToken == null) authToken = SitesActivity.authToken;
                    fastTravelURL = new URL("https://portal.example/field-portal/android-rest/site/fastTravelSites");
                    Log.d( "JSON", fastTravelURL.toString());
                    fastTravelConnection = (HttpsURLConnection) fastTravelURL.openConnection();
                    fastTravelConnection.setUseCaches(false);
                    fastTravelConnection.setRequestMethod("GET");
                    fastTravelConnection.setRequestProperty("token", authToken.getToken());
                    fastTravelConnection.setChunkedStreamingMode(1);
                    hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                    fastTravelConnection.setHostnameVerifier(hostnameVerifier);
                    Log.d("JSON", "Starting2");
                    fastTravelConnection.connect();
                    publishProgress(60);

                    System.out.println("Connected!");
                    Log.d("JSON", fastTravelConnection.getResponseMessage());

                    InputStream sitesInputStream = fastTravelConnection.getInputStream();
                    publishProgress(75);

                    StringBuffer sitesBuffer = new StringBuffer();

                    sitesBuffReader = new BufferedReader(new InputStreamReader(sitesInputStream));

                    String sitesLine = "";
                    while ((sitesLine = sitesBuffReader.readLine()) != null) {
                        sitesBuffer.append(sitesLine);
                    }
                    publishProgress(90);
                    sitesData = sitesBuffer.toString();
                    Log.d("JSON", sitesData);

                } catch (FileNotFoundException e) {
                    Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                    sitesData = "Error! File was not found!";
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
                    sitesData = "retry";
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
                    // Disconnects in finally after every outcome; the whole body is already in
                    // sitesData.
                    fastTravelConnection.disconnect();

            }
            return sitesData;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.d("JSON progress", progress[0].toString() + "%");
            TextView reloadText = (TextView) findViewById(R.id.reloadGetFastTravelSites);
            reloadText.setText("GetFastTravelSites: " + progress[0].toString() + "%");
        }
        @Override
        protected void onPostExecute(String sitesData) {
            super.onPostExecute(sitesData);
            if (sitesData == null) return;

            // A "retry" result with Retry set starts GetIncidentImpactsTask and returns without
            // storing anything.
            if (sitesData.equals("retry") && Retry){
                GetIncidentImpactsTask getIncidentsImpacts = new GetIncidentImpactsTask();
                getIncidentsImpacts.execute();
                return;
            }

            if (sitesData.contains("Error!")) return;

            Log.d("JSON", sitesData);

            try {
                ObjectMapper sitesMapper = new ObjectMapper();
                JSONObject sitesInfo = new JSONObject(sitesData);
                String status = sitesInfo.getString("status").toUpperCase();
                if (status.equals("ERROR")) {
                    Log.d("JSON error", sitesInfo.getString("error"));
                    return;
                }
                // Shown through the application context once the status is not ERROR, before the
                // result is checked.
                Toast.makeText(MyApplication.getInstance().getApplicationContext(), "Таблица сайтов для быстрых поездок получена!", Toast.LENGTH_SHORT).show();
                String sitesString = sitesInfo.getString("result");

                // A JSON null result is read as "null" and ends the method; the old rows stay.
                if (sitesString.equals("null")) return;
                JSONArray sitesJSON = sitesInfo.getJSONArray("result");
                if (sitesJSON == null) return;
                Log.d("JSON", sitesJSON.toString());

                // Jackson maps the array into SiteRestEntity objects, the same type GetRegionSites
                // uses.
                SiteRestEntity[] sitesSources = sitesMapper.readValue(sitesJSON.toString() ,SiteRestEntity[].class);
                List<SiteRestEntity> sitesList = Arrays.asList(sitesSources);

                if (sitesList.size() > 0 ) {

                    // GetSiteFunctionsTask writes to the same file name, so sites_fast_travel.txt
                    // holds whichever of the two lists was stored last.
                    FileOutputStream sitesStream = MyApplication.getInstance().getApplicationContext().openFileOutput("sites_fast_travel.txt", Context.MODE_PRIVATE);
                    ObjectOutputStream o = new ObjectOutputStream(sitesStream);
                    o.writeObject(sitesList);
                    o.close();
                    // Runs after the file write, so a failed write never empties SitesFastCreate.
                    createSitesFastCreateTable();
                    myDatabase = MyApplication.appContext.openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);

                    for (SiteRestEntity site: sitesList) {

                        ContentValues mySiteValues = new ContentValues();

                        mySiteValues.put("Site_id", String.valueOf(site.getId()));
                        // A missing latitude or longitude becomes "0" and then 0.0f; a value of
                        // 55.75 goes through "55.75" to 55.75f.
                        mySiteValues.put("Site_latitude", Float.valueOf(site.getLatitude() != null ? site.getLatitude().toString() : "0"));
                        mySiteValues.put("Site_longitude", Float.valueOf(site.getLongitude() != null ? site.getLongitude().toString() : "0"));
                        // The null branch still goes through String.valueOf, so a missing name is
                        // stored as the text "null", not as NULL.
                        mySiteValues.put("Site_nameEng", String.valueOf(site.getNameEng() != null ? site.getNameEng() : null));
                        mySiteValues.put("Site_nameRus", String.valueOf(site.getNameRus() != null ? site.getNameRus() : null));
                        mySiteValues.put("Site_address", String.valueOf(site.getAddress()));
                        mySiteValues.put("Site_addressDescription", String.valueOf(site.getAddressDescription()));
                        mySiteValues.put("Site_description", String.valueOf(site.getDescription()));
                        mySiteValues.put("Site_priority", String.valueOf(site.getPriority()));
                        mySiteValues.put("Site_siteType", String.valueOf(site.getSiteType()));
                        // A missing customer is stored as 3 instead of NULL; a present one is
                        // bound as its int value.
                        mySiteValues.put("Site_customer", site.getCustomer() != null ? site.getCustomer().intValue() : 3);
                        // Bound as an int; getLogicalRegion must return a value because intValue
                        // is called on it directly.
                        mySiteValues.put("Site_logicalRegion", site.getLogicalRegion().intValue());
                        // Put as given, so a missing functions value becomes SQL NULL here, unlike
                        // the String.valueOf fields above.
                        mySiteValues.put("Site_functions", site.getFunctions() != null ? site.getFunctions() : null);

                        // A refused row, such as a repeated Site_id, returns -1 and the loop
                        // continues.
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

	 
	/**
	 * Public task that downloads sites from the sitesforme endpoint into sites.txt and the Sites
	 * table. Unlike the other tasks it parses the reply and writes the database inside
	 * doInBackground, shows a ProgressDialog and posts notifications. onCreate does not start it;
	 * it must be built with a Context that can show a dialog and post notifications.
	 */
	public class GetRegionSites extends AsyncTask<Void, Integer, String>{
		
		/**
		 * Created in onPreExecute and dismissed in onPostExecute; the background code only changes
		 * its message, through runOnUiThread.
		 */
		ProgressDialog progressDialog;
		/**
		 * Shadows the activity's static context inside this task; the dialog and both
		 * notifications use this one.
		 */
		Context context;
		
		/**
		 * Package-private constructor, so code outside this package cannot create the task even
		 * though the class is public.
		 */
		GetRegionSites(Context context1){
			this.context=context1;
		}
		
		HttpsURLConnection connection = null;
		BufferedReader reader = null;
		/**
		 * Reset to null in doInBackground; after the finally block it decides whether parsing is
		 * attempted at all.
		 */
		String response="";

		@Override
		protected String doInBackground(Void... arg0) {
			Log.d("JSON","Starting");
			publishProgress(Integer.valueOf(10));
			
			// doInBackground runs off the main thread, so dialog text is changed by posting to
			// runOnUiThread; each Runnable reads the progressDialog field when it runs.
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	progressDialog.setMessage("10%");
	            }
			});
			
			
	        TrafficStats.setThreadStatsTag(0xf00d);
			response=null;
			
			try {
				// Uses SitesActivity's token when this activity has none loaded.
				if(authToken==null)authToken=SitesActivity.authToken;
				
				
				URL url = new URL("https://portal.example/mobile-portal/android-rest/site/sitesforme?cnt=0");
				
				
				Log.d("JSON", url.toString());
				
				connection = (HttpsURLConnection) url.openConnection();
				
				
				connection.setUseCaches(false);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("token", authToken.getToken());
				connection.setChunkedStreamingMode(1);
				
				 hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		      
				 // Freshly fetched default verifier, the same one the other tasks rely on.
				 connection.setHostnameVerifier(hostnameVerifier);
			
				Log.d("JSON", "Starting2");
				
				connection.connect(); 
				
				publishProgress(Integer.valueOf(40));
				runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	progressDialog.setMessage("40%");
		            }
				});
				System.out.println("Connected!");
				
				Log.d("JSON", connection.getResponseMessage());
				
                 InputStream inputStream = connection.getInputStream();
                 publishProgress(Integer.valueOf(75));
                 runOnUiThread(new Runnable() {
 		            @Override
 		            public void run() {
 		            	progressDialog.setMessage("75%");
 		            }
 				});
                 StringBuffer buffer = new StringBuffer();
 				
                 reader = new BufferedReader(new InputStreamReader(inputStream));
  					
 				String inputLine = "";
 				while ((inputLine = reader.readLine()) != null) {
 					buffer.append(inputLine);
 				}
 				publishProgress(Integer.valueOf(90));
 				runOnUiThread(new Runnable() {
 		            @Override
 		            public void run() {
 		            	progressDialog.setMessage("90%");
 		            }
 				});
  				response = buffer.toString();
  				Log.d("JSON",response);
			} catch (FileNotFoundException e) {
				// URL is invalid
				Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
				// The "Error!" marker makes the code after the finally block return null before
				// parsing.
				response="Error! File was not found!";
			} catch (MalformedURLException e) {
				// the URL is not in a valid form
				e.printStackTrace();
			}catch (JsonProcessingException e) {
				e.printStackTrace();
				if(Retry) {
					Retry=false;
					// Both branches set "retry", which then reaches new JSONObject below; that
					// throws JSONException, so the task ends without storing anything.
					response="retry";
				}else {
					response="retry";
					Retry=true;
				}
			} catch (ProtocolException e) {
				
				e.printStackTrace();
				Retry=true;
			}catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
				Retry=true;
			}finally {

				// Disconnects before parsing starts, which works because the whole body has
				// already been copied into response.
				connection.disconnect();					
			}
			
				// From here on the task parses in the background; whatever happens, it returns
				// null, so onPostExecute only has to dismiss the dialog.
				if(response==null)return null;
				if(response.contains("Error!")) return null;
				
				
				
				try {
					
					ObjectMapper om = new ObjectMapper();
					
					JSONObject responseJson=new JSONObject(response);
			            
					String responseStatus = responseJson.getString("status");
					// An ERROR status logs the server's message and returns before any
					// notification or file write.
					if(responseStatus.toUpperCase().equals("ERROR")){
						Log.d("JSON error", responseJson.getString("error"));
						 return null;
					}
					
					
					// A JSON null result is read as "null" by getString and ends the task before
					// getJSONArray could throw.
					if(responseJson.getString("result").equals("null")) return null;
					
					JSONArray array = responseJson.getJSONArray("result");
					
						
					if(array==null)return null;
					
					runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	// Posted to the main thread; the start notice and the completion
			            	// notice below share one notification id, so the later one replaces
			            	// this one.
			            	NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(context)
			            			.setSmallIcon(R.drawable.nokia)
			            			.setContentTitle("Получение сайтов").setContentText("Идёт загрузка сайтов для Вашего региона. По окончании процесса загрузки будет выведено уведомление.");
			            	
			            			// BigTextStyle is applied only on JELLY_BEAN or newer; older
			            			// devices show the single-line content text only.
			            			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
			            	mBuilder.setStyle(new NotificationCompat.BigTextStyle()
			            		    .bigText("Идёт загрузка сайтов для Вашего региона. По окончании процесса загрузки будет выведено уведомление."));
							
							Notification notification = mBuilder.build();
							
							NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							mNotificationManager.notify(111, notification);
												
							
			            }
					});
					
					
					Log.d("JSON",array.toString());
					// Final because the completion Runnable below reads its size.
					final List<SiteRestEntity> regionSites = Arrays.asList(om.readValue(array.toString(), SiteRestEntity[].class));
					if(regionSites.size()>0) {
						//создание файла на устройстве
						FileOutputStream fos = MyApplication.getInstance().getApplicationContext().openFileOutput("sites.txt", Context.MODE_PRIVATE);
						// Serializes the whole list into sites.txt; MODE_PRIVATE above replaced
						// any earlier file content.
						ObjectOutputStream os = new ObjectOutputStream(fos); 
						
						os.writeObject(regionSites);
						os.close();
						
						//запись полученых сайтов в базу данных на устройстве
						createSitesTable();
						
						// Opened on this worker thread and used only by the insert loop below;
						// MODE_PRIVATE is inherited from Context.
						myDatabase = MyApplication.appContext.openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
						
						for(SiteRestEntity site : regionSites ){
							ContentValues initialValues = new ContentValues();
							
							initialValues.put("Site_id", String.valueOf(site.getId()));
							// A missing latitude or longitude is stored as 0.0 rather than NULL.
							initialValues.put("Site_latitude", Float.valueOf(site.getLatitude()!=null?site.getLatitude().toString():"0"));
							initialValues.put("Site_longitude", Float.valueOf(site.getLongitude()!=null?site.getLongitude().toString():"0"));
							initialValues.put("Site_nameEng", String.valueOf(site.getNameEng()!=null?site.getNameEng():null));
							initialValues.put("Site_nameRus", String.valueOf(site.getNameRus()!=null?site.getNameRus():null));
							initialValues.put("Site_address", String.valueOf(site.getAddress()));
							initialValues.put("Site_addressDescription", String.valueOf(site.getAddressDescription()));
							initialValues.put("Site_description", String.valueOf(site.getDescription()));
							initialValues.put("Site_priority", String.valueOf(site.getPriority()));
							initialValues.put("Site_siteType", String.valueOf(site.getSiteType()));
							// A missing customer becomes 3, as in GetFastTravelSites.
							initialValues.put("Site_customer", Integer.valueOf(site.getCustomer()!=null?site.getCustomer().intValue():3));
							// A missing campaign value is stored as a single space, not as NULL or
							// "null".
							initialValues.put("Site_campaings", String.valueOf(site.getcampaings()!=null?site.getcampaings():" "));
							// Site_number is declared integer but receives a Float; with integer
							// affinity SQLite stores a whole value such as 12.0 as the integer 12.
							initialValues.put("Site_number", Float.valueOf(site.getNumber()!=null?site.getNumber().toString():"0"));
							initialValues.put("Site_functions", String.valueOf(site.getFunctions()!=null?site.getFunctions():null));

							// A refused row, such as a repeated Site_id, returns -1 and the loop
							// goes on.
							myDatabase.insert("Sites", null, initialValues);
						}
						// Closed before the completion notice, so the notice is posted only after
						// every row has been offered to the table.
						myDatabase.close();
						
						runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
				            	NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(context)
				            			.setSmallIcon(R.drawable.nokia)
				            			.setContentTitle("Получение сайтов").setContentText("Процесс получения сайтов успешно завершён. Получено сайтов: "+regionSites.size()); 
				            			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
				            	mBuilder.setStyle(new NotificationCompat.BigTextStyle()
				            		    .bigText("Процесс получения сайтов успешно завершён. Получено сайтов: "+regionSites.size()));
				            	
								Notification notification = mBuilder.build();
								
								NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
								mNotificationManager.notify(111, notification);
													
								
				            }
						});
						
					}
					
					
				}catch(JSONException e) {
					e.printStackTrace();
				}catch (JsonMappingException e) {
					e.printStackTrace();
				} catch (JsonParseException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	// onPostExecute already runs on the main thread, so runOnUiThread executes
	            	// this Runnable at once.
	            	progressDialog.dismiss();
	            }
			});
			
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Only logs; the visible progress goes through the dialog messages set in
			// doInBackground.
			Log.d("JSON progress", progress[0].toString()+"%");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	// Created here so the dialog exists before doInBackground first posts a
	            	// message; onPreExecute runs on the calling thread, normally the main one,
	            	// where runOnUiThread executes immediately.
	            	progressDialog = new ProgressDialog(context);
	            	progressDialog.setMessage("Loading....");
	            	progressDialog.setTitle("Загрузка сайтов");
	            	// Not cancelable, so the user cannot dismiss it while the sites load; only
	            	// onPostExecute removes it.
	            	progressDialog.setCancelable(false);
	            	progressDialog.show();
	            }
			});
			
		}
	}

	
	/**
	 * Downloads the region list into regions.txt and the Regions table, through the activity's own
	 * context.
	 */
	private class GetRegionsTask extends AsyncTask<Void, Integer, String>{
		
		HttpsURLConnection connection = null;
		BufferedReader reader = null;
		String response="";
		
		@Override
		protected String doInBackground(Void... params) {
			Log.d("JSON","Starting");
			publishProgress(Integer.valueOf(10));
			
	        TrafficStats.setThreadStatsTag(0xf00d);
			response=null;
			
			try {
				
				File storageDir = new File(getApplicationContext().getFilesDir().toString() + "/regions.txt");
				if(storageDir.exists()) {
					storageDir.lastModified();
				}
				
				URL url = new URL("https://portal.example/mobile-portal/android-rest/region/list");
				
				Log.d("JSON", url.toString());
				
				connection = (HttpsURLConnection) url.openConnection();
				
				connection.setUseCaches(false);
				connection.setRequestMethod("GET");
				// No SitesActivity fallback here; authToken must have been loaded by onCreate.
				connection.setRequestProperty("token", authToken.getToken());
				connection.setChunkedStreamingMode(1);
				  
				// Uses the hostnameVerifier field without refreshing it first.
				connection.setHostnameVerifier(hostnameVerifier);
			
				Log.d("JSON", "Starting2");
				connection.connect();
				publishProgress(Integer.valueOf(60));
				System.out.println("Connected!");
				
				Log.d("JSON", connection.getResponseMessage());
				
                 InputStream inputStream = connection.getInputStream();
                 publishProgress(Integer.valueOf(75));
                 StringBuffer buffer = new StringBuffer();
 				
                 reader = new BufferedReader(new InputStreamReader(inputStream));
  					
 				String inputLine = "";
 				while ((inputLine = reader.readLine()) != null) {
 					buffer.append(inputLine);
 				}
 				publishProgress(Integer.valueOf(90));
  				response = buffer.toString();
  				Log.d("JSON",response);
			} catch (FileNotFoundException e) {
				// URL is invalid
				Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
				// The "Error!" marker stops onPostExecute before any parsing.
				response="Error! File was not found!";
			} catch (MalformedURLException e) {
				// the URL is not in a valid form
				e.printStackTrace();
			}catch (JsonProcessingException e) {
				e.printStackTrace();
				if(Retry) {
					Retry=false;
					response="retry";
				}else {
					response="retry";
					Retry=true;
				}
			} catch (ProtocolException e) {
				
				e.printStackTrace();
				Retry=true;
			}catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
				// Retry is set, but response stays null, so this task's onPostExecute returns at
				// once.
				Retry=true;
			} catch (Throwable cause) {
			}
			
			// Runs after every catch; the body, when there is one, is already in response.
			connection.disconnect();
			
			return response;
		}
		

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result==null) return;
			
			// The nested if means a "retry" result with Retry cleared falls through; it then fails
			// JSON parsing with JSONException and is only printed.
			if(result.equals("retry"))
				if(Retry) {
					new GetIncidentImpactsTask().execute();
					return;
				}
			
			
			if(result.contains("Error!")) return;
			
			
			
			Log.d("JSON", result) ;
			
			try {
				
				ObjectMapper om = new ObjectMapper();
				
				JSONObject responseJson=new JSONObject(result);
		            
				String responseStatus = responseJson.getString("status");
				if(responseStatus.toUpperCase().equals("ERROR")){
					Log.d("JSON error", responseJson.getString("error"));
					 return;
				}
				
				// Shown once the status is not ERROR, before the result is checked.
				Toast.makeText(getApplicationContext(), "Таблица регионов получена!", Toast.LENGTH_SHORT).show();
				// A JSON null result reads as "null" and ends the method; Regions keeps its rows.
				if(responseJson.getString("result").equals("null")) return;
					
				
				JSONArray array = responseJson.getJSONArray("result");
			
					
				if(array==null)return;
				
				Log.d("JSON", array.toString());
				// Jackson maps the array into LogicalRegionRestEntity objects; mapping errors end
				// the method through the catches.
				List<LogicalRegionRestEntity> list = Arrays.asList(om.readValue(array.toString(), LogicalRegionRestEntity[].class));
				
				if(list.size()>0) {
					
					// MODE_PRIVATE replaces any earlier regions.txt content.
					FileOutputStream fos = getApplicationContext().openFileOutput("regions.txt", Context.MODE_PRIVATE);
					Log.d("JSON",getApplicationContext().getFilesDir().toString());
					ObjectOutputStream os = new ObjectOutputStream(fos); 
					os.writeObject(list);
					os.close();
					
					// Dropped only after regions.txt has been written, so a failed write keeps the
					// old rows.
					createRegionsTable();
					myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
					
					for(LogicalRegionRestEntity region : list ){
						ContentValues initialValues = new ContentValues();
						
						// Every column is bound through String.valueOf, so a region with no parent
						// gets the text "null" in regions_parentRegion.
						initialValues.put("regions_id", String.valueOf(region.getId()));
						initialValues.put("regions_parentRegion", String.valueOf(region.getParentRegion()));
						initialValues.put("regions_nameRus", String.valueOf(region.getNameRus()));
						initialValues.put("regions_nameEng", String.valueOf(region.getNameEng()));
						initialValues.put("regions_hierachyLevel", String.valueOf(region.getHierachyLevel()));
					

						// A refused row, such as a repeated regions_id, returns -1 and the loop
						// continues.
						myDatabase.insert("Regions", null, initialValues);
					}
					myDatabase.close();
					
					TextView reloadView=(TextView)findViewById(R.id.reloadGetRegionsTask);
					reloadView.setText("GetRegionsTask: done");
				
				}
				
				
			}catch(JSONException e) {
				e.printStackTrace();
			}catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (JsonParseException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Logs the percentage and writes it into the task's reload TextView.
			Log.d("JSON progress", progress[0].toString()+"%");
			((TextView)findViewById(R.id.reloadGetRegionsTask)).setText("GetRegionsTask: " +progress[0].toString()+"%");
		}
	}


	// Server Request - GetActivitiesTask.class
	private class GetActivitiesTask extends AsyncTask<Void, Integer, String> {

		/**
		 * Per-instance fields; an AsyncTask can be executed only once, which is why every retry in
		 * this class creates a new task object.
		 */
		HttpsURLConnection connection = null;
		BufferedReader reader = null; 
		String response = "";

		@Override
		protected String doInBackground(Void... params) {			
			Log.d("JSON","Starting");
			publishProgress(10);
			TrafficStats.setThreadStatsTag(0xF00D);
			response = null;
			try 
			{
				// Check the locally saved copy of the list
				File activities = new File(getApplicationContext().getFilesDir().toString() + "/activities.txt");
				if (activities.exists()) 
				{
					activities.lastModified();
				}
								
				// Creating an URL to create the connection with the server
				URL url = new URL("https://portal.example/service-portal/android-rest/event/activities");
				Log.d("JSON", url.toString());

				connection = (HttpsURLConnection) url.openConnection();
				// Do not use cached responses
				connection.setUseCaches(false);
				// Setup the connection's parameters - GET method
				connection.setRequestMethod("GET");

				// Adding token parameter
				connection.setRequestProperty("token", authToken.getToken());

				// Use chunked streaming mode
				connection.setChunkedStreamingMode(1);
				// Setup the hostname verifier
				connection.setHostnameVerifier(hostnameVerifier);

				Log.d("JSON","Starting2");
				// Starts the query
				connection.connect();
				publishProgress(60);
				System.out.println("Connected!");
				Log.d("JSON", connection.getResponseMessage());

				// Read the server response
				//Throws an IOException if an HTTP error occurred
				InputStream stream = connection.getInputStream();
				publishProgress(75);
				StringBuffer buffer = new StringBuffer();
				reader = new BufferedReader(new InputStreamReader(stream));

				String line;
				while ((line = reader.readLine()) != null) 
				{
					buffer.append(line);
				}
				publishProgress(90);
				response = buffer.toString();
				Log.d("JSON", response);
			} 
			catch (FileNotFoundException e) 
			{
				Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
				// Returning here still runs the finally block, so the connection is disconnected
				// before the value reaches onPostExecute.
				return "Error! File was not found!";
			}
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} 
			catch (JsonProcessingException e) 
			{
				e.printStackTrace();
				if(Retry == true) Retry = false;
				else Retry = true;
				// Returned at once after the flip; onPostExecute acts on it only while Retry is
				// true.
				return "retry";
			}			
			catch (ProtocolException e) 
			{
				e.printStackTrace();
				Retry = true;
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				Retry = true;
			}
			catch (Throwable e)
			{
				// Any other failure returns the response read so far
			}
			finally {
				// Runs for every outcome, including the early returns in the catches above.
				connection.disconnect();
			}
			return response;
		}

		/**
		 * Silences the unclosed-resource warning for the file and object streams opened below.
		 */
		@SuppressWarnings("resource")
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			if (result == null)
				return;
			// A "retry" result with Retry set starts GetIncidentImpactsTask and returns.
			if (result.equals("retry")&& Retry == true)
			{
				new GetIncidentImpactsTask().execute();
				return;
			}	
			else{
				if(result.contains("Error!")) return;
				Log.d("JSON",result);
				try 
				{
					ObjectMapper mapper = new ObjectMapper();

					JSONObject reader = new JSONObject(result);
					// An absent status field throws JSONException, caught below, so a reply
					// without the envelope stores nothing.
					boolean errorOccured = reader.getString("status").toUpperCase().equals("ERROR");

					// In case of error show error message
					if (errorOccured)
					{
						Log.d("JSON error", reader.getString("error"));
						return;
					}

					Toast.makeText(getApplicationContext(), "Таблица активностей получена!", Toast.LENGTH_SHORT).show();	
					String resultStr = reader.getString("result");
					// A JSON null result reads as "null" and ends the method before getJSONArray.
					if (resultStr.equals("null")) return;
					JSONArray array = reader.getJSONArray("result");

					if (array == null)
						return;

					Log.d("JSON",array.toString());

					// Jackson maps the array into EventActivitiesRestEntity objects; a mapping
					// failure leaves file and table untouched.
					List<EventActivitiesRestEntity> activities = Arrays.asList(mapper.readValue(array.toString(),  EventActivitiesRestEntity[].class));

					if(activities.size() > 0 )
					{
						// MODE_PRIVATE truncates activities.txt, so it then holds only this list.
						FileOutputStream fos = getApplicationContext().openFileOutput("activities.txt", MODE_PRIVATE);
						Log.d("JSON", getApplicationContext().getFilesDir().toString());	
						ObjectOutputStream oos = new ObjectOutputStream(fos);		 
						oos.writeObject(activities);
						oos.close();
						// Dropped only after the file write, so a serialization failure keeps the
						// old rows.
						createActivitiesTable();
						myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
						for(EventActivitiesRestEntity activity : activities)
						{
							ContentValues values = new ContentValues();
							values.put("activities_id",String.valueOf(activity.getId()));
							// The String.valueOf text of the entity's value goes into the date
							// column, so that text decides how the value can be read back.
							values.put("activities_actualTill", String.valueOf(activity.getActualTill()));
							values.put("activities_activityInterval",String.valueOf(activity.getActivityInterval()));
							values.put("activities_activityType", String.valueOf(activity.getActivityType()));
							// Put directly, so a missing accordance becomes SQL NULL rather than
							// the text "null".
							values.put("activities_accordance",activity.getAccordance());
							// A refused row, such as a repeated activities_id, returns -1 and the
							// loop goes on.
							myDatabase.insert("Activities", null, values);
						}
						myDatabase.close();
						TextView textView = (TextView) findViewById(R.id.reloadGetActivitiesTask);
						textView.setText("GetActivitiesTask: done");
					}
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				} 
				catch (JsonMappingException | JsonParseException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer ... values) {
			Log.d("JSON progress", values[0].toString() + "%");
			TextView textView = (TextView) findViewById(R.id.reloadGetActivitiesTask);
			textView.setText("GetActivitiesTask: " + values[0].toString() + "%");
		}
	}


	// Server Request - GetActivitiyTypes2UnitFunctionTask.class
	private class GetActivitiyTypes2UnitFunctionTask extends AsyncTask<Void, Integer, String> {

		/**
		 * Per-instance state; each retry builds a new task object because one AsyncTask cannot be
		 * executed twice.
		 */
		HttpsURLConnection connection = null;
		BufferedReader reader = null; 
		String response = "";

		@Override
		protected String doInBackground(Void... params) {			
			Log.d("JSON","Starting");
			publishProgress(10);
			TrafficStats.setThreadStatsTag(0xF00D);
			response = null;
			try 
			{
				// Check the locally saved copy of the list
				File activitiyTypes2UnitFunction = new File(getApplicationContext().getFilesDir().toString() + "/activities.txt");
				if (activitiyTypes2UnitFunction.exists()) 
				{
					activitiyTypes2UnitFunction.lastModified();
				}
								
				// Creating an URL to create the connection with the server
				URL url = new URL("https://portal.example/service-portal/android-rest/event/activitiyTypes2UnitFunction");
				Log.d("JSON", url.toString());

				connection = (HttpsURLConnection) url.openConnection();
				// Do not use cached responses
				connection.setUseCaches(false);
				// Setup the connection's parameters - GET method
				connection.setRequestMethod("GET");

				// Adding token parameter
				connection.setRequestProperty("token", authToken.getToken());

				// Use chunked streaming mode
				connection.setChunkedStreamingMode(1);
				// Setup the hostname verifier
				connection.setHostnameVerifier(hostnameVerifier);

				Log.d("JSON","Starting2");
				// Starts the query
				connection.connect();
				publishProgress(60);
				System.out.println("Connected!");
				Log.d("JSON", connection.getResponseMessage());

				// Read the server response
				//Throws an IOException if an HTTP error occurred
				InputStream stream = connection.getInputStream();
				publishProgress(75);
				StringBuffer buffer = new StringBuffer();
				reader = new BufferedReader(new InputStreamReader(stream));

				String line;
				while ((line = reader.readLine()) != null) 
				{
					buffer.append(line);
				}
				publishProgress(90);
				response = buffer.toString();
				Log.d("JSON", response);
			} 
			catch (FileNotFoundException e) 
			{
				Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
				// Returning from the catch still runs finally, which disconnects the connection.
				return "Error! File was not found!";
			}
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} 
			catch (JsonProcessingException e) 
			{
				e.printStackTrace();
				if(Retry == true) Retry = false;
				else Retry = true;
				// "retry" is returned right after the flip; onPostExecute acts on it only while
				// Retry is set.
				return "retry";
			}			
			catch (ProtocolException e) 
			{
				e.printStackTrace();
				Retry = true;
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				Retry = true;
			}
			catch (Throwable e)
			{
				// Any other failure returns the response read so far
			}
			finally {
				// Runs for every outcome, including the early returns above.
				connection.disconnect();
			}
			return response;
		}

		@SuppressWarnings("resource")
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			if (result == null)
				return;
			if (result.equals("retry")&& Retry == true)
			{
				// A "retry" result with Retry set starts GetIncidentImpactsTask and returns.
				new GetIncidentImpactsTask().execute();
				return;
			}	
			else{
				if(result.contains("Error!")) return;
				Log.d("JSON",result);
				try 
				{
					ObjectMapper mapper = new ObjectMapper();

					JSONObject reader = new JSONObject(result);
					boolean errorOccured = reader.getString("status").toUpperCase().equals("ERROR");

					// In case of error show error message
					if (errorOccured)
					{
						Log.d("JSON error", reader.getString("error"));
						return;
					}

					Toast.makeText(getApplicationContext(), "Таблица активностей получена!", Toast.LENGTH_SHORT).show();	
					String resultStr = reader.getString("result");
					// A JSON null result reads as "null" and ends the method before getJSONArray.
					if (resultStr.equals("null")) return;
					JSONArray array = reader.getJSONArray("result");

					if (array == null)
						return;

					Log.d("JSON",array.toString());

					// Jackson maps the array into EventActivityTypeJoinedUnitFunctionRestEntity
					// objects.
					List<EventActivityTypeJoinedUnitFunctionRestEntity> activitiyTypes2UnitFunction = Arrays.asList(mapper.readValue(array.toString(),  EventActivityTypeJoinedUnitFunctionRestEntity[].class));

					if(activitiyTypes2UnitFunction.size() > 0 )
					{
						// Saved under its own name, activitiyTypes2UnitFunction.txt; MODE_PRIVATE
						// replaces earlier content.
						FileOutputStream fos = getApplicationContext().openFileOutput("activitiyTypes2UnitFunction.txt", MODE_PRIVATE);
						Log.d("JSON", getApplicationContext().getFilesDir().toString());	
						ObjectOutputStream oos = new ObjectOutputStream(fos);		 
						oos.writeObject(activitiyTypes2UnitFunction);
						oos.close();
						// Dropped only after the file write, so a failed write keeps the previous
						// link rows.
						createActivitiyTypes2UnitFunctionTable();
						myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
						for(EventActivityTypeJoinedUnitFunctionRestEntity activityType : activitiyTypes2UnitFunction)
						{
							ContentValues values = new ContentValues();
							// All three values go through String.valueOf, so missing references
							// are stored as the text "null".
							values.put("id",String.valueOf(activityType.getId()));
							values.put("activityType", String.valueOf(activityType.getActivityType()));
							values.put("unitfunction",String.valueOf(activityType.getUnitFunction()));
							// A refused row returns -1 and the loop goes on with the next link.
							myDatabase.insert("ActivitiyTypes2UnitFunction", null, values);
						}
						myDatabase.close();
						TextView textView = (TextView) findViewById(R.id.reloadGetActivitiyTypes2UnitFunctionTask);
						textView.setText("GetActivitiyTypes2UnitFunctionTask: done");
					}
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				} 
				catch (JsonMappingException | JsonParseException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer ... values) {
			Log.d("JSON progress", values[0].toString() + "%");
			TextView textView = (TextView) findViewById(R.id.reloadGetActivitiyTypes2UnitFunctionTask);
			textView.setText("GetActivitiyTypes2UnitFunctionTask: " + values[0].toString() + "%");
		}
	}



	// Server Request - GetSiteVisitTransitionsListTask.class
		private class GetSiteVisitTransitionsListTask extends AsyncTask<Void, Integer, String> {

			/**
			 * Per-instance state for one download; retries start a different task type,
			 * GetCauseClassesTask.
			 */
			HttpsURLConnection connection = null;
			BufferedReader reader = null; 
			String response = "";

			@Override
			protected String doInBackground(Void... params) {			
				Log.d("JSON","Starting");
				publishProgress(10);
				TrafficStats.setThreadStatsTag(0xF00D);
				response = null;
				try 
				{
					// Check the locally saved copy of the list
					File siteVisitTransitionList = new File(getApplicationContext().getFilesDir().toString() + "/siteVisitTransitionList.txt");
					if (siteVisitTransitionList.exists()) 
					{
						siteVisitTransitionList.lastModified();
					}
									
					// Creating an URL to create the connection with the server
					URL url = new URL("https://portal.example/service-portal/android-rest/siteVisit/transitionsList");
					Log.d("JSON", url.toString());

					connection = (HttpsURLConnection) url.openConnection();
					// Do not use cached responses
					connection.setUseCaches(false);
					// Setup the connection's parameters - GET method
					connection.setRequestMethod("GET");

					// Use chunked streaming mode
					connection.setChunkedStreamingMode(1);
					// Setup the hostname verifier
					connection.setHostnameVerifier(hostnameVerifier);

					Log.d("JSON","Starting2");

					// Adding token parameter
					connection.setRequestProperty("token", authToken.getToken());
					
					// Starts the query
					connection.connect();
					publishProgress(60);
					System.out.println("Connected!");
					Log.d("JSON", connection.getResponseMessage());

					// Read the server response
					//Throws an IOException if an HTTP error occurred
					InputStream stream = connection.getInputStream();
					publishProgress(75);
					StringBuffer buffer = new StringBuffer();
					reader = new BufferedReader(new InputStreamReader(stream));

					String line;
					while ((line = reader.readLine()) != null) 
					{
						buffer.append(line);
					}
					publishProgress(90);
					response = buffer.toString();
					Log.d("JSON", response);
				} 
				catch (FileNotFoundException e) 
				{
					Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
					// Returning here still runs finally and disconnects the connection.
					return "Error! File was not found!";
				}
				catch (MalformedURLException e) 
				{
					e.printStackTrace();
				} 
				catch (JsonProcessingException e) 
				{
					e.printStackTrace();
					if(Retry == true) Retry = false;
					else Retry = true;
					// "retry" is returned after the flip; onPostExecute starts another task only
					// if Retry ended up true.
					return "retry";
				}			
				catch (ProtocolException e) 
				{
					e.printStackTrace();
					Retry = true;
				} 
				catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					Retry = true;
				}
				catch (Throwable e)
				{
					// Any other failure returns the response read so far
				}
				finally {
					// Runs after every outcome, the early returns included.
					connection.disconnect();
				}
				return response;
			}

			@SuppressWarnings("resource")
			@Override
			protected void onPostExecute(String result) 
			{
				super.onPostExecute(result);
				if (result == null)
					return;
				if (result.equals("retry")&& Retry == true)
				{
					// Here a "retry" result starts GetCauseClassesTask rather than
					// GetIncidentImpactsTask.
					new GetCauseClassesTask().execute();
					return;
				}	
				else{
					if(result.contains("Error!")) return;
					Log.d("JSON",result);
					try 
					{
						ObjectMapper mapper = new ObjectMapper();

						JSONObject reader = new JSONObject(result);
						boolean errorOccured = reader.getString("status").toUpperCase().equals("ERROR");

						// In case of error show error message
						if (errorOccured)
						{
							Log.d("JSON error", reader.getString("error"));
							return;
						}

						Toast.makeText(getApplicationContext(), "Таблица переводов статусов получена!", Toast.LENGTH_SHORT).show();	
						String resultStr = reader.getString("result");
						if (resultStr.equals("null"))
						{
							// A null result reopens the shared handle and returns without touching
							// the table or the file, so both keep their previous contents.
							myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
							return;
						}
						JSONArray array = reader.getJSONArray("result");

						if (array == null)
							return;

						Log.d("JSON",array.toString());

						// Jackson maps the array into SiteVisitTransitionRestEntity objects.
						List<SiteVisitTransitionRestEntity> siteVisitTransitionList = Arrays.asList(mapper.readValue(array.toString(),  SiteVisitTransitionRestEntity[].class));

						if(siteVisitTransitionList.size() > 0 )
						{
							// MODE_PRIVATE replaces the earlier siteVisitTransitionList.txt
							// content.
							FileOutputStream fos = getApplicationContext().openFileOutput("siteVisitTransitionList.txt", MODE_PRIVATE);
							Log.d("JSON", getApplicationContext().getFilesDir().toString());	
							ObjectOutputStream oos = new ObjectOutputStream(fos);		 
							oos.writeObject(siteVisitTransitionList);
							oos.close();
							// createSiteVisitTransitionListTable closes its handle, so the next
							// line must open a new one before inserting.
							createSiteVisitTransitionListTable();
							myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
							for(SiteVisitTransitionRestEntity transition : siteVisitTransitionList)
							{
								ContentValues values = new ContentValues();
								values.put("SiteVisitTransitionList_id",String.valueOf(transition.getId()));
								// fromId and toId are boxed values converted with toString, so
								// both must be present, matching the NOT NULL columns.
								values.put("SiteVisitTransitionList_fromId", transition.getFromId().toString());
								values.put("SiteVisitTransitionList_toId",transition.getToId().toString());
								// Put directly, so a missing button text is stored as SQL NULL.
								values.put("SiteVisitTransitionList_AndroidButton",transition.getAndroidButton());
								// Booleans become the strings "1" or "0", which the integer
								// columns store as 1 or 0.
								values.put("SiteVisitTransitionList_isPermitted",String.valueOf(transition.getIsPermitted()?1:0));
								values.put("SiteVisitTransitionList_isDefault",String.valueOf(transition.getIsDefault()?1:0));
								// A refused row, such as a repeated id, returns -1 and the loop
								// continues.
								myDatabase.insert("SiteVisitTransitionList", null, values);
							}
							myDatabase.close();
							TextView textView = (TextView) findViewById(R.id.reloadGetSiteVisitTransitionsListTask);
							textView.setText("GetSiteVisitTransitionsListTask: done");
						}
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
					} 
					catch (JsonMappingException | JsonParseException e) 
					{
						e.printStackTrace();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
			}

			@Override
			protected void onProgressUpdate(Integer ... values) {
				Log.d("JSON progress", values[0].toString() + "%");
				TextView textView = (TextView) findViewById(R.id.reloadGetSiteVisitTransitionsListTask);
				textView.setText("GetSiteVisitTransitionsListTask: " + values[0].toString() + "%");
			}
		}

		
	/**
	 * Downloads event closure types into eventClosureTypes.txt and EventClosureTypes. It reports
	 * progress only to the log and sets no "done" text.
	 */
	private class GetEventClosureTypesTask extends AsyncTask<Void, Integer, String> {
	
		HttpsURLConnection connection = null;
		BufferedReader reader = null;
		
		String response = "";
		
		@Override
		protected String doInBackground(Void... params) {
			
			Log.d("JSON", "Starting");
			
			publishProgress(10);
			
			//статистика трафика
			TrafficStats.setThreadStatsTag(0xF00D);

			response = null;

			try {
				
		        File file = new File(getApplicationContext().getFilesDir().toString() + "/"+ "eventClosureTypes.txt");
		        if (file.exists()) {
		        	long time = file.lastModified();//время последнего изменения файла
		        }
		        	URL urlObj = new URL("https://portal.example/flm-portal/android-rest/event/eventClosureTypes");
		        	
		            String urlString = urlObj.toString();
			
			
					Log.d("JSON", urlString);
			
					connection = (HttpsURLConnection)urlObj.openConnection();
					connection.setUseCaches (false);
					connection.setRequestMethod("GET");
					
					// No SitesActivity fallback; authToken must have been loaded by onCreate.
					connection.setRequestProperty("token", authToken.getToken());
			
					connection.setChunkedStreamingMode(1);
					connection.setHostnameVerifier(hostnameVerifier);
			
					Log.d("JSON", "Starting2");
					
					//Connect
					connection.connect();
					
					publishProgress(60);
			
					System.out.println("Connected!");
					Log.d("JSON", connection.getResponseMessage());
			
					//Get Response	
					InputStream is = connection.getInputStream();
					publishProgress(75);
					
					StringBuffer buffer = new StringBuffer();
					reader = new BufferedReader(new InputStreamReader(is));
			
					String line = "";
					while ((line = reader.readLine()) != null){
						buffer.append(line);
					}	
					
					publishProgress(90);
					
					response = buffer.toString();
					Log.d("JSON", response);
				} catch (FileNotFoundException e) {
					Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
					// The "Error!" marker makes onPostExecute return before parsing.
					response = "Error! File was not found!";
				} 	catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (JsonProcessingException e) {
					e.printStackTrace();
					if (Retry)
						Retry = false;
					else
						Retry = true;
					// Set after the flip; onPostExecute acts on "retry" only while Retry is true.
					response = "retry";
				} catch (ProtocolException e) {
					e.printStackTrace();
					Retry = true;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					Retry = true;
				} catch (Throwable e) {
					// any other failure is ignored; the connection is closed below
				}
				// Disconnects after the catches, whatever the outcome.
				connection.disconnect();
				
				return response;
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			
			if (response==null) return;
			
			// A "retry" result with Retry set starts GetIncidentImpactsTask and returns.
			if ((response.equals("retry"))&&(Retry)) {
				new GetIncidentImpactsTask().execute();
				return;
			}
			if (response.contains("Error!")) return;
			
			Log.d("JSON", response);
			
			ObjectMapper mapperObj;
			try {
				mapperObj = new ObjectMapper();
				JSONObject JsonResult = new JSONObject(response);
				String status = JsonResult.getString("status");
				if (status.toUpperCase().equals("ERROR")) {
					String error = JsonResult.getString("error");
					Log.d("JSON error", error);
					return;
				}
				// Shown once the status is not ERROR, before the result is checked.
				Toast toast = Toast.makeText(getApplicationContext(),
						"Таблица закрытия задач получена!", Toast.LENGTH_SHORT);
				toast.show();
				
				
				
				if ((JsonResult.getString("result").equals("null"))) {
					// Reopens the shared handle and returns; the table and eventClosureTypes.txt
					// keep their previous contents.
					myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
					return;
				}
				JSONArray JsonResultArray = JsonResult.getJSONArray("result");
				if (JsonResultArray == null) return;
				Log.d("JSON", JsonResultArray.toString());
				// Jackson maps the array into EventClosureTypeRestEntity objects.
				List<EventClosureTypeRestEntity> eventClosureTypes = Arrays.asList(
		            mapperObj.readValue(JsonResultArray.toString(), EventClosureTypeRestEntity[].class));
				

				if (eventClosureTypes.size()>0) {
			          // getApplicationContext().MODE_PRIVATE reads the static Context constant
			          // through an instance; it is the same value as MODE_PRIVATE and truncates
			          // the file.
			          FileOutputStream fos = getApplicationContext().openFileOutput("eventClosureTypes.txt",
			                  getApplicationContext().MODE_PRIVATE);
			          Log.d("JSON", getApplicationContext().getFilesDir().toString());
			          ObjectOutputStream oos = new ObjectOutputStream(fos);
			          oos.writeObject(eventClosureTypes);
			          oos.close();
			          
			          // Runs only after the file write, so a serialization failure never empties
			          // the table.
			          createEventClosureTypesTable();
		            myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);

			          for (EventClosureTypeRestEntity entity : eventClosureTypes) {
		            ContentValues newValues = new ContentValues();
		            // These keys use different letter case than eventClosureTypesSchema; SQLite
		            // column names ignore case, so they still match.
		            newValues.put("EventClosureTypes_id", String.valueOf(entity.getId()));
		            newValues.put("EventClosureTypes_nameEng", String.valueOf(entity.getNameEng()));
		            // String.valueOf turns a missing local name into the text "null", which
		            // satisfies the NOT NULL column.
		            newValues.put("EventClosureTypes_nameLocal", String.valueOf(entity.getNameLocal()));
		            
		            // Repeated ids are all inserted, because this table has no key or unique
		            // column.
		            myDatabase.insert("EventClosureTypes", null, newValues);
			          
			          		}
			          myDatabase.close();
				}
				else return;
			}
			catch (JSONException e) {
				e.printStackTrace();
				return;
			} catch (JsonMappingException e) {
				e.printStackTrace();
				return;
			} catch (JsonParseException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			
		}

		@Override
		protected void onProgressUpdate(Integer... progressValues) {
			// Logs the percentage only; this task has no reload TextView update.
			Log.d("JSON progress", String.valueOf(progressValues[0]) + "%");
		}
		
	}

	
	
	/**
	 * Downloads event activity types into activityTypes.txt and the ActivityTypes table, through
	 * the activity's own context.
	 */
	private class GetActivityTypesTask extends AsyncTask<Void, Integer, String> {

		HttpsURLConnection connection = null;
		BufferedReader reader = null;
		
		String response = "";
		
		@Override
		protected String doInBackground(Void... params) {
			
			
			Log.d("JSON", "Starting");
			
			publishProgress(10);
			//статистика трафика
			TrafficStats.setThreadStatsTag(0xF00D);
			
			response = null;
			
			try {
				
		        File file = new File(getApplicationContext().getFilesDir().toString() + "/"+ "eventClosureTypes.txt");
		        if (file.exists()) {
		        	long time = file.lastModified();//время последнего изменения файла
		        		}
		        	URL urlObj = new URL("https://portal.example/flm-portal/android-rest/event/activityTypes");
		            String urlString = urlObj.toString();
			
			
					Log.d("JSON", urlString);
			
					connection = (HttpsURLConnection)urlObj.openConnection();
					connection.setUseCaches (false);
					connection.setRequestMethod("GET");
					
					// No SitesActivity fallback; authToken must have been loaded by onCreate.
					connection.setRequestProperty("token", authToken.getToken());
			
					connection.setChunkedStreamingMode(1);
					connection.setHostnameVerifier(hostnameVerifier);
					
			
					Log.d("JSON", "Starting2");
					
					//Connect
					connection.connect();
					
					publishProgress(60);
			
					System.out.println("Connected!");
					Log.d("JSON", connection.getResponseMessage());
			
					//Get Response	
					InputStream is = connection.getInputStream();
					
					publishProgress(75);
					
					StringBuffer buffer = new StringBuffer();
					reader = new BufferedReader(new InputStreamReader(is));
			
					String line = "";
					while ((line = reader.readLine()) != null){
						buffer.append(line);
					}	
					
					publishProgress(90);
					
					response = buffer.toString();
					Log.d("JSON", response);
					
				} catch (FileNotFoundException e) {
					Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
					// The "Error!" marker makes onPostExecute return before parsing.
					response = "Error! File was not found!";
				} 	catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (JsonProcessingException e) {
					e.printStackTrace();
					if (Retry) Retry = false;
					else Retry = true;
					response = "retry";
				} catch (ProtocolException e) {
					e.printStackTrace();
					Retry = true;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					Retry = true;
				} catch (Throwable e) {
					// any other failure is ignored; the connection is closed below
				}
				// Disconnects after the catches, whatever the outcome.
				connection.disconnect();
				
				return response;
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			
			if (response == null) return;
			
			// A "retry" result with Retry set starts GetIncidentImpactsTask and returns.
			if ((response.equals("retry"))&&(Retry)) {
				new GetIncidentImpactsTask().execute();
				return;
			}
			if (response.contains("Error!")) return;
			
			Log.d("JSON", response);
			
			ObjectMapper mapperObj;
			try {
				mapperObj = new ObjectMapper();
				JSONObject JsonResult = new JSONObject(response);
				String status = JsonResult.getString("status");
				if (status.toUpperCase().equals("ERROR")) {
					String error = JsonResult.getString("error");
					Log.d("JSON error", error);
					return;
				}
				Toast toast = Toast.makeText(getApplicationContext(),
						"Таблица активностей получена!", Toast.LENGTH_SHORT);
				toast.show();
				
				
				
				// A JSON null result reads as "null" and ends the method; the table stays as it
				// was.
				if ((JsonResult.getString("result").equals("null"))) {
					return;
				}
				JSONArray JsonResultArray = JsonResult.getJSONArray("result");
				if (JsonResultArray == null) return;
				Log.d("JSON", JsonResultArray.toString());
				// Jackson maps the array into EventActivityTypeRestEntity objects.
				List<EventActivityTypeRestEntity> eventActivityTypes = Arrays.asList(
		            mapperObj.readValue(JsonResultArray.toString(), EventActivityTypeRestEntity[].class));
				

				if (eventActivityTypes.size()>0) {
					// MODE_PRIVATE replaces any earlier activityTypes.txt content.
					FileOutputStream fos = getApplicationContext().openFileOutput("activityTypes.txt",
							getApplicationContext().MODE_PRIVATE);
					Log.d("JSON", getApplicationContext().getFilesDir().toString());
			        ObjectOutputStream oos = new ObjectOutputStream(fos);
			        oos.writeObject(eventActivityTypes);
			        oos.close();
			        
			        // Dropped only after activityTypes.txt has been written.
			        createActivityTypesTable();
			        myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
			        
		          for (EventActivityTypeRestEntity entity : eventActivityTypes) {
		        	  ContentValues newValues = new ContentValues();
		        	  newValues.put("ActivityTypes_id", String.valueOf(entity.getId()));
		        	  newValues.put("ActivityTypes_nameEng", String.valueOf(entity.getNameEng()));
		        	  newValues.put("ActivityTypes_nameLocal", String.valueOf(entity.getNameLocal()));
		            newValues.put("ActivityTypes_nameLocalShort", String.valueOf(entity.getNameLocalShort()));
		            // getCanBeExtra is unboxed, so each entity must carry a value; true stores 1,
		            // false 0.
		            newValues.put("ActivityTypes_canBeExtra", String.valueOf(entity.getCanBeExtra()?1:0));
		            // The customer value goes through String.valueOf, so a missing one is stored
		            // as the text "null".
		            newValues.put("ActivityTypes_customerId", String.valueOf(entity.getCustomer()));
		            // Put directly, so a missing code becomes SQL NULL.
		            newValues.put("ActivityTypes_acttypeCode", entity.getActtypeCode());
		            
		            // A refused row, such as a repeated ActivityTypes_id, returns -1 and the loop
		            // goes on.
		            myDatabase.insert("ActivityTypes", null, newValues);
			          
			        }
		          myDatabase.close();
		          TextView textview = (TextView) findViewById(R.id.reloadGetActivityTypesTask);
		          textview.setText("GetActivityTypesTask: done");
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
				return;
			} catch (JsonMappingException e) {
				e.printStackTrace();
				return;
			} catch (JsonParseException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			
		}

		@Override
		protected void onProgressUpdate(Integer... progressValues) {
			Log.d("JSON progress", String.valueOf(progressValues[0]) + "%");
			TextView textview = (TextView) findViewById(R.id.reloadGetActivityTypesTask);
	        textview.setText("GetActivityTypesTask: " + String.valueOf(progressValues[0]) + "%");
		}
		
	}


	/**
	 * Downloads workgroups with their employees, saves them to workgroups.txt and refills
	 * Workgroups, Employees and Employees2Workgroups. When no reply arrives it loads the saved
	 * list into the static Workgroups instead. After a successful store it starts a token refresh
	 * through AuthenticationActivity, and a reply that parses as JSON ends the activity.
	 */
	private class GetWorkgroupsTask extends AsyncTask<Void, Integer, String> {
		HttpsURLConnection connection = null;
		BufferedReader reader = null;
		String response = "";

		@Override
		protected String doInBackground(Void... params) {
			Log.d("JSON", "Starting");
			publishProgress(10);

			TrafficStats.setThreadStatsTag(0xF00D);
			response = null;
			try {
				File checkFile = new File(getApplicationContext().getFilesDir().toString()+"/workgroups.txt");

				// Zero when workgroups.txt does not exist yet.
				long lastmodify = 0;
				if (checkFile.exists()){
					lastmodify = checkFile.lastModified();
				}
				// Sends the file's modification time as ts in milliseconds since the epoch; with
				// no saved file the URL ends in ts=0.
				URL url = new URL("https://server.example/service/android-rest/workgroup/list/?ts="+String.valueOf(lastmodify));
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
				InputStream in = connection.getInputStream();

				publishProgress(75);

				StringBuffer buffer = new StringBuffer();
				reader = new BufferedReader(new InputStreamReader(in));
				String line = "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}

				publishProgress(90);
				response = buffer.toString();
				Log.d("JSON",response);

			} catch (FileNotFoundException e) {
				Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
				// Built from two literals, the same "Error! File was not found!" text the other
				// tasks use.
				response = "Error!"+" File was not found!";
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (JsonProcessingException e) {
				e.printStackTrace();
				// flip the flag; onPostExecute restarts the task only while it is set
				if (Retry==true){
					Retry=false;
				}else Retry=true;

				// onPostExecute restarts this task for "retry" only while Retry is true after the
				// flip.
				response = "retry";
			} catch (ProtocolException e) {
				e.printStackTrace();
				Retry=true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Retry=true;
			} catch (Throwable t){

			}
			// Disconnects after every catch, whatever the outcome.
			connection.disconnect();

			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// This task's progress goes to its TextView only, not to the log.
			TextView progressTextView = (TextView) findViewById(R.id.reloadGetWorkgroupsTask);
			progressTextView.setText("GetWorkgroupsTask: " + values[0].toString() + "%");
		}

		@Override
		protected void onPostExecute(String strJson) {
			super.onPostExecute(strJson);
			TextView progressTextView = (TextView) findViewById(R.id.textView4);
			ObjectMapper mapper;
			JSONArray jsonarray;

			// null is what doInBackground returns after a failure that left no message, so only
			// this case reads the saved file.
			if (strJson==null){
				// no answer from the server: fall back to the locally saved workgroups
				File checkFile = new File(getApplicationContext().getFilesDir().toString()+"/workgroups.txt");
				if (checkFile.exists()){
					// The modification time is only logged, to show how old the offline list is.
					Date date = new Date(checkFile.lastModified());

					try {
						Log.d("JSON date", date.toString());
						FileInputStream fis = getApplicationContext().openFileInput("workgroups.txt");
						ObjectInputStream ois = new ObjectInputStream(fis);
						// Unchecked cast: the file holds the List written below by writeObject, so
						// its elements are WorkgroupRestEntity as long as nothing else writes
						// workgroups.txt.
						Workgroups = (List<WorkgroupRestEntity>) ois.readObject();
						ois.close();
						fis.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (OptionalDataException e) {
						e.printStackTrace();
					} catch (StreamCorruptedException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// If reading the file failed, Workgroups keeps whatever value it had before,
					// none at all on a first run.
					if (Workgroups != null) for (WorkgroupRestEntity workgroupRestEntity : Workgroups) {
						Log.d("JSON workgroup offline",workgroupRestEntity.getId().toString());
						Log.d("JSON workgroup offline",workgroupRestEntity.getNameLocal());
					}
				}
			}else if (strJson.equals("retry") && Retry==true)
			{
				// On "retry" with Retry set this task restarts itself, unlike most tasks here.
				GetWorkgroupsTask task = new GetWorkgroupsTask();
				task.execute();
			}
			else if (strJson.contains("Error!")){

			}else{
				Log.d("JSON",strJson);

				try {
					mapper = new ObjectMapper();
					JSONObject jsonRootObject = new JSONObject(strJson);
					// An ERROR status only logs the message; the method still reaches the finish()
					// call after the if/else.
					if (jsonRootObject.getString("status").toUpperCase().equals("ERROR"))
					{
						Log.d("JSON error",jsonRootObject.getString("error"));
					}else{

						Toast.makeText(getApplicationContext(), "Группы получены!", Toast.LENGTH_SHORT).show();

						// For a null result finish() is called, yet the method goes on;
						// getJSONArray then throws JSONException on the null value, and that catch
						// calls finish() as well.
						if (jsonRootObject.getString("result")==null || jsonRootObject.getString("result").equals("null")){
							// runOnUiThread executes the Runnable at once, because onPostExecute
							// already runs on the main thread.
							runOnUiThread(new Runnable() {
								public void run() {
									finish();
								}
							});
						}

						List<WorkgroupRestEntity> list = null;

						jsonarray = jsonRootObject.getJSONArray("result");
						if (jsonarray==null) return;

						Log.d("JSON",jsonarray.toString());
						// Jackson maps the array into WorkgroupRestEntity objects, each carrying
						// its employee list.
						list = Arrays.asList(mapper.readValue(jsonarray.toString(), WorkgroupRestEntity[].class));

						if (list.size()>0){

							//Java serialization
							FileOutputStream fos = getApplicationContext().openFileOutput("workgroups.txt", Context.MODE_PRIVATE);
							// MODE_PRIVATE above replaced the earlier workgroups.txt, which the
							// offline path reads later.
							Log.d("JSON",getApplicationContext().getFilesDir().toString());
							ObjectOutputStream os = new ObjectOutputStream(fos);
							os.writeObject(list);
							os.close();

							// Recreates all three tables only after the file write, so a
							// serialization failure leaves them untouched.
							createWorkgroupsAndEmployeesTables();
							// SQLiteDatabase.OPEN_READWRITE is passed as the Context mode; it and
							// MODE_PRIVATE are both 0, so the file opens as in the other tasks.
							myDatabase = openOrCreateDatabase("dictionary.db", SQLiteDatabase.OPEN_READWRITE, null);

							// Logs the name of every table in sqlite_master; column 1 of that
							// table is the name.
							Cursor c = myDatabase.
									rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
							while (c.moveToNext()) {
								Log.d("SQLiter", c.getString(1));
							}

							for (WorkgroupRestEntity workgroup:list){
								ContentValues workgroupValues = new ContentValues();
								workgroupValues.put("workgroup_id",String.valueOf(workgroup.getId()));
								workgroupValues.put("workgroup_nameLocal",workgroup.getNameLocal());
								workgroupValues.put("workgroup_nameEng",workgroup.getNameEng());
								workgroupValues.put("workgroup_description",workgroup.getDescription());
								// Key spelled workgroup_unitfunction while the schema says
								// workgroup_unitFunction; SQLite matches column names without
								// regard to case.
								workgroupValues.put("workgroup_unitfunction",String.valueOf(workgroup.getUnitFunction()));
								workgroupValues.put("workgroup_head_id",String.valueOf(workgroup.getHeadId()));
								myDatabase.insert("Workgroups", null, workgroupValues);
								// Each employee goes into Employees and into the membership table.
								// An employee listed under two workgroups, say id 5 under
								// workgroups 1 and 2, gives one Employees row, because the second
								// insert fails on the key, and two membership rows, (5,1) and
								// (5,2).
								for (EmployeeRestEntity employee:workgroup.getEmployeeRestEntities()){
									ContentValues employeeValues = new ContentValues();
									// getEmployeeId is converted with toString, so each employee
									// must carry an id.
									employeeValues.put("employee_id",employee.getEmployeeId().toString());
									employeeValues.put("employee_fullname",employee.getFullName());
									employeeValues.put("employee_phoneNumber",employee.getPhoneNumber());
									employeeValues.put("employee_firstworkgroup",String.valueOf(employee.getFirstWorkGroup()));
									myDatabase.insert("Employees", null, employeeValues);

									ContentValues membershipValues = new ContentValues();
									membershipValues.put("employee_id",employee.getEmployeeId().toString());
									membershipValues.put("workgroup_id",String.valueOf(workgroup.getId()));
									// A pair already present is refused by the unique index and
									// insert returns -1.
									myDatabase.insert("Employees2Workgroups", null, membershipValues);
								}
								Log.d("JSON",workgroup.getId().toString());
								// Descriptions are logged only when present, since the workgroup
								// may have none.
								if (workgroup.getDescription()!=null)
									Log.d("JSON",workgroup.getDescription());
							}

							//CLOSE
							myDatabase.close();
							// The token refresh runs on an AuthenticationActivity that the framework never
							// started, so it gets the application as its context and opens the PIN
							// screen through it.
							AuthenticationActivity authentication = new AuthenticationActivity() {
								{ attachBaseContext(GetCauseClasses.this.getApplicationContext()); }

								// Starting an activity from a non-activity context requires
								// FLAG_ACTIVITY_NEW_TASK, so each start goes through the
								// application context with that flag added.
								@Override
								public void startActivity(Intent intent) {
									getBaseContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
								}

								// Does nothing, so a finish() call from the token task has no
								// effect on this instance.
								@Override
								public void finish() {
								}
							};
							// Creating an inner-class instance needs an enclosing object, hence
							// authentication.new; the task then works against that instance.
							AuthenticationActivity.ParseTaskUseToken tokenTask = authentication.new ParseTaskUseToken();
							tokenTask.execute(authToken.getToken());

							// execute returns without waiting, so this re-read of token.txt is not
							// ordered after tokenTask's background work.
							authToken = getSerializedToken();

							progressTextView = (TextView) findViewById(R.id.reloadGetWorkgroupsTask);
							progressTextView.setText("GetWorkgroupsTask: done");

						}

					}
					// Reached after both the ERROR and the success branch, so a reply that parses
					// ends the activity; mapping and IO errors in the catches below skip it.
					runOnUiThread(new Runnable() {
						public void run() {
							finish();
						}
					});

				} catch (JSONException e1) {
					// A JSONException also ends the activity, so a reply that is not valid JSON
					// still closes it.
					runOnUiThread(new Runnable() {
						public void run() {
							finish();
						}
					});
					e1.printStackTrace();
				} catch (JsonParseException e) {

					e.printStackTrace();
				} catch (JsonMappingException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Fetches the employees of one workgroup whose id is written into the URL and only logs their
	 * id, e-mail, name and login; nothing is stored, and no method in this class starts it.
	 */
	private class GetWorkgroupEmployees extends AsyncTask<Void, Integer, String> {
		HttpsURLConnection connection = null;
		BufferedReader reader = null;
		String response = "";

		@Override
		protected String doInBackground(Void... params) {
			Log.d("JSON", "Starting");
			publishProgress(10);

			TrafficStats.setThreadStatsTag(0xF00D);
			response = null;
			try {
				URL url = new URL("https://server.example/service/android-rest/workgroup/768/employees");
				Log.d("JSON", url.toString());
				connection = (HttpsURLConnection) url.openConnection();
				connection.setUseCaches(false);
				connection.setRequestMethod("GET");
				// No SitesActivity fallback; authToken must already be loaded.
				connection.setRequestProperty("token", authToken.getToken());

				connection.setChunkedStreamingMode(1);

				connection.setHostnameVerifier(hostnameVerifier);

				Log.d("JSON", "Starting2");
				connection.connect();

				publishProgress(60);
				System.out.println("Connected!");
				Log.d("JSON", connection.getResponseMessage());
				InputStream in = connection.getInputStream();

				publishProgress(75);

				StringBuffer buffer = new StringBuffer();
				reader = new BufferedReader(new InputStreamReader(in));
				String line = "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}

				publishProgress(90);
				response = buffer.toString();
				Log.d("JSON",response);

			} catch (FileNotFoundException e) {
				Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
				// The "Error!" marker makes onPostExecute return.
				response = "Error!"+" File was not found!";
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (JsonProcessingException e) {
				e.printStackTrace();
				if (Retry==true){
					Retry=false;
				}else Retry=true;

				response = "retry";
			} catch (ProtocolException e) {
				e.printStackTrace();
				Retry=true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Retry=true;
			} catch (Throwable t){

			}
			// Disconnects after every catch.
			connection.disconnect();

			return response;
		}

		/**
		 * Progress values are ignored.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String strJson) {
			super.onPostExecute(strJson);
			ObjectMapper mapper;
			JSONArray jsonarray;

			if (strJson==null){
				return;
			}
			// On "retry" with Retry set this task starts a new copy of itself.
			if (strJson.equals("retry") && Retry==true){
				GetWorkgroupEmployees task = new GetWorkgroupEmployees();
				task.execute();
				return;
			}
			if (strJson.contains("Error!")){
				return;
			}
			Log.d("JSON",strJson);

			try {
				mapper = new ObjectMapper();
				JSONObject jsonRootObject = new JSONObject(strJson);
				if (jsonRootObject.getString("status").toUpperCase().equals("ERROR"))
				{
					Log.d("JSON error",jsonRootObject.getString("error"));
					return;
				}

				Toast.makeText(getApplicationContext(), "Группа получена!", Toast.LENGTH_SHORT).show();

				// No "null" test before getJSONArray here, so a null result throws JSONException
				// and is only printed.
				jsonarray = jsonRootObject.getJSONArray("result");
				Log.d("JSON",jsonarray.toString());
				// Jackson maps the array into EmployeeRestEntity objects; the loop below only logs
				// them.
				List<EmployeeRestEntity> list = Arrays.asList(mapper.readValue(jsonarray.toString(), EmployeeRestEntity[].class));

				if (list.size()>0){
					for (EmployeeRestEntity e:list){
						Log.d("JSON",e.getEmployeeId().toString());
						// Each optional field is logged only when present, so missing values are
						// skipped rather than logged.
						if (e.getEmailAddress()!=null)
							Log.d("JSON",e.getEmailAddress());
						if (e.getFullName()!=null)
							Log.d("JSON",e.getFullName());
						if (e.getLoginOrStatus()!=null)
							Log.d("JSON",e.getLoginOrStatus());
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (JsonParseException e) {

				e.printStackTrace();
			} catch (JsonMappingException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}


	/**
	 * Downloads incident impacts into incidentImpacts.txt and IncidentImpacts. Several other tasks
	 * start a fresh instance of this class when their reply is "retry", and it restarts itself the
	 * same way.
	 */
	private class GetIncidentImpactsTask extends AsyncTask<Void, Integer, String> {
		HttpsURLConnection connection = null;
		BufferedReader reader = null;
		String response = "";

		@Override
		protected String doInBackground(Void... params) {
			Log.d("JSON", "Starting");
			publishProgress(10);

			TrafficStats.setThreadStatsTag(0xF00D);
			response = null;
			try {
				File checkFile = new File(getApplicationContext().getFilesDir().toString()+"/eventTransitionsList.txt");

				long lastmodify = 0;
				if (checkFile.exists()){
					lastmodify = checkFile.lastModified();
				}
				// The request carries no timestamp; the server returns the full impact list.
				URL url = new URL("https://server.example/service/android-rest/incident/impactsList");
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
				InputStream in = connection.getInputStream();

				publishProgress(75);

				StringBuffer buffer = new StringBuffer();
				reader = new BufferedReader(new InputStreamReader(in));
				String line = "";
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}

				publishProgress(90);
				response = buffer.toString();
				Log.d("JSON",response);

			} catch (FileNotFoundException e) {
				Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
				// The "Error!" marker makes onPostExecute return before parsing.
				response = "Error!"+" File was not found!";
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (JsonProcessingException e) {
				e.printStackTrace();
				if (Retry==true){
					Retry=false;
				}else Retry=true;

				// onPostExecute restarts this task for "retry" only while Retry is true after the
				// flip.
				response = "retry";
			} catch (ProtocolException e) {
				e.printStackTrace();
				Retry=true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Retry=true;
			} catch (Throwable t){

			}
			// Disconnects after every catch.
			connection.disconnect();

			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.d("JSON progress", values[0].toString() + "%");
			TextView progressTextView = (TextView) findViewById(R.id.reloadGetIncidentImpactsTask);
			progressTextView.setText("GetIncidentImpactsTask: " + values[0].toString() + "%");
		}

		@Override
		protected void onPostExecute(String strJson) {
			super.onPostExecute(strJson);
			ObjectMapper mapper;
			JSONArray jsonarray;

			if (strJson==null){
				return;
			}
			// On "retry" with Retry set a new GetIncidentImpactsTask is started, since an
			// AsyncTask cannot be executed twice.
			if (strJson.equals("retry") && Retry==true){
				GetIncidentImpactsTask task = new GetIncidentImpactsTask();
				task.execute();
				return;
			}
			if (strJson.contains("Error!")){
				return;
			}
			Log.d("JSON",strJson);

			try {
				mapper = new ObjectMapper();
				JSONObject jsonRootObject = new JSONObject(strJson);
				if (jsonRootObject.getString("status").toUpperCase().equals("ERROR"))
				{
					Log.d("JSON error",jsonRootObject.getString("error"));
					return;
				}

				// Shown once the status is not ERROR, before the result is checked.
				Toast.makeText(getApplicationContext(), "Таблица переводов статусов (events) получена!", Toast.LENGTH_SHORT).show();

				if (jsonRootObject.getString("result").equals("null")){
					// Reopens the shared handle and returns; the table and incidentImpacts.txt
					// keep their previous contents.
					myDatabase = openOrCreateDatabase("dictionary.db", SQLiteDatabase.OPEN_READWRITE, null);
					return;
				}

				List<IncidentImpactRestEntity> list = null;

				jsonarray = jsonRootObject.getJSONArray("result");
				if (jsonarray==null) return;

				Log.d("JSON",jsonarray.toString());
				// Jackson maps the array into IncidentImpactRestEntity objects.
				list = Arrays.asList(mapper.readValue(jsonarray.toString(), IncidentImpactRestEntity[].class));

				if (list.size()>0){

					//Java serialization
					FileOutputStream fos = getApplicationContext().openFileOutput("incidentImpacts.txt", Context.MODE_PRIVATE);
					Log.d("JSON",getApplicationContext().getFilesDir().toString());
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeObject(list);
					os.close();

					// Recreated only after incidentImpacts.txt has been written.
					createIncidentImpactsTable();
					// OPEN_READWRITE is passed as the mode and has the same value as MODE_PRIVATE.
					myDatabase = openOrCreateDatabase("dictionary.db", SQLiteDatabase.OPEN_READWRITE, null);

					for (IncidentImpactRestEntity e:list){
						ContentValues impactValues = new ContentValues();
						impactValues.put("IncidentImpacts_id", String.valueOf(e.getId()));
						impactValues.put("IncidentImpacts_nameEng", String.valueOf(e.getNameEng()));
						impactValues.put("IncidentImpacts_nameLocal", String.valueOf(e.getNameLocal()));
						// String.valueOf stores a missing customer as the text "null"; the column
						// allows NULL but does not receive it.
						impactValues.put("IncidentImpacts_customerId", String.valueOf(e.getCustomerId()));

						// Uses the instance field that also names the table in
						// incidentImpactsSchema, so both stay in step.
						myDatabase.insert(INCIDENT_IMPACTS_TABLE, null, impactValues);
					}

					//CLOSE
					myDatabase.close();

					TextView progressTextView = (TextView) findViewById(R.id.reloadGetIncidentImpactsTask);
					progressTextView.setText("GetIncidentImpactsTask: done");

				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (JsonParseException e) {

				e.printStackTrace();
			} catch (JsonMappingException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}


	private class GetEventTransitionsListTask extends AsyncTask<Void, Integer, String> {

		HttpsURLConnection connection = null;
		BufferedReader reader = null;
		/**
		 * Per-instance result; reset to null when the background work starts.
		 */
		String result = "";

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.d("JSON progress", values[0].toString() + "%");
			((TextView) findViewById(R.id.reloadGetEventTransitionsListTask)).setText("GetEventTransitionsListTask: " + values[0].toString() + "%");
		}

		@Override
		protected String doInBackground(Void... params) {

			Log.d("JSON", "Starting");
			publishProgress(10);
			TrafficStats.setThreadStatsTag(0xF00D);
			result = null;

			try {
				String fName = "eventTransitionsList.txt";

				File file = new File(getApplicationContext().getFilesDir().toString() +"/" + fName );
				if (file.exists()) {
					long mod = file.lastModified();
				}
				URL url = new URL("https://portal.example/flm-portal/android-rest/event/transitionsList");
				Log.d("JSON", url.toString());
				connection = (HttpsURLConnection) url.openConnection();
				connection.setUseCaches(false);
				connection.setRequestMethod("GET");
				// No SitesActivity fallback; authToken must already be loaded.
				connection.setRequestProperty("token", authToken.getToken());
				connection.setChunkedStreamingMode(1);
				connection.setHostnameVerifier(hostnameVerifier);
				Log.d("JSON", "Starting2");
				connection.connect();
				publishProgress(60);
				System.out.println("Connected!");
				Log.d("JSON", connection.getResponseMessage());
				new JSONObject();
				InputStream stream = connection.getInputStream();
				publishProgress(75);
				StringBuffer buffer = new StringBuffer();
				String line = "";
				reader = new BufferedReader(new InputStreamReader(stream));
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				publishProgress(90);
				result = buffer.toString();
				Log.d("JSON", result);
			}
			catch (java.io.FileNotFoundException e) {
				Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
				// The "Error!" marker makes onPostExecute return before parsing.
				result = "Error! File was not found!";
			}
			catch (MalformedURLException e) {
				e.printStackTrace();

			}
			catch (JsonProcessingException e) {
				e.printStackTrace();
				if (Retry) Retry = false;
				else Retry = true;
				// Returning here still runs finally, which disconnects the connection.
				return "retry";
			}catch (ProtocolException e) {
				e.printStackTrace();
				Retry = true;
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
				Retry = true;
			}catch (Throwable e) {
				// any other failure leaves the result as it is
			} finally {
				// Disconnects for every outcome, the early return included.
				connection.disconnect();

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) return; //If we have exception
			// A "retry" result with Retry set starts GetCauseClassesTask and returns.
			if (result.equals("retry") && Retry) {
				GetCauseClassesTask cause = new GetCauseClassesTask();
				cause.execute();
				return;
			}
			else if (result.contains("Error!")) return;
			else {
				Log.d("JSON", result);
			}
			try {
				ObjectMapper mapper = new ObjectMapper();
				JSONObject response = new JSONObject(result);
				if (response.getString("status").toUpperCase().equals("ERROR"))
				{
					Log.d("JSON error", response.getString("error"));
					return;
				}
				// Shown once the status is not ERROR, before the result is checked.
				Toast.makeText(getApplicationContext(), "Таблица переводов статусов (events) получена!", Toast.LENGTH_SHORT).show();
				// A JSON null result reads as "null" and ends the method; the table is left alone.
				if (response.getString("result").equals("null")) {
					return;
				}
				JSONArray itemsArray = response.getJSONArray("result");
				if (itemsArray==null) return;
				Log.d("JSON", itemsArray.toString());

				// Jackson maps the array into EventTransitionRestEntity objects.
				List<EventTransitionRestEntity> eventTransitionRestEntity = Arrays.asList(mapper.readValue(itemsArray.toString(), EventTransitionRestEntity[].class));
				if (eventTransitionRestEntity.size() > 0) {
					// MODE_PRIVATE replaces the earlier eventTransitionsList.txt.
					FileOutputStream fos = getApplicationContext().openFileOutput("eventTransitionsList.txt", MODE_PRIVATE);
					Log.d("JSON", getApplicationContext().getFilesDir().toString());
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(eventTransitionRestEntity);
					oos.close();
					// Dropped only after the file write, so a failed write keeps the old
					// transitions.
					createEventTransitionsListTable();
					myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
					for (EventTransitionRestEntity entity : eventTransitionRestEntity) {
						ContentValues values = new ContentValues();
						// toId goes through String.valueOf, while fromId, id and lifecycle id use
						// toString, so those three must be present for each entity.
						values.put("transition_toId", String.valueOf(entity.getToId()));
						values.put("transition_fromId", entity.getFromId().toString());
						values.put("transition_id", entity.getId().toString());
						values.put("transition_lifecycle_id", entity.getLifecycleId().toString());
						// Booleans are stored as "1" or "0", which the NOT NULL integer columns
						// keep as 1 or 0.
						values.put("transition_isPermitted", String.valueOf(entity.getIsPermitted()? 1:0));
						values.put("transition_isDefault", String.valueOf(entity.getIsDefault() ? 1:0));
						// A refused row, such as a repeated transition_id, returns -1 and the loop
						// continues.
						myDatabase.insert(EVENT_TRANSITIONS_LIST_TABLE, null, values);
					}
					myDatabase.close();

					((TextView) findViewById(R.id.reloadGetEventTransitionsListTask)).setText("GetEventTransitionsListTask: done");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (JsonMappingException | JsonParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloads site visit statuses, read as EventStatusRestEntity, into siteVisitStatuses.txt and
	 * SiteVisitStatuses.
	 */
	private class GetSiteVisitStatusesTask extends AsyncTask<Void, Integer, String> {

		HttpsURLConnection connection = null;
		BufferedReader reader = null;
		String result = "";

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.d("JSON progress", values[0].toString() + "%");
			((TextView) findViewById(R.id.reloadGetSiteVisitStatusesTask)).setText("GetSiteVisitStatusesTask: " + values[0].toString() + "%");
		}

		@Override
		protected String doInBackground(Void... params) {

			Log.d("JSON", "Starting");
			publishProgress(10);
			TrafficStats.setThreadStatsTag(0xF00D);
			result = null;

			try {
				String fName = "siteVisitStatuses.txt";

				File file = new File(getApplicationContext().getFilesDir().toString() +"/" + fName );
				if (file.exists()) {
					long mod = file.lastModified();
				}
				URL url = new URL("https://portal.example/flm-portal/android-rest/siteVisit/statusesList");
				Log.d("JSON", url.toString());
				connection = (HttpsURLConnection) url.openConnection();
				connection.setUseCaches(false);
				connection.setRequestMethod("GET");
				// No SitesActivity fallback; authToken must already be loaded.
				connection.setRequestProperty("token", authToken.getToken());
				connection.setChunkedStreamingMode(1);
				connection.setHostnameVerifier(hostnameVerifier);
				Log.d("JSON", "Starting2");
				connection.connect();
				publishProgress(60);
				System.out.println("Connected!");
				Log.d("JSON", connection.getResponseMessage());
				new JSONObject();
				InputStream stream = connection.getInputStream();
				publishProgress(75);
				StringBuffer buffer = new StringBuffer();
				String line = "";
				reader = new BufferedReader(new InputStreamReader(stream));
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				publishProgress(90);
				result = buffer.toString();
				Log.d("JSON", result);
			}
			catch (java.io.FileNotFoundException e) {
				Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
				// The "Error!" marker makes onPostExecute return before parsing.
				result = "Error! File was not found!";
			}
			catch (MalformedURLException e) {
				e.printStackTrace();

			}
			catch (JsonProcessingException e) {
				e.printStackTrace();
				if (Retry) Retry = false;
				else Retry = true;
				// Returned after the flip; finally still disconnects.
				return "retry";
			}catch (ProtocolException e) {
				e.printStackTrace();
				Retry = true;
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
				Retry = true;
			}catch (Throwable e) {
				// any other failure leaves the result as it is
			} finally {
				// Disconnects for every outcome.
				connection.disconnect();

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) return; //If we have exception
			// A "retry" result with Retry set starts GetCauseClassesTask and returns.
			if (result.equals("retry") && Retry) {
				GetCauseClassesTask cause = new GetCauseClassesTask();
				cause.execute();
				return;
			}
			else if (result.contains("Error!")) return;
			else {
				Log.d("JSON", result);
			}
			try {
				ObjectMapper mapper = new ObjectMapper();
				JSONObject response = new JSONObject(result);
				if (response.getString("status").toUpperCase().equals("ERROR"))
				{
					Log.d("JSON error", response.getString("error"));
					return;
				}
				// Shown once the status is not ERROR, before the result is checked.
				Toast.makeText(getApplicationContext(), "Таблица переводов статусов (siteVisits) получена!", Toast.LENGTH_SHORT).show();
				// A JSON null result reads as "null" and ends the method; the table stays as it
				// was.
				if (response.getString("result").equals("null")) {
					return;
				}
				JSONArray itemsArray = response.getJSONArray("result");
				if (itemsArray==null) return;
				Log.d("JSON", itemsArray.toString());

				// The statuses are mapped with the same entity class as GetEventStatusesTask uses.
				List<EventStatusRestEntity> eventStatusRestEntity = Arrays.asList(mapper.readValue(itemsArray.toString(), EventStatusRestEntity[].class));
				if (eventStatusRestEntity.size() > 0) {
					// MODE_PRIVATE replaces the earlier siteVisitStatuses.txt.
					FileOutputStream fos = getApplicationContext().openFileOutput("siteVisitStatuses.txt", MODE_PRIVATE);
					Log.d("JSON", getApplicationContext().getFilesDir().toString());
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(eventStatusRestEntity);
					oos.close();
					// Dropped only after the file write.
					createSiteVisitStatusesTable();
					myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
					for (EventStatusRestEntity entity : eventStatusRestEntity) {
						Log.d("JSON ILCRE", entity.getNameLocal());
						ContentValues values = new ContentValues();
						values.put("sitevisitstatuses_nameLocal", String.valueOf(entity.getNameLocal()));
						// Key case differs from the schema's sitevisitstatuses_nameEng; SQLite
						// ignores case in column names.
						values.put("sitevisitstatuses_NameEng", entity.getNameEng());
						// The id is converted with toString, so each status must carry one.
						values.put("sitevisitstatuses_id", entity.getId().toString());
						myDatabase.insert("SiteVisitStatuses", null, values);
					}
					myDatabase.close();

					((TextView) findViewById(R.id.reloadGetSiteVisitStatusesTask)).setText("GetSiteVisitStatusesTask: done");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (JsonMappingException | JsonParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Downloads event task classes into eventTaskClasses.txt and EventTaskClasses.
	 */
	private class GetTaskClassesTask extends AsyncTask<Void, Integer, String> {

		HttpsURLConnection connection = null;
		BufferedReader reader = null;
		String result = "";

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.d("JSON progress", values[0].toString() + "%");
			((TextView) findViewById(R.id.reloadGetTaskClassesTask)).setText("GetTaskClassesTask: " + values[0].toString() + "%");
		}

		@Override
		protected String doInBackground(Void... params) {

			Log.d("JSON", "Starting");
			publishProgress(10);
			TrafficStats.setThreadStatsTag(0xF00D);
			result = null;

			try {
				String fName = "eventTransitionsList.txt";

				File file = new File(getApplicationContext().getFilesDir().toString() +"/" + fName );
				if (file.exists()) {
					long mod = file.lastModified();
				}
				URL url = new URL("https://portal.example/flm-portal/android-rest/event/taskClasses");
				Log.d("JSON", url.toString());
				connection = (HttpsURLConnection) url.openConnection();
				connection.setUseCaches(false);
				connection.setRequestMethod("GET");
				// No SitesActivity fallback; authToken must already be loaded.
				connection.setRequestProperty("token", authToken.getToken());
				connection.setChunkedStreamingMode(1);
				connection.setHostnameVerifier(hostnameVerifier);
				Log.d("JSON", "Starting2");
				connection.connect();
				publishProgress(60);
				System.out.println("Connected!");
				Log.d("JSON", connection.getResponseMessage());
				new JSONObject();
				InputStream stream = connection.getInputStream();
				publishProgress(75);
				StringBuffer buffer = new StringBuffer();
				String line = "";
				reader = new BufferedReader(new InputStreamReader(stream));
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				publishProgress(90);
				result = buffer.toString();
				Log.d("JSON", result);
			}
			catch (java.io.FileNotFoundException e) {
				Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
				// The "Error!" marker makes onPostExecute return before parsing.
				result = "Error! File was not found!";
			}
			catch (MalformedURLException e) {
				e.printStackTrace();

			}
			catch (JsonProcessingException e) {
				e.printStackTrace();
				if (Retry) Retry = false;
				else Retry = true;
				// Returned after the flip; finally still disconnects.
				return "retry";
			}catch (ProtocolException e) {
				e.printStackTrace();
				Retry = true;
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
				Retry = true;
			}catch (Throwable e) {
				// any other failure leaves the result as it is
			} finally {
				// Disconnects for every outcome.
				connection.disconnect();

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) return; //If we have exception
			// A "retry" result with Retry set starts GetCauseClassesTask and returns.
			if (result.equals("retry") && Retry) {
				GetCauseClassesTask cause = new GetCauseClassesTask();
				cause.execute();
				return;
			}
			else if (result.contains("Error!")) return;
			else {
				Log.d("JSON", result);
			}
			try {
				ObjectMapper mapper = new ObjectMapper();
				JSONObject response = new JSONObject(result);
				if (response.getString("status").toUpperCase().equals("ERROR"))
				{
					Log.d("JSON error", response.getString("error"));
					return;
				}
				Toast.makeText(getApplicationContext(), "Таблица переводов статусов (events) получена!", Toast.LENGTH_SHORT).show();
				if (response.getString("result").equals("null")) {
					// Reopens the shared handle and returns; the table and the file keep their
					// contents.
					myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
					return;
				}
				JSONArray itemsArray = response.getJSONArray("result");
				if (itemsArray==null) return;
				Log.d("JSON", itemsArray.toString());

				// Jackson maps the array into EventTaskClassRestEntity objects.
				List<EventTaskClassRestEntity> taskClassRestEntity = Arrays.asList(mapper.readValue(itemsArray.toString(), EventTaskClassRestEntity[].class));
				if (taskClassRestEntity.size() > 0) {
					// MODE_PRIVATE replaces the earlier eventTaskClasses.txt.
					FileOutputStream fos = getApplicationContext().openFileOutput("eventTaskClasses.txt", MODE_PRIVATE);
					Log.d("JSON", getApplicationContext().getFilesDir().toString());
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(taskClassRestEntity);
					oos.close();
					// Dropped only after the file write.
					createEventTaskClassesTable();
					myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
					for (EventTaskClassRestEntity entity : taskClassRestEntity) {
						ContentValues values = new ContentValues();
						values.put("EventTaskClasses_id", String.valueOf(entity.getId()));
						// toString on both names requires each entity to carry an English and a
						// local name.
						values.put("EventTaskClasses_nameEng", entity.getNameEng().toString());
						values.put("EventTaskClasses_nameLocal", entity.getNameLocal().toString());
						// A refused row, such as a repeated id, returns -1 and the loop continues.
						myDatabase.insert(EVENT_TASK_CLASSES_TABLE, null, values);
					}
					myDatabase.close();

					((TextView) findViewById(R.id.reloadGetTaskClassesTask)).setText("GetTaskClassesTask: done");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (JsonMappingException | JsonParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


    /**
     * Downloads incident log cause classes into logCauseClasses.txt and LogCauseClasses, through
     * the activity's own context.
     */
    private class GetLogCauseClassesTask extends AsyncTask<Void, Integer, String> {

        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";


        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            publishProgress(10);
            TrafficStats.setThreadStatsTag(0xF00D);
            result = null;


            try {
                File cacheFile = new File(getApplicationContext().getFilesDir().toString() + "/transitionList.txt");
                if (cacheFile.exists()) {
                    cacheFile.lastModified();
                }

                URL url = new URL("https://flm-server.example/api/android-rest/incident/logCauseClassesList");
                Log.d("JSON", url.toString());

                connection = (HttpsURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");

                // No SitesActivity fallback; authToken must already be loaded.
                connection.setRequestProperty("token", authToken.getToken());
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hostnameVerifier);

                Log.d("JSON", "Starting2");

                connection.connect();
                publishProgress(60);
                System.out.println("Connected!");
                Log.d("JSON", connection.getResponseMessage());
                InputStream inputStream = connection.getInputStream();
                publishProgress(75);

                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                publishProgress(90);
                result = buffer.toString();
                Log.d("JSON", result);

            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                // The "Error!" marker makes onPostExecute skip all parsing.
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
                // Set before the flip; the order does not matter, because onPostExecute reads both
                // only after this method returns.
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
                // Disconnects in finally after every caught outcome.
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
            // A "retry" reply with Retry set starts GetCauseClassesTask; there is no return, but
            // the else-if chain skips all parsing.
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

                        // Shown once the status is not ERROR, before the result is checked.
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "Таблица переводов статусов получена!",
                                Toast.LENGTH_SHORT);
                        toast.show();
                        if (dataJsonObj.getString("result").equals("null")) {
                            // A null result only reopens the shared handle; the table and the file
                            // are left alone.
                            myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);

                        } else {


                            JSONArray dataJsonArr = dataJsonObj.getJSONArray("result");
                            if (dataJsonArr == null) {
                                return;
                            } else {
                                Log.d("JSON", dataJsonArr.toString());
                                // Jackson maps the array into IncidentLogCauseclassRestEntity
                                // objects.
                                IncidentLogCauseclassRestEntity[] data = mapper.readValue(dataJsonArr.toString(), IncidentLogCauseclassRestEntity[].class);
                                List<IncidentLogCauseclassRestEntity> journal = Arrays.asList(data);
                                if (journal.size() > 0) {
                                    FileOutputStream fileOut = null;
                                    // MODE_PRIVATE replaces the earlier logCauseClasses.txt.
                                    fileOut = getApplicationContext().openFileOutput("logCauseClasses.txt", MODE_PRIVATE);
                                    Log.d("JSON", getApplicationContext().getFilesDir().toString());

                                    ObjectOutputStream objOut = new ObjectOutputStream(fileOut);

                                    objOut.writeObject(journal);
                                    objOut.close();

                                    // Dropped only after the file write, so a failed write keeps
                                    // the old rows.
                                    createLogCauseClassesTable();
                                    myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
                                    for (IncidentLogCauseclassRestEntity logCause : journal) {
                                        Log.d("JSON ILCRE", logCause.getNameLocal());
                                        ContentValues contentValues = new ContentValues();
                                        // The id goes through String.valueOf; the other three
                                        // values are put unconverted, so a missing value there
                                        // becomes SQL NULL.
                                        contentValues.put("logcauseclass_id", (String.valueOf(logCause.getId())));
                                        contentValues.put("logcauseclass_nameEng", logCause.getNameEng());
                                        contentValues.put("logcauseclass_nameLocal", logCause.getNameLocal());
                                        contentValues.put("logcauseclass_commenttext", logCause.getCommentText());
                                        // insert reports a failed row by returning -1 rather than
                                        // throwing, so the loop goes on with the next entity. The
                                        // keys above must name columns of LOG_CAUSE_CLASSES_TABLE.
                                        myDatabase.insert(LOG_CAUSE_CLASSES_TABLE, null, contentValues);

                                    }
                                    // Closes the handle opened for these inserts.
                                    myDatabase.close();
                                    TextView reloadView = (TextView) findViewById(R.id.reloadGetLogCauseClassesTask);
                                    reloadView.setText("GetLogCauseClassesTask: done");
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
            TextView reloadView = (TextView) findViewById(R.id.reloadGetLogCauseClassesTask);
            reloadView.setText("GetLogCauseClassesTask: "+ values[0].toString()+"%" );
        }



    }


    /**
     * Downloads event statuses into eventStatuses.txt and EventStatuses, following the same steps
     * as GetLogCauseClassesTask.
     */
    private class GetEventStatusesTask extends AsyncTask<Void, Integer, String> {

        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";


        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            publishProgress(10);
            TrafficStats.setThreadStatsTag(0xF00D);
            result = null;


            try {
                File cacheFile = new File(getApplicationContext().getFilesDir().toString() + "/eventStatuses.txt");
                if (cacheFile.exists()) {
                    cacheFile.lastModified();
                }

                URL url = new URL("https://flm-server.example/api/android-rest/event/statusesList");
                Log.d("JSON", url.toString());

                connection = (HttpsURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");

                // No SitesActivity fallback; authToken must already be loaded.
                connection.setRequestProperty("token", authToken.getToken());
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hostnameVerifier);

                Log.d("JSON", "Starting2");

                connection.connect();
                publishProgress(60);
                System.out.println("Connected!");
                Log.d("JSON", connection.getResponseMessage());
                InputStream inputStream = connection.getInputStream();
                publishProgress(75);

                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                publishProgress(90);
                result = buffer.toString();
                Log.d("JSON", result);

            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                // The "Error!" marker makes onPostExecute skip parsing.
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
                // Set before the flip; onPostExecute reads both only after this method returns.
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
                // Disconnects in finally after every caught outcome.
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
            // A "retry" reply with Retry set starts GetCauseClassesTask; the else-if chain skips
            // parsing.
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
                            // A null result only reopens the shared handle; the table and the file
                            // are left alone.
                            myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);

                        } else {


                            JSONArray dataJsonArr = dataJsonObj.getJSONArray("result");
                            if (dataJsonArr == null) {
                                return;
                            } else {
                                Log.d("JSON", dataJsonArr.toString());
                                // Jackson maps the array into EventStatusRestEntity objects.
                                EventStatusRestEntity[] data = mapper.readValue(dataJsonArr.toString(), EventStatusRestEntity[].class);
                                List<EventStatusRestEntity> journal = Arrays.asList(data);
                                if (journal.size() > 0) {
                                    FileOutputStream fileOut = null;
                                    // MODE_PRIVATE replaces the earlier eventStatuses.txt.
                                    fileOut = getApplicationContext().openFileOutput("eventStatuses.txt", MODE_PRIVATE);
                                    Log.d("JSON", getApplicationContext().getFilesDir().toString());

                                    ObjectOutputStream objOut = new ObjectOutputStream(fileOut);

                                    objOut.writeObject(journal);
                                    objOut.close();

                                    // Dropped only after the file write.
                                    createEventStatusesTable();
                                    myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
                                    for (EventStatusRestEntity eventStatus : journal) {
                                        Log.d("JSON ILCRE", eventStatus.getNameLocal());
                                        ContentValues contentValues = new ContentValues();
                                        // String.valueOf turns a missing local name into "null",
                                        // which satisfies the NOT NULL column.
                                        contentValues.put("eventstatuses_nameLocal", String.valueOf(eventStatus.getNameLocal()));
                                        // Put directly, so a missing English name becomes SQL
                                        // NULL.
                                        contentValues.put("eventstatuses_nsnNameEng", eventStatus.getNameEng());
                                        contentValues.put("eventstatuses_id", eventStatus.getId().toString());
                                        // Same rules as the cause-class insert: a failed row
                                        // returns -1, and the keys must name columns of
                                        // EVENT_STATUSES_TABLE.
                                        myDatabase.insert(EVENT_STATUSES_TABLE, null, contentValues);

                                    }
                                    myDatabase.close();
                                    TextView reloadView = (TextView) findViewById(R.id.reloadGetEventStatusesTask);
                                    reloadView.setText("GetEventStatusesTask: done");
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
            TextView reloadView = (TextView) findViewById(R.id.reloadGetEventStatusesTask);
            reloadView.setText("GetEventStatusesTask: "+ values[0].toString()+"%" );
        }



    }



    /**
     * Downloads incident statuses and refills IncidentStatuses. Unlike the other tasks it reports
     * no progress, sets no Retry, saves no file, and rebuilds the table even for an empty list, so
     * a reply with an empty result array leaves IncidentStatuses empty.
     */
    private class ParseTaskStatus extends AsyncTask<Void, Void, String> {


        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        /**
         * Starts as "" and is not reset, so a failed download hands "" to onPostExecute, where new
         * JSONObject("") throws JSONException and the table stays as it was.
         */
        String result = "";

        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");

            TrafficStats.setThreadStatsTag(0xF00D);


            try {


                URL url = new URL("https://flm-server.example/api/android-rest/incident/incidentStatusesList");

                connection = (HttpsURLConnection) url.openConnection();
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");


                // No SitesActivity fallback; authToken must already be loaded.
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

                result = buffer.toString();
                Log.d("JSON", result);


            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Disconnects in finally after every outcome.
                connection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String strJson) {

            try {
                // Inside the try, so the JSON catches below cover every step from here on.
                super.onPostExecute(strJson);

                ObjectMapper mapper = new ObjectMapper();

                JSONObject dataJsonObj = null;
                dataJsonObj = new JSONObject(strJson);

                //Если возникли проблемы с Authorisation при REST
                if (dataJsonObj.getString("status").toUpperCase().equals("ERROR")) {
                    Log.d("JSON error", dataJsonObj.getString("error"));
                } else {

                    // No "null" test before this call: a null result throws JSONException here,
                    // before the table is dropped, so the old rows survive.
                    JSONArray dataJsonArr = dataJsonObj.getJSONArray("result");

                    Log.d("JSON", dataJsonArr.toString());
                    IncidentStatusRestEntity[] data = mapper.readValue(dataJsonArr.toString(), IncidentStatusRestEntity[].class);
                    List<IncidentStatusRestEntity> journal = Arrays.asList(data);

                    // Drops and recreates the table even when the mapped list is empty.
                    createIncidentStatusesTable();
                    // The loop inserts through a handle of its own: the static myDatabase is
                    // reassigned and closed by the other tasks, a site download among them on a
                    // worker thread.
                    SQLiteDatabase statusDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
                    for (IncidentStatusRestEntity incidentStatus : journal) {
                        Log.d("JSON status", incidentStatus.getId().toString());
                        Log.d("JSON" + "status", incidentStatus.getNsnNameLocal().toString());
                        // getAutomated is also unboxed below, so each status must carry a value.
                        Log.d("JSON status", incidentStatus.getAutomated().toString());
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("incidentstatuses_id", String.valueOf(incidentStatus.getId()));
                        contentValues.put("incidentstatuses_nsnNameLocal", incidentStatus.getNsnNameLocal().toString());
                        // getAutomated and getButtonRendered are unboxed; true stores 1 and false
                        // 0.
                        contentValues.put("incidentstatuses_automated", String.valueOf(incidentStatus.getAutomated() ? 1 : 0));
                        contentValues.put("incidentstatuses_buttonRendered", String.valueOf(incidentStatus.getButtonRendered() ? 1 : 0));
                        // A refused row, such as a repeated id, returns -1 and the loop continues.
                        statusDatabase.insert(INCIDENT_STATUSES_TABLE, null, contentValues);
                    }
                    statusDatabase.close();
                    TextView reloadView = (TextView) findViewById(R.id.reloadParseTaskStatus);
                    reloadView.setText("ParseTaskStatus: done");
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
     * Downloads the status transition list and stores it in transitionList.txt and TRANSITIONS_LIST_TABLE.
     */
    private class GetTransitionsListTask extends AsyncTask<Void, Integer, String> {

        /**
         * Per-instance state; retries start GetCauseClassesTask instead of this task.
         */
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";

        @Override
        protected String doInBackground(Void... arg0) {
            Log.d("JSON", "Starting");
            this.publishProgress(10);
            TrafficStats.setThreadStatsTag(0xf00d);
            result = null;
            try {
                // getFilesDir() + "" turns the File into its path string before the file name is
                // appended.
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
                // Set before connect, which is required: request properties cannot be changed once
                // the connection is made.
                connection.setRequestProperty("token", authToken.getToken());
                connection.connect();

                this.publishProgress(60);

                //Response message
                System.out.println("Connected!");
                Log.d("JSON",connection.getResponseMessage());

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
                // The "Error!" marker makes onPostExecute return before parsing.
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
                // onPostExecute starts another task for "retry" only while Retry is true after the
                // flip.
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
            // Disconnects after every catch.
            connection.disconnect();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) return;
            // A "retry" result with Retry set starts GetCauseClassesTask and returns.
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
                // Shown once the status is not ERROR, before the result is checked.
                Toast.makeText(getApplicationContext(), "Таблица переводов статусов получена!", Toast.LENGTH_SHORT).show();
                if (json.getString("result").equals("null")){
                    // A null result reopens the shared handle and returns; the table and
                    // transitionList.txt stay as they were.
                    myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
                    return;
                }
                JSONArray array = json.getJSONArray("result");
                if (array==null) return;
                Log.d("JSON",array.toString());
                // Jackson maps the array into IncidentTransitionRestEntity objects.
                List<IncidentTransitionRestEntity> transitionList = Arrays.asList(mapper.readValue(array.toString(), IncidentTransitionRestEntity[].class));
                if (transitionList.size()>0) {
                    // MODE_PRIVATE replaces the earlier transitionList.txt.
                    FileOutputStream fos = getApplicationContext().openFileOutput("transitionList.txt", Context.MODE_PRIVATE);
                    Log.d("JSON",getApplicationContext().getFilesDir().toString());
                    ObjectOutputStream outputStream = new ObjectOutputStream(fos);
                    outputStream.writeObject(transitionList);
                    outputStream.close();
                    // Dropped only after the file write, so a failed write keeps the old
                    // transitions.
                    createTransitionsListTable();
                    myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
                    // The loop variable is typed TransitionRestEntity; this compiles only because
                    // IncidentTransitionRestEntity is a subtype of it.
                    for (TransitionRestEntity transition: transitionList){
                        ContentValues cv = new ContentValues();
                        cv.put("transition_id", String.valueOf(transition.getId()));
                        cv.put("transition_fromId", transition.getFromId().toString());
                        cv.put("transition_toId", transition.getToId().toString());
                        // getCustomer must return an object because toString is called on it, even
                        // though the column allows NULL.
                        cv.put("transition_customerId", transition.getCustomer().toString());
                        cv.put("transition_isPermitted", String.valueOf(transition.getIsPermitted() ? 1 : 0));
                        // A refused row, such as a repeated transition_id, returns -1 and the loop
                        // goes on.
                        myDatabase.insert(TRANSITIONS_LIST_TABLE, null, cv);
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
            Log.d("JSON progress", values[0].toString() + "%");
            ((TextView)findViewById(R.id.reloadGetTransitionsListTask))
                    .setText("GetTransitionsListTask: " + values[0].toString() + "%");
        }

    }



    /**
     * Downloads the solution class list and stores it in solutionClasses.txt and SOLUTION_CLASSES_TABLE.
     */
    private class GetSolutionClassesTask extends AsyncTask<Void, Integer, String> {

        /**
         * Per-instance state; retries start GetCauseClassesTask instead of this task.
         */
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";

        @Override
        protected String doInBackground(Void... arg0) {
            Log.d("JSON", "Starting");
            this.publishProgress(10);
            TrafficStats.setThreadStatsTag(0xf00d);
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
                // The token header is set before connect, when request properties can still be
                // changed.
                connection.setRequestProperty("token", authToken.getToken());
                connection.setHostnameVerifier(hostnameVerifier);
                Log.d("JSON","Starting2");
                connection.connect();

                this.publishProgress(60);

                //Response message
                System.out.println("Connected!");
                Log.d("JSON",connection.getResponseMessage());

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
                // The "Error!" marker makes onPostExecute return before parsing.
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
                // onPostExecute starts another task for "retry" only while Retry is true after the
                // flip.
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
            // Disconnects after every catch.
            connection.disconnect();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) return;
            // A "retry" result with Retry set starts GetCauseClassesTask and returns.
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
                // Shown once the status is not ERROR, before the result is checked.
                Toast.makeText(getApplicationContext(), "Классы решений получены!", Toast.LENGTH_SHORT).show();
                if (json.getString("result").equals("null")){
                    // A null result reopens the shared handle and returns; the table and
                    // solutionClasses.txt stay as they were.
                    myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
                    return;
                }
                JSONArray array = json.getJSONArray("result");
                if (array==null) return;
                Log.d("JSON",array.toString());
                // Jackson maps the array into IncidentSolutionclassRestEntity objects.
                List<IncidentSolutionclassRestEntity> solutionClasses = Arrays.asList(mapper.readValue(array.toString(), IncidentSolutionclassRestEntity[].class));
                if (solutionClasses.size()>0) {
                    FileOutputStream fos = getApplicationContext().openFileOutput("solutionClasses.txt", Context.MODE_PRIVATE);
                    Log.d("JSON",getApplicationContext().getFilesDir().toString());
                    ObjectOutputStream outputStream = new ObjectOutputStream(fos);
                    outputStream.writeObject(solutionClasses);
                    outputStream.close();
                    // Dropped only after solutionClasses.txt has been written.
                    createSolutionClassesTable();
                    myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
                    for (IncidentSolutionclassRestEntity solution: solutionClasses){
                        ContentValues cv = new ContentValues();
                        cv.put("solutionclass_id", String.valueOf(solution.getId()));
                        // Names are put directly, so missing names become SQL NULL; only the id
                        // and the product go through String.valueOf.
                        cv.put("solutionclass_nameEng", solution.getNameEng());
                        cv.put("solutionclass_nameLocal", solution.getNameLocal());
                        cv.put("solutionclass_product", String.valueOf(solution.getProduct()));
                        // A refused row, such as a repeated solutionclass_id, returns -1 and the
                        // loop continues.
                        myDatabase.insert(SOLUTION_CLASSES_TABLE, null, cv);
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
     * Downloads the cause class list and stores it in causeClasses.txt and CAUSE_CLASSES_TABLE.
     */
    private class GetCauseClassesTask extends AsyncTask<Void, Integer, String> {

        /**
         * Per-instance state; on "retry" this task starts a new copy of itself.
         */
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String result = "";

        @Override
        protected String doInBackground(Void... arg0) {
            Log.d("JSON", "Starting");
            this.publishProgress(10);
            TrafficStats.setThreadStatsTag(0xf00d);
            result = null;
            try {
                File file = new File(getApplicationContext().getFilesDir() + "" +
                        "/causeClasses.txt");
                if (file.exists()) {
                    file.lastModified();
                }
                // The cause classes come from the same service path as the transition and solution
                // class lists.
                URL url = new URL("https://server.example/nsn-portal/android-rest/incident/causeClassesList");
                Log.d("JSON", url.toString());
                //Create true https connection
                connection = (HttpsURLConnection) url.openConnection();

                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                // The token header is set before connect, when request properties can still be
                // changed.
                connection.setRequestProperty("token", authToken.getToken());
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hostnameVerifier);
                Log.d("JSON","Starting2");
                connection.connect();

                this.publishProgress(60);

                //Response message
                System.out.println("Connected!");
                Log.d("JSON",connection.getResponseMessage());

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
                // The "Error!" marker makes onPostExecute return before parsing.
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
                // onPostExecute restarts this task for "retry" only while Retry is true after the
                // flip.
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
            // Disconnects after every catch.
            connection.disconnect();
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) return;
            // Restarts itself on "retry"; several other tasks start this same class for their own
            // retries.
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
                // Shown once the status is not ERROR, before the result is checked.
                Toast.makeText(getApplicationContext(), "Классы причин получены!", Toast.LENGTH_SHORT).show();
                if (json.getString("result").equals("null")){
                    // A null result reopens the shared handle and returns; the table and
                    // causeClasses.txt stay as they were.
                    myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
                    return;
                }
                JSONArray array = json.getJSONArray("result");
                if (array==null) return;
                Log.d("JSON",array.toString());
                // Jackson maps the array into IncidentCauseclassRestEntity objects.
                List<IncidentCauseclassRestEntity> causeClasses = Arrays.asList(mapper.readValue(array.toString(), IncidentCauseclassRestEntity[].class));
                if (causeClasses.size()>0) {
                        // MODE_PRIVATE replaces the earlier causeClasses.txt.
                        FileOutputStream fos = getApplicationContext().openFileOutput("causeClasses.txt", Context.MODE_PRIVATE);
                        Log.d("JSON",getApplicationContext().getFilesDir().toString());
                        ObjectOutputStream outputStream = new ObjectOutputStream(fos);
                        outputStream.writeObject(causeClasses);
                        outputStream.close();
                        // Dropped only after the file write, so a serialization failure keeps the
                        // old cause classes.
                        createCauseClassesTable();
                        myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
                        for (IncidentCauseclassRestEntity cause: causeClasses){
                                ContentValues cv = new ContentValues();
                                cv.put("causeclass_id", String.valueOf(cause.getId()));
                                cv.put("causeclass_nameEng", cause.getNameEng());
                                cv.put("causeclass_nameLocal", cause.getNameLocal());
                                cv.put("causeclass_product", String.valueOf(cause.getProduct()));
                                // A refused row, such as a repeated causeclass_id, returns -1 and
                                // the loop continues; names that are missing are stored as SQL
                                // NULL.
                                myDatabase.insert(CAUSE_CLASSES_TABLE, null, cv);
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
            // Logs the percentage and writes it into the task's reload TextView.
            Log.d("JSON progress", values[0].toString() + "%");
            ((TextView)findViewById(R.id.reloadGetCauseClassesTask))
                    .setText("GetCauseClassesTask: " + values[0].toString() + "%");
        }

    }
}
