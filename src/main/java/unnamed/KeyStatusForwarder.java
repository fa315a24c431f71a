/*
 * Adapts the Android MediaDrm key status callback to an ExoMediaDrm listener. Each callback is
 * passed on unchanged to the FrameworkMediaDrm given at construction, together with the stored
 * listener, so any conversion between the two key status types happens there and not here.
 */
package unnamed;

import android.media.MediaDrm;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;

import java.util.List;

public final class KeyStatusForwarder implements MediaDrm.OnKeyStatusChangeListener {
  private final FrameworkMediaDrm framework;
  private final ExoMediaDrm.OnKeyStatusChangeListener listener;

  public KeyStatusForwarder(FrameworkMediaDrm framework, ExoMediaDrm.OnKeyStatusChangeListener listener) {
    this.framework = framework;
    this.listener = listener;
  }

  @Override
  public final void onKeyStatusChange(MediaDrm mediaDrm, byte[] sessionId, List<MediaDrm.KeyStatus> keyInfo, boolean hasNewUsableKey) {
    // The MediaDrm instance and session id are passed through as received, so the receiving side
    // can tell which session the statuses belong to.
    this.framework.forwardKeyStatusChange(this.listener, mediaDrm, sessionId, keyInfo, hasNewUsableKey);
  }
}
