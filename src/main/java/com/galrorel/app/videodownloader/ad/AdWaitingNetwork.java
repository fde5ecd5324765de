/*
 * State value while ads wait for a network connection, reached through the shared INSTANCE.
 */
package com.galrorel.app.videodownloader.ad;

/**
 * Waiting network connection
 */
public final class AdWaitingNetwork implements AdState {
    public static final AdWaitingNetwork INSTANCE = new AdWaitingNetwork();

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Any AdWaitingNetwork equals any other; with no fields, the type check decides.
        if (!(o instanceof AdWaitingNetwork)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return -2126841802;
    }

    @Override
    public String toString() {
        return "AdWaitingNetwork";
    }

}
