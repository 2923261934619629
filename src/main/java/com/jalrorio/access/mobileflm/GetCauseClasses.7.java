package com.jalrorio.access.mobileflm;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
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
import com.jalrorio.access.mobileflm.entities.EmployeeRestEntity;
import com.jalrorio.access.mobileflm.entities.IncidentImpactRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.WorkgroupRestEntity;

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
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that fetches dictionaries over HTTPS with the auth token in a "token" header. The
 * workgroup and incident-impact lists are cached both as Java-serialized files in the app's files
 * directory and as rows in dictionary.db.
 */
public class GetCauseClasses extends Activity {

	/**
	 * Shared by all three tasks because it is static, so a flip made by one task changes whether
	 * another task restarts.
	 */
	public static boolean Retry;

	public static List<WorkgroupRestEntity> Workgroups;

	/**
	 * Must be set before any task runs; each doInBackground reads it to build the token header.
	 */
	static MobileAuthTokenRestEntity authToken;

	/**
	 * Reassigned by each task on the UI thread. Every task opens its own handle instead of reusing
	 * an earlier one.
	 */
	public static SQLiteDatabase myDatabase;

	//dictionaries

	HostnameVerifier hostnameVerifier;

	public String TABLE_NAME8 = "IncidentImpacts";

	private class GetWorkgroupsTask extends AsyncTask<Void, Integer, String> {
		HttpsURLConnection connection = null;
		BufferedReader reader = null;
		String response = "";

