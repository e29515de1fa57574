/*
 * Static readers for the fields shared by every message, taken at fixed absolute byte offsets in a
 * ByteBuffer: the message type byte at 8, just after the 8-byte stream header, and an 8-byte
 * timestamp at 9.
 */
package com.belremex.adaptor.nse.md.common;

import java.nio.ByteBuffer;

public class GenericMessage {

    public static final int MESSAGE_TYPE = 8;
    public static final int TIMESTAMP = 9;

    public static String getMessageType(ByteBuffer buf) {
        return new String(new byte[]{buf.get(MESSAGE_TYPE)});
    }

    public static long getTimeStamp(ByteBuffer buf) {
        return buf.getLong(TIMESTAMP);
    }

    public static short getMessageLength(ByteBuffer buf) {
        return buf.getShort(StreamHeader.MESSAGE_LENGTH);
    }

}
