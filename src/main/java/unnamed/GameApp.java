/*
 * Android activity that creates the one SceneManager and keeps it in the static mainHandler, where
 * screens reach it. It runs the manager's onDrawFrame once per frame through Gbd's loop and
 * forwards touches and keys to it, returning whether the manager consumed them.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.rabbit.gbd.Gbd;

/**
 * The program's start: creates the SceneManager, runs it once a frame and hands it the input.
 */
public class GameApp extends Activity {
    public static SceneManager mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the SceneManager is built, so code run from its init can already reach the
        // activity.
        Gbd.app = this;
        mainHandler = new SceneManager();
        mainHandler.init();
        Gbd.start(new Runnable() {
            @Override
            public void run() {
                mainHandler.onDrawFrame();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the frame loop before the activity is torn down.
        Gbd.stop();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mainHandler.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mainHandler.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mainHandler.onKeyUp(keyCode, event);
    }
}
