/*
 * Wraps the int that Gson reads from the JSON key lockStatus, with a chaining setter.
 */
package cn.quatarex.gdog.Net.bean.lock;

import com.google.gson.annotations.SerializedName;

public class LockStatus {
    @SerializedName("lockStatus")
    private int status;

    public int Status() {
        return status;
    }

    public LockStatus Status(int status) {
        this.status = status;
        return this;
    }
}
