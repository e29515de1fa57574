/*
 * Holds the total length, three transaction code values and the starting offsets of named fields
 * in a 404-long message, so code that builds or reads such a buffer can address each field by
 * name. The class has no state or behaviour of its own. Field offsets begin at 40, leaving
 * positions 0 to 39 ahead of the first field.
 */
package com.belremex.adaptor.nse.structure;

public class MS_SPD_OE_REQUEST{
	
//	required header for the structure	
	public static final short LENGTH= 404;
	/**
	 * All three codes share the one LENGTH and the field offsets below.
	 */
	public static final short TRANSACTION_CODE=2100;
	public static final short TRANSACTION_CODE_2L=2102;
	public static final short TRANSACTION_CODE_3L=2104;	
	
//	Message Fields 
	public static final int  PARTICIPANT_TYPE_1=40;
	public static final int  FILLER_1=41;
	public static final int  COMPETITOR_PERIOD_1=42;
	public static final int  SOLICITOR_PERIOD_1=44;
	public static final int  MOD_CXL_BY_1=46;
	public static final int  FILLER_9=47;
	public static final int  REASON_CODE_1=48;
	public static final int  START_ALPHA_1=50;
	public static final int  END_ALPHA_1=52;
	public static final int  TOKEN_1=54;
	public static final int  INSTRUMENT_NAME=58;
	public static final int  SYMBOL=64;
	public static final int  EXPIRY_DATE=74;
	public static final int  STRIKE_PRICE=78;
	public static final int  OPTION_TYPE=82;
	public static final int  CA_LEVEL=84;
	public static final int  OP_BROKERID_1=86;
	public static final int  FILLER_X_1=91;
	public static final int  FILLER_OPTIONS_1=92;
	public static final int  FILLER_Y_1=95;
	public static final int  ORDER_TYPE_1=96;
	public static final int  ORDER_NUMBER_1=98;
	public static final int  ACCOUNT_NUMBER_1=106;
	public static final int  BOOK_TYPE_1=116;
	public static final int  BUY_SELL_1=118;
	public static final int  DISCLOSED_VOLUME_1=120;
	public static final int  DISCLOSED_VOLUME_REMAINING_1=124;
	public static final int  TOTAL_VOLUME_REMAINING_1=128;
	public static final int  VOLUME_1=132;
	public static final int  VOLUME_FILLED_TODAY_1=136;
	public static final int  PRICE_1=140;
	public static final int  TRIGGER_PRICE_1=144;
	public static final int  GOOD_TILL_DATE_1=148;
	public static final int  ENTRY_DATE_TIME_1=152;
	public static final int  MIN_FILL_AON_1=156;
	public static final int  LAST_MODIFIED_1=160;
	public static final int  ST_ORDER_FLAGS=164;
	public static final int BRANCH_ID_1=166;
	public static final int  TRADER_ID_1=168;
	public static final int BROKER_ID_1=172;
	/**
	 * Offsets are absolute, so resizing one field means moving every offset after it;
	 * C_ORDER_FILLER runs 24 positions, from 177 up to 201.
	 */
	public static final int  C_ORDER_FILLER=177;
	public static final int  OPEN_CLOSE_1=201;
	public static final int  SETTLOR_1=202;
	public static final int  PRO_CLIENT_1=214;
	public static final int  SETTLEMENT_PERIOD_1=216;
	public static final int  ADDITIONAL_ORDER_FLAGS=218;
	public static final int  GIVE_UP_FLAG_1=219;
	/**
	 * NNF_FIELD takes 8 positions, from 224 up to MKT_REPLAY at 232.
	 */
	public static final int NNF_FIELD=224;
	public static final int  MKT_REPLAY=232;
		
}
