/*
 * Heartbeat size and code; LENGTH equals MESSAGE_HEADER.LENGTH, so the message is a bare 40-byte
 * header.
 */
package com.belremex.adaptor.nse.structure;

public final class HEARTBEAT {

	public static final int LENGTH             = 40;
	public static final int TRANSACTION_CODE   = 23506;

}
