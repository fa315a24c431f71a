/*
 * Shows a short animated bonus banner. start() sets the score and resets the animation fields,
 * then updateAndDraw(dt) must be called each frame to advance a three-phase timeline. Each call
 * draws two sprites and two numbers through Gbd.canvas and NumberRenderer.
 */
package unnamed;

import com.rabbit.gbd.Gbd;

public class TimedBanner {
    public boolean active;
    public float mY;
    public float mAlpha;
    public float progress;
    public int phase;
    public float pauseTimer;
    public int slot;

    public static final int[] spriteFrames = new int[]{542, 543, 544, 545, 546, 547, 548, 549, 550, 551};

    /**
     * The scale-in takes a third of a second (progress += 3*dt) and the hold takes 0.6 second. The
     * fade takes one second, at alpha 1 per second, while mY drops 100 per second. The frame that
     * ends phase 2 still draws, at alpha 0.
     */
    public void updateAndDraw(float dt) {
        if (!active) {
            return;
        }

        // phase 0: scale in, phase 1: hold, phase 2: rise and fade out
        int state = this.phase;
        if (state == 0) {
            this.progress = this.progress + dt * 3.0f;
            if (this.progress >= 1.0f) {
                this.progress = 1.0f;
                this.phase++;
            }
        } else if (state == 1) {
            this.pauseTimer = this.pauseTimer + dt;
            if (this.pauseTimer >= 0.6f) {
                this.phase++;
            }
        } else if (state == 2) {
            this.mY = this.mY - dt * 100.0f;
            this.mAlpha = this.mAlpha - dt;
            if (this.mAlpha <= 0.0f) {
                this.mAlpha = 0.0f;
                this.active = false;
            }
        }

        // progress sets both the sprite scale and its offset from x 240, so at progress 0.5 this
        // sprite is drawn at x 235 at half size.
        Gbd.canvas.writeSprite(541, 240.0f - 10.0f * this.progress, this.mY, 5, 1.0f, 1.0f, 1.0f, this.mAlpha, this.progress, this.progress, 0.0f, false, false);

        // slot + 4 gives back the combo passed to start().
        NumberRenderer.drawNumber(this.slot + 4, 240.0f + 35.0f * this.progress, this.mY, 16, spriteFrames, 5, this.progress, this.mAlpha);

        Gbd.canvas.writeSprite(552, 240.0f - 40.0f * this.progress, this.mY + 20.0f, 5, 1.0f, 1.0f, 1.0f, this.mAlpha, this.progress, this.progress, 0.0f, false, false);

        NumberRenderer.drawNumber(this.slot * 200, 240.0f - 32.0f * this.progress, this.mY + 20.0f, 16, spriteFrames, 5, this.progress, this.mAlpha);
    }

    public void init() {
        this.active = false;
    }

    public void start(int combo) {
        this.active = true;
        this.mY = 500.0f;
        this.mAlpha = 1.0f;
        this.progress = 0.0f;
        this.phase = 0;
        this.pauseTimer = 0.0f;

        // combo 6 gives slot 2 and adds 400 points; combo below 4 makes slot negative and lowers the
        // score.
        this.slot = combo - 4;
        // The score changes as soon as the banner starts, not when it finishes.
        GameState.score = GameState.score + this.slot * 200;

        if (GameState.soundOn == 1) Gbd.audio.playSound(3, 13);
    }
}
