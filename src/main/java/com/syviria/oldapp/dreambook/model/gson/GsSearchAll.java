/*
 * Groups three parts of one search answer, each reached by a getter with no setter, so the values
 * come in through the fields themselves, by name; renaming a field changes which key fills it.
 * book wraps a content list, while course and zone are lists. The book and zone entries declare no
 * fields here.
 */
package com.syviria.oldapp.dreambook.model.gson;

import java.util.List;

/**
 * The answer of a search of everything: a page of books (with the zones recommended when none
 * matches), the matching courses and the matching zones.
 */
public class GsSearchAll {

    /**
     * These fields have no initializer, so book, course and zone stay null until filled. Check
     * them before use, unlike GsRank, whose list starts empty.
     */
    private BookBeanX book;
    private List<CourseBean> course;
    private List<ZoneBean> zone;

    public BookBeanX getBook() {
        return book;
    }

    public List<CourseBean> getCourse() {
        return course;
    }

    public List<ZoneBean> getZone() {
        return zone;
    }

    /**
     * Only wraps the page's content list, which is null until filled.
     */
    public static class BookBeanX {
        private List<ContentBean> content;

        public List<ContentBean> getContent() {
            return content;
        }

        /** a book of the page; the screens read its fields from the raw answer */
        public static class ContentBean {
        }
    }

    /** a zone; the screens read its fields from the raw answer */
    public static class ZoneBean {
    }

    /**
     * The constructor sets all 17 fields, but getters exist only for the coin price, the bought
     * flag, the book, part, unit and person counts, and the course id, image and name.
     */
    public static class CourseBean {
        private int id;
        private String name;
        private String cover;
        private int coinNum;
        private int isBuy;
        private int bookNum;
        private int gradeId;
        private int courseId;
        private String courseImageUrl;
        private int isSubscribed;
        private String courseName;
        private int partNum;
        private int personNum;
        private int subjectId;
        private int unitNum;
        private int classHour;
        private int versionId;

        /**
         * Takes every field in declaration order with no checks. id, name and cover are separate
         * from courseId, courseName and courseImageUrl, and only the latter three can be read
         * back.
         */
        public CourseBean(int id, String name, String cover, int coinNum, int isBuy, int bookNum, int gradeId,
                          int courseId, String courseImageUrl, int isSubscribed, String courseName, int partNum,
                          int personNum, int subjectId, int unitNum, int classHour, int versionId) {
            this.id = id;
            this.name = name;
            this.cover = cover;
            this.coinNum = coinNum;
            this.isBuy = isBuy;
            this.bookNum = bookNum;
            this.gradeId = gradeId;
            this.courseId = courseId;
            this.courseImageUrl = courseImageUrl;
            this.isSubscribed = isSubscribed;
            this.courseName = courseName;
            this.partNum = partNum;
            this.personNum = personNum;
            this.subjectId = subjectId;
            this.unitNum = unitNum;
            this.classHour = classHour;
            this.versionId = versionId;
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

        public int getCourseId() {
            return courseId;
        }

        public String getCourseImageUrl() {
            return courseImageUrl;
        }

        public String getCourseName() {
            return courseName;
        }

        public int getPartNum() {
            return partNum;
        }

        public int getPersonNum() {
            return personNum;
        }

        public int getUnitNum() {
            return unitNum;
        }
    }
}
