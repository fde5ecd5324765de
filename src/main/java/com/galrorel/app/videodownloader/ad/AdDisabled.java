/*
 * State value for ads being turned off, used through the shared INSTANCE.
 */
package com.galrorel.app.videodownloader.ad;

/**
 * Ad is disabled
 */
public final class AdDisabled implements AdState {
    public static final AdDisabled INSTANCE = new AdDisabled();

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // With no fields to compare, any AdDisabled equals any other, which matches the fixed
        // hashCode.
        if (!(o instanceof AdDisabled)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return -2016949423;
    }

    @Override
    public String toString() {
        return "AdDisabled";
    }

}
