/*
 * Runs one level of a hex-grid bubble shooter: startLevel builds the board and the cannon queue,
 * then each update call first draws and animates through drawScene and then advances the game
 * rules through updateAll. Touch and key handlers only set request flags such as shootPending,
 * swapPending and skillPressed, which launchShot, trySwap and trySkill consume on the next update.
 * A shot moves in sub-steps in updateFlying, handleFlyingCollision writes it into grid, and settle
 * pops a same-colour group of three or more, after which dropDisconnected removes bubbles no
 * longer held by the top row or an anchor. The grid, the visited scratch marks and scrollY are
 * shared by many methods, and visited must be all false again before the next search starts. The
 * level ends through checkLevelClear and updateClear once every goal bubble is gone, or through
 * checkOutOfShots when shots run out, each switching screens through GameApp.mainHandler.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.rabbit.gbd.Gbd;
import com.rabbit.gbd.graphics.action.CCActionType;
import com.rabbit.gbd.graphics.action.OnActionCompleted;
import com.rabbit.gbd.graphics.g2d.CCSprite;
import com.rabbit.gbd.math.MathUtils;

/**
 * The overridden methods answer the screen's update, touch and key calls, and the fade callbacks
 * arrive once loadLevelAssets registers this object as the canvas completion listener.
 */
public class PuzzleScene implements Scene, OnActionCompleted {

    /**
     * Background texture per world, indexed by GameState.currentWorld in loadLevelAssets; the
     * index is the world, not the number in the file name.
     */
    public static final String[] stageTextures = {
            "scr_game01.tex", "scr_game02.tex", "scr_game05.tex",
            "scr_game04.tex", "scr_game03.tex", "scr_game06.tex", "scr_game07.tex"
    };
    /**
     * Sprite ids indexed by the low 16 bits of a bubble type. Rows with several ids are animation
     * frames: updateBubbleAnim advances a cell's width field by 6 per second and wraps it at the
     * row length, so the four-frame row for type 7 cycles in about 0.67 s.
     */
    public static final int[][] bubbleSprites = {
            {4}, {5}, {3}, {6}, {0}, {2}, {1},
            {50, 51, 52, 51}, {167}, {482}, {168}, {273}, {274},
            {452}, {464, 465, 466}, {482}, {574}, {574}, {577}
    };
    /**
     * Same layout as bubbleSprites, used when GameState.palette is not 0; only the seven colour
     * rows differ, and goal bubbles still take their art from bubbleSprites with an overlay from
     * bubbleOverlaySprites.
     */
    public static final int[][] bubbleSpritesAlt = {
            {609}, {610}, {608}, {611}, {605}, {607}, {606},
            {50, 51, 52, 51}, {167}, {482}, {168}, {273}, {274},
            {452}, {464, 465, 466}, {482}, {574}, {574}, {577}
    };
    /**
     * Overlay drawn on bubbles that carry the 0x1000000 flag, indexed by colour and then by the
     * cell's width frame; the colour rows of bubbleSprites have one frame each, so that frame
     * index stays 0.
     */
    public static final int[][] pressSprites = {
            {173}, {174}, {172}, {175}, {169}, {171}, {170}
    };
    /**
     * Indexed by an anchor's (type 8) actionCount, which starts at 3 and falls by one per
     * qualifying group next to it; at 0 the anchor is removed, so entries 1 to 3 are the ones
     * drawn.
     */
    public static final int[] popSprites = {485, 485, 483, 167};
    /**
     * Blink frames for type 13 cells, stepped at 10 per second, so one pass over the eight frames
     * takes 0.8 s.
     */
    public static final int[] blinkSprites = {565, 566, 567, 568, 569, 570, 571, 572};
    /**
     * Goal-bubble overlay per colour for the alternate palette; palette 0 draws one shared overlay
     * sprite for every colour instead.
     */
    public static final int[] bubbleOverlaySprites = {647, 646, 651, 645, 648, 650, 649};
    /**
     * Per world: entry 2 is drawn at the origin and entries 3 and 4 at the bottom-left and
     * bottom-right corners beside the shared frame, while entries 0 and 1 go to the same bottom
     * corners on layer 2.
     */
    public static final int[][] stageSprites = {
            {44, 45, 489, 490, 491}, {507, 508, 492, 493, 494}, {513, 514, 501, 502, 503},
            {511, 512, 498, 499, 500}, {509, 510, 495, 496, 497}, {515, 516, 559, 560, 561},
            {517, 518, 504, 505, 506}
    };
    /**
     * Level-number digits for drawBubbleLevel, indexed by digit value 0 to 9.
     */
    public static final int[] digitSprites = {34, 35, 36, 37, 38, 39, 40, 41, 42, 43};
    /**
     * Indexed by world and drawn on the cannon by drawCannonArrow.
     */
    public static final int[] stageIcons = {10, 11, 14, 13, 12, 564, -1};
    /**
     * Digits for the remaining-shot count in drawShotsLeft.
     */
    public static final int[] scoreDigitSprites = {289, 290, 291, 292, 293, 294, 295, 296, 297, 298};
    /**
     * Skill button icons indexed by the skill type held in skillButtons; they match bubbleSprites
     * except rows 11, 12 and 18.
     */
    public static final int[][] skillIconSprites = {
            {4}, {5}, {3}, {6}, {0}, {2}, {1},
            {50, 51, 52, 51}, {167}, {482}, {168}, {277}, {278},
            {452}, {464, 465, 466}, {482}, {574}, {574}, {578}
    };
    /**
     * Digits for the remaining uses drawn under each skill button.
     */
    public static final int[] skillDigitSprites = {279, 280, 281, 282, 283, 284, 285, 286, 287, 288};
    /**
     * Digits for the running score and for the stored best score.
     */
    public static final int[] bonusDigitSprites = {24, 25, 26, 27, 28, 29, 30, 31, 32, 33};
    /**
     * World emblem drawn on the board by drawWorldIcon, one per world.
     */
    public static final int[] worldIcons = {553, 612, 614, 615, 613, 616, 617};
    /**
     * Four frames cycled at 5 per second in banner state 3; sparkFrame wraps by subtracting the
     * length, so leftover time carries into the next cycle.
     */
    public static final int[] tickSprites = {641, 642, 643, 644};
    /**
     * Eight frames played once at 20 per second (0.4 s) by updateFlashes before the flashed row is
     * cleared.
     */
    public static final int[] flashSprites = {46, 47, 48, 49, 46, 47, 48, 49};
    /**
     * Fifteen frames played once at 20 per second (0.75 s) by drawBurst after a type 12 shot
     * lands.
     */
    public static final int[] flashFrames = {299, 300, 301, 302, 303, 304, 305, 306, 307, 308, 309, 310, 311, 312, 313};

    /**
     * Global level index, world × 30 + level within the world, used to index every LevelData
     * table.
     */
    public int level;
    /**
     * Board cells indexed [column][row]: 11 columns, 200 rows, row 0 at the top. Each ObjectState
     * is allocated once and reused; type -1 marks an empty cell, the low 16 bits of type give the
     * bubble kind and higher bits are flags.
     */
    public ObjectState[][] grid;
    /**
     * Scratch marks for countGroup and floodCountAt. settle, popGroup and dropDisconnected each
     * sweep the whole board and clear every mark they find, so the next search starts from an
     * all-false array.
     */
    public boolean[][] visited;
    /**
     * Occupied-cell count, raised when a shot attaches and lowered by settle,
     * handleFlyingCollision's type 7 branch and dropDisconnected.
     */
    public int bubbleCount;
    /**
     * Colour that countGroup compares with the low 16 bits of each cell; set by settle or popGroup
     * right before the search, and -1 matches nothing.
     */
    public int currentType;
    /**
     * Consecutive shots that popped three or more; any settle that pops fewer resets it to 0.
     */
    public int comboCount;
    /**
     * Number of goal bubbles (flag 0x10000000) placed by initGrid; the level is won once
     * poppedCount reaches it.
     */
    public int totalBubbles;
    /**
     * Bubble in the cannon, in screen coordinates, with type -1 meaning empty; its position is set
     * once per level in startLevel.
     */
    public ObjectState shooter;
    /**
     * Queued bubble drawn at 85 % size beside the cannon; emptied when fewer than two shots
     * remain.
     */
    public ObjectState nextShooter;
    /**
     * Bubble in flight, in board coordinates (screen y plus scrollY). Its startX and startY hold
     * the velocity in pixels per second, set by computeShotVelocity.
     */
    public ObjectState flyingBubble;
    /**
     * Set by a touch release or by updateShake and consumed by launchShot.
     */
    public boolean shootPending;
    /**
     * Set by a release over the cannon area and consumed by trySwap.
     */
    public boolean swapPending;
    /**
     * True while a finger is down during the opening scroll; it speeds the start delay 4× and the
     * downward scroll from 80 to 250 px/s.
     */
    public boolean fastScroll;
    /**
     * Countdown before the opening scroll, 1.5 s at level start.
     */
    public float bannerTimer;
    /**
     * Seconds spent in the out-of-shots state; checkOutOfShots acts only after it passes 0.5 s.
     */
    public float fireCooldown;
    /**
     * |vy| / |vx| of the current shot, used by bounceWall to move the bubble back to where it
     * crossed the wall.
     */
    public float slope;
    /**
     * Aim in radians from atan2(dx, dy), so x uses sin and y uses cos; π points straight up
     * because cos π = -1 and screen y grows downward.
     */
    public float aimAngle;
    /**
     * Width factor of the star meter, set by updateMeterScale and applied in drawStarMeter.
     */
    public float meterScale;
    /**
     * Vertical view offset: screen y = board y − scrollY. It grows to bring lower rows into view.
     */
    public float scrollY;
    /**
     * Gates touch input; set by fadeInCompleted and start, cleared by startLevel, checkLevelClear
     * and checkOutOfShots.
     */
    public boolean ready;
    /**
     * Slide of the queued bubble from the cannon back to its own slot after a swap, falling from 1
     * to 0 at 4 per second.
     */
    public float shootBackT;
    public boolean shootBack;
    /**
     * Shots remaining; lowered by launchShot, by updateClear while the queue is fired off, and by
     * shotCounter deductions in drawScene.
     */
    public int shotsLeft;
    /**
     * Shots deducted in the current frame by shotCounter.tick.
     */
    public int shotsDown;
    /**
     * True from the level clear until the remaining queue has been fired off and updateClear
     * switches screens.
     */
    public boolean clearCelebrating;
    public float clearTimer;
    /**
     * Stays true after a clear for the rest of the level, so checkLevelClear and updateMeterScale
     * stop acting.
     */
    public boolean levelClearing;
    /**
     * Lets loadLevelAssets run once per startLevel.
     */
    public boolean assetsLoaded;
    /**
     * Set when the level fails so checkOutOfShots does nothing on later frames.
     */
    public boolean levelFailed;
    /**
     * Set by updateScroll while the view moves; canShoot refuses and updateIntro waits while it is
     * true.
     */
    public boolean scrolling;
    /**
     * True during an upward scroll, which continues until the lowest bubble reaches screen y 420
     * or scrollY reaches 0.
     */
    public boolean scrollUp;
    /**
     * Random-aim sequence run by updateShake while this is 1; shakeTimer, shakeCount and shakeStep
     * are its timers.
     */
    public int shakeState;
    public float shakeTimer;
    public int shakeCount;
    public float shakeStep;
    /**
     * True while any spawned bubble is still rising into its cell; canShoot refuses until it
     * clears.
     */
    public boolean bubblesDropping;
    /**
     * True only inside settle while resolving a bubble that carried the 0x10000 flag; it stops
     * popped spawning bubbles from queueing new ones.
     */
    public boolean chargedShot;
    /**
     * Cannon slide after a swap or shot: swapT falls from 1 to 0 at 4 per second in drawCannon.
     */
    public boolean swapping;
    public float swapT;
    /**
     * Frame position in tickSprites for banner state 3.
     */
    public float sparkFrame;
    /**
     * True when the current press started in the bottom 212 px control strip; a swap on release
     * requires it.
     */
    public boolean touchDown;
    /**
     * Sprite whose source rectangle drawStarMeter crops by meterScale.
     */
    public CCSprite meterSprite;
    /**
     * Contact distance for collideAt: 36 for a type 18 shot and 28 otherwise, set before each
     * neighbour check.
     */
    public int hitRadius;
    /**
     * Aim-guide points one pixel apart along the aim line; drawAimGuide draws only every 32nd
     * active point.
     */
    public Particle[] particles;
    /**
     * Whether the aim guide is shown; buildAimGuide sets it, a release clears it, and drawAimGuide
     * forces it on for levels below 5.
     */
    public boolean particlesActive;
    /**
     * Time since the last trail mark of a type 18 shot.
     */
    public float spinTimer;
    public BubbleRenderer bubbleRenderer;
    /**
     * Which of the seven colours are on the board; rebuilt every frame by updateBubbleAnim and
     * read by randomShooterType and refreshShooterTypes.
     */
    public boolean[] typeUsed;
    /**
     * Per-level shuffle mapping layout colours to drawn colours, filled by initGrid.
     */
    public int[] typePermutationArr;
    /**
     * Goal bubbles removed so far this level, by any pop path.
     */
    public int poppedCount;
    /**
     * Distinct colours of the layout in first-seen order; typeCount ends one below their number so
     * it can be passed as the highest index to MathUtils.random.
     */
    public int[] availableTypes;
    public int typeCount;
    /**
     * Plays the type 18 flight sound once per level; see updatePurpleShotSound.
     */
    public boolean purpleSoundPlayed;
    public float purpleSoundTimer;
    /**
     * Digits of level + 1, computed once in startLevel for drawBubbleLevel.
     */
    public int levelOnes;
    public int levelTens;
    public int levelHundreds;
    /**
     * Per column, one past the lowest occupied row; spawnQueuedBubbles places new bubbles there.
     */
    public int[] columnHeights;
    /**
     * True until the opening scroll first reaches its target; pressing during it turns on
     * fastScroll.
     */
    public boolean scrollStart;
    /**
     * Row-flash state started by startFlash: frame, screen y and the grid row cleared when the
     * animation ends.
     */
    public boolean flashPlaying;
    public float flashFrame;
    public float flashY;
    public int flashRow;
    /**
     * Effect pool whose tick result drawScene subtracts from shotsLeft; each popped spawning
     * bubble calls spawn(2) on it.
     */
    public SpriteEffectPool shotCounter;
    /**
     * Bubbles to add at the next spawnQueuedBubbles call, two per popped spawning bubble.
     */
    public int pendingSpawns;
    /**
     * Combo display, started once comboCount reaches 5.
     */
    public TimedBanner comboTracker;
    /**
     * Skill types in the two button slots, -1 for an empty slot; filled by startLevel from the
     * active items.
     */
    public int[] skillButtons;
    /**
     * Skill type of the button pressed last, applied when its flight ends in updateSkillUse.
     */
    public int pressedSkill;
    /**
     * Skill flight: skillPressed waits for trySkill, then skillActive runs skillT from 0 to 1
     * while the icon travels from (skillStartX, skillStartY) to the cannon.
     */
    public boolean skillActive;
    public boolean skillPressed;
    public float skillT;
    public float skillStartX;
    public float skillStartY;
    /**
     * Intro sprite state run by updateIntro; introT is its vertical scale and introHold the time
     * spent fully shown.
     */
    public boolean introActive;
    public int introStep;
    public float introT;
    public float introHold;
    /**
     * Explicit stack for floodCountAt: cell coordinates and the next neighbour to try, per frame.
     */
    public int[] floodX;
    public int[] floodY;
    public int[] floodState;
    /**
     * Five-slot ring of trail marks left by a type 18 shot, written by addFxBurst and faded by
     * updateFx.
     */
    public boolean[] fxActive;
    public float[] fxScale;
    public float[] fxAlpha;
    public float[] fxX;
    public float[] fxY;
    public int fxIndex;
    /**
     * Remaining uses of skill types 12, 11, 17 and 18 in that order, reset in startLevel to 3, 3,
     * 3 and 2.
     */
    public int skillCountRed;
    public int skillCountBlue;
    public int skillCountGreen;
    public int skillCountPurple;
    /**
     * Burst animation for a type 12 shot, at a board position and advanced by drawBurst.
     */
    public boolean burstActive;
    public float burstX;
    public float burstY;
    public float burstProgress;
    /**
     * Time spent fast-scrolling; showBanner turns off once it reaches 0.5 s.
     */
    public float bonusTimer;
    public BonusEffect bonusEffect;
    /**
     * Top of the floodCountAt stack; reaching -1 ends the walk.
     */
    public int floodCountIndex;
    public AdHost adHost;
    /**
     * Bobbing banner on levels 1, 3 and 4: bannerY moves between 620 and 630 with bannerPhase as
     * the direction.
     */
    public boolean bannerVisible;
    public float bannerY;
    public int bannerPhase;
    /**
     * Hint of two sprites on levels 13 and 19, hidden when the opening scroll ends or after 0.5 s
     * of fast scroll.
     */
    public boolean showBanner;
    /**
     * Overlay banner: bannerState picks which one (0 none), bannerStep is 1 while growing, 0 while
     * waiting for a tap and 2 while shrinking, and bannerT is its scale.
     */
    public float bannerT;
    public int bannerStep;
    public int bannerState;
    /**
     * Must be assigned before startLevel, which calls methods on it, and before checkOutOfShots
     * runs.
     */
    public RewardAdScene rewardAd;

