package com.rabbit.gbd.utils;

import android.os.SystemClock;

/**
 * Stand-in for the engine's frame timer: the seconds since the previous frame asked.
 */
public class CCTimer {
    private static long lastFrame;

    public static float getDeltaTime() {
        long now = SystemClock.uptimeMillis();
        float delta = lastFrame == 0 ? 0 : Math.max(0, now - lastFrame) / 1000.0F;
        lastFrame = now;
        return delta;
    }
}
