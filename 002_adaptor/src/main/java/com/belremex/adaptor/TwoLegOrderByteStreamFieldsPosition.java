/*
 * Gives start positions of fields in a two-leg order message. The message has a shared header and
 * order section, then leg one (TOKEN_1 to PRICE_1), then leg two (TOKEN_2 to PRICE_2), then shared
 * trailing fields. The gap between consecutive constants gives each field's span.
 */
package com.belremex.adaptor;

/**
 * Index position of various fields of two leg orders
 * 
 */
public final class TwoLegOrderByteStreamFieldsPosition {

	public static final int MESSAGE_HEADER_LENGTH_INDEX = 0;
	public static final int MESSAGE_HEADER_TRANSACTION_CODE_INDEX = 2;
	/**
	 * Unlike NSENonFixBytePosition, ARB_ID is at 4 and TRANSACTION_CODE at 8, so this layout
	 * cannot be read with the single-order constants.
	 */
	public static final int ARB_ID_INDEX = 4;
	public static final int USER_ID_INDEX = 6;
	public static final int TRANSACTION_CODE_INDEX = 8;
	public static final int EXCHANGE_NO_INDEX = 10;
	public static final int SUB_EXCHANGE_NO_INDEX = 12;
	public static final int ORDER_REMARK_INDEX = 16;
	public static final int NNF_FIELD_INDEX = 20;
	public static final int PRICE_DIFF_INDEX = 28;
	public static final int ORDER_NO_INDEX = 32;
	public static final int ERROR_CODE_INDEX = 40;
	public static final int TOKEN_1_INDEX = 42;
	/**
	 * Both symbol fields sit together here, ten positions each, ahead of leg one. Leg two's block,
	 * which starts at TOKEN_2_INDEX, holds no symbol of its own.
	 */
	public static final int SYMBOL_INDEX = 46;
	public static final int SYMBOL_2_INDEX = 56;
	public static final int EXPIRY_1_INDEX = 66;
	public static final int STRIKE_1_INDEX = 70;
	public static final int PUT_CALL_1_INDEX = 74;
	public static final int SERIES_1_INDEX = 76;
	public static final int QTY_1_INDEX = 78;
	public static final int PRICE_1_INDEX = 82;
	public static final int TOKEN_2_INDEX = 86;
	public static final int EXPIRY_2_INDEX = 90;
	public static final int STRIKE_2_INDEX = 94;
	public static final int PUT_CALL_2_INDEX = 98;
	public static final int SERIES_2_INDEX = 100;
	public static final int QTY_2_INDEX = 102;
	public static final int PRICE_2_INDEX = 106;
	/**
	 * BS_FLAG_1 and BS_FLAG_2 take one position each, at 110 and 111, outside their legs' blocks.
	 */
	public static final int BS_FLAG_1_INDEX = 110;
	public static final int BS_FLAG_2_INDEX = 111;
	public static final int ACCOUNT_INDEX = 112;
	/**
	 * EXCHANGE and IOC take one position each, at 122 and 123, before TIME at 124.
	 */
	public static final int EXCHANGE_INDEX = 122;
	public static final int IOC_INDEX = 123;
	public static final int TIME_INDEX = 124;
	public static final int DB_ID_INDEX = 128;
	public static final int PARTICIPANT_CODE_INDEX = 132;

}
