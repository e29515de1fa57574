/*
 * Gives the 210-long length, the transaction code value and the absolute offsets of each named
 * field in a trade confirmation message, so readers of the buffer pick fields by name. Offsets
 * begin at 40, after the first 40 positions.
 */
package com.belremex.adaptor.nse.structure;

public final class MS_TRADE_CONFIRM{
		
	public static final short LENGTH= 210;
	public static final short TRANSACTION_CODE=2222;
	
	/**
	 * The response order number takes 8 positions, 40 up to BROKER_ID at 48.
	 */
	public static final int RESPONSE_ORDER_NO =40;
	public static final int BROKER_ID	=48;
	/**
	 * RESERVED fills the single position 53, so BROKER_ID spans 5 positions, 48 to 52.
	 */
	public static final int RESERVED	=53; //filler_1
	public static final int TRADER_NUMBER	=54;
	public static final int ACCOUNT_NUMBER	=58;
	public static final int BUY_SELL_INDICATOR	=68;
	public static final int ORIGINAL_VOLUME	=70;
	public static final int DISCLOSED_VOLUME	=74;
	public static final int REMAINING_VOLUME	=78;
	public static final int DISCLOSED_VOLUME_REMAINING	=82;
	public static final int PRICE	=86;
	public static final int ST_ORDER_FLAGS	=90;
	public static final int GOOD_TILL_DATE	=92;
	public static final int FILL_NUMBER	=96;
	public static final int FILL_QUANTITY	=100;
	public static final int FILL_PRICE	=104;
	public static final int VOLUME_FILLED_TODAY	=108;
	public static final int ACTIVITY_TYPE	=112;
	public static final int ACTIVITY_TIME	=114;
	public static final int COUNTER_TRADER_ORDER_NUMBER	=118;
	public static final int COUNTER_BROKER_ID	=126;
	public static final int TOKEN	=131;
	public static final int INSTRUMENT_NAME	=135;
	public static final int SYMBOL	=141;
	public static final int EXPIRY_DATE	=151;
	public static final int STRIKE_PRICE	=155;
	public static final int OPTION_TYPE	=159;
	public static final int CA_LEVEL	=161;
	public static final int OPEN_CLOSE	=163;
	public static final int OLD_OPEN_CLOSE	=164;
	public static final int BOOK_TYPE	=165;
	public static final int NEW_VOLUME	=166;
	public static final int OLD_ACCOUNT_NUMBER	=170;
	/**
	 * PARTICIPANT and OLD_PARTICIPANT each take 12 positions: 180 to 191 and 192 to 203.
	 */
	public static final int PARTICIPANT	=180;
	public static final int OLD_PARTICIPANT	=192;
	public static final int ADDITIONAL_ORDER_FLAGS	=204;
	public static final int RESERVED_2	=205;//filler_1
	/**
	 * The last field runs from 206 up to LENGTH at 210, so it takes 4 positions.
	 */
	public static final int GIVE_UP_TRADE	=206;
	
	

}
