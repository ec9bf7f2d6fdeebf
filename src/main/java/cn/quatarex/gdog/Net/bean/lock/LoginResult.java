/*
 * Carries the login reply fields, with getters and setters of the same name that return this. The
 * constructor sets every string to empty and factory to 0, so reading a string before it is filled
 * never yields null.
 */
package cn.quatarex.gdog.Net.bean.lock;

public class LoginResult {
    private String token;
    private String userId;
    private String memberName;
    private int sex;
    private int factory;

    public LoginResult() {
        init();
    }

    private void init() {
        token = "";
        userId = "";
        memberName = "";
        // sex starts at -1 rather than 0. Sex(int) accepts any int without a check.
        sex = -1;
        factory = 0;
    }

    public int Factory() {
        return factory;
    }

    public LoginResult Factory(int factory) {
        this.factory = factory;
        return this;
    }

    public LoginResult MemberName(String memberName) {
        this.memberName = memberName;
        return this;
    }

    public String MemberName() {
        return memberName;
    }

    public int Sex() {
        return sex;
    }

    public LoginResult Sex(int sex) {
        this.sex = sex;
        return this;
    }

    public LoginResult Token(String token) {
        this.token = token;
        return this;
    }

    public String Token() {
        return token;
    }

    public LoginResult UserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String UserId() {
        return userId;
    }
}
