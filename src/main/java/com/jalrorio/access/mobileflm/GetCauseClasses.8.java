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
import com.jalrorio.access.mobileflm.entities.EventTaskClassRestEntity;
import com.jalrorio.access.mobileflm.entities.EventTransitionRestEntity;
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

public class GetCauseClasses extends Activity {

	/**
	 * Shared by all three task types and every instance. doInBackground sets it on a worker
	 * thread, and onPostExecute reads it on the UI thread. Only the JsonProcessingException branch
	 * ever clears it.
	 */
	public static boolean Retry = false;

	public String TABLE_NAME6 = "EventTransitionsList";
	public String TABLE_NAME7 = "EventTaskClasses";
	static MobileAuthTokenRestEntity authToken;
	public static SQLiteDatabase myDatabase;

	HostnameVerifier hostnameVerifier;

	/**
	 * Fetches the event transition list and serializes it to eventTransitionsList.txt. It then
	 * inserts one EventTransitionsList row per entry into dictionary.db.
	 */
	private class GetEventTransitionsListTask extends AsyncTask<Void, Integer, String> {

		HttpsURLConnection connection = null;
		BufferedReader reader = null;
		String result = "";

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread, which is why the view is updated here and not in
			// doInBackground. The steps are 10, 60, 75 and 90 percent, and "done" replaces the
			// text only after rows are inserted.
			Log.d("JSON progress", values[0].toString() + "%");
			((TextView) findViewById(R.id.reloadGetEventTransitionsListTask)).setText("GetEventTransitionsListTask: " + values[0].toString() + "%");
		}

