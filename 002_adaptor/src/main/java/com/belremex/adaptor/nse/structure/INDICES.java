/*
 * Offsets within one 72-byte index record, counted from the record's own start rather than from a
 * message header.
 */
package com.belremex.adaptor.nse.structure;

public class INDICES {

	public static final short LENGTH                = 72;     		// Total Length
	public static final short TRANSACTION_CODE      = 7207;

	public static final int INDEX_NAME      		= 0; 			//string
	/**
	 * INDEX_NAME spans 22 bytes (0 to 22); the five value fields from 22 to 42 take 4 bytes each.
	 */
	public static final int INDEX_VALUE      		= 22;
	public static final int HIGH_INDEX_VALUE      	= 26;
	public static final int LOW_INDEX_VALUE      	= 30;
	public static final int OPEN_INDEX_VALUE      	= 34;
	public static final int CLOSE_INDEX_VALUE      	= 38;
	public static final int PERCENT_CHANGE      	= 42;

}
