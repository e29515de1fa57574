/*
 * Runs the OMS against the exchange stub through OmsRun, which each test closes with
 * try-with-resources. Every test first awaits the login transaction codes, then connects OmsClient
 * instances by id and checks their order replies. The cases cover routing per client, refusal of a
 * wrong server id, login through the gateway router, and service after the exchange restarts.
 */
package com.belremex.adaptor.nse.oms;

import static com.belremex.adaptor.nse.NSETransactionCodes.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

import com.belremex.adaptor.nse.structure.MS_OE_REQUEST;

/** The OMS of conf/oms.xml (ExchangeConnector, standard layout) against the stand-in exchange. */
class NseOMSServerTest {

	private static final int TOKEN = 35001;

	@Test
	void clientOrdersReachTheExchangeAndEachReplyGoesBackToItsClient() throws Exception {
		try (OmsRun oms = new OmsRun()) {
			oms.awaitCodes(SIGN_ON_REQUEST_IN, SYSTEM_INFORMATION_IN);
			OmsClient a = oms.client(11, false, false);
			OmsClient b = oms.client(12, false, false);

			OmsRun.tradeAndRefusedCancel(a, b);

			// an open order is cancelled
			int a2 = a.newOrderId();
			// The order number comes back as a double at ORDER_NUMBER and is cast to long for the
			// cancel; the cancel confirmation returns the client's order id in FILLER_1.
			a.send(a.order(BOARD_LOT_IN, a2, TOKEN, true, 5, 9000, 0));
			long numberA2 = (long) a.receive(ORDER_CONFIRMATION).getDouble(MS_OE_REQUEST.ORDER_NUMBER);
			a.send(a.order(ORDER_CANCEL_IN, a2, TOKEN, true, 5, 9000, numberA2));
			assertEquals(a2, a.receive(ORDER_CANCEL_CONFIRMATION).getInt(MS_OE_REQUEST.FILLER_1));

			assertTrue(a.quiet() && b.quiet(), "no reply went to the other client");
		}
	}

	@Test
	void aClientWithAnotherServerIdIsRefusedAndTheClientOfItsContainerIdKeepsItsReplies() throws Exception {
		try (OmsRun oms = new OmsRun()) {
			oms.awaitCodes(SIGN_ON_REQUEST_IN, SYSTEM_INFORMATION_IN);
			OmsClient client = oms.client(11, false, false);
			// The raw socket reads the greeting, an int length and then the server id; adding 1
			// gives an id the OMS must refuse.
			try (Socket other = new Socket(InetAddress.getLoopbackAddress(), oms.omsPort)) {
				DataInputStream in = new DataInputStream(other.getInputStream());
				in.readInt(); // greeting: its length, then the server id
				int wrongServerId = in.readInt() + 1;
				// The 12-byte header is short 12, short 1, short 11 (the same id as the accepted
				// client) and then the wrong server id: 2 + 2 + 2 + 4 = 10 bytes written, with the
				// last 2 left zero.
				other.getOutputStream().write(ByteBuffer.allocate(12).putShort((short) 12).putShort((short) 1)
						.putShort((short) 11).putInt(wrongServerId).array());
				assertEquals(-1, in.read(), "the OMS closed the connection");
			}
			// The first client, whose id the refused socket also claimed, still gets its
			// confirmation.
			client.send(client.order(BOARD_LOT_IN, client.newOrderId(), TOKEN, true, 1, 10000, 0));
			client.receive(ORDER_CONFIRMATION);
		}
	}

	@Test
	void logsInThroughTheGatewayRouter() throws Exception {
		try (OmsRun oms = new OmsRun("nse.connectWithGR=true")) {
			// With connectWithGR, login starts with GR_REQUEST and BOX_SIGN_ON_REQUEST_IN before
			// the usual sign-on.
			oms.awaitCodes(GR_REQUEST, BOX_SIGN_ON_REQUEST_IN, SIGN_ON_REQUEST_IN, SYSTEM_INFORMATION_IN);
			OmsClient client = oms.client(11, false, false);
			client.send(client.order(BOARD_LOT_IN, client.newOrderId(), TOKEN, true, 1, 10000, 0));
			client.receive(ORDER_CONFIRMATION);
		}
	}

	@Test
	void reconnectsWhenTheExchangeDropsAndOutlivesAClientThatLeaves() throws Exception {
		try (OmsRun oms = new OmsRun()) {
			oms.awaitCodes(SIGN_ON_REQUEST_IN, SYSTEM_INFORMATION_IN);
			// Client 11 connects and leaves at once, and the OMS must keep serving afterwards.
			oms.client(11, false, false).close();

			// After the restart the login codes must be seen again, and a new client 12 must be
			// able to trade.
			oms.restartExchange();
			oms.awaitCodes(SIGN_ON_REQUEST_IN, SYSTEM_INFORMATION_IN);
			OmsClient client = oms.client(12, false, false);
			client.send(client.order(BOARD_LOT_IN, client.newOrderId(), TOKEN, true, 1, 10000, 0));
			client.receive(ORDER_CONFIRMATION);
		}
	}
}
