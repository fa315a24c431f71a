package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;

import java.util.List;

/**
 * Stand-in for ExoPlayer's media DRM type: only its key-status listener.
 */
public interface ExoMediaDrm {
    interface OnKeyStatusChangeListener {
        void onKeyStatusChange(FrameworkMediaDrm mediaDrm, byte[] sessionId, List<MediaDrm.KeyStatus> keyInfo,
                boolean hasNewUsableKey);
    }
}
