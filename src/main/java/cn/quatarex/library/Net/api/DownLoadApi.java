/*
 * Retrofit GET endpoints for any full URL, returning the raw body either as a Call or as a
 * Flowable.
 */
package cn.quatarex.library.Net.api;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DownLoadApi {
    @GET
    Call<ResponseBody> syncDownload(@Url String url);

    @GET
    Flowable<ResponseBody> download(@Url String url);
}
