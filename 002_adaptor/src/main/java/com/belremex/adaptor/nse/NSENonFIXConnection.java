/*
 * Connects to an NSE downstream server over a TCP socket, signs on, and hands the open socket to
 * an NSENonFIXOrderSender that sends the orders. The connection is made in one of three ways: a
 * direct sign-on, a GR exchange followed by a box sign-on to the address it returns, or an
 * 8-byte/12-byte acknowledgement handshake when connectDirectly is false. Callers send orders
 * through the IDownStreamSender returned by setListener, which keys each order by a generated
 * client order id. Server replies arrive in processResponse, which finds the order in one of three
 * synchronized maps, updates its status and quantities, and notifies the listener. init creates
 * the sender, so the configuration setters must run before it; uninit discards the sender.
 */
package com.belremex.adaptor.nse;

import com.belremex.adaptor.DataManResponseListener;
import com.belremex.common.TransportHelper;
import com.belremex.common.business.ChildOrder;
import com.belremex.common.business.Execution;
import com.belremex.common.business.MLChildOrder;
import com.belremex.common.business.OrderField;
import com.belremex.common.business.RefDataField;
import com.belremex.common.downstream.DownStreamException;
import com.belremex.common.downstream.IDownStreamConnection;
import com.belremex.common.downstream.IDownStreamListener;
import com.belremex.common.downstream.IDownStreamSender;
import com.belremex.common.staticdata.IRefDataManager;
import com.belremex.common.staticdata.RefData;
import com.belremex.common.type.ExecType;
import com.belremex.common.type.OrdStatus;
import com.belremex.common.util.PriceUtils;

