/*
 * One shrink-away effect: show starts it at full size, and update, called each frame, draws it and
 * then shrinks it until it goes inactive.
 */
package unnamed;

import com.rabbit.gbd.Gbd;

/**
 * Shown where a popped group hit an anchor that survives: the anchor's picture shrinks away in
 * about 0.3 s.
 */
public class BonusEffect {
    public boolean active;
    public float x;
    public float y;
    public float scale;

    public void init() {
        active = false;
    }

    public void show(float x, float y) {
        active = true;
        this.x = x;
        this.y = y;
        scale = 1.0F;
    }

    public void update(float delta) {
        if (!active) {
            return;
        }
        Gbd.canvas.writeSprite(PuzzleScene.bubbleSprites[8][0], x, y, 5, 1.0F, 1.0F, 1.0F, 1.0F,
                scale, scale, 0.0F, false, false);
        // Scale falls by 1 every 0.3 s, which at 60 frames a second is about 0.056 a frame, so the
        // effect is gone after about 18 frames.
        scale -= delta / 0.3F;
        if (scale <= 0.0F) {
            active = false;
        }
    }
}
