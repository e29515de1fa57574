/*
 * Encodes orders, amendments and cancels for single-leg, two-leg and three-leg instruments into
 * fixed big-endian binary messages for an exchange socket, and decodes the replies that arrive on
 * the same socket. Each outgoing message is built in a ByteBuffer at absolute offsets from
 * reference data. In direct mode preAppendTAPHeader prefixes it with a length, a sequence number
 * and an MD5 digest, and it then goes out through sendMessageToNSE, which throttles through the
 * rate limiter when dcEnabled is set. A reader thread started by startProcessing runs
 * handleResponseFromDataMan: it reads a fixed 62-byte header, dispatches on the transaction code
 * and hands NSEOrderResponse objects to the listener. The connected flag starts false and is only
 * ever cleared in this class, so callers must set it through getIsConnected before the reader loop
 * runs.
 */
package com.belremex.adaptor.nse.trim;

import com.belremex.adaptor.DataManResponseListener;
import com.belremex.adaptor.nse.NSEOrderResponse;
import com.belremex.adaptor.nse.structure.MS_OE_REQUEST;
import com.belremex.adaptor.nse.structure.MS_OE_REQUEST_TR;
import com.belremex.adaptor.nse.structure.MS_SPD_LEG_INFO;
import com.belremex.adaptor.nse.structure.MS_SPD_LEG_INFO_LEG3;
import com.belremex.common.business.ChildOrder;
import com.belremex.common.business.MLChildOrder;
import com.belremex.common.business.RefDataField;
import com.belremex.common.staticdata.IRefDataManager;
import com.belremex.common.staticdata.RefData;
import com.belremex.common.type.ExchangeOrderType;
import com.google.common.util.concurrent.RateLimiter;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one connection's identity values (user, branch, broker, client code, nnfId), which are
 * stamped into every order message, together with the shared send and receive state.
 */
public class NSENonFIXOrderSenderTrim {
	private static final Logger log = LoggerFactory
			.getLogger(NSENonFIXOrderSenderTrim.class);
	/**
	 * Volatile because setServer may swap the socket from another thread while the reader and the
	 * senders use it.
	 */
	private volatile Socket server;
	private DataManResponseListener<NSEOrderResponse> responseListener;
	private int containerId;
	private String clientCode;
	private long nnfId;
	private int userId;
	private IRefDataManager refDataManager;
	/**
	 * Shared between the reader loop, which only ever clears it, and outside code that sets it
	 * through getIsConnected.
	 */
	private AtomicBoolean isConnected = new AtomicBoolean(false);
	private int branchId;
	private String brokerId;
	/**
	 * Selects the header layout written by populateHeader, the offset of the transaction code on
	 * receive, and whether sends are rate limited.
	 */
	private boolean dcEnabled = false;
	private int orderPerSecond = 200;
	/**
	 * Created only in the constructor, and only when dcEnabled is true at that point.
	 */
	private RateLimiter rateLimiter;
	/**
	 * Idle clock for sendHeartbeat, refreshed after each successful write in sendMessageToNSE.
	 */
	private long lastMessageSentTime = 0;
	/**
	 * 22 bytes of prefix: a 2-byte length, a 4-byte sequence number and a 16-byte digest, matching
	 * the layout written by preAppendTAPHeader.
	 */
	private int tapHeaderLength = 22;
	private AtomicBoolean isLoggedIn = new AtomicBoolean(false);
	/**
	 * When true, outgoing messages get the preAppendTAPHeader prefix and, if dcEnabled is also
	 * set, the heartbeat task is scheduled.
	 */
	private boolean connectDirectly = true;

	public NSENonFIXOrderSenderTrim(
			DataManResponseListener<NSEOrderResponse> responseListener,
			int containerId, String clientCode, long nnfId, int userId,
			IRefDataManager refDataManager, int branchId, String brokerId,
			boolean dcEnabled, int orderPerSecond, boolean connectDirectly) {
		super();
		this.responseListener = responseListener;
		this.containerId = containerId;
		this.clientCode = clientCode;
		this.nnfId = nnfId;
		this.userId = userId;
		this.refDataManager = refDataManager;
		this.branchId = branchId;
		this.brokerId = brokerId;
		this.dcEnabled = dcEnabled;
		this.orderPerSecond = orderPerSecond;
		this.connectDirectly = connectDirectly;
		// Starting the idle clock here means the first heartbeat can go out no earlier than 25
		// seconds after construction.
		this.lastMessageSentTime = System.currentTimeMillis();
		if (dcEnabled) {
			// Guava's RateLimiter hands out orderPerSecond permits per second; with 200 that is on
			// average one permit every 5 ms, and each send takes one.
			this.rateLimiter = RateLimiter.create(orderPerSecond);

			if (connectDirectly) {
				ScheduledExecutorService exec = Executors
						.newSingleThreadScheduledExecutor();
				// The task checks every 9 seconds starting at once, but sendHeartbeat only sends
				// after more than 25 seconds of idleness, so the idle gap before a heartbeat falls
				// between roughly 25 and 34 seconds.
				exec.scheduleAtFixedRate(new Runnable() {
					public void run() {
						sendHeartbeat();
					}
				}, 0, 9, TimeUnit.SECONDS);
			}

		}
	}

	/**
	 * Blocking reader loop run on the thread from startProcessing; it keeps reading and
	 * dispatching one message at a time until the connected flag is cleared.
	 */
	public void handleResponseFromDataMan() {
		// Only notifies the listener; because the loop tests the same flag, a connection that is
		// not flagged as connected produces one CONNECTION_RESET and the method returns without
		// reading.
		ensureBlackBoxIsConnected();
		while (isConnected.get()) {

			try {
				// Fetched on every pass from the current socket, so a socket replaced through
				// setServer is used from the next message on.
				InputStream in = server.getInputStream();

				// 62 bytes: the 22-byte prefix plus the 40-byte message header; the read always
				// expects the prefix, whichever send mode is used.
				byte[] headerBytes = new byte[tapHeaderLength + 40];
				try {
					// Any failure here clears the flag, closes the socket and sends
					// CONNECTION_RESET; the continue then re-tests the now false flag, so the
					// reader thread ends after one failed header read.
					readFully(in, headerBytes);
				} catch (Exception e) {
					log.error("Error while reading from NSE", e);
					this.isConnected.set(false);
					server.close();
					ensureBlackBoxIsConnected();
					continue;
				}

				ByteBuffer buf = ByteBuffer.wrap(headerBytes).order(
						ByteOrder.BIG_ENDIAN);
				// Positions within the 40-byte header, mirroring populateHeaderDC and
				// populateHeader: length at 38 and error code at 12 in both layouts, transaction
				// code at 0 in the DC layout and at 10 otherwise. With dcEnabled the code is read
				// at byte 22, the length at 60 and the error at 34.
				int messageLengthPosition = isDcEnabled() ? 38 : 38;
				int trnsactionCodePosition = isDcEnabled() ? 0 : 10;
				int errorCodePosition = isDcEnabled() ? 12 : 12;
				// Counts the 40-byte header plus the body but not the 22-byte prefix; it is read
				// as a signed short, so values above 32767 come out negative and readMessageBody
				// rejects them.
				short messageLength = buf.getShort(tapHeaderLength
						+ messageLengthPosition);
				short trnsactionCode = buf.getShort(tapHeaderLength
						+ trnsactionCodePosition);
				int errorCode = buf.getShort(tapHeaderLength
						+ errorCodePosition);

				if (trnsactionCode == 2301) {// Login confirmation
					log.info("Recieved login confirmation");
					// The body is consumed even when the error code is non-zero, so the next
					// header read starts at the next message.
					readMessageBody(in, messageLength);
					// Only error code 0 marks the session logged in, tells the listener and sends
					// the follow-up request from this reader thread.
					if (errorCode == 0) {
						getIsLoggedIn().set(true);
						responseListener.loginSuccessfull();
						sendSystemInformationRequest();
					}
				} else if (trnsactionCode == 1601) {// System Information Out.
													// Login
													// complete
					log.info("Recievd System Information Out. Login is complete");
					readMessageBody(in, messageLength);
				} else if (trnsactionCode == 2321) {// Sign off Out.
													// Logout
													// complete
					log.info("Recievd sign off request Out. Logout is complete");
					getIsLoggedIn().set(false);
				} else if (trnsactionCode == 2222) {// Trade confirmation
					handleTradeConfirmationResponse(in, messageLength);
				} else if (trnsactionCode == 2073) {// RESPONSE_NEW
					log.info("Recieved New Order Confirmation");
					// The header buffer is handed over so the handler can take the error code from
					// it, since the body array holds only the bytes after the header.
					handleOrderResponse(in, buf,
							NSEOrderResponse.OrderStatus.NEW, messageLength);
				} else if (trnsactionCode == 2231) {// RESPONSE_NEW_REJECT
					log.info("Recieved New Order Rejection");
					handleOrderResponse(in, buf,
							NSEOrderResponse.OrderStatus.REJECTED,
							messageLength);
				} else if (trnsactionCode == 2074) {// RESPONSE_MODIFY
					log.info("Recieved Order Modification Confirmation");
					handleOrderResponse(in, buf,
							NSEOrderResponse.OrderStatus.REPLACE,
							messageLength);
				} else if (trnsactionCode == 2042) {// RESPONSE_MODIFY_REJECT
					log.info("Recieved Order Modification Rejection");
					handleOrderResponse(in, buf,
							NSEOrderResponse.OrderStatus.REPLACE_REJECTED,
							messageLength);
				} else if (trnsactionCode == 2075) {// RESPONSE_CANCEL
					log.info("Recieved Order Cancellation Confirmation");
					handleOrderResponse(in, buf,
							NSEOrderResponse.OrderStatus.CANCELED,
							messageLength);
				} else if (trnsactionCode == 2072) {// RESPONSE_CANCEL_REJECT
					log.info("Recieved Order Cancellation Rejection");
					handleOrderResponse(in, buf,
							NSEOrderResponse.OrderStatus.REJECTED,
							messageLength);
				} else if (trnsactionCode == 2125) {// 2L RESPONSE NEW
					log.info("Recieved New 2L Order Confirmation");
					handle2LOrderResponse(in, buf,
							NSEOrderResponse.OrderStatus.NEW, messageLength);
				} else if (trnsactionCode == 2131) {// 2L RESPONSE CANCEL
					log.info("Recieved Order 2L Cancellation Confirmation");
					handle2LOrderResponse(in, buf,
							NSEOrderResponse.OrderStatus.CANCELED,
							messageLength);
				} else if (trnsactionCode == 2155) {// ML_ORDER_RESPONSE_REJECT
					log.info("Recieved Order 2L Rejection");
					handle2LOrderResponse(in, buf,
							NSEOrderResponse.OrderStatus.REJECTED,
							messageLength);
				} else if (trnsactionCode == 2126) {// 3L RESPONSE NEW
					// Three-leg replies go through the two-leg handler, which reads the same
					// offsets.
					handle2LOrderResponse(in, buf,
							NSEOrderResponse.OrderStatus.NEW, messageLength);
				} else if (trnsactionCode == 2132) {// 3L RESPONSE CANCEL
					handle2LOrderResponse(in, buf,
							NSEOrderResponse.OrderStatus.CANCELED,
							messageLength);
				} else if (trnsactionCode == 2156) {// 3L ML_ORDER_RESPONSE_REJECT
					handle2LOrderResponse(in, buf,
							NSEOrderResponse.OrderStatus.REJECTED,
							messageLength);
				} else {
					log.info("unhandled transaction code recieved:"
							+ trnsactionCode);
					// Skips the body so the stream stays aligned for the next header; a length of
					// 40 or less means the message was header only.
					if (messageLength > 40) {
						byte[] b = new byte[messageLength - 40];
						readFully(in, b);
					}
					// Closing and clearing the flag ends the loop after this message; unlike the
					// read-failure path, no CONNECTION_RESET is sent to the listener here.
					if (trnsactionCode == 0) {
						log.error("recieved 0 trnsactionCode. going to close socket connection");
						this.isConnected.set(false);
						server.close();
					}

				}

			} catch (Exception e) {
				// Other exceptions, such as a body shorter than an offset read from it, are logged
				// and the loop goes on to the next header read.
				log.error("Error while recieving message from NSE:", e);
			}

		}

	}

