/*
 * The grade table as Gson fills it; each Grade pairs a grade number and name with the points that
 * grade needs.
 */
package com.ixvalix.movie.data.bean;

import java.util.List;

/**
 * The user grades and the points each needs.
 */
public class GradeListBean extends BaseInfo {

    private List<Grade> grades;

    public static class Grade extends BaseInfo {
        private int grade;
        private String name;
        private int points;

        public int getGrade() {
            return grade;
        }

        public String getName() {
            return name;
        }
    }
}
