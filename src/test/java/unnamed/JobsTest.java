/*
 * End-to-end tests that start from the opening screen each time and drive the game by taps at
 * fixed screen points and by back presses. They check SceneManager's screen fields, the values
 * saved in GameState, and what the ad, game-services and audio objects recorded.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.Play.back;
import static unnamed.Play.tap;
import static unnamed.Play.waitSeconds;

import android.content.Intent;
import android.os.Process;

import com.adControler.FyAdControler;
import com.gameservices.GameServices;
import com.google.android.exoplayer2.drm.DefaultDrmSessionEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.rabbit.gbd.Gbd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** One test for each thing the game does, each from the start. */
public class JobsTest extends GameTest {

    @Test
    public void startShowsOpeningScreenThenMainMenu() {
        assertTrue(game.overlay instanceof HelpScreen);
        // Sprite draws are recorded as id@x,y; this one is HelpScreen's picture at the screen
        // centre. Bubble.ini already exists, so settings are written at first start.
        assertTrue(Gbd.canvas.sprites.contains("680@240,400"));
        assertTrue(Gbd.app.getFileStreamPath("Bubble.ini").exists());
        back();
        waitSeconds(1);
        assertTrue(game.overlay instanceof MainMenuScene);
    }

    @Test
    public void startPlaysMusicOnlyWhenItIsOn() {
        GameState.bgmOn = 0;
        // The setting is saved first and the audio record cleared, so only what the restart plays
        // is checked.
        SceneManager.current.saveConfig();
        Gbd.audio.played.clear();
        restart();
        assertFalse(Gbd.audio.played.contains("music audio/bgm_game01.mp3"));
    }

