/*
 * Offsets inside one market-wise block, counted from the block's start; ST_MARKET_WATCH_BCAST
 * places that block at 4.
 */
package com.belremex.adaptor.nse.structure;

public class ST_MKT_WISE_INFO{

	public static final  int ST_INDICATOR =0;
	public static final  int BUY_VOLUME =2;
	public static final  int BUY_PRICE =6;
	public static final  int SELL_VOLUME =10;
	public static final  int SELL_PRICE =14;
	public static final  int LAST_TRADE_PRICE =18;
	public static final  int LAST_TRADE_TIME =22;
	
}
