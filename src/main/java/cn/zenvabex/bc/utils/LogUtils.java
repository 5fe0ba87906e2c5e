/*
 * Wraps android.util.Log with a global tag and a minimum level. The check compares Log's level
 * numbers, which rise from VERBOSE (2) to ASSERT (7).
 */
package cn.zenvabex.bc.utils;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log: messages below the console filter (an android.util.Log level) are dropped.
 */
public class LogUtils {

    private static final Config sConfig = new Config();

    /**
     * Does nothing; the config works without it.
     */
    public static void init(Context context) {
    }

    public static Config getConfig() {
        return sConfig;
    }

    public static void v(String msg) {
        // For example, with a filter of Log.INFO (4), v is dropped because 4 <= 2 is false, and i
        // is printed because 4 <= 4.
        if (sConfig.mFilter <= Log.VERBOSE) {
            Log.v(sConfig.mTag, msg);
        }
    }

    public static void i(String msg) {
        if (sConfig.mFilter <= Log.INFO) {
            Log.i(sConfig.mTag, msg);
        }
    }

    public static class Config {
        private String mTag = "BC";
        /**
         * The default of VERBOSE lets every message through.
         */
        private int mFilter = Log.VERBOSE;

        public Config setGlobalTag(String tag) {
            mTag = tag;
            return this;
        }

        public Config setConsoleFilter(int filter) {
            mFilter = filter;
            return this;
        }
    }
}
