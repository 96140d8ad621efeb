package com.syviria.oldapp.dreambook.model.gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The weekly challenge ranking: the ranked players, best first, and the user's own row.
 */
public class GsRank {

    private List<Rank> qaChallengeRankingInfoList = new ArrayList<>();
    private String userLogo;
    private int continuousCorrectNum;
    /** the user's place, 0 when the user has not played this week */
    private int userRanking;

    public List<Rank> getQaChallengeRankingInfoList() {
        return qaChallengeRankingInfoList;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public int getContinuousCorrectNum() {
        return continuousCorrectNum;
    }

    public int getUserRanking() {
        return userRanking;
    }

    public static class Rank {
        private String userName;
        private String userLogo;
        private int continuousCorrectNum;
        /** 1 for a VIP */
        private int vipFlag;

        public String getUserName() {
            return userName;
        }

        public String getUserLogo() {
            return userLogo;
        }

        public int getContinuousCorrectNum() {
            return continuousCorrectNum;
        }

        public int getVipFlag() {
            return vipFlag;
        }
    }
}
