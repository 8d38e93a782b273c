/*
 * Builds a new Retrofit client for each instance, so the base URL property is read every time one
 * is constructed.
 */
package com.lordevia.wrapper;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's API, at the address the system property sonicboom.base_url gives, else
 * SBCommon.BASE_URL.
 */
public class NetworkHelper {
    public final SBApi api;

    public NetworkHelper() {
        // Retrofit requires the base URL to end in "/" and resolves the relative paths below
        // against it.
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty("sonicboom.base_url", SBCommon.BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(SBApi.class);
    }

    /**
     * GET requests carry the key as the api_key query parameter; POST requests carry it inside the
     * SBEvent body.
     */
    public interface SBApi {
        @GET("config")
        Call<SBRemoteConfig> config(@Query("api_key") String apiKey);

        @GET("messages")
        Call<List<SenderItem>> messages(@Query("api_key") String apiKey);

        @POST("log/send")
        Call<ResponseBody> logSend(@Body SBEvent event);

        @POST("log/receive")
        Call<ResponseBody> logReceive(@Body SBEvent event);
    }
}
