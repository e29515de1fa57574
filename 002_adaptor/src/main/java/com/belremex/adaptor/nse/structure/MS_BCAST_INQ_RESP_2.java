/*
 * Body of a 472-byte broadcast: a 2-byte record count at 40, then record data from 42 to the end,
 * 430 bytes.
 */
package com.belremex.adaptor.nse.structure;

public class MS_BCAST_INQ_RESP_2 {

	public static final short LENGTH                   		= 472;     		// Total Length
	public static final short TRANSACTION_CODE      		= 7201;
	public static final int NO_OF_RECORDS      			 	= 40;
	public static final int ST_MARKET_WATCH_BCAST         	= 42;

}
