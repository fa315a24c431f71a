package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer's DRM session: delivers an error to a listener.
 */
public class DefaultDrmSession {
    public static void deliverError(Exception error, DefaultDrmSessionEventListener listener) {
        listener.onDrmError(error);
    }
}
