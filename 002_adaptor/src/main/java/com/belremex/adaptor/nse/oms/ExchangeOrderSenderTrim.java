/*
 * Bridges a socket connection to an exchange gateway and a set of client request handlers.
 * Outbound, it builds fixed-layout big-endian messages: a 40-byte message header from
 * populateHeader, an optional body (a two-leg order from sendMLOrder), then a 22-byte
 * length/sequence/MD5 prefix from preAppendTAPHeader before sendMessageToNSE writes them. Inbound,
 * handleResponseFromDataMan runs on the thread started by startProcessing, reads a 24-byte prefix,
 * switches on the transaction code, and forwards whole responses to the handler found through the
 * container-id map or the learned exchange-order-number map. When dcEnabled was set at
 * construction, a scheduler sends heartbeats after 25 seconds of outbound silence and a rate
 * limiter paces every send.
 */
package com.belremex.adaptor.nse.oms;

import com.belremex.adaptor.DataManResponseListener;
import com.belremex.adaptor.nse.NSEOrderResponse;
import com.belremex.adaptor.nse.structure.MS_SPD_LEG_INFO;
import com.belremex.common.business.ChildOrder;
import com.belremex.common.business.MLChildOrder;
import com.belremex.common.business.RefDataField;
import com.belremex.common.staticdata.IRefDataManager;
import com.belremex.common.staticdata.RefData;
import com.google.common.util.concurrent.RateLimiter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The two handler maps, the sequence number and the last-send time are plain instance state shared
 * by the reader thread, the heartbeat thread and any thread calling the send methods.
 */
public class ExchangeOrderSenderTrim {
	private static final Logger log = LoggerFactory.getLogger(ExchangeOrderSenderTrim.class);

	/**
	 * Volatile so the reader thread and the heartbeat thread see a socket installed later through
	 * setServer.
	 */
	private volatile Socket server;
	
	private DataManResponseListener<NSEOrderResponse> responseListener;
	private int containerId;
	private String clientCode;
	private long nnfId;

	private int userId;
	private IRefDataManager refDataManager;
	private AtomicBoolean isConnected=new AtomicBoolean(false);
	private int branchId;
	private String brokerId;
	private boolean dcEnabled=false;
	/**
	 * Only used to size the rate limiter in the constructor; changing it later through the setter
	 * does not re-create the limiter.
	 */
	private int orderPerSecond=200;
	private RateLimiter rateLimiter;
	/**
	 * Updated on every successful send and checked by sendHeartbeat; it is set to the construction
	 * time, so the first heartbeat cannot fire before 25 seconds have passed.
	 */
	private long lastMessageSentTime=0;
	/**
	 * Offset of the transaction code within the first inbound read: 22 prefix bytes come before
	 * it.
	 */
	private int tapHeaderLength = 22;
	/**
	 * Size of the first inbound read: the 22-byte prefix plus the 2-byte transaction code that
	 * starts the message header.
	 */
	private int tapHeaderLength_m = 24;
	private AtomicBoolean isLoggedIn=new AtomicBoolean(false);
	/**
	 * Filled by updateClientContainerId and emptied by removeClientId; inbound order responses
	 * find their handler by dividing the order remark by 10000000.
	 */
	private HashMap<Integer,ClientRequestHandler> containerIdClientMap=new HashMap<>();
	/**
	 * Learned from order responses, which map the exchange order number to the handler that got
	 * the response; trade confirmations carry only that number and can be routed only through this
	 * map.
	 */
	private HashMap<Long,ClientRequestHandler> orderIdClientMap=new HashMap<>();

	private ScheduledExecutorService exec =null;
	