import java.io.DataInputStream;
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
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NSENonFIXConnection implements IDownStreamConnection, DataManResponseListener<NSEOrderResponse> {

    private static final Logger log = LoggerFactory.getLogger(NSENonFIXConnection.class);
    /**
     * Set true only as the last step of a successful connect and cleared on a connection reset or
     * uninit. It is volatile because retryConnect polls it in a loop, and init returns early when
     * it is already true.
     */
    protected volatile boolean initialized = false;
    /**
     * Created in init and set to null by uninit; newOrder checks it for null to reject orders when
     * there is no connection.
     */
    protected NSENonFIXOrderSender orderSender;
    /**
     * Live orders keyed by the client order id string built in newOrder. Entries leave on a full
     * fill, on a cancel, or straight away when newOrder finds no sender.
     */
    private Map<String, ChildOrder> uOrders = Collections.synchronizedMap(new HashMap<>());
    /**
     * Orders with a cancel in flight, keyed by client order id; processResponse looks here when
     * uOrders no longer holds the id.
     */
    private Map<String, ChildOrder> cancelOrders = Collections.synchronizedMap(new HashMap<>());
    /**
     * Orders keyed by the exchange order number seen in responses; the last lookup processResponse
     * tries.
     */
    private Map<String, ChildOrder> exchangeIdToOrderMap = Collections.synchronizedMap(new HashMap<>());
    private IDownStreamListener listener;
    private int containerId;
    protected String clientCode;
    private int userId;
    private String password;
    private String brokerId;
    private int branchId;
    private int versionNumber;
    private String workstationName;
    private String brokerName;
    private long nnfId;
    /**
     * Static, so every instance in the JVM draws from one sequence; newOrder combines it with
     * containerId to build order ids.
     */
    private static AtomicInteger count = new AtomicInteger(1);
    IRefDataManager refDataManager;
    private String socketIP = "172.18.0.43";
    private int port = 9602;
    /**
     * Milliseconds slept before each reconnect attempt; -1 makes retryConnect return without
     * trying.
     */
    private int bbRetryConnectInterval = 2000;
    private boolean dcEnabled = false;
    private int orderPerSecond = 200;
    /**
     * When false, connect does the id/acknowledgement handshake instead of sending an NSE sign-on.
     */
    private boolean connectDirectly = true;
    private TransportHelper transportHelper;
    /**
     * Only read when connectDirectly is true; selects the GR plus box sign-on path over a plain
     * sign-on.
     */
    private boolean connectWithGR = false;
    private short boxId = 4981;
    /**
     * Length of the prefix in front of the message header in replies; connectWithGR and
     * sendBoxSignOnRequest add it to every header offset they read.
     */
    private int tapHeaderLength = 22;

    /*
     * This method will be called whenever something would be sent from server. It updates the order state and
     * notifies the listener.
     */
    @Override
    public void processResponse(NSEOrderResponse response) {

        // First do the housekeeping and then you will send respone back
        NSEOrderResponse.OrderStatus status = response.getStatus();
        // A reset is handled on the calling thread. retryConnect blocks until a connect succeeds
        // or the interval is -1, and the response itself carries no order to process.
        if (status.equals(NSEOrderResponse.OrderStatus.CONNECTION_RESET)) {
            try {
                log.info("Trying to reconnect");
                // Must be cleared before retryConnect, whose loop only runs while initialized is
                // false.
                initialized = false;
                retryConnect();
            } catch (Exception e) {
                log.error("Error while trying to reconnect to blackbox:" + e.getMessage(), e);
            }
            return;
        }
        String orderId = response.getOrderId();
        // First find your user order
        ChildOrder uOrder = uOrders.get(orderId);

        // Lookup order is uOrders, then cancelOrders, then the exchange order number. A response
        // that matches none of these is logged and dropped.
        if (uOrder == null) {
            ChildOrder cancelOrder = cancelOrders.get(orderId);
            if (cancelOrder != null) {
                uOrder = cancelOrder; // may be canel or reject order
            } else {
                if (!exchangeIdToOrderMap.containsKey(response.getResponseOrderNumber())) {
                    log.info("Not processing response");
                    return;
                } else {
                    uOrder = exchangeIdToOrderMap.get(response.getResponseOrderNumber());
                }

            }
        }
        // Storing the exchange number lets later responses that no longer match by client id still
        // find this order through exchangeIdToOrderMap.
        uOrder.setExchangeId(response.getResponseOrderNumber());
        if (!exchangeIdToOrderMap.containsKey(response.getResponseOrderNumber())) {
            exchangeIdToOrderMap.put(response.getResponseOrderNumber(), uOrder);
        }
        uOrder.put("Last Modified", response.getLastModified());
        uOrder.setErrorCode(response.getErrorCode());
        uOrder.touch();

        if (response.getStatus().equals(NSEOrderResponse.OrderStatus.NEW)) {
            uOrder.setOrdStatus(OrdStatus.NEW);
            listener.onOrder(ExecType.NEW, uOrder, null, null);
        } else if (response.getStatus().equals(NSEOrderResponse.OrderStatus.REJECTED)) {
            uOrder.setOrdStatus(OrdStatus.REJECTED);
            // A rejection drops only the pending-cancel entry; the uOrders and exchange-number
            // entries stay in place.
            cancelOrders.remove(orderId);
            listener.onOrder(ExecType.REJECTED, uOrder, null, null);
        } else if (response.getStatus().equals(NSEOrderResponse.OrderStatus.PARTIALLY_FILLED)) {
            // The response quantity is added to the existing cumQty, for example 30 already filled
            // plus 20 gives 50. setRemainingQty is then called so the remaining quantity follows
            // the new total.
            uOrder.setCumQty(uOrder.getCumQty() + response.getQuantity());
            uOrder.setRemainingQty();
            uOrder.setOrdStatus(OrdStatus.PARTIALLY_FILLED);
            ExecType execType = ExecType.PARTIALLY_FILLED;
            // This execution carries the order's own id, while the FILLED branch passes the
            // exchange order number in the same position.
            Execution execution = new Execution(uOrder.getSymbol(), uOrder.getSide(), response.getQuantity(),
                    response.getPrice(), uOrder.getId(), uOrder.getParentOrderId(), uOrder.getStrategyId(),
                    response.getTradeId());
            listener.onOrder(execType, uOrder, execution, null);
        } else if (response.getStatus().equals(NSEOrderResponse.OrderStatus.REPLACE)) {
            // A replace takes price and quantity straight from the response, replacing the order's
            // values rather than adjusting them.
            uOrder.setPrice(response.getPrice());
            uOrder.setQuantity(response.getQuantity());
            uOrder.setRemainingQty();
            uOrder.setOrdStatus(OrdStatus.REPLACED);
            listener.onOrder(ExecType.REPLACE, uOrder, null, null);
        } else if (response.getStatus().equals(NSEOrderResponse.OrderStatus.CANCELED)) {
            handleCancellation(uOrder, response, orderId);
        } else if (response.getStatus().equals(NSEOrderResponse.OrderStatus.FILLED)) {
            // The final status depends on the remaining quantity, not on the response status
            // alone. For an order of 100 with 60 filled, a FILLED response of 40 makes cumQty 100
            // and remaining 0, so the order becomes FILLED and leaves the maps. A response of 30
            // gives 90 and reports PARTIALLY_FILLED.
            double earlierFilledQty = uOrder.getCumQty();
            double totalFilledQtySoFar = earlierFilledQty + response.getQuantity();
            uOrder.setCumQty(totalFilledQtySoFar);

            uOrder.setRemainingQty();
            ExecType execType = null;
            if (uOrder.getRemainingQty() == 0.0) {
                uOrder.setOrdStatus(OrdStatus.FILLED);
                execType = ExecType.FILLED;
                uOrders.remove(orderId);
                exchangeIdToOrderMap.remove(response.getResponseOrderNumber());
            } else {
                uOrder.setOrdStatus(OrdStatus.PARTIALLY_FILLED);
                execType = ExecType.PARTIALLY_FILLED;
            }

            // derive the symbol from token in response. In case of
            // multi leg symbol in child could be different
            String symbol = uOrder.getSymbol();
            // now symbol in childorder could be same if its not multi
            // leg but if it is then it has to be updated
            RefData refData = refDataManager.getRefData(response.getToken());

            // If the token has no reference data, the execution keeps the order's own symbol and
            // gets no strike or option type.
            if (refData != null) {
                symbol = refData.getSymbol();
            }

            ChildOrder childOrder = uOrder;
            boolean allChildCompleted = true;
            // For a multi-leg order, only the leg whose symbol matches the token's symbol receives
            // the fill. Every leg is then checked, and allChildCompleted becomes false when any
            // leg has cumQty below its quantity and a status that is not completed.
            if (uOrder instanceof MLChildOrder) {
                MLChildOrder mLChildOrder = (MLChildOrder) uOrder;
                for (ChildOrder multiLegOrder : mLChildOrder.getMultiLegChildOrders()) {
                    if (multiLegOrder.getSymbol().equals(symbol)) {
                        childOrder = multiLegOrder;
                        updateRemainingQty(childOrder, response.getQuantity());
                    }
                    if (!PriceUtils.EqualGreaterThan(multiLegOrder.getCumQty(), multiLegOrder.getQuantity())
                            && !multiLegOrder.getOrdStatus().isCompleted()) {
                        allChildCompleted = false;
                    }
                }
            }

            // Built from the matched leg when there is one, otherwise from the order itself, with
            // the exchange order number as the id.
            Execution execution = new Execution(symbol, childOrder.getSide(), response.getQuantity(),
                    response.getPrice(), response.getResponseOrderNumber(), childOrder.getParentOrderId(),
                    childOrder.getStrategyId(), response.getTradeId());
            if (refData != null) {
                String strikePrice = refData.get(String.class, RefDataField.STRIKE_PRICE.value());
                String optionType = refData.get(String.class, RefDataField.OPTION_TYPE.value());
                execution.setStrikePrice(strikePrice);
                execution.setOptionType(optionType);
            }
            listener.onOrder(execType, childOrder, execution, null);

            // The parent is marked FILLED and removed only once every leg is done, and only after
            // the leg's own event has gone out. For example, with legs of 50 each and a first fill
            // of 50 on leg A, leg B is still at 0, so the parent stays open.
            if (uOrder instanceof MLChildOrder && allChildCompleted) {
                uOrder.setOrdStatus(OrdStatus.FILLED);
                uOrders.remove(orderId);
                exchangeIdToOrderMap.remove(response.getResponseOrderNumber());
                listener.onOrder(ExecType.FILLED, uOrder, null, null);
            }
        }
    }

    /**
     * Multi-leg orders cancel only the leg that matches the token's symbol, and the parent is
     * cancelled and removed once no leg is left open. Single orders are cancelled and removed from
     * all three maps at once.
     */
    private void handleCancellation(ChildOrder uOrder, NSEOrderResponse response, String orderId) {
        if (uOrder instanceof MLChildOrder) {
            // derive the symbol from token in response
            String symbol = uOrder.getSymbol();
            // now symbol in childorder could be same if its not multi leg but if it is then it has to be updated
            RefData refData = refDataManager.getRefData(response.getToken());
            if (refData != null) {
                symbol = refData.getSymbol();
            }
            ChildOrder childOrder = uOrder;
            boolean allChildCompleted = true;
            if (uOrder instanceof MLChildOrder) {
                MLChildOrder mLChildOrder = (MLChildOrder) uOrder;
                for (ChildOrder multiLegOrder : mLChildOrder.getMultiLegChildOrders()) {
                    if (multiLegOrder.getSymbol().equals(symbol)) {
                        childOrder = multiLegOrder;
                        childOrder.setOrdStatus(OrdStatus.CANCELED);
                    }
                    if (!PriceUtils.EqualGreaterThan(multiLegOrder.getCumQty(), multiLegOrder.getQuantity())
                            && !multiLegOrder.getOrdStatus().isCompleted()) {
                        allChildCompleted = false;
                    }
                }
            }
            // If no leg matched, childOrder is still the parent, so the parent itself gets the
            // CANCELED status and the first event.
            childOrder.setOrdStatus(OrdStatus.CANCELED);
            listener.onOrder(ExecType.CANCELED, childOrder, null, null);
            // The parent removal and its second CANCELED event depend on the completion check over
            // every leg.
            if (allChildCompleted) {
                uOrder.setOrdStatus(OrdStatus.CANCELED);
                uOrders.remove(orderId);
                cancelOrders.remove(orderId);
                exchangeIdToOrderMap.remove(response.getResponseOrderNumber());
                listener.onOrder(ExecType.CANCELED, uOrder, null, null);
            }
        } else {
            uOrder.setOrdStatus(OrdStatus.CANCELED);
            uOrders.remove(orderId);
            cancelOrders.remove(orderId);
            exchangeIdToOrderMap.remove(response.getResponseOrderNumber());
            listener.onOrder(ExecType.CANCELED, uOrder, null, null);
        }
    }

    /**
     * Adds the executed quantity to the leg's cumQty. The leg is FILLED only when its remaining
     * quantity comes out exactly 0.0, otherwise PARTIALLY_FILLED.
     */
    private void updateRemainingQty(ChildOrder childOrder, double qtyExecuted) {
        double earlierFilledQty = childOrder.getCumQty();
        double totalFilledQtySoFar = earlierFilledQty + qtyExecuted;
        childOrder.setCumQty(totalFilledQtySoFar);
        childOrder.setRemainingQty();
        if (childOrder.getRemainingQty() == 0.0) {
            childOrder.setOrdStatus(OrdStatus.FILLED);
        } else {
            childOrder.setOrdStatus(OrdStatus.PARTIALLY_FILLED);
        }
    }

    /**
     * Blocks the calling thread, sleeping the interval before each connect. connect logs
     * IOExceptions and leaves initialized false, so the loop keeps retrying. Any other exception
     * ends the loop through the outer catch.
     */
    private void retryConnect() {
        try {
            if (bbRetryConnectInterval == -1) {
                log.error("Returining from retryConnect as interval=" + bbRetryConnectInterval);
                return;
            }
            // Integer division is used only for the log text: 2000 gives 2 and 1500 gives 1.
            int intervalInSeconds = bbRetryConnectInterval / 1000;
            while (!initialized) {
                TimeUnit.MILLISECONDS.sleep(bbRetryConnectInterval);
                log.info("Trying to reconnect in " + intervalInSeconds + " seconds.");
                connect();
            }
        } catch (Exception e) {
            log.error("Error while trying to reconnect to blackbox" + e.getMessage(), e);
        }
    }

    /**
     * Runs after the setters have been applied and does nothing once connected. connect swallows
     * its own IOExceptions, so a failed first connection still reaches startProcessing with
     * initialized false.
     */
    @PostConstruct
    public void init() throws Exception {
        log.info("In init method");
        try {
            if (initialized) {
                return;
            }
            log.info("In init");
            // The value "-1" means no client code and is passed to the sender as null.
            if (clientCode != null && clientCode.equals("-1")) {
                clientCode = null;
            }
            orderSender = new NSENonFIXOrderSender(this, containerId, clientCode, nnfId, userId, refDataManager,
                    branchId, brokerId, dcEnabled, orderPerSecond, connectDirectly);
            // Must run before connect so that the first socket already uses the overridden host
            // and port.
            setSecondaryForOMS();
            connect();
            orderSender.startProcessing();
        } catch (UnknownHostException e) {
            log.error("Error:" + e.getMessage(), e);
        } catch (IOException e) {
            log.error("Error while trying to connect to blackbox:" + e.getMessage(), e);
        }
    }

    
    /**
     * When the system property secondaryIp is "true" in any letter case, host and port come from
     * transportHelper instead of the configured values. This requires transportHelper to be set.
     */
    protected void setSecondaryForOMS() {
        String isSecondary = System.getProperty("secondaryIp");
        if (isSecondary != null && isSecondary.equalsIgnoreCase("true")) {
            String hostIP = transportHelper.getHostIP();
            this.socketIP = hostIP;
            int secondaryOMSPort = transportHelper.getSecondaryOMSPort();
            this.port = secondaryOMSPort; 
            log.info("Replacing socketIP with new value:" + socketIP + ", secondaryOMSPort:" + secondaryOMSPort);
        }
    }

    
    /**
     * Sends the GR request on the first socket and reads a fixed 98-byte reply (22-byte prefix
     * plus 76). A non-zero error code at prefix + 12 returns null. Otherwise it reads the 16-byte
     * address at 70, the int port at 86 and the 8-byte session key at 90, then opens a new socket
     * through sendBoxSignOnRequest.
     */
    protected Socket connectWithGR(Socket server) throws Exception {
        ByteBuffer grRequest = populateGRRequest();

        // Sending GR request
        OutputStream out = server.getOutputStream();
        out.write(grRequest.array());

        InputStream in = server.getInputStream();
        byte[] headerBytes = new byte[22 + (76)];
        // readFully blocks until all 98 bytes arrive, or throws if the stream ends first.
        new DataInputStream(in).readFully(headerBytes);
        ByteBuffer grResponse = ByteBuffer.wrap(headerBytes).order(ByteOrder.BIG_ENDIAN);

        // The transaction code is read at offset 0 after the prefix when dcEnabled is set, and at
        // 10 otherwise. It is only logged.
        int trnsactionCodePosition = isDcEnabled() == true ? 0 : 10;
        int errorCodePosition = isDcEnabled() == true ? 12 : 12;
        short trnsactionCode = grResponse.getShort(tapHeaderLength + trnsactionCodePosition);
        int errorCode = grResponse.getShort(tapHeaderLength + errorCodePosition);
        log.info("Message Header Transaction Code = " + trnsactionCode);
        log.info("Message Header Error Code = " + errorCode);
        if (errorCode != 0) {
            log.error("Error recieved in GR response message:" + errorCode);
            return null;
        }

        grResponse.position(22 + (48));
        byte[] IPBytes = new byte[16];
        grResponse.get(IPBytes);
        // Decoded with the platform default charset; trim strips surrounding spaces and NUL
        // padding from the fixed 16-byte field.
        String ip = new String(IPBytes).trim();

        int port = grResponse.getInt(22 + (64));

        grResponse.position(22 + (68));
        byte[] sessionKeyBytes = new byte[8];
        grResponse.get(sessionKeyBytes);
        String sessionKey = new String(sessionKeyBytes);

        log.info("IP: " + ip);
        log.info("Port: " + port);

        return sendBoxSignOnRequest(ip, port, sessionKey);
    }

    
    /**
     * Opens a socket to the address returned by GR, sends the box sign-on and reads a fixed
     * 74-byte reply (prefix plus 52). On error code 0 it sends the regular sign-on on the same
     * socket and returns that socket. On a non-zero code it closes the socket and returns null,
     * and I/O errors also return null.
     */
    private Socket sendBoxSignOnRequest(String newIP, int newPort, String sessionKey) {
        try {
            log.info("Connecting to NSE Downstream server. socketIP:" + newIP + ", port:" + newPort);
            Socket newServer = new Socket(newIP, newPort);
            log.info("Connected to NSE Downstream server");

            // Sending box sign on request
            OutputStream out = newServer.getOutputStream();
            ByteBuffer boxSignOnRequest = populateBoxSignOnRequest(sessionKey);
            out.write(boxSignOnRequest.array());

            InputStream in = newServer.getInputStream();
            byte[] headerBytes = new byte[22 + (52)];
            new DataInputStream(in).readFully(headerBytes);
            ByteBuffer grResponse = ByteBuffer.wrap(headerBytes).order(ByteOrder.BIG_ENDIAN);

            int messageLengthPosition = isDcEnabled() == true ? 38 : 38;
            int trnsactionCodePosition = isDcEnabled() == true ? 0 : 10;
            int errorCodePosition = isDcEnabled() == true ? 12 : 12;

            // The message length at prefix + 38 is only logged and does not change how many bytes
            // are read.
            short messageLength = grResponse.getShort(tapHeaderLength + messageLengthPosition);
            short trnsactionCode = grResponse.getShort(tapHeaderLength + trnsactionCodePosition);
            int errorCode = grResponse.getShort(tapHeaderLength + errorCodePosition);
            log.info("Message Length = " + messageLength);
            log.info("Message Header Transaction Code = " + trnsactionCode);
            log.info("Message Header Error Code = " + errorCode);

            if (errorCode == 0) {
                // Sending sign on request
                ByteBuffer signOnRequest = populateSignOnRequest();
                out.write(signOnRequest.array());
                return newServer;
            } else {
                log.error("Error recieved in MS_BOX_SIGN_ON_REQUEST_OUT message:" + errorCode);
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
     * Builds a 60-byte body: a header from the sender, the box id short at 40, broker id bytes
     * from 42 and session key bytes from 52. The sender then prepends the TAP header. Absolute
     * putShort does not move the position, which is why position is set before each relative put.
     */
    public ByteBuffer populateBoxSignOnRequest(String sessionKey) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(60).order(ByteOrder.BIG_ENDIAN);
        orderSender.populateHeader(byteBuffer, 23000, 60);

        // Box ID
        byteBuffer.putShort(40, boxId);

        // Broker ID
        byteBuffer.position(42);
        byteBuffer.put(brokerId.getBytes());

        // Session key
        byteBuffer.position(52);
        byteBuffer.put(sessionKey.getBytes());

        ByteBuffer newBuffer = orderSender.preAppendTAPHeader(byteBuffer);
        return newBuffer;
    }

    /**
     * Opens the primary socket and performs the handshake chosen by connectDirectly and
     * connectWithGR. Only after every step succeeds does it give the socket to the sender and set
     * initialized. IOExceptions are logged here and not rethrown.
     */
    protected void connect() throws Exception {
        try {

            log.info("Connecting to NSE Downstream server. socketIP:" + socketIP + ", port:" + port);

            Socket server = new Socket(socketIP, port);

            log.info("Connected to NSE Downstream server");

            if (connectDirectly == false) {
                // Handshake when not connecting directly: reads 8 bytes and takes the int at
                // offset 4 as an id. It then replies with 12 bytes: short 12 at 0, short 1 at 2,
                // short containerId at 4 and the id at 6 to 9, leaving 10 to 11 zero.
                InputStream in = server.getInputStream();
                byte[] b = new byte[8];
                new DataInputStream(in).readFully(b);
                ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.BIG_ENDIAN);
                int id = buf.getInt(4);
                log.info("ID IS: " + id);

                ByteBuffer outBuf = ByteBuffer.allocate(12).order(ByteOrder.BIG_ENDIAN);
                OutputStream out = server.getOutputStream();

                outBuf.putShort(0, (short) 12);
                outBuf.putShort(2, (short) 1);
                outBuf.putShort(4, (short) containerId);
                outBuf.putInt(6, id);

                out.write(outBuf.array());
                log.info("Ack returned to OMS server");
                // The logged-in flag is set here directly, since this path waits for no sign-on
                // reply.
                orderSender.getIsLoggedIn().set(true);

            } else {
                if (isConnectWithGR()) {
                    // The first socket is closed after the GR exchange whether or not the box
                    // sign-on worked. A null result becomes an IOException that the catch below
                    // logs, leaving initialized false for retryConnect.
                    Socket newServer = connectWithGR(server);
                    server.close();
                    if (newServer == null) {
                        throw new IOException("Box sign-on did not complete");
                    }
                    server = newServer;
                } else {
                    // Sending sign on request
                    ByteBuffer signOnRequest = populateSignOnRequest();
                    OutputStream out = server.getOutputStream();
                    out.write(signOnRequest.array());
                }

            }
            log.info("Sign-on request sent to NSE");
            // initialized is set last, so a retry loop keeps going until the socket is handed over
            // and the connected flag is set.
            orderSender.setServer(server);
            orderSender.getIsConnected().set(true);
            initialized = true;
        } catch (IOException e) {
            log.error("Error while trying to connect to nse downstream:" + e.getMessage());
        }

    }

    /**
     * Standalone entry point that prints buffer bytes after writing an 8-character literal and
     * calling addEmptySpaces on a 17-byte buffer; it uses no instance state.
     */
    public static void main(String[] args) {
        Map<String, ChildOrder> uOrders = Collections.synchronizedMap(new HashMap<>());
        uOrders.get(null);
        System.out.println("test");

        byte[] bytes = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).put("password".getBytes()).array();
        for (byte b : bytes) {
            System.out.println("b: " + b);
        }
        System.out.println("*******");
        ByteBuffer buffer = ByteBuffer.allocate(17).order(ByteOrder.BIG_ENDIAN);
        buffer.position(0);
        buffer.put("password".getBytes());
        addEmptySpaces("", buffer, 8, 8);
        bytes = buffer.array();
        for (byte b : bytes) {
            System.out.println("b: " + b);
        }

    }

    /**
     * Writes ' ' with putChar at index+length up to index+fieldLength-1. Each putChar writes two
     * bytes, so the last write reaches index+fieldLength, and the buffer must be at least one byte
     * longer than that. With index 8 and fieldLength 8, writes cover 8 to 16, which is why main
     * allocates 17 bytes.
     */
    protected static void addEmptySpaces(String orderSymbol, ByteBuffer byteBuffer, int index, int fieldLength) {
        int length = orderSymbol.length();
        for (int i = length; i < fieldLength; i++) {
            byteBuffer.putChar(index + i, ' ');
        }
    }

    
    /**
     * Builds a 48-byte body holding the header, the box id at 40 and broker id bytes from 42, then
     * lets the sender prepend the TAP header. Used by connectWithGR.
     */
    public ByteBuffer populateGRRequest() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(48).order(ByteOrder.BIG_ENDIAN);
        orderSender.populateHeader(byteBuffer, 2400, 48);

        // Box ID
        byteBuffer.putShort(40, boxId);

        // Broker ID
        byteBuffer.position(42);
        byteBuffer.put(brokerId.getBytes());

        ByteBuffer newBuffer = orderSender.preAppendTAPHeader(byteBuffer);
        return newBuffer;
    }

    /**
     * Builds the 214-byte sign-on body at fixed offsets and prepends the TAP header. password,
     * brokerId, workstationName and brokerName must be non-null, or getBytes throws. Each relative
     * put starts at the position set just before it, while absolute puts leave the position alone.
     */
    public ByteBuffer populateSignOnRequest() {

        ByteBuffer byteBuffer = ByteBuffer.allocate(214).order(ByteOrder.BIG_ENDIAN);

        orderSender.populateHeader(byteBuffer, 2300, 214);

        // Requestor ID
        byteBuffer.putInt(40, userId);

        // Password
        byteBuffer.position(44);
        // The password is written from 44, and the 8-space new-password field that follows starts
        // at 52.
        byteBuffer.put(password.getBytes());

        // New Password
        byteBuffer.position(52);
        byteBuffer.put("        ".getBytes());

        // Reserve Field 1
        orderSender.addEmptySpaces("", byteBuffer, 60, 26);

        // Logon Verification Count
        byteBuffer.putInt(86, 0);

        // Broker ID
        byteBuffer.position(90);
        byteBuffer.put(brokerId.getBytes());

        // Branch ID
        byteBuffer.putShort(96, (short) branchId);

        // Version Number of Application
        byteBuffer.putInt(98, versionNumber);

        // Reserve 2
        byteBuffer.putInt(102, 0);

        // Day Order Limit for Application
        byteBuffer.putShort(158, (short) 0);

        // Application Week open position limit
        byteBuffer.putDouble(160, 0);

        // Windows Terminal ID
        byteBuffer.position(168);
        byteBuffer.put(workstationName.getBytes());

        // reserve 3
        byteBuffer.putChar(182, ' ');

        // DC Requested
        if (orderSender.isDcEnabled()) {
            byteBuffer.position(183);
            byteBuffer.put("N".getBytes());
        } else {
            byteBuffer.putChar(183, ' ');
        }

        // Last Login Date
        byteBuffer.putShort(184, (short) 0);

        // Last Login Time
        byteBuffer.putShort(186, (short) 0);

        // Member ID
        byteBuffer.position(189);
        byteBuffer.put(brokerName.getBytes());

        ByteBuffer newBuffer = orderSender.preAppendTAPHeader(byteBuffer);
        // Logs the short at offset 0 of the finished buffer before it is returned.
        orderSender.logShortInBuffer(newBuffer, 0);
        return newBuffer;
    }

    /**
     * Sign-out carries only the 40-byte header with the TAP header in front.
     */
    public ByteBuffer populateSignOutRequest() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(40).order(ByteOrder.BIG_ENDIAN);
        orderSender.populateHeader(byteBuffer, 2320, 40);
        return orderSender.preAppendTAPHeader(byteBuffer);
    }

    /**
     * Sends sign-out on the sender's current socket, then marks it disconnected, drops the sender
     * and clears initialized. It requires init to have created the sender. Afterwards newOrder
     * rejects orders until init runs again.
     */
    public void uninit() {
        log.info("Sending sign-off request");
        try {
            ByteBuffer signOutRequest = populateSignOutRequest();
            Socket server = orderSender.getServer();
            OutputStream out = server.getOutputStream();
            out.write(signOutRequest.array());

        } catch (IOException e) {
            log.error("Error sending singout request");
        }
        Socket server = null;
        orderSender.getIsConnected().set(false);
        orderSender = null;
        initialized = false;

    }

    /**
     * The connection id is the user id as text.
     */
    public String getId() {
        return "" + userId;
    }

    /**
     * True only when a sender exists, has a socket, and its logged-in flag is set; a connected but
     * not yet logged-in sender reports false.
     */
    public boolean getState() {
        boolean state = false;
        if (orderSender != null && orderSender.getServer() != null) {
            state = orderSender.getIsLoggedIn().get();
        }
        return state;
    }

    /**
     * Order entry point handed to the listener by setListener; it shares the order maps and the
     * sender with processResponse.
     */
    private IDownStreamSender sender = new IDownStreamSender() {

        public void newOrder(ChildOrder order) throws DownStreamException {
            // The counter resets to 1 when it reaches exactly 10000000, so the suffix runs from 2
            // to 10000000. For example, containerId 3 with count 41 gives 3 * 10000000 + 42 =
            // 30000042. The arithmetic is int, so a product past the int maximum wraps negative
            // and Math.abs flips its sign.
            count.compareAndSet(10000000, 1);
            int orderId = containerId * 10000000 + count.incrementAndGet();
            orderId = Math.abs(orderId);

            order.setOrdStatus(OrdStatus.PENDING_NEW);
            order.setClOrderId(orderId + "");
            // Stored before the connection check so that processResponse can find it; the
            // no-sender path removes it again before rejecting.
            uOrders.put(orderId + "", order);
            if (orderSender == null) {
                log.error("Order Request came but not connected to NSE");
                uOrders.remove(orderId + "");
                order.setOrdStatus(OrdStatus.REJECTED);
                listener.onOrder(ExecType.REJECTED, order, null, "Not connected to NSE");
                return;
            }
            orderSender.sendNewOrder(order, orderId);
        }

        public void amendOrder(ChildOrder order, Map<String, Object> fields) throws DownStreamException {
            log.info("In amend order");
            // Looks up the stored order by client id. A missing entry means it was filled,
            // cancelled or never accepted, so the amend is rejected to the listener.
            ChildOrder uOrder = uOrders.get(order.getClOrderId());
            if (null == uOrder) {
                log.error("Can't find child order in downstream connection. Looks like it is already filled. Not doing anything");
                order.setOrdStatus(OrdStatus.REJECTED);
                listener.onOrder(ExecType.REJECTED, order, null, "Can't find child order in downstream connection");
                return;
            }

            int qty = 0;
            double price = 0.0;
            try {
                Object oQty = fields.get(OrderField.QUANTITY.value());
                if (oQty != null) {
                    // The new total quantity must be a Double. Subtracting the already filled
                    // quantity sends the open remainder: a new total of 100 with 30 filled sends
                    // 70. A missing field leaves 0 or 0.0, and a wrong type becomes a
                    // DownStreamException.
                    qty = (int) ((Double) oQty).doubleValue();
                    qty = (int) (qty - order.getCumQty());
                }
                Object oPrice = fields.get(OrderField.PRICE.value());
                if (oPrice != null) {
                    price = ((Double) oPrice).doubleValue();
                }

            } catch (Exception e) {
                throw new DownStreamException(e.getMessage());
            }
            orderSender.amendOrder(uOrder, qty, price);
        }

        public void cancelOrder(ChildOrder order) throws DownStreamException {
            log.info("In cancel order. order.getClOrderId() = " + order.getClOrderId());
            ChildOrder uOrder = uOrders.get(order.getClOrderId());
            if (null == uOrder) {
                log.error("Can't find child order in downstream connection. Looks like it is already filled. Not doing anything");
                order.setOrdStatus(OrdStatus.REJECTED);
                listener.onOrder(ExecType.REJECTED, order, null, "Can't find child order in downstream connection");
                return;
            }
            // The order passed in, not the stored one, is kept under its client id so responses
            // can still be matched after uOrders drops the entry.
            cancelOrders.put(order.getClOrderId(), order);
            orderSender.cancelOrder(uOrder);
        }

        // This sender always reports true, unlike the connection's getState.
        public boolean getState() {
            return true;
        }
    };

    /**
     * The listener must be set before responses arrive, since processResponse calls it without a
     * null check. Signals state true and returns the shared sender.
     */
    public IDownStreamSender setListener(IDownStreamListener listener) throws DownStreamException {
        this.listener = listener;
        if (null != listener) {
            listener.onState(true);
        }
        return sender;
    }

    /**
     * Callback from the response side after a successful login; forwards state true to the
     * listener if one is set.
     */
    @Override
    public void loginSuccessfull() {
        if (null != listener) {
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
        // The value "-1" is turned into null when init runs.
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
        // -1 makes retryConnect return without attempting to reconnect.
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

    public boolean isConnectDirectly() {
        return connectDirectly;
    }

    public void setConnectDirectly(boolean connectDirectly) {
        // Read at init, when it is passed to the sender, and again on each connect to choose the
        // handshake.
        this.connectDirectly = connectDirectly;
    }

    public TransportHelper getTransportHelper() {
        return transportHelper;
    }

    public void setTransportHelper(TransportHelper transportHelper) {
        this.transportHelper = transportHelper;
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
        // Written into both the GR request and the box sign-on request.
        this.boxId = boxId;
    }

}
