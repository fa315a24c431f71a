/*
 * Static fields that every screen reads and writes directly, so their values outlive any one
 * screen and the tests reset the run values by hand. prepare must run before the per-level arrays
 * are touched, and calling it again wipes them. init starts the music only when it is switched on.
 */
package unnamed;

import com.rabbit.gbd.Gbd;

/**
 * The game's shared values, one field each. BubbleSettings saves the progress and settings among
 * them to Bubble.ini.
 */
public class GameState {
    // 効果音・音楽のオン/オフ (1: on)
    public static int soundOn;
    public static int bgmOn;
    // 0: normal bubbles, otherwise the other bubble set
    public static int palette;
    // 1 when the options panel was opened from the pause menu
    public static int optionsFromPause;
    // panel shown after the rating prompt: 1 cleared, 2 failed
    public static int returnScreen;
    // the rating prompt was shown in this run
    public static boolean rateShown;
    // 1 once the player rated or refused for good
    public static int rateDone;
    // the world (0-6) and the level in it (0-29)
    public static int currentWorld;
    public static int currentLevel;
    // per world and level: 1 when open, the stars won, the best score
    public static int[][] levelOpen;
    public static int[][] levelStars;
    public static int[][] bestScores;
    // levels opened so far, counted across the worlds
    public static int openedLevels;
    // per world: 1 when open
    public static int[] unlockedWorlds;
    // 1 while a world just opened is to be marked
    public static int pendingUnlock;
    /**
     * Coins the player holds; they are saved with the progress and spent in the shop.
     */
    public static int coins;
    // the level's score, the points still to count into it, the coins won and the stars won
    public static int score;
    public static int pendingScore;
    public static int coinsGained;
    public static int starsWon;
    // the shop's items for the level being played
    public static boolean itemType0Active;
    public static boolean itemType1Active;
    public static boolean itemType2Active;
    public static boolean itemType3Active;
    public static boolean itemType4Active;
    public static boolean itemType5Active;
    public static boolean itemType6Active;
    // seconds played and levels started in this run
    public static float elapsedTime;
    /**
     * The tests clear this at start together with elapsedTime and rateShown, because these count
     * only the current run.
     */
    public static int levelsStarted;

    public static void prepare() {
        // Ten worlds of 30 levels are allocated, though the screens use only worlds 0 to 6; the
        // arrays are indexed [world][level].
        levelOpen = new int[10][30];
        levelStars = new int[10][30];
        bestScores = new int[10][30];
        // New arrays start at 0, so after prepare every level and world reads as closed until
        // loaded values fill them.
        unlockedWorlds = new int[10];
    }

    public static void init() {
        if (bgmOn == 1) {
            Gbd.audio.playMusic(0, "audio/bgm_game01.mp3", true);
        }
    }
}
