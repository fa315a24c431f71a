/*
 * Thin wrappers that pass the activity from Gbd.app to GameServices: one opens the achievements
 * screen, the other unlocks an achievement by its id.
 */
package unnamed;

import com.gameservices.GameServices;
import com.rabbit.gbd.Gbd;

/**
 * The game-services screen and its achievements.
 */
public class Navigator {
    public static void openGame() {
        GameServices.showAchievements(Gbd.app);
    }

    public static void unlock(int achievement) {
        GameServices.unlock(Gbd.app, achievement);
    }
}
