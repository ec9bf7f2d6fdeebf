/*
 * Hands RfTools.getDirPathByStorage the chosen storage with SubType.None and discards the path it
 * returns.
 */
package cn.quatarex.library.Utils;

import android.content.Context;

/**
 * Makes the root folder of the storage the app chose at start.
 */
public final class StorageHelper {

    private StorageHelper() {
    }

    public static void init(RfTools.StorageType type, Context context, RfApp application) {
        RfTools.getDirPathByStorage(type, context, application, RfTools.SubType.None);
    }
}
