/*
 * Runs a three-button overlay that slides in from the screen centre, takes one choice by touch or
 * Back, then slides out to the screen named by GameState.returnScreen. Each update draws first,
 * then advances the slide: state 0 grows progress to 1 and enables selection, state 1 waits, state
 * 2 shrinks progress to 0 and switches screens. A chosen button is highlighted 0.2 s, paused 0.05
 * s, then applied by finishSelection, which starts the slide-out. reset must run before each
 * showing.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.rabbit.gbd.Gbd;
import com.rabbit.gbd.graphics.action.OnActionCompleted;

public class RateScene implements Scene, OnActionCompleted {
    /**
     * Slide amount from 0 to 1, passed to every sprite call and used to move each button from the
     * centre (240, 400) to its place.
     */
    public float progress;
    /**
     * Parallel arrays indexed by button number 0 to 2; touch tests use the sprite id with the
     * final x and y.
     */
    public static final int[] buttonSpriteIds = {448, 449, 450};
    public static final int[] highlightSpriteIds = {451, 451, 451};
    public static final int[] buttonXs = {100, 240, 380};
    public static final int[] buttonYs = {493, 493, 493};
    public float timer;
    /**
     * 0 sliding in, 1 waiting for a choice, 2 sliding out.
     */
    public int state;
    // 0: highlight shown, 1: short pause, 2: apply the chosen button
    public int pressStage;
    /**
     * True only from the end of the slide-in until a choice is applied; both input handlers ignore
     * choices while false.
     */
    public boolean canSelect;
    /**
     * -1 when no button is chosen; any value from 0 to 2 blocks further input until
     * finishSelection sets it back.
     */
    public int selected;

    public void reset() {
        this.progress = 0.0f;
        this.state = 0;
        this.selected = -1;
        this.timer = 0.0f;
        this.pressStage = 0;
        this.canSelect = false;
        GameState.rateShown = true;
    }

    @Override
    public void update(float delta) {
        drawScene(delta);
        updateSlide(delta);
    }

    /**
     * At 4 per second the slide takes 0.25 s: with delta 0.1, progress goes 0.4, 0.8, 1.2, clamped
     * to 1 on the third frame. A returnScreen other than 1 or 2 leaves the scene up at progress 0.
     */
    public final void updateSlide(float delta) {
        int i = this.state;
        if (i != 0) {
            if (i == 2 && (this.progress = this.progress - (4.0f * delta)) <= 0.0f) {
                this.progress = 0.0f;
                if (GameState.returnScreen == 1) {
                    GameApp.mainHandler.switchScreen(1);
                }
                if (GameState.returnScreen == 2) {
                    GameApp.mainHandler.switchScreen(2);
                }
            }
        } else if ((this.progress = this.progress + (4.0f * delta)) >= 1.0f) {
            this.state = i + 1;
            this.progress = 1.0f;
            this.canSelect = true;
        }
    }

    public final void drawScene(float delta) {
        Gbd.canvas.writeSprite(364, 240, 400, 8, 1.0f, 1.0f, 1.0f, 1.0f, this.progress, this.progress, 0.0f, false, false);
        Gbd.canvas.writeSprite(447, 240.0f, -100.0f * this.progress + 400.0f, 8, 1.0f, 1.0f, 1.0f, 1.0f, this.progress, this.progress, 0.0f, false, false);
        for (int i = 0; i < 3; i++) {
            // Example: button 0 has dx -140, so at progress 0.5 it is drawn at x 170, y 446.5.
            float dx = buttonXs[i] - 240;
            Gbd.canvas.writeSprite(buttonSpriteIds[i], 240.0f + dx * this.progress, (buttonYs[i] - 400) * this.progress + 400.0f, 8, 1.0f, 1.0f, 1.0f, 1.0f, this.progress, this.progress, 0.0f, false, false);
            if (this.selected == i) {
                int stage = this.pressStage;
                // The press sequence is timed here, so a chosen button is applied only while
                // drawScene keeps running every frame.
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
                    Gbd.canvas.writeSprite(highlightSpriteIds[i], buttonXs[i], buttonYs[i], 8);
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
     * Button 0 sets rateDone, saves the config and opens the store page; button 1 only slides out;
     * button 2 sets rateDone and saves without opening the store. Any other value only clears the
     * press fields.
     */
    public final void finishSelection() {
        int i = this.selected;
        if (i != 0) {
            if (i != 1) {
                if (i == 2) {
                    GameState.rateDone = 1;
                    SceneManager.current.saveConfig();
                    this.canSelect = false;
                    this.state = 2;
                }
            } else {
                this.canSelect = false;
                this.state = 2;
            }
        } else {
            GameState.rateDone = 1;
            SceneManager.current.saveConfig();
            this.canSelect = false;
            this.state = 2;
            // The store page is skipped when Gbd.app is null or no app can open it, but rateDone is
            // saved either way.
            Activity activity = (Activity) Gbd.app;
            if (activity != null) {
                // The market: URI is built from this app's own package name.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getApplication().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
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
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Both input handlers lock this scene, so a key and a touch cannot claim selected at the
        // same time.
        synchronized (this) {
            // Back acts as button 1, and the key is consumed even when no choice can be made.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (this.selected == -1 && this.canSelect) {
                    this.selected = 1;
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
            // Only ACTION_DOWN is handled. If hit areas overlap, the last matching button wins
            // and the sound can play more than once.
            if (this.selected == -1 && this.canSelect) {
                for (int i = 0; i < 3; i++) {
                    // The hit test uses each button's final position, not where it is drawn during
                    // the slide.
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
