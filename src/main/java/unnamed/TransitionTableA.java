/*
 * Holds static integer tables with no logic of their own; nothing in this class reads them.
 */
package unnamed;

public class TransitionTableA
{
	public static final int[] lengths = {5, 9};
	
	public static final int[] counts = {2, 0, 5};
		
	public static final int[] offsets = {0, 2, 3, 4};
	
	/**
	 * 18 rows of 11 entries each, mixing small values with -1, 100 and 0x10000000-based entries.
	 */
	public static final int[][] table = {
		{2, 0, 4, 3, 2, 10, 10, 3, 2, 0, 4},
		{2, 0, 4, 3, 10, 0x10000000, 10, 3, 2, 0, 4},
		{3, 2, 0, 4, 3, 10, 10, 4, 3, 2, 0},
		{3, 2, 0, 4, 3, 2, 0, 4, 3, 2, 0},
		{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
		{10, 10, 4, 4, 0, 0, 3, 3, 10, 10, -1},
		{10, 0x10000002, 10, 4, 0, 4, 0, 3, 10, 0x10000002, 10},
		{10, 10, 4, 0, 4, 4, 0, 3, 10, 10, -1},
		{-1, 3, 3, 3, 100, 0x10000000, 100, 2, 2, 2, -1},
		{3, 100, 100, 3, 4, 4, 2, 100, 100, 2, -1},
		{3, 100, 100, 100, 3, 9, 2, 100, 100, 100, 2},
		{2, 2, 2, 2, 10, 10, 4, 4, 4, 4, 4},
		{0, 4, 3, 0, 10, 0x10000004, 10, 3, 2, 0, 3},
		{0, 4, 3, 0, 10, 10, 0, 3, 2, 0, -1},
		{2, 0, 4, 3, 100, 100, 100, 0, 3, 2, 0},
		{2, 4, 4, 3, 100, 100, 0, 0, 3, 2, 2},
		{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
		{2, 2, 2, 2, 0, 0, 0, 3, 3, 3, 3},
		
	};
}
