package com.calmevex.library.base;

/**
 * Marker interface without members.
 */
public interface Marker {
}
