/*
 * A message record with chaining setters and getters of the same name. No field carries
 * SerializedName, so Gson uses the field names as they stand. With no constructor, the strings
 * start null, cType and wType start at 0, and isSelected starts false. No setter checks cType or
 * wType for range.
 */
package cn.quatarex.gdog.Net.bean.lock;

public class LockMessage {
    private int cType;
    private int wType;
    private String time;
    private String content;
    private String msgId;
    private boolean isSelected;

    public LockMessage Content(String content) {
        this.content = content;
        return this;
    }

    public String Content() {
        return content;
    }

    public LockMessage MsgId(String msgId) {
        this.msgId = msgId;
        return this;
    }

    public String MsgId() {
        return msgId;
    }

    public LockMessage Selected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public boolean Selected() {
        return isSelected;
    }

    public LockMessage Time(String time) {
        this.time = time;
        return this;
    }

    public String Time() {
        return time;
    }

    public int cType() {
        return cType;
    }

    public LockMessage cType(int type) {
        cType = type;
        return this;
    }

    public int wType() {
        return wType;
    }

    public LockMessage wType(int type) {
        wType = type;
        return this;
    }
}
