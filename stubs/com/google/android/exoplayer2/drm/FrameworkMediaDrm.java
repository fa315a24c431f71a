package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;

import java.util.List;

/**
 * Stand-in for ExoPlayer's platform DRM wrapper: passes a key-status change on with itself.
 */
public final class FrameworkMediaDrm implements ExoMediaDrm {
    public void forwardKeyStatusChange(ExoMediaDrm.OnKeyStatusChangeListener listener, MediaDrm mediaDrm, byte[] sessionId,
            List<MediaDrm.KeyStatus> keyInfo, boolean hasNewUsableKey) {
        listener.onKeyStatusChange(this, sessionId, keyInfo, hasNewUsableKey);
    }
}
