/*
 * Runs a pre-stage screen with three item slots and two navigation buttons. reset fills slotTypes
 * from LevelData for the current stage and calls enter, which loads the texture, registers this
 * screen as the completion listener, draws one frame and fades in from black. Each update calls
 * render, which draws everything and also advances a selection sequence: a touch or the back key
 * sets selectedSlot, phase 0 shows the pressed sprite for 0.2 s, phase 1 waits 0.05 s, and phase 2
 * calls confirmChoice. An item is paid with GameState.coins or, when coins fall short, taken
 * through a rewarded video; buttons 3 and 4 fade out, and fadeOutCompleted then opens an overlay.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.adControler.FyAdControler;
import com.rabbit.gbd.Gbd;
import com.rabbit.gbd.graphics.action.CCActionType;
import com.rabbit.gbd.graphics.action.OnActionCompleted;

/**
 * The five-entry button arrays share one index order: 0-2 are the item slots and 3-4 the
 * navigation buttons.
 */
public class StageSelectScreen implements Scene, OnActionCompleted, AdListener {
  /**
   * ボタンのスプライトID
   */
  public static final int[] spriteIds = {
    424,
    424,
    424,
    623,
    624
  };
  /**
   * ボタンのX座標
   */
  public static final int[] spriteXs = {
    383,
    383,
    383,
    130,
    350
  };
  /**
   * ボタンのY座標
   */
  public static final int[] spriteYs = {
    290,
    403,
    519,
    649,
    649
  };
  /**
   * 押下中のボタンのスプライトID
   */
  public static final int[] highlightSpriteIds = {
    425,
    425,
    425,
    625,
    625
  };
  /**
   * Ten sprite IDs passed to NumberRenderer.drawNumber when render draws the coin total.
   */
  public static final int[] coinDigitSpriteIds = {
    426,
    427,
    428,
    429,
    430,
    431,
    432,
    433,
    434,
    435
  };
  /**
   * Ten sprite IDs passed to NumberRenderer.drawNumber when drawSlot draws a slot's cost.
   */
  public static final int[] costDigitSpriteIds = {
    436,
    437,
    438,
    439,
    440,
    441,
    442,
    443,
    444,
    445
  };
  /**
   * Indexed by item type 0-6 taken from slotTypes, not by slot position.
   */
  public static final int[] slotIconIds = {
    419,
    420,
    622,
    621,
    573,
    467,
    576
  };
  /**
   * 解放コスト配列
   */
  public static final int[][] slotCosts = {
    {1300, 3000, 600, 700, 1000, 100, 3400},
    {1600, 3100, 700, 800, 1200, 140, 3500},
    {2000, 3400, 1000, 1100, 1600, 170, 3700},
    {2500, 3600, 1200, 1400, 2000, 200, 4000},
    {2500, 3600, 1200, 1400, 2000, 200, 4000},
    {2500, 3600, 1200, 1400, 2000, 200, 4000},
    {2500, 3600, 1200, 1400, 2000, 200, 4000}
  };
  /**
   * Label sprite for each item type 0-6, indexed the same way as slotIconIds.
   */
  public static final int[] slotLabelIds = {
    632,
    633,
    631,
    636,
    630,
    635,
    634
  };
  /**
   * Per-slot positions for slots 0-2; this table and the next three each hold three {x, y} rows.
   */
  public static final int[][] iconPositions = {
    {92, 267},
    {92, 383},
    {92, 496}
  };
  public static final int[][] framePositions = {
    {350, 242},
    {350, 356},
    {350, 471}
  };
  /**
   * drawSlot puts either the cost digits here or the ad icon shifted 5 px to the right.
   */
  public static final int[][] costPositions = {
    {388, 242},
    {388, 356},
    {388, 471}
  };
  public static final int[][] labelPositions = {
    {238, 264},
    {238, 380},
    {238, 493}
  };
  /**
   * Seconds accumulated in the current phase; set back to 0 whenever the phase advances or a
   * choice is confirmed.
   */
  public float phaseTimer;
  /**
   * 0=押下表示, 1=待機, 2=選択確定
   */
  public int phase;
  /**
   * -1 when nothing is chosen, 0-2 for an item slot, 3 or 4 for a navigation button. Touch and
   * back input are ignored while it is not -1.
   */
  public int selectedSlot;
  /**
   * Lets enter run only once until reset clears it.
   */
  public boolean entered;
  /**
   * Gates touch and back input. fadeInCompleted sets it; reset clears it, and so does a navigation
   * button when it starts the fade-out.
   */
  public boolean fadeInDone;
  /**
   * 各スロットのアイテム種類
   */
  public int[] slotTypes = new int[3];
  public AdHost host;
  public int pendingSlot = -1;
  /**
   * Set through onRewardEarned. Once true, drawSlot and trySelectSlot no longer offer the ad path.
   */
  public boolean adShown = false;
  /**
   * Per slot: 0 when nothing was taken on this visit, 1 after paying coins, 2 after the
   * rewarded-video path. drawSlot treats any nonzero value as taken.
   */
  public int[] slotStates = new int[3];

