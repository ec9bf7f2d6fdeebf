/*
 * Device kinds whose ordinals are the device-type numbers in push payloads and stored messages;
 * fromOrdinal returns Undefined for any number outside 0 to 12.
 */
package cn.quatarex.gdog.Model.Device;

public enum DevType{
    Undefined,
    Lock,
    Bag,
    ChildrenWatch,
    OldWatch,
    Camera,
    SafeDepositBox,
    Collar,
    Cabinet,
    Dog,
    PortableSource,
    Tachograph,
    CarBodyGuard;

    public static DevType fromOrdinal(int ordinal) {
        DevType result = Undefined;
        for (DevType devType : values()) {
            if (devType.ordinal() == ordinal) {
                result = devType;
                break;
            }
        }

        return result;
    }
}
