/*
 * Holds constant integer tables and no logic: two pivots, three offsets, the indexes 0 to 2, and a
 * grid of 20 rows by 11 columns.
 */
package unnamed;

public class LayoutTableB {
    public static final int[] pivots = {6, 10};
    public static final int[] offsets = {0, 6, 5};
    public static final int[] indexes = {0, 1, 2};
    /**
     * Every row has 11 cells; the last three rows are all -1, and the other rows mix -1 with small
     * positive values and a few much larger ones.
     */
    public static final int[][] grid = {new int[]{-1, -1, -1, 2, -1, -1, -1, -1, 2, -1, -1}, new int[]{-1, -1, 3, 10, 9, 268435461, 9, 10, 3, -1, -1}, new int[]{-1, -1, -1, 2, 10, 10, 10, 10, 2, -1, -1}, new int[]{-1, -1, -1, 3, 2, 3, 2, 3, -1, -1, -1}, new int[]{-1, 5, -1, -1, 5, -1, -1, 5, -1, -1, 5}, new int[]{3, 10, 268435458, 10, 3, 9, 3, 10, 268435458, 10, 3}, new int[]{-1, 2, 10, 10, 2, -1, -1, 2, 10, 10, 2}, new int[]{-1, 3, 2, 3, -1, -1, -1, 3, 2, 3, -1}, new int[]{-1, -1, 9, 9, -1, -1, -1, -1, 9, 9, -1}, new int[]{-1, 3, 2, 3, -1, -1, -1, 3, 2, 3, -1}, new int[]{-1, 2, 10, 10, 2, -1, -1, 2, 10, 10, 2}, new int[]{3, 10, 9, 10, 3, 9, 3, 10, 9, 10, 3}, new int[]{-1, 5, -1, -1, 5, -1, -1, 5, -1, -1, 5}, new int[]{-1, -1, -1, 3, 2, 3, 2, 3, -1, -1, -1}, new int[]{-1, -1, -1, 2, 10, 10, 10, 10, 2, -1, -1}, new int[]{-1, -1, 3, 10, 9, 9, 9, 10, 3, -1, -1}, new int[]{-1, -1, -1, 2, -1, -1, -1, -1, 2, -1, -1}, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}};
}
