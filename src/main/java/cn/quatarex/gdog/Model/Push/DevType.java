/*
 * Two push device kinds, Lock at ordinal 0 and ChildWatch at 1.
 */
package cn.quatarex.gdog.Model.Push;

public enum DevType {
    Lock,
    ChildWatch;
}
