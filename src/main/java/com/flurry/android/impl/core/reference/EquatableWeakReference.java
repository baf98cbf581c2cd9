package com.flurry.android.impl.core.reference;

import java.lang.ref.WeakReference;

/**
 * A WeakReference that equals another one holding an equal object, so a fresh reference finds
 * the one stored in a collection. The hash code is taken when it is made and stays the same
 * after the object is collected.
 */
public class EquatableWeakReference<T> extends WeakReference<T> {
    private final int mHashCode;

    public EquatableWeakReference(T referent) {
        super(referent);
        mHashCode = referent != null ? referent.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EquatableWeakReference)) {
            return false;
        }
        T referent = get();
        return referent != null && referent.equals(((EquatableWeakReference<?>) o).get());
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }
}
