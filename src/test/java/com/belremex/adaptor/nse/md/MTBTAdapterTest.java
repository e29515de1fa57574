/*
 * Starts MTBTAdapter instances from the Spring file conf/tbt.xml, each retargeted before init() to
 * a loopback feed port, an output port, a depth and a ref-data file. It then plays ticks.txt
 * through StubTbtFeed and reads the multicast market pictures back. lastPictures keeps the final
 * packet of each token, and levels renders qty@price pairs so a whole side of a book compares as
 * one string. The feed field is shared within a test: startFeed must run before start, because
 * start reads recoveryPort, and stopFeed stops the feed after each test.
 */
package com.belremex.adaptor.nse.md;

import static com.belremex.adaptor.MarketPicturePktStreamFieldsPosition.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import com.belremex.common.marketdata.IMarketDataListener;
import com.belremex.common.marketdata.Quote;
import com.belremex.common.marketdata.Trade;

import stubs.StubTbtFeed;

/**
 * MTBTAdapter wired by conf/tbt.xml (first stream only, test ports), fed by the TBT stand-in on loopback,
 * its market pictures read off the outgoing multicast group.
 */
class MTBTAdapterTest {

	/**
	 * Loopback multicast groups: the stub feed publishes ticks on FEED_GROUP, and the adapters
	 * publish pictures on OUT_GROUP, which receiver() joins.
	 */
	private static final String FEED_GROUP = "239.255.47.1";
	private static final String OUT_GROUP = "239.255.47.100";
	private static final String SUBSCRIBED = "conf/tbt-refdata.xml";
	/**
	 * A mini picture is seven ints, the token at offset 0 and six values at offsets 4 to 24, so 7
	 * × 4 = 28 bytes; lastPictures tells it apart from a depth picture by this length alone.
	 */
	private static final int MINI_LENGTH = 28;
	/**
	 * The last field of a ten-level picture is the int at SQ10_INDEX, so the packet ends four
	 * bytes later; this length also sizes the receive buffer in lastPictures.
	 */
	private static final int TEN_LEVEL_LENGTH = SQ10_INDEX + 4;

	private StubTbtFeed feed;
	/**
	 * Port returned by the stub's recovery server; start() points each adapter's recovery
	 * connector at it.
	 */
	private int recoveryPort;

	@AfterEach
	void stopFeed() throws IOException {
		feed.stop();
	}

	@Test
	void ordersAndTradesBuildTheBookSentAsTenLevelAndMiniPictures() throws Exception {
		// The receivers join the output group before the adapters start publishing; one adapter at
		// depth 10 and one at depth 1 read the same feed port.
		startFeed(47791, Set.of());
		MulticastSocket tenLevels = receiver(47801);
		MulticastSocket mini = receiver(47802);
		start(47791, 47801, 10, SUBSCRIBED);
		start(47791, 47802, 1, SUBSCRIBED);
		play();

		// The trailing 0@0 entries show that a ten-level packet fills the levels the book lacks
		// with zeros: seven bid levels and six ask levels here.
		ByteBuffer p = lastPictures(tenLevels).get(35001);
		assertEquals(TEN_LEVEL_LENGTH, p.limit());
		assertEquals("[50@1998000, 300@1997500, 225@1996500, 75@1996000, 300@1995500, 75@1995000, 150@1994500, 0@0, 0@0, 0@0]",
				levels(p, BR1_INDEX, BQ1_INDEX, BR6_INDEX, BQ6_INDEX));
		assertEquals("[75@1999000, 75@1999500, 225@2000000, 75@2000500, 150@2001000, 75@2001500, 0@0, 0@0, 0@0, 0@0]",
				levels(p, SR1_INDEX, SQ1_INDEX, SR6_INDEX, SQ6_INDEX));
		assertEquals(1998000, p.getInt(LTP_INDEX));
		assertEquals(25, p.getInt(LTQ_INDEX));
		assertEquals(100.0, p.getDouble(VTT_INDEX));
		assertEquals(1999000, p.getInt(OP_INDEX));
		assertEquals(1999000, p.getInt(HP_INDEX));
		assertEquals(1998000, p.getInt(LP_INDEX));

		// Depth 1 gives the mini layout; its six ints repeat the ten-level picture's best bid
		// 1998000 with 50, best ask 1999000 with 75, and last trade 1998000 with 25.
		ByteBuffer m = lastPictures(mini).get(35001);
		assertEquals(MINI_LENGTH, m.limit());
		assertEquals("[1998000, 50, 1999000, 75, 1998000, 25]",
				List.of(m.getInt(4), m.getInt(8), m.getInt(12), m.getInt(16), m.getInt(20), m.getInt(24)).toString());
	}

	@Test
	void aGapIsFilledFromTheRecoveryServerAndTheBookEndsAsIfNothingWasLost() throws Exception {
		// seq 4 is the only order at 1996500
		startFeed(47792, Set.of("1:4"));
		// With "1:4" skipped by the stub, the 225@1996500 bid level below has to come through the
		// recovery server; maxDepth 5 makes levels() read five per side.
		MulticastSocket receiver = receiver(47803);
		start(47792, 47803, 5, SUBSCRIBED);
		play();

		ByteBuffer p = lastPictures(receiver).get(35001);
		assertEquals("[50@1998000, 300@1997500, 225@1996500, 75@1996000, 300@1995500]",
				levels(p, BR1_INDEX, BQ1_INDEX, BR6_INDEX, BQ6_INDEX));
		assertEquals("[75@1999000, 75@1999500, 225@2000000, 75@2000500, 150@2001000]",
				levels(p, SR1_INDEX, SQ1_INDEX, SR6_INDEX, SQ6_INDEX));
	}

