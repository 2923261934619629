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
import com.jalrorio.access.mobileflm.entities.EventActivitiesRestEntity;
import com.jalrorio.access.mobileflm.entities.EventActivityTypeJoinedUnitFunctionRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteVisitTransitionRestEntity;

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

/**
 * Activity that hosts three AsyncTasks. Each fetches a list from a REST endpoint, saves a
 * serialized copy under the app's files directory and inserts the rows into dictionary.db.
 */
public class GetCauseClasses extends Activity {

	// Host name verifier - it verifies that the host name is an acceptable match with the server's authentication scheme
	HostnameVerifier hostnameVerifier;

	/**
	 * Shared by every task in this class and across instances, so one task's failure changes
	 * whether another task's "retry" result relaunches anything.
	 */
	public static boolean Retry;

	// Shared authorization token
	static MobileAuthTokenRestEntity authToken;
	
	// Database "dictionary.db"
	public static SQLiteDatabase myDatabase;	

	// Server Request - GetActivitiesTask.class
	private class GetActivitiesTask extends AsyncTask<Void, Integer, String> {

		/**
		 * These fields belong to one task instance; an AsyncTask can be executed only once, so
		 * each run needs a new instance.
		 */
		HttpsURLConnection connection = null;
		BufferedReader reader = null; 
		String response = "";

		@Override
		protected String doInBackground(Void... params) {			
			Log.d("JSON","Starting");
			publishProgress(10);
			// Tags sockets opened on this worker thread so their traffic is attributed in network
			// statistics; all three tasks use the same tag.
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
				JSONObject json = new JSONObject();
				//Throws an IOException if an HTTP error occurred
				InputStream stream = connection.getInputStream();
				publishProgress(75);
				StringBuffer buffer = new StringBuffer();
				reader = new BufferedReader(new InputStreamReader(stream));

				String line;
				// readLine drops line terminators, so lines are joined with no separator; JSON
				// strings cannot hold raw newlines, so the parsed content is unchanged.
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
				// HttpsURLConnection throws FileNotFoundException from getInputStream for a 404 or
				// 410 response, so this branch covers a missing server resource. The "Error!"
				// marker makes onPostExecute drop the result.
				Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
				return "Error! File was not found!";
			}
			catch (MalformedURLException e) 
			{
				// All of these exception types extend IOException, so they must stay above the
				// IOException catch or the code no longer compiles.
				e.printStackTrace();
			} 
			catch (JsonProcessingException e) 
			{
				e.printStackTrace();
				// Each pass through here flips Retry, so only every other "retry" result triggers
				// a relaunch in onPostExecute.
				if(Retry == true) Retry = false;
				else Retry = true;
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
				connection.disconnect();
			}
			// response was reset to null at the start and is only assigned after the whole body is
			// read, so any failure before that returns null and onPostExecute does nothing.
			return response;
		}

