/*
 * Recommended-games payload: data.big and data.list each hold Recommend entries. toString
 * serializes the whole object so it can be stored and parsed back.
 */
package com.telrifen.android.sdk.ui.recommend;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 推荐游戏数据: 一个大图游戏和游戏列表
 */
public class RecommendJson {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * 存成JSON, 可再用JSON.parseObject读回
     */
    @Override
    public String toString() {
        // fastjson serializes through the getters, so only properties that have getters appear in
        // the string.
        return JSON.toJSONString(this);
    }

    public static class Data {
        private List<Recommend> big;
        private List<Recommend> list;

        public List<Recommend> getBig() {
            return big;
        }

        public void setBig(List<Recommend> big) {
            this.big = big;
        }

        public List<Recommend> getList() {
            return list;
        }

        public void setList(List<Recommend> list) {
            this.list = list;
        }
    }
}
