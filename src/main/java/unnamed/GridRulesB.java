/*
 * Holds fixed integer tables with no logic: two short lists, a four-entry list and cells, a grid
 * of 19 rows. The arrays are public static final, which fixes only the references, so any caller
 * can still overwrite the elements.
 */
package unnamed;

public class GridRulesB {
    public static final int[] limits = new int[]{6, 13};
    public static final int[] kinds = new int[]{2, 0, 3};
    public static final int[] indices = new int[]{0, 2, 3, 4};

    /**
     * Every row holds 11 entries. The entries mix -1, small values, 9, 10, 100 and two large hex
     * constants.
     */
    public static final int[][] cells = new int[][]{
            {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
            {10, 10, -1, 10, 0x10000004, 10, -1, -1, 10, 10, -1},
            {10, 0x10000002, 10, -1, 10, 10, -1, -1, 10, 0x10000002, 10},
            {10, 10, -1, -1, -1, -1, -1, -1, 10, 10, -1},
            {9, 9, 9, 9, 7, 10, 10, 10, 10, 4, 2},
            {9, -1, 9, -1, 10, -1, 9, 2, 2, 3, 4},
            {100, 9, -1, 9, -1, 9, -1, 9, 3, 4, 4},
            {100, 9, -1, 9, -1, 9, -1, 9, 3, 3, 2},
            {100, 100, 9, -1, 9, -1, 9, -1, 9, 2, 3},
            {100, 100, 9, -1, 9, -1, 9, -1, 9, 2, 2},
            {2, 3, 3, 2, 2, 4, 4, 3, 3, 4, 100},
            {3, 0, 2, 3, 3, 4, 3, 2, 2, 4, 100},
            {3, 0, 2, 3, 4, 4, 3, 2, 3, 2, 4},
            {3, 2, 3, 0, 2, 2, 3, 0, 3, 4, 3},
            {0, 4, 2, 3, 0, 3, 2, 0, 2, 2, 4},
            {2, 4, 4, 0, 2, 3, 2, 0, 4, 2, 4},
            {2, 3, 0, 0, 2, 3, 4, 4, 0, 0, 2},
            {3, 4, 4, 3, 3, 4, 3, 3, 3, 2, -1},
            {0, 3, 2, 4, 2, 4, 3, 2, 0, 0, 0},
    };
}
