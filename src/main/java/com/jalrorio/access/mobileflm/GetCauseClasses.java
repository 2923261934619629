package com.jalrorio.access.mobileflm;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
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

public class GetCauseClasses extends Activity {

    FileInputStream inputStream = null;

    public String TABLE_NAME = "CauseClasses";
    public String TABLE_NAME1 = "SolutionClasses";
    public String TABLE_NAME2 = "TransitionsList";
    public String TABLE_NAME3 = "IncidentStatuses";
    public String TABLE_NAME4 = "LogCauseClasses";
    public String TABLE_NAME5 = "EventStatuses";
    public String TABLE_NAME6 = "EventTransitionsList";
    public String TABLE_NAME7 = "EventTaskClasses";
    public String TABLE_NAME8 = "IncidentImpacts";
    public static final String TABLE_NAME9 = "Workgroups";
    public static final String TABLE_NAME10 = "Employees";
    public static final String TABLE_NAME11 = "Employees2Workgroups";
    public static final String TABLE_NAME12 = "EventClosureTypes";
    public static final String TABLE_NAME13 = "SiteVisitStatuses";
    public static final String TABLE_NAME14 = "ActivityTypes";
    public static final String TABLE_NAME15 = "Activities";
    public static final String TABLE_NAME16 = "ActivitiyTypes2UnitFunction";
    public static final String TABLE_NAME17 = "Regions";
    public static final String TABLE_NAME18 = "Cars";
    public static final String TABLE_NAME19 = "ClearCache";
    public static final String TABLE_NAME20 = "SiteVisitTransitionList";
    public static final String TABLE_NAME21 = "Sites";
    public static final String TABLE_NAME22 = "SitesFastCreate";
    public static final String TABLE_NAME23 = "SiteFunctions";
    public static final String TABLE_NAME24 = "Site2SiteFunction";
    public static final String TABLE_NAME25 = "DelayReasons";

    public static List<WorkgroupRestEntity> Workgroups;

    public static final String databaseName = "dictionary.db";

    public static SQLiteDatabase myDatabase;

    public static Context context;

    public static boolean Retry = false;

    static MobileAuthTokenRestEntity authToken;

    HostnameVerifier hostnameVerifier;

    /**
     * Field initializers run in textual order, so the TABLE_NAME fields must stay declared above
     * these strings. Otherwise this.TABLE_NAME would still be null here and the statement would
     * read "create table null".
     */
    public String databaseCreate = "create table " + this.TABLE_NAME
            + " ( causeclass_id integer primary key, "
            + "causeclass_nameEng text, " + "causeclass_nameLocal text, "
            + "causeclass_product integer" + ");";

    public String databaseCreate1 = "create table " + this.TABLE_NAME1
            + " ( solutionclass_id integer primary key, "
            + "solutionclass_nameEng text, " + "solutionclass_nameLocal text, "
            + "solutionclass_product integer" + ");";

    public String databaseCreate2 = "create table " + this.TABLE_NAME2
            + "( transition_id integer primary key, "
            + "transition_fromId integer not null, "
            + "transition_toId integer not null, "
            + "transition_isPermitted integer not null, "
            + "transition_customerId integer" + ")";

    /**
     * No trailing semicolon here or in databaseCreate2; execSQL runs a single statement either
     * way.
     */
    public String databaseCreate3 = "create table " + this.TABLE_NAME3
            + "( incidentstatuses_id integer primary key,"
            + "incidentstatuses_nsnNameLocal text,"
            + "incidentstatuses_automated integer, "
            + "incidentstatuses_buttonRendered integer" + ")";

    public String databaseCreate4 = "create table " + this.TABLE_NAME4
            + "(logcauseclass_id integer primary key, "
            + "logcauseclass_nameEng text, "
            + "logcauseclass_nameLocal text not null, "
            + "logcauseclass_commenttext text" + ");";

    public String databaseCreate5 = "create table " + this.TABLE_NAME5
            + " (eventstatuses_id integer primary key, "
            + "eventstatuses_nsnNameEng text, "
            + "eventstatuses_nameLocal text not null" + ");";


