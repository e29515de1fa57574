// Stand-in for the trading platform's order server, which hosts the NSENonFIX order-connection plug-in and is
// not part of this project. It does the platform's part and no more: builds the adapter and its connection from a
// Spring settings file (each connection connects and signs on in its @PostConstruct init), sets on the connection
// a listener that prints what comes back, and sends through the sender it gets back a buy and two sells that cross
// it, a new order with an amend (quantity and price in the params map) and a cancel, an order the exchange
// refuses, and two- and three-leg orders (MLChildOrder); then signs off.
//
// Usage: java stubs.PluginExample [settings file, default conf/plugin.xml]
//   (conf/plugin.xml, plugin2.xml, plugin-trim.xml, plugin-trim2.xml: one per connection variant;
//    -Dplugin.port=<port> -Dplugin.connectDirectly=false to go through the OMS server)
package stubs;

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

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class PluginExample {

	private static final Logger log = LoggerFactory.getLogger(PluginExample.class);
	private static final long ANSWER_WAIT_MILLIS = 5000;

	public static void main(String[] args) throws Exception {
		DOMConfigurator.configure("conf/log4j.xml");
		String settings = args.length > 0 ? args[0] : "conf/plugin.xml";
		FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext(settings);
		@SuppressWarnings("unchecked")
		IStreamAdaptor<IDownStreamConnection> adapter = context.getBean(IStreamAdaptor.class);
		adapter.init();
		for (IDownStreamConnection connection : adapter.getConnections()) {
			IDownStreamSender sender = connection.setListener(new PrintingListener(connection.getId()));
			if (waitFor(connection::getState)) {
				sendOrders(sender);
			} else {
				log.error("connection {} did not log in", connection.getId());
			}
			// Each connection is signed off and taken down as soon as its orders are answered or
			// have timed out, while the order server keeps its connections up for as long as it
			// runs.
			connection.uninit();
		}
		adapter.uninit();
		context.close();
		System.exit(0);
	}

	static void sendOrders(IDownStreamSender sender) throws Exception {
		ChildOrder buy = order("NIFTY26DECFUT", OrderSide.BUY, 130, 24005.00);
		sender.newOrder(buy);
		waitFor(() -> buy.getOrdStatus() == OrdStatus.NEW);
		ChildOrder sell = order("NIFTY26DECFUT", OrderSide.SELL, 65, 24000.00);
		sender.newOrder(sell);
		waitFor(() -> sell.getOrdStatus() == OrdStatus.FILLED && buy.getOrdStatus() == OrdStatus.PARTIALLY_FILLED);
		ChildOrder sell2 = order("NIFTY26DECFUT", OrderSide.SELL, 65, 24005.00);
		sender.newOrder(sell2);
		waitFor(() -> sell2.getOrdStatus() == OrdStatus.FILLED && buy.getOrdStatus() == OrdStatus.FILLED);

		ChildOrder order = order("NIFTY26DECFUT", OrderSide.BUY, 65, 23900.00);
		sender.newOrder(order);
		if (waitFor(() -> order.getOrdStatus() == OrdStatus.NEW)) {
			Map<String, Object> params = new HashMap<>();
			params.put(OrderField.QUANTITY.value(), 130.0);
			params.put(OrderField.PRICE.value(), 23910.50);
			sender.amendOrder(order, params);
			waitFor(() -> order.getOrdStatus() == OrdStatus.REPLACED);
			sender.cancelOrder(order);
			waitFor(() -> order.getOrdStatus() == OrdStatus.CANCELED);
		}

		ChildOrder refused = order("NIFTY26DECFUT", OrderSide.BUY, 65, 0.0);
		sender.newOrder(refused);
		waitFor(() -> refused.getOrdStatus() == OrdStatus.REJECTED);

		MLChildOrder twoLeg = spread(order("NIFTY26DECFUT", OrderSide.BUY, 65, 24000.00),
				order("NIFTY27JANFUT", OrderSide.SELL, 65, 24150.00));
		sender.newOrder(twoLeg);
		waitFor(() -> twoLeg.getOrdStatus() == OrdStatus.NEW);
		MLChildOrder threeLeg = spread(order("NIFTY26DECFUT", OrderSide.BUY, 65, 24000.00),
				order("NIFTY27JANFUT", OrderSide.SELL, 130, 24150.00), order("NIFTY26DEC26000CE", OrderSide.BUY, 65, 120.00));
		sender.newOrder(threeLeg);
		waitFor(() -> threeLeg.getOrdStatus() == OrdStatus.NEW);
	}

	/** A limit order as the platform hands it down, with the algo fields the PAN/algo layouts send. */
	static ChildOrder order(String symbol, OrderSide side, double quantity, double price) {
		ChildOrder order = new ChildOrder(symbol, side, quantity, price, ExchangeOrderType.LIMIT, "parent-1", "example");
		algoFields(order);
		return order;
	}

	/** A multi-leg order: its own symbol, side, quantity and price are the first leg's. */
	static MLChildOrder spread(ChildOrder... legs) {
		MLChildOrder spread = new MLChildOrder(legs[0].getSymbol(), legs[0].getSide(), legs[0].getQuantity(),
				legs[0].getPrice(), ExchangeOrderType.LIMIT, "parent-1", "example");
		algoFields(spread);
		for (ChildOrder leg : legs) {
			spread.addChildOrder(leg);
		}
		return spread;
	}

	private static void algoFields(ChildOrder order) {
		order.put(OrderField.ALGO_ID.value(), 1234);
		order.put(OrderField.ALGO_CATEGORY.value(), (short) 12);
	}

	/** Waits until the condition holds; false when no answer made it hold in time. */
	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + ANSWER_WAIT_MILLIS;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				log.warn("no answer in {} ms", ANSWER_WAIT_MILLIS);
				return false;
			}
			Thread.sleep(20);
		}
		return true;
	}

	/** Prints what the connection reports back. */
	static class PrintingListener implements IDownStreamListener {
		private final String connectionId;

		PrintingListener(String connectionId) {
			this.connectionId = connectionId;
		}

		@Override
		public void onState(boolean state) {
			System.out.println(connectionId + " state " + (state ? "up" : "down"));
		}

		@Override
		public void onOrder(ExecType execType, ChildOrder order, Execution execution, String text) {
			String legs = order instanceof MLChildOrder
					? " (" + ((MLChildOrder) order).getMultiLegChildOrders().size() + " legs)" : "";
			System.out.println(connectionId + " " + execType + ": " + order.getSide() + " " + order.getSymbol() + legs + " "
					+ order.getQuantity() + " @ " + order.getPrice() + " clOrderId=" + order.getClOrderId()
					+ " exchangeId=" + order.getExchangeId() + " status=" + order.getOrdStatus() + " cum="
					+ order.getCumQty() + " remaining=" + order.getRemainingQty() + (execution != null
					? " with execution " + execution.getQuantity() + " @ " + execution.getPrice() : "")
					+ (text != null ? " (" + text + ")" : ""));
		}

		@Override
		public void onError(String id, String text) {
			System.out.println(connectionId + " error " + id + ": " + text);
		}
	}
}
