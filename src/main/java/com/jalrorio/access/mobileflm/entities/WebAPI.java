/*
 * Declares the server calls as a Retrofit interface: each method returns a Call that does nothing
 * until it is executed, and the paths are resolved against the base URL. Every call except
 * checkToken and dbName sends the token in a header named token.
 */
package com.jalrorio.access.mobileflm.entities;

import io.realm.RealmList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface WebAPI {
	/**
	 * Here the token is placed in the URL path instead of a header, and Retrofit URL-encodes it
	 * there.
	 */
	@GET("auth/{token}")
	Call<MobileAuthTokenRestEntity> checkToken(@Path("token") String token);
	
	@GET("test/db/name/")
	Call<DbInstanceEntity> dbName();
	
	@GET("event/{id}")	
	Call<RestAnswer<EventMapEntity>> event(@Header("token") String token, @Path("id") String uid);
	
	@GET("siteVisit/travelModes")  	
	Call<RestAnswer<RealmList<TravelModeEntity>>> travelModeList(@Header("token") String token);

    @GET("siteVisit/cars")
    Call<RestAnswer<RealmList<CarEntity>>> cars(@Header("token") String token);

    @POST("siteVisit/{id}/changeTravelMode")
    Call<RestAnswer<SiteVisitEntity>> changeSiteVisit(@Header("token") String token, @Path("id") String siteVisitId, @Body RestPost<TravelModeChangeRestEntity> body);
}