    @Test
    public void mainMenuButtons() {
        toMainMenu();
        // 240,470 opens the game-services screen, which logs under GameServices.TAG.
        tap(240, 470);
        waitSeconds(1);
        assertFalse(ShadowLog.getLogsForTag(GameServices.TAG).isEmpty());
        // The two taps at y 582 switch sound and music off.
        tap(150, 582);
        waitSeconds(1);
        tap(240, 582);
        waitSeconds(1);
        assertEquals(0, GameState.soundOn);
        assertEquals(0, GameState.bgmOn);
        assertTrue(Gbd.audio.played.contains("music stop"));
        // 330,582 opens options in mainScreen, and back closes it again to null.
        tap(330, 582);
        waitSeconds(1);
        assertTrue(game.mainScreen instanceof OptionsScreen);
        back();
        waitSeconds(1);
        assertNull(game.mainScreen);
        tap(240, 350);
        waitSeconds(1);
        assertTrue(game.overlay instanceof LevelSelectScreen);
        // Back from the world list returns to the main menu, and back pressed there ends the
        // process.
        back();
        waitSeconds(1);
        back();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void optionsPaletteSwitchIsSavedAndDrawn() {
        toMainMenu();
        tap(330, 582);
        waitSeconds(1);
        // 158,242 switches the palette and 430,57 closes the panel; after a restart, the loaded
        // palette draws the shooter from bubbleSpritesAlt.
        tap(158, 242);
        waitSeconds(1);
        assertEquals(1, GameState.palette);
        tap(430, 57);
        waitSeconds(1);
        assertNull(game.mainScreen);
        restart();
        assertEquals(1, GameState.palette);
        PuzzleScene level = toLevel(0, 1);
        assertTrue(Gbd.canvas.sprites.contains(PuzzleScene.bubbleSpritesAlt[level.shooter.type][0] + "@241,673"));
    }

    @Test
    public void worldSelectRefusesLockedWorlds() {
        // toWorld(1) taps a world that is not open, so the list stays up; world 0 then leads on to
        // its level pages.
        toWorld(1);
        assertTrue(game.overlay instanceof LevelSelectScreen);
        tap(240, LevelSelectScreen.worldY(0));
        waitSeconds(1);
        assertTrue(game.overlay instanceof StageSelectScene);
        assertEquals(0, GameState.currentWorld);
        back();
        waitSeconds(1);
        assertTrue(game.overlay instanceof LevelSelectScreen);
        back();
        waitSeconds(1);
        assertTrue(game.overlay instanceof MainMenuScene);
    }

    @Test
    public void stageSelectPagesAndLevels() {
        toWorld(0);
        StageSelectScene stages = game.stageSelectScreen;
        // Going by Android's action codes (0 down, 2 move, 1 up), a 200 px drag to the left turns
        // to page 1, which sits at scrollX -480.
        Play.touch(0, 400, 400);
        Play.touch(2, 200, 400);
        Play.touch(1, 200, 400);
        waitSeconds(1);
        assertEquals(1, stages.pageIndex);
        assertEquals(-480, stages.scrollX, 0);
        // A tap at 80,160 on page 1 opens nothing, and the level pages stay up.
        tap(80, 160);
        waitSeconds(1);
        assertTrue(game.overlay instanceof StageSelectScene);
        // A 200 px drag to the right returns to page 0.
        Play.touch(0, 100, 400);
        Play.touch(1, 300, 400);
        waitSeconds(1);
        assertEquals(0, stages.pageIndex);
        assertTrue(Gbd.canvas.sprites.contains("360@78,252"));
        // 240,160 is cell 1, so the shop opens for level 1.
        tap(240, 160);
        waitSeconds(1);
        assertTrue(game.overlay instanceof StageSelectScreen);
        assertEquals(1, GameState.currentLevel);
    }

    @Test
    public void shopBuysWithCoinsAndOnceThroughVideo() {
        GameState.coins = 700;
        toShop(0, 1);
        // 383,519 buys item 5 for 100 coins, and 383,290 gets item 0 through one rewarded video
        // without touching the coins.
        tap(383, 519);
        waitSeconds(1);
        assertTrue(GameState.itemType5Active);
        assertEquals(600, GameState.coins);
        tap(383, 290);
        waitSeconds(1);
        assertTrue(GameState.itemType0Active);
        assertEquals(600, GameState.coins);
        assertEquals(Collections.singletonList("rewarded video"), FyAdControler.shown);
        // The spent coins are saved across the restart, and 130,649 starts the level from its
        // shop.
        restart();
        assertEquals(600, GameState.coins);
        toShop(0, 1);
        tap(130, 649);
        waitSeconds(1);
        assertTrue(game.overlay instanceof PuzzleScene);
    }

    @Test
    public void levelIsPlayedAndCleared() {
        PuzzleScene level = toLevel(0, 1);
        // A fresh level starts with all of stageShots[1] as its shots.
        assertEquals(LevelData.stageShots[1], level.shotsLeft);
        assertTrue(level.ready);
        clearLevel(level);
        assertEquals(3, GameState.starsWon);
        // From BubbleRenderer.points: three bursts at 10, one fall at 20 and eleven spent shots at
        // 500, 5550 in all.
        assertEquals(3 * 10 + 20 + 11 * 500, GameState.score);
        assertTrue(game.mainScreen instanceof ResultScene);
    }

    @Test
    public void pauseMenu() {
        PuzzleScene level = toLevel(0, 1);
        // Back opens the pause menu in mainScreen; 240,206 resumes, and 446,27 opens the pause
        // menu again by touch.
        back();
        waitSeconds(1);
        assertTrue(game.mainScreen instanceof MenuScreen);
        tap(240, 206);
        waitSeconds(1);
        assertNull(game.mainScreen);
        tap(446, 27);
        waitSeconds(1);
        // 330,544 opens options from the pause menu, and back returns to the pause menu rather
        // than to the level.
        tap(330, 544);
        waitSeconds(1);
        assertTrue(game.mainScreen instanceof OptionsScreen);
        back();
        waitSeconds(1);
        assertTrue(game.mainScreen instanceof MenuScreen);
        // 150,544 switches sound off, and 240,319 quits to the level's shop and closes the pause
        // menu.
        tap(150, 544);
        waitSeconds(1);
        assertEquals(0, GameState.soundOn);
        tap(240, 319);
        waitSeconds(1);
        assertTrue(game.overlay instanceof StageSelectScreen);
        assertNull(game.mainScreen);
        tap(130, 649);
        waitSeconds(1);
        back();
        waitSeconds(1);
        // After starting again and pausing, 240,423 goes back to the level pages.
        tap(240, 423);
        waitSeconds(1);
        assertTrue(game.overlay instanceof StageSelectScene);
    }

    @Test
    public void levelClearedPanelSavesAndGoesOn() {
        clearLevel(toLevel(0, 1));
        // Clearing with three stars saves the stars and the best score, and opens level 3 of world
        // 0.
        assertEquals(3, GameState.levelStars[0][1]);
        assertEquals(GameState.score, GameState.bestScores[0][1]);
        assertEquals(GameState.score / 100, GameState.coins);
        assertEquals(1, GameState.levelOpen[0][3]);
        waitSeconds(2);
        // Once the panel has settled, 240,580 goes on to the next level's shop.
        tap(240, 580);
        waitSeconds(1);
        assertTrue(game.overlay instanceof StageSelectScreen);
        assertEquals(2, GameState.currentLevel);
        int coins = GameState.coins;
        // A restart reloads the saved coins, stars and open levels.
        restart();
        assertEquals(coins, GameState.coins);
        assertEquals(3, GameState.levelStars[0][1]);
        assertEquals(1, GameState.levelOpen[0][3]);
    }

    @Test
    public void levelFailedPanel() {
        PuzzleScene level = toLevel(0, 1);
        runOutOfShots(level);
        // 440,240 turns the offer down; after 2 s the failed panel shows three buttons, and
        // 240,580 goes on to level 2.
        tap(440, 240);
        waitSeconds(2);
        assertTrue(game.mainScreen instanceof LevelResultScreen);
        assertEquals(3, game.failedScreen.buttonCount);
        tap(240, 580);
        waitSeconds(1);
        assertTrue(game.overlay instanceof StageSelectScreen);
        assertEquals(2, GameState.currentLevel);
    }

    @Test
    public void outOfShotsOfferGivesFiveShots() {
        PuzzleScene level = toLevel(0, 1);
        runOutOfShots(level);
        assertTrue(game.mainScreen instanceof RewardAdScene);
        // 240,500 takes the offer: the panel closes and the level resumes with 5 shots.
        tap(240, 500);
        waitSeconds(1);
        assertNull(game.mainScreen);
        assertEquals(5, level.shotsLeft);
        assertTrue(level.ready);
        // Quitting to the shop and starting again begins a fresh attempt, in which the offer is
        // made again; within one attempt, a second run-out goes straight to the failed panel.
        back();
        waitSeconds(1);
        tap(240, 319);
        waitSeconds(1);
        level = toLevelFromShop();
        runOutOfShots(level);
        assertTrue(game.mainScreen instanceof RewardAdScene);
        tap(240, 500);
        waitSeconds(1);
        runOutOfShots(level);
        assertTrue(game.mainScreen instanceof LevelResultScreen);
    }

    @Test
    public void outOfShotsOfferCountsDown() {
        runOutOfShots(toLevel(0, 1));
        // Left unanswered, the offer runs out within 10 s and the failed panel follows.
        waitSeconds(10);
        assertTrue(game.mainScreen instanceof LevelResultScreen);
    }

    @Test
    public void ratingPromptOpensStorePage() {
        PuzzleScene level = toLevel(0, 1);
        // With 2401 s of play in this run, the next clear brings up the rating prompt.
        GameState.elapsedTime = 2401;
        clearLevel(level);
        assertTrue(game.mainScreen instanceof RateScene);
        // 100,493 opens this package's store page through a market intent; the cleared panel then
        // shows, and rateDone is saved as 1.
        tap(100, 493);
        waitSeconds(1);
        Intent intent = shadowOf(Gbd.app).getNextStartedActivity();
        assertEquals("market://details?id=" + Gbd.app.getPackageName(), intent.getDataString());
        assertTrue(game.mainScreen instanceof ResultScene);
        restart();
        assertEquals(1, GameState.rateDone);
    }

    @Test
    public void progressAndSettingsSurviveRestart() {
        GameState.currentWorld = 2;
        GameState.levelOpen[2][5] = 1;
        GameState.levelStars[2][4] = 2;
        GameState.bestScores[2][4] = 123456;
        GameState.unlockedWorlds[2] = 1;
        GameState.coins = 4321;
        GameState.soundOn = 0;
        GameState.palette = 1;
        GameState.rateDone = 1;
        SceneManager.current.saveConfig();
        // prepare wipes the arrays in memory, so the values checked after the restart can only
        // come from Bubble.ini.
        GameState.prepare();
        restart();
        assertEquals(2, GameState.currentWorld);
        assertEquals(1, GameState.levelOpen[2][5]);
        assertEquals(2, GameState.levelStars[2][4]);
        assertEquals(123456, GameState.bestScores[2][4]);
        assertEquals(1, GameState.unlockedWorlds[2]);
        assertEquals(4321, GameState.coins);
        assertEquals(0, GameState.soundOn);
        assertEquals(1, GameState.palette);
        assertEquals(1, GameState.rateDone);
    }

    @Test
    public void drmEventsReachTheirListener() {
        List<Exception> errors = new ArrayList<>();
        Exception refused = new Exception("refused");
        // Each event calls its own listener method, and the list shows that both arrived, in
        // order.
        new DrmErrorEvent(refused).sendTo((DefaultDrmSessionEventListener) errors::add);
        DefaultDrmSessionManager.MissingSchemeDataException missing = new DefaultDrmSessionManager.MissingSchemeDataException();
        new DrmMissingSchemeEvent(missing).sendTo((DefaultDrmSessionEventListener) errors::add);
        assertEquals(List.of(refused, missing), errors);
    }

    @Test
    public void keyStatusChangeIsForwarded() {
        FrameworkMediaDrm framework = new FrameworkMediaDrm();
        byte[] session = {1, 2};
        List<Object> got = new ArrayList<>();
        ExoMediaDrm.OnKeyStatusChangeListener listener = (drm, sessionId, keyInfo, usable) -> {
            got.add(drm);
            got.add(sessionId);
            got.add(keyInfo);
            got.add(usable);
        };
        // The drm argument is null, yet the listener receives the FrameworkMediaDrm handed to the
        // forwarder, along with the other arguments unchanged.
        new KeyStatusForwarder(framework, listener).onKeyStatusChange(null, session, Collections.emptyList(), true);
        assertEquals(List.of(framework, session, Collections.emptyList(), true), got);
        assertNotNull(got.get(0));
    }
}
