/*
 * Declares Retrofit endpoints for the user account: profiles, name and sex, password change and
 * recovery, registration, login and check codes. Each is a form-encoded POST under the user path,
 * resolved against the Retrofit base URL, and returns a Flowable of BaseResult. Only getCheckCode,
 * register, login and findPwd send no token field, so only these can be called without one; login
 * returns a LoginResult and every other call here but getCheckCode sends a token.
 */
package cn.quatarex.gdog.Net.api;

import cn.quatarex.gdog.Model.Profile.ProFile;
import cn.quatarex.gdog.Net.bean.lock.CheckCodeResult;
import cn.quatarex.gdog.Net.bean.lock.LoginResult;
import cn.quatarex.library.Net.BaseResult;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserApi {
    @FormUrlEncoded
    @POST("user/getProfiles")
    Flowable<BaseResult<List<ProFile>>> getProfiles(@Field("token") String token);

    /**
     * The int type field and the String id are sent together with the address fields; defaultUse
     * is an int, not a boolean, so the caller must pass the number the server expects.
     */
    @FormUrlEncoded
    @POST("user/editProfile")
    Flowable<BaseResult> editProfile(@Field("token") String token,
                                     @Field("type") int type,
                                     @Field("id") String id,
                                     @Field("consigneeName") String consigneeName,
                                     @Field("phoneNum") String phoneNum,
                                     @Field("postcode") String postcode,
                                     @Field("province") String province,
                                     @Field("city") String city,
                                     @Field("area") String area,
                                     @Field("shippingAddress") String shippingAddress,
                                     @Field("defaultUse") int defaultUse);

    //获取验证码
    @FormUrlEncoded
    @POST("user/getCheckCode")
    Flowable<BaseResult<CheckCodeResult>> getCheckCode(@Field("phoneNum") String phoneNum, @Field("flag") String flag);

    //设置名字和性别
    @FormUrlEncoded
    @POST("user/setNameAndSex")
    Flowable<BaseResult> setNameAndSex(@Field("token") String token, @Field("memberName") String memberName, @Field("sex") int sex);

    //修改密码
    @FormUrlEncoded
    @POST("user/updatePwd")
    Flowable<BaseResult> updatePwd(@Field("token") String token, @Field("oldPwd") String oldPwd, @Field("newPwd") String newPwd);

    //注册
    @FormUrlEncoded
    @POST("user/register")
    Flowable<BaseResult> register(@Field("userName") String userName, @Field("nickName") String nickName, @Field("pwd") String pwd, @Field("checkCode") String checkCode, @Field("userHeadImg") String userHeadImg);

    //登录
    @FormUrlEncoded
    @POST("user/login")
    Flowable<BaseResult<LoginResult>> login(@Field("userName") String userName, @Field("pwd") String pwd, @Field("deviceCode") String deviceCode, @Field("checkCode") String checkCode, @Field("osType") String osType, @Field("osVersion") String osVersion);

    /**
     * Its result is typed as Object, so callers read only the status of the BaseResult unless they
     * cast the body.
     */
    @FormUrlEncoded
    @POST("user/findPwd")
    Flowable<BaseResult<Object>> findPwd(@Field("userName") String userName, @Field("checkCode") String checkCode, @Field("newPwd") String newPwd);
}
