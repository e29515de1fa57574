/*
 * Gives the offsets of a 153-long trade confirmation record measured from position 0 of the record
 * itself. TRANSACTION_CODE here is an int offset, 0, not a code value, and the log time, trader id
 * and timestamps sit in the record ahead of the order fields.
 */
package com.belremex.adaptor.nse.structure;

public class MS_TRADE_CONFIRM_TR{
	
	public static final short LENGTH= 153;
	public static final int TRANSACTION_CODE=0;
	public static final int LOG_TIME=2;
	public static final int TRADERID=6;
	/**
	 * The three timestamps are 8 apart: 10, 18 and 26.
	 */
	public static final int TIMESTAMP=10;
	public static final int TIMESTAMP1=18;
	public static final int TIMESTAMP2=26;
	public static final int RESPONSEORDERNUMBER=34;
	public static final int BROKERID =42;
	public static final int RESERVED =47;
	public static final int ACCOUNTNUMBER =48;	
	public static final int BUY_SELL_INDICATOR =58;	
	public static final int ORIGINAL_VOLUME =60;	
	public static final int DISCLOSED_VOLUME =64;
	public static final int REMAINING_VOLUME =68;	
	public static final int DISCLOSED_VOLUME_REMAINING =72;	
	public static final int PRICE =76;
	public static final int ST_ORDER_FLAGS =80;	
	public static final int GOOD_TILL_DATE =82;	
	public static final int FILL_NUMBER =86;
	public static final int FILL_QUANTITY	=90;
	public static final int FILL_PRICE =94;
	public static final int VOLUME_FILLED_TODAY	=98;
	public static final int ACTIVITY_TYPE =102;
	public static final int ACTIVITY_TIME =104;	
	public static final int TOKEN	=108;
	/**
	 * The contract description takes 26 positions, 112 up to OPEN_CLOSE at 138.
	 */
	public static final int CONTRACT_DESC_TR	=112;
	public static final int OPEN_CLOSE =138;	
	public static final int BOOK_TYPE =139;	
	public static final int PARTICIPANT	=140;
	/**
	 * The final field sits at 152 and LENGTH is 153, so it takes one position.
	 */
	public static final int ADDITIONAL_ORDER_FLAGS	=152;
	
}
