/*
 * Toasts the operation's intro followed by its points; an empty intro with a rule value of 5 shows
 * "经验 +5". A null info or a rule value of zero or less shows nothing.
 */
package com.ixvalix.movie.ui2;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvalix.movie.data.bean.UserOperateInfo;

/**
 * Tells the user the points an operation earned.
 */
public class OperateHelper {

    public static void handleOperate(Activity activity, UserOperateInfo operateInfo) {
        if (operateInfo == null || operateInfo.getRuleValue() <= 0) {
            return;
        }
        String text = TextUtils.isEmpty(operateInfo.getOperateIntro()) ? "经验" : operateInfo.getOperateIntro();
        Toast.makeText(activity.getApplicationContext(), text + " +" + operateInfo.getRuleValue(),
                Toast.LENGTH_SHORT).show();
    }
}
