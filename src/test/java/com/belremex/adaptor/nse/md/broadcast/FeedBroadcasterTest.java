/*
 * Starts a FeedBroadcaster on a temporary settings folder and checks what it republishes.
 * StubBroadcastFeed, or a hand-built datagram, sends NSE-style records to a segment's multicast
 * group. The test reads the broadcaster's packets from the group joined in receiver() on the TBT
 * port and decodes them little-endian. Each test enables only the segments it needs and gives them
 * ports that no other test here uses. Some tests also read the files the tick writer leaves under
 * BroadcastFiles.
 */
package com.belremex.adaptor.nse.md.broadcast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StubBroadcastFeed;

/**
 * FeedBroadcaster started on a copy of the shipped settings (feed/conf) with its own loopback ports, fed by
 * the broadcast stand-in; its market picture packets are read from the multicast group on loopback.
 */
class FeedBroadcasterTest {

	/**
	 * JUnit makes a fresh folder for each test; it becomes the broadcaster's SettingsFilePath and
	 * holds conf and BroadcastFiles.
	 */
	@TempDir
	Path settings;

	/**
	 * One F&O market by price record. In the picture, the token lands at 8, bid prices at 28 and
	 * 32 with the best bid quantity at 48, the best ask price at 68 and its quantity at 88. Volume
	 * is a double at 108, last price at 128 and open at 144, each unchanged from the input
	 * integers.
	 */
	@Test
	void foMarketByPriceBecomesMarketPictureAndMinuteFile() throws Exception {
		Properties prop = start("FO_enabled=true", "tickWriterEnabled=true", "FO_port=47311", "TBT_Port=47319");
		try (MulticastSocket receiver = receiver(47319)) {
			new StubBroadcastFeed(prop).send("FO 7208 35001 ltp=2605000 ltq=75 vol=1500 bid=2604900x150,2604800x300 ask=2605100x75 open=2600000");
			ByteBuffer picture = receive(receiver);
			assertEquals(35001, picture.getInt(8));
			assertEquals(2604900, picture.getInt(28));
			assertEquals(150, picture.getInt(48));
			assertEquals(2604800, picture.getInt(32));
			assertEquals(2605100, picture.getInt(68));
			assertEquals(75, picture.getInt(88));
			assertEquals(1500, picture.getDouble(108));
			assertEquals(2605000, picture.getInt(128));
			assertEquals(2600000, picture.getInt(144));
		}
		// The minute file row starts with the token, the last price as a double (2605000.0) and
		// the volume.
		assertTrue(minuteFiles().contains("35001,2605000.0,1500,"), minuteFiles());
	}

	/**
	 * The index record is sent first, yet the first picture read is expected to be the equity's.
	 * The cash token goes out as a short.
	 */
	@Test
	void cashMarketByPriceAndIndexRecords() throws Exception {
		Properties prop = start("CM_enabled=true", "tickWriterEnabled=true", "CM_port=47321", "TBT_Port=47329");
		try (MulticastSocket receiver = receiver(47329)) {
			StubBroadcastFeed feed = new StubBroadcastFeed(prop);
			feed.send("CM 7207 Nifty_50 value=2605050 open=2600000 high=2610000 low=2595000 close=2598000");
			feed.send("CM 7208 2885 ltp=150025 ltq=10 vol=20000 bid=150020x40 ask=150030x60");
			ByteBuffer picture = receive(receiver);
			assertEquals(2885, picture.getInt(8));
			assertEquals(150020, picture.getInt(28));
			assertEquals(40, picture.getInt(48));
			assertEquals(150030, picture.getInt(68));
			assertEquals(60, picture.getInt(88));
			assertEquals(150025, picture.getInt(128));
			assertEquals(20000, picture.getDouble(108));
		}
		// The index value 2605050 appears in the minute file with volume 0, keyed by 16000 rather
		// than by the name sent.
		assertTrue(minuteFiles().contains("16000,2605050.0,0,"), minuteFiles());
	}

