package com.quatador.mobile.privacy;

import android.net.Uri;
import android.support.annotation.Nullable;

/**
 * TrapsCallback is the callback interface used by Traps for passing back information about a consent check request.
 */
public interface TrapsCallback {
    /** The request succeeded; the URI to open may be null. */
    void success(final @Nullable Uri openUri);

    /** An error occurred while running this request. */
    void failure(final Exception e);
}
