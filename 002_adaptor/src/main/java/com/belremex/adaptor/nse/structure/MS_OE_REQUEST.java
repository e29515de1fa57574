/*
 * Byte offsets of a 240-byte order-entry message whose body starts at 40, just past the header.
 * Fields are packed back to back with no padding, so each offset plus its width is the next
 * offset, and MKT_REPLAY at 232 plus 8 bytes ends exactly at LENGTH. Many fields sit at odd
 * positions, so they cannot be reached by stepping through a buffer in 4-byte units; each must be
 * read by absolute index.
 */
package com.belremex.adaptor.nse.structure;

public final class MS_OE_REQUEST {

	public static final short LENGTH             		= 240;
	public static final short TRANSACTION_CODE      	= 2000;
	public static final int PARTICIPANT_TYPE            = 40;
	public static final int RESERVED             		= 41;
	public static final int COMPETITOR_PERIOD  			= 42;
	public static final int SOLICITOR_PERIOD       		= 44;
	public static final int MODIFIED_BY      			= 46;
	public static final int RESERVED_2               	= 47;
	public static final int REASON_CODE           		= 48;
	public static final int RESERVED_3      			= 50;
	/**
	 * TOKEN_NO through CA_LEVEL use the widths 4, 6, 10, 4, 4, 2 and 2, the same as the leg blocks
	 * in MS_SPD_LEG_INFO.
	 */
	public static final int TOKEN_NO  	   			 	= 54;
	public static final int INSTRUMENT_NAME        		= 58;//A Character Size
	public static final int SYMBOL                      = 64;//A Character Size
	public static final int EXPIRY_DATE                 = 74;
	public static final int STRIKE_PRICE                = 78;
	public static final int OPTION_TYPE                 = 82;//A Character Size
	public static final int CA_LEVEL           			= 84;
	public static final int COUNTERPARTY_BROKER_ID      = 86;//A Character Size
	public static final int RESERVED_4                  = 91;
	public static final int RESERVED_5                  = 92;
	public static final int CLOSEOUT_FLAG               = 94;
	public static final int RESERVED_6                  = 95;
	public static final int ORDER_TYPE                  = 96;//A Character Size
	/**
	 * ORDER_NUMBER occupies 8 bytes, from 98 to 106.
	 */
	public static final int ORDER_NUMBER                = 98;
	public static final int ACCOUNT_NUMBER              = 106;//A Character Size
	public static final int BOOK_TYPE                   = 116;
	public static final int BUY_SELL_INDICATOR          = 118;
	/**
	 * Eleven 4-byte fields follow one another from 120 to 164, DISCLOSED_VOLUME through
	 * LAST_MODIFIED.
	 */
	public static final int DISCLOSED_VOLUME            = 120;
	public static final int DISCLOSED_VOLUME_REMAINING  = 124;
	public static final int TOTAL_VOLUME_REMAINING      = 128;
	public static final int VOLUME                      = 132;
	public static final int VOLUME_FILLED_TODAY         = 136;
	public static final int PRICE                   	= 140;
	public static final int TRIGGER_PRICE               = 144;
	public static final int GOOD_TILL_DATE              = 148;
	
	public static final int ENTRY_DATE_TIME             	= 152;
	public static final int MINIMUM_FILL       	= 156;
	public static final int LAST_MODIFIED        	= 160;
	
	public static final int ST_ORDER_FLAGS              	= 164;
	
	public static final int BRANCH_ID                = 166;//A Character Size
	public static final int TRADER_ID                = 168;
	/**
	 * BROKER_ID runs 5 bytes, which is why CORDER_FILLER starts at the odd offset 177 and spans 24
	 * bytes to 201.
	 */
	public static final int BROKER_ID                	= 172;//A Character Size
	public static final int CORDER_FILLER               = 177;
	
	public static final int OPEN_CLOSE                = 201;
	
	/**
	 * SETTLOR is 12 bytes, from 202 to 214.
	 */
	public static final int SETTLOR                 = 202;//A Character
	public static final int PRO_CLIENT_INDICATOR        = 214; //A Character
	
	public static final int SETTLEMENT_PERIOD           = 216;
	public static final int ADDITIONAL_ORDER_FLAGS        	= 218;
	public static final int GIVE_UP_FLAG                 = 219;
	/**
	 * The fillers take 2, 1 and 1 bytes, bringing NNF_FIELD to 224; it and MKT_REPLAY take 8 bytes
	 * each.
	 */
	public static final int FILLER_1					=	220;
	public static final int FILLER_17 					= 222; 
	public static final int FILLER_18					= 223;
	public static final int NNF_FIELD          		=  	224;
	public static final int MKT_REPLAY         		=  	232;

}
