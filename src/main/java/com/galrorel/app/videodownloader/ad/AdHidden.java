/*
 * State value for an ad that has been hidden, shared as INSTANCE.
 */
package com.galrorel.app.videodownloader.ad;

/**
 * Ad was hidden
 */
public final class AdHidden implements AdState {
    public static final AdHidden INSTANCE = new AdHidden();

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof AdHidden)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash, so all equal AdHidden objects hash alike.
        return -898080833;
    }

    @Override
    public String toString() {
        return "AdHidden";
    }

}
