/*
 * Builds the events server's Retrofit service anew on each get call, reading the base URL from the
 * default shared preferences first, so a changed server_url preference takes effect on the next
 * call. Every service shares one OkHttpClient, and Gson turns the JSON body into GetEventsResult.
 */
package com.aldevio.android.api;

import android.content.Context;
import android.preference.PreferenceManager;

import com.aldevio.android.R;
import com.aldevio.android.api.responses.GetEventsResult;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The events server's Retrofit service. Its address is R.string.server_url, unless the preference
 * KEY_SERVER_URL names another.
 */
public class API {

    public static final String KEY_SERVER_URL = "server_url";

    /**
     * Shared by every service built here, so their requests use one connection pool and
     * dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static EventsService get(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_SERVER_URL, context.getString(R.string.server_url));
        // Retrofit rejects a base URL without a trailing slash, so a stored preference must end
        // with one; the relative path "events" is resolved against it.
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(CLIENT)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(EventsService.class);
    }

    public interface EventsService {
        @GET("events")
        Call<GetEventsResult> getEvents(@Query("api_key") String apiKey,
                                        @Query("lang") String language,
                                        @Query("page") int page);
    }
}
