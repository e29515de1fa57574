/*
 * Body of a 48-byte request: 2-byte BOX_ID, 5-byte BROKER_ID, then one filler byte ending at 48.
 */
package com.belremex.adaptor.nse.structure;

public class MS_GR_REQUEST {

	public static final short LENGTH 			   	  = 48;     // Total Length
	public static final short TRANSACTION_CODE     	  = 2400;
	public static final int BOX_ID                = 40;
	public static final int BROKER_ID                 = 42;
	public static final int FILLER  			   = 47;

}
