/*
 * State value while an ad load is in progress, shared through INSTANCE.
 */
package com.galrorel.app.videodownloader.ad;

/**
 * Ad is loading
 */
public final class AdLoading implements AdState {
    public static final AdLoading INSTANCE = new AdLoading();

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Only the type is checked, as there are no fields.
        if (!(o instanceof AdLoading)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return 1648320967;
    }

    @Override
    public String toString() {
        return "AdLoading";
    }

}
