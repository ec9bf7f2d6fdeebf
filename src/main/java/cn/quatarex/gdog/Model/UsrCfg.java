/*
 * User configuration record stored through LitePal. Each field has a pair of same-named methods:
 * the one-argument form sets the field and returns this, the no-argument form reads it. The
 * constructor gives every field except time an empty string or false, so the columns marked
 * nullable=false have values. save stamps time with the current formatted date before persisting.
 * Push messages are found by querying PushMsg rows whose usrcfg_id equals this user id. Equality
 * compares the text from toJson.
 */
package cn.quatarex.gdog.Model;

import cn.quatarex.gdog.Model.Push.PushMsg;
import cn.quatarex.library.RfCxt;

import java.util.Date;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class UsrCfg extends DataSupport {
    public UsrCfg() {
        init();
    }

    public UsrCfg AutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
        return this;
    }

    public boolean AutoLogin() {
        return this.isAutoLogin;
    }

    public UsrCfg DefaultLock(String DefaultLock) {
        this.defaultLock = DefaultLock;
        return this;
    }

    public String DefaultLock() {
        return this.defaultLock;
    }

    public UsrCfg DefaultWatch(String defaultWatch) {
        this.defaultWatch = defaultWatch;
        return this;
    }

    public String DefaultWatch() {
        return this.defaultWatch;
    }

    public UsrCfg HeaderIcon(String HeaderIcon) {
        this.headerIcon = HeaderIcon;
        return this;
    }

    public String HeaderIcon() {
        // The getter itself fills a null header icon with an empty string, so it never returns
        // null.
        if (this.headerIcon == null) this.headerIcon = "";
        return this.headerIcon;
    }

    public UsrCfg NickName(String NickName) {
        this.nickName = NickName;
        return this;
    }

    public String NickName() {
        return this.nickName;
    }

    public UsrCfg PassW(String PassW) {
        this.passW = PassW;
        return this;
    }

    public String PassW() {
        return this.passW;
    }

    public UsrCfg PatternLock(boolean PatternLock) {
        this.patternLock = PatternLock;
        return this;
    }

    public boolean PatternLock() {
        return this.patternLock;
    }

    public UsrCfg PatternPin(String PatternPin) {
        this.patternPin = PatternPin;
        return this;
    }

    public String PatternPin() {
        return this.patternPin;
    }

    public List<PushMsg> PushMessages() {
        // Runs a database query on each call, with the user id bound to the placeholder; nothing
        // is cached.
        return DataSupport.where("usrcfg_id = ? ", UsrId()).find(PushMsg.class);
    }

    public UsrCfg RememberPwd(boolean RememberPwd) {
        this.isRememberPwd = RememberPwd;
        return this;
    }

    public boolean RememberPwd() {
        return this.isRememberPwd;
    }

    public UsrCfg ServiceId(String ServiceId) {
        this.serviceId = ServiceId;
        return this;
    }

    public String ServiceId() {
        return this.serviceId;
    }

    public UsrCfg ShouldTutorial(boolean ShouldTutorial) {
        this.shouldTutorial = ShouldTutorial;
        return this;
    }

    public boolean ShouldTutorial() {
        return this.shouldTutorial;
    }

    public UsrCfg Time(String Time) {
        this.time = Time;
        return this;
    }

    public String Time() {
        // The first read of an unset time stores and returns the current formatted date.
        if (this.time == null) this.time = RfCxt.dateFormat.format(new Date());
        return this.time;
    }

    public UsrCfg UsrId(String UsrId) {
        this.usrId = UsrId;
        return this;
    }

    public String UsrId() {
        return this.usrId;
    }

    @Override
    public boolean equals(Object obj) {
        // Same instance is equal. Any other non-null object is equal when its String.valueOf text
        // matches this object's toJson text.
        if (obj != null) {
            if (this == obj) return true;
            else return toString().equals(String.valueOf(obj));
        } else return false;
    }

    public UsrCfg jPushId(String jPushId) {
        this.jPushId = jPushId;
        return this;
    }

    public String jPushId() {
        return this.jPushId;
    }

    /**
     * Synchronized on this instance; time is refreshed on every save, not only the first.
     */
    @Override
    public synchronized boolean save() {
        Time(RfCxt.dateFormat.format(new Date()));
        return super.save();
    }

    @Override
    public String toString() {
        // equals depends on this text.
        return toJson().toString();
    }

    private void init() {
        UsrId("");
        ServiceId("");
        PassW("");
        NickName("");
        PatternLock(false);
        PatternPin("");
        DefaultLock("");
        // Calls the getter for its side effect of setting an empty header icon.
        HeaderIcon();
        AutoLogin(false);
        RememberPwd(false);
        ShouldTutorial(false);
        jPushId("");
        DefaultWatch("");
    }

    @Column
    private String serviceId;
    /**
     * usrId is unique and non-null in the table; each new config starts with an empty id until one
     * is set.
     */
    @Column(unique = true, nullable = false)
    private String usrId;
    @Column(nullable = false)
    private String passW;
    @Column(nullable = false)
    private String nickName;
    @Column(nullable = false)
    private String headerIcon;
    @Column(nullable = false)
    private String time;
    @Column(nullable = false)
    private boolean isRememberPwd;
    @Column(nullable = false)
    private boolean isAutoLogin;
    @Column(nullable = false)
    private boolean patternLock;
    @Column(nullable = false)
    private String patternPin;
    @Column
    private String defaultLock;
    @Column
    private String jPushId;
    @Column(nullable = false)
    private boolean shouldTutorial;
    @Column
    private String defaultWatch;
}
