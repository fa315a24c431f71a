/*
 * Saves and restores the game progress kept in static GameState fields as a fixed 1837-byte image
 * in a private app file. saveConfig packs GameState into buffer with encodeToBuffer and writes it
 * out. loadConfig first resets GameState through init, then either writes those defaults as a new
 * file or reads the file back and unpacks it with decodeFromBuffer. Multi-byte values are stored
 * lowest byte first, and single-byte fields keep only the low 8 bits.
 */
package unnamed;

import android.content.Context;

import com.rabbit.gbd.Gbd;

public class BubbleSettings {

    public final String FILENAME = "Bubble.ini";

    // 偏移对照表
    public final int OFFSET_PALETTE = 0;
    public final int OFFSET_RATE_DONE = 1;
    public final int OFFSET_LEVEL = 2;
    public final int OFFSET_SOUND = 3;
    public final int OFFSET_MUSIC = 4;

    // 游戏数据, 多字节整数按小端序存放
    public final int OFFSET_SCORES = 5; // 10 * 30 个 4byte 整数
    /**
     * The 300 four-byte scores starting at 5 take 1200 bytes, so stars begin at 1205, coins at
     * 1505, world flags at 1509, level flags at 1519 and the opened-level count at 1819.
     */
    public final int OFFSET_STARS = OFFSET_SCORES + (4 * 300);
    public final int OFFSET_COINS = OFFSET_STARS + (1 * 300); // 4byte
    public final int OFFSET_WORLDS_OPEN = OFFSET_COINS + (4 * 1);
    public final int OFFSET_LEVELS_OPEN = OFFSET_WORLDS_OPEN + (1 * 10);
    public final int OFFSET_OPENED_LEVELS = OFFSET_LEVELS_OPEN + (1 * 300); // 4byte

    // 其他数据
    public final int OFFSET_WORLD = OFFSET_OPENED_LEVELS + (4);
    /**
     * With the world byte at 1823, this lands at 1824, the round flags at 1825, the bubble flags
     * at 1826 and the reserved area at 1827.
     */
    public final int OFFSET_PENDING_UNLOCK = OFFSET_WORLD + (1);
    public final int OFFSET_ROUND_FLAGS = OFFSET_PENDING_UNLOCK + (1);

    public final int OFFSET_BUBBLE_FLAGS = OFFSET_ROUND_FLAGS + (1);
    public final int OFFSET_RESERVED = OFFSET_BUBBLE_FLAGS + (1);

    /**
     * The file is read and written as exactly this many bytes; a file shorter than this fails read
     * and leaves the init defaults in place.
     */
    public final int BUFFER_SIZE = 1837;
    public byte buffer[] = new byte[BUFFER_SIZE];
    public IniFile file = new IniFile();

    /**
     * Every value goes to a fixed offset, so the layout must match decodeFromBuffer byte for byte;
     * the GameState level arrays must be at least 10 by 30.
     */
    public final void encodeToBuffer() {
        buffer[OFFSET_PALETTE] = (byte) GameState.palette;
        buffer[OFFSET_LEVEL] = (byte) GameState.currentLevel;
        buffer[OFFSET_SOUND] = (byte) GameState.soundOn;
        buffer[OFFSET_MUSIC] = (byte) GameState.bgmOn;
        buffer[OFFSET_RATE_DONE] = (byte) GameState.rateDone;

        buffer[OFFSET_WORLD] = (byte) GameState.currentWorld;
        buffer[OFFSET_PENDING_UNLOCK] = (byte) GameState.pendingUnlock;

        // Lowest byte first: an openedLevels of 3 becomes the bytes 3, 0, 0, 0 at 1819 to 1822.
        buffer[OFFSET_OPENED_LEVELS + 0] = (byte) ((GameState.openedLevels >> 0) & 0xFF);
        buffer[OFFSET_OPENED_LEVELS + 1] = (byte) ((GameState.openedLevels >> 8) & 0xFF);
        buffer[OFFSET_OPENED_LEVELS + 2] = (byte) ((GameState.openedLevels >> 16) & 0xFF);
        buffer[OFFSET_OPENED_LEVELS + 3] = (byte) ((GameState.openedLevels >> 24) & 0xFF);

        // For example, 300 coins (0x12C) are stored as 0x2C, 0x01, 0, 0.
        buffer[OFFSET_COINS + 0] = (byte) ((GameState.coins >> 0) & 0xFF);
        buffer[OFFSET_COINS + 1] = (byte) ((GameState.coins >> 8) & 0xFF);
        buffer[OFFSET_COINS + 2] = (byte) ((GameState.coins >> 16) & 0xFF);
        buffer[OFFSET_COINS + 3] = (byte) ((GameState.coins >> 24) & 0xFF);

        for (int x = 0; x < 10; x++) {
            buffer[OFFSET_WORLDS_OPEN + x] = (byte) GameState.unlockedWorlds[x];
            for (int y = 0; y < 30; y++) {
                // World-major, world x in 0..9 and level y in 0..29. For example, x = 2, y = 5
                // lands at offset + 65.
                buffer[OFFSET_LEVELS_OPEN + x * 30 + y] = (byte) GameState.levelOpen[x][y];
                buffer[OFFSET_STARS + x * 30 + y] = (byte) GameState.levelStars[x][y];
                // Each score takes four bytes, so world 2, level 5 starts at 5 + 240 + 20 = 265.
                buffer[OFFSET_SCORES + x * 30 * 4 + y * 4 + 0] = (byte) ((GameState.bestScores[x][y] >> 0) & 0xFF);
                buffer[OFFSET_SCORES + x * 30 * 4 + y * 4 + 1] = (byte) ((GameState.bestScores[x][y] >> 8) & 0xFF);
                buffer[OFFSET_SCORES + x * 30 * 4 + y * 4 + 2] = (byte) ((GameState.bestScores[x][y] >> 16) & 0xFF);
                buffer[OFFSET_SCORES + x * 30 * 4 + y * 4 + 3] = (byte) ((GameState.bestScores[x][y] >> 24) & 0xFF);
            }
        }
    }

