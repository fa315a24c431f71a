package com.rabbit.gbd.graphics.g2d;

import android.os.SystemClock;

import com.rabbit.gbd.graphics.action.CCActionType;
import com.rabbit.gbd.graphics.action.OnActionCompleted;

import java.util.ArrayList;

/**
 * Stand-in for the engine's canvas. It draws nothing: it keeps the sprites written in the current
 * frame as "id@x,y", the texture sheet loaded last, and runs one fade at a time for its seconds of
 * frame time, then tells the listener registered when the fade ends. Every sprite is a square of
 * SPRITE_SIZE centred on its position.
 */
public class CCCanvas {
    public static final int SPRITE_SIZE = 64;
    public final ArrayList<String> sprites = new ArrayList<>();
    public String texture;
    public OnActionCompleted listener;
    public CCActionType action;
    public float actionLeft;
    private long lastFrame;

    /** Starts a frame: forgets the last frame's sprites and advances the fade. */
    public void beginFrame() {
        long now = SystemClock.uptimeMillis();
        float delta = lastFrame == 0 ? 0 : Math.max(0, now - lastFrame) / 1000.0F;
        lastFrame = now;
        sprites.clear();
        if (action == null) {
            return;
        }
        actionLeft -= delta;
        if (actionLeft > 0) {
            return;
        }
        CCActionType done = action;
        action = null;
        if (listener == null) {
            return;
        }
        if (done == CCActionType.FadeInFromBlack) {
            listener.fadeInCompleted();
        } else {
            listener.fadeOutCompleted();
        }
    }

    public void loadTexture(String name, int slot) {
        texture = name;
    }

    public void setCompletionListener(OnActionCompleted listener) {
        this.listener = listener;
    }

    public void startAction(CCActionType type, int layer, float seconds) {
        action = type;
        actionLeft = seconds;
    }

    public CCSprite getSprite(int id) {
        return new CCSprite();
    }

    public void writeSprite(int id, float x, float y, int layer) {
        sprites.add(id + "@" + Math.round(x) + "," + Math.round(y));
    }

    public void writeSprite(int id, float x, float y, int layer, float red, float green, float blue,
            float alpha, float scaleX, float scaleY, float rotation, boolean flipX, boolean flipY) {
        writeSprite(id, x, y, layer);
    }

    public void writeSprite(int id, float x, float y, int layer, float srcX, float srcY, float width,
            float height, float red, float green, float blue, float alpha, float scaleX, float scaleY,
            float rotation, boolean flipX, boolean flipY) {
        writeSprite(id, x, y, layer);
    }

    /** True when (x, y) lies on the sprite at (spriteX, spriteY) widened by the four margins. */
    public boolean collideRectonSprite(int x, int y, int left, int top, int right, int bottom, int id,
            int spriteX, int spriteY) {
        int half = SPRITE_SIZE / 2;
        return x >= spriteX - half - left && x <= spriteX + half + right
                && y >= spriteY - half - top && y <= spriteY + half + bottom;
    }
}
