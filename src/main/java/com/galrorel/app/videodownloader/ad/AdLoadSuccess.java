/*
 * State value for a completed ad load, available as the shared INSTANCE.
 */
package com.galrorel.app.videodownloader.ad;

/**
 * Ad load success
 */
public final class AdLoadSuccess implements AdState {
    public static final AdLoadSuccess INSTANCE = new AdLoadSuccess();

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof AdLoadSuccess)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // A fixed hash keeps hashCode consistent with equals, which compares by type alone.
        return 213526344;
    }

    @Override
    public String toString() {
        return "AdLoadSuccess";
    }

}
