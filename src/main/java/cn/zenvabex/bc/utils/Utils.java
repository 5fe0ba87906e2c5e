/*
 * Looks up Android resources by name, converts between dp and px, formats second counts as clock
 * text, parses numbers with a fallback, and reads and writes int and long values in one private
 * preferences file. It also checks whether a media URL has a local copy through MediaManager, and
 * wraps that copy in a small HTML page for a web view. Every method is static and works on its
 * own. The only shared state is the preferences file name and one date formatter.
 */
package cn.zenvabex.bc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import cn.zenvabex.bc.manager.MediaManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {
    /**
     * 获取布局文件的ID
     *
     * @param context
     * @param name
     * @return
     */
    public static int getLayoutId(Context context, String name) {
        // getIdentifier searches the package of the given context and returns 0 when no resource
        // has this name and type. Callers get 0 back, not an exception, so they must check the
        // value before using it.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     *  获取字符串的ID
     *
     * @param context
     * @param name
     * @return
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * 获取图片的ID
     *
     * @param context
     * @param name
     * @return
     */
    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * 获取样式的ID
     *
     * @param context
     * @param name
     * @return
     */
    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    /**
     * 获取ID
     *
     * @param context
     * @param name
     * @return
     */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * 获取颜色的ID
     *
     * @param context
     * @param name
     * @return
     */
    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    /**
     * 获取数组的ID
     *
     * @param context
     * @param name
     * @return
     */
    public static int getArrayId(Context context, String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }

    /**
     * Works like the other lookups but for the "anim" resource type, and also returns 0 for an
     * unknown name.
     */
    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    /**
     * dp转px
     *
     * @param dp Dimension Pixel的缩写
     * @return dp 转成对应的px值，int类型
     */
    public static int dip2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive input. At
        // density 1.5, 15dp gives 22.5 + 0.5 = 23.0, so the result is 23.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * px转dp
     * @param px Pixel的缩写
     * @return px 转成对应的dp值，int类型
     */
    public static int px2dip(Context context,float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // This is the inverse of dip2px with the same rounding. At density 1.5, 23px gives 15.33 +
        // 0.5 = 15.83, which is cast to 15.
        return (int) (px / scale + 0.5f);
    }

    /**
     * 将秒数转化为时间格式 mm:ss 或 HH:mm:ss
     */
    public static String secToTime(long time){
        // The long is narrowed to int before any of the arithmetic below.
        int seconds = new Long(time).intValue();
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Zero and negative counts both give "00:00".
        if (seconds <= 0) {
            return "00:00";
        } else {
            minute = seconds / 60;
            // Under one hour, both fields are padded to two digits. For example, 125 seconds gives
            // minute 2 and second 5, which is "02:05".
            if (minute < 60) {
                second = seconds % 60;
                timeStr = unitFormat(minute,false) + ":" + unitFormat(second, false);
            } else {
                // Hours are not padded, because unitFormat is called with the flag set. For
                // example, 3725 seconds gives minute 62, then hour 1, minute 2 and second 3725 -
                // 3600 - 120 = 5, which is "1:02:05".
                hour = minute / 60;
                // Any count of 100 hours or more (360000 seconds and up) returns the fixed text
                // "99:59:59".
                if (hour > 99) {
                    return "99:59:59";
                }
                minute = minute % 60;
                second = seconds - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour, true) + ":" + unitFormat(minute, false) + ":" + unitFormat(second, false);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 with a leading zero unless flag is true. Values of 10 and up, and negatives,
     * come back as plain decimals. So (7, false) gives "07", (7, true) gives "7", and -3 gives
     * "-3".
     */
    public static String unitFormat(int i, boolean flag) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            if (flag)
                retStr = "" + i;
            else
                retStr = "0" + i;
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    /**
     * One shared formatter with a year-month-day pattern, used only by formatCurrrentDate.
     */
    private static final SimpleDateFormat YEARMONTHDAY = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Formats the current local time with the day-only pattern, so the time of day is dropped.
     */
    private static String formatCurrrentDate() {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        return YEARMONTHDAY.format(date);
    }

    /**
     * Every preference helper below opens the private file with this name. Int and long values
     * therefore share one key space.
     */
    private static final String PREFERENCE_NAME = "bc";

    /**
     * Returns defaultValue when the key is absent. SharedPreferences throws ClassCastException if
     * the key holds a long, so a key must be read with the same type it was written with.
     */
    public static int getSharedPreferences(String key, Context context, int defaultValue) {
        SharedPreferences setting = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return setting.getInt(key, defaultValue);
    }

    public static boolean setSharedPreferences(String key, int value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // commit writes synchronously and returns whether the change reached storage; that result
        // is what the caller receives.
        return editor.commit();
    }

    public static long getSharedPreferences(String key, Context context, long defaultValue) {
        SharedPreferences setting = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return setting.getLong(key, defaultValue);
    }

    public static boolean setSharedPreferences(String key, long value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * Performs the same write as the long setSharedPreferences. getCacheEndTime reads it back with
     * 0 as the default.
     */
    public static boolean setCacheEndTime(String key, long value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getCacheEndTime(String key, Context context) {
        // Returns 0 for a key that was never written.
        SharedPreferences setting = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_APPEND);
        return setting.getLong(key, 0);
    }

    /**
     * Falls back to -1 for null, empty or non-numeric input.
     */
    public static int getInteger(String s) {
        return getInteger(s, -1);
    }

    public static int getInteger(String s, int defaultValue) {
        // Null or empty text skips parsing. Otherwise a NumberFormatException keeps the default,
        // so "12" gives 12, while "1.5" and "abc" both give defaultValue.
        if (!StringUtils.getInstance().isNullOrEmpty(s)) {
            try {
                defaultValue = Integer.valueOf(s);
            } catch (NumberFormatException ex) {
            }
        }
        return defaultValue;
    }

    public static double getDouble(String s) {
        return getDouble(s, -1);
    }

    public static double getDouble(String s, double defaultValue) {
        // Double.parseDouble ignores surrounding whitespace, so " 1.5 " gives 1.5, while "abc"
        // keeps defaultValue.
        if (!StringUtils.getInstance().isNullOrEmpty(s)) {
            try {
                defaultValue = Double.parseDouble(s);
            } catch (NumberFormatException ex) {
            }
        }
        return defaultValue;
    }

    /**
     * Asks MediaManager to map the URL to a local path. Returns true only when that path is
     * non-empty and a file exists there; the file's contents are not read.
     */
    public static boolean isLoadedGif(String url) {
        MediaManager manager = new MediaManager();
        manager.setMediaPath(url);
        String localPath = manager.getLocalPath();
        if (!StringUtils.getInstance().isNullOrEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param isRate640x320 为true时图片高度也铺满
     * @return 本地文件存在时返回展示该图片的html，否则返回空字符串
     */
    public static String getGifHtml(Context context, String url, boolean isRate640x320) {
        // Starts as the empty string, so every early exit returns "": an empty URL, no local path,
        // or no file at that path.
        String html = "";
        if (StringUtils.getInstance().isNullOrEmpty(url)) {
            return html;
        }
        MediaManager manager = new MediaManager();
        manager.setMediaPath(url);
        String localPath = manager.getLocalPath();
        if (!StringUtils.getInstance().isNullOrEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists()) {
                // With the flag set, the image gets both width and height of 100%, so it fills the
                // page in both directions. Otherwise only the width is fixed and the height
                // follows the image.
                if (isRate640x320) {
                    // htmlEncode escapes quotes, angle brackets and ampersands in the path, so a
                    // path containing them cannot end the src attribute early.
                    html = "<head> <meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><body style=\"max-width:100%;max-height:100%;margin:0 auto\"><img src=\"file://"
                            + TextUtils.htmlEncode(localPath)
                            + "\"width=100% height=100%/></body></head>\n";
                } else {
                    html = "<head> <meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><body style=\"max-width:100%;max-height:100%;margin:0 auto\"><img src=\"file://"
                            + TextUtils.htmlEncode(localPath) + "\"width=100%/></body></head>\n";
                }
            }
        }

        return html;
    }

    public static boolean isExistSDCard() {
        String sdStatus = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as present; a read-only mount or any other state returns
        // false.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }
}
