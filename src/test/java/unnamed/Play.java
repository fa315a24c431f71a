/*
 * Runs GameApp under Robolectric and replays a script of input against it, one command per line.
 * Waits advance the main looper's clock so that posted work, such as the frame callback Gbd
 * reposts, actually runs. Touches and back presses go straight into the activity, and show prints
 * and then empties what the stubs recorded. Every helper works on the static controller, so start
 * must run before any of them; RulesTest reuses tap and waitSeconds.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.adControler.FyAdControler;
import com.rabbit.gbd.Gbd;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part: starts GameApp and follows a script (mvn -q test -Dtest=Play -Dplay=FILE), one
 * step a line: wait SECONDS, tap X Y, down X Y, move X Y, up X Y, back, restart, show.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    /**
     * Replaced on every start, so after restart the helpers act only on the new activity.
     */
    static ActivityController<GameApp> controller;

    static GameApp start() {
        // setup() carries the activity through create, start and resume and makes it visible, so
        // the script's first command meets a running game.
        controller = Robolectric.buildActivity(GameApp.class).setup();
        return controller.get();
    }

    static GameApp restart() {
        // The old activity goes through pause, stop and destroy before a new one is built, so it
        // sees a normal shutdown.
        controller.pause().stop().destroy();
        return start();
    }

    static void waitSeconds(double seconds) {
        // Seconds are cut to whole milliseconds, so 0.0155 gives 15 ms; idleFor runs every task
        // due in that span, so with a 16 ms repost, wait 1 runs about 62 frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    static void touch(int action, float x, float y) {
        // Down time and event time are both the current uptime, so a move or up sent alone does
        // not carry the down time of its gesture.
        long now = SystemClock.uptimeMillis();
        controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void tap(float x, float y) {
        // No looper time passes between the two events, so no frame runs while the finger is down.
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    static void back() {
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static String name(Object scene) {
        return scene == null ? "none" : scene.getClass().getSimpleName();
    }

    static void show() {
        System.out.println("screen " + name(GameApp.mainHandler.overlay) + ", panel " + name(GameApp.mainHandler.mainScreen)
                + ", texture " + Gbd.canvas.texture);
        System.out.println("played " + Gbd.audio.played + ", ads " + FyAdControler.shown);
        // Emptying both lists makes each show report only what happened since the previous one.
        Gbd.audio.played.clear();
        FyAdControler.shown.clear();
        // getNextStartedActivity removes each intent as it returns it, so each started activity
        // prints once.
        for (Intent intent; (intent = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            System.out.println("intent " + intent);
        }
        System.out.println("sprites " + String.join(" ", Gbd.canvas.sprites));
    }

    @Test
    public void play() throws Exception {
        start();
        // Without -Dplay the property is null and the run fails here; the whole file is read
        // before any command runs.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
            // Trimming first keeps leading spaces from producing an empty first word.
            String[] word = line.trim().split("\\s+");
            // A word that matches no case, an empty line included, is skipped; a missing argument
            // or a bad number throws and ends the run.
            switch (word[0]) {
                case "wait":
                    waitSeconds(Double.parseDouble(word[1]));
                    break;
                case "tap":
                    tap(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
                    break;
                case "down":
                    touch(MotionEvent.ACTION_DOWN, Float.parseFloat(word[1]), Float.parseFloat(word[2]));
                    break;
                case "move":
                    touch(MotionEvent.ACTION_MOVE, Float.parseFloat(word[1]), Float.parseFloat(word[2]));
                    break;
                case "up":
                    touch(MotionEvent.ACTION_UP, Float.parseFloat(word[1]), Float.parseFloat(word[2]));
                    break;
                case "back":
                    back();
                    break;
                case "restart":
                    restart();
                    break;
                case "show":
                    show();
                    break;
            }
        }
    }
}
