/*
 * Package-private class that declares no fields or methods of its own.
 */
package com.calmevex.student4.ui.video;

class PlaybackMarker {
}