		@SuppressWarnings("resource")
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			if (result == null)
				return;
			// Runs on the UI thread. A "retry" result starts a different task instead of this one,
			// and only while Retry is true.
			if (result.equals("retry")&& Retry == true)
			{
				new GetIncidentImpactsTask().execute();
				return;
			}	
			else{
				// Drops the FileNotFoundException marker and also any server body that contains
				// the text "Error!".
				if(result.contains("Error!")) return;
				Log.d("JSON",result);
				try 
				{
					ObjectMapper mapper = new ObjectMapper();

					JSONObject reader = new JSONObject(result);
					// Status is compared case-insensitively. A missing "status" or "error" key
					// throws JSONException, and nothing is stored.
					boolean errorOccured = reader.getString("status").toUpperCase().equals("ERROR");

					// In case of error show error message
					if (errorOccured)
					{
						Log.d("JSON error", reader.getString("error"));
						return;
					}

					// Shown before "result" is checked, so it also appears when the result is null
					// or empty.
					Toast.makeText(getApplicationContext(), "Таблица активностей получена!", Toast.LENGTH_SHORT).show();	
					String resultStr = reader.getString("result");
					// org.json returns the text "null" for a JSON null value, so a null result
					// ends the update here.
					if (resultStr.equals("null")) return;
					JSONArray array = reader.getJSONArray("result");

					if (array == null)
						return;

					Log.d("JSON",array.toString());

					// Arrays.asList wraps the array in a fixed-size, serializable list. The entity
					// class must be Serializable, or writeObject throws NotSerializableException
					// after the file has been truncated and before any row is inserted.
					List<EventActivitiesRestEntity> activities = Arrays.asList(mapper.readValue(array.toString(),  EventActivitiesRestEntity[].class));

					// An empty list writes no file and no rows, and the label never shows "done";
					// any previous copy and rows stay.
					if(activities.size() > 0 )
					{
						// MODE_PRIVATE replaces the existing file contents.
						FileOutputStream fos = getApplicationContext().openFileOutput("activities.txt", MODE_PRIVATE);
						Log.d("JSON", getApplicationContext().getFilesDir().toString());	
						ObjectOutputStream oos = new ObjectOutputStream(fos);		 
						oos.writeObject(activities);
						oos.close();
						createDatabase15();
						// myDatabase is static and shared. onPostExecute of every task runs on the
						// UI thread, so one task's open, insert and close sequence cannot
						// interleave with another's.
						myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
						for(EventActivitiesRestEntity activitiesList : activities)
						{
							ContentValues values = new ContentValues();
							values.put("activities_id",String.valueOf(activitiesList.getId()));
							values.put("activities_actualTill", String.valueOf(activitiesList.getActualTill()));
							values.put("activities_activityInterval",String.valueOf(activitiesList.getActivityInterval()));
							values.put("activities_activityType", String.valueOf(activitiesList.getActivityType()));
							values.put("activities_accordance",activitiesList.getAccordance());
							// insert returns -1 for a rejected row instead of throwing, so the
							// loop continues with the next entity.
							myDatabase.insert("Activities", null, values);
						}
						myDatabase.close();
						// The current layout must contain this view, or the lookup returns null
						// and setText throws on the UI thread.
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
			// Progress steps are 10, 60, 75 and 90; the label moves past 90% only when rows were
			// stored.
			Log.d("JSON progress", values[0].toString() + "%");
			TextView textView = (TextView) findViewById(R.id.reloadGetActivitiesTask);
			textView.setText("GetActivitiesTask: " + values[0].toString() + "%");
		}
	}

	// Server Request - GetActivitiyTypes2UnitFunctionTask.class
	private class GetActivitiyTypes2UnitFunctionTask extends AsyncTask<Void, Integer, String> {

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
				JSONObject json = new JSONObject();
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
				return "Error! File was not found!";
			}
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} 
			catch (JsonProcessingException e) 
			{
				e.printStackTrace();
				// Shares the static Retry flag with the other tasks, so a failure here also
				// changes whether their "retry" results relaunch.
				if(Retry == true) Retry = false;
				else Retry = true;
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
				// A "retry" result here starts GetIncidentImpactsTask, not this task.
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
					if (resultStr.equals("null")) return;
					JSONArray array = reader.getJSONArray("result");

					if (array == null)
						return;

					Log.d("JSON",array.toString());

					List<EventActivityTypeJoinedUnitFunctionRestEntity> activitiyTypes2UnitFunction = Arrays.asList(mapper.readValue(array.toString(),  EventActivityTypeJoinedUnitFunctionRestEntity[].class));

					if(activitiyTypes2UnitFunction.size() > 0 )
					{
						// Opening this file replaces its previous contents.
						FileOutputStream fos = getApplicationContext().openFileOutput("activitiyTypes2UnitFunction.txt", MODE_PRIVATE);
						Log.d("JSON", getApplicationContext().getFilesDir().toString());	
						ObjectOutputStream oos = new ObjectOutputStream(fos);		 
						oos.writeObject(activitiyTypes2UnitFunction);
						oos.close();
						createDatabase16();
						myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
						for(EventActivityTypeJoinedUnitFunctionRestEntity activitiesList : activitiyTypes2UnitFunction)
						{
							ContentValues values = new ContentValues();
							// Every value is stored as text through String.valueOf.
							values.put("id",String.valueOf(activitiesList.getId()));
							values.put("activityType", String.valueOf(activitiesList.getActivityType()));
							values.put("unitfunction",String.valueOf(activitiesList.getUnitFunction()));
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
					JSONObject json = new JSONObject();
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
					// A "retry" result here starts GetCauseClassesTask.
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
							// On a null result this opens dictionary.db into myDatabase and
							// returns with it open, without touching the SiteVisitTransitionList
							// table.
							myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
							return;
						}
						JSONArray array = reader.getJSONArray("result");

						if (array == null)
							return;

						Log.d("JSON",array.toString());

						List<SiteVisitTransitionRestEntity> siteVisitTransitionList = Arrays.asList(mapper.readValue(array.toString(),  SiteVisitTransitionRestEntity[].class));

						if(siteVisitTransitionList.size() > 0 )
						{
							FileOutputStream fos = getApplicationContext().openFileOutput("siteVisitTransitionList.txt", MODE_PRIVATE);
							Log.d("JSON", getApplicationContext().getFilesDir().toString());	
							ObjectOutputStream oos = new ObjectOutputStream(fos);		 
							oos.writeObject(siteVisitTransitionList);
							oos.close();
							createDatabase20();
							myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
							for(SiteVisitTransitionRestEntity activitiesList : siteVisitTransitionList)
							{
								ContentValues values = new ContentValues();
								values.put("SiteVisitTransitionList_id",String.valueOf(activitiesList.getId()));
								// fromId and toId must be non-null; a null throws
								// NullPointerException, which none of the catches below handle.
								values.put("SiteVisitTransitionList_fromId", activitiesList.getFromId().toString());
								values.put("SiteVisitTransitionList_toId",activitiesList.getToId().toString());
								values.put("SiteVisitTransitionList_AndroidButton",activitiesList.getAndroidButton());
								// Booleans are stored as the text "1" or "0".
								values.put("SiteVisitTransitionList_isPermitted",String.valueOf(activitiesList.getIsPermitted()?1:0));
								values.put("SiteVisitTransitionList_isDefault",String.valueOf(activitiesList.getIsDefault()?1:0));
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
}
