/*
 * Holds one exchange reply as a plain mutable bean: its status, our order id and the exchange's
 * number, trade id, error code, lastModified, token, price and quantity. Each field is 0 or null
 * until set.
 */
package com.belremex.adaptor.nse;

/**
 * An exchange reply (order confirmation, modification, cancellation, rejection, trade)
 * as the order senders read it, handed to their DataManResponseListener.
 */
public class NSEOrderResponse {

	/**
	 * ExecType's six kinds plus REPLACE_REJECTED and CONNECTION_RESET, for which ExecType has no
	 * constant.
	 */
	public enum OrderStatus {
		NEW, PARTIALLY_FILLED, FILLED, CANCELED, REPLACE, REJECTED, REPLACE_REJECTED, CONNECTION_RESET
	}

	private OrderStatus status;
	// our order id, echoed back by the exchange
	private String orderId;
	// the exchange's order number
	private String responseOrderNumber;
	private String tradeId;
	private int errorCode;
	private int lastModified;
	private int token;
	/**
	 * Price and quantity are doubles here, while the feed message classes hold them as ints.
	 */
	private double price;
	private double quantity;

	public OrderStatus getStatus() {
		return status;
	}

	public void setStatus(OrderStatus status) {
		this.status = status;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getResponseOrderNumber() {
		return responseOrderNumber;
	}

	public void setResponseOrderNumber(String responseOrderNumber) {
		this.responseOrderNumber = responseOrderNumber;
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getLastModified() {
		return lastModified;
	}

	public void setLastModified(int lastModified) {
		this.lastModified = lastModified;
	}

	public int getToken() {
		return token;
	}

	public void setToken(int token) {
		this.token = token;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}
}
