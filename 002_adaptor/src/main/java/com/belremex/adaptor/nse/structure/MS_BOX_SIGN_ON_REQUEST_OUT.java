/*
 * Body of a 52-byte reply: BOX_ID at 40 and 5 reserved bytes from 47 to 52; its code is one above
 * the request's.
 */
package com.belremex.adaptor.nse.structure;

public class MS_BOX_SIGN_ON_REQUEST_OUT {

	public static final short LENGTH          = 52;  	// Length of the structure
	public static final short TRANSACTION_CODE = 23001;
	public static final int BOX_ID		 = 40;
	public static final int RESERVED          = 47;

}
