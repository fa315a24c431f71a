/*
 * Holds four static final int tables and no methods.
 */
package unnamed;

public class PuzzleOffsetTable {

    public static final int[] sideIndices = {
        5, 13
    };

    public static final int[] bitMasks = {
        2, 3, 0
    };

    /**
     * Holds 0 to 3 in order, so entry i equals i.
     */
    public static final int[] quarterIndices = {
        0, 1, 2, 3
    };

    /**
     * A 23-by-11 table. Only the first two rows hold values with bit 28 set, each being (1 << 28)
     * plus 0 to 3. Every other entry is -1 or one of 0, 1, 2, 3, 8, 9, 10 and 13. The last column
     * is -1 except in the seventh row, where it is 1, and in the seventeenth row, where it is 2.
     */
    public static final int[][] cellCodes
            = {
                {
                    -1, (1 << 28) + 1, (1 << 28) + 2, -1, -1, -1, -1, -1, (1 << 28) + 3, (1 << 28), -1
                }, {
                    (1 << 28), -1, (1 << 28), -1, -1, -1, -1, (1 << 28) + 2, -1, (1 << 28) + 2, -1
                }, {
                    -1, 2, -1, 1, -1, -1, -1, 0, -1, 3, -1
                }, {
                    -1, 0, -1, 9, 0, 3, 9, -1, 1, -1, -1
                }, {
                    -1, -1, 2, 13, -1, 2, -1, 13, 3, -1, -1
                }, {
                    -1, -1, 1, 0, 3, 3, 0, 1, -1, -1, -1
                }, {
                    1, 3, 10, -1, 10, 8, 10, -1, 10, 3, 1
                }, {
                    -1, -1, 0, 1, 10, 10, 1, 0, -1, -1, -1
                }, {
                    -1, -1, 2, 3, -1, 2, -1, 3, 2, -1, -1
                }, {
                    -1, 9, -1, 9, 9, 9, 9, -1, 0, -1, -1
                }, {
                    -1, 3, 2, 9, -1, -1, -1, 9, 3, 1, -1
                }, {
                    9, -1, 9, -1, -1, -1, -1, 9, -1, 9, -1
                }, {
                    -1, 0, 1, 9, -1, -1, -1, 9, 1, 2, -1
                }, {
                    -1, 2, -1, 9, 9, 9, 9, -1, 9, -1, -1
                }, {
                    -1, -1, 1, 13, -1, 2, -1, 13, 1, -1, -1
                }, {
                    -1, -1, 9, 1, 10, 10, 0, 9, -1, -1, -1
                }, {
                    1, 9, 3, -1, 8, -1, 8, -1, 3, 9, 2
                }, {
                    -1, -1, 9, 0, 3, 3, 2, 3, -1, -1, -1
                }, {
                    -1, -1, 2, 13, -1, 2, -1, 13, 1, -1, -1
                }, {
                    -1, 9, -1, 2, 9, 9, 3, -1, 9, -1, -1
                }, {
                    -1, 2, -1, 9, -1, -1, -1, 9, -1, 1, -1
                }, {
                    9, -1, 3, -1, -1, -1, -1, 0, -1, 9, -1
                }, {
                    -1, 3, 9, -1, -1, -1, -1, -1, 9, 2, -1
                }
            };
}
