/*
 * Holds one lock snapshot record read by Gson, where @SerializedName maps createTime, imgId and
 * exceptionType onto date, id and reason. Gson uses the no-argument constructor, so init() first
 * sets empty strings and reason 0, and any field missing from the JSON keeps that default. Each
 * field has a getter and a chaining setter that share one name.
 */
package cn.quatarex.gdog.Net.bean.lock;

import com.google.gson.annotations.SerializedName;

public class LockImage
{
    @SerializedName("createTime")
    private String date;

    @SerializedName("imgId")
    private String id;

    private String totalPage;

    @SerializedName("exceptionType")
    private int reason;

    private String url;

    private boolean isSelected;

    /**
     * Constant order is the numeric code: 0 UNKNOWN_EXCEPTION through 4 BREAK_DOOR_EXCEPTION.
     * Inserting or reordering constants changes how stored ints map.
     */
    public enum ExceptionType
    {
        UNKNOWN_EXCEPTION("未知异常"),// 未知异常
        PWD_ERROR_EXCEPTION("密码错误"),// 密码错误
        FINGER_ERROR_EXCEPTION("指纹错误"),// 指纹错误
        DOOR_LING_EXCEPTION("门铃异常"),// 门铃异常
        BREAK_DOOR_EXCEPTION("撬门");// 撬门

        private String strReason;

        ExceptionType(String strReason)
        {
            this.strReason = strReason;
        }

        /**
         * Searches values() one by one. Any int with no matching constant, such as -1 or 5, falls
         * back to UNKNOWN_EXCEPTION instead of throwing; for example, ordinalOf(2) gives
         * FINGER_ERROR_EXCEPTION.
         */
        public static ExceptionType ordinalOf(int ordinal)
        {
            ExceptionType type = UNKNOWN_EXCEPTION;
            for (ExceptionType tmp : ExceptionType.values())
            {
                if (tmp.ordinal() == ordinal)
                {
                    type = tmp;
                    break;
                }
            }
            return type;
        }

        public String Reason()
        {
            return strReason;
        }
    }

    public LockImage()
    {
        init();
    }

    private void init()
    {
        Url("");
        Date("");
        Reason(0);
        Id("");
        TotalPage("");
    }

    public LockImage Date(String date)
    {
        this.date = date;
        return this;
    }

    public String Date()
    {
        return date;
    }
    public LockImage Id(String id)
    {
        this.id = id;
        return this;
    }

    public String Id()
    {
        return id;
    }

    public int Reason()
    {
        return reason;
    }

    public LockImage Reason(int reason)
    {
        this.reason = reason;
        return this;
    }

    public LockImage Selected(boolean isSelected)
    {
        this.isSelected = isSelected;
        return this;
    }

    public boolean Selected()
    {
        return isSelected;
    }

    public LockImage TotalPage(String totalPage)
    {
        this.totalPage = totalPage;
        return this;
    }

    public String TotalPage()
    {
        return totalPage;
    }

    public LockImage Url(String url)
    {
        this.url = url;
        return this;
    }

    public String Url()
    {
        return url;
    }

}
