/*
 * Keeps a per-token order book and trade statistics up to date from tick-by-tick exchange
 * messages, and hands each updated quote to a subscription manager. Messages arrive as Disruptor
 * events, raw ByteBuffers or DatagramPacketEvents. Each entry point unpacks the fields and passes
 * them to one private order handler or one private trade handler. Both handlers change the shared
 * tokenToQuoteMap, where each NewQuote keeps an order-id index plus bid and ask price-level trees,
 * so the index and the trees must always be changed together. After each change publishQuotes
 * forwards the quote once a subscription manager is set and reports that publishing has started.
 */
package com.belremex.adaptor.nse.md;

import com.belremex.adaptor.nse.md.common.MessageType;
import com.belremex.adaptor.nse.md.common.NewQuote;
import com.belremex.adaptor.nse.md.common.OrderIdQPrice;
import com.belremex.adaptor.nse.md.common.OrderM;
import com.belremex.adaptor.nse.md.common.OrderMessage;
import com.belremex.adaptor.nse.md.common.OrderType;
import com.belremex.adaptor.nse.md.common.QtyPrice;
import com.belremex.adaptor.nse.md.common.TBTMessageEvent;
import com.belremex.adaptor.nse.md.common.TradeM;
import com.belremex.adaptor.nse.md.common.TradeMessage;
import com.lmax.disruptor.EventHandler;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TBTRingBufferProcessor implements EventHandler<TBTMessageEvent> {
	
	private static final Logger log = LoggerFactory.getLogger(TBTRingBufferProcessor.class);
	
	/**
	 * Book per instrument token, created on the first N or M order message for that token; trade
	 * messages for tokens not in this map are logged and dropped. Sized up front for 1000 tokens.
	 */
	private Map<Integer, NewQuote> tokenToQuoteMap = new HashMap<Integer, NewQuote>(1000);
	
	private int MAX_ORDERBOOK_SIZE = 5;
	
    private int printCount = 0;
    
    /**
     * Null until setSubscriptionManager is called; while it is null, updates are still applied but
     * nothing is published.
     */
    private TBTSubscriptionManager subscriptionManager;
    
	@Override
	public void onEvent(TBTMessageEvent event, long sequence, boolean endOfBatch) throws Exception {
		if(event.getOrderMessage() != null){
			OrderM orderMessage = event.getOrderMessage();
			processOrderMessage(orderMessage.getToken(), orderMessage.getOrderId(), orderMessage.getQuantity(), 
					orderMessage.getPrice(), orderMessage.getMessageType(), orderMessage.getSequenceNo(), orderMessage.getOrderType());
		}
		else if(event.getTradeMessage() != null){
			TradeM tradeMessage = event.getTradeMessage();
			processTradeMessage(
					tradeMessage.getToken(), 
					tradeMessage.getBuyOrderId(), 
					tradeMessage.getSellOrderId(), 
					tradeMessage.getTradePrice(), 
					tradeMessage.getTradeQty(), 
					tradeMessage.getSequenceNo(), 
					tradeMessage.getMessageType(), 
					tradeMessage.getTimestamp());
		}
	}
	
	/**
	 * Any type string other than T's name, including null, is handled as an order message.
	 */
	public void processMessage(ByteBuffer byteBuffer, String messageType) throws Exception{
		if(MessageType.T.name().equals(messageType)) {
			processTradeMessage(byteBuffer);
		}
		else {
			processOrderMessage(byteBuffer);			
		}
	}
	
	public void processOrderMessage(DatagramPacketEvent event) {
		ByteBuffer byteBuffer = event.getByteBuffer();
		processOrderMessage(byteBuffer);
	}
	
	public void processOrderMessage(ByteBuffer byteBuffer){
		int token = OrderMessage.getToken(byteBuffer);
		long orderId = OrderMessage.getOrderId(byteBuffer);
		int quantity = OrderMessage.getQuantity(byteBuffer);
		int price = OrderMessage.getPrice(byteBuffer);
		String messageType = OrderMessage.getMessageType(byteBuffer);
		// Absolute read at byte offset 4, so the buffer position is left unchanged for the other
		// field readers.
		int sequenceNo = byteBuffer.getInt(4);
		String orderType = OrderMessage.getOrderType(byteBuffer);
		processOrderMessage(token, orderId, quantity, price, messageType, sequenceNo, orderType);
	}
	
	private void processOrderMessage(int token, long orderId, int quantity, int price, String messageType,int sequenceNo, String orderType) {

		NewQuote quote = tokenToQuoteMap.get(token);

		// only new, modified and cancelled order messages are handled
		if(!(MessageType.N.name().equals(messageType) || MessageType.M.name().equals(messageType) || 
				MessageType.X.name().equals(messageType))){
			return;
		}

		// The first N or M for an unknown token creates its book, and an M is handled here like an
		// addition; an X for an unknown token falls to the else branch and is only logged.
		if(quote == null && (MessageType.N.name().equals(messageType) || MessageType.M.name().equals(messageType))){
			quote = new NewQuote(String.valueOf(token));
			OrderIdQPrice oqp = new OrderIdQPrice(orderId, price, quantity);
			quote.addUpdateOrder(oqp);

			TreeMap<Integer, QtyPrice> qpMap = null;
			// Any order type other than B's name goes to the ask side.
			if(OrderType.B.name().equals(orderType))qpMap = quote.getBids(); else  qpMap = quote.getAsks();
			// A plain put is enough because the book was just created, so this price level has no
			// earlier quantity.
			qpMap.put(price, new QtyPrice(quantity, price));
			tokenToQuoteMap.put(token, quote);
		}
		else {
			if(quote == null){
				log.info("Not handling Order Message:"+sequenceNo+":"+messageType +","+orderId+","+token+","+orderType+","+price+","+quantity);
				return;
			}
			TreeMap<Integer, QtyPrice> qPriceTree = null;
			if(OrderType.B.name().equals(orderType)) qPriceTree = quote.getBids(); else qPriceTree = quote.getAsks();
			
			// The order index is shared by both sides, so the order is found by id alone; the side
			// tree comes from the incoming message's order type.
			OrderIdQPrice existingOQP = quote.getOrderIdQPriceMap().get(orderId);
			
			if(MessageType.X.name().equals(messageType)){

				if(existingOQP != null) {
					int existingPrice = existingOQP.getPrice();
					int existingQty = existingOQP.getQty();
					QtyPrice qPrice = qPriceTree.get(existingPrice);
					// The level is reduced only when it holds at least the order's quantity, so it
					// never goes negative here. For example, level 500 minus order 200 leaves 300,
					// and level 200 minus order 200 reaches 0 and is removed. The order leaves the
					// index either way.
					if(qPrice != null && qPrice.getQuantity() >= existingQty) {
						qPrice.setQuantity(qPrice.getQuantity() - existingQty);
						if(qPrice.getQuantity() == 0) qPriceTree.remove(qPrice.getPrice());
					}
					
					quote.getOrderIdQPriceMap().remove(existingOQP.getOrderId());
				}
			}
			else if (MessageType.M.name().equals(messageType)) {
				if(existingOQP != null) {
					int existingPrice = existingOQP.getPrice();
					int existingQty = existingOQP.getQty();
					QtyPrice qPrice = qPriceTree.get(existingPrice);
					// Same price with a new size shifts the level by the difference. For example,
					// a level of 1000 with the order going from 300 to 100 becomes 800.
					if(qPrice != null && existingPrice == price && existingQty != quantity){
						qPrice.setQuantity(qPrice.getQuantity()+(quantity-existingQty));
					}
					else if(existingPrice != price){
						// move the order's quantity from its old price level to the new one
						if(qPrice != null && qPrice.getQuantity() >= existingQty) qPrice.setQuantity(qPrice.getQuantity() - existingQty);
						else {
							log.info("Error: 1");
						}
						// The full new quantity, not a difference, is added at the target price
						// because the whole old quantity was taken off the old level. For example,
						// moving 300@100 to 250@105 takes 300 off level 100 and adds 250 to level
						// 105.
						QtyPrice existingQPriceForNewPrice = qPriceTree.get(price);
						if(existingQPriceForNewPrice != null)existingQPriceForNewPrice.setQuantity(existingQPriceForNewPrice.getQuantity()+quantity);
						else {
							qPriceTree.put(price, new QtyPrice(quantity, price));
						}
					}
					// Removes the old level if this change emptied it; a same-price shrink to zero
					// is also caught here.
					if(qPrice != null && qPrice.getQuantity() == 0)qPriceTree.remove(qPrice.getPrice());
					
					// The index is updated last, because the steps above must read the order's old
					// price and quantity.
					existingOQP.setPrice(price);
					existingOQP.setQty(quantity);
				}
				else {
					// An M for an id that is not in the index is added as a new order at the given
					// price.
					OrderIdQPrice oqp = new OrderIdQPrice(orderId, price, quantity);
					quote.addUpdateOrder(oqp);
					QtyPrice qPrice = qPriceTree.get(price);
					if(qPrice == null) {
						qPriceTree.put(price, new QtyPrice(quantity, price));
					}
					else {
						qPrice.setQuantity(qPrice.getQuantity()+quantity);
					}
				}
			}
			else if (MessageType.N.name().equals(messageType)) {
				if(existingOQP == null) {
					OrderIdQPrice oqp = new OrderIdQPrice(orderId, price, quantity);
					quote.addUpdateOrder(oqp);
					QtyPrice qPrice = qPriceTree.get(price);
					if(qPrice == null) {
						qPriceTree.put(price, new QtyPrice(quantity, price));
					}
					else {
						qPrice.setQuantity(qPrice.getQuantity()+quantity);
					}
				}
				else {
					// A duplicate id leaves the book unchanged.
					log.info("Error: 2");
				}
			}				
		}
		// Reached for every handled N, M or X once a book exists, even when nothing in it changed.
		publishQuotes(token, quote);
	}

	public void processTradeMessage(DatagramPacketEvent event) {
		ByteBuffer byteBuffer =  event.getByteBuffer();
		processTradeMessage(byteBuffer);
	}
	
	public void processTradeMessage(ByteBuffer byteBuffer){
		int token = TradeMessage.getToken(byteBuffer);
		long buyOrderId = TradeMessage.getBuyOrderId(byteBuffer);
		long sellOrderId = TradeMessage.getSellOrderId(byteBuffer);
		int tradePrice = TradeMessage.getTradePrice(byteBuffer);
		int tradeQty = TradeMessage.getTradeQuantity(byteBuffer);
		int sequenceNo = byteBuffer.getInt(4);
		long timestamp = TradeMessage.getTimeStamp(byteBuffer);
		String messageType = TradeMessage.getMessageType(byteBuffer);
		processTradeMessage(token, buyOrderId, sellOrderId, tradePrice, tradeQty, sequenceNo, messageType, timestamp);
	}
	
	private void processTradeMessage(int token,long buyOrderId,long sellOrderId, int tradePrice,
			int tradeQty, int sequenceNo, String messageType, long timestamp) {
		
		NewQuote quote  = tokenToQuoteMap.get(token);
		if(quote != null){
			// Statistics are updated before the depth, so they change even when neither order id
			// is in the index.
			updateQuoteOHLC(quote, tradePrice, tradeQty, timestamp);
			TreeMap<Integer, QtyPrice> qPriceTree = null;
			long orderId = 0;
			// An id of zero marks a side that has no resting order to reduce.
			if(buyOrderId != 0 && sellOrderId == 0){
				// only the buy side order is in the book
				qPriceTree = quote.getBids(); orderId = buyOrderId;
				updateQuote(qPriceTree, orderId, tradePrice, tradeQty, quote);
			}
			else if (buyOrderId == 0 && sellOrderId != 0){
				// only the sell side order is in the book
				qPriceTree = quote.getAsks(); orderId = sellOrderId;
				updateQuote(qPriceTree, orderId, tradePrice, tradeQty, quote);
			}
			else {
				// When both ids are non-zero, each side is reduced by the full traded quantity.
				updateQuote(quote.getBids(), buyOrderId, tradePrice, tradeQty, quote);
				updateQuote(quote.getAsks(), sellOrderId, tradePrice, tradeQty, quote);
			}
			publishQuotes(token, quote);
		}
		else {
			log.info("Could not find quote from token");
		}
	}

	private void updateQuoteOHLC(NewQuote quote, int tradePrice, int tradeQty,
			long timestamp) {
		quote.setLast(tradePrice);
		quote.setLastVol(tradeQty);
		
		// The check treats -1 as an unset open, so only the first trade recorded for the book sets
		// it.
		if(quote.getOpen() == -1) quote.setOpen(tradePrice);
		
		if(tradePrice > quote.getHigh()) quote.setHigh(tradePrice);
		
		if(tradePrice < quote.getLow()) quote.setLow(tradePrice);
		
		long existingVolume = quote.getTotalVolume();
		
		// Running total over all trades for the token, kept as a long.
		quote.setTotalVolume(existingVolume + tradeQty);
		
		quote.setNseTimeStamp(timestamp);
	}

	/**
	 * Reduces one resting order and its price level by a fill. For example, order 500@100 filled
	 * for 200 leaves 300 in the index and takes 200 off level 100. A later fill of 300 removes the
	 * index entry, and it removes the level if the level reaches zero.
	 */
	private void updateQuote(TreeMap<Integer, QtyPrice> qPriceTree, long orderId, int tradePrice,
			int tradeQty, NewQuote quote) {
		
		OrderIdQPrice existingOQP = quote.getOrderIdQPriceMap().get(orderId);
		if(existingOQP != null){
			int existingPrice = existingOQP.getPrice();
			int existingQty = existingOQP.getQty();
			existingOQP.setQty(existingQty - tradeQty);
			// A fully filled order leaves the index; an overfill stays in the index with a
			// negative quantity and is only logged.
			if(existingOQP.getQty() == 0) {
				quote.getOrderIdQPriceMap().remove(existingOQP.getOrderId());
			}
			else if(existingOQP.getQty() < 0){
				log.info("Error: 5");
			}
			
			// The level is looked up at the order's recorded price; the trade price plays no part
			// in the depth.
			QtyPrice qPrice = qPriceTree.get(existingPrice);
			if(qPrice != null) {
				qPrice.setQuantity(qPrice.getQuantity() - tradeQty);						
				if(qPrice.getQuantity() == 0) qPriceTree.remove(existingPrice);
			}
		}
	}
	
	private void publishQuotes(int token, NewQuote quote) {
		printCount++;
		if(subscriptionManager != null) {
			if(subscriptionManager.isStartPublishing()){
				// The quote is read again from the map by token rather than taken from the
				// parameter.
				NewQuote newQuote = tokenToQuoteMap.get(token);
				// skip publishing while the best bid is not below the best ask
				if(newQuote.getBids().firstEntry() == null || newQuote.getAsks().firstEntry() == null || (newQuote.getBids().firstEntry().getValue().getPrice() < newQuote.getAsks().firstEntry().getValue().getPrice())) {
					subscriptionManager.multicastQuote(token, newQuote);
				}
			}
		}
	}
	
	/**
	 * Prints every resting order, then the quote's own printout, to standard output; the token
	 * must already have a book.
	 */
	public void printLatestQuote(int token) {
		NewQuote quote = tokenToQuoteMap.get(token);
		System.out.println("Details for token:"+token);
		for(OrderIdQPrice oqp : quote.getOrderIdQPriceMap().values()) {
			System.out.println("price:"+oqp.getPrice() +", qty:"+oqp.getQty()+", orderId:"+oqp.getOrderId());
		}
		quote.print();
	}

	public TBTSubscriptionManager getSubscriptionManager() {
		return subscriptionManager;
	}


	public void setSubscriptionManager(TBTSubscriptionManager subscriptionManager) {
		this.subscriptionManager = subscriptionManager;
	}
	
	
	/**
	 * Offline replay: reads log lines marked 'Order Message:' or 'Trade Message:' and drives the
	 * private handlers directly, then prints the book for a fixed token.
	 */
	public static void main(String[] args) {
		BufferedReader br = null;
		FileReader fr = null;
		String FILENAME = "C:\\user\\work\\misc\\logs\\2017-08-16-2.log";
		int lineNo = 0;
		String sCurrentLine = "";

		TBTRingBufferProcessor tbtRingBufferProcessor = new TBTRingBufferProcessor();
		try {
			fr = new FileReader(FILENAME);
			br = new BufferedReader(fr);
			br = new BufferedReader(new FileReader(FILENAME));
			while ((sCurrentLine = br.readLine()) != null) {
				lineNo++;
				if (lineNo==6222){ System.out.println("to test"); }
				try {
					if (sCurrentLine.contains("Order Message:")) {
						sCurrentLine = sCurrentLine.substring(sCurrentLine.lastIndexOf("Order Message:"));
						// 14 is the length of either marker text, so this skips past it to the
						// comma-separated fields.
						sCurrentLine = sCurrentLine.substring(14);
						// The layout matches the 'Not handling Order Message' log line above:
						// seq:type,orderId,token,orderType,price,quantity. For example,
						// '12:N,900,55,B,1000,50' gives token 55, price 1000 and quantity 50.
						String[] parts = sCurrentLine.split(",");
						int token = Integer.parseInt(parts[2]);
						long orderId = Long.parseLong(parts[1]);
						int quantity = Integer.parseInt(parts[5]);
						int price = Integer.parseInt(parts[4]);
						String messageType = parts[0].split(":")[1];
						int sequenceNo = Integer.parseInt(parts[0].split(":")[0]);
						String orderType = parts[3];
						tbtRingBufferProcessor.processOrderMessage(token, orderId, quantity, price, messageType, sequenceNo, orderType);
					}
					else if (sCurrentLine.contains("Trade Message:")) {
						sCurrentLine = sCurrentLine.substring(sCurrentLine.lastIndexOf("Trade Message:"));
						sCurrentLine = sCurrentLine.substring(14);
						String[] parts = sCurrentLine.split(",");
						int token = Integer.parseInt(parts[4]);
						long buyOrderId = Long.parseLong(parts[1]);
						long sellOrderId = Long.parseLong(parts[3]);
						int tradePrice = Integer.parseInt(parts[5]);
						int tradeQty = Integer.parseInt(parts[6]);
						String messageType = parts[0].split(":")[1];
						int sequenceNo = Integer.parseInt(parts[0].split(":")[0]);
						// A zero timestamp is passed, so the quote's exchange timestamp is set to
						// 0 during replay.
						tbtRingBufferProcessor.processTradeMessage(token, buyOrderId, sellOrderId, tradePrice, tradeQty, sequenceNo, messageType, 0L);
					}
					
				} catch (Exception e) {
					// A line that fails to parse is reported and skipped, so the replay goes on
					// with the next line.
					System.out.println("Line No:"+lineNo);
					System.out.println("sCurrentLine:"+sCurrentLine);
					e.printStackTrace();
				}
				
			}
			tbtRingBufferProcessor.printLatestQuote(62729);
		} catch (Exception e) {
			System.out.println("Line No:"+lineNo);
			System.out.println("sCurrentLine:"+sCurrentLine);
			e.printStackTrace();
			tbtRingBufferProcessor.printLatestQuote(62729);
		} finally {
			tbtRingBufferProcessor.printLatestQuote(62729);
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
	
	
}
