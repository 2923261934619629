/*
 * Shows sites from the Sites table of the local dictionary database as map markers and, for text
 * searches, as a clickable list of rows. After onMapReady centres the map on the user, each camera
 * move makes getRegionSitesByLatLong redraw markers for the visible rectangle. Search text runs
 * getRegionSitesByNameOrAddress, which builds rows with highlighted matches and distances from the
 * user; tapping a row opens SiteActivity with the site and token. If the table cannot be read, a
 * GetRegionSites download is started, and the refresh menu item restarts it. The loaders use mMap,
 * so they must run after onMapReady.
 */
package com.jalrorio.access.mobileflm;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrorio.access.mobileflm.elements.SiteDetailsInfo;
import com.jalrorio.access.mobileflm.elements.WorkaroundMapFragment;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteRestEntity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for displaying region RBS sites
 */
public class SitesActivity extends AppCompatActivity implements OnMapReadyCallback {

	/**
	 * Static, so it is shared by every instance and overwritten by each onCreate. It is sent as
	 * the token header and passed to SiteActivity.
	 */
	static MobileAuthTokenRestEntity authToken;
	/**
	 * Replaced only by a load that finds rows or parses a server result; an empty query result
	 * leaves the previous list in place.
	 */
	ArrayList<SiteRestEntity> sites;
	/**
	 * Null until onMapReady, so every loader that draws markers must run after the map callback.
	 */
	private GoogleMap mMap;
	WorkaroundMapFragment mapFragment;
	ScrollView sitesScrollView;
	Menu optionsMenu;
	/**
	 * Written by getRegionSitesByLatLong and read by ParseTaskSitesAround to build its request, so
	 * it must be set before that task runs.
	 */
	LatLngBounds visibleBounds;
	/**
	 * Camera position seen last, used by the camera listener to skip reloading when the view has
	 * not changed.
	 */
	CameraPosition lastCameraPosition;
	/**
	 * Created once per activity; an AsyncTask can run only once, so a new instance would be needed
	 * to start it again.
	 */
	ParseTaskSitesAround sitesAroundTask = new ParseTaskSitesAround();
	SearchView searchView;
	public static final String databaseName="dictionary.db";
	public SQLiteDatabase myDatabase;
	/**
	 * Download of region sites into the local table; kept so it is started once from the error
	 * path and so the refresh item can see whether it is still running.
	 */
	GetCauseClasses.GetRegionSites regionSitesTask;
	/**
	 * Zero until the first map click records the map layout's normal height, which later clicks
	 * restore.
	 */
	int mapLayoutHeight;
	/**
	 * Taken from the starting intent; distances and the user pin are measured from it, so it must
	 * not be null.
	 */
	LatLng userLocation;

	/**
	 * Loads every row of Sites into sites and puts one marker per row, titled with the Russian
	 * name, on the map. The map is cleared and gestures re-enabled only when at least one row
	 * exists, so an empty table leaves the current markers and list untouched.
	 */
	public void getRegionSites(){
		// Creating database if doesn't exists
		myDatabase = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);

		// Preparing SQL query
		String sql="SELECT * from Sites;";
		// Creating cursor for selected data
		Cursor resultSet=myDatabase.rawQuery(sql, null);
		System.out.println("getAllStatuses: "+resultSet.getCount());

