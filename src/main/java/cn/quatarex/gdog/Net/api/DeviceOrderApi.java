/*
 * Declares Retrofit endpoints for commands to a door lock: reading its status, acting on the door
 * with an int type, setting its password, editing fingerprints, device initialization and remote
 * photos. Every call is a form-encoded POST whose relative path is resolved against the Retrofit
 * base URL, and every one sends the token field. Each method returns a Flowable emitting the
 * server's BaseResult; typed results carry a body, raw ones are read only for their status.
 */
package cn.quatarex.gdog.Net.api;

import cn.quatarex.gdog.Net.bean.lock.DoorPwd;
import cn.quatarex.gdog.Net.bean.lock.LockStatus;
import cn.quatarex.library.Net.BaseResult;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DeviceOrderApi {


    @FormUrlEncoded
    @POST("deviceOrder/getLockStatus")
    Flowable<BaseResult<LockStatus>> getLockStatus(@Field("token") String token, @Field("doorLockId") String doorLockId);

    @FormUrlEncoded
    @POST("deviceOrder/actionDoor")
    Flowable<BaseResult> actionDoor(@Field("token") String token, @Field("doorLockId") String doorLockId, @Field("type") int type);


    @FormUrlEncoded
    @POST("deviceOrder/setDoorPwd")
    Flowable<BaseResult> setDoorPwd(@Field("token") String token, @Field("doorLockId") String doorLockId, @Field("lockPwd") String lockPwd);

    @FormUrlEncoded
    @POST("deviceOrder/editFinger")
    Flowable<BaseResult> editFinger(@Field("token") String token, @Field("lockId") String lockId, @Field("userId") String userId, @Field("fingeId") String fingeId, @Field("nickName") String nickName, @Field("fingerprinName") String fingerprinName, @Field("type") int type, @Field("doorLockId") String doorLockId);

    /**
     * Declared here but posted under the userDoor path rather than deviceOrder.
     */
    @FormUrlEncoded
    @POST("userDoor/getDoorPwd")
    Flowable<BaseResult<DoorPwd>> getDoorPwd(@Field("token") String token, @Field("lockId") String lockId);

    //设备初始化
    @FormUrlEncoded
    @POST("deviceOrder/factory")
    Flowable<BaseResult<List<String>>> factory(@Field("token") String token, @Field("doorLockIds") String doorLockIds, @Field("phoneNum") String phoneNum);

    /**
     * Returns a raw BaseResult with no typed body.
     */
    @FormUrlEncoded
    @POST("deviceOrder/remotePhoto")
    Flowable<BaseResult> remotePhoto(@Field("token") String token, @Field("doorLockId") String doorLockId);
}
