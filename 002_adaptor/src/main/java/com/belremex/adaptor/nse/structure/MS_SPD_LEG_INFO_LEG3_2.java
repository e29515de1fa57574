/*
 * Byte offsets of the third leg's fields in the same message, laid out exactly like the second
 * leg's, only 80 bytes further on. For example, PRICE is 400 + 62 = 462, where the second leg's is
 * 382.
 */
package com.belremex.adaptor.nse.structure;

// third leg of the 480-byte spread order (NSENonFIXOrderSender2, NSENonFIXOrderSenderTrim2)
public class MS_SPD_LEG_INFO_LEG3_2 {

	/**
	 * Not final, but the constants below are fixed when the class initialises; changing this later
	 * moves none of them.
	 */
	public static int BASE_OFFSET = 400;

	public static final int TOKEN = BASE_OFFSET + 0;
	public static final int INSTRUMENT_NAME = BASE_OFFSET + 4;
	public static final int SYMBOL = BASE_OFFSET + 10;
	public static final int EXPIRY_DATE = BASE_OFFSET + 20;
	public static final int STRIKE_PRICE =  BASE_OFFSET +24;
	public static final int OPTION_TYPE = BASE_OFFSET + 28;
	public static final int CA_LEVEL   = BASE_OFFSET + 30;
	public static final int OP_BROKERID = BASE_OFFSET + 32;
	public static final int ORDER_TYPE = BASE_OFFSET + 38;
	public static final int BUY_SELL =  BASE_OFFSET + 40;
	public static final int DISCLOSED_VOLUME = BASE_OFFSET + 42;
	public static final int DISCLOSED_VOLUME_REMAINING = BASE_OFFSET + 46;
	public static final int TOTAL_VOLUME_REMAINING = BASE_OFFSET + 50;
	public static final int VOLUME =  BASE_OFFSET + 54;
	public static final int VOLUME_FILLED_TODAY = BASE_OFFSET + 58;
	public static final int PRICE =  BASE_OFFSET + 62;
	public static final int TRIGGER_PRICE =  BASE_OFFSET + 66;
	public static final int MIN_FILL_AON =  BASE_OFFSET + 70;
	public static final int ST_ORDER_FLAGS =  BASE_OFFSET + 74;
	public static final int OPEN_CLOSE =  BASE_OFFSET + 76;
	public static final int ADDITIONAL_ORDER_FLAGS =   BASE_OFFSET +77;
	/**
	 * 400 plus the 80-byte leg size gives 480, the message length, so this leg ends the message.
	 */
	public static final int GIVE_UP_FLAG =  BASE_OFFSET + 78;

}
