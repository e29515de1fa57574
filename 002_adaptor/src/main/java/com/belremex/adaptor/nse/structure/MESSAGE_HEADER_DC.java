/*
 * A second 40-byte header with TRANSACTION_CODE at 0 instead of 10 and USER_ID at 8; from
 * ERROR_CODE at 12 onward the offsets match MESSAGE_HEADER.
 */
package com.belremex.adaptor.nse.structure;

public final class MESSAGE_HEADER_DC {

	public static final int LENGTH             		= 40;
	public static final int TRANSACTION_CODE      	=  0;
	public static final int LOG_TIME               	 =	 2;
	public static final int ALPHA_CHAR         =  	6;
	/**
	 * USER_ID spans 4 bytes, from 8 to 12.
	 */
	public static final int USER_ID   	=  	8;
	public static final int ERROR_CODE       =  12;
	public static final int TIMESTAMP       = 14;
	public static final int TIMESTAMP_1      	= 22;
	public static final int TIMESTAMP_2   = 30;
	public static final int MESSAGE_LENGTH      = 38;
}
