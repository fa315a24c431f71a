/*
 * Shows an offer overlay with two buttons and a countdown, and runs a rewarded video when the
 * player accepts. The constructor registers the scene as the AdHost's listener; reset opens it and
 * starts a 0.25 s slide-in. Button 1 moves to state 1 and requests the video; onRewardEarned then
 * records the current level, starts puzzleScene with 5 and switches to screen -1. Button 0, Back,
 * or the countdown falling below 0.5 slides out to screen -1. puzzleScene must be set before a
 * reward arrives.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.adControler.FyAdControler;
import com.rabbit.gbd.Gbd;
import com.rabbit.gbd.graphics.action.OnActionCompleted;

import java.util.HashMap;

public class RewardAdScene implements Scene, AdListener, OnActionCompleted {
    /**
     * Parallel arrays for buttons 0 and 1; button 0 closes the offer and button 1 asks for the
     * video.
     */
    public static final int[] buttonSpriteIds = {679, 678};
    public static final int[] buttonXs = {440, 240};
    public static final int[] buttonYs = {240, 500};
    /**
     * Sprites passed to NumberRenderer to draw the countdown.
     */
    public static final int[] countdownSpriteIds = {668, 669, 670, 671, 672, 673, 674, 675, 676, 677};
    public static final int[] highlightSpriteIds = {314, 314};
    /**
     * open is true from reset until the slide-out ends or a reward arrives, when closed becomes
     * true instead.
     */
    public boolean open;
    public boolean closed;
    /**
     * Seconds left; reset sets 9, so the buttons are hidden after about 8.5 s.
     */
    public float countdown;
    public float progress;
    /**
     * 0 sliding in, 1 waiting for the video, 2 sliding out.
     */
    public int state;
    public boolean canSelect;
    public int selected;
    public float timer;
    // 0: highlight shown, 1: short pause, 2: apply the chosen button
    public int pressStage;
    /**
     * In state 1, waitDone turns true once waitTimer reaches 0.4 s and stays so until reset.
     */
    public float waitTimer;
    public boolean waitDone;
    public PuzzleScene puzzleScene;
    public AdHost adHost;
    /**
     * Keys of levels whose reward has been earned; the stored value is always "1".
     */
    public HashMap<String, String> rewardedLevels;

    public RewardAdScene(AdHost adHost) {
        this.open = false;
        this.closed = false;
        this.adHost = adHost;
        this.adHost.setAdListener(this);
        this.rewardedLevels = new HashMap<>();
    }

    public void reset() {
        this.progress = 0.0f;
        this.state = 0;
        this.selected = -1;
        this.pressStage = 0;
        this.timer = 0.0f;
        this.canSelect = false;
        Gbd.canvas.setCompletionListener(this);
        this.waitTimer = 0.0f;
        this.waitDone = false;
        this.open = true;
        this.closed = false;
        this.countdown = 9.0f;
    }

    /**
     * Keys are world * 30 + level as a string, e.g. world 2, level 5 gives "65". They stay
     * distinct only while level is 0 to 29. A level already rewarded gets no second offer until
     * clearAdRecord.
     */
    public boolean canShowAd() {
        return this.adHost.isRewardedAdReady() && !this.rewardedLevels.containsKey(Integer.toString((GameState.currentWorld * 30) + GameState.currentLevel));
    }

    /**
     * Removes the current level's key so canShowAd can offer it again.
     */
    public void clearAdRecord() {
        this.rewardedLevels.remove(Integer.toString((GameState.currentWorld * 30) + GameState.currentLevel));
    }

    @Override
    public void update(float delta) {
        drawScene(delta);
        updateSlide(delta);
    }

    /**
     * State 1 only counts the wait; the countdown in drawScene keeps running, so it can still move
     * the scene to state 2.
     */
    public final void updateSlide(float delta) {
        int i = this.state;
        if (i != 0) {
            if (i == 1) {
                if (!this.waitDone) {
                    float elapsed = this.waitTimer + delta;
                    this.waitTimer = elapsed;
                    if (elapsed >= 0.4f) {
                        this.waitDone = true;
                    }
                }
            } else if (i == 2 && (this.progress = this.progress - (4.0f * delta)) <= 0.0f) {
                this.progress = 0.0f;
                this.open = false;
                this.closed = true;
                GameApp.mainHandler.switchScreen(-1);
            }
        } else if ((this.progress = this.progress + (4.0f * delta)) >= 1.0f) {
            this.state = i + 1;
            this.progress = 1.0f;
            this.canSelect = true;
        }
    }

    @Override
    public void onRewardEarned() {
        this.rewardedLevels.put(Integer.toString((GameState.currentWorld * 30) + GameState.currentLevel), "1");
        this.puzzleScene.start(5);
        this.open = false;
        this.closed = true;
        GameApp.mainHandler.switchScreen(-1);
    }

    public final void drawScene(float delta) {
        Gbd.canvas.writeSprite(364, 240, 400, 8, 1.0f, 1.0f, 1.0f, 1.0f, this.progress, 0.5f, 0.0f, false, false);
        Gbd.canvas.writeSprite(667, 240, 300, 8, 1.0f, 1.0f, 1.0f, 1.0f, this.progress, 1.0f, 0.0f, false, false);
        float remaining = this.countdown;
        // Below 0.5 s the offer expires: buttons stop being drawn and a press in progress is never
        // applied, since this return skips them every frame after.
        if (remaining < 0.5f) {
            this.state = 2;
            this.canSelect = false;
            return;
        }
        // Shows the whole seconds plus one: countdown 9.0 shows 10, 0.6 shows 1.
        NumberRenderer.drawNumber(((int) remaining) + 1, 240, 400, 0, countdownSpriteIds, 8, 1.0f);
        this.countdown -= delta;
        for (int i = 0; i < 2; i++) {
            float dx = buttonXs[i] - 240;
            Gbd.canvas.writeSprite(buttonSpriteIds[i], 240.0f + dx * this.progress, (buttonYs[i] - 400) * this.progress + 400.0f, 8, 1.0f, 1.0f, 1.0f, 1.0f, this.progress, this.progress, 0.0f, false, false);
            if (this.selected == i) {
                int stage = this.pressStage;
                if (stage != 0) {
                    if (stage != 1) {
                        if (stage == 2) {
                            finishSelection();
                        }
                    } else {
                        this.timer += delta;
                        if (this.timer >= 0.05f) {
                            this.pressStage++;
                            this.timer = 0.0f;
                        }
                    }
                } else {
                    Gbd.canvas.writeSprite(highlightSpriteIds[i], buttonXs[i], buttonYs[i], 8, 1.0f, 1.0f, 1.0f, 1.0f, 0.6f, 0.9f, 0.0f, false, false);
                    this.timer += delta;
                    if (this.timer >= 0.2f) {
                        this.pressStage++;
                        this.timer = 0.0f;
                    }
                }
            }
        }
    }

    /**
     * Button 0 starts the slide-out; button 1 waits in state 1 and requests the video. Selection
     * stays disabled either way.
     */
    public final void finishSelection() {
        int i = this.selected;
        if (i != 0) {
            if (i == 1) {
                this.canSelect = false;
                this.state = 1;
                FyAdControler.showRewardedVideoAd();
            }
        } else {
            this.canSelect = false;
            this.state = 2;
        }
        this.selected = -1;
        this.pressStage = 0;
        this.timer = 0.0f;
    }

    @Override
    public void fadeInCompleted() {
    }

    @Override
    public void fadeOutCompleted() {
        // Requests the rewarded video under this scene's lock, the same lock the input handlers
        // use.
        synchronized (this) {
            FyAdControler.showRewardedVideoAd();
        }
    }

    public boolean isOpen() {
        return this.open;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Other keys return false, leaving them unconsumed.
        synchronized (this) {
            // Back picks button 0 (close) and is consumed even when nothing can be chosen.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (this.selected == -1 && this.canSelect) {
                    this.selected = 0;
                    if (GameState.soundOn == 1) {
                        Gbd.audio.playSound(3, 7);
                    }
                    return true;
                }
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        synchronized (this) {
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // Only ACTION_DOWN is handled, and every down event is consumed while the scene is
            // up. With overlapping hit areas the last match wins.
            if (this.selected == -1 && this.canSelect) {
                for (int i = 0; i < 2; i++) {
                    // Hit tests use each button's final position even while it is still sliding.
                    if (Gbd.canvas.collideRectonSprite((int) motionEvent.getX(), (int) motionEvent.getY(), 4, 4, 4, 4, buttonSpriteIds[i], buttonXs[i], buttonYs[i])) {
                        this.selected = i;
                        if (GameState.soundOn == 1) {
                            Gbd.audio.playSound(3, 7);
                        }
                    }
                }
                return true;
            }
            return true;
        }
    }
}
