/*
 * Holds one token's book as maps that the feed processor changes in place. Price levels per side
 * are keyed by int price, and every resting order is keyed by id, so a modify or cancel can find
 * the order's old price and quantity. The day's figures are plain fields with setters; nothing
 * here derives them, and open and low start at sentinel values. print writes the figures and both
 * sides to standard output, best level first.
 */
package com.belremex.adaptor.nse.md.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

/**
 * The order book of one token built from the tick-by-tick feed: price levels keyed by price
 * (bids best first, i.e. highest price first; asks lowest price first), the resting orders by id,
 * and the day's open, high, low, last trade and volume.
 */
public class NewQuote {

	private final String symbol;
	/**
	 * reverseOrder makes firstKey the highest bid, while asks keep natural order so firstKey is
	 * the lowest ask. For example, bids iterate 101, 100 and asks 102, 103.
	 */
	private final TreeMap<Integer, QtyPrice> bids = new TreeMap<Integer, QtyPrice>(Collections.reverseOrder());
	private final TreeMap<Integer, QtyPrice> asks = new TreeMap<Integer, QtyPrice>();
	private final Map<Long, OrderIdQPrice> orderIdQPriceMap = new HashMap<Long, OrderIdQPrice>();

	/**
	 * -1 until setOpen runs, so an unset open cannot be mistaken for a price of 0.
	 */
	private int open = -1;
	private int high;
	/**
	 * Starts at Integer.MAX_VALUE, so any real price compares lower; high starts at 0 for the
	 * opposite reason.
	 */
	private int low = Integer.MAX_VALUE;
	private int last;
	private int lastVol;
	private long totalVolume;
	private long nseTimeStamp;

	public NewQuote(String symbol) {
		this.symbol = symbol;
	}

	public String getSymbol() {
		return symbol;
	}

	/**
	 * Both getters return the live map, not a copy, so changes made through them change the book
	 * itself.
	 */
	public TreeMap<Integer, QtyPrice> getBids() {
		return bids;
	}

	public TreeMap<Integer, QtyPrice> getAsks() {
		return asks;
	}

	public Map<Long, OrderIdQPrice> getOrderIdQPriceMap() {
		return orderIdQPriceMap;
	}

	/**
	 * HashMap.put replaces any entry with the same id, so the same call serves both a new order
	 * and a modified one.
	 */
	public void addUpdateOrder(OrderIdQPrice orderIdQPrice) {
		orderIdQPriceMap.put(orderIdQPrice.getOrderId(), orderIdQPrice);
	}

	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}

	public int getHigh() {
		return high;
	}

	public void setHigh(int high) {
		this.high = high;
	}

	public int getLow() {
		return low;
	}

	public void setLow(int low) {
		this.low = low;
	}

	public int getLast() {
		return last;
	}

	public void setLast(int last) {
		this.last = last;
	}

	public int getLastVol() {
		return lastVol;
	}

	public void setLastVol(int lastVol) {
		this.lastVol = lastVol;
	}

	public long getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(long totalVolume) {
		this.totalVolume = totalVolume;
	}

	public long getNseTimeStamp() {
		return nseTimeStamp;
	}

	public void setNseTimeStamp(long nseTimeStamp) {
		this.nseTimeStamp = nseTimeStamp;
	}

	public void print() {
		System.out.println("Quote for symbol:" + symbol + ", open:" + open + ", high:" + high + ", low:" + low
				+ ", last:" + last + ", lastVol:" + lastVol + ", totalVolume:" + totalVolume);
		System.out.println("Bids:");
		for (Entry<Integer, QtyPrice> entry : bids.entrySet()) {
			System.out.println("price:" + entry.getKey() + ", qty:" + entry.getValue().getQuantity());
		}
		System.out.println("Asks:");
		for (Entry<Integer, QtyPrice> entry : asks.entrySet()) {
			System.out.println("price:" + entry.getKey() + ", qty:" + entry.getValue().getQuantity());
		}
	}
}
