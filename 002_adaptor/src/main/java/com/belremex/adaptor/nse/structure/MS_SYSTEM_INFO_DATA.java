package com.belremex.adaptor.nse.structure;

/**
 * Only the size and code are declared, with no field offsets.
 */
public class MS_SYSTEM_INFO_DATA{

//	required header for the structure
	public static final short LENGTH=106;
	public static final short TRANSACTION_CODE =1601;

}
