package com.syviria.oldapp.dreambook.model;

import java.util.ArrayList;

/**
 * The user's question challenge (CHALLENGE_INFO): last week's ranking, best record, cards,
 * today's chances and the correct rates by tag.
 */
public class ChallengeIndexInfo {

    private int lastWeekRanking;
    /** the share of last week's players with a lower record, in percent */
    private int beatPerCent;
    private int bestRecord;
    private int removeWrongCardNum;
    private int reliveCardNum;
    private int usedNum;
    private int totalNum;
    private ArrayList<ChallengeAnswerStats> qaChallengeUserAnswerStats = new ArrayList<>();

    public int getLastWeekRanking() {
        return lastWeekRanking;
    }

    public int getBeatPerCent() {
        return beatPerCent;
    }

    public int getBestRecord() {
        return bestRecord;
    }

    public int getRemoveWrongCardNum() {
        return removeWrongCardNum;
    }

    public int getReliveCardNum() {
        return reliveCardNum;
    }

    public int getUsedNum() {
        return usedNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public ArrayList<ChallengeAnswerStats> getQaChallengeUserAnswerStats() {
        return qaChallengeUserAnswerStats;
    }
}
