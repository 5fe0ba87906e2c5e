/*
 * Holds a user's profile: ids, nickname, portrait, authentication type and text, signature, judge
 * membership, grade, gender and privilege codes, plus nested UserStatData counts and a
 * UserPersonalData relation. Only hasMobile and personalizedData can be changed once set; every
 * other field is read-only through getters.
 */
package com.ixvalix.movie.data.bean;

import java.util.List;

/**
 * A user's profile.
 */
public class UserInfo extends BaseInfo {

    private int userId;
    private String nickName;
    private String portraitUrl;
    private boolean hasMobile;
    /**
     * A string id kept apart from the numeric userId; neither is derived from the other here.
     */
    private String imUserId;
    /** 1 or 2 for an authenticated (big V) user, else 0. */
    private int authenticatedType;
    private String authenticationInfo;
    private String personalitySignature;
    private boolean judgeMember;
    private GradeListBean.Grade grade;
    /**
     * A raw integer; no meaning of its values is defined here.
     */
    private int gender;
    /** The privilege codes the user holds. */
    private List<String> privileges;
    private UserStatData statData;
    private UserPersonalData personalizedData;

    public int getGender() {
        return gender;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public boolean hasMobile() {
        return hasMobile;
    }

    public void setHasMobile(boolean hasMobile) {
        this.hasMobile = hasMobile;
    }

    public String getImUserId() {
        return imUserId;
    }

    public int getAuthenticatedType() {
        return authenticatedType;
    }

    public String getAuthenticationInfo() {
        return authenticationInfo;
    }

    public String getPersonalitySignature() {
        return personalitySignature;
    }

    public boolean isJudgeMember() {
        return judgeMember;
    }

    public GradeListBean.Grade getGrade() {
        return grade;
    }

    public List<String> getPrivileges() {
        return privileges;
    }

    public UserStatData getStatData() {
        return statData;
    }

    /** The viewer's relation to this user. */
    public UserPersonalData getPersonalizedData() {
        return personalizedData;
    }

    /**
     * Replaces the whole relation object; to change only the follow state, call setFollowState on
     * the object already held.
     */
    public void setPersonalizedData(UserPersonalData personalizedData) {
        this.personalizedData = personalizedData;
    }
}
