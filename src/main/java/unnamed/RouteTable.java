/*
 * Holds four public static int tables and nothing else: no methods and no state beyond these
 * arrays, which callers index directly by position.
 */
package unnamed;

public class RouteTable {
  /**
   * Two entries. The next two arrays hold three and four indexes, and checkpointIndexes repeats
   * all of stepIndexes (2, 3 and 5) with 0 added.
   */
  public static final int[] stepLimits = { 0x4, 0xa };
  public static final int[] stepIndexes = { 0x2, 0x3, 0x5 };
  public static final int[] checkpointIndexes = { 0x0, 0x2, 0x3, 0x5 };
  /**
   * Fifteen rows of eleven entries each, so any column from 0 to 10 is valid in every row; -1
   * fills many of the cells.
   */
  public static final int[][] transitionMatrix = {
    {-1, 2, 3, 1, -1, -1, -1, 1, 3, 1, -1, },
    {1, 13, 13, 4, -1, -1, 4, 13, 13, 1, -1, },
    {2, -1, 268435459, -1, 1, -1, 1, -1, 268435459, -1, 2, },
    {1, -1, -1, 3, -1, -1, 3, -1, -1, 3, -1, },
    {-1, 1, 3, 9, 2, 2, 2, 9, 4, 3, -1, },
    {-1, 3, 2, -1, -1, -1, -1, 4, 4, -1, -1, },
    {-1, -1, 3, -1, -1, -1, -1, -1, 3, -1, -1, },
    {-1, 9, -1, -1, -1, -1, -1, -1, 9, -1, -1, },
    {-1, -1, 4, -1, -1, -1, -1, -1, 1, -1, -1, },
    {-1, -1, 4, -1, -1, -1, -1, 1, -1, -1, -1, },
    {-1, 3, 3, 2, 3, 9, 3, 2, 3, 1, -1, },
    {1, -1, -1, 4, -1, -1, 4, -1, -1, 1, -1, },
    {4, -1, -1, -1, 1, -1, 1, -1, -1, -1, 4, },
    {1, -1, -1, 3, -1, -1, 3, -1, -1, 1, -1, },
    {-1, 3, 3, 2, -1, -1, -1, 2, 3, 3, -1}
  };
}
