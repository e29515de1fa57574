package com.belremex.adaptor.nse.oms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

import com.belremex.adaptor.nse.structure.MS_OE_REQUEST;

/** A client of the OMS: the 8/12-byte handshake, raw NSE messages out, the exchange's frames back. */
final class OmsClient implements AutoCloseable {

	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	private final short containerId;
	private final boolean trim;
	private final int codeAt;
	private int nextOrder = 1;

	/** trim: 2-byte length before each message; dc: transaction code at 0 of the header instead of 10. */
	OmsClient(int port, short containerId, boolean dc, boolean trim) throws IOException {
		this.socket = new Socket(InetAddress.getLoopbackAddress(), port);
		this.containerId = containerId;
		this.trim = trim;
		this.codeAt = dc ? 0 : 10;
		socket.setSoTimeout(5000);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
		// The greeting is 8 bytes: this length, then the server id, which the 12-byte ack must
		// echo at offset 6.
		assertEquals(8, in.readInt(), "greeting length");
		int serverId = in.readInt();
		ByteBuffer ack = ByteBuffer.allocate(12);
		ack.putShort(0, (short) 12);
		// Bytes 10 and 11 of the ack are left zero.
		ack.putShort(2, (short) 1);
		ack.putShort(4, containerId);
		ack.putInt(6, serverId);
		out.write(ack.array());
	}

	/** Our order ids lead with the container id: that is how the OMS finds the client of a reply. */
	int newOrderId() {
		// Container 11's first id is 110000001; it fits an int only while containerId is at most
		// 214 and fewer than 10000000 orders are made.
		return containerId * 10000000 + nextOrder++;
	}

	/** Order entry (2000), modify (2040) or cancel (2070) in the standard 240-byte layout. */
	byte[] order(int code, int orderId, int token, boolean buy, int volume, int price, long orderNumber) {
		ByteBuffer buf = ByteBuffer.allocate(MS_OE_REQUEST.LENGTH);
		buf.putShort(codeAt, (short) code);
		// The header's length field at 38 always carries the full 240, even for modify and cancel.
		buf.putShort(38, MS_OE_REQUEST.LENGTH);
		buf.putInt(MS_OE_REQUEST.TOKEN_NO, token);
		// A new entry passes 0; the exchange's order number travels as a double.
		buf.putDouble(MS_OE_REQUEST.ORDER_NUMBER, orderNumber);
		buf.putShort(MS_OE_REQUEST.BUY_SELL_INDICATOR, (short) (buy ? 1 : 2));
		buf.putInt(MS_OE_REQUEST.TOTAL_VOLUME_REMAINING, volume);
		buf.putInt(MS_OE_REQUEST.VOLUME, volume);
		buf.putInt(MS_OE_REQUEST.PRICE, price);
		// The OMS and exchange echo FILLER_1 in replies, and the tests match replies to orders by
		// it.
		buf.putInt(MS_OE_REQUEST.FILLER_1, orderId);
		return buf.array();
	}

	/** Trimmed order entry 20000 (158 bytes, as NSENonFIXOrderSenderTrim2 writes it). */
	static byte[] trimmedEntry(int orderId, int token, boolean buy, int volume, int price) {
		ByteBuffer buf = ByteBuffer.allocate(158);
		buf.putShort(0, (short) 20000);
		buf.putInt(8, token);
		buf.putShort(50, (short) (buy ? 1 : 2));
		buf.putInt(56, volume);
		buf.putInt(60, price);
		buf.putInt(98, orderId);
		return buf.array();
	}

	/** Trimmed modify 20040 or cancel 20070 (186 bytes, as NSENonFIXOrderSenderTrim2 writes them). */
	static byte[] trimmedModify(int code, int orderId, int token, boolean buy, int volume, int price, long orderNumber) {
		ByteBuffer buf = ByteBuffer.allocate(186);
		buf.putShort(0, (short) code);
		buf.putInt(8, token);
		buf.putDouble(38, orderNumber);
		buf.putShort(58, (short) (buy ? 1 : 2));
		buf.putInt(72, volume);
		buf.putInt(80, price);
		buf.putInt(126, orderId);
		return buf.array();
	}

	void send(byte[] message) throws IOException {
		if (trim) {
			// The prefix counts only the message, not its own 2 bytes.
			out.write(ByteBuffer.allocate(2).putShort((short) message.length).array());
		}
		out.write(message);
	}

	/** The next frame the OMS forwards (TAP header and message); checks its transaction code. */
	ByteBuffer receive(int code) throws IOException {
		byte[] tap = new byte[22];
		in.readFully(tap);
		// The TAP header's first short is the whole frame's length, header included, read
		// unsigned; a value below 22 gives a negative array size.
		byte[] message = new byte[(ByteBuffer.wrap(tap).getShort(0) & 0xFFFF) - 22];
		in.readFully(message);
		ByteBuffer buf = ByteBuffer.wrap(message);
		// The code is read at the client's own offset, so a dc client must get dc-layout replies.
		assertEquals(code, buf.getShort(codeAt) & 0xFFFF, "transaction code");
		return buf;
	}

	/** True when nothing more comes within a short while and the stream is still open. */
	boolean quiet() throws IOException {
		socket.setSoTimeout(300);
		try {
			// A byte, or -1 at end of stream, both mean not quiet; a byte read here is lost to the
			// next receive.
			in.read();
			return false;
		} catch (SocketTimeoutException e) {
			return true;
		} finally {
			// Restores the 5-second timeout that receive relies on.
			socket.setSoTimeout(5000);
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