  public StageSelectScreen(AdHost host) {
    this.host = host;
    // Registers this screen so the host can report a shown ad through onRewardEarned.
    this.host.setAdListener(this);
  }

  /**
   * Clears every item flag, so items are chosen again for each stage, and clears entered so that
   * the enter call below runs.
   */
  public void reset() {
    this.entered = false;
    this.fadeInDone = false;

    this.selectedSlot = -1;
    this.phaseTimer = 0.0F;
    this.phase = 0;

    GameState.itemType0Active = false;
    GameState.itemType1Active = false;
    GameState.itemType2Active = false;
    GameState.itemType5Active = false;
    GameState.itemType4Active = false;
    GameState.itemType3Active = false;
    GameState.itemType6Active = false;


    // Global stage number with 30 stages per world, e.g. world 1, stage 4 gives 34. It must be a
    // valid row of LevelData.itemTypesByStage.
    int stage = ((GameState.currentWorld * 30) + GameState.currentLevel);
    // 最初の5ステージでは種類2のアイテムが最初から有効
    if (stage < 5) {
      GameState.itemType2Active = true;
    }

    // Each type must be in the range 0-6, because slotIconIds, slotLabelIds and each row of
    // slotCosts have seven entries.
    for (int i = 0; i < 3; i++) {
      this.slotTypes[i] = LevelData.itemTypesByStage[stage][i];
    }

    // Called after slotTypes is filled, because render inside enter draws from it.
    this.enter();

    this.pendingSlot = -1;
    this.adShown = false;

    for (int i = 0; i < 3; i++) {
      this.slotStates[i] = 0;
    }
  }

  /**
   * render(0) draws the first frame before the fade starts, and a zero delta leaves any phase
   * timer unchanged.
   */
  public final void enter() {
    if (this.entered) {
      return;
    }

    this.entered = true;
    TextureLoader.load("scr_menu_stage.tex", 0);
    // Routes fade completions to fadeInCompleted and fadeOutCompleted.
    Gbd.canvas.setCompletionListener(this);
    this.render(0.0F);
    Gbd.canvas.startAction(CCActionType.FadeInFromBlack, 1, 0.15F);
  }

