/*
 * A ring of 30 slots for sprite effects that each wait a staggered delay, then rise and fade out.
 * spawn fills the slot at cursor and advances it. tick is called once per frame. It returns the
 * spriteIndex of the first slot whose delay runs out, or 0 otherwise, and it sets finished once no
 * slot is active. clearAll deactivates every slot at once.
 */
package unnamed;

import com.rabbit.gbd.Gbd;

public class SpriteEffectPool {
    // 表示するスプライトの番号
    public static final int[] spriteIds = {
        0x212, 0x213, 0x214, 0x215, 0x216,
        0x217, 0x218, 0x219, 0x21A, 0x21B
    };
    // アクティブ状態を記録する配列
    public boolean[] active = new boolean[30];
    // アルファ値の変更を行うための配列
    public float[] alpha = new float[30];
    // スプライトの表示位置の変更を行うための配列
    public float[] posY = new float[30];
    // スプライトの番号を記録する配列
    public int[] spriteIndex = new int[30];
    // アニメーションを待機させるための配列
    public float[] delay = new float[30];
    // フェードアウトを行うスプライト
    public boolean[] fading = new boolean[30];
    // 追加位置を記憶するポインタ
    public int cursor = 0;
    public boolean finished;

    /**
     * スプライトを更新する。
     * @param delta float
     * @return int
     */
    public int tick(float delta) {
        boolean completed = true;
        for (int i = 0; i < 30; i++) {
            if (!active[i]) {
                continue;
            }
            if (!fading[i]) {
                delay[i] -= delta;
                if (delay[i] <= 0) {
                    fading[i] = true;
                    // This returns at once, so the slots after i are neither advanced nor drawn
                    // this frame, and finished keeps its old value.
                    return spriteIndex[i];
                }
            } else {
                // The rise is 50 units per second and alpha starts at 1 and drops by 1 per second,
                // so each fade lasts one second and moves the sprite from y 650 to 600.
                posY[i] -= 50 * delta;
                alpha[i] -= delta;
                if (alpha[i] <= 0) {
                    alpha[i] = 0;
                    active[i] = false;
                }
                Gbd.canvas.writeSprite(0x21C, 442, posY[i],
                        6, 1, 1, 1, alpha[i], 1, 1, 0,
                        false, false);
                // spriteIndex must be 0..9 to index spriteIds.
                Gbd.canvas.writeSprite(spriteIds[spriteIndex[i]], 458, posY[i],
                        6, 1, 1, 1, alpha[i], 1, 1, 0,
                        false, false);
            }
            // This is also reached by a slot that was just deactivated in this pass, so finished
            // becomes true only on the tick after the last slot ends.
            completed = false;
        }
        finished = completed;
        return 0;
    }

    /**
     * スプライトの出現を要求する。
     * @param index int
     */
    public void spawn(int index) {
        finished = false;
        active[cursor] = true;
        alpha[cursor] = 1;
        posY[cursor] = 650;
        spriteIndex[cursor] = index;
        // The delay grows with the slot number, so slot 3 waits 0.6 s. After the cursor wraps at
        // 30, new spawns overwrite the oldest slots.
        delay[cursor] = cursor * 0.2f;
        fading[cursor] = false;
        cursor++;
        if (cursor >= 30) {
            cursor = 0;
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public void clearAll() {
        cursor = 0;
        for (int i = 0; i < 30; ++i) {
            active[i] = false;
        }
        finished = true;
    }

    /**
     * Only the cursor moves back. Active slots keep running, and the next spawn overwrites slot 0
     * with a delay of 0.
     */
    public void resetCursor() {
        cursor = 0;
    }
}
