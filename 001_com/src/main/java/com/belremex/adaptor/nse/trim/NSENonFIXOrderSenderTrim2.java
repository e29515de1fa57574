/*
 * Keeps one socket session with an exchange gateway: it encodes new, amend and cancel orders for
 * single-, two- and three-leg orders into fixed big-endian binary layouts, and it decodes the
 * gateway's binary replies on a reader thread. Each outbound body is built in a ByteBuffer. It is
 * then wrapped either with a 22-byte header (total length, sequence number and MD5 digest of the
 * body) or with a 2-byte length prefix, and written by sendMessageToNSE, which rate-limits when
 * dcEnabled. Each inbound frame starts with a 24-byte prefix whose last two bytes are a
 * transaction code; that code picks a handler, which consumes the rest of the frame and passes an
 * NSEOrderResponse to the listener. The socket must be set and isConnected set true before
 * startProcessing. A login reply with error code 0 marks the session logged in and sends a system
 * information request, and a scheduled task sends heartbeats after periods of silence.
 */
package com.belremex.adaptor.nse.trim;

import com.belremex.adaptor.DataManResponseListener;
import com.belremex.adaptor.nse.NSEOrderResponse;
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
 * Up to three kinds of thread touch an instance: the reader thread from startProcessing, the
 * heartbeat scheduler created in the constructor, and whatever threads call the order methods.
 * They share the socket, lastMessageSentTime, the algo fields and the TAP sequence state.
 */
public class NSENonFIXOrderSenderTrim2 {

    private static final Logger log = LoggerFactory.getLogger(NSENonFIXOrderSenderTrim2.class);

    /**
     * Volatile so the reader thread and the sending threads see a socket installed by setServer.
     * Reads and writes both go through this one socket.
     */
    private volatile Socket server;
    /**
     * Receives every decoded order, fill and reject response, the login notice and
     * CONNECTION_RESET notices.
     */
    private DataManResponseListener<NSEOrderResponse> responseListener;
    private int containerId;
    private String clientCode;
    private long nnfId;
    private int userId;
    private IRefDataManager refDataManager;
    /**
     * Drives the read loop. Code in this class only ever sets it to false, so a caller must set it
     * to true through getIsConnected after connecting and before startProcessing.
     */
    private AtomicBoolean isConnected = new AtomicBoolean(false);
    private int branchId;
    private String brokerId;
    /**
     * Picks the header layout in populateHeader and turns on rate limiting. When connectDirectly
     * is also true, it turns on heartbeat scheduling at construction.
     */
    private boolean dcEnabled = false; 
    /**
     * Permits per second for rateLimiter. The limiter is built once in the constructor from this
     * value.
     */
    private int orderPerSecond = 200;
    private RateLimiter rateLimiter;
    /**
     * Time of the last successful write. It starts at construction time, so the first heartbeat
     * waits for 25 seconds of silence measured from object creation.
     */
    private long lastMessageSentTime = 0;
    /**
     * Size of the header that preAppendTAPHeader puts in front of a body: 2 bytes of length, 4 of
     * sequence and 16 of MD5 digest, which is 22. It is also the offset of the transaction code in
     * an inbound frame.
     */
    private int tapHeaderLength = 22;
    /**
     * 22 header bytes plus the 2-byte transaction code. The read loop reads exactly this many
     * bytes first, so the code sits in the last two bytes of the prefix.
     */
    private int tapHeaderLength_m = 24;
    private AtomicBoolean isLoggedIn = new AtomicBoolean(false);
    /**
     * True wraps order messages with the TAP header. False uses the 2-byte OMS prefix and disables
     * heartbeat scheduling.
     */
    private boolean connectDirectly = true;
    /**
     * Written into every order built while clientCode is non-null, so it must be non-null whenever
     * clientCode is.
     */
    private String pan;
    
    /**
     * These starting values are overwritten from the order's ALGO_ID and ALGO_CATEGORY fields each
     * time an order body is built, so between sends they hold the values of the last order
     * encoded.
     */
    int algoId =1234;
    short algoCategory = 12 ;

