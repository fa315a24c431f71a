/*
 * Base class for the game's Robolectric tests. startGame boots the app before each test, and the
 * helpers walk from the opening screen to the world list, a level's shop and a running level by
 * tapping fixed points. board, clearLevel and runOutOfShots then rewrite the running level's
 * fields to force a clear or a loss.
 */
package unnamed;

import static unnamed.Play.tap;
import static unnamed.Play.waitSeconds;

import com.adControler.FyAdControler;
import com.gameservices.GameServices;
import com.rabbit.gbd.Gbd;
import com.rabbit.gbd.math.MathUtils;

import java.util.Random;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts GameApp for each test, with a fixed random seed and this run's values cleared, and walks
 * the screens by tapping them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    SceneManager game;

    @Before
    public void startGame() {
        // A fixed seed makes random cells and shooter colours repeat from run to run.
        MathUtils.random = new Random(7);
        // These statics outlive the previous test, so the run values are reset by hand.
        GameState.rateShown = false;
        GameState.elapsedTime = 0;
        GameState.levelsStarted = 0;
        GameServices.unlocked.clear();
        FyAdControler.shown.clear();
        Play.start();
        game = GameApp.mainHandler;
        // Cleared after start, so checks see only the sounds played from here on.
        Gbd.audio.played.clear();
        waitSeconds(1);
    }

    void restart() {
        Play.restart();
        // The handler can change across a restart, so it is read again.
        game = GameApp.mainHandler;
    }

    void toMainMenu() {
        waitSeconds(1);
        tap(240, 400);
        waitSeconds(1);
    }

    void toWorld(int world) {
        toMainMenu();
        tap(240, 350);
        waitSeconds(1);
        tap(240, LevelSelectScreen.worldY(world));
        waitSeconds(1);
    }

    void toShop(int world, int cell) {
        toWorld(world);
        // Three cells per row, 160 px apart from x 80, with rows 100 px apart from y 160; for
        // example, cell 4 is tapped at (240, 260).
        tap(80 + cell % 3 * 160, 160 + cell / 3 * 100);
        waitSeconds(1);
    }

    /** Starts the level from its shop and waits until it takes shots. */
    PuzzleScene toLevel(int world, int cell) {
        toShop(world, cell);
        return toLevelFromShop();
    }

    PuzzleScene toLevelFromShop() {
        tap(130, 649);
        waitSeconds(1);
        // Polls up to 40 times at half-second intervals, 20 s in all, until a shot can be fired.
        for (int i = 0; i < 40 && !game.gameScreen.canShoot(); i++) {
            waitSeconds(0.5);
        }
        return game.gameScreen;
    }

    /** Empties the board and puts the given cells: col, row, type, ... */
    static void board(PuzzleScene level, int... cells) {
        for (ObjectState[] column : level.grid) {
            for (ObjectState cell : column) {
                cell.type = -1;
            }
        }
        for (int i = 0; i < cells.length; i += 3) {
            // The grid is indexed [column][row], so board(level, 5, 0, 2) puts type 2 at column 5,
            // row 0.
            level.grid[cells[i]][cells[i + 1]].type = cells[i + 2];
            if (cells[i + 2] == 8) {
                level.grid[cells[i]][cells[i + 1]].actionCount = 3;
            }
        }
        level.scrollY = 0;
    }

    /** Shoots straight up, at one goal bubble that the shot's colour pops, and waits for the result. */
    void clearLevel(PuzzleScene level) {
        int colour = level.shooter.type;
        board(level, 5, 0, colour | 0x10000000, 6, 0, colour);
        // With one bubble to pop and none popped yet, popping the goal finishes the level.
        level.totalBubbles = 1;
        level.poppedCount = 0;
        // x 241 matches the shooter's x, so the shot goes straight up.
        tap(241, 300);
        waitSeconds(10);
    }

    /** Fires the last shot into an empty board with a goal bubble left, and waits for the offer. */
    void runOutOfShots(PuzzleScene level) {
        board(level, 0, 0, 0x10000000 | 1);
        level.shotsLeft = 1;
        // With no next bubble, the last shot leaves nothing to fire.
        level.nextShooter.type = -1;
        tap(241, 300);
        waitSeconds(2);
    }
}
