/*
 * Receives tick-by-tick multicast datagrams, checks their sequence numbers, asks a recovery
 * connector to replay any gap, and publishes decoded order and trade messages onto Disruptor ring
 * buffers chosen by token. The socket thread started by init() only copies raw packets into a
 * datagram ring buffer whose handler is this object, so decoding runs on that Disruptor's thread.
 * Every method that moves the sequence counters is synchronized on this instance. When a gap is
 * seen, the online path waits on this monitor while replayed messages arrive through the listener
 * callbacks and advance expectedSequenceNo. It wakes when the replay reaches endSequenceNo or is
 * abandoned. The connectors and subscription manager must be set before init(), which uses them.
 */
package com.belremex.adaptor.nse.md;

import com.belremex.adaptor.nse.md.common.GenericMessage;
import com.belremex.adaptor.nse.md.common.MTBTEvent;
import com.belremex.adaptor.nse.md.common.MTBTMessageListener;
import com.belremex.adaptor.nse.md.common.MessageType;
import com.belremex.adaptor.nse.md.common.OrderM;
import com.belremex.adaptor.nse.md.common.OrderMessage;
import com.belremex.adaptor.nse.md.common.OrderType;
import com.belremex.adaptor.nse.md.common.TBTMessageEvent;
import com.belremex.adaptor.nse.md.common.TradeM;
import com.belremex.adaptor.nse.md.common.TradeMessage;
import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.WaitStrategy;
import com.lmax.disruptor.YieldingWaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TBTRingBufferPublisher implements MTBTMessageListener, EventHandler<MTBTEvent> {
	
	private static final Logger log = LoggerFactory.getLogger(TBTRingBufferPublisher.class);
	private static final ThreadFactory threadFactory = Executors.defaultThreadFactory();
	private int bufferSize = 10 * 1024;
	private int noOfRingBuffers = 1;
	/**
	 * Tokens whose messages are forwarded to the ring buffers; messages for other tokens still
	 * advance the expected sequence number.
	 */
	private Set<Integer> subscribedTokens = new HashSet<>(1000);
	/**
	 * Keyed by index 0 to noOfRingBuffers-1; a token is routed with floorMod, so every message of
	 * one token lands in the same buffer and keeps its order.
	 */
	private Map<Integer, RingBuffer<TBTMessageEvent>> ringBuffersMap;

	private Thread marketDataThread;
	private DatagramPacket datagramPacket;
	private TBTConnector tbtConnector;
	private RecoveryTBTConnector recoveryTBTConnector;
	private MulticastSocket socket;

	/**
	 * Next sequence number that may be published; it starts at 1, so a first packet with a higher
	 * number triggers recovery from 1. It is only incremented after a message passes validation.
	 */
	private volatile int expectedSequenceNo = 1;
	private volatile int currentSequenceNo = 0;
	/**
	 * Last sequence number of the replay currently requested; reaching it ends the wait in
	 * checkIfRecoveryRequired.
	 */
	private volatile int endSequenceNo = 0;

	/**
	 * Upper bound on how many sequence numbers a single recovery request covers.
	 */
	private int maxRecovery = 300 * 1000;

	private final Object lockObject =new Object();

	private TBTSubscriptionManager subscriptionManager;
	private BufferedWriter bufferedWriter;
	public static Charset charset = Charset.forName("UTF-8");


	TBTRingBufferProcessor processor = null;

	private int id;
	
	private RingBuffer<MTBTEvent> datagramRingBuffer;
	private int datagramBufferSize = 2 * 1024;
	private int latencyStrategy = 1;
	
	
	/**
	 * Value 1 gives a yielding (spinning, low-latency) strategy and 2 a blocking one; any other
	 * value falls back to yielding.
	 */
	private WaitStrategy getWaitStrategy(){
		WaitStrategy waitStrategy = null;
		if(this.latencyStrategy == 1)
			waitStrategy = new YieldingWaitStrategy();
		else if(this.latencyStrategy == 2)
			waitStrategy = new BlockingWaitStrategy();
		else
			waitStrategy = new YieldingWaitStrategy();
		
		return waitStrategy;
	}

	/**
	 * Builds noOfRingBuffers Disruptors, each with its own TBTRingBufferProcessor sharing the
	 * subscription manager; reads bufferSize and latencyStrategy, so their setters must run first.
	 */
	public synchronized void initializeRingBuffer(){
		ringBuffersMap = new HashMap<Integer, RingBuffer<TBTMessageEvent>>(noOfRingBuffers);
		for(int count = 0;count < noOfRingBuffers;count++){
			WaitStrategy waitStrategy = getWaitStrategy();

			Disruptor<TBTMessageEvent> disruptor
					= new Disruptor<TBTMessageEvent>(TBTMessageEvent::new, bufferSize, threadFactory, ProducerType.SINGLE, waitStrategy);

			// The field is overwritten on each pass, so getProcessor() returns only the processor
			// of the last ring buffer.
			processor = new TBTRingBufferProcessor();
			processor.setSubscriptionManager(subscriptionManager);

			// The handler must be attached before start(), as Disruptor does not accept handlers
			// once started.
			disruptor.handleEventsWith(processor);

			disruptor.start();
			ringBuffersMap.put(count, disruptor.getRingBuffer());
		}

	}
	

	/**
	 * Packet bytes are read little-endian; the sequence number sits at offset 4 and the stream id
	 * at offset 2.
	 */
	public synchronized void onTBTMessage(DatagramPacket datagramPacket){
		ByteBuffer byteBuffer = ByteBuffer.wrap(datagramPacket.getData()).order(ByteOrder.LITTLE_ENDIAN);
		checkIfRecoveryRequired(byteBuffer);
		onTBTMessage(byteBuffer);
	}

	/**
	 * Blocks the online path while a gap is replayed. For example, with expected 100 and current
	 * 105, endSequenceNo becomes 104 and 100 to 104 are requested. With expected 1 and current
	 * 500000, the gap exceeds maxRecovery, so end is 300001 and the loop requests the rest
	 * afterwards.
	 */
	private synchronized void checkIfRecoveryRequired(ByteBuffer byteBuffer) {
		currentSequenceNo = byteBuffer.getInt(4);
		while(currentSequenceNo > expectedSequenceNo){
			endSequenceNo = (currentSequenceNo - expectedSequenceNo) > maxRecovery ? 
					expectedSequenceNo+maxRecovery : currentSequenceNo-1;
			short streamId = byteBuffer.getShort(2);
			recoveryTBTConnector.requestForRecovery(expectedSequenceNo, endSequenceNo, streamId);

			try {
				// wait releases this monitor, letting replayed messages enter the synchronized
				// callbacks. The 30 second timeout means a stalled replay is simply requested
				// again from the current expected number, since the loop condition still holds.
				this.wait(30000);
			} catch (InterruptedException e) {
				log.error("Waiting on-line thread interrupted",e);
			}
		}
		// Publishing is switched on only once the online stream has no outstanding gap.
		if(!subscriptionManager.isStartPublishing())
			subscriptionManager.setStartPublishing(true);
	}

	/**
	 * Called for every accepted message; when the message just handled is the last of the
	 * requested range, it closes the recovery connection and wakes the waiting online thread.
	 */
	private synchronized void checkIfShiftToOnline(ByteBuffer byteBuffer){
		expectedSequenceNo++;
		int sequenceNo = byteBuffer.getInt(4);
		if(sequenceNo  == endSequenceNo){
			recoveryTBTConnector.dropConnection();
			this.notifyAll();
		}
	}


	@Override
	public synchronized void requestForRecovery() {
		recoveryTBTConnector.dropConnection();
		endSequenceNo = expectedSequenceNo;
		this.notifyAll();
	}

	@Override
	public synchronized void onTBTMessage(ByteBuffer byteBuffer)  {

		int sequenceNo = byteBuffer.getInt(4);

		// Duplicates already accepted, for example overlap between replay and the live stream, are
		// dropped silently.
		if(sequenceNo < expectedSequenceNo)
			return;

		if( sequenceNo > expectedSequenceNo) {
			requestForRecovery();
			return;
		}


		String messageType = GenericMessage.getMessageType(byteBuffer);

		int token = 0;
		int qty = 0;
		TradeM tradeMessage = null;
		OrderM orderMessage = null;

		// Trades carry the token, both order ids, price, quantity and a timestamp; a zero quantity
		// is treated as a corrupt message.
		if(MessageType.T.name().equals(messageType)){
			token = TradeMessage.getToken(byteBuffer);
			qty = TradeMessage.getTradeQuantity(byteBuffer);

			if(qty == 0){
				requestForRecovery();
				return;
			}
			long buyOrderId = TradeMessage.getBuyOrderId(byteBuffer);
			long sellOrderId = TradeMessage.getSellOrderId(byteBuffer);
			int tradePrice = TradeMessage.getTradePrice(byteBuffer);
			int tradeQty = TradeMessage.getTradeQuantity(byteBuffer);
			long timestamp = TradeMessage.getTimeStamp(byteBuffer);

			tradeMessage = new TradeM(token, buyOrderId, sellOrderId, tradePrice, tradeQty, sequenceNo, messageType, timestamp);

		}
		else if(MessageType.N.name().equals(messageType) || MessageType.X.name().equals(messageType) ||
				MessageType.M.name().equals(messageType)){
			token = OrderMessage.getToken(byteBuffer);
			long orderId = OrderMessage.getOrderId(byteBuffer);

			if(orderId == 0){
				requestForRecovery();
				return;
			}
			String orderType = OrderMessage.getOrderType(byteBuffer);
			if(!(OrderType.B.name().equals(orderType) || OrderType.S.name().equals(orderType))){
				requestForRecovery();
				return;
			}			
			
			qty = OrderMessage.getQuantity(byteBuffer);
			if(qty == 0){
				requestForRecovery();
				return;
			}		
			
			int price = OrderMessage.getPrice(byteBuffer);
			orderMessage = new OrderM(token, orderId, qty, price, messageType, sequenceNo, orderType);

		} else if(MessageType.G.name().equals(messageType) || MessageType.H.name().equals(messageType) ||
				MessageType.J.name().equals(messageType) || MessageType.K.name().equals(messageType) ){
			token = -99; // For publishing messages marked with this token
		}

		// Any message type not matched above leaves token at 0 and is handled as corrupt.
		if(token == 0){
			requestForRecovery();
			return;
		}
		// -1 in the subscribed tokens means all tokens are subscribed
		if(this.subscribedTokens.contains(token) || this.subscribedTokens.contains(-1)){
			onTBTMessage(token, orderMessage, tradeMessage);
		}
		// Runs even for unsubscribed tokens, so filtering never creates a gap.
		checkIfShiftToOnline(byteBuffer);

	}

	/**
	 * Also used directly by the file replay in main2, bypassing all sequence checks. One of
	 * orderMessage and tradeMessage is null; the -99 token maps to a valid index, for example
	 * floorMod(-99, 4) = 1.
	 */
	public synchronized void onTBTMessage(int token, OrderM orderMessage, TradeM tradeMessage){

		ringBuffersMap.get(Math.floorMod(token, noOfRingBuffers)).publishEvent((TBTMessageEvent event, long sequence) ->
				event.set(orderMessage, tradeMessage));


	}

	/**
	 * Writes one line per message in the layout that main2 parses back: "Trade
	 * Message:seq:type,buy,buy,sell,token,price,qty" or "Order
	 * Message:seq:type,orderId,token,side,price,qty". Nothing is written while bufferedWriter is
	 * null.
	 */
	private void writeToFile(String messageType, ByteBuffer byteBuffer){
		try{
			String content = "";
			if(MessageType.T.name().equals(messageType)){
				int token = TradeMessage.getToken(byteBuffer);
				long buyOrderId = TradeMessage.getBuyOrderId(byteBuffer);
				long sellOrderId = TradeMessage.getSellOrderId(byteBuffer);
				int tradePrice = TradeMessage.getTradePrice(byteBuffer);
				int tradeQty = TradeMessage.getTradeQuantity(byteBuffer);
				int sequenceNo = byteBuffer.getInt(4);
				content = "Trade Message:" + sequenceNo + ":" + messageType + "," +buyOrderId + "," + buyOrderId + "," +sellOrderId + "," + token + "," + tradePrice + "," + tradeQty;
			}
			else {
				int token = OrderMessage.getToken(byteBuffer);
				long orderId = OrderMessage.getOrderId(byteBuffer);
				int quantity = OrderMessage.getQuantity(byteBuffer);
				int price = OrderMessage.getPrice(byteBuffer);
				int sequenceNo = byteBuffer.getInt(4);
				String orderType = OrderMessage.getOrderType(byteBuffer);
				content = "Order Message:" + sequenceNo + ":" + messageType + "," +orderId + "," + token + "," +orderType + "," + price + "," + quantity;
			}
			if (bufferedWriter != null) {
				bufferedWriter.write(content);
				bufferedWriter.newLine();
			}
		}catch (Exception e){
			log.error("error writing to file",e);
		}
	}

	/**
	 * Replays a text file line by line, turning each line into a packet and passing it through the
	 * full sequence-checking path.
	 */
	private void readFromFile(){
		BufferedReader br = null;
		FileReader fr = null;
		String FILENAME = "C:\\devuser\\work\\misc\\logs\\server2017-06-13-bytes.log";

		try {

			fr = new FileReader(FILENAME);
			br = new BufferedReader(fr);

			br = new BufferedReader(new FileReader(FILENAME));

			String sCurrentLine;

			while ((sCurrentLine = br.readLine()) != null) {

				InetAddress ip = InetAddress.getByName("127.0.0.1");
				str_to_bb(sCurrentLine, charset);
				DatagramPacket dp = new DatagramPacket(sCurrentLine.getBytes(charset), sCurrentLine.length(),ip, 3000);
				onTBTMessage(dp);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
				if (fr != null)
					fr.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}

	}

	public static ByteBuffer str_to_bb(String msg, Charset charset){
		return ByteBuffer.wrap(msg.getBytes(charset));
	}

	/**
	 * A backed buffer is decoded from its whole backing array, ignoring position and limit;
	 * otherwise the remaining bytes are copied, which advances the buffer's position.
	 */
	public static String bb_to_str(ByteBuffer buffer, Charset charset){
		byte[] bytes;
		if(buffer.hasArray()) {
			bytes = buffer.array();
		} else {
			bytes = new byte[buffer.remaining()];
			buffer.get(bytes);
		}
		return new String(bytes, charset);
	}

	public Set<Integer> getSubscribedTokens() {
		return subscribedTokens;
	}

	public void setSubscribedTokens(Set<Integer> subscribedTokens) {
		this.subscribedTokens = subscribedTokens;
	}
	
	public boolean addSubscribedToken(int token){
		return this.subscribedTokens.add(token);
	}

	public TBTConnector getTbtConnector() {
		return tbtConnector;
	}

	public void setTbtConnector(TBTConnector tbtConnector) {
		this.tbtConnector = tbtConnector;
	}

	public static void main(String[] args) throws Exception {

		main2(args);

	}

	/**
	 * Rebuilds OrderM and TradeM objects from lines in the writeToFile layout and pushes them
	 * straight into the ring buffers; a line that fails to parse is reported and skipped.
	 */
	public static void main2(String[] args) throws Exception{

		BufferedReader br = null;
		FileReader fr = null;
		String FILENAME = "C:\\devuser\\work\\misc\\logs\\2017-08-16-2.log";

		int lineNo = 0;
		String sCurrentLine = "";
		TBTRingBufferPublisher tbtRingBufferPublisher = new TBTRingBufferPublisher();
		tbtRingBufferPublisher.initializeRingBuffer();

		try {

			fr = new FileReader(FILENAME);
			br = new BufferedReader(fr);

			br = new BufferedReader(new FileReader(FILENAME));

			while ((sCurrentLine = br.readLine()) != null) {
				lineNo++;
				if (lineNo == 6222) {
					System.out.println("to test");
				}
				String messageType = null;
				try {
					if (sCurrentLine.contains("Order Message:")) {
						sCurrentLine = sCurrentLine.substring(sCurrentLine.lastIndexOf("Order Message:"));
						// Skips the 14 characters of the "Order Message:" prefix, leaving
						// "seq:type" as the first comma-separated field.
						sCurrentLine = sCurrentLine.substring(14);
						String[] parts = sCurrentLine.split(",");
						int token = Integer.parseInt(parts[2]);

						long orderId = Long.parseLong(parts[1]);
						int quantity = Integer.parseInt(parts[5]);
						int price = Integer.parseInt(parts[4]);
						messageType = parts[0].split(":")[1];
						int sequenceNo = Integer.parseInt(parts[0].split(":")[0]);
						String orderType = parts[3];
						OrderM orderMessage = new OrderM(token, orderId, quantity, price, messageType, sequenceNo, orderType);

						tbtRingBufferPublisher.onTBTMessage(token, orderMessage, null);

					} else if (sCurrentLine.contains("Trade Message:")) {
						sCurrentLine = sCurrentLine.substring(sCurrentLine.lastIndexOf("Trade Message:"));
						sCurrentLine = sCurrentLine.substring(14);
						String[] parts = sCurrentLine.split(",");
						// Trade fields follow the written layout, where the buy order id appears
						// twice, so the sell id is at index 3 and the token at index 4.
						int token = Integer.parseInt(parts[4]);
						long buyOrderId = Long.parseLong(parts[1]);
						long sellOrderId = Long.parseLong(parts[3]);
						int tradePrice = Integer.parseInt(parts[5]);
						int tradeQty = Integer.parseInt(parts[6]);
						messageType = parts[0].split(":")[1];
						int sequenceNo = Integer.parseInt(parts[0].split(":")[0]);
						TradeM tradeMessage = new TradeM(token, buyOrderId, sellOrderId, tradePrice, tradeQty, sequenceNo, messageType, 0);
						tbtRingBufferPublisher.onTBTMessage(token, null, tradeMessage);
					}
				} catch (Exception e) {
					System.out.println("Line No:" + lineNo);
					System.out.println("sCurrentLine:" + sCurrentLine);
					e.printStackTrace();
				}
			}
			tbtRingBufferPublisher.getProcessor().printLatestQuote(62729);
		} catch (Exception e) {
			System.out.println("Line No:" + lineNo);
			System.out.println("sCurrentLine:" + sCurrentLine);
			e.printStackTrace();
			tbtRingBufferPublisher.getProcessor().printLatestQuote(62729);
		} finally {
			tbtRingBufferPublisher.getProcessor().printLatestQuote(62729);
			try {
				if (br != null)
					br.close();

				if (fr != null)
					fr.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Order matters: the listener is registered and the ring buffers exist before the socket
	 * connects, and the datagram ring buffer is started before the receive thread can publish into
	 * it.
	 */
	public void init() throws Exception {

		log.debug("Subscribed Tokens:"+this.subscribedTokens);

		this.recoveryTBTConnector.setMessageListener(this);
		initializeRingBuffer();
		log.debug("In MTBT Adapter init. Connecting to NSE MTBT");
		socket = getTbtConnector().connect();
		log.debug("Connected to NSE MTBT");
		
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			log.error(e.getMessage(),e);
		}
		
		initRingBufferForDatagramPacket();

		// The loop ends once the thread is interrupted or the socket is closed; closing the socket
		// also unblocks a pending receive with an IOException, which is logged before the loop
		// condition is checked again.
		marketDataThread = new Thread(new Runnable() {
			public void run() {
				while(!Thread.currentThread().isInterrupted() && !socket.isClosed())
					try {
						// A fresh array per packet means a packet already handed to the ring
						// buffer is not overwritten by the next receive. Datagrams longer than 45
						// bytes are truncated to fit.
						byte[] b = new byte[45];
						DatagramPacket datagramPacket = new DatagramPacket(b, b.length);

						socket.receive(datagramPacket);

						datagramRingBuffer.publishEvent((MTBTEvent event, long sequence) ->
								event.set(datagramPacket));


					} catch (IOException e) {
						log.error(e.getMessage(), e);
						byte[] b = new byte[144];
						datagramPacket = new DatagramPacket(b, b.length);
					}
			}
		});

		marketDataThread.start();
		marketDataThread.setName("Online Multicast Thread-"+this.id);
	}

	/**
	 * Interrupts the receive thread and closes the socket; the Disruptors created in init are not
	 * shut down here.
	 */
	public void uninit(){
		try{
			marketDataThread.interrupt();
			if (socket != null)
				socket.close();
		} catch (Exception e){
			log.error("Error interrupting market data thread",e);
		}
	}

	public RecoveryTBTConnector getRecoveryTBTConnector() {
		return recoveryTBTConnector;
	}

	public void setRecoveryTBTConnector(RecoveryTBTConnector recoveryTBTConnector) {
		this.recoveryTBTConnector = recoveryTBTConnector;
	}

	public int getNoOfRingBuffers() {
		return noOfRingBuffers;
	}

	public void setNoOfRingBuffers(int noOfRingBuffers) {
		this.noOfRingBuffers = noOfRingBuffers;
	}  

	public TBTSubscriptionManager getSubscriptionManager() {
		return subscriptionManager;
	}

	public void setSubscriptionManager(TBTSubscriptionManager subscriptionManager) {
		this.subscriptionManager = subscriptionManager;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public int getCurrentSequenceNo() {
		return currentSequenceNo;
	}

	@Override
	public int getExpectedSequenceNo() {
		return expectedSequenceNo;
	}

	public TBTRingBufferProcessor getProcessor() {
		return processor;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	/**
	 * Method to initialize ring buffer for DatagramPackets
	 */
	private void initRingBufferForDatagramPacket(){
		// A single producer type fits because only the receive thread publishes to this buffer.
		WaitStrategy waitStrategy = getWaitStrategy();
		
		Disruptor<MTBTEvent> disruptor
		= new Disruptor<MTBTEvent>(MTBTEvent::new, datagramBufferSize, threadFactory, ProducerType.SINGLE, waitStrategy);

		// This object becomes the consumer, so onEvent runs on the Disruptor's thread and forwards
		// each packet to the synchronized processing path.
		disruptor.handleEventsWith(this);
		
		datagramRingBuffer = disruptor.getRingBuffer();
		
		disruptor.start();
	}
	
	/**
	 * Runs on the datagram Disruptor thread, which may block inside checkIfRecoveryRequired while
	 * a gap is replayed; packets then queue in the ring buffer.
	 */
	@Override
	public void onEvent(MTBTEvent event, long sequence, boolean endOfBatch) throws Exception {
		DatagramPacket datagramPacket = event.getDatagramPacket();
		onTBTMessage(datagramPacket);
	}

	public int getDatagramBufferSize() {
		return datagramBufferSize;
	}

	public void setDatagramBufferSize(int datagramBufferSize) {
		this.datagramBufferSize = datagramBufferSize;
	}

	public int getLatencyStrategy() {
		return latencyStrategy;
	}

	public void setLatencyStrategy(int latencyStrategy) {
		this.latencyStrategy = latencyStrategy;
	}


}
