/*
 * Empty package-private class with no fields or methods.
 */
package com.calmevex.student4.permission;

class PermissionPlaceholder {

}
