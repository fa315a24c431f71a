package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer's DRM session manager: delivers a missing-scheme error to a listener.
 */
public class DefaultDrmSessionManager {
    public static final class MissingSchemeDataException extends Exception {
    }

    public static void deliverError(MissingSchemeDataException error, DefaultDrmSessionEventListener listener) {
        listener.onDrmError(error);
    }
}
