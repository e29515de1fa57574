/*
 * Body offsets of a 320-byte broadcast text message, starting at 40, just past the 40-byte header.
 */
package com.belremex.adaptor.nse.structure;

public class MS_BCAST_MESSAGE {

	public static final short LENGTH                 = 320; // Length of the structure
	public static final short TRANSACTION_CODE       = 6501;
	public static final int BRANCH_NUMBER         = 40;
	/**
	 * BROKER_NUMBER takes 5 bytes and ACTION_CODE 3, hence the offsets 47 and 50.
	 */
	public static final int BROKER_NUMBER            = 42;
	public static final int ACTION_CODE        = 47;
	public static final int ST_BCAST_DESTINATION  	= 50;
	public static final int RESERVED        	= 52;
	/**
	 * A 2-byte length precedes the text, which can use up to 240 bytes (80 to 320).
	 */
	public static final int BROADCAST_MESSAGE_LENGTH = 78;
	public static final int BROADCAST_MESSAGE  = 80;

}
