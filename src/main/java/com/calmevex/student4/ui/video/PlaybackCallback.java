/*
 * Declares no methods; ExoPlayerHolder implements it, which adds no behavior.
 */
package com.calmevex.student4.ui.video;

public interface PlaybackCallback {
}
