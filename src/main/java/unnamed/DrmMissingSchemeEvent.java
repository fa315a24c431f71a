/*
 * Carries a MissingSchemeDataException through an event dispatcher; sendTo casts each listener to
 * DefaultDrmSessionEventListener and hands it, with the stored exception, to
 * DefaultDrmSessionManager.deliverError.
 */
package unnamed;

import com.google.android.exoplayer2.drm.DefaultDrmSessionEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.util.EventDispatcher;

public final class DrmMissingSchemeEvent implements EventDispatcher.Event {
    private final DefaultDrmSessionManager.MissingSchemeDataException exception;

    public DrmMissingSchemeEvent(DefaultDrmSessionManager.MissingSchemeDataException missingSchemeDataException) {
        this.exception = missingSchemeDataException;
    }

    @Override
    public final void sendTo(Object listener) {
        // A listener of any other type makes this cast throw ClassCastException.
        DefaultDrmSessionManager.deliverError(this.exception, (DefaultDrmSessionEventListener) listener);
    }
}
