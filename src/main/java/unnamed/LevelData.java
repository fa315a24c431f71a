/*
 * Builds the per-level tables once, at class load, from 44 source tables. Each of the 210 levels
 * takes the entries at source index level % 44 in the four TABLE_ arrays, and its shot count is
 * the sum of its two star thresholds. Position k in TABLE_THRESHOLDS, TABLE_ITEMS, TABLE_COLOURS
 * and TABLE_LAYOUTS must name the same source, so the four lists have to keep the same order and
 * length. Nothing is copied, so levels that share a source index share its arrays.
 */
package unnamed;

/**
 * The data of every level, indexed by world * 30 + level in the world (0 to 209). The first commit
 * holds the tables of 44 levels, so level n plays table n % 44.
 */
public class LevelData {
    // star thresholds: the shots left needed for 2 and for 3 stars
    public static final int[][] TABLE_THRESHOLDS = {
            BubbleColorTables.SHAPE_SIZES,
            BubbleLayoutTables.SHAPE_SIZES,
            BubbleMoveTables.SHAPE_SIZES,
            BubblePatternTables.SHAPE_SIZES,
            BubbleScoreTables.SHAPE_SIZES,
            BubbleStepTables.SHAPE_SIZES,
            FlowTable.limits,
            GridRulesA.limits,
            GridRulesB.limits,
            GridRulesC.limits,
            GridRulesD.limits,
            GridRulesE.limits,
            GridRulesF.limits,
            GridRulesG.limits,
            GridRulesH.limits,
            GridRulesI.limits,
            JumpTable.limits,
            LayoutTable.pairCodes,
            LayoutTableB.pivots,
            LayoutTableC.pivots,
            LayoutTableD.pivots,
            LayoutTableE.pivots,
            LayoutTableF.pivots,
            MoveTable.limits,
            MoveTableSetA.bounds,
            MoveTableSetB.bounds,
            MoveTableSetC.bounds,
            MoveTableSetD.bounds,
            MoveTableSetE.bounds,
            PathTable.limits,
            PatternTable.spanCodes,
            PuzzleMaskTable.sideIndices,
            PuzzleOffsetTable.sideIndices,
            ReachTable.limits,
            RouteTable.stepLimits,
            RouteTableB.stepLimits,
            RouteTableC.stepLimits,
            RouteTableD.stepLimits,
            RouteTableE.stepLimits,
            ShapeTable.altCodes,
            SlideTable.limits,
            TileTable.lineCodes,
            TransitionTableA.lengths,
            TransitionTableB.lengths
    };
    // the three item types (0-6) that the shop offers
    public static final int[][] TABLE_ITEMS = {
            BubbleColorTables.SHAPE_KINDS,
            BubbleLayoutTables.SHAPE_KINDS,
            BubbleMoveTables.SHAPE_KINDS,
            BubblePatternTables.SHAPE_KINDS,
            BubbleScoreTables.SHAPE_KINDS,
            BubbleStepTables.SHAPE_KINDS,
            FlowTable.groups,
            GridRulesA.kinds,
            GridRulesB.kinds,
            GridRulesC.kinds,
            GridRulesD.kinds,
            GridRulesE.kinds,
            GridRulesF.kinds,
            GridRulesG.kinds,
            GridRulesH.kinds,
            GridRulesI.kinds,
            JumpTable.groups,
            LayoutTable.stepCodes,
            LayoutTableB.offsets,
            LayoutTableC.offsets,
            LayoutTableD.offsets,
            LayoutTableE.offsets,
            LayoutTableF.offsets,
            MoveTable.groups,
            MoveTableSetA.entryStates,
            MoveTableSetB.entryStates,
            MoveTableSetC.entryStates,
            MoveTableSetD.entryStates,
            MoveTableSetE.entryStates,
            PathTable.groups,
            PatternTable.edgeCodes,
            PuzzleMaskTable.bitMasks,
            PuzzleOffsetTable.bitMasks,
            ReachTable.groups,
            RouteTable.stepIndexes,
            RouteTableB.stepIndexes,
            RouteTableC.stepIndexes,
            RouteTableD.stepIndexes,
            RouteTableE.stepIndexes,
            ShapeTable.wideCodes,
            SlideTable.groups,
            TileTable.sideCodes,
            TransitionTableA.counts,
            TransitionTableB.counts
    };
    // the colours that a random cell (100) picks from
    public static final int[][] TABLE_COLOURS = {
            BubbleColorTables.SHAPE_INDEXES,
            BubbleLayoutTables.SHAPE_INDEXES,
            BubbleMoveTables.SHAPE_INDEXES,
            BubblePatternTables.SHAPE_INDEXES,
            BubbleScoreTables.SHAPE_INDEXES,
            BubbleStepTables.SHAPE_INDEXES,
            FlowTable.indices,
            GridRulesA.indices,
            GridRulesB.indices,
            GridRulesC.indices,
            GridRulesD.indices,
            GridRulesE.indices,
            GridRulesF.indices,
            GridRulesG.indices,
            GridRulesH.indices,
            GridRulesI.indices,
            JumpTable.indices,
            LayoutTable.slotIndices,
            LayoutTableB.indexes,
            LayoutTableC.indexes,
            LayoutTableD.indexes,
            LayoutTableE.indexes,
            LayoutTableF.indexes,
            MoveTable.indices,
            MoveTableSetA.exitStates,
            MoveTableSetB.exitStates,
            MoveTableSetC.exitStates,
            MoveTableSetD.exitStates,
            MoveTableSetE.exitStates,
            PathTable.indices,
            PatternTable.cornerIndices,
            PuzzleMaskTable.quarterIndices,
            PuzzleOffsetTable.quarterIndices,
            ReachTable.indices,
            RouteTable.checkpointIndexes,
            RouteTableB.checkpointIndexes,
            RouteTableC.checkpointIndexes,
            RouteTableD.checkpointIndexes,
            RouteTableE.checkpointIndexes,
            ShapeTable.baseIndices,
            SlideTable.indices,
            TileTable.columnIndices,
            TransitionTableA.offsets,
            TransitionTableB.offsets
    };
    // the layout, [row][col], 11 columns wide
    public static final int[][][] TABLE_LAYOUTS = {
            BubbleColorTables.SHAPE_TABLE,
            BubbleLayoutTables.SHAPE_TABLE,
            BubbleMoveTables.SHAPE_TABLE,
            BubblePatternTables.SHAPE_TABLE,
            BubbleScoreTables.SHAPE_TABLE,
            BubbleStepTables.SHAPE_TABLE,
            FlowTable.table,
            GridRulesA.cells,
            GridRulesB.cells,
            GridRulesC.cells,
            GridRulesD.cells,
            GridRulesE.cells,
            GridRulesF.cells,
            GridRulesG.cells,
            GridRulesH.cells,
            GridRulesI.cells,
            JumpTable.table,
            LayoutTable.layoutTable,
            LayoutTableB.grid,
            LayoutTableC.grid,
            LayoutTableD.grid,
            LayoutTableE.grid,
            LayoutTableF.grid,
            MoveTable.table,
            MoveTableSetA.transitionTable,
            MoveTableSetB.transitionTable,
            MoveTableSetC.transitionTable,
            MoveTableSetD.transitionTable,
            MoveTableSetE.transitionTable,
            PathTable.table,
            PatternTable.patternTable,
            PuzzleMaskTable.cellCodes,
            PuzzleOffsetTable.cellCodes,
            ReachTable.table,
            RouteTable.transitionMatrix,
            RouteTableB.transitionMatrix,
            RouteTableC.transitionMatrix,
            RouteTableD.transitionMatrix,
            RouteTableE.transitionMatrix,
            ShapeTable.shapeTable,
            SlideTable.table,
            TileTable.tileTable,
            TransitionTableA.table,
            TransitionTableB.table
    };

