/*
 * Static readers for trade message fields at fixed absolute offsets after the common fields: buy
 * and sell order ids as 8-byte doubles at 17 and 25, then token, price and quantity as 4-byte ints
 * at 33, 37 and 41, so the message ends at byte 45. main writes a sample trade and prints each
 * field back, which checks that the offsets match the write order.
 */
package com.belremex.adaptor.nse.md.common;

import java.net.DatagramPacket;
import java.nio.ByteBuffer;

public final class TradeMessage extends GenericMessage {

    public static final int BUY_ORDER_ID = 17;
    public static final int SELL_ORDER_ID = 25;
    public static final int TOKEN = 33;
    public static final int TRADE_PRICE = 37;
    public static final int TRADE_QUANTITY = 41;

    public static void main(String[] args) {
        // Fifty bytes leaves room for the 45 bytes written below; the trailing 5 stay zero.
        ByteBuffer buf1 = ByteBuffer.allocate(50);
        buf1.putShort((short) 122);  // messageLength
        buf1.putShort((short) 1122); // streamId
        buf1.putInt(11122);          //sequence number
        buf1.put((byte) 'N');  // MessageType
        buf1.putLong(12);            // timestamp
        buf1.putDouble(34);        // buyOrderId
        buf1.putDouble(56);      // sellOrderId
        buf1.putInt(78);       // token
        buf1.putInt(90);           // tradePrice
        buf1.putInt(11);           // tradeQuantity
        DatagramPacket datagramPacket1 = new DatagramPacket(buf1.array(), buf1.array().length);
        // Wrapping shares the packet's byte array, and the buffer's default big-endian order
        // matches the order the puts used, so the absolute reads below return the values written.
        ByteBuffer buf = ByteBuffer.wrap(datagramPacket1.getData());
        System.out.println(buf.getShort(StreamHeader.MESSAGE_LENGTH));
        System.out.println(buf.getShort(StreamHeader.STREAM_ID));
        System.out.println(buf.getInt(StreamHeader.SEQUENCE_NO));
        System.out.println(new String(new byte[]{buf.get(GenericMessage.MESSAGE_TYPE)}));
        System.out.println(buf.getLong(GenericMessage.TIMESTAMP));
        System.out.println(buf.getDouble(BUY_ORDER_ID));
        System.out.println(buf.getDouble(SELL_ORDER_ID));
        System.out.println(buf.getInt(TOKEN));
        System.out.println(buf.getInt(TRADE_PRICE));
        System.out.println(buf.getInt(TRADE_QUANTITY));
    }


    /**
     * The double is truncated toward zero when cast: 56.0 gives 56.
     */
    public static long getBuyOrderId(ByteBuffer buf) {
        return (long) buf.getDouble(BUY_ORDER_ID);
    }


    public static long getSellOrderId(ByteBuffer buf) {
        return (long) buf.getDouble(SELL_ORDER_ID);
    }

    public static int getToken(ByteBuffer buf) {
        return buf.getInt(TOKEN);
    }

    public static int getTradePrice(ByteBuffer buf) {
        return buf.getInt(TRADE_PRICE);
    }

    public static int getTradeQuantity(ByteBuffer buf) {
        return buf.getInt(TRADE_QUANTITY);
    }

}
