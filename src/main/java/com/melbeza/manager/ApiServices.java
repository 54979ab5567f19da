/*
 * Retrofit endpoints, each path resolved against the Retrofit base URL: one fetches Gift entries
 * for a package name, and the other two fetch songs by keyword or by paging offset.
 */
package com.melbeza.manager;

import com.melbeza.model.GiftResponse;
import com.melbeza.model.SongResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiServices {

        @GET("api/api.php")
        Call<GiftResponse> getGift(@Query("package_name") String pkgName);

        @GET("client/api")
        Call<SongResponse> getSearch(@Query("query") String id, @Query("keyword") String search);

        @GET("client/v2/api")
        Call<SongResponse> getTracks(@Query("query") String id, @Query("offset") int offset);


}
