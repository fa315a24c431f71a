/*
 * Shows a level's result and routes the player to the next screen. reset must run first: it awards
 * coins from the score, saves them, picks two or three buttons, and registers this screen as the
 * canvas completion listener. Each update draws and then advances phase. Phase 0 grows the panel
 * in, phase 1 counts up the numbers and shows one interstitial ad, and phase 2 shrinks the panel
 * out. A tap or the back key sets selectedIndex, draw then plays the highlight and starts a fade,
 * and fadeOutCompleted carries out the choice.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.adControler.FyAdControler;
import com.rabbit.gbd.Gbd;
import com.rabbit.gbd.graphics.action.CCActionType;
import com.rabbit.gbd.graphics.action.OnActionCompleted;
import com.rabbit.gbd.graphics.g2d.CCCanvas;

/**
 * Level-failed panel: it grows in, counts up the score and the coins gained, then offers two or
 * three buttons. The chosen action is carried out only after a fade to black.
 */
public class LevelResultScreen implements Scene, OnActionCompleted {

   /**
    * Scale and slide factor from 0 to 1; every panel sprite is drawn between the centre (240, 400)
    * and its resting place in proportion to it.
    */
   public float progress;
   /**
    * 0 = growing in, 1 = shown and waiting for input, 2 = shrinking out.
    */
   public int phase;
   /**
    * Gates both input handlers; it turns true only when the grow-in ends and is cleared again once
    * the fade starts.
    */
   public boolean ready;
   /**
    * Each of these four arrays holds ten sprite ids, passed to NumberRenderer.drawNumber for the
    * level number, best score, score and coins respectively.
    */
   public static final int[] levelDigitSprites = { 367, 368, 369, 370, 371, 372, 373,
       374, 375, 376 };
   public static final int[] bestDigitSprites = { 333, 334, 335, 336, 337, 338, 339,
       340, 341, 342 };
   public static final int[] scoreDigitSprites = { 382, 383, 384, 385, 386, 387, 388,
       389, 390, 391 };
   public static final int[] coinDigitSprites = { 395, 396, 397, 398, 399, 400, 401,
       402, 403, 404 };
   /**
    * Count-up factor for the score and coins, from 0 to 1, advanced in draw only during phase 1.
    */
   public float fillProgress;
   /**
    * Chosen button index into the button arrays, or -1 while nothing is chosen; only reset clears
    * it, so once set it blocks further input.
    */
   public int selectedIndex;
   /**
    * Three resting positions for sprite 393, which is drawn whatever buttonCount is.
    */
   public static final int[] iconXs = { 136, 240, 344 };
   public static final int[] iconYs = { 434, 434, 434 };
   /**
    * Parallel arrays indexed by button number; entry 2 is the middle button at x 240 and is drawn
    * and hit-tested only when buttonCount is 3.
    */
   public static final int[] buttonSpriteIds = { 405, 407, 629 };
   public static final int[] buttonHighlightSprites = { 408, 408, 408 };
   public static final int[] buttonXs = { 80, 400, 240 };
   public static final int[] buttonYs = { 580, 580, 580 };
   /**
    * timer and subPhase drive the chosen button's sequence: a 0.2 s highlight, a 0.05 s pause,
    * then the fade.
    */
   public float timer;
   public int subPhase;
   /**
    * Time since the last count-up tick sound.
    */
   public float pulseTimer;
   public int buttonCount;
   /**
    * Set by hasNextLevel and applied in fadeOutCompleted when button 2 is chosen.
    */
   public int nextLevel;
   public int nextWorld;
   /**
    * Delay before the interstitial, plus a flag so the ad is shown only once per reset.
    */
   public float interstitialTimer;
   public boolean interstitialShown;

   public LevelResultScreen() {

   }

   /**
    * True when the level after the current one is unlocked; it then stores that level in nextLevel
    * and its world in nextWorld for fadeOutCompleted. World 6, level 29 has no next level. Level 29
    * of world 2 leads to level 0 of world 3.
    */
   public final boolean hasNextLevel() {

      if (GameState.currentWorld == 6 && GameState.currentLevel == 29) {
         return false;
      }
      // worldStep becomes 1 only when the level number wraps.
      int worldStep = 0;
      int level = GameState.currentLevel + 1;

      // after the 30th level the next one is the first of the following world
      if (level == 30) {
         level = 0;
         worldStep = 1;
      }

      // The early return above keeps this lookup from reaching world 7. For world 1, level 4 it
      // checks levelOpen[1][5]; any value other than 1 means no next-level button.
      if (GameState.levelOpen[GameState.currentWorld + worldStep][level] == 1) {
         nextLevel = level;
         nextWorld = GameState.currentWorld + worldStep;
         return true;
      }
      return false;
   }

