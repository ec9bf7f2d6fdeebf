/*
 * Declares Retrofit endpoints for the people and settings tied to a lock: check codes, the member
 * list, push registration and push settings, fingerprints, member edits and handing over the admin
 * role. Each is a form-encoded POST on a path under userDoor, resolved against the Retrofit base
 * URL, and returns a Flowable of BaseResult. Most calls identify the lock by both lockId and
 * doorLockId; getMember, getFingers, pushSetting, getPushSetting and changeAdmin all take the
 * pair, and updatePushId takes neither.
 */
package cn.quatarex.gdog.Net.api;

import cn.quatarex.gdog.Net.bean.lock.CheckCodeResult;
import cn.quatarex.gdog.Net.bean.lock.Finger;
import cn.quatarex.gdog.Net.bean.lock.LockMember;
import cn.quatarex.gdog.Net.bean.lock.PushSetting;
import cn.quatarex.library.Net.BaseResult;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LockMemberApi {
    /**
     * Posts to the same path as getCheckCode in UserDoorApi, and is the only call here without a
     * token field.
     */
    @FormUrlEncoded
    @POST("userDoor/getCheckCode")
    Flowable<BaseResult<CheckCodeResult>> getCheckCode(@Field("phoneNum") String phoneNum, @Field("flag") String flag);

    @FormUrlEncoded
    @POST("userDoor/getMember")
    Flowable<BaseResult<List<LockMember>>> getMember(@Field("token") String token, @Field("doorLockId") String doorLockId, @Field("lockId") String lockId);


    /**
     * osType and pushChannel go out as ints, with no range enforced by this interface.
     */
    @FormUrlEncoded
    @POST("userDoor/updatePushId")
    Flowable<BaseResult> updatePushId(@Field("token") String token, @Field("phoneNum") String phoneNum, @Field("pushId") String pushId, @Field("osType") int osType, @Field("pushChannel") int pushChannel);

    /**
     * The int status and the String setting are sent exactly as passed; what values they may hold
     * is settled by the caller and the server.
     */
    @FormUrlEncoded
    @POST("userDoor/pushSetting")
    Flowable<BaseResult> pushSetting(@Field("token") String token, @Field("lockId") String lockId, @Field("doorLockId") String doorLockId, @Field("id") String id, @Field("status") int status, @Field("setting") String setting);


    @FormUrlEncoded
    @POST("userDoor/getFingers")
    Flowable<BaseResult<List<Finger>>> getFingers(@Field("token") String token, @Field("lockId") String lockId, @Field("userId") String userId, @Field("userName") String userName, @Field("doorLockId") String doorLockId);


    /**
     * Carries eleven form fields, among them userDoorRelationId beside userId, an int type and a
     * String match; a blank or null argument is left to Retrofit's form encoding, not checked
     * here.
     */
    @FormUrlEncoded
    @POST("userDoor/editMember")
    Flowable<BaseResult<String>> editMember(@Field("token") String token, @Field("lockId") String lockId, @Field("userDoorRelationId") String userDoorRelationId, @Field("userId") String userId, @Field("nickName") String nickName, @Field("userPhone") String userPhone, @Field("checkCode") String checkCode, @Field("permission") String permission, @Field("doorLockId") String doorLockId, @Field("type") int type, @Field("match") String match);

    @FormUrlEncoded
    @POST("userDoor/getPushSetting")
    Flowable<BaseResult<PushSetting>> getPushSetting(@Field("token") String token, @Field("lockId") String lockId, @Field("doorLockId") String doorLockId);

    /**
     * Sends pwd as a plain form field in the request body.
     */
    @FormUrlEncoded
    @POST("userDoor/changeAdmin")
    Flowable<BaseResult> changeAdmin(@Field("token") String token, @Field("pwd") String pwd, @Field("userId") String userId, @Field("doorLockId") String doorLockId, @Field("lockId") String lockId);
}
