/*
 * Reaches a page in two steps, getCourse then getList. Each ListBean holds one course's fields
 * with getters only, so the values come in through the fields by name.
 */
package com.syviria.oldapp.dreambook.model.gson;

import java.util.List;

/**
 * The answer of a course search: one page of courses.
 */
public class GsSearchClass {

    /**
     * Null until filled, as is list below; check both before reading a page.
     */
    private CourseBean course;

    public CourseBean getCourse() {
        return course;
    }

    public static class CourseBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Each of its 13 fields has a getter. Unlike GsSearchAll.CourseBean, it has no id, name,
         * cover or classHour field and only the default constructor.
         */
        public static class ListBean {
            private int courseId;
            private String courseName;
            private String courseImageUrl;
            /**
             * coinNum, isBuy and the counts use the same names as in GsSearchAll.CourseBean.
             */
            private int coinNum;
            private int isBuy;
            private int bookNum;
            private int gradeId;
            private int isSubscribed;
            private int partNum;
            private int personNum;
            private int subjectId;
            private int unitNum;
            private int versionId;

            public int getCourseId() {
                return courseId;
            }

            public String getCourseName() {
                return courseName;
            }

            public String getCourseImageUrl() {
                return courseImageUrl;
            }

            public int getCoinNum() {
                return coinNum;
            }

            public int getIsBuy() {
                return isBuy;
            }

            public int getBookNum() {
                return bookNum;
            }

            public int getGradeId() {
                return gradeId;
            }

            public int getIsSubscribed() {
                return isSubscribed;
            }

            public int getPartNum() {
                return partNum;
            }

            public int getPersonNum() {
                return personNum;
            }

            public int getSubjectId() {
                return subjectId;
            }

            public int getUnitNum() {
                return unitNum;
            }

            public int getVersionId() {
                return versionId;
            }
        }
    }
}