   public void reset() {

      progress = 0;
      phase = 0;
      ready = false;
      fillProgress = 0.0f;
      selectedIndex = -1;
      timer = 0.0f;
      subPhase = 0;
      pulseTimer = 0.0f;
      interstitialTimer = 0.0f;
      interstitialShown = false;

      // Sets buttonCount, which the input handlers read, and sets nextWorld/nextLevel, which
      // selection 2 uses.
      if (this.hasNextLevel()) {
         buttonCount = 3;
      } else {
         buttonCount = 2;
      }

      // Integer division: a score of 1250 adds 2, and anything under 500 adds nothing. The
      // total is capped at 99999, five digits.
      GameState.coinsGained = GameState.score / 500;
      GameState.coins += GameState.coinsGained;

      if (GameState.coins > 99999) {
         GameState.coins = 99999;
      }

      // Saves the new coin total straight away, before the player chooses anything.
      SceneManager.current.saveConfig();
      // Required so the canvas calls fadeOutCompleted after the FadeOutToBlack started in draw;
      // without it the chosen action would never run.
      Gbd.canvas.setCompletionListener(this);

      if (GameState.soundOn == 1) {
         Gbd.audio.playSound(3, 6);
      }
   }

   @Override
   public void update(float delta) {

      // Because draw runs before updatePhase, each frame shows the previous progress, and the
      // count-up in draw starts one frame after phase becomes 1.
      draw(delta);
      updatePhase(delta);
   }

   public final void updatePhase(float delta) {
      switch (phase) {
         case 0:
            // At 4 per second the grow-in takes 0.25 s; the clamp keeps the last step from
            // overshooting 1.
            progress += delta * 4.0f;

            if (progress >= 1.0f) {
               phase++;
               progress = 1.0f;
               // Input is accepted only from here on.
               ready = true;
            }
            break;

         case 1:
            // Show an interstitial ad once, 0.4s after the results have appeared
            if (!interstitialShown) {
               interstitialTimer += delta;
               if (interstitialTimer >= 0.4f) {
                  FyAdControler.showInterstitialAd();
                  interstitialShown = true;
               }
            }
            break;

         case 2:
            // Shrinks at the same rate as the grow-in, then leaves through switchScreen(-1).
            progress -= delta * 4.0f;

            if (progress <= 0.0f) {
               progress = 0.0f;
               GameApp.mainHandler.switchScreen(-1);
            }
            break;
      }
   }

   public final void draw(float delta) {
      final CCCanvas canvas = Gbd.canvas;

      // Positions interpolate linearly: at progress 0.5, sprite 365 sits at y 400 - 46 = 354, and
      // at 1 it rests at 308.
      canvas.writeSprite(364, 240, 400, 8, 1.0f,
                 1.0f, 1.0f, 1.0f, progress, progress, 0.0f, false, false);
      canvas.writeSprite(365, 240.0f, 400.0f - 92.0f * progress, 8, 1.0f,
                 1.0f, 1.0f, 1.0f, progress, progress, 0.0f, false, false);
      canvas.writeSprite(378, 240.0f, 400.0f - 222.0f * progress, 8, 1.0f,
                 1.0f, 1.0f, 1.0f, progress, progress, 0.0f, false, false);
      canvas.writeSprite(366, 240.0f - 43.0f * progress, 400.0f - 262.0f * progress, 8,
                 1.0f, 1.0f, 1.0f, 1.0f, progress, progress, 0.0f, false,
                 false);
      // The shown level number is one-based across worlds of 30 levels: world 2, level 4 shows 65.
      int level = GameState.currentWorld * 30 + GameState.currentLevel + 1;
      NumberRenderer.drawNumber(level, (int) (240.0f + 32.0f * progress),
                (int) (400.0f - 262.0f * progress), (int) (25.0f * progress),
                levelDigitSprites, 8, progress);
      canvas.writeSprite(379, 240.0f - 11.0f * progress, 400.0f - 156.0f * progress, 8,
                 1.0f, 1.0f, 1.0f, 1.0f, progress, progress, 0.0f, false,
                 false);
      canvas.writeSprite(380, 240.0f - 11.0f * progress, 400.0f - 106.0f * progress, 8,
                 1.0f, 1.0f, 1.0f, 1.0f, progress, progress, 0.0f, false,
                 false);
      canvas.writeSprite(381, 240.0f - 11.0f * progress,
                 400.0f - 50.0f * progress, 8, 1.0f, 1.0f, 1.0f, 1.0f,
                 progress, progress, 0.0f, false, false);
      int number = GameState.bestScores[GameState.currentWorld][GameState.currentLevel];
      NumberRenderer.drawNumber(number, (int) (240.0f + 6.0f * progress),
                (int) (400.0f - 157.0f * progress), (int) (18.0f * progress),
                bestDigitSprites, 8, progress, 1.0f);
      // The score and the coins count up with fillProgress, so they show their final values
      // only once it reaches 1.
      number = (int) (GameState.score * fillProgress);
      NumberRenderer.drawNumber(number, (int) (240.0f + 3.0f * progress),
                (int) (400.0f - 107.0f * progress), (int) (18.0f * progress),
                scoreDigitSprites, 8, progress, 1.0f);
      canvas.writeSprite(394, 240.0f + 29.0f * progress, 400.0f - 50.0f * progress, 8,
                 1.0f, 1.0f, 1.0f, 1.0f, progress, progress, 0.0f, false,
                 false);
      number = (int) (GameState.coinsGained * fillProgress);
      NumberRenderer.drawNumber(number, (int) (240.0f + 52.0f * progress),
                (int) (400.0f - 50.0f * progress), (int) (14.0f * progress),
                coinDigitSprites, 8, progress, 1.0f);

      // The count-up runs only in phase 1, at 0.75 per second, so it takes about 1.33 s; a score
      // of 2000 shows 1000 halfway through.
      if (phase == 1) {
         if (fillProgress < 1.0f) {
            pulseTimer += delta;

            if (pulseTimer >= 0.03f) {

               if (GameState.soundOn == 1) {
                  Gbd.audio.playSound(1, 10);
               }
               // Subtracting instead of zeroing keeps the leftover time, so ticks stay near one
               // per 0.03 s even when a frame runs long.
               pulseTimer -= 0.03f;
            }
            fillProgress += delta * 0.75f;

            if (fillProgress >= 1.0f) {
               fillProgress = 1.0f;
            }
         }
      }

      // Only the first buttonCount buttons are drawn, so the third appears only when a next level
      // is unlocked.
      for (int a = 0; a < buttonCount; a++) {
         canvas.writeSprite(buttonSpriteIds[a], 240.0f + (buttonXs[a] - 240)
                    * progress, 400.0f + (buttonYs[a] - 400) * progress, 8, 1.0f,
                    1.0f, 1.0f, 1.0f, progress, progress, 0.0f, false,
                    false);

         if (selectedIndex == a) {

            switch (subPhase) {
               case 0:
                  // The highlight is drawn unscaled at the resting position, which matches the
                  // button because a selection needs ready, that is, progress 1.
                  Gbd.canvas.writeSprite(buttonHighlightSprites[a],
                        buttonXs[a], buttonYs[a], 8);
                  timer += delta;

                  if (timer >= 0.2f) {
                     subPhase++;
                     timer = 0.0f;
                  }
                  break;

               case 1:
                  timer += delta;

                  if (timer >= 0.05f) {
                     subPhase++;
                     timer = 0.0f;
                  }
                  break;

               case 2:
                  // The fade start, the clearing of ready and the move to subPhase 3 happen in one
                  // frame; subPhase 3 has no case, so the fade starts only once.
                  Gbd.canvas.startAction(CCActionType.FadeOutToBlack, 1, 0.15f);
                  ready = false;
                  subPhase++;
                  break;
            }
         }
      }

      for (int b = 0; b < 3; b++) {
         canvas.writeSprite(393, 240.0f + (iconXs[b] - 240) * progress,
                    400.0f + (iconYs[b] - 400) * progress, 8, 1.0f, 1.0f,
                    1.0f, 1.0f, progress, progress, 0.0f, false, false);
      }
   }