    /**
     * Allocates every board cell, particle and buffer once, so later resets in startLevel and
     * initGrid only rewrite fields.
     */
    public PuzzleScene() {
        grid = new ObjectState[11][200];
        for (int c = 0; c < 11; c++) {
            for (int r = 0; r < 200; r++) {
                grid[c][r] = new ObjectState();
            }
        }
        visited = new boolean[11][200];
        shooter = new ObjectState();
        nextShooter = new ObjectState();
        flyingBubble = new ObjectState();
        particles = new Particle[512];
        for (int i = 0; i < 512; i++) {
            particles[i] = new Particle();
        }
        bubbleRenderer = new BubbleRenderer();
        initFloodBuffers();
        typeUsed = new boolean[7];
        typePermutationArr = new int[7];
        columnHeights = new int[11];
        shotCounter = new SpriteEffectPool();
        comboTracker = new TimedBanner();
        availableTypes = new int[7];
        skillButtons = new int[2];
        fxActive = new boolean[5];
        fxScale = new float[5];
        fxAlpha = new float[5];
        fxX = new float[5];
        fxY = new float[5];
        bonusEffect = new BonusEffect();
    }

    /**
     * Finishes a skill flight: once skillT reaches 1 (about 0.33 s at 3 per second) the cannon
     * bubble becomes the chosen skill and that count drops by one. Type 17 only adds the 0x10000
     * charge flag and keeps the current colour; the other types replace the type outright.
     */
    public final void updateSkillUse(float delta) {
        if (skillActive) {
            skillT += delta * 3.0F;
            if (skillT >= 1.0F) {
                skillActive = false;
                if (pressedSkill == 12) {
                    shooter.type = 12;
                    skillCountRed--;
                }
                if (pressedSkill == 11) {
                    shooter.type = 11;
                    skillCountBlue--;
                }
                if (pressedSkill == 17) {
                    shooter.type |= 0x10000;
                    skillCountGreen--;
                }
                if (pressedSkill == 18) {
                    shooter.type = 18;
                    skillCountPurple--;
                }
            }
        }
    }

    // Out of shots with goal bubbles left: offers a reward ad or ends the level as failed.
    public final void checkOutOfShots(float delta) {
        // levelFailed is set when the level fails, so later frames return at the first check.
        if (poppedCount >= totalBubbles || shotsLeft != 0 || shooter.type != -1 ||
                levelFailed || flyingBubble.type != -1) {
            return;
        }
        // Shooting stays off from the first frame of this state, before the delay below has
        // passed.
        ready = false;
        fireCooldown += delta;
        // Waits half a second, then for pop effects, pending shot deductions and any open ad to
        // finish before deciding.
        if (fireCooldown <= 0.5F || !bubbleRenderer.isIdle() || !shotCounter.isFinished() || rewardAd.isOpen()) {
            return;
        }
        // When an ad can be shown and rewardAd.closed is not set, screen 5 opens and the level is
        // not marked failed; start can later resume play with new shots.
        if (rewardAd.canShowAd() && !rewardAd.closed) {
            GameApp.mainHandler.switchScreen(5);
        } else {
            if (rewardAd.closed) {
                rewardAd.closed = false;
            }
            // Marks the failure so this method stops, and moves the unplayed pendingScore into
            // score.
            levelFailed = true;
            GameState.score += GameState.pendingScore;
            GameState.returnScreen = 2;
            // Screen 3 is chosen only when the rating was neither asked this run nor answered,
            // after 2400 s, or after 780 s with more than 18 moves. Otherwise screen 2 is shown.
            if (GameState.rateShown || GameState.rateDone != 0) {
                GameApp.mainHandler.switchScreen(2);
            } else if (GameState.elapsedTime > 2400.0F) {
                GameApp.mainHandler.switchScreen(3);
            } else if (GameState.elapsedTime > 780.0F && GameState.levelsStarted > 18) {
                GameApp.mainHandler.switchScreen(3);
            } else {
                GameApp.mainHandler.switchScreen(2);
            }
        }
    }

    /**
     * Resets all per-level state and must run before the first update of a level; ready stays
     * false until the fade started by loadLevelAssets completes.
     */
    public void startLevel() {
        // Each world holds 30 level slots. The digits are of level + 1: world 1, level 4 gives
        // level 34, shown as 35 (ones 5, tens 3, hundreds 0).
        level = GameState.currentWorld * 30 + GameState.currentLevel;
        GameState.levelsStarted++;
        levelOnes = (level + 1) % 10;
        levelTens = (level + 1) / 10 % 10;
        levelHundreds = (level + 1) / 100;
        assetsLoaded = false;
        scrollY = 0.0F;
        // Cannon and queue positions depend on the app size; the queue sits 93 px right of the
        // cannon and 27 px lower on screen.
        shooter.x = (Gbd.graphics.getAppWidth() >> 1) + 1;
        shooter.y = Gbd.graphics.getAppHeight() - 127;
        // Chosen before initGrid has filled typeUsed; refreshShooterTypes replaces it in the next
        // drawScene if its colour is missing from the board.
        nextShooter.type = MathUtils.random(6);
        nextShooter.x = (Gbd.graphics.getAppWidth() >> 1) + 93;
        nextShooter.y = Gbd.graphics.getAppHeight() - 100;
        flyingBubble.type = -1;
        shootPending = false;
        swapPending = false;
        particlesActive = false;
        initGrid();
        // Must follow initGrid, because randomShooterType only picks colours that initGrid marked
        // in typeUsed.
        shooter.type = randomShooterType();
        bubbleRenderer.init();
        scrolling = true;
        scrollUp = false;
        fastScroll = false;
        // Straight up, so the cannon sprite and any early guide point vertically.
        aimAngle = (float) Math.PI;
        if (level < 5) {
            // Levels below 5 show the aim guide from the start of the level.
            buildAimGuide();
        }
        meterScale = 1.0F;
        shakeState = 0;
        shakeTimer = 0.0F;
        shakeCount = 0;
        shakeStep = 0.0F;
        // Shot budget from the level table, plus 8 when item 3 is active.
        shotsLeft = LevelData.stageShots[level];
        if (GameState.itemType3Active) {
            shotsLeft += 8;
        }
        skillCountRed = 3;
        skillCountBlue = 3;
        skillCountGreen = 3;
        skillCountPurple = 2;
        chargedShot = false;
        skillT = 0.0F;
        skillActive = false;
        skillPressed = false;
        burstActive = false;
        ready = false;
        GameState.score = 0;
        GameState.pendingScore = 0;
        GameState.coinsGained = 0;
        GameState.starsWon = 0;
        poppedCount = 0;
        clearCelebrating = false;
        levelClearing = false;
        clearTimer = 0.0F;
        levelFailed = false;
        fireCooldown = 0.0F;
        swapping = false;
        swapT = 0.0F;
        shootBack = false;
        shootBackT = 0.0F;
        for (int col = 0; col < 11; col++) {
            columnHeights[col] = 0;
        }
        bubblesDropping = false;
        pendingSpawns = 0;
        bannerState = 0;
        bannerStep = 0;
        bannerT = 0.0F;
        // Level 0 opens banner 1 and level 14 opens banner 3; either blocks shooting and swapping
        // until dismissed.
        if (level == 0) {
            bannerState = 1;
            bannerStep = 1;
            bannerT = 0.0F;
            sparkFrame = 0.0F;
        } else if (level == 14) {
            bannerState = 3;
            bannerStep = 1;
            bannerT = 0.0F;
            sparkFrame = 0.0F;
        }
        // Every level runs the banner grow step; with bannerState 0 nothing is drawn, and
        // drawBanner sets the step to 0 once bannerT reaches 1.
        bannerStep = 1;
        bannerT = 0.0F;
        introActive = true;
        introStep = 0;
        introT = 0.0F;
        introHold = 0.0F;
        // The board waits 1.5 s before the opening scroll starts.
        bannerTimer = 1.5F;
        scrollStart = true;
        fastScroll = false;
        touchDown = false;
        comboCount = 0;
        comboTracker.init();
        shotCounter.clearAll();
        skillButtons[0] = -1;
        skillButtons[1] = -1;
        int slot;
        // Fills the two skill slots in the order of types 12, 11, 17 and 18 for the active items,
        // leaving unused slots at -1.
        if (GameState.itemType0Active) {
            skillButtons[0] = 12;
            slot = 1;
        } else {
            slot = 0;
        }
        if (GameState.itemType1Active) {
            skillButtons[slot] = 11;
            slot++;
        }
        if (GameState.itemType4Active) {
            skillButtons[slot] = 17;
            slot++;
        }
        if (GameState.itemType6Active) {
            skillButtons[slot] = 18;
        }
        for (int i = 0; i < 5; i++) {
            fxActive[i] = false;
        }
        fxIndex = 0;
        spinTimer = 0.0F;
        // Levels 1, 3 and 4 show the bobbing banner; trySwap hides it on the first swap.
        if (level != 1 && level != 3 && level != 4) {
            bannerVisible = false;
        } else {
            bannerVisible = true;
        }
        // Levels 13 and 19 show the two-sprite hint, with bonusTimer counting fast-scroll time
        // toward its 0.5 s limit.
        if (level != 13 && level != 19) {
            showBanner = false;
        } else {
            showBanner = true;
            bonusTimer = 0.0F;
        }
        bannerPhase = 0;
        bannerY = 630.0F;
        // Sprite 15 supplies the source rectangle that drawStarMeter crops by meterScale.
        meterSprite = Gbd.canvas.getSprite(15);
        bonusEffect.init();
        // Runs after the state above is reset, because loadLevelAssets draws one frame of the new
        // level before the fade.
        loadLevelAssets();
        purpleSoundPlayed = false;
        purpleSoundTimer = 0.0F;
        rewardAd.clearAdRecord();
        rewardAd.closed = false;
    }

    /**
     * Runs at most once per startLevel because of assetsLoaded. The completion listener is
     * registered before the fade starts, so fadeInCompleted can set ready when it ends.
     */
    public final void loadLevelAssets() {
        if (!assetsLoaded) {
            assetsLoaded = true;
            TextureLoader.load(stageTextures[GameState.currentWorld], 0);
            Gbd.canvas.setCompletionListener(this);
            drawScene(0.0F);
            Gbd.canvas.startAction(CCActionType.FadeInFromBlack, 1, 0.15F);
        }
    }

    /**
     * Returns a colour 0 to 6. When any colour is still on the board it keeps drawing until it
     * lands on one of those, so with only colour 4 left it returns 4 after a random number of
     * tries; on a board without colours every colour is possible.
     */
    public final int randomShooterType() {
        for (int i = 0; i < 7; i++) {
            if (typeUsed[i]) {
                while (true) {
                    int random = MathUtils.random(6);
                    if (typeUsed[random]) {
                        return random;
                    }
                }
            }
        }
        return MathUtils.random(6);
    }

    /**
     * Replaces queued colours that no longer exist on the board, leaving types 11, 12 and 18 and
     * empty slots alone. A charged bubble is checked by its colour and, if replaced, becomes a
     * plain colour without the 0x10000 flag. Nothing changes during the clear celebration, while
     * updateClear fires the queue off.
     */
    public final void refreshShooterTypes() {
        if (!clearCelebrating) {
            if (shooter.type != -1 && shooter.type != 11 && shooter.type != 12 &&
                    shooter.type != 18 && !typeUsed[shooter.type & 0xFFFF]) {
                shooter.type = randomShooterType();
            }
            if (nextShooter.type != -1 && nextShooter.type != 11 && nextShooter.type != 12 &&
                    nextShooter.type != 18 && !typeUsed[nextShooter.type & 0xFFFF]) {
                nextShooter.type = randomShooterType();
            }
        }
    }

    /**
     * Adds pendingSpawns bubbles under the lowest bubble of random columns. With pendingSpawns 4
     * the targetX delays are 0, 0.05, 0.10 and 0.15 s, so the bubbles rise one after another from
     * below the screen.
     */
    public final void spawnQueuedBubbles() {
        for (int count = pendingSpawns; pendingSpawns != 0; pendingSpawns--) {
            // bubblesDropping blocks shooting until every drop has landed.
            bubblesDropping = true;
            int col = MathUtils.random(10);
            // typeCount is the highest index of availableTypes, so the pick can be any layout
            // colour.
            grid[col][columnHeights[col]].type = availableTypes[MathUtils.random(typeCount)];
            // availableTypes holds colours already shuffled by initGrid. 0x100000 marks a bubble
            // still dropping into place.
            grid[col][columnHeights[col]].type = grid[col][columnHeights[col]].type | 0x100000;
            grid[col][columnHeights[col]].targetX = (count - pendingSpawns) * 0.05F;
            // targetY 1 draws the bubble at screen y 900; updateBubbleAnim lowers it to 0 at 1.5
            // per second, about 0.67 s.
            grid[col][columnHeights[col]].targetY = 1.0F;
            // Raising the height makes a second spawn into the same column take the next row down.
            columnHeights[col]++;
        }
    }

    // Removes every bubble that is no longer connected to the top row or to an anchor bubble (type 8).
    public final void dropDisconnected() {
        // Marks everything reachable from bubbles in row 0; a cell already marked by an earlier
        // call is skipped at once.
        for (int col = 0; col < 11; col++) {
            floodCountAt(col, 0);
        }
        // Then marks clusters held by anchors that are not already connected to the top.
        for (int row = 0; row < 200; row++) {
            for (int col = 0; col < 11; col++) {
                floodFromAnchor(col, row);
            }
        }
        // This sweep removes each unmarked bubble and clears each mark, leaving visited all false.
        for (int row = 0; row < 200; row++) {
            for (int col = 0; col < 11; col++) {
                if (visited[col][row]) {
                    visited[col][row] = false;
                } else if (grid[col][row].type != -1) {
                    bubbleRenderer.popEffect(grid[col][row].type, grid[col][row].x,
                            grid[col][row].y - scrollY, 1, 0.0F);
                    if ((grid[col][row].type & 0x10000000) != 0) {
                        poppedCount++;
                    }
                    grid[col][row].type = -1;
                    bubbleCount--;
                }
            }
        }
    }

    /**
     * Swapping needs both bubbles loaded, nothing in flight, and no intro, banner, skill flight or
     * pending shot deduction; unlike canShoot it is allowed while the view scrolls or spawned
     * bubbles rise.
     */
    public final boolean canSwap() {
        if (introActive) return false;
        if (flyingBubble.type != -1) return false;
        if (shooter.type == -1) return false;
        if (nextShooter.type == -1) return false;
        if (!shotCounter.isFinished()) return false;
        if (skillActive) return false;
        return bannerState == 0;
    }

    /**
     * Every gate must be clear; any animation, overlay or flight in progress blocks the shot, so
     * the board is still while a bubble flies and resolves.
     */
    public final boolean canShoot() {
        if (flyingBubble.type != -1) return false;
        if (shootPending) return false;
        if (scrolling) return false;
        if (shakeState == 1) return false;
        if (shooter.type == -1) return false;
        if (bubblesDropping) return false;
        if (introActive) return false;
        if (!shotCounter.isFinished()) return false;
        if (skillActive) return false;
        return bannerState == 0;
    }

