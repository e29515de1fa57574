/*
 * Body of a 60-byte box sign-on after the 40-byte header: 2-byte box id, 5-byte broker id, 5
 * reserved bytes, then an 8-byte SESSION_KEY ending at 60.
 */
package com.belremex.adaptor.nse.structure;

public class MS_BOX_SIGN_ON_REQUEST_IN {

	public static final short LENGTH          = 60;  	// Length of the structure
	public static final short TRANSACTION_CODE = 23000;
	public static final int BOX_ID		 = 40;
	public static final int BROKER_ID          = 42;
	public static final int RESERVED        = 47;
	public static final int SESSION_KEY        = 52;

}