  /**
   * 選択したボタンの処理を実行
   */
  public final void confirmChoice() {
    // Becomes true only when an item flag goes from false to true, so confirming an item that is
    // already active changes nothing apart from clearing the selection.
    boolean applied = false;

    switch (this.selectedSlot) {
      case 0:
      case 1:
      case 2: {
        // Cost is slotCosts[world][item type], e.g. world 0, type 0 costs 1300 coins. Rows
        // 3-6 are identical, and currentWorld must stay below 7.
        if (GameState.coins >= slotCosts[GameState.currentWorld][this.slotTypes[this.selectedSlot]]) {
          // Coins are deducted only when the item is not yet active.
          switch (this.slotTypes[this.selectedSlot]) {
            case 0: {
              if (!GameState.itemType0Active) {
                GameState.itemType0Active = true;
                GameState.coins -= slotCosts[GameState.currentWorld][this.slotTypes[this.selectedSlot]];
                applied = true;
              }
              break;
            }
            case 1: {
              if (!GameState.itemType1Active) {
                GameState.itemType1Active = true;
                GameState.coins -= slotCosts[GameState.currentWorld][this.slotTypes[this.selectedSlot]];
                applied = true;
              }
              break;
            }
            case 2: {
              if (!GameState.itemType2Active) {
                GameState.itemType2Active = true;
                GameState.coins -= slotCosts[GameState.currentWorld][this.slotTypes[this.selectedSlot]];
                applied = true;
              }
              break;
            }
            case 3: {
              if (!GameState.itemType3Active) {
                GameState.itemType3Active = true;
                GameState.coins -= slotCosts[GameState.currentWorld][this.slotTypes[this.selectedSlot]];
                applied = true;
              }
              break;
            }
            case 4: {
              if (!GameState.itemType4Active) {
                GameState.itemType4Active = true;
                GameState.coins -= slotCosts[GameState.currentWorld][this.slotTypes[this.selectedSlot]];
                applied = true;
              }
              break;
            }
            case 5: {
              if (!GameState.itemType5Active) {
                GameState.itemType5Active = true;
                GameState.coins -= slotCosts[GameState.currentWorld][this.slotTypes[this.selectedSlot]];
                applied = true;
              }
              break;
            }
            case 6: {
              if (!GameState.itemType6Active) {
                GameState.itemType6Active = true;
                GameState.coins -= slotCosts[GameState.currentWorld][this.slotTypes[this.selectedSlot]];
                applied = true;
              }
              break;
            }
          }
          // Marks the slot as taken, so drawSlot shows sprite 555 from now on.
          if (applied) {
            this.slotStates[this.selectedSlot] = 1;
          }
        }
        else {
          // Coins fall short on this path, so the flag is set without any charge.
          switch (this.slotTypes[this.selectedSlot]) {
            case 0: {
              if (!GameState.itemType0Active) {
                GameState.itemType0Active = true;
                applied = true;
              }
              break;
            }
            case 1: {
              if (!GameState.itemType1Active) {
                GameState.itemType1Active = true;
                applied = true;
              }
              break;
            }
            case 2: {
              if (!GameState.itemType2Active) {
                GameState.itemType2Active = true;
                applied = true;
              }
              break;
            }
            case 3: {
              if (!GameState.itemType3Active) {
                GameState.itemType3Active = true;
                applied = true;
              }
              break;
            }
            case 4: {
              if (!GameState.itemType4Active) {
                GameState.itemType4Active = true;
                applied = true;
              }
              break;
            }
            case 5: {
              if (!GameState.itemType5Active) {
                GameState.itemType5Active = true;
                applied = true;
              }
              break;
            }
            case 6: {
              if (!GameState.itemType6Active) {
                GameState.itemType6Active = true;
                applied = true;
              }
              break;
            }
          }
          // Shows the video and marks the slot 2 only if the flag was newly set and the host
          // reports an ad ready.
          if ((applied) && (this.host.isRewardedAdReady())) {
            FyAdControler.showRewardedVideoAd();
            this.slotStates[this.selectedSlot] = 2;
          }
        }
        // Clearing the selection stops the phase sequence in render.
        this.selectedSlot = -1;
        SceneManager.current.saveConfig();
        break;
      }
      case 3:
      case 4: {
        // selectedSlot stays 3 or 4 here, and fadeOutCompleted reads it to choose the overlay.
        Gbd.canvas.startAction(CCActionType.FadeOutToBlack, 1, 0.15F);
        // Blocks touch and back input while the screen fades out.
        this.fadeInDone = false;
      }
    }

    // Restarts the phase sequence from phase 0.
    this.phase = 0;
    this.phaseTimer = 0.0F;
  }

