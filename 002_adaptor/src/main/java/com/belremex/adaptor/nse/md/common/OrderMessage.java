/*
 * Static readers for order message fields at fixed absolute offsets after the common fields: the
 * order id as an 8-byte double at 17, token at 25, the order type byte at 29, and price and
 * quantity as ints at 30 and 34. The message then ends at byte 38.
 */
package com.belremex.adaptor.nse.md.common;

import java.net.DatagramPacket;
import java.nio.ByteBuffer;

public final class OrderMessage extends GenericMessage {

    public static final int ORDER_ID = 17;
    public static final int TOKEN = 25;
    public static final int ORDER_TYPE = 29;
    public static final int PRICE = 30;
    public static final int QUANTITY = 34;

    /**
     * Writes a sample order in field order so that each value lands at the offset its constant
     * names: 2+2+4 header bytes, 1 type byte, 8 timestamp bytes, then 8, 4, 1, 4 and 4 bytes.
     */
    public static void main(String[] args) {
        ByteBuffer buf = ByteBuffer.allocate(40);
        buf.putShort((short) 122);  // messageLength
        buf.putShort((short) 1122); // streamId
        buf.putInt(11122);          //sequence number
        buf.put((byte) 'N');  // MessageType
        buf.putLong(12);            // timestamp
        buf.putDouble(34);        // orderId
        buf.putInt(56);      // token
        buf.put((byte) 'B');      // orderType
        buf.putInt(78);       // price
        buf.putInt(90);           // quantity
        DatagramPacket datagramPacket = new DatagramPacket(buf.array(), buf.array().length);

    }

    /**
     * The id is read as a double and cast to long, which drops any fraction: 34.0 gives 34.
     */
    public static long getOrderId(ByteBuffer buf) {
        return (long) buf.getDouble(ORDER_ID);
    }

    public static int getToken(ByteBuffer buf) {
        return buf.getInt(TOKEN);
    }

    public static String getOrderType(ByteBuffer buf){
        return new String(new byte[]{buf.get(ORDER_TYPE)});
    }

    public static int getPrice(ByteBuffer buf){
        return buf.getInt(PRICE);
    }

    public static  int getQuantity(ByteBuffer buf){
        return buf.getInt(QUANTITY);
    }

}
