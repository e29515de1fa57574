/*
 * Byte offsets within the 8-byte stream header that starts each message: a 2-byte length, a 2-byte
 * stream id, then a 4-byte sequence number.
 */
package com.belremex.adaptor.nse.md.common;

public final class StreamHeader {

    // msgLength(2)+streamId(2)+seqNo(4)=(8)
    public static final int STREAM_HEADER_LENGTH = 8;
    public static final int MESSAGE_LENGTH = 0;
    public static final int STREAM_ID = 2;
    public static final int SEQUENCE_NO = 4;

}
