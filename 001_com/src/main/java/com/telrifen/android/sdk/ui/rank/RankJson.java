/*
 * Leaderboard payload shaped as
 * {"data":{"selfInfo":{...},"userInfo":{"rankItemNumber":n,"data":[...]}}}; the outer data matches
 * the wrapper that Response adds around a body.
 */
package com.telrifen.android.sdk.ui.rank;

import java.util.List;

/**
 * 排行榜数据: 自己的排名和好友排名列表
 */
public class RankJson {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Keeps the player's own row apart from the list of other rows.
     */
    public static class Data {
        private Rank selfInfo;
        private UserInfo userInfo;

        public Rank getSelfInfo() {
            return selfInfo;
        }

        public void setSelfInfo(Rank selfInfo) {
            this.selfInfo = selfInfo;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }
    }

    public static class UserInfo {
        /**
         * A count delivered alongside the list; nothing here checks it against the size of data.
         */
        private int rankItemNumber;
        private List<Rank> data;

        public int getRankItemNumber() {
            return rankItemNumber;
        }

        public void setRankItemNumber(int rankItemNumber) {
            this.rankItemNumber = rankItemNumber;
        }

        public List<Rank> getData() {
            return data;
        }

        public void setData(List<Rank> data) {
            this.data = data;
        }
    }
}
