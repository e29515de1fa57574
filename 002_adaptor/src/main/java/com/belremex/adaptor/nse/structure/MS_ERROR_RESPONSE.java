/*
 * Body of a 182-byte error message: a 14-byte KEY at 40, then 128 bytes of message text from 54.
 */
package com.belremex.adaptor.nse.structure;

public class MS_ERROR_RESPONSE {

	public static final short LENGTH                   = 182;   // Length of the structure
	public static final int KEY			   = 40;
	public static final int ERROR_MESSAGE      = 54;

}
