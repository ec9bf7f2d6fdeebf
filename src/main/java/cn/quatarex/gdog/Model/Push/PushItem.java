/*
 * Empty marker interface; PushMessage implements it.
 */
package cn.quatarex.gdog.Model.Push;

public interface PushItem {
}
