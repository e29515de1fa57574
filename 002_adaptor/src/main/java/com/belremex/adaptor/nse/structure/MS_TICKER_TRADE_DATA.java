package com.belremex.adaptor.nse.structure;

public class MS_TICKER_TRADE_DATA{
//header for the structure
	public static final short LENGTH =484;
	public static final short TRANSACTION_CODE =7202;
	
	
//message fields
	public static final int NO_OF_RECORDS=40;
	/**
	 * Entries start here at ST_TICKER_INDEX_INFO.LENGTH 26 bytes apart. 484 minus 42 leaves 442
	 * bytes, room for 17 entries.
	 */
	public static final int ST_TICKER_INDEX_INFO = 42;
	
}
