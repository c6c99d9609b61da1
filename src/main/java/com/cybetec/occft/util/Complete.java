/*
 * Single no-argument callback that signals some operation has finished.
 */
package com.cybetec.occft.util;

public interface Complete {
    public void complete();
}
