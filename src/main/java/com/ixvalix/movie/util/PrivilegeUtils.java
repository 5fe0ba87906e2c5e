/*
 * Checks privilege codes in a list of strings and shows or hides a user's level badge. A null list
 * counts as having no privilege and as empty. The badge is hidden unless the user has a grade
 * above zero. Otherwise it shows one drawable whose image level and content description follow
 * that grade.
 */
package com.ixvalix.movie.util;

import android.view.View;
import android.widget.ImageView;

import com.ixvalix.movie.R;
import com.ixvalix.movie.data.bean.UserInfo;

import java.util.List;

/**
 * Reads a user's privilege codes and shows a user's level.
 */
public class PrivilegeUtils {

    /** The code of the privilege to apply for the judge group. */
    public static final String APPLY_JUDGE = "applyJudge";

    public static boolean canApplyJudge(List<String> privileges) {
        // A null list means no privilege, so this returns false.
        return privileges != null && privileges.contains(APPLY_JUDGE);
    }

    public static void showLevel(UserInfo userInfo, ImageView levelIcon) {
        // Same as showLevelIcon.
        showLevelIcon(userInfo, levelIcon);
    }

    /** The code of the privilege to post topics in circles (level 4 and above). */
    public static final String PUBLISH_TOPIC = "publishTopic";

    public static boolean canPublishTopic(List<String> privileges) {
        return privileges != null && privileges.contains(PUBLISH_TOPIC);
    }

    public static boolean isEmpty(List<String> privileges) {
        // Null and an empty list are both treated as empty.
        return privileges == null || privileges.isEmpty();
    }

    /** Shows the level badge of a user who has a level; the badge's image level is the grade. */
    public static void showLevelIcon(UserInfo userInfo, ImageView levelIcon) {
        // Hidden with no user, no grade object, or a grade of 0 or less.
        if (userInfo == null || userInfo.getGrade() == null || userInfo.getGrade().getGrade() <= 0) {
            levelIcon.setVisibility(View.GONE);
            return;
        }
        levelIcon.setVisibility(View.VISIBLE);
        levelIcon.setImageResource(R.drawable.ic_user_level);
        levelIcon.setImageLevel(userInfo.getGrade().getGrade());
        // Grade 3 gives the description "Lv3".
        levelIcon.setContentDescription("Lv" + userInfo.getGrade().getGrade());
    }
}
