package com.ixvalix.push;

/**
 * The device's push token and the "bind it once an account exists" flag.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private int platform;
    private String token;
    private boolean pendingBind;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasPendingBind() {
        return pendingBind;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized int getPlatform() {
        return platform;
    }

    public synchronized void clearPendingBind() {
        pendingBind = false;
    }
}
