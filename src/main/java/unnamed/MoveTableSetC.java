/*
 * Holds constant integer tables with no logic of their own: two bounds, entry and exit state
 * lists, and a 13-row, 11-column transition table; final fixes only the array references, so
 * callers can still change elements.
 */
package unnamed;

public class MoveTableSetC {
    public static final int[] bounds       = {5, 13};
    public static final int[] entryStates  = {2, 0, 5};
    public static final int[] exitStates   = {0, 2, 3, 4};
    /**
     * Plain cells run from -1 to 13, and flagged cells add bit 28 to a small value, so (1<<28)|2
     * keeps 2 in its low bits.
     */
    public static final int[][] transitionTable = {
            { -1, -1, 5, 5, -1, 2, 2, -1, 4, 4, -1 },
            { -1, 5, (1<<28)|1, 5, -1, 2, -1, 4, (1<<28)|2, 4, -1 },
            { -1, 1, 2, 2, 1, 13, 13, 2, 5, 5, 2 },
            { -1, 1, 8, 1, -1, 4, -1, 2, 8, 2, -1 },
            { -1, -1, 1, 1, -1, 4, 4, -1, 2, 2, -1 },
            { -1, -1, -1, -1, 4, (1<<28)|2, 4, -1, -1, -1, -1 },
            { -1, -1, -1, -1, 4, 1, 1, 4, -1, -1, -1 },
            { -1, -1, 13, 13, 5, 8, 5, 13, 13, -1, -1 },
            { -1, -1, 2, 2, -1, 5, 5, -1, 1, 1, -1 },
            { -1, 2, (1<<28)|4, 2, -1, 5, -1, 1, (1<<28)|5, 1, -1 },
            { -1, 4, 5, 5, 4, 13, 13, 5, 2, 2, 5 },
            { -1, 4, 5, 4, 5, 2, 4, 5, 2, 5, -1 },
            { -1, -1, 4, 4, 5, 2, 2, 4, 5, 5, -1 }
    };
}
