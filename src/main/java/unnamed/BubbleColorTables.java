/*
 * Holds constant integer tables for other code to read: three short arrays and one grid, with no
 * methods or state. The final modifier fixes only each array reference, not its elements.
 */
package unnamed;

public class BubbleColorTables {
    public static final int[] SHAPE_SIZES = { 8, 13 };
    public static final int[] SHAPE_KINDS = { 2, 0, 5 };
    public static final int[] SHAPE_INDEXES = { 0, 1, 2, 3 };
    /**
     * Nineteen rows of eleven entries, all from 0 to 10 except the second column of rows 1, 5, 9
     * and 13, which hold far larger values.
     */
    public static final int[][] SHAPE_TABLE = {
        { 9, 9, 9, 7, 10, 0, 3, 0, 0, 1, 0 },
        { 9, 268435459, 9, 10, 3, 1, 2, 1, 3, 1, 1 },
        { 9, 9, 9, 10, 2, 2, 1, 0, 0, 0, 1 },
        { 9, 9, 9, 9, 9, 9, 3, 2, 10, 10, 7 },
        { 9, 9, 9, 9, 3, 1, 1, 2, 1, 10, 10 },
        { 9, 268435458, 9, 3, 2, 3, 2, 3, 2, 2, 2 },
        { 9, 9, 9, 9, 2, 1, 1, 0, 3, 0, 0 },
        { 9, 9, 9, 7, 10, 1, 0, 1, 2, 3, 0 },
        { 9, 9, 9, 10, 10, 3, 0, 0, 1, 3, 0 },
        { 9, 268435457, 9, 10, 0, 1, 0, 2, 0, 2, 1 },
        { 9, 9, 9, 9, 2, 2, 1, 3, 1, 3, 2 },
        { 9, 9, 9, 0, 2, 3, 2, 0, 0, 3, 3 },
        { 9, 9, 9, 7, 10, 0, 2, 3, 9, 9, 9 },
        { 9, 268435456, 9, 10, 0, 2, 1, 0, 3, 3, 3 },
        { 9, 9, 9, 9, 1, 1, 0, 3, 1, 2, 2 },
        { 7, 9, 9, 9, 9, 9, 9, 9, 9, 9, 7 },
        { 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 2 },
        { 2, 2, 1, 1, 2, 1, 0, 3, 3, 3, 0 },
        { 1, 3, 1, 0, 0, 2, 2, 1, 2, 3, 1 }
    };
}
