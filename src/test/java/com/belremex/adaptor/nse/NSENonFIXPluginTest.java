/*
 * Drives the NSE non-FIX plug-in end to end. Each test starts a StubExchange on a free loopback
 * port and points system properties at it. It then builds the adapter from a Spring settings file
 * and sets a listener that records every order callback into reports. Tests send orders through
 * the returned sender and poll, through report and await, until the matching callback or exchange
 * message code shows up, failing after about five seconds. The OMS test instead starts the OMS
 * server against the stub and points the plug-in at the OMS port. tearDown closes what was opened
 * and clears the system properties recorded by setProperty.
 */
package com.belremex.adaptor.nse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import com.belremex.adaptor.nse.oms.NseOMSServer;
import com.belremex.common.business.ChildOrder;
import com.belremex.common.business.Execution;
import com.belremex.common.business.MLChildOrder;
import com.belremex.common.business.OrderField;
import com.belremex.common.downstream.IDownStreamConnection;
import com.belremex.common.downstream.IDownStreamListener;
import com.belremex.common.downstream.IDownStreamSender;
import com.belremex.common.stream.IStreamAdaptor;
import com.belremex.common.type.ExchangeOrderType;
import com.belremex.common.type.ExecType;
import com.belremex.common.type.OrdStatus;
import com.belremex.common.type.OrderSide;

import stubs.StubExchange;

/**
 * The NSENonFIX plug-in joined as the platform's order server joins it (stubs.PluginExample does the same): the
 * adapter and its connection built from a conf/plugin*.xml settings file, a listener set on the connection, orders
 * sent through the sender it returns; against the stand-in NSE trading host on a free loopback port.
 */
class NSENonFIXPluginTest {

	/**
	 * Futures symbol used for every single-leg order here and for the first leg of each spread.
	 */
	private static final String FUT = "NIFTY26DECFUT";

	/** What reached the listener, with the order's state as it was then. */
	record Report(ExecType execType, ChildOrder order, Execution execution, OrdStatus status, double cumQty,
			double remainingQty) {
	}

	/**
	 * Written by the listener's thread and read by the test thread in report(). Copy-on-write lets
	 * the test iterate while callbacks keep arriving, without a ConcurrentModificationException.
	 */
	private final List<Report> reports = new CopyOnWriteArrayList<>();
	/**
	 * Names of every system property a test set, so tearDown can clear them and the next test does
	 * not inherit, for example, plugin.connectWithGR=true.
	 */
	private final List<String> properties = new ArrayList<>();
	private StubExchange exchange;
	private int exchangePort;
	private FileSystemXmlApplicationContext context;
	private FileSystemXmlApplicationContext omsContext;
	/**
	 * Set by joinSettings: the adapter's first connection, and the sender returned by its
	 * setListener.
	 */
	private IDownStreamConnection connection;
	private IDownStreamSender sender;

	/**
	 * Expects codes 2300 and 1600 first on connect, then the sign-off code 2320 as the third code
	 * the stub received after uninit.
	 */
	@Test
	void signsOnWithSystemInformationAndSignsOff() throws Exception {
		join("conf/plugin.xml");
		await(() -> exchange.receivedCodes().size() >= 2);
		assertEquals(List.of(2300, 1600), exchange.receivedCodes().subList(0, 2), "sign-on, then system information");

		// Taken before uninit so its logged-in flag can still be polled once the connection is
		// down.
		NSENonFIXOrderSender orderSender = ((NSENonFIXConnection) connection).orderSender;
		connection.uninit();
		// uninit has already marked the connection down; the logged-in flag is polled separately
		// below.
		assertFalse(connection.getState());
		await(() -> !orderSender.getIsLoggedIn().get()); // the exchange answered the sign-off
		assertEquals(2320, exchange.receivedCodes().get(2));
	}

