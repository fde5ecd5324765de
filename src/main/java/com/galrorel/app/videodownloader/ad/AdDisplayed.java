/*
 * State value for an ad being shown, reached through the shared INSTANCE.
 */
package com.galrorel.app.videodownloader.ad;

/**
 * Ad displayed
 */
public final class AdDisplayed implements AdState {
    public static final AdDisplayed INSTANCE = new AdDisplayed();

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof AdDisplayed)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A fixed hash suits equals, which treats every AdDisplayed as the same value.
        return -1957525844;
    }

    @Override
    public String toString() {
        return "AdDisplayed";
    }

}