	@Test
	void currencyMarketByPriceBecomesMarketPicture() throws Exception {
		Properties prop = start("CUR_enabled=true", "CUR_port=47331", "TBT_Port=47339");
		try (MulticastSocket receiver = receiver(47339)) {
			// Currency prices as large as 882500000 still pass through as the same integers.
			new StubBroadcastFeed(prop).send("CUR 7208 1001 ltp=882500000 ltq=1 vol=300 bid=882475000x20 ask=882525000x15");
			ByteBuffer picture = receive(receiver);
			assertEquals(1001, picture.getInt(8));
			assertEquals(882475000, picture.getInt(28));
			assertEquals(20, picture.getInt(48));
			assertEquals(882525000, picture.getInt(68));
			assertEquals(15, picture.getInt(88));
			assertEquals(882500000, picture.getInt(128));
		}
	}

	@Test
	void disabledFeedAndDisabledRefDataRowsAreNotPublished() throws Exception {
		// FO_port is given but FO stays off, since start switches every feed off and only CUR is
		// enabled again here.
		Properties prop = start("CUR_enabled=true", "FO_port=47341", "CUR_port=47342", "TBT_Port=47349");
		List<Integer> tokens = new ArrayList<Integer>();
		try (MulticastSocket receiver = receiver(47349)) {
			StubBroadcastFeed feed = new StubBroadcastFeed(prop);
			feed.send("FO 7208 35001 ltp=2605000 ltq=75 vol=1500 bid=2604900x150 ask=2605100x75");
			feed.send("CUR 7208 1002 ltp=100000 ltq=1 vol=10 bid=90000x1 ask=110000x1");
			feed.send("CUR 7208 1001 ltp=882500000 ltq=1 vol=300 bid=882475000x20 ask=882525000x15");
			tokens.add(receive(receiver).getInt(8));
			// After the first picture the timeout drops to 300 ms, so the check for a second
			// picture ends quickly.
			receiver.setSoTimeout(300);
			try {
				tokens.add(receive(receiver).getInt(8));
			} catch (SocketTimeoutException e) {
				// nothing more was published
			}
		}
		// Only 1001 is expected: the F&O record's segment is off, and 1002 is expected to be held
		// back as well.
		assertEquals(List.of(1001), tokens);
	}

	@Test
	void eachUncompressedMessageOfAPacketIsRead() throws Exception {
		// Bypasses StubBroadcastFeed.send to put two uncompressed messages into one 516-byte
		// datagram per segment.
		Properties prop = start("FO_enabled=true", "CM_enabled=true", "CUR_enabled=true", "FO_port=47351",
				"CM_port=47352", "CUR_port=47353", "TBT_Port=47359");
		List<Integer> tokensBid99000 = new ArrayList<Integer>();
		try (MulticastSocket receiver = receiver(47359); MulticastSocket feed = new MulticastSocket()) {
			feed.setInterface(InetAddress.getByName("127.0.0.1"));
			for (String segmentToken : new String[] { "FO 35001", "CM 2885", "CUR 1001" }) {
				String[] parts = segmentToken.split(" ");
				boolean cash = parts[0].equals("CM");
				// a ticker and a market by price message, each uncompressed (length 0), in one packet
				ByteBuffer datagram = ByteBuffer.allocate(516);
				// The message count at offset 2 is 2, one more than the stub's send writes.
				datagram.putShort(2, (short) 2);
				// Each message is prefixed by a length of 0, marking it uncompressed; the second
				// message starts right after the first one's bytes.
				datagram.position(4);
				datagram.putShort((short) 0).put(StubBroadcastFeed.message(cash, 7202, parts[1], Map.of("ltp", "100000")));
				datagram.putShort((short) 0).put(StubBroadcastFeed.message(cash, 7208, parts[1],
						Map.of("ltp", "100000", "bid", "99000x1", "ask", "101000x1")));
				feed.send(new DatagramPacket(datagram.array(), 516, InetAddress.getByName(prop.getProperty(parts[0]
						+ "_multiCastIP")), Integer.parseInt(prop.getProperty(parts[0] + "_port"))));
			}
			for (ByteBuffer picture : receiveAll(receiver)) {
				// Only the market by price message carries a best bid of 99000, so this keeps one
				// picture per segment whatever the ticker produces.
				if (picture.getInt(28) == 99000) {
					tokensBid99000.add(picture.getInt(8));
				}
			}
		}
		// Segments arrive on different ports, so their arrival order is not fixed; sorting makes
		// the comparison independent of order.
		Collections.sort(tokensBid99000);
		assertEquals(List.of(1001, 2885, 35001), tokensBid99000, "the market by price after each ticker");
	}

