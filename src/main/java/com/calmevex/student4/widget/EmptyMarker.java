/*
 * Declares an empty package-private class with no members.
 */
package com.calmevex.student4.widget;

class EmptyMarker {
}
