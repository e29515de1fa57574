/*
 * Lists the start position of each field in a trade confirmation response. The gap to the next
 * constant gives a field's span, and spans vary from one position to ten.
 */
package com.belremex.adaptor;

/**
 * This class enlists the position of the trade confirmation response fields.
 * 
 */
public class TradeConfirmationResponsePosition {

	public static final int MESSAGE_HEADER_LENGTH_INDEX = 0;
	/**
	 * The two header fields are two positions wide, so TRANSACTION_CODE_INDEX follows at 4.
	 */
	public static final int MESSAGE_HEADER_TRANSACTION_CODE_INDEX = 2;
	public static final int TRANSACTION_CODE_INDEX = 4;
	public static final int ARB_ID_INDEX = 6;
	public static final int RESPONSE_ORDER_NO = 8;
	/**
	 * BROKER_ID covers 16 to 20, which leaves ENTERED_BY a single position at 21 before TRADER_NO
	 * at 22.
	 */
	public static final int BROKER_ID = 16;
	public static final int ENTERED_BY = 21;
	public static final int TRADER_NO = 22;
	public static final int ACCOUNT_NO = 26;
	public static final int BUY_SELL_INDICATOR = 36;
	public static final int ORIGINAL_VOLUME = 38;
	public static final int DISCLOSED_VOLUME = 42;
	public static final int REMAINING_VOLUME = 46;
	public static final int DISCLOSED_VOLUME_REMAINING = 50;
	public static final int PRICE = 54;
	public static final int TERMS = 58;
	public static final int ORD_REMARK = 60;
	public static final int FILL_NUMBER = 64;
	public static final int FILL_QUANTITY = 68;
	public static final int FILL_PRICE = 72;
	public static final int VOLUME_FILLED_TODAY = 76;
	public static final int ACTIVITY_TYPE = 80;
	public static final int ACTIVITY_TIME = 82;
	public static final int COUNTER_TRADER_ORDER_NO = 86;
	public static final int COUNTER_BROKER_ID = 94;
	/**
	 * SYMBOL starts at the odd offset 99 and spans ten positions up to SERIES at 109. RES at 111
	 * is one position wide before TOKEN at 112.
	 */
	public static final int SYMBOL = 99;
	public static final int SERIES = 109;
	public static final int RES = 111;
	public static final int TOKEN = 112;
	public static final int STRIKE = 116;
	public static final int EXPIRY = 120;
	public static final int BOOK_TYPE = 124;
	public static final int NEW_VOLUME = 126;
	public static final int UID = 130;
	public static final int EXCHANGE_NO = 132;
	/**
	 * PARTICIPANT_CODE is the last offset, and no later constant fixes its span.
	 */
	public static final int PARTICIPANT_CODE = 134;
	

}
