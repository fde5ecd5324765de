/*
 * Singleton ad state for an ad that is currently on screen.
 */
package com.galrorel.app.videodownloader.ad;

/**
 * Ad is showing
 */
public final class AdShowing implements AdState {
    public static final AdShowing INSTANCE = new AdShowing();

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof AdShowing)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Every AdShowing equals every other, so all of them share one fixed hash code.
        return 398904834;
    }

    @Override
    public String toString() {
        return "AdShowing";
    }

}
