package com.dorvaren.utils;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The API's Retrofit endpoints, relative to RetrofitHttpRequest.baseUrl(). Java, so Kotlin callers
 * can write both .category and .getCategory().
 */
public interface RetrofitUrls {
    String PRIVARCY_URL = "https://www.videostatus.example/privacy-policy";

    @GET("category")
    Call<ResponseBody> getCategory();

    @POST("video-by-category")
    Call<ResponseBody> getVideoFromCategory(@Query("page") int page, @Body JsonObject body);

    @POST("favourite-list")
    Call<ResponseBody> getFavouriteData(@Query("page") int page, @Body JsonObject body);
}
