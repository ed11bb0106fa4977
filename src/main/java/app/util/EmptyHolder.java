/*
 * Declares a package-private class with no declared members.
 */
package app.util;

class EmptyHolder {
}