	@Test
	void tokensNotSubscribedAreNotPublishedAndStarSubscribesAll() throws Exception {
		startFeed(47793, Set.of());
		MulticastSocket subscribedOnly = receiver(47804);
		MulticastSocket all = receiver(47805);
		// Both adapters read the same feed port but load different ref-data files: SUBSCRIBED
		// yields only 35001, and the all file yields 35001 and 35003.
		MTBTAdapter adapter = start(47793, 47804, 5, SUBSCRIBED);
		start(47793, 47805, 5, "conf/tbt-refdata-all.xml");
		play();

		assertEquals(Set.of(35001), lastPictures(subscribedOnly).keySet());
		assertEquals(Set.of(35001, 35003), lastPictures(all).keySet());

		// A "*" subscription through the API then marks 35003 as subscribed, although this
		// adapter's ref data left it out; the listener itself does nothing.
		adapter.subscribeMarketData("*", new IMarketDataListener() {
			public void onState(boolean status) {
			}

			public void onQuote(Quote quote) {
			}

			public void onTrade(Trade trade) {
			}
		});
		assertTrue(adapter.getSubscriptionManager().isTokenSubscribed(35003));
	}

	private void startFeed(int feedPort, Set<String> skips) throws IOException {
		feed = new StubTbtFeed("127.0.0.1", Map.of((short) 1, new InetSocketAddress(FEED_GROUP, feedPort)), skips);
		recoveryPort = feed.startRecoveryServer(0);
	}

	private void play() throws Exception {
		// Every test plays the same ticks.txt, so each expected book above follows from that one
		// file.
		feed.play(Files.readAllLines(Paths.get("src/test/resources/tbt/ticks.txt")), 10);
	}

	private MTBTAdapter start(int feedPort, int outPort, int maxDepth, String refDataFile) throws Exception {
		// A fresh Spring context per call gives each adapter its own beans; every setter below
		// runs before init(), so init() starts with these values.
		MTBTAdapter adapter = (MTBTAdapter) new FileSystemXmlApplicationContext("conf/tbt.xml").getBean("MTBTAdapter");
		adapter.getRefDataManager().setRefDataFile(refDataFile);
		TBTSubscriptionManager subscriptionManager = adapter.getSubscriptionManager();
		subscriptionManager.setMultiCastIP(OUT_GROUP);
		subscriptionManager.setTbtPort(outPort);
		subscriptionManager.setMaxDepth(maxDepth);
		// one stream: init waits 2 s for each
		TBTRingBufferPublisher publisher = adapter.getRingBufferPublishers().get(0);
		adapter.setRingBufferPublishers(List.of(publisher));
		// blocking waits: adapters of earlier tests stay up (uninit does not end the receive loop) and would spin
		publisher.setLatencyStrategy(2);
		publisher.getTbtConnector().setMultiCastIP(FEED_GROUP);
		publisher.getTbtConnector().setTbtPort(feedPort);
		publisher.getRecoveryTBTConnector().setRecoveryPort(recoveryPort);
		adapter.init();
		return adapter;
	}

	private static MulticastSocket receiver(int port) throws IOException {
		// Bound to the test's output port and joined on the loopback interface; the 500 ms timeout
		// is what ends the read loop in lastPictures.
		MulticastSocket socket = new MulticastSocket(port);
		socket.setInterface(InetAddress.getByName("127.0.0.1"));
		socket.joinGroup(InetAddress.getByName(OUT_GROUP));
		socket.setSoTimeout(500);
		return socket;
	}

	/** The last picture of each token, read until the group is quiet for half a second. */
	private static Map<Integer, ByteBuffer> lastPictures(MulticastSocket socket) throws IOException {
		Map<Integer, ByteBuffer> pictures = new HashMap<>();
		try {
			while (true) {
				// The buffer holds at most one ten-level picture; a later packet for the same
				// token replaces the earlier one in the map, so only the last survives.
				DatagramPacket packet = new DatagramPacket(new byte[TEN_LEVEL_LENGTH], TEN_LEVEL_LENGTH);
				socket.receive(packet);
				// Read little-endian, with the limit equal to the received length, which is how
				// mini pictures (28 bytes) are told apart from depth pictures.
				ByteBuffer picture = ByteBuffer.wrap(packet.getData(), 0, packet.getLength()).slice().order(ByteOrder.LITTLE_ENDIAN);
				// Mini pictures carry the token at offset 0, depth pictures at TOKEN_INDEX.
				pictures.put(picture.getInt(picture.limit() == MINI_LENGTH ? 0 : TOKEN_INDEX), picture);
			}
		} catch (SocketTimeoutException e) {
			return pictures;
		}
	}

	/** qty@price of each level, 5 or 10 as the packet holds. */
	private static String levels(ByteBuffer p, int price1, int qty1, int price6, int qty6) {
		List<String> levels = new ArrayList<>();
		// Ten levels for a ten-level packet, otherwise five; levels 1 to 5 read from the level-1
		// offsets and levels 6 to 10 from the level-6 offsets, four bytes apart, e.g. i = 7 reads
		// qty6 + 8 and price6 + 8.
		for (int i = 0; i < (p.limit() == TEN_LEVEL_LENGTH ? 10 : 5); i++) {
			int offset = 4 * (i % 5);
			levels.add(p.getInt((i < 5 ? qty1 : qty6) + offset) + "@" + p.getInt((i < 5 ? price1 : price6) + offset));
		}
		return levels.toString();
	}
}
