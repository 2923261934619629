/*
 * Builds an HTTP client stack for the backend REST API. Gson parses dates in the "dd/MM/yyyy
 * HH:mm:ss" pattern, OkHttp gives up after two seconds when connecting or reading, and Retrofit
 * joins them at the base URL. Every WebAPI from getWebAPI shares that client and converter.
 */
package com.jalrorio.access.mobileflm.elements;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalrorio.access.mobileflm.entities.WebAPI;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkService {

    /**
     * Retrofit requires a base URL that ends in '/', so this one keeps the trailing slash.
     */
    private static final String BASE_URL = "https://portal.example/mobile-portal/android-rest/";
    /**
     * The same address as BASE_URL without the trailing slash.
     */
    private static final String PICTURE_URL = "https://portal.example/mobile-portal/android-rest";

    private Gson gson = new GsonBuilder().setDateFormat("dd/MM/yyyy HH:mm:ss").create();
    /**
     * A server that takes longer than two seconds to connect or to send data makes the call fail
     * with a timeout.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(2000, TimeUnit.MILLISECONDS)
            .readTimeout(2000, TimeUnit.MILLISECONDS)
            .build();
    private Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build();


    public String getBaseUrl(){
        return BASE_URL;
    }

    public String getPictureUrl(){
        return PICTURE_URL;
    }

    public WebAPI getWebAPI() {
        // A new proxy is made on each call, but they all share this instance's client and Gson.
        WebAPI service = retrofit.create(WebAPI.class);
        return service;
    }
}
