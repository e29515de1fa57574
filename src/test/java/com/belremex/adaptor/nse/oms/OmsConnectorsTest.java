/*
 * Starts the OMS once per connector file and drives two clients, container ids 11 and 12, through
 * one story: a buy, a price raise, a crossing sell, a trade on both sides, then a refused cancel.
 * Each test first checks that the exchange's first codes are the gateway router request and the
 * sign-on sequence, in that order, so the orders flow only after login. The standard and cash
 * market tests reuse OmsRun.tradeAndRefusedCancel, while the trimmed test repeats that flow with
 * trimmed messages and replies. Closing the OmsRun ends the clients, the server and the exchange
 * and clears the properties.
 */
package com.belremex.adaptor.nse.oms;

import static com.belremex.adaptor.nse.NSETransactionCodes.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

import com.belremex.adaptor.nse.structure.MS_OE_REQUEST;
import com.belremex.adaptor.nse.structure.MS_TRADE_CONFIRM_TR;

/**
 * The OMS with its other exchange connectors (conf/oms-tap.xml, oms-tapcm.xml, oms-trim.xml) against the stand-in
 * exchange, each logging in through the gateway router.
 */
class OmsConnectorsTest {

	/**
	 * The same token OmsRun uses in its standard flow.
	 */
	private static final int TOKEN = 35001;
	// trimmed order response (20073 / 20074 / 20075): exchange order number and our order id
	private static final int TR_ORDER_NUMBER = 56;
	private static final int TR_ORDER_ID = 144;

	@Test
	void tapLogsInAndCarriesOrdersRepliesAndTrades() throws Exception {
		try (OmsRun oms = new OmsRun("oms.connector=oms-tap.xml", "nse.connectWithGR=true")) {
			oms.awaitCodes(GR_REQUEST, BOX_SIGN_ON_REQUEST_IN, SIGN_ON_REQUEST_IN, SYSTEM_INFORMATION_IN);
			// dc false puts the transaction code at offset 10 of the header, and trim false sends
			// no length prefix.
			OmsRun.tradeAndRefusedCancel(oms.client(11, false, false), oms.client(12, false, false));
		}
	}

	@Test
	void tapCashMarketLogsInAndCarriesOrdersRepliesAndTrades() throws Exception {
		try (OmsRun oms = new OmsRun("oms.connector=oms-tapcm.xml", "nse.connectWithGR=true")) {
			oms.awaitCodes(GR_REQUEST, BOX_SIGN_ON_REQUEST_IN, SIGN_ON_REQUEST_IN, SYSTEM_INFORMATION_IN);
			// The cash market connector differs only in dc true, with the code at offset 0.
			OmsRun.tradeAndRefusedCancel(oms.client(11, true, false), oms.client(12, true, false));
		}
	}

	@Test
	void trimmedLogsInAndCarriesTrimmedOrdersRepliesAndTrades() throws Exception {
		try (OmsRun oms = new OmsRun("oms.connector=oms-trim.xml", "oms.trim=true", "nse.connectWithGR=true")) {
			oms.awaitCodes(GR_REQUEST, BOX_SIGN_ON_REQUEST_IN, SIGN_ON_REQUEST_IN, SYSTEM_INFORMATION_IN);
			// trim true makes each client send a 2-byte length before every message.
			OmsClient a = oms.client(11, true, true);
			OmsClient b = oms.client(12, true, true);

			int a1 = a.newOrderId();
			a.send(OmsClient.trimmedEntry(a1, TOKEN, true, 10, 10000));
			ByteBuffer confirmation = a.receive(ORDER_CONFIRMATION_TR);
			assertEquals(a1, confirmation.getInt(TR_ORDER_ID));
			// The order number comes back as a double and is cast to long so the modify can carry
			// it back.
			long numberA1 = (long) confirmation.getDouble(TR_ORDER_NUMBER);
			a.send(OmsClient.trimmedModify(ORDER_MOD_IN_TR, a1, TOKEN, true, 10, 10100, numberA1));
			assertEquals(a1, a.receive(ORDER_MOD_CONFIRMATION_TR).getInt(TR_ORDER_ID));

			int b1 = b.newOrderId();
			// The sell at 9900 is below a's raised 10100, so the two orders cross and fill at a's
			// 10100.
			b.send(OmsClient.trimmedEntry(b1, TOKEN, false, 10, 9900));
			long numberB1 = (long) b.receive(ORDER_CONFIRMATION_TR).getDouble(TR_ORDER_NUMBER);
			ByteBuffer tradeB = b.receive(TRADE_CONFIRMATION_TR);
			assertEquals(numberB1, (long) tradeB.getDouble(MS_TRADE_CONFIRM_TR.RESPONSEORDERNUMBER));
			assertEquals(10100, tradeB.getInt(MS_TRADE_CONFIRM_TR.FILL_PRICE));
			// a gets its own trade confirmation, matched by its order number.
			assertEquals(numberA1, (long) a.receive(TRADE_CONFIRMATION_TR).getDouble(MS_TRADE_CONFIRM_TR.RESPONSEORDERNUMBER));

			// refusals come back in the standard layout, our order id at 220
			b.send(OmsClient.trimmedModify(ORDER_CANCEL_IN_TR, b1, TOKEN, false, 10, 9900, numberB1));
			// b1 was filled in full by the trade, so its cancel is refused.
			assertEquals(b1, b.receive(ORDER_CANCEL_REJECT).getInt(MS_OE_REQUEST.FILLER_1));
			// Each quiet call waits 300 ms, and b's check runs only if a's returned true.
			assertTrue(a.quiet() && b.quiet(), "no reply went to the other client");
		}
	}
}