   @Override
   public void fadeOutCompleted() {

      // Locked against the input handlers, which also read and write selectedIndex.
      synchronized (this) {
         GameApp.mainHandler.switchScreen(-1);

         // Buttons 0 and 2 both open overlay 5, but button 2 first moves the current level to the
         // one found by hasNextLevel; button 1 opens overlay 4.
         switch (selectedIndex) {
            case 0:
               GameApp.mainHandler.showOverlay(5);
               break;

            case 1:
               GameApp.mainHandler.showOverlay(4);
               break;

            case 2:
               GameState.currentLevel = nextLevel;
               GameState.currentWorld = nextWorld;
               GameApp.mainHandler.showOverlay(5);
               break;
         }
      }
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {

      synchronized (this) {

         // Back is ignored until the panel has fully appeared or once a button is chosen, and
         // otherwise acts like button 1.
         if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (!ready || selectedIndex != -1) {
               return true;
            }

            if (GameState.soundOn == 1) {
               Gbd.audio.playSound(3, 7);
            }
            selectedIndex = 1;
            // Returning true consumes the back key even when it is ignored.
            return true;
         }
         return false;
      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      return false;
   }

   @Override
   public void fadeInCompleted() {

   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {

      synchronized (this) {

         switch (event.getAction()) {
            // Taps are ignored while a choice is in progress or before the grow-in finishes.
            // Waiting for the grow-in also ensures the buttons rest at buttonXs/buttonYs, the
            // positions tested here.
            case MotionEvent.ACTION_DOWN:

               if (selectedIndex != -1 || !ready) {
                  return true;
               }

               // There is no break, so if a tap overlaps several buttons the highest index wins.
               for (int a = 0; a < buttonCount; a++) {

                  if (Gbd.canvas.collideRectonSprite((int) event.getX(),
                           (int) event.getY(), 4, 4, 4, 4,
                           buttonSpriteIds[a], buttonXs[a], buttonYs[a])) {

                     if (GameState.soundOn == 1) {
                        Gbd.audio.playSound(3, 7);
                     }
                     selectedIndex = a;
                  }
               }
               // ACTION_DOWN is always consumed, hit or miss; every other action returns false.
               return true;
            default:
               return false;
         }
      }
   }
}
