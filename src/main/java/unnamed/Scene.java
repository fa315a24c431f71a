/*
 * Contract for the screens SceneManager drives: update receives the seconds elapsed each frame,
 * and each input handler returns true when it consumes the event.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A screen that SceneManager updates and hands input to.
 */
public interface Scene {
    void update(float delta);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean onTouchEvent(MotionEvent event);
}
