/*
 * Wraps the LifecycleOwner given to the constructor and returns it unchanged; no member replaces
 * it.
 */
package com.calmevex.library.base;

import androidx.lifecycle.LifecycleOwner;

/**
 * 持有一个 LifecycleOwner
 */
public class LifecycleHolder {
    private LifecycleOwner owner;


    public LifecycleHolder (LifecycleOwner owner) {
        this.owner = owner;
    }

    public LifecycleOwner getOwner() {
        return owner;
    }
}
