/*
 * Callback that AdHost runs once for each earned rewarded-video reward.
 */
package unnamed;

/**
 * Hears of a rewarded video's reward through AdHost.
 */
public interface AdListener {
    void onRewardEarned();
}
