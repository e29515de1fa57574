/*
 * Connects an order-routing component to an exchange over a raw socket. It encodes single-leg,
 * two-leg and three-leg orders and modify/cancel requests as fixed-offset big-endian byte buffers,
 * and decodes the replies into NSEOrderResponse objects for the DataManResponseListener. Each
 * outgoing body is built from reference data looked up by symbol, then framed with either a
 * 22-byte prefix (length, rolling sequence number, MD5 digest) or a 2-byte length prefix. All
 * order traffic goes through one synchronized send method, which rate-limits when DC is enabled. A
 * single read loop started by startProcessing reads a 24-byte prefix, dispatches on the 2-byte
 * transaction code and consumes the rest of each message; it runs only after setServer has
 * supplied a socket and the caller has set the connected flag.
 */
package com.belremex.adaptor.nse.trim;

import com.belremex.adaptor.DataManResponseListener;
import com.belremex.adaptor.nse.NSEOrderResponse;
import com.belremex.adaptor.nse.NSEOrderResponse.OrderStatus;
import com.belremex.adaptor.nse.structure.MS_SPD_LEG_INFO_2;
import com.belremex.adaptor.nse.structure.MS_SPD_LEG_INFO_LEG3_2;
import com.belremex.common.business.ChildOrder;
import com.belremex.common.business.MLChildOrder;
import com.belremex.common.business.OrderField;
import com.belremex.common.business.RefDataField;
import com.belremex.common.staticdata.IRefDataManager;
import com.belremex.common.staticdata.RefData;
import com.belremex.common.type.ExchangeOrderType;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves one socket. A reader thread, caller threads that send orders, and an
 * optional heartbeat task all share its fields.
 */
public class NSENonFIXOrderSenderTrim2 {

    private static final Logger log = LoggerFactory.getLogger(NSENonFIXOrderSenderTrim2.class);
    /**
     * Replaced through setServer and read on every send and every read-loop pass; volatile makes a
     * new socket reference visible to all of those threads.
     */
    private volatile Socket server;
    
    /**
     * Receives every decoded reply, plus a bare CONNECTION_RESET response whenever the reader
     * finds the connected flag down.
     */
    private DataManResponseListener<NSEOrderResponse> responseListener;
    
    private int containerId;
    private String clientCode;
    /**
     * Written as an eight-byte double into every order body: offset 102 for single-leg new orders,
     * 130 for modify/cancel, 224 for multi-leg.
     */
    private long nnfId;
    private int userId;
    private IRefDataManager refDataManager;
    /**
     * The read loop runs only while this is true. This class sets it false after a read failure or
     * a zero transaction code, but nothing here ever sets it true, so the caller must do that
     * through getIsConnected.
     */
    private AtomicBoolean isConnected = new AtomicBoolean(false);
    private int branchId;
    private String brokerId;
    
    /**
     * Selects the header layout in populateHeader, turns on rate limiting in sendMessageToNSE, and
     * gates the heartbeat.
     */
    private boolean dcEnabled = false;
    /**
     * Read only once, by the constructor, to size the rate limiter; changing it later leaves the
     * limiter's rate as it was.
     */
    private int orderPerSecond = 200;
    private RateLimiter rateLimiter;
    /**
     * Refreshed after each successful write in sendMessageToNSE; sendHeartbeat compares the
     * current time against it.
     */
    private long lastMessageSentTime = 0;
    /**
     * Size of the framing prefix that precedes each incoming message, so it is also the offset of
     * the transaction code within the first read.
     */
    private int tapHeaderLength = 22;
    /**
     * First read size: the 22-byte prefix plus the 2-byte transaction code that follows it.
     */
    private int tapHeaderLength_m = 24;
    
    private AtomicBoolean isLoggedIn = new AtomicBoolean(false);
    /**
     * When true, order messages get the 22-byte sequenced and hashed prefix and a heartbeat is
     * scheduled. When false, they get the 2-byte length prefix.
     */
    private boolean connectDirectly = true;
    /**
     * Copied raw, with no padding, into order bodies only when clientCode is non-null, so it must
     * then be non-null as well.
     */
    private String pan;
    
	/**
	 * Each order builder reassigns these from the order's own fields before writing them, so the
	 * initial values never reach a message. Because they are shared instance fields, concurrent
	 * senders overwrite each other's values between the read and the write.
	 */
	int algoId = 1234;
	short algoCategory = 12;

