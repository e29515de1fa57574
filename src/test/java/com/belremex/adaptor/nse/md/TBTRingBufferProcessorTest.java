package com.belremex.adaptor.nse.md;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.belremex.adaptor.nse.md.common.NewQuote;
import com.belremex.adaptor.nse.md.common.OrderM;
import com.belremex.adaptor.nse.md.common.QtyPrice;
import com.belremex.adaptor.nse.md.common.TBTMessageEvent;

/**
 * The order book the tick-by-tick processor builds from the ring buffer's events:
 * bids best (highest) first, and an order's quantity moving between price levels on a modify
 * and leaving its level on a cancel.
 */
class TBTRingBufferProcessorTest {

	private static final int TOKEN = 35001;

	private NewQuote published;
	private int sequenceNo;

	@Test
	void modifyMovesOrderQuantityBetweenLevelsAndCancelTakesItOut() throws Exception {
		// multicastQuote is overridden so the latest quote is kept for the asserts instead of
		// being sent.
		TBTSubscriptionManager subscriptionManager = new TBTSubscriptionManager() {
			@Override
			public void multicastQuote(int token, NewQuote newQuote) {
				published = newQuote;
			}
		};
		// Publishing is switched on so that each event reaches multicastQuote.
		subscriptionManager.setStartPublishing(true);
		TBTRingBufferProcessor processor = new TBTRingBufferProcessor();
		processor.setSubscriptionManager(subscriptionManager);

		order(processor, "N", 1, "B", 10000, 50);
		order(processor, "N", 2, "B", 10100, 20);
		order(processor, "N", 3, "S", 10300, 10);
		assertEquals("[10100x20, 10000x50]", levels(published.getBids()), "bids best first");
		assertEquals("[10300x10]", levels(published.getAsks()));

		// order 1 moves up to a new level: its old level empties and goes, the new one is best
		order(processor, "M", 1, "B", 10200, 30);
		assertEquals("[10200x30, 10100x20]", levels(published.getBids()));

		// order 2 moves onto order 1's level: the quantities add up there
		order(processor, "M", 2, "B", 10200, 20);
		assertEquals("[10200x50]", levels(published.getBids()));

		// cancelling order 1 takes its quantity out of the level
		order(processor, "X", 1, "B", 10200, 30);
		assertEquals("[10200x20]", levels(published.getBids()));
		assertNull(published.getOrderIdQPriceMap().get(1L));
	}

	private void order(TBTRingBufferProcessor processor, String messageType, long orderId, String side, int price,
			int qty) throws Exception {
		TBTMessageEvent event = new TBTMessageEvent();
		// Sequence numbers start at 1 and rise by one per event. The same number is used as the
		// order's and the ring buffer's sequence.
		sequenceNo++;
		event.set(new OrderM(TOKEN, orderId, qty, price, messageType, sequenceNo, side), null);
		processor.onEvent(event, sequenceNo, true);
	}

	/**
	 * Levels are listed in the map's own order, so "bids best first" holds only if the bid map
	 * sorts prices descending.
	 */
	private static String levels(TreeMap<Integer, QtyPrice> book) {
		List<String> levels = new ArrayList<>();
		for (Entry<Integer, QtyPrice> level : book.entrySet()) {
			levels.add(level.getKey() + "x" + level.getValue().getQuantity());
		}
		return levels.toString();
	}
}
