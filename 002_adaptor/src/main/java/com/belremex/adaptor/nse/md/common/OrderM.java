package com.belremex.adaptor.nse.md.common;

/**
 * A tick-by-tick order message (new, modify, cancel) as the publisher reads it off the feed
 * and hands it to the processor through the ring buffer.
 */
public class OrderM {

	/**
	 * Every field is final, so a message cannot change after it is built.
	 */
	private final int token;
	private final long orderId;
	private final int quantity;
	private final int price;
	private final String messageType;
	/**
	 * The feed's sequence number; messageType and orderType are kept as the feed's strings.
	 */
	private final int sequenceNo;
	private final String orderType;

	public OrderM(int token, long orderId, int quantity, int price, String messageType, int sequenceNo,
			String orderType) {
		this.token = token;
		this.orderId = orderId;
		this.quantity = quantity;
		this.price = price;
		this.messageType = messageType;
		this.sequenceNo = sequenceNo;
		this.orderType = orderType;
	}

	public int getToken() {
		return token;
	}

	public long getOrderId() {
		return orderId;
	}

	public int getQuantity() {
		return quantity;
	}

	public int getPrice() {
		return price;
	}

	public String getMessageType() {
		return messageType;
	}

	public int getSequenceNo() {
		return sequenceNo;
	}

	public String getOrderType() {
		return orderType;
	}
}
