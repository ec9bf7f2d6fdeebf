/*
 * Declares an empty type with no fields or methods of its own.
 */
package cn.quatarex.gdog.Net.bean.watch;

public class AlertItem {
}
