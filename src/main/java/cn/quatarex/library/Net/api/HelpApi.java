/*
 * Retrofit GET endpoint that fetches any full URL and hands back the raw body.
 */
package cn.quatarex.library.Net.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface HelpApi {
    @GET
    Call<ResponseBody> getHelpJson(@Url String url);
}
