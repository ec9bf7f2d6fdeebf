/*
 * Declares the watch control requests as a Retrofit interface: each method maps to one
 * form-encoded POST under watch/, sending the session token and watch id plus the setting fields,
 * and returns a Flowable of BaseResult with no typed payload. The Flowable is cold, so nothing is
 * sent until a subscriber attaches, and each subscription sends the request again. Arguments are
 * positional: setWorkModel, setSmsPushSetting and setSOS take id before watchId, while
 * setLoveCount, setClockSwitch, setSleep, setHealth, takeOffWarn and setStepCountSwitch take
 * watchId first, so each call has to match its own signature.
 */
package cn.quatarex.gdog.Net.api2;

import cn.quatarex.library.Net.BaseResult;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface WatchCommandApi
{
    /**
     * 关机
     */
    @FormUrlEncoded
    @POST("watch/powerOff")
    Flowable<BaseResult> powerOff(@Field("token") String token, @Field("watchId") String watchId);

    /**
     * 监听
     */
    @FormUrlEncoded
    @POST("watch/monitor")
    Flowable<BaseResult> monitor(@Field("token") String token, @Field("watchId") String watchId,
                                 @Field("phoneNum") String phoneNum);

    /**
     * 设置点赞次数
     */
    @FormUrlEncoded
    @POST("watch/setLoveCount")
    Flowable<BaseResult> setLoveCount(@Field("token") String token, @Field("watchId") String watchId,
                                       @Field("id") String id, @Field("loveCount") int loveCount);
    /**
     * 工作模式设置
     */
    @FormUrlEncoded
    @POST("watch/setWorkModel")
    Flowable<BaseResult> setWorkModel(@Field("token") String token, @Field("id") String id,
                                      @Field("watchId") String watchId,
                                      @Field("normal") int normal, @Field("powerSaving") int powerSaving,
                                      @Field("follow")int follow);
    /**
     * 设置短信推送
     */
    @FormUrlEncoded
    @POST("watch/setSmsPushSetting")
    Flowable<BaseResult> setSmsPushSetting(@Field("token") String token, @Field("id") String id,
                                      @Field("watchId") String watchId, @Field("lowPower") int lowPower,
                                      @Field("SOS") int SOS, @Field("takeOff")int takeOff,
                                      @Field("guardianshipPhoneNum") String guardianshipPhoneNum);

    /**
     * 设置闹钟开关
     */
    @FormUrlEncoded
    @POST("watch/clockSwitch")
    Flowable<BaseResult> setClockSwitch(@Field("token") String token, @Field("watchId") String watchId,
                                             @Field("id") String id,
                                             @Field("status") int status, @Field("clockTime") String clockTime,
                                             @Field("type") String type);

    /**
     * 设置睡眠时间
     */
    @FormUrlEncoded
    @POST("watch/settingSleep")
    Flowable<BaseResult> setSleep(@Field("token") String token, @Field("watchId") String watchId,
                                  @Field("id") String id,
                                  @Field("sleepBeginTime") String sleepBeginTime, @Field("sleepEndTime") String sleepEndTime,
                                  @Field("sleepStatus") int sleepStatus);

    /**
     * 设置SOS
     */
    @FormUrlEncoded
    @POST("watch/setSOS")
    Flowable<BaseResult> setSOS(@Field("token") String token, @Field("id") String id,
                                @Field("watchId") String watchId,
                                 @Field("phoneNum1") String phoneNum1, @Field("phoneNum2") String phoneNum2,
                                 @Field("phoneNum3") String phoneNum3);


    /**
     * 设置健康设置
     */
    @FormUrlEncoded
    @POST("watch/settingHealth")
    Flowable<BaseResult> setHealth(@Field("token") String token, @Field("watchId") String watchId,
                                  @Field("id") String id,
                                  @Field("step") String step, @Field("weight") String weight,
                                  @Field("stepBeginTime1") String stepBeginTime1, @Field("stepEndTime1") String stepEndTime1,
                                  @Field("stepBeginTime2") String stepBeginTime2, @Field("stepEndTime2") String stepEndTime2,
                                  @Field("stepBeginTime3") String stepBeginTime3, @Field("stepEndTime3") String stepEndTime3);

    /**
     * 找手表
     */
    @FormUrlEncoded
    @POST("watch/findWatch")
    Flowable<BaseResult> findWatch(@Field("token") String token, @Field("watchId") String watchId);

    /**
     * 设置免打扰
     */
    @FormUrlEncoded
    @POST("watch/editNoDisturbing")
    Flowable<BaseResult> editNoDisturbing(@Field("token") String token, @Field("watchId") String watchId, @Field("times") String times);

    /**
     * 设置脱离手表报警
     */
    @FormUrlEncoded
    @POST("watch/takeOffWarn")
    Flowable<BaseResult> takeOffWarn(@Field("token") String token, @Field("watchId") String watchId, @Field("id") String id, @Field("takeOffPush") int takeOffPush);

    /**
     * 远程拍照
     */
    @FormUrlEncoded
    @POST("watch/remotePhoto")
    Flowable<BaseResult> remotePhoto(@Field("token") String token, @Field("watchId") String watchId);


    /**
     * 设置电话簿
     */
    @FormUrlEncoded
    @POST("watch/editPhoneBook")
    Flowable<BaseResult> editPhoneBook(@Field("token") String token, @Field("watchId") String watchId, @Field("phoneNums") String phoneNums);

    /**
     * 计步开关
     */
    @FormUrlEncoded
    @POST("watch/countStepSwitch")
    Flowable<BaseResult> setStepCountSwitch(@Field("token") String token, @Field("watchId") String watchId,
                                            @Field("id") String id, @Field("stepCountStatus") int pedometerStatus);
}