    /**
     * Seven worlds of 30 levels. A level's index is world * 30 + level, so level 4 of world 2 is
     * index 64 and the last, level 29 of world 6, is 209.
     */
    public static final int LEVEL_COUNT = 210;
    /**
     * final fixes only the array references; the static block below fills the entries, and they
     * can still be written afterwards.
     */
    public static final int[] stageShots = new int[LEVEL_COUNT];
    /**
     * Each entry is the source array itself, not a copy, so a change made through
     * starThresholds[1] also shows in levels 45, 89, 133 and 177.
     */
    public static final int[][] starThresholds = new int[LEVEL_COUNT][];
    public static final int[][] itemTypesByStage = new int[LEVEL_COUNT][];
    public static final int[][] randomTypes = new int[LEVEL_COUNT][];
    /**
     * Layouts are shared the same way, so a level's layout must be treated as read-only: editing
     * its cells would alter every level on the same source index.
     */
    public static final int[][][] layouts = new int[LEVEL_COUNT][][];

    static {
        // Runs once, when the class is first used. Java runs static initializers in text order, so
        // the TABLE_ arrays and the arrays above are already set here; placed above them, this
        // block would read nulls.
        for (int level = 0; level < LEVEL_COUNT; level++) {
            // The modulus is the layout list's length, 44. Level 100 gets source 12 (GridRulesF),
            // level 209 gets source 33 (ReachTable), and level 44 plays the same tables as level
            // 0.
            int table = level % TABLE_LAYOUTS.length;
            // Every threshold array needs at least two entries, because both are read below for
            // the shot count.
            starThresholds[level] = TABLE_THRESHOLDS[table];
            // Items and random colours come from the same source index as the layout, so the three
            // always belong together.
            itemTypesByStage[level] = TABLE_ITEMS[table];
            randomTypes[level] = TABLE_COLOURS[table];
            layouts[level] = TABLE_LAYOUTS[table];
            // thresholds 4 and 8 make 12 shots
            stageShots[level] = starThresholds[level][0] + starThresholds[level][1];
        }
    }
}
