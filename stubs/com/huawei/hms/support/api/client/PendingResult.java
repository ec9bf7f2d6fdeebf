/*
 * Stand-in for Huawei Mobile Services push (not served by any registry; a device service that is
 * not rebuilt): the members this app calls. Connecting succeeds at once and the push token is a
 * made-up one, handed to the app's PushReceiver as a broadcast.
 */
package com.huawei.hms.support.api.client;

/**
 * A result that comes later, to the callback set on it.
 */
public interface PendingResult<R> {
    void setResultCallback(ResultCallback<R> callback);
}
