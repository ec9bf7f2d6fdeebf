/*
 * One voice chat entry, kept both as a LitePal row (DataSupport with @Column) and as a Gson object
 * (@Expose with @SerializedName). Four fields are marked Column(ignore = true) and are not saved
 * to the table: chatType, isSending, isPlaying and voiceFrom. initializeItem re-derives chatType
 * and voiceFrom by comparing userId with the session's ServiceId. For lock and watch devices it
 * also builds the local audio path from sendTime and reads the clip length. Equality and hashing
 * compare the toString text, which covers every field.
 */
package cn.quatarex.gdog.Net.bean.lock;

import android.content.Context;
import android.text.TextUtils;

import cn.quatarex.gdog.Model.Push.DevType;
import cn.quatarex.gdog.Model.SessionManager;
import cn.quatarex.gdog.common.ChatVoiceUtils;
import cn.quatarex.library.RfCxt;
import cn.quatarex.library.Utils.RfTools;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class VoiceChatItem extends DataSupport {

    public enum FileType {
        Voice,
        Img,
        Text;

        /**
         * Maps an int to the constant with that ordinal; anything outside 0..2 falls back to
         * Voice, so 7 gives Voice.
         */
        public static FileType ordinalOf(int type) {
            FileType retVal = Voice;
            for (FileType t: FileType.values()) {
                if(type == t.ordinal()) {
                    retVal = t;
                    break;
                }
            }

            return retVal;
        }
    }

    public enum ChatType {
        Incoming,           // 接收消息
        OutGoing;           // 发送消息

        /**
         * Ordinal lookup as above; an unknown value such as -1 gives Incoming.
         */
        public static ChatType ordinalOf(int type) {
            ChatType retVal = Incoming;
            for (ChatType t: ChatType.values()) {
                if(type == t.ordinal()) {
                    retVal = t;
                    break;
                }
            }

            return retVal;
        }
    }

    public enum VoiceFrom {
        Device,             // 门锁设备发送
        App;                // app发送

        /**
         * Ordinal lookup as above; an unknown value gives Device.
         */
        public static VoiceFrom ordinalOf(int type) {
            VoiceFrom retVal = Device;
            for (VoiceFrom t: VoiceFrom.values()) {
                if (type == t.ordinal()) {
                    retVal = t;
                    break;
                }
            }

            return retVal;
        }
    }

    @Expose
    @SerializedName("url")
    @Column
    private String url;

    @Expose
    @SerializedName("userId")
    @Column
    private String userId;

    @Column
    private String devId;

    @Expose
    @Column
    private String sendId;

    @Expose
    @SerializedName("nickName")
    @Column
    private String sendName;

    @Expose
    @SerializedName("userHeadImg")
    @Column
    private String sendHeader;

    @Column
    private String audio;

    @Expose
    @SerializedName("date")
    @Column
    private String sendTime;

    /**
     * Stays -1 from init until initializeItem builds an audio path and measures it.
     */
    @Expose
    @SerializedName("voiceLength")
    @Column
    private long durationMillis;

    @Expose
    @SerializedName("isRead")
    @Column
    private boolean isReaded;

    /**
     * Holds a ChatType ordinal. LitePal skips this field, so the value is not kept across a save
     * and reload.
     */
    @Column(ignore = true)
    private int chatType;               // ChatType

    @Column(ignore = true)
    private boolean isSending;

    @Column(ignore = true)
    private boolean isPlaying;

    @Column(ignore = true)
    private int voiceFrom;

    public VoiceChatItem() {
        init();
    }

    /**
     * The defaults describe an outgoing, already-read message sent from the app, with no measured
     * length (-1). sendHeader and sendName are not assigned here and keep their null default.
     */
    private void init() {
        DevId("");
        SendId("");
        SendHeader();
        SendName();
        SendTime("");
        Audio("");
        DurationMillis(-1);
        Readed(true);
        Sending(false);
        Playing(false);
        // OutGoing and App both have ordinal 1.
        ChatType(ChatType.OutGoing.ordinal());
        VoiceFrom(VoiceFrom.App.ordinal());
        Url("");
        UserId("");
    }

    public VoiceChatItem Audio(String audio) {
        this.audio = audio;
        return this;
    }

    public String Audio() {
        return audio;
    }

    public int ChatType() {
        return chatType;
    }

    public VoiceChatItem ChatType(int type) {
        chatType = type;
        return this;
    }

    public VoiceChatItem DevId(String devId) {
        this.devId = devId;
        return this;
    }

    public String DevId() {
        return devId;
    }

    public long DurationMillis() {
        return durationMillis;
    }

    public VoiceChatItem DurationMillis(long millis) {
        durationMillis = millis;
        return this;
    }

    public VoiceChatItem Playing(boolean playing) {
        isPlaying = playing;
        return this;
    }

    public boolean Playing() {
        return isPlaying;
    }

    public VoiceChatItem Readed(boolean readed) {
        isReaded = readed;
        return this;
    }

    public boolean Readed() {
        return isReaded;
    }

    public VoiceChatItem SendHeader(String header) {
        sendHeader = header;
        return this;
    }

    public String SendHeader() {
        return sendHeader;
    }

    public VoiceChatItem SendId(String id) {
        sendId = id;
        return this;
    }

    public String SendId() {
        return sendId;
    }

    public VoiceChatItem SendName(String name) {
        sendName = name;
        return this;
    }

    public String SendName() {
        return sendName;
    }

    public VoiceChatItem SendTime(String time) {
        sendTime = time;
        return this;
    }

    public String SendTime() {
        return sendTime;
    }

    public VoiceChatItem Sending(boolean sending) {
        isSending = sending;
        return this;
    }

    public boolean Sending() {
        return isSending;
    }

    public VoiceChatItem Url(String url) {
        this.url = url;
        return this;
    }

    public String Url() {
        return url;
    }

    public VoiceChatItem UserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String UserId() {
        return userId;
    }

    public int VoiceFrom() {
        return voiceFrom;
    }

    public VoiceChatItem VoiceFrom(int voiceFrom) {
        this.voiceFrom = voiceFrom;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }

        if (this == o) {
            return true;
        }

        // Compares full toString text, which includes isSending and isPlaying. An item switched to
        // playing therefore stops equaling an otherwise identical copy.
        return toString().equals(String.valueOf(o));
    }

    @Override
    public int hashCode() {
        // Hashes the same text equals compares, so the hash changes whenever any field changes,
        // including the playing and sending flags.
        return toString().hashCode();
    }

    /**
     * Derives direction and source first, then the audio file. sendTime is parsed with the pattern
     * yyyy-MM-dd HH:mm:ss to form the file name, so it must follow that layout.
     */
    public void initializeItem(Context context, DevType type) {
        String uri = "";

        // No userId means the device sent the message, so it is Incoming from Device. For example,
        // userId "" gives ChatType 0 and VoiceFrom 0.
        if (TextUtils.isEmpty(UserId())) {
            ChatType(ChatType.Incoming.ordinal());
            VoiceFrom(VoiceFrom.Device.ordinal());
        } else {
            // A userId equal to the session's ServiceId marks the user's own message, which is
            // OutGoing. Any other id is another app user's message, which is Incoming, and both
            // cases come from App.
            if (UserId().equals(SessionManager.getInstance(context).getUserConfig().ServiceId())) {
                ChatType(ChatType.OutGoing.ordinal());
                VoiceFrom(VoiceFrom.App.ordinal());
            } else {
                ChatType(ChatType.Incoming.ordinal());
                VoiceFrom(VoiceFrom.App.ordinal());
            }
        }

        // Only Lock and ChildWatch build a path. Any other DevType leaves uri empty.
        if (type == DevType.Lock) {
            uri = ChatVoiceUtils.getVoiceFilePath(context, RfCxt.DateUtil.formatFileName(RfCxt.DateUtil.parse("yyyy-MM-dd HH:mm:ss", sendTime)));
        } else if (type == DevType.ChildWatch) {
            uri = ChatVoiceUtils.getWatchVoiceFilePath(context, RfCxt.DateUtil.formatFileName(RfCxt.DateUtil.parse("yyyy-MM-dd HH:mm:ss", sendTime)));
        }

        // When no path was built, audio and durationMillis keep their previous values, which by
        // default are empty and -1.
        if (!TextUtils.isEmpty(uri)) {
            this.Audio(uri);
            this.DurationMillis(RfTools.getAudioDuration(uri));
        }
    }

    /**
     * Lists every field, and this text is the key for equals and hashCode.
     */
    @Override
    public String toString() {
        return "VoiceChatItem{" +
                "devId='" + devId + '\'' +
                ", sendId='" + sendId + '\'' +
                ", sendName='" + sendName + '\'' +
                ", sendHeader='" + sendHeader + '\'' +
                ", audio='" + audio + '\'' +
                ", sendTime='" + sendTime + '\'' +
                ", durationMillis=" + durationMillis +
                ", isReaded=" + isReaded +
                ", chatType=" + chatType +
                ", isSending=" + isSending +
                ", isPlaying=" + isPlaying +
                ", voiceFrom=" + voiceFrom +
                ", url='" + url + '\'' +
                ", userId='" + userId + '\'' +
                '}';
    }

}
