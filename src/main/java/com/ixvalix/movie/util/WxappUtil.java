/*
 * Parses the params JSON into a WxappParam and chooses the work type from the given type and a
 * stored "no ask" preference. rememberChoice writes that preference, which changes how later type
 * 1 calls resolve.
 */
package com.ixvalix.movie.util;

import android.content.Context;

import com.ixvalix.movie.data.bean.BaseInfo;
import com.ixvalix.movie.data.bean.WxappParam;

/**
 * Decides how a tap wakes a WeChat mini-program: type 1 asks first (unless the user ticked not to
 * be asked again), type 2 opens it directly, anything else takes the default route.
 */
public class WxappUtil {

    private static final String PREFS = "wxapp";
    private static final String KEY_NO_ASK = "no_ask";

    /** Returns null for the default route, else {Integer workType, WxappParam}. */
    public static Object[] resolve(Context context, int type, String params) {
        // A null params string skips parsing, and the result is treated as a failed parse.
        WxappParam param = params == null ? null : BaseInfo.fromJson(params, WxappParam.class);
        // Params that fail to parse, a missing oriid, or a type other than 1 or 2 all fall back to
        // the default route.
        if (param == null || param.getOriid() == null || (type != 1 && type != 2)) {
            return null;
        }
        // Type 1 becomes type 2 once the user has ticked the box, so there is no dialog.
        if (type == 1 && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_NO_ASK, false)) {
            type = 2;
        }
        // Element 0 is the boxed work type, 1 or 2, and element 1 is the parsed param.
        return new Object[]{type, param};
    }

    /** Keeps the "don't ask again" tick of the dialog. */
    public static void rememberChoice(Context context, boolean checked) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_NO_ASK, checked).apply();
    }
}