    public String databaseCreate6 = "create table " + this.TABLE_NAME6
            + " ( transition_id integer primary key, "
            + "transition_fromId integer not null, "
            + "transition_toId integer not null, "
            + "transition_isPermitted integer not null, "
            + "transition_isDefault integer not null, "
            + "transition_lifecycle_id integer not null" + ");";

    public String databaseCreate7 = "create table " + this.TABLE_NAME7
            + "(EventTaskClasses_id integer primary key, "
            + "EventTaskClasses_nameEng text, " + "EventTaskClasses_nameLocal text"
            + ");";

    /**
     * IncidentImpacts_nameLocal has no declared type. SQLite gives such a column no affinity, so
     * each value keeps whatever type the insert supplied. The same holds for workgroup_nameLocal
     * and workgroup_description below.
     */
    public String databaseCreate8 = "create table " + this.TABLE_NAME8
            + "(IncidentImpacts_id integer primary key, "
            + "IncidentImpacts_customerId integer,"
            + "IncidentImpacts_nameEng text,"
            + "IncidentImpacts_nameLocal" + ");";

    /**
     * The table names in databaseCreate9 to databaseCreate11 are written out literally. They must
     * stay equal to TABLE_NAME9 to TABLE_NAME11, which createDatabase9 uses to drop them.
     */
    public String databaseCreate9 = "create table Workgroups (" +
            " workgroup_id integer primary key," +
            "workgroup_nameEng text, " +
            "workgroup_nameLocal, " +
            "workgroup_description, " +
            "workgroup_unitFunction integer, " +
            "workgroup_head_id integer" +
            ");\n";
    public String databaseCreate10 = "create table Employees (" +
            " employee_id integer primary key," +
            "employee_fullname text not null, " +
            "employee_phoneNumber text," +
            "employee_firstworkgroup integer" + ");";

    /**
     * There is no primary key, so duplicate pairs are refused only by the unique index in
     * constraintUnique, not by the table itself.
     */
    public String databaseCreate11 = "create table Employees2Workgroups (" +
            " employee_id integer not null," +
            "workgroup_id integer not null" + ");";

    /**
     * The index name is fixed. Re-creating it does not collide because dropping
     * Employees2Workgroups drops its indexes too.
     */
    public String constraintUnique = "CREATE UNIQUE INDEX t1b ON Employees2Workgroups(employee_id,workgroup_id);";

    /**
     * Unlike the other dictionaries, the id here is not a primary key, so inserting the same id
     * twice stores two rows instead of failing.
     */
    public String databaseCreate12 = "create table EventClosureTypes (" +
            " eventclosuretypes_id integer not null," +
            "eventclosuretypes_nameEng text, " +
            "eventclosuretypes_nameLocal text not null" + ");";

    public String databaseCreate13 = "create table SiteVisitStatuses (" +
            " sitevisitstatuses_id integer primary key," +
            "sitevisitstatuses_nameEng text, " +
            "sitevisitstatuses_nameLocal text not null" + ");";

    public String databaseCreate14 = "create table ActivityTypes (" +
            " ActivityTypes_id integer primary key," +
            "ActivityTypes_nameEng text, " +
            "ActivityTypes_nameLocal text not null, " +
            "ActivityTypes_nameLocalShort text, " +
            "ActivityTypes_canBeExtra integer, " +
            "ActivityTypes_customerId integer, " +
            "ActivityTypes_acttypeCode text" +
            ");";

    public String databaseCreate15 = "create table Activities (" +
            " activities_id integer primary key," +
            "activities_actualTill date, " +
            "activities_activityInterval text, " +
            "activities_activityType integer, " +
            "activities_accordance text" +
            ");";

    public String databaseCreate16 = "create table ActivitiyTypes2UnitFunction (" +
            "id integer primary key," +
            "activityType integer, " +
            "unitfunction integer" +
            ");";

    public String databaseCreate17 = "create table Regions (" +
            "regions_id integer primary key," +
            "regions_parentRegion integer, " +
            "regions_nameRus text, " +
            "regions_nameEng text, " +
            "regions_hierachyLevel integer" +
            ");";

    public String databaseCreate18 = "create table Cars (" +
            "cars_id integer primary key," +
            "cars_model text, " +
            "cars_regNumber text, " +
            "cars_vin text, " +
            "cars_region integer" +
            ");";

