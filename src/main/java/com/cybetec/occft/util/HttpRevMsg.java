/*
 * Callback contract that delivers one text message as a string.
 */
package com.cybetec.occft.util;

public interface HttpRevMsg {
	public abstract void revMsg(String msg);
}
