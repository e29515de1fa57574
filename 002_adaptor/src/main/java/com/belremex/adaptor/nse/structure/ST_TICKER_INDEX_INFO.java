/*
 * Offsets within one 26-long ticker record, counted from its start; MS_TICKER_TRADE_DATA places
 * the first record at 42.
 */
package com.belremex.adaptor.nse.structure;

public class ST_TICKER_INDEX_INFO{
	
	public static final short LENGTH=26;
	public static final int TOKEN=0;	
	public static final int MARKET_TYPE=4;	
	public static final int FILL_PRICE=6;	
	public static final int FILL_VOLUME =10;	
	public static final int OPEN_INTEREST =14;	
	public static final int DAY_HI_OI =18;
	public static final int DAY_LO_OI =22;
	

}