	/**
	 * Sends a 44-byte message: the header with code 1600 and length 44, then a zero int at offset
	 * 40. It writes straight to the socket, so it neither waits on the rate limiter nor refreshes
	 * lastMessageSentTime.
	 */
	private void sendSystemInformationRequest() {
		try {
			ByteBuffer byteBuffer = ByteBuffer.allocate(44).order(
					ByteOrder.BIG_ENDIAN);
			populateHeader(byteBuffer, 1600, 44);
			byteBuffer.putInt(40, 0);

			ByteBuffer completeBuffer = connectDirectly ? preAppendTAPHeader(byteBuffer) : byteBuffer;

			OutputStream out = server.getOutputStream();
			out.write(completeBuffer.array());
			log.info("SystemInformationRequest Message Sent to NSE");
		} catch (IOException e) {
			log.error("Error sending SystemInformationRequest", e);
		}
	}

	/**
	 * Loops because one read may return fewer bytes than asked for; a -1 from the stream becomes
	 * an EOFException, and a zero-length array returns at once.
	 */
	private void readFully(InputStream in, byte[] bytes) throws IOException {
		int offset = 0;
		while (offset < bytes.length) {
			int count = in.read(bytes, offset, bytes.length - offset);
			if (count < 0) {
				throw new EOFException("Stream closed while reading message");
			}
			offset += count;
		}
	}

	/**
	 * Reads the rest of a message whose header was already consumed: a messageLength of 100 reads
	 * 60 bytes, 40 returns an empty array, and anything below 40 (including negative values)
	 * throws.
	 */
	private byte[] readMessageBody(InputStream in, short messageLength)
			throws IOException {
		if (messageLength < 40) {
			throw new IOException("Invalid message length:" + messageLength);
		}
		byte[] byteResponse = new byte[messageLength - 40];
		readFully(in, byteResponse);
		return byteResponse;
	}

