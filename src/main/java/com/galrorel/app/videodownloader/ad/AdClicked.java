package com.galrorel.app.videodownloader.ad;

/**
 * Ad clicked
 */
public final class AdClicked implements AdState {
    /**
     * Stateless singleton state. Compare against INSTANCE or by type, since every instance is
     * equal.
     */
    public static final AdClicked INSTANCE = new AdClicked();

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Any AdClicked is equal to any other, because the class has no fields to compare.
        if (!(o instanceof AdClicked)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return -2122772302;
    }

    @Override
    public String toString() {
        return "AdClicked";
    }
}