	@Test
	void aBurstOfPacketsIsPublishedWhole() throws Exception {
		Properties prop = start("FO_enabled=true", "FO_port=47361", "TBT_Port=47369");
		try (MulticastSocket receiver = receiver(47369)) {
			StubBroadcastFeed feed = new StubBroadcastFeed(prop);
			// 100 packets are sent back to back with ltp 2600000 to 2600099 and no pause between
			// them.
			for (int i = 0; i < 100; i++) {
				feed.send("FO 7208 35001 ltp=" + (2600000 + i) + " ltq=75 bid=2604900x150 ask=2605100x75");
			}
			assertEquals(100, receiveAll(receiver).size(), "a picture for each packet, none dropped while the last was handled");
		}
	}

	// the shipped settings with every feed off, then the given changes; starts the broadcaster on them
	private Properties start(String... changes) throws IOException {
		// The conf files the broadcaster reads are copied from feed/conf into the temporary
		// folder. Files.copy fails if a target exists, which a fresh folder rules out.
		Files.createDirectories(settings.resolve("conf"));
		for (String name : new String[] { "log4j.xml", "RefData.txt", "RefData_Curr.txt" }) {
			Files.copy(Paths.get("feed/conf", name), settings.resolve("conf").resolve(name));
		}
		Properties prop = new Properties();
		try (InputStream in = Files.newInputStream(Paths.get("feed/conf/config.properties"))) {
			prop.load(in);
		}
		// Every feed and the tick writer start off, so each test enables only what it names.
		prop.setProperty("FO_enabled", "false");
		prop.setProperty("CM_enabled", "false");
		prop.setProperty("CUR_enabled", "false");
		prop.setProperty("tickWriterEnabled", "false");
		for (String change : changes) {
			// Each change is split at every '=' and only the second part is kept, so a value
			// cannot contain '='.
			String[] nameValue = change.split("=");
			prop.setProperty(nameValue[0], nameValue[1]);
		}
		try (OutputStream out = Files.newOutputStream(settings.resolve("conf/config.properties"))) {
			prop.store(out, null);
		}
		// The settings file is written and SettingsFilePath set before init runs. The property
		// stays set after the test; the next start points it at its own folder.
		System.setProperty("SettingsFilePath", settings.toString());
		new FeedBroadcaster().init();
		return prop;
	}

	private static MulticastSocket receiver(int port) throws IOException {
		// Bound to the broadcaster's TBT port and joined on loopback. The 3 s timeout turns a
		// missing picture into a SocketTimeoutException instead of a hang.
		MulticastSocket receiver = new MulticastSocket(port);
		receiver.setInterface(InetAddress.getByName("127.0.0.1"));
		receiver.joinGroup(InetAddress.getByName("233.8.8.8"));
		receiver.setSoTimeout(3000);
		return receiver;
	}

	private static ByteBuffer receive(MulticastSocket receiver) throws IOException {
		DatagramPacket packet = new DatagramPacket(new byte[512], 512);
		receiver.receive(packet);
		// Input datagrams are big-endian, ByteBuffer's default in the stub, but published pictures
		// are read little-endian. Only the received length is wrapped, and a picture longer than
		// 512 bytes would be cut to 512.
		return ByteBuffer.wrap(packet.getData(), 0, packet.getLength()).order(ByteOrder.LITTLE_ENDIAN);
	}

	// every picture published until none comes for a second
	private static List<ByteBuffer> receiveAll(MulticastSocket receiver) throws IOException {
		List<ByteBuffer> pictures = new ArrayList<ByteBuffer>();
		// The 1 s timeout stays on the socket after return; the loop ends only through that
		// timeout.
		receiver.setSoTimeout(1000);
		try {
			while (true) {
				pictures.add(receive(receiver));
			}
		} catch (SocketTimeoutException e) {
			return pictures;
		}
	}

	private String minuteFiles() throws IOException {
		// Files.walk throws if BroadcastFiles was never created. File contents are joined in walk
		// order with no separator.
		try (Stream<Path> files = Files.walk(settings.resolve("BroadcastFiles"))) {
			return files.filter(Files::isRegularFile).map(file -> {
				try {
					return new String(Files.readAllBytes(file));
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}).collect(Collectors.joining());
		}
	}
}
