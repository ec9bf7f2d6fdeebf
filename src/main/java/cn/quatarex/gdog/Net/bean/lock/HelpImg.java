/*
 * Describes one help image by url and md5 and moves it through both Android Parcel and org.json.
 * The JSON constructor delegates to fromJson, and toJson writes the same JsonKey names that
 * fromJson reads, so a JSONObject produced here parses back to the same fields.
 */
package cn.quatarex.gdog.Net.bean.lock;

import android.os.Parcel;
import android.os.Parcelable;

import cn.quatarex.library.json.JsonConvertible;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpImg implements Parcelable, JsonConvertible
{
    private String url;
    private String md5;

    /**
     * Reads url and then md5, matching the order in writeToParcel; the two must stay in step.
     */
    protected HelpImg(Parcel in)
    {
        url = in.readString();
        md5 = in.readString();
    }

    public HelpImg(JSONObject json)
    {
        fromJson(json);
    }

    private void init()
    {
        url = md5 = "";
    }

    public static final Creator<HelpImg> CREATOR = new Creator<HelpImg>()
    {
        @Override
        public HelpImg createFromParcel(Parcel in)
        {
            return new HelpImg(in);
        }

        @Override
        public HelpImg[] newArray(int size)
        {
            return new HelpImg[size];
        }
    };

    public HelpImg Md5(String md5)
    {
        this.md5 = md5;
        return this;
    }

    public String Md5()
    {
        return md5;
    }

    public HelpImg Url(String url)
    {
        this.url = url;
        return this;
    }

    public String Url()
    {
        return url;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(url);
        dest.writeString(md5);
    }

    /**
     * A JSONException is only caught and printed, so the caller still gets a JSONObject, which may
     * then lack some keys.
     */
    @Override
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put(JsonKey.url, url);
            json.put(JsonKey.md5, md5);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Resets both fields to empty first, so a null json leaves empty strings rather than values
     * from an earlier parse; optString also yields an empty string for a key that is absent.
     */
    @Override
    public HelpImg fromJson(JSONObject json)
    {
        init();
        if (json != null)
        {
            md5 = json.optString(HelpImg.JsonKey.md5);
            url = json.optString(HelpImg.JsonKey.url);
        }
        return this;
    }

    private static final class JsonKey
    {
        public static final String md5 = "md5";
        public static final String url = "url";
    }
}
