package com.rabbit.gbd.graphics.g2d;

/**
 * Stand-in for a sprite of the engine's texture sheets: every sprite is one fixed size.
 */
public class CCSprite {
    public float getSrcX() {
        return 0;
    }

    public float getSrcY() {
        return 0;
    }

    public float getWidth() {
        return CCCanvas.SPRITE_SIZE;
    }

    public float getHeight() {
        return CCCanvas.SPRITE_SIZE;
    }
}
