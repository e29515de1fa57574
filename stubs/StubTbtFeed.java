// Stand-in for NSE's tick-by-tick (TBT) market data feed and its recovery server.
// Multicasts order (N, M, X) and trade (T) messages, one a datagram, little-endian as StreamHeader,
// OrderMessage and TradeMessage lay them out, from a ticks file, numbered per stream; sequence numbers
// named with skip=stream:seq are left out of the multicast to make a gap. Answers recovery requests on
// TCP ('R', streamId, startSeqNo, endSeqNo) by resending that range of the stream.
//
// Ticks file, one message a line ('#' starts a comment):
//   <stream> N|M|X <orderId> <token> B|S <price> <qty>
//   <stream> T <buyOrderId> <sellOrderId> <token> <price> <qty>
package stubs;

import com.belremex.adaptor.nse.md.common.GenericMessage;
import com.belremex.adaptor.nse.md.common.OrderMessage;
import com.belremex.adaptor.nse.md.common.StreamHeader;
import com.belremex.adaptor.nse.md.common.TradeMessage;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StubTbtFeed {

	private static final Logger log = LoggerFactory.getLogger(StubTbtFeed.class);

	private static final int ORDER_MESSAGE_LENGTH = OrderMessage.QUANTITY + 4;
	private static final int TRADE_MESSAGE_LENGTH = TradeMessage.TRADE_QUANTITY + 4;
	// NSE stamps messages in nanoseconds since 1 Jan 1980
	private static final long MILLIS_1980 = 315532800000L;

	private final String lanCardIP;
	private final Map<Short, InetSocketAddress> streams;
	private final Set<String> skips;
	private final Map<Short, List<byte[]>> messagesByStream = new ConcurrentHashMap<>();
	private ServerSocket recoveryServer;

	public StubTbtFeed(String lanCardIP, Map<Short, InetSocketAddress> streams, Set<String> skips) {
		this.lanCardIP = lanCardIP;
		this.streams = streams;
		this.skips = skips;
	}

	public int startRecoveryServer(int port) throws IOException {
		recoveryServer = new ServerSocket(port, 50, InetAddress.getByName(lanCardIP));
		Thread acceptor = new Thread(() -> {
			while (!recoveryServer.isClosed()) {
				try {
					Socket client = recoveryServer.accept();
					new Thread(() -> serve(client), "TBT recovery client").start();
				} catch (IOException e) {
					log.info("Recovery server stopped: " + e.getMessage());
				}
			}
		}, "TBT recovery server");
		acceptor.start();
		log.info("Recovery server on " + lanCardIP + ":" + recoveryServer.getLocalPort());
		return recoveryServer.getLocalPort();
	}

	public void stop() throws IOException {
		recoveryServer.close();
	}

	private void serve(Socket client) {
		try (Socket socket = client) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] request = new byte[11];
			while (true) {
				in.readFully(request);
				ByteBuffer buf = ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN);
				short streamId = buf.getShort(1);
				int start = buf.getInt(3);
				int end = buf.getInt(7);
				List<byte[]> messages = messagesByStream.getOrDefault(streamId, List.of());
				log.info("Recovery request '" + (char) request[0] + "' stream " + streamId + " from " + start + " to " + end);
				for (int seq = Math.max(start, 1); seq <= end && seq <= messages.size(); seq++) {
					out.write(messages.get(seq - 1));
				}
				out.flush();
			}
		} catch (EOFException e) {
			log.info("Recovery client closed the connection");
		} catch (IOException e) {
			log.error("Recovery connection failed", e);
		}
	}

	public void play(List<String> ticks, long pauseMillis) throws IOException, InterruptedException {
		try (MulticastSocket socket = new MulticastSocket()) {
			socket.setInterface(InetAddress.getByName(lanCardIP));
			for (String line : ticks) {
				line = line.replaceAll("#.*", "").trim();
				if (line.isEmpty()) {
					continue;
				}
				String[] f = line.split("\\s+");
				short streamId = Short.parseShort(f[0]);
				List<byte[]> messages = messagesByStream.computeIfAbsent(streamId, k -> new CopyOnWriteArrayList<>());
				int seq = messages.size() + 1;
				byte[] message = encode(f, streamId, seq);
				messages.add(message);
				if (skips.contains(streamId + ":" + seq)) {
					log.info("Leaving out stream " + streamId + " seq " + seq + ": " + line);
					continue;
				}
				socket.send(new DatagramPacket(message, message.length, streams.get(streamId)));
				log.info("Sent stream " + streamId + " seq " + seq + ": " + line);
				Thread.sleep(pauseMillis);
			}
		}
	}

	private static byte[] encode(String[] f, short streamId, int seq) {
		boolean trade = "T".equals(f[1]);
		ByteBuffer buf = ByteBuffer.allocate(trade ? TRADE_MESSAGE_LENGTH : ORDER_MESSAGE_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
		buf.putShort(StreamHeader.MESSAGE_LENGTH, (short) buf.capacity());
		buf.putShort(StreamHeader.STREAM_ID, streamId);
		buf.putInt(StreamHeader.SEQUENCE_NO, seq);
		buf.put(GenericMessage.MESSAGE_TYPE, (byte) f[1].charAt(0));
		buf.putLong(GenericMessage.TIMESTAMP, (System.currentTimeMillis() - MILLIS_1980) * 1_000_000L);
		if (trade) {
			buf.putDouble(TradeMessage.BUY_ORDER_ID, Long.parseLong(f[2]));
			buf.putDouble(TradeMessage.SELL_ORDER_ID, Long.parseLong(f[3]));
			buf.putInt(TradeMessage.TOKEN, Integer.parseInt(f[4]));
			buf.putInt(TradeMessage.TRADE_PRICE, Integer.parseInt(f[5]));
			buf.putInt(TradeMessage.TRADE_QUANTITY, Integer.parseInt(f[6]));
		} else {
			buf.putDouble(OrderMessage.ORDER_ID, Long.parseLong(f[2]));
			buf.putInt(OrderMessage.TOKEN, Integer.parseInt(f[3]));
			buf.put(OrderMessage.ORDER_TYPE, (byte) f[4].charAt(0));
			buf.putInt(OrderMessage.PRICE, Integer.parseInt(f[5]));
			buf.putInt(OrderMessage.QUANTITY, Integer.parseInt(f[6]));
		}
		return buf.array();
	}

	/**
	 * args: ticksFile lanCardIP recoveryPort stream=group:port... [skip=stream:seq...]
	 */
	public static void main(String[] args) throws Exception {
		DOMConfigurator.configure("conf/log4j.xml");
		Map<Short, InetSocketAddress> streams = new HashMap<>();
		Set<String> skips = new HashSet<>();
		for (int i = 3; i < args.length; i++) {
			String[] kv = args[i].split("=");
			if ("skip".equals(kv[0])) {
				skips.add(kv[1]);
			} else {
				String[] hostPort = kv[1].split(":");
				streams.put(Short.parseShort(kv[0]), new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])));
			}
		}
		StubTbtFeed feed = new StubTbtFeed(args[1], streams, skips);
		feed.startRecoveryServer(Integer.parseInt(args[2]));
		feed.play(Files.readAllLines(Paths.get(args[0])), 200);
		log.info("All ticks sent; serving recovery requests until stopped");
	}
}
