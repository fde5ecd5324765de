/*
 * Declares an empty AdStateManager interface with no members.
 */
package com.galrorel.app.videodownloader.ad

interface AdStateManager