    /**
     * This is the only table created with IF NOT EXISTS and never dropped, so its rows survive
     * every rebuild of the other tables.
     */
    public String databaseCreate19 = "CREATE TABLE IF NOT EXISTS ClearCache (version_id text primary key);";

    public String databaseCreate20 = "create table SiteVisitTransitionList " +
            "( SiteVisitTransitionList_id integer primary key, " +
            "SiteVisitTransitionList_fromId integer not null, " +
            "SiteVisitTransitionList_toId integer not null, " +
            "SiteVisitTransitionList_isPermitted integer not null, " +
            "SiteVisitTransitionList_isDefault integer not null, "+
            "SiteVisitTransitionList_AndroidButton text" + ");";

    public String databaseCreate21 = "create table Sites ( " +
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
     * Same columns as Sites except that Site_campaings is replaced by Site_logicalRegion.
     */
    public String databaseCreate22 = "create table SitesFastCreate ( " +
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

    public String databaseCreate23 = "create table SiteFunctions (" +
            "id integer primary key, " +
            "nameEng text, " +
            "nameRus text" +
            ");";

    public String databaseCreate24 = "create table Site2SiteFunction (" +
            "id integer primary key, " +
            "siteFunction integer not null, " +
            "site integer not null" +
            ");";

    public String databaseCreate25 = "create table DelayReasons (" +
            "id integer primary key, " +
            "nameLocal text not null, " +
            "customerId integer not null, " +
            "isVisible integer" +
            ");";


