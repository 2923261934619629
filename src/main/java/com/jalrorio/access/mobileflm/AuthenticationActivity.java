/*
 * Runs the login screen. It first tries a saved auth token that has not expired, and otherwise
 * takes a username and password, either typed in or filled from an App Invite deep link, and posts
 * them to the auth server on a background task. On success the server's "result" object is mapped
 * to MobileAuthTokenRestEntity, serialized into the private file token.txt, and passed to
 * PINActivity, after which this activity finishes. token.txt is the shared state: onCreate and
 * sendRegistrationToServer read it, and both AsyncTasks write it. onCreate also copies a bundled
 * dictionary database on first run or after an upgrade. ParseTask's callbacks use optionsMenu,
 * which is only set once onCreateOptionsMenu has run.
 */
package com.jalrorio.access.mobileflm;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because onCreate passes this activity as the failure
 * listener to enableAutoManage on the Google API client.
 */
public class AuthenticationActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Stream on token.txt, opened by the saved-token check in onCreate and closed there once the
     * entity has been read.
     */
    FileInputStream tokenInputStream;
    /**
     * Copied from the login and password fields on the UI thread just before ParseTask starts,
     * then read by its background thread to build the request body.
     */
    String userName;
    String password;
    /**
     * Holds the token string of the most recently accepted server response, set just before it is
     * saved to token.txt.
     */
    String token;

    /**
     * Set to true by a background task when an IOException ends the request, and back to false
     * after a response body has been read; onPostExecute only logs it.
     */
    boolean networkError;

    /**
     * Status line for progress and result messages, assigned in onCreate only when a store app can
     * be found.
     */
    TextView authInfoView;

    /**
     * Menu captured in onCreateOptionsMenu so ParseTask can show the spinner item and re-enable
     * the login item from its callbacks.
     */
    Menu optionsMenu;

    /**
     * Copies the bundled dictionary.db asset into the app's database directory, overwriting any
     * existing copy. The directory comes from a database opened only to read its path: if
     * db.getPath() returns ".../databases/123.db", stripping "/123.db" leaves ".../databases", so
     * outFileName becomes ".../databases/dictionary.db".
     */
    private void copyDataBase() throws IOException {
        AssetManager assetManager = getApplicationContext().getAssets();

        InputStream myInput = assetManager.open("dictionary.db");
        SQLiteDatabase db = openOrCreateDatabase("123.db", Context.MODE_PRIVATE, null);
        String fullPath = db.getPath();
        fullPath = fullPath.replace("/123.db", "");
        String outFileName =  fullPath + "/dictionary.db";

        OutputStream myOutput = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the asset, so the loop stops there; the last partial chunk
        // is written with its real length, e.g. 2500 bytes go out as 1024 + 1024 + 452.
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Registers this device's Firebase token with the auth server, authenticating with the auth
     * token saved in token.txt. Any failure to open or deserialize that file returns silently
     * before a request is made. ParseTask calls it on a separate thread only after it has written
     * token.txt.
     */
    private void sendRegistrationToServer(String token) {
        FileInputStream fi;
        ObjectInputStream is;
        MobileAuthTokenRestEntity info = null;
        HttpsURLConnection httpsURLConnection = null;
        try {
            fi = getApplicationContext().openFileInput("token.txt");
            if (fi != null) {
                is = new ObjectInputStream(fi);
                System.out.println(is.toString());
                info = (MobileAuthTokenRestEntity) is.readObject();
                is.close();
                // The expiry check here only logs; an expired token is still sent in the request
                // below.
                if (info.getToken() != null && info.getExpiresAt().getTime() > System.currentTimeMillis())
                {
                    Log.d("TOKEN: ", info.getExpiresAt().toString());
                }

                fi.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (OptionalDataException e) {
            e.printStackTrace();
            return;
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            // Delegates to the platform's default verifier, so hostnames are checked exactly as
            // they would be without a custom verifier.
            HostnameVerifier hv = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            };
            // The Firebase token reaches the server three ways: as the fbToken query parameter, as
            // the fbToken header, and in this plain-text body.
            String json = "fbToken: " + token;
            URL url = new URL("https://auth-server.example/mobile-portal/android-rest/auth/registerFireBase?fbToken="+token);

            Log.d("JSON", url.toString());

            DataOutputStream printout;

            httpsURLConnection = (HttpsURLConnection) url.openConnection();
            httpsURLConnection.setUseCaches(false);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setDoOutput(true);

            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            // info was read above; every failure while reading it has already returned.
            httpsURLConnection.setRequestProperty("token", info.getToken());
            httpsURLConnection.setRequestProperty("fbToken", token);
            httpsURLConnection.setRequestProperty("Host", "auth-server.example");
            // Enables chunked transfer encoding, so the body is streamed without a Content-Length
            // header.
            httpsURLConnection.setChunkedStreamingMode(1);
            httpsURLConnection.setHostnameVerifier(hv);

            Log.d("JSON", "Starting2");
            // getOutputStream opens the connection itself, so the connect() call below has no
            // further effect.
            printout = new DataOutputStream(httpsURLConnection.getOutputStream());
            printout.write(json.getBytes());
            printout.flush();
            printout.close();

            httpsURLConnection.connect();
            System.out.println("Connected!");

            // Asking for the response message sends the request and waits for the status line; the
            // body read after it is only logged.
            Log.d("JSON", httpsURLConnection.getResponseMessage());

            InputStream inputStream;
            // create InputStream object
            inputStream = httpsURLConnection.getInputStream();
            // Read the response into a StringBuffer.
            String line = "";
            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = reader.readLine()) != null)
                buffer.append(line);
            Log.d("JSON", buffer.toString());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
        e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    } finally
    {
        // Runs whether the request succeeded or failed, releasing the connection either way.
        if (httpsURLConnection != null)
            httpsURLConnection.disconnect();
    }
    }

    /**
     * Left empty, so a failed Google API connection shows nothing and simply yields no invitation
     * result.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Creates the screen in this order: look for an App Invite deep link with credentials, check
     * that a store app exists, run first-run setup, set up the toolbar, and then check for a saved
     * token that is still valid. When a valid token is found the activity jumps to PINActivity and
     * finishes. When no store app can handle a store intent, only a dialog that closes the
     * activity is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        // Create an auto-managed GoogleApiClient with access to App Invites.
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(AppInvite.API)
                .build();

        // Check for App Invite invitations; the deep link carries the login and password.
        boolean autoLaunchDeepLink = false;
        // autoLaunchDeepLink is false, so the link is not opened as a new activity; the callback
        // below parses it instead.
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(@NonNull AppInviteInvitationResult result) {
                                if (result.getStatus().isSuccess()) {
                                    Intent intent = result.getInvitationIntent();
                                    String deepLink = AppInviteReferral.getDeepLink(intent);
                                    // The login is the text between the first '=' and the first
                                    // '&', and the password is everything after the last '='. For
                                    // a deep link ending "?u=ivan&p=secret", index points at "u=",
                                    // end at "&", the login is "ivan" and lastIndex gives the
                                    // password "secret". With no '&', end is -1 and the login
                                    // field is left unchanged.
                                    int index = deepLink.indexOf("=");
                                    int end = deepLink.indexOf("&");
                                    EditText loginField = (EditText) findViewById(R.id.editTextLogin);
                                    if (index >= 0 && end > index) {
                                        Log.d("USER", deepLink.substring(index + 1, end));
                                        loginField.setText(deepLink.substring(index + 1, end));
                                    }
                                    int lastIndex = deepLink.lastIndexOf("=");
                                    EditText passwordField = (EditText) findViewById(R.id.editTextPassword);
                                    if (lastIndex >= 0) {
                                        passwordField.setText(deepLink.substring(lastIndex + 1, deepLink.length()));
                                    }
                                    // Logs in automatically only when both parts were found. The
                                    // values are read back from the fields so they get the same
                                    // trim as a manual login.
                                    if (lastIndex >= 0 && index >= 0 && end > index) {
                                        userName = loginField.getText().toString().trim();
                                        password = passwordField.getText().toString();
                                        new ParseTask().execute();
                                    }
                                } else {
                                    Log.d("ERROR", "getInvitation: no deep link found.");
                                }
                            }
                        });

        // Checks whether any installed activity can handle a store "details" intent; the rest of
        // the screen setup runs only when at least one does.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dummy"));
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        if (list != null && list.size() > 0) {
            DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
            // Converts pixels to dp by dividing by the density, e.g. 1080 px wide at density 3.0
            // gives 360 dp. The result is only logged.
            float dpHeight = metrics.heightPixels / metrics.density;
            float dpWidth = metrics.widthPixels / metrics.density;
            Log.d("DP", Float.toString(dpWidth) + ";" + Float.toString(dpHeight));
            SharedPreferences prefs = getSharedPreferences(
                    "com.jalrorio.access.mobileflm", MODE_PRIVATE);
            // Runs on the first launch, or while the stored version_code is 28 or less (it
            // defaults to 0). After a successful run the current versionCode is stored, so an
            // install whose versionCode is above 28 does this only once.
            if (prefs.getBoolean("firstrun", true) || prefs.getInt("version_code", 0) <= 28) {
                try {
                    // On one manufacturer's devices, shows a toast asking for autostart permission
                    // for notifications and tries to open that vendor's autostart settings screen.
                    // A missing screen is caught and logged, so startup continues.
                    if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                        Toast.makeText(getApplicationContext(), "Пожалуйста, дайте разрешение для автозапуска (требуется для нотификаций).", Toast.LENGTH_LONG).show();
                        try {
                            Intent autoStartIntent = new Intent();
                            autoStartIntent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                            startActivity(autoStartIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // If the copy throws, neither flag below is written, so the copy is tried
                    // again on the next launch.
                    copyDataBase();
                    // Two separate edits, each committed synchronously, in this order: firstrun
                    // first, then version_code.
                    prefs.edit().putBoolean("firstrun", false).commit();
                    prefs.edit().putInt("version_code", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode).commit();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Uses the layout's toolbar as the action bar with an empty title, the app logo and
            // the theme colors.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
            getSupportActionBar().setLogo(getResources().getDrawable(R.drawable.nokia_dispatch));
            toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryDark));
            toolbar.setBackgroundColor(getResources().getColor(R.color.colorTitle));
            authInfoView = (TextView) findViewById(R.id.textViewAuthorizationInfo);

            //        Checking if a person has already logged in and used token that has not expired
            try {
                // A missing file, which is normal before the first login, throws
                // FileNotFoundException; it is logged and the login form stays on screen.
                tokenInputStream = getApplicationContext().openFileInput("token.txt");
                if (tokenInputStream != null) {
                    ObjectInputStream is = new ObjectInputStream(tokenInputStream);
                    System.out.println(is.toString());
                    MobileAuthTokenRestEntity info = (MobileAuthTokenRestEntity) is.readObject();
                    is.close();
                    // A token that exists and expires in the future skips the login form. The
                    // deserialized entity is passed to PINActivity as an extra, and this activity
                    // finishes.
                    if (info.getToken() != null && info.getExpiresAt().getTime() > System.currentTimeMillis()) {
                        Log.d("TOKEN: ", info.getExpiresAt().toString());
                        Intent pinIntent = new Intent(getApplicationContext(), PINActivity.class);
                        pinIntent.putExtra("token", info);
                        pinIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(pinIntent);
                        finish();
                    }
                    if (info.equals(new MobileAuthTokenRestEntity()))
                        System.exit(0);
                    tokenInputStream.close();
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
        } else {
            // Non-cancelable dialog whose only button closes the activity, because the store check
            // above found no handler.
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle("Отсутствует необходимое приложение")
                    .setMessage("Установите Play Market на Ваше устройство!")
                    .setCancelable(false)
                    .setNegativeButton("ОК",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    finish();
                                }
                            });
            android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Keeps the menu for ParseTask and tints the login icon with the primary dark color.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        optionsMenu = menu;
//        Inflating menu with menu layout and setting up title
        getMenuInflater().inflate(R.menu.authentication_menu, menu);
        getSupportActionBar().setTitle("");
//        Setting the icon color of the "Login" button (menu item)
        MenuItem loginButton = menu.findItem(R.id.item_login);
        Drawable loginButtonIcon = loginButton.getIcon();
        if (loginButtonIcon != null)
        {
            // mutate() gives this icon its own drawable state, so the color filter does not change
            // other users of the same drawable resource.
            loginButtonIcon.mutate();
            loginButtonIcon.setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        }
        return super.onCreateOptionsMenu(optionsMenu);
    }

    /**
     * Every item press is consumed (returns true), but only the login item acts.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
//        try to log in action handling
        if (item.getItemId() == R.id.item_login) {
            // Disabled so a second request cannot start while one is running; ParseTask re-enables
            // optionsMenu.getItem(0) when the login fails.
            item.setEnabled(false);
            EditText loginField = (EditText) findViewById(R.id.editTextLogin);
            EditText passwordField = (EditText) findViewById(R.id.editTextPassword);
            userName = loginField.getText().toString().trim();
            password = passwordField.getText().toString();
            new ParseTask().execute();
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sends a GET to the auth path named by its first parameter and, if the response holds an
     * unexpired token, saves it and opens PINActivity. It has no onProgressUpdate override, so its
     * progress messages are not shown on screen.
     */
    public class ParseTaskUseToken extends AsyncTask<String, String, String> {

        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String resultJson = "";

        @Override
        protected String doInBackground(String... params) {
            Log.d("JSON", "Starting");
            TrafficStats.setThreadStatsTag(0xF00D);
            try {
                HostnameVerifier hv = new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                };
                //   Specifying GET request method and the URL
                URL url;
                publishProgress("Подготовка данных к отправке...");
                Log.d("JSON", "parsing parameters");
                Log.d("JSON", "parameters parsed");
                // Only params[0] is used, and it is appended as a path segment, e.g. "abc"
                // requests ".../android-rest/auth/abc".
                url = new URL("https://auth-server.example/mobile-portal/android-rest/auth/" + params[0]);
                connection = (HttpsURLConnection) url.openConnection();
                Log.d("JSON", "parameters have been set");
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hv);
                publishProgress("Идёт соединение с сервером...");
                connection.connect();
                System.out.println("Connected!");
                InputStream inputStream;
                // create InputStream object
                inputStream = connection.getInputStream();
                // Read the response into a StringBuffer.
                String line = "";
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                while ((line = reader.readLine()) != null)
                    buffer.append(line);
                resultJson = buffer.toString();
                Log.d("JSON", resultJson);
                networkError = false;
            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                publishProgress("Ошибка соединения с сервером!");
            } catch (MalformedURLException e) {
                publishProgress("Неверный интернет-адрес!");
                e.printStackTrace();
            } catch (IOException e) {
                publishProgress("Ошибка соединения с сервером!");
                networkError = true;
                Log.d("JSON", resultJson);
                Log.d("JSON", String.valueOf(0));
                e.printStackTrace();
            }

            finally {
                connection.disconnect();
            }
            return resultJson;

        }
        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            Log.d("JSON", strJson);
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                JSONObject dataJsonObj = new JSONObject(strJson);
                // toUpperCase lets "error", "Error" and "ERROR" all match. A response without
                // "status" throws a JSONException, which is caught below.
                if (dataJsonObj.getString("status").toUpperCase().equals("ERROR")) {
                    Toast.makeText(getApplicationContext(), dataJsonObj.getString("error"), Toast.LENGTH_LONG)
                            .show();
                    Log.d("JSON error", dataJsonObj.getString("error"));
                    return;
                }
                dataJsonObj = dataJsonObj.getJSONObject("result");
                Log.d("JSON", dataJsonObj.toString());
                MobileAuthTokenRestEntity info = objectMapper.readValue(dataJsonObj.toString(), MobileAuthTokenRestEntity.class);
                if (info.getExpiresAt().getTime() < System.currentTimeMillis())
                    return;
                token = info.getToken();
                FileOutputStream fos = getApplicationContext().openFileOutput("token.txt", Context.MODE_PRIVATE);
                System.out.println(getApplicationContext().getFilesDir());
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(info);
                os.close();
                Log.d("JSON", String.valueOf(networkError));
                Intent intent = new Intent(getApplicationContext(), PINActivity.class);
                intent.putExtra("token", info);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Toast.makeText(getApplicationContext(), "Нехватка места на устройстве хранения!",Toast.LENGTH_LONG)
                        .show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the login and password stored in the activity fields to the register endpoint. Its
     * callbacks show a spinner in the menu, report progress in authInfoView, and on success save
     * the token, register the Firebase token and open PINActivity.
     */
    private class ParseTask extends AsyncTask<Void, String, String> {

        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        String resultJson = "";


        @Override
        protected String doInBackground(Void... params) {
            Log.d("JSON", "Starting");
            TrafficStats.setThreadStatsTag(0xF00D);
            try {
                HostnameVerifier hv = new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                };
                //   Specifying POST request method and the URL
                publishProgress("Подготовка данных к отправке...");
                Log.d("JSON", "parsing parameters");
                Log.d("JSON", "parameters parsed");
                URL url = new URL("https://auth-server.example/mobile-portal/android-rest/auth/register");
                connection = (HttpsURLConnection) url.openConnection();
                Log.d("JSON", "parameters have been set");
                connection.setUseCaches(false);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setChunkedStreamingMode(1);
                connection.setHostnameVerifier(hv);
                publishProgress("Идёт соединение с сервером...");
                // the credentials go in the body, where no server or proxy log records them
                OutputStream credentials = connection.getOutputStream();
                // URLEncoder escapes '&' and '=', so user input cannot split or add form fields:
                // the password "a&b=c" is sent as "a%26b%3Dc". The bytes are UTF-8 to match the
                // encoding used for escaping.
                credentials.write(("userName=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
                // Closing the stream ends the chunked request body before the response is read.
                credentials.close();
                connection.connect();

                System.out.println("Connected!");
                InputStream inputStream;
                // create InputStream object
                inputStream = connection.getInputStream();
                // Read the response into a StringBuffer.
                String line = "";
                StringBuffer buffer = new StringBuffer();
                reader = new BufferedReader(new InputStreamReader(inputStream));
                while ((line = reader.readLine()) != null)
                    buffer.append(line);
                resultJson = buffer.toString();
                Log.d("JSON", resultJson);

                networkError = false;
            } catch (FileNotFoundException e) {
                Log.e("Error", "Check the destination of the file! It looks like that file doesn't exist.");
                publishProgress("Ошибка соединения с сервером!");
                // Returning null rather than "" lets onPostExecute tell a failed request apart
                // from a response it must parse.
                resultJson = null;
            } catch (MalformedURLException e) {
                publishProgress("Неверный интернет-адрес!");
                e.printStackTrace();
                resultJson = null;
            } catch (IOException e) {
                publishProgress("Ошибка соединения с сервером!");
                networkError = true;
                Log.d("JSON", resultJson);
                Log.d("JSON", String.valueOf(0));
                e.printStackTrace();
                resultJson = null;
            }
            finally {
                connection.disconnect();
            }
            return resultJson;

        }

        @Override
        protected void onProgressUpdate (String... values) {
            // Runs on the UI thread, so showing the latest message in authInfoView is allowed
            // here; only values[0] is shown.
            super.onProgressUpdate();
            authInfoView.setText(values[0]);
        }

        @Override
        protected void onPostExecute(String strJson) {
            super.onPostExecute(strJson);
            try {
                optionsMenu.findItem(R.id.action_progress).setVisible(false);
                if (strJson == null)
                {
                    optionsMenu.getItem(0).setEnabled(true);
                    return;
                }
                ObjectMapper objectMapper = new ObjectMapper();
                JSONObject dataJsonObj = new JSONObject(strJson);
                if (dataJsonObj.getString("status").toUpperCase().equals("ERROR"))
                {
                    Toast.makeText(getApplicationContext(), dataJsonObj.getString("error"), Toast.LENGTH_LONG)
                    .show();
                    Log.d("JSON error", dataJsonObj.getString("error"));
                    authInfoView.setText("Ошибка авторизации! " + dataJsonObj.getString("error"));
                    optionsMenu.getItem(0).setEnabled(true);
                    return;
                }
                authInfoView.setText("Авторизация прошла успешно!");
                dataJsonObj = dataJsonObj.getJSONObject("result");
                Log.d("JSON", dataJsonObj.toString());
                MobileAuthTokenRestEntity info = objectMapper.readValue(dataJsonObj.toString(), MobileAuthTokenRestEntity.class);
                // Compares the expiry with the current time in milliseconds; a token that has
                // already expired is reported and not saved.
                if (info.getExpiresAt().getTime() < System.currentTimeMillis())
                {
                    authInfoView.setText("Вы используете устаревший токен! Попробуйте авторизоваться, используя логин/пароль или введя актуальный токен.");
                    return;
                }
                token = info.getToken();
                FileOutputStream fos = getApplicationContext().openFileOutput("token.txt", Context.MODE_PRIVATE);
                System.out.println(getApplicationContext().getFilesDir());
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(info);
                os.close();
                // getToken can return null before Firebase has issued a token; registration is
                // then skipped for this login.
                if (FirebaseInstanceId.getInstance().getToken() != null) {
                    // Runs on its own thread because network calls are not allowed on the UI
                    // thread. It starts after token.txt is written, which matters because
                    // sendRegistrationToServer reads the auth token from that file.
                    new Thread(new Runnable() {
                        public void run() {
                            sendRegistrationToServer(FirebaseInstanceId.getInstance().getToken());
                        }
                    }).start();
                }
                Log.d("JSON", String.valueOf(networkError));
                Intent intent = new Intent(getApplicationContext(), PINActivity.class);
                intent.putExtra("token", info);
                optionsMenu.getItem(0).setEnabled(true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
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

        /**
         * Runs on the UI thread before doInBackground. It puts an indeterminate ProgressBar into
         * the progress menu item and shows it, and onPostExecute hides that item again.
         */
        @Override
        protected void onPreExecute () {
            MenuItem progress = optionsMenu.findItem(R.id.action_progress);
            ProgressBar progressBar = new ProgressBar(AuthenticationActivity.this);
            progress.setActionView(progressBar);
            progress.setVisible(true);
        }
    };

}
