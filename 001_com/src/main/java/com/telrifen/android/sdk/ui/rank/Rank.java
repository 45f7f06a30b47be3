/*
 * One leaderboard row that fastjson binds through its getters and setters. Every field is a
 * String, including rank and score.
 */
package com.telrifen.android.sdk.ui.rank;

/**
 * 排行榜中的一个玩家
 */
public class Rank {

    /**
     * Because rank and score are strings, they compare as text, so "10" sorts before "9" unless
     * they are converted first.
     */
    private String rank;
    private String userId;
    private String userName;
    private String score;
    private String headPic;
    private String gender;

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
