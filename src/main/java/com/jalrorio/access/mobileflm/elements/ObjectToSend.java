package com.jalrorio.access.mobileflm.elements;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalrorio.access.mobileflm.entities.RestResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Holds a result together with its url and timestamp.
 * The url element is left out when the object is serialized to json.
 */
@JsonIgnoreProperties("url")
public class ObjectToSend implements Serializable,Cloneable{

    /**
     * Jackson leaves url out when writing and ignores it when reading.
     */
    RestResult result;
    URL url;
    Long ts;

    public ObjectToSend() {
    }

    public ObjectToSend(ObjectToSend objectToSend) {
        // This copies references, so the copy shares result and url with the source.
        this.result = (RestResult) objectToSend.getResult();
        this.url = objectToSend.getUrl();
        this.ts = objectToSend.getTs();
    }

    /**
     * Returned as Object and cast back to RestResult by the copy constructor.
     */
    public Object getResult() {
        return result;
    }

    public Long getTs() {
        return ts;
    }

    public URL getUrl() {
        return url;
    }

    public void setResult(RestResult result) {
        this.result = result;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    /**
     * Sends one request with the token header: a POST of the body as JSON, or a GET when there is
     * no body. Answers the response text; throws when the backend cannot be reached.
     */
    public static String send(URL url, Object body, String token) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        try {
            connection.setRequestProperty("token", token);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream os = connection.getOutputStream();
                os.write(new ObjectMapper().writeValueAsBytes(body));
                os.close();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder answer = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                answer.append(line);
            }
            return answer.toString();
        } finally {
            connection.disconnect();
        }
    }
}
