/*
 * Common type of the ad state objects that the providers post.
 */
package com.galrorel.app.videodownloader.ad;

public interface AdState {
}