	/**
	 * One order is entered, amended to 130 at 23910.50 and cancelled; a second order priced at 0.0
	 * is expected to be rejected.
	 */
	@Test
	void newAmendCancelAndRejectionReachTheListener() throws Exception {
		join("conf/plugin.xml");
		ChildOrder order = order(FUT, OrderSide.BUY, 65, 23900.00);
		sender.newOrder(order);
		assertEquals(OrdStatus.NEW, report(order, ExecType.NEW).status());
		// By the time the NEW report is seen, the order carries an exchange id.
		assertNotNull(order.getExchangeId());

		sender.amendOrder(order, Map.of(OrderField.QUANTITY.value(), 130.0, OrderField.PRICE.value(), 23910.50));
		assertEquals(OrdStatus.REPLACED, report(order, ExecType.REPLACE).status());
		// Nothing has filled, so the remaining quantity follows the new quantity: 130 - 0 = 130.
		assertEquals(130, order.getQuantity());
		assertEquals(130, order.getRemainingQty());
		assertEquals(23910.50, order.getPrice());

		sender.cancelOrder(order);
		assertEquals(OrdStatus.CANCELED, report(order, ExecType.CANCELED).status());

		// A price of 0.0 is the only difference from the valid order above.
		ChildOrder refused = order(FUT, OrderSide.BUY, 65, 0.0);
		sender.newOrder(refused);
		assertEquals(OrdStatus.REJECTED, report(refused, ExecType.REJECTED).status());
	}

	/**
	 * A resting buy of 130 at 24005.00 is crossed by a sell of 65 at 24000.00. The sell fills
	 * completely (cum 65, remaining 0) and the buy fills partly (cum 65, remaining 130 - 65 = 65),
	 * both at the resting price.
	 */
	@Test
	void crossingOrdersFillBothSidesWithExecutions() throws Exception {
		join("conf/plugin.xml");
		ChildOrder buy = order(FUT, OrderSide.BUY, 130, 24005.00);
		sender.newOrder(buy);
		// Waiting for the buy's NEW makes sure it rests at the exchange before the sell arrives.
		report(buy, ExecType.NEW);
		ChildOrder sell = order(FUT, OrderSide.SELL, 65, 24000.00);
		sender.newOrder(sell);

		assertFill(report(sell, ExecType.FILLED), OrdStatus.FILLED, 65, 0);
		assertFill(report(buy, ExecType.PARTIALLY_FILLED), OrdStatus.PARTIALLY_FILLED, 65, 65);
	}

	@Test
	void twoAndThreeLegOrdersAreConfirmed() throws Exception {
		join("conf/plugin.xml");
		// The spread takes its symbol, side, quantity and price from the first leg; the legs are
		// added in the order given.
		MLChildOrder twoLeg = spread(order(FUT, OrderSide.BUY, 65, 24000.00),
				order("NIFTY27JANFUT", OrderSide.SELL, 65, 24150.00));
		sender.newOrder(twoLeg);
		assertEquals(OrdStatus.NEW, report(twoLeg, ExecType.NEW).status());

		MLChildOrder threeLeg = spread(order(FUT, OrderSide.BUY, 65, 24000.00),
				order("NIFTY27JANFUT", OrderSide.SELL, 130, 24150.00),
				order("NIFTY26DEC26000CE", OrderSide.BUY, 65, 120.00));
		sender.newOrder(threeLeg);
		assertEquals(OrdStatus.NEW, report(threeLeg, ExecType.NEW).status());
		// Checked by membership rather than by position, since the stub's received list also holds
		// the sign-on codes and both order entries.
		assertTrue(exchange.receivedCodes().containsAll(List.of(2102, 2104)));
	}

