package com.adControler;

import java.util.ArrayList;

/**
 * Stand-in for the ad SDK. It shows nothing: it records the ads asked for, a rewarded video is
 * always ready, and showing one reports its reward at once to the listener set.
 */
public class FyAdControler {
    public static final ArrayList<String> shown = new ArrayList<>();
    private static Runnable rewardListener;

    public static void setRewardListener(Runnable listener) {
        rewardListener = listener;
    }

    public static boolean isRewardedVideoReady() {
        return true;
    }

    public static void showInterstitialAd() {
        shown.add("interstitial");
    }

    public static void showRewardedVideoAd() {
        shown.add("rewarded video");
        if (rewardListener != null) {
            rewardListener.run();
        }
    }
}
