package com.rabbit.gbd.math;

import java.util.Random;

/**
 * Stand-in for the engine's random numbers.
 */
public class MathUtils {
    public static Random random = new Random();

    /** 0 to n, both included. */
    public static int random(int n) {
        return random.nextInt(n + 1);
    }

    /** 0 up to n. */
    public static float random(float n) {
        return random.nextFloat() * n;
    }

    /** a to b, both included. */
    public static int random(int a, int b) {
        return a + random.nextInt(b - a + 1);
    }
}