		@Override
		protected String doInBackground(Void... params) {
			Log.d("JSON", "Starting");
			publishProgress(10);

			TrafficStats.setThreadStatsTag(0xF00D);
			// Starts as null so that every exception without its own branch (including the silent
			// Throwable catch) reaches onPostExecute as null. This task treats null as "offline"
			// and loads the cached file.
			response = null;
			try {
				File checkFile = new File(getApplicationContext().getFilesDir().toString()+"/workgroups.txt");

				long lastmodify = 0;
				if (checkFile.exists()){
					lastmodify = checkFile.lastModified();
				}
				// ts is the last-modified time of the cached file in epoch milliseconds, or 0 when
				// there is no cache. A first run therefore sends ts=0.
				URL url = new URL("https://server.example/service/android-rest/workgroup/list/?ts="+String.valueOf(lastmodify));
				Log.d("JSON", url.toString());
				connection = (HttpsURLConnection) url.openConnection();
				connection.setUseCaches(false);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("token", authToken.getToken());

				connection.setChunkedStreamingMode(1);

				// hostnameVerifier must be non-null here; HttpsURLConnection rejects null with
				// IllegalArgumentException, which ends up in the Throwable catch.
				connection.setHostnameVerifier(hostnameVerifier);

				Log.d("JSON", "Starting2");
				connection.connect();

				publishProgress(60);
				System.out.println("Connected!");
				Log.d("JSON", connection.getResponseMessage());
				JSONObject jsonobj = new JSONObject();
				InputStream in = connection.getInputStream();

				publishProgress(75);

				StringBuffer buffer = new StringBuffer();
				reader = new BufferedReader(new InputStreamReader(in));
				String line = "";
				// readLine drops the line breaks, so the body is joined into one line. JSON
				// parsing does not need them. The reader uses the platform default charset.
				while ((line = reader.readLine()) != null) {
					buffer.append(line);
				}

				publishProgress(90);
				response = buffer.toString();
				Log.d("JSON",response);

			} catch (FileNotFoundException e) {
				Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
				// The "Error!" prefix is what onPostExecute matches with contains("Error!").
				// getInputStream throws FileNotFoundException for a 404 or 410 response, so those
				// responses end here.
				response = "Error!"+" File was not found!";
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (JsonProcessingException e) {
				e.printStackTrace();
				// flip the flag; onPostExecute restarts the task only while it is set
				if (Retry==true){
					Retry=false;
				}else Retry=true;

				// Only this branch produces the "retry" string. A restart follows only when the
				// flip above left Retry true.
				response = "retry";
			} catch (ProtocolException e) {
				e.printStackTrace();
				// response stays null here, so this path takes the offline fallback. Setting Retry
				// only changes the result of the next flip.
				Retry=true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				Retry=true;
			} catch (Throwable t){

			}
			connection.disconnect();

			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Progress updates run on the UI thread, so touching views here is allowed.
			TextView progressTextView = (TextView) findViewById(R.id.reloadGetWorkgroupsTask);
			progressTextView.setText("GetWorkgroupsTask: " + values[0].toString() + "%");
		}

		@Override
		protected void onPostExecute(String strJson) {
			super.onPostExecute(strJson);
			TextView progressTextView = (TextView) findViewById(R.id.textView4);
			ObjectMapper mapper;
			JSONArray jsonarray;

			if (strJson==null){
				// no answer from the server: fall back to the locally saved workgroups
				File checkFile = new File(getApplicationContext().getFilesDir().toString()+"/workgroups.txt");
				if (checkFile.exists()){
					Date date = new Date(checkFile.lastModified());

					try {
						Log.d("JSON date", date.toString());
						FileInputStream fis = getApplicationContext().openFileInput("workgroups.txt");
						ObjectInputStream ois = new ObjectInputStream(fis);
						Object thing = ois.readObject();
						// Unchecked cast; the file holds the List written by writeObject in the
						// online branch below.
						Workgroups = (List<WorkgroupRestEntity>) thing;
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

					// If reading the file failed, Workgroups keeps whatever value it had before.
					for (WorkgroupRestEntity workgroupRestEntity : Workgroups) {
						Log.d("JSON workgroup offline",workgroupRestEntity.getId().toString());
						Log.d("JSON workgroup offline",workgroupRestEntity.getNameLocal());
					}
				}
			}else if (strJson.equals("retry") && Retry==true)
			{
				GetWorkgroupsTask task = new GetWorkgroupsTask();
				task.execute();
			}
			else if (strJson.contains("Error!")){

			}else{
				Log.d("JSON",strJson);

				try {
					mapper = new ObjectMapper();
					JSONObject jsonRootObject = new JSONObject(strJson);
					// The status check ignores case.
					if (jsonRootObject.getString("status").toUpperCase().equals("ERROR"))
					{
						Log.d("JSON error",jsonRootObject.getString("error"));
					}else{

						Toast.makeText(getApplicationContext(), "Группы получены!", Toast.LENGTH_SHORT).show();

						// org.json returns the text "null" for a JSON null. finish() only queues
						// the close, so execution goes on, and getJSONArray below throws
						// JSONException for that value.
						if (jsonRootObject.getString("result")==null || jsonRootObject.getString("result").equals("null")){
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
						// Arrays.asList gives a fixed-size list; this exact object is serialized
						// and later read back as the offline cache.
						list = Arrays.asList(mapper.readValue(jsonarray.toString(), WorkgroupRestEntity[].class));

						// An empty result leaves the previous cache file and table rows untouched.
						if (list.size()>0){

							//Java serialization
							FileOutputStream fos = getApplicationContext().openFileOutput("workgroups.txt", Context.MODE_PRIVATE);
							Log.d("JSON",getApplicationContext().getFilesDir().toString());
							ObjectOutputStream os = new ObjectOutputStream(fos);
							os.writeObject(list);

							createDatabase9();
							myDatabase = openOrCreateDatabase("dictionary.db", SQLiteDatabase.OPEN_READWRITE, null);

							// In sqlite_master, column 1 is the object name, so this logs every
							// table name.
							Cursor c = myDatabase.
									rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
							while (c.moveToNext()) {
								Log.d("SQLiter", c.getString(1));
							}

							// Rows are inserted on every successful fetch. An employee who belongs
							// to several workgroups gets one Employees insert per membership; the
							// table's constraints decide whether these rows pile up.
							for (WorkgroupRestEntity e:list){
								ContentValues cv2 = new ContentValues();
								cv2.put("workgroup_id",String.valueOf(e.getId()));
								// Put without String.valueOf, so a missing name is stored as SQL
								// NULL. The fields wrapped in String.valueOf store a null as the
								// text "null".
								cv2.put("workgroup_nameLocal",e.getNameLocal());
								cv2.put("workgroup_nameEng",e.getNameEng());
								cv2.put("workgroup_description",e.getDescription());
								cv2.put("workgroup_unitfunction",String.valueOf(e.getUnitFunction()));
								cv2.put("workgroup_head_id",String.valueOf(e.getHeadId()));
								myDatabase.insert("Workgroups", null, cv2);
								for (EmployeeRestEntity i:e.getEmployeeRestEntities()){
									ContentValues cv3 = new ContentValues();
									cv3.put("employee_id",i.getEmployeeId().toString());
									cv3.put("employee_fullname",i.getFullName());
									cv3.put("employee_phoneNumber",i.getPhoneNumber());
									cv3.put("employee_firstworkgroup",String.valueOf(i.getFirstWorkGroup()));
									myDatabase.insert("Employees", null, cv3);

									ContentValues cv4 = new ContentValues();
									cv4.put("employee_id",i.getEmployeeId().toString());
									cv4.put("workgroup_id",String.valueOf(e.getId()));
									myDatabase.insert("Employees2Workgroups", null, cv4);
								}
								Log.d("JSON",e.getId().toString());
								if (e.getDescription()!=null)
									Log.d("JSON",e.getDescription());
							}

							//CLOSE
							myDatabase.close();
							AuthenticationActivity th = new AuthenticationActivity();
							AuthenticationActivity.ParseTaskUseToken t = th.new ParseTaskUseToken();
							t.execute(authToken.getToken());

							// authToken is replaced only after the token task has been started
							// with the old value.
							authToken = getSerializedToken();

							progressTextView = (TextView) findViewById(R.id.reloadGetWorkgroupsTask);
							progressTextView.setText("GetWorkgroupsTask: done");

						}

					}
					// Reached after a successful save, an empty list or a server status of ERROR.
					// The activity closes in each of these cases.
					runOnUiThread(new Runnable() {
						public void run() {
							finish();
						}
					});

				} catch (JSONException e1) {
					// Malformed JSON also closes the activity; Jackson mapping errors and I/O
					// errors leave it open.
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
				connection.setRequestProperty("token", authToken.getToken());

				connection.setChunkedStreamingMode(1);

				connection.setHostnameVerifier(hostnameVerifier);

				Log.d("JSON", "Starting2");
				connection.connect();

				publishProgress(60);
				System.out.println("Connected!");
				Log.d("JSON", connection.getResponseMessage());
				JSONObject jsonobj = new JSONObject();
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
			connection.disconnect();

			return response;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String strJson) {
			super.onPostExecute(strJson);
			TextView progressTextView = (TextView) findViewById(R.id.textView4);
			ObjectMapper mapper;
			JSONArray jsonarray;

			// No offline fallback in this task: a missing response is simply dropped.
			if (strJson==null){
				return;
			}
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

				// This task only logs the employees; nothing is cached or stored.
				Toast.makeText(getApplicationContext(), "Группа получена!", Toast.LENGTH_SHORT).show();

				jsonarray = jsonRootObject.getJSONArray("result");
				Log.d("JSON",jsonarray.toString());
				List<EmployeeRestEntity> list = Arrays.asList(mapper.readValue(jsonarray.toString(), EmployeeRestEntity[].class));

				if (list.size()>0){
					for (EmployeeRestEntity e:list){
						Log.d("JSON",e.getEmployeeId().toString());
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
				// The timestamp read here is not sent; the impacts request has no ts parameter.
				File checkFile = new File(getApplicationContext().getFilesDir().toString()+"/eventTransitionsList.txt");

				long lastmodify = 0;
				if (checkFile.exists()){
					lastmodify = checkFile.lastModified();
				}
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
				JSONObject jsonobj = new JSONObject();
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

				Toast.makeText(getApplicationContext(), "Таблица переводов статусов (events) получена!", Toast.LENGTH_SHORT).show();

				// A JSON null result leaves the IncidentImpacts table as it was.
				if (jsonRootObject.getString("result").equals("null")){
					myDatabase = openOrCreateDatabase("dictionary.db", SQLiteDatabase.OPEN_READWRITE, null);
					return;
				}

				List<IncidentImpactRestEntity> list = null;

				jsonarray = jsonRootObject.getJSONArray("result");
				if (jsonarray==null) return;

				Log.d("JSON",jsonarray.toString());
				list = Arrays.asList(mapper.readValue(jsonarray.toString(), IncidentImpactRestEntity[].class));

				if (list.size()>0){

					//Java serialization
					FileOutputStream fos = getApplicationContext().openFileOutput("incidentImpacts.txt", Context.MODE_PRIVATE);
					Log.d("JSON",getApplicationContext().getFilesDir().toString());
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeObject(list);

					createDatabase8();
					myDatabase = openOrCreateDatabase("dictionary.db", SQLiteDatabase.OPEN_READWRITE, null);

					for (IncidentImpactRestEntity e:list){
						ContentValues cv2 = new ContentValues();
						cv2.put("IncidentImpacts_id", String.valueOf(e.getId()));
						// String.valueOf turns a null name or customer id into the text "null" in
						// the table.
						cv2.put("IncidentImpacts_nameEng", String.valueOf(e.getNameEng()));
						cv2.put("IncidentImpacts_nameLocal", String.valueOf(e.getNameLocal()));
						cv2.put("IncidentImpacts_customerId", String.valueOf(e.getCustomerId()));

						myDatabase.insert(TABLE_NAME8, null, cv2);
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
}
