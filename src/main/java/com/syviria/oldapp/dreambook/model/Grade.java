package com.syviria.oldapp.dreambook.model;

/**
 * One row of a choice list (a school grade, an age or a gender): its id and its name. Two rows
 * are equal when their names are.
 */
public class Grade {

    private int mGradeID;
    private String mGradeName;

    public Grade() {
    }

    public Grade(int gradeID, String gradeName) {
        mGradeID = gradeID;
        mGradeName = gradeName;
    }

    public int getGradeID() {
        return mGradeID;
    }

    public void setGradeID(int gradeID) {
        mGradeID = gradeID;
    }

    public String getGradeName() {
        return mGradeName;
    }

    public void setGradeName(String gradeName) {
        mGradeName = gradeName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Grade && (mGradeName == null ? ((Grade) o).mGradeName == null
                : mGradeName.equals(((Grade) o).mGradeName));
    }

    @Override
    public int hashCode() {
        return mGradeName == null ? 0 : mGradeName.hashCode();
    }
}
