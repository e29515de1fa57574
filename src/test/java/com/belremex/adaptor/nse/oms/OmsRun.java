package com.belremex.adaptor.nse.oms;

import static com.belremex.adaptor.nse.NSETransactionCodes.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import com.belremex.adaptor.nse.structure.MS_OE_REQUEST;
import com.belremex.adaptor.nse.structure.MS_TRADE_CONFIRM;

import stubs.StubExchange;

/**
 * An OMS started the way NseOMSServer.main starts it (conf/oms.xml, bean nseOMSServer, init, then the
 * connector's init) against the stand-in exchange; free loopback ports and the other settings are passed
 * as the file's placeholders.
 */
final class OmsRun implements AutoCloseable {

	private static final String OMS_FILE = "conf/oms.xml";
	private static final int TOKEN = 35001;

	final int exchangePort;
	final int omsPort;
	StubExchange exchange;
	final NseOMSServer server;
	private final FileSystemXmlApplicationContext context;
	private final List<String> properties = new ArrayList<>();
	private final List<OmsClient> clients = new ArrayList<>();

	/** settings: name=value pairs for the oms file's placeholders (oms.connector, oms.trim, nse.connectWithGR...). */
	OmsRun(String... settings) throws Exception {
		exchangePort = freePort();
		omsPort = freePort();
		exchange = new StubExchange(exchangePort);
		// The exchange listens before the connector is started, so the first connect finds it.
		exchange.start();
		set("nse.port=" + exchangePort);
		set("oms.port=" + omsPort);
		set("nse.bbRetryConnectInterval=200");
		// The settings come after the defaults, so they can override nse.port, oms.port or the
		// interval.
		for (String setting : settings) {
			set(setting);
		}
		// Every placeholder must be a system property before the context is created.
		context = new FileSystemXmlApplicationContext(OMS_FILE);
		server = (NseOMSServer) context.getBean("nseOMSServer");
		server.init(null);
		server.getExchangeConnector().init();
	}

	private void set(String setting) {
		// Only the first '=' splits, so a value may contain '='; a setting without one throws.
		String[] nameValue = setting.split("=", 2);
		System.setProperty(nameValue[0], nameValue[1]);
		// Recorded so close can clear it.
		properties.add(nameValue[0]);
	}

	static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Waits until the exchange has received these transaction codes, and only these, first. */
	void awaitCodes(Integer... codes) throws InterruptedException {
		List<Integer> received = exchange.receivedCodes();
		// Waits up to 50 × 100 ms, about 5 seconds, for enough codes.
		for (int i = 0; i < 50 && received.size() < codes.length; i++) {
			Thread.sleep(100);
			received = exchange.receivedCodes();
		}
		// Only the first codes.length codes are compared; later ones are ignored, and fewer than
		// expected fail.
		assertEquals(Arrays.asList(codes), received.subList(0, Math.min(codes.length, received.size())));
	}

	/** The exchange goes down, dropping the session, and comes back on the same port. */
	void restartExchange() throws IOException, InterruptedException {
		exchange.stop();
		exchange = new StubExchange(exchangePort);
		exchange.start();
	}

	/** dc: the transaction code at 0 of the header; trim: a 2-byte length before each message. */
	OmsClient client(int containerId, boolean dc, boolean trim) throws IOException {
		OmsClient client = new OmsClient(omsPort, (short) containerId, dc, trim);
		clients.add(client);
		return client;
	}

	/** a buys and raises its price, b's sell crosses it; b's cancel of its filled order is refused. */
	static void tradeAndRefusedCancel(OmsClient a, OmsClient b) throws Exception {
		int a1 = a.newOrderId();
		a.send(a.order(BOARD_LOT_IN, a1, TOKEN, true, 10, 10000, 0));
		ByteBuffer confirmation = a.receive(ORDER_CONFIRMATION);
		assertEquals(a1, confirmation.getInt(MS_OE_REQUEST.FILLER_1));
		long numberA1 = (long) confirmation.getDouble(MS_OE_REQUEST.ORDER_NUMBER);
		a.send(a.order(ORDER_MOD_IN, a1, TOKEN, true, 10, 10100, numberA1));
		// The modify confirmation carries the new price.
		assertEquals(10100, a.receive(ORDER_MOD_CONFIRMATION).getInt(MS_OE_REQUEST.PRICE));

		int b1 = b.newOrderId();
		b.send(b.order(BOARD_LOT_IN, b1, TOKEN, false, 10, 9900, 0));
		long numberB1 = (long) b.receive(ORDER_CONFIRMATION).getDouble(MS_OE_REQUEST.ORDER_NUMBER);
		ByteBuffer tradeB = b.receive(TRADE_CONFIRMATION);
		assertEquals(numberB1, (long) tradeB.getDouble(MS_TRADE_CONFIRM.RESPONSE_ORDER_NO));
		// b's sell at 9900 fills at a's resting 10100.
		assertEquals(10100, tradeB.getInt(MS_TRADE_CONFIRM.FILL_PRICE));
		assertEquals(numberA1, (long) a.receive(TRADE_CONFIRMATION).getDouble(MS_TRADE_CONFIRM.RESPONSE_ORDER_NO));

		b.send(b.order(ORDER_CANCEL_IN, b1, TOKEN, false, 10, 9900, numberB1));
		// A fully filled order cannot be cancelled, so the exchange refuses it.
		assertEquals(b1, b.receive(ORDER_CANCEL_REJECT).getInt(MS_OE_REQUEST.FILLER_1));
		assertTrue(a.quiet() && b.quiet(), "no reply went to the other client");
	}

	@Override
	public void close() throws Exception {
		// Set before the exchange stops, which drops the connector's session.
		new BeanWrapperImpl(server.getExchangeConnector()).setPropertyValue("bbRetryConnectInterval", -1);
		exchange.stop();
		server.listening = false;
		server.serverSocket.close();
		for (OmsClient client : clients) {
			client.close();
		}
		context.close();
		for (String property : properties) {
			// Cleared so later tests in the same JVM do not see these placeholders.
			System.clearProperty(property);
		}
	}
}
