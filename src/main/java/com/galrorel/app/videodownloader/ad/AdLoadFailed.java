/*
 * State value for a failed ad load, with one shared INSTANCE for callers.
 */
package com.galrorel.app.videodownloader.ad;

/**
 * Ad load failed
 */
public final class AdLoadFailed implements AdState {
    public static final AdLoadFailed INSTANCE = new AdLoadFailed();

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Any AdLoadFailed equals any other, because type is the only thing compared.
        if (!(o instanceof AdLoadFailed)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return -245026728;
    }

    @Override
    public String toString() {
        return "AdLoadFailed";
    }

}
