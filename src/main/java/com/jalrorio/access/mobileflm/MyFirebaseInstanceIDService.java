/*
 * When Firebase issues a new instance token, this sends it to a registration endpoint,
 * authenticated with an auth token saved earlier in the app-private file "token.txt".
 * onTokenRefresh fetches the new token and passes it to sendRegistrationToServer, which works in
 * two phases: first it deserializes the stored auth token, then it POSTs. The first phase must
 * succeed, because any failure there returns before any network call is made. The response body is
 * only logged; nothing is returned or stored.
 */
package com.jalrorio.access.mobileflm;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.jalrorio.access.mobileflm.entities.MobileAuthTokenRestEntity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called by Firebase whenever the instance token changes. The token is passed straight on and
     * not kept locally.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(final String fbToken) {
        // Stays null unless deserialization succeeds; the HTTP phase reads it for the "token"
        // header.
        MobileAuthTokenRestEntity authToken = null;

        try {
            // openFileInput throws FileNotFoundException when the file is absent, which is caught
            // below and ends the method.
            FileInputStream fis=getApplicationContext().openFileInput("token.txt");
            if(fis != null)
            {
                ObjectInputStream objectinputstream = new ObjectInputStream(fis);

                System.out.println(objectinputstream.toString());

                // The file is expected to start with one serialized MobileAuthTokenRestEntity.
                authToken = (MobileAuthTokenRestEntity) objectinputstream.readObject();
                objectinputstream.close();
                // This check only decides whether the expiry is logged; the token is used
                // afterwards whether or not it has expired.
                if(authToken.getToken() != null && authToken.getExpiresAt().getTime() > System.currentTimeMillis())
                {
                    Log.d("TOKEN: ",authToken.getExpiresAt().toString());
                }
                fis.close();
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

        HttpsURLConnection urlConnection = null;
        try
        {
            // Delegates to the default verifier, so hostname checking is the same as the platform
            // default.
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {

                @Override

                public boolean verify(String hostname, SSLSession session) {

                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }};
            // The Firebase token is sent both in the query string and in the request body.
            URL url = new URL("https://portal.example/nsn-portal/android-rest/auth/registerFireBase?fbToken="+fbToken);
            Log.d("JSON",url.toString());
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");

            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type","application/json");
            urlConnection.setRequestProperty("token",authToken.getToken());
            urlConnection.setRequestProperty("Host", "portal.example");
            // The body is sent with chunked transfer encoding, so no Content-Length is needed.
            urlConnection.setChunkedStreamingMode(1);
            urlConnection.setHostnameVerifier(hostnameVerifier);
            Log.d("JSON", "Starting2");

            // Write
            DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
            // The body is the text "fbToken: " followed by the token, encoded with the platform
            // default charset.
            dos.write(("fbToken: "+fbToken).getBytes());
            dos.flush();
            dos.close();
            // getOutputStream has already opened the connection, so connect() here has no further
            // effect.
            urlConnection.connect();
            System.out.println("Connected!");
            Log.d("JSON",urlConnection.getResponseMessage());

            InputStream inputStream;

            // Throws an IOException for error statuses, which leads to the catch blocks below
            // instead of the read loop.
            inputStream = urlConnection.getInputStream();

            StringBuffer buffer = new StringBuffer();

            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;

            // Lines are concatenated without separators before logging.
            while((line =reader.readLine()) != null)
            {
                buffer.append(line);
            }

            Log.d("JSON",buffer.toString());

        } catch (FileNotFoundException e) {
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
        } finally {
            // The connection is released on every path, including after exceptions.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }
    }
}