		// Adding found sites to list
		if (resultSet.getCount()>0){
			sites = new ArrayList<SiteRestEntity>();
			mMap.clear();
			while (resultSet.moveToNext()){
				SiteRestEntity site = new SiteRestEntity();
				// Columns are read by position: 0 id, 2 latitude, 3 longitude, 4 English name, 5
				// Russian name, 6 address description, 7 address, so this depends on the column
				// order of the Sites table.
				site.setId(new BigDecimal(resultSet.getString(0)));
				site.setLatitude(new BigDecimal(resultSet.getString(2)));
				site.setLongitude(new BigDecimal(resultSet.getString(3)));
				site.setNameEng(resultSet.getString(4));
				site.setNameRus(resultSet.getString(5));
				site.setAddressDescription(resultSet.getString(6));
				site.setAddress(resultSet.getString(7));

				sites.add(site);
				MarkerOptions marker = new MarkerOptions().position(new LatLng(site.getLatitude().doubleValue(),
						site.getLongitude().doubleValue())).title(site.getNameRus());
				mMap.addMarker(marker);
			}
			// Enable maps
			mMap.getUiSettings().setAllGesturesEnabled(true);
			// The fragment view is made clickable again once markers are present; the null check
			// covers a call made before onCreate found the fragment.
			if (mapFragment != null) {
				mapFragment.getView().setClickable(true);
			}
		}
		myDatabase.close();
	}

	/**
	 * Reloads markers for the part of the map now on screen. The query keeps only rows strictly
	 * inside the visible rectangle. It runs on every camera change, so the rows it reads are shown
	 * as markers only, and no list rows are built.
	 */
	public void getRegionSitesByLatLong(){
		// Creating database if doesn't exists
		try {
		myDatabase = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);
		// Example: with southwest (55.7, 37.5) and northeast (55.8, 37.7) the condition becomes
		// Site_longitude>37.5 and Site_longitude<37.7 and Site_latitude>55.7 and
		// Site_latitude<55.8, so sites lying exactly on an edge are left out.
		visibleBounds = mMap.getProjection().getVisibleRegion().latLngBounds;
		// Preparing SQL query
		String sql="SELECT * from Sites where " +
				"Site_longitude>"+visibleBounds.southwest.longitude +" and Site_longitude<"+visibleBounds.northeast.longitude +
				" and Site_latitude>"+visibleBounds.southwest.latitude +" and Site_latitude<"+visibleBounds.northeast.latitude+";";

		// Creating cursor for selected data
		Cursor resultSet=myDatabase.rawQuery(sql, null);
		System.out.println("getAllStatuses: "+resultSet.getCount());
		// The map is cleared even when no rows match, so panning to an empty area removes old
		// markers; the caller puts the user pin back afterwards.
		mMap.clear();
		// Adding found sites to list
		if (resultSet.getCount()>0){
			sites = new ArrayList<SiteRestEntity>();
			while (resultSet.moveToNext()){
				SiteRestEntity site = new SiteRestEntity();
				site.setId(new BigDecimal(resultSet.getString(0)));
				site.setLatitude(new BigDecimal(resultSet.getString(2)));
				site.setLongitude(new BigDecimal(resultSet.getString(3)));
				site.setNameEng(resultSet.getString(4));
				site.setNameRus(resultSet.getString(5));
				site.setAddressDescription(resultSet.getString(6));
				site.setAddress(resultSet.getString(7));
				// Site_number and Site_campaings are looked up by name, while column 14, read as
				// an int, holds the customer code later used to choose the row icon.
				site.setNumber(new BigDecimal(resultSet.getInt(resultSet.getColumnIndex("Site_number"))));
				site.setcampaings(resultSet.getString(resultSet.getColumnIndex("Site_campaings")));
				site.setCustomer(new BigDecimal(resultSet.getInt(14)));
				sites.add(site);
				MarkerOptions marker = new MarkerOptions().position(new LatLng(site.getLatitude().doubleValue(),
						site.getLongitude().doubleValue())).title(site.getNameRus());
				mMap.addMarker(marker);
			}
		}
		resultSet.close();
		myDatabase.close();

		}
		catch (SQLiteException e){
			// A failed read, for example when the Sites table does not exist yet, shows a long
			// toast saying the server has no sites for the user and asking them to check assigned
			// work groups and companies.
			Toast.makeText(getApplicationContext(),
					"На сервере нет сайтов для вас! Проверьте назначенные рабочие группы и компании",
					Toast.LENGTH_LONG).show();
			// The null check starts the background download at most once from this path. Further
			// camera moves that fail again show only the toast.
			if (regionSitesTask==null) {
				regionSitesTask = new GetCauseClasses(getApplicationContext()).new GetRegionSites(this);
				regionSitesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Searches Sites for the text in Russian name, address, number or campaigns, case-insensitive
	 * via UPPER, keeping at most maxRows rows. It rebuilds both the map markers and the list under
	 * the map, and shows a notice row when nothing matches.
	 */
	public void getRegionSitesByNameOrAddress(String query, int maxRows){
		try {
		// Creating database if doesn't exists
		myDatabase = openOrCreateDatabase(databaseName, MODE_PRIVATE, null);
		// Preparing SQL query
		query = query.replace("'","");
		// Single quotes were stripped from the query first because a quote would end the SQL
		// string literal; the stripped text is also what the highlighting below searches for.
		// Example: typing O'Neil searches and highlights ONeil.
		String sql="SELECT * from Sites where " +
				"UPPER(Site_nameRus) like '%"+query.toUpperCase()+"%'" +
				" or UPPER(Site_address) like '%"+query.toUpperCase()+ "%'" +
				" or UPPER(Site_number) like '%"+query.toUpperCase()+ "%'" +
				" or UPPER(Site_campaings) like '%"+query.toUpperCase()+ "%'"+
				";";
		// Creating cursor for selected data
		Cursor resultSet=myDatabase.rawQuery(sql, null);
		System.out.println("getAllStatuses: "+resultSet.getCount());
		// Adding found sites to list
		if (resultSet.getCount()>0){
			sites = new ArrayList<SiteRestEntity>();
			int index = 0;
			// moveToNext runs before the count test, so once maxRows sites are read the loop stops
			// with the cursor one row further on; callers pass 1000 on submit and 100 while
			// typing.
			while (resultSet.moveToNext()&&index<maxRows) {
				SiteRestEntity site = new SiteRestEntity();
				site.setId(new BigDecimal(resultSet.getString(0)));
				site.setLatitude(new BigDecimal(resultSet.getString(2)));
				site.setLongitude(new BigDecimal(resultSet.getString(3)));
				site.setNameEng(resultSet.getString(4));
				site.setNameRus(resultSet.getString(5));
				site.setAddressDescription(resultSet.getString(6));
				site.setAddress(resultSet.getString(7));
				site.setNumber(new BigDecimal(resultSet.getInt(resultSet.getColumnIndex("Site_number"))));
				site.setcampaings(resultSet.getString(resultSet.getColumnIndex("Site_campaings")));
				// Column 10, read as an int, supplies the priority shown in the details text.
				site.setPriority(new BigDecimal(resultSet.getInt(10)));
				site.setCustomer(new BigDecimal(resultSet.getInt(14)));
				sites.add(site);
				MarkerOptions marker = new MarkerOptions().position(new LatLng(site.getLatitude().doubleValue(),
						site.getLongitude().doubleValue())).title(site.getNameRus());
				mMap.addMarker(marker);
				index++;
			}
			// Clearlng all view

			LinearLayout linearLayoutForSitesDetails = (LinearLayout) findViewById(R.id.linearLayoutForSitesDetails);
			// Old rows are removed and the map is cleared so the list and markers show only this
			// search's results.
			linearLayoutForSitesDetails.removeAllViews();
			mMap.clear();
			// Adding found sites to map and list views for each found site
			for (final SiteRestEntity site : sites) {
				MarkerOptions marker = new MarkerOptions().position(new LatLng(site.getLatitude().doubleValue(),
						site.getLongitude().doubleValue())).title(site.getNameRus());
				mMap.addMarker(marker);

				SiteDetailsInfo customListRowView = new SiteDetailsInfo(getApplicationContext());
				customListRowView.setSiteAddress(site.getAddress() != null ? site.getAddress() : "Адрес отсутствует");
				customListRowView.setSiteName(site.getNameRus());
				customListRowView.setSiteDetails((site.getSiteType() != null ? site.getSiteType() : "Тип отсутствует") +
						"," + (site.getPriority() != null ? site.getPriority() : "-") + " приоритет");
				customListRowView.setSiteNumber(site.getNumber().toString());
				customListRowView.setSiteCampaigns(site.getcampaings());
				// Highlighting site name
				TextView textViewSiteDetailsName = (TextView) customListRowView.findViewById(R.id.textViewSiteDetailsName);
				// Finds the query in the site's name, ignoring case, and wraps the same span of
				// the row's displayed text in a red bold font tag. Example: name TOWER NORTH and
				// query nor give position 6 and the text TOWER <b><font
				// color=#FF0000>NOR</font></b>TH.
				int positionOfQuery = site.getNameRus().toUpperCase().indexOf(query.toUpperCase());
				if (positionOfQuery>=0) {
					textViewSiteDetailsName.setText(Html.fromHtml(textViewSiteDetailsName.getText().toString().substring(0, positionOfQuery) +
							"<b><font color=#FF0000>" + textViewSiteDetailsName.getText().toString().substring(positionOfQuery,positionOfQuery+query.length()) +
							"</font></b>" + textViewSiteDetailsName.getText().toString().substring(positionOfQuery + query.length(), textViewSiteDetailsName.getText().toString().length())));
				}
				// Highlighting address
				TextView textViewSiteDetailsAddress = (TextView) customListRowView.findViewById(R.id.textViewSiteDetailsAddress);
				// A null address gives -1, so the address is left without highlighting.
				positionOfQuery = site.getAddress() != null ? site.getAddress().toUpperCase().indexOf(query.toUpperCase()) : -1;
				if (positionOfQuery>=0) {
					textViewSiteDetailsAddress.setText(Html.fromHtml(textViewSiteDetailsAddress.getText().toString().substring(0, positionOfQuery) +
							"<b><font color=#FF0000>" + textViewSiteDetailsAddress.getText().toString().substring(positionOfQuery,positionOfQuery+query.length()) +
							"</font></b>" + textViewSiteDetailsAddress.getText().toString().substring(positionOfQuery + query.length(), textViewSiteDetailsAddress.getText().toString().length())));
				}

				// Highlighting number
				TextView textViewSiteDetailsId = (TextView) customListRowView.findViewById(R.id.textViewSiteDetailsId);
				// The number is searched in its decimal text form, so a query of 12 highlights the
				// first match inside 4123.
				positionOfQuery = site.getNumber().toString().toUpperCase().indexOf(query.toUpperCase());
				if (positionOfQuery>=0) {
					textViewSiteDetailsId.setText(Html.fromHtml(textViewSiteDetailsId.getText().toString().substring(0, positionOfQuery) +
							"<b><font color=#FF0000>" + textViewSiteDetailsId.getText().toString().substring(positionOfQuery,positionOfQuery+query.length()) +
							"</font></b>" + textViewSiteDetailsId.getText().toString().substring(positionOfQuery + query.length(), textViewSiteDetailsId.getText().toString().length())));
				}
				// Highlighting campaigns

				TextView textViewSiteDetailsCompaigns = (TextView) customListRowView.findViewById(R.id.textViewSiteDetailsCompaigns);
				positionOfQuery = site.getcampaings().toUpperCase().indexOf(query.toUpperCase());
				if (positionOfQuery>=0) {
					textViewSiteDetailsCompaigns.setText(Html.fromHtml(textViewSiteDetailsCompaigns.getText().toString().substring(0, positionOfQuery) +
							"<b><font color=#FF0000>" + textViewSiteDetailsCompaigns.getText().toString().substring(positionOfQuery,positionOfQuery+query.length()) +
							"</font></b>" + textViewSiteDetailsCompaigns.getText().toString().substring(positionOfQuery + query.length(), textViewSiteDetailsCompaigns.getText().toString().length())));
				}

				// distanceBetween writes the distance in metres into element 0; it is rounded and
				// shown with the suffix for metres.
				float[] siteToUserDistance = new float[1];
				Location.distanceBetween(userLocation.latitude, userLocation.longitude,
						site.getLatitude().doubleValue(),site.getLongitude().doubleValue(), siteToUserDistance);
				customListRowView.setSiteDistance(Math.round(siteToUserDistance[0]) +" м");
				// The click opens SiteActivity with the whole site and the shared token as extras,
				// so both must be serializable or parcelable.
				customListRowView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Intent siteIntent = new Intent(getApplicationContext(), SiteActivity.class);
						siteIntent.putExtra("site", site);
						siteIntent.putExtra("token", authToken);
						startActivity(siteIntent);
					}
				});
				// If customer is not null
				if (Build.VERSION.SDK_INT >= 16) {
					// The customer code picks the icon: 1 and 2 each have their own small
					// drawable, and any other code gets a third drawable. From API 16 a null
					// customer leaves the icon unset.
					if (site.getCustomer() != null) {
						switch (site.getCustomer().intValue()) {
							case 1:
								customListRowView.imageViewCustomer.setBackground(getResources().getDrawable(R.drawable.mts_small));
								break;
							case 2:
								customListRowView.imageViewCustomer.setBackground(getResources().getDrawable(R.drawable.beeline_small));
								break;
							default:
								customListRowView.imageViewCustomer.setBackground(getResources().getDrawable(R.drawable.nokia));
								break;
						}
					}
				}
				else
				{
					switch (site.getCustomer().intValue()) {
						case 1:
							customListRowView.imageViewCustomer.setBackgroundDrawable(getResources().getDrawable(R.drawable.mts_small));
							break;
						case 2:
							customListRowView.imageViewCustomer.setBackgroundDrawable(getResources().getDrawable(R.drawable.beeline_small));
							break;
						default:
							customListRowView.imageViewCustomer.setBackgroundDrawable(getResources().getDrawable(R.drawable.nokia));
							break;
					}
				}

				// Adding view to sites info list
				linearLayoutForSitesDetails.addView(customListRowView);
				// A marker for the site is added as each row is placed in the list.
				mMap.addMarker(new MarkerOptions().position(new LatLng(site.getLatitude().doubleValue(),
						site.getLongitude().doubleValue())).title(site.getNameRus()));
			}

			// Gestures and clicks on the map are turned on again once results are shown.
			mMap.getUiSettings().setAllGesturesEnabled(true);
			if (mapFragment != null) {
				mapFragment.getView().setClickable(true);
			}
		} else {
			// When nothing matches, the list is emptied and a single grey notice saying no matches
			// were found for the mask is added, while the map keeps its markers.
			LinearLayout linearLayoutForSitesDetails = (LinearLayout) findViewById(R.id.linearLayoutForSitesDetails);
			linearLayoutForSitesDetails.removeAllViews();
			TextView noSitesInfo = new TextView(getApplicationContext());
			noSitesInfo.setTextColor(getResources().getColor(R.color.colorGrey));
			noSitesInfo.setText("По заданной маске не найдено ни одного совпадения.");
			linearLayoutForSitesDetails.addView(noSitesInfo);
		}
		myDatabase.close();
		// The user pin, with no title, is added after the database closes. Map clicks treat
		// untitled markers differently from site markers.
		MarkerOptions marker = new MarkerOptions().position(new LatLng(userLocation.latitude,
				userLocation.longitude))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ingeneer_pin));
			mMap.addMarker(marker);
		}
		catch (SQLiteException e){
			Toast.makeText(getApplicationContext(),
					"На сервере нет сайтов для вас! Проверьте назначенные рабочие группы и компании",
					Toast.LENGTH_LONG).show();
		}
	}

	// Loading sites within the visible map bounds from the server
	private class ParseTaskSitesAround extends AsyncTask<Void, String, String> {
		/**
		 * Server variant of the visible-rectangle load: it sends the bounds in a GET request and,
		 * on the UI thread, rebuilds markers and list rows from the JSON reply. These fields live
		 * on the task so doInBackground can reuse them in its error handling.
		 */
		HttpsURLConnection connection = null;
		BufferedReader reader = null;
		String response="";

		@Override
		protected String doInBackground(Void... params) {
			Log.d("JSON", "Starting");
			// Tags this thread's socket traffic with a fixed value, so network statistics can tell
			// this request apart.
			TrafficStats.setThreadStatsTag(0xF00D);
			try {
				// The rectangle comes from visibleBounds: aLat and aLong are the southwest corner,
				// bLat and bLong the northeast corner.
				URL url = new URL("https://portal.example/portal/android-rest/site/betweenCorners?" +
						"aLat="+visibleBounds.southwest.latitude+"&bLat="+visibleBounds.northeast.latitude+
						"&aLong="+visibleBounds.southwest.longitude+"&bLong="+visibleBounds.northeast.longitude);

				connection = (HttpsURLConnection) url.openConnection();
				connection.setUseCaches(false);
				connection.setRequestMethod("GET");
				// The auth token goes in a request header named token, so authToken must be set
				// before the task runs.
				connection.setRequestProperty("token", authToken.getToken());
				connection.setChunkedStreamingMode(1);

				Log.d("JSON", "Starting2");
				// Publishing here makes onProgressUpdate show the spinner in the menu before the
				// connection blocks.
				publishProgress("Получение истории поездки с сервера...");
				connection.connect();
				System.out.println("Connected!");
				InputStream inputStream = connection.getInputStream();

				StringBuffer buffer = new StringBuffer();

				reader = new BufferedReader(new InputStreamReader(inputStream));

				String line = "";

				// Lines are joined without separators, which is enough for a JSON body.
				while ((line = reader.readLine()) != null) {

					buffer.append(line);

				}
				response = buffer.toString();
				Log.d("JSON", response);


			} catch (FileNotFoundException e) {
				Log.e("Error", "Check the destination of the file! " +
						"It looks like that file doesn't exist.");
				// Every failure path returns null, which onPostExecute treats as nothing to show
				// after hiding the spinner.
				response = null;
				publishProgress("Ошибка получения истории с сервера.");
			} catch (MalformedURLException e) {
				response = null;
				e.printStackTrace();
				publishProgress("Ошибка получения истории с сервера.");
			} catch (Exception ex) {
				response = null;
				ex.printStackTrace();
				publishProgress("Ошибка получения истории с сервера.");
			} finally {
				// The connection is closed whether the read succeeded or failed.
				connection.disconnect();
			}
			return response;
		}

		@Override
		protected void onPostExecute(String strJson) {
			// Runs on the UI thread, so it may touch the menu, views and map directly.
			super.onPostExecute(strJson);

			// Removing progress bar
			optionsMenu.findItem(R.id.action_progress).setVisible(false);

			// Refresh time views
			Date currentTime = new Date();
			// The refresh time is stamped before the null check, so a failed request still updates
			// it.
			TextView textViewRefreshTime = (TextView) findViewById(R.id.textViewRefreshTime);
			DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			String reportDate = df.format(currentTime);
			textViewRefreshTime.setText("Время обновления: "+reportDate);

			// If json is null do not continue
			if (strJson==null) return;
			// converting json to objects
			try {
				// The reply is expected to hold status, result and, on failure, error. The result
				// array is turned back into text and mapped to SiteRestEntity objects with
				// Jackson.
				ObjectMapper objectMapper = new ObjectMapper();
				JSONObject dataJsonObj = new JSONObject(strJson);
				JSONArray sitesJsonArray = dataJsonObj.getJSONArray("result");
				String status = dataJsonObj.getString("status");
				// Any status other than ERROR, in any case, counts as success; on ERROR the list
				// and map are left as they were and the error text is logged.
				if (!status.toUpperCase().equals("ERROR")) {

					// Clearlng all view
					LinearLayout linearLayoutForSitesDetails = (LinearLayout) findViewById(R.id.linearLayoutForSitesDetails);
					linearLayoutForSitesDetails.removeAllViews();
					// The old rows and markers are removed before the parsed sites replace the
					// list.
					mMap.clear();
					// converting site json to entity
					sites = new ArrayList<SiteRestEntity>(Arrays.asList(objectMapper.readValue(sitesJsonArray.toString(), SiteRestEntity[].class)));

					// Adding found sites to map and list views for each found site
					for (final SiteRestEntity site : sites) {
						// Each site gets a marker and a list row with name, address or a
						// missing-address text, type and priority, distance from the user, and a
						// click that opens SiteActivity.
						MarkerOptions marker = new MarkerOptions().position(new LatLng(site.getLatitude().doubleValue(),
								site.getLongitude().doubleValue())).title(site.getNameRus());
						mMap.addMarker(marker);
						SiteDetailsInfo customListRowView = new SiteDetailsInfo(getApplicationContext());
						customListRowView.setSiteAddress(site.getAddress() != null ? site.getAddress() : "Адрес отсутствует");
						customListRowView.setSiteName(site.getNameRus());

						customListRowView.setSiteDetails((site.getSiteType() != null ? site.getSiteType() : "Тип отсутствует") +
								"," + (site.getPriority() != null ? site.getPriority() : "-") + " приоритет");
						float[] siteToUserDistance = new float[1];
						Location.distanceBetween(userLocation.latitude, userLocation.longitude,
								site.getLatitude().doubleValue(), site.getLongitude().doubleValue(), siteToUserDistance);
						customListRowView.setSiteDistance(Math.round(siteToUserDistance[0]) + " м");

						customListRowView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final Intent siteIntent = new Intent(getApplicationContext(), SiteActivity.class);
								siteIntent.putExtra("site", site);
								siteIntent.putExtra("token", authToken);
								startActivity(siteIntent);
							}
						});

						// If customer is not null
						if (Build.VERSION.SDK_INT >= 16) {
							// The icon is picked as in the search list: customer codes 1 and 2
							// have their own drawables, and every other code shares a third.
							if (site.getCustomer() != null) {
								switch (site.getCustomer().intValue()) {
									case 1:
										customListRowView.imageViewCustomer.setBackground(getResources().getDrawable(R.drawable.mts_small));
										break;
									case 2:
										customListRowView.imageViewCustomer.setBackground(getResources().getDrawable(R.drawable.beeline_small));
										break;
									default:
										customListRowView.imageViewCustomer.setBackground(getResources().getDrawable(R.drawable.nokia));
										break;
								}
							}
						} else {
							switch (site.getCustomer().intValue()) {
								case 1:
									customListRowView.imageViewCustomer.setBackgroundDrawable(getResources().getDrawable(R.drawable.mts_small));
									break;
								case 2:
									customListRowView.imageViewCustomer.setBackgroundDrawable(getResources().getDrawable(R.drawable.beeline_small));
									break;
								default:
									customListRowView.imageViewCustomer.setBackgroundDrawable(getResources().getDrawable(R.drawable.nokia));
									break;
							}
						}
						// Adding view to sites info list
						linearLayoutForSitesDetails.addView(customListRowView);
					}
				} else {
					Log.d("JSON error", dataJsonObj.getString("error"));
				}
				// Enable maps
				mMap.getUiSettings().setAllGesturesEnabled(true);
				// Map interaction is enabled on both the success and ERROR paths, but not when
				// parsing throws.
				if (mapFragment != null) {
					mapFragment.getView().setClickable(true);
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


		@Override
		protected void onProgressUpdate(String... text) {
			// The progress text is not shown; any update only puts a spinner into the progress
			// menu item. The null check covers a task that updates before the options menu exists.
			if (optionsMenu != null) {
				MenuItem refreshItem = optionsMenu.findItem(R.id.action_progress);
				refreshItem.setActionView(new ProgressBar(SitesActivity.this));
				refreshItem.setVisible(true);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Cancelling with false lets a running doInBackground finish but stops its onPostExecute,
		// so a closed activity's views are not touched.
		if (regionSitesTask!=null) regionSitesTask.cancel(false);
		sitesAroundTask.cancel(false);
		super.onBackPressed();
		// Asks the runtime to collect garbage after the activity finishes; the call is only a
		// hint.
		System.gc();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The starting intent must carry extras token and location, because getExtras is
		// dereferenced directly and userLocation is used as soon as the map is ready.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sites);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		authToken = (MobileAuthTokenRestEntity) getIntent().getExtras().get("token");
		userLocation = (LatLng) getIntent().getExtras().get("location");
		setSupportActionBar(mToolbar);
		mToolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
		mToolbar.setBackgroundColor(getResources().getColor(R.color.colorTitle));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// Handling back press of a button
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// getMapAsync calls onMapReady later, which is what starts the map listeners and the
		// loads.
		mapFragment = (WorkaroundMapFragment)
				getSupportFragmentManager().findFragmentById(R.id.mapSites);
		mapFragment.getMapAsync(this);

		sitesScrollView = (ScrollView) findViewById(R.id.scrollViewSites);
		((WorkaroundMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapSites)).setListener(new WorkaroundMapFragment.OnTouchListener() {
			@Override
			public void onTouch() {
				// While the map is touched, the enclosing scroll view is told not to intercept the
				// touch, so dragging the map does not scroll the page.
				sitesScrollView.requestDisallowInterceptTouchEvent(true);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The shared menu is inflated and only the search item is made visible here.
		getMenuInflater().inflate(R.menu.menu, menu);
		getSupportActionBar().setTitle("Сайты");
		MenuItem searchItem = menu.findItem(R.id.item4);
		searchItem.setVisible(true);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setQueryHint("Адрес, имя, номер, компания");
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Empty text is ignored. Returning false lets the search view keep its default
				// handling.
				if (query.length()!=0) getRegionSitesByNameOrAddress(query, 1000);
				return false;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				if (newText.length()!=0) getRegionSitesByNameOrAddress(newText, 100);
				return false;
			}
		});
		// Kept so the server task can show and hide its spinner item.
		optionsMenu = menu;
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		return super.onCreateOptionsMenu(optionsMenu);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// From here on the loaders may draw on the map.
		mMap = googleMap;

		// Moving the camera raises the camera change event, which loads the first set of sites.
		mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(userLocation.latitude, userLocation.longitude)));

		GoogleMap.OnCameraChangeListener listener = new GoogleMap.OnCameraChangeListener()
		{

			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// Skips the reload when the camera is where it was at the last load.
				if (mMap.getCameraPosition().equals(lastCameraPosition)) {
					return;
				}
				getRegionSitesByLatLong();
				lastCameraPosition = cameraPosition;
				// The loader cleared the map, so the user pin is added back after every reload.
				mMap.addMarker(new MarkerOptions().position(new LatLng(userLocation.latitude,
						userLocation.longitude))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ingeneer_pin)));

			}

		};

		mMap.setOnCameraChangeListener(listener);

		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Site markers carry a title and the user pin does not. A titled marker fills the
				// search view with its name and opens it, and returning true stops the map's
				// default click handling. The pin returns false and keeps the default behaviour.
				if (marker.getTitle()!=null) {
					searchView.setQuery(marker.getTitle(), false);
					searchView.setFocusable(true);
					searchView.setIconified(false);
					searchView.requestFocusFromTouch();
					return true;
				}
				return false;
			}
		});

		// The screen size is read once, when the map becomes ready, and is reused by every later
		// click.
		final DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
		final int height = metrics.heightPixels;
		final int width = metrics.widthPixels;
		final RelativeLayout relativeLayoutForSitesMap = (RelativeLayout) findViewById(R.id.relativeLayoutForSitesMap);

		mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {

				// The first click records the map layout's normal height.
				if (mapLayoutHeight ==0)
					mapLayoutHeight = relativeLayoutForSitesMap.getHeight();

				// If the map was resized then restore the default layout params
				if (relativeLayoutForSitesMap.getHeight()+1>=height*0){
					// A click when the layout's height differs from the recorded one restores that
					// height. Otherwise the layout is set to full screen width and four fifths of
					// the screen height, so clicks toggle between the two sizes.
					if (relativeLayoutForSitesMap.getHeight()!= mapLayoutHeight){
						relativeLayoutForSitesMap.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mapLayoutHeight));
						return;
					}
				}

				// change layoutheight
				relativeLayoutForSitesMap.setLayoutParams(new RelativeLayout.LayoutParams(width, height*4/5));

			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Refreshing region sites
			case R.id.item2:
				// A refresh is refused with a toast while the download is still running. A
				// finished or never-run task is replaced, because an AsyncTask cannot be started
				// twice.
				if (regionSitesTask!=null&&regionSitesTask.getStatus().equals(AsyncTask.Status.RUNNING)){
					Toast.makeText(MyApplication.getInstance().getApplicationContext(),
							"Процесс получения таблицы сайтов уже запущен...",
							Toast.LENGTH_LONG).show();
				}
				else {
					regionSitesTask = new GetCauseClasses(getApplicationContext()).new GetRegionSites(this);

					// Refresh time views
					Date currentTime = new Date();
					TextView textViewRefreshTime = (TextView) findViewById(R.id.textViewRefreshTime);
					DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
					String reportDate = df.format(currentTime);
					textViewRefreshTime.setText("Время обновления: " + reportDate);

					// The thread pool executor lets this download run alongside other AsyncTasks
					// rather than waiting in the serial queue.
					regionSitesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			break;
			default:
				break;
		}
		// Every item, handled or not, still goes to the base class, which handles the rest, such
		// as home navigation.
		return super.onOptionsItemSelected(item);
	}
}
