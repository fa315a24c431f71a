package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.adControler.FyAdControler;
import com.rabbit.gbd.Gbd;
import com.rabbit.gbd.graphics.action.CCActionType;
import com.rabbit.gbd.graphics.action.OnActionCompleted;

public class ResultScene
implements Scene, OnActionCompleted {
    /**
     * Ten consecutive sprite ids handed to NumberRenderer for the level number. The three digit
     * tables below work the same way for the previous best, the score and the coins gained.
     */
    public static final int[] digitSpriteIds = {
            367, 368, 369, 370, 371, 372, 373, 374, 375, 376
    };
    public static final int[] bestDigitSpriteIds = {
            333, 334, 335, 336, 337, 338, 339, 340, 341, 342
    };
    public static final int[] scoreDigitSpriteIds = {
            382, 383, 384, 385, 386, 387, 388, 389, 390, 391
    };
    public static final int[] coinDigitSpriteIds = {
            395, 396, 397, 398, 399, 400, 401, 402, 403, 404
    };
    /**
     * Arrow frames, played at 30 per second over the slot whose marker just landed, so ten frames
     * last about 0.33 s.
     */
    public static final int[] arrowSpriteIds = {
            409, 410, 411, 412, 413, 414, 415, 416, 417, 418
    };
    /**
     * Star slots. They are indexed by i < GameState.starsWon and by selectedIndex - 1, so
     * starsWon must not exceed 3, the length of these arrays.
     */
    public static final int[] starXs = { 136, 240, 344 };
    public static final int[] starYs = { 434, 434, 434 };
    public static final int[] buttonSpriteIds = { 405, 406, 407 };
    public static final int[] buttonPressedSpriteIds = { 408, 408, 408 };
    /**
     * Final centres of the three buttons. The touch hit test uses them too, so moving a button
     * means changing these.
     */
    public static final int[] buttonCenterXs = { 80, 240, 400 };
    public static final int[] buttonCenterYs = { 580, 580, 580 };
    public float markerScale;
    public int selectedIndex;
    public boolean arrowActive;
    public float arrowProgress;
    public int previousBest;
    public float introProgress;
    public int introPhase;
    public boolean buttonsEnabled;
    public float counterProgress;
    public int chosenButton;
    public float stageTimer;
    public int buttonStage;
    public float soundTimer;
    public float adTimer;
    public boolean adShown;

    /**
     * Resets the animation state, then settles progress, gain, score and best value for the level
     * just finished.
     */
    public void enter() {
        this.introProgress = 0.0f;
        this.introPhase = 0;
        this.buttonsEnabled = false;
        this.counterProgress = 0.0f;
        this.markerScale = 5.0f;
        this.selectedIndex = 0;
        this.arrowActive = false;
        this.chosenButton = -1;
        this.stageTimer = 0.0f;
        this.buttonStage = 0;
        this.soundTimer = 0.0f;
        if (GameState.levelStars[GameState.currentWorld][GameState.currentLevel] == 0) {
            // openedLevels counts opened levels across all worlds, 30 per world. When the next
            // level is the last of a world, the count jumps by 4, e.g. 29 to 33. currentWorld + 1
            // must be a valid world index here.
            if ((GameState.openedLevels + 1) % 30 == 0) {
                // finishing the last level of a world also opens the first levels of the next one
                GameState.levelOpen[GameState.currentWorld][29] = 1;
                GameState.levelOpen[GameState.currentWorld + 1][0] = 1;
                GameState.levelOpen[GameState.currentWorld + 1][1] = 1;
                GameState.levelOpen[GameState.currentWorld + 1][2] = 1;
                GameState.openedLevels += 4;
                // 210 is 7 worlds of 30 levels; from that count on, no pending unlock is flagged.
                if (GameState.openedLevels < 210) {
                    GameState.pendingUnlock = 1;
                }
                GameState.unlockedWorlds[GameState.currentWorld + 1] = 1;
                // This call runs for every world, so world 0 calls it twice, while worlds 1 and 3
                // get only this one.
                Navigator.unlock(1);
                if (GameState.currentWorld == 0) {
                    Navigator.unlock(1);
                }
                if (GameState.currentWorld == 2) {
                    Navigator.unlock(2);
                }
                if (GameState.currentWorld == 4) {
                    Navigator.unlock(3);
                }
                if (GameState.currentWorld == 5) {
                    Navigator.unlock(4);
                }
                if (GameState.currentWorld == 6) {
                    Navigator.unlock(5);
                }
            } else {
                // Opens the next level in sequence only while the player is in that level's world
                // and the level is still closed. For example, openedLevels 35 opens level 5 of
                // world 1, which need not be the level just played.
                int world = GameState.openedLevels / 30;
                if (GameState.currentWorld == world && GameState.levelOpen[world][GameState.openedLevels % 30] == 0) {
                    GameState.levelOpen[world][GameState.openedLevels % 30] = 1;
                    GameState.openedLevels = GameState.openedLevels + 1;
                }
            }
        }
        // Integer division. A score of 1234 yields 12 on a first clear and 3 on a replay;
        // values under 100 or 400 give 0.
        if (GameState.levelStars[GameState.currentWorld][GameState.currentLevel] == 0) {
            GameState.coinsGained = GameState.score / 100;
        } else {
            GameState.coinsGained = GameState.score / 400;
        }
        if (GameState.itemType5Active) {
            GameState.coinsGained *= 2;
        }
        // The coins never exceed 99999, five digits.
        GameState.coins += GameState.coinsGained;
        if (GameState.coins > 99999) {
            GameState.coins = 99999;
        }
        // Raised only after both level-0 tests above have read the old value. Moving this earlier
        // would treat every first clear as a replay.
        if (GameState.levelStars[GameState.currentWorld][GameState.currentLevel] < GameState.starsWon) {
            GameState.levelStars[GameState.currentWorld][GameState.currentLevel] = GameState.starsWon;
        }
        // Read before bestScores is raised, so the screen shows the old best beside the new base
        // value.
        this.previousBest = GameState.bestScores[GameState.currentWorld][GameState.currentLevel];
        if (GameState.bestScores[GameState.currentWorld][GameState.currentLevel] < GameState.score) {
            GameState.bestScores[GameState.currentWorld][GameState.currentLevel] = GameState.score;
        }
        SceneManager.current.saveConfig();
        // Needed for fadeOutCompleted to run and act on the chosen button.
        Gbd.canvas.setCompletionListener(this);
        this.adTimer = 0.0f;
        this.adShown = false;
    }

    @Override
    public void update(float delta) {
        // Drawing comes first, so each frame shows introProgress as the previous update left it.
        this.draw(delta);
        this.updatePhase(delta);
    }

    /**
     * Phase 0 grows the panel at 4 per second, reaching full size after 0.25 s, then enables the
     * buttons. Phase 1 shows one interstitial ad 0.4 s later. Phase 2 shrinks the panel at the
     * same rate and leaves the screen when it reaches 0.
     */
    public final void updatePhase(float delta) {
        int phase = this.introPhase;
        if (phase != 0) {
            if (phase != 1) {
                if (phase == 2) {
                    this.introProgress -= delta * 4.0f;
                    if (this.introProgress <= 0.0f) {
                        this.introProgress = 0.0f;
                        GameApp.mainHandler.switchScreen(-1);
                    }
                }
            } else {
                if (!this.adShown) {
                    this.adTimer += delta;
                    if (this.adTimer >= 0.4f) {
                        FyAdControler.showInterstitialAd();
                        this.adShown = true;
                    }
                }
            }
        } else {
            this.introProgress += delta * 4.0f;
            if (this.introProgress >= 1.0f) {
                this.introPhase = phase + 1;
                this.introProgress = 1.0f;
                this.buttonsEnabled = true;
            }
        }
    }

    /**
     * Every element scales with introProgress and slides from the screen centre (240, 400) to its
     * offset, so at 0 everything sits at the centre with zero size.
     */
    public final void draw(float delta) {
        Gbd.canvas.writeSprite(364, 240, 400, 8, 1.0f, 1.0f, 1.0f, 1.0f, this.introProgress, this.introProgress, 0.0f, false, false);
        Gbd.canvas.writeSprite(365, 240.0f, 400.0f + -92.0f * this.introProgress, 8, 1.0f, 1.0f, 1.0f, 1.0f, this.introProgress, this.introProgress, 0.0f, false, false);
        Gbd.canvas.writeSprite(377, 240.0f, 400.0f + -222.0f * this.introProgress, 8, 1.0f, 1.0f, 1.0f, 1.0f, this.introProgress, this.introProgress, 0.0f, false, false);
        Gbd.canvas.writeSprite(366, 240.0f + -43.0f * this.introProgress, 400.0f + -262.0f * this.introProgress, 8, 1.0f, 1.0f, 1.0f, 1.0f, this.introProgress, this.introProgress, 0.0f, false, false);
        // 1-based overall level number: world 2, level 4 gives 65.
        int number = GameState.currentWorld * 30 + GameState.currentLevel + 1;
        NumberRenderer.drawNumber(number, (int)(240.0f + 32.0f * this.introProgress), (int)(400.0f + -262.0f * this.introProgress), (int)(25.0f * this.introProgress), digitSpriteIds, 8, this.introProgress);
        Gbd.canvas.writeSprite(379, 240.0f + -11.0f * this.introProgress, 400.0f + -156.0f * this.introProgress, 8, 1.0f, 1.0f, 1.0f, 1.0f, this.introProgress, this.introProgress, 0.0f, false, false);
        Gbd.canvas.writeSprite(380, 240.0f + -11.0f * this.introProgress, 400.0f + -106.0f * this.introProgress, 8, 1.0f, 1.0f, 1.0f, 1.0f, this.introProgress, this.introProgress, 0.0f, false, false);
        Gbd.canvas.writeSprite(381, 240.0f + -11.0f * this.introProgress, 400.0f + -50.0f * this.introProgress, 8, 1.0f, 1.0f, 1.0f, 1.0f, this.introProgress, this.introProgress, 0.0f, false, false);
        number = this.previousBest;
        NumberRenderer.drawNumber(number, (int)(240.0f + 6.0f * this.introProgress), (int)(400.0f + -157.0f * this.introProgress), (int)(18.0f * this.introProgress), bestDigitSpriteIds, 8, this.introProgress, 1.0f);
        // Both gains count up from 0 to their full value as counterProgress goes from 0 to 1.
        number = (int)((float)GameState.score * this.counterProgress);
        NumberRenderer.drawNumber(number, (int)(240.0f + 3.0f * this.introProgress), (int)(400.0f + -107.0f * this.introProgress), (int)(18.0f * this.introProgress), scoreDigitSpriteIds, 8, this.introProgress, 1.0f);
        Gbd.canvas.writeSprite(394, 240.0f + 29.0f * this.introProgress, 400.0f + -50.0f * this.introProgress, 8, 1.0f, 1.0f, 1.0f, 1.0f, this.introProgress, this.introProgress, 0.0f, false, false);
        number = (int)((float)GameState.coinsGained * this.counterProgress);
        NumberRenderer.drawNumber(number, (int)(240.0f + 52.0f * this.introProgress), (int)(400.0f + -50.0f * this.introProgress), (int)(14.0f * this.introProgress), coinDigitSpriteIds, 8, this.introProgress, 1.0f);
        // count the values up with a ticking sound
        if (this.introPhase == 1 && this.counterProgress < 1.0f) {
            this.soundTimer += delta;
            // A tick every 0.03 s, at most one per frame.
            if (this.soundTimer >= 0.03f) {
                if (GameState.soundOn == 1) {
                    Gbd.audio.playSound(1, 10);
                }
                this.soundTimer -= 0.03f;
            }
            // At 0.75 per second, the count takes about 1.33 s.
            this.counterProgress += 0.75f * delta;
            if (this.counterProgress >= 1.0f) {
                this.counterProgress = 1.0f;
            }
        }
        for (int i = 0; i < 3; ++i) {
            float offsetX = buttonCenterXs[i] - 240;
            float y = (buttonCenterYs[i] - 400) * this.introProgress + 400.0f;
            Gbd.canvas.writeSprite(buttonSpriteIds[i], 240.0f + offsetX * this.introProgress, y, 8, 1.0f, 1.0f, 1.0f, 1.0f, this.introProgress, this.introProgress, 0.0f, false, false);
            if (this.chosenButton != i) continue;
            // Press sequence for the chosen button. Stage 0 shows the pressed sprite for 0.2 s,
            // stage 1 waits 0.05 s, and stage 2 starts a 0.15 s fade to black and disables input.
            // Stage 3 then waits for fadeOutCompleted.
            int stage = this.buttonStage;
            if (stage != 0) {
                if (stage != 1) {
                    if (stage != 2) continue;
                    Gbd.canvas.startAction(CCActionType.FadeOutToBlack, 1, 0.15f);
                    this.buttonsEnabled = false;
                    ++this.buttonStage;
                    continue;
                }
                this.stageTimer += delta;
                if (!(this.stageTimer >= 0.05f)) continue;
                this.buttonStage = stage + 1;
                this.stageTimer = 0.0f;
                continue;
            }
            Gbd.canvas.writeSprite(buttonPressedSpriteIds[i], buttonCenterXs[i], buttonCenterYs[i], 8);
            this.stageTimer += delta;
            if (!(this.stageTimer >= 0.2f)) continue;
            ++this.buttonStage;
            this.stageTimer = 0.0f;
        }
        for (int i = 0; i < 3; ++i) {
            float offsetX = starXs[i] - 240;
            float y = (starYs[i] - 400) * this.introProgress + 400.0f;
            Gbd.canvas.writeSprite(393, 240.0f + offsetX * this.introProgress, y, 8, 1.0f, 1.0f, 1.0f, 1.0f, this.introProgress, this.introProgress, 0.0f, false, false);
        }
        if (this.arrowActive) {
            // The length check runs after each step, so the index is always below 10 when read
            // here.
            int spriteId = arrowSpriteIds[(int)this.arrowProgress];
            // arrowActive is set only after selectedIndex is incremented, so selectedIndex is at
            // least 1 here.
            int x = starXs[this.selectedIndex - 1];
            int y = starYs[this.selectedIndex - 1];
            Gbd.canvas.writeSprite(spriteId, x, y, 8);
            this.arrowProgress += 30.0f * delta;
            if (this.arrowProgress >= (float)arrowSpriteIds.length) {
                this.arrowActive = false;
            }
        }
        // Markers appear only after the count-up ends: landed ones at normal size, the current one
        // at markerScale.
        if (this.counterProgress >= 1.0f) {
            for (int i = 0; i < GameState.starsWon; ++i) {
                if (this.selectedIndex == i) {
                    Gbd.canvas.writeSprite(392, starXs[i], starYs[i], 8, 1.0f, 1.0f, 1.0f, 1.0f, this.markerScale, this.markerScale, 0.0f, false, false);
                    continue;
                }
                if (i >= this.selectedIndex) continue;
                Gbd.canvas.writeSprite(392, starXs[i], starYs[i], 8);
            }
            // the current marker shrinks into place, then the next one starts
            if (this.selectedIndex < GameState.starsWon) {
                // Falling 8 per second from 5 to 1 takes 0.5 s per marker. The sequence stops once
                // selectedIndex reaches starsWon.
                this.markerScale -= 8.0f * delta;
                if (this.markerScale <= 1.0f) {
                    if (GameState.soundOn == 1) {
                        Gbd.audio.playSound(2, 9);
                    }
                    this.markerScale = 5.0f;
                    this.selectedIndex = this.selectedIndex + 1;
                    this.arrowActive = true;
                    this.arrowProgress = 0.0f;
                }
            }
        }
    }

    @Override
    public void fadeOutCompleted() {
        // Same lock as the touch and key handlers, which write chosenButton.
        synchronized (this) {
            GameApp.mainHandler.switchScreen(-1);
            int button = this.chosenButton;
            // Button 0 shows overlay 5 for the same level. Button 1 advances one level, rolls over
            // to the next world after level 29 and then shows overlay 3. Button 2 shows overlay 4.
            if (button != 0) {
                if (button != 1) {
                    if (button == 2) {
                        GameApp.mainHandler.showOverlay(4);
                    }
                } else {
                    GameState.currentLevel = GameState.currentLevel + 1;
                    if (GameState.currentLevel == 30) {
                        GameState.currentLevel = 0;
                        GameState.currentWorld = GameState.currentWorld + 1;
                        // Worlds run 0 to 6. Past the last world, currentWorld stays at 6 while
                        // currentLevel restarts at 0.
                        if (GameState.currentWorld == 7) {
                            GameState.currentWorld = GameState.currentWorld - 1;
                        }
                        GameApp.mainHandler.showOverlay(3);
                    } else {
                        GameApp.mainHandler.showOverlay(5);
                    }
                }
            } else {
                GameApp.mainHandler.showOverlay(5);
            }
        }
    }

    @Override
    public void fadeInCompleted() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        synchronized (this) {
            // only react to ACTION_DOWN
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) return false;
            // Taps are ignored once a button is chosen and before the intro has finished.
            if (this.chosenButton != -1) return true;
            if (!this.buttonsEnabled) return true;
            int i = 0;
            // No break: if several buttons report a hit, the last one wins and the sound plays for
            // each.
            while (i < 3) {
                int x = (int)motionEvent.getX();
                int y = (int)motionEvent.getY();
                boolean hit = Gbd.canvas.collideRectonSprite(x, y, 4, 4, 4, 4, buttonSpriteIds[i], buttonCenterXs[i], buttonCenterYs[i]);
                if (hit) {
                    this.chosenButton = i;
                    if (GameState.soundOn == 1) {
                        Gbd.audio.playSound(3, 7);
                    }
                }
                ++i;
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        synchronized (this) {
            if (keyCode != KeyEvent.KEYCODE_BACK) return false;
            // Back acts as button 2, but only while buttons are enabled, from the end of the intro
            // until the fade starts, and no button is chosen yet.
            if (!this.buttonsEnabled) return true;
            if (this.chosenButton != -1) return true;
            this.chosenButton = 2;
            if (GameState.soundOn != 1) return true;
            Gbd.audio.playSound(3, 7);
            return true;
        }
    }
}
