package com.gameservices;

import android.app.Activity;
import android.util.Log;

import java.util.TreeSet;

/**
 * Stand-in for the game-services sign-in and achievements service. It keeps the achievements
 * unlocked in this run, and shows them by logging the list.
 */
public class GameServices {
    public static final String TAG = "GameServices";
    public static final TreeSet<Integer> unlocked = new TreeSet<>();

    public static void unlock(Activity activity, int achievement) {
        unlocked.add(achievement);
    }

    public static void showAchievements(Activity activity) {
        Log.i(TAG, "achievements unlocked: " + unlocked);
    }
}
