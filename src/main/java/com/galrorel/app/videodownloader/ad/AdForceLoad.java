/*
 * State value saying an ad load is required, exposed as a shared INSTANCE.
 */
package com.galrorel.app.videodownloader.ad;

/**
 * Ad must be loaded
 */
public final class AdForceLoad implements AdState {
    public static final AdForceLoad INSTANCE = new AdForceLoad();

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Equality depends only on type, as the class carries no fields to compare.
        if (!(o instanceof AdForceLoad)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return -677322692;
    }

    @Override
    public String toString() {
        return "AdForceLoad";
    }

}
