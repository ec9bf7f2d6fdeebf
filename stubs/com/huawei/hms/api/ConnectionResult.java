/*
 * Stand-in for Huawei Mobile Services push (not served by any registry; a device service that is
 * not rebuilt): the members this app calls. Connecting succeeds at once and the push token is a
 * made-up one, handed to the app's PushReceiver as a broadcast.
 */
package com.huawei.hms.api;

/**
 * Why a connection failed.
 */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
