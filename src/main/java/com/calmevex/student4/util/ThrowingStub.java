/*
 * Each call to abort throws a NullPointerException, as throw null does.
 */
package com.calmevex.student4.util;

public class ThrowingStub {

    public void abort() {
        throw null;
    }

}
