/*
 * Keeps a list of short bubble effects that PuzzleScene adds with popEffect and advances with
 * update each frame. Each effect waits out its delay, then draws and moves until it ends and is
 * dropped. isIdle reports when the list has emptied.
 */
package unnamed;

import com.rabbit.gbd.Gbd;

import java.util.ArrayList;

/**
 * PuzzleScene's bubble effects, each drawn with the bubble's sprite. Kind 0 bursts (grows and
 * fades in 0.3 s), kind 1 falls off the screen, kind 2 is fired up off the screen. Every effect
 * adds its points to GameState.pendingScore, which PuzzleScene counts into the score.
 */
public class BubbleRenderer {
    /**
     * Indexed by the kind passed to popEffect: a burst scores 10, a fall 20 and a spent shot 500.
     */
    public static final int[] points = {10, 20, 500};
    // x, y: screen position; targetX: seconds still to wait; speedY: vertical speed;
    // lifeTime: seconds shown; frameIndex: the kind; type: the bubble's kind
    public ArrayList<ObjectState> effects = new ArrayList<>();

    public void init() {
        effects.clear();
    }

    public void popEffect(int type, float x, float y, int kind, float delay) {
        ObjectState effect = new ObjectState();
        // Keeps only the low 16 bits, so flag bits above them, such as the 0x10000000 the tests
        // put on goal bubbles, never reach the sprite index.
        effect.type = type & 0x0000FFFF;
        effect.x = x;
        effect.y = y;
        effect.frameIndex = kind;
        effect.targetX = delay;
        effect.speedY = kind == 2 ? -900.0F : -200.0F;
        effects.add(effect);
        // Points are counted when the effect is queued, before its delay has run out.
        GameState.pendingScore += points[kind];
    }

    public void update(float delta) {
        // Walks backwards so that removing an effect does not skip the one after it.
        for (int i = effects.size() - 1; i >= 0; i--) {
            ObjectState effect = effects.get(i);
            if (effect.targetX > 0.0F) {
                effect.targetX -= delta;
                continue;
            }
            effect.lifeTime += delta;
            int sprite = PuzzleScene.bubbleSprites[effect.type][0];
            if (effect.frameIndex == 0) {
                // t runs from 0 to 1 over 0.3 s; at t = 0.5 the sprite is at half alpha and 1.25
                // times its size.
                float t = effect.lifeTime / 0.3F;
                Gbd.canvas.writeSprite(sprite, effect.x, effect.y, 5, 1.0F, 1.0F, 1.0F, Math.max(0.0F, 1.0F - t),
                        1.0F + t * 0.5F, 1.0F + t * 0.5F, 0.0F, false, false);
                if (t >= 1.0F) {
                    effects.remove(i);
                }
                continue;
            }
            // falls under gravity; a shot spent at the clear keeps its upward speed
            if (effect.frameIndex == 1) {
                // Starting at -200 px/s, the speed reaches 0 after 200 / 1800, about 0.11 s, and
                // the bubble then falls faster each frame.
                effect.speedY += 1800.0F * delta;
            }
            effect.y += effect.speedY * delta;
            Gbd.canvas.writeSprite(sprite, effect.x, effect.y, 5);
            // An effect ends 40 px past either screen edge; a shot at -900 px/s from y 673 takes
            // about 0.79 s to pass -40.
            if (effect.y > Gbd.graphics.getAppHeight() + 40 || effect.y < -40.0F) {
                effects.remove(i);
            }
        }
    }

    public boolean isIdle() {
        return effects.isEmpty();
    }
}
