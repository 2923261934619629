/*
 * Lets the user change a site visit's travel mode and, for one mode, its car, then sends the
 * change to the server and reopens the site visit details screen with the server's answer.
 * onCreate reads the site visit, auth token and location from the intent. It fills the travel-mode
 * spinner from the local Realm cache and also refreshes the cache from the network. Picking the
 * first real spinner entry reveals a car field whose suggestions come first from cached cars and
 * then from fetched ones. The button checks the choice, builds the request with createPost and
 * hands it to sendPost, whose callback replaces this screen; every query and network callback
 * shares the one Realm instance that onDestroy closes.
 */
package com.jalrorio.access.mobileflm;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalrorio.access.mobileflm.adapters.NothingSelectedSpinnerAdapter;
import com.jalrorio.access.mobileflm.elements.NetworkService;
import com.jalrorio.access.mobileflm.entities.CarEntity;
import com.jalrorio.access.mobileflm.entities.CarRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.RestAnswer;
import com.jalrorio.access.mobileflm.entities.RestPost;
import com.jalrorio.access.mobileflm.entities.SiteVisitEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitRestPostEntity;
import com.jalrorio.access.mobileflm.entities.TravelModeChangeRestEntity;
import com.jalrorio.access.mobileflm.entities.TravelModeEntity;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarChangeActivity extends AppCompatActivity {
    private String token;
    private TextView carModelText;
    private TextView carRegNumberText;
    private TextView travelModeText;
    private TextView vehicleLabelText;
    private Spinner travelModeSpinner;
    private AutoCompleteTextView vehicleTextView;
    private Button readyButton;

    /**
     * Opened when the activity object is constructed and used by every query and by the callbacks'
     * transactions; closed in onDestroy, which is why each network callback first checks isClosed.
     */
    private Realm realm = Realm.getDefaultInstance();
    /**
     * Backs the spinner entries in cache order; the entry at spinner position p is
     * travelModes.get(p - 1), because the spinner shows a placeholder at position 0. Rebuilt by
     * every showTravelMode call.
     */
    private RealmResults<TravelModeEntity> travelModes;
    private RealmResults<CarEntity> cars;
    private final NetworkService networkService = new NetworkService();

    Location location;
    /**
     * Starts as the visit passed in the intent; sendPost replaces it with the mapped server answer
     * before passing it on to the next screen.
     */
    private SiteVisitRestEntity siteVisit;
    private MobileAuthTokenRestEntity tokenRestEntity;

    /**
     * Builds the change request: the visit id and its last update time in epoch milliseconds, the
     * chosen travel mode id, and a car id only when the car field is on screen and not empty. The
     * timestamp is taken when the request is built. The click handler already rejects an empty
     * field or an unknown car before calling here.
     */
    private RestPost<TravelModeChangeRestEntity> createPost(){
        RestPost<TravelModeChangeRestEntity> result = new RestPost<>();
        TravelModeChangeRestEntity post = new TravelModeChangeRestEntity();

        SiteVisitRestPostEntity sv = new SiteVisitRestPostEntity();
        sv.setId(siteVisit.getId());
        // Requires updatedAt to be set; mapSV leaves it null when the cached entity has none.
        sv.setUpdatedAt(siteVisit.getUpdatedAt().getTime());
        post.setSv(sv);

        post.setNewTravelModeId(new BigDecimal(getTravelModeId()));

        // isShown is true only when the field and all its ancestors are visible, which the spinner
        // listener arranges only for position 1.
        if (vehicleTextView.isShown()) {
            if (!(vehicleTextView.getText().toString().equals(""))) {
                // getCar resolves the typed or picked text to a cached car, so the id sent is the
                // cached car's id, not anything parsed from the text.
                post.setNewCarId(new BigDecimal(getCar().getId()));
            } else {
                Toast.makeText(getApplicationContext(), "Выберите автомобиль!", Toast.LENGTH_SHORT).show();
            }
        }

        result.setResult(post);
        result.setTs(System.currentTimeMillis());
        return result;
    }

    /**
     * Returns the first cached car whose regNumber equals the text before the first space, or null
     * when no cached car matches. For example, "AB123 Focus" looks up "AB123".
     */
    private CarEntity getCar(){
        CarEntity result = realm.where(CarEntity.class)
                .equalTo("regNumber", getCarNumber()).findFirst();
        return result;
    }

    private CarEntity getCarById(Long id){
        CarEntity result = realm.where(CarEntity.class)
                .equalTo("id", id).findFirst();
        return result;
    }

    /**
     * Relies on the "regNumber model" text that showCars builds and returns everything before the
     * first space; a typed number with no space is taken whole.
     */
    private String getCarNumber(){
        String rawText = vehicleTextView.getText().toString();
        String result = rawText.indexOf(' ') < 0 ? rawText : rawText.substring(0, rawText.indexOf(' '));
        return result;
    }

    /**
     * Shows cached cars at once, then requests the list from the server. On an answer with no
     * error it upserts the cars and rebuilds the suggestions from the whole cache. A failed call
     * or an unsuccessful HTTP status leaves the cached list in place. Called on every selection of
     * spinner position 1, so each such selection starts a new request.
     */
    private void getCars(){
        cars = realm.where(CarEntity.class).findAll();
        if (cars != null) {
            showCars(cars);
        }

        Call<RestAnswer<RealmList<CarEntity>>> carListCall = networkService.getWebAPI().cars(token);
        carListCall.enqueue(new Callback<RestAnswer<RealmList<CarEntity>>>() {
            @Override
            public void onResponse(Call<RestAnswer<RealmList<CarEntity>>> call, final Response<RestAnswer<RealmList<CarEntity>>> response) {
                if (realm.isClosed()) return; // the screen has gone
                if (response.isSuccessful()) {
                    if (response.body().getErrorFull() == null) {

                        // executeTransaction on this instance runs synchronously, so the query
                        // right after it already sees the inserted cars.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm bgRealm) {
                                bgRealm.insertOrUpdate(response.body().getResult());
                            }
                        });
                        cars = realm.where(CarEntity.class).findAll();
                        showCars(cars);
                    } else {
                        String errorStr = response.body().getError();
                        Toast.makeText(getApplicationContext(), errorStr, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(Call<RestAnswer<RealmList<CarEntity>>> call, Throwable t) {
            }
        });
    }

    /**
     * Returns null when the mode is not cached yet, for example on the first start before the
     * travel-mode list has arrived.
     */
    private TravelModeEntity getTravelModeById(int id){
        TravelModeEntity result = realm.where(TravelModeEntity.class)
                .equalTo("id", id).findFirst();
        return result;
    }

    /**
     * Precondition: a real entry is selected (position ≥ 1). For example, position 2 maps to
     * travelModes.get(1); position 0 would give an index of -1, which the click handler prevents
     * by checking the position first.
     */
    private int getTravelModeId(){
        int realPos = travelModeSpinner.getSelectedItemPosition();
        // Position 0 is the "nothing selected" placeholder
        int result = travelModes.get(realPos - 1).getId();

        return result;
    }

    /**
     * Requests all travel modes. After a successful answer is stored, it calls showTravelMode with
     * the visit's current mode so the label and the spinner are rebuilt from the updated cache.
     * Errors are only shown or logged.
     */
    private void getTravelModes(final int travelMode){
        Call<RestAnswer<RealmList<TravelModeEntity>>> travelModeListCall = networkService.getWebAPI().travelModeList(token);
        travelModeListCall.enqueue(new Callback<RestAnswer<RealmList<TravelModeEntity>>>() {
            @Override
            public void onResponse(Call<RestAnswer<RealmList<TravelModeEntity>>> call, final Response<RestAnswer<RealmList<TravelModeEntity>>> response) {
                if (realm.isClosed()) return; // the screen has gone
                if (response.isSuccessful()) {
                    if (response.body().getErrorFull() == null) {
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm bgRealm) {
                                bgRealm.insertOrUpdate(response.body().getResult());
                            }
                        });
                        showTravelMode(travelMode);
                    } else {
                        String errorStr = response.body().getError();
                        Toast.makeText(getApplicationContext(), errorStr, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<RestAnswer<RealmList<TravelModeEntity>>> call, Throwable t) {
                Log.d("CarActivity", "getTravelModes ERROR: " + t.toString());
            }
        });
    }

    /**
     * Copies id, model, registration number and VIN into the REST form that the site visit carries
     * to the next screen.
     */
    private CarRestEntity mapCar(CarEntity carEntity){
        CarRestEntity result = new CarRestEntity();

        result.setId(new BigDecimal(carEntity.getId()));
        result.setModel(carEntity.getModel());
        result.setRegNumber(carEntity.getRegNumber());
        result.setVin(carEntity.getVin());

        return result;
    }

    /**
     * Converts the cached entity, whose dates are epoch milliseconds, into the serializable REST
     * form. Each date becomes a Date only when it is present, otherwise it stays null; all other
     * fields are copied as they are.
     */
    private SiteVisitRestEntity mapSV(SiteVisitEntity sitevisit){
        SiteVisitRestEntity result = new SiteVisitRestEntity();

        result.setId(sitevisit.getId());

        result.setStatus(sitevisit.getStatus());

        result.setDescription(sitevisit.getDescription());

        result.setExecutor(sitevisit.getExecutor());

        result.setExecutorGroup(sitevisit.getExecutorGroup());

        result.setSite(sitevisit.getSite());

        if (sitevisit.getOpenDate() != null) result.setOpenDate(new Date(sitevisit.getOpenDate()));

        if (sitevisit.getCloseDate() != null) result.setCloseDate(new Date(sitevisit.getCloseDate()));

        result.setUpdatedBy(sitevisit.getUpdatedBy());

        if (sitevisit.getUpdatedAt() != null) result.setUpdatedAt(new Date(sitevisit.getUpdatedAt()));

        result.setCustomer(sitevisit.getCustomer());

        result.setRegistrator(sitevisit.getRegistrator());

        result.setDuration(sitevisit.getDuration());

        result.setEngineers(sitevisit.getEngineers());

        if (sitevisit.getDeadline() != null) result.setDeadline(new Date(sitevisit.getDeadline()));

        result.setTravelMode(sitevisit.getTravelMode());

        return result;
    }

    /**
     * Posts the change for the visit whose id is in the path. On success it rebuilds the visit
     * from the answer, attaches the car if one was sent, and swaps the details screen for a fresh
     * one. Every failure path re-enables the button so the user can retry and the back key works
     * again.
     */
    private void sendPost(final RestPost<TravelModeChangeRestEntity> post, final Long svid){
        Call<RestAnswer<SiteVisitEntity>> soLabels = networkService.getWebAPI().changeSiteVisit(token, svid.toString(), post);
        soLabels.enqueue(new Callback<RestAnswer<SiteVisitEntity>>() {
            @Override
            public void onResponse(Call<RestAnswer<SiteVisitEntity>> call, Response<RestAnswer<SiteVisitEntity>> response) {
                if (realm.isClosed()) return; // the screen has gone
                if (response.isSuccessful()) {
                    if (response.body().getErrorFull() == null) {
                        Log.d("PostSiteVisit", "CarChange: " + response.body().toString());
                        Log.d("PostSiteVisit", "CarChange POST: " + new Gson().toJson(post));

                        Toast.makeText(getApplicationContext(), "Готово!", Toast.LENGTH_SHORT).show();

                        //Как только есть ответ от REST API, открыть новое окно с SiteVisit
                        siteVisit = mapSV(response.body().getResult());
                        // The car is read again from the field at answer time, because the server
                        // answer is mapped without one.
                        siteVisit.setCar((post.getResult().getNewCarId() != null) ? mapCar(getCar()) : null);

                        final Intent intent = new Intent(getApplicationContext(), SiteVisitDetails.class);
                        intent.putExtra("siteVisit", siteVisit);
                        intent.putExtra("location", location);
                        intent.putExtra("token", tokenRestEntity);

                        // The details screen that opened this one is reached through a static
                        // field; it is finished before a new one opens with the updated visit, and
                        // then this screen closes too. Requires that field to be set.
                        SiteVisitDetails.activity.finish();
                        startActivity(intent);
                        finish();
                    } else {
                        String errorStr = response.body().getError();
                        Toast.makeText(getApplicationContext(), errorStr, Toast.LENGTH_SHORT).show();
                        readyButton.setEnabled(true);
                        Log.d("PostSiteVisit", "CarChange REST ERROR: " + errorStr);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                    readyButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(Call<RestAnswer<SiteVisitEntity>> call, Throwable t) {
                Log.d("PostSiteVisit", "CarChange ERROR: " + t.toString());
                readyButton.setEnabled(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The back key is ignored while the button is disabled, that is, while a change request is
        // in flight.
        if (readyButton.isEnabled()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car);

        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        carModelText = (TextView) findViewById(R.id.carActivity_now_carModel_text);
        carRegNumberText = (TextView) findViewById(R.id.carActivity_now_carRegNumber_text);
        travelModeText = (TextView) findViewById(R.id.carActivity_now_travelMode_text);

        vehicleLabelText = (TextView) findViewById(R.id.carActivity_vehicle_label);

        travelModeSpinner = (Spinner) findViewById(R.id.carActivity_travelMode_spinner);

        vehicleTextView = (AutoCompleteTextView) findViewById(R.id.carActivity_vehicle_multiText);
        readyButton = (Button) findViewById(R.id.carActivity_change_button);

        vehicleTextView.setVisibility(View.GONE);
        vehicleLabelText.setVisibility(View.GONE);

        getIntent().getExtras();

        siteVisit = (SiteVisitRestEntity) getIntent().getSerializableExtra("siteVisit");
        tokenRestEntity = (MobileAuthTokenRestEntity) getIntent().getSerializableExtra("token");
        // The token object must be in the intent; its string authorizes every API call made here.
        token = tokenRestEntity.getToken();
        location = (Location) getIntent().getExtras().get("location");

        final int travelMode = siteVisit.getTravelMode();
        // Starts the network refresh first and then shows cached modes right away; the callback
        // rebuilds both once fresh data is stored.
        getTravelModes(travelMode);
        showTravelMode(travelMode);

        //Проверка есть ли авто у SiteVisitEntity
        CarRestEntity myCar = siteVisit.getCar();
        if (myCar != null) {
            carModelText.setText(myCar.getModel());
            carRegNumberText.setText(myCar.getRegNumber());
        }

        // Vehicle selection is shown only for the first travel mode in the list
        travelModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (travelModeSpinner.getSelectedItemPosition() == 1) {
                    vehicleTextView.setVisibility(View.VISIBLE);
                    vehicleLabelText.setVisibility(View.VISIBLE);
                    getCars();
                } else {
                    vehicleTextView.setVisibility(View.GONE);
                    vehicleLabelText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Position 0 is the placeholder, meaning no travel mode has been chosen.
                if (travelModeSpinner.getSelectedItemPosition() != 0) {
                    // Blocks sending only when the vehicle field is visible and empty or names no
                    // cached car. When it is hidden, no car is needed.
                    if (!((vehicleTextView.isShown()) && (vehicleTextView.getText().toString().equals("") || getCar() == null))){
                        // Disabled before sending to stop a second submission and to block the
                        // back key. Only failure paths enable it again, because success closes
                        // this screen.
                        readyButton.setEnabled(false);

                        // The id is sent as a string path parameter.
                        final Long svid = siteVisit.getId().longValue();
                        //Отправка Rest запроса TravelMode и Car

                        RestPost<TravelModeChangeRestEntity> post = createPost();

                        sendPost(post, svid);
                    } else {
                        Toast.makeText(getApplicationContext(), "Выберите автомобиль!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Выберите тип транспорта!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        moveTaskToBack(false);
        // Once closed, any callback still pending returns at its isClosed check instead of
        // touching the UI or the database.
        realm.close();
    }

    /**
     * Builds suggestions as "regNumber model", for example "AB123 Focus"; getCarNumber relies on
     * this format to recover the number.
     */
    private void showCars(RealmResults<CarEntity> cars) {
        List<String> dataset = new ArrayList<>();

        for (CarEntity car : cars) {
            dataset.add(car.getRegNumber() + " " + car.getModel());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, dataset);
        vehicleTextView.setAdapter(adapter);
    }

    /**
     * Sets the current-mode label only when that mode is cached. It then rebuilds the spinner from
     * all cached modes, wrapped so that a placeholder occupies position 0 and each real entry is
     * shifted up by one.
     */
    private void showTravelMode(int travelMode) {
        TravelModeEntity travelModeEntity = getTravelModeById(travelMode);
        if (travelModeEntity != null) {
            travelModeText.setText(travelModeEntity.getNameLocal());
        }

        travelModes = realm.where(TravelModeEntity.class).findAll();
        List<String> dataset = new ArrayList<>();

        for (TravelModeEntity mode : travelModes) {
            dataset.add(mode.getNameLocal());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dataset);
        travelModeSpinner.setAdapter(new NothingSelectedSpinnerAdapter(adapter, R.layout.spinner_travelmode, this));
    }
}
