/*
 * Turns order-book updates into fixed-layout little-endian binary records and sends each one as a
 * UDP multicast datagram. Set the address, port, interface and depth through the setters, call
 * init once, then call multicastQuote for each update. The record size follows maxDepth: 28 bytes
 * for top of book, 156 bytes for five levels, or 236 bytes for ten levels. subscribeMarketData
 * maps instruments to tokens through the reference data manager, and isTokenSubscribed lets
 * callers filter tokens. Books where the first bid is priced above the first ask can be netted on
 * a cached Quote first and then encoded by the Quote-based twin encoders.
 */
package com.belremex.adaptor.nse.md;

import com.belremex.adaptor.nse.md.common.NewQuote;
import com.belremex.adaptor.nse.md.common.QtyPrice;
import com.belremex.common.business.RefDataField;
import com.belremex.common.marketdata.IMarketDataListener;
import com.belremex.common.marketdata.MarketDataException;
import com.belremex.common.marketdata.Quote;
import com.belremex.common.staticdata.IRefDataManager;
import com.belremex.common.staticdata.RefData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TBTSubscriptionManager {
	private static Logger log = LoggerFactory.getLogger(TBTSubscriptionManager.class);

	private IRefDataManager refDataManager;
	/**
	 * Maps an exchange token to the instrument name it was subscribed under. It is filled by
	 * subscribeMarketData and never cleared here.
	 */
	Map<Integer, String> idToSymbol;
	/**
	 * Holds subscribed tokens, plus STAR once "*" has been subscribed.
	 */
	Set<Integer> subscriptionSet;
	/**
	 * Maps an instrument string, or "*", to its listeners; each list is created lazily and is
	 * synchronized.
	 */
	Map<String, List<IMarketDataListener>> subs;

	/**
	 * Sentinel token stored in subscriptionSet for a wildcard subscription, so every token counts
	 * as subscribed.
	 */
	private static final int STAR = -1;
	/**
	 * Per-symbol Quote reused across calls by convertQuote and convertQuoteTrim, so its level
	 * lists persist between updates.
	 */
	Map<String, Quote> quotes = new ConcurrentHashMap<String, Quote>();

	private MulticastSocket socket;
	
	/**
	 * True when the token itself or the wildcard was subscribed. unsubscribeMarketData removes
	 * only the listener, so a token stays subscribed here afterwards.
	 */
	public boolean isTokenSubscribed(int token) {
		if (!subscriptionSet.contains(token) && !subscriptionSet.contains(STAR))
			return false;
		return true;
	}
	
	private int tbtPort = 9999;
	private String multiCastIP = "233.8.8.8";
	private InetAddress group;
	/**
	 * Depth of the encoded book: 1 selects the 28-byte record, 10 the 236-byte record, and any
	 * other value is encoded as five levels in 156 bytes.
	 */
	private int maxDepth;
	private String lanCardIP = "127.0.0.1";
	/**
	 * Only read and written through its accessors in this class.
	 */
	private boolean startPublishing = false;
	private boolean enableLoopBack = false;

	public TBTSubscriptionManager() {
		this.idToSymbol = new ConcurrentHashMap<Integer, String>();
		this.subscriptionSet = new HashSet<Integer>();
		this.subs = Collections.synchronizedMap(new HashMap<String, List<IMarketDataListener>>());
		// Default depth of five selects the 156-byte layout.
		this.maxDepth = 5;
		
	}

	/**
	 * Must run before multicastQuote, because it creates the socket and resolves the group
	 * address. Failures are only logged, which leaves socket or group null, so later sends fail
	 * and are logged by multicastQuote.
	 */
	public void init() {
		try {
			socket = new MulticastSocket(tbtPort);
			group = InetAddress.getByName(multiCastIP);
			// Outgoing datagrams leave through the interface bound to lanCardIP.
			socket.setInterface(InetAddress.getByName(lanCardIP));
			if(enableLoopBack) {
				// A time-to-live of 0 keeps multicast packets on the local host.
				socket.setTimeToLive(0);
			}
			boolean loopbackMode = socket.getLoopbackMode();
			log.info("loopbackMode:"+loopbackMode);
		} catch (UnknownHostException e) {
			log.error("Error initializing Multicast socket", e);
		} catch (SocketException e) {
			log.error("Error initializing Multicast socket", e);
		} catch (IOException e) {
			log.error("Error initializing Multicast socket", e);
		}
	}

	/**
	 * Encodes the quote for the configured depth and sends the whole backing array to the group on
	 * tbtPort. Any failure, including a null socket when init failed, is logged with the symbol
	 * and not rethrown.
	 */
	public void multicastQuote(int token,NewQuote newQuote) {
		try {

			ByteBuffer byteBuffer = convertObjectToByteBuffer(token,newQuote);
			byte[] buf = byteBuffer.array();
			DatagramPacket packet = new DatagramPacket(buf, buf.length, group, tbtPort);
			socket.send(packet);
		} catch (Exception e) {
			log.error("Error sending message of symbol:"+newQuote.getSymbol(), e);
		}
	}

	/**
	 * Top-of-book layout of 28 bytes: token at 0, first bid price and quantity at 4 and 8, first
	 * ask price and quantity at 12 and 16, last price at 20 and last volume at 24. An empty side
	 * leaves its fields zero, because allocate zero-fills the buffer.
	 */
	private ByteBuffer convertObjectToByteBufferTrim(int token,NewQuote newQuote) {
		int byteSize = 28;
		final ByteBuffer byteBuffer = ByteBuffer.allocate(byteSize).order(ByteOrder.LITTLE_ENDIAN);

		byteBuffer.putInt(0, token);

		Iterator<Entry<Integer, QtyPrice>> bidsIterator = newQuote.getBids().entrySet().iterator();
		if (bidsIterator.hasNext()) {
			QtyPrice qp = bidsIterator.next().getValue();
			byteBuffer.putInt(4, qp.getPrice());
			byteBuffer.putInt(8, qp.getQuantity());
		} 
		Iterator<Entry<Integer, QtyPrice>> asksIterator = newQuote.getAsks().entrySet().iterator();
		if (asksIterator.hasNext()) {
			QtyPrice qp = asksIterator.next().getValue();
			byteBuffer.putInt(12, qp.getPrice());
			byteBuffer.putInt(16, qp.getQuantity());
		}
		
		byteBuffer.putInt(20, newQuote.getLast());
		byteBuffer.putInt(24, newQuote.getLastVol());
		
		return byteBuffer;
	}

	/**
	 * Five-level layout of 156 bytes: bid prices at 28 to 44, bid quantities at 48 to 64, ask
	 * prices at 68 to 84, ask quantities at 88 to 104, then trade and session fields up to 155.
	 * Depth 10 appends levels six to ten at 156 to 235. Levels with no data stay zero.
	 */
	private ByteBuffer convertObjectToByteBuffer(int token,NewQuote newQuote) {

		int byteSize = 156;
		if(maxDepth==1) {
			return convertObjectToByteBufferTrim(token, newQuote);
		}
		if (maxDepth == 10) {
			byteSize = 236;
		}

		final ByteBuffer byteBuffer = ByteBuffer.allocate(byteSize).order(ByteOrder.LITTLE_ENDIAN);

		// Writes the constant 156 into the first int of the record.
		byteBuffer.putInt(0, 156);

		byteBuffer.putInt(8, token);

		int price1Index = 28;
		int qty1Index = 48;
		int priceIndex = price1Index;
		int qtyIndex = qty1Index;

		int i = 1;
		Iterator<Entry<Integer, QtyPrice>> bidsIterator = newQuote.getBids().entrySet().iterator();
		// Each pass writes the current level, then moves both offsets to the next slot. For
		// example, at i=1 level one goes to 28/48 and the next offsets become 32/52, and at i=5
		// level five goes to 44/64. The loop stops after five levels or when the side runs out.
		while (bidsIterator.hasNext() && i <= 5) {
			QtyPrice qp = bidsIterator.next().getValue();
			byteBuffer.putInt(priceIndex, qp.getPrice());
			byteBuffer.putInt(qtyIndex, qp.getQuantity());
			priceIndex = price1Index + i * 4;
			qtyIndex = qty1Index + i * 4;
			i++;
		}

		price1Index = 68;
		qty1Index = 88;
		priceIndex = price1Index;
		qtyIndex = qty1Index;

		i = 1;
		Iterator<Entry<Integer, QtyPrice>> asksIterator = newQuote.getAsks().entrySet().iterator();
		while (asksIterator.hasNext() && i <= 5) {
			QtyPrice qp = asksIterator.next().getValue();
			byteBuffer.putInt(priceIndex, qp.getPrice());
			byteBuffer.putInt(qtyIndex, qp.getQuantity());
			priceIndex = price1Index + i * 4;
			qtyIndex = qty1Index + i * 4;
			i++;
		}
		// The timestamp is a long, so it occupies bytes 16 to 23, between the token and the first
		// bid price.
		byteBuffer.putLong(16, newQuote.getNseTimeStamp());
		// Total volume is written as an 8-byte double at 108 to 115, which is why the next int
		// starts at 116.
		byteBuffer.putDouble(108, newQuote.getTotalVolume());

		byteBuffer.putInt(116, 0);
		byteBuffer.putInt(120, 0);
		byteBuffer.putInt(124, 0);
		byteBuffer.putInt(128, newQuote.getLast());
		byteBuffer.putInt(136, newQuote.getLastVol());
		byteBuffer.putInt(140, 0);
		byteBuffer.putInt(144, newQuote.getOpen());
		byteBuffer.putInt(148, newQuote.getHigh());
		byteBuffer.putInt(152, newQuote.getLow());

		// Continues the same bid and ask iterators, so levels six to ten follow on from the five
		// already written. Bid prices go to 156 to 172, bid quantities to 176 to 192, ask prices
		// to 196 to 212 and ask quantities to 216 to 232.
		if (maxDepth == 10) {

			price1Index = 156;
			qty1Index = 176;
			priceIndex = price1Index;
			qtyIndex = qty1Index;
			i = 1;
			while (bidsIterator.hasNext() && i <= maxDepth - 5) {
				QtyPrice qp = bidsIterator.next().getValue();
				byteBuffer.putInt(priceIndex, qp.getPrice());
				byteBuffer.putInt(qtyIndex, qp.getQuantity());
				priceIndex = price1Index + i * 4;
				qtyIndex = qty1Index + i * 4;
				i++;
			}
			price1Index = 196;
			qty1Index = 216;
			priceIndex = price1Index;
			qtyIndex = qty1Index;
			i = 1;
			while (asksIterator.hasNext() && i <= maxDepth - 5) {
				QtyPrice qp = asksIterator.next().getValue();
				byteBuffer.putInt(priceIndex, qp.getPrice());
				byteBuffer.putInt(qtyIndex, qp.getQuantity());
				priceIndex = price1Index + i * 4;
				qtyIndex = qty1Index + i * 4;
				i++;
			}
		}
		return byteBuffer;
	}

	/**
	 * Same 28-byte layout as convertObjectToByteBufferTrim, read from a Quote. Doubles are
	 * truncated to int by the casts, so 100.9 becomes 100.
	 */
	private ByteBuffer convertQuoteToByteBufferTrim(int token,Quote quote) {
		int byteSize = 28;
		final ByteBuffer byteBuffer = ByteBuffer.allocate(byteSize).order(ByteOrder.LITTLE_ENDIAN);

		byteBuffer.putInt(0, token);

		Iterator<com.belremex.common.type.QtyPrice> bidsIterator = quote.getBids().iterator();
		if (bidsIterator.hasNext()) {
			com.belremex.common.type.QtyPrice qp = bidsIterator.next();
			byteBuffer.putInt(4, (int)qp.getPrice());
			byteBuffer.putInt(8, (int)qp.getQuantity());
		} 
		Iterator<com.belremex.common.type.QtyPrice> asksIterator = quote.getAsks().iterator();
		if (asksIterator.hasNext()) {
			com.belremex.common.type.QtyPrice qp = asksIterator.next();
			byteBuffer.putInt(12, (int)qp.getPrice());
			byteBuffer.putInt(16, (int)qp.getQuantity());
		}
		
		byteBuffer.putInt(20, (int)quote.getLast());
		byteBuffer.putInt(24, (int)quote.getLastVol());
		
		return byteBuffer;
	}
	
	/**
	 * Same offsets as convertObjectToByteBuffer, but the source is a Quote's level lists and
	 * values are cast from double to int. No timestamp is written, so bytes 16 to 23 stay zero.
	 */
	private ByteBuffer convertQuoteToByteBuffer(int token, Quote quote) {
		int byteSize = 156;
		if(maxDepth==1) {
			return convertQuoteToByteBufferTrim(token, quote);
		}
		if (maxDepth == 10) {
			byteSize = 236;
		}

		final ByteBuffer byteBuffer = ByteBuffer.allocate(byteSize).order(ByteOrder.LITTLE_ENDIAN);

		byteBuffer.putInt(0, 156);

		byteBuffer.putInt(8, token);

		int price1Index = 28;
		int qty1Index = 48;
		int priceIndex = price1Index;
		int qtyIndex = qty1Index;

		int i = 1;
		Iterator<com.belremex.common.type.QtyPrice> bidsIterator = quote.getBids().iterator();
		while (bidsIterator.hasNext() && i <= 5) {
			com.belremex.common.type.QtyPrice qp = bidsIterator.next();
			byteBuffer.putInt(priceIndex, (int)qp.getPrice());
			byteBuffer.putInt(qtyIndex, (int)qp.getQuantity());
			priceIndex = price1Index + i * 4;
			qtyIndex = qty1Index + i * 4;
			i++;
		}

		price1Index = 68;
		qty1Index = 88;
		priceIndex = price1Index;
		qtyIndex = qty1Index;

		i = 1;
		Iterator<com.belremex.common.type.QtyPrice> asksIterator = quote.getAsks().iterator();
		while (asksIterator.hasNext() && i <= 5) {
			com.belremex.common.type.QtyPrice qp = asksIterator.next();
			byteBuffer.putInt(priceIndex, (int)qp.getPrice());
			byteBuffer.putInt(qtyIndex, (int)qp.getQuantity());
			priceIndex = price1Index + i * 4;
			qtyIndex = qty1Index + i * 4;
			i++;
		}
		byteBuffer.putDouble(108, quote.getTotalVolume());

		byteBuffer.putInt(116, 0);
		byteBuffer.putInt(120, 0);
		byteBuffer.putInt(124, 0);
		byteBuffer.putInt(128, (int)quote.getLast());
		byteBuffer.putInt(136, (int)quote.getLastVol());
		byteBuffer.putInt(140, 0);
		byteBuffer.putInt(144, (int)quote.getOpen());
		byteBuffer.putInt(148, (int)quote.getHigh());
		byteBuffer.putInt(152, (int)quote.getLow());

		if (maxDepth == 10) {

			price1Index = 156;
			qty1Index = 176;
			priceIndex = price1Index;
			qtyIndex = qty1Index;
			i = 1;
			while (bidsIterator.hasNext() && i <= maxDepth - 5) {
				com.belremex.common.type.QtyPrice qp = bidsIterator.next();
				byteBuffer.putInt(priceIndex, (int)qp.getPrice());
				byteBuffer.putInt(qtyIndex, (int)qp.getQuantity());
				priceIndex = price1Index + i * 4;
				qtyIndex = qty1Index + i * 4;
				i++;
			}
			price1Index = 196;
			qty1Index = 216;
			priceIndex = price1Index;
			qtyIndex = qty1Index;
			i = 1;
			while (asksIterator.hasNext() && i <= maxDepth - 5) {
				com.belremex.common.type.QtyPrice qp = asksIterator.next();
				byteBuffer.putInt(priceIndex, (int)qp.getPrice());
				byteBuffer.putInt(qtyIndex, (int)qp.getQuantity());
				priceIndex = price1Index + i * 4;
				qtyIndex = qty1Index + i * 4;
				i++;
			}
		}
		return byteBuffer;

	}
	/**
	 * Nets a crossed book in place for at most five passes, each comparing element 0 of bids and
	 * asks. The smaller side is removed and the larger keeps the difference; equal quantities
	 * remove both. A zero level is appended for each removal, so the list lengths stay the same.
	 * Example: bid 101x300 against ask 100x100 removes the ask, leaves the bid at 101x200 and
	 * appends (0,0) to the asks. Both lists must be non-empty, or get(0) throws.
	 */
	private Quote getAdjustedQuote(Quote quote) {
		for(int i=0;i<5;i++) { //Loop to take care of full crossing
			double bestBid = (quote.getBids().get(0)).getPrice();
			double bestAsk = (quote.getAsks().get(0)).getPrice();
			double bestBidQty = (quote.getBids().get(0)).getQuantity();
			double bestAskQty = (quote.getAsks().get(0)).getQuantity();
			if(bestBid>bestAsk) {
				if(bestBidQty>bestAskQty) {
					quote.getAsks().remove(0);
					(quote.getBids().get(0)).setQuantity(bestBidQty-bestAskQty);
					quote.getAsks().add( new com.belremex.common.type.QtyPrice(0.0,0.0));
				} else if(bestBidQty<bestAskQty) {
					quote.getBids().remove(0);
					(quote.getAsks().get(0)).setQuantity(bestAskQty-bestBidQty);
					quote.getBids().add( new com.belremex.common.type.QtyPrice(0.0,0.0));
				}else if(bestBidQty==bestAskQty) {
					quote.getAsks().remove(0);
					quote.getBids().remove(0);
					quote.getAsks().add( new com.belremex.common.type.QtyPrice(0.0,0.0));
					quote.getBids().add( new com.belremex.common.type.QtyPrice(0.0,0.0));
				}
			} else break;
		}
		
		return quote;
	}

	/*
	 * Returns adjusted quote NewQuote in-place
	 */
	private NewQuote getAdjustedQuote(NewQuote newQuote,NewQuote oldQuote) {
		Entry<Integer,QtyPrice> bestBid = newQuote.getBids().firstEntry();
		Entry<Integer,QtyPrice> bestAsk = newQuote.getAsks().firstEntry();
		while (bestBid != null && bestAsk != null && bestBid.getValue().getPrice() > bestAsk.getValue().getPrice()) {
			if (bestBid.getValue().getQuantity() > bestAsk.getValue().getQuantity()) {
				newQuote.getAsks().remove(bestAsk.getKey());
				bestBid.getValue().setQuantity(bestBid.getValue().getQuantity() - bestAsk.getValue().getQuantity());
				bestAsk = newQuote.getAsks().firstEntry();
			} else if (bestBid.getValue().getQuantity() < bestAsk.getValue().getQuantity()) {
				newQuote.getBids().remove(bestBid.getKey());
				bestAsk.getValue().setQuantity(bestAsk.getValue().getQuantity() - bestBid.getValue().getQuantity());
				bestBid = newQuote.getBids().firstEntry();
			} else if (bestBid.getValue().getQuantity() == bestAsk.getValue().getQuantity()) {
				newQuote.getAsks().remove(bestAsk.getKey());
				bestAsk = newQuote.getAsks().firstEntry();
				newQuote.getBids().remove(bestBid.getKey());
				bestBid = newQuote.getBids().firstEntry();
			}
		}
			
		return newQuote;
		
	}
	/**
	 * Takes the Quote path only when the first bid price exceeds the first ask price. The netting
	 * then changes the cached Quote for this symbol, so the next conversion of the symbol starts
	 * from the netted lists.
	 */
	private ByteBuffer convertObjectToByteBufferAdjusted(int token,NewQuote newQuote) {
		Entry<Integer,QtyPrice> bestBid = newQuote.getBids().firstEntry();
		Entry<Integer,QtyPrice> bestAsk = newQuote.getAsks().firstEntry();
		if (bestBid != null && bestAsk != null && bestBid.getValue().getPrice() > bestAsk.getValue().getPrice()) {
			Quote quote = convertQuote(newQuote);
			quote = getAdjustedQuote(quote);
			return convertQuoteToByteBuffer(token, quote);
		} else {
			return convertObjectToByteBuffer(token, newQuote);
		}
	}

	/**
	 * On first sight of a symbol, caches a Quote with one zero level per side. Every level copied
	 * through addQtyPrice overwrites index 0, so the last level the iteration reaches is what
	 * stays in that slot.
	 */
	private Quote convertQuoteTrim(NewQuote newQuote) {
		String symbol = newQuote.getSymbol();
		Quote quote = quotes.get(symbol);

		if (null == quote) {
			quote = new Quote(symbol, new LinkedList<com.belremex.common.type.QtyPrice>(),
					new LinkedList<com.belremex.common.type.QtyPrice>());
			
			quote.getBids().add(new com.belremex.common.type.QtyPrice(0.0, 0.0));
			quote.getAsks().add(new com.belremex.common.type.QtyPrice(0.0, 0.0));

			quotes.put(symbol, quote);
		}
		List<com.belremex.common.type.QtyPrice> bids = quote.getBids();
		List<com.belremex.common.type.QtyPrice> asks = quote.getAsks();
		
		int i = 1;
		Iterator<Entry<Integer, QtyPrice>> bidsIterator = newQuote.getBids().entrySet().iterator();
		while (bidsIterator.hasNext() && i <= 5) {
			QtyPrice qp = bidsIterator.next().getValue();
			addQtyPrice(bids,qp.getQuantity(),qp.getPrice(),0);
			i++;
		}
		Iterator<Entry<Integer, QtyPrice>> asksIterator = newQuote.getAsks().entrySet().iterator();
		while (asksIterator.hasNext() && i <= 5) {
			QtyPrice qp = asksIterator.next().getValue();
			addQtyPrice(asks,qp.getQuantity(),qp.getPrice(),0);
			i++;
		}
		quote.setTotalVolume(newQuote.getTotalVolume());
		
		com.belremex.common.type.QtyPrice bestBid = bids.get(0);
		quote.setBid(bestBid.getPrice());
		quote.setBidVol(bestBid.getQuantity());
		
		com.belremex.common.type.QtyPrice bestAsk = asks.get(0);
		quote.setAsk(bestAsk.getPrice());
		quote.setAskVol(bestAsk.getQuantity());

		double lastTradedPrice = newQuote.getLast();
		double lastTradedQty = newQuote.getLastVol();
		quote.setLast(lastTradedPrice);
		quote.setLastVol(lastTradedQty);
		
		return quote;
	
	}

	/**
	 * Reuses or creates the cached Quote for this symbol. A new Quote is pre-filled with five zero
	 * levels per side, because addQtyPrice writes by index and List.get would throw on a shorter
	 * list.
	 */
	private Quote convertQuote(NewQuote newQuote) {
		String symbol = newQuote.getSymbol();
		Quote quote = quotes.get(symbol);

		if (null == quote) {
			quote = new Quote(symbol, new LinkedList<com.belremex.common.type.QtyPrice>(),
					new LinkedList<com.belremex.common.type.QtyPrice>());
			
			quote.getBids().add(new com.belremex.common.type.QtyPrice(0.0, 0.0));
			quote.getBids().add(new com.belremex.common.type.QtyPrice(0.0, 0.0));
			quote.getBids().add(new com.belremex.common.type.QtyPrice(0.0, 0.0));
			quote.getBids().add(new com.belremex.common.type.QtyPrice(0.0, 0.0));
			quote.getBids().add(new com.belremex.common.type.QtyPrice(0.0, 0.0));
			
			quote.getAsks().add(new com.belremex.common.type.QtyPrice(0.0, 0.0));
			quote.getAsks().add(new com.belremex.common.type.QtyPrice(0.0, 0.0));
			quote.getAsks().add(new com.belremex.common.type.QtyPrice(0.0, 0.0));
			quote.getAsks().add(new com.belremex.common.type.QtyPrice(0.0, 0.0));
			quote.getAsks().add(new com.belremex.common.type.QtyPrice(0.0, 0.0));

			quotes.put(symbol, quote);
		}
		List<com.belremex.common.type.QtyPrice> bids = quote.getBids();
		List<com.belremex.common.type.QtyPrice> asks = quote.getAsks();
		
		int i = 0;
		Iterator<Entry<Integer, QtyPrice>> bidsIterator = newQuote.getBids().entrySet().iterator();
		// Copies up to five levels into slots 0 to 4. Slots not reached keep the values from the
		// previous update of this symbol.
		while (bidsIterator.hasNext() && i <= 4) {
			QtyPrice qp = bidsIterator.next().getValue();
			addQtyPrice(bids,qp.getQuantity(),qp.getPrice(),i);
			i++;
		}
		i = 0;
		Iterator<Entry<Integer, QtyPrice>> asksIterator = newQuote.getAsks().entrySet().iterator();
		while (asksIterator.hasNext() && i <= 4) {
			QtyPrice qp = asksIterator.next().getValue();
			addQtyPrice(asks,qp.getQuantity(),qp.getPrice(),i);
			i++;
		}
		quote.setTotalVolume(newQuote.getTotalVolume());
		
		// The top-level bid and ask fields are taken from slot 0 after the copy.
		com.belremex.common.type.QtyPrice bestBid = bids.get(0);
		quote.setBid(bestBid.getPrice());
		quote.setBidVol(bestBid.getQuantity());
		
		com.belremex.common.type.QtyPrice bestAsk = asks.get(0);
		quote.setAsk(bestAsk.getPrice());
		quote.setAskVol(bestAsk.getQuantity());

		double lastTradedPrice = newQuote.getLast();
		double lastTradedQty = newQuote.getLastVol();
		quote.setLast(lastTradedPrice);
		quote.setLastVol(lastTradedQty);
		
		return quote;
	
	}
	
	/**
	 * Overwrites the existing entry at index in place, without adding one. The index must be below
	 * the list size, or get throws IndexOutOfBoundsException.
	 */
	protected void addQtyPrice(List<com.belremex.common.type.QtyPrice> bidAsk, double qty, double price,int index) {
		com.belremex.common.type.QtyPrice qtyPrice = bidAsk.get(index);
		qtyPrice.setPrice(price);
		qtyPrice.setQuantity(qty);

	}

	/**
	 * An empty instrument returns without registering the listener or calling onState. "*" adds
	 * only the STAR sentinel. Any other name is resolved to its token through reference data and
	 * throws MarketDataException when unknown. A listener already in the list is not added twice,
	 * and onState(true) is called on every accepted request.
	 */
	public void subscribeMarketData(String instrument, IMarketDataListener listener) throws MarketDataException {
		log.info("Subscrition Request for instrument:"+instrument+" for listener:"+listener);
		if (instrument.isEmpty()) {
			return;
		}
		if (instrument.equals("*")) {
			subscriptionSet.add(STAR);
		} else {
			RefData refData = refDataManager.getRefData(instrument);
			if (refData == null) {
				throw new MarketDataException("Symbol " + instrument + " is not found in reference data");
			}
			// Reads the token from the reference data under the TOKEN field key and records it in
			// both idToSymbol and subscriptionSet.
			Integer token = refData.get(Integer.class, RefDataField.TOKEN.value());
			idToSymbol.put(token, instrument);
			subscriptionSet.add(token);
		}
		List<IMarketDataListener> list = subs.get(instrument);
		if (list == null) {
			list = Collections.synchronizedList(new ArrayList<IMarketDataListener>());
			subs.put(instrument, list);
		}
		if (!list.contains(listener)) {
			list.add(listener);
		}
		listener.onState(true);

	}

	/**
	 * Removes only the listener. The token stays in subscriptionSet and idToSymbol, and a missing
	 * instrument is ignored.
	 */
	public void unsubscribeMarketData(String instrument, IMarketDataListener listener) {
		List<IMarketDataListener> list = subs.get(instrument);
		if (list != null) {
			list.remove(listener);
		}
	}

	public IRefDataManager getRefDataManager() {
		return refDataManager;
	}

	public void setRefDataManager(IRefDataManager refDataManager) {
		this.refDataManager = refDataManager;
	}

	public int getTbtPort() {
		return tbtPort;
	}

	public void setTbtPort(int tbtPort) {
		this.tbtPort = tbtPort;
	}

	public String getMultiCastIP() {
		return multiCastIP;
	}

	public void setMultiCastIP(String multiCastIP) {
		this.multiCastIP = multiCastIP;
	}

	public boolean isStartPublishing() {
		return startPublishing;
	}
	public void setStartPublishing(boolean startPublishing) {
		this.startPublishing = startPublishing;
	}

	/**
	 * Prints the price and quantity offsets that the encoders step through for depth 10. The bid
	 * loop gives 28 to 44 and 48 to 64, the asks 68 to 84 and 88 to 104, then the extra levels 156
	 * to 172, 176 to 192, 196 to 212 and 216 to 232.
	 */
	public static void main(String[] args) {
		
		int maxDepth = 10;
		int i= 1;
		int price1Index = 28;
		int qty1Index = 48;
		int priceIndex =price1Index;
		int qtyIndex =qty1Index;
		while (i <= 5) {
			
			System.out.println("priceIndex:"+priceIndex);
			System.out.println("qtyIndex:"+qtyIndex);
			
			priceIndex = price1Index + i * 4;
			qtyIndex = qty1Index + i * 4;
			i++;
		}
		
		price1Index = 68;
		qty1Index = 88;
		priceIndex =price1Index;
		qtyIndex =qty1Index;
		
		i = 1;
		
		while ( i <= 5) {
			
			System.out.println("priceIndex:"+priceIndex);
			System.out.println("qtyIndex:"+qtyIndex);
			
			priceIndex = price1Index + i * 4;
			qtyIndex = qty1Index + i * 4;
			i++;
		}
	
	
		if (maxDepth == 10) {
			
			price1Index = 156;
			qty1Index = 176;
			priceIndex =price1Index;
			qtyIndex =qty1Index;
			i=1;
			while ( i <= maxDepth - 5) {
				
				System.out.println("priceIndex:"+priceIndex);
				System.out.println("qtyIndex:"+qtyIndex);
				
				priceIndex = price1Index + i * 4;
				qtyIndex = qty1Index + i * 4;
				i++;
			}
			price1Index = 196;
			qty1Index = 216;
			priceIndex =price1Index;
			qtyIndex =qty1Index;
			i=1;

			while ( i <= maxDepth - 5) {
				
				System.out.println("priceIndex:"+priceIndex);
				System.out.println("qtyIndex:"+qtyIndex);
				
				priceIndex = price1Index + i * 4;
				qtyIndex = qty1Index + i * 4;
				i++;
			}
		}
	}

	public int getMaxDepth() {
		return maxDepth;
	}

	/**
	 * Takes effect on the next encode, because the layout is chosen per call. It does not require
	 * calling init again.
	 */
	public void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
	}

	public String getLanCardIP() {
		return lanCardIP;
	}

	public void setLanCardIP(String lanCardIP) {
		this.lanCardIP = lanCardIP;
	}

	public boolean isEnableLoopBack() {
		return enableLoopBack;
	}

	/**
	 * Read only by init, so it must be set before init to apply.
	 */
	public void setEnableLoopBack(boolean enableLoopBack) {
		this.enableLoopBack = enableLoopBack;
	}
	
}
