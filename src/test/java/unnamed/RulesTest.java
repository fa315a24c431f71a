/*
 * Checks the game's rules on a live game. Each case sets GameState's static fields, opens a screen
 * with game.showOverlay or game.switchScreen, and calls scene methods such as settle, collideAt or
 * checkLevelClear directly. It then asserts on grid cells, counters and saved bytes. Where a rule
 * plays out over frames or through the UI, Play.tap and Play.waitSeconds drive it. Boards are
 * given as col, row, type triples, a cell type of -1 reads as empty, and flag bits are or'd into
 * the type.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Play.tap;
import static unnamed.Play.waitSeconds;

import com.adControler.FyAdControler;
import com.gameservices.GameServices;
import com.rabbit.gbd.Gbd;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest extends GameTest {
    /**
     * Flag bits above the low 16 bits that hold a bubble's colour, which is why spawned cells are
     * counted by type & 0xFFFF below.
     */
    static final int GOAL = 0x10000000;
    static final int SPAWNER = 0x1000000;

    /**
     * World and level are set before showOverlay(2), which builds the puzzle screen read back as
     * game.gameScreen; the cells are laid on it afterwards.
     */
    PuzzleScene level(int... cells) {
        GameState.currentWorld = 0;
        GameState.currentLevel = 1;
        game.showOverlay(2);
        PuzzleScene level = game.gameScreen;
        board(level, cells);
        return level;
    }

    /** A shot of that type attaches at (col, row). */
    static void attach(PuzzleScene level, int col, int row, int type) {
        // The cell is set first because settle works from what the grid holds at (col, row).
        level.grid[col][row].type = type;
        level.settle(col, row);
    }

    static int type(PuzzleScene level, int col, int row) {
        return level.grid[col][row].type;
    }

    @Test
    public void groupsOfThreePopAndWhatHangsFreeDrops() {
        // Colour 0 at (4,0) and (5,0), plus the shot at (4,1), makes three. The colour 1 at (4,2)
        // hung only from (4,1), so it falls, while (7,0) stays up.
        PuzzleScene level = level(4, 0, 0, 5, 0, 0, 7, 0, 1, 4, 2, 1);
        attach(level, 4, 1, 0);
        assertEquals(-1, type(level, 4, 0));
        assertEquals(-1, type(level, 5, 0));
        assertEquals(-1, type(level, 4, 1));
        assertEquals(-1, type(level, 4, 2));
        assertEquals(1, type(level, 7, 0));
        assertEquals(3 * 10 + 20, GameState.pendingScore);
        assertEquals(1, level.comboCount);

        // Two of a colour pop nothing, and comboCount stays 0.
        level = level(4, 0, 0, 7, 0, 1);
        attach(level, 4, 1, 0);
        assertEquals(0, type(level, 4, 0));
        assertEquals(0, type(level, 4, 1));
        assertEquals(0, level.comboCount);

        // Run on its own, dropDisconnected keeps the type 8 at (8,5) and the bubble under it at
        // (8,6), and removes the loose one at (2,5).
        level = level(8, 5, 8, 8, 6, 1, 2, 5, 1);
        level.dropDisconnected();
        assertEquals(8, type(level, 8, 5));
        assertEquals(1, type(level, 8, 6));
        assertEquals(-1, type(level, 2, 5));
    }

    @Test
    public void shotsBounceOffTheWalls() {
        PuzzleScene level = level();
        level.flyingBubble.type = 0;
        level.flyingBubble.x = 25;
        level.flyingBubble.y = 400;
        // The aim points up and to the left; the shot starts 5 px past the left limit of x 30.
        level.aimAngle = (float) Math.atan2(-500, -700);
        level.computeShotVelocity();
        // The bounce puts x back on the limit, moves y to 407 and turns startX positive. At 455 on
        // the right the limit is 450, and startX turns negative.
        assertTrue(level.bounceWall(0));
        assertEquals(30, level.flyingBubble.x, 0);
        assertEquals(407, level.flyingBubble.y, 0.01);
        assertTrue(level.flyingBubble.startX > 0);

        level.flyingBubble.x = 455;
        assertTrue(level.bounceWall(0));
        assertEquals(450, level.flyingBubble.x, 0);
        assertTrue(level.flyingBubble.startX < 0);

        // Type 18 ignores the wall: bounceWall returns false and x stays past the limit.
        level.flyingBubble.type = 18;
        level.flyingBubble.x = 460;
        assertFalse(level.bounceWall(0));
        assertEquals(460, level.flyingBubble.x, 0);
    }

    /**
     * Puts the shot exactly on the cell's centre with a hit radius of 28, so collideAt sees
     * contact with that cell.
     */
    void flyOnto(PuzzleScene level, int col, int row, int type) {
        level.flyingBubble.type = type;
        level.flyingBubble.x = level.grid[col][row].x;
        level.flyingBubble.y = level.grid[col][row].y;
        level.hitRadius = 28;
    }

    @Test
    public void specialBubbles() {
        // a row flash clears its whole row, goal bubbles counted
        PuzzleScene level = level(3, 1, 7, 0, 1, 2 | GOAL, 9, 1, 1, 9, 0, 1);
        flyOnto(level, 3, 1, 0);
        // The row is only cleared once updateFlashes has advanced the flash, here by half a
        // second. Row 0 is left alone, and the goal bubble in row 1 is the one counted in
        // poppedCount.
        assertEquals(7, level.collideAt(3, 1));
        level.updateFlashes(0.5F);
        assertEquals(-1, type(level, 0, 1));
        assertEquals(-1, type(level, 9, 1));
        assertEquals(1, type(level, 9, 0));
        assertEquals(1, level.poppedCount);

        // an anchor takes a hit from each group popped beside it, and breaks at the third
        level = level(4, 0, 0, 5, 0, 0, 5, 1, 8);
        // actionCount holds the hits left: one group beside the anchor brings it to 2 and starts
        // the bonus effect. With it set to 1, the next group breaks it.
        attach(level, 4, 1, 0);
        assertEquals(8, type(level, 5, 1));
        assertEquals(2, level.grid[5][1].actionCount);
        assertTrue(level.bonusEffect.active);
        level = level(4, 0, 0, 5, 0, 0, 5, 1, 8);
        level.grid[5][1].actionCount = 1;
        attach(level, 4, 1, 0);
        assertEquals(-1, type(level, 5, 1));

        // a colour changer takes the colour of the group popped beside it
        level = level(4, 0, 0, 5, 0, 0, 6, 0, 10);
        // The type 10 at (6,0) touches the popped (5,0) and takes colour 0.
        attach(level, 4, 1, 0);
        assertEquals(0, type(level, 6, 0));

        // an obstacle breaks on contact and the shot flies on
        level = level(3, 3, 13);
        flyOnto(level, 3, 3, 0);
        // A result of -1 means the shot did not stop; the type 13 cell is emptied and the shot
        // keeps colour 0.
        assertEquals(-1, level.collideAt(3, 3));
        assertEquals(-1, type(level, 3, 3));
        assertEquals(0, level.flyingBubble.type);

        // a bomb hit by a colour removes every bubble of that colour
        level = level(2, 0, 14, 7, 0, 3, 8, 5, 3 | GOAL, 0, 0, 1);
        flyOnto(level, 2, 0, 3);
        // Colour 3 removes both type-3 cells, one of them a goal counted in poppedCount, together
        // with the bomb. The colour 1 bubble stays, and the shot itself is used up.
        assertEquals(7, level.collideAt(2, 0));
        assertEquals(-1, type(level, 2, 0));
        assertEquals(-1, type(level, 7, 0));
        assertEquals(-1, type(level, 8, 5));
        assertEquals(1, type(level, 0, 0));
        assertEquals(1, level.poppedCount);
        assertEquals(-1, level.flyingBubble.type);

        // a spawner popped adds two bubbles and takes two shots, unless the shot was charged
        level = level(4, 0, 0 | SPAWNER, 5, 0, 0, 9, 0, 1);
        int shots = level.shotsLeft;
        attach(level, 4, 1, 0);
        // The two spawns wait in pendingSpawns; after 0.1 s of frames, shotsLeft has dropped by 2.
        assertEquals(2, level.pendingSpawns);
        waitSeconds(0.1);
        assertEquals(shots - 2, level.shotsLeft);
        level = level(4, 0, 0 | SPAWNER, 5, 0, 0, 9, 0, 1);
        // 0x10000 marks the shot as charged, so the spawner pops without pending spawns.
        attach(level, 4, 1, 0x10000);
        assertEquals(0, level.pendingSpawns);
        // spawned bubbles take a colour of the board, whose colours are already shuffled
        level = level(4, 0, 0 | SPAWNER, 5, 0, 0, 9, 0, 1);
        // No colour 2 is on this board, so the two colour-2 cells counted below can only be the
        // spawned ones.
        level.typePermutationArr = new int[] {1, 2, 3, 4, 5, 6, 0};
        level.availableTypes[0] = 2;
        level.typeCount = 0;
        attach(level, 4, 1, 0);
        waitSeconds(0.1);
        int spawned = 0;
        for (ObjectState[] column : level.grid) {
            for (ObjectState cell : column) {
                spawned += (cell.type & 0xFFFF) == 2 ? 1 : 0;
            }
        }
        assertEquals(2, spawned);
    }

    @Test
    public void everyLevelTableStarts() {
        for (int n = 0; n < LevelData.TABLE_LAYOUTS.length; n++) {
            // Thirty levels a world: n 45 opens world 1, level 15.
            GameState.currentWorld = n / 30;
            GameState.currentLevel = n % 30;
            game.showOverlay(5);
            // Overlay 5 is the shop, whose slot types must match the level's item table.
            assertArrayEquals(LevelData.TABLE_ITEMS[n], game.shopScreen.slotTypes);
            GameState.itemType3Active = false;
            game.showOverlay(2);
            waitSeconds(0.2);
            PuzzleScene level = game.gameScreen;
            // A level starts with the sum of its two thresholds as its shot count.
            assertEquals(LevelData.TABLE_THRESHOLDS[n][0] + LevelData.TABLE_THRESHOLDS[n][1], level.shotsLeft);
            assertTrue(level.bubbleCount > 0);
        }
    }

    @Test
    public void starsFollowTheThresholds() {
        int[] thresholds = LevelData.starThresholds[1];
        // Shots left against stars expected: reaching thresholds[1] gives 3, reaching
        // thresholds[0] gives 2, and anything below gives 1.
        int[][] shotsAndStars = {{thresholds[1], 3}, {thresholds[1] - 1, 2}, {thresholds[0], 2}, {thresholds[0] - 1, 1}};
        for (int[] expected : shotsAndStars) {
            PuzzleScene level = level(0, 0, 1);
            // With totalBubbles at 0 the board counts as cleared, so checkLevelClear awards stars
            // and empties (0,0).
            level.totalBubbles = 0;
            level.shotsLeft = expected[0];
            level.checkLevelClear();
            assertEquals(expected[1], GameState.starsWon);
            assertEquals(-1, type(level, 0, 0));
        }
        assertEquals(thresholds[0] + thresholds[1], LevelData.stageShots[1]);
        // Entry 45 has the same shot count as entry 1.
        assertEquals(LevelData.stageShots[1], LevelData.stageShots[1 + 44]);
    }

    void cleared(int world, int cell, int stars, int score) {
        GameState.currentWorld = world;
        GameState.currentLevel = cell;
        GameState.starsWon = stars;
        GameState.score = score;
        game.switchScreen(1);
    }

    @Test
    public void clearingOpensTheNextLevelAndWorld() {
        // A first clear of level 2 opens level 3, brings openedLevels to 4, and stores 2 stars and
        // 1000 points.
        cleared(0, 2, 2, 1000);
        assertEquals(1, GameState.levelOpen[0][3]);
        assertEquals(4, GameState.openedLevels);
        assertEquals(2, GameState.levelStars[0][2]);
        assertEquals(1000, GameState.bestScores[0][2]);

        // A replay raises the stars to 3 but keeps the better score of 1000, and opens nothing
        // new.
        cleared(0, 2, 3, 500);
        assertEquals(0, GameState.levelOpen[0][4]);
        assertEquals(3, GameState.levelStars[0][2]);
        assertEquals(1000, GameState.bestScores[0][2]);

        // Clearing world 0's level 28 opens level 29, plus world 1 and its first three levels: 29
        // + 1 + 3 = 33 opened, and achievement 1 is unlocked.
        GameState.openedLevels = 29;
        cleared(0, 28, 1, 0);
        assertEquals(1, GameState.levelOpen[0][29]);
        assertArrayEquals(new int[] {1, 1, 1, 0}, Arrays.copyOf(GameState.levelOpen[1], 4));
        assertEquals(1, GameState.unlockedWorlds[1]);
        assertEquals(1, GameState.pendingUnlock);
        assertEquals(33, GameState.openedLevels);
        assertEquals(List.of(1), List.copyOf(GameServices.unlocked));

        GameState.openedLevels = 89;
        // Clearing level 28 of world 2 unlocks world 3 and adds achievement 2.
        cleared(2, 28, 1, 0);
        assertEquals(1, GameState.unlockedWorlds[3]);
        assertEquals(List.of(1, 2), List.copyOf(GameServices.unlocked));

        // the opened world is marked in the world select until it is chosen
        game.switchScreen(-1);
        game.showOverlay(3);
        waitSeconds(1);
        // Tapping world 3's row in the world select makes it current and clears pendingUnlock.
        tap(240, LevelSelectScreen.worldY(3));
        waitSeconds(1);
        assertEquals(3, GameState.currentWorld);
        assertEquals(0, GameState.pendingUnlock);
    }

    @Test
    public void coinGainsAndTheirCap() {
        GameState.coins = 0;
        cleared(0, 2, 1, 1234);
        // A first clear pays score / 100, so 1234 gives 12.
        assertEquals(12, GameState.coins);
        cleared(0, 2, 1, 1234);
        // A repeat clear of the same level pays 3, and with itemType5Active it pays 6.
        assertEquals(12 + 3, GameState.coins);
        GameState.itemType5Active = true;
        cleared(0, 2, 1, 1234);
        assertEquals(12 + 3 + 6, GameState.coins);
        GameState.coins = 99990;
        cleared(0, 2, 1, 4000);
        // 99990 plus the gain stops at 99999.
        assertEquals(99999, GameState.coins);

        GameState.coins = 0;
        GameState.score = 1250;
        game.switchScreen(2);
        // Screen 2 also pays from score: 1250 gives 2, and again the total stops at 99999.
        assertEquals(2, GameState.coins);
        GameState.coins = 99998;
        game.switchScreen(2);
        assertEquals(99999, GameState.coins);
    }

    @Test
    public void shopChargesOnlyForNewItemsAndGivesOneVideo() {
        GameState.coins = 700;
        toShop(0, 1);
        StageSelectScreen shop = game.shopScreen;
        // itemType2Active is already set on entering; the tap at y 403 leaves coins at 700 and
        // slot 1 at state 0.
        assertTrue(GameState.itemType2Active);
        tap(383, 403);
        waitSeconds(1);
        assertEquals(700, GameState.coins);
        assertEquals(0, shop.slotStates[1]);

        tap(383, 290);
        waitSeconds(1);
        assertEquals(2, shop.slotStates[0]);
        GameState.coins = 50;
        // With 50 coins the tap at y 519 does not turn on item 5; a rewarded video is asked for
        // instead, and sprite 665 is drawn at that spot.
        tap(383, 519);
        waitSeconds(1);
        assertFalse(GameState.itemType5Active);
        assertEquals(List.of("rewarded video"), FyAdControler.shown);
        assertTrue(Gbd.canvas.sprites.contains("665@383,519"));
    }

    Class<?> failWith(float elapsed, int moves, boolean asked, int answered) {
        game.switchScreen(-1);
        // One goal bubble left, no shots, no shooter or next bubble and a closed reward ad, so
        // checkOutOfShots ends the level as lost.
        PuzzleScene level = level(0, 0, 1 | GOAL);
        level.shotsLeft = 0;
        level.shooter.type = -1;
        level.nextShooter.type = -1;
        level.fireCooldown = 1;
        level.rewardAd.closed = true;
        GameState.elapsedTime = elapsed;
        GameState.levelsStarted = moves;
        GameState.rateShown = asked;
        GameState.rateDone = answered;
        level.checkOutOfShots(0);
        assertEquals(2, GameState.returnScreen);
        return game.mainScreen.getClass();
    }

    @Test
    public void ratingPromptGates() {
        // An elapsed time of 2401 alone brings the prompt; at 781 it takes 19 levels started, and
        // 18 is too few. A prompt already shown or answered stops it.
        assertEquals(RateScene.class, failWith(2401, 0, false, 0));
        assertEquals(RateScene.class, failWith(781, 19, false, 0));
        assertEquals(LevelResultScreen.class, failWith(781, 18, false, 0));
        assertEquals(LevelResultScreen.class, failWith(2401, 0, true, 0));
        assertEquals(LevelResultScreen.class, failWith(2401, 0, false, 1));

        // Later keeps asking in a later run; No never asks again
        failWith(2401, 0, false, 0);
        waitSeconds(1);
        // Back on the prompt acts as Later: the result screen follows and rateDone stays 0.
        Play.back();
        waitSeconds(1);
        assertEquals(LevelResultScreen.class, game.mainScreen.getClass());
        assertEquals(0, GameState.rateDone);
        failWith(2401, 0, false, 0);
        waitSeconds(1);
        // The button at x 380 sets rateDone to 1.
        tap(380, 493);
        waitSeconds(1);
        assertEquals(1, GameState.rateDone);

        // with no app to open the store page, Rate still closes the prompt
        shadowOf(Gbd.app.getApplication()).checkActivities(true);
        failWith(2401, 0, false, 0);
        waitSeconds(1);
        // Rate at x 100 must still reach the result screen despite that exception.
        tap(100, 493);
        waitSeconds(1);
        assertEquals(LevelResultScreen.class, game.mainScreen.getClass());
    }

    @Test
    public void saveFileLayout() throws Exception {
        // A fresh state has sound and music on, world 0 open with its first three levels, and
        // openedLevels at 3.
        assertEquals(1, GameState.soundOn);
        assertEquals(1, GameState.bgmOn);
        assertEquals(1, GameState.unlockedWorlds[0]);
        assertArrayEquals(new int[] {1, 1, 1, 0}, Arrays.copyOf(GameState.levelOpen[0], 4));
        assertEquals(3, GameState.openedLevels);

        GameState.palette = 1;
        GameState.rateDone = 1;
        GameState.currentLevel = 7;
        GameState.soundOn = 0;
        GameState.bgmOn = 1;
        GameState.bestScores[1][2] = 0x01020304;
        GameState.levelStars[2][5] = 3;
        GameState.coins = 300;
        GameState.unlockedWorlds[1] = 1;
        GameState.levelOpen[2][5] = 1;
        GameState.openedLevels = 0x0A0B;
        GameState.currentWorld = 4;
        GameState.pendingUnlock = 1;
        SceneManager.current.saveConfig();
        byte[] file = Files.readAllBytes(Gbd.app.getFileStreamPath("Bubble.ini").toPath());
        // The offsets fit 10 worlds of 30 levels, with multibyte values little-endian. Bytes 0 to
        // 4 hold palette, rateDone, currentLevel, soundOn and bgmOn. Best scores are ints from
        // byte 5, so world 1 level 2 sits at 5 + 120 + 8 = 133. Stars are a byte each from 1205,
        // so world 2 level 5 sits at 1205 + 2 * 30 + 5. Coins follow at 1505, unlocked worlds from
        // 1509 and open levels from 1519; openedLevels, currentWorld and pendingUnlock start at
        // 1819.
        assertEquals(1837, file.length);
        assertArrayEquals(new byte[] {1, 1, 7, 0, 1}, Arrays.copyOf(file, 5));
        assertArrayEquals(new byte[] {4, 3, 2, 1}, Arrays.copyOfRange(file, 133, 137));
        assertEquals(3, file[1205 + 65]);
        // 300 is 0x12C, written as 44, 1, 0, 0.
        assertArrayEquals(new byte[] {44, 1, 0, 0}, Arrays.copyOfRange(file, 1505, 1509));
        assertEquals(1, file[1510]);
        assertEquals(1, file[1519 + 65]);
        assertArrayEquals(new byte[] {0x0B, 0x0A, 0, 0, 4, 1}, Arrays.copyOfRange(file, 1819, 1825));
    }
}
