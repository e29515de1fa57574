/*
 * Start positions of the fields in a single-order message, where the difference between
 * consecutive constants gives each field's span. The first four offsets match
 * TradeConfirmationResponsePosition.
 */
package com.belremex.adaptor.nse;

final public class NSENonFixBytePosition {

	public static final int MESSAGE_HEADER_LENGTH_INDEX = 0;
	public static final int MESSAGE_HEADER_TRANSACTION_CODE_INDEX = 2;
	/**
	 * TRANSACTION_CODE is at 4 and ARB_ID at 6 here, the reverse of their order in the two-leg
	 * layout.
	 */
	public static final int TRANSACTION_CODE_INDEX = 4;
	public static final int ARB_ID_INDEX = 6;
	public static final int USER_ID_INDEX = 8;
	public static final int EXCHANGE_NO_INDEX = 10;
	public static final int SUB_EXCHANGE_NO_INDEX = 12;
	public static final int ORDER_REMARK_INDEX = 16;
	public static final int NNF_FIELD_INDEX = 20;
	public static final int ORDER_NO_INDEX = 28;
	/**
	 * ORDER_NO spans eight positions (28 to 35). AUCTION_NO then has only two, since TOKEN_INDEX
	 * follows at 38.
	 */
	public static final int AUCTION_NO_INDEX = 36;
	public static final int TOKEN_INDEX = 38;
	public static final int SYMBOL_INDEX = 42;
	public static final int EXPIRY_INDEX = 52;
	public static final int STRIKE_INDEX = 56;
	public static final int PUT_CALL_INDEX = 60;
	public static final int ACCOUNT_INDEX = 62;
	public static final int SERIES_INDEX = 72;
	public static final int EXCHANGE_INDEX = 74;
	public static final int BS_FLAG_INDEX = 75;
	/**
	 * EXCHANGE and BS_FLAG take one position each, at 74 and 75, so PRICE lands on 76.
	 */
	public static final int PRICE_INDEX = 76;
	public static final int TRIG_PRICE_INDEX = 80;
	public static final int QTY_INDEX = 84;
	public static final int REMAIN_QTY_INDEX = 88;
	public static final int QTY_FILL_TODAY_INDEX = 92;
	public static final int MIN_FILL_QTY_INDEX = 96;
	public static final int DISC_QTY_INDEX = 100;
	public static final int REMAIN_DISC_QTY_INDEX = 104;
	public static final int TIME_INDEX = 108;
	public static final int M_TIME_INDEX = 112;
	public static final int DB_ID_INDEX = 116;
	/**
	 * PARTICIPANT_CODE_INDEX at 120 is the last offset, and no constant bounds its span.
	 */
	public static final int PARTICIPANT_CODE_INDEX = 120;

}
