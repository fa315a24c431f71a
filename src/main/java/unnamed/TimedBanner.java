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

    public void updateAndDraw(float dt) {
        if (!active) {
            return;
        }

        // phase 0: scale in, phase 1: hold, phase 2: rise and fade out
        int state = this.phase;
        if (state == 0) {
            // Grows 3 per second, so scaling in takes about 1/3 s; the clamp stops a long frame
            // from overshooting 1.
            this.progress = this.progress + dt * 3.0f;
            if (this.progress >= 1.0f) {
                this.progress = 1.0f;
                state = this.phase;
                state = state + 1;
                this.phase = state;
            }
        } else if (state == 1) {
            this.pauseTimer = this.pauseTimer + dt;
            if (this.pauseTimer >= 0.6f) {
                state = this.phase;
                state = state + 1;
                this.phase = state;
            }
        } else if (state == 2) {
            // Rises 100 units and loses 1 alpha per second, so starting from 500 it ends near 400
            // after about 1 s.
            this.mY = this.mY - dt * 100.0f;
            this.mAlpha = this.mAlpha - dt;
            if (this.mAlpha <= 0.0f) {
                this.mAlpha = 0.0f;
                this.active = false;
            }
        }

        // Drawing still runs on the frame that clears active, at alpha 0.
        float aging = this.progress;
        Gbd.canvas.writeSprite(541, 240.0f - 10.0f * aging, this.mY, 5, 1.0f, 1.0f, 1.0f, this.mAlpha, aging, aging, 0.0f, false, false);

        // slot + 4 gives back the grad passed to start().
        int index = this.slot + 4;
        float scale = this.progress;
        NumberRenderer.drawNumber(index, 240.0f + 35.0f * scale, this.mY, 16, spriteFrames, 5, scale, this.mAlpha);

        float scaleA = this.progress;
        Gbd.canvas.writeSprite(552, 240.0f - 40.0f * scaleA, this.mY + 20.0f, 5, 1.0f, 1.0f, 1.0f, this.mAlpha, scaleA, scaleA, 0.0f, false, false);

        int score = this.slot * 200;
        scale = this.progress;
        NumberRenderer.drawNumber(score, 240.0f - 32.0f * scale, this.mY + 20.0f, 16, spriteFrames, 5, scale, this.mAlpha);
    }

    public void init() {
        this.active = false;
    }

    public void start(int grad) {
        this.active = true;
        this.mY = 500.0f;
        this.mAlpha = 1.0f;
        this.progress = 0.0f;
        this.phase = 0;
        this.pauseTimer = 0.0f;

        // grad 6 gives slot 2 and adds 400 points; grad below 4 makes slot negative and lowers the
        // score.
        this.slot = grad - 4;
        GameState.score = GameState.score + this.slot * 200;

        if (GameState.soundOn == 1) Gbd.audio.playSound(3, 13);
    }
}
