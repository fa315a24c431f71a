/*
 * Holds constant integer tables and has no behaviour of its own.
 */
package unnamed;

/*
 * 说明：关卡数据表
 */
public class PatternTable {
	public static final int[] edgeCodes = { 3, 5, 0 };
	/**
	 * 18 rows of 11 values each; the last four rows are identical.
	 */
	public static final int[][] patternTable = {
	{ 0, 3, 0x10000003, 3, 2, 2, 3, 0x10000003, 3, 2, 2 },
			{ 0x10000000, 3, 3, 2, 0x10000002, 2, 3, 3, 2, 0x10000002, 2 },
			{ 0, 5, 5, 5, 0, 0, 5, 5, 5, 0, 0 }, { 0, 5, 5, 0, 0, 0, 5, 5, 0, 0, 0 },
			{ 2, 2, 2, 3, 3, 2, 2, 2, 3, 3, 5 }, { 2, 2, 3, 3, 3, 2, 2, 3, 3, 3, 5 },
			{ 0, 0, 0, 2, 2, 0, 0, 0, 2, 2, 5 }, { 0, 0, 2, 2, 2, 0, 0, 2, 2, 2, 5 },
			{ 3, 5, 5, 5, 2, 3, 2, 3, 0, 0, 3 }, { 3, 5, 5, 2, 3, 2, 3, 0, 13, 0, 3 },
			{ 3, 5, 13, 5, 2, 3, 2, 3, 0, 0, 3 }, { 3, 5, 5, 2, 3, 2, 3, 0, 0, 0, 3 },
			{ 2, 2, 0, 0, 0, 5, 5, 2, 2, 2, 5 }, { 2, 2, 2, 0, 0, 5, 5, 5, 2, 2, 5 },
			{ 0, 5, 5, 3, 3, 5, 0, 3, 3, 0, 5 }, { 0, 5, 5, 3, 3, 5, 0, 3, 3, 0, 5 },
			{ 0, 5, 5, 3, 3, 5, 0, 3, 3, 0, 5 }, { 0, 5, 5, 3, 3, 5, 0, 3, 3, 0, 5 } };
	public static final int[] spanCodes = { 5, 10 };
	public static final int[] cornerIndices = { 0, 2, 3, 4 };
}
