// Stand-in for the MSA OAID SDK (com.bun.miitmdid): the device is reported as unsupported.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {

    /** Answers the listener at once: no OAID supplier on this device. */
    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return 0;
    }
}
