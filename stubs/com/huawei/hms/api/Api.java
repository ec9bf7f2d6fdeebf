/*
 * Stand-in for Huawei Mobile Services push (not served by any registry; a device service that is
 * not rebuilt): the members this app calls. Connecting succeeds at once and the push token is a
 * made-up one, handed to the app's PushReceiver as a broadcast.
 */
package com.huawei.hms.api;

/**
 * A service a client can be built with.
 */
public class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
