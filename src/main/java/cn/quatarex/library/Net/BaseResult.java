/*
 * Gson-mapped response envelope: the Code key holds a ReturnCode and the Data key holds the typed
 * payload. Code defaults to UNKNOWN_ERROR through the field initializer, so a response without
 * Code reads as an error. The fluent setters return the raw type.
 */
package cn.quatarex.library.Net;

import com.google.gson.annotations.SerializedName;

public class BaseResult<T> {

    /**
     * 返回码，0000表示正常，其余表示错误
     */
    @SerializedName(value="Code")
    private ReturnCode code = ReturnCode.UNKNOWN_ERROR;

    public BaseResult Code(ReturnCode code) {
        this.code = code;
        return this;
    }

    public ReturnCode Code() {
        return code;
    }

    /**
     * 数据对象
     */
    @SerializedName(value="Data")
    private T data;

    public BaseResult Data(T data) {
        this.data = data;
        return this;
    }

    public T Data() {
        return data;
    }


}
