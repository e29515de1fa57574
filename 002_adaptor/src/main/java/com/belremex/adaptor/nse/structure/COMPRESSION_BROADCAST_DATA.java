/*
 * Offsets for a 516-byte block: a 2-byte compression length at 0, then data from offset 2.
 */
package com.belremex.adaptor.nse.structure;

public class COMPRESSION_BROADCAST_DATA {

	public static final int LENGTH                   = 516;
	public static final int COMPRESSION_LENGTH       =   0;
	public static final int BROADCAST_DATA			 =	 2;
}
