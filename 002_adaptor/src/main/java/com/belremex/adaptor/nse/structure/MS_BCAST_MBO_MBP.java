/*
 * Holds two constants for this message: its length, 410, and transaction code 7200.
 */
package com.belremex.adaptor.nse.structure;

public class MS_BCAST_MBO_MBP {

	public static final short LENGTH                   		= 410;     		// Total Length
	public static final short TRANSACTION_CODE      		= 7200;

}
