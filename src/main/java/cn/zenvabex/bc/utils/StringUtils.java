/*
 * Shared string helper reached through a single eagerly created instance.
 */
package cn.zenvabex.bc.utils;

public class StringUtils {

    private static final StringUtils sInstance = new StringUtils();

    public static StringUtils getInstance() {
        return sInstance;
    }

    public boolean isNullOrEmpty(String s) {
        // Whitespace counts as content, so " " is not empty.
        return s == null || s.length() == 0;
    }
}
