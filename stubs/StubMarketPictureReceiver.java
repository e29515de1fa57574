// Stand-in for the readers of the market picture packets TBTSubscriptionManager multicasts (the
// strategy servers downstream of MTBTAdapter): joins the group on loopback and prints each packet's
// values, read at MarketPicturePktStreamFieldsPosition's offsets (156 bytes: 5 levels, 236: 10 levels)
// or, for the 28-byte mini packet (maxDepth 1), token, best bid, best ask, last price and quantity.
package stubs;

import static com.belremex.adaptor.MarketPicturePktStreamFieldsPosition.*;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class StubMarketPictureReceiver {

	private static final int MINI_PACKET_LENGTH = 28;

	/**
	 * args: group port lanCardIP
	 */
	public static void main(String[] args) throws Exception {
		try (MulticastSocket socket = new MulticastSocket(Integer.parseInt(args[1]))) {
			socket.setInterface(InetAddress.getByName(args[2]));
			socket.joinGroup(InetAddress.getByName(args[0]));
			System.out.println("Listening on " + args[0] + ":" + args[1]);
			byte[] data = new byte[SQ10_INDEX + 4];
			while (true) {
				DatagramPacket packet = new DatagramPacket(data, data.length);
				socket.receive(packet);
				System.out.println(describe(ByteBuffer.wrap(data, 0, packet.getLength()).order(ByteOrder.LITTLE_ENDIAN), packet.getLength()));
			}
		}
	}

	private static String describe(ByteBuffer b, int length) {
		if (length == MINI_PACKET_LENGTH) {
			return "token " + b.getInt(0) + " bid " + b.getInt(8) + "@" + b.getInt(4) + " ask " + b.getInt(16) + "@" + b.getInt(12)
					+ " last " + b.getInt(24) + "@" + b.getInt(20);
		}
		int depth = length > LP_INDEX + 4 ? 10 : 5;
		StringBuilder bids = new StringBuilder();
		StringBuilder asks = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			int offset = i < 5 ? 4 * i : BR6_INDEX - BR1_INDEX + 4 * (i - 5);
			bids.append(' ').append(b.getInt(BQ1_INDEX + offset)).append('@').append(b.getInt(BR1_INDEX + offset));
			asks.append(' ').append(b.getInt(SQ1_INDEX + offset)).append('@').append(b.getInt(SR1_INDEX + offset));
		}
		return "token " + b.getInt(TOKEN_INDEX) + " bids" + bids + " | asks" + asks + " | last " + b.getInt(LTQ_INDEX) + "@"
				+ b.getInt(LTP_INDEX) + " volume " + (long) b.getDouble(VTT_INDEX) + " open " + b.getInt(OP_INDEX) + " high "
				+ b.getInt(HP_INDEX) + " low " + b.getInt(LP_INDEX);
	}
}
