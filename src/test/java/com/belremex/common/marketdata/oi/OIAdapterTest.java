/*
 * Builds the adapter while lanCardIP is set, then sends one packet of two records through OIServer
 * on loopback and polls the adapter's last received packet.
 */
package com.belremex.common.marketdata.oi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

import stubs.OIServer;

/**
 * OIAdapter, its lanCardIP set to this machine (-DlanCardIP=127.0.0.1), joins its multicast group and
 * reads the OI packets sent to it.
 */
class OIAdapterTest {

	@Test
	@SuppressWarnings("deprecation")
	void joinsGroupOnLanCardAndReadsOIPackets() throws Exception {
		System.setProperty("lanCardIP", "127.0.0.1");
		OIAdapter adapter = new OIAdapter();
		// Cleared straight after construction so the property does not reach other tests.
		System.clearProperty("lanCardIP");
		adapter.connect();
		adapter.consume();
		try (MulticastSocket sender = new MulticastSocket()) {
			sender.setInterface(InetAddress.getLoopbackAddress());
			OIServer.send(sender, "233.1.2.5", 36378, "35001,14820350 35002,6120450");
			// 22 bytes is the 6-byte header plus two records of 8; the loop polls up to 50 times
			// at 100 ms.
			for (int i = 0; i < 50 && adapter.broadcastPacket.getLength() != 22; i++) {
				Thread.sleep(100);
			}
		}
		assertEquals(22, adapter.broadcastPacket.getLength());
		ByteBuffer packet = ByteBuffer.wrap(adapter.broadcastPacket.getData()).order(ByteOrder.LITTLE_ENDIAN);
		// Offset 4 follows the transCode and the records' size.
		assertEquals(2, packet.getShort(4), "noOfRecords");
		// Offset 18 is 6 + 8 + 4, the oi of the second record.
		assertEquals(6120450, packet.getInt(18));
	}
}
