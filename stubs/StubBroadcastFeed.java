// Stand-in for NSE's normal market data broadcast (F&O, cash and currency segments): UDP multicast of
// 516-byte big-endian datagrams, each a packet of LZO1Z-compressed messages, carrying market by price (7208),
// ticker (7202) and index (7207) records built from the values it is given, sent to the groups in config.properties.
package stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StubBroadcastFeed {

	private static final Logger log = LoggerFactory.getLogger(StubBroadcastFeed.class);

	// NSE times are seconds since 1 Jan 1980
	private static final long SECONDS_1970_TO_1980 = 315532800L;

	private final Properties prop;
	private final MulticastSocket socket;

	public StubBroadcastFeed(Properties prop) throws IOException {
		this.prop = prop;
		this.socket = new MulticastSocket();
	}

	/**
	 * Sends one record, given as "SEGMENT CODE KEY name=value ...", e.g.
	 * "FO 7208 35001 ltp=2605000 ltq=75 vol=1500 bid=2604900x150 ask=2605100x75" or "CM 7207 Nifty_50 value=2605050".
	 * SEGMENT is FO, CM or CUR (the prefix of its settings); KEY is the token, or the index name with '_' for spaces.
	 */
	public void send(String line) throws IOException {
		String[] parts = line.trim().split("\\s+");
		String segment = parts[0];
		int code = Integer.parseInt(parts[1]);
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 3; i < parts.length; i++) {
			String[] nameValue = parts[i].split("=", 2);
			values.put(nameValue[0], nameValue[1]);
		}
		byte[] message = message(segment.equals("CM"), code, parts[2], values);
		byte[] compressed = lzo1zLiterals(message);

		ByteBuffer datagram = ByteBuffer.allocate(516);
		datagram.putShort(2, (short) 1);
		datagram.putShort(4, (short) compressed.length);
		datagram.position(6);
		datagram.put(compressed);

		socket.setInterface(InetAddress.getByName(prop.getProperty(segment + "_lanCardIP")));
		InetAddress group = InetAddress.getByName(prop.getProperty(segment + "_multiCastIP"));
		int port = Integer.parseInt(prop.getProperty(segment + "_port"));
		socket.send(new DatagramPacket(datagram.array(), 516, group, port));
		log.info("Sent to " + group.getHostAddress() + ":" + port + " " + line.trim());
	}

	// 8 bytes NSE leaves before the header, the 40-byte broadcast header, the record count, then one record
	public static byte[] message(boolean cash, int code, String key, Map<String, String> v) {
		int recordLength = code == 7207 ? 72 : code == 7202 ? (cash ? 16 : 26) : (cash ? 212 : 214);
		ByteBuffer b = ByteBuffer.allocate(8 + 42 + recordLength);
		int nseTime = (int) (System.currentTimeMillis() / 1000 - SECONDS_1970_TO_1980);
		b.putInt(8 + 4, nseTime);
		b.putShort(8 + 10, (short) code);
		b.putShort(8 + 38, (short) (42 + recordLength));
		b.putShort(8 + 40, (short) 1);
		int r = 8 + 42;
		if (code == 7207) {
			byte[] name = key.replace('_', ' ').getBytes(StandardCharsets.US_ASCII);
			b.position(r);
			b.put(name, 0, Math.min(name.length, 21));
			b.putInt(r + 22, get(v, "value"));
			b.putInt(r + 26, get(v, "high"));
			b.putInt(r + 30, get(v, "low"));
			b.putInt(r + 34, get(v, "open"));
			b.putInt(r + 38, get(v, "close"));
			return b.array();
		}
		// the cash records carry a short token, so their fields sit 2 bytes earlier
		int s = cash ? -2 : 0;
		if (cash) {
			b.putShort(r, Short.parseShort(key));
		} else {
			b.putInt(r, Integer.parseInt(key));
		}
		if (code == 7202) {
			b.putShort(r + 4 + s, (short) 1);
			b.putInt(r + 6 + s, get(v, "ltp"));
			b.putInt(r + 10 + s, get(v, "ltq"));
			if (!cash) {
				b.putInt(r + 14, get(v, "oi"));
			}
			return b.array();
		}
		b.putInt(r + 8 + s, get(v, "vol"));
		b.putInt(r + 12 + s, get(v, "ltp"));
		b.putInt(r + 22 + s, get(v, "ltq"));
		b.putInt(r + 26 + s, nseTime);
		b.putInt(r + 30 + s, get(v, "atp"));
		putDepth(b, r + 56 + s, v.get("bid"));
		putDepth(b, r + 56 + s + 60, v.get("ask"));
		b.putInt(r + 198 + s, get(v, "close"));
		b.putInt(r + 202 + s, get(v, "open"));
		b.putInt(r + 206 + s, get(v, "high"));
		b.putInt(r + 210 + s, get(v, "low"));
		return b.array();
	}

	// levels "PRICExQTY,PRICExQTY,...", best first, 12 bytes each: quantity, price, number of orders
	private static void putDepth(ByteBuffer b, int offset, String levels) {
		if (levels == null) {
			return;
		}
		String[] level = levels.split(",");
		for (int i = 0; i < level.length && i < 5; i++) {
			String[] priceQty = level[i].split("x");
			b.putInt(offset + 12 * i, Integer.parseInt(priceQty[1]));
			b.putInt(offset + 12 * i + 4, Integer.parseInt(priceQty[0]));
			b.putShort(offset + 12 * i + 8, (short) 1);
		}
	}

	private static int get(Map<String, String> v, String name) {
		return Integer.parseInt(v.getOrDefault(name, "0"));
	}

	// an LZO1Z block holding the message as one literal run, then the end-of-stream marker
	static byte[] lzo1zLiterals(byte[] message) {
		int t = message.length;
		ByteBuffer b = ByteBuffer.allocate(t + t / 255 + 8);
		if (t <= 238) {
			b.put((byte) (17 + t));
		} else {
			b.put((byte) 0);
			int rest = t - 18;
			for (; rest > 255; rest -= 255) {
				b.put((byte) 0);
			}
			b.put((byte) rest);
		}
		b.put(message);
		b.put((byte) 0x11).put((byte) 0).put((byte) 0);
		byte[] block = new byte[b.position()];
		b.flip();
		b.get(block);
		return block;
	}

	// args: settings folder (the feed's SettingsFilePath), file of records, one per line ('#' starts a comment)
	public static void main(String[] args) throws Exception {
		DOMConfigurator.configure(args[0] + "/conf/log4j.xml");
		Properties prop = new Properties();
		try (InputStream in = new FileInputStream(args[0] + "/conf/config.properties")) {
			prop.load(in);
		}
		StubBroadcastFeed feed = new StubBroadcastFeed(prop);
		for (String line : Files.readAllLines(Paths.get(args[1]))) {
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
				feed.send(line);
				Thread.sleep(20);
			}
		}
		feed.socket.close();
	}
}
