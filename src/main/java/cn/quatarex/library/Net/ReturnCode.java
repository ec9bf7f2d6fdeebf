/*
 * Maps server result code strings to enum constants. key returns the four-digit string, and
 * ordinalOf looks a constant up by that string.
 */
package cn.quatarex.library.Net;

public enum ReturnCode {
    /**
     * 验证码错误
     */
    CHECKCODE_ERROR("0001"),
    /**
     * 用户已经存在
     */
    USER_EXIST("0002"),
    /**
     * 密码错误
     */
    USER_PWD_ERROR("0003"),
    /**
     * 要求输入验证码
     */
    NEED_CHECKCODE("0004"),
    /**
     * 旧密码验证错误
     */
    OLD_PWD_ERROR("0005"),
    /**
     * 设新密码与原密码一样
     */
    PWD_EQUAL("0006"),
    /**
     * 锁ID错误
     */
    LOCKID_ERROR("0007"),
    /**
     * 手机未注册
     */
    PHONE_UNREGISTER("0008"),
    /**
     * 手机是非超级管理员
     */
    PHONE_NO_ADMIN("0009"),
    /**
     * 锁ID已经存在
     */
    LOCKID_EXIST("0014"),
    /**
     * 锁下已有超级用户
     */
    LOCK_EXIST_MEMBER("0015"),
    /**
     * 用户已经存在（在同锁下）
     */
    MEMBER_EXIST_EXIST("0016"),
    /**
     * 指纹个数已满
     */
    FINGER_FULL("0017"),
    /**
     * 监控设备IMEI错误
     */
    IMEI_ERROR("0018"),
    /**
     * 正常
     */
    SUCCESS("0000"),
    /**
     * These codes have no descriptions here. UNKNOWN_ERROR is also the fallback ordinalOf returns
     * for an unmatched string.
     */
    TOKEN_TIMEOUT("1999"),
    DEVICE_TIMEOUT("2999"),
    DEVICE_BUSY("3999"),
    UNKNOWN_ERROR("9999");

    private String m_code;

    ReturnCode(String code) {
        m_code = code;
    }

    public String key() {
        return m_code;
    }

    /**
     * Linear scan over values(). An unmatched or null value returns UNKNOWN_ERROR rather than
     * throwing; for example "0000" gives SUCCESS and "1234" gives UNKNOWN_ERROR.
     */
    public static ReturnCode ordinalOf(String value) {
        for (ReturnCode code : values()) {
            if (code.key().equals(value))
                return code;
        }
        return UNKNOWN_ERROR;
    }
}