    /**
     * Stores the session settings. When dcEnabled it creates a Guava RateLimiter at orderPerSecond
     * permits per second. When connectDirectly is also set, it starts a single-thread scheduler
     * that calls sendHeartbeat at once and then every 9 seconds.
     */
    public NSENonFIXOrderSenderTrim2 (DataManResponseListener<NSEOrderResponse> responseListener, int containerId, 
    		String clientCode, long nnfId, int userId, IRefDataManager refDataManager, int branchId, String brokerId, 
    		boolean dcEnabled, int orderPerSecond, boolean connectDirectly, String pan) 
    {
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
        lastMessageSentTime = System.currentTimeMillis();
        if(dcEnabled)
        {
        	rateLimiter = RateLimiter.create(orderPerSecond);

            if(connectDirectly)
            {
	            // The check runs every 9 seconds and sends only after more than 25 seconds of
	            // silence, so a heartbeat leaves between just over 25 and about 34 seconds after
	            // the last write. For example, with a write at t=0 and checks at 9, 18 and 27, the
	            // heartbeat goes out at 27.
	            ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();
	            exec.scheduleAtFixedRate(new Runnable() 
	            {
	                @Override
	                public void run() 
	                {
	                    sendHeartbeat();
	                }
	            }, 0, 9, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Consumes the rest of a frame whose 24-byte prefix is already read. It reads the remaining 38
     * bytes of the 40-byte message header, then skips messageLength - 40 body bytes and returns
     * the header error code. Offsets in these 38 bytes are header offsets minus 2, so length is at
     * 36 (header 38) and error code at 10 (header 12). For example, a length of 60 skips 20 more
     * bytes, and a length of 40 skips none.
     */
    private int processRemainingHeaderBytes(InputStream in)
			throws Exception {
		byte[] remainingHeaderBytes = new byte[38];
		new DataInputStream(in).readFully(remainingHeaderBytes);
		ByteBuffer remainingHeaderBuf = ByteBuffer.wrap(remainingHeaderBytes).order(ByteOrder.BIG_ENDIAN);
		int messageLengthPosition = 36;
		int errorCodePosition = 10;
		// getShort is signed, so a length field above 32767 reads as negative and takes the
		// under-40 branch.
		short messageLength = remainingHeaderBuf.getShort(messageLengthPosition);
		int errorCode = remainingHeaderBuf.getShort(errorCodePosition);
		log.info("Message Length = " + messageLength);
		log.info("Message Header Error Code = " + errorCode);
		// With a length under 40, the body is left unread and the error code is still returned to
		// the caller.
		if(messageLength < 40)
		{
			log.error("Invalid message length received:" + messageLength);
			return errorCode;
		}
		byte[] byteResponse = new byte[messageLength - 40];
		new DataInputStream(in).readFully(byteResponse);
		return errorCode;
	}
    
    /**
     * The reader loop, run on the thread from startProcessing. Each pass reads one frame: a
     * 24-byte prefix, then a handler chosen by transaction code that consumes the rest. Every
     * branch must read exactly to the end of the frame so that the next readFully starts on a
     * frame boundary. Any exception from a handler is caught at the bottom, logged, and the loop
     * carries on while isConnected stays true.
     */
    public void handleResponseFromDataMan() 
    {
    	// If the flag is already false on entry, the listener gets CONNECTION_RESET and the while
    	// body never runs.
    	ensureBlackBoxIsConnected();

        while(isConnected.get()) 
        {
        	try 
            {
                // The stream is fetched from the current socket on every pass, so a socket
                // replaced by setServer is used from the next frame on.
                InputStream in = server.getInputStream();
                byte[] headerBytes = new byte[tapHeaderLength_m];
                try
                {
                    // DataInputStream adds no buffering of its own, so wrapping the same stream
                    // afresh for each read does not hold back bytes between reads.
                    new DataInputStream(in).readFully(headerBytes);
                }
                catch(Exception e)
                {
                    // On end of stream or a socket error, the loop clears the flag, closes the
                    // socket and reports CONNECTION_RESET through ensureBlackBoxIsConnected. The
                    // continue then re-tests the loop condition, which is now false, so the loop
                    // ends.
                    log.error("Error while reading from NSE", e);
                    isConnected.set(false);
                    server.close();                    
            		ensureBlackBoxIsConnected();
            		continue;
                }
                
                ByteBuffer buf = ByteBuffer.wrap(headerBytes).order(ByteOrder.BIG_ENDIAN);
                // Only the code at offset 22 is taken from the prefix; the 22 bytes before it are
                // not examined.
                short trnsactionCode = buf.getShort(tapHeaderLength);
                log.info("Message Header Transaction Code = " + trnsactionCode);
                
                // Login reply. Only an error code of 0 sets isLoggedIn, notifies the listener and
                // sends the system information request. Any other code just drains the frame.
                if(trnsactionCode == 2301)
                {
        			log.info("Recieved login confirmation");

        			int errorCode = processRemainingHeaderBytes(in);
        			if(errorCode == 0)
        			{
        				getIsLoggedIn().set(true);
        				responseListener.loginSuccessfull();
        				sendSystemInformationRequest();
        			}
        			continue;
                }
                
                // The system information reply is drained and discarded.
                if(trnsactionCode == 1601)
                {
                    log.info("Recievd System Information Out. Login is complete");
                    processRemainingHeaderBytes(in);

                    continue;
                }
                
                // isLoggedIn is cleared before the rest of the frame is read, so it is already
                // false even if draining fails.
                if(trnsactionCode == 2321)
                {
                    log.info("Recievd sign off request Out. Logout is complete");
                    getIsLoggedIn().set(false);
                    processRemainingHeaderBytes(in);
                    continue;
                }
                
                // Trade confirmations are read as a fixed 228-byte block, not by header length.
                if(trnsactionCode == 20222)
                {
        			handleTradeConfirmationResponse(in);
        			continue;
                }
        		
                // The confirmation codes 20073, 20074 and 20075 read a fixed 238 bytes and map to
                // NEW, REPLACE and CANCELED. The matching rejects 2231, 2042 and 2072 go to
                // handleOrderReject, which frames by header length; 2231 and 2072 both report
                // REJECTED.
                if(trnsactionCode == 20073)
                {
        			log.info("Recieved New Order Confirmation");
        			handleOrderResponse(in, buf, NSEOrderResponse.OrderStatus.NEW);
        			continue;
                }
                else if(trnsactionCode == 2231)
                {
        			log.info("Recieved New Order Rejection");
        			handleOrderReject(in, buf, NSEOrderResponse.OrderStatus.REJECTED);
        			continue;
                }
                else if(trnsactionCode == 20074)
                {
        			log.info("Recieved Order Modification Confirmation");
        			handleOrderResponse(in, buf, NSEOrderResponse.OrderStatus.REPLACE);
        			continue;
                }
                else if(trnsactionCode == 2042)
                {
        			log.info("Recieved Order Modification Rejection");
        			handleOrderReject(in, buf, NSEOrderResponse.OrderStatus.REPLACE_REJECTED);
        			continue;
                }
                else if(trnsactionCode == 20075)
                {
        			log.info("Recieved Order Cancellation Confirmation");
        			handleOrderResponse(in, buf, NSEOrderResponse.OrderStatus.CANCELED);  
        			continue;
                }
                else if(trnsactionCode == 2072)
                {
        			log.info("Recieved Order Cancellation Rejection");
        			handleOrderReject(in, buf, NSEOrderResponse.OrderStatus.REJECTED);
        			continue;
                }
                else if(trnsactionCode == 2125)
                {
        			log.info("Recieved New 2L Order Confirmation");
        			handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.NEW);

        			continue;
                }
                else if(trnsactionCode == 2131)
                {
        			log.info("Recieved Order 2L Cancellation Confirmation");
        			handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.CANCELED);
        			continue;
                }
                else if(trnsactionCode == 2155)
                {
                    log.info("Recieved Order 2L Rejection");

        			handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.REJECTED);

                    continue;
                }
                else if(trnsactionCode == 2126)
                {
                    handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.NEW);
                    continue;
                }
                else if(trnsactionCode == 2132)
                {
                    handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.CANCELED);
                    continue;
                }
                else if(trnsactionCode == 2156)
                {
        			handle2LOrderResponse(in, buf, NSEOrderResponse.OrderStatus.REJECTED);
                    continue;
                }
                else
                {
                    // Unknown codes are drained using the header length so that the stream stays
                    // aligned for the next frame.
                    log.info("unhandled transaction code recieved:" + trnsactionCode);
                    
                    byte[] remainingHeaderBytes = new byte[38];
                    new DataInputStream(in).readFully(remainingHeaderBytes);
                    ByteBuffer remainingHeaderBuf = ByteBuffer.wrap(remainingHeaderBytes).order(ByteOrder.BIG_ENDIAN);
                    int messageLengthPosition = isDcEnabled() ? 38 : 38; 
                    // Reads at 38 - 2 = 36 of the remaining bytes, which is header offset 38,
                    // where populateHeader writes the length on outbound messages.
                    short messageLength = remainingHeaderBuf.getShort(messageLengthPosition-2);

                    // Strictly greater: a length of exactly 40 is a header-only message with no
                    // body to skip.
                    if(messageLength > 40)
                    {
                        byte[] b = new byte[messageLength - 40];
                        new DataInputStream(in).readFully(b);
                    }
                    
                    // A zero code is handled as a broken link. Clearing the flag and closing the
                    // socket end the loop after this pass, and no CONNECTION_RESET is sent on this
                    // path.
                    if(trnsactionCode ==0)
                    {
                        log.error("recieved 0 trnsactionCode. going to close socket connection");
                        isConnected.set(false);
                        server.close();
                    }
                }
            } 
            catch (Exception e) 
            {
                // Logs and keeps looping; the frame being handled may be only partly consumed when
                // this happens.
                log.error("Error while recieving message from NSE:", e);
            }
        }
    }

    /**
     * Builds a 44-byte message: a 40-byte header from populateHeader with code 1600 and length 44,
     * then an int 0 at offset 40. It writes directly to the socket instead of going through
     * sendMessageToNSE, so it takes no rate permit and does not update lastMessageSentTime. With
     * connectDirectly the bytes sent are 66; otherwise the 44 bytes go out with no prefix. It runs
     * on the reader thread right after a successful login.
     */
    private void sendSystemInformationRequest() 
    {
		try
		{
	        ByteBuffer byteBuffer = ByteBuffer.allocate(44).order(ByteOrder.BIG_ENDIAN);
		
	        populateHeader(byteBuffer, 1600, 44);
	        byteBuffer.putInt(40, 0);

			ByteBuffer completeBuffer = connectDirectly ? preAppendTAPHeader(byteBuffer) : byteBuffer;
			OutputStream out = server.getOutputStream();
	        out.write(completeBuffer.array());
		    log.info("SystemInformationRequest Message Sent to NSE");
		}
		catch(IOException e)
		{
			log.error("Error sending SystemInformationRequest", e);
		}
	}

	/**
	 * Reads a fixed 228 bytes following the 24-byte prefix; all offsets are relative to that
	 * block. The exchange order number is a double at 32, truncated to long. Fill number, quantity
	 * and price are unsigned 32-bit values at 84, 88 and 92, and the token is at 106. The response
	 * carries no client order id, only the exchange order number, trade id (the fill number) and
	 * token. An IOException is printed, not rethrown.
	 */
	private void handleTradeConfirmationResponse(InputStream in) throws IOException
    {
    	try 
        {
            byte[] byteResponse = new byte[228];
            new DataInputStream(in).readFully(byteResponse);
            ByteBuffer responseBuffer = ByteBuffer.wrap(byteResponse).order(ByteOrder.BIG_ENDIAN);
            long responseOrderNo = (long)responseBuffer.getDouble(32);

            long fillNumber = getUnsignedLong(responseBuffer, 84);
            long fillQty = getUnsignedLong(responseBuffer, 88);
            long fillPriceLong = getUnsignedLong(responseBuffer, 92);
            // Fill price arrives in hundredths: 12345 becomes 123.45.
            double fillPrice = fillPriceLong * 1.0/100;
            int token = responseBuffer.getInt(106);
            
            log.info("RTCR - RONo="+responseOrderNo+",FN="+fillNumber+",FQ="+fillQty+",FP="+fillPrice);
            NSEOrderResponse response = new NSEOrderResponse();
            response.setStatus(NSEOrderResponse.OrderStatus.FILLED);
            response.setQuantity(fillQty);
            response.setPrice(fillPrice);
            response.setTradeId(""+fillNumber);
            response.setResponseOrderNumber(""+responseOrderNo);
            response.setToken(token);

            responseListener.processResponse(response);
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads a fixed 238 bytes after the prefix, with offsets relative to that block. Token is at
     * 22, quantity at 88, price at 96 (hundredths), last-modified at 108, order remark at 142,
     * exchange order number as a double at 54, and error code as a short at 8. The remark is read
     * unsigned and becomes the order id string. For example, bytes FF FF FF FF give 4294967295,
     * not -1.
     */
    private void handleOrderResponse(InputStream in, ByteBuffer byteBuffer,
        NSEOrderResponse.OrderStatus orderStatus) throws IOException
    {   
        try 
        {
            byte[] byteResponse = new byte[238];
            new DataInputStream(in).readFully(byteResponse);
            ByteBuffer responseBuffer = ByteBuffer.wrap(byteResponse).order(ByteOrder.BIG_ENDIAN);
            int token = responseBuffer.getInt(22);
            int price = responseBuffer.getInt(96);
            int qty = responseBuffer.getInt(88);
            int lastModified = responseBuffer.getInt(108);
            long orderRemark = responseBuffer.getInt(142) & 0xFFFFFFFFL;
            long responseOrderNo = (long)responseBuffer.getDouble(54);
            int errorCode = responseBuffer.getShort(8);
            
            log.info("ErrorCode="+errorCode);
            log.info("orderRemark="+orderRemark);
            log.info("responseOrderNo="+responseOrderNo);
            log.info("price is:"+price);
            log.info("qty is:"+qty);
            
            NSEOrderResponse response = new NSEOrderResponse();
            response.setOrderId("" + orderRemark);
            response.setErrorCode(errorCode);
            response.setStatus(orderStatus);
            response.setResponseOrderNumber(""+responseOrderNo);
            response.setLastModified(lastModified);
            response.setPrice(price/100.0);
            response.setQuantity(qty);
            response.setToken(token);

            responseListener.processResponse(response);
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Frames by the header length. It reads the remaining 38 header bytes, takes the length at 36
     * and the error code at 10 (header offset 12), then reads messageLength - 40 body bytes. It
     * locates each field by its offset in the full message, turned into a body offset by
     * getHeaderAdjustedIndex. The reason code is logged but not placed in the response.
     */
    private void handleOrderReject(InputStream in, ByteBuffer byteBuffer,
            NSEOrderResponse.OrderStatus orderStatus) throws IOException
    {
    	try 
        {
    		byte[] remainingHeaderBytes = new byte[38];
    		new DataInputStream(in).readFully(remainingHeaderBytes);
    		ByteBuffer remainingHeaderBuf = ByteBuffer.wrap(remainingHeaderBytes).order(ByteOrder.BIG_ENDIAN);
    		int messageLengthPosition = 36;
    		short messageLength = remainingHeaderBuf.getShort(messageLengthPosition);
    		if(messageLength < 40)
    		{
    			log.error("Invalid message length received:" + messageLength);
    			// With a length under 40, the body is not read and no response reaches the
    			// listener.
    			return;
    		}
    		byte[] byteResponse = new byte[messageLength - 40];
    		new DataInputStream(in).readFully(byteResponse);

    		ByteBuffer responseBuffer = ByteBuffer.wrap(byteResponse).order(ByteOrder.BIG_ENDIAN);
            // Message offsets count from the start of the 40-byte header; for example, price at
            // 140 is read at body offset 100 and the remark at 220 at body offset 180.
            int token = responseBuffer.getInt(getHeaderAdjustedIndex(54));
            int price = responseBuffer.getInt(getHeaderAdjustedIndex(140));
            int qty = responseBuffer.getInt(getHeaderAdjustedIndex(132));
            int lastModified = responseBuffer.getInt(getHeaderAdjustedIndex(160));
            
            short reasonCode = responseBuffer.getShort(getHeaderAdjustedIndex(48));
            long orderRemark = responseBuffer.getInt(getHeaderAdjustedIndex(220)) & 0xFFFFFFFFL;
            long responseOrderNo = (long)responseBuffer.getDouble(getHeaderAdjustedIndex(98));
            int errorCodePosition = 10;
            int errorCode = remainingHeaderBuf.getShort(errorCodePosition);
            
            log.info("ErrorCode="+errorCode);
            log.info("orderRemark="+orderRemark);
            log.info("responseOrderNo="+responseOrderNo);
            log.info("price is:"+price);
            log.info("qty is:"+qty);
            log.info("reasonCode:"+reasonCode);

            NSEOrderResponse response = new NSEOrderResponse();
            response.setOrderId("" + orderRemark);
            response.setErrorCode(errorCode);
            response.setStatus(orderStatus);
            response.setResponseOrderNumber(""+responseOrderNo);
            response.setLastModified(lastModified);
            response.setPrice(price/100.0);
            response.setQuantity(qty);
            response.setToken(token);
            responseListener.processResponse(response);
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Uses the same framing as handleOrderReject: 38 header bytes, then messageLength - 40 body
     * bytes. The order remark is at message offset 41 (body offset 1), the offset where
     * sendMLOrder and sendML3Order write the order id. No token is set on the response.
     */
    private void handle2LOrderResponse(InputStream in, ByteBuffer byteBuffer,
        NSEOrderResponse.OrderStatus orderStatus) throws IOException
    {
    	try 
        {
    		byte[] remainingHeaderBytes = new byte[38];
    		new DataInputStream(in).readFully(remainingHeaderBytes);
    		ByteBuffer remainingHeaderBuf = ByteBuffer.wrap(remainingHeaderBytes).order(ByteOrder.BIG_ENDIAN);
    		// Both outcomes give 38, so the length is read at 36 of the remaining bytes, header
    		// offset 38.
    		int messageLengthPosition = isDcEnabled() ? 38 : 38; 
    		short messageLength = remainingHeaderBuf.getShort(messageLengthPosition-2);
    		if(messageLength < 40)
    		{
    			log.error("Invalid message length received:" + messageLength);
    			return;
    		}

    		byte[] byteResponse = new byte[messageLength - 40];
    		new DataInputStream(in).readFully(byteResponse);

    		ByteBuffer responseBuffer = ByteBuffer.wrap(byteResponse).order(ByteOrder.BIG_ENDIAN);
            int price = responseBuffer.getInt(getHeaderAdjustedIndex(140));
            int qty = responseBuffer.getInt(getHeaderAdjustedIndex(132));
            int lastModified = responseBuffer.getInt(getHeaderAdjustedIndex(160));
            long orderRemark = responseBuffer.getInt(getHeaderAdjustedIndex(41)) & 0xFFFFFFFFL;
            long responseOrderNo = (long)responseBuffer.getDouble(getHeaderAdjustedIndex(98));

            // Both outcomes give 12, so the error code is read at 10 of the remaining bytes,
            // header offset 12.
            int errorCodePosition = isDcEnabled() ? 12 : 12;
            int errorCode = remainingHeaderBuf.getShort(errorCodePosition-2);

            log.info("OS="+orderStatus.name()+",EC="+errorCode+",RONo="+responseOrderNo+",price="+price+",qty="+qty);
            
            NSEOrderResponse response = new NSEOrderResponse();
            response.setOrderId("" + orderRemark);
            response.setErrorCode(errorCode);
            response.setStatus(orderStatus);
            response.setResponseOrderNumber(""+responseOrderNo);
            response.setLastModified(lastModified);
            response.setPrice(price/100.0);
            response.setQuantity(qty);

            responseListener.processResponse(response);
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }

    /**
     * Converts an offset counted from the start of the 40-byte message header into an offset in a
     * buffer holding only the body. For example, 41 becomes 1 and 160 becomes 120. Any offset
     * below 40 gives a negative index, which ByteBuffer rejects.
     */
    private int getHeaderAdjustedIndex(int originalIndex) 
    {
    	return originalIndex - 40;
	}

    /**
     * Masks the signed int so the top bit becomes value: -1 becomes 4294967295.
     */
    private long getUnsignedLong(ByteBuffer bb, int index)
    {
        return (bb.getInt(index) & 0xFFFFFFFFL);
        
    }

    private short getUnsignedShort(ByteBuffer bb, int index)
    {
        return ((short)(bb.getShort(index) & 0xFFFF));
    }
    
    /**
     * Returns 'B' when the side reports buy and 'S' for every other side.
     */
    private char getBuySellFromOrder(ChildOrder order)
    {
    	char buySell = 'S';
    	if(order.getSide().isBuy())
    	{
    		buySell = 'B';
    	}
    	return buySell;
    }

    /**
     * Only reports and does not reconnect: when the flag is false, the listener gets a response
     * whose only field set is the CONNECTION_RESET status.
     */
    private void ensureBlackBoxIsConnected () 
    {
        if (!isConnected.get()) 
        {
        	NSEOrderResponse response = new NSEOrderResponse();
            response.setStatus(NSEOrderResponse.OrderStatus.CONNECTION_RESET);
            responseListener.processResponse(response);
        }
    }

    
    /**
     * Chooses the transaction code and sends with exchange order id 0, which the multi-leg
     * builders take to mean a new order. Single orders get 2000. Multi-leg orders get 2102 for two
     * legs, 2104 for three, and keep 2102 for any other count, which sendOrder then logs and
     * drops. Quantity is cast from getQuantity to int.
     */
    public void sendNewOrder(ChildOrder order, int orderId) 
    {
    	int qty = (int)order.getQuantity();
    	double price = order.getPrice();
    	short code = 2000;
    	
    	if (order instanceof  MLChildOrder)
    	{
    		code = 2102;
    		
    		MLChildOrder mLChildOrder = (MLChildOrder)order;
    		int noOfLegs = mLChildOrder.getMultiLegChildOrders().size();
    		if(noOfLegs == 2)
        	{
    			code = 2102;
        	}
    		else if(noOfLegs == 3)
    		{
    			code = 2104;
    		}
    	}
    	
    	sendOrder(order, code, orderId, qty, price, 0);
    }
    
    /**
     * Parses the client order id as int and the exchange id as long. A non-numeric or null value
     * throws NumberFormatException, which is not caught here. The order's stored entry time and
     * last-modified values go into the message, and code 20040 makes the builders set the second
     * flag byte to 16. The new qty and price replace the order's own.
     */
    public void amendOrder(ChildOrder order, int qty, double price) 
    {
    	int orderId = Integer.valueOf(order.getClOrderId());
    	short code = 20040;
    	long exchangeOrderId = Long.valueOf(order.getExchangeId());

    	int entryDateTime = order.get(int.class, "Entry Date Time");
    	int lastModifed = order.get(int.class, "Last Modified");
		log.info("lastModifed:" + lastModifed);

    	cancelAmedOrder(order, code, orderId, qty, price, exchangeOrderId,  "T", entryDateTime, lastModifed);
    }
    
    /**
     * Works like amendOrder but with code 20070 and the order's own quantity and price. The same
     * parse exceptions reach the caller.
     */
    public void cancelOrder(ChildOrder order) 
    {
    	int qty = (int)order.getQuantity();
    	double price = order.getPrice();
    	int orderId = Integer.valueOf(order.getClOrderId());
    	long exchangeOrderId = Long.valueOf(order.getExchangeId());
    	short code = 20070;     
    	int entryDateTime = order.get(int.class, "Entry Date Time");
    	int lastModifed = order.get(int.class, "Last Modified");
    	
		log.info("entryDateTime:" + entryDateTime);
		log.info("lastModifed:" + lastModifed);
		log.info("orderId:" + orderId);
		log.info("exchangeOrderId:" + exchangeOrderId);
    	    		
    	cancelAmedOrder(order, code, orderId, qty, price, exchangeOrderId, "T", entryDateTime, lastModifed);
    }
    
    /**
     * Convenience overload for new orders: modifiedBy is a single space and lastModified is 0.
     */
    protected void sendOrder(ChildOrder order, short code, int orderId, int qty, double price, long exchangeOrderId)
    {
    	sendOrder(order, code, orderId, qty, price, exchangeOrderId, " ", 0);
    }

    /**
     * Multi-leg orders go to the two- or three-leg builder, with exchangeOrderId and modifiedBy
     * placed in the leg message; any other leg count is logged and nothing is sent. A single order
     * is encoded into a 186-byte body carrying the exchange order number, entry time and
     * last-modified. Unlike sendOrder this body has no try block, so a missing ref data field, a
     * bad strike or a null pan throws to the caller. Missing ref data is logged and the order is
     * skipped.
     */
    protected void cancelAmedOrder(ChildOrder order, short code, int orderId, int qty, double price, long exchangeOrderId, 
    		String modifiedBy, int entryDateTime, int lastModified)
   	{
    	if (order instanceof MLChildOrder)
    	{
    		MLChildOrder mLChildOrder = (MLChildOrder)order;
    		int noOfLegs = mLChildOrder.getMultiLegChildOrders().size();
        	
    		if(noOfLegs==2)
    		{
    			sendMLOrder(mLChildOrder, code, orderId, qty, price, exchangeOrderId, modifiedBy, lastModified);
    		}
    		else if(noOfLegs==3)
    		{
    			sendML3Order(mLChildOrder, code, orderId, qty, price, exchangeOrderId, modifiedBy, lastModified);
    		}
    		else
    		{
    			log.error("Unsupported number of legs in Multi Leg Order. No of legs:"+noOfLegs);

    		}
    		return;
    	}
    	
    	RefData refData = refDataManager.getRefData(order.getSymbol());

        if (refData == null) 
        {
            log.error("Could not find refData for symbol:"+order.getSymbol()+", order will not be placed");
            return;
        }

        // Unboxed by putInt below, so a ref data entry without TOKEN throws NullPointerException.
        Integer token = refData.get(Integer.class, RefDataField.TOKEN.value());          
        String orderSymbol = refData.get(String.class, RefDataField.ORDER_SYMBOL.value());
        String optionType = refData.get(String.class, RefDataField.OPTION_TYPE.value());
        String instrumentName = refData.get(String.class, RefDataField.INSTRUMENT_NAME.value());
        // Body only; the TAP or OMS header is added just before sending, giving 208 or 188 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(186).order(ByteOrder.BIG_ENDIAN);
        
        byteBuffer.putShort(0, (short)code);
        byteBuffer.putInt(2, userId);
        byteBuffer.position(6);
        byteBuffer.put("T".getBytes());
        byteBuffer.putInt(8, token);
        byteBuffer.position(12);
        byteBuffer.put(instrumentName.getBytes());
        byteBuffer.position(18);
        byteBuffer.put(orderSymbol.getBytes());        
        // Pads the symbol with spaces to 10 bytes, 18 through 27.
        addEmptySpaces(orderSymbol, byteBuffer, 18);
        
        int expiry = refData.get(0, Integer.class, RefDataField.EXPIRY.value());
        byteBuffer.putInt(28, (int)expiry);

        // Only OPTIDX and OPTSTK take a strike (parsed from a string, so a non-integer throws) and
        // the option type from ref data. Every other instrument gets -1 and "XX".
        if("OPTIDX".equals(instrumentName) || "OPTSTK".equals(instrumentName))
        {
	        String strike = refData.get(String.class, RefDataField.STRIKE_PRICE.value());
	        byteBuffer.putInt(32, Integer.parseInt(strike));   
	        byteBuffer.position(36);
	        byteBuffer.put(optionType.getBytes());
        }
        else
        {
	        byteBuffer.putInt(32, (int)-1);   
	        byteBuffer.position(36);
	        byteBuffer.put("XX".getBytes());
        }
        // The long is widened to double, which holds it exactly up to 2^53.
        byteBuffer.putDouble(38, exchangeOrderId);
        
        // A client code is padded to 10 bytes at 46..55; without one, the field is ten spaces.
        if(clientCode != null)
        {
            byteBuffer.position(46);
            byteBuffer.put(clientCode.getBytes());
            addEmptySpaces(clientCode, byteBuffer, 46);
        }
        else
        {
        	byteBuffer.position(46);
        	byteBuffer.put("          ".getBytes());
        }
        byteBuffer.putShort(56, (short)1); //settlorid

        // Side is 1 for buy and 2 for anything else.
        if(order.getSide().isBuy())
        {
            byteBuffer.putShort(58, (short)1);//buysell
        }
        else
        {
        	byteBuffer.putShort(58, (short)2);//buysell
        }
        
        byteBuffer.putInt(72, qty); //volume
        // price * 10000 / 100 equals price * 100, rounded to the nearest tick in hundredths. For
        // example, 245.05 becomes 24505.
        byteBuffer.putInt(80, (int)Math.round(price*10000/100));//PRICE
        byteBuffer.putInt(88, entryDateTime); //Entry Date Time
        byteBuffer.putInt(92, lastModified); //Last Modified
        byteBuffer.position(96);
        
        // The first flag byte (offset 96) is 8 by default, 64 for MARKET and 2 for IOC. MARKET and
        // IOC also zero the ints at 60 and 84, while other types put qty at 60 as disclosed
        // volume. Types are matched by enum name, so order types must share names with
        // ExchangeOrderType.
        byte orderType1 = '\010';
        if(ExchangeOrderType.MARKET.name().equals(order.getType().name()))
        {
        	orderType1 = '@';
        	byteBuffer.putInt(60, 0);
            byteBuffer.putInt(84, 0);
        }
        else if(ExchangeOrderType.IOC.name().equals(order.getType().name()))
        {
        	orderType1 = '\002';
        	byteBuffer.putInt(60, 0);
            byteBuffer.putInt(84, 0);
        }
        else
        {
        	byteBuffer.putInt(60, qty); //DISCLOSED_VOLUME
        }
        byteBuffer.put(orderType1); //c
        
        // The second flag byte (offset 97) is 16 only for the amend code 20040; cancel and
        // everything else get 0.
        if(20040==code)
        {
           
            byte orderType2 = '\020';//ao
            byteBuffer.put(orderType2);
        }
        else
        {
            byte orderType2 = '\000';//ao
            byteBuffer.put(orderType2);
        }
        
        // branchId is cut to its low 16 bits.
        byteBuffer.putShort(98, (short)branchId);//p
        
        byteBuffer.putInt(100, userId); //v
        byteBuffer.position(104);
        // The broker id goes in relatively from 104; the absolute 'O' at 109 is written after it,
        // so that byte holds 'O' however long the id is.
        byteBuffer.put(brokerId.getBytes()); //brokerId
        
        
        byteBuffer.put(109, (byte)'O'); //Z0010
        
        // The broker id is written again, padded to 12 bytes at 110, but only when a client code
        // exists; otherwise twelve spaces.
        if(clientCode != null)
        {
            byteBuffer.position(110);
            byte[] brokerIdBytes = brokerId.getBytes();
            byteBuffer.put(brokerIdBytes);
            addEmptySpaces2(brokerId, byteBuffer, 110, 12);
        }
        else
        {
        	byteBuffer.position(110);
        	byteBuffer.put("            ".getBytes());
        }
        
        byteBuffer.position(124);
        byte addOrderFields = '\002';
        byteBuffer.put(addOrderFields);
        // The client order id sits at 126..129 and stays within the 32-bit field.
        byteBuffer.putInt(126, (int)(orderId & 0xFFFFFFFFL));
        
        // The short at 122 is 1 with a client code and 2 without, and pan (or ten spaces) starts
        // at 138.
        if(clientCode != null)
        {
        	byteBuffer.position(122);
            byteBuffer.putShort(122, (short)1);
            byteBuffer.position(138);
            byteBuffer.put(pan.getBytes());
        }
        else
        {
            byteBuffer.putShort(122, (short)2);
            byteBuffer.position(138);
            byteBuffer.put("          ".getBytes());
        }
        // nnfId is stored as a double at 130..137.
        byteBuffer.putDouble(130, nnfId);
        
        // The algo fields are taken from this order, stored in the instance fields, and written at
        // 148 and 152.
        algoId = order.get(int.class, OrderField.ALGO_ID.value());
        algoCategory = order.get(short.class, OrderField.ALGO_CATEGORY.value());
        byteBuffer.putInt(148,algoId);
        byteBuffer.putShort(152,algoCategory);
		log.info("algoId:" + algoId);
		log.info("algoCategory:" + algoCategory);
        
        // The result of either wrap replaces byteBuffer, so only the wrapped bytes are written.
        if(connectDirectly)
        {
        	byteBuffer = preAppendTAPHeader(byteBuffer);
        }
        else
        {
        	byteBuffer = preAppendOMSHeader(byteBuffer);
        }

        sendMessageToNSE(byteBuffer);
    }
    
    /**
     * Multi-leg orders are delegated by leg count. A single order is encoded into a 158-byte body
     * that has no exchange order number, entry time or last-modified fields, so every offset after
     * 37 is earlier than in the 186-byte layout. The leading short is the constant 20000. The
     * whole body is in a try block, so any failure is logged and the order is not sent.
     */
    protected void sendOrder(ChildOrder order, short code, int orderId, int qty, double price, long exchangeOrderId, 
    		String modifiedBy, int lastModified)
    {
    	try
    	{
    	if (order instanceof MLChildOrder)
    	{
    		MLChildOrder mLChildOrder = (MLChildOrder)order;
    		int noOfLegs = mLChildOrder.getMultiLegChildOrders().size();
        	
    		if(noOfLegs==2)
    		{
    			sendMLOrder(mLChildOrder, code, orderId, qty, price, exchangeOrderId, modifiedBy, lastModified);
    		}
    		else if(noOfLegs==3)
    		{
    			sendML3Order(mLChildOrder, code, orderId, qty, price, exchangeOrderId, modifiedBy, lastModified);
    		}
    		else
    		{
    			log.error("Unsupported number of legs in Multi Leg Order. No of legs:"+noOfLegs);

    		}
    		return;
    	}
    	
    	RefData refData = refDataManager.getRefData(order.getSymbol());

        if (refData == null) 
        {
            log.error("Could not find refData for symbol:"+order.getSymbol()+", order will not be placed");
            return;
        }

        Integer  token = refData.get(Integer.class, RefDataField.TOKEN.value());          
        String orderSymbol = refData.get(String.class, RefDataField.ORDER_SYMBOL.value());
        String optionType = refData.get(String.class, RefDataField.OPTION_TYPE.value());
        String instrumentName = refData.get(String.class, RefDataField.INSTRUMENT_NAME.value());
        String series = refData.get(String.class, RefDataField.SERIES.value());
        getBuySellFromOrder(order);

        // The first 8 bytes carry the transaction type, the user id at 2 and a zero short at 6, in
        // place of a 40-byte message header.
        ByteBuffer byteBuffer = ByteBuffer.allocate(158).order(ByteOrder.BIG_ENDIAN);
        byteBuffer.putShort(0, (short)20000);    //header transactiontype
        byteBuffer.putInt(2, userId);//header loginid
        byteBuffer.putShort(6, (short)0);//header sourceID 
        byteBuffer.putInt(8, token);//p: token
       
        byteBuffer.position(12);
        byteBuffer.put(instrumentName.getBytes());//p: instrument name
        byteBuffer.position(18);
        byteBuffer.put(orderSymbol.getBytes());//p:symbol
        
        addEmptySpaces(orderSymbol, byteBuffer, 18);//p: orderSymbol plus empty spaces
        
        int expiry = refData.get(0, Integer.class, RefDataField.EXPIRY.value());
        byteBuffer.putInt(28, (int)expiry);//p:expiry

        if("OPTIDX".equals(instrumentName) || "OPTSTK".equals(instrumentName))
        {
	        String strike = refData.get(String.class, RefDataField.STRIKE_PRICE.value());
	        byteBuffer.putInt(32, Integer.parseInt(strike));   //p:strike 1
	        byteBuffer.position(36);
	        byteBuffer.put(optionType.getBytes());//Option type
        }
        else
        {
	        byteBuffer.putInt(32, (int)-1);   //p:strike 1
	        byteBuffer.position(36);
	        byteBuffer.put("XX".getBytes());//Option type
        }

        // A client code is padded to 10 bytes at 38..47; otherwise ten spaces.
        if(clientCode != null)
        {
            byteBuffer.position(38);
            byteBuffer.put(clientCode.getBytes());
            addEmptySpaces(clientCode, byteBuffer, 38);
        }
        else
        {
        	byteBuffer.position(38);
        	byteBuffer.put("          ".getBytes());
        }
        byteBuffer.putShort(48, (short)1); //settlorid

        if(order.getSide().isBuy())
        {
            byteBuffer.putShort(50, (short)1);//buysell
        }
        else
        {
        	byteBuffer.putShort(50, (short)2);//buysell
        }
           
        byteBuffer.putInt(56, qty); //volume
        // Quantity is at 56 and price in hundredths at 60; for example, 99.5 becomes 9950.
        byteBuffer.putInt(60, (int)Math.round(price*10000/100));//PRICE
        byteBuffer.position(68);
        
        // Flags are chosen as in the cancel layout but placed at 68; MARKET and IOC zero the ints
        // at 52 and 64, and other types put qty at 52.
        byte orderType1 = '\010';
        if(ExchangeOrderType.MARKET.name().equals(order.getType().name()))
        {
        	orderType1 = '@';
        	byteBuffer.putInt(52, 0);
            byteBuffer.putInt(64, 0);
        }
        else if(ExchangeOrderType.IOC.name().equals(order.getType().name()))
        {
        	orderType1 = '\002';
        	byteBuffer.putInt(52, 0);
            byteBuffer.putInt(64, 0);
        }
        else
        {
        	byteBuffer.putInt(52, qty); //DISCLOSED_VOLUME
        }
        byteBuffer.put(orderType1); //c
        
        // The second flag at 69 is 16 only when code equals 2040.
        if(2040==code)
        {
           
            byte orderType2 = '\020';//ao
            byteBuffer.put(orderType2);
        }
        else
        {
            byte orderType2 = '\000';//ao
            byteBuffer.put(orderType2);
        }
        
        // branchId at 70 (low 16 bits), userId at 72, broker id from 76, and 'O' forced at 81
        // after the broker id.
        byteBuffer.putShort(70, (short)branchId);
        
        byteBuffer.putInt(72, userId); //v
        byteBuffer.position(76);
        byteBuffer.put(brokerId.getBytes()); //brokerId
        
        byteBuffer.put(81, (byte)'O'); //Z0010
        
        // A 12-byte padded broker id at 82 is written only with a client code.
        if(clientCode != null)
        {
            byteBuffer.position(82);
            byte[] brokerIdBytes = brokerId.getBytes();
            byteBuffer.put(brokerIdBytes);
            addEmptySpaces2(brokerId, byteBuffer, 82, 12);
        }
        else
        {
        	byteBuffer.position(82);
        	byteBuffer.put("            ".getBytes());
        }
        
        // Flag 2 at 96, then the client order id at 98..101.
        byteBuffer.position(96);
        byte addOrderFields = '\002';
        byteBuffer.put(addOrderFields);
        byteBuffer.putInt(98, (int)(orderId & 0xFFFFFFFFL));
        
        
        // The short at 94 is 1 with a client code and 2 without; pan or ten spaces go at 110.
        if(clientCode != null)
        {
        	byteBuffer.position(94);
            byteBuffer.putShort(94, (short)1);
            byteBuffer.position(110);
            byteBuffer.put(pan.getBytes());
        }
        else
        {
            byteBuffer.putShort(94, (short)2);
            byteBuffer.position(110);
            byteBuffer.put("          ".getBytes());
        }
        
        // nnfId as a double at 102..109, then algo id at 120 and category at 124.
        byteBuffer.putDouble(102, nnfId);
        
        algoId = order.get(int.class, OrderField.ALGO_ID.value());
        algoCategory = order.get(short.class, OrderField.ALGO_CATEGORY.value());
        byteBuffer.putInt(120,algoId);
        byteBuffer.putShort(124,algoCategory);
		log.info("algoId:" + algoId);
		log.info("algoCategory:" + algoCategory);
        
        // TAP wrapping gives 180 bytes and OMS wrapping 160.
        if(connectDirectly)
        {
        	byteBuffer = preAppendTAPHeader(byteBuffer);
        }
        else
        {
        	byteBuffer = preAppendOMSHeader(byteBuffer);
        }

        sendMessageToNSE(byteBuffer);
    	}
    	catch(Exception e)
    	{
    		log.error("Error while sending new order,", e);
    	}
    }
    
    /**
     * A debug dump that reads from a duplicate set to position 0, so the caller's buffer position
     * and limit are not touched.
     */
    protected static void logBuffer(ByteBuffer byteBuffer)
    {
    	ByteBuffer newBuffer = byteBuffer.duplicate();
    	
    	newBuffer.position(0);
    	
    	StringBuilder builder = new StringBuilder();
    	for (int i = 0; i < newBuffer.capacity(); i++)
    	{
    		if (newBuffer.hasRemaining())
    		{
    			builder.append(newBuffer.get()) ;
    			System.out.print(newBuffer.get()) ;
    		}
    	}
    	log.info(builder.toString());
    }
    
    /**
     * Reads the two bytes at position from a duplicate, leaving the caller's position unchanged.
     */
    protected void logShortInBuffer(ByteBuffer byteBuffer, int position)
    {
    	ByteBuffer newBuffer = byteBuffer.duplicate();
    	newBuffer.position(position);
    	short value = newBuffer.getShort();
    	log.info("Position:"+position + ", Short Value:" + value);
    }
    
    /**
     * Reads eight bytes at position as a long, on a duplicate.
     */
    protected void logLongInBuffer(ByteBuffer byteBuffer, int position)
    {
    	ByteBuffer newBuffer = byteBuffer.duplicate();
    	newBuffer.position(position);
    	long value = newBuffer.getLong();
    	log.info("Position:"+position + ", Long Value:" + value);
    }

    /**
     * Reads eight bytes at position as a double and truncates it to long before logging it.
     */
    protected void logDoubleInBuffer(ByteBuffer byteBuffer, int position)
    {
    	ByteBuffer newBuffer = byteBuffer.duplicate();
    	newBuffer.position(position);
    	long value = (long)newBuffer.getDouble();
    	log.info("Position:"+position + ", Long Value:" + value);
    }

	
    /**
     * Encodes a two-leg order into one 480-byte message. It has a 40-byte header from
     * populateHeader with the caller's code and length 480. Leg 1 sits at fixed offsets from 54,
     * and leg 2 at the offsets held in MS_SPD_LEG_INFO_2. Each leg takes its quantity, price and
     * side from its own child order. Missing ref data for either leg is logged and nothing is
     * sent; any other exception, such as fewer than two children, is caught and logged.
     */
    protected void sendMLOrder(MLChildOrder mLChildOrder, short code, int orderId, int qty, double price, long exchangeOrderId, 
    		String modifiedBy, int lastModified)
    {
    	try
    	{
                ChildOrder order1 = mLChildOrder.getMultiLegChildOrders().get(0);
                ChildOrder order2 = mLChildOrder.getMultiLegChildOrders().get(1);

                RefData refData1 = refDataManager.getRefData(order1.getSymbol());
        
                if (refData1 == null) 
                {
                    log.error("Could not find refData for symbol:"+order1.getSymbol()+", order will not be placed");
                    return;
                }
                
                Integer  token1 = refData1.get(Integer.class, RefDataField.TOKEN.value());          
                String orderSymbol1 = refData1.get(String.class, RefDataField.ORDER_SYMBOL.value());
                String optionType1 = refData1.get(String.class, RefDataField.OPTION_TYPE.value());
                String instrumentName1 = refData1.get(String.class, RefDataField.INSTRUMENT_NAME.value());
                
                RefData refData2 = refDataManager.getRefData(order2.getSymbol());
                
                if (refData2 == null) 
                {
                    log.error("Could not find refData for symbol:"+order2.getSymbol()+", order will not be placed");
                    return;
                }

                Integer  token2 = refData2.get(Integer.class, RefDataField.TOKEN.value());          
                String orderSymbol2 = refData2.get(String.class, RefDataField.ORDER_SYMBOL.value());
                String optionType2 = refData2.get(String.class, RefDataField.OPTION_TYPE.value());
                String instrumentName2 = refData2.get(String.class, RefDataField.INSTRUMENT_NAME.value());

                ByteBuffer byteBuffer = ByteBuffer.allocate(480).order(ByteOrder.BIG_ENDIAN);

                populateHeader(byteBuffer, code, 480);
                
                // 'C' at 40 and two zero shorts at 42 and 44. modifiedBy, a single space for new
                // orders and "T" for amend and cancel, goes at 46.
                byteBuffer.put(40, (byte)'C');//transaction category
                byteBuffer.putShort(42, (short)0); //Send Volume Disc Flag
                byteBuffer.putShort(44, (short)0); //Receive Volume Disc Flag
                byteBuffer.position(46);
                byteBuffer.put(modifiedBy.getBytes()); //modifiedBy
                
                byteBuffer.putShort(48, (short)0); //drvExps
                byteBuffer.putInt(54, token1);//p: token
               
                byteBuffer.position(58);
                byteBuffer.put(instrumentName1.getBytes());//p: instrument name
                byteBuffer.position(64);
                byteBuffer.put(orderSymbol1.getBytes());//p:symbol
                
                addEmptySpaces(orderSymbol1, byteBuffer, 64);//p: orderSymbol plus empty spaces
                
                int expiry = refData1.get(0, Integer.class, RefDataField.EXPIRY.value());
                byteBuffer.putInt(74, (int)expiry);//p:expiry

                if("OPTIDX".equals(instrumentName1) || "OPTSTK".equals(instrumentName1))
                {
                    String strike = refData1.get(String.class, RefDataField.STRIKE_PRICE.value());
                    byteBuffer.putInt(78, Integer.parseInt(strike));   //p:strike 1
                    byteBuffer.position(82);
                    byteBuffer.put(optionType1.getBytes());//Option type
                }
                else
                {
                    byteBuffer.putInt(78, (int)-1);   //p:strike 1
                    byteBuffer.position(82);
                    byteBuffer.put("XX".getBytes());//Option type
                }
                
                byteBuffer.putShort(84, (short)0);//caLevel
                byteBuffer.position(86);
                byteBuffer.put("     ".getBytes()); //opening broker id
                 
                byteBuffer.position(96);
                byteBuffer.put("  ".getBytes());

                // Amend and cancel pass the real exchange order number, stored as a double at 98.
                // New orders pass 0, and the field is filled by addEmptySpaces instead.
                if(exchangeOrderId != 0)
                {
        			log.info("setting exchangeOrderId" + exchangeOrderId);
        	        byteBuffer.putDouble(98, exchangeOrderId); //Exchange Order No
                }
                else
                {
        	        addEmptySpaces("" , byteBuffer, 98, 8); //Exchange Order No
                }
                
                // A client code is padded to 10 bytes at 106; otherwise ten spaces. Settlor 1 is
                // at 116 and leg-1 side at 118.
                if(clientCode != null)
                {
                    byteBuffer.position(106);
                    byteBuffer.put(clientCode.getBytes());
                    addEmptySpaces(clientCode, byteBuffer, 106);
                }
                else
                {
                	byteBuffer.position(106);
                	byteBuffer.put("          ".getBytes());
                }
                byteBuffer.putShort(116, (short)1); //settlorid

                if(order1.getSide().isBuy())
                {
                    byteBuffer.putShort(118, (short)1);//buysell
                }
                else
                {
                    byteBuffer.putShort(118, (short)2);//buysell
                }

                // Leg 1 sends its full quantity as both remaining and total volume at 128 and 132,
                // with no disclosed volume. Trigger, good-till and both time fields are zero.
                byteBuffer.putInt(120, 0); //DISCLOSED_VOLUME
                byteBuffer.putInt(124, 0); //DISCLOSED_VOLUME_REMAINING
                byteBuffer.putInt(128, (int)order1.getQuantity()); //TOTAL_VOLUME_REMAINING
                byteBuffer.putInt(132, (int)order1.getQuantity()); //VOLUME
                byteBuffer.putInt(136, 0);    //VOLUME_FILLED_TODAY
                // Leg price in hundredths, rounded: 10.125 becomes 1013.
                byteBuffer.putInt(140, (int)Math.round(order1.getPrice()*10000/100));//PRICE
                byteBuffer.putInt(144, 0);//TRIGGER_PRICE
                byteBuffer.putInt(148, (int)0);//GoodTill Date
                byteBuffer.putInt(152, 0); //ENTRY_DATE_TIME
                byteBuffer.putInt(156, 0); //LAST_MODIFIED
                byteBuffer.putInt(160, 0); //ENTRYTIME_SECOND
                
                
                // Leg flags are 10 at 164 and, at 165, 16 only for code 20040.
                byteBuffer.position(164);
                byte orderType1 = '\012';//ST_Order_Flags
                byteBuffer.put(orderType1); //ST_Order_Flags
                if(20040==code)
                {
                   
                    byte orderType2 = '\020';//ao
                    byteBuffer.put(orderType2);
                }
                else
                {
                    byte orderType2 = '\000';//ao
                    byteBuffer.put(orderType2); //ao
                }
                
                // branchId, userId and the broker id from 172 follow, and 'O' is at 201.
                byteBuffer.putShort(166, (short)branchId); //BranchId
                
                byteBuffer.putInt(168, userId); //user id
                
                byteBuffer.position(172);
                byteBuffer.put(brokerId.getBytes()); //brokerId
                
                byteBuffer.put(201, (byte)'O'); //CLOSE_FLAG
                
                // With a client code, the broker id is padded to 12 bytes at 202 and pan goes at
                // 240; without one, both are spaces.
                if(clientCode != null)
                {
                    byteBuffer.position(202);
                	byte[] brokerIdBytes = brokerId.getBytes();
                    byteBuffer.put(brokerIdBytes);
                    addEmptySpaces2(brokerId, byteBuffer, 202, 12);
                    byteBuffer.position(240);
                    byteBuffer.put(pan.getBytes());
                }
                else
                {
                	byteBuffer.position(202);
                	byteBuffer.put("            ".getBytes());
                	
                	byteBuffer.position(240);
                	byteBuffer.put("          ".getBytes());
                }
                
                byteBuffer.putShort(216, (short)10);
                
                // Flag 2 at 218 and 'P' at 219, then nnfId as a double at 224 and a zero double at
                // 232.
                byteBuffer.position(218);
                byte addOrderFields = '\002';
                byteBuffer.put(addOrderFields);
                byteBuffer.put(219, (byte)'P');
                
                byteBuffer.position(224);
                byteBuffer.putDouble(224, nnfId);
                byteBuffer.putDouble(232, 0);

                // Algo fields come from the multi-leg parent, not the legs, and go at 250 and 254.
                algoId = mLChildOrder.get(int.class, OrderField.ALGO_ID.value());
                algoCategory = mLChildOrder.get(short.class, OrderField.ALGO_CATEGORY.value());
                byteBuffer.putInt(250,algoId);
                byteBuffer.putShort(254,algoCategory);
        		log.info("algoId:" + algoId);
        		log.info("algoCategory:" + algoCategory);
        		
                // Written after the zero shorts at 42 and 44, so the order id owns bytes 41..44.
                // handle2LOrderResponse reads the order remark back from this same message offset.
                byteBuffer.putInt(41, (int)(orderId & 0xFFFFFFFFL));
                
                // The short at 214 is 1 with a client code and 2 without.
                if(clientCode != null)
                {
                    byteBuffer.putShort(214, (short)1);
                }
                else
                {
                	byteBuffer.putShort(214, (short)2);
                }
                
                // Leg 2 repeats leg 1's rules (token, instrument, padded symbol, expiry, strike or
                // -1 and "XX", side, volumes, price, flags) at the offsets held in
                // MS_SPD_LEG_INFO_2, with a zero MIN_FILL_AON.
                byteBuffer.putInt(MS_SPD_LEG_INFO_2.TOKEN, (int)token2);//p: token
                
                byteBuffer.position(MS_SPD_LEG_INFO_2.INSTRUMENT_NAME);
                byteBuffer.put(instrumentName2.getBytes());//p: instrument name
                byteBuffer.position(MS_SPD_LEG_INFO_2.SYMBOL);
                byteBuffer.put(orderSymbol2.getBytes());//p:symbol
                
                addEmptySpaces(orderSymbol2, byteBuffer, MS_SPD_LEG_INFO_2.SYMBOL);//p: orderSymbol plus empty spaces
                
                int expiry2 = refData2.get(0, Integer.class, RefDataField.EXPIRY.value());
                byteBuffer.putInt(MS_SPD_LEG_INFO_2.EXPIRY_DATE, (int)expiry2);//p:expiry

                if("OPTIDX".equals(instrumentName2) || "OPTSTK".equals(instrumentName2))
                {
                    String strike = refData2.get(String.class, RefDataField.STRIKE_PRICE.value());
                    byteBuffer.putInt(MS_SPD_LEG_INFO_2.STRIKE_PRICE, Integer.parseInt(strike));   //p:strike 1
                    byteBuffer.position(MS_SPD_LEG_INFO_2.OPTION_TYPE);
                    byteBuffer.put(optionType2.getBytes());//Option type
                }
                else
                {
                    byteBuffer.putInt(MS_SPD_LEG_INFO_2.STRIKE_PRICE, (int)-1);   //p:strike 2
                    byteBuffer.position(MS_SPD_LEG_INFO_2.OPTION_TYPE);
                    byteBuffer.put("XX".getBytes());//Option type
                }
                
                byteBuffer.putShort(MS_SPD_LEG_INFO_2.CA_LEVEL, (short)0);//caLevel
                byteBuffer.position(MS_SPD_LEG_INFO_2.OP_BROKERID);
                byteBuffer.put("     ".getBytes()); //opening broker id
                
                byteBuffer.position(MS_SPD_LEG_INFO_2.ORDER_TYPE);
                byteBuffer.put("  ".getBytes()); //order type id            

                if(order2.getSide().isBuy())
                {
                    byteBuffer.putShort(MS_SPD_LEG_INFO_2.BUY_SELL, (short)1);//buysell
                }
                else
                {
                	byteBuffer.putShort(MS_SPD_LEG_INFO_2.BUY_SELL, (short)2);//buysell
                }

                byteBuffer.putInt(MS_SPD_LEG_INFO_2.DISCLOSED_VOLUME, 0); //DISCLOSED_VOLUME
                byteBuffer.putInt(MS_SPD_LEG_INFO_2.DISCLOSED_VOLUME_REMAINING, 0); //DISCLOSED_VOLUME_REMAINING
                byteBuffer.putInt(MS_SPD_LEG_INFO_2.TOTAL_VOLUME_REMAINING, (int)order2.getQuantity()); //TOTAL_VOLUME_REMAINING
                byteBuffer.putInt(MS_SPD_LEG_INFO_2.VOLUME, (int)order2.getQuantity()); //VOLUME
                byteBuffer.putInt(MS_SPD_LEG_INFO_2.VOLUME_FILLED_TODAY, 0);    //VOLUME_FILLED_TODAY
                byteBuffer.putInt(MS_SPD_LEG_INFO_2.PRICE, (int)Math.round(order2.getPrice()*10000/100));//PRICE
                byteBuffer.putInt(MS_SPD_LEG_INFO_2.TRIGGER_PRICE, 0);//TRIGGER_PRICE
                byteBuffer.putInt(MS_SPD_LEG_INFO_2.MIN_FILL_AON, (int)0);
                
                byteBuffer.position(MS_SPD_LEG_INFO_2.ST_ORDER_FLAGS);
                orderType1 = '\012';//ST_Order_Flags
                byteBuffer.put(orderType1); //ST_Order_Flags
                if(20040==code)
                {
                   
                    byte orderType2 = '\020';//ao
                    byteBuffer.put(orderType2);
                }
                else
                {
                    byte orderType2 = '\000';//ao
                    byteBuffer.put(orderType2); //ao
                }
                
                byteBuffer.put(MS_SPD_LEG_INFO_2.OPEN_CLOSE, (byte)'O'); //CLOSE_FLAG

                byteBuffer.position(MS_SPD_LEG_INFO_2.ADDITIONAL_ORDER_FLAGS);
                addOrderFields = '\002';
                byteBuffer.put(addOrderFields);
                byteBuffer.put(MS_SPD_LEG_INFO_2.GIVE_UP_FLAG, (byte)'P');
                
                
                // TAP wrapping gives 502 bytes and OMS wrapping 482.
                if(connectDirectly)
                {
                	byteBuffer = preAppendTAPHeader(byteBuffer);
                }
                else
                {
                	byteBuffer = preAppendOMSHeader(byteBuffer);
                }

                sendMessageToNSE(byteBuffer);
    	}
        catch(Exception e)
        {
                log.error("Error while sending new order,", e);
        }
    }
    
    /**
     * Same 480-byte layout as sendMLOrder for the header and legs 1 and 2, plus a third leg at the
     * offsets held in MS_SPD_LEG_INFO_LEG3_2. The order must have at least three children;
     * otherwise get(2) throws and the exception is caught and logged. Ref data for every leg is
     * looked up before anything is encoded, so a missing symbol on any leg sends nothing.
     */
    protected void sendML3Order(MLChildOrder mLChildOrder, short code, int orderId, int qty, double price, long exchangeOrderId, 
    		String modifiedBy, int lastModified)
    {
    	try
    	{
            ChildOrder order1 = mLChildOrder.getMultiLegChildOrders().get(0);
            ChildOrder order2 = mLChildOrder.getMultiLegChildOrders().get(1);
            ChildOrder order3 = mLChildOrder.getMultiLegChildOrders().get(2);

            RefData refData1 = refDataManager.getRefData(order1.getSymbol());
    
            if (refData1 == null) 
            {
                log.error("Could not find refData for symbol:"+order1.getSymbol()+", order will not be placed");
                return;
            }
            
            Integer  token1 = refData1.get(Integer.class, RefDataField.TOKEN.value());          
            String orderSymbol1 = refData1.get(String.class, RefDataField.ORDER_SYMBOL.value());
            String optionType1 = refData1.get(String.class, RefDataField.OPTION_TYPE.value());
            String instrumentName1 = refData1.get(String.class, RefDataField.INSTRUMENT_NAME.value());
            String series1 = refData1.get(String.class, RefDataField.SERIES.value());

            getBuySellFromOrder(order1);
            
            RefData refData2 = refDataManager.getRefData(order2.getSymbol());
            
            if (refData2 == null) 
            {
                log.error("Could not find refData for symbol:"+order2.getSymbol()+", order will not be placed");
                return;
            }
            
            Integer  token2 = refData2.get(Integer.class, RefDataField.TOKEN.value());          
            String orderSymbol2 = refData2.get(String.class, RefDataField.ORDER_SYMBOL.value());
            String optionType2 = refData2.get(String.class, RefDataField.OPTION_TYPE.value());
            String instrumentName2 = refData2.get(String.class, RefDataField.INSTRUMENT_NAME.value());
            
            RefData refData3 = refDataManager.getRefData(order3.getSymbol());
            
            if (refData3 == null) 
            {
                log.error("Could not find refData for symbol:"+order3.getSymbol()+", order will not be placed");
                return;
            }
            
            Integer  token3 = refData3.get(Integer.class, RefDataField.TOKEN.value());          
            String orderSymbol3 = refData3.get(String.class, RefDataField.ORDER_SYMBOL.value());
            String optionType3 = refData3.get(String.class, RefDataField.OPTION_TYPE.value());
            String instrumentName3 = refData3.get(String.class, RefDataField.INSTRUMENT_NAME.value());

            // The buffer is the same size as the two-leg message, so the third leg's offsets must
            // fall inside the 480 bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocate(480).order(ByteOrder.BIG_ENDIAN);

            populateHeader(byteBuffer, code, 480);
            
            byteBuffer.put(40, (byte)'C');//transaction category
            byteBuffer.putShort(42, (short)0); //Send Volume Disc Flag
            byteBuffer.putShort(44, (short)0); //Receive Volume Disc Flag
            byteBuffer.position(46);
            byteBuffer.put(modifiedBy.getBytes()); //modifiedBy
            
            byteBuffer.putShort(48, (short)0); //drvExps
            byteBuffer.putInt(54, token1);//p: token
           
            byteBuffer.position(58);
            byteBuffer.put(instrumentName1.getBytes());//p: instrument name
            byteBuffer.position(64);
            byteBuffer.put(orderSymbol1.getBytes());//p:symbol
            
            addEmptySpaces(orderSymbol1, byteBuffer, 64);//p: orderSymbol plus empty spaces
            
            int expiry = refData1.get(0, Integer.class, RefDataField.EXPIRY.value());
            byteBuffer.putInt(74, (int)expiry);//p:expiry

            if("OPTIDX".equals(instrumentName1) || "OPTSTK".equals(instrumentName1))
            {
                String strike = refData1.get(String.class, RefDataField.STRIKE_PRICE.value());
                byteBuffer.putInt(78, Integer.parseInt(strike));   //p:strike 1
                byteBuffer.position(82);
                byteBuffer.put(optionType1.getBytes());//Option type
            }
            else
            {
                byteBuffer.putInt(78, (int)-1);   //p:strike 1
                byteBuffer.position(82);
                byteBuffer.put("XX".getBytes());//Option type
            }
            
            byteBuffer.putShort(84, (short)0);//caLevel
            byteBuffer.position(86);
            byteBuffer.put("     ".getBytes()); //opening broker id
             
            byteBuffer.position(96);
            byteBuffer.put("  ".getBytes());

            // As in the two-leg message, a non-zero exchange order number goes at 98 as a double,
            // and zero means a new order.
            if(exchangeOrderId != 0)
            {
    			log.info("setting exchangeOrderId" + exchangeOrderId);
    	        byteBuffer.putDouble(98, exchangeOrderId); //Exchange Order No
            }
            else
            {
    	        addEmptySpaces("" , byteBuffer, 98, 8); //Exchange Order No
            }
            
            if(clientCode != null)
            {
                byteBuffer.position(106);
                byteBuffer.put(clientCode.getBytes());
                addEmptySpaces(clientCode, byteBuffer, 106);
            }
            else
            {
            	byteBuffer.position(106);
            	byteBuffer.put("          ".getBytes());
            }
            byteBuffer.putShort(116, (short)1); //settlorid

            if(order1.getSide().isBuy())
            {
                byteBuffer.putShort(118, (short)1);//buysell
            }
            else
            {
                byteBuffer.putShort(118, (short)2);//buysell
            }

            byteBuffer.putInt(120, 0); //DISCLOSED_VOLUME
            byteBuffer.putInt(124, 0); //DISCLOSED_VOLUME_REMAINING
            byteBuffer.putInt(128, (int)order1.getQuantity()); //TOTAL_VOLUME_REMAINING
            byteBuffer.putInt(132, (int)order1.getQuantity()); //VOLUME
            byteBuffer.putInt(136, 0);    //VOLUME_FILLED_TODAY
            byteBuffer.putInt(140, (int)Math.round(order1.getPrice()*10000/100));//PRICE
            byteBuffer.putInt(144, 0);//TRIGGER_PRICE
            byteBuffer.putInt(148, (int)0);//GoodTill Date
            byteBuffer.putInt(152, 0); //ENTRY_DATE_TIME
            byteBuffer.putInt(156, 0); //LAST_MODIFIED
            byteBuffer.putInt(160, 0); //ENTRYTIME_SECOND
            
            
            byteBuffer.position(164);
            byte orderType1 = '\012';//ST_Order_Flags
            byteBuffer.put(orderType1); //ST_Order_Flags
            if(20040==code)
            {
               
                byte orderType2 = '\020';//ao
                byteBuffer.put(orderType2);
            }
            else
            {
                byte orderType2 = '\000';//ao
                byteBuffer.put(orderType2); //ao
            }
            
            byteBuffer.putShort(166, (short)branchId); //BranchId
            
            byteBuffer.putInt(168, userId); //user id
            
            byteBuffer.position(172);
            byteBuffer.put(brokerId.getBytes()); //brokerId
            
            byteBuffer.put(201, (byte)'O'); //CLOSE_FLAG
            
            if(clientCode != null)
            {
                byteBuffer.position(202);
            	byte[] brokerIdBytes = brokerId.getBytes();
                byteBuffer.put(brokerIdBytes);
                addEmptySpaces2(brokerId, byteBuffer, 202, 12);
                byteBuffer.position(240);
                byteBuffer.put(pan.getBytes());
            }
            else
            {
            	byteBuffer.position(202);
            	byteBuffer.put("            ".getBytes());
            	
            	byteBuffer.position(240);
            	byteBuffer.put("          ".getBytes());
            }
            
            byteBuffer.putShort(216, (short)10);
            
            byteBuffer.position(218);
            byte addOrderFields = '\002';
            byteBuffer.put(addOrderFields);
            byteBuffer.put(219, (byte)'P');
            
            byteBuffer.position(224);
            byteBuffer.putDouble(224, nnfId);
            byteBuffer.putDouble(232, 0);

            algoId = mLChildOrder.get(int.class, OrderField.ALGO_ID.value());
            algoCategory = mLChildOrder.get(short.class, OrderField.ALGO_CATEGORY.value());
            byteBuffer.putInt(250,algoId);
            byteBuffer.putShort(254,algoCategory);
    		log.info("algoId:" + algoId);
    		// The order id at 41 is written last among the header-area fields, so it overwrites
    		// bytes 42..44 set earlier.
    		log.info("algoCategory:" + algoCategory);
    		
            byteBuffer.putInt(41, (int)(orderId & 0xFFFFFFFFL));
            
            if(clientCode != null)
            {
                byteBuffer.putShort(214, (short)1);
            }
            else
            {
            	byteBuffer.putShort(214, (short)2);
            }
            
            byteBuffer.putInt(MS_SPD_LEG_INFO_2.TOKEN, (int)token2);//p: token
            
            byteBuffer.position(MS_SPD_LEG_INFO_2.INSTRUMENT_NAME);
            byteBuffer.put(instrumentName2.getBytes());//p: instrument name
            byteBuffer.position(MS_SPD_LEG_INFO_2.SYMBOL);
            byteBuffer.put(orderSymbol2.getBytes());//p:symbol
            
            addEmptySpaces(orderSymbol2, byteBuffer, MS_SPD_LEG_INFO_2.SYMBOL);//p: orderSymbol plus empty spaces
            
            int expiry2 = refData2.get(0, Integer.class, RefDataField.EXPIRY.value());
            byteBuffer.putInt(MS_SPD_LEG_INFO_2.EXPIRY_DATE, (int)expiry2);//p:expiry

            if("OPTIDX".equals(instrumentName2) || "OPTSTK".equals(instrumentName2))
            {
                String strike = refData2.get(String.class, RefDataField.STRIKE_PRICE.value());
                byteBuffer.putInt(MS_SPD_LEG_INFO_2.STRIKE_PRICE, Integer.parseInt(strike));   //p:strike 1
                byteBuffer.position(MS_SPD_LEG_INFO_2.OPTION_TYPE);
                byteBuffer.put(optionType2.getBytes());//Option type
            }
            else
            {
                byteBuffer.putInt(MS_SPD_LEG_INFO_2.STRIKE_PRICE, (int)-1);   //p:strike 2
                byteBuffer.position(MS_SPD_LEG_INFO_2.OPTION_TYPE);
                byteBuffer.put("XX".getBytes());//Option type
            }
            
            byteBuffer.putShort(MS_SPD_LEG_INFO_2.CA_LEVEL, (short)0);//caLevel
            byteBuffer.position(MS_SPD_LEG_INFO_2.OP_BROKERID);
            byteBuffer.put("     ".getBytes()); //opening broker id
            
            byteBuffer.position(MS_SPD_LEG_INFO_2.ORDER_TYPE);
            byteBuffer.put("  ".getBytes()); //order type id            

            if(order2.getSide().isBuy())
            {
                byteBuffer.putShort(MS_SPD_LEG_INFO_2.BUY_SELL, (short)1);//buysell
            }
            else
            {
            	byteBuffer.putShort(MS_SPD_LEG_INFO_2.BUY_SELL, (short)2);//buysell
            }

            byteBuffer.putInt(MS_SPD_LEG_INFO_2.DISCLOSED_VOLUME, 0); //DISCLOSED_VOLUME
            byteBuffer.putInt(MS_SPD_LEG_INFO_2.DISCLOSED_VOLUME_REMAINING, 0); //DISCLOSED_VOLUME_REMAINING
            byteBuffer.putInt(MS_SPD_LEG_INFO_2.TOTAL_VOLUME_REMAINING, (int)order2.getQuantity()); //TOTAL_VOLUME_REMAINING
            byteBuffer.putInt(MS_SPD_LEG_INFO_2.VOLUME, (int)order2.getQuantity()); //VOLUME
            byteBuffer.putInt(MS_SPD_LEG_INFO_2.VOLUME_FILLED_TODAY, 0);    //VOLUME_FILLED_TODAY
            byteBuffer.putInt(MS_SPD_LEG_INFO_2.PRICE, (int)Math.round(order2.getPrice()*10000/100));//PRICE
            byteBuffer.putInt(MS_SPD_LEG_INFO_2.TRIGGER_PRICE, 0);//TRIGGER_PRICE
            byteBuffer.putInt(MS_SPD_LEG_INFO_2.MIN_FILL_AON, (int)0);
            
            byteBuffer.position(MS_SPD_LEG_INFO_2.ST_ORDER_FLAGS);
            orderType1 = '\012';//ST_Order_Flags
            byteBuffer.put(orderType1); //ST_Order_Flags
            if(20040==code)
            {
               
                byte orderType2 = '\020';//ao
                byteBuffer.put(orderType2);
            }
            else
            {
                byte orderType2 = '\000';//ao
                byteBuffer.put(orderType2); //ao
            }
            
            byteBuffer.put(MS_SPD_LEG_INFO_2.OPEN_CLOSE, (byte)'O'); //CLOSE_FLAG

            byteBuffer.position(MS_SPD_LEG_INFO_2.ADDITIONAL_ORDER_FLAGS);
            addOrderFields = '\002';
            byteBuffer.put(addOrderFields);
            byteBuffer.put(MS_SPD_LEG_INFO_2.GIVE_UP_FLAG, (byte)'P');
            
            // Leg 3 follows leg 2's rules, with its own token, symbol, expiry, strike, side,
            // quantity and price from the third child order and its ref data.
            byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.TOKEN, (int)token3);//p: token
            
            byteBuffer.position(MS_SPD_LEG_INFO_LEG3_2.INSTRUMENT_NAME);
            byteBuffer.put(instrumentName3.getBytes());//p: instrument name
            byteBuffer.position(MS_SPD_LEG_INFO_LEG3_2.SYMBOL);
            byteBuffer.put(orderSymbol3.getBytes());//p:symbol
            
            addEmptySpaces(orderSymbol3, byteBuffer, MS_SPD_LEG_INFO_LEG3_2.SYMBOL);//p: orderSymbol plus empty spaces
            
            int expiry3 = refData3.get(0, Integer.class, RefDataField.EXPIRY.value());
            byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.EXPIRY_DATE, (int)expiry3);//p:expiry

            if("OPTIDX".equals(instrumentName3) || "OPTSTK".equals(instrumentName3))
            {
                String strike = refData3.get(String.class, RefDataField.STRIKE_PRICE.value());
                byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.STRIKE_PRICE, Integer.parseInt(strike));   //p:strike 1
                byteBuffer.position(MS_SPD_LEG_INFO_LEG3_2.OPTION_TYPE);
                byteBuffer.put(optionType3.getBytes());//Option type
            }
            else
            {
                byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.STRIKE_PRICE, (int)-1);   //p:strike 2
                byteBuffer.position(MS_SPD_LEG_INFO_LEG3_2.OPTION_TYPE);
                byteBuffer.put("XX".getBytes());//Option type
            }
            
            byteBuffer.putShort(MS_SPD_LEG_INFO_LEG3_2.CA_LEVEL, (short)0);//caLevel
            byteBuffer.position(MS_SPD_LEG_INFO_LEG3_2.OP_BROKERID);
            byteBuffer.put("     ".getBytes()); //opening broker id
            
            byteBuffer.position(MS_SPD_LEG_INFO_LEG3_2.ORDER_TYPE);
            byteBuffer.put("  ".getBytes()); //order type id            

            if(order3.getSide().isBuy())
            {
                byteBuffer.putShort(MS_SPD_LEG_INFO_LEG3_2.BUY_SELL, (short)1);//buysell
            }
            else
            {
            	byteBuffer.putShort(MS_SPD_LEG_INFO_LEG3_2.BUY_SELL, (short)2);//buysell
            }

            byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.DISCLOSED_VOLUME, 0); //DISCLOSED_VOLUME
            byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.DISCLOSED_VOLUME_REMAINING, 0); //DISCLOSED_VOLUME_REMAINING
            byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.TOTAL_VOLUME_REMAINING, (int)order3.getQuantity()); //TOTAL_VOLUME_REMAINING
            byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.VOLUME, (int)order3.getQuantity()); //VOLUME
            byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.VOLUME_FILLED_TODAY, 0);    //VOLUME_FILLED_TODAY
            byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.PRICE, (int)Math.round(order3.getPrice()*10000/100));//PRICE
            byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.TRIGGER_PRICE, 0);//TRIGGER_PRICE
            byteBuffer.putInt(MS_SPD_LEG_INFO_LEG3_2.MIN_FILL_AON, (int)0);
            
            byteBuffer.position(MS_SPD_LEG_INFO_LEG3_2.ST_ORDER_FLAGS);
            orderType1 = '\012';//ST_Order_Flags
            byteBuffer.put(orderType1); //ST_Order_Flags
            // As on the other legs, the second flag is 16 only for the amend code 20040.
            if(20040==code)
            {
               
                byte orderType2 = '\020';//ao
                byteBuffer.put(orderType2);
            }
            else
            {
                byte orderType2 = '\000';//ao
                byteBuffer.put(orderType2); //ao
            }
            
            byteBuffer.put(MS_SPD_LEG_INFO_LEG3_2.OPEN_CLOSE, (byte)'O'); //CLOSE_FLAG

            byteBuffer.position(MS_SPD_LEG_INFO_LEG3_2.ADDITIONAL_ORDER_FLAGS);
            addOrderFields = '\002';
            byteBuffer.put(addOrderFields);
            byteBuffer.put(MS_SPD_LEG_INFO_LEG3_2.GIVE_UP_FLAG, (byte)'P');
            
            // The three-leg message is wrapped and sent the same way as the two-leg one, at the
            // same total length.
            if(connectDirectly)
            {
            	byteBuffer = preAppendTAPHeader(byteBuffer);
            }
            else
            {
            	byteBuffer = preAppendOMSHeader(byteBuffer);
            }

            sendMessageToNSE(byteBuffer);
    	}
        catch(Exception e)
        {
                log.error("Error while sending new order,", e);
        }
    }

	/**
	 * Pads a field to 10 bytes with single-byte spaces, using relative puts at index + length
	 * through index + 9. For example, "NIFTY" (5 chars) gets spaces at index+5..index+9. A string
	 * of 10 or more characters gets no padding, and the position ends after the last byte written.
	 */
	protected void addEmptySpaces(String orderSymbol, ByteBuffer byteBuffer, int index)
	{
    	int length = orderSymbol.length();
    	for(int i = length; i < 10; i++)
    	{
            byteBuffer.position(index + i);
            byteBuffer.put(" ".getBytes());
    	}
	}

	/**
	 * For each i from the string's length to fieldLength - 1, writes ' ' with putChar, a two-byte
	 * big-endian char, at absolute index + i; the buffer position does not move.
	 */
	protected void addEmptySpaces(String orderSymbol, ByteBuffer byteBuffer, int index, int fieldLength)
	{
    	int length = orderSymbol.length();
    	for(int i = length; i < fieldLength; i++)
    	{
    		byteBuffer.putChar(index + i, ' ');
    	}
	}
	
	/**
	 * Same as the 10-byte version but with the field length given. For example, a 5-character
	 * broker id in a 12-byte field gets spaces at index+5..index+11.
	 */
	protected void addEmptySpaces2(String brokerId, ByteBuffer byteBuffer, int index, int fieldLength)
    {
    	int length = brokerId.length();
    	for(int i = length; i < fieldLength; i++)
    	{
    		byteBuffer.position(index + i);
            byteBuffer.put(" ".getBytes());
    	}
    }
   
	/**
	 * Maps the four listed instrument names to two-letter series codes; any other name, including
	 * null, returns defaultSeries.
	 */
	protected String getSeriesFromInstrumentName(String instrumentName, String defaultSeries)
    {
    	if("FUTIDX".equals(instrumentName))
    	{
    		return "FI";
    	}
    	else if("FUTSTK".equals(instrumentName))
    	{
    		return "FU";
    	}
    	else if("OPTIDX".equals(instrumentName))
    	{
    		return "OI";
    	}
    	else if("OPTSTK".equals(instrumentName))
    	{
    		return "OU";
    	}
    	
    	return defaultSeries;
    }
 
	public Socket getServer() {
		return server;
	}

	/**
	 * A null argument is ignored and the current socket is kept.
	 */
	public void setServer(Socket server) {
		if (null != server) {
			this.server = server;
		}
	}

	/**
	 * Returns the live flag itself, so a caller can set it true once the socket is connected.
	 */
	public AtomicBoolean getIsConnected() {
        return isConnected;
    }
    
    /**
     * Each call starts another thread running the read loop; all such threads read from the same
     * socket.
     */
    public void startProcessing()
    {
        (new Thread () 
        {
            @Override
            public void run () 
            {
                handleResponseFromDataMan();
            }
        }).start();
    }
    
    /**
     * Starts at 1 and is read and advanced only inside the synchronized preAppendTAPHeader.
     */
    private int sequenceNumber = 1;
    /**
     * Created on first use and reused; reset before each digest, under the same lock.
     */
    private MessageDigest messageDigest = null;

	/**
	 * Synchronized because the heartbeat thread and order threads share sequenceNumber and
	 * messageDigest. The frame is a 2-byte total length, a 4-byte sequence number, a 16-byte MD5
	 * digest of the body, then the body. For example, a 158-byte body gives a 180-byte frame with
	 * 180 in the length field. If MD5 is unavailable it returns null without advancing the
	 * sequence.
	 */
	public synchronized ByteBuffer preAppendTAPHeader(ByteBuffer messageData)
    {
    	ByteBuffer byteBuffer = null;
    	try 
        {
            byteBuffer = ByteBuffer.allocate(tapHeaderLength + messageData.capacity()).order(ByteOrder.BIG_ENDIAN);
            // The length counts the 22 header bytes as well as the body.
            byteBuffer.putShort(0, (short) (tapHeaderLength + messageData.capacity())); 
            byteBuffer.putInt(2, sequenceNumber);
            
    		if (messageDigest == null) {
    			messageDigest = MessageDigest.getInstance("MD5");
    		}
    		messageDigest.reset();
            // array() is the whole backing array; bodies here come from ByteBuffer.allocate, so it
            // matches capacity.
            messageDigest.update(messageData.array());

            byte[] digest = messageDigest.digest();
            byteBuffer.position(6);
            byteBuffer.put(digest);
            
            byteBuffer.position(tapHeaderLength);
            byteBuffer.put(messageData.array());
            
            // After Integer.MAX_VALUE the next number is 1, so the sequence stays positive.
            if(sequenceNumber == Integer.MAX_VALUE)
            {
            	sequenceNumber = 1;
            }
            else
            {
        		sequenceNumber++;
            }
        } 
        catch (NoSuchAlgorithmException e) 
        {
            log.error("Error findin hash of message data", e);
        }
        return byteBuffer;
    }

    /**
     * Prefixes the body with a 2-byte length that counts only the body. For example, a 186-byte
     * body gives 188 bytes with 186 in the prefix. It returns null only if building fails.
     */
    public ByteBuffer preAppendOMSHeader(ByteBuffer messageData) 
    {
        ByteBuffer byteBuffer = null;
    	try
    	{
            byteBuffer = ByteBuffer.allocate(2 + messageData.capacity()).order(ByteOrder.BIG_ENDIAN);
            byteBuffer.putShort(0, (short) messageData.capacity());
            byteBuffer.position(2);
            byteBuffer.put(messageData.array());
    	}
    	catch(Exception e)
    	{
    		log.error("Error in preAppendOMSHeader", e);
    	}
    	return byteBuffer;
    }
    
    /**
     * Writes a 40-byte message header in one of two layouts, and both put the total length at 38.
     * Without DC, the user id goes as a short at 0 and 2, zero log time at 4, two spaces at 8, the
     * transaction code at 10, source 0 at 12 and zeros at 14..37. The length is cut to a short.
     */
    public void populateHeader(ByteBuffer byteBuffer, int transactionCode, int length)
	{
    	if(isDcEnabled())
    	{
    		populateHeaderDC(byteBuffer, transactionCode, length);
    	}
    	else
    	{
            byteBuffer.putShort(0, (short)userId);    //header loginid
            byteBuffer.putShort(2, (short)userId);
            byteBuffer.putInt(4, 0);//Log Time

            byteBuffer.position(8);
            byteBuffer.put("  ".getBytes());//Alternate User Id

            byteBuffer.putShort(10, (short)transactionCode);//header transaction type
            byteBuffer.putShort(12, (short)0);//header sourceID
            byteBuffer.putLong(14, (long)0);//time stamp
            byteBuffer.putLong(22, (long)0);//time stamp
            byteBuffer.putLong(30, (long)0);//time stamp

            byteBuffer.putShort(38, (short)length);//Transaction length
    	}
	}

    /**
     * The DC layout puts the transaction code first, matching inbound frames where the code is the
     * first field after the 22-byte header. It then writes zero at 2, two spaces at 6, the user id
     * as an int at 8, source 0 at 12, zeros at 14..37 and the length at 38.
     */
    public void populateHeaderDC(ByteBuffer byteBuffer, int transactionCode, int length)
	{
        byteBuffer.putShort(0, (short)transactionCode);    
        byteBuffer.putInt(2, 0);
        byteBuffer.position(6);
        byteBuffer.put("  ".getBytes());//Alternate User Id
        byteBuffer.putInt(8, userId);

        byteBuffer.putShort(12, (short)0);//header sourceID
        byteBuffer.putLong(14, (long)0);//time stamp
        byteBuffer.putLong(22, (long)0);//time stamp
        byteBuffer.putLong(30, (long)0);//time stamp

        byteBuffer.putShort(38, (short)length);//Transaction length
    }

    /**
     * Builds a sample 214-byte header and prints a short. getShort() with no index reads at the
     * current position, which the last relative put leaves at 38, the length field.
     */
    private static void parseHeaderDC()
	{
		ByteBuffer byteBuffer = ByteBuffer.allocate(214).order(ByteOrder.BIG_ENDIAN);
        byteBuffer.putShort(0, (short)2300);   //header transactiontype
        byteBuffer.putLong(2, (long)0);
        byteBuffer.position(6);
        byteBuffer.put("  ".getBytes());//Alternate User Id
        byteBuffer.putLong(8,(long)46113);

        byteBuffer.putShort(12, (short)0);//header sourceID

        byteBuffer.position(14);
        byteBuffer.put("00000000".getBytes());//time stamp
        byteBuffer.position(22);
        byteBuffer.put("00000000".getBytes());//time stamp
        byteBuffer.position(30);
        byteBuffer.put("00000000".getBytes());//time stamp

        byteBuffer.putShort(38, (short)214);//Transaction length
        
        try
        {
	        short transCode = byteBuffer.getShort();
	        System.out.println("transCode" + transCode);
        }
        catch(NumberFormatException e)
        {
        	log.error("Error populating header", e);
        }
	}

	/**
	 * Like the four-argument addEmptySpaces but writes the char '0', two bytes each, at absolute
	 * index + i.
	 */
	protected void addZeros(String orderSymbol, ByteBuffer byteBuffer, int index, int fieldLength)
	{
    	int length = orderSymbol.length();
    	for(int i = length; i < fieldLength; i++)
    	{
    		byteBuffer.putChar(index + i, '0');
    	}
	}

    /**
     * Writes eight single-byte spaces at index..index+7 and leaves the position at index+8.
     */
    protected void addEmptySpace(ByteBuffer byteBuffer, int index)
	{
        byteBuffer.position(index);
        byteBuffer.put("        ".getBytes());
	}

	public int getOrderPerSecond() {
		return orderPerSecond;
	}

	/**
	 * Changes only the stored number; rateLimiter keeps the rate it was built with in the
	 * constructor.
	 */
	public void setOrderPerSecond(int orderPerSecond) {
		this.orderPerSecond = orderPerSecond;
	}

	/**
	 * When dcEnabled, it blocks in acquire until a permit is free, then writes the whole backing
	 * array. lastMessageSentTime moves only after a write succeeds, so failed writes do not delay
	 * heartbeats. An IOException is logged and the message is dropped. Heartbeats go through here
	 * too and take permits like orders.
	 */
	public void sendMessageToNSE(ByteBuffer byteBuffer)
	{
		try
		{
			OutputStream out = server.getOutputStream();
			if(dcEnabled)
			{
				// Guava spaces permits evenly: at 200 per second, writes are about 5 ms apart.
				rateLimiter.acquire();
			}
            out.write(byteBuffer.array());
            lastMessageSentTime  = System.currentTimeMillis();
		}
		catch(IOException e)
		{
			log.error("Error seding message to NSE", e);
		}
	}

	/**
	 * Runs on the scheduler thread. After more than 25000 ms without a successful write, it sends
	 * a header-only 40-byte message with code 23506, always TAP-wrapped, so 62 bytes go out.
	 */
	private void sendHeartbeat() 
	{
		if(dcEnabled)
		{
			long currentTime = System.currentTimeMillis();
			if((currentTime - lastMessageSentTime) > 25000)
			{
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
	 * Changes the header layout chosen by populateHeader and whether sending takes a rate permit.
	 * rateLimiter is created only in the constructor, when dcEnabled was true then.
	 */
	public void setDcEnabled(boolean dcEnabled) {
		this.dcEnabled = dcEnabled;
	}

	public AtomicBoolean getIsLoggedIn() {
		return isLoggedIn;
	}

	/**
	 * Replaces the flag object, so references obtained earlier from getIsLoggedIn no longer see
	 * updates made by the read loop.
	 */
	public void setIsLoggedIn(AtomicBoolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}
	
	public String getPan() {
		return pan;
	}

	/**
	 * Takes effect for the next order body built; bodies already built keep the old value.
	 */
	public void setPan(String pan) {
		this.pan = pan;
	}
	
}
