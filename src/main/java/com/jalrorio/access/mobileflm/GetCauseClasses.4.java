package com.jalrorio.access.mobileflm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrorio.access.mobileflm.entities.LogicalRegionRestEntity;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;
import com.jalrorio.access.mobileflm.entities.SiteRestEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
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
	public static SQLiteDatabase myDatabase;
	/**
	 * Retry is static, so both tasks share it across instances. On each JsonProcessingException it
	 * flips, and GetRegionsTask retries only while it is true.
	 */
	public static boolean Retry=false;

	static MobileAuthTokenRestEntity authToken;
	HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	FileInputStream inputStream = null;
	 
	public class GetRegionSites extends AsyncTask<Void, Integer, String>{
		
		ProgressDialog progressDialog;
		Context context;
		
		GetRegionSites(Context context1){
			this.context=context1;
		}
		
		HttpsURLConnection connection = null;
		BufferedReader reader = null;
		String response="";

		@Override
		protected String doInBackground(Void... arg0) {
			Log.d("JSON","Starting");
			publishProgress(Integer.valueOf(10));
			
			// The dialog is updated through runOnUiThread from the worker thread. onProgressUpdate
			// only logs the percentage.
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	progressDialog.setMessage("10%");
	            }
			});
			
			
	        TrafficStats.setThreadStatsTag(0xf00d);
			response=null;
			
			try {
				// GetRegionSites falls back to SitesActivity's token when this class has none. One
				// of the two must be set by now, because getToken() is called on it below.
				if(authToken==null)authToken=SitesActivity.authToken;
				
				
				URL url = new URL("https://portal.example/mobile-portal/android-rest/site/sitesforme?cnt=0");
				
				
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
				
				publishProgress(Integer.valueOf(40));
				runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	progressDialog.setMessage("40%");
		            }
				});
				System.out.println("Connected!");
				
				Log.d("JSON", connection.getResponseMessage());
				
                 JSONObject jsonObject = new JSONObject();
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
 				// readLine drops line breaks. The JSON still parses, because raw line breaks may
 				// only appear as whitespace between tokens.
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
				response="Error! File was not found!";
			} catch (MalformedURLException e) {
				// the URL is not in a valid form
				e.printStackTrace();
			}catch (JsonProcessingException e) {
				e.printStackTrace();
				// This toggles Retry. The first parse failure sets it true, the next sets it
				// false, so a retry is launched at most every other failure. Both branches return
				// "retry".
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
				Retry=true;
			}finally {

				connection.disconnect();					
			}
			
				if(response==null)return null;
				// A null response means a caught failure left nothing to parse. "Error!" marks the
				// not-found case.
				if(response.contains("Error!")) return null;
				
				
				
				try {
					
					ObjectMapper om = new ObjectMapper();
					
					JSONObject main=new JSONObject(response);
			            
					String res1 = main.getString("status");
					// The status check ignores case. The "error" key must exist, or getString
					// throws a JSONException, which is caught below.
					if(res1.toUpperCase().equals("ERROR")){
						Log.d("JSON error", main.getString("error"));
						 return null;
					}
					
					
					// getString turns a JSON null into the text "null", so a null result ends here
					// without an exception.
					if(main.getString("result").equals("null")) return null;
					
					JSONArray array = main.getJSONArray("result");
					
						
					if(array==null)return null;
					
					runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	NotificationCompat.Builder mBuilder = new android.support.v7.app.NotificationCompat.Builder(context)
			            			.setSmallIcon(R.drawable.nokia)
			            			.setContentTitle("Получение сайтов").setContentText("Идёт загрузка сайтов для Вашего региона. По окончании процесса загрузки будет выведено уведомление.");
			            	
			            			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) 
			            	mBuilder.setStyle(new NotificationCompat.BigTextStyle()
			            		    .bigText("Идёт загрузка сайтов для Вашего региона. По окончании процесса загрузки будет выведено уведомление."));
							
							Notification notification = mBuilder.build();
							
							NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							// The same id 111 is used for the completion notice, so that notice
							// replaces this one.
							mNotificationManager.notify(111, notification);
												
							
			            }
					});
					
					
					Log.d("JSON",array.toString());
					// Arrays.asList gives a fixed-size list backed by the array. Writing it out
					// needs SiteRestEntity to be Serializable. If it is not,
					// NotSerializableException is caught as an IOException.
					final List<SiteRestEntity> regionSites = Arrays.asList(om.readValue(array.toString(), SiteRestEntity[].class));
					if(regionSites.size()>0) {
						//создание файла на устройстве
						FileOutputStream fos = MyApplication.getInstance().getApplicationContext().openFileOutput("sites.txt", Context.MODE_PRIVATE);
						ObjectOutputStream os = new ObjectOutputStream(fos); 
						
						os.writeObject(regionSites);
						
						//запись полученых сайтов в базу данных на устройстве
						createDatabase21();
						
						myDatabase = MyApplication.appContext.openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
						
						for(SiteRestEntity site : regionSites ){
							ContentValues initialValues = new ContentValues();
							
							initialValues.put("Site_id", String.valueOf(site.getId()));
							// A missing coordinate is stored as 0. The value goes through its text
							// form into a float, so a Double such as 55.751234 becomes the float
							// nearest to it.
							initialValues.put("Site_latitude", Float.valueOf(site.getLatitude()!=null?site.getLatitude().toString():"0"));
							initialValues.put("Site_longitude", Float.valueOf(site.getLongitude()!=null?site.getLongitude().toString():"0"));
							// String.valueOf turns a null reference into the four-character text
							// "null", so these columns never receive SQL NULL.
							initialValues.put("Site_nameEng", String.valueOf(site.getNameEng()!=null?site.getNameEng():null));
							initialValues.put("Site_nameRus", String.valueOf(site.getNameRus()!=null?site.getNameRus():null));
							initialValues.put("Site_address", String.valueOf(site.getAddress()));
							initialValues.put("Site_addressDescription", String.valueOf(site.getAddressDescription()));
							initialValues.put("Site_description", String.valueOf(site.getDescription()));
							initialValues.put("Site_priority", String.valueOf(site.getPriority()));
							initialValues.put("Site_siteType", String.valueOf(site.getSiteType()));
							// A missing customer is stored as 3 instead of NULL.
							initialValues.put("Site_customer", Integer.valueOf(site.getCustomer()!=null?site.getCustomer().intValue():3));
							// A missing campaigns value is stored as a single space.
							initialValues.put("Site_campaings", String.valueOf(site.getcampaings()!=null?site.getcampaings():" "));
							initialValues.put("Site_number", Float.valueOf(site.getNumber()!=null?site.getNumber().toString():"0"));
							initialValues.put("Site_functions", String.valueOf(site.getFunctions()!=null?site.getFunctions():null));

							myDatabase.insert("Sites", null, initialValues);
						}
						// The handle is closed once all rows are inserted. The static field still
						// refers to the closed database afterward.
						myDatabase.close();
						
						runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
				            	NotificationCompat.Builder mBuilder = new android.support.v7.app.NotificationCompat.Builder(context)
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
			
			// onPostExecute already runs on the UI thread, so this dismiss happens right away.
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	progressDialog.dismiss();
	            }
			});
			
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			Log.d("JSON progress", progress[0].toString()+"%");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// onPreExecute runs on the UI thread, so this Runnable runs at once. The dialog
			// therefore exists before doInBackground posts its first message to it.
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	progressDialog = new ProgressDialog(context);
	            	progressDialog.setMessage("Loading....");
	            	progressDialog.setTitle("Загрузка сайтов");
	            	progressDialog.setCancelable(false);
	            	progressDialog.show();
	            }
			});
			
		}
	}
	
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
				// This task has no token fallback, so authToken must already be set when it is
				// executed.
				connection.setRequestProperty("token", authToken.getToken());
				connection.setChunkedStreamingMode(1);
				  
				// hostnameVerifier holds the platform default, assigned when the activity object
				// is created.
				connection.setHostnameVerifier(hostnameVerifier);
			
				Log.d("JSON", "Starting2");
				connection.connect();
				publishProgress(Integer.valueOf(60));
				System.out.println("Connected!");
				
				Log.d("JSON", connection.getResponseMessage());
				
                 JSONObject jsonObject = new JSONObject();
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
				Retry=true;
			} catch (Throwable cause) {
			}
			
			// This disconnect runs after all catches, not in a finally. A Throwable caught above
			// still reaches it.
			connection.disconnect();
			
			// The raw body is returned, and parsing and database writes happen in onPostExecute on
			// the UI thread.
			return response;
		}
		

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result==null) return;
			
			// The inner if has no braces. When the result is "retry" but Retry is false, execution
			// falls through. Parsing "retry" as JSON then throws a JSONException, which is caught.
			if(result.equals("retry"))
				if(Retry) {
					new GetIncidentImpactsTask().execute();
					return;
				}
			
			
			if(result.contains("Error!")) return;
			
			
			
			Log.d("JSON", result) ;
			
			try {
				
				ObjectMapper om = new ObjectMapper();
				
				JSONObject main=new JSONObject(result);
		            
				String res1 = main.getString("status");
				if(res1.toUpperCase().equals("ERROR")){
					Log.d("JSON error", main.getString("error"));
					 return;
				}
				
				// The toast shows once the status is not ERROR, even when the result turns out to
				// be null below.
				Toast.makeText(getApplicationContext(), "Таблица регионов получена!", Toast.LENGTH_SHORT).show();
				if(main.getString("result").equals("null")) return;
					
				
				JSONArray array = main.getJSONArray("result");
			
					
				if(array==null)return;
				
				Log.d("JSON", array.toString());
				List<LogicalRegionRestEntity> list = Arrays.asList(om.readValue(array.toString(), LogicalRegionRestEntity[].class));
				
				if(list.size()>0) {
					
					// MODE_PRIVATE replaces regions.txt on each successful fetch.
					FileOutputStream fos = getApplicationContext().openFileOutput("regions.txt", Context.MODE_PRIVATE);
					Log.d("JSON",getApplicationContext().getFilesDir().toString());
					ObjectOutputStream os = new ObjectOutputStream(fos); 
					os.writeObject(list);
					
					createDatabase17();
					myDatabase = openOrCreateDatabase("dictionary.db", MODE_PRIVATE, null);
					
					for(LogicalRegionRestEntity sum : list ){
						ContentValues initialValues = new ContentValues();
						
						initialValues.put("regions_id", String.valueOf(sum.getId()));
						initialValues.put("regions_parentRegion", String.valueOf(sum.getParentRegion()));
						initialValues.put("regions_nameRus", String.valueOf(sum.getNameRus()));
						initialValues.put("regions_nameEng", String.valueOf(sum.getNameEng()));
						initialValues.put("regions_hierachyLevel", String.valueOf(sum.getHierachyLevel()));
					

						myDatabase.insert("Regions", null, initialValues);
					}
					myDatabase.close();
					
					// The current layout must contain reloadGetRegionsTask, or findViewById
					// returns null here and in onProgressUpdate.
					TextView cd=((TextView)findViewById(R.id.reloadGetRegionsTask));
					cd.setText("GetRegionsTask: done");
				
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

		/**
		 * GetRegionsTask reports 10, 60, 75 and 90 and then writes "done" only after a non-empty
		 * list is stored.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			Log.d("JSON progress", progress[0].toString()+"%");
			((TextView)findViewById(R.id.reloadGetRegionsTask)).setText("GetRegionsTask: " +progress[0].toString()+"%");
		}
	}

}