    /**
     * The cast needs Gbd.app to be an Android Context. Nothing is encoded or written when the file
     * cannot be opened for output.
     */
    public void saveConfig() {
        Context context = (Context) Gbd.app;

        if (file.openOutput(context, FILENAME)) {
            encodeToBuffer();
            file.write(buffer);
            file.closeOutput();
        }
    }

    /**
     * Sets the new-game defaults: palette 0, rating not done, sound and music on, and all
     * progress, coins and position cleared.
     */
    public final void init() {
        GameState.palette = 0;
        GameState.rateDone = 0;
        GameState.soundOn = 1;
        GameState.bgmOn = 1;
        for (int x = 0; x < 10; x++) {
            GameState.unlockedWorlds[x] = 0;
            for (int y = 0; y < 30; y++) {
                GameState.levelOpen[x][y] = 0;
                GameState.bestScores[x][y] = 0;
                GameState.levelStars[x][y] = 0;
            }
        }
        // Reset before the loop below so that the count matches the levels it opens.
        GameState.openedLevels = 0;
        // Only world 0 is opened, with its first three levels, leaving openedLevels at 3.
        for (int x = 0; x < 1; x++) {
            GameState.unlockedWorlds[x] = 1;
            for (int y = 0; y < 3; y++) {
                GameState.levelOpen[x][y] = 1;
                GameState.openedLevels += 1;
            }
        }
        GameState.coins = 0;
        GameState.currentLevel = 0;
        GameState.currentWorld = 0;
        GameState.pendingUnlock = 0;
    }

    public void loadConfig() {
        Context context = (Context) Gbd.app;

        // The defaults from init survive when the file is missing, and are then written out as the
        // new file, or when it cannot be read whole. Otherwise decodeFromBuffer overwrites every
        // field.
        init();
        // openInput returns false only when the file does not exist yet.
        if (!file.openInput(context, FILENAME)) {
            file.openOutput(context, FILENAME);
            encodeToBuffer();
            file.write(buffer);
            file.closeOutput();
        } else {
            // The read fails on a file shorter than the buffer, and then decoding is skipped.
            if (file.read(buffer)) {
                decodeFromBuffer();
            }
            file.closeInput();
        }
    }

    /**
     * Reverses encodeToBuffer. Single bytes are sign-extended, so a byte written from 200 reads
     * back as -56. Each byte of a four-byte value is masked with 0xFF before shifting, so its sign
     * cannot spill into the higher bits.
     */
    public final void decodeFromBuffer() {
        GameState.palette = buffer[OFFSET_PALETTE];
        GameState.rateDone = buffer[OFFSET_RATE_DONE];

        GameState.soundOn = buffer[OFFSET_SOUND];
        GameState.bgmOn = buffer[OFFSET_MUSIC];
        GameState.currentLevel = buffer[OFFSET_LEVEL];

        GameState.currentWorld = buffer[OFFSET_WORLD];
        GameState.pendingUnlock = buffer[OFFSET_PENDING_UNLOCK];

        GameState.openedLevels = (((buffer[OFFSET_OPENED_LEVELS + 0] & 0x000000FF) << 0) |
                ((buffer[OFFSET_OPENED_LEVELS + 1] & 0x000000FF) << 8) |
                ((buffer[OFFSET_OPENED_LEVELS + 2] & 0x000000FF) << 16) |
                ((buffer[OFFSET_OPENED_LEVELS + 3] & 0x000000FF) << 24));
        // For example, the bytes 44, 1, 0, 0 give 44 | 256 = 300.
        GameState.coins = (((buffer[OFFSET_COINS + 0] & 0x000000FF) << 0) |
                ((buffer[OFFSET_COINS + 1] & 0x000000FF) << 8) |
                ((buffer[OFFSET_COINS + 2] & 0x000000FF) << 16) |
                ((buffer[OFFSET_COINS + 3] & 0x000000FF) << 24));

        for (int x = 0; x < 10; x++) {
            // Read without a mask, like the level flags below.
            GameState.unlockedWorlds[x] = buffer[OFFSET_WORLDS_OPEN + x];
            for (int y = 0; y < 30; y++) {
                // Stored without the mask, so values above 127 come back negative.
                GameState.levelOpen[x][y] = buffer[OFFSET_LEVELS_OPEN + x * 30 + y];
                GameState.levelStars[x][y] = buffer[OFFSET_STARS + x * 30 + y];
                // The bytes 16, 39, 0, 0 give 16 | (39 << 8) = 10000.
                GameState.bestScores[x][y] = (((buffer[OFFSET_SCORES + x * 30 * 4 + y * 4 + 0] & 0x000000FF) << 0) |
                        ((buffer[OFFSET_SCORES + x * 30 * 4 + y * 4 + 1] & 0x000000FF) << 8) |
                        ((buffer[OFFSET_SCORES + x * 30 * 4 + y * 4 + 2] & 0x000000FF) << 16) |
                        ((buffer[OFFSET_SCORES + x * 30 * 4 + y * 4 + 3] & 0x000000FF) << 24));
            }
        }
    }
}
