/*
 * Push event kinds whose ordinals match the wType number in push payloads, so 3 is Voice_Message;
 * fromOrdinal returns General outside 0 to 7.
 */
package cn.quatarex.gdog.Model.Push;

public enum PushType {
    Open_Door,
    Close_Door,
    Force_Door,
    Voice_Message,
    Exception_Photo,
    Low_Power,
    Admin,
    General;

    public static PushType fromOrdinal(int ordinal) {
        PushType result = General;
        for (PushType pushType : values()) {
            if (pushType.ordinal() == ordinal) {
                result = pushType;
                break;
            }
        }

        return result;
    }
}
