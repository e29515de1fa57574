/*
 * Byte offsets for a 516-byte broadcast packet, plus a helper that reads its first byte as a
 * one-character string.
 */
package com.belremex.adaptor.nse.structure;

import java.nio.ByteBuffer;

public class BCAST_PACK_DATA {

	public static final int LENGTH                   = 516;
	public static final int C_NET_ID                 =   0;
	public static final int I_NO_PACKETS             =   2;
	public static final int C_PACK_DATA				 =	 4;
	

	/**
	 * Uses an absolute get, so the buffer position stays put; the char-to-byte round trip restores
	 * the original byte, which the default charset then decodes. An empty buffer throws
	 * IndexOutOfBoundsException.
	 */
	public static String getBroadCastType(ByteBuffer bBuffer){
	    char c = (char)bBuffer.get(C_NET_ID);
	    byte b[] = {(byte)c};
	    return new String(b);
	}
}
