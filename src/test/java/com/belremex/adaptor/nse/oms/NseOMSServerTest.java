package com.belremex.adaptor.nse.oms;

import static com.belremex.adaptor.nse.NSETransactionCodes.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

import com.belremex.adaptor.nse.structure.MS_OE_REQUEST;
import com.belremex.adaptor.nse.structure.MS_TRADE_CONFIRM;

/** The OMS of conf/oms.xml (ExchangeConnector, standard layout) against the stand-in exchange. */
class NseOMSServerTest {

	private static final int TOKEN = 35001;

	@Test
	void clientOrdersReachTheExchangeAndEachReplyGoesBackToItsClient() throws Exception {
		try (OmsRun oms = new OmsRun()) {
			oms.awaitCodes(SIGN_ON_REQUEST_IN, SYSTEM_INFORMATION_IN);
			OmsClient a = oms.client(11, false, false);
			OmsClient b = oms.client(12, false, false);

			int a1 = a.newOrderId();
			a.send(a.order(BOARD_LOT_IN, a1, TOKEN, true, 100, 10000, 0));
			ByteBuffer reply = a.receive(ORDER_CONFIRMATION);
			assertEquals(a1, reply.getInt(MS_OE_REQUEST.FILLER_1));
			long numberA1 = (long) reply.getDouble(MS_OE_REQUEST.ORDER_NUMBER);
			a.send(a.order(ORDER_MOD_IN, a1, TOKEN, true, 100, 10100, numberA1));
			assertEquals(10100, a.receive(ORDER_MOD_CONFIRMATION).getInt(MS_OE_REQUEST.PRICE));

			// b's sell crosses a's buy: a confirmation for b, then a trade for each side
			int b1 = b.newOrderId();
			b.send(b.order(BOARD_LOT_IN, b1, TOKEN, false, 100, 10050, 0));
			long numberB1 = (long) b.receive(ORDER_CONFIRMATION).getDouble(MS_OE_REQUEST.ORDER_NUMBER);
			ByteBuffer tradeB = b.receive(TRADE_CONFIRMATION);
			assertEquals(numberB1, (long) tradeB.getDouble(MS_TRADE_CONFIRM.RESPONSE_ORDER_NO));
			assertEquals(10100, tradeB.getInt(MS_TRADE_CONFIRM.FILL_PRICE));
			assertEquals(numberA1, (long) a.receive(TRADE_CONFIRMATION).getDouble(MS_TRADE_CONFIRM.RESPONSE_ORDER_NO));

			// a filled order can't be cancelled: the rejection goes to b
			b.send(b.order(ORDER_CANCEL_IN, b1, TOKEN, false, 100, 10050, numberB1));
			assertEquals(b1, b.receive(ORDER_CANCEL_REJECT).getInt(MS_OE_REQUEST.FILLER_1));

			int a2 = a.newOrderId();
			a.send(a.order(BOARD_LOT_IN, a2, TOKEN, true, 5, 9000, 0));
			long numberA2 = (long) a.receive(ORDER_CONFIRMATION).getDouble(MS_OE_REQUEST.ORDER_NUMBER);
			a.send(a.order(ORDER_CANCEL_IN, a2, TOKEN, true, 5, 9000, numberA2));
			assertEquals(a2, a.receive(ORDER_CANCEL_CONFIRMATION).getInt(MS_OE_REQUEST.FILLER_1));

			assertTrue(a.quiet() && b.quiet(), "no reply went to the other client");
		}
	}

	@Test
	void logsInThroughTheGatewayRouter() throws Exception {
		try (OmsRun oms = new OmsRun("nse.connectWithGR=true")) {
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
			oms.client(11, false, false).close();

			oms.restartExchange();
			oms.awaitCodes(SIGN_ON_REQUEST_IN, SYSTEM_INFORMATION_IN);
			OmsClient client = oms.client(12, false, false);
			client.send(client.order(BOARD_LOT_IN, client.newOrderId(), TOKEN, true, 1, 10000, 0));
			client.receive(ORDER_CONFIRMATION);
		}
	}
}
