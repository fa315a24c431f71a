package com.google.android.exoplayer2.drm;

/**
 * Stand-in for ExoPlayer's DRM session listener: it receives the exception delivered.
 */
public interface DefaultDrmSessionEventListener {
    void onDrmError(Exception error);
}
