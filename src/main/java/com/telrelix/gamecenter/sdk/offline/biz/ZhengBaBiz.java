/*
 * A singleton that forwards score submission and ZhengBaiSai requests to a new PlanNet, built on
 * the stored context for each call, and returns its string result unchanged.
 */
package com.telrelix.gamecenter.sdk.offline.biz;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.net.PlanNet;

public class ZhengBaBiz {
    private static ZhengBaBiz instance = null;
    private Context context = null;

    private ZhengBaBiz(Context context) {
        this.context = context;
    }

    public static ZhengBaBiz getInstance(Context context) {
        if (instance == null) {
            instance = new ZhengBaBiz(context);
        }
        return instance;
    }

    public String addScore(String uid, String score, String token) {
        return new PlanNet(context).addScore(uid, score, token);
    }

    public String getZhengBaiSai(String from, String token) {
        return new PlanNet(context).getZhengBaiSai(from, token);
    }
}