    /**
     * Stores the session settings. When DC is enabled it creates the limiter and, for direct
     * connections, schedules the heartbeat check.
     */
    public NSENonFIXOrderSenderTrim2(DataManResponseListener<NSEOrderResponse> responseListener,
                                int containerId,
                                String clientCode,
                                long nnfId,
                                int userId,
                                IRefDataManager refDataManager,
                                int branchId,
                                String brokerId,
                                boolean dcEnabled,
                                int orderPerSecond,
                                boolean connectDirectly,
                                String pan) {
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
        this.pan = pan;
        // Starting the clock here means the first heartbeat cannot go out until 25 seconds after
        // construction.
        this.lastMessageSentTime = System.currentTimeMillis();
        if( dcEnabled) {
            // Guava's RateLimiter.create needs a positive rate, so a zero or negative
            // orderPerSecond throws here. The limiter exists only when DC was enabled at
            // construction time.
            rateLimiter = RateLimiter.create(orderPerSecond);
            if(connectDirectly) {
                // The executor is held only in this local variable, so nothing in the class can
                // later stop the heartbeat thread.
                ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
                // Runs every 9 seconds starting at once. Under ScheduledExecutorService rules, an
                // exception escaping sendHeartbeat cancels all later runs.
                exec.scheduleAtFixedRate(new Runnable(){
                    public void run() {
                        sendHeartbeat();
                    }
                }, 0, 9, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Consumes the 38 bytes that complete the 40-byte message header (2 code bytes were already
     * read), then reads and discards the body. The body size is the header's length minus 40, so a
     * length of 40 means no body.
     */
    private int processRemainingHeaderBytes(InputStream in)
            throws Exception {
        byte[] remainingHeaderBytes;
        remainingHeaderBytes = new byte[38];
        in.read(remainingHeaderBytes);
        
        ByteBuffer remainingHeaderBuf = ByteBuffer.wrap(remainingHeaderBytes).order(ByteOrder.BIG_ENDIAN);
        
        // Both offsets are relative to the 38-byte remainder. Offset 36 here is header offset 38,
        // where populateHeader writes the length; offset 10 here is header offset 12.
        int MESSAGE_LENGTH_POSITION = 36;
        int ERROR_CODE_POSITION = 10;
        short messageLength = remainingHeaderBuf.getShort(MESSAGE_LENGTH_POSITION);
        
        int errorCode = (int)remainingHeaderBuf.getShort(ERROR_CODE_POSITION);
        log.info("Message Length = " + messageLength );  
        log.info("Message Header Error Code = " + errorCode );  

        // skip the message body
        readMessageBody(in, messageLength);
        return errorCode;
    }
    
    /**
     * The reader's main loop. Each pass reads one framed message, routes it by transaction code,
     * and makes sure its remaining bytes are consumed so the next pass starts at a prefix.
     */
    public void handleResponseFromDataMan() {
        // Only reports CONNECTION_RESET to the listener when the flag is down; it does not
        // reconnect. In that case the loop below is skipped and the method returns.
        ensureBlackBoxIsConnected();
        
        while (isConnected.get()) {
            try {
                // Fetched on every pass from the volatile field, so a socket swapped in by
                // setServer is used from the next message on.
                InputStream in = server.getInputStream();
                int BYTES_TO_READ_INITIALLY = tapHeaderLength_m;
                byte[] headerBytes = new byte[BYTES_TO_READ_INITIALLY];
                try {
                    // readFully blocks until all 24 bytes arrive, or throws EOFException if the
                    // stream ends. DataInputStream adds no buffering, so wrapping the stream anew
                    // each time holds back no bytes.
                    new DataInputStream(in).readFully(headerBytes);
                }catch(Exception e) {
                	log.error("Error while reading from NSE", e);
                	// Clearing the flag, closing the socket and reporting the reset means the
                	// continue below re-tests a false condition, so the reader thread ends after a
                	// read failure.
                	isConnected.set(false);
                    server.close();
                    ensureBlackBoxIsConnected();
                    continue;
                }
                
                ByteBuffer buf = ByteBuffer.wrap(headerBytes).order(ByteOrder.BIG_ENDIAN);

                // The code sits in the first two bytes after the 22-byte prefix, which matches the
                // DC header layout where populateHeaderDC puts the code at offset 0.
                short trnsactionCode  = buf.getShort(tapHeaderLength);
                log.info("Message Header Transaction Code = " + trnsactionCode );  
                
                // A nonzero header error code only drains the message; the logged-in flag and the
                // listener stay as they were.
                if(trnsactionCode == LOGIN_CONFIRMATION) {
                    log.info("Recieved login confirmation");
                    int errorCode = processRemainingHeaderBytes(in);
                    if(errorCode == 0) {
                    	getIsLoggedIn().set(true);
                    	responseListener.loginSuccessfull();
                    	// Sent from the reader thread right after a successful login confirmation;
                    	// its reply arrives later as SYSTEM_INFORMATION_REQUEST_CONFIRMATION.
                    	sendSystemInformationRequest();
                    }
                }else if(trnsactionCode == SYSTEM_INFORMATION_REQUEST_CONFIRMATION) {
                    log.info("Recievd System Information Out. Login is complete");
                    processRemainingHeaderBytes(in);
                }else if(trnsactionCode == SIGNOFF_CONFIRMATION) {
                    log.info("Recievd sign off request Out. Logout is complete");
                    // The flag is cleared before the rest of the header is consumed, so it is
                    // already false if that read then fails.
                    getIsLoggedIn().set(false);
                    processRemainingHeaderBytes(in);
                }else if(trnsactionCode == TRADE_CONFIRMATION) {
                    // Reads a fixed 228 bytes instead of taking the size from the header's length
                    // field.
                    handleTradeConfirmationResponse(in);
                }else if(trnsactionCode == NEW_ORDER_CONFIRMATION) {
                	log.info("Recieved New Order Confirmation");
                    // Confirmations read a fixed 238-byte block. Rejections, below, size their
                    // body from the header's length field.
                    handleOrderResponse(in, buf, NSEOrderResponse.OrderStatus.NEW);
                } else if(trnsactionCode == NEW_ORDER_REJECTION_non_DC) {
                	log.info("Recieved New Order Rejection");
                    handleOrderReject(in, buf, NSEOrderResponse.OrderStatus.REJECTED);
                }else if(trnsactionCode == ORDER_MODIFICATION_CONFIRMATION) {
                	log.info("Recieved Order Modification Confirmation");
                    handleOrderResponse(in, buf, NSEOrderResponse.OrderStatus.REPLACE);
                }else if( trnsactionCode == ORDER_MODIFICATION_REJECTION) {
                	log.info("Recieved Order Modification Rejection");
                    handleOrderReject(in, buf, NSEOrderResponse.OrderStatus.REPLACE_REJECTED);
                }else if( trnsactionCode == ORDER_CANCELLATION_CONFIRMATION) {
                	log.info("Recieved Order Cancellation Confirmation");
                    handleOrderResponse(in, buf, NSEOrderResponse.OrderStatus.CANCELED);
                }else if(trnsactionCode == ORDER_CANCELLATION_REJECTION) {
                	log.info("Recieved Order Cancellation Rejection");
                    // Reported with the same REJECTED status as a new-order rejection, so the
                    // listener cannot tell the two apart by status alone.
                    handleOrderReject(in, buf, NSEOrderResponse.OrderStatus.REJECTED);
                }
                
                else if(trnsactionCode == NEW_2L_ORDER_CONFIRMATION) {
                    log.info("Recieved New 2L Order Confirmation");
                    handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.NEW);
                }else if(trnsactionCode == ORDER_2L_CANCELLATION_CONFIRMATION) {
                	log.info("Recieved Order 2L Cancellation Confirmation");
                    handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.CANCELED);
                }else if(trnsactionCode == ORDER_2L_REJECTION) {
                	log.info("Recieved Order 2L Rejection");
                    handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.REJECTED);
                }
                else if(trnsactionCode == 2126) {
                    handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.NEW);
                } else if(trnsactionCode == 2132) {
                    handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.CANCELED);
                } else if(trnsactionCode == 2156) {
                    handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.REJECTED);
                }
                
                else {
                    // Unknown codes are drained the same way as processRemainingHeaderBytes: 38
                    // header bytes, then the body implied by the length field.
                    log.info("unhandled transaction code recieved:" + trnsactionCode);
                    // just read the remaining bytes, no need to do anything with it
                    byte[] remainingHeaderBytes;
                    remainingHeaderBytes = new byte[38];
                    in.read(remainingHeaderBytes);
                    
                    ByteBuffer remainingHeaderBuf = ByteBuffer.wrap(remainingHeaderBytes).order(ByteOrder.BIG_ENDIAN);
                    
                    int MESSAGE_LENGTH_POSITION = 38;
                    if(isDcEnabled()) {
                        MESSAGE_LENGTH_POSITION = 38;
                    } 
                    // 38 minus 2 gives offset 36 in the remainder, which is header offset 38, the
                    // length field.
                    short messageLength = remainingHeaderBuf.getShort(MESSAGE_LENGTH_POSITION - 2);
                    // A length of 40 or less means the message was header-only, so nothing more is
                    // read.
                    if(messageLength > HEADER_LENGTH) {
                        byte[] bodyBytes = new byte[messageLength - HEADER_LENGTH];
                        in.read(bodyBytes);  
                    }
                    // A zero code closes the socket and clears the flag, so the loop ends. Unlike
                    // the read-failure path, this one sends the listener no CONNECTION_RESET.
                    if(trnsactionCode == 0) {
                    	log.error("recieved 0 trnsactionCode. going to close socket connection");
                    	isConnected.set(false);
                        server.close();
                    }
                    
                }                
                
                
            } catch (Exception e) {
                // keep on reading while the connection is up
                log.error("Error while recieving message from NSE:", e);
            }
        }
    }



	/**
	 * Builds a 44-byte message: the 40-byte header with code 1600 plus a zero int at offset 40. It
	 * is always given the 22-byte prefix (66 bytes in total) whatever connectDirectly says.
	 */
	private void sendSystemInformationRequest() {
		try {
	        ByteBuffer byteBuffer = ByteBuffer.allocate(44).order(ByteOrder.BIG_ENDIAN);
	        populateHeader(byteBuffer, 1600, 44);
	        byteBuffer.putInt(40, 0);
	        ByteBuffer completeBuffer = preAppendTAPHeader(byteBuffer);
			OutputStream out = server.getOutputStream();
			
			// Writes straight to the socket rather than through sendMessageToNSE, so this message
			// skips that method's lock, the rate limiter and the last-send timestamp.
			out.write(completeBuffer.array());
			log.info("SystemInformationRequest Message Sent to NSE");
		}catch(IOException e){
			log.error("Error sending SystemInformationRequest", e);
		}
		
	}

	/**
	 * Decodes a fill. Offsets count from the byte after the transaction code, and the result
	 * carries no client order id, only the exchange order number and token.
	 */
	private void handleTradeConfirmationResponse(InputStream in)
			throws IOException {
		try {
			byte[] byteResponse = new byte[228];
            in.read(byteResponse);
            ByteBuffer responseBuffer = ByteBuffer.wrap(byteResponse).order(ByteOrder.BIG_ENDIAN);
            // The exchange order number travels as an eight-byte double; the cast truncates it to
            // a whole long.
            long responseOrderNo = (long)responseBuffer.getDouble(32);
            long fillNumber = getUnsignedLong(responseBuffer , 84);
            // Fill number, quantity and price are unsigned 32-bit values, so a raw int of -1
            // becomes 4294967295 rather than a negative number.
            long fillQty = getUnsignedLong(responseBuffer , 88);
            long fillPriceLong = getUnsignedLong(responseBuffer , 92);
            // The price comes in hundredths: a raw 12345 becomes 123.45.
            double fillPrice = fillPriceLong * 1.0 / 100;
            int token = responseBuffer.getInt(106);
            
            log.info("RTCR - RONo="+responseOrderNo + ",FN=" + fillNumber + ",FQ=" + fillQty + ",FP=" + fillPrice);
            
            NSEOrderResponse response = new NSEOrderResponse();
			response.setStatus(OrderStatus.FILLED);
            response.setQuantity(fillQty);
            response.setPrice(fillPrice);
            response.setTradeId(fillNumber + "");
            response.setResponseOrderNumber(responseOrderNo + "");
            response.setToken(token);
            responseListener.processResponse(response);
        } catch (IOException e) {
           e.printStackTrace();
        }
	}

    /**
     * Decodes a confirmation from a fixed 238-byte block that follows the 24-byte prefix. The
     * byteBuffer argument is not read.
     */
    private void handleOrderResponse(InputStream in,
                                     ByteBuffer byteBuffer,
                                     OrderStatus orderStatus) throws IOException {
        try {
            byte[] byteResponse = new byte[238];
            in.read(byteResponse);
            ByteBuffer responseBuffer = ByteBuffer.wrap(byteResponse).order(ByteOrder.BIG_ENDIAN);

            int token = responseBuffer.getInt(22);
            int price = responseBuffer.getInt(96);
            int qty = responseBuffer.getInt(88);
            int lastModified = responseBuffer.getInt(108);
            
            // Read as unsigned to mirror the senders, which write orderId masked to 32 bits. A raw
            // int of -2 becomes 4294967294, and that string becomes the response's order id.
            long orderRemark = ( (long) responseBuffer.getInt(142)) &
	                              0xffffffffL;
            long responseOrderNo = (long)responseBuffer.getDouble(54);
            
            // The error code comes from this block's offset 8, not from the header remainder as in
            // the reject handlers.
            int errorCode = (int)responseBuffer.getShort(8);
            log.info("ErrorCode=" + errorCode);
            log.info("orderRemark="+orderRemark);
            log.info("responseOrderNo="+responseOrderNo);
            log.info("price is:" + price);
            log.info("qty is:" + qty);

            NSEOrderResponse response = new NSEOrderResponse();
            response.setOrderId(orderRemark+"");
            response.setErrorCode(errorCode);
            response.setStatus(orderStatus);
            response.setResponseOrderNumber(responseOrderNo+"");
            response.setLastModified(lastModified);
            // Price in hundredths to decimal: 250050 becomes 2500.5.
            response.setPrice(price/100.0);
            response.setQuantity(qty);
            response.setToken(token);
            responseListener.processResponse(response);
        } catch (IOException e) {
           e.printStackTrace();
        }
    }
    
    /**
     * Reads the 38-byte header remainder, takes the body size from its last two bytes, and decodes
     * fields whose offsets are written as positions in the whole message.
     */
    private void handleOrderReject(InputStream in,
            ByteBuffer byteBuffer,
            OrderStatus orderStatus) throws IOException {
		try {
			byte[] remainingHeaderBytes;
			remainingHeaderBytes = new byte[38];
			in.read(remainingHeaderBytes);
			ByteBuffer remainingHeaderBuf = ByteBuffer.wrap(remainingHeaderBytes).order(ByteOrder.BIG_ENDIAN);
			
			// 38 minus 2 gives offset 36, the length field, the same place
			// processRemainingHeaderBytes reads it.
			int MESSAGE_LENGTH_POSITION =  remainingHeaderBytes.length - 2;
			short messageLength = remainingHeaderBuf.getShort(MESSAGE_LENGTH_POSITION);
			byte[] byteResponse = readMessageBody(in, messageLength);
			
		   ByteBuffer responseBuffer = ByteBuffer.wrap(byteResponse).order(ByteOrder.BIG_ENDIAN);

		   // getHeaderAdjustedIndex subtracts the 40-byte header, so message offset 54 is body
		   // index 14 and 140 is body index 100.
		   int token = responseBuffer.getInt(getHeaderAdjustedIndex(54));
		   int price = responseBuffer.getInt(getHeaderAdjustedIndex(140));
		   int qty = responseBuffer.getInt(getHeaderAdjustedIndex(132));
		   int lastModified = responseBuffer.getInt(getHeaderAdjustedIndex(160));
		   
		   // Only logged; the response object has no field set from it.
		   short reasonCode = responseBuffer.getShort(getHeaderAdjustedIndex(48));
		   
		   long orderRemark = ( (long) responseBuffer.getInt(getHeaderAdjustedIndex(220))) &
		                         0xffffffffL;
		   long responseOrderNo = (long)responseBuffer.getDouble(getHeaderAdjustedIndex(98));
		   
		   // Taken from the header remainder at offset 10, that is, message header offset 12.
		   int errorCode = (int)remainingHeaderBuf.getShort(10);
		   log.info("ErrorCode="+errorCode);
		   log.info("orderRemark="+orderRemark);
		   log.info("responseOrderNo="+responseOrderNo);
		   log.info("price is:" + price);
		   log.info("qty is:" + qty);
		   log.info("reasonCode:" + reasonCode);

		   NSEOrderResponse response = new NSEOrderResponse();
		   response.setOrderId(orderRemark+"");
		   response.setErrorCode(errorCode);
		   response.setStatus(orderStatus);
		   response.setResponseOrderNumber(responseOrderNo+"");
		   response.setLastModified(lastModified);
		   response.setPrice(price/100.0);
		   response.setQuantity(qty);
		   response.setToken(token);
		   responseListener.processResponse(response);
		} catch (IOException e) {
	       e.printStackTrace();
		}
	}
    
    /**
     * Same framing as handleOrderReject, but with the two-leg reply's field positions. No token is
     * set on these responses.
     */
    private void handle2LOrderResponse(InputStream in,
            ByteBuffer byteBuffer,
            OrderStatus orderStatus) throws IOException {
		try {
			byte[] remainingHeaderBytes;
			remainingHeaderBytes = new byte[38];
			in.read(remainingHeaderBytes);
			
			ByteBuffer remainingHeaderBuf = ByteBuffer.wrap(remainingHeaderBytes).order(ByteOrder.BIG_ENDIAN);
			
			int MESSAGE_LENGTH_POSITION = 38;
			if(isDcEnabled()) {
			    MESSAGE_LENGTH_POSITION = 38;
			} 
			short messageLength = remainingHeaderBuf.getShort(MESSAGE_LENGTH_POSITION - 2);
			byte[] byteResponse = readMessageBody(in, messageLength);
			
		   ByteBuffer responseBuffer = ByteBuffer.wrap(byteResponse).order(ByteOrder.BIG_ENDIAN);
		   
		   int price = responseBuffer.getInt(getHeaderAdjustedIndex(140));
		   int qty = responseBuffer.getInt(getHeaderAdjustedIndex(132));
		   int lastModified = responseBuffer.getInt(getHeaderAdjustedIndex(160));
		   
		   // Message offset 41, body index 1, is the same offset at which sendMLOrder and
		   // sendML3Order write orderId in their requests.
		   long orderRemark = ( (long) responseBuffer.getInt(getHeaderAdjustedIndex(41))) &
		                         0xffffffffL;
		   long responseOrderNo = (long)responseBuffer.getDouble(getHeaderAdjustedIndex(98));
		   
		   int errorCodePosition = 12;
           if(isDcEnabled()) {
               errorCodePosition = 12;
           } 
		   // 12 minus 2 gives offset 10 of the header remainder, the same error-code position
		   // handleOrderReject uses.
		   int errorCode = (int)remainingHeaderBuf.getShort(errorCodePosition - 2);
		   log.info("OS=" + orderStatus.name() + ",EC=" + errorCode + ",RONo="+responseOrderNo+",price=" + price + ",qty="  +qty);
		   
		   NSEOrderResponse response = new NSEOrderResponse();
		   response.setOrderId(orderRemark + "");
		   response.setErrorCode(errorCode);
		   response.setStatus(orderStatus);
		   response.setResponseOrderNumber(responseOrderNo + "");
		   response.setLastModified(lastModified);
		   response.setPrice(price / 100.0);
		   response.setQuantity(qty);
		   responseListener.processResponse(response);
		} catch (IOException e) {
	       e.printStackTrace();
		}
	}
    
	/**
	 * Converts an offset counted from the start of the 40-byte message header into an index in the
	 * body array. 98 becomes 58; any offset below 40 goes negative, and ByteBuffer then throws
	 * IndexOutOfBoundsException.
	 */
	private int getHeaderAdjustedIndex(int originalIndex) {
		return originalIndex - 40;
	}

	/**
	 * Reads exactly messageLength minus 40 bytes, blocking until they arrive. A length of exactly
	 * 40 gives an empty array.
	 */
	private byte[] readMessageBody(InputStream in, short messageLength) throws IOException {
		// The length is a signed short, so a raw length of 0x8000 reads as -32768 and is rejected
		// here along with anything under 40.
		if (messageLength < HEADER_LENGTH) {
			throw new IOException("Invalid message length: " + messageLength);
		}
		byte[] body = new byte[messageLength - HEADER_LENGTH];
		new DataInputStream(in).readFully(body);
		return body;
	}

    /**
     * 
     * @param bb
     * @param index
     * @return value in the range 0 to 4,294,967,295
     */
    private long getUnsignedLong(ByteBuffer bb, int index) {
        // Widening to long before masking drops the sign extension: bytes FF FF FF FF give int -1,
        // which becomes 4294967295.
        return ((long) bb.getInt(index)) & 0xffffffffL;
    }

    private short getUnsignedShort(ByteBuffer bb, int index) {
        return (short) ( bb.getShort(index) & 0xffff);
    }

    /**
     * Any side that is not a buy maps to 'S'.
     */
    private char getBuySellFromOrder(ChildOrder order) {
        char buySell = 'S';
        if(order.getSide().isBuy()) {
            buySell = 'B';
        }
        return buySell;
    }


    /**
     * Only notifies the listener; it opens no socket and changes no flag. The response carries
     * nothing but the status.
     */
    private void ensureBlackBoxIsConnected() {
        
        if(!isConnected.get()) {
            NSEOrderResponse response = new NSEOrderResponse();
            response.setStatus(OrderStatus.CONNECTION_RESET);            
            responseListener.processResponse(response);
        }
    }
    
    /**
     * Sends a new order to NSE. Multi leg orders are sent as 2 leg or 3 leg orders.
     * @param order
     * @param orderId
     */
    public void sendNewOrder(ChildOrder order, int orderId)  {
        int qty = (int)order.getQuantity();
        double price = order.getPrice();
        // The leg count picks the code passed on to the multi-leg builders. The single-leg builder
        // writes its own fixed code at offset 0, so NEW_ORDER does not reach the buffer.
        short code = NEW_ORDER;
        if(order instanceof MLChildOrder) {
            code = NEW_2L_ORDER;
            @SuppressWarnings("unchecked")
			MLChildOrder<ChildOrder> mLChildOrder = (MLChildOrder<ChildOrder>)order;
            int noOfLegs = mLChildOrder.getMultiLegChildOrders().size();
            // Any other leg count keeps NEW_2L_ORDER; sendOrder then logs the unsupported count
            // and sends nothing.
            if(noOfLegs == 2) {
                code = NEW_2L_ORDER;
            }else if(noOfLegs == 3) {
                code = NEW_3L_ORDER;
            }
        }
        // An exchange order id of 0 makes the multi-leg builders blank their exchange-order-id
        // field instead of writing a number.
        sendOrder(order, code, orderId, qty, price, 0);
    }
    
    /**
     * Sends a modification using the new qty and price. Integer.valueOf and Long.valueOf throw
     * NumberFormatException if the stored client or exchange ids are not numeric, and nothing here
     * catches it.
     */
    public void amendOrder(ChildOrder order, int qty, double price)  {
        int orderId = Integer.valueOf(order.getClOrderId());
        short code = ORDER_MODIFICATION;
        long exchangeOrderId = Long.valueOf(order.getExchangeId());
        // The entry and last-modified stamps are read from fields stored on the order and echoed
        // back into the request at offsets 88 and 92.
        int entryDateTime = (int)order.get(int.class, "Entry Date Time");
        int lastModifed = (int)order.get(int.class, "Last Modified");
        
        log.info("lastModifed:"+lastModifed);
        // Passes "T" as modifiedBy. On the single-leg path the builder writes a literal "T"
        // anyway; only the multi-leg builders use the argument.
        cancelAmedOrder(order, code, orderId, qty, price, exchangeOrderId, "T", entryDateTime, lastModifed);
    }
    
    public void cancelOrder(ChildOrder order)  {
        // A cancel echoes the order's current quantity and price, as held on the order object.
        int qty = (int)order.getQuantity();
        double price = order.getPrice();
        int orderId = Integer.valueOf(order.getClOrderId());
        long exchangeOrderId = Long.valueOf(order.getExchangeId());
        short code = ORDER_CANCELLATION;
        int entryDateTime = (int)order.get(int.class, "Entry Date Time");
        int lastModifed = (int)order.get(int.class, "Last Modified");
        
        log.info("entryDateTime:"+entryDateTime);
        log.info("lastModifed:"+lastModifed);
        
        log.info("orderId:"+orderId);
        log.info("exchangeOrderId:"+exchangeOrderId);
        cancelAmedOrder(order, code, orderId, qty, price, exchangeOrderId, "T", entryDateTime, lastModifed);
    }


    /**
     * Fills the two extra arguments with a one-space modifiedBy and a lastModified of 0.
     */
    protected void sendOrder(ChildOrder order,
                             short code,
                             int orderId,
                             int qty,
                             double price, long exchangeOrderId)  {
        sendOrder(order, code, orderId, qty, price, exchangeOrderId, " ", 0);
    }
    
    /**
     * Builds the 186-byte single-leg modify/cancel body. Unlike the new-order builder it has no
     * try/catch, so failures such as a null token or an unparsable strike reach the caller.
     */
    protected void cancelAmedOrder(ChildOrder order,
                             short code,
                             int orderId,
                             int qty,
                             double price, 
                             long exchangeOrderId,
                             String modifiedBy,
                             int entryDateTime,
                             int lastModified)  {
    	
        // Multi-leg orders are handed to the leg builders. entryDateTime is not passed on, and the
        // leg builders do not write lastModified.
        if(order instanceof MLChildOrder) {
            @SuppressWarnings("unchecked")
			MLChildOrder<ChildOrder> mLChildOrder = (MLChildOrder<ChildOrder>)order;
            int noOfLegs = mLChildOrder.getMultiLegChildOrders().size();
            if(noOfLegs == 2) {
                sendMLOrder(mLChildOrder, code, orderId, qty, price, exchangeOrderId, modifiedBy, lastModified);
            }else if(noOfLegs == 3) {
                sendML3Order(mLChildOrder, code, orderId, qty, price, exchangeOrderId, modifiedBy, lastModified);
            } else {
                log.error("Unsupported number of legs in Multi Leg Order. No of legs:" +  noOfLegs);
            }
            return;
        }
    	
        RefData refData = refDataManager.getRefData(order.getSymbol());
        // With no reference data, nothing is sent and the listener gets no response, so the caller
        // sees only the log entry.
        if (refData == null) {
            log.error("Could not find refData for symbol:" + order.getSymbol() + ", order will not be placed");
            return;
        }
        // token is unboxed by putInt below, so a missing token throws NullPointerException there.
        Integer token = refData.get(Integer.class, RefDataField.TOKEN.value());
        String orderSymbol = (String)refData.get(String.class, RefDataField.ORDER_SYMBOL.value());        
        String optionType = (String)refData.get(String.class, RefDataField.OPTION_TYPE.value());        
        String instrumentName = (String)refData.get(String.class, RefDataField.INSTRUMENT_NAME.value());        
        
        // Layout up to offset 46: code at 0, userId at 2, "T" at 6, token at 8, six-byte
        // instrument name at 12, symbol padded to ten bytes at 18 through 27, expiry at 28, strike
        // at 32, two-byte option type at 36, exchange order id double at 38.
        ByteBuffer byteBuffer = ByteBuffer.allocate(186).order(ByteOrder.BIG_ENDIAN);
        byteBuffer.putShort(0, code);
        byteBuffer.putInt(2, (int)userId);
        byteBuffer.position(6);
        byteBuffer.put("T".getBytes());
        byteBuffer.putInt(8, (int)token);
        byteBuffer.position(12);
        byteBuffer.put(instrumentName.getBytes());
        byteBuffer.position(18);
        
        byteBuffer.put(orderSymbol.getBytes());
        
        addEmptySpaces(orderSymbol, byteBuffer, 18);
        
        int expiry = refData.get(0, Integer.class, RefDataField.EXPIRY.value());
        byteBuffer.putInt(28, expiry);
        
        // Only the two option instruments carry a strike, which Integer.parseInt takes from a
        // string, and an option type. Every other instrument gets -1 and "XX".
        if("OPTIDX".equals(instrumentName) ||
           "OPTSTK".equals(instrumentName)) {
            String strike = refData.get(String.class, RefDataField.STRIKE_PRICE.value());
            byteBuffer.putInt(32, Integer.parseInt(strike));
            byteBuffer.position(36);
            byteBuffer.put(optionType.getBytes());
        }else {
            byteBuffer.putInt(32, (int)-1);
            byteBuffer.position(36);
            byteBuffer.put("XX".getBytes());
        }
        
        
        // Stored as a double, so exchange order ids above 2^53 cannot all be represented exactly.
        byteBuffer.putDouble(38, (double)exchangeOrderId);
        
        // The client code is padded to ten bytes at 46 through 55; with no client code the same
        // ten bytes are spaces.
        if(clientCode != null) {
            byteBuffer.position(46);
            byteBuffer.put(clientCode.getBytes());
            addEmptySpaces(clientCode, byteBuffer, 46);
        }else {
            byteBuffer.position(46);
            byteBuffer.put("          ".getBytes());
        }
        byteBuffer.putShort(56, (short)1);
        if(order.getSide().isBuy()) {
            // Side encoding: 1 for buy, 2 for anything else.
            byteBuffer.putShort(58, (short)1);
        } else {
            byteBuffer.putShort(58, (short)2);
        }
        
        
        
        byteBuffer.putInt(72, (int)qty);
        // price times 10000 over 100 is price in hundredths: 101.25 becomes 10125. The int cast
        // truncates, so a product just under a whole number loses one unit.
        byteBuffer.putInt(80, (int)(price * 10000 / 100));
        
        byteBuffer.putInt(88, entryDateTime);
        byteBuffer.putInt(92, lastModified);
        
        
        byteBuffer.position(96);
        byte orderType = 8;
        // Order types are compared by enum name. Market gets flag 64 and IOC gets flag 2, and both
        // zero the ints at 60 and 84; every other type keeps flag 8 and copies qty into offset 60.
        if(ExchangeOrderType.MARKET.name().equals(order.getType().name())) {
            orderType = 64; // market === 40
            byteBuffer.putInt(60, 0);
            byteBuffer.putInt(84, 0);
        } else if(ExchangeOrderType.IOC.name().equals(order.getType().name())) {
            orderType = 2;
            byteBuffer.putInt(60, 0);
            byteBuffer.putInt(84, 0);
        }else {
            byteBuffer.putInt(60, (int) qty); // limit
        }
        byteBuffer.put(orderType);
        // The second flag byte, at 97, is 16 only for ORDER_MODIFICATION; cancels send 0.
        if(ORDER_MODIFICATION == code) {
            byte orderType2 = 16;
            byteBuffer.put(orderType2);
        } else {
            byte orderType2 = 0;
            byteBuffer.put(orderType2);
        }
        
        
        byteBuffer.putShort(98, (short)branchId);
        byteBuffer.putInt(100, (int)userId);
        byteBuffer.position(104);
        // The single byte written at 109 right afterwards confines the broker id to offsets 104
        // through 108.
        byteBuffer.put(brokerId.getBytes());
        
        byteBuffer.put(109, (byte)79);
        if(clientCode != null) {
            byteBuffer.position(110);
            byte[] brokerBytes = brokerId.getBytes();
            byteBuffer.put(brokerBytes);
            
            // The broker id is padded to twelve bytes at 110 through 121. With no client code
            // those twelve bytes are all spaces.
            addEmptySpaces2(brokerId, byteBuffer, 110, 12);
        }else {
            byteBuffer.position(110);
            byteBuffer.put("            ".getBytes());
        }
        

        byteBuffer.position(124);
        byte addOrderFields = 2;
        byteBuffer.put(addOrderFields);

        // Masking a widened int and casting back keeps the same 32 bits; the mask matters only in
        // how replies read the value back, as an unsigned number.
        byteBuffer.putInt(126, (int) ((long) orderId &
        		              0xffffffffL));
        if(clientCode != null) {
            byteBuffer.position(122);
            // Written at absolute offset 122, right after the twelve-byte broker field: 1 when a
            // client code is configured, 2 otherwise. The PAN goes at 138 only in the client-code
            // case.
            byteBuffer.putShort(122, (short)1);
            byteBuffer.position(138);
            byteBuffer.put(pan.getBytes());
            
        }else {
            byteBuffer.putShort(122, (short)2);
            byteBuffer.position(138);
            byteBuffer.put("          ".getBytes());
        }
        
        // The double fills offsets 130 through 137, which ends exactly where the PAN field at 138
        // begins.
        byteBuffer.putDouble(130, (double)nnfId);
    	
    	//algo details
    	algoId = (int) order.get( int.class, OrderField.ALGO_ID.value());
    	algoCategory = (short) order.get( short.class, OrderField.ALGO_CATEGORY.value());
    	
    	byteBuffer.putInt(148, algoId);
        byteBuffer.putShort(152, algoCategory);

    	
    	log.info("algoId:"+algoId);
    	log.info("algoCategory:"+algoCategory);
        
        // Direct connections get the 22-byte sequenced and hashed prefix. Otherwise only a 2-byte
        // length prefix is added, and the two are parsed differently on the far end.
        if(connectDirectly) {
            byteBuffer = preAppendTAPHeader(byteBuffer);
        } else {
            byteBuffer = preAppendOMSHeader(byteBuffer);
        }
        sendMessageToNSE(byteBuffer);
    }

    
    /**
     * Builds the 158-byte single-leg new-order body, or dispatches multi-leg orders. Every
     * exception is caught and logged, so a failed send is invisible to the caller.
     */
    protected void sendOrder(ChildOrder order,
                             short code,
                             int orderId,
                             int qty,
                             double price, 
                             long exchangeOrderId,
                             String modifiedBy,
                             int lastModified)  {
    	
    	try {
            if(order instanceof MLChildOrder) {
                @SuppressWarnings("unchecked")
    			MLChildOrder<ChildOrder> mLChildOrder = (MLChildOrder<ChildOrder>)order;
                int noOfLegs = mLChildOrder.getMultiLegChildOrders().size();
                if(noOfLegs == 2) {
                    // Multi-leg messages carry the code passed in, while the single-leg layout
                    // below ignores it except for the modification check.
                    sendMLOrder(mLChildOrder, code, orderId, qty, price, exchangeOrderId, modifiedBy, lastModified);
                }else if(noOfLegs == 3) {
                    sendML3Order(mLChildOrder, code, orderId, qty, price, exchangeOrderId, modifiedBy, lastModified);
                } else {
                    log.error("Unsupported number of legs in Multi Leg Order. No of legs:" +  noOfLegs);
                }
                return;
            }
    	
    	
        RefData refData = refDataManager.getRefData(order.getSymbol());
        if (refData == null) {
            log.error("Could not find refData for symbol:" + order.getSymbol() + ", order will not be placed");
            return;
        }
        Integer token = refData.get(Integer.class, RefDataField.TOKEN.value());
        String orderSymbol = (String)refData.get(String.class, RefDataField.ORDER_SYMBOL.value());        
        String optionType = (String)refData.get(String.class, RefDataField.OPTION_TYPE.value());        
        String instrumentName = (String)refData.get(String.class, RefDataField.INSTRUMENT_NAME.value());        
        String series = (String)refData.get(String.class, RefDataField.SERIES.value());        
        // The returned char is discarded; the side is encoded below as 1 or 2.
        getBuySellFromOrder(order);
        
        ByteBuffer byteBuffer = ByteBuffer.allocate(158).order(ByteOrder.BIG_ENDIAN);
        // The single-leg new-order layout writes its own fixed code here, whatever code was passed
        // in.
        byteBuffer.putShort(0, (short)20000);
        byteBuffer.putInt(2, (int)userId);
        byteBuffer.putShort(6, (short)0);
        byteBuffer.putInt(8, (int)token);
        byteBuffer.position(12);
        byteBuffer.put(instrumentName.getBytes());
        byteBuffer.position(18);
        
        byteBuffer.put(orderSymbol.getBytes());
        
        addEmptySpaces(orderSymbol, byteBuffer, 18);
        
        int expiry = refData.get(0, Integer.class, RefDataField.EXPIRY.value());
        byteBuffer.putInt(28, expiry);
        
        if("OPTIDX".equals(instrumentName) ||
           "OPTSTK".equals(instrumentName)) {
            String strike = refData.get(String.class, RefDataField.STRIKE_PRICE.value());
            byteBuffer.putInt(32, Integer.parseInt(strike));
            byteBuffer.position(36);
            byteBuffer.put(optionType.getBytes());
        }else {
            byteBuffer.putInt(32, (int)-1);
            byteBuffer.position(36);
            byteBuffer.put("XX".getBytes());
        }
        // With no exchange order id field, the client code moves up to offsets 38 through 47,
        // eight bytes earlier than in the modify/cancel layout.
        if(clientCode != null) {
            byteBuffer.position(38);
            byteBuffer.put(clientCode.getBytes());
            addEmptySpaces(clientCode, byteBuffer, 38);
        }else {
            byteBuffer.position(38);
            byteBuffer.put("          ".getBytes());
        }
        byteBuffer.putShort(48, (short)1);
        if(order.getSide().isBuy()) {
            byteBuffer.putShort(50, (short)1);
        } else {
            byteBuffer.putShort(50, (short)2);
        }
        
        
        
        byteBuffer.putInt(56, (int)qty);
        // Rounds to the nearest hundredth, whereas the other builders truncate with a cast: a
        // product of 1014.9999 gives 1015 here but 1014 there.
        byteBuffer.putInt(60, (int)Math.round(price * 10000 / 100));
        
        
        
        byteBuffer.position(68);
        byte orderType = 8;
        // Same order-type flags as in cancelAmedOrder, shifted to offset 68, with the zeroed or
        // copied quantities at 52 and 64.
        if(ExchangeOrderType.MARKET.name().equals(order.getType().name())) {
            orderType = 64; // market === 40
            byteBuffer.putInt(52, 0);
            byteBuffer.putInt(64, 0);
        } else if(ExchangeOrderType.IOC.name().equals(order.getType().name())) {
            orderType = 2;
            byteBuffer.putInt(52, 0);
            byteBuffer.putInt(64, 0);
        }else {
            byteBuffer.putInt(52, (int) qty); // limit
        }
        byteBuffer.put(orderType);
        // Only MODIFY_ORDER_non_DC sets the second flag byte to 16; new orders get 0.
        if(MODIFY_ORDER_non_DC == code) {
            byte orderType2 = 16;
            byteBuffer.put(orderType2);
        } else {
            byte orderType2 = 0;
            byteBuffer.put(orderType2);
        }
        
        byteBuffer.putShort(70, (short)branchId);
        byteBuffer.putInt(72, (int)userId);
        byteBuffer.position(76);
        byteBuffer.put(brokerId.getBytes());
        
        // Byte 81 is written after the broker id, so the id's room is offsets 76 through 80. The
        // padded twelve-byte copy follows at 82 through 93.
        byteBuffer.put(81, (byte)79);
        if(clientCode != null) {
            byteBuffer.position(82);
            byte[] brokerBytes = brokerId.getBytes();
            byteBuffer.put(brokerBytes);
            
            addEmptySpaces2(brokerId, byteBuffer, 82, 12);
        }else {
            byteBuffer.position(82);
            byteBuffer.put("            ".getBytes());
        }
        

        byteBuffer.position(96);
        byte addOrderFields = 2;
        byteBuffer.put(addOrderFields);

        // The client order id at 98 through 101 is the value later read back, unsigned, as the
        // response's order id.
        byteBuffer.putInt(98, (int) ((long) orderId &
        		              0xffffffffL));
        if(clientCode != null) {
            byteBuffer.position(94);
            // Offset 94 holds 1 with a client code and 2 without, just ahead of the flag byte at
            // 96.
            byteBuffer.putShort(94, (short)1);
            byteBuffer.position(110);
        
            byteBuffer.put(pan.getBytes());
            
        }else {
            byteBuffer.putShort(94, (short)2);
            byteBuffer.position(110);
            byteBuffer.put("          ".getBytes());
        }
        
        // Fills offsets 102 through 109, ending where the PAN at 110 begins.
        byteBuffer.putDouble(102, (double)nnfId);
        
      //algo details
    	algoId = (int) order.get( int.class, OrderField.ALGO_ID.value());
    	algoCategory = (short) order.get( short.class, OrderField.ALGO_CATEGORY.value());
    	
    	// Algo id and category go at 120 and 124 in this layout.
    	byteBuffer.putInt(120, algoId);
        byteBuffer.putShort(124, algoCategory);

    	
    	log.info("algoId:"+algoId);
    	log.info("algoCategory:"+algoCategory);
    	
        if(connectDirectly) {
            byteBuffer = preAppendTAPHeader(byteBuffer);
        } else {
            byteBuffer = preAppendOMSHeader(byteBuffer);
        }
        sendMessageToNSE(byteBuffer);
    	}catch(Exception e) {
    		log.error("Error while sending new order,",e);
    	}
    }
    
    /**
     * Prints each byte as a signed decimal with no separator, to standard out and to the log, so
     * bytes 1,23 and 12,3 both appear as "123". It reads a duplicate, leaving the caller's
     * position alone.
     */
    protected static void logBuffer(ByteBuffer byteBuffer) {
        ByteBuffer newBuffer = byteBuffer.duplicate();
        newBuffer.position(0);
        StringBuilder builder = new StringBuilder();
        // The loop runs to capacity, but hasRemaining stops output at the duplicate's limit.
        for (int i=0; i< newBuffer.capacity(); i++) {
            if (newBuffer.hasRemaining()) {
                byte value = newBuffer.get();
                builder.append(value);
                System.out.print(value);
            }
        }
        log.info(builder.toString());
    }
    /**
     * Reads through a duplicate so the caller's buffer position stays where it was.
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
    protected void logDoubleInBuffer(ByteBuffer byteBuffer, int position) {
        ByteBuffer newBuffer = byteBuffer.duplicate();
        newBuffer.position(position);
        // Truncates the double to a long, matching how exchange order numbers are sent and
        // received as doubles.
        long value = (long)newBuffer.getDouble();
        log.info("Position:" + position + ", Long Value:" + value);
    }
   
    /**
     * Builds a 480-byte two-leg message: the 40-byte header from populateHeader, shared fields and
     * leg 1 at fixed offsets, leg 2 at the MS_SPD_LEG_INFO_2 offsets. The qty, price and
     * lastModified arguments are not written; each leg uses its own quantity and price.
     */
    protected void sendMLOrder(MLChildOrder<ChildOrder> mLChildOrder,
            short code,
            int orderId,
            int qty,
            double price,
            long exchangeOrderId,
            String modifiedBy,
            int lastModified) {
	    	try {
		    	// A list shorter than two throws IndexOutOfBoundsException, which the catch below
		    	// logs; both callers pass only two-leg orders.
		    	ChildOrder order1 = mLChildOrder.getMultiLegChildOrders().get(0);
		    	ChildOrder order2 = mLChildOrder.getMultiLegChildOrders().get(1);
		    	
		    	RefData refData1 = refDataManager.getRefData(order1.getSymbol());
			    // Reference data for both legs must exist. A missing one stops the build before
			    // anything is sent, with no response to the listener.
			    if (refData1 == null) {
			        log.error("Could not find refData for symbol:" + order1.getSymbol() + ", order will not be placed");
			        return;
			    }
			    Integer token1 = refData1.get(Integer.class, RefDataField.TOKEN.value());
			    String orderSymbol1 = (String)refData1.get(String.class, RefDataField.ORDER_SYMBOL.value());        
		        String optionType1 = (String)refData1.get(String.class, RefDataField.OPTION_TYPE.value());        
		        String instrumentName1 = (String)refData1.get(String.class, RefDataField.INSTRUMENT_NAME.value());        
		    	
		        
		        RefData refData2 = refDataManager.getRefData(order2.getSymbol());
			    if (refData2 == null) {
			        log.error("Could not find refData for symbol:" + order2.getSymbol() + ", order will not be placed");
			        return;
			    }
			    Integer token2 = refData2.get(Integer.class, RefDataField.TOKEN.value());
			    String orderSymbol2 = (String)refData2.get(String.class, RefDataField.ORDER_SYMBOL.value());        
		        String optionType2 = (String)refData2.get(String.class, RefDataField.OPTION_TYPE.value());        
		        String instrumentName2 = (String)refData2.get(String.class, RefDataField.INSTRUMENT_NAME.value());        
		    
		        ByteBuffer byteBuffer = ByteBuffer.allocate(480).order(ByteOrder.BIG_ENDIAN);
		        populateHeader(byteBuffer, code, 480);
		        
		        byteBuffer.put(40, (byte)'C');
		        byteBuffer.putShort(42, (short)0);
		        byteBuffer.putShort(44, (short)0);
		        byteBuffer.position(46);
		        // The modifiedBy bytes are written relative to offset 46; the short at 48 written
		        // next leaves room for two bytes.
		        byteBuffer.put(modifiedBy.getBytes());
		        byteBuffer.putShort(48, (short)0);
		        
		        // leg 1 details
		        byteBuffer.putInt(54, (int)token1);
		        byteBuffer.position(58);
		        byteBuffer.put(instrumentName1.getBytes());
		        byteBuffer.position(64);
		        byteBuffer.put(orderSymbol1.getBytes());
		        addEmptySpaces(orderSymbol1, byteBuffer, 64);
		        
		        int expiry = refData1.get(0, Integer.class, RefDataField.EXPIRY.value());
		        byteBuffer.putInt(74, expiry);
		        
		        if("OPTIDX".equals(instrumentName1) ||
		           "OPTSTK".equals(instrumentName1)) {
		            String strike = refData1.get(String.class, RefDataField.STRIKE_PRICE.value());
		            byteBuffer.putInt(78, Integer.parseInt(strike));
		            byteBuffer.position(82);
		            byteBuffer.put(optionType1.getBytes());
		        }else {
		            byteBuffer.putInt(78, (int)-1);
		            byteBuffer.position(82);
		            byteBuffer.put("XX".getBytes());
		        }
		        byteBuffer.putShort(84, (short)0);
		        byteBuffer.position(86);
		        byteBuffer.put("     ".getBytes());
		        byteBuffer.position(96);
		        byteBuffer.put("  ".getBytes());
		        
		        // A zero exchange order id, as on new orders, blanks offsets 98 onward with the
		        // four-argument addEmptySpaces instead of writing a double.
		        if (exchangeOrderId != 0) {
		        	log.info("setting exchangeOrderId"+exchangeOrderId);
		        	byteBuffer.putDouble(98, (double) exchangeOrderId);
		        }else {
		        	addEmptySpaces("", byteBuffer, 98, 8);
		        }
		        
		        if(clientCode != null) {
		            byteBuffer.position(106);
		            byteBuffer.put(clientCode.getBytes());
		            addEmptySpaces(clientCode, byteBuffer, 106);
		        }else {
		            byteBuffer.position(106);
		            byteBuffer.put("          ".getBytes());
		        }
		        byteBuffer.putShort(116, (short)1);
		        if(order1.getSide().isBuy()) {
		            byteBuffer.putShort(118, (short)1);
		        } else {
		            byteBuffer.putShort(118, (short)2);
		        }
		        byteBuffer.putInt(120, 0);
		        byteBuffer.putInt(124, 0);
		        // Leg 1's own quantity goes into both quantity fields, 128 and 132. Its price in
		        // hundredths goes to 140 with a truncating cast.
		        byteBuffer.putInt(128, (int)order1.getQuantity());
		        byteBuffer.putInt(132, (int)order1.getQuantity());
		        byteBuffer.putInt(136, (int)0);
		        byteBuffer.putInt(140, (int)(order1.getPrice() * 10000 / 100));
		        byteBuffer.putInt(144, 0);
		        byteBuffer.putInt(148, 0);
		        byteBuffer.putInt(152, 0);
		        byteBuffer.putInt(156, 0);
		        byteBuffer.putInt(160, 0);
		        
		        
		        byteBuffer.position(164);
		        // Multi-leg legs use flag 10 whatever the order type, so market and IOC are not
		        // distinguished here.
		        byte orderType1 = 10;
		        byteBuffer.put(orderType1);
		        // A second flag byte of 16 only when the code equals MODIFY_ORDER_non_DC; every
		        // other code, including ORDER_MODIFICATION, gives 0.
		        if(MODIFY_ORDER_non_DC == code) {
		            byte orderType2 = 16;
		            byteBuffer.put(orderType2);
		        } else {
		            byte orderType2 = 0;
		            byteBuffer.put(orderType2);
		        }
		        byteBuffer.putShort(166, (short)branchId);
		        byteBuffer.putInt(168, (int)userId);
		        byteBuffer.position(172);
		        byteBuffer.put(brokerId.getBytes());
		        byteBuffer.put(201, (byte)79);
		        // With a client code, the broker id is padded to twelve bytes at 202 through 213
		        // and the PAN is written at 240; otherwise both fields are spaces.
		        if(clientCode != null) {
		            byteBuffer.position(202);
		            byte[] brokerBytes = brokerId.getBytes();
		            byteBuffer.put(brokerBytes);
		            
		            addEmptySpaces2(brokerId, byteBuffer, 202, 12);
		            byteBuffer.position(240);
		            byteBuffer.put(pan.getBytes());
		            
		            
		        }else {
		            byteBuffer.position(202);
		            byteBuffer.put("            ".getBytes());
		            
		            byteBuffer.position(240);
		            byteBuffer.put("          ".getBytes());
		        }
		        // Fixed values for this layout: short 10 at 216, byte 2 at 218, 'P' at 219, nnfId
		        // as a double at 224 and a zero double at 232.
		        byteBuffer.putShort(216, (short)10);
		        byteBuffer.position(218);
		        byte addOrderFields = 2;
		        byteBuffer.put(addOrderFields);
		        byteBuffer.put(219, (byte)'P');
		        byteBuffer.position(224);
		        byteBuffer.putDouble(224, (double)nnfId);
		        byteBuffer.putDouble(232, (double)0);
		        
		        //algo details
		    	algoId = (int) mLChildOrder.get( int.class, OrderField.ALGO_ID.value());
		    	algoCategory = (short) mLChildOrder.get( short.class, OrderField.ALGO_CATEGORY.value());
		    	
		    	byteBuffer.putInt(250, algoId);
		        byteBuffer.putShort(254, algoCategory);

		    	
		    	log.info("algoId:"+algoId);
		    	log.info("algoCategory:"+algoCategory);

		        // The client order id goes at offset 41, where handle2LOrderResponse reads the
		        // order remark back.
		        byteBuffer.putInt(41, (int) ((long) orderId &
	                                         0xffffffffL));
	            if(clientCode != null) {
	                byteBuffer.putShort(214, (short)1);
	            }else {
	                byteBuffer.putShort(214, (short)2);
	            }
	            
	            
	            //leg2
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.TOKEN, token2);
		        byteBuffer.position(MS_SPD_LEG_INFO_2.INSTRUMENT_NAME);
		        byteBuffer.put(instrumentName2.getBytes());
		        byteBuffer.position(MS_SPD_LEG_INFO_2.SYMBOL);
		        
		        byteBuffer.put(orderSymbol2.getBytes());
		        
		        addEmptySpaces(orderSymbol2, byteBuffer, MS_SPD_LEG_INFO_2.SYMBOL);
		        
		        int expiry2 = refData2.get(0, Integer.class, RefDataField.EXPIRY.value());
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.EXPIRY_DATE, expiry2);
		        
		        if("OPTIDX".equals(instrumentName2) ||
		           "OPTSTK".equals(instrumentName2)) {
		            String strike = refData2.get(String.class, RefDataField.STRIKE_PRICE.value());
		            byteBuffer.putInt(MS_SPD_LEG_INFO_2.STRIKE_PRICE, Integer.parseInt(strike));
		            byteBuffer.position(MS_SPD_LEG_INFO_2.OPTION_TYPE);
		            byteBuffer.put(optionType2.getBytes());
		        }else {
		            byteBuffer.putInt(MS_SPD_LEG_INFO_2.STRIKE_PRICE, (int)-1);
		            byteBuffer.position(MS_SPD_LEG_INFO_2.OPTION_TYPE);
		            byteBuffer.put("XX".getBytes());
		        }
		        byteBuffer.putShort(MS_SPD_LEG_INFO_2.CA_LEVEL, (short)0);
		        byteBuffer.position(MS_SPD_LEG_INFO_2.OP_BROKERID);
		        byteBuffer.put("     ".getBytes());
		        byteBuffer.position(MS_SPD_LEG_INFO_2.ORDER_TYPE);
		        byteBuffer.put("  ".getBytes());
		        
		        if(order2.getSide().isBuy()) {
		            byteBuffer.putShort(MS_SPD_LEG_INFO_2.BUY_SELL, (short)1);
		        } else {
		            byteBuffer.putShort(MS_SPD_LEG_INFO_2.BUY_SELL, (short)2);
		        }
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.DISCLOSED_VOLUME, 0);
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.DISCLOSED_VOLUME_REMAINING, 0);
		        // Leg 2's own quantity fills both the remaining and total volume fields, and its
		        // price is truncated to hundredths like leg 1's.
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.TOTAL_VOLUME_REMAINING, (int)order2.getQuantity());
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.VOLUME, (int)order2.getQuantity());
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.VOLUME_FILLED_TODAY, (int)0);
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.PRICE, (int)(order2.getPrice() * 10000 / 100));
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.TRIGGER_PRICE, 0);
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.MIN_FILL_AON, 0);
		        byteBuffer.position(MS_SPD_LEG_INFO_2.ST_ORDER_FLAGS);
		        orderType1 = 10;
		        byteBuffer.put(orderType1);
		        if(MODIFY_ORDER_non_DC == code) {
		            byte orderType2 = 16;
		            byteBuffer.put(orderType2);
		        } else {
		            byte orderType2 = 0;
		            byteBuffer.put(orderType2);
		        }
		        byteBuffer.put(MS_SPD_LEG_INFO_2.OPEN_CLOSE, (byte)79);
		        byteBuffer.position(MS_SPD_LEG_INFO_2.ADDITIONAL_ORDER_FLAGS);
		        addOrderFields = 2;
		        byteBuffer.put(addOrderFields);
		        byteBuffer.put(MS_SPD_LEG_INFO_2.GIVE_UP_FLAG, (byte)'P');

		        // The same framing choice as the single-leg builders.
		        if(connectDirectly) {
		            byteBuffer = preAppendTAPHeader(byteBuffer);
		        } else {
		            byteBuffer = preAppendOMSHeader(byteBuffer);
		        }
		        sendMessageToNSE(byteBuffer);
	    	}catch(Exception e) {
	    		log.error("Error while sending new order,",e);
	    	}
    }
    
        
    /**
     * Builds the same 480-byte layout as sendMLOrder, plus a third leg at the
     * MS_SPD_LEG_INFO_LEG3_2 offsets. All three legs need reference data before anything is built.
     */
    protected void sendML3Order(MLChildOrder<ChildOrder> mLChildOrder,
            short code,
            int orderId,
            int qty,
            double price,
            long exchangeOrderId,
            String modifiedBy,
            int lastModified) {
    	try {
	    	ChildOrder order1 = mLChildOrder.getMultiLegChildOrders().get(0);
	    	ChildOrder order2 = mLChildOrder.getMultiLegChildOrders().get(1);
	    	// A list shorter than three throws IndexOutOfBoundsException, which the catch logs.
	    	ChildOrder order3 = mLChildOrder.getMultiLegChildOrders().get(2);
	    	
	    	RefData refData1 = refDataManager.getRefData(order1.getSymbol());
		    if (refData1 == null) {
		        log.error("Could not find refData for symbol:" + order1.getSymbol() + ", order will not be placed");
		        return;
		    }
		    Integer token1 = refData1.get(Integer.class, RefDataField.TOKEN.value());
		    String orderSymbol1 = (String)refData1.get(String.class, RefDataField.ORDER_SYMBOL.value());        
	        String optionType1 = (String)refData1.get(String.class, RefDataField.OPTION_TYPE.value());        
	        String instrumentName1 = (String)refData1.get(String.class, RefDataField.INSTRUMENT_NAME.value());        
	        String series1 = (String)refData1.get(String.class, RefDataField.SERIES.value());        
	        getBuySellFromOrder(order1);
	        
	        RefData refData2 = refDataManager.getRefData(order2.getSymbol());
		    if (refData2 == null) {
		        log.error("Could not find refData for symbol:" + order2.getSymbol() + ", order will not be placed");
		        return;
		    }
		    Integer token2 = refData2.get(Integer.class, RefDataField.TOKEN.value());
		    String orderSymbol2 = (String)refData2.get(String.class, RefDataField.ORDER_SYMBOL.value());        
	        String optionType2 = (String)refData2.get(String.class, RefDataField.OPTION_TYPE.value());        
	        String instrumentName2 = (String)refData2.get(String.class, RefDataField.INSTRUMENT_NAME.value());        
	    
	        
	        // A missing third leg aborts the whole send; no partial two-leg message goes out.
	        RefData refData3 = refDataManager.getRefData(order3.getSymbol());
		    if (refData3 == null) {
		        log.error("Could not find refData for symbol:" + order3.getSymbol() + ", order will not be placed");
		        return;
		    }
		    Integer token3 = refData3.get(Integer.class, RefDataField.TOKEN.value());
		    String orderSymbol3 = (String)refData3.get(String.class, RefDataField.ORDER_SYMBOL.value());        
	        String optionType3 = (String)refData3.get(String.class, RefDataField.OPTION_TYPE.value());        
	        String instrumentName3 = (String)refData3.get(String.class, RefDataField.INSTRUMENT_NAME.value());        
	    
	        
	        ByteBuffer byteBuffer = ByteBuffer.allocate(480).order(ByteOrder.BIG_ENDIAN);
	        populateHeader(byteBuffer, code, 480);
	        
	        byteBuffer.put(40, (byte)'C');
	        byteBuffer.putShort(42, (short)0);
	        byteBuffer.putShort(44, (short)0);
	        byteBuffer.position(46);
	        byteBuffer.put(modifiedBy.getBytes());
	        byteBuffer.putShort(48, (short)0);
	        
	        // leg 1 details
	        byteBuffer.putInt(54, (int)token1);
	        byteBuffer.position(58);
	        byteBuffer.put(instrumentName1.getBytes());
	        byteBuffer.position(64);
	        byteBuffer.put(orderSymbol1.getBytes());
	        addEmptySpaces(orderSymbol1, byteBuffer, 64);
	        
	        int expiry = refData1.get(0, Integer.class, RefDataField.EXPIRY.value());
	        byteBuffer.putInt(74, expiry);
	        
	        if("OPTIDX".equals(instrumentName1) ||
	           "OPTSTK".equals(instrumentName1)) {
	            String strike = refData1.get(String.class, RefDataField.STRIKE_PRICE.value());
	            byteBuffer.putInt(78, Integer.parseInt(strike));
	            byteBuffer.position(82);
	            byteBuffer.put(optionType1.getBytes());
	        }else {
	            byteBuffer.putInt(78, (int)-1);
	            byteBuffer.position(82);
	            byteBuffer.put("XX".getBytes());
	        }
	        byteBuffer.putShort(84, (short)0);
	        byteBuffer.position(86);
	        byteBuffer.put("     ".getBytes());
	        byteBuffer.position(96);
	        byteBuffer.put("  ".getBytes());
	        
	        // Same rule as sendMLOrder: 0 blanks the field, any other value is written as a
	        // double.
	        if (exchangeOrderId != 0) {
	        	log.info("setting exchangeOrderId"+exchangeOrderId);
	        	byteBuffer.putDouble(98, (double) exchangeOrderId);
	        }else {
	        	addEmptySpaces("", byteBuffer, 98, 8);
	        }
	        
	        if(clientCode != null) {
	            byteBuffer.position(106);
	            byteBuffer.put(clientCode.getBytes());
	            addEmptySpaces(clientCode, byteBuffer, 106);
	        }else {
	            byteBuffer.position(106);
	            byteBuffer.put("          ".getBytes());
	        }
	        byteBuffer.putShort(116, (short)1);
	        if(order1.getSide().isBuy()) {
	            byteBuffer.putShort(118, (short)1);
	        } else {
	            byteBuffer.putShort(118, (short)2);
	        }
	        byteBuffer.putInt(120, 0);
	        byteBuffer.putInt(124, 0);
	        byteBuffer.putInt(128, (int)order1.getQuantity());
	        byteBuffer.putInt(132, (int)order1.getQuantity());
	        byteBuffer.putInt(136, (int)0);
	        byteBuffer.putInt(140, (int)(order1.getPrice() * 10000 / 100));
	        byteBuffer.putInt(144, 0);
	        byteBuffer.putInt(148, 0);
	        byteBuffer.putInt(152, 0);
	        byteBuffer.putInt(156, 0);
	        byteBuffer.putInt(160, 0);
	        
	        
	        byteBuffer.position(164);
	        byte orderType1 = 10;
	        byteBuffer.put(orderType1);
	        if(MODIFY_ORDER_non_DC == code) {
	            byte orderType2 = 16;
	            byteBuffer.put(orderType2);
	        } else {
	            byte orderType2 = 0;
	            byteBuffer.put(orderType2);
	        }
	        byteBuffer.putShort(166, (short)branchId);
	        byteBuffer.putInt(168, (int)userId);
	        byteBuffer.position(172);
	        byteBuffer.put(brokerId.getBytes());
	        byteBuffer.put(201, (byte)79);
	        if(clientCode != null) {
	            byteBuffer.position(202);
	            byte[] brokerBytes = brokerId.getBytes();
	            byteBuffer.put(brokerBytes);
	            
	            addEmptySpaces2(brokerId, byteBuffer, 202, 12);
	            byteBuffer.position(240);
	            byteBuffer.put(pan.getBytes());
	            
	            
	        }else {
	            byteBuffer.position(202);
	            byteBuffer.put("            ".getBytes());
	            
	            byteBuffer.position(240);
	            byteBuffer.put("          ".getBytes());
	        }
	        byteBuffer.putShort(216, (short)10);
	        byteBuffer.position(218);
	        byte addOrderFields = 2;
	        byteBuffer.put(addOrderFields);
	        byteBuffer.put(219, (byte)'P');
	        byteBuffer.position(224);
	        byteBuffer.putDouble(224, (double)nnfId);
	        byteBuffer.putDouble(232, (double)0);
	        
	        //algo details
	    	algoId = (int) mLChildOrder.get( int.class, OrderField.ALGO_ID.value());
	    	algoCategory = (short) mLChildOrder.get( short.class, OrderField.ALGO_CATEGORY.value());
	    	
	    	byteBuffer.putInt(250, algoId);
	        byteBuffer.putShort(254, algoCategory);

	    	
	    	log.info("algoId:"+algoId);
	    	log.info("algoCategory:"+algoCategory);

	        // The order id sits at offset 41 here too, so handle2LOrderResponse's read applies to
	        // three-leg replies as well.
	        byteBuffer.putInt(41, (int) ((long) orderId &
	                                         0xffffffffL));
	            if(clientCode != null) {
	                byteBuffer.putShort(214, (short)1);
	            }else {
	                byteBuffer.putShort(214, (short)2);
	            }
	            
	            
	            //leg2
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.TOKEN, token2);
		        byteBuffer.position(MS_SPD_LEG_INFO_2.INSTRUMENT_NAME);
		        byteBuffer.put(instrumentName2.getBytes());
		        byteBuffer.position(MS_SPD_LEG_INFO_2.SYMBOL);
		        
		        byteBuffer.put(orderSymbol2.getBytes());
		        
		        addEmptySpaces(orderSymbol2, byteBuffer, MS_SPD_LEG_INFO_2.SYMBOL);
		        
		        int expiry2 = refData2.get(0, Integer.class, RefDataField.EXPIRY.value());
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.EXPIRY_DATE, expiry2);
		        
		        if("OPTIDX".equals(instrumentName2) ||
		           "OPTSTK".equals(instrumentName2)) {
		            String strike = refData2.get(String.class, RefDataField.STRIKE_PRICE.value());
		            byteBuffer.putInt(MS_SPD_LEG_INFO_2.STRIKE_PRICE, Integer.parseInt(strike));
		            byteBuffer.position(MS_SPD_LEG_INFO_2.OPTION_TYPE);
		            byteBuffer.put(optionType2.getBytes());
		        }else {
		            byteBuffer.putInt(MS_SPD_LEG_INFO_2.STRIKE_PRICE, (int)-1);
		            byteBuffer.position(MS_SPD_LEG_INFO_2.OPTION_TYPE);
		            byteBuffer.put("XX".getBytes());
		        }
		        byteBuffer.putShort(MS_SPD_LEG_INFO_2.CA_LEVEL, (short)0);
		        byteBuffer.position(MS_SPD_LEG_INFO_2.OP_BROKERID);
		        byteBuffer.put("     ".getBytes());
		        byteBuffer.position(MS_SPD_LEG_INFO_2.ORDER_TYPE);
		        byteBuffer.put("  ".getBytes());
		        
		        if(order2.getSide().isBuy()) {
		            byteBuffer.putShort(MS_SPD_LEG_INFO_2.BUY_SELL, (short)1);
		        } else {
		            byteBuffer.putShort(MS_SPD_LEG_INFO_2.BUY_SELL, (short)2);
		        }
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.DISCLOSED_VOLUME, 0);
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.DISCLOSED_VOLUME_REMAINING, 0);
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.TOTAL_VOLUME_REMAINING, (int)order2.getQuantity());
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.VOLUME, (int)order2.getQuantity());
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.VOLUME_FILLED_TODAY, (int)0);
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.PRICE, (int)(order2.getPrice() * 10000 / 100));
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.TRIGGER_PRICE, 0);
		        byteBuffer.putInt(MS_SPD_LEG_INFO_2.MIN_FILL_AON, 0);
		        byteBuffer.position(MS_SPD_LEG_INFO_2.ST_ORDER_FLAGS);
		        orderType1 = 10;
		        byteBuffer.put(orderType1);
		        if(MODIFY_ORDER_non_DC == code) {
		            byte orderType2 = 16;
		            byteBuffer.put(orderType2);
		        } else {
		            byte orderType2 = 0;
		            byteBuffer.put(orderType2);
		        }
		        byteBuffer.put(MS_SPD_LEG_INFO_2.OPEN_CLOSE, (byte)79);
		        byteBuffer.position(MS_SPD_LEG_INFO_2.ADDITIONAL_ORDER_FLAGS);
		        addOrderFields = 2;
		        byteBuffer.put(addOrderFields);
		        byteBuffer.put(MS_SPD_LEG_INFO_2.GIVE_UP_FLAG, (byte)'P');
		        
		        //leg3
		        
		        byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.TOKEN, token3);
			    byteBuffer.position(MS_SPD_LEG_INFO_LEG3_2.INSTRUMENT_NAME);
		        byteBuffer.put(instrumentName3.getBytes());
		        byteBuffer.position(MS_SPD_LEG_INFO_LEG3_2.SYMBOL);
		        
		        byteBuffer.put(orderSymbol3.getBytes());
		        
		        addEmptySpaces(orderSymbol3, byteBuffer, MS_SPD_LEG_INFO_LEG3_2.SYMBOL);
		        
		        int expiry3 = refData3.get(0, Integer.class, RefDataField.EXPIRY.value());
		        byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.EXPIRY_DATE, expiry3);
		        
		        if("OPTIDX".equals(instrumentName3) ||
		           "OPTSTK".equals(instrumentName3)) {
		            String strike = refData3.get(String.class, RefDataField.STRIKE_PRICE.value());
		            byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.STRIKE_PRICE, Integer.parseInt(strike));
		            byteBuffer.position(MS_SPD_LEG_INFO_LEG3_2.OPTION_TYPE);
		            byteBuffer.put(optionType3.getBytes());
		        }else {
		            byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.STRIKE_PRICE, (int)-1);
		            byteBuffer.position(MS_SPD_LEG_INFO_LEG3_2.OPTION_TYPE);
		            byteBuffer.put("XX".getBytes());
		        }
		        byteBuffer.putShort(MS_SPD_LEG_INFO_LEG3_2.CA_LEVEL, (short)0);
		        byteBuffer.position(MS_SPD_LEG_INFO_LEG3_2.OP_BROKERID);
		        byteBuffer.put("     ".getBytes());
		        byteBuffer.position(MS_SPD_LEG_INFO_LEG3_2.ORDER_TYPE);
		        byteBuffer.put("  ".getBytes());
		        
		        
		        
		        if(order3.getSide().isBuy()) {
		            byteBuffer.putShort(MS_SPD_LEG_INFO_LEG3_2.BUY_SELL, (short)1);
		        } else {
		            byteBuffer.putShort(MS_SPD_LEG_INFO_LEG3_2.BUY_SELL, (short)2);
		        }
		        byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.DISCLOSED_VOLUME, 0);
		        byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.DISCLOSED_VOLUME_REMAINING, 0);
		        // Leg 3's quantity fills both volume fields, and its price is truncated to
		        // hundredths.
		        byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.TOTAL_VOLUME_REMAINING, (int)order3.getQuantity());
		        byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.VOLUME, (int)order3.getQuantity());
		        byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.VOLUME_FILLED_TODAY, (int)0);
		        byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.PRICE, (int)(order3.getPrice() * 10000 / 100));
		        byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.TRIGGER_PRICE, 0);
		        byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.MIN_FILL_AON, 0);
		        byteBuffer.position(MS_SPD_LEG_INFO_LEG3_2.ST_ORDER_FLAGS);
		        orderType1 = 10;
		        byteBuffer.put(orderType1);
		        if(MODIFY_ORDER_non_DC == code) {
		            byte orderType2 = 16;
		            byteBuffer.put(orderType2);
		        } else {
		            byte orderType2 = 0;
		            byteBuffer.put(orderType2);
		        }
		        byteBuffer.put(MS_SPD_LEG_INFO_LEG3_2.OPEN_CLOSE, (byte)79);
		        byteBuffer.position(MS_SPD_LEG_INFO_LEG3_2.ADDITIONAL_ORDER_FLAGS);
		        addOrderFields = 2;
		        byteBuffer.put(addOrderFields);
		        byteBuffer.put(MS_SPD_LEG_INFO_LEG3_2.GIVE_UP_FLAG, (byte)'P');
		        
		        
	        // Framed and sent exactly as the two-leg message.
	        if(connectDirectly) {
	            byteBuffer = preAppendTAPHeader(byteBuffer);
	        } else {
	            byteBuffer = preAppendOMSHeader(byteBuffer);
	        }
	        sendMessageToNSE(byteBuffer);
    	}catch(Exception e) {
    		log.error("Error while sending new order,",e);
    	}
    }
    
    /**
     * Pads a ten-byte field with relative puts, moving the buffer position. For "ABCD" (length 4),
     * spaces go at index+4 through index+9. A string of ten or more characters adds nothing, and
     * the count uses characters, not encoded bytes.
     */
    protected void addEmptySpaces(String orderSymbol, ByteBuffer byteBuffer, int index) {
        int length = orderSymbol.length();
        for(int i = length; i < 10; i++) {
            byteBuffer.position(index + i);
            byteBuffer.put(" ".getBytes());
        }
    }
    
    
    /**
     * Uses absolute putChar, so the buffer position stays put. Each putChar stores a two-byte
     * UTF-16 value, covering index+i and index+i+1.
     */
    protected void addEmptySpaces(String orderSymbol, ByteBuffer byteBuffer, int index, int fieldLength) {
        int length = orderSymbol.length();
        for(int i = length; i < fieldLength; i++) {
            byteBuffer.putChar(index + i, ' ');
        }
    }
    
    /**
     * Like addEmptySpaces but with a given width. For a twelve-byte broker field holding "ABCDE",
     * spaces go at index+5 through index+11.
     */
    protected void addEmptySpaces2(String orderSymbol, ByteBuffer byteBuffer, int index, int fieldLength) {
        int length = orderSymbol.length();
        for(int i = length; i < fieldLength; i++) {
            byteBuffer.position(index + i);
            byteBuffer.put(" ".getBytes());
        }
    }
    
    /**
     * Maps the four futures and options instrument names to two-letter series codes, and returns
     * defaultSeries for any other name, including null.
     */
    protected String getSeriesFromInstrumentName(String instrumentName, String defaultSeries) {
        if ("FUTIDX".equals(instrumentName)) {
            return "FI";
        } else if ("FUTSTK".equals(instrumentName)){
            return "FU";
        } else if ("OPTIDX".equals(instrumentName)) {
            return "OI";
        } else if ("OPTSTK".equals(instrumentName)) {
            return "OU";
        }
        return defaultSeries;
    }

    /**
     * @return This method returns the socket descriptor for socket connection created to NSE
     * server.
     */
    public Socket getServer() {
        return server;
    }

    /**
     * Sets the socket connected to NSE; a null socket is ignored.
     * 
     * @param server
     */
    public void setServer(Socket server) {
        if (null != server) {
            this.server = server;          
        }
    }

    /**
     * Returns the live flag, not a copy. Setting it true lets the read loop run; setting it false
     * stops the loop after its current read.
     */
    public AtomicBoolean getIsConnected() {
        return isConnected;
    }

    /**
     * Starts the thread that reads responses from NSE.
     */
    public void startProcessing() {
        // Each call starts another thread running the read loop on the same socket stream, which
        // is written to have a single reader.
        new Thread() {
            public void run() {
                handleResponseFromDataMan();
            }
        }.start();
    }
    
    /**
     * Size of the message header that precedes each body. The reader consumes it as 2 code bytes
     * plus a 38-byte remainder.
     */
    private static final int HEADER_LENGTH = 40;

    /**
     * Used only to decide the second flag byte; ORDER_MODIFICATION is the code the modify request
     * actually carries.
     */
    private static final short MODIFY_ORDER_non_DC = 2040;
    private static final short ORDER_MODIFICATION = 20040;
    
    /**
     * Incoming codes are compared with the short read just after the 22-byte prefix.
     */
    private static final short NEW_ORDER_CONFIRMATION = 20073;
    private static final short ORDER_CANCELLATION_CONFIRMATION = 20075;
    
    private static final short NEW_2L_ORDER_CONFIRMATION = 2125;
    private static final short ORDER_2L_REJECTION = 2155;
    private static final short ORDER_2L_CANCELLATION_CONFIRMATION = 2131;
    
    
    /**
     * Outgoing codes; only the multi-leg builders and cancelAmedOrder put the passed code into the
     * buffer.
     */
    private static final short NEW_ORDER = 2000;
    private static final short NEW_2L_ORDER = 2102;
    private static final short NEW_3L_ORDER = 2104;
    private static final short ORDER_MODIFICATION_CONFIRMATION = 20074;
    private static final short ORDER_MODIFICATION_REJECTION = 2042;
    private static final short ORDER_CANCELLATION = 20070;
    private static final short ORDER_CANCELLATION_REJECTION = 2072;
    private static final short NEW_ORDER_REJECTION_non_DC = 2231;

    private static final short TRADE_CONFIRMATION = 20222;
    private static final short LOGIN_CONFIRMATION = 2301;
    private static final short SIGNOFF_CONFIRMATION = 2321;
    private static final short SYSTEM_INFORMATION_REQUEST_CONFIRMATION = 1601;

    /**
     * Starts at 1 and is stamped into every 22-byte prefix, then advanced. It is changed only
     * inside the synchronized preAppendTAPHeader.
     */
    private int sequenceNumber = 1;
    /**
     * Created on the first framing call and reused after a reset; only the synchronized
     * preAppendTAPHeader touches it.
     */
    private MessageDigest md5 = null;

    /**
     * This method prepends the 22 byte TAP header to the message. The structure of
     * the header is as follows:
     * 
     * <code>
     * <ul>
     * <li>h1h2 - Size of the whole packet (2 Bytes)</li>
     * <li>s1s2 - Sequence Number (4 Bytes)</li>
     * <li>m1m2 - MD5 Hash of the message (16 Bytes)</li>
     * </ul>
     * </code>
     * 
     * @param messageData
     * @return
     */
    public synchronized ByteBuffer preAppendTAPHeader(ByteBuffer messageData) {
        ByteBuffer byteBuffer = null;
        try {
            byteBuffer = ByteBuffer.allocate(22 + messageData.capacity()).order(ByteOrder.BIG_ENDIAN);
            /**
             * populate size of message
             */
            byteBuffer.putShort(0, (short)(22 + messageData.capacity()));

            /**
             * populate sequence number
             */
            
            byteBuffer.putInt(2, sequenceNumber);

            /**
             * create MD5 Hash
             */
            if (md5 == null) {
                md5 = MessageDigest.getInstance("MD5");
            }
            md5.reset();
            // The digest and the copy use the whole backing array whatever the buffer's position
            // or limit, so the body must be an array-backed buffer filled to capacity.
            md5.update(messageData.array());
            byte[] digest = md5.digest();
            byteBuffer.position(6);
            byteBuffer.put(digest);
        
            byteBuffer.position(22);
            byteBuffer.put(messageData.array());

            /*
             * increase sequence number for next request
             */
            if (sequenceNumber == Integer.MAX_VALUE) {
                sequenceNumber = 1;
            }
            else {
                sequenceNumber++;
            }
        }
        catch (NoSuchAlgorithmException e) {
            log.error("Error findin hash of message data", e);
        }

        return byteBuffer;
    }
    
    /**
    * This method prepends the 2 byte header to the message. The structure of
    * the header is as follows:
    * 
    * <code>
    * <ul>
    * <li>h1h2 - Size of message (2 Bytes)</li>
    * </ul>
    * </code>
    * 
    * @param messageData
    * @return
    */
   public ByteBuffer preAppendOMSHeader(ByteBuffer messageData) {
       ByteBuffer byteBuffer = null;
       try {
           byteBuffer = ByteBuffer.allocate(2 + messageData.capacity()).order(ByteOrder.BIG_ENDIAN);
           /**
            * populate size of message
            */
           byteBuffer.putShort(0, (short)(messageData.capacity()));

           byteBuffer.position(2);
           byteBuffer.put(messageData.array());
       }
       catch (Exception e) {
           log.error("Error in preAppendOMSHeader", e);
       }
       return byteBuffer;
   }
   
   /**
   * Writes the 40 byte message header at the start of the buffer. When DC is enabled
   * the DC header layout is used.
   * 
   * @param byteBuffer
   * @param trasnsactionCode
   * @param length
   */
  public void populateHeader(ByteBuffer byteBuffer, int trasnsactionCode, int length) {
      // Non-DC layout: userId as a short at 0 and again at 2, a zero int at 4, two spaces at 8,
      // the code at 10, zeros from 12 through 37, and the total length, header included, at 38.
      if(isDcEnabled()) {
          populateHeaderDC(byteBuffer, trasnsactionCode, length);
      } else {
          byteBuffer.putShort(0, (short)userId);
          byteBuffer.putShort(2, (short)userId);
          byteBuffer.putInt(4, (int)0);
          byteBuffer.position(8);
          byteBuffer.put("  ".getBytes());
          
          /**
           * populate transaction Code
           */
          byteBuffer.putShort(10, (short)trasnsactionCode);
          
          byteBuffer.putShort(12, (short)0);
          byteBuffer.putLong(14, 0);
          byteBuffer.putLong(22, 0);
          byteBuffer.putLong(30, 0);
  
          /**
           * populate length
           */
          byteBuffer.putShort(38, (short)length);
      }
  }
  
  // header for DC Enabled
  public void populateHeaderDC(ByteBuffer byteBuffer, int trasnsactionCode, int length) {
      /**
       * populate transaction Code
       */
      byteBuffer.putShort(0, (short)trasnsactionCode);

      byteBuffer.putInt(2, (int)0);

      byteBuffer.position(6);
      byteBuffer.put("  ".getBytes());
      byteBuffer.putInt(8, userId);

      byteBuffer.putShort(12, (short)0);
      byteBuffer.putLong(14, 0);
      byteBuffer.putLong(22, 0);
      byteBuffer.putLong(30, 0);
      
      /**
       * populate length
       */
      byteBuffer.putShort(38, (short)length);
  }
  
  /**
   * Builds a 214-byte DC-style header in a local buffer, then reads and prints a short from the
   * buffer's current position, which the last relative put left at 38. Nothing is returned.
   */
  private static void parseHeaderDC() {
      ByteBuffer byteBuffer = ByteBuffer.allocate(214).order(ByteOrder.BIG_ENDIAN);
      byteBuffer.putShort(0, (short)2300);
      byteBuffer.putLong(2, 0);

      byteBuffer.position(6);
      byteBuffer.put("  ".getBytes());
      byteBuffer.putLong(8, 46113);

      byteBuffer.putShort(12, (short)0);
      byteBuffer.position(14);
      byteBuffer.put("00000000".getBytes());
      
      byteBuffer.position(22);
      byteBuffer.put("00000000".getBytes());

      byteBuffer.position(30);
      byteBuffer.put("00000000".getBytes());
      
      byteBuffer.putShort(38, (short)214);
      
      short transCode;
      try {
          transCode = byteBuffer.getShort();
          System.out.println("transCode"+transCode);
      } catch (NumberFormatException e) {
          log.error("Error populating header", e);
      }
  }
    
    /**
     * Absolute putChar writes two bytes per step and leaves the position unchanged, as in the
     * four-argument addEmptySpaces.
     */
    protected void addZeros(String orderSymbol, ByteBuffer byteBuffer, int index, int fieldLength) {
        int length = orderSymbol.length();
        for(int i = length; i < fieldLength; i++) {
            byteBuffer.putChar(index + i, '0');
        }
    }
    
    
    /**
     * A relative put of eight spaces, leaving the position at index+8.
     */
    protected void addEmptySpace(ByteBuffer byteBuffer, int index) {
		byteBuffer.position(index);
		byteBuffer.put("        ".getBytes());
	}
    
    public int getOrderPerSecond() {
        return orderPerSecond;
    }

    /**
     * Changes only the stored value; the limiter built in the constructor keeps its original rate.
     */
    public void setOrderPerSecond(int orderPerSecond) {
        this.orderPerSecond = orderPerSecond;
    }

    /**
     * Synchronized so whole messages never interleave on the socket. Because the limiter is
     * acquired inside the lock, every other sender waits while one is throttled. An IOException is
     * logged and not rethrown, so callers cannot tell the write failed.
     */
    public synchronized void sendMessageToNSE(ByteBuffer byteBuffer) {
        try {
            OutputStream out = server.getOutputStream();
            if(dcEnabled) {
                // The limiter exists only if DC was enabled at construction; turning DC on later
                // through setDcEnabled reaches this call with no limiter.
                rateLimiter.acquire();
            }
        
            out.write(byteBuffer.array());
            // Stamped only after a successful write, so failed sends do not hold off the
            // heartbeat.
            lastMessageSentTime = System.currentTimeMillis();
        } catch (IOException e) {
            log.error("Error seding message to NSE", e);
        }
    }

    /**
     * Sends a heartbeat when DC is enabled and nothing was sent for 25 seconds.
     */
    private void sendHeartbeat() {
        if(dcEnabled) {
            long currentTime = System.currentTimeMillis();
            if(currentTime - lastMessageSentTime > 25000) {
                // A header-only 40-byte message with code 23506, always given the 22-byte prefix.
                // Going through sendMessageToNSE, it counts against the rate limit and resets the
                // idle timer. With the last send at 100000 ms, a check at 126000 ms sees 26000 >
                // 25000 and sends.
                ByteBuffer byteBuffer = ByteBuffer.allocate(40).order(ByteOrder.BIG_ENDIAN);
                populateHeader(byteBuffer, 23506, 40);
                byteBuffer = preAppendTAPHeader(byteBuffer);
                sendMessageToNSE(byteBuffer);
            }
        }
    }

    public boolean isDcEnabled() {
        return dcEnabled;
    }

    /**
     * Changes the header layout and the heartbeat condition from now on, but creates no limiter
     * and schedules no heartbeat.
     */
    public void setDcEnabled(boolean dcEnabled) {
        this.dcEnabled = dcEnabled;
    }

    public AtomicBoolean getIsLoggedIn() {
        return isLoggedIn;
    }

    /**
     * Replaces the flag object itself, so anyone still holding the one returned earlier by
     * getIsLoggedIn stops seeing the reader's updates.
     */
    public void setIsLoggedIn(AtomicBoolean isLoggedIn) {
        this.isLoggedIn = isLoggedIn;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

}
