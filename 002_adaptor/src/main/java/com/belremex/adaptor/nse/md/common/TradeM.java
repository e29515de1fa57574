/*
 * Holds one feed trade as values fixed at construction: the token, the buy and sell order ids it
 * matched, price and quantity as ints, sequence number, message type and timestamp.
 */
package com.belremex.adaptor.nse.md.common;

/**
 * A tick-by-tick trade message as the publisher reads it off the feed
 * and hands it to the processor through the ring buffer.
 */
public class TradeM {

	private final int token;
	/**
	 * Long ids, the same type as the keys of NewQuote's order map, so both sides can be looked up
	 * there directly.
	 */
	private final long buyOrderId;
	private final long sellOrderId;
	/**
	 * An int, the same type as NewQuote's price keys; no scaling happens here.
	 */
	private final int tradePrice;
	private final int tradeQty;
	private final int sequenceNo;
	private final String messageType;
	private final long timestamp;

	public TradeM(int token, long buyOrderId, long sellOrderId, int tradePrice, int tradeQty, int sequenceNo,
			String messageType, long timestamp) {
		this.token = token;
		this.buyOrderId = buyOrderId;
		this.sellOrderId = sellOrderId;
		this.tradePrice = tradePrice;
		this.tradeQty = tradeQty;
		this.sequenceNo = sequenceNo;
		this.messageType = messageType;
		this.timestamp = timestamp;
	}

	public int getToken() {
		return token;
	}

	public long getBuyOrderId() {
		return buyOrderId;
	}

	public long getSellOrderId() {
		return sellOrderId;
	}

	public int getTradePrice() {
		return tradePrice;
	}

	public int getTradeQty() {
		return tradeQty;
	}

	public int getSequenceNo() {
		return sequenceNo;
	}

	public String getMessageType() {
		return messageType;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
