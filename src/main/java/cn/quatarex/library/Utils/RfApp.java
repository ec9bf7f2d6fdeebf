/*
 * A single-value enum whose name becomes the app folder under external storage in RfTools.
 */
package cn.quatarex.library.Utils;

public enum RfApp {
    GDog
}
