/*
 * Holds the user's grade, the points earned (ruleValue), a rule type and an intro text. ruleValue,
 * ruleType and operateIntro have setters, so an instance can be filled locally, while ruleType has
 * no getter here.
 */
package com.ixvalix.movie.data.bean;

/**
 * Points feedback of an operation: the user's grade and the points it earned.
 */
public class UserOperateInfo extends BaseInfo {

    private int grade;
    private int ruleValue;
    private int ruleType;
    private String operateIntro;

    public int getGrade() {
        return grade;
    }

    public int getRuleValue() {
        return ruleValue;
    }

    public void setRuleValue(int ruleValue) {
        this.ruleValue = ruleValue;
    }

    public void setRuleType(int ruleType) {
        this.ruleType = ruleType;
    }

    public String getOperateIntro() {
        return operateIntro;
    }

    public void setOperateIntro(String operateIntro) {
        this.operateIntro = operateIntro;
    }
}
