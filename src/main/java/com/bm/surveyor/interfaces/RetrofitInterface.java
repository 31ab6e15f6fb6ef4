/*
 * Streaming GET of any URL that returns the raw body unbuffered, for downloading files.
 */
package com.bm.surveyor.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface RetrofitInterface {
    @Streaming
    @GET
    Call<ResponseBody> downloadImage(@Url String fileUrl);
}
