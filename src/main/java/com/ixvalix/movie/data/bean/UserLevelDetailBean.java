/*
 * Wraps one GradeListBean.Grade as gradeDetail, returned as held and possibly null.
 */
package com.ixvalix.movie.data.bean;

/**
 * The user's level: the grade detail shown on level up.
 */
public class UserLevelDetailBean extends BaseInfo {

    private GradeListBean.Grade gradeDetail;

    public GradeListBean.Grade getGradeDetail() {
        return gradeDetail;
    }
}
