/*
 * State value saying an ad has to be put in a queue, reached via the shared INSTANCE.
 */
package com.galrorel.app.videodownloader.ad;

/**
 * Ad must be enqueued
 */
public final class AdMustEnqueue implements AdState {

    public static final AdMustEnqueue INSTANCE = new AdMustEnqueue();

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof AdMustEnqueue)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash agrees with equals, which only checks the type.
        return 1451125450;
    }

    @Override
    public String toString() {
        return "AdMustEnqueue";
    }

}
