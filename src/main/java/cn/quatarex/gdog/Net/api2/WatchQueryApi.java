/*
 * Declares the watch query and profile requests as a Retrofit interface: each method is a
 * form-encoded POST under userWatch/ carrying the session token, and most also carry watchId. Most
 * methods return a Flowable of BaseResult whose type argument names the payload, such as a list of
 * WatchItem for getDevice, so the converter knows what to build. editDevice, setBabyData and
 * deleteRemotePhotos return an untyped BaseResult, and getHealthData returns HealthResult without
 * the BaseResult wrapper. Nothing is sent until the Flowable is subscribed.
 */
package cn.quatarex.gdog.Net.api2;

import cn.quatarex.gdog.Net.bean.lock.LockImage;
import cn.quatarex.gdog.Net.bean.lock.VoiceChatItem;
import cn.quatarex.gdog.Net.bean.watch.HealthResult;
import cn.quatarex.gdog.Net.bean.watch.NoCallBean;
import cn.quatarex.gdog.Net.bean.watch.SmsPushSetting;
import cn.quatarex.gdog.Net.bean.watch.SosBean;
import cn.quatarex.gdog.Net.bean.watch.WatchAlert;
import cn.quatarex.gdog.Net.bean.watch.WatchItem;
import cn.quatarex.gdog.Net.bean.watch.WatchPhone;
import cn.quatarex.gdog.Net.bean.watch.WorkModel;
import cn.quatarex.library.Net.BaseResult;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Java parameter names often differ from the names sent: editDevice sends userWatchId as id,
 * editModel as status and watchName as nickName, and getChat and setBabyData also send userWatchId
 * as id. getRemotePhotos pages with pageIndex and pageSize, sent as decimal text.
 * deleteRemotePhotos takes photoIds and urls each as one string that the caller assembles.
 */
public interface WatchQueryApi
{
    /**
     * 获取所有手表
     */
    @FormUrlEncoded
    @POST("userWatch/getDevice")
    Flowable<BaseResult<List<WatchItem>>> getDevice(@Field("token") String token);

    /**
     * 获取SOS
     */
    @FormUrlEncoded
    @POST("userWatch/getSOS")
    Flowable<BaseResult<SosBean>> getSOS(@Field("token") String token, @Field("watchId") String watchId);

    /**
     * 获取远程拍照照片列表
     */
    @FormUrlEncoded
    @POST("userWatch/getRemotePhoto")
    Flowable<BaseResult<List<LockImage>>> getRemotePhotos(@Field("token") String token, @Field("watchId") String watchId,
                                                     @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize);

    /**
     * 编辑手表
     */
    @FormUrlEncoded
    @POST("userWatch/editDevice")
    Flowable<BaseResult> editDevice(@Field("token") String token, @Field("id") String userWatchId,
                                    @Field("status") int editModel, @Field("nickName") String watchName, @Field("registrationCode") String registrationCode);

    /**
     * 语音留言列表
     */
    @FormUrlEncoded
    @POST("userWatch/getChat")
    Flowable<BaseResult<List<VoiceChatItem>>> getChat(@Field("token") String token, @Field("id") String userWatchId,  @Field("watchId") String watchId,
                                                 @Field("date") String date);

    /**
     * 手表个人资料设置
     */
    @FormUrlEncoded
    @POST("userWatch/setBabyData")
    Flowable<BaseResult> setBabyData(@Field("token") String token, @Field("id")String userWatchId,
                                     @Field("name")String name, @Field("height")String height,
                                     @Field("sex")int sex, @Field("bornDate")String bornDate,
                                     @Field("school")String school, @Field("address")String address);

    /**
     * 获取手表模式
     */
    @FormUrlEncoded
    @POST("userWatch/getWorkModel")
    Flowable<BaseResult<WorkModel>> getWorkModel(@Field("token") String token, @Field("watchId") String watchId);

    /**
     * 删除远程拍照照片数据
     */
    @FormUrlEncoded
    @POST("userWatch/deleteRemotePhoto")
    Flowable<BaseResult> deleteRemotePhotos(@Field("token") String token, @Field("watchId") String watchId,
                                            @Field("photoIds") String photoIds, @Field("urls") String urls);


    /**
     * 短信推送设置--获取数据
     */
    @FormUrlEncoded
    @POST("userWatch/getSmsPushSetting")
    Flowable<BaseResult<SmsPushSetting>> getSmsPushSetting(@Field("token") String token, @Field("watchId") String watchId);

    /**
     * 健康信息
     */
    @FormUrlEncoded
    @POST("userWatch/getHealthData")
    Flowable<HealthResult> getHealthData(@Field("token") String token, @Field("watchId") String watchId,
                                         @Field("date")String date, @Field("weekHistory") String weekHistory);

    /**
     * 获取免打扰设置
     */
    @FormUrlEncoded
    @POST("userWatch/getNoDisturbing")
    Flowable<BaseResult<List<NoCallBean>>> getNoDisturbing(@Field("token") String token, @Field("watchId") String watchId);

    /**
     * 获取闹钟
     */
    @FormUrlEncoded
    @POST("userWatch/getClocks")
    Flowable<BaseResult<List<WatchAlert>>> getClocks(@Field("token") String token, @Field("watchId") String watchId);


    /**
     * Fetches the watch phone book. Unlike the other list queries it declares ArrayList rather
     * than List, so the converter has to produce that concrete type and callers get it without a
     * cast.
     */
    @FormUrlEncoded
    @POST("userWatch/getPhoneBook")
    Flowable<BaseResult<ArrayList<WatchPhone>>> getPhoneBook(@Field("token") String token, @Field("watchId") String watchId);

}
