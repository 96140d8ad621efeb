/*
 * Holds one card-book chapter's data: its id and parent id, name, lock score, test-paper count,
 * locked flag and page indexes. Callers fill every field through setters and read it through
 * getters. No value is checked or derived here.
 */
package com.syviria.oldapp.dreambook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A chapter of a card book: its pages and its test.
 */
public class CardCourse {
    private String mChapterID;
    private String mParentChapterID;
    private String mCardName;
    private int mLockScore;
    private int mTestPaperCount;
    private boolean mLocked;
    /**
     * Starts as an empty list, not null, so a chapter with no pages set can still be iterated.
     */
    private List<Integer> mPageIndexs = new ArrayList<Integer>();

    public String getChapterID() {
        return mChapterID;
    }

    public void setChapterID(String chapterID) {
        mChapterID = chapterID;
    }

    public String getParentChapterID() {
        return mParentChapterID;
    }

    public void setParentChapterID(String parentChapterID) {
        mParentChapterID = parentChapterID;
    }

    public String getCardName() {
        return mCardName;
    }

    public void setCardName(String cardName) {
        mCardName = cardName;
    }

    public int getLockScore() {
        return mLockScore;
    }

    public void setLockScore(int lockScore) {
        mLockScore = lockScore;
    }

    public int getTestPaperCount() {
        return mTestPaperCount;
    }

    public void setTestPaperCount(int testPaperCount) {
        mTestPaperCount = testPaperCount;
    }

    /**
     * Returns the flag as setLocked left it, false for a new chapter.
     */
    public boolean islocked() {
        return mLocked;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    /**
     * Returns the live list, so adding to it changes this chapter directly.
     */
    public List<Integer> getPageIndexs() {
        return mPageIndexs;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show here.
     */
    public void setPageIndexs(List<Integer> pageIndexs) {
        mPageIndexs = pageIndexs;
    }
}
