/*
 * Relays the ad SDK's rewarded-video reward to every registered AdListener, and asks the SDK
 * whether a video is ready to show.
 */
package unnamed;

import com.adControler.FyAdControler;

import java.util.ArrayList;

/**
 * The game's side of the ad SDK: every rewarded video's reward reaches each listener.
 */
public class AdHost {
    public ArrayList<AdListener> listeners = new ArrayList<>();

    public AdHost() {
        FyAdControler.setRewardListener(new Runnable() {
            @Override
            public void run() {
                // The list is read when the reward fires, so listeners added after construction
                // are reached too.
                for (AdListener listener : listeners) {
                    listener.onRewardEarned();
                }
            }
        });
    }

    /**
     * There is no duplicate check, so a listener added twice hears each reward twice.
     */
    public void setAdListener(AdListener listener) {
        listeners.add(listener);
    }

    public boolean isRewardedAdReady() {
        return FyAdControler.isRewardedVideoReady();
    }
}
