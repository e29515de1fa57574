/*
 * Maintains one session with an NSE order gateway over a plain socket and turns the gateway's
 * responses into order events for an IDownStreamListener. connect opens the socket and signs on,
 * either directly or through a GR step that returns a new host, port and session key. It then
 * hands the socket to an ExchangeOrderSenderTrim, which does the sending and the header framing.
 * processResponse finds the affected ChildOrder in three synchronized maps, updates its status and
 * quantities, and reports it. initOrderSender must run before init or any request builder, because
 * they all call orderSender.
 */
package com.belremex.adaptor.nse.oms;

import com.belremex.adaptor.DataManResponseListener;
import com.belremex.adaptor.nse.NSEOrderResponse;
import com.belremex.common.business.ChildOrder;
import com.belremex.common.business.Execution;
import com.belremex.common.business.MLChildOrder;
import com.belremex.common.business.RefDataField;
import com.belremex.common.downstream.IDownStreamListener;
import com.belremex.common.staticdata.IRefDataManager;
import com.belremex.common.staticdata.RefData;
import com.belremex.common.type.ExecType;
import com.belremex.common.type.OrdStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExchangeConnectorTrim implements DataManResponseListener<NSEOrderResponse>,IExchangeConnector
{

    private static final Logger log = LoggerFactory.getLogger(ExchangeConnectorTrim.class);

    /**
     * Set to true only at the end of a successful connect, and cleared by a CONNECTION_RESET
     * response and by uninit. It is volatile because the reconnect loop on the response thread
     * polls it while other threads change it.
     */
    private volatile boolean initialized = false;

    private ExchangeOrderSenderTrim orderSender;

    /**
     * Primary lookup keyed by the response's order id. An entry leaves on CANCELED, or on FILLED
     * once the remaining quantity reaches zero.
     */
    private Map<String, ChildOrder> uOrders = Collections.synchronizedMap(new HashMap<String,ChildOrder>());

    /**
     * Second lookup by order id, tried when uOrders has no entry. An entry leaves on REJECTED or
     * CANCELED.
     */
    private Map<String, ChildOrder> cancelOrders = Collections.synchronizedMap(new HashMap<String,ChildOrder>());

    /**
     * Keyed by the exchange's response order number and filled on the first response that resolves
     * an order. It lets later responses that carry an unknown order id still reach their order.
     */
    private Map<String, ChildOrder> exchangeIdToOrderMap = Collections.synchronizedMap(new HashMap<String,ChildOrder>());

    private IDownStreamListener listener;

    private int containerId;

    private String clientCode;

    private int userId;

    private String password;

    private String brokerId;

    private int branchId;

    private int versionNumber;

    private String workstationName;

    private String brokerName;

    private long nnfId;

    private static int count = 1;

    IRefDataManager refDataManager;

    /**
     * Default host and port that connect dials first, whether or not GR is enabled.
     */
    private String socketIP = "172.18.0.43";

    private int port = 9602;

    /**
     * Milliseconds slept before each reconnect attempt, and -1 disables reconnecting. The log
     * shows whole seconds by integer division, so 2000 logs 2 and 1500 logs 1.
     */
    private int bbRetryConnectInterval=2000;

    private boolean dcEnabled = false;

    private int orderPerSecond=200;

    private boolean connectWithGR = false;
    
    /**
     * Written as a short at offset 40 of both the GR request and the box sign-on request.
     */
    private short boxId = 4981;

    /**
     * Length of the framing header that precedes each response read here, so every response field
     * offset below is added to it.
     */
    private int tapHeaderLength = 22;
    
    private boolean trim = false;

    /**
     * Resolves the order first by order id in uOrders, then in cancelOrders, then by response
     * order number. A response matching none of these is logged and dropped, and every other
     * response updates the order and fires exactly one listener callback.
     */
    @Override
    public void processResponse(NSEOrderResponse response) {

        log.info("In processResponse");
        NSEOrderResponse.OrderStatus status = response.getStatus();
        // A reset skips the order maps entirely. retryConnect keeps this calling thread in its
        // sleep-and-connect loop until a connect succeeds.
        if(status.equals(NSEOrderResponse.OrderStatus.CONNECTION_RESET)){
            try{
                log.info("Trying to reconnect");
                initialized=false;
                retryConnect();
            } catch (Exception e){
                log.error("Error while trying to reconnect to blackbox:" +e.getMessage(),e);
            }
            return;
        }
        String orderId = response.getOrderId();
        log.info("OrderId From Response:" + orderId);
        ChildOrder uOrder = uOrders.get(orderId);
        if(uOrder == null){
            ChildOrder cancelOrder = cancelOrders.get(orderId);
            if(cancelOrder != null){
                uOrder=cancelOrder;
            } else {
                if (exchangeIdToOrderMap.containsKey(response.getResponseOrderNumber())) {
                  uOrder =exchangeIdToOrderMap.get(response.getResponseOrderNumber());
                } else {
                    log.info("Not processing response");
                    return;
                }
            }
        }
        // The mapping is added only if absent, so the first order stored under a given exchange
        // number keeps it.
        uOrder.setExchangeId(response.getResponseOrderNumber());
        if (! exchangeIdToOrderMap.containsKey(response.getResponseOrderNumber())){
            exchangeIdToOrderMap.put(response.getResponseOrderNumber(),uOrder);
        }
        uOrder.put("Last Modified", response.getLastModified());
        //Update time stamp
        uOrder.touch();
        if (response.getStatus().equals(NSEOrderResponse.OrderStatus.NEW)) {
            uOrder.setOrdStatus(OrdStatus.NEW);
            listener.onOrder(ExecType.NEW,uOrder,null,null);
        } else if (response.getStatus().equals(NSEOrderResponse.OrderStatus.REJECTED)) {
            uOrder.setOrdStatus(OrdStatus.REJECTED);
            // A rejection clears only cancelOrders, so the order stays in uOrders and in the
            // exchange-number map.
            cancelOrders.remove(orderId);
            listener.onOrder(ExecType.REJECTED,uOrder,null,null);
        } else if (response.getStatus().equals(NSEOrderResponse.OrderStatus.PARTIALLY_FILLED)) {
            uOrder.setOrdStatus(OrdStatus.PARTIALLY_FILLED);
            ExecType execType = ExecType.PARTIALLY_FILLED;
            // Unlike FILLED, this branch leaves cumQty unchanged. The execution carries the
            // order's own id and symbol rather than the exchange number and the ref data symbol.
            Execution execution = new Execution(uOrder.getSymbol(),uOrder.getSide(),response.getQuantity(),response.getPrice(),uOrder.getId(),uOrder.getParentOrderId(),uOrder.getStrategyId(),response.getTradeId());
            listener.onOrder(execType,uOrder,execution,null);
        } else if (response.getStatus().equals(NSEOrderResponse.OrderStatus.REPLACE)) {
            uOrder.setPrice(response.getPrice());
            uOrder.setQuantity(response.getQuantity());
            uOrder.setOrdStatus(OrdStatus.REPLACED);
            listener.onOrder(ExecType.REPLACE,uOrder,null,null);
        } else if (response.getStatus().equals(NSEOrderResponse.OrderStatus.CANCELED)) {
            uOrder.setOrdStatus(OrdStatus.CANCELED);
            // A cancel drops the order from all three maps, so any further response for it is
            // ignored.
            uOrders.remove(orderId);
            cancelOrders.remove(orderId);
            exchangeIdToOrderMap.remove(response.getResponseOrderNumber());
            listener.onOrder(ExecType.CANCELED,uOrder,null,null);
        } else if (response.getStatus().equals(NSEOrderResponse.OrderStatus.FILLED)) {
            // Each FILLED response is treated as an increment. With 30 filled earlier and a
            // response quantity of 20, cumQty becomes 50, and remaining is read only after
            // setRemainingQty has seen that new total.
            double earlierFilledQty = uOrder.getCumQty();
            double totalFilledQtySoFar = earlierFilledQty + response.getQuantity();
            uOrder.setCumQty(totalFilledQtySoFar);
            uOrder.setRemainingQty();
            ExecType execType =null;
            if (uOrder.getRemainingQty() == 0) {
                uOrder.setOrdStatus(OrdStatus.FILLED);
                execType = ExecType.FILLED;
                // A full fill removes the order from uOrders and the exchange map but not from
                // cancelOrders.
                uOrders.remove(orderId);
                exchangeIdToOrderMap.remove(response.getResponseOrderNumber());
            } else {
                uOrder.setOrdStatus(OrdStatus.PARTIALLY_FILLED);
                execType = ExecType.PARTIALLY_FILLED;
            }

            String symbol = uOrder.getSymbol();
            // The response token is looked up in reference data. When nothing is found, the
            // order's own symbol is kept and no strike or option type is set.
            RefData refData = refDataManager.getRefData(response.getToken());
            if (refData != null) {
                symbol = refData.getSymbol();
            }
            ChildOrder childOrder = uOrder;
            // For multi-leg orders, report the execution against the leg matching the traded symbol
            if (uOrder instanceof MLChildOrder) {
                MLChildOrder mLChildOrder = (MLChildOrder) uOrder;
                // The first leg whose symbol matches is used. If no leg matches, the execution is
                // reported against the multi-leg parent itself.
                for (ChildOrder order1 : mLChildOrder.getMultiLegChildOrders()) {
                    if (order1.getSymbol().equals(symbol)) {
                        childOrder = order1;
                        break;
                    }
                }
            }
            // Here the execution id is the exchange order number, not the child order id.
            Execution execution = new Execution(symbol,childOrder.getSide(),response.getQuantity(),response.getPrice(),response.getResponseOrderNumber(),childOrder.getParentOrderId(),childOrder.getStrategyId(),response.getTradeId());
            if (refData != null) {
                String strikePrice = (String) refData.get(String.class, RefDataField.STRIKE_PRICE.value());
                String optionType = (String) refData.get(String.class, RefDataField.OPTION_TYPE.value());
                execution.setStrikePrice(strikePrice);
                execution.setOptionType(optionType);
            }
            listener.onOrder(execType,childOrder,execution,null);
        }
    }

    /**
     * Sleeps first, then calls connect, and repeats until connect sets initialized. connect logs
     * I/O failures and does not throw them, so a down gateway keeps the loop going. Any other
     * exception ends the loop and is logged.
     */
    private void retryConnect(){
        try{
            if (bbRetryConnectInterval == -1) {
                log.error("Returining from retryConnect as interval="+bbRetryConnectInterval);
                return;
            }
            int intervalInSeconds = bbRetryConnectInterval / 1000;
            while (!initialized) {
                TimeUnit.MILLISECONDS.sleep(bbRetryConnectInterval);
                log.info("Trying to reconnect in "+intervalInSeconds+" seconds.");
                connect();
            }
        }catch(Exception e){
            log.error("Error while trying to reconnect to blackbox"+e.getMessage(),e);
        }
    }


    /**
     * Builds the sender from the field values present at this moment, so all setters must have run
     * first. uninit calls this again so that a later init starts with a fresh sender.
     */
    @PostConstruct
    public void initOrderSender(){
        this.orderSender = new ExchangeOrderSenderTrim(this,containerId,clientCode,nnfId,userId,refDataManager,branchId,brokerId,dcEnabled,orderPerSecond);

    }
    /**
     * Returns at once if a session is already up. Otherwise it connects and then starts the
     * sender's processing. Host and I/O errors are logged, not rethrown.
     */
    @Override
    public void init() throws Exception {
        log.info("In init method");
        try{
            if (initialized) {
                return;
            }
            log.info("In init");
            connect();
            orderSender.startProcessing();
        } catch (UnknownHostException e){
            log.error("Error:"+e.getMessage(),e);
        } catch (IOException e){
            log.error("Error while trying to connect to blackbox:" +e.getMessage(),e);
        }
    }



    
    /**
     * Sends the GR request on the first socket and reads one reply of header plus 76 bytes. From
     * the reply it takes a 16-byte host at 48, an int port at 64 and an 8-byte session key at 68,
     * each offset past the header. It then signs on at that new address, and the caller closes the
     * first socket.
     */
    protected Socket connectWithGR(Socket server) throws Exception{
    	ByteBuffer grRequest  = populateGRRequest();
    	OutputStream out = server.getOutputStream();
        out.write(grRequest.array());
        InputStream in = server.getInputStream();
        byte[] headerBytes =  new byte[tapHeaderLength+76];
        in.read(headerBytes);
        ByteBuffer grResponse = ByteBuffer.wrap(headerBytes)
                .order(ByteOrder.BIG_ENDIAN);
        // With dc enabled the transaction code is read at the start of the message body. The error
        // code sits at 12 either way, and both codes are only logged here.
        int trnsactionCodePosition = isDcEnabled() ? 0 : 10;
        int errorCodePosition = isDcEnabled() ? 12 : 12;
        short trnsactionCode =grResponse.getShort(tapHeaderLength+trnsactionCodePosition);
        int errorCode = grResponse.getShort(tapHeaderLength+errorCodePosition);
        log.info("Message Header Transaction Code = " + trnsactionCode );
        log.info("Message Header Error Code = " + errorCode );
        grResponse.position(tapHeaderLength+48);
        byte ipBytes[] = new byte[16];
        grResponse.get(ipBytes);
        // trim strips leading and trailing characters up to and including space, which removes the
        // padding around the host text.
        String ip = new String(ipBytes).trim();
        int port = grResponse.getInt(tapHeaderLength+64);
        grResponse.position(tapHeaderLength+68);
        byte sessionKeyBytes[] = new byte[8];
        grResponse.get(sessionKeyBytes);
        String sessionKey = new String(sessionKeyBytes);
        log.info("IP: "+ip);
        log.info("Port: "+port);
        return sendBoxSignOnRequest(ip, port, sessionKey);
    }

	/**
	 * Opens a second socket and sends the box sign-on with the session key, then reads header plus
	 * 52 bytes. An error code of 0 sends the normal sign-on on the same socket and returns it. A
	 * nonzero code closes the socket, and any I/O failure also returns null.
	 */
	private Socket sendBoxSignOnRequest(String newIP, int newPort,
			String sessionKey) {
		try {
			log.info("Connecting to NSE Downstream server. socketIP:"
					+ newIP + ", port:" + newPort);
			Socket newServer = new Socket(newIP, newPort);
			log.info("Connected to NSE Downstream server");
			OutputStream out = newServer.getOutputStream();
			ByteBuffer boxSignOnRequest = populateBoxSignOnRequest(sessionKey);
			out.write(boxSignOnRequest.array());
			InputStream in = newServer.getInputStream();
			byte[] headerBytes = new byte[tapHeaderLength + 52];
			in.read(headerBytes);
			ByteBuffer grResponse = ByteBuffer.wrap(headerBytes).order(
					ByteOrder.BIG_ENDIAN);
			// The message length at 38 is only logged. The reply is not resized by it.
			int messageLengthPosition = isDcEnabled() ? 38 : 38;
			int trnsactionCodePosition = isDcEnabled() ? 0 : 10;
			int errorCodePosition = isDcEnabled() ? 12 : 12;
			short messageLength = grResponse
					.getShort(tapHeaderLength + messageLengthPosition);
			short trnsactionCode = grResponse
					.getShort(tapHeaderLength + trnsactionCodePosition);
			int errorCode = grResponse
					.getShort(tapHeaderLength + errorCodePosition);
			log.info("Message Length = " + messageLength);
			log.info("Message Header Transaction Code = " + trnsactionCode);
			log.info("Message Header Error Code = " + errorCode);
			if (errorCode == 0) {
				ByteBuffer signOnRequest = populateSignOnRequest();
				out.write(signOnRequest.array());
				return newServer;
			} else {
				log.error("Error recieved in MS_BOX_SIGN_ON_REQUEST_OUT message:"
						+ errorCode);
				newServer.close();
			}
		} catch (UnknownHostException e) {
			log.error("Error connecting to new IP/Port", e);
		} catch (IOException e) {
			log.error("Error connecting to new IP/Port", e);
		}
		return null;
	}

	/**
	 * The sender fills a 60-byte body's header with 23000 and the body size. boxId goes at 40,
	 * brokerId is written from 42 and the session key from 52, and the sender's prefix is then
	 * prepended.
	 */
	public ByteBuffer populateBoxSignOnRequest(String sessionKey) {
		ByteBuffer byteBuffer = ByteBuffer.allocate(60).order(
				ByteOrder.BIG_ENDIAN);
		orderSender.populateHeader(byteBuffer, 23000, 60);
		byteBuffer.putShort(40, boxId);
		byteBuffer.position(42);
		byteBuffer.put(brokerId.getBytes());
		byteBuffer.position(52);
		byteBuffer.put(sessionKey.getBytes());
		ByteBuffer newBuffer = orderSender.preAppendTAPHeader(byteBuffer);
		return newBuffer;
	}

	/**
	 * Any IOException is logged and swallowed, which leaves initialized false so that retryConnect
	 * tries again. A failed box sign-on also returns early without setting initialized.
	 */
	private void connect() throws Exception {
		try {
				log.info("Connecting to NSE Downstream server. socketIP:"
						+ socketIP + ", port:" + port);
				Socket server = new Socket(socketIP, port);
				log.info("Connected to NSE Downstream server");
				if (isConnectWithGR()) {
					Socket newServer = connectWithGR(server);
					// The first socket is closed whatever the GR outcome, because later traffic,
					// if any, uses the socket from the box sign-on.
					server.close();
					if (newServer == null) {
						log.error("Box sign-on to NSE Downstream server failed");
						return;
					}
					server = newServer;
				} else {
					ByteBuffer signOnRequest = populateSignOnRequest();
					OutputStream out = server.getOutputStream();
					out.write(signOnRequest.array());
				}
				log.info("Sign-on request sent to NSE");
				// The socket goes to the sender before initialized is set, so the reconnect loop
				// stops only once the sender has a live socket.
				orderSender.setServer(server);
				orderSender.getIsConnected().set(true);
				initialized = true;
		} catch (IOException e) {
			log.error("Error while trying to connect to nse downstream:"
					+ e.getMessage());
		}
	}

    public static void main(String[] args) {
        Map<String, ChildOrder> uOrders = Collections.synchronizedMap(new HashMap<String,ChildOrder>());
        uOrders.get(null);
        System.out.println("test");
        byte[] bytes = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).put("PASSWORD".getBytes()).array();
        for(byte b : bytes){
            System.out.println("b: " + b );
        }
        System.out.println("*******");
        ByteBuffer buffer = ByteBuffer.allocate(17).order(ByteOrder.BIG_ENDIAN);
        buffer.position(0);
        buffer.put("PASSWORD".getBytes());
        addEmptySpaces("",buffer,8,8);
        bytes = buffer.array();
        for(byte b : bytes){
            System.out.println("b: " + b );
        }
    }


    /**
     * Uses absolute putChar, so the buffer position does not move and each space takes two bytes.
     * For an empty string with index 8 and length 8, chars go at 8 through 15, touching bytes 8 to
     * 16.
     */
    protected static void addEmptySpaces(String orderSymbol, ByteBuffer byteBuffer, int index,int fieldLength) {
        int length = orderSymbol.length();
        for(int i = length;i < fieldLength; i++){
            byteBuffer.putChar(index + i,' ');
        }
    }
	
	/**
	 * The sender fills a 48-byte body's header with 2400 and the body size. boxId goes at 40 and
	 * brokerId is written from 42 before the prefix is prepended.
	 */
	public ByteBuffer populateGRRequest(){
		ByteBuffer byteBuffer = ByteBuffer.allocate(48).order(ByteOrder.BIG_ENDIAN);
		orderSender.populateHeader(byteBuffer,2400,48);
		byteBuffer.putShort(40, boxId);
		byteBuffer.position(42);
		byteBuffer.put(brokerId.getBytes());
        ByteBuffer newBuffer = orderSender.preAppendTAPHeader(byteBuffer);
        return newBuffer;
    }

    /**
     * Builds the 278-byte sign-on body at fixed offsets. userId is at 40, password from 52, eight
     * spaces at 68, padding from 76 for 26, brokerId from 106, branchId as a short at 112 and
     * versionNumber at 114.
     */
    public ByteBuffer populateSignOnRequest(){
        ByteBuffer byteBuffer = ByteBuffer.allocate(278).order(ByteOrder.BIG_ENDIAN);
        orderSender.populateHeader(byteBuffer,2300,278);
        int user = userId;
        byteBuffer.putInt(40,user);
        byteBuffer.position(52);
        byteBuffer.put(password.getBytes());
        byteBuffer.position(68);
        byteBuffer.put("        ".getBytes());
        orderSender.addEmptySpaces("",byteBuffer,76,26);
        byteBuffer.putInt(102,0);
        byteBuffer.position(106);
        byteBuffer.put(brokerId.getBytes());
        byteBuffer.putShort(112,(short)branchId);
        byteBuffer.putInt(114,versionNumber);
        byteBuffer.putInt(118,0);
        byteBuffer.putShort(174,(short)0);
        byteBuffer.putDouble(176,0d);
        byteBuffer.position(184);
        byteBuffer.put(workstationName.getBytes());
        // putChar writes two bytes, so the writes at 199 and 200 below overwrite part of the
        // earlier ones. What byte 199 finally holds depends on the dc flag.
        byteBuffer.putChar(198,' ');
        // The flag is read from orderSender, not from this class's dcEnabled field.
        if(orderSender.isDcEnabled()){
            byteBuffer.position(199);
            byteBuffer.put("T".getBytes());
        }else{
            byteBuffer.putChar(199,' ');
        }
        
        byteBuffer.putShort(200,(short)0);
        byteBuffer.putShort(202,(short)0);
        byteBuffer.position(205);
        byteBuffer.put(brokerName.getBytes());

        ByteBuffer newBuffer = orderSender.preAppendTAPHeader(byteBuffer);
        // Logs the short at offset 0 of the framed buffer, that is, at the start of the prepended
        // prefix.
        orderSender.logShortInBuffer(newBuffer,0);

        return newBuffer;

    }

    /**
     * A header-only 40-byte body built with 2320 and the body size.
     */
    public ByteBuffer populateSignOutRequest(){
        ByteBuffer byteBuffer = ByteBuffer.allocate(40).order(ByteOrder.BIG_ENDIAN);
        orderSender.populateHeader(byteBuffer,2320,40);
        ByteBuffer newBuffer = orderSender.preAppendTAPHeader(byteBuffer);
        return newBuffer;
    }


    /**
     * The sign-out is sent only if the sender still holds a socket, and write errors are logged.
     * The old sender is then marked disconnected and stopped, and a fresh one is built so that
     * init can sign on again.
     */
    @Override
    public void uninit() {
        log.info("Sending sign-off request");
        Socket server = null;

        try{
            ByteBuffer signOutRequest = populateSignOutRequest();
            server = orderSender.getServer();
            if (server != null) {
                OutputStream out = server.getOutputStream();
                out.write(signOutRequest.array());
            }
        } catch (IOException e){
            log.error("Error sending singout request");
        }
        orderSender.getIsConnected().set(false);
        orderSender.uninit();
        initialized = false;
        initOrderSender();

    }

    @Override
    public String getId() {
        // The connector's id is userId in decimal, so 1234 gives "1234".
        return "" + userId;
    }

    @Override
    public boolean getState() {
        boolean state = false;
        if(orderSender != null && orderSender.getServer() != null){
            state = orderSender.getIsLoggedIn().get();
        }
        return state;
    }

    @Override
    public void loginSuccessfull(){
        // With no listener set this does nothing.
        if(null != listener){
            listener.onState(true);
        }
    }

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getNnfId() {
        return nnfId;
    }

    public void setNnfId(long nnfId) {
        this.nnfId = nnfId;
    }

    public String getSocketIP() {
        return socketIP;
    }

    public void setSocketIP(String socketIP) {
        this.socketIP = socketIP;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }


    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public IRefDataManager getRefDataManager() {
        return refDataManager;
    }

    public void setRefDataManager(IRefDataManager refDataManager) {
        this.refDataManager = refDataManager;
    }

    public int getBbRetryConnectInterval() {
        return bbRetryConnectInterval;
    }

    public void setBbRetryConnectInterval(int bbRetryConnectInterval) {
        this.bbRetryConnectInterval = bbRetryConnectInterval;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getBrokerId() {
        return brokerId;
    }

    public void setBrokerId(String brokerId) {
        this.brokerId = brokerId;
    }

    public int getBranchId() {
        return branchId;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getWorkstationName() {
        return workstationName;
    }

    public void setWorkstationName(String workstationName) {
        this.workstationName = workstationName;
    }

    public String getBrokerName() {
        return brokerName;
    }

    public void setBrokerName(String brokerName) {
        this.brokerName = brokerName;
    }

    public int getOrderPerSecond() {
        return orderPerSecond;
    }

    public void setOrderPerSecond(int orderPerSecond) {
        this.orderPerSecond = orderPerSecond;
    }

    public boolean isDcEnabled() {
        return dcEnabled;
    }

    public void setDcEnabled(boolean dcEnabled) {
        this.dcEnabled = dcEnabled;
    }

    @Override
    public void updateClientContainerId(short containerId,ClientRequestHandler clientConnection) {
        // Delegates to the sender, which owns the mapping of client containers.
        orderSender.updateClientContainerId(containerId,clientConnection);
    }

    @Override
    public synchronized void forwardClientMessageToExchange(ByteBuffer byteBufferToSend) {
        byteBufferToSend = orderSender.preAppendTAPHeader(byteBufferToSend);
        orderSender.sendMessageToNSE(byteBufferToSend);
    }

    @Override
    public void removeClientId(int containerId) {
        orderSender.removeClientId(containerId);
    }

    public boolean isConnectWithGR() {
        return connectWithGR;
    }

    public void setConnectWithGR(boolean connectWithGR) {
        this.connectWithGR = connectWithGR;
    }

    public short getBoxId() {
        return boxId;
    }

    public void setBoxId(short boxId) {
        this.boxId = boxId;
    }

	public boolean isTrim() {
		return trim;
	}

	public void setTrim(boolean trim) {
		this.trim = trim;
	}
	
}