  /**
   * Picks the button sprite from four cases, tested in order: active or taken on this visit gives
   * 555, affordable gives the normal button, ad ready with none shown yet gives 664, and anything
   * else gives 665. Example: world 0, type 5, 99 coins, an ad ready and none shown yet: the cost
   * of 100 is not met, so 664 is drawn with the ad icon.
   */
  public final void drawSlot(boolean unlocked, int slot) {
    int state = this.slotStates[slot];
    int spriteId;
    boolean showAdIcon;

    if ((unlocked) || (state > 0)) {
      spriteId = 555;
      showAdIcon = (state == 2);
    }
    else if (GameState.coins >= slotCosts[GameState.currentWorld][this.slotTypes[slot]]) {
      spriteId = spriteIds[slot];
      showAdIcon = false;
    }
    else if ((this.host.isRewardedAdReady()) && (!this.adShown)) {
      spriteId = 664;
      showAdIcon = true;
    }
    else {
      spriteId = 665;
      showAdIcon = true;
    }

    Gbd.canvas.writeSprite(spriteId, spriteXs[slot], spriteYs[slot], 1);

    if (showAdIcon) {
      // Ad icon drawn at 0.8 scale in place of the cost digits.
      Gbd.canvas.writeSprite(666, costPositions[slot][0] + 5, costPositions[slot][1], 1, 1.0F, 1.0F, 1.0F, 1.0F, 0.8F, 0.8F, 0.0F, false, false);
    }
    else {
      // Cost digits, using the same world-and-type lookup as confirmChoice.
      NumberRenderer.drawNumber(slotCosts[GameState.currentWorld][this.slotTypes[slot]], costPositions[slot][0], costPositions[slot][1], 14, costDigitSpriteIds, 1, 1.0F);
    }
  }

  /**
   * 購入または広告視聴が可能ならスロットを選択
   */
  public final void trySelectSlot(boolean unlocked, int slot) {
    // An item that is already active cannot be selected. When coins fall short and no ad is
    // available, the touch is ignored without any sound.
    if (!unlocked) {
      if (GameState.coins >= slotCosts[GameState.currentWorld][this.slotTypes[slot]]) {
        this.selectedSlot = slot;

        if (GameState.soundOn == 1) {
          Gbd.audio.playSound(3, 7);
        }
      }
      else if ((this.host.isRewardedAdReady()) && (!this.adShown)) {
        this.selectedSlot = slot;

        if (GameState.soundOn == 1) {
          Gbd.audio.playSound(3, 7);
        }
      }
    }
  }

  @Override
  public void onRewardEarned() {
    this.adShown = true;
  }

  /**
   * Draws in layers: the coin total, then the panel, then each slot's frame, icon and label, then
   * the five buttons, and last the pressed highlight on top.
   */
  public void render(float delta) {
    Gbd.canvas.writeSprite(422, 240, 112, 1);
    NumberRenderer.drawNumber(GameState.coins, 252, 112, 16, coinDigitSpriteIds, 1, 1.0F);
    Gbd.canvas.writeSprite(446, 240, 360, 1);

    for (int i = 0; i < 3; i++) {
      Gbd.canvas.writeSprite(423, framePositions[i][0], framePositions[i][1], 1);
      Gbd.canvas.writeSprite(slotIconIds[this.slotTypes[i]], iconPositions[i][0], iconPositions[i][1], 1);
      Gbd.canvas.writeSprite(slotLabelIds[this.slotTypes[i]], labelPositions[i][0], labelPositions[i][1], 1);
    }

    // Indexes 0-2 go through drawSlot with the flag of that slot's item type; 3 and 4 are plain
    // buttons.
    for (int i = 0; i < 5; i++) {
      if (i < 3) {
        switch (this.slotTypes[i]) {
          case 0: {
            this.drawSlot(GameState.itemType0Active, i);
            break;
          }
          case 1: {
            this.drawSlot(GameState.itemType1Active, i);
            break;
          }
          case 2:   {
            this.drawSlot(GameState.itemType2Active, i);
            break;
          }
          case 3: {
            this.drawSlot(GameState.itemType3Active, i);
            break;
          }
          case 4: {
            this.drawSlot(GameState.itemType4Active, i);
            break;
          }
          case 5: {
            this.drawSlot(GameState.itemType5Active, i);
            break;
          }
          case 6: {
            this.drawSlot(GameState.itemType6Active, i);
            break;
          }
        }

      }
      else {
        Gbd.canvas.writeSprite(spriteIds[i], spriteXs[i], spriteYs[i], 1);
      }
    }

    // Example at 60 frames per second (delta about 0.0167): phase 0 lasts about 12 frames, phase 1
    // about 3, and the next frame confirms the choice.
    if (this.selectedSlot != -1) {
      switch (this.phase) {
        case 0: {
          Gbd.canvas.writeSprite(highlightSpriteIds[this.selectedSlot], spriteXs[this.selectedSlot], spriteYs[this.selectedSlot], 1);
          this.phaseTimer += delta;

          if (this.phaseTimer >= 0.2F) {
            this.phase += 1;
            this.phaseTimer = 0.0F;
          }
          break;
        }
        case 1: {
          this.phaseTimer += delta;

          if (this.phaseTimer >= 0.05F) {
            this.phase += 1;
            this.phaseTimer = 0.0F;
          }
          break;
        }
        case 2: {
          // confirmChoice resets phase and phaseTimer itself.
          this.confirmChoice();
          break;
        }
      }

    }
  }

