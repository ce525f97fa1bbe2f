// Stand-in for the Neshan services SDK, which no registry serves: the HTTP calls that NeshanSearch and
// NeshanGeoReverse make, through Retrofit. The server is at the URL in the system property
// "neshan.server", else Neshan's public API. Callbacks run on the main thread.
package org.neshan.servicessdk;

import android.os.Handler;
import android.os.Looper;

import org.neshan.servicessdk.georeverse.model.NeshanGeoReverseResult;
import org.neshan.servicessdk.search.model.NeshanSearchResult;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface NeshanApi {

    @GET("v1/search")
    Call<NeshanSearchResult> search(@Header("Api-Key") String apiKey, @Query("term") String term,
                                    @Query("lat") double lat, @Query("lng") double lng);

    @GET("v2/reverse")
    Call<NeshanGeoReverseResult> reverse(@Header("Api-Key") String apiKey,
                                         @Query("lat") double lat, @Query("lng") double lng);

    static NeshanApi create() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("neshan.server", "https://api.neshan.org/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build()
                .create(NeshanApi.class);
    }
}
