/*
 * Tags that tell bus listeners what a message means. TYPE_NONE is the fallback DefaultBusMessage
 * uses when no type is given or the type is null.
 */
package cn.quatarex.library.BusMessage;

public enum RfBusMessageType {
    TYPE_NONE,
    VOICE_BACK_GROUND_ON_CLICK,      //首页背景点击事件
    ACTION_SCREEN,
    GESTURE_LOCK_STATUS,
    ADD_MEMBER,
    MESSAGE_PUSH,
    REFRESH_MESSAGE,//刷新消息列表
    VOICE_MESSAGE,//首页语音提示消息
    LOCK_PERMISSION,
    WATCH_LIST_CLICK,
    WATCH_VOICE_MESSAGE,//手表语音消息推送
}
