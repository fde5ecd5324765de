/*
 * State value saying an ad attempt must be repeated, shared as INSTANCE.
 */
package com.galrorel.app.videodownloader.ad;

/**
 * Ad must retry
 */
public final class AdMustRetry implements AdState {
    public static final AdMustRetry INSTANCE = new AdMustRetry();

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Type alone decides equality, since AdMustRetry holds no fields, so any two instances
        // compare equal.
        if (!(o instanceof AdMustRetry)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return -1515239446;
    }

    @Override
    public String toString() {
        return "AdMustRetry";
    }

}
