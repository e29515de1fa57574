/*
 * Layout of a 110-byte order record with no 40-byte header: offsets start at 0 and the transaction
 * code is the first field. TRANSACTION_CODE is the offset 0, while TRANSACTION_CODE_VALUE is the
 * code 20000 written there; using one in place of the other reads or writes the wrong thing.
 */
package com.belremex.adaptor.nse.structure;

public class MS_OE_REQUEST_TR {

	public static final short LENGTH                 = 110; // Length of the structure
	public static final short TRANSACTION_CODE_VALUE = 20000;
	public static final int TRANSACTION_CODE         = 0;
	public static final int USER_ID				     = 2; //A Character Size
	public static final int REASON_CODE      		 		= 6;
	public static final int TOKEN_NO       					= 8;
	public static final int INSTRUMENT_NAME             = 12; //A Character Size
	public static final int SYMBOL             			= 18;//A Character Size
	public static final int EXPIRY_DATE   					= 28;
	public static final int STRIKE_PRICE      	= 32;
	public static final int OPTION_TYPE         		= 36; //A Character Size
	/**
	 * ACCOUNT_NUMBER takes 10 bytes, from 38 to 48.
	 */
	public static final int ACCOUNT_NUMBER      		= 38; //A Character Size
	
	public static final int BOOK_TYPE            	= 48;
	public static final int BUY_SELL_INDICATOR		= 50;
	public static final int DISCLOSED_VOLUME 		= 52;
	public static final int VOLUME   	= 56;
	public static final int PRICE          					= 60;
	public static final int GOOD_TILL_DATE       = 64;
	public static final int ST_ORDER_FLAGS       = 68;
	public static final int BRANCH_ID					=70;
	public static final int TRADER_ID					=72;
	public static final int BROKER_ID					=76;		//5 Long Character Field
	
	public static final int OPEN_CLOSE        			= 81;
	/**
	 * SETTLOR spans 12 bytes; after it come a 2-byte indicator, one flag byte and a 4-byte filler,
	 * which puts NNF_FIELD at 101, running to the end of the 110-byte record.
	 */
	public static final int SETTLOR                     = 82; //A Character
	public static final int PRO_CLIENT_INDICATOR        = 94; //A Character
	public static final int ADDITIONAL_ORDER_FLAGS      = 96;
	public static final int FILLER      = 97;
	public static final int NNF_FIELD      			= 101;

}