	/**
	 * Decodes a fill into a FILLED response; all offsets are full-message offsets shifted by
	 * getHeaderAdjustedIndex into the body array.
	 */
	private void handleTradeConfirmationResponse(InputStream in,
			short messageLength) throws IOException {
		try {

			byte[] byteResponse = readMessageBody(in, messageLength);

			ByteBuffer responseBuffer = ByteBuffer.wrap(byteResponse).order(
					ByteOrder.BIG_ENDIAN);
			// The order number arrives as an 8-byte double and is truncated to a long.
			long responseOrderNo = (Double
					.valueOf(
							responseBuffer.getDouble(getHeaderAdjustedIndex(40)))
					.longValue());// Response order Number
			// Fill number, quantity and price are 4-byte fields read as unsigned, so 0xFFFFFFFF
			// becomes 4294967295 instead of -1.
			long fillNumber = getUnsignedLong(responseBuffer,
					getHeaderAdjustedIndex(96));// Fill number
			long fillQty = getUnsignedLong(responseBuffer,
					getHeaderAdjustedIndex(100));// Fill quantity
			long fillPriceLong = getUnsignedLong(responseBuffer,
					getHeaderAdjustedIndex(104));// Fill Price
			// Prices are carried in hundredths: 250075 becomes 2500.75.
			double fillPrice = (double) fillPriceLong * 1.0 / 100.0;
			// getHeaderAdjustedIndex(131) + 1 is body index 92, which is full-message offset 132.
			int token = responseBuffer.getInt(getHeaderAdjustedIndex(131) + 1);

			log.info("RTCR - RONo=" + responseOrderNo + ",FN=" + fillNumber
					+ ",FQ=" + fillQty + ",FP=" + fillPrice);

			NSEOrderResponse response = new NSEOrderResponse();
			response.setStatus(NSEOrderResponse.OrderStatus.FILLED);
			response.setQuantity(fillQty);
			response.setPrice(fillPrice);
			response.setTradeId("" + fillNumber);
			response.setResponseOrderNumber("" + responseOrderNo);
			response.setToken(token);

			responseListener.processResponse(response);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes a single-leg order reply into a response with the status chosen by the dispatcher;
	 * field offsets are full-message offsets minus the 40-byte header.
	 */
	private void handleOrderResponse(InputStream in,
			ByteBuffer byteBuffer,NSEOrderResponse.OrderStatus orderStatus,
			short messageLength) throws IOException {
		try {

			byte[] byteResponse = readMessageBody(in, messageLength);

			ByteBuffer responseBuffer = ByteBuffer.wrap(byteResponse).order(
					ByteOrder.BIG_ENDIAN);

			// Full offset 54 is body index 14.
			int token = responseBuffer.getInt(getHeaderAdjustedIndex(54));

			// Price in hundredths as a signed int, divided by 100.0 when set on the response.
			int price = responseBuffer.getInt(getHeaderAdjustedIndex(140));
			int qty = responseBuffer.getInt(getHeaderAdjustedIndex(132));
			int lastModified = responseBuffer.getInt(getHeaderAdjustedIndex(160));
			// Masking makes the 4-byte value unsigned, matching how sendOrder writes orderId with
			// the same mask: an orderId of -1 comes back as 4294967295, and the listener receives
			// it as a decimal string.
			long orderRemark = responseBuffer
					.getInt(getHeaderAdjustedIndex(220)) & 0xFFFFFFFFL; // This
																		// is
																		// our
																		// order
																		// no
			long responseOrderNo = (Double
					.valueOf(
							responseBuffer.getDouble(getHeaderAdjustedIndex(98)))
					.longValue());// This is the NSE order no

			int errorCodePosition = isDcEnabled() ? 12 : 12;
			// Taken from the 62-byte header buffer at 22 + 12, the same place the dispatcher read
			// it from.
			int errorCode = byteBuffer.getShort(tapHeaderLength + errorCodePosition);

			log.info("ErrorCode=" + errorCode);
			log.info("orderRemark=" + orderRemark);
			log.info("responseOrderNo=" + responseOrderNo);
			log.info("price is:" + price);
			log.info("qty is:" + qty);
			NSEOrderResponse response = new NSEOrderResponse();
			response.setOrderId("" + orderRemark);
			response.setErrorCode(errorCode);
			response.setStatus(orderStatus);
			response.setResponseOrderNumber("" + responseOrderNo);
			response.setLastModified(lastModified);
			response.setPrice(price / 100.0);
			response.setQuantity(qty);
			response.setToken(token);

			responseListener.processResponse(response);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same decoding as handleOrderResponse, except that the order id is taken from full offset 41
	 * and no token is set on the response.
	 */
	private void handle2LOrderResponse(InputStream in,
			ByteBuffer byteBuffer,NSEOrderResponse.OrderStatus orderStatus,
			short messageLength) throws IOException {
		try {

			byte[] byteResponse = readMessageBody(in, messageLength);

			ByteBuffer responseBuffer = ByteBuffer.wrap(byteResponse).order(
					ByteOrder.BIG_ENDIAN);
			responseBuffer.getInt(getHeaderAdjustedIndex(54));

			int price = responseBuffer.getInt(getHeaderAdjustedIndex(140));
			int qty = responseBuffer.getInt(getHeaderAdjustedIndex(132));
			int lastModified = responseBuffer.getInt(getHeaderAdjustedIndex(160));
			// Full offset 41 is body index 1, the place where sendMLOrder and sendML3Order write
			// orderId.
			long orderRemark = responseBuffer
					.getInt(getHeaderAdjustedIndex(41)) & 0xFFFFFFFFL; // This is
																		// our
																		// order
																		// no

			long responseOrderNo = (Double
					.valueOf(
							responseBuffer.getDouble(getHeaderAdjustedIndex(98)))
					.longValue());// This is the NSE order no

			int errorCodePosition = isDcEnabled() ? 12 : 12;
			int errorCode = byteBuffer.getShort(tapHeaderLength + errorCodePosition);
			log.info("OS=" + orderStatus.name() + ",EC=" + errorCode + ",RONo="
					+ responseOrderNo + ",price=" + price + ",qty=" + qty);
			NSEOrderResponse response = new NSEOrderResponse();
			response.setOrderId("" + orderRemark);
			response.setErrorCode(errorCode);
			response.setStatus(orderStatus);
			response.setResponseOrderNumber("" + responseOrderNo);
			response.setLastModified(lastModified);
			response.setPrice(price / 100.0);
			response.setQuantity(qty);
			
			responseListener.processResponse(response);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Body arrays start right after the 40-byte header, so full offset 54 maps to 14; offsets
	 * below 40 give a negative index and ByteBuffer throws.
	 */
	private int getHeaderAdjustedIndex(int originalIndex) {
		return originalIndex - 40;
	}

	/**
	 * Widens a 4-byte field without sign extension: bytes FF FF FF FF give 4294967295.
	 */
	private long getUnsignedLong(ByteBuffer bb, int index) {
		return bb.getInt(index) & 0xFFFFFFFFL;
	}

	private short getUnsignedShort(ByteBuffer bb, int index) {
		return (short) (bb.getShort(index) & 0xffff);
	}

	/**
	 * 'B' when the order's side is a buy, otherwise 'S'.
	 */
	private char getBuySellFromOrder(ChildOrder order) {
		char buySell = 'S';
		if (order.getSide().isBuy()) {
			buySell = 'B';
		}
		return buySell;
	}

	/**
	 * Does not open a connection; it only tells the listener CONNECTION_RESET when the flag is
	 * clear.
	 */
	private void ensureBlackBoxIsConnected() {
		if (!isConnected.get()) {
			NSEOrderResponse response = new NSEOrderResponse();
			response.setStatus(NSEOrderResponse.OrderStatus.CONNECTION_RESET);
			responseListener.processResponse(response);
		}
	}

	/**
	 * Picks the transaction code from the order's shape: 2000 for a plain order, 2102 for two legs
	 * and 2104 for three legs.
	 */
	public void sendNewOrder(ChildOrder order, int orderId) {

		int qty = (int) order.getQuantity();
		double price = order.getPrice();
		short code = 2000;
		if (order instanceof MLChildOrder) {
			code = 2102;// Transcoode for 2l order
			MLChildOrder mLChildOrder = (MLChildOrder) order;
			// A multi-leg order with any other leg count keeps 2102, but sendOrder then logs an
			// error and sends nothing.
			int noOfLegs = mLChildOrder.getMultiLegChildOrders().size();
			if (noOfLegs == 2) {
				code = 2102;// Transcoode for 2l order
			} else if (noOfLegs == 3) {
				code = 2104;// Transcoode for 3l order
			}
		}
		// An exchange order id of 0 makes sendOrder use the overload that writes modifiedBy " "
		// and lastModified 0.
		sendOrder(order, code, orderId, qty, price, 0);
	}

	public void amendOrder(ChildOrder order, int qty, double price) {
		// These parses and the "Last Modified" lookup run outside sendOrder's try block, so a
		// non-numeric id or a failed lookup throws to the caller.
		int orderId = Integer.valueOf(order.getClOrderId());
		short code = 2040;// for replace
		long exchangeOrderId = Long.valueOf(order.getExchangeId());
		int lastModifed = order.get(int.class, "Last Modified");
		log.info("lastModifed:" + lastModifed);
		// Code 2040 with modifiedBy "T" sends the message through the standard-layout branch of
		// sendOrder and sets the second flag byte to 16.
		sendOrder(order, code, orderId, qty, price, exchangeOrderId, "T",
				lastModifed);
	}

	/**
	 * Cancels with the order's current quantity and price; the exchange id and the "Last Modified"
	 * value come from the order, and parse failures throw to the caller as in amendOrder.
	 */
	public void cancelOrder(ChildOrder order) {

		int qty = (int) order.getQuantity();
		double price = order.getPrice();
		int orderId = Integer.valueOf(order.getClOrderId());
		long exchangeOrderId = Long.valueOf(order.getExchangeId());
		short code = 2070;// for cancel
		int lastModifed = order.get(int.class, "Last Modified");
		log.info("lastModifed:" + lastModifed);
		log.info("orderId:" + orderId);
		log.info("exchangeOrderId:" + exchangeOrderId);
		sendOrder(order, code, orderId, qty, price, exchangeOrderId, "T",
				lastModifed);
	}

	/**
	 * Used for new orders, which have no exchange order id or last-modified value yet.
	 */
	protected void sendOrder(ChildOrder order, short code, int orderId,
			int qty, double price, long exchangeOrderId) {
		sendOrder(order, code, orderId, qty, price, exchangeOrderId, " ", 0);
	}

	/**
	 * Builds the message for a plain order in a 110-byte trimmed layout. It sends that layout as
	 * built for code 2000 and copies it into the standard layout for any other code, and it routes
	 * multi-leg orders to their own builders. Every failure is logged, and nothing is reported
	 * back to the caller.
	 */
	protected void sendOrder(ChildOrder order, short code, int orderId,
			int qty, double price, long exchangeOrderId, String modifiedBy,
			int lastModified) {
		try {

			// Multi-leg orders always return here, whether they were sent or refused for an
			// unsupported leg count.
			if (order instanceof MLChildOrder) {
				MLChildOrder mLChildOrder = (MLChildOrder) order;

				int noOfLegs = mLChildOrder.getMultiLegChildOrders().size();

				if (noOfLegs == 2) {
					sendMLOrder(mLChildOrder, code, orderId, qty, price,
							exchangeOrderId, modifiedBy, lastModified);
				} else if (noOfLegs == 3) {
					sendML3Order(mLChildOrder, code, orderId, qty, price,
							exchangeOrderId, modifiedBy, lastModified);
				} else {
					log.error("Unsupported number of legs in Multi Leg Order. No of legs:"
							+ noOfLegs);
				}
				return;
			}

			// Without reference data the order is logged and dropped.
			RefData refData = refDataManager.getRefData(order.getSymbol());
			if (refData == null) {
				log.error("Could not find refData for symbol:"
						+ order.getSymbol() + ", order will not be placed");
				return;
			}

			Integer token = refData.get(Integer.class,
					RefDataField.TOKEN.value());
			String orderSymbol = refData.get(String.class,
					RefDataField.ORDER_SYMBOL.value());
			String optionType = refData.get(String.class,
					RefDataField.OPTION_TYPE.value());
			String instrumentName = refData.get(String.class,
					RefDataField.INSTRUMENT_NAME.value());
			String series = refData.get(String.class,
					RefDataField.SERIES.value());

			char buySell = getBuySellFromOrder(order);

			// 110 bytes in all, ending exactly with the 8-byte nnfId at 102; populateHeader is not
			// called for this layout, which starts with the short 20000 and the user id instead.
			ByteBuffer byteBuffer = ByteBuffer.allocate(44 + 66).order(
					ByteOrder.BIG_ENDIAN);
			byteBuffer.putShort(0, (short) 20000);
			byteBuffer.putInt(2, userId);
			byteBuffer.putShort(6, (short) 0);
			byteBuffer.putInt(8, token);

			// Instrument name at 12, then the symbol at 18, padded with spaces to 10 bytes (18 to
			// 27) so that the expiry at 28 follows it.
			byteBuffer.position(12);
			byteBuffer.put(instrumentName.getBytes());
			byteBuffer.position(18);
			byteBuffer.put(orderSymbol.getBytes());
			addEmptySpaces(orderSymbol, byteBuffer, 18);

			int expiry = refData.get(0, Integer.class,
					RefDataField.EXPIRY.value());
			byteBuffer.putInt(28, expiry);
			// Options get the strike parsed from its string form, and a non-numeric strike throws
			// into the catch below, so the order is not sent; other instruments get -1 and "XX".
			if ("OPTIDX".equals(instrumentName)
					|| "OPTSTK".equals(instrumentName)) {
				String strike = refData.get(String.class,
						RefDataField.STRIKE_PRICE.value());
				byteBuffer.putInt(32, Integer.parseInt(strike));
				byteBuffer.position(36);
				byteBuffer.put(optionType.getBytes());// Fill Option type
			} else {
				byteBuffer.putInt(32, -1);// Fill Strike Price
				byteBuffer.position(36);
				byteBuffer.put("XX".getBytes());// Fill Option type
			}
			// Client code at 38, padded to 10 bytes; with no client code the field is 10 spaces.
			if (clientCode != null) {
				byteBuffer.position(38);
				byteBuffer.put(clientCode.getBytes());// Fill client code
				addEmptySpaces(clientCode, byteBuffer, 38);
			} else {
				byteBuffer.position(38);
				byteBuffer.put("          ".getBytes());// Fill client code
																// spaces
			}

			// Short 1 at 48, then the side at 50: 1 for a buy, 2 for a sell.
			byteBuffer.putShort(48, (short) 1);
			if (order.getSide().isBuy()) {
				byteBuffer.putShort(50, (short) 1);
			} else {
				byteBuffer.putShort(50, (short) 2);
			}

			byteBuffer.putInt(56, qty);
			// price * 10000 / 100.0 is the price in hundredths, rounded: 123.45 becomes 12345,
			// which the reply handlers turn back with / 100.0.
			byteBuffer.putInt(60, (int) Math.round(price * 10000 / 100.0));

			// Setting the position here makes the two relative byte puts below land at 68 and 69.
			byteBuffer.position(68);
			// The flag byte is 8 by default, 64 for MARKET and 2 for IOC, matched by enum name.
			// MARKET and IOC zero the ints at 52 and 64, while other types put the quantity at 52
			// and leave 64 at its allocated zero.
			byte orderType1 = 8;
			if (ExchangeOrderType.MARKET.name()
					.equals(order.getType().name())) {
				orderType1 = 64;
				byteBuffer.putInt(52, 0);
				byteBuffer.putInt(64, 0);
			} else if (ExchangeOrderType.IOC.name().equals(
					order.getType().name())) {
				orderType1 = 2;
				byteBuffer.putInt(52, 0);
				byteBuffer.putInt(64, 0);
			}
			else {
				byteBuffer.putInt(52, qty);
			}
			
			byteBuffer.put(orderType1);

			// 16 in the second flag byte only for the amend code 2040.
			if (2040 == code) {
				byte orderType2 = 16;
				byteBuffer.put(orderType2);
			} else {
				byte orderType2 = 0;
				byteBuffer.put(orderType2);
			}

			// Branch id as a short at 70, user id at 72 and broker id from 76.
			byteBuffer.putShort(70, (short) branchId);
			byteBuffer.putInt(72, userId);

			byteBuffer.position(76);
			byteBuffer.put(brokerId.getBytes());

			byteBuffer.put(81, (byte) 79);

			// With a client code, 82 to 93 hold the broker id padded with spaces to 12 bytes;
			// without one they hold 12 spaces.
			if (clientCode != null) {
				byteBuffer.position(82);
				byte[] brokerIdBytes = brokerId.getBytes();
				byteBuffer.put(brokerIdBytes);
				addEmptySpaces2(brokerId, byteBuffer, 82, 12);
			} else {
				byteBuffer.position(82);
				byteBuffer.put("            ".getBytes());
			}
			// Byte 2 at 96, then the order id in 97 to 100.
			byteBuffer.position(96);
			byte addOrderFields = 2;
			byteBuffer.put(addOrderFields);

			byteBuffer.putInt(97, (int) (orderId & 0xFFFFFFFFL));

			// Short 1 at 94 when a client code is set, 2 otherwise.
			if (clientCode != null) {
				byteBuffer.position(94);
				byteBuffer.putShort(94, (short) 1);
			} else {
				byteBuffer.putShort(94, (short) 2);
			}
			// nnfId stored as an 8-byte double in the last bytes, 102 to 109.
			byteBuffer.putDouble(102, nnfId);
			// Multi-leg codes returned earlier, so this branch is taken by amend (2040) and cancel
			// (2070) only, while new orders keep the trimmed layout.
			if (2000 != code) {
				// the trimmed entry has no room for the exchange's order number and last modified: modify and
				// cancel go in the standard layout, the entry's fields moved to their places there
				ByteBuffer standard = ByteBuffer.allocate(MS_OE_REQUEST.LENGTH).order(ByteOrder.BIG_ENDIAN);
				// The header is written with the standard layout's length, and its layout follows
				// dcEnabled.
				populateHeader(standard, code, MS_OE_REQUEST.LENGTH);
				// Each triple is source offset, destination offset and byte count; the last entry
				// moves the nnfId written at 102.
				for (int[] field : TRIMMED_ENTRY_FIELDS) {
					System.arraycopy(byteBuffer.array(), field[0], standard.array(), field[1], field[2]);
				}
				standard.position(MS_OE_REQUEST.MODIFIED_BY);
				// "T" for amend and cancel.
				standard.put(modifiedBy.getBytes());
				// The exchange order id goes out as a double, the same encoding the reply handlers
				// read back.
				standard.putDouble(MS_OE_REQUEST.ORDER_NUMBER, exchangeOrderId);
				standard.putInt(MS_OE_REQUEST.LAST_MODIFIED, lastModified);
				byteBuffer = standard;
			}
			// Only direct mode adds the prefix; the message body is the same either way.
			if (connectDirectly) {
				byteBuffer = preAppendTAPHeader(byteBuffer);
			}
			sendMessageToNSE(byteBuffer);

		} catch (Exception e) {
			// The order is simply not sent, and the caller is not told.
			log.error("Error while sending new order,", e);
		}
	}

	// trimmed entry field -> its place in the standard layout, length
	private static final int[][] TRIMMED_ENTRY_FIELDS = {
			{ MS_OE_REQUEST_TR.TOKEN_NO, MS_OE_REQUEST.TOKEN_NO, 4 },
			{ MS_OE_REQUEST_TR.INSTRUMENT_NAME, MS_OE_REQUEST.INSTRUMENT_NAME, 26 },
			{ MS_OE_REQUEST_TR.ACCOUNT_NUMBER, MS_OE_REQUEST.ACCOUNT_NUMBER, 10 },
			{ MS_OE_REQUEST_TR.BOOK_TYPE, MS_OE_REQUEST.BOOK_TYPE, 2 },
			{ MS_OE_REQUEST_TR.BUY_SELL_INDICATOR, MS_OE_REQUEST.BUY_SELL_INDICATOR, 2 },
			{ MS_OE_REQUEST_TR.DISCLOSED_VOLUME, MS_OE_REQUEST.DISCLOSED_VOLUME, 4 },
			{ MS_OE_REQUEST_TR.VOLUME, MS_OE_REQUEST.VOLUME, 4 },
			{ MS_OE_REQUEST_TR.PRICE, MS_OE_REQUEST.PRICE, 4 },
			{ MS_OE_REQUEST_TR.GOOD_TILL_DATE, MS_OE_REQUEST.GOOD_TILL_DATE, 4 },
			{ MS_OE_REQUEST_TR.ST_ORDER_FLAGS, MS_OE_REQUEST.ST_ORDER_FLAGS, 2 },
			{ MS_OE_REQUEST_TR.BRANCH_ID, MS_OE_REQUEST.BRANCH_ID, 2 },
			{ MS_OE_REQUEST_TR.TRADER_ID, MS_OE_REQUEST.TRADER_ID, 4 },
			{ MS_OE_REQUEST_TR.BROKER_ID, MS_OE_REQUEST.BROKER_ID, 5 },
			{ MS_OE_REQUEST_TR.OPEN_CLOSE, MS_OE_REQUEST.OPEN_CLOSE, 1 },
			{ MS_OE_REQUEST_TR.SETTLOR, MS_OE_REQUEST.SETTLOR, 12 },
			{ MS_OE_REQUEST_TR.PRO_CLIENT_INDICATOR, MS_OE_REQUEST.PRO_CLIENT_INDICATOR, 2 },
			{ MS_OE_REQUEST_TR.ADDITIONAL_ORDER_FLAGS, MS_OE_REQUEST.ADDITIONAL_ORDER_FLAGS, 1 },
			{ MS_OE_REQUEST_TR.FILLER, MS_OE_REQUEST.FILLER_1, 4 },
			{ 102, MS_OE_REQUEST.NNF_FIELD, 8 } };

	/**
	 * Prints every byte as a signed decimal with no separators, to standard output and to the log;
	 * bytes 01 FF print as "1-1". Working on a duplicate leaves the caller's position untouched.
	 */
	protected static void logBuffer(ByteBuffer byteBuffer) {
		ByteBuffer newBuffer = byteBuffer.duplicate();
		newBuffer.position(0);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < newBuffer.capacity(); i++) {
			if (newBuffer.hasRemaining()) {
				byte value = newBuffer.get();
				builder.append(value);
				System.out.print(value);
			}
		}
		log.info(builder.toString());
	}

	/**
	 * Reads from a duplicate so the caller's buffer position is not moved.
	 */
	protected void logShortInBuffer(ByteBuffer byteBuffer, int position) {
		ByteBuffer newBuffer = byteBuffer.duplicate();
		newBuffer.position(position);
		short value = newBuffer.getShort();
		log.info("Position:" + position + ", Short Value:" + value);
	}

	protected void logLongInBuffer(ByteBuffer byteBuffer, int position) {
		ByteBuffer newBuffer = byteBuffer.duplicate();
		newBuffer.position(position);
		long value = newBuffer.getLong();
		log.info("Position:" + position + ", Long Value:" + value);
	}

	/**
	 * Reads a double and truncates it to a long before logging.
	 */
	protected void logDoubleInBuffer(ByteBuffer byteBuffer, int position) {
		ByteBuffer newBuffer = byteBuffer.duplicate();
		newBuffer.position(position);
		long value = (long) newBuffer.getDouble();
		log.info("Position:" + position + ", Long Value:" + value);
	}

	/**
	 * Builds the 404-byte two-leg message: header, order-level fields with leg one at fixed
	 * offsets, then leg two in the MS_SPD_LEG_INFO block. The quantities and prices written come
	 * from each leg order.
	 */
	protected void sendMLOrder(MLChildOrder mLChildOrder, short code,
			int orderId, int qty, double price, long exchangeOrderId,
			String modifiedBy, int lastModified) {
		try {
			ChildOrder order1 = mLChildOrder.getMultiLegChildOrders().get(0);
			ChildOrder order2 = mLChildOrder.getMultiLegChildOrders().get(1);

			// Both legs' reference data is looked up before anything is built; if either is
			// missing, nothing is sent.
			RefData refData = refDataManager.getRefData(order1.getSymbol());
			if (refData == null) {
				log.error("Could not find refData for symbol:"
						+ order1.getSymbol() + ", order will not be placed");
				return;
			}

			Integer token = refData.get(Integer.class,
					RefDataField.TOKEN.value());
			String orderSymbol = refData.get(String.class,
					RefDataField.ORDER_SYMBOL.value());
			String optionType = refData.get(String.class,
					RefDataField.OPTION_TYPE.value());
			String instrumentName = refData.get(String.class,
					RefDataField.INSTRUMENT_NAME.value());
			String series = refData.get(String.class,
					RefDataField.SERIES.value());
			char buySell = getBuySellFromOrder(order1);

			RefData refData2 = refDataManager.getRefData(order2.getSymbol());
			if (refData2 == null) {
				log.error("Could not find refData for symbol:"
						+ order2.getSymbol() + ", order will not be placed");
				return;
			}

			Integer token2 = refData2.get(Integer.class,
					RefDataField.TOKEN.value());
			String orderSymbol2 = refData2.get(String.class,
					RefDataField.ORDER_SYMBOL.value());
			String optionType2 = refData2.get(String.class,
					RefDataField.OPTION_TYPE.value());
			String instrumentName2 = refData2.get(String.class,
					RefDataField.INSTRUMENT_NAME.value());
			String series2 = refData2.get(String.class,
					RefDataField.SERIES.value());
			char buySell2 = getBuySellFromOrder(order2);

			ByteBuffer byteBuffer = ByteBuffer.allocate(404).order(
					ByteOrder.BIG_ENDIAN);
			// The header carries the code passed in, which is 2102 for new orders and 2040 or 2070
			// for amend and cancel.
			populateHeader(byteBuffer, code, 404);

			// A fixed byte at 40, zero shorts at 42 and 44, and modifiedBy from 46.
			byteBuffer.put(40, (byte) 67);
			byteBuffer.putShort(42, (short) 0);
			byteBuffer.putShort(44, (short) 0);

			byteBuffer.position(46);
			byteBuffer.put(modifiedBy.getBytes());

			byteBuffer.putShort(48, (short) 0);

			// Leg one's token at 54, the same offset the reply handlers read a token from.
			byteBuffer.putInt(54, token);

			byteBuffer.position(58);
			byteBuffer.put(instrumentName.getBytes());

			byteBuffer.position(64);
			byteBuffer.put(orderSymbol.getBytes());
			addEmptySpaces(orderSymbol, byteBuffer, 64);

			int expiry = refData.get(0, Integer.class,
					RefDataField.EXPIRY.value());
			byteBuffer.putInt(74, expiry);
			if ("OPTIDX".equals(instrumentName)
					|| "OPTSTK".equals(instrumentName)) {
				String strike = refData.get(String.class,
						RefDataField.STRIKE_PRICE.value());
				byteBuffer.putInt(78, Integer.parseInt(strike));
				byteBuffer.position(82);
				byteBuffer.put(optionType.getBytes());// Fill Option type
			} else {
				byteBuffer.putInt(78, -1);// Fill Strike Price
				byteBuffer.position(82);
				byteBuffer.put("XX".getBytes());// Fill Option type
			}
			byteBuffer.putShort(84, (short) 0);

			byteBuffer.position(86);
			byteBuffer.put("     ".getBytes());

			byteBuffer.position(96);
			byteBuffer.put("  ".getBytes());
			// Only amend and cancel carry a non-zero exchange order id; it is written as a double
			// at 98, where replies carry the order number.
			if (exchangeOrderId != 0) {
				log.info("setting exchangeOrderId" + exchangeOrderId);
				byteBuffer.putDouble(98, exchangeOrderId);
			} else {
				// putChar writes two bytes per call (a zero then a space) and each call starts one
				// byte after the last, so for the empty string bytes 98 to 105 end up zero and
				// byte 106 gets a space, which the client code written next at 106 replaces.
				addEmptySpaces("", byteBuffer, 98, 8);
			}

			if (clientCode != null) {
				byteBuffer.position(106);
				byteBuffer.put(clientCode.getBytes());// Fill client code
				addEmptySpaces(clientCode, byteBuffer, 106);
			} else {
				byteBuffer.position(106);
				byteBuffer.put("          ".getBytes());// Fill client code
																// spaces
			}

			byteBuffer.putShort(116, (short) 1);
			if (order1.getSide().isBuy()) {
				byteBuffer.putShort(118, (short) 1);
			} else {
				byteBuffer.putShort(118, (short) 2);
			}

			byteBuffer.putInt(120, 0); // Disclosure quantity
			byteBuffer.putInt(124, 0); // Disclosure Quantity remaining
			// Leg one's quantity goes to both 128 and 132; replies read the quantity back from
			// 132.
			byteBuffer.putInt(128, (int) order1.getQuantity());
			byteBuffer.putInt(132, (int) order1.getQuantity());
			byteBuffer.putInt(136, 0);// Day filled qty

			// Leg one's price in hundredths at 140, where replies read the price.
			byteBuffer.putInt(140, (int) Math.round(order1.getPrice() * 10000 / 100.0));
			byteBuffer.putInt(144, 0);
			byteBuffer.putInt(148, 0);
			byteBuffer.putInt(152, 0);
			byteBuffer.putInt(156, 0);
			// 144 to 163 stay zero, including 160, where replies carry the last-modified value.
			byteBuffer.putInt(160, 0);

			byteBuffer.position(164);
			byte orderType1 = 10; // 10 is for day order, 8 for delivery order
									// in case of equity
			byteBuffer.put(orderType1);

			if (2040 == code) {
				byte orderType2 = 16;
				byteBuffer.put(orderType2);
			} else {
				byte orderType2 = 0;
				byteBuffer.put(orderType2);
			}
			byteBuffer.putShort(166, (short) branchId);
			byteBuffer.putInt(168, userId);

			byteBuffer.position(172);
			byteBuffer.put(brokerId.getBytes());
			// A fixed byte at 201, then the settlor from 202, padded to 12 bytes, as in sendOrder.
			byteBuffer.put(201, (byte) 79);

			if (clientCode != null) {
				byteBuffer.position(202);
				byte[] brokerIdBytes = brokerId.getBytes();
				byteBuffer.put(brokerIdBytes);
				addEmptySpaces2(brokerId, byteBuffer, 202, 12);
			} else {
				byteBuffer.position(202);
				byteBuffer.put("            ".getBytes());
			}
			// Short 10 at 216, additional flags 2 at 218 and a fixed byte at 219.
			byteBuffer.putShort(216, (short) 10);

			byteBuffer.position(218);
			byte addOrderFields = 2;
			byteBuffer.put(addOrderFields);

			byteBuffer.put(219, (byte) 80);

			byteBuffer.position(224);
			// nnfId as a double at 224, followed by a zero double at 232.
			byteBuffer.putDouble(224, nnfId);

			byteBuffer.putDouble(232, 0.0);

			// This must stay after the zero shorts at 42 and 44, which overlap bytes 41 to 44;
			// written earlier, it would be partly cleared. Replies return it from 41.
			byteBuffer.putInt(41, (int) (orderId & 0xFFFFFFFFL));

			if (clientCode != null) {
				byteBuffer.putShort(214, (short) 1);
			} else {
				byteBuffer.putShort(214, (short) 2);
			}

			// Leg information for 2nd
			byteBuffer.putInt(MS_SPD_LEG_INFO.TOKEN, token2);

			// Leg two repeats leg one's instrument fields at the MS_SPD_LEG_INFO offsets, with the
			// symbol padded to 10 bytes.
			byteBuffer.position(MS_SPD_LEG_INFO.INSTRUMENT_NAME);
			byteBuffer.put(instrumentName2.getBytes());

			byteBuffer.position(MS_SPD_LEG_INFO.SYMBOL);
			byteBuffer.put(orderSymbol2.getBytes());
			addEmptySpaces(orderSymbol2, byteBuffer, MS_SPD_LEG_INFO.SYMBOL);

			int expiry2 = refData2.get(0, Integer.class,RefDataField.EXPIRY.value());
			byteBuffer.putInt( MS_SPD_LEG_INFO.EXPIRY_DATE, expiry2);
			if ("OPTIDX".equals(instrumentName2)|| "OPTSTK".equals(instrumentName2)) {
				String strike = refData2.get(String.class,RefDataField.STRIKE_PRICE.value());
				byteBuffer.putInt(MS_SPD_LEG_INFO.STRIKE_PRICE, Integer.parseInt(strike));
				byteBuffer.position(MS_SPD_LEG_INFO.OPTION_TYPE);
				byteBuffer.put(optionType2.getBytes());
			} else {
				byteBuffer.putInt(MS_SPD_LEG_INFO.STRIKE_PRICE, -1);
				byteBuffer.position(MS_SPD_LEG_INFO.OPTION_TYPE);
				byteBuffer.put("XX".getBytes());
			}
			// Leg two's option fields mirror leg one's: the strike is parsed for OPTIDX and
			// OPTSTK, and -1 with "XX" is used otherwise.
			byteBuffer.putShort(MS_SPD_LEG_INFO.CA_LEVEL, (short) 0);

			byteBuffer.position(MS_SPD_LEG_INFO.OP_BROKERID);
			byteBuffer.put("     ".getBytes());

			byteBuffer.position(MS_SPD_LEG_INFO.ORDER_TYPE);
			byteBuffer.put("  ".getBytes());

			// Now we add extra fields for leg 2
			if (order2.getSide().isBuy()) {
				// Same side encoding as leg one: 1 for a buy, 2 for a sell.
				byteBuffer.putShort(MS_SPD_LEG_INFO.BUY_SELL, (short) 1);
			} else {
				byteBuffer.putShort(MS_SPD_LEG_INFO.BUY_SELL, (short) 2);
			}

			byteBuffer.putInt(MS_SPD_LEG_INFO.DISCLOSED_VOLUME, 0); // Disclosure quantity
			byteBuffer.putInt(MS_SPD_LEG_INFO.DISCLOSED_VOLUME_REMAINING, 0); // Disclosure Quantity
																		// remaining
			byteBuffer.putInt(MS_SPD_LEG_INFO.TOTAL_VOLUME_REMAINING, (int) order2.getQuantity());

			byteBuffer.putInt(MS_SPD_LEG_INFO.VOLUME, (int) order2.getQuantity());

			byteBuffer.putInt(MS_SPD_LEG_INFO.VOLUME_FILLED_TODAY, 0);

			// Leg two's price in hundredths, rounded as for leg one.
			byteBuffer.putInt(MS_SPD_LEG_INFO.PRICE, (int) Math.round(order2.getPrice() * 10000 / 100.0));
			byteBuffer.putInt(MS_SPD_LEG_INFO.TRIGGER_PRICE, 0);
			byteBuffer.putInt(MS_SPD_LEG_INFO.MIN_FILL_AON, 0);

			byteBuffer.position(MS_SPD_LEG_INFO.ST_ORDER_FLAGS);
			orderType1 = 10; // 10 is for day order, 8 for delivery order in
								// case of equity
			byteBuffer.put(orderType1);

			// As with leg one, 16 marks the amend code 2040 in the leg's second flag byte.
			if (2040 == code) {
				byte orderType2 = 16;
				byteBuffer.put(orderType2);
			} else {
				byte orderType2 = 0;
				byteBuffer.put(orderType2);
			}

			byteBuffer.put(MS_SPD_LEG_INFO.OPEN_CLOSE, (byte) 79);

			byteBuffer.position(MS_SPD_LEG_INFO.ADDITIONAL_ORDER_FLAGS);
			addOrderFields = 2;
			byteBuffer.put(addOrderFields);
			byteBuffer.put(MS_SPD_LEG_INFO.GIVE_UP_FLAG, (byte) 80);

			// Prefix only in direct mode, as in sendOrder.
			if (connectDirectly) {
				byteBuffer = preAppendTAPHeader(byteBuffer);
			}
			sendMessageToNSE(byteBuffer);
		} catch (Exception e) {
			log.error("Error while sending new order,", e);
		}
	}

	/**
	 * Builds the three-leg message in the same 404-byte buffer layout as sendMLOrder and adds a
	 * third leg block at the MS_SPD_LEG_INFO_LEG3 offsets.
	 */
	protected void sendML3Order(MLChildOrder mLChildOrder, short code,
			int orderId, int qty, double price, long exchangeOrderId,
			String modifiedBy, int lastModified) {
		try {
			ChildOrder order1 = mLChildOrder.getMultiLegChildOrders().get(0);
			ChildOrder order2 = mLChildOrder.getMultiLegChildOrders().get(1);
			ChildOrder order3 = mLChildOrder.getMultiLegChildOrders().get(2);

			RefData refData = refDataManager.getRefData(order1.getSymbol());
			if (refData == null) {
				log.error("Could not find refData for symbol:"
						+ order1.getSymbol() + ", order will not be placed");
				return;
			}

			Integer token = refData.get(Integer.class,
					RefDataField.TOKEN.value());
			String orderSymbol = refData.get(String.class,
					RefDataField.ORDER_SYMBOL.value());
			String optionType = refData.get(String.class,
					RefDataField.OPTION_TYPE.value());
			String instrumentName = refData.get(String.class,
					RefDataField.INSTRUMENT_NAME.value());
			String series = refData.get(String.class,
					RefDataField.SERIES.value());
			char buySell = getBuySellFromOrder(order1);

			RefData refData2 = refDataManager.getRefData(order2.getSymbol());
			if (refData2 == null) {
				log.error("Could not find refData for symbol:"
						+ order2.getSymbol() + ", order will not be placed");
				return;
			}

			Integer token2 = refData2.get(Integer.class,
					RefDataField.TOKEN.value());
			String orderSymbol2 = refData2.get(String.class,
					RefDataField.ORDER_SYMBOL.value());
			String optionType2 = refData2.get(String.class,
					RefDataField.OPTION_TYPE.value());
			String instrumentName2 = refData2.get(String.class,
					RefDataField.INSTRUMENT_NAME.value());

			// All three lookups finish before building, so a missing third leg sends nothing at
			// all.
			RefData refData3 = refDataManager.getRefData(order3.getSymbol());
			if (refData3 == null) {
				log.error("Could not find refData for symbol:"
						+ order3.getSymbol() + ", order will not be placed");
				return;
			}

			Integer token3 = refData3.get(Integer.class,
					RefDataField.TOKEN.value());
			String orderSymbol3 = refData3.get(String.class,
					RefDataField.ORDER_SYMBOL.value());
			String optionType3 = refData3.get(String.class,
					RefDataField.OPTION_TYPE.value());
			String instrumentName3 = refData3.get(String.class,
					RefDataField.INSTRUMENT_NAME.value());

			ByteBuffer byteBuffer = ByteBuffer.allocate(404).order(
					ByteOrder.BIG_ENDIAN);
			// Same header handling as the two-leg builder; the code is 2104 for new orders.
			populateHeader(byteBuffer, code, 404);

			byteBuffer.put(40, (byte) 67);
			byteBuffer.putShort(42, (short) 0);
			byteBuffer.putShort(44, (short) 0);

			byteBuffer.position(46);
			byteBuffer.put(modifiedBy.getBytes());

			byteBuffer.putShort(48, (short) 0);

			byteBuffer.putInt(54, token);

			byteBuffer.position(58);
			byteBuffer.put(instrumentName.getBytes());

			byteBuffer.position(64);
			byteBuffer.put(orderSymbol.getBytes());
			addEmptySpaces(orderSymbol, byteBuffer, 64);
			int expiry = refData.get(0, Integer.class,
					RefDataField.EXPIRY.value());
			byteBuffer.putInt(74, expiry);
			if ("OPTIDX".equals(instrumentName)
					|| "OPTSTK".equals(instrumentName)) {
				String strike = refData.get(String.class,
						RefDataField.STRIKE_PRICE.value());
				byteBuffer.putInt(78, Integer.parseInt(strike));
				byteBuffer.position(82);
				byteBuffer.put(optionType.getBytes());// Fill Option type
			} else {
				byteBuffer.putInt(78, -1);// Fill Strike Price
				byteBuffer.position(82);
				byteBuffer.put("XX".getBytes());// Fill Option type
			}
			byteBuffer.putShort(84, (short) 0);

			byteBuffer.position(86);
			byteBuffer.put("     ".getBytes());

			byteBuffer.position(96);
			byteBuffer.put("  ".getBytes());
			// The exchange order id is written only for amend and cancel, as in sendMLOrder.
			if (exchangeOrderId != 0) {
				log.info("setting exchangeOrderId" + exchangeOrderId);
				byteBuffer.putDouble(98, exchangeOrderId);
			} else {
				// Same overlapping two-byte fill as in sendMLOrder, leaving 98 to 105 zero before
				// the client code lands at 106.
				addEmptySpaces("", byteBuffer, 98, 8);
			}

			if (clientCode != null) {
				byteBuffer.position(106);
				byteBuffer.put(clientCode.getBytes());// Fill client code
				addEmptySpaces(clientCode, byteBuffer, 106);
			} else {
				byteBuffer.position(106);
				byteBuffer.put("          ".getBytes());// Fill client code
																// spaces
			}

			byteBuffer.putShort(116, (short) 1);
			if (order1.getSide().isBuy()) {
				byteBuffer.putShort(118, (short) 1);
			} else {
				byteBuffer.putShort(118, (short) 2);
			}

			byteBuffer.putInt(120, 0);
			byteBuffer.putInt(124, 0);
			byteBuffer.putInt(128, (int) order1.getQuantity());
			byteBuffer.putInt(132, (int) order1.getQuantity());
			byteBuffer.putInt(136, 0);

			// Leg one's price in hundredths at 140, where replies read the price.
			byteBuffer.putInt(140, (int) Math.round(order1.getPrice() * 10000 / 100.0));
			byteBuffer.putInt(144, 0);
			byteBuffer.putInt(148, 0);
			byteBuffer.putInt(152, 0);
			byteBuffer.putInt(156, 0);
			byteBuffer.putInt(160, 0);

			byteBuffer.position(164);
			byte orderType1 = 10; // 10 is for day order, 8 for delivery order
									// in case of equity
			byteBuffer.put(orderType1);

			if (2040 == code) {
				byte orderType2 = 16;
				byteBuffer.put(orderType2);
			} else {
				byte orderType2 = 0;
				byteBuffer.put(orderType2);
			}
			byteBuffer.putShort(166, (short) branchId);
			byteBuffer.putInt(168, userId);

			byteBuffer.position(172);
			byteBuffer.put(brokerId.getBytes());
			byteBuffer.put(201, (byte) 79);

			if (clientCode != null) {
				byteBuffer.position(202);
				byte[] brokerIdBytes = brokerId.getBytes();
				byteBuffer.put(brokerIdBytes);
				addEmptySpaces2(brokerId, byteBuffer, 202, 12);
			} else {
				byteBuffer.position(202);
				byteBuffer.put("            ".getBytes());
			}
			byteBuffer.putShort(216, (short) 10);

			byteBuffer.position(218);
			byte addOrderFields = 2;
			byteBuffer.put(addOrderFields);

			byteBuffer.put(219, (byte) 80);

			byteBuffer.position(224);
			byteBuffer.putDouble(224, nnfId);

			byteBuffer.putDouble(232, 0.0);

			// Must follow the zero shorts at 42 and 44 for the same overlap reason as in
			// sendMLOrder.
			byteBuffer.putInt(41, (int) (orderId & 0xFFFFFFFFL));
			if (clientCode != null) {
				byteBuffer.putShort(214, (short) 1);
			} else {
				byteBuffer.putShort(214, (short) 2);
			}

			// Leg information for 2nd
			byteBuffer.putInt(MS_SPD_LEG_INFO.TOKEN, token2);

			// Leg two's block is filled exactly as in sendMLOrder.
			byteBuffer.position(MS_SPD_LEG_INFO.INSTRUMENT_NAME);
			byteBuffer.put(instrumentName2.getBytes());

			byteBuffer.position(MS_SPD_LEG_INFO.SYMBOL);
			byteBuffer.put(orderSymbol2.getBytes());
			addEmptySpaces(orderSymbol2, byteBuffer, MS_SPD_LEG_INFO.SYMBOL);

			int expiry2 = refData2.get(0, Integer.class,
					RefDataField.EXPIRY.value());
			byteBuffer.putInt(MS_SPD_LEG_INFO.EXPIRY_DATE, expiry2);
			if ("OPTIDX".equals(instrumentName2)
					|| "OPTSTK".equals(instrumentName2)) {
				String strike = refData2.get(String.class,
						RefDataField.STRIKE_PRICE.value());
				byteBuffer.putInt(MS_SPD_LEG_INFO.STRIKE_PRICE,
						Integer.parseInt(strike));
				byteBuffer.position(MS_SPD_LEG_INFO.OPTION_TYPE);
				byteBuffer.put(optionType2.getBytes());
			} else {
				byteBuffer.putInt(MS_SPD_LEG_INFO.STRIKE_PRICE, -1);
				byteBuffer.position(MS_SPD_LEG_INFO.OPTION_TYPE);
				byteBuffer.put("XX".getBytes());
			}
			byteBuffer.putShort(MS_SPD_LEG_INFO.CA_LEVEL, (short) 0);

			byteBuffer.position(MS_SPD_LEG_INFO.OP_BROKERID);
			byteBuffer.put("     ".getBytes());

			byteBuffer.position(MS_SPD_LEG_INFO.ORDER_TYPE);
			byteBuffer.put("  ".getBytes());

			// Now we add extra fields for leg 2
			if (order2.getSide().isBuy()) {
				byteBuffer.putShort(MS_SPD_LEG_INFO.BUY_SELL, (short) 1);
			} else {
				byteBuffer.putShort(MS_SPD_LEG_INFO.BUY_SELL, (short) 2);
			}

			byteBuffer.putInt(MS_SPD_LEG_INFO.DISCLOSED_VOLUME, 0); // Disclosure quantity
			byteBuffer.putInt(MS_SPD_LEG_INFO.DISCLOSED_VOLUME_REMAINING, 0); // Disclosure Quantity
																		// remaining
			byteBuffer.putInt(MS_SPD_LEG_INFO.TOTAL_VOLUME_REMAINING,
					(int) order2.getQuantity());

			byteBuffer.putInt(MS_SPD_LEG_INFO.VOLUME, (int) order2.getQuantity());

			byteBuffer.putInt(MS_SPD_LEG_INFO.VOLUME_FILLED_TODAY, 0);

			byteBuffer.putInt(MS_SPD_LEG_INFO.PRICE,
					(int) Math.round(order2.getPrice() * 10000 / 100.0));
			byteBuffer.putInt(MS_SPD_LEG_INFO.TRIGGER_PRICE, 0);
			byteBuffer.putInt(MS_SPD_LEG_INFO.MIN_FILL_AON, 0);

			byteBuffer.position(MS_SPD_LEG_INFO.ST_ORDER_FLAGS);
			orderType1 = 10; // 10 is for day order, 8 for delivery order in
								// case of equity
			byteBuffer.put(orderType1);

			if (2040 == code) {
				byte orderType2 = 16;
				byteBuffer.put(orderType2);
			} else {
				byte orderType2 = 0;
				byteBuffer.put(orderType2);
			}

			byteBuffer.put(MS_SPD_LEG_INFO.OPEN_CLOSE, (byte) 79);

			byteBuffer.position(MS_SPD_LEG_INFO.ADDITIONAL_ORDER_FLAGS);
			addOrderFields = 2;
			byteBuffer.put(addOrderFields);
			byteBuffer.put(MS_SPD_LEG_INFO.GIVE_UP_FLAG, (byte) 80);

			// Going to Leg information for 3rd
			byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3.TOKEN, token3);

			// The third leg fills its own block with the same field sequence as leg two.
			byteBuffer.position(MS_SPD_LEG_INFO_LEG3.INSTRUMENT_NAME);
			byteBuffer.put(instrumentName3.getBytes());

			byteBuffer.position(MS_SPD_LEG_INFO_LEG3.SYMBOL);
			byteBuffer.put(orderSymbol3.getBytes());
			addEmptySpaces(orderSymbol3, byteBuffer, MS_SPD_LEG_INFO_LEG3.SYMBOL);

			int expiry3 = refData3.get(0, Integer.class,
					RefDataField.EXPIRY.value());
			byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3.EXPIRY_DATE, expiry3);
			if ("OPTIDX".equals(instrumentName3)
					|| "OPTSTK".equals(instrumentName3)) {
				String strike = refData3.get(String.class,
						RefDataField.STRIKE_PRICE.value());
				// As for the other legs, a non-numeric strike string throws into the catch, so
				// nothing is sent.
				byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3.STRIKE_PRICE,
						Integer.parseInt(strike));
				byteBuffer.position(MS_SPD_LEG_INFO_LEG3.OPTION_TYPE);
				byteBuffer.put(optionType3.getBytes());
			} else {
				byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3.STRIKE_PRICE, -1);
				byteBuffer.position(MS_SPD_LEG_INFO_LEG3.OPTION_TYPE);
				byteBuffer.put("XX".getBytes());
			}
			byteBuffer.putShort(MS_SPD_LEG_INFO_LEG3.CA_LEVEL, (short) 0);

			byteBuffer.position(MS_SPD_LEG_INFO_LEG3.OP_BROKERID);
			byteBuffer.put("     ".getBytes());

			byteBuffer.position(MS_SPD_LEG_INFO_LEG3.ORDER_TYPE);
			byteBuffer.put("  ".getBytes());

			// Now we add extra fields for leg 3
			if (order3.getSide().isBuy()) {
				byteBuffer.putShort(MS_SPD_LEG_INFO_LEG3.BUY_SELL, (short) 1);
			} else {
				byteBuffer.putShort(MS_SPD_LEG_INFO_LEG3.BUY_SELL, (short) 2);
			}

			byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3.DISCLOSED_VOLUME, 0); // Disclosure quantity
			byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3.DISCLOSED_VOLUME_REMAINING, 0); // Disclosure Quantity
																		// remaining
			byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3.TOTAL_VOLUME_REMAINING,
					(int) order3.getQuantity());

			byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3.VOLUME,
					(int) order3.getQuantity());

			byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3.VOLUME_FILLED_TODAY, 0);

			// Leg three's price in hundredths.
			byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3.PRICE,
					(int) Math.round(order3.getPrice() * 10000 / 100.0));
			byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3.TRIGGER_PRICE, 0);
			byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3.MIN_FILL_AON, 0);

			byteBuffer.position(MS_SPD_LEG_INFO_LEG3.ST_ORDER_FLAGS);
			orderType1 = 10; // 10 is for day order, 8 for delivery order in
								// case of equity
			byteBuffer.put(orderType1);

			// 16 only for the amend code 2040, matching the other legs.
			if (2040 == code) {
				byte orderType2 = 16;
				byteBuffer.put(orderType2);
			} else {
				byte orderType2 = 0;
				byteBuffer.put(orderType2);
			}

			byteBuffer.put(MS_SPD_LEG_INFO_LEG3.OPEN_CLOSE, (byte) 79);

			byteBuffer.position(MS_SPD_LEG_INFO_LEG3.ADDITIONAL_ORDER_FLAGS);
			addOrderFields = 2;
			byteBuffer.put(addOrderFields);
			byteBuffer.put(MS_SPD_LEG_INFO_LEG3.GIVE_UP_FLAG, (byte) 80);

			// Prefix only in direct mode.
			if (connectDirectly) {
				byteBuffer = preAppendTAPHeader(byteBuffer);
			}
			sendMessageToNSE(byteBuffer);
		} catch (Exception e) {
			log.error("Error while sending new order,", e);
		}
	}

	/**
	 * Pads a 10-byte text field with ASCII spaces after the string's length: "NIFTY" written at 18
	 * gets spaces at 23 to 27, and a string of 10 or more characters gets no padding.
	 */
	protected void addEmptySpaces(String orderSymbol, ByteBuffer byteBuffer,
			int index) {
		int length = orderSymbol.length();
		for (int i = length; i < 10; i++) {
			byteBuffer.position(index + i);
			byteBuffer.put(" ".getBytes());
		}
	}

	/**
	 * Each putChar writes two bytes, a zero and then the character, one byte after the previous
	 * call, so the range from index + length to index + fieldLength - 1 ends up as zero bytes and
	 * the single space lands at index + fieldLength.
	 */
	protected void addEmptySpaces(String orderSymbol, ByteBuffer byteBuffer,
			int index, int fieldLength) {
		int length = orderSymbol.length();
		for (int i = length; i < fieldLength; i++) {
			byteBuffer.putChar(index + i, ' ');
		}
	}

	/**
	 * Same one-byte space padding as the 10-byte version but up to fieldLength; the order builders
	 * pass 12 for the broker id field.
	 */
	protected void addEmptySpaces2(String brokerId, ByteBuffer byteBuffer,
			int index, int fieldLength) {
		int length = brokerId.length();
		for (int i = length; i < fieldLength; i++) {
			byteBuffer.position(index + i);
			byteBuffer.put(" ".getBytes());
		}
	}

	/**
	 * Maps the four futures and options instrument names to two-letter codes and returns
	 * defaultSeries for anything else, including null.
	 */
	protected String getSeriesFromInstrumentName(String instrumentName,
			String defaultSeries) {
		if ("FUTIDX".equals(instrumentName)) {
			return "FI";
		}
		if ("FUTSTK".equals(instrumentName)) {
			return "FU";
		}
		if ("OPTIDX".equals(instrumentName)) {
			return "OI";
		}
		if ("OPTSTK".equals(instrumentName)) {
			return "OU";
		}
		return defaultSeries;
	}

	public Socket getServer() {
		return server;
	}

	/**
	 * A null argument is ignored, so the current socket stays in place.
	 */
	public void setServer(Socket server) {
		if (null != server) {
			this.server = server;
		}
	}

	/**
	 * Returns the live flag, so setting it to true here is what lets handleResponseFromDataMan run
	 * its loop.
	 */
	public AtomicBoolean getIsConnected() {
		return isConnected;
	}

	/**
	 * Each call starts another thread running the reader loop on the same socket.
	 */
	public void startProcessing() {
		new Thread() {
			public void run() {
				handleResponseFromDataMan();
			}
		}.start();
	}

	/**
	 * Starts at 1; it is read and advanced only inside the synchronized preAppendTAPHeader.
	 */
	private int sequenceNumber = 1;
	private MessageDigest messageDigest = null;

	/**
	 * Synchronized because the heartbeat thread and the order senders share the sequence counter
	 * and the digest object. A 110-byte body becomes a 132-byte frame whose first short is 132,
	 * with the sequence number at 2, the MD5 of the body at 6 to 21 and the body from 22.
	 */
	public synchronized ByteBuffer preAppendTAPHeader(ByteBuffer messageData) {
		ByteBuffer byteBuffer = null;

		try {
			// 00-01 Msg Hdr 1 byte 2 Msg length
			// 02-05 Msg Hdr 1 byte 4 Sequence No
			// 06-21 Msg Hdr 1 byte 16 MD5 Digest
			 byteBuffer = ByteBuffer.allocate(tapHeaderLength+ messageData.capacity()).order(ByteOrder.BIG_ENDIAN);
			// The length counts the prefix too; totals above 32767 wrap to negative in the short.
			byteBuffer.putShort(0, (short)(tapHeaderLength+ messageData.capacity()));
			byteBuffer.putInt(2, sequenceNumber);
			
			// The digest object is created once, on first use, and reset before each message.
			if (messageDigest == null) {
				messageDigest = MessageDigest.getInstance("MD5");				
			}  
			messageDigest.reset();
			// Hashes the whole backing array regardless of position, so the body must be a heap
			// buffer whose array holds exactly the message, as ByteBuffer.allocate gives.
			messageDigest.update(messageData.array());
			byte[] digest = messageDigest.digest();
			byteBuffer.position(6);
			byteBuffer.put(digest);
			byteBuffer.position(22);
			byteBuffer.put(messageData.array());
			// Wraps back to 1 after Integer.MAX_VALUE, so the counter never becomes 0 or negative.
			if(sequenceNumber == Integer.MAX_VALUE) {
				sequenceNumber=1;
			}else {
				sequenceNumber++;
			}
			
		} catch (NoSuchAlgorithmException e) {				
			log.error("Error findin hash of message data", e);
		}
		return byteBuffer;
	}

	/**
	 * Writes the 40-byte header in the layout chosen by dcEnabled; the non-DC layout puts the user
	 * id in two shorts and the code at 10, with three 8-byte space-filled time fields.
	 */
	public void populateHeader(ByteBuffer byteBuffer, int transactionCode,
			int length) {
		if (isDcEnabled()) {
			populateHeaderDC(byteBuffer, transactionCode, length);
		} else {

			// The int user id is truncated to a short in both places.
			byteBuffer.putShort(0,(short) userId);
			byteBuffer.putShort(2,(short) userId);
			byteBuffer.putInt(4, 0);// NSE sequence number

			byteBuffer.position(8);
			byteBuffer.put("  ".getBytes());// Filler 2 bytes

			byteBuffer.putShort(10, (short) transactionCode); // 10,11 Transaction
																// code
			byteBuffer.putShort(12, (short) 0); // 12,13 Error Response
																// Code

			addEmptySpace(byteBuffer, 14); // 14,21 Time Stamp
			addEmptySpace(byteBuffer, 22); // 22,29 Time Stamp 1
			addEmptySpace(byteBuffer, 30); // 30,37 Time Stamp 2

			// The length of the message without the 22-byte prefix, as the receive side expects at
			// offset 38.
			byteBuffer.putShort(38, (short) length); // 38,39 Message Length
		}
	}

	/**
	 * The DC layout puts the code first at 0, the sequence int at 2 and the user id as an int at
	 * 8, and fills the three time fields with ASCII '0' characters instead of spaces.
	 */
	public void populateHeaderDC(ByteBuffer byteBuffer, int transactionCode,
			int length) {

		byteBuffer.putShort(0,(short) transactionCode); // 0,1 Transaction code
		byteBuffer.putInt(2, 0);// NSE sequence number //2,6

		byteBuffer.position(6);// 6,8
		byteBuffer.put("  ".getBytes());// Filler 2 bytes

		byteBuffer.putInt(8, userId); // 8,11 User id
		byteBuffer.putShort(12,(short) 0); // 12,13 Error Response
															// Code

		byteBuffer.position(14);
		byteBuffer.put("00000000".getBytes());// 14,21 Time Stamp
		byteBuffer.position(22);
		byteBuffer.put("00000000".getBytes());// 22,29 Time Stamp 1
		byteBuffer.position(30);
		byteBuffer.put("00000000".getBytes());// 30,37 Time Stamp 2

		byteBuffer.putShort(38, (short)length); // 38,39 Message Length
	}

	/**
	 * Fills a 214-byte scratch buffer in the DC header layout and prints the short read at the
	 * current position, which the last relative put left at 38.
	 */
	private static void parseHeaderDC() {
		ByteBuffer byteBuffer = ByteBuffer.allocate(214).order(ByteOrder.BIG_ENDIAN);
		byteBuffer.putShort(0,(short) 2300); // Transaction code
		byteBuffer.putLong(2, 0L);// NSE sequence number

		byteBuffer.position(6);// 6,8
		byteBuffer.put("  ".getBytes());// Filler 2 bytes

		byteBuffer.putLong(8, 46113L);
		byteBuffer.putShort(12, (short) 0); // 12,13 Error Response
															// Code

		byteBuffer.position(14);
		byteBuffer.put("00000000".getBytes());// 14,21 Time Stamp
		byteBuffer.position(22);
		byteBuffer.put("00000000".getBytes());// 22,29 Time Stamp 1
		byteBuffer.position(30);
		byteBuffer.put("00000000".getBytes());// 30,37 Time Stamp 2

		byteBuffer.putShort(38, (short) 214); // 38,39 Message Length
		
		try {
			short transCode = byteBuffer.getShort();
			
			System.out.println("transCode" + transCode);
		} catch (NumberFormatException e) {
			log.error("Error populating header", e);
		}
	}

	/**
	 * Writes two bytes per call like the four-argument addEmptySpaces, so the range ends up as
	 * zero bytes with one '0' byte just past it.
	 */
	protected void addZeros(String orderSymbol, ByteBuffer byteBuffer,
			int index, int fieldLength) {
		int length = orderSymbol.length();
		for (int i = length; i < fieldLength; i++) {
			byteBuffer.putChar(index + i, '0');
		}
	}

	/**
	 * Eight ASCII spaces from index, leaving the position at index + 8.
	 */
	protected void addEmptySpace(ByteBuffer byteBuffer, int index) {
		byteBuffer.position(index);
		byteBuffer.put("        ".getBytes());
	}

	public int getOrderPerSecond() {
		return orderPerSecond;
	}

	/**
	 * Changes only the stored value; the rate limiter's rate was fixed when it was created in the
	 * constructor.
	 */
	public void setOrderPerSecond(int orderPerSecond) {
		this.orderPerSecond = orderPerSecond;
	}

	/**
	 * Writes the whole backing array after waiting for a rate permit in DC mode. The idle clock is
	 * refreshed only after a successful write, and an IOException is logged rather than passed on.
	 */
	public void sendMessageToNSE(ByteBuffer byteBuffer) {
		try {
			OutputStream out = server.getOutputStream();
			if (dcEnabled) {
				rateLimiter.acquire();
			}
			out.write(byteBuffer.array());
			this.lastMessageSentTime = System.currentTimeMillis();
			log.info("New Message Sent to NSE");
		} catch (IOException e) {
			log.error("Error seding message to NSE", e);
		}
	}

	/**
	 * The 40-byte message holds only a header with code 23506 and always gets the prefix. If the
	 * last send was 27 seconds ago a heartbeat goes out; at 20 seconds nothing is sent.
	 */
	private void sendHeartbeat() {
		if (dcEnabled) {// Send heartbeat when nothing was sent for 25 seconds
			long currentTime = System.currentTimeMillis();

			if (currentTime - lastMessageSentTime > 25000) {
				ByteBuffer byteBuffer = ByteBuffer.allocate(40).order(ByteOrder.BIG_ENDIAN);
				populateHeader(byteBuffer, 23506, 40);

				byteBuffer = preAppendTAPHeader(byteBuffer);

				sendMessageToNSE(byteBuffer);
				log.info("Sent Heartbeat to NSE");
			}
		}
	}

	public boolean isDcEnabled() {
		return dcEnabled;
	}

	/**
	 * Later changes affect the header layout and the receive offsets but do not create the rate
	 * limiter or schedule the heartbeat, which happen only in the constructor.
	 */
	public void setDcEnabled(boolean dcEnabled) {
		this.dcEnabled = dcEnabled;
	}

	public AtomicBoolean getIsLoggedIn() {
		return isLoggedIn;
	}

	/**
	 * Replaces the flag object itself, so code still holding the instance from an earlier
	 * getIsLoggedIn call no longer sees the reader's updates.
	 */
	public void setIsLoggedIn(AtomicBoolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}
}
