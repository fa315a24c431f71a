package com.rabbit.gbd;

/**
 * Stand-in for the engine's screen: the game's fixed 480x800 space.
 */
public class CCGraphics {
    public int getAppWidth() {
        return 480;
    }

    public int getAppHeight() {
        return 800;
    }
}
