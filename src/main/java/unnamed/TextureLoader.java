/*
 * One-line wrapper over Gbd.canvas.loadTexture; screens call it from enter.
 */
package unnamed;

import com.rabbit.gbd.Gbd;

public class TextureLoader {
    // テクスチャシートを指定スロットに読み込む
    public static void load(String name, int slot) {
        Gbd.canvas.loadTexture(name, slot);
    }
}
