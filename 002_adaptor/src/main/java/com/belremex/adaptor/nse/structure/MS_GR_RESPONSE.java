/*
 * A 76-byte reply that keeps the request's first offsets and then adds a 16-byte IP_ADDRESS at 48,
 * a 4-byte PORT at 64 and an 8-byte SESSION_KEY at 68.
 */
package com.belremex.adaptor.nse.structure;

public class MS_GR_RESPONSE {

	public static final short LENGTH             = 76;  // Length of the structure
	public static final short TRANSACTION_CODE   = 2401;
	public static final int BOX_ID	         = 40;
	public static final int BROKER_ID               = 42;
	public static final int FILLER            	 = 47;
	public static final int IP_ADDRESS			 = 48;
	public static final int PORT			 = 64;
	public static final int SESSION_KEY = 68;

}
