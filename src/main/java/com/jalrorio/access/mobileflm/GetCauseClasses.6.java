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
import com.jalrorio.access.mobileflm.entities.EventActivityTypeRestEntity;
import com.jalrorio.access.mobileflm.entities.EventClosureTypeRestEntity;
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

/**
 * Activity holding two tasks. Each fetches a dictionary table with the auth token, caches it in a
 * file and inserts it into dictionary.db.
 */
public class GetCauseClasses extends Activity {
	
	/**
	 * Shared by both tasks. It must be set before either task runs, because its token goes into
	 * the request header.
	 */
	static MobileAuthTokenRestEntity authToken; 
	/**
	 * Read by onPostExecute. A retry happens only when the response is "retry" and this flag is
	 * true. ProtocolException and IOException set it true but leave response null, so they alone
	 * trigger nothing.
	 */
	public static boolean Retry; //переменная надо ли повторить попытку получить классы воздействий
	public static SQLiteDatabase myDatabase;
	HostnameVerifier hostnameVerifier;
		
	/**
	 * Fetches event closure types. On the UI thread it caches them in eventClosureTypes.txt and in
	 * the EventClosureTypes table.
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

			// Reset to null so that every caught failure except the FileNotFound and
			// JsonProcessing branches returns null, and onPostExecute then does nothing.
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
					
					connection.setRequestProperty("token", authToken.getToken());
			
					connection.setChunkedStreamingMode(1);
					connection.setHostnameVerifier(hostnameVerifier);
			
					Log.d("JSON", "Starting2");
					
					//Connect
					connection.connect();
					
					publishProgress(60);
			
					System.out.println("Connected!");
					Log.d("JSON", connection.getResponseMessage());
					JSONObject responseJSON = new JSONObject();
			
					//Get Response	
					InputStream is = connection.getInputStream();
					publishProgress(75);
					
					StringBuffer buffer = new StringBuffer();
					reader = new BufferedReader(new InputStreamReader(is));
			
					String line = "";
					// readLine strips line breaks, so the body is joined into one line. That is
					// harmless for JSON.
					while ((line = reader.readLine()) != null){
						buffer.append(line);
					}	
					
					publishProgress(90);
					
					response = buffer.toString();
					Log.d("JSON", response);
				} catch (FileNotFoundException e) {
					Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
					// HttpURLConnection reports a 404 or 410 response from getInputStream as
					// FileNotFoundException. This marker contains "Error!", which makes
					// onPostExecute skip parsing.
					response = "Error! File was not found!";
				} 	catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (JsonProcessingException e) {
					e.printStackTrace();
					// Retry flips on each JsonProcessingException. Starting from false, a first
					// failure sets it true and onPostExecute retries. A second failure in a row
					// sets it false and the retry chain stops.
					if (Retry)
						Retry = false;
					else
						Retry = true;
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
				// Reached after the try and after every catch.
				connection.disconnect();
				
				return response;
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			
			if (response==null) return;
			
			// Checks run in this order: null, then retry, then "Error!". Only a response that
			// passes all three is parsed.
			if ((response.equals("retry"))&&(Retry)) {
				// A retry starts GetIncidentImpactsTask.
				new GetIncidentImpactsTask().execute();
				return;
			}
			// Any server body that contains "Error!" is dropped here as well.
			if (response.contains("Error!")) return;
			
			Log.d("JSON", response);
			
			ObjectMapper mapperObj;
			try {
				mapperObj = new ObjectMapper();
				JSONObject JsonResult = new JSONObject(response);
				String status = JsonResult.getString("status");
				// A missing "status" or "error" key throws JSONException, which is caught below.
				if (status.toUpperCase().equals("ERROR")) {
					String error = JsonResult.getString("error");
					Log.d("JSON error", error);
					return;
				}
				Toast toast = Toast.makeText(getApplicationContext(),
						"Таблица закрытия задач получена!", Toast.LENGTH_SHORT);
				toast.show();
				
				
				
				// For a JSON null, or the string "null", getString returns "null". An array
				// returns its JSON text and goes on to parsing.
				if ((JsonResult.getString("result").equals("null"))) {
					myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
					return;
				}
				JSONArray JsonResultArray = JsonResult.getJSONArray("result");
				if (JsonResultArray == null) return;
				Log.d("JSON", JsonResultArray.toString());
				// Mapping errors, such as an unknown property under Jackson's default settings,
				// throw JsonMappingException and end processing without writing anything.
				List<EventClosureTypeRestEntity> eventClosureTypes = Arrays.asList(
		            mapperObj.readValue(JsonResultArray.toString(), EventClosureTypeRestEntity[].class));
				

				// An empty result leaves the cached file and the table untouched.
				if (eventClosureTypes.size()>0) {
			          FileOutputStream fos = getApplicationContext().openFileOutput("eventClosureTypes.txt",
			                  getApplicationContext().MODE_PRIVATE);
			          Log.d("JSON", getApplicationContext().getFilesDir().toString());
			          ObjectOutputStream oos = new ObjectOutputStream(fos);
			          // Every list element must be Serializable. Otherwise writeObject throws
			          // NotSerializableException, which the IOException handler catches before any
			          // row is inserted.
			          oos.writeObject(eventClosureTypes);
			          
			          createDatabase12();
		            myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);

			          for (EventClosureTypeRestEntity entity : eventClosureTypes) {
		            ContentValues newValues = new ContentValues();
		            // String.valueOf turns a null getter result into the text "null", not an SQL
		            // NULL.
		            newValues.put("EventClosureTypes_id", String.valueOf(entity.getId()));
		            newValues.put("EventClosureTypes_nameEng", String.valueOf(entity.getNameEng()));
		            newValues.put("EventClosureTypes_nameLocal", String.valueOf(entity.getNameLocal()));
		            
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
			Log.d("JSON progress", String.valueOf(progressValues[0]) + "%");
		}
		
	}
	
	
	/**
	 * Fetches activity types, caches them in activityTypes.txt and the ActivityTypes table, and
	 * reports progress in a TextView.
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
					
					connection.setRequestProperty("token", authToken.getToken());
			
					connection.setChunkedStreamingMode(1);
					connection.setHostnameVerifier(hostnameVerifier);
					
			
					Log.d("JSON", "Starting2");
					
					//Connect
					connection.connect();
					
					publishProgress(60);
			
					System.out.println("Connected!");
					Log.d("JSON", connection.getResponseMessage());
					JSONObject responseJSON = new JSONObject();
			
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
				connection.disconnect();
				
				return response;
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			
			if (response == null) return;
			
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
				
				
				
				if ((JsonResult.getString("result").equals("null"))) {
					return;
				}
				JSONArray JsonResultArray = JsonResult.getJSONArray("result");
				if (JsonResultArray == null) return;
				Log.d("JSON", JsonResultArray.toString());
				List<EventActivityTypeRestEntity> eventActivityTypes = Arrays.asList(
		            mapperObj.readValue(JsonResultArray.toString(), EventActivityTypeRestEntity[].class));
				

				if (eventActivityTypes.size()>0) {
					FileOutputStream fos = getApplicationContext().openFileOutput("activityTypes.txt",
							getApplicationContext().MODE_PRIVATE);
					Log.d("JSON", getApplicationContext().getFilesDir().toString());
			        ObjectOutputStream oos = new ObjectOutputStream(fos);
			        oos.writeObject(eventActivityTypes);
			        
			        createDatabase14();
			        myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
			        
		          for (EventActivityTypeRestEntity entity : eventActivityTypes) {
		        	  ContentValues newValues = new ContentValues();
		        	  newValues.put("ActivityTypes_id", String.valueOf(entity.getId()));
		        	  newValues.put("ActivityTypes_nameEng", String.valueOf(entity.getNameEng()));
		        	  newValues.put("ActivityTypes_nameLocal", String.valueOf(entity.getNameLocal()));
		            newValues.put("ActivityTypes_nameLocalShort", String.valueOf(entity.getNameLocalShort()));
		            // The boolean is stored as "1" or "0".
		            newValues.put("ActivityTypes_canBeExtra", String.valueOf(entity.getCanBeExtra()?1:0));
		            newValues.put("ActivityTypes_customerId", String.valueOf(entity.getCustomer()));
		            // Put without String.valueOf, so a null code stays SQL NULL, unlike the other
		            // columns.
		            newValues.put("ActivityTypes_acttypeCode", entity.getActtypeCode());
		            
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
			// onProgressUpdate runs on the UI thread, so updating the view here is allowed. Values
			// arrive as 10, 60, 75 and 90.
			TextView textview = (TextView) findViewById(R.id.reloadGetActivityTypesTask);
	        textview.setText("GetActivityTypesTask: " + String.valueOf(progressValues[0]) + "%");
		}
		
	}
	
}
