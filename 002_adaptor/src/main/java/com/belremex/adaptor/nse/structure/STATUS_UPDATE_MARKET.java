package com.belremex.adaptor.nse.structure;

/**
 * Offsets count from 0. No transaction code is declared here.
 */
public class STATUS_UPDATE_MARKET{
	
//	required header for the structure
	public static final int  LENGTH =242;
	
//	Market specific variables
	public static final int MARKET_TYPE=0;
	public static final int MESSAGE_LENGTH=2;
	/**
	 * Runs from 4 up to LENGTH 242, so at most 238 bytes.
	 */
	public static final int MESSAGE=4;
}