	/**
	 * Each variant on its own layout, logged in through the gateway router; NSENonFIXConnectionTrim's sender enters
	 * orders trimmed and modifies and cancels them in the standard layout.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "conf/plugin.xml", "conf/plugin2.xml", "conf/plugin-trim.xml", "conf/plugin-trim2.xml" })
	void eachVariantConfirmsFillsAmendsAndCancels(String settings) throws Exception {
		// Set before join loads the settings file; tearDown clears it again.
		setProperty("plugin.connectWithGR", "true");
		join(settings);
		// With the router login, four codes are expected in a fixed order: two more than in the
		// direct sign-on case.
		await(() -> exchange.receivedCodes().size() >= 4);
		assertEquals(List.of(2400, 23000, 2300, 1600), exchange.receivedCodes().subList(0, 4),
				"router, box sign-on, sign-on, system information");
		tradeAmendAndCancel();
	}

	/** connectDirectly=false: the connection is a client of the OMS server, the trimmed one of the trim OMS. */
	@ParameterizedTest
	@CsvSource({ "conf/plugin.xml, oms-exchange.xml, false", "conf/plugin-trim2.xml, oms-trim.xml, true" })
	void ordersGoThroughTheOmsServer(String settings, String omsConnector, boolean omsTrim) throws Exception {
		// Only one stub exchange is started here. joinSettings is used below instead of join,
		// because join would start a second one.
		startExchange();
		int omsPort = freePort();
		// The OMS properties are all set before conf/oms.xml is loaded; oms.trim is true only for
		// the trim pairing.
		setProperty("oms.port", "" + omsPort);
		setProperty("oms.connector", omsConnector);
		setProperty("oms.trim", "" + omsTrim);
		setProperty("nse.bbRetryConnectInterval", "-1");
		omsContext = new FileSystemXmlApplicationContext("conf/oms.xml");
		NseOMSServer oms = (NseOMSServer) omsContext.getBean("nseOMSServer");
		// The server is initialised first and its exchange connector second; the wait below
		// confirms the connector signed on before the plug-in connects.
		oms.init(null);
		oms.getExchangeConnector().init();
		await(() -> exchange.receivedCodes().contains(1600)); // the OMS has signed on

		// plugin.port now points at the OMS listening port instead of the stub, so every order
		// from the plug-in goes through the OMS.
		setProperty("plugin.port", "" + omsPort);
		setProperty("plugin.connectDirectly", "false");
		joinSettings(settings);
		tradeAmendAndCancel();
		assertEquals(1, Collections.frequency(exchange.receivedCodes(), 2300), "only the OMS signed on to the exchange");
	}

	/**
	 * A crossing pair of equal quantity 65 fills both sides completely at 24005.00. A third order
	 * is then entered, amended twice and cancelled.
	 */
	private void tradeAmendAndCancel() throws Exception {
		ChildOrder buy = order(FUT, OrderSide.BUY, 65, 24005.00);
		sender.newOrder(buy);
		assertEquals(OrdStatus.NEW, report(buy, ExecType.NEW).status());
		ChildOrder sell = order(FUT, OrderSide.SELL, 65, 24000.00);
		sender.newOrder(sell);
		assertFill(report(sell, ExecType.FILLED), OrdStatus.FILLED, 65, 0);
		// Both sides have the same quantity, so the resting buy also reaches FILLED with nothing
		// left.
		assertFill(report(buy, ExecType.FILLED), OrdStatus.FILLED, 65, 0);

		ChildOrder order = order(FUT, OrderSide.BUY, 65, 23900.00);
		sender.newOrder(order);
		report(order, ExecType.NEW);
		sender.amendOrder(order, Map.of(OrderField.QUANTITY.value(), 130.0, OrderField.PRICE.value(), 23910.50));
		report(order, ExecType.REPLACE);
		assertEquals(23910.50, order.getPrice());
		// report() returns the first matching report, which here would be the earlier REPLACE, so
		// this second amend is awaited through the order's price instead.
		sender.amendOrder(order, Map.of(OrderField.QUANTITY.value(), 130.0, OrderField.PRICE.value(), 23910.51));
		await(() -> order.getPrice() != 23910.50); // goes in paise, rounded: 2391051
		assertEquals(23910.51, order.getPrice());
		sender.cancelOrder(order);
		assertEquals(OrdStatus.CANCELED, report(order, ExecType.CANCELED).status());
	}

	@AfterEach
	void tearDown() throws Exception {
		// A test that already called uninit leaves the state false, so the connection is not shut
		// down twice.
		if (connection != null && connection.getState()) {
			connection.uninit();
		}
		if (context != null) {
			context.close();
		}
		// Each of these is null when its test never created it, e.g. omsContext outside the OMS
		// test.
		if (omsContext != null) {
			omsContext.close();
		}
		if (exchange != null) {
			exchange.stop();
		}
		for (String property : properties) {
			System.clearProperty(property);
		}
	}

	/** Builds the adapter from the settings file against a new stand-in exchange and sets the listener. */
	private void join(String settings) throws Exception {
		// plugin.port is pointed at the stub here; the OMS test sets it to the OMS port instead
		// and calls joinSettings directly.
		startExchange();
		setProperty("plugin.port", "" + exchangePort);
		joinSettings(settings);
	}

