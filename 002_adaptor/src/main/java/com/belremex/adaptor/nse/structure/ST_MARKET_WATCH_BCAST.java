package com.belremex.adaptor.nse.structure;

/**
 * Offsets of the market watch broadcast record: token, market wise info and open interest.
 */
public class ST_MARKET_WATCH_BCAST{

	/**
	 * ST_MKT_WISE_INFO covers 4 up to OPEN_INTEREST at 82, which is 78 bytes.
	 */
	public static final short LENGTH=86;
	public static final int TOKEN=0;
	public static final int ST_MKT_WISE_INFO=4;
	public static final int OPEN_INTEREST=82;
	
}