    /**
     * Each createDatabase method drops its table before creating it, so all rows already stored in
     * that table are lost. Call it only right before refilling the table. This one and several
     * others reassign the static myDatabase and leave that handle open.
     */
    private void createDatabase() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.TABLE_NAME);
        myDatabase.execSQL(this.databaseCreate);
    }

    private void createDatabase1() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.TABLE_NAME1);
        myDatabase.execSQL(this.databaseCreate1);

    }

    private void createDatabase12() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME12);
        myDatabase.execSQL(this.databaseCreate12);

    }

    private void createDatabase13() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME13);
        myDatabase.execSQL(this.databaseCreate13);

    }

    private void createDatabase14() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME14);
        myDatabase.execSQL(this.databaseCreate14);

    }

    private void createDatabase15() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME15);
        myDatabase.execSQL(this.databaseCreate15);

    }

    private void createDatabase16() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME16);
        myDatabase.execSQL(this.databaseCreate16);

    }

    private void createDatabase17() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME17);
        myDatabase.execSQL(this.databaseCreate17);

    }

    private void createDatabase18() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME18);
        myDatabase.execSQL(this.databaseCreate18);

    }

    /**
     * version_id is the primary key. Running this again with the same value makes insert fail on
     * the constraint, and SQLiteDatabase.insert then returns -1 instead of throwing. The table
     * therefore keeps one row per distinct version string.
     */
    private void createDatabase19() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL(this.databaseCreate19);

        ContentValues values = new ContentValues();
        values.put("version_id", "1.45");
        myDatabase.insert(TABLE_NAME19, null, values);

        myDatabase.close();
    }


    private void createDatabase2() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.TABLE_NAME2);
        myDatabase.execSQL(this.databaseCreate2);
    }

    private void createDatabase20() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        // The literal name must match the one in databaseCreate20.
        myDatabase.execSQL("DROP TABLE IF EXISTS SiteVisitTransitionList");
        myDatabase.execSQL(this.databaseCreate20);
        myDatabase.close();
    }

    private void createDatabase3() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.TABLE_NAME3);
        myDatabase.execSQL(this.databaseCreate3);
    }

    private void createDatabase4() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.TABLE_NAME4);
        myDatabase.execSQL(this.databaseCreate4);
    }

    private void createDatabase5() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.TABLE_NAME5);
        myDatabase.execSQL(this.databaseCreate5);
    }

    private void createDatabase6() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.TABLE_NAME6);
        myDatabase.execSQL(this.databaseCreate6);
    }

    private void createDatabase7() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.TABLE_NAME7);
        myDatabase.execSQL(this.databaseCreate7);
    }

    private void createDatabase8() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + this.TABLE_NAME8);
        myDatabase.execSQL(this.databaseCreate8);
    }

    /**
     * Workgroups, Employees and Employees2Workgroups are always rebuilt together. The unique index
     * can only be created after its table exists, so it comes last.
     */
    private void createDatabase9() {
        myDatabase = openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE,
                null);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME9);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME10);
        myDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME11);
        myDatabase.execSQL(this.databaseCreate9);
        myDatabase.execSQL(this.databaseCreate10);
        myDatabase.execSQL(this.databaseCreate11);
        myDatabase.execSQL(constraintUnique);
    }

    /**
     * Reads token.txt from the app's private files as a serialized MobileAuthTokenRestEntity. On
     * any read or deserialization error it only prints the stack trace and returns the current
     * value of the static authToken, which stays null if no token was ever loaded.
     */
    private MobileAuthTokenRestEntity getSerializedToken() {


        try {
            hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

            // openFileInput throws FileNotFoundException when the file is absent. That is the
            // first case caught below.
            inputStream = getApplicationContext().openFileInput("token.txt");

            if (inputStream != null) {

                ObjectInputStream input = new ObjectInputStream(inputStream);
                System.out.println(input.toString());
                authToken  = (MobileAuthTokenRestEntity)input.readObject();
                input.close();

                // The expiry is only logged, and only for an unexpired token. An expired token is
                // still returned to the caller.
                if (authToken.getToken() != null && authToken.getExpiresAt().getTime() > System.currentTimeMillis()) {
                    Log.d("TOKEN: ", authToken.getExpiresAt().toString());

                }
                // An empty token means the user never logged in
                if (authToken.equals(new MobileAuthTokenRestEntity())) {

                    // Ends the whole process, so no dictionary task is started in onCreate.
                    Toast.makeText(MyApplication.getInstance().getApplicationContext(), "Вы не авторизованы в приложении! Для получения таблиц необходимо авторизоваться!", Toast.LENGTH_LONG).show();
                    System.exit(0);
                }

                inputStream.close();
            }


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

        return authToken;
    }



    /**
     * The public createDatabase methods open the file through MyApplication.appContext instead of
     * this activity. They therefore also work on an instance built with a constructor and never
     * started by the framework, whose own base context is not set. Each one closes myDatabase when
     * done.
     */
    public void createDatabase21() {
        myDatabase = MyApplication.appContext.openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        myDatabase.execSQL("DROP TABLE IF EXISTS Sites");
        myDatabase.execSQL(this.databaseCreate21);
        myDatabase.close();
    }

    public void createDatabase22() {
        myDatabase = MyApplication.appContext.openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        myDatabase.execSQL("DROP TABLE IF EXISTS SitesFastCreate");
        myDatabase.execSQL(this.databaseCreate22);
        myDatabase.close();
    }

    public void createDatabase23() {
        myDatabase = MyApplication.appContext.openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        myDatabase.execSQL("DROP TABLE IF EXISTS SiteFunctions");
        myDatabase.execSQL(this.databaseCreate23);
        myDatabase.close();
    }

    public void createDatabase24() {
        myDatabase = MyApplication.appContext.openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        myDatabase.execSQL("DROP TABLE IF EXISTS Site2SiteFunction");
        myDatabase.execSQL(this.databaseCreate24);
        myDatabase.close();
    }


    public void createDatabase25() {
        myDatabase = MyApplication.appContext.openOrCreateDatabase("dictionary.db", Context.MODE_PRIVATE, null);
        myDatabase.execSQL("DROP TABLE IF EXISTS DelayReasons");
        myDatabase.execSQL(this.databaseCreate25);
        myDatabase.close();
    }



    /**
     * Android creates activities through this public no-argument constructor, so it must stay.
     */
    public GetCauseClasses() {
    }

    /**
     * Only stores the given context in the static field, which is shared by all instances, so the
     * last instance constructed decides its value. An instance made this way is not a started
     * activity.
     */
    public GetCauseClasses(Context paramContext) {
        context = paramContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_cause_classes);

        // The token is loaded before any task starts. If the stored token equals an empty entity,
        // the process exits here and no task runs.
        authToken = getSerializedToken();

        // Every dictionary task is started from here, one after another, without waiting for the
        // previous one to finish.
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
        new GetWorkgroupsTask().execute();

    }
}