	private void startExchange() throws Exception {
		exchangePort = freePort();
		exchange = new StubExchange(exchangePort);
		exchange.start();
		// Both the direct and the OMS paths get the stub's port as nse.port; join additionally
		// sets plugin.port.
		setProperty("nse.port", "" + exchangePort);
	}

	private void setProperty(String name, String value) {
		System.setProperty(name, value);
		// A name set twice is recorded twice; clearing it twice in tearDown does no harm.
		properties.add(name);
	}

	/** The adapter from the settings file, the listener set on its connection, once that is logged in. */
	private void joinSettings(String settings) throws Exception {
		context = new FileSystemXmlApplicationContext(settings);
		@SuppressWarnings("unchecked")
		IStreamAdaptor<IDownStreamConnection> adapter = context.getBean(IStreamAdaptor.class);
		connection = adapter.getConnections().get(0);
		sender = connection.setListener(new IDownStreamListener() {
			@Override
			public void onState(boolean state) {
			}

			@Override
			public void onOrder(ExecType execType, ChildOrder order, Execution execution, String text) {
				// The order object keeps changing after this call, so status and quantities are
				// copied now; reading them later from the order would show its latest state
				// instead.
				reports.add(new Report(execType, order, execution, order.getOrdStatus(), order.getCumQty(),
						order.getRemainingQty()));
			}

			@Override
			public void onError(String id, String text) {
			}
		});
		// Tests send nothing until the connection reports up; await fails after about five
		// seconds.
		await(connection::getState);
	}

	private static int freePort() throws IOException {
		// Port 0 asks the OS for any free port. The socket is closed on return so the stub or the
		// OMS can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static ChildOrder order(String symbol, OrderSide side, double quantity, double price) {
		// Every order is LIMIT under parent "parent-1", with algo id 1234 and algo category 12
		// stored as a short rather than an int.
		ChildOrder order = new ChildOrder(symbol, side, quantity, price, ExchangeOrderType.LIMIT, "parent-1", "test");
		order.put(OrderField.ALGO_ID.value(), 1234);
		order.put(OrderField.ALGO_CATEGORY.value(), (short) 12);
		return order;
	}

	private static MLChildOrder spread(ChildOrder... legs) {
		// legs[0] must exist: calling with no legs throws ArrayIndexOutOfBoundsException.
		MLChildOrder spread = new MLChildOrder(legs[0].getSymbol(), legs[0].getSide(), legs[0].getQuantity(),
				legs[0].getPrice(), ExchangeOrderType.LIMIT, "parent-1", "test");
		spread.put(OrderField.ALGO_ID.value(), 1234);
		spread.put(OrderField.ALGO_CATEGORY.value(), (short) 12);
		for (ChildOrder leg : legs) {
			spread.addChildOrder(leg);
		}
		return spread;
	}

	/** The first report of this kind for this order, waiting for it to come. */
	private Report report(ChildOrder order, ExecType execType) throws InterruptedException {
		// Up to 100 passes 50 ms apart, about five seconds. Matching is by identity of the order
		// object, not by its id.
		for (int i = 0; i < 100; i++) {
			for (Report report : reports) {
				if (report.order() == order && report.execType() == execType) {
					return report;
				}
			}
			Thread.sleep(50);
		}
		// fail always throws; its generic return type lets this line stand as the method's return.
		return fail("no " + execType + " for order " + order.getClOrderId() + "; reports: " + reports.size());
	}

	/** The fill's state, and its execution: 65 at the resting buy's price, 24005.00, in every test here. */
	private static void assertFill(Report report, OrdStatus status, double cumQty, double remainingQty) {
		// All values come from the Report snapshot, so they show the state when this fill arrived,
		// not the order's later state.
		assertEquals(status, report.status());
		assertNotNull(report.execution(), "an execution comes with the fill");
		assertEquals(65, report.execution().getQuantity());
		assertEquals(24005.00, report.execution().getPrice());
		assertEquals(cumQty, report.cumQty());
		assertEquals(remainingQty, report.remainingQty());
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Checks the condition up to 100 times 50 ms apart, stopping early once it is true. The
		// final assert checks again, so a condition that turns true at the last moment still
		// passes.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean(), "in time");
	}
}
