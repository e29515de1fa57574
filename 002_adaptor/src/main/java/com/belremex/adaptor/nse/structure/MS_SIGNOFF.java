/*
 * Sign-off is header-only: LENGTH 40 equals MESSAGE_HEADER.LENGTH, so it carries no body.
 */
package com.belremex.adaptor.nse.structure;

public final class MS_SIGNOFF {

	public static final short LENGTH             = 40;
	public static final short TRANSACTION_CODE   = 2320;

}