	public ExchangeOrderSenderTrim(DataManResponseListener<NSEOrderResponse> responseListener, int containerId,
			String clientCode, long nnfId, int userId,
			IRefDataManager refDataManager, int branchId, String brokerId,boolean dcEnabled,int orderPerSecond) {
		super();
		this.responseListener = responseListener;
		this.containerId = containerId;
		this.clientCode = clientCode;
		this.nnfId = nnfId;
		this.userId = userId;
		this.refDataManager = refDataManager;
		this.branchId = branchId;
		this.brokerId = brokerId;
		this.dcEnabled=dcEnabled;
		this.orderPerSecond=orderPerSecond;
		lastMessageSentTime=System.currentTimeMillis();

		// The rate limiter and the heartbeat scheduler are created only here, so they exist only
		// when dcEnabled is true at construction time.
		if(dcEnabled) {
			rateLimiter= RateLimiter.create(orderPerSecond);
			
			exec = Executors.newSingleThreadScheduledExecutor();
			// The task runs at once and then every 9 seconds but sends only after more than 25
			// seconds without a send, so with the last send at time 0 the checks at 9 and 18
			// seconds do nothing and the check at 27 seconds sends.
			exec.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					sendHeartbeat();
				}
			}, 0, 9, TimeUnit.SECONDS);  //checks every 9 seconds whether a heartbeat is due
			
		}

	}
	
	/**
	 * Stops only the heartbeat scheduler; the socket and the reader loop are left as they are.
	 */
	public void uninit() {
		log.info("In uninit. Trying to shutdown heartbeat scheduler");
		try {
			if(exec!=null) {
				exec.shutdownNow();
			}
		}catch(Exception e) {
			log.error("Error shutting down heartbeat scheduler");
		}
	}
	
	/**
	 * The loop runs only while isConnected is true, and this class only ever sets it to false, so
	 * the flag must be set through getIsConnected before startProcessing or the loop ends at once
	 * after a CONNECTION_RESET report.
	 */
	public void handleResponseFromDataMan() {
		ensureBlackBoxIsConnected();
        while(isConnected.get()){
        	try{
        		// Every response handler below reads the rest of its message from this same
        		// stream, so each must consume exactly its message's bytes or the next header read
        		// starts mid-message.
        		InputStream in=server.getInputStream();

    			byte[] headerBytes = new byte[tapHeaderLength_m];
    			try {
    				// readFully blocks until all 24 bytes arrive; a closed or broken stream lands
    				// in the catch.
    				new DataInputStream(in).readFully(headerBytes);
    			}catch(Exception e) {
    				log.error("Error while reading from NSE",e);
    				isConnected.set(false);
    				server.close();
    				// Clearing the flag first makes this call report CONNECTION_RESET to the
    				// listener, and the continue then ends the loop because the flag is false.
    				ensureBlackBoxIsConnected();
    				continue;
    			}
    			ByteBuffer buf=ByteBuffer.wrap(headerBytes).order(ByteOrder.BIG_ENDIAN);
    			// Reads at absolute offset 22, the first two bytes of the message header, where
    			// populateHeaderDC places the transaction code.
    			short trnsactionCode=buf.getShort(tapHeaderLength);
    			log.info("Message Header Transaction Code = "+trnsactionCode);

    			// Login response: the remaining header and body are consumed here, and only an
    			// error code of 0 marks the session logged in and follows up with the system
    			// information request.
    			if(trnsactionCode==2301) {
    				log.info("Recieved login confirmation");
    				
    				int errorCode=processRemainingHeaderBytes(in);
    				
    				if(errorCode==0) {
    					//login confirmed
    					getIsLoggedIn().set(true);
    					responseListener.loginSuccessfull();
    					// The 1601 reply to this request is handled below and only drained and
    					// logged.
    					sendSystemInformationRequest();
    				}
    				continue;
    			}
    			
    			if(trnsactionCode==1601) {
    				log.info("Recievd System Information Out. Login is complete");
    				processRemainingHeaderBytes(in);
    				continue;
    			}
    			
    			if(trnsactionCode==2321) {
    				log.info("Recievd sign off request Out. Logout is complete");
    				getIsLoggedIn().set(false);
    				processRemainingHeaderBytes(in);
    				continue;
    			}
    			
    			// Trade confirmations use a fixed-size read and are routed by exchange order
    			// number only, unlike the order responses below.
    			if(trnsactionCode==20222) {
    				handleTradeConfirmationResponse(in,buf);
    				continue;
    			}
    			
    			// The three confirmation codes share one handler; only the status argument and the
    			// log line differ.
    			if(trnsactionCode==20073) {
    				log.info("Recieved New Order Confirmation");
    				handleOrderResponse(in, buf, NSEOrderResponse.OrderStatus.NEW);
    				continue;
    			}

    			
    			// Each rejection code is passed REJECTED; the status argument is not used to parse
    			// the message.
    			if(trnsactionCode==2231) {
    				log.info("Recieved New Order Rejection");
    				handleOrderReject(in, buf,NSEOrderResponse.OrderStatus.REJECTED);
    				continue;
    			}
    			
    			if(trnsactionCode==20074) {
    				log.info("Recieved Order Modification Confirmation");
    				handleOrderResponse(in, buf, NSEOrderResponse.OrderStatus.REPLACE);
    				continue;
    			}
    			
    			if(trnsactionCode==2042) {
    				log.info("Recieved Order Modification Rejection");
    				handleOrderReject(in, buf,NSEOrderResponse.OrderStatus.REJECTED);
    				continue;
    			}
    			
    			if(trnsactionCode==20075) {
    				log.info("Recieved Order Cancellation Confirmation");
    				handleOrderResponse(in, buf,NSEOrderResponse.OrderStatus.CANCELED);
    				continue;
    			}
    			
    			if(trnsactionCode==2072) {
    				log.info("Recieved Order Cancellation Rejection");
    				handleOrderReject(in, buf,NSEOrderResponse.OrderStatus.REJECTED);
    				continue;
    			}
    			
    			
    			// The two-leg handler also serves the three-leg codes below, so both message kinds
    			// must carry the remark at offset 41 and the order number at offset 98.
    			if(trnsactionCode==2125) {
    				log.info("Recieved New 2L Order Confirmation");
    				handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.NEW);
    				continue;
    			}
    			
    			if(trnsactionCode==2131) {
    				log.info("Recieved Order 2L Cancellation Confirmation");
    				handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.CANCELED);
    				continue;
    			}
    			
    			if(trnsactionCode==2155) {
    				log.info("Recieved Order 2L Rejection");
    				handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.REJECTED);
    				continue;
    			}
    			
    			if(trnsactionCode==2126) {
    				log.info("Recieved New 3L Order Confirmation");
    				handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.NEW);
    				continue;
    			}
    			
    			if(trnsactionCode==2132) {
    				log.info("Recieved Order 3L Cancellation Confirmation");
    				handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.CANCELED);
    				continue;
    			}
    			
    			if(trnsactionCode==2156) {
    				log.info("Recieved Order 3L Rejection");
    				handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.REJECTED);
    				continue;
    			}
    			
    			// Any other code is skipped: 38 more header bytes are read, and the length at
    			// offset 36 of them, which is offset 38 of the message header, gives the body
    			// size; a length of 60 drains 20 bytes.
    			log.info("unhandled transaction code recieved:"+trnsactionCode);
    			byte[] remainingHeaderBytes = new byte[38];
    			in.read(remainingHeaderBytes);
    			ByteBuffer remainingHeaderBuf = ByteBuffer.wrap(remainingHeaderBytes).order(ByteOrder.BIG_ENDIAN);
    			
    			int messageLengthPosition=isDcEnabled()?38:38;
    			short messageLength = remainingHeaderBuf.getShort(messageLengthPosition-2);
    			if(messageLength>40) {
        			byte[] b = new byte[messageLength-40];
        			in.read(b);
    			}
    			// A zero code means the stream is no longer aligned to messages or is empty, so
    			// the socket is closed and the loop ends at its next check.
    			if(trnsactionCode==0) {
    				log.error("recieved 0 trnsactionCode. going to close socket connection");
					isConnected.set(false);
					server.close();
    			}
        	}catch(Exception e) {
        		log.error("Error while recieving message from NSE:",e);

        	}
        }
        log.info("Exiting the handleResponse");
	}

	/**
	 * Drains the rest of a header-only or short message after the 2-byte transaction code and
	 * returns its error code, leaving the stream at the next message.
	 */
	private int processRemainingHeaderBytes(InputStream in) throws Exception {
		byte[] remainingHeaderBytes = new byte[38];
		in.read(remainingHeaderBytes);
		ByteBuffer remainingHeaderBuf = ByteBuffer.wrap(remainingHeaderBytes).order(ByteOrder.BIG_ENDIAN);
		// Offset 36 here is offset 38 of the message header, because the 2-byte transaction code
		// was already read.
		int messageLengthPosition=36;
		// Offset 10 here is offset 12 of the message header, the short that populateHeaderDC
		// zeroes on outbound messages.
		int errorCodePosition=10;
		short messageLength = remainingHeaderBuf.getShort(messageLengthPosition);
		int errorCode = remainingHeaderBuf.getShort(errorCodePosition);
		log.info("Message Length = "+messageLength);
		log.info("Message Header Error Code = "+errorCode);
		checkMessageLength(messageLength);
		// The declared length counts the 40-byte header, so a length of 44 drains 4 more bytes and
		// a length of exactly 40 allocates an empty array.
		byte[] byteResponse = new byte[messageLength-40]; //40 bytes is the length of the header;
		in.read(byteResponse);
		return errorCode;
	}

	/**
	 * Sends a 44-byte message with transaction code 1600: the 40-byte header plus a zeroed int at
	 * offset 40; framing turns it into 66 bytes on the wire.
	 */
	private void sendSystemInformationRequest() {
		try {
			ByteBuffer byteBuffer=ByteBuffer.allocate(44).order(ByteOrder.BIG_ENDIAN);
			populateHeader(byteBuffer, 1600, 44);
			byteBuffer.putInt(40, 0);
			// This write goes straight to the socket, so it skips the rate limiter and does not
			// update lastMessageSentTime.
			ByteBuffer completeBuffer = preAppendTAPHeader(byteBuffer);
			OutputStream out=server.getOutputStream();					

			out.write(completeBuffer.array());
			log.info("SystemInformationRequest Message Sent to NSE");
		}catch(IOException e) {
			log.error("Error sending SystemInformationRequest",e);
		}
	}

	/**
	 * Reads a fixed 228-byte block after the 24-byte prefix; byteBuffer is that prefix, and the
	 * two are joined so the client gets the whole message.
	 */
	private void handleTradeConfirmationResponse(InputStream in,ByteBuffer byteBuffer)
			throws IOException {
		try {
			log.info("Recieved Trade Confirmation Response");
		    byte[] byteResponse=new byte[228];
		    in.read(byteResponse);
			ByteBuffer responseBuffer=ByteBuffer.wrap(byteResponse).order(ByteOrder.BIG_ENDIAN);
			// The exchange order number is carried as a double and truncated to long, so it
			// matches the keys stored by the order-response handlers.
			long responseOrderNo = (long)responseBuffer.getDouble(32);
			log.info("responseOrderNo="+responseOrderNo);
			
			if(orderIdClientMap.containsKey(responseOrderNo)) {
				ClientRequestHandler clientHandler=orderIdClientMap.get(responseOrderNo);
				clientHandler.forwardExchangeMessageToClient(preAppendHeader(byteBuffer, responseBuffer));
			}else {
				// A trade whose order number was never seen in an order response cannot be routed,
				// and here the session is shut down rather than the trade being dropped.
				log.error("Unmapped trade came");
				log.error("going to close socket connection");
				isConnected.set(false);
				server.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Reads the 38 remaining header bytes and then the length-declared body, so the message is
	 * forwarded as prefix plus rest of header plus body, byte for byte as received.
	 */
	private void handleOrderReject(InputStream in,ByteBuffer byteBuffer,NSEOrderResponse.OrderStatus orderStatus) throws IOException{
		try {
			byte[] remainingHeaderBytes = new byte[38];
			in.read(remainingHeaderBytes);
			ByteBuffer remainingHeaderBuf = ByteBuffer.wrap(remainingHeaderBytes).order(ByteOrder.BIG_ENDIAN);
			int messageLengthPosition=36;
			short messageLength = remainingHeaderBuf.getShort(messageLengthPosition);
			checkMessageLength(messageLength);
			byte[] byteResponse = new byte[messageLength-40]; //40 bytes is the length of the header;
			in.read(byteResponse);
			ByteBuffer responseBuffer=ByteBuffer.wrap(byteResponse).order(ByteOrder.BIG_ENDIAN);
			
			// Offsets are given as positions in the full message and shifted by 40 because
			// responseBuffer starts after the header: the remark at 220 is read at 180 and the
			// order number at 98 at 58.
			long orderRemark = (long)responseBuffer.getInt(getHeaderAdjustedIndex(220)) & 0xffffffffL;
			long responseOrderNo = (long)responseBuffer.getDouble(getHeaderAdjustedIndex(98));
			
			// The remark was masked to an unsigned value and is now cast back to int, so a remark
			// of 305000123 gives orderId 305000123 and container 30.
			int orderId=(int)orderRemark;
			int containerId=orderId/10000000;

			// The container lookup comes first so that the exchange order number is always mapped
			// to the current handler before the order-number fallback is tried.
			if(containerIdClientMap.containsKey(containerId)) {
				ClientRequestHandler clientHandler=containerIdClientMap.get(containerId);
				orderIdClientMap.put(responseOrderNo, clientHandler);
				clientHandler.forwardExchangeMessageToClient(preAppendHeader(preAppendHeader(byteBuffer, remainingHeaderBuf), responseBuffer));
			}else {
				log.info("Trying with responseOrderNo:"+responseOrderNo);
				if(orderIdClientMap.containsKey(responseOrderNo)) {
					ClientRequestHandler clientHandler=orderIdClientMap.get(responseOrderNo);
					clientHandler.forwardExchangeMessageToClient(preAppendHeader(preAppendHeader(byteBuffer, remainingHeaderBuf), responseBuffer));
				}else {
					log.error("Unmapped order response came. orderId:"+orderId+", containerId:"+containerId+", containerIdClientMap:"+containerIdClientMap);
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a fixed 238-byte block after the 24-byte prefix instead of using the declared length,
	 * taking the remark at offset 142 and the exchange order number at offset 54 of that block.
	 */
	private void handleOrderResponse(InputStream in,ByteBuffer byteBuffer, NSEOrderResponse.OrderStatus orderStatus)
			throws IOException {
		try {
			byte[] byteResponse = new byte[238];
			in.read(byteResponse);
			ByteBuffer responseBuffer=ByteBuffer.wrap(byteResponse).order(ByteOrder.BIG_ENDIAN);

			long orderRemark = (long)responseBuffer.getInt(142) & 0xffffffffL;
			long responseOrderNo = (long)responseBuffer.getDouble(54);
			
			int orderId=(int)orderRemark;
			int containerId=orderId/10000000;

			if(containerIdClientMap.containsKey(containerId)) {
				ClientRequestHandler clientHandler=containerIdClientMap.get(containerId);
				// Recording the mapping here lets later trade confirmations, which carry only the
				// exchange order number, reach this same handler.
				orderIdClientMap.put(responseOrderNo, clientHandler);
				clientHandler.forwardExchangeMessageToClient(preAppendHeader(byteBuffer, responseBuffer));
			}else {
				log.info("Trying with responseOrderNo:"+responseOrderNo);
				if(orderIdClientMap.containsKey(responseOrderNo)) {
					ClientRequestHandler clientHandler=orderIdClientMap.get(responseOrderNo);
					clientHandler.forwardExchangeMessageToClient(preAppendHeader(byteBuffer, responseBuffer));
				}else {
					log.error("Unmapped order response came. orderId:"+orderId+", containerId:"+containerId+", containerIdClientMap:"+containerIdClientMap);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins the full backing arrays of both buffers, so each must wrap or own a whole array;
	 * positions and limits are ignored, and on failure null is returned after logging.
	 */
	public ByteBuffer preAppendHeader(ByteBuffer headerBuffer,ByteBuffer messageData)
 {
		ByteBuffer byteBuffer=null;
		try {
			// With a 24-byte prefix and a 238-byte block the result is 262 bytes, prefix first.
			byteBuffer = ByteBuffer.allocate(headerBuffer
					.capacity() + messageData.capacity()).order(ByteOrder.BIG_ENDIAN);
			byteBuffer.position(0);
			byteBuffer.put(headerBuffer.array());
			byteBuffer.position(headerBuffer.capacity());
			byteBuffer.put(messageData.array());
		}catch(Exception e) {
			log.error("Error pre appending header",e);
		}
		return byteBuffer;
	}

	/**
	 * Same layout as order rejections; the remark at offset 41 is where sendMLOrder writes the
	 * caller's orderId, and offset 98 is where it writes the exchange order number.
	 */
	private void handle2LOrderResponse(InputStream in,ByteBuffer byteBuffer, NSEOrderResponse.OrderStatus orderStatus) throws IOException{
		try {
			byte[] remainingHeaderBytes = new byte[38];
			in.read(remainingHeaderBytes);
			ByteBuffer remainingHeaderBuf = ByteBuffer.wrap(remainingHeaderBytes).order(ByteOrder.BIG_ENDIAN);
			int messageLengthPosition=isDcEnabled()?38:38;
			short messageLength = remainingHeaderBuf.getShort(messageLengthPosition-2);
			checkMessageLength(messageLength);
			byte[] byteResponse = new byte[messageLength-40]; //40 bytes is the length of the header;
			in.read(byteResponse);
			ByteBuffer responseBuffer=ByteBuffer.wrap(byteResponse).order(ByteOrder.BIG_ENDIAN);
			
			long orderRemark = (long)responseBuffer.getInt(getHeaderAdjustedIndex(41)) & 0xffffffffL;
			long responseOrderNo = (long)responseBuffer.getDouble(getHeaderAdjustedIndex(98));
			
			int orderId=(int)orderRemark;
			int containerId=orderId/10000000;

			// Unlike the single-leg handlers, there is no fallback to the exchange order number,
			// so an unregistered container only logs.
			if(containerIdClientMap.containsKey(containerId)) {
				ClientRequestHandler clientHandler=containerIdClientMap.get(containerId);
				orderIdClientMap.put(responseOrderNo, clientHandler);
				clientHandler.forwardExchangeMessageToClient(preAppendHeader(preAppendHeader(byteBuffer, remainingHeaderBuf), responseBuffer));
			}else {
				log.error("Unmapped order response came");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Converts an offset counted from the start of the message header into an offset in a body
	 * buffer that starts after the 40-byte header; 98 becomes 58.
	 */
	private int getHeaderAdjustedIndex(int originalIndex){
		return originalIndex-40;
	}

	/**
	 * Any declared length below 40 is rejected before an array of size length minus 40 is
	 * allocated, so that size is never negative.
	 */
	private void checkMessageLength(int messageLength) throws IOException {
		if(messageLength<40) { //40 bytes is the length of the header
			throw new IOException("Invalid message length received: "+messageLength);
		}
	}

	private char getBuySellFromOrder(ChildOrder order) {
		char buySell='S';
		if(order.getSide().isBuy()){
			buySell='B';
		}
		return buySell;
	}
	
	/**
	 * Reports CONNECTION_RESET to the listener only when the flag is false; with the flag true it
	 * does nothing.
	 */
	private void ensureBlackBoxIsConnected() {
		if(!isConnected.get()){
			NSEOrderResponse response=new NSEOrderResponse();
			response.setStatus(NSEOrderResponse.OrderStatus.CONNECTION_RESET);
			responseListener.processResponse(response);	
		}
	}
	
	/**
	 * Prints each byte as a signed decimal to stdout and to the log, with no separators, from a
	 * duplicate so the caller's position is untouched.
	 */
	public static void logBuffer(ByteBuffer byteBuffer){
		ByteBuffer newBuffer=byteBuffer.duplicate();
		newBuffer.position(0);
		StringBuilder builder=new StringBuilder();
		for(int i=0;i<newBuffer.capacity();i++){
			
			if(newBuffer.hasRemaining()){
				byte value=newBuffer.get();
				builder.append(value);
				System.out.print(value);
			}
		}
		log.info(builder.toString());
	}
	
	/**
	 * The three helpers read through a duplicate, so the caller's buffer position is not moved.
	 */
	protected void logShortInBuffer(ByteBuffer byteBuffer,int position){
		ByteBuffer newBuffer=byteBuffer.duplicate();
		newBuffer.position(position);

		short value=newBuffer.getShort();
		log.info("Position:"+position+", Short Value:"+value);
	}
	
	protected void logLongInBuffer(ByteBuffer byteBuffer,int position){
		ByteBuffer newBuffer=byteBuffer.duplicate();
		newBuffer.position(position);

		long value=newBuffer.getLong();
		log.info("Position:"+position+", Long Value:"+value);
	}
	
	protected void logDoubleInBuffer(ByteBuffer byteBuffer,int position){
		ByteBuffer newBuffer=byteBuffer.duplicate();
		newBuffer.position(position);

		// The double is truncated to long, matching how exchange order numbers are read elsewhere.
		long value=(long)newBuffer.getDouble();
		log.info("Position:"+position+", Long Value:"+value);
	}
	
	/**
	 * Builds a 404-byte two-leg order message with transaction code 2102 from the first two legs
	 * of the multi-leg order, frames it and sends it; a missing reference data entry stops it with
	 * a log and nothing sent, and any exception is logged and swallowed.
	 */
	protected void sendMLOrder(MLChildOrder mLChildOrder, short code, int orderId,int qty, double price, long exchangeOrderId, String modifiedBy, int lastModified) {
		try {
			ChildOrder order1 = mLChildOrder.getMultiLegChildOrders().get(0);
			ChildOrder order2 = mLChildOrder.getMultiLegChildOrders().get(1);

			// Each leg needs its own reference data entry for token, symbol, instrument name,
			// option type, expiry and strike.
			RefData refData1 = refDataManager.getRefData(order1.getSymbol());
			if(refData1==null) {
				log.error("Could not find refData for symbol:"+order1.getSymbol()+", order will not be placed");
				return;
			}
	
			Integer token1 = (Integer)refData1.get(Integer.class, RefDataField.TOKEN.value());
			String orderSymbol1= (String)refData1.get(String.class, RefDataField.ORDER_SYMBOL.value());
		    String optionType1 = (String)refData1.get(String.class, RefDataField.OPTION_TYPE.value());
		    String instrumentName1 = (String)refData1.get(String.class, RefDataField.INSTRUMENT_NAME.value());
		    String series1 = (String)refData1.get(String.class, RefDataField.SERIES.value());

		    log.info("order1 fields:"+order1.getFields());
		    char buySell1 = getBuySellFromOrder(order1);
		    
			RefData refData2 = refDataManager.getRefData(order2.getSymbol());
			if(refData2==null) {
				log.error("Could not find refData for symbol:"+order2.getSymbol()+", order will not be placed");
				return;
			}
	
			Integer token2 = (Integer)refData2.get(Integer.class, RefDataField.TOKEN.value());
			String orderSymbol2= (String)refData2.get(String.class, RefDataField.ORDER_SYMBOL.value());
		    String optionType2 = (String)refData2.get(String.class, RefDataField.OPTION_TYPE.value());
		    String instrumentName2 = (String)refData2.get(String.class, RefDataField.INSTRUMENT_NAME.value());
		    String series2 = (String)refData2.get(String.class, RefDataField.SERIES.value());

		    log.info("order2 fields:"+order2.getFields());
		    char buySell2 = getBuySellFromOrder(order2);
		    
			ByteBuffer byteBuffer = ByteBuffer.allocate(404).order(ByteOrder.BIG_ENDIAN);
			populateHeader(byteBuffer, 2102, 404); 

			byteBuffer.put(40, (byte)67);
			byteBuffer.putShort(42, (short) 0);
			byteBuffer.putShort(44, (short) 0);
		
			// modifiedBy is written at offset 46 with as many bytes as it encodes to and is not
			// padded or cut to a field width.
			byteBuffer.position(46); // setting modifiedBy
			byteBuffer.put(modifiedBy.getBytes());
			byteBuffer.putShort(48, (short) 0);
			byteBuffer.putInt(54, token1);
			byteBuffer.position(58);
			byteBuffer.put(instrumentName1.getBytes());
		
			byteBuffer.position(64);
			byteBuffer.put(orderSymbol1.getBytes());
			// Pads the symbol with spaces up to 10 bytes; a 5-character symbol gets spaces at
			// offsets 69 to 73.
			addEmptySpaces(orderSymbol1, byteBuffer, 64);

			// The leading 0 is passed as the default when the expiry field is absent.
			int expiry = (int)refData1.get(0,Integer.class, RefDataField.EXPIRY.value());
			byteBuffer.putInt(74, expiry);

			// Only these three instrument names take a strike, parsed as an int from the reference
			// data string, and the option type; any other leg gets strike -1 and option type XX.
			if(!("OPTIDX".equals(instrumentName1) || "STKIDX".equals(instrumentName1) || "OPTSTK".equals(instrumentName1))){
				byteBuffer.putInt(78, -1);
				
				byteBuffer.position(82);
				byteBuffer.put("XX".getBytes());
			}else{
				String strike = (String)refData1.get(String.class, RefDataField.STRIKE_PRICE.value());
				
				byteBuffer.putInt(78, Integer.parseInt(strike));
				byteBuffer.position(82);
				byteBuffer.put(optionType1.getBytes());
			}
			
			byteBuffer.putShort(84, (short) 0);
			byteBuffer.position(86);
			byteBuffer.put("     ".getBytes());
			byteBuffer.position(96);
			byteBuffer.put("  ".getBytes());

			// A nonzero exchange order id is written as a double at offset 98, the same place the
			// response handlers read it from.
			if(exchangeOrderId!=0){
				log.info("setting exchangeOrderId"+exchangeOrderId);
				byteBuffer.putDouble(98, exchangeOrderId); //exchangeOrderNo
			}else{
				// With the empty string the 8-step loop starts at 98 and writes two bytes per
				// step, so offsets 98 to 105 end up zero and a 0x20 byte lands at 106, which the
				// client code written next then overwrites.
				addEmptySpaces("", byteBuffer, 98,8);
			}

			// A null client code becomes ten spaces; a non-null one is padded to ten bytes.
			if(clientCode!=null){
				byteBuffer.position(106);
				byteBuffer.put(clientCode.getBytes());
				addEmptySpaces(clientCode, byteBuffer, 106);
				
			}else{
				byteBuffer.position(106);
				byteBuffer.put("          ".getBytes());
			}
		    
			// Leg one's side is encoded as 1 for a buy and 2 for a sell.
			byteBuffer.putShort(116,(short) 1); //volume disclosed quantity
			
			if(order1.getSide().isBuy()) {
				byteBuffer.putShort(118,(short) 1); //BUY/SELL
			}else {
				byteBuffer.putShort(118,(short) 2); //BUY/SELL
			}
			
			byteBuffer.putInt(120, 0); //disclosed volume
			byteBuffer.putInt(124, 0); //disclosed volume remaining
			byteBuffer.putInt(128, (int)order1.getQuantity()); //total volume remaining
			byteBuffer.putInt(132, (int)order1.getQuantity()); //volume
			byteBuffer.putInt(136, 0); //volume today
			// Multiplying by 10000 and dividing by 100 scales the price by 100, so 123.45 becomes
			// about 12345 before the cast truncates the fraction.
			byteBuffer.putInt(140, (int)(order1.getPrice()*10000/100)); //price
			byteBuffer.putInt(144, 0); //trigger  price
			byteBuffer.putInt(148, 0); //good till days
			byteBuffer.putInt(152, 0); //good till date
			byteBuffer.putInt(156, 0); //entry date time
			byteBuffer.putInt(160, 0); //last modified time

			// Offset 164 takes the order type byte and offset 165 the flag set just below; leg two
			// reuses both values.
			byteBuffer.position(164); //order flags
			byte orderType=10;
			byteBuffer.put(orderType);
			byte gtc ;
			// The gtc flag is 16 only when the caller passes 2040; the header's transaction code
			// stays 2102 either way.
			if(2040 == code){
				gtc = 16;
				byteBuffer.put(gtc); //gtc
			}else{
				gtc = 0;
				byteBuffer.put(gtc); //gtc
			}

			byteBuffer.putShort(166, (short) branchId); //branch id
			
			byteBuffer.putInt(168, (int)userId); //trader id
			
			byteBuffer.position(172); 
			byteBuffer.put(brokerId.getBytes()); //broker id

			byteBuffer.put(201,(byte) 'O'); //origin
			byteBuffer.position(202);
			byteBuffer.put("            ".getBytes()); //info

			// Offsets 216 to 219 carry the fixed value 10, an additional-flags byte of 2 and the
			// letter P; leg two copies the flags byte and the letter.
			byteBuffer.putShort(216, (short) 10); //MinVolume
			byteBuffer.position(218);
			byte dcgtc;
			dcgtc=2;
			byteBuffer.put(dcgtc); 
			byteBuffer.put(219,(byte) 'P'); // give up flag
		
			byteBuffer.position(224);
			// The absolute putDouble ignores the position set just before; nnfId is stored widened
			// to a double.
			byteBuffer.putDouble(224, nnfId); // internal Order Id
			byteBuffer.putDouble(232, (double)0);
			
			// The caller's orderId goes into the remark field, and responses divide it by 10000000
			// to find the container, so it must start with the sender's container id.
			byteBuffer.putInt(41, (int)(orderId & 0xffffffffL)); //remarks
			
			byteBuffer.putShort(214, (short) 2);
			
			// Leg two uses the field offsets from MS_SPD_LEG_INFO but the same fill rules as leg
			// one: padded symbol, strike or -1 with XX, side as 1 or 2, price times 100.
			byteBuffer.putInt(MS_SPD_LEG_INFO.TOKEN, token2);
			byteBuffer.position(MS_SPD_LEG_INFO.INSTRUMENT_NAME);
			byteBuffer.put(instrumentName2.getBytes());
			byteBuffer.position(MS_SPD_LEG_INFO.SYMBOL);
			byteBuffer.put(orderSymbol2.getBytes());
			addEmptySpaces(orderSymbol2, byteBuffer, MS_SPD_LEG_INFO.SYMBOL);

			int expiry2 = (int)refData2.get(0,Integer.class, RefDataField.EXPIRY.value());
			byteBuffer.putInt(MS_SPD_LEG_INFO.EXPIRY_DATE, expiry2);

			if(!("OPTIDX".equals(instrumentName2) || "STKIDX".equals(instrumentName2) || "OPTSTK".equals(instrumentName2))){
				byteBuffer.putInt(MS_SPD_LEG_INFO.STRIKE_PRICE, -1);
				
				byteBuffer.position(MS_SPD_LEG_INFO.OPTION_TYPE);
				byteBuffer.put("XX".getBytes());
			}else{
				String strike = (String)refData2.get(String.class, RefDataField.STRIKE_PRICE.value());
				
				byteBuffer.putInt(MS_SPD_LEG_INFO.STRIKE_PRICE, Integer.parseInt(strike));
				byteBuffer.position(MS_SPD_LEG_INFO.OPTION_TYPE);
				byteBuffer.put(optionType2.getBytes());
			}
			
			byteBuffer.putShort(MS_SPD_LEG_INFO.CA_LEVEL, (short) 0);
			byteBuffer.position(MS_SPD_LEG_INFO.OP_BROKERID);
			byteBuffer.put("     ".getBytes());
			
			byteBuffer.position(MS_SPD_LEG_INFO.ORDER_TYPE);
			byteBuffer.put("  ".getBytes());
			
			if(order2.getSide().isBuy()) {
				byteBuffer.putShort(MS_SPD_LEG_INFO.BUY_SELL,(short) 1); //BUY/SELL
			}else {
				byteBuffer.putShort(MS_SPD_LEG_INFO.BUY_SELL,(short) 2); //BUY/SELL
			}
			
			byteBuffer.putInt(MS_SPD_LEG_INFO.DISCLOSED_VOLUME, 0); //disclosed volume
			byteBuffer.putInt(MS_SPD_LEG_INFO.DISCLOSED_VOLUME_REMAINING, 0); //disclosed volume remaining
			byteBuffer.putInt(MS_SPD_LEG_INFO.TOTAL_VOLUME_REMAINING, (int)order2.getQuantity()); //total volume remaining
			byteBuffer.putInt(MS_SPD_LEG_INFO.VOLUME, (int)order2.getQuantity()); //volume
			byteBuffer.putInt(MS_SPD_LEG_INFO.VOLUME_FILLED_TODAY, 0); //volume today
			byteBuffer.putInt(MS_SPD_LEG_INFO.PRICE, (int)(order2.getPrice()*10000/100)); //price
			byteBuffer.putInt(MS_SPD_LEG_INFO.TRIGGER_PRICE, 0); //trigger  price

			byteBuffer.putInt(MS_SPD_LEG_INFO.MIN_FILL_AON, 0);

			byteBuffer.position(MS_SPD_LEG_INFO.ST_ORDER_FLAGS); //order flags
			byteBuffer.put(orderType);
			byteBuffer.put(gtc); //gtc
			
			byteBuffer.put(MS_SPD_LEG_INFO.OPEN_CLOSE,(byte)79); //openClose 

			byteBuffer.position(MS_SPD_LEG_INFO.ADDITIONAL_ORDER_FLAGS); //additional order flags
			byteBuffer.put(dcgtc);
			byteBuffer.put(MS_SPD_LEG_INFO.GIVE_UP_FLAG,(byte) 'P'); // give up flag
	
			// The header's length field says 404, while the 22-byte prefix added here records 426,
			// the full length on the wire.
			byteBuffer=preAppendTAPHeader(byteBuffer);
			// Offset 120 of the framed message is offset 98 of the unframed one, so this logs the
			// exchange order number just written.
			logDoubleInBuffer(byteBuffer, 120);
			
			// When dcEnabled is true this waits for a rate-limiter permit before writing.
			sendMessageToNSE(byteBuffer);

			log.info("New 2 Leg Order Message Sent to NSE");
		}catch(Exception e) {
			log.error("Error while sending new order,",e);
		}
	}
	
	/**
	 * Writes one space per missing byte from the string's length up to 10, counting chars as
	 * bytes; a string of 10 or more chars adds nothing.
	 */
	public void addEmptySpaces(String orderSymbol, ByteBuffer byteBuffer, int index) {
		int length=orderSymbol.length();
		for(int i=length;i<10;i++){
			byteBuffer.position(index+i);
			byteBuffer.put(" ".getBytes());
		}
	}
	
	/**
	 * Each putChar writes two bytes, 0x00 then 0x20, and the next step overwrites the second one,
	 * so offsets index+length up to index+fieldLength-1 end up zero and a single 0x20 lands at
	 * index+fieldLength.
	 */
	public void addEmptySpaces(String orderSymbol, ByteBuffer byteBuffer, int index,int fieldLength) {
		int length=orderSymbol.length();
		for(int i=length;i<fieldLength;i++){
			byteBuffer.putChar(index+i, ' ');
		}
	}

	/**
	 * Maps the four future and option instrument names to two-letter series codes and returns
	 * defaultSeries for any other name or null.
	 */
	public String getSeriesFromInstrumentName(String instrumentName, String defaultSeries){
		if("FUTIDX".equals(instrumentName)){
			return "FI";
		}else if("FUTSTK".equals(instrumentName)){
			return "FU";
		}else if("OPTIDX".equals(instrumentName)){
			return "OI";
		}else if("OPTSTK".equals(instrumentName)){
			return "OU";
		}
		
		return defaultSeries;
		
	}

	public Socket getServer() {
		return server;
	}

	/**
	 * A null argument is ignored, so the current socket is kept.
	 */
	public void setServer(Socket server) {
		if(null!=server){
			this.server = server;
		}
	}

	/**
	 * Returns the live flag itself, so callers connect the reader loop by setting it.
	 */
	public AtomicBoolean getIsConnected() {
		return isConnected;
	}

	/**
	 * Runs the read loop on a new thread and returns at once.
	 */
	public void startProcessing() {
        new Thread(){
        	public void run() {
        		handleResponseFromDataMan();
        	}
        }.start();
	}

	/**
	 * Shared by every framed send from any thread; it starts at 1 and is incremented once per
	 * framed message.
	 */
	private int sequenceNumber=1;
	/**
	 * Created lazily on first use and reused with a reset for each message.
	 */
	private MessageDigest m=null;
	
	/**
	 * Prefixes a message with 22 bytes: a short total length, an int sequence number and the
	 * 16-byte MD5 digest of the whole message array; a 40-byte heartbeat becomes 62 bytes with
	 * length 62.
	 */
	public ByteBuffer preAppendTAPHeader(ByteBuffer messageData) {
		ByteBuffer byteBuffer=null;
		try {
			byteBuffer = ByteBuffer.allocate(22+
					messageData.capacity()).order(ByteOrder.BIG_ENDIAN);
			// The length covers the prefix too, and the cast to short limits it to 32767.
			byteBuffer.putShort(0,(short) (22+messageData.capacity()));
			byteBuffer.putInt(2, sequenceNumber);
			if(m==null) {
				m= MessageDigest.getInstance("MD5");
			}
			m.reset();
			m.update(messageData.array());
			byte[] digest = m.digest();
			// An MD5 digest is always 16 bytes, filling offsets 6 to 21 up to where the message
			// starts.
			byteBuffer.position(6);
			byteBuffer.put(digest);
			byteBuffer.position(22);
			byteBuffer.put(messageData.array());
			// After Integer.MAX_VALUE the sequence goes back to 1, not to a negative value.
			if(sequenceNumber==Integer.MAX_VALUE) {
				sequenceNumber=1;
			}else {
				sequenceNumber++;
			}
		} catch (NoSuchAlgorithmException e) {
			log.error("Error findin hash of message data",e);
		}
		return byteBuffer;
	}

	/**
	 * Chooses the header layout from dcEnabled: the DC layout puts the transaction code at offset
	 * 0, which is where the reader expects it in inbound messages; both layouts put the total
	 * length at offset 38.
	 */
	public void populateHeader(ByteBuffer byteBuffer, int transactionCode,
			int length) {
		if(isDcEnabled()){
			populateHeaderDC(byteBuffer, transactionCode, length);
		}else{
			// The user id is truncated to a short and written at both offset 0 and offset 2; the
			// transaction code goes at offset 10 and offsets 14 to 37 are filled with spaces.
			byteBuffer.putShort(0, (short) userId);
			byteBuffer.putShort(2, (short) userId);
			byteBuffer.putInt(4, 0);
			byteBuffer.position(8);
			byteBuffer.put("  ".getBytes());
			byteBuffer.putShort(10, (short) transactionCode);
			byteBuffer.putShort(12, (short) 0);
			addEmptySpace(byteBuffer, 14);
			addEmptySpace(byteBuffer, 22);
			addEmptySpace(byteBuffer, 30);
			byteBuffer.putShort(38, (short) length);
		}
	}
	
	protected void addEmptySpace(ByteBuffer byteBuffer,int index){
		byteBuffer.position(index);
		byteBuffer.put("        ".getBytes());
	}

	/**
	 * Offsets 14 to 37 are filled with ASCII zero characters rather than spaces, and the user id
	 * is a full int at offset 8.
	 */
	public void populateHeaderDC(ByteBuffer byteBuffer, int transactionCode,
			int length) {
		byteBuffer.putShort(0, (short) transactionCode);
		byteBuffer.putInt(2, 0);
		byteBuffer.position(6);
		byteBuffer.put("  ".getBytes());
		byteBuffer.putInt(8, (int)userId);
		byteBuffer.putShort(12, (short) 0);
		byteBuffer.position(14);
		byteBuffer.put("00000000".getBytes());
		byteBuffer.position(22);
		byteBuffer.put("00000000".getBytes());
		byteBuffer.position(30);
		byteBuffer.put("00000000".getBytes());
		byteBuffer.putShort(38, (short) length);
	}
	
	/**
	 * Builds a sample 214-byte DC login-style header and prints a short read from the current
	 * position, which the last relative put left at 38, so it prints the length 214.
	 */
	private static void parseHeaderDC() {
		ByteBuffer byteBuffer = ByteBuffer.allocate(214).order(ByteOrder.BIG_ENDIAN);
        byteBuffer.putShort(0, (short) 2300);
        byteBuffer.putLong(2, 0L);
        byteBuffer.position(6);
        byteBuffer.put("  ".getBytes());
        byteBuffer.putLong(8, 46113L);
        byteBuffer.putShort(12, (short) 0);
        byteBuffer.position(14);
        byteBuffer.put("00000000".getBytes());
        byteBuffer.position(22);
        byteBuffer.put("00000000".getBytes());
        byteBuffer.position(30);
        byteBuffer.put("00000000".getBytes());
        byteBuffer.putShort(38, (short) 214);
        try {
        	short transCode=byteBuffer.getShort();
        	System.out.println("transCode"+transCode);
        } catch (NumberFormatException e) {
            log.error("Error populating header",e);
        }
	}

	/**
	 * Same two-bytes-per-step pattern as the four-argument addEmptySpaces: the bytes from
	 * index+length to index+fieldLength-1 end up zero and a 0x30 byte lands at index+fieldLength.
	 */
	protected void addZeros(String orderSymbol, ByteBuffer byteBuffer, int index,int fieldLength) {
		int length=orderSymbol.length();
		for(int i=length;i<fieldLength;i++){
			byteBuffer.putChar(index+i, '0');
		}
	}

	public int getOrderPerSecond() {
		return orderPerSecond;
	}

	public void setOrderPerSecond(int orderPerSecond) {
		this.orderPerSecond = orderPerSecond;
	}

	/**
	 * Every framed send goes through here, so lastMessageSentTime reflects any outbound traffic;
	 * write failures are logged and swallowed, and the time is then not updated.
	 */
	public void sendMessageToNSE(ByteBuffer byteBuffer) {
		try {
			OutputStream out=server.getOutputStream();			
			// acquire blocks until a permit is free, so sends beyond orderPerSecond per second are
			// delayed, not dropped.
			if(dcEnabled) {
				rateLimiter.acquire();
			}		
			out.write(byteBuffer.array());
			lastMessageSentTime=System.currentTimeMillis();
			
		}catch(Exception e) {
			log.error("Error seding message to NSE", e);
		}
	}

	/**
	 * Runs on the scheduler thread; it sends only when dcEnabled is true and a socket is set.
	 */
	private void sendHeartbeat() {
		if(dcEnabled && getServer()!=null) {
			long currentTime=System.currentTimeMillis();
			// The 9-second check and this 25-second gap mean a heartbeat goes out between 25 and
			// 34 seconds after the last send.
			if(currentTime-lastMessageSentTime>25000) {  //send  heart beat,when  no  messages for  25 sec.
				ByteBuffer byteBuffer=ByteBuffer.allocate(40).order(ByteOrder.BIG_ENDIAN);
				// A heartbeat is a bare 40-byte header with transaction code 23506 and no body.
				populateHeader(byteBuffer, 23506, 40);
				byteBuffer=preAppendTAPHeader(byteBuffer);
				sendMessageToNSE(byteBuffer);
			}
		}
		
	}

	public boolean isDcEnabled() {
		return dcEnabled;
	}

	public void setDcEnabled(boolean dcEnabled) {
		this.dcEnabled = dcEnabled;
	}

	public AtomicBoolean getIsLoggedIn() {
		return isLoggedIn;
	}

	public void setIsLoggedIn(AtomicBoolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}

	public void forwardClientMessageToExchange(ByteBuffer byteBufferToSend) {
		
	}

	/**
	 * Removes the container's entry if present; exchange-order-number mappings that point to the
	 * same handler stay in orderIdClientMap.
	 */
	public void removeClientId(int containerId) {
		if(containerIdClientMap.containsKey(containerId)) {
			log.info("containerIdClientMap before removal :"+containerIdClientMap);
			Iterator<Integer> keysIterator=containerIdClientMap.keySet().iterator();
			while(keysIterator.hasNext()) {
				Integer id=keysIterator.next();
				if(id==containerId) {
					keysIterator.remove();
					break;
				}
			}
			log.info("containerIdClientMap after removal :"+containerIdClientMap);
		}
	}

	/**
	 * A later call with the same container id replaces the earlier handler.
	 */
	public void updateClientContainerId(short containerId, ClientRequestHandler clientConnection) {
		containerIdClientMap.put((int)containerId, clientConnection);
		
	}
	
}
