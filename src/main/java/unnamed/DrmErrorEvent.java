/*
 * Wraps one exception so an event dispatcher can hand it to each listener; sendTo casts the
 * listener to DefaultDrmSessionEventListener and passes both to DefaultDrmSession.deliverError.
 */
package unnamed;

import com.google.android.exoplayer2.drm.DefaultDrmSession;
import com.google.android.exoplayer2.drm.DefaultDrmSessionEventListener;
import com.google.android.exoplayer2.util.EventDispatcher;

public final class DrmErrorEvent implements EventDispatcher.Event {
    private final Exception exception;

    public DrmErrorEvent(Exception exception) {
        this.exception = exception;
    }

    @Override
    public final void sendTo(Object listener) {
        DefaultDrmSession.deliverError(this.exception, (DefaultDrmSessionEventListener) listener);
    }
}
