/*
 * Fluent contract for RiseNumberTextView: set the duration and target number, register an end
 * listener, then call start.
 */
package com.cybetec.occft.util;

import com.cybetec.occft.view.RiseNumberTextView;

public interface RiseNumberBase {
    public RiseNumberTextView setDuration(long duration);

    public RiseNumberTextView withNumber(int number);

    public RiseNumberTextView withNumber(double number);

    public void setOnEnd(RiseNumberTextView.EndListener callback);

    public void start();
}