    /**
     * Checks one sub-step of the flying bubble and returns true once the flight ends, after which
     * updateFlying clears flyingBubble.type. A type 18 shot removes what it touches and returns
     * false so it keeps flying. Other shots stop on an occupied cell beneath them, on reaching row
     * 0, or within hitRadius of a side or upper neighbour; only the same row and the row above are
     * tested.
     */
    public final boolean handleFlyingCollision() {
        // Nearest row for the shot's board y; rows lie 34 px apart from y 88.
        int row = flyingRow();
        if (row < 0 || row >= 200) return false;
        int col = columnOf(row);
        if (col < 0 || col >= 11) return false;
        // The cell under the shot is already taken, which happens when a sub-step carries it onto
        // a bubble.
        if (grid[col][row].type != -1) {
            if (flyingBubble.type == 18) {
                bubbleRenderer.popEffect(grid[col][row].type, grid[col][row].x,
                        grid[col][row].y - scrollY, 0, 0.0F);
                if ((grid[col][row].type & 0x10000000) != 0) {
                    bubbleRenderer.popEffect(grid[col][row].type, grid[col][row].x,
                            grid[col][row].y - scrollY, 1, 0.0F);
                    poppedCount++;
                }
                grid[col][row].type = -1;
            } else {
                // A type 7 bubble starts a flash that later clears its whole row; the shot is used
                // up rather than attached.
                if (grid[col][row].type == 7) {
                    startFlash(grid[col][row].y - scrollY, row);
                    grid[col][row].type = -1;
                    bubbleCount--;
                    return true;
                }
                // Type 13 is removed, and the shot goes on to the neighbour tests below in this
                // same call.
                if (grid[col][row].type == 13) {
                    bubbleRenderer.popEffect(grid[col][row].type, grid[col][row].x,
                            grid[col][row].y - scrollY, 0, 0.0F);
                    grid[col][row].type = -1;
                } else {
                    // Type 14 hit by a colour shot, charged or not, removes that colour from the
                    // whole board and uses up the shot; type 11 or 12 attaches beside it instead.
                    if (grid[col][row].type == 14) {
                        if (GameState.soundOn == 1) {
                            Gbd.audio.playSound(2, 4);
                        }
                        if ((flyingBubble.type & 0xFFFF) < 7) {
                            grid[col][row].type = -1;
                            bubbleRenderer.popEffect(0, grid[col][row].x, grid[col][row].y - scrollY, 0, 0.0F);
                            removeType(flyingBubble.type & 0xFFFF);
                            flyingBubble.type = -1;
                        } else {
                            // Moves back one sub-step as if delta were 0.06: at 900 px/s that is
                            // 900 × 0.06 × 0.025 = 1.35 px, then attaches in the cell found there.
                            flyingBubble.x -= flyingBubble.startX * 0.06F * 0.025F;
                            flyingBubble.y -= flyingBubble.startY * 0.06F * 0.025F;
                            int r = flyingRow();
                            int c = columnOf(r);
                            bubbleCount++;
                            grid[c][r].type = flyingBubble.type;
                            nudgeNeighbours(c, r, flyingBubble.startX * 0.03F, flyingBubble.startY * 0.03F);
                            settle(c, r);
                        }
                        return true;
                    }
                    // the cell is taken: step back and attach where the bubble was before
                    flyingBubble.x -= flyingBubble.startX * 0.06F * 0.025F;
                    flyingBubble.y -= flyingBubble.startY * 0.06F * 0.025F;
                    int r = flyingRow();
                    int c = columnOf(r);
                    bubbleCount++;
                    grid[c][r].type = flyingBubble.type;
                    nudgeNeighbours(c, r, flyingBubble.startX * 0.03F, flyingBubble.startY * 0.03F);
                    settle(c, r);
                    return true;
                }
            }
        }
        // A type 18 shot uses the larger radius, so it clears a wider path.
        if (flyingBubble.type == 18) {
            hitRadius = 36;
        } else {
            hitRadius = 28;
        }
        // Reaching the centre line of row 0 attaches a normal shot to the ceiling.
        if (flyingBubble.y <= 88.0F && flyingBubble.type != 18) {
            bubbleCount++;
            grid[col][row].type = flyingBubble.type;
            nudgeNeighbours(col, row, flyingBubble.startX * 0.03F, flyingBubble.startY * 0.03F);
            settle(col, row);
            return true;
        }
        // collideAt returns -1 when nothing stops the shot and 7 when contact used the shot up (a
        // flash or a colour removal); nothing is placed in that second case.
        int right = col + 1;
        int left = col - 1;
        int hit = collideAt(right, row);
        if (hit != -1) {
            if (hit != 7) {
                bubbleCount++;
                grid[col][row].type = flyingBubble.type;
                nudgeNeighbours(col, row, flyingBubble.startX * 0.03F, flyingBubble.startY * 0.03F);
                settle(col, row);
            }
            return true;
        }
        hit = collideAt(left, row);
        if (hit != -1) {
            if (hit != 7) {
                bubbleCount++;
                grid[col][row].type = flyingBubble.type;
                nudgeNeighbours(col, row, flyingBubble.startX * 0.03F, flyingBubble.startY * 0.03F);
                settle(col, row);
            }
            return true;
        }
        // Upper neighbours depend on row parity: odd rows are shifted 20 px right, so their upper
        // neighbours are columns col and col+1, while even rows use col-1 and col.
        if ((row & 1) == 1) {
            hit = collideAt(col, row - 1);
            if (hit != -1) {
                if (hit != 7) {
                    bubbleCount++;
                    grid[col][row].type = flyingBubble.type;
                    nudgeNeighbours(col, row, flyingBubble.startX * 0.03F, flyingBubble.startY * 0.03F);
                    settle(col, row);
                }
                return true;
            }
            hit = collideAt(right, row - 1);
            if (hit != -1) {
                if (hit != 7) {
                    bubbleCount++;
                    grid[col][row].type = flyingBubble.type;
                    nudgeNeighbours(col, row, flyingBubble.startX * 0.03F, flyingBubble.startY * 0.03F);
                    settle(col, row);
                }
                return true;
            }
        } else {
            hit = collideAt(left, row - 1);
            if (hit != -1) {
                if (hit != 7) {
                    bubbleCount++;
                    grid[col][row].type = flyingBubble.type;
                    nudgeNeighbours(col, row, flyingBubble.startX * 0.03F, flyingBubble.startY * 0.03F);
                    settle(col, row);
                }
                return true;
            }
            hit = collideAt(col, row - 1);
            if (hit != -1) {
                if (hit != 7) {
                    bubbleCount++;
                    grid[col][row].type = flyingBubble.type;
                    nudgeNeighbours(col, row, flyingBubble.startX * 0.03F, flyingBubble.startY * 0.03F);
                    settle(col, row);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Stack for floodCountAt. A frame stays on the stack only after marking a new cell, so depth
     * is at most the 2,200 cells plus one, inside the 8,000 entries.
     */
    public final void initFloodBuffers() {
        floodX = new int[8000];
        floodY = new int[8000];
        floodState = new int[8000];
    }

    /**
     * Shot counter with its label in the top-right corner.
     */
    public final void drawShotsLeft() {
        Gbd.canvas.writeSprite(276, 480, 671, 6);
        NumberRenderer.drawNumber(shotsLeft, 442, 667, 18, scoreDigitSprites, 6, 1.0F);
    }

    /**
     * Draws the frame common to every world, then that world's pieces from stageSprites, the pause
     * button (sprite 626, hit-tested by onTouchEvent at the same spot) and the star meter.
     */
    public final void drawBackground() {
        Gbd.canvas.writeSprite(486, 0, 0, 7);
        Gbd.canvas.writeSprite(487, 0, Gbd.graphics.getAppHeight() - 73, 6);
        Gbd.canvas.writeSprite(488, Gbd.graphics.getAppWidth(), Gbd.graphics.getAppHeight() - 73, 6);
        Gbd.canvas.writeSprite(stageSprites[GameState.currentWorld][2], 0, 0, 7);
        Gbd.canvas.writeSprite(stageSprites[GameState.currentWorld][3], 0, Gbd.graphics.getAppHeight() - 73, 6);
        Gbd.canvas.writeSprite(stageSprites[GameState.currentWorld][4], Gbd.graphics.getAppWidth(), Gbd.graphics.getAppHeight() - 73, 6);
        Gbd.canvas.writeSprite(stageSprites[GameState.currentWorld][0], 0, Gbd.graphics.getAppHeight() - 73, 2);
        Gbd.canvas.writeSprite(stageSprites[GameState.currentWorld][1], Gbd.graphics.getAppWidth(), Gbd.graphics.getAppHeight() - 73, 2);
        Gbd.canvas.writeSprite(21, 42, 17, 7);
        Gbd.canvas.writeSprite(19, 260, 17, 7);
        Gbd.canvas.writeSprite(20, 364, 17, 7);
        Gbd.canvas.writeSprite(626, 446, 27, 7);
        drawStarMeter();
    }

    /**
     * True when (x, y) in board coordinates lies within 28 px of an occupied cell's centre;
     * off-board cells count as empty.
     */
    public final boolean isBubbleAt(int col, int row, float x, float y) {
        if (col >= 0 && row >= 0 && row < 200 && col < 11) {
            if (grid[col][row].type != -1) {
                if (Math.sqrt((x - grid[col][row].x) * (x - grid[col][row].x) +
                        (y - grid[col][row].y) * (y - grid[col][row].y)) <= 28.0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves scrollY so the lowest bubble (maxY, board y) sits between screen y 340 and 500.
     * Example: maxY 1000 with scrollY 0 scrolls down at 80 px/s until scrollY is 500; if pops then
     * lower maxY to 800, 800 < 500 + 340 starts an upward scroll at 100 px/s that stops at scrollY
     * 380, leaving the lowest bubble at screen y 420.
     */
    public final void updateScroll(float maxY, float delta) {
        // The start delay counts down first; nothing scrolls until it has run out.
        if (bannerTimer > 0.0F) {
            if (!fastScroll) {
                bannerTimer -= delta;
            } else {
                bannerTimer -= delta * 4.0F;
            }
        } else if (maxY > scrollY + 500.0F) {
            scrolling = true;
            if (!fastScroll) {
                scrollY += delta * 80.0F;
            } else {
                scrollY += delta * 250.0F;
                bonusTimer += delta;
                if (bonusTimer >= 0.5F) {
                    showBanner = false;
                }
            }
            // Clamps the last step's overshoot; the first time this happens ends the opening
            // scroll and its hint.
            if (maxY <= scrollY + 500.0F) {
                scrollY = maxY - 500.0F;
                if (scrollStart) {
                    scrollStart = false;
                    fastScroll = false;
                    showBanner = false;
                }
            }
        } else if (maxY < scrollY + 340.0F && scrollY > 0.0F && !scrollUp) {
            scrollUp = true;
            scrolling = true;
        } else if (scrollUp) {
            scrolling = true;
            scrollY -= delta * 100.0F;
            if (maxY >= scrollY + 420.0F) {
                scrollY = maxY - 420.0F;
                scrollUp = false;
            } else if (scrollY <= 0.0F) {
                scrollUp = false;
                scrollY = 0.0F;
            }
        } else {
            // Clearing the flag here is what lets canShoot and updateIntro go ahead.
            scrolling = false;
        }
    }

    /**
     * Shows level + 1 centred on x 40: one digit at 40, two at 34 and 46, three at 28, 40 and 52.
     */
    public final void drawBubbleLevel() {
        if (levelHundreds > 0) {
            Gbd.canvas.writeSprite(digitSprites[levelOnes], 52, 34, 7);
            Gbd.canvas.writeSprite(digitSprites[levelTens], 40, 34, 7);
            Gbd.canvas.writeSprite(digitSprites[levelHundreds], 28, 34, 7);
        } else if (levelTens > 0) {
            Gbd.canvas.writeSprite(digitSprites[levelOnes], 46, 34, 7);
            Gbd.canvas.writeSprite(digitSprites[levelTens], 34, 34, 7);
        } else {
            Gbd.canvas.writeSprite(digitSprites[levelOnes], 40, 34, 7);
        }
    }

    /**
     * Draws the frame and advances every animation. update calls it before updateAll, so each
     * frame shows the state left by the previous logic step. updateBubbleAnim runs before
     * refreshShooterTypes, so the colour check sees this frame's board.
     */
    public final void drawScene(float delta) {
        bonusEffect.update(delta);
        drawSkillFlight();
        updateIntro(delta);
        updateBubbleAnim(delta);
        drawWorldIcon();
        drawCannon(delta);
        updateNextShooter(delta);
        updateFx(delta);
        drawFlyingBubble();
        drawAimGuide(delta);
        bubbleRenderer.update(delta);
        updateFlashes(delta);
        drawBackground();
        updateScore(delta);
        drawBestScore();
        drawBubbleLevel();
        drawCannonArrow(delta);
        drawSkillButtons();
        drawShotsLeft();
        drawBurst(delta);
        refreshShooterTypes();
        shotsDown = shotCounter.tick(delta);
        // Deducted shots empty the queue to match what remains: at 0 both bubbles pop, and at
        // exactly 1 only the queued one, since the cannon bubble is the last shot.
        if (shotsDown != 0) {
            shotsLeft -= shotsDown;
            if (shotsLeft <= 0) {
                shotsLeft = 0;
                if (shooter.type != -1) {
                    bubbleRenderer.popEffect(shooter.type % 7, shooter.x, shooter.y, 0, 0.0F);
                    shooter.type = -1;
                }
                if (nextShooter.type != -1) {
                    bubbleRenderer.popEffect(nextShooter.type % 7, nextShooter.x, nextShooter.y, 0, 0.0F);
                    nextShooter.type = -1;
                }
            } else if (shotsLeft == 1) {
                if (nextShooter.type != -1) {
                    bubbleRenderer.popEffect(nextShooter.type % 7, nextShooter.x, nextShooter.y, 0, 0.0F);
                    nextShooter.type = -1;
                }
            }
        }
        comboTracker.updateAndDraw(delta);
        if (GameState.itemType5Active) {
            Gbd.canvas.writeSprite(468, 0, Gbd.graphics.getAppHeight() - 1, 7, 0.0F, 0.0F, 0.0F,
                    1.0F, 1.0F, 1.0F, 0.0F, false, false);
        } else {
            Gbd.canvas.writeSprite(468, 0, Gbd.graphics.getAppHeight() - 1, 7);
        }
        updateBanner(delta);
        drawBanner(delta);
    }

    /**
     * Crops sprite 15 to meterScale of its width, so 0.5 draws half the meter, and draws the three
     * star markers over it at fixed positions.
     */
    public final void drawStarMeter() {
        Gbd.canvas.writeSprite(15, 143.0F, 27.0F, 7, meterSprite.getSrcX(), meterSprite.getSrcY(),
                meterSprite.getWidth() * meterScale, meterSprite.getHeight(),
                1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, false, false);
        Gbd.canvas.writeSprite(16, 92, 16, 7);
        Gbd.canvas.writeSprite(17, 127, 16, 7);
        Gbd.canvas.writeSprite(18, 162, 16, 7);
    }

    /**
     * Draws the chosen skill icon on a straight line from its button to the cannon as skillT goes
     * from 0 to 1; at 0.5 it is halfway.
     */
    public final void drawSkillFlight() {
        if (skillActive) {
            if (pressedSkill == 12) {
                Gbd.canvas.writeSprite(278, skillStartX + (shooter.x - skillStartX) * skillT,
                        skillStartY + (shooter.y - skillStartY) * skillT, 8);
            }
            if (pressedSkill == 11) {
                Gbd.canvas.writeSprite(277, skillStartX + (shooter.x - skillStartX) * skillT,
                        skillStartY + (shooter.y - skillStartY) * skillT, 8);
            }
            if (pressedSkill == 17) {
                Gbd.canvas.writeSprite(574, skillStartX + (shooter.x - skillStartX) * skillT,
                        skillStartY + (shooter.y - skillStartY) * skillT, 8);
            }
            if (pressedSkill == 18) {
                Gbd.canvas.writeSprite(578, skillStartX + (shooter.x - skillStartX) * skillT,
                        skillStartY + (shooter.y - skillStartY) * skillT, 8);
            }
        }
    }

    /**
     * Tests the flying bubble against one neighbour cell within hitRadius and reports the outcome:
     * -1 means keep flying (no bubble, out of reach, or a cell removed here), 7 means the shot is
     * used up, and any other value is the type that was hit. A type 18 shot removes whatever it
     * touches before any other rule applies.
     */
    public final int collideAt(int col, int row) {
        if (col >= 0 && row >= 0 && row < 200 && col < 11) {
            if (grid[col][row].type != -1) {
                if (Math.sqrt((flyingBubble.x - grid[col][row].x) * (flyingBubble.x - grid[col][row].x) +
                        (flyingBubble.y - grid[col][row].y) * (flyingBubble.y - grid[col][row].y)) <= hitRadius) {
                    if (flyingBubble.type == 18) {
                        bubbleRenderer.popEffect(grid[col][row].type, grid[col][row].x,
                                grid[col][row].y - scrollY, 0, 0.0F);
                        if ((grid[col][row].type & 0x10000000) != 0) {
                            bubbleRenderer.popEffect(grid[col][row].type, grid[col][row].x,
                                    grid[col][row].y - scrollY, 1, 0.0F);
                            poppedCount++;
                        }
                        grid[col][row].type = -1;
                        return -1;
                    }
                    if (grid[col][row].type == 7) {
                        startFlash(grid[col][row].y - scrollY, row);
                        grid[col][row].type = -1;
                        bubbleCount--;
                        return 7;
                    }
                    if (grid[col][row].type == 13) {
                        bubbleRenderer.popEffect(grid[col][row].type, grid[col][row].x,
                                grid[col][row].y - scrollY, 0, 0.0F);
                        grid[col][row].type = -1;
                        return -1;
                    }
                    if (grid[col][row].type == 14) {
                        if (GameState.soundOn == 1) {
                            Gbd.audio.playSound(2, 4);
                        }
                        // A colour shot on type 14 removes its colour everywhere and reports 7, so
                        // the caller places nothing.
                        if ((flyingBubble.type & 0xFFFF) < 7) {
                            grid[col][row].type = -1;
                            bubbleRenderer.popEffect(0, grid[col][row].x, grid[col][row].y - scrollY, 0, 0.0F);
                            removeType(flyingBubble.type & 0xFFFF);
                            flyingBubble.type = -1;
                            return 7;
                        }
                        // A skill shot treats type 14 as a plain bubble and attaches beside it.
                        return grid[col][row].type;
                    }
                    if (GameState.soundOn == 1) {
                        Gbd.audio.playSound(2, 3);
                    }
                    return grid[col][row].type;
                }
            }
        }
        return -1;
    }

    /**
     * Draws each filled slot's icon with its remaining count; slot 0 also gets a backing sprite.
     * The icons sit near the touch areas at x 31 and 78 that onTouchEvent tests.
     */
    public final void drawSkillButtons() {
        if (skillButtons[0] != -1) {
            Gbd.canvas.writeSprite(652, 52, Gbd.graphics.getAppHeight() - 110, 6);
            Gbd.canvas.writeSprite(skillIconSprites[skillButtons[0]][0], 31, 694, 6);
            switch (skillButtons[0]) {
                case 12:
                    NumberRenderer.drawNumber(skillCountRed, 31, 702, 20, skillDigitSprites, 6, 1.0F);
                    break;
                case 11:
                    NumberRenderer.drawNumber(skillCountBlue, 31, 702, 20, skillDigitSprites, 6, 1.0F);
                    break;
                case 17:
                    NumberRenderer.drawNumber(skillCountGreen, 31, 702, 20, skillDigitSprites, 6, 1.0F);
                    break;
                case 18:
                    NumberRenderer.drawNumber(skillCountPurple, 31, 702, 20, skillDigitSprites, 6, 1.0F);
                    break;
            }
        }
        if (skillButtons[1] != -1) {
            Gbd.canvas.writeSprite(skillIconSprites[skillButtons[1]][0], 78, 694, 6);
            switch (skillButtons[1]) {
                case 12:
                    NumberRenderer.drawNumber(skillCountRed, 78, 702, 20, skillDigitSprites, 6, 1.0F);
                    break;
                case 11:
                    NumberRenderer.drawNumber(skillCountBlue, 78, 702, 20, skillDigitSprites, 6, 1.0F);
                    break;
                case 17:
                    NumberRenderer.drawNumber(skillCountGreen, 78, 702, 20, skillDigitSprites, 6, 1.0F);
                    break;
                case 18:
                    NumberRenderer.drawNumber(skillCountPurple, 78, 702, 20, skillDigitSprites, 6, 1.0F);
                    break;
            }
        }
    }

    /**
     * Resolves a bubble just written into (col, row). Types 11 and 12 act at once; otherwise the
     * connected same-colour group is found and, with three or more members, popped with staggered
     * delays while touching anchors take a hit and type 10 neighbours are recoloured. With 4
     * popped the delays are 0.09, 0.06, 0.03 and 0 s in top-to-bottom scan order, so the topmost
     * bubble pops last. Every path ends in dropDisconnected.
     */
    public final void settle(int col, int row) {
        if (grid[col][row].type == 11 || grid[col][row].type == 12) {
            if (grid[col][row].type == 12) {
                startBurst(col, row);
                dropDisconnected();
            } else {
                popCell(col, row);
            }
            return;
        }
        // 0x10000 marks a charged shot; its pops do not spawn extra bubbles
        if ((grid[col][row].type & 0x10000) != 0) {
            chargedShot = true;
            grid[col][row].type &= 0xFFFF;
        }
        // After the charge flag is stripped, the placed bubble holds a plain colour, which is what
        // the group must match.
        currentType = grid[col][row].type;
        // countGroup marks the group and every anchor touching it; the sweep below clears all
        // marks even when fewer than three match.
        int popped = countGroup(col, row);
        int delay = popped;
        for (int r = 0; r < 200; r++) {
            for (int c = 0; c < 11; c++) {
                if (visited[c][r]) {
                    visited[c][r] = false;
                    // Smaller groups pop nothing and leave the placed bubble where it landed.
                    if (popped >= 3) {
                        // An anchor loses one hit per qualifying group that touches it; starting
                        // from 3 in initGrid, the third such group removes it.
                        if (grid[c][r].type == 8) {
                            grid[c][r].actionCount--;
                            if (grid[c][r].actionCount == 0) {
                                bubbleRenderer.popEffect(grid[c][r].type, grid[c][r].x,
                                        grid[c][r].y - scrollY, 0, delay * 0.03F);
                                grid[c][r].type = -1;
                            } else {
                                bonusEffect.show(grid[c][r].x, grid[c][r].y - scrollY);
                            }
                        } else {
                            delay--;
                            bubbleRenderer.popEffect(grid[c][r].type, grid[c][r].x,
                                    grid[c][r].y - scrollY, 0, delay * 0.03F);
                            if ((grid[c][r].type & 0x10000000) != 0) {
                                bubbleRenderer.popEffect(grid[c][r].type, grid[c][r].x,
                                        grid[c][r].y - scrollY, 1, delay * 0.03F);
                                poppedCount++;
                            }
                            // Recolouring reads this cell's colour, so it must run before the cell
                            // is cleared.
                            convertNeighbours(c, r);
                            if ((grid[c][r].type & 0x1000000) != 0) {
                                if (!chargedShot) {
                                    grid[c][r].type = -1;
                                    // Each popped spawning bubble queues two new bubbles and two
                                    // shot deductions, unless a charged shot caused the pop.
                                    pendingSpawns += 2;
                                    shotCounter.spawn(2);
                                } else {
                                    grid[c][r].type = -1;
                                }
                            } else {
                                grid[c][r].type = -1;
                            }
                            grid[c][r].zoom = 1.0F;
                        }
                    }
                }
            }
        }
        shotCounter.resetCursor();
        if (popped >= 3) {
            comboCount++;
            if (comboCount >= 5) {
                comboTracker.start(comboCount);
            }
            // Only the counted group is subtracted; anchors are never counted by countGroup.
            bubbleCount -= popped;
        } else {
            comboCount = 0;
        }
        dropDisconnected();
        chargedShot = false;
    }

    /**
     * Turns input on once the level fade-in ends.
     */
    @Override
    public void fadeInCompleted() {
        synchronized (this) {
            ready = true;
        }
    }

    @Override
    public void fadeOutCompleted() {
        synchronized (this) {
            GameApp.mainHandler.switchScreen(4);
        }
    }

    /**
     * Draws the shot at its board position minus scrollY; a charged shot is drawn by its colour
     * with the charge overlay on top.
     */
    public final void drawFlyingBubble() {
        if (flyingBubble.type != -1) {
            if ((0x10000 & flyingBubble.type) == 0) {
                if (GameState.palette == 0) {
                    Gbd.canvas.writeSprite(bubbleSprites[flyingBubble.type][0], flyingBubble.x,
                            flyingBubble.y - scrollY, 3);
                } else {
                    Gbd.canvas.writeSprite(bubbleSpritesAlt[flyingBubble.type][0], flyingBubble.x,
                            flyingBubble.y - scrollY, 3);
                }
            } else {
                if (GameState.palette == 0) {
                    Gbd.canvas.writeSprite(bubbleSprites[flyingBubble.type & 0x0000FFFF][0],
                            flyingBubble.x, flyingBubble.y - scrollY, 3);
                } else {
                    Gbd.canvas.writeSprite(bubbleSpritesAlt[flyingBubble.type & 0x0000FFFF][0],
                            flyingBubble.x, flyingBubble.y - scrollY, 3);
                }
                Gbd.canvas.writeSprite(575, flyingBubble.x, flyingBubble.y - scrollY, 3);
            }
        }
    }

    /**
     * Reflects the shot off the side walls at x 30 and appWidth − 30, the same 30 px margin as
     * column 0's centre. For an upward shot the overshoot is undone along the path: with slope 2 a
     * bubble at x 26 moves to x 30 and 8 px down, to where it crossed the wall, and its horizontal
     * velocity flips. A type 18 shot is not reflected and leaves the screen.
     */
    public final boolean bounceWall(float delta) {
        if (flyingBubble.type == 18) {
            return false;
        }
        if (flyingBubble.x <= 30.0F) {
            flyingBubble.y += slope * (30.0F - flyingBubble.x);
            flyingBubble.x = 30.0F;
            flyingBubble.startX = 0.0F - flyingBubble.startX;
            return true;
        } else if (flyingBubble.x >= Gbd.graphics.getAppWidth() - 30) {
            flyingBubble.y += slope * (flyingBubble.x - (Gbd.graphics.getAppWidth() - 30));
            flyingBubble.x = Gbd.graphics.getAppWidth() - 30;
            flyingBubble.startX = 0.0F - flyingBubble.startX;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Drawn at board y 68, so the emblem scrolls with the bubbles.
     */
    public final void drawWorldIcon() {
        Gbd.canvas.writeSprite(worldIcons[GameState.currentWorld], 240.0F, 68.0F - scrollY, 2);
    }

    /**
     * Advances each bubble's nudge: frameIndex 1 raises lifeTime to 1 at 5 per second and 2 brings
     * it back to 0, so a nudge lasts 0.4 s and shifts the sprite by up to (startX, startY). It
     * also finds the lowest occupied board y for updateScroll; an empty board passes 0, which
     * scrolls the view back to the top.
     */
    public final void updateBubbles(float delta) {
        float maxYVal = 0.0F;
        for (int col = 0; col < 11; col++) {
            for (int row = 0; row < 200; row++) {
                if (grid[col][row].type != -1) {
                    if (grid[col][row].y > maxYVal) {
                        maxYVal = grid[col][row].y;
                    }
                    switch (grid[col][row].frameIndex) {
                        case 1:
                            grid[col][row].lifeTime += 5.0F * delta;
                            if (grid[col][row].lifeTime >= 1.0F) {
                                grid[col][row].lifeTime = 1.0F;
                                grid[col][row].frameIndex = 2;
                            }
                            break;
                        case 2:
                            grid[col][row].lifeTime -= 5.0F * delta;
                            if (grid[col][row].lifeTime <= 0.0F) {
                                grid[col][row].lifeTime = 0.0F;
                                grid[col][row].frameIndex = 0;
                            }
                            break;
                    }
                }
            }
        }
        updateScroll(maxYVal, delta);
    }

    public final void drawBestScore() {
        NumberRenderer.drawNumber(GameState.bestScores[GameState.currentWorld][GameState.currentLevel], 358, 34, 11,
                bonusDigitSprites, 7, 1.0F);
    }

    /**
     * Runs only while shakeState is 1. About every 0.07–0.08 s it picks a random aim between 2.24
     * and 4.04 rad, within about 0.9 rad of straight up; at each 0.9 s mark it fires at the
     * current aim until two shots have gone, and the third mark ends the sequence.
     */
    public final void updateShake(float delta) {
        if (shakeState != 1) {
            return;
        }
        shakeTimer += delta;
        shakeStep += delta;
        if (shakeStep >= 0.07F) {
            aimAngle = MathUtils.random(1.8F) + 0.6700001F + 1.57F;
            shakeStep -= 0.08F;
        }
        if (shakeTimer >= 0.9F) {
            if (shakeCount >= 2) {
                shakeState = 0;
                shakeTimer = 0.0F;
                shakeCount = 0;
                shakeStep = 0.0F;
            } else {
                shakeCount++;
                shootPending = true;
                computeShotVelocity();
                shakeTimer = 0.0F;
            }
        }
    }

    /**
     * Rounds the shot's board y to the nearest row: y 140 gives (140 − 71) / 34 = 2.03, row 2,
     * whose centre at 156 is nearer than row 1's at 122. Truncation toward zero also maps y from
     * just over 37 up to 105 onto row 0, and smaller y gives negative rows.
     */
    public final int flyingRow() {
        return (int) ((flyingBubble.y - 88.0F + 17.0F) / 34.0F);
    }

    /**
     * Moves the shot in up to 40 sub-steps of velocity × delta × 0.025, which add up to velocity ×
     * delta per frame (15 px at 900 px/s and 60 frames per second), testing contact after each. A
     * hit ends the flight and clears the bubble; a wall bounce skips the rest of this frame's
     * movement.
     */
    public final void updateFlying(float delta) {
        int iteration;
        if (flyingBubble.type == -1) {
            return;
        }
        // A type 18 shot leaves a trail mark every 0.025 s.
        if (flyingBubble.type == 18) {
            spinTimer += delta;
            if (spinTimer >= 0.025F) {
                addFxBurst();
                spinTimer -= 0.025F;
            }
        }
        iteration = 0;
        while (iteration != 40) {
            flyingBubble.x += flyingBubble.startX * delta * 0.025F;
            flyingBubble.y += flyingBubble.startY * delta * 0.025F;
            if (handleFlyingCollision()) {
                flyingBubble.type = -1;
                break;
            }
            if (bounceWall(delta)) {
                break;
            }
            iteration++;
        }
        // A type 18 shot ends only by leaving the screen; it removed bubbles without dropping
        // loose ones, so dropDisconnected runs here.
        if (flyingBubble.type == 18 && (flyingBubble.x < -10.0F || flyingBubble.x > 490.0F
                || flyingBubble.y - scrollY < -10.0F || flyingBubble.y - scrollY > 810.0F)) {
            spinTimer = 0.0F;
            flyingBubble.type = -1;
            dropDisconnected();
        }
    }

    /**
     * Speed is fixed at 900 px/s. A touch 100 px right of and 100 px above the cannon gives
     * atan2(100, −100) = 3π/4, so vx = 636, vy = −636 and slope 1.
     */
    public final void computeShotVelocity() {
        flyingBubble.startX = (float) (Math.sin(aimAngle) * 900.0);
        flyingBubble.startY = (float) (Math.cos(aimAngle) * 900.0);
        if (flyingBubble.startX != 0.0F) {
            slope = Math.abs(flyingBubble.startY) / Math.abs(flyingBubble.startX);
        } else {
            slope = 0.0F;
        }
    }

    /**
     * On levels below 5 the guide is forced on unless the level is finishing, input is off or no
     * shots remain; elsewhere it shows only while a drag keeps particlesActive set. Each drawn
     * point pulses its extra zoom between 0 and 0.25 at 0.5 per second over a base of 0.2.
     */
    public final void drawAimGuide(float delta) {
        if (level < 5) {
            particlesActive = true;
            if (clearCelebrating || !ready || shotsLeft == 0) {
                particlesActive = false;
            }
        }
        if (particlesActive) {
            for (int i = 0; i < 512; i++) {
                // (i & 0x1F) == 31 picks every 32nd point, so dots appear 32, 64, 96 … px from the
                // cannon.
                if (particles[i].active && (i & 0x1F) == 31) {
                    if (GameState.palette == 0) {
                        Gbd.canvas.writeSprite(bubbleSprites[0x0000FFFF & shooter.type][0],
                                particles[i].x, particles[i].y, 1, 1.0F, 1.0F, 1.0F, 1.0F,
                                particles[i].zoom + 0.2F, particles[i].zoom + 0.2F, 0.0F, false, false);
                    } else {
                        Gbd.canvas.writeSprite(bubbleSpritesAlt[0x0000FFFF & shooter.type][0],
                                particles[i].x, particles[i].y, 1, 1.0F, 1.0F, 1.0F, 1.0F,
                                particles[i].zoom + 0.2F, particles[i].zoom + 0.2F, 0.0F, false, false);
                    }
                    if (particles[i].dir == 0) {
                        particles[i].zoom += 0.5F * delta;
                        if (particles[i].zoom >= 0.25F) {
                            particles[i].dir = 1;
                        }
                    } else {
                        particles[i].zoom -= 0.5F * delta;
                        if (particles[i].zoom <= 0.0F) {
                            particles[i].zoom = 0.0F;
                            particles[i].dir = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Skipped once the level is won, so the meter keeps the value it had when the last goal bubble
     * popped.
     */
    public final void updateMeterScale() {
        if (clearCelebrating || levelClearing) {
            return;
        }
        // Maps shotsLeft into thirds by the star thresholds. With thresholds 4 and 8 and 12 stage
        // shots: 10 left gives 0.66 + 2/4 × 0.34 = 0.83, 6 gives 0.495, and 2 gives 0.165. The
        // hint's 8 extra shots can push the top band past 1.0. The value scales the star meter's
        // width.
        if (shotsLeft >= LevelData.starThresholds[level][1]) {
            meterScale = 0.66F + ((float) (shotsLeft - LevelData.starThresholds[level][1])
                    / (LevelData.stageShots[level] - LevelData.starThresholds[level][1])) * 0.34F;
        } else if (shotsLeft >= LevelData.starThresholds[level][0]) {
            meterScale = 0.33F + ((float) (shotsLeft - LevelData.starThresholds[level][0])
                    / (LevelData.starThresholds[level][1] - LevelData.starThresholds[level][0])) * 0.33F;
        } else {
            meterScale = (float) shotsLeft / LevelData.starThresholds[level][0] * 0.33F;
        }
    }

    /**
     * Per-frame pass that rebuilds typeUsed and columnHeights, advances frame animations and draws
     * every bubble with its overlays. Bubbles are drawn only when their drawn screen y is greater
     * than −18, except rising spawns. At the end bubblesDropping reflects this frame's rising
     * bubbles, and queued spawns are added.
     */
    public final void updateBubbleAnim(float delta) {
        boolean dropping = false;
        // Both tables are rebuilt from scratch, so removals during the last update are reflected.
        for (int i = 0; i < 7; i++) {
            typeUsed[i] = false;
        }
        for (int col = 0; col < 11; col++) {
            columnHeights[col] = 0;
            for (int row = 0; row < 200; row++) {
                if (grid[col][row].type == -1) continue;
                columnHeights[col] = row + 1;
                if ((grid[col][row].type & 0x0000FFFF) < 7) {
                    typeUsed[grid[col][row].type & 0x0000FFFF] = true;
                }
                // Type 13 keeps its blink timer in width instead, handled at the end of this loop.
                if (grid[col][row].type != 13) {
                    grid[col][row].width += 6.0F * delta;
                    if (grid[col][row].width >= bubbleSprites[grid[col][row].type & 0x0000FFFF].length) {
                        grid[col][row].width = 0.0F;
                    }
                }
                if (grid[col][row].type == 8) {
                    if (grid[col][row].y + grid[col][row].startY * grid[col][row].lifeTime
                            - scrollY > -18.0F) {
                        Gbd.canvas.writeSprite(popSprites[grid[col][row].actionCount],
                                grid[col][row].x + grid[col][row].startX * grid[col][row].lifeTime,
                                grid[col][row].y + grid[col][row].startY * grid[col][row].lifeTime
                                        - scrollY, 1);
                    }
                } else if ((grid[col][row].type & 0x100000) != 0) {
                    // A rising bubble is drawn between screen y 900 (targetY 1) and its cell
                    // (targetY 0); targetX is a start delay counted down first.
                    if (GameState.palette == 0) {
                        Gbd.canvas.writeSprite(bubbleSprites[grid[col][row].type & 0x0000FFFF][(int) grid[col][row].width],
                                grid[col][row].x + grid[col][row].startX * grid[col][row].lifeTime,
                                grid[col][row].y + grid[col][row].startY * grid[col][row].lifeTime
                                        - scrollY + (scrollY + 900.0F - grid[col][row].y) * grid[col][row].targetY, 1);
                    } else {
                        Gbd.canvas.writeSprite(bubbleSpritesAlt[grid[col][row].type & 0x0000FFFF][(int) grid[col][row].width],
                                grid[col][row].x + grid[col][row].startX * grid[col][row].lifeTime,
                                grid[col][row].y + grid[col][row].startY * grid[col][row].lifeTime
                                        - scrollY + (scrollY + 900.0F - grid[col][row].y) * grid[col][row].targetY, 1);
                    }
                    if (grid[col][row].targetX > 0.0F) {
                        grid[col][row].targetX -= delta;
                    } else {
                        grid[col][row].targetY -= 1.5F * delta;
                        if (grid[col][row].targetY <= 0.0F) {
                            grid[col][row].targetY = 0.0F;
                            // Landing nudges the cell and its neighbours with the last shot's
                            // velocity.
                            nudgeNeighbours(col, row, flyingBubble.startX * 0.03F,
                                    flyingBubble.startY * 0.03F);
                            // Only the dropping flag is cleared.
                            grid[col][row].type &= ~0x100000;
                            if (GameState.soundOn == 1) {
                                Gbd.audio.playSound(2, 3);
                            }
                        }
                    }
                    dropping = true;
                } else if (grid[col][row].type == 13) {
                    if (grid[col][row].y + grid[col][row].startY * grid[col][row].lifeTime
                            - scrollY > -18.0F) {
                        Gbd.canvas.writeSprite(blinkSprites[(int) grid[col][row].width],
                                grid[col][row].x + grid[col][row].startX * grid[col][row].lifeTime,
                                grid[col][row].y + grid[col][row].startY * grid[col][row].lifeTime
                                        - scrollY, 1, 1.0F, 1.0F, 1.0F, 1.0F,
                                grid[col][row].speedX, grid[col][row].speedY, 0.0F, false, false);
                    }
                } else {
                    if (grid[col][row].y + grid[col][row].startY * grid[col][row].lifeTime
                            - scrollY > -18.0F) {
                        if (GameState.palette == 0) {
                            Gbd.canvas.writeSprite(bubbleSprites[grid[col][row].type & 0x0000FFFF][(int) grid[col][row].width],
                                    grid[col][row].x + grid[col][row].startX * grid[col][row].lifeTime,
                                    grid[col][row].y + grid[col][row].startY * grid[col][row].lifeTime
                                            - scrollY, 1);
                        } else if ((grid[col][row].type & 0x10000000) == 0) {
                            Gbd.canvas.writeSprite(bubbleSpritesAlt[grid[col][row].type & 0x0000FFFF][(int) grid[col][row].width],
                                    grid[col][row].x + grid[col][row].startX * grid[col][row].lifeTime,
                                    grid[col][row].y + grid[col][row].startY * grid[col][row].lifeTime
                                            - scrollY, 1);
                        } else {
                            Gbd.canvas.writeSprite(bubbleSprites[grid[col][row].type & 0x0000FFFF][(int) grid[col][row].width],
                                    grid[col][row].x + grid[col][row].startX * grid[col][row].lifeTime,
                                    grid[col][row].y + grid[col][row].startY * grid[col][row].lifeTime
                                            - scrollY, 1);
                        }
                    }
                }
                if ((grid[col][row].type & 0x1000000) != 0) {
                    if (grid[col][row].y + grid[col][row].startY * grid[col][row].lifeTime
                            - scrollY > -18.0F) {
                        Gbd.canvas.writeSprite(pressSprites[grid[col][row].type & 0x0000FFFF][(int) grid[col][row].width],
                                grid[col][row].x + grid[col][row].startX * grid[col][row].lifeTime,
                                grid[col][row].y + grid[col][row].startY * grid[col][row].lifeTime
                                        - scrollY, 1, 1.0F, 1.0F, 1.0F, 1.0F,
                                grid[col][row].zoom, grid[col][row].zoom, 0.0F, false, false);
                    }
                    // visible serves as the pulse direction here: zoom grows to 1.1, then shrinks
                    // to 0.85, at 0.5 per second.
                    if (grid[col][row].visible) {
                        grid[col][row].zoom += 0.5F * delta;
                        if (grid[col][row].zoom >= 1.1F) {
                            grid[col][row].visible = false;
                        }
                    } else {
                        grid[col][row].zoom -= 0.5F * delta;
                        if (grid[col][row].zoom <= 0.85F) {
                            grid[col][row].visible = true;
                        }
                    }
                }
                if ((grid[col][row].type & 0x10000000) != 0) {
                    if (grid[col][row].y + grid[col][row].startY * grid[col][row].lifeTime
                            - scrollY > -18.0F) {
                        if (GameState.palette == 0) {
                            Gbd.canvas.writeSprite(165,
                                    grid[col][row].x + grid[col][row].startX * grid[col][row].lifeTime,
                                    grid[col][row].y + grid[col][row].startY * grid[col][row].lifeTime
                                            - scrollY, 1);
                        } else {
                            Gbd.canvas.writeSprite(bubbleOverlaySprites[0x0000FFFF & grid[col][row].type],
                                    grid[col][row].x + grid[col][row].startX * grid[col][row].lifeTime,
                                    grid[col][row].y + grid[col][row].startY * grid[col][row].lifeTime
                                            - scrollY, 1);
                        }
                    }
                }
                // Each frame an idle type 13 cell has about a 1 in 400 chance to start a blink,
                // which plays the eight frames twice at 10 per second (1.6 s) and then waits for
                // its next chance.
                if (grid[col][row].type == 13) {
                    if (!grid[col][row].flagged) {
                        if (MathUtils.random(400) == 10) {
                            grid[col][row].flagged = true;
                            grid[col][row].cooldown = 0;
                        }
                    } else if (grid[col][row].cooldown == 0) {
                        grid[col][row].width += 10.0F * delta;
                        if (grid[col][row].width >= blinkSprites.length) {
                            grid[col][row].width = 0.0F;
                            grid[col][row].cooldown++;
                        }
                    } else if (grid[col][row].cooldown == 1) {
                        grid[col][row].width += 10.0F * delta;
                        if (grid[col][row].width >= blinkSprites.length) {
                            grid[col][row].width = 0.0F;
                            grid[col][row].flagged = false;
                        }
                    }
                }
            }
        }
        // Set before spawning, so bubbles added in this call keep it true for canShoot.
        bubblesDropping = dropping;
        spawnQueuedBubbles();
    }

    // Bubble type flags: 0x10000000 goal bubble, 0x1000000 spawns extra bubbles when popped.
    public final void initGrid() {
        bubbleCount = 0;
        totalBubbles = 0;
        typeCount = 0;
        for (int i = 0; i < 7; i++) {
            typeUsed[i] = false;
            typePermutationArr[i] = i;
            availableTypes[i] = -1;
        }
        // Twenty random swaps shuffle the seven colours, and layout colour c is drawn as
        // typePermutationArr[c] for the whole level while flag bits are kept. With
        // typePermutationArr[0] = 3, a layout value 0x10000000 becomes 0x10000003.
        for (int i = 0; i < 20; i++) {
            int a = MathUtils.random(6);
            int b = MathUtils.random(6);
            int tmp = typePermutationArr[a];
            typePermutationArr[a] = typePermutationArr[b];
            typePermutationArr[b] = tmp;
        }
        for (int col = 0; col < 11; col++) {
            for (int row = 0; row < 200; row++) {
                visited[col][row] = false;
                grid[col][row].type = -1;
                grid[col][row].frameIndex = 0;
                grid[col][row].width = 0.0F;
                // Columns lie 40 px apart from x 30 with odd rows shifted 20 px right, and rows 34
                // px apart from y 88; column 2 of row 3 sits at (130, 190).
                grid[col][row].x = col * 40 + 30 + (row & 1) * 20;
                grid[col][row].y = row * 34 + 88;
                grid[col][row].startX = 0.0F;
                grid[col][row].startY = 0.0F;
                grid[col][row].lifeTime = 0.0F;
                grid[col][row].zoom = 1.0F;
                grid[col][row].visible = true;
                grid[col][row].flagged = false;
                grid[col][row].speedX = 1.0F;
                grid[col][row].speedY = 1.0F;
                // Rows past the layout stay empty; value -1 is empty and 100 asks for a random
                // type.
                if (row < LevelData.layouts[level].length) {
                    if (LevelData.layouts[level][row][col] != -1) {
                        if (LevelData.layouts[level][row][col] != 100) {
                            grid[col][row].type = LevelData.layouts[level][row][col];
                            if ((grid[col][row].type & 0x0000FFFF) < 7) {
                                grid[col][row].type = grid[col][row].type & 0xFFFF0000 | typePermutationArr[grid[col][row].type & 0x0000FFFF];
                                typeUsed[grid[col][row].type & 0x0000FFFF] = true;
                            }
                        } else {
                            // Without a random-type list any colour 0 to 6 may appear; otherwise
                            // one entry of the list is picked and then shuffled like a layout
                            // colour.
                            if (LevelData.randomTypes[level].length == 0) {
                                grid[col][row].type = MathUtils.random(6);
                            } else {
                                grid[col][row].type = LevelData.randomTypes[level][MathUtils.random(LevelData.randomTypes[level].length - 1)];
                            }
                            grid[col][row].type = grid[col][row].type & 0xFFFF0000 | typePermutationArr[grid[col][row].type & 0x0000FFFF];
                            typeUsed[grid[col][row].type & 0x0000FFFF] = true;
                        }
                        // Spawning bubbles start their pulse at a random zoom between 0.85 and
                        // 1.0, so neighbouring ones do not pulse in step.
                        if ((grid[col][row].type & 0x1000000) != 0) {
                            grid[col][row].zoom = MathUtils.random(0.15F) + 0.85F;
                        }
                        if ((grid[col][row].type & 0x10000000) != 0) {
                            totalBubbles++;
                        }
                        // Type 15 gets a hit count of 2 to 5 and anchors (type 8) get 3.
                        if (grid[col][row].type == 15) {
                            grid[col][row].actionCount = MathUtils.random(2, 5);
                        }
                        if (grid[col][row].type == 8) {
                            grid[col][row].actionCount = 3;
                        }
                        bubbleCount++;
                    }
                    // Collects each layout colour once; empty cells fail the < 7 test because -1
                    // masked by 0xFFFF is 65535.
                    if ((grid[col][row].type & 0x0000FFFF) < 7 && isNewType(grid[col][row].type & 0x0000FFFF)) {
                        availableTypes[typeCount] = grid[col][row].type & 0x0000FFFF;
                        typeCount++;
                    }
                }
            }
        }
        // Turns the count into the highest index for MathUtils.random; three colours leave
        // typeCount at 2.
        typeCount--;
    }

    /**
     * The rotation in degrees is 180 − aimAngle in degrees: straight up (π) gives 0 and 3π/4 gives
     * 45. During the clear celebration the arrow and icon are drawn on layer 6 instead of 4.
     */
    public final void drawCannonArrow(float delta) {
        Gbd.canvas.writeSprite(9, Gbd.graphics.getAppWidth() >> 1, Gbd.graphics.getAppHeight() - 128, 2);
        Gbd.canvas.writeSprite(7, Gbd.graphics.getAppWidth() >> 1, Gbd.graphics.getAppHeight() - 128, 2,
                1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 180 - (int) (aimAngle / Math.PI * 180.0), false, false);
        if (clearCelebrating) {
            Gbd.canvas.writeSprite(8, Gbd.graphics.getAppWidth() >> 1, Gbd.graphics.getAppHeight() - 128, 6,
                    1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 180 - (int) (aimAngle / Math.PI * 180.0), false, false);
            Gbd.canvas.writeSprite(stageIcons[GameState.currentWorld], Gbd.graphics.getAppWidth() >> 1,
                    Gbd.graphics.getAppHeight() - 128, 6);
        } else {
            Gbd.canvas.writeSprite(8, Gbd.graphics.getAppWidth() >> 1, Gbd.graphics.getAppHeight() - 128, 4,
                    1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 180 - (int) (aimAngle / Math.PI * 180.0), false, false);
            Gbd.canvas.writeSprite(stageIcons[GameState.currentWorld], Gbd.graphics.getAppWidth() >> 1,
                    Gbd.graphics.getAppHeight() - 128, 4);
        }
    }

    /**
     * A skill cannot be added to a cannon bubble that already holds a skill or a charge, nor to an
     * empty cannon, nor while a banner is open.
     */
    public final boolean canUseSkill() {
        if (skillPressed) return false;
        if (skillActive) return false;
        int type = shooter.type;
        if (type == 12) return false;
        if (type == 11) return false;
        if ((type & 0x10000) != 0) return false;
        if (type == 18) return false;
        if (type == -1) return false;
        return bannerState == 0;
    }

    /**
     * Moves pendingScore into score at 1,600 points per second and settles the overshoot on the
     * last step. With delta 0.016 the step is 25; with 10 pending, pending becomes −15, score
     * gains 25 and then loses 15 for a net 10, and pending is set to 0.
     */
    public final void updateScore(float delta) {
        int pending = GameState.pendingScore;
        if (pending > 0) {
            int burst = (int) (delta * 1600.0F);
            GameState.pendingScore = pending - burst;
            GameState.score += burst;
            if (GameState.pendingScore < 0) {
                GameState.score += GameState.pendingScore;
                GameState.pendingScore = 0;
            }
        }
        NumberRenderer.drawNumber(GameState.score, 256, 34, 11, bonusDigitSprites, 7, 1.0F);
    }

    /**
     * Each slot shrinks and fades at 5 per second, so a trail mark lasts 0.2 s; alpha is clamped
     * at 0 while the scale decides when the slot frees.
     */
    public final void updateFx(float delta) {
        for (int i = 0; i < 5; i++) {
            if (fxActive[i]) {
                Gbd.canvas.writeSprite(577, fxX[i], fxY[i] - scrollY, 3, 1.0F, 1.0F, 1.0F, fxAlpha[i],
                        fxScale[i], fxScale[i], 0.0F, false, false);
                fxScale[i] -= 5.0F * delta;
                fxAlpha[i] -= 5.0F * delta;
                if (fxAlpha[i] <= 0.0F) {
                    fxAlpha[i] = 0.0F;
                }
                if (fxScale[i] <= 0.0F) {
                    fxActive[i] = false;
                }
            }
        }
    }

    /**
     * Lays 512 points one pixel apart along the aim from the cannon in screen coordinates,
     * stopping at the first point within 28 px of a bubble (tested in board coordinates, hence +
     * scrollY). At a side wall the guide ends unless item 2 is active and the shot is not type 18;
     * then the point's x is mirrored about the wall, so with appWidth − 30 = 450 an x of 460
     * becomes 440. Zoom and pulse direction are randomised only on the first build, so rebuilding
     * during a drag keeps the pulse smooth.
     */
    public final void buildAimGuide() {
        float dx = (float) Math.sin(aimAngle);
        float dy = (float) Math.cos(aimAngle);
        for (int i = 0; i < 512; i++) {
            particles[i].active = false;
        }
        for (int i = 0; i < 512; i++) {
            particles[i].x = shooter.x + (i + 1) * dx;
            particles[i].y = shooter.y + (i + 1) * dy;
            if (!particlesActive) {
                particles[i].zoom = MathUtils.random(0.25F);
                particles[i].dir = MathUtils.random(1);
            }
            if (particles[i].x >= Gbd.graphics.getAppWidth() - 30 || particles[i].x <= 30.0F) {
                if (!GameState.itemType2Active || shooter.type == 18) {
                    break;
                }
                if (particles[i].x >= Gbd.graphics.getAppWidth() - 30) {
                    particles[i].x = Gbd.graphics.getAppWidth() - 30 - (particles[i].x - (Gbd.graphics.getAppWidth() - 30));
                }
                if (particles[i].x <= 30.0F) {
                    particles[i].x = 30.0F - particles[i].x + 30.0F;
                }
                if (isCollidingWithGrid(particles[i].x, particles[i].y + scrollY)) {
                    break;
                }
            } else if (isCollidingWithGrid(particles[i].x, particles[i].y + scrollY)) {
                break;
            }
            particles[i].active = true;
        }
        particlesActive = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The back key plays a click and returns to screen 0; other keys are reported as unhandled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        synchronized (this) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (GameState.soundOn == 1) {
                    Gbd.audio.playSound(3, 7);
                }
                GameApp.mainHandler.switchScreen(0);
                return true;
            }
            return false;
        }
    }

    /**
     * Turns touches into request flags that the next update consumes, synchronized on the scene
     * like the fade callbacks. The bottom 212 px strip is the control area: a release over the
     * cannon there swaps bubbles, and a release above it fires toward the touch point.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        synchronized (this) {
            // Release: fast scroll and the drag guide end first, then the pause button, skill
            // buttons, swap area and shot are tested in that order, and the first match consumes
            // the event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                fastScroll = false;
                particlesActive = false;
                if (Gbd.canvas.collideRectonSprite((int) event.getX(), (int) event.getY(), 2, 2, 2, 2, 626, 446, 27)) {
                    if (GameState.soundOn == 1) {
                        Gbd.audio.playSound(3, 7);
                    }
                    GameApp.mainHandler.switchScreen(0);
                    touchDown = false;
                    return true;
                }
                if (!ready) {
                    touchDown = false;
                    return true;
                }
                // Skill buttons are tested only when a skill could be applied; the flight itself
                // starts in trySkill after the count check.
                if (canUseSkill()) {
                    if (skillButtons[0] != -1 && Gbd.canvas.collideRectonSprite((int) event.getX(), (int) event.getY(), 2, 2, 2, 2, 278, 31, 696)) {
                        skillPressed = true;
                        pressedSkill = skillButtons[0];
                        touchDown = false;
                        skillStartX = 31.0F;
                        skillStartY = 696.0F;
                        return true;
                    } else if (skillButtons[1] != -1 && Gbd.canvas.collideRectonSprite((int) event.getX(), (int) event.getY(), 2, 2, 2, 2, 277, 78, 696)) {
                        skillPressed = true;
                        pressedSkill = skillButtons[1];
                        touchDown = false;
                        skillStartX = 78.0F;
                        skillStartY = 696.0F;
                        return true;
                    }
                }
                // The swap area runs from appHeight − 212 to y 696 and from x 188 to 368 around
                // the cannon. A swap also needs the press to have started in the control strip, so
                // releasing there after aiming in the play area does nothing.
                if (event.getY() >= Gbd.graphics.getAppHeight() - 212 && event.getY() <= 696.0F &&
                        event.getX() > 188.0F && event.getX() < 368.0F) {
                    if (canSwap() && touchDown) {
                        swapPending = true;
                    }
                    touchDown = false;
                    return true;
                } else {
                    // The shot is aimed at the release point, recomputed here rather than taken
                    // from the last drag position.
                    if (canShoot() && event.getY() < Gbd.graphics.getAppHeight() - 212) {
                        shootPending = true;
                        aimAngle = (float) Math.atan2(event.getX() - shooter.x, event.getY() - shooter.y);
                        computeShotVelocity();
                        touchDown = false;
                    }
                    return true;
                }
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (event.getY() >= Gbd.graphics.getAppHeight() - 212) {
                    touchDown = true;
                }
                // While a banner waits fully grown (bannerStep 0), a press closes it: banner 3 on
                // any tap, the others only on their close sprite with 10 px of padding; the event
                // stops here.
                if (bannerState != 0 && bannerStep == 0) {
                    if (bannerState != 3) {
                        if (Gbd.canvas.collideRectonSprite((int) event.getX(), (int) event.getY(), 10, 10, 10, 10, 577, 396, 301)) {
                            if (GameState.soundOn == 1) {
                                Gbd.audio.playSound(3, 7);
                            }
                            bannerStep = 2;
                        }
                    } else {
                        bannerStep = 2;
                    }
                    return true;
                }
            }
            // Press and drag: pressing during the opening scroll speeds it up, and when shooting
            // is possible the aim and guide follow the finger above the control strip.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                if (scrollStart) {
                    fastScroll = true;
                }
                if (!ready) {
                    return true;
                } else {
                    if (canShoot() && event.getY() < Gbd.graphics.getAppHeight() - 212) {
                        aimAngle = (float) Math.atan2(event.getX() - shooter.x, event.getY() - shooter.y);
                        buildAimGuide();
                    } else {
                        particlesActive = false;
                    }
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Nearest column for the shot's x in the given row, clamped to 0–10. On an even row x 95 gives
     * (95 − 10) / 40 = 2.1, column 2 (centre 110); on an odd row the 20 px shift gives (95 − 30) /
     * 40 = 1.6, column 1 (centre 90).
     */
    public final int columnOf(int row) {
        int col = (int) ((flyingBubble.x - 30.0F + 20.0F - (row & 1) * 20) / 40.0F);
        if (col < 0) {
            col = 0;
        }
        if (col >= 11) {
            col = 10;
        }
        return col;
    }

    /**
     * Exchanges the two bubbles and starts both slides at 1, so each is drawn at the other's slot
     * and glides home over 0.25 s.
     */
    public final void trySwap() {
        if (swapPending) {
            swapPending = false;
            int tmp = shooter.type;
            shooter.type = nextShooter.type;
            nextShooter.type = tmp;
            if (GameState.soundOn == 1) {
                Gbd.audio.playSound(1, 0);
            }
            swapping = true;
            swapT = 1.0F;
            shootBack = true;
            shootBackT = 1.0F;
            bannerVisible = false;
        }
    }

    /**
     * Searches only the first typeCount entries, the ones initGrid has filled so far.
     */
    public final boolean isNewType(int type) {
        for (int i = 0; i < typeCount; i++) {
            if (availableTypes[i] == type) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the next slot of the five-entry ring at the shot's board position; with one mark per
     * 0.025 s the ring wraps every 0.125 s, reusing a slot before its 0.2 s fade ends.
     */
    public final void addFxBurst() {
        fxActive[fxIndex] = true;
        fxScale[fxIndex] = 1.0F;
        fxAlpha[fxIndex] = 1.0F;
        fxX[fxIndex] = flyingBubble.x;
        fxY[fxIndex] = flyingBubble.y;
        fxIndex++;
        if (fxIndex >= 5) {
            fxIndex = 0;
        }
    }

    /**
     * swapT blends the drawn position from the queue slot (1) to the cannon (0) at 4 per second,
     * after both swaps and shots.
     */
    public final void drawCannon(float delta) {
        if (shooter.type == -1) {
            return;
        }
        if (swapping) {
            swapT -= delta * 4.0F;
            if (swapT <= 0.0F) {
                swapT = 0.0F;
                swapping = false;
            }
        }
        if ((0x10000 & shooter.type) == 0) {
            if (GameState.palette == 0) {
                Gbd.canvas.writeSprite(bubbleSprites[shooter.type][0],
                        shooter.x + (nextShooter.x - shooter.x) * swapT,
                        shooter.y + (nextShooter.y - shooter.y) * swapT, 3);
            } else {
                Gbd.canvas.writeSprite(bubbleSpritesAlt[shooter.type][0],
                        shooter.x + (nextShooter.x - shooter.x) * swapT,
                        shooter.y + (nextShooter.y - shooter.y) * swapT, 3);
            }
        } else {
            if (GameState.palette == 0) {
                Gbd.canvas.writeSprite(bubbleSprites[shooter.type & 0x0000FFFF][0],
                        shooter.x + (nextShooter.x - shooter.x) * swapT,
                        shooter.y + (nextShooter.y - shooter.y) * swapT, 3);
            } else {
                Gbd.canvas.writeSprite(bubbleSpritesAlt[shooter.type & 0x0000FFFF][0],
                        shooter.x + (nextShooter.x - shooter.x) * swapT,
                        shooter.y + (nextShooter.y - shooter.y) * swapT, 3);
            }
            Gbd.canvas.writeSprite(575,
                    shooter.x + (nextShooter.x - shooter.x) * swapT,
                    shooter.y + (nextShooter.y - shooter.y) * swapT, 3);
        }
    }

    /**
     * Acts once, when every goal bubble has been popped: it clears the rest of the board, turns
     * input off, points the cannon up and grades the stars. A layout without goal bubbles meets 0
     * >= 0 and clears on the first update.
     */
    public final void checkLevelClear() {
        if (poppedCount < totalBubbles || clearCelebrating || levelClearing) {
            return;
        }
        for (int row = 0; row < 200; row++) {
            for (int col = 0; col < 11; col++) {
                if (grid[col][row].type != -1) {
                    bubbleRenderer.popEffect(grid[col][row].type, grid[col][row].x,
                            grid[col][row].y - scrollY, 1, 0.0F);
                    grid[col][row].type = -1;
                }
            }
        }
        levelClearing = true;
        ready = false;
        aimAngle = (float) Math.PI;
        clearCelebrating = true;
        // Three stars at or above threshold 1, two at or above threshold 0, otherwise one. These
        // are the same bands as updateMeterScale.
        if (shotsLeft >= LevelData.starThresholds[level][1]) {
            GameState.starsWon = 3;
        } else if (shotsLeft >= LevelData.starThresholds[level][0]) {
            GameState.starsWon = 2;
        } else {
            GameState.starsWon = 1;
        }
    }

    /**
     * Plays the intro sprite after scrolling and any banner: it grows vertically at 3 per second
     * (about 0.33 s), holds 0.7 s, then shrinks at 4 per second (0.25 s). introActive stays true
     * until it has shrunk, blocking shooting and swapping.
     */
    public final void updateIntro(float delta) {
        if (!introActive || scrolling || bannerState != 0) {
            return;
        }
        switch (introStep) {
            case 0:
                introT += 3.0F * delta;
                if (introT >= 1.0F) {
                    introT = 1.0F;
                    introStep++;
                }
                break;
            case 1:
                introHold += delta;
                if (introHold >= 0.7F) {
                    introStep++;
                }
                break;
            case 2:
                introT -= 4.0F * delta;
                if (introT <= 0.0F) {
                    introT = 0.0F;
                    introActive = false;
                    introStep++;
                }
                break;
        }
        Gbd.canvas.writeSprite(519, 240, 340, 6, 1.0F, 1.0F, 1.0F, 1.0F,
                1.0F, introT, 0.0F, false, false);
    }

    /**
     * Starts the flight of a pressed skill only if that skill has uses left; the press is consumed
     * either way.
     */
    public final void trySkill() {
        if (!skillPressed) {
            return;
        }
        skillPressed = false;
        if (pressedSkill == 12 && skillCountRed <= 0) {
            return;
        }
        if (pressedSkill == 11 && skillCountBlue <= 0) {
            return;
        }
        if (pressedSkill == 17 && skillCountGreen <= 0) {
            return;
        }
        if (pressedSkill == 18 && skillCountPurple <= 0) {
            return;
        }
        if (GameState.soundOn == 1) {
            Gbd.audio.playSound(1, 0);
        }
        skillT = 0.0F;
        skillActive = true;
    }

    /**
     * Bobs the banner between y 620 and 630 at 18 px per second, about 0.56 s per direction.
     */
    public final void updateBanner(float delta) {
        if (!bannerVisible || introActive) {
            return;
        }
        Gbd.canvas.writeSprite(639, 200.0F, bannerY, 7);
        switch (bannerPhase) {
            case 0:
                bannerY += delta * 18.0F;
                if (bannerY >= 630.0F) {
                    bannerPhase++;
                }
                break;
            case 1:
                bannerY -= delta * 18.0F;
                if (bannerY <= 620.0F) {
                    bannerPhase--;
                }
                break;
        }
    }

    /**
     * Fires the cannon bubble and shifts the queue. A new queued bubble is drawn only when more
     * than two shots remain before this shot: at 3 shots a new one is queued and 2 bubbles remain
     * for 2 shots; at 2 the queue empties and the cannon bubble is the last shot.
     */
    public final void launchShot() {
        if (shootPending) {
            shootPending = false;
            flyingBubble.type = shooter.type;
            flyingBubble.x = shooter.x;
            // Adding scrollY converts the cannon's screen position into the board coordinates used
            // by the collision code.
            flyingBubble.y = shooter.y + scrollY;
            shooter.type = nextShooter.type;
            nextShooter.type = shotsLeft > 2 ? randomShooterType() : -1;
            if (shotsLeft > 0) {
                shotsLeft--;
            }
            if (GameState.soundOn == 1) {
                Gbd.audio.playSound(1, 1);
            }
            swapping = true;
            swapT = 1.0F;
        }
    }

    /**
     * Draws the queued bubble at 85 % size; shootBackT slides it from the cannon back to its slot
     * after a swap.
     */
    public final void updateNextShooter(float delta) {
        if (nextShooter.type == -1) {
            return;
        }
        if (shootBack) {
            shootBackT -= 4.0F * delta;
            if (shootBackT <= 0.0F) {
                shootBackT = 0.0F;
                shootBack = false;
            }
        }
        if ((0x10000 & nextShooter.type) == 0) {
            if (GameState.palette == 0) {
                Gbd.canvas.writeSprite(bubbleSprites[nextShooter.type][0],
                        nextShooter.x + (shooter.x - nextShooter.x) * shootBackT,
                        nextShooter.y + (shooter.y - nextShooter.y) * shootBackT,
                        3, 1.0F, 1.0F, 1.0F, 1.0F, 0.85F, 0.85F, 0.0F, false, false);
            } else {
                Gbd.canvas.writeSprite(bubbleSpritesAlt[nextShooter.type][0],
                        nextShooter.x + (shooter.x - nextShooter.x) * shootBackT,
                        nextShooter.y + (shooter.y - nextShooter.y) * shootBackT,
                        3, 1.0F, 1.0F, 1.0F, 1.0F, 0.85F, 0.85F, 0.0F, false, false);
            }
        } else {
            if (GameState.palette == 0) {
                Gbd.canvas.writeSprite(bubbleSprites[nextShooter.type & 0x0000FFFF][0],
                        nextShooter.x + (shooter.x - nextShooter.x) * shootBackT,
                        nextShooter.y + (shooter.y - nextShooter.y) * shootBackT,
                        3, 1.0F, 1.0F, 1.0F, 1.0F, 0.85F, 0.85F, 0.0F, false, false);
            } else {
                Gbd.canvas.writeSprite(bubbleSpritesAlt[nextShooter.type & 0x0000FFFF][0],
                        nextShooter.x + (shooter.x - nextShooter.x) * shootBackT,
                        nextShooter.y + (shooter.y - nextShooter.y) * shootBackT,
                        3, 1.0F, 1.0F, 1.0F, 1.0F, 0.85F, 0.85F, 0.0F, false, false);
            }
            Gbd.canvas.writeSprite(575,
                    nextShooter.x + (shooter.x - nextShooter.x) * shootBackT,
                    nextShooter.y + (shooter.y - nextShooter.y) * shootBackT,
                    3, 1.0F, 1.0F, 1.0F, 1.0F, 0.85F, 0.85F, 0.0F, false, false);
        }
    }

    /**
     * Within this class, purpleSoundPlayed is reset only by startLevel, so the sound plays once per
     * level.
     */
    public final void updatePurpleShotSound(float delta) {
        // The timer runs only while a type 18 shot flies, so the sound starts 0.1 s into the first
        // such flight.
        if (flyingBubble.type == 18 && !purpleSoundPlayed) {
            purpleSoundTimer += delta;
            if (purpleSoundTimer >= 0.1F) {
                purpleSoundPlayed = true;
                Gbd.audio.playSoundNoStop(1, 14);
            }
        }
    }

    /**
     * Plays the row flash at the captured screen y over 0.4 s, and only when it ends clears every
     * bubble in flashRow, counting goal bubbles, then drops whatever that row was holding.
     */
    public final void updateFlashes(float delta) {
        if (!flashPlaying) {
            return;
        }
        Gbd.canvas.writeSprite(flashSprites[(int) flashFrame], Gbd.graphics.getAppWidth() >> 1, flashY, 2);
        flashFrame += delta * 20.0F;
        if (flashFrame >= flashSprites.length) {
            flashPlaying = false;
            for (int col = 0; col < 11; col++) {
                if (grid[col][flashRow].type != -1) {
                    if ((grid[col][flashRow].type & 0x10000000) != 0) {
                        bubbleRenderer.popEffect(grid[col][flashRow].type, grid[col][flashRow].x,
                                grid[col][flashRow].y - scrollY, 1, 0.0F);
                        poppedCount++;
                    }
                    bubbleRenderer.popEffect(grid[col][flashRow].type, grid[col][flashRow].x,
                            grid[col][flashRow].y - scrollY, 0, 0.0F);
                    grid[col][flashRow].type = -1;
                }
            }
            dropDisconnected();
        }
    }

    /**
     * Uses the same neighbour set as handleFlyingCollision (own cell, both sides, the two upper
     * cells by row parity) with a fixed 28 px radius, so the guide ends about where a normal shot
     * would stop.
     */
    public final boolean isCollidingWithGrid(float x, float y) {
        int row = rowAt(y);
        int col = columnAt(x, row);
        if (isBubbleAt(col, row, x, y)) {
            return true;
        } else if (isBubbleAt(col + 1, row, x, y)) {
            return true;
        } else if (isBubbleAt(col - 1, row, x, y)) {
            return true;
        } else if ((row & 1) == 1) {
            if (isBubbleAt(col, row - 1, x, y)) {
                return true;
            }
            if (isBubbleAt(col + 1, row - 1, x, y)) {
                return true;
            }
        } else {
            if (isBubbleAt(col - 1, row - 1, x, y)) {
                return true;
            }
            if (isBubbleAt(col, row - 1, x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * bannerStep 1 grows bannerT to 1 at 3 per second and then sets step 0, where the banner waits
     * for a tap; step 2 shrinks it. When it reaches 0, banner 3 hands over to banner 2, which
     * grows in turn, while any other banner ends with bannerState 0 and input is released.
     */
    public final void drawBanner(float delta) {
        if (showBanner) {
            Gbd.canvas.writeSprite(618, 240, 350, 7);
            Gbd.canvas.writeSprite(619, 370, 420, 7);
        }
        switch (bannerState) {
            case 1:
                Gbd.canvas.writeSprite(637, 240, 400, 7,
                        1.0F, 1.0F, 1.0F, 1.0F, bannerT, bannerT, 0.0F, false, false);
                break;
            case 2:
                Gbd.canvas.writeSprite(638, 240, 400, 7,
                        1.0F, 1.0F, 1.0F, 1.0F, bannerT, bannerT, 0.0F, false, false);
                break;
            case 3:
                Gbd.canvas.writeSprite(640, 233, 380, 7,
                        1.0F, 1.0F, 1.0F, 1.0F, bannerT, bannerT, 0.0F, false, false);
                Gbd.canvas.writeSprite(tickSprites[(int) sparkFrame], 110, 295, 0,
                        1.0F, 1.0F, 1.0F, 1.0F, bannerT, bannerT, 0.0F, false, false);
                sparkFrame += 5.0F * delta;
                if (sparkFrame >= tickSprites.length) {
                    sparkFrame -= tickSprites.length;
                }
                break;
        }
        switch (bannerStep) {
            case 1:
                bannerT += delta * 3.0F;
                if (bannerT >= 1.0F) {
                    bannerT = 1.0F;
                    bannerStep = 0;
                }
                break;
            case 2:
                bannerT -= 3.0F * delta;
                if (bannerT <= 0.0F) {
                    if (bannerState == 3) {
                        bannerState = 2;
                        bannerT = 0.0F;
                        bannerStep = 1;
                    } else {
                        bannerState = 0;
                    }
                }
                break;
        }
    }

    /**
     * Removes one occupied cell; a goal bubble also shows the goal effect and counts toward
     * poppedCount.
     */
    public final void popBubbleAt(int col, int row) {
        if (col >= 0 && row >= 0 && row < 200 && col < 11 && grid[col][row].type != -1) {
            if ((grid[col][row].type & 0x10000000) != 0) {
                bubbleRenderer.popEffect(grid[col][row].type, grid[col][row].x,
                        grid[col][row].y - scrollY, 1, 0.0F);
                poppedCount++;
            }
            grid[col][row].type = -1;
        }
    }

    /**
     * Type 11 effect: removes the landed bubble and pops the whole group around each of its six
     * neighbours with no minimum size, then drops loose bubbles. A single bubble beside it pops
     * together with every bubble of its colour connected to it.
     */
    public final void popCell(int col, int row) {
        bubbleRenderer.popEffect(grid[col][row].type, grid[col][row].x, grid[col][row].y - scrollY, 0, 0.0F);
        if ((grid[col][row].type & 0x10000000) != 0) {
            bubbleRenderer.popEffect(grid[col][row].type, grid[col][row].x, grid[col][row].y - scrollY, 1, 0.0F);
            poppedCount++;
        }
        grid[col][row].type = -1;
        popIfPresent(col + 1, row);
        popIfPresent(col - 1, row);
        if ((row & 1) == 1) {
            popIfPresent(col, row - 1);
            popIfPresent(col + 1, row - 1);
            popIfPresent(col, row + 1);
            popIfPresent(col + 1, row + 1);
        } else {
            popIfPresent(col - 1, row - 1);
            popIfPresent(col, row - 1);
            popIfPresent(col - 1, row + 1);
            popIfPresent(col, row + 1);
        }
        dropDisconnected();
    }

    /**
     * drawScene runs before updateAll, so each frame draws the state from the previous logic step.
     */
    @Override
    public void update(float delta) {
        drawScene(delta);
        updateAll(delta);
    }

    /**
     * Starts a connectivity walk from an unmarked anchor (type 8), so clusters hanging from an
     * anchor survive dropDisconnected.
     */
    public final int floodFromAnchor(int col, int row) {
        if (col < 0 || row < 0 || row >= 200 || col >= 11) {
            return 0;
        }
        if (grid[col][row].type == 8 && !visited[col][row]) {
            return floodCountAt(col, row);
        }
        return 0;
    }

    /**
     * Pops the same-colour group at (col, row) with no three-bubble minimum and without changing
     * comboCount or bubbleCount. A non-colour start sets currentType to -1, which no masked type
     * equals, so only an anchor start gets marked and hit. Spawning bubbles always queue two
     * spawns here, charged shot or not.
     */
    public final void popGroup(int col, int row) {
        currentType = grid[col][row].type & 0x0000FFFF;
        if (currentType > 6) {
            currentType = -1;
        }
        int popped = countGroup(col, row);
        for (int r = 0; r < 200; r++) {
            for (int c = 0; c < 11; c++) {
                if (visited[c][r]) {
                    visited[c][r] = false;
                    if (grid[c][r].type == 8) {
                        grid[c][r].actionCount--;
                        if (grid[c][r].actionCount == 0) {
                            bubbleRenderer.popEffect(grid[c][r].type, grid[c][r].x, grid[c][r].y - scrollY, 0, popped * 0.03F);
                            grid[c][r].type = -1;
                        } else {
                            bonusEffect.show(grid[c][r].x, grid[c][r].y - scrollY);
                        }
                    } else {
                        popped--;
                        bubbleRenderer.popEffect(grid[c][r].type, grid[c][r].x, grid[c][r].y - scrollY, 0, popped * 0.03F);
                        if ((grid[c][r].type & 0x10000000) != 0) {
                            bubbleRenderer.popEffect(grid[c][r].type, grid[c][r].x, grid[c][r].y - scrollY, 1, popped * 0.03F);
                            poppedCount++;
                        }
                        convertNeighbours(c, r);
                        if ((grid[c][r].type & 0x1000000) != 0) {
                            grid[c][r].type = -1;
                            pendingSpawns += 2;
                            shotCounter.spawn(2);
                        } else {
                            grid[c][r].type = -1;
                        }
                        grid[c][r].zoom = 1.0F;
                    }
                }
            }
        }
        shotCounter.resetCursor();
    }

    /**
     * Resumes play with the given shot count and two fresh colours; a loaded cannon ends the
     * out-of-shots condition tested in checkOutOfShots.
     */
    public void start(int shotsLeft) {
        ready = true;
        this.shotsLeft = shotsLeft;
        shooter.type = randomShooterType();
        nextShooter.type = randomShooterType();
    }

    /**
     * Recolours each neighbour whose type is exactly 10 to this cell's plain colour, choosing the
     * six neighbours by row parity as countGroup does.
     */
    public final void convertNeighbours(int col, int row) {
        if (col + 1 >= 0 && row >= 0 && row < 200 && col + 1 < 11 && grid[col + 1][row].type == 10) {
            bubbleRenderer.popEffect(10, grid[col + 1][row].x, grid[col + 1][row].y - scrollY, 0, 0.0F);
            grid[col + 1][row].type = grid[col][row].type & 0x0000FFFF;
        }
        if (col - 1 >= 0 && row >= 0 && row < 200 && col - 1 < 11 && grid[col - 1][row].type == 10) {
            bubbleRenderer.popEffect(10, grid[col - 1][row].x, grid[col - 1][row].y - scrollY, 0, 0.0F);
            grid[col - 1][row].type = grid[col][row].type & 0x0000FFFF;
        }
        if ((row & 1) == 1) {
            if (col >= 0 && row - 1 >= 0 && row - 1 < 200 && col < 11 && grid[col][row - 1].type == 10) {
                bubbleRenderer.popEffect(10, grid[col][row - 1].x, grid[col][row - 1].y - scrollY, 0, 0.0F);
                grid[col][row - 1].type = grid[col][row].type & 0x0000FFFF;
            }
            if (col + 1 >= 0 && row - 1 >= 0 && row - 1 < 200 && col + 1 < 11 && grid[col + 1][row - 1].type == 10) {
                bubbleRenderer.popEffect(10, grid[col + 1][row - 1].x, grid[col + 1][row - 1].y - scrollY, 0, 0.0F);
                grid[col + 1][row - 1].type = grid[col][row].type & 0x0000FFFF;
            }
            if (col >= 0 && row + 1 >= 0 && row + 1 < 200 && col < 11 && grid[col][row + 1].type == 10) {
                bubbleRenderer.popEffect(10, grid[col][row + 1].x, grid[col][row + 1].y - scrollY, 0, 0.0F);
                grid[col][row + 1].type = grid[col][row].type & 0x0000FFFF;
            }
            if (col + 1 >= 0 && row + 1 >= 0 && row + 1 < 200 && col + 1 < 11 && grid[col + 1][row + 1].type == 10) {
                bubbleRenderer.popEffect(10, grid[col + 1][row + 1].x, grid[col + 1][row + 1].y - scrollY, 0, 0.0F);
                grid[col + 1][row + 1].type = grid[col][row].type & 0x0000FFFF;
            }
        } else {
            if (col - 1 >= 0 && row - 1 >= 0 && row - 1 < 200 && col - 1 < 11 && grid[col - 1][row - 1].type == 10) {
                bubbleRenderer.popEffect(10, grid[col - 1][row - 1].x, grid[col - 1][row - 1].y - scrollY, 0, 0.0F);
                grid[col - 1][row - 1].type = grid[col][row].type & 0x0000FFFF;
            }
            if (col >= 0 && row - 1 >= 0 && row - 1 < 200 && col < 11 && grid[col][row - 1].type == 10) {
                bubbleRenderer.popEffect(10, grid[col][row - 1].x, grid[col][row - 1].y - scrollY, 0, 0.0F);
                grid[col][row - 1].type = grid[col][row].type & 0x0000FFFF;
            }
            if (col - 1 >= 0 && row + 1 >= 0 && row + 1 < 200 && col - 1 < 11 && grid[col - 1][row + 1].type == 10) {
                bubbleRenderer.popEffect(10, grid[col - 1][row + 1].x, grid[col - 1][row + 1].y - scrollY, 0, 0.0F);
                grid[col - 1][row + 1].type = grid[col][row].type & 0x0000FFFF;
            }
            if (col >= 0 && row + 1 >= 0 && row + 1 < 200 && col < 11 && grid[col][row + 1].type == 10) {
                bubbleRenderer.popEffect(10, grid[col][row + 1].x, grid[col][row + 1].y - scrollY, 0, 0.0F);
                grid[col][row + 1].type = grid[col][row].type & 0x0000FFFF;
            }
        }
    }

    /**
     * Removes every bubble whose low 16 bits equal type, flagged ones included, then drops
     * whatever they held.
     */
    public final void removeType(int type) {
        for (int col = 0; col < 11; col++) {
            for (int row = 0; row < 200; row++) {
                if ((grid[col][row].type & 0x0000FFFF) == type) {
                    bubbleRenderer.popEffect(grid[col][row].type, grid[col][row].x,
                            grid[col][row].y - scrollY, 0, 0.0F);
                    if ((grid[col][row].type & 0x10000000) != 0) {
                        bubbleRenderer.popEffect(grid[col][row].type, grid[col][row].x,
                                grid[col][row].y - scrollY, 1, 0.0F);
                        poppedCount++;
                    }
                    grid[col][row].type = -1;
                }
            }
        }
        dropDisconnected();
    }

    /**
     * Bounds and empty-cell guard for popCell's neighbour pops.
     */
    public final void popIfPresent(int col, int row) {
        if (col >= 0 && row >= 0 && row < 200 && col < 11 && grid[col][row].type != -1) {
            popGroup(col, row);
        }
    }

    // Iterative flood fill from (col, row): marks every connected bubble in visited and returns how many were marked.
    public final int floodCountAt(int col, int row) {
        boolean running = true;
        int count = 0;
        floodCountIndex = 0;
        floodY[floodCountIndex] = row;
        floodX[floodCountIndex] = col;
        floodState[floodCountIndex] = 0;
        int col_;
        int row_;
        while (running) {
            // Each frame's state names the next neighbour to try: 1 right, 2 left, 3 up, 4 down,
            // then 5–6 (upper right, lower right) on odd rows or 7–8 (upper left, lower left) on
            // even rows; 9 pops the frame.
            switch (floodState[floodCountIndex]) {
                // State 0 validates the cell itself; a frame pushed for an invalid or already
                // marked cell is popped at once.
                case 0:
                    floodState[floodCountIndex]++;
                    col_ = floodX[floodCountIndex];
                    row_ = floodY[floodCountIndex];
                    if (col_ >= 0 && row_ >= 0 && row_ < 200 && col_ < 11 &&
                            grid[col_][row_].type != -1 && !visited[col_][row_]) {
                        visited[col_][row_] = true;
                        count++;
                        floodCountIndex++;
                        // After marking, the right neighbour is pushed unchecked; its own state 0
                        // validates it, and the parent's state 1 then finds it marked or invalid.
                        floodX[floodCountIndex] = floodX[floodCountIndex - 1] + 1;
                        floodY[floodCountIndex] = floodY[floodCountIndex - 1];
                        floodState[floodCountIndex] = 0;
                        continue;
                    }
                    floodCountIndex--;
                    if (floodCountIndex == -1) {
                        running = false;
                    }
                    continue;
                case 1:
                    floodState[floodCountIndex]++;
                    col_ = floodX[floodCountIndex] + 1;
                    row_ = floodY[floodCountIndex];
                    if (col_ >= 0 && row_ >= 0 && row_ < 200 && col_ < 11 &&
                            grid[col_][row_].type != -1 && !visited[col_][row_]) {
                        floodCountIndex++;
                        floodX[floodCountIndex] = col_;
                        floodY[floodCountIndex] = row_;
                        floodState[floodCountIndex] = 0;
                        continue;
                    }
                    continue;
                case 2:
                    floodState[floodCountIndex]++;
                    col_ = floodX[floodCountIndex] - 1;
                    row_ = floodY[floodCountIndex];
                    if (col_ >= 0 && row_ >= 0 && row_ < 200 && col_ < 11 &&
                            grid[col_][row_].type != -1 && !visited[col_][row_]) {
                        floodCountIndex++;
                        floodX[floodCountIndex] = col_;
                        floodY[floodCountIndex] = row_;
                        floodState[floodCountIndex] = 0;
                        continue;
                    }
                    continue;
                case 3:
                    floodState[floodCountIndex]++;
                    col_ = floodX[floodCountIndex];
                    row_ = floodY[floodCountIndex] - 1;
                    if (col_ >= 0 && row_ >= 0 && row_ < 200 && col_ < 11 &&
                            grid[col_][row_].type != -1 && !visited[col_][row_]) {
                        floodCountIndex++;
                        floodX[floodCountIndex] = col_;
                        floodY[floodCountIndex] = row_;
                        floodState[floodCountIndex] = 0;
                        continue;
                    }
                    continue;
                case 4:
                    if ((floodY[floodCountIndex] & 1) == 1) {
                        floodState[floodCountIndex] = 5;
                    } else {
                        floodState[floodCountIndex] = 7;
                    }
                    col_ = floodX[floodCountIndex];
                    row_ = floodY[floodCountIndex] + 1;
                    if (col_ >= 0 && row_ >= 0 && row_ < 200 && col_ < 11 &&
                            grid[col_][row_].type != -1 && !visited[col_][row_]) {
                        floodCountIndex++;
                        floodX[floodCountIndex] = col_;
                        floodY[floodCountIndex] = row_;
                        floodState[floodCountIndex] = 0;
                        continue;
                    }
                    continue;
                case 5:
                    floodState[floodCountIndex]++;
                    col_ = floodX[floodCountIndex] + 1;
                    row_ = floodY[floodCountIndex] - 1;
                    if (col_ >= 0 && row_ >= 0 && row_ < 200 && col_ < 11 &&
                            grid[col_][row_].type != -1 && !visited[col_][row_]) {
                        floodCountIndex++;
                        floodX[floodCountIndex] = col_;
                        floodY[floodCountIndex] = row_;
                        floodState[floodCountIndex] = 0;
                        continue;
                    }
                    continue;
                case 6:
                    floodState[floodCountIndex] = 9;
                    col_ = floodX[floodCountIndex] + 1;
                    row_ = floodY[floodCountIndex] + 1;
                    if (col_ >= 0 && row_ >= 0 && row_ < 200 && col_ < 11 &&
                            grid[col_][row_].type != -1 && !visited[col_][row_]) {
                        floodCountIndex++;
                        floodX[floodCountIndex] = col_;
                        floodY[floodCountIndex] = row_;
                        floodState[floodCountIndex] = 0;
                        continue;
                    }
                    continue;
                case 7:
                    floodState[floodCountIndex]++;
                    col_ = floodX[floodCountIndex] - 1;
                    row_ = floodY[floodCountIndex] - 1;
                    if (col_ >= 0 && row_ >= 0 && row_ < 200 && col_ < 11 &&
                            grid[col_][row_].type != -1 && !visited[col_][row_]) {
                        floodCountIndex++;
                        floodX[floodCountIndex] = col_;
                        floodY[floodCountIndex] = row_;
                        floodState[floodCountIndex] = 0;
                        continue;
                    }
                    continue;
                case 8:
                    floodState[floodCountIndex]++;
                    col_ = floodX[floodCountIndex] - 1;
                    row_ = floodY[floodCountIndex] + 1;
                    if (col_ >= 0 && row_ >= 0 && row_ < 200 && col_ < 11 &&
                            grid[col_][row_].type != -1 && !visited[col_][row_]) {
                        floodCountIndex++;
                        floodX[floodCountIndex] = col_;
                        floodY[floodCountIndex] = row_;
                        floodState[floodCountIndex] = 0;
                        continue;
                    }
                    continue;
                default:
                    floodCountIndex--;
                    if (floodCountIndex == -1) {
                        running = false;
                    }
                    continue;
            }
        }
        return count;
    }

    /**
     * Recursive search from (col, row) that marks and counts cells whose low 16 bits equal
     * currentType, following the six neighbours by row parity. Anchors met at the edge are marked
     * but neither counted nor entered, so settle and popGroup can hit them. A placed bubble
     * touching a line of two of its colour returns 3; recursion depth grows with group size.
     */
    public final int countGroup(int col, int row) {
        if (col < 0 || row < 0 || row >= 200 || col >= 11) {
            return 0;
        }
        if (visited[col][row] || (grid[col][row].type & 0x0000FFFF) != currentType) {
            if (grid[col][row].type == 8) {
                visited[col][row] = true;
            }
            return 0;
        }
        visited[col][row] = true;
        int count = countGroup(col + 1, row) + 1;
        count += countGroup(col - 1, row);
        if ((row & 1) == 1) {
            count += countGroup(col, row - 1) + countGroup(col + 1, row - 1);
            count += countGroup(col, row + 1) + countGroup(col + 1, row + 1);
        } else {
            count += countGroup(col - 1, row - 1) + countGroup(col, row - 1);
            count += countGroup(col - 1, row + 1) + countGroup(col, row + 1);
        }
        return count;
    }

    /**
     * After a clear, fires the remaining queue off one bubble every 0.2 s as pop effects, each
     * using a shot. Once the cannon is empty it waits at least 1 s and for effects to finish, adds
     * the unplayed score, and switches to screen 3 under the same conditions as checkOutOfShots,
     * or to screen 1.
     */
    public final void updateClear(float delta) {
        if (!clearCelebrating) {
            return;
        }
        if (shooter.type != -1) {
            clearTimer += delta;
            if (clearTimer >= 0.2F) {
                clearTimer -= 0.2F;
                bubbleRenderer.popEffect(shooter.type, shooter.x, shooter.y - 30.0F, 2, 0.0F);
                shooter.type = nextShooter.type;
                nextShooter.type = shotsLeft > 2 ? randomShooterType() : -1;
                if (shotsLeft > 0) {
                    shotsLeft--;
                }
                if (GameState.soundOn == 1) {
                    Gbd.audio.playSound(1, 1);
                }
            }
        } else {
            clearTimer += delta;
            if (clearTimer < 1.0F || !bubbleRenderer.isIdle()) {
                return;
            }
            clearCelebrating = false;
            GameState.score += GameState.pendingScore;
            GameState.returnScreen = 1;
            if (!GameState.rateShown && GameState.rateDone == 0) {
                if (GameState.elapsedTime > 2400.0F) {
                    GameApp.mainHandler.switchScreen(3);
                } else if (GameState.elapsedTime > 780.0F && GameState.levelsStarted > 18) {
                    GameApp.mainHandler.switchScreen(3);
                } else {
                    GameApp.mainHandler.switchScreen(1);
                }
            } else {
                GameApp.mainHandler.switchScreen(1);
            }
        }
    }

    /**
     * Pushes the landing cell at full strength, its six neighbours at half and the twelve cells of
     * the next ring at a quarter. For a 900 px/s vertical shot vy × 0.03 = 27, which nudgeCell
     * halves, so the cell moves up to 13.5 px, the neighbours 6.75 and the outer ring about 3.4.
     */
    public final void nudgeNeighbours(int col, int row, float vx, float vy) {
        nudgeCell(col, row, vx, vy);
        nudgeCell(col + 1, row, vx * 0.5F, vy * 0.5F);
        nudgeCell(col - 1, row, vx * 0.5F, vy * 0.5F);
        if ((row & 1) == 1) {
            nudgeCell(col, row - 1, vx * 0.5F, vy * 0.5F);
            nudgeCell(col + 1, row - 1, vx * 0.5F, vy * 0.5F);
            nudgeCell(col, row + 1, vx * 0.5F, vy * 0.5F);
            nudgeCell(col + 1, row + 1, vx * 0.5F, vy * 0.5F);
            nudgeCell(col - 1, row - 1, vx * 0.25F, vy * 0.25F);
            nudgeCell(col + 2, row - 1, vx * 0.25F, vy * 0.25F);
            nudgeCell(col - 1, row + 1, vx * 0.25F, vy * 0.25F);
            nudgeCell(col + 2, row + 1, vx * 0.25F, vy * 0.25F);
        } else {
            nudgeCell(col - 1, row - 1, vx * 0.5F, vy * 0.5F);
            nudgeCell(col, row - 1, vx * 0.5F, vy * 0.5F);
            nudgeCell(col - 1, row + 1, vx * 0.5F, vy * 0.5F);
            nudgeCell(col, row + 1, vx * 0.5F, vy * 0.5F);
            nudgeCell(col - 2, row - 1, vx * 0.25F, vy * 0.25F);
            nudgeCell(col + 1, row - 1, vx * 0.25F, vy * 0.25F);
            nudgeCell(col - 2, row + 1, vx * 0.25F, vy * 0.25F);
            nudgeCell(col + 1, row + 1, vx * 0.25F, vy * 0.25F);
        }
        nudgeCell(col + 2, row, vx * 0.25F, vy * 0.25F);
        nudgeCell(col - 2, row, vx * 0.25F, vy * 0.25F);
        nudgeCell(col, row - 2, vx * 0.25F, vy * 0.25F);
        nudgeCell(col + 1, row - 2, vx * 0.25F, vy * 0.25F);
        nudgeCell(col - 1, row - 2, vx * 0.25F, vy * 0.25F);
        nudgeCell(col, row + 2, vx * 0.25F, vy * 0.25F);
        nudgeCell(col + 1, row + 2, vx * 0.25F, vy * 0.25F);
        nudgeCell(col - 1, row + 2, vx * 0.25F, vy * 0.25F);
    }

    /**
     * Draws the explosion at its board position minus scrollY at 1.3× size, 15 frames over 0.75 s.
     */
    public final void drawBurst(float delta) {
        if (burstActive) {
            Gbd.canvas.writeSprite(flashFrames[(int) burstProgress], burstX, burstY - scrollY, 6,
                    1.0F, 1.0F, 1.0F, 1.0F, 1.3F, 1.3F, 0.0F, false, false);
            burstProgress += 20.0F * delta;
            if (burstProgress >= flashFrames.length) {
                burstActive = false;
            }
        }
    }

    /**
     * Starts the 0.4 s nudge run by updateBubbles, with an offset of half the given vector; empty
     * or off-board cells are ignored.
     */
    public final void nudgeCell(int col, int row, float vx, float vy) {
        if (col >= 0 && row >= 0 && row < 200 && col < 11) {
            if (grid[col][row].type != -1) {
                grid[col][row].startX = vx * 0.5F;
                grid[col][row].startY = vy * 0.5F;
                grid[col][row].frameIndex = 1;
                grid[col][row].lifeTime = 0.0F;
            }
        }
    }

    /**
     * Order matters: scrolling runs before the shot moves; launchShot follows updateFlying, so a
     * new shot starts moving on the next update; checkLevelClear runs before checkOutOfShots, so a
     * last shot that clears the level wins even with no shots left.
     */
    public final void updateAll(float delta) {
        updatePurpleShotSound(delta);
        updateMeterScale();
        updateBubbles(delta);
        updateFlying(delta);
        launchShot();
        trySwap();
        trySkill();
        updateShake(delta);
        checkLevelClear();
        updateClear(delta);
        checkOutOfShots(delta);
        updateSkillUse(delta);
    }

    /**
     * Type 12 effect: removes the landed cell, its six neighbours and the twelve cells of the next
     * ring, the same 19 cells nudgeNeighbours moves, and starts the burst at the cell's board
     * position; settle calls dropDisconnected right after.
     */
    public final void startBurst(int col, int row) {
        if (GameState.soundOn == 1) {
            Gbd.audio.playSound(4, 12);
        }
        burstProgress = 0.0F;
        burstX = grid[col][row].x;
        burstY = grid[col][row].y;
        burstActive = true;
        popBubbleAt(col, row);
        popBubbleAt(col + 1, row);
        popBubbleAt(col - 1, row);
        popBubbleAt(col + 2, row);
        popBubbleAt(col - 2, row);
        popBubbleAt(col, row - 2);
        popBubbleAt(col + 1, row - 2);
        popBubbleAt(col - 1, row - 2);
        popBubbleAt(col, row + 2);
        popBubbleAt(col + 1, row + 2);
        popBubbleAt(col - 1, row + 2);
        if ((row & 1) == 1) {
            popBubbleAt(col, row - 1);
            popBubbleAt(col + 1, row - 1);
            popBubbleAt(col, row + 1);
            popBubbleAt(col + 1, row + 1);
            popBubbleAt(col - 1, row - 1);
            popBubbleAt(col + 2, row - 1);
            popBubbleAt(col - 1, row + 1);
            popBubbleAt(col + 2, row + 1);
        } else {
            popBubbleAt(col - 1, row - 1);
            popBubbleAt(col, row - 1);
            popBubbleAt(col - 1, row + 1);
            popBubbleAt(col, row + 1);
            popBubbleAt(col - 2, row - 1);
            popBubbleAt(col + 1, row - 1);
            popBubbleAt(col - 2, row + 1);
            popBubbleAt(col + 1, row + 1);
        }
    }

    /**
     * row is the grid row of the hit type 7, and updateFlashes clears that row.
     */
    public final void startFlash(float y, int row) {
        flashPlaying = true;
        flashFrame = 0.0F;
        // flashY is a screen y captured at the hit, so the flash stays where it started even if
        // the view scrolls.
        flashY = y;
        flashRow = row;
        if (GameState.soundOn == 1) {
            Gbd.audio.playSound(3, 2);
        }
    }

    /**
     * Same rounding and clamping as columnOf, for any x.
     */
    public final int columnAt(float x, int row) {
        int col = (int) ((x - 30.0F + 20.0F - (row & 1) * 20) / 40.0F);
        if (col < 0) {
            col = 0;
        }
        if (col >= 11) {
            col = 10;
        }
        return col;
    }

    /**
     * Same rounding as flyingRow, for any board y.
     */
    public final int rowAt(float y) {
        return (int) ((y - 88.0F + 17.0F) / 34.0F);
    }
}
