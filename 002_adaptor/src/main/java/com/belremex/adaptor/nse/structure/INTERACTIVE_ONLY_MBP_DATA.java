/*
 * Offsets within one 214-byte market-by-price record, counted from the record's start: token and
 * status, last-trade and auction figures, a block of depth entries, buy and sell totals, then the
 * day's prices. Each offset plus its field width gives the next one, so widening or inserting a
 * field means shifting every later offset and LENGTH.
 */
package com.belremex.adaptor.nse.structure;

public class INTERACTIVE_ONLY_MBP_DATA {

	public static final short LENGTH                   		= 214;     		// Total Length
	/**
	 * TOKEN is 4 bytes here (0 to 4), two more than in INTERACTIVE_ONLY_MBP_DATA_CM, which is why
	 * every later offset in this class is 2 higher.
	 */
	public static final int TOKEN				   			= 0;
	public static final int BOOK_TYPE      			 		= 4;
	public static final int TRADING_STATUS                 	= 6;
	
	public static final int VOLUME_TRADED_TODAY     		= 8;	// 8
	public static final int LAST_TRADED_PRICE               = 12;	// 12
	public static final int NET_CHANGE_INDICATOR  			= 16; 	// 16

	/**
	 * After the 1-byte indicator at 16, the 4-byte fields fall on odd offsets such as 17 and 21;
	 * ByteBuffer absolute gets accept any index, so no alignment is assumed.
	 */
	public static final int NET_PRICE_CHANGE_FROM_CLOSING_PRICE           	= 17;	// 17
	public static final int LAST_TRADED_QUANTITY     		= 21;	// 21
	public static final int LAST_TRADE_TIME               	= 25;	// 25
	public static final int AVERAGE_TRADE_PRICE				= 29;	// 29	
	public static final int AUCTION_NUMBER					= 33;	// 33
	public static final int AUCTION_STATUS					= 35;	// 35
	public static final int INITIATOR_TYPE					= 37;	// 37
	public static final int INITIATOR_PRICE					= 39;	// 39
	public static final int INITIATOR_QUANTITY					= 43;	// 43
	public static final int AUCTION_PRICE					= 47;	// 47
	public static final int AUCTION_QUANTITY					= 51;	// 51

	/**
	 * 120 bytes (55 to 175) hold ten 12-byte MBP_INFORMATION entries; entry n starts at 55 + 12n,
	 * so the last one starts at 163.
	 */
	public static final int RECORD_BUFFER					= 55;	// 120
		
	public static final int BB_TOTAL_BUY_FLAG				= 175;
	public static final int BB_TOTAL_SELL_FLAG                         	= 177;
	
	/**
	 * Both totals take 8 bytes: 179 to 187 and 187 to 195.
	 */
	public static final int TOTAL_BUY_QUANTITY                        	= 179;
	public static final int TOTAL_SELL_QUANTITY								= 187;
		
	public static final int ST_INDICATOR					= 195;
	public static final int CLOSING_PRICE					= 197;
	public static final int OPEN_PRICE						= 201;
	public static final int HIGH_PRICE						= 205;
	public static final int LOW_PRICE						= 209;

}
