package cn.quatarex.library.json;

import org.json.JSONObject;

/**
 * 实现这个接口的类对象可以转换成json对象
 *
 */
public interface JsonConvertible {
    /**
     * Returns this object's state as an org.json JSONObject.
     */
    JSONObject toJson();

    /**
     * Sets this object's state from the JSONObject and returns this object.
     */
    JsonConvertible fromJson(JSONObject json);
}
