/*
 * Empty class with no members and no base type.
 */
package cn.quatarex.gdog.Model.Push;

public class MiPushReceiver {
}
