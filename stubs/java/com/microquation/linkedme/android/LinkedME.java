// Stand-in for the LinkedME deep-link SDK: no deep links arrive here, so there is no instance.
package com.microquation.linkedme.android;

public class LinkedME {

    private static LinkedME instance;

    /** The SDK's instance, or null while the SDK is not set up (always, here). */
    public static LinkedME getInstance() {
        return instance;
    }

    public void setImmediate(boolean immediate) {
    }
}
