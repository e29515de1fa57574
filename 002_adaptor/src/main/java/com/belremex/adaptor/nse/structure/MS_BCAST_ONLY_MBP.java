/*
 * A 470-byte broadcast: 2-byte count at 40, then records from 42. The 428 remaining bytes (470 −
 * 42) fit two 214-byte INTERACTIVE_ONLY_MBP_DATA records, the second at 256.
 */
package com.belremex.adaptor.nse.structure;

public class MS_BCAST_ONLY_MBP {

	public static final short LENGTH                   		= 470;     		// Total Length
	public static final short TRANSACTION_CODE      		= 7208;
	public static final int NO_OF_RECORDS                 	= 40;
	public static final int INTERACTIVE_ONLY_MBP_DATA       = 42;

}
