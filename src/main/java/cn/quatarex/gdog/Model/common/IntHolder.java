/*
 * Holds one int fixed at construction; getValue returns it, with no setter.
 */
package cn.quatarex.gdog.Model.common;

public class IntHolder {
    private int value;

    private IntHolder() {
    }

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
