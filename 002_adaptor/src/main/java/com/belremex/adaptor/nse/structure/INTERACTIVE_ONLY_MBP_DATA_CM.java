/*
 * Same record layout as INTERACTIVE_ONLY_MBP_DATA but 212 bytes, because TOKEN here takes only 2
 * bytes (0 to 2). Each later offset is 2 lower than its counterpart, for example LAST_TRADED_PRICE
 * at 10 instead of 12. Code reading a record must pick the class that matches it, since using the
 * other misreads every field after the token.
 */
package com.belremex.adaptor.nse.structure;

public class INTERACTIVE_ONLY_MBP_DATA_CM {

	public static final short LENGTH                   		= 212;     		// Total Length
	public static final int TOKEN				   			= 0;
	public static final int BOOK_TYPE      			 		= 2;
	public static final int TRADING_STATUS                 	= 4;

	public static final int VOLUME_TRADED_TODAY     		= 6;
	public static final int LAST_TRADED_PRICE               = 10;
	public static final int NET_CHANGE_INDICATOR  			= 14;

	/**
	 * Odd offsets begin after the 1-byte indicator at 14; the following 4-byte fields sit at 15,
	 * 19, 23 and so on.
	 */
	public static final int NET_PRICE_CHANGE_FROM_CLOSING_PRICE           	= 15;
	public static final int LAST_TRADED_QUANTITY     		= 19;
	public static final int LAST_TRADE_TIME               	= 23;
	public static final int AVERAGE_TRADE_PRICE				= 27;
	public static final int AUCTION_NUMBER					= 31;
	public static final int AUCTION_STATUS					= 33;
	public static final int INITIATOR_TYPE					= 35;
	public static final int INITIATOR_PRICE					= 37;
	public static final int INITIATOR_QUANTITY					= 41;
	public static final int AUCTION_PRICE					= 45;
	public static final int AUCTION_QUANTITY				= 49;

	/**
	 * Ten 12-byte MBP_INFORMATION entries fill 53 to 173; entry n begins at 53 + 12n.
	 */
	public static final int RECORD_BUFFER					= 53;	// 120
		
	public static final int BB_TOTAL_BUY_FLAG				= 173;
	public static final int BB_TOTAL_SELL_FLAG                         	= 175;
	
	/**
	 * Each total is 8 bytes: 177 to 185 and 185 to 193.
	 */
	public static final int TOTAL_BUY_QUANTITY                        	= 177;
	public static final int TOTAL_SELL_QUANTITY								= 185;	
	
	public static final int ST_INDICATOR					= 193;
	public static final int CLOSING_PRICE					= 195;
	public static final int OPEN_PRICE						= 199;
	public static final int HIGH_PRICE						= 203;
	public static final int LOW_PRICE						= 207;

}
