/*
 * Draws a whole number as a row of digit sprites, one sprite per decimal digit.
 */
package unnamed;

import com.rabbit.gbd.Gbd;

public class NumberRenderer {
    // 数値を左から右へ一桁ずつ描画する
    public static void drawNumber(int value, float x, float y, float spacing, int[] digitSprites, int layer, float scale) {
        drawNumber(value, x, y, spacing, digitSprites, layer, scale, 1.0F);
    }

    /**
     * Each character indexes digitSprites, so the array needs ten entries and value must be zero
     * or more. For example, 305 at x 100 with spacing 20 draws digits 3, 0 and 5 at x 100, 120 and
     * 140.
     */
    public static void drawNumber(int value, float x, float y, float spacing, int[] digitSprites, int layer, float scale, float alpha) {
        String digits = Integer.toString(value);
        for (int i = 0; i < digits.length(); i++) {
            Gbd.canvas.writeSprite(digitSprites[digits.charAt(i) - '0'], x + i * spacing, y, layer,
                    1.0F, 1.0F, 1.0F, alpha, scale, scale, 0.0F, false, false);
        }
    }
}
