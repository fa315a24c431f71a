package com.rabbit.gbd;

import java.util.ArrayList;

/**
 * Stand-in for the engine's audio: plays nothing, and records what was started or stopped.
 */
public class CCAudio {
    public final ArrayList<String> played = new ArrayList<>();

    public void playSound(int bank, int sound) {
        played.add("sound " + bank + "," + sound);
    }

    public void playSoundNoStop(int bank, int sound) {
        played.add("sound " + bank + "," + sound);
    }

    public void playMusic(int channel, String file, boolean loop) {
        played.add("music " + file);
    }

    public void stopMusic(int channel) {
        played.add("music stop");
    }
}