		@Override
		protected String doInBackground(Void... params) {

			Log.d("JSON", "Starting");
			publishProgress(10);
			// Tags this thread's socket traffic so TrafficStats and StrictMode can attribute it.
			// The same tag is used by all three tasks.
			TrafficStats.setThreadStatsTag(0xF00D);
			// result is assigned only at the end of the try block, so any exception before then
			// leaves it null unless a catch branch assigns it.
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
				// authToken is static and must be set before execute. A null token causes a
				// NullPointerException that the Throwable branch swallows, and the task yields
				// null.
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
				// readLine drops line terminators, so the body is joined into one line. This is
				// harmless for JSON.
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}
				publishProgress(90);
				result = buffer.toString();
				Log.d("JSON", result);
			}
			catch (java.io.FileNotFoundException e) {
				// HttpsURLConnection.getInputStream throws FileNotFoundException for HTTP statuses
				// such as 404, so this branch covers a missing endpoint as well as a missing local
				// file.
				Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
				result = "Error! File was not found!";
			}
			catch (MalformedURLException e) {
				e.printStackTrace();

			}
			catch (JsonProcessingException e) {
				e.printStackTrace();
				if (Retry) Retry = false;
				else Retry = true;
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
				connection.disconnect();

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) return; //If we have exception
			// "retry" comes only from the JsonProcessingException branch, and a
			// GetCauseClassesTask starts only if Retry is also true after that branch flips it.
			// Protocol and other IO failures set Retry but return null, so they end at the null
			// check above.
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
				// The status check ignores case. A missing "status" or "error" key throws
				// JSONException, which is caught below.
				if (response.getString("status").toUpperCase().equals("ERROR"))
				{
					Log.d("JSON error", response.getString("error"));
					return;
				}
				// The toast appears before the result is checked, so it also shows for a null or
				// empty result.
				Toast.makeText(getApplicationContext(), "Таблица переводов статусов (events) получена!", Toast.LENGTH_SHORT).show();
				// org.json returns the text "null" for a JSON null, so a null result stops here
				// before any file or table is touched.
				if (response.getString("result").equals("null")) {
					return;
				}
				// A result that is not an array throws JSONException here.
				JSONArray itemsArray = response.getJSONArray("result");
				if (itemsArray==null) return;
				Log.d("JSON", itemsArray.toString());

				// writeObject below needs EventTransitionRestEntity to be Serializable. Otherwise
				// NotSerializableException lands in the IOException catch after the file has been
				// opened.
				List<EventTransitionRestEntity> eventTransitionRestEntity = Arrays.asList(mapper.readValue(itemsArray.toString(), EventTransitionRestEntity[].class));
				// With an empty array nothing is written, the table is left as it was, and the
				// label never shows "done".
				if (eventTransitionRestEntity.size() > 0) {
					FileOutputStream fos = getApplicationContext().openFileOutput("eventTransitionsList.txt", MODE_PRIVATE);
					Log.d("JSON", getApplicationContext().getFilesDir().toString());
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(eventTransitionRestEntity);
					createDatabase6();
					myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
					for (EventTransitionRestEntity entity : eventTransitionRestEntity) {
						ContentValues values = new ContentValues();
						// toId goes through String.valueOf, so a null becomes "null". fromId, id
						// and lifecycleId must be non-null, because toString on null throws.
						values.put("transition_toId", String.valueOf(entity.getToId()));
						values.put("transition_fromId", entity.getFromId().toString());
						values.put("transition_id", entity.getId().toString());
						values.put("transition_lifecycle_id", entity.getLifecycleId().toString());
						// Booleans are stored as the text "1" or "0". A null Boolean fails on
						// unboxing.
						values.put("transition_isPermitted", String.valueOf(entity.getIsPermitted()? 1:0));
						values.put("transition_isDefault", String.valueOf(entity.getIsDefault() ? 1:0));
						// insert returns -1 on failure instead of throwing, and the loop goes on
						// with the next entity.
						myDatabase.insert(TABLE_NAME6, null, values);
					}
					// myDatabase is a static field that is reassigned and closed by each task, so
					// it is not left open after this method.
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
	 * Fetches site visit statuses into siteVisitStatuses.txt and the SiteVisitStatuses table. The
	 * request and result handling match the transitions task.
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
				result = "Error! File was not found!";
			}
			catch (MalformedURLException e) {
				e.printStackTrace();

			}
			catch (JsonProcessingException e) {
				e.printStackTrace();
				if (Retry) Retry = false;
				else Retry = true;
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
				connection.disconnect();

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) return; //If we have exception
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
				Toast.makeText(getApplicationContext(), "Таблица переводов статусов (siteVisits) получена!", Toast.LENGTH_SHORT).show();
				if (response.getString("result").equals("null")) {
					return;
				}
				JSONArray itemsArray = response.getJSONArray("result");
				if (itemsArray==null) return;
				Log.d("JSON", itemsArray.toString());

				List<EventStatusRestEntity> eventStatusRestEntity = Arrays.asList(mapper.readValue(itemsArray.toString(), EventStatusRestEntity[].class));
				if (eventStatusRestEntity.size() > 0) {
					FileOutputStream fos = getApplicationContext().openFileOutput("siteVisitStatuses.txt", MODE_PRIVATE);
					Log.d("JSON", getApplicationContext().getFilesDir().toString());
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(eventStatusRestEntity);
					createDatabase13();
					myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
					for (EventStatusRestEntity entity : eventStatusRestEntity) {
						Log.d("JSON ILCRE", entity.getNameLocal());
						ContentValues values = new ContentValues();
						// A null nameLocal is stored as "null". NameEng is put as given and may be
						// null. id must be non-null.
						values.put("sitevisitstatuses_nameLocal", String.valueOf(entity.getNameLocal()));
						values.put("sitevisitstatuses_NameEng", entity.getNameEng());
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
	 * Fetches task classes into eventTaskClasses.txt and the EventTaskClasses table.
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
				result = "Error! File was not found!";
			}
			catch (MalformedURLException e) {
				e.printStackTrace();

			}
			catch (JsonProcessingException e) {
				e.printStackTrace();
				if (Retry) Retry = false;
				else Retry = true;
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
				connection.disconnect();

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) return; //If we have exception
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
					myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
					return;
				}
				JSONArray itemsArray = response.getJSONArray("result");
				if (itemsArray==null) return;
				Log.d("JSON", itemsArray.toString());

				List<EventTaskClassRestEntity> taskClassRestEntity = Arrays.asList(mapper.readValue(itemsArray.toString(), EventTaskClassRestEntity[].class));
				if (taskClassRestEntity.size() > 0) {
					FileOutputStream fos = getApplicationContext().openFileOutput("eventTaskClasses.txt", MODE_PRIVATE);
					Log.d("JSON", getApplicationContext().getFilesDir().toString());
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(taskClassRestEntity);
					createDatabase7();
					myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
					for (EventTaskClassRestEntity entity : taskClassRestEntity) {
						ContentValues values = new ContentValues();
						// id goes through String.valueOf. nameEng and nameLocal must be non-null,
						// because toString on null throws.
						values.put("EventTaskClasses_id", String.valueOf(entity.getId()));
						values.put("EventTaskClasses_nameEng", entity.getNameEng().toString());
						values.put("EventTaskClasses_nameLocal", entity.getNameLocal().toString());
						myDatabase.insert(TABLE_NAME7, null, values);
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

}
