/*
 * Layout of one 12-byte depth entry: 4-byte quantity, 4-byte price, 2-byte order count and a
 * 2-byte flag.
 */
package com.belremex.adaptor.nse.structure;

public class MBP_INFORMATION {

	public static final int LENGTH           = 12;
	public static final int QUANTITY         =  0;
	public static final int PRICE            =  4;
	public static final int NO_OF_ORDERS  =  8;
	public static final int BB_BUY_SELL_FLAG           = 10;	

}
