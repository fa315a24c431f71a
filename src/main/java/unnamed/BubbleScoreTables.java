/*
 * Holds constant integer tables for other code to read, in the same form as the color tables:
 * three short arrays and one grid, with no methods or state.
 */
package unnamed;

public class BubbleScoreTables {
    public static final int[] SHAPE_SIZES = { 6, 14 };
    public static final int[] SHAPE_KINDS = { 0, 3, 5 };
    public static final int[] SHAPE_INDEXES = { 0, 1, 2, 3 };
    /**
     * Seventeen rows of eleven entries; every row starts and ends with -1, and rows 1, 4 and 8
     * hold a few values far above the others, which otherwise run from -1 to 100.
     */
    public static final int[][] SHAPE_TABLE = {
        { -1, -1, -1, 100, 100, -1, 100, 100, -1, -1, -1 },
        { -1, -1, 100, 268435458, 100, 100, 268435456, 100, -1, -1, -1 },
        { -1, -1, -1, 3, 3, 100, 2, 2, -1, -1, -1 },
        { -1, 0, 1, 1, 10, 10, 1, 1, 2, -1, -1 },
        { -1, 9, 0, 2, 268435456, 268435457, 268435459, 3, 0, 9, -1 },
        { -1, 3, 2, 0, 10, 10, 1, 1, 2, -1, -1 },
        { -1, -1, -1, 1, 3, 3, 0, 0, -1, -1, -1 },
        { -1, -1, 0, 0, 10, 10, 0, 2, -1, -1, -1 },
        { -1, -1, 9, 2, 10, 268435458, 10, 3, 9, -1, -1 },
        { -1, -1, 3, 0, 10, 10, 0, 1, -1, -1, -1 },
        { -1, -1, -1, 2, 2, 0, 3, 1, -1, -1, -1 },
        { -1, 3, 2, 0, 10, 10, 3, 2, 2, -1, -1 },
        { -1, 9, 2, 1, 10, 7, 10, 2, 3, 9, -1 },
        { -1, 2, 1, 0, 10, 10, 2, 1, 1, -1, -1 },
        { -1, -1, -1, 3, 3, 9, 0, 0, -1, -1, -1 },
        { -1, -1, 9, 3, 9, 9, 2, 9, -1, -1, -1 },
        { -1, -1, -1, 9, 9, -1, 9, 9, -1, -1, -1 }
    };
}