  /**
   * 画面フェードインが完了した場合に実行
   */
  @Override
  public void fadeInCompleted() {
    // Uses the same monitor as the input handlers, which read fadeInDone.
    synchronized (this) {
      this.fadeInDone = true;
    }
  }

  /**
   * 画面フェードアウトが完了した場合に実行
   */
  @Override
  public void fadeOutCompleted() {
    synchronized (this) {
      // Button 3 opens overlay 2; any other value, normally 4 from a button or the back key, opens
      // overlay 4.
      if (this.selectedSlot == 3) {
        GameApp.mainHandler.showOverlay(2);
      }
      else {
        GameApp.mainHandler.showOverlay(4);
      }
    }
  }

  /**
   * 物理ボタンを離した時に呼び出される
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean handled = false;

    synchronized (this) {
      // Back acts like pressing button 4.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        // Back is consumed but does nothing while a selection is running or the fade-in is
        // unfinished.
        if ((this.selectedSlot != -1) || (!this.fadeInDone)) {
          return true;
        }

        this.selectedSlot = 4;

        if (GameState.soundOn == 1) {
          Gbd.audio.playSound(3, 7);
        }

        handled = true;
      }
    }

    return handled;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the release of the back key is handled, in onKeyUp.
    return false;
  }

  /**
   * 画面タッチ時に呼び出される
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    synchronized (this) {
      // Only ACTION_DOWN is handled and consumed. Every other action returns false.
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          int i = 0;

          // A touch is consumed but ignored while a selection is pending or the fade-in is
          // unfinished.
          if (this.selectedSlot == -1) {
            if (!this.fadeInDone) {
              break;
            }

            // Tests all five buttons against the touch point and does not stop at the first hit.
            do {
              if (i >= 5) {
                break;
              }
              if (Gbd.canvas.collideRectonSprite((int)event.getX(), (int)event.getY(), 4, 4, 4, 4, spriteIds[i], spriteXs[i], spriteYs[i])) {
                // Navigation buttons are selected right away; item slots go through trySelectSlot,
                // which may refuse the touch.
                if (i >= 3) {
                  this.selectedSlot = i;

                  if (GameState.soundOn == 1) {
                    Gbd.audio.playSound(3, 7);
                  }
                }
                else {
                  switch (this.slotTypes[i]) {
                    case 0: {
                      this.trySelectSlot(GameState.itemType0Active, i);
                      break;
                    }
                    case 1: {
                      this.trySelectSlot(GameState.itemType1Active, i);
                      break;
                    }
                    case 2: {
                      this.trySelectSlot(GameState.itemType2Active, i);
                      break;
                    }
                    case 3: {
                      this.trySelectSlot(GameState.itemType3Active, i);
                      break;
                    }
                    case 4: {
                      this.trySelectSlot(GameState.itemType4Active, i);
                      break;
                    }
                    case 5: {
                      this.trySelectSlot(GameState.itemType5Active, i);
                      break;
                    }
                    case 6: {
                      this.trySelectSlot(GameState.itemType6Active, i);
                      break;
                    }
                  }
                }
              }

              ++i;
            }
            while (true);
          }
          break;
        }
        default:
          return false;
      }

      return true;
    }
  }

  @Override
  public void update(float delta) {
    // Drawing and the selection sequence advance in the same call, so frame timing drives both.
    this.render(delta);
  }
}
