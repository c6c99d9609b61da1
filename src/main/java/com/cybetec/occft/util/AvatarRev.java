/*
 * Callback contract that delivers a byte array together with an integer type code.
 */
package com.cybetec.occft.util;

public interface AvatarRev {
	public abstract void revBtype(byte[] b,int etype);
}
