/*
 * Retrofit multipart upload endpoints that send one file with several text fields and decode the
 * reply as a BaseResult wrapping an UploadResult. Each text field goes as its own RequestBody part
 * named by its annotation. The file goes as an already built MultipartBody.Part, which carries its
 * own part name.
 */
package cn.quatarex.library.Net.api;

import cn.quatarex.library.Net.BaseResult;
import cn.quatarex.library.Net.bean.UploadResult;

import io.reactivex.Flowable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 附件上传接口
 */
public interface FileUploadService {
    /**
     * Posts to the relative path userDoor/upload, so the Retrofit base URL decides the host; all
     * seven parts are sent on every call.
     */
    @POST("userDoor/upload")
    @Multipart
    Flowable<BaseResult<UploadResult>> upload(@Part("token") RequestBody token,
                                              @Part("doorLockId") RequestBody doorLockId,
                                              @Part("lockId") RequestBody lockId,
                                              @Part("voiceLength") RequestBody voiceLength,
                                              @Part("date") RequestBody date,
                                              @Part("type") RequestBody type,
                                              @Part MultipartBody.Part file);

    /**
     * Same form as upload, but posted to userWatch/upload with watchId and id parts in place of
     * doorLockId and lockId.
     */
    @POST("userWatch/upload")
    @Multipart
    Flowable<BaseResult<UploadResult>> uploadWatch(@Part("token") RequestBody token,
                                                   @Part("watchId") RequestBody watchId,
                                                   @Part("id") RequestBody id,
                                                   @Part("voiceLength") RequestBody voiceLength,
                                                   @Part("date") RequestBody date,
                                                   @Part("type") RequestBody type,
                                                   @Part MultipartBody.Part file);
}
