package com.google.android.exoplayer2.util;

/**
 * Stand-in for ExoPlayer's event dispatcher: only the event type that the DRM events implement.
 */
public final class EventDispatcher {
    public interface Event {
        void sendTo(Object listener);
    }
}
