/*
 * Declares Retrofit endpoints for locks as a user sees them: listing locks, check codes, remote
 * photos with paging and deletion, admin password reset and recovery, lock edits, online status,
 * push history and chat records. Each is a form-encoded POST under the userDoor path, resolved
 * against the Retrofit base URL, returning a Flowable of BaseResult. Every call but getCheckCode
 * sends a token field; lists come back as List bodies, while the edit and delete calls return a
 * raw BaseResult.
 */
package cn.quatarex.gdog.Net.api;

import cn.quatarex.gdog.Net.bean.lock.CheckCodeResult;
import cn.quatarex.gdog.Net.bean.lock.LockImage;
import cn.quatarex.gdog.Net.bean.lock.LockItem;
import cn.quatarex.gdog.Net.bean.lock.LockMessage;
import cn.quatarex.gdog.Net.bean.lock.LockOnLine;
import cn.quatarex.gdog.Net.bean.lock.VoiceChatItem;
import cn.quatarex.library.Net.BaseResult;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserDoorApi {


    @FormUrlEncoded
    @POST("userDoor/getLocks")
    Flowable<BaseResult<List<LockItem>>> getLocks(@Field("token") String token);

    /**
     * Posts to the same path as getCheckCode in LockMemberApi.
     */
    @FormUrlEncoded
    @POST("userDoor/getCheckCode")
    Flowable<BaseResult<CheckCodeResult>> getCheckCode(@Field("phoneNum") String phoneNum, @Field("flag") String flag);

    /**
     * pageIndex and pageSize are plain ints passed through unchanged, while isException is sent as
     * a String, not a boolean.
     */
    @FormUrlEncoded
    @POST("userDoor/getRemotePhoto")
    Flowable<BaseResult<List<LockImage>>> getRemotePhoto(@Field("token") String token, @Field("doorLockId") String doorLockId, @Field("pageIndex") int pageIndex, @Field("pageSize") int pageSize, @Field("isException") String isException);

    @FormUrlEncoded
    @POST("userDoor/resetAdminPwd")
    Flowable<BaseResult> resetAdminPwd(@Field("token") String token, @Field("doorLockId") String doorLockId, @Field("newPwd") String newPwd);

    /**
     * photoIds and urls each travel as one String field, so several ids or urls must be joined by
     * the caller in whatever form the server parses.
     */
    @FormUrlEncoded
    @POST("userDoor/deleteRemotePhoto")
    Flowable<BaseResult> deleteRemotePhoto(@Field("token") String token, @Field("doorLockId") String doorLockId, @Field("photoIds") String photoIds, @Field("urls") String urls);


    @FormUrlEncoded
    @POST("userDoor/editLock")
    Flowable<BaseResult> editLock(@Field("token") String token, @Field("lockName") String lockName, @Field("lockId") String lockId, @Field("registrationCode") String registrationCode, @Field("type") int type);

    /**
     * Many locks are queried in one call through the single doorLockIds String, and the answer is
     * a list of LockOnLine entries.
     */
    @FormUrlEncoded
    @POST("userDoor/devIsOnLine")
    Flowable<BaseResult<List<LockOnLine>>> devIsOnLine(@Field("token") String token, @Field("doorLockIds") String doorLockIds);

    /**
     * time is a String, so its format is whatever the caller builds.
     */
    @FormUrlEncoded
    @POST("userDoor/getPushHistory")
    Flowable<BaseResult<List<LockMessage>>> getPushHistory(@Field("token") String token, @Field("doorLockId") String doorLockId, @Field("time") String time);

    @FormUrlEncoded
    @POST("userDoor/getChat")
    Flowable<BaseResult<List<VoiceChatItem>>> getChat(@Field("token") String token, @Field("lockId") String lockId, @Field("doorLockId") String doorLockId, @Field("date") String date);

    /**
     * Deletes by msgIds alone, with no lock id sent.
     */
    @FormUrlEncoded
    @POST("userDoor/delPushHistory")
    Flowable<BaseResult> delPushHistory(@Field("token") String token, @Field("msgIds") String msgIds);

    /**
     * Needs the phone number and a checkCode along with the lock id.
     */
    @FormUrlEncoded
    @POST("userDoor/findAdminPwd")
    Flowable<BaseResult> findAdminPwd(@Field("token") String token, @Field("doorLockId") String doorLockId, @Field("phoneNum") String phoneNum, @Field("checkCode") String checkCode);
}
