/*
 * Keeps the market-data subscriptions of listeners and multicasts order-book snapshots as
 * fixed-layout little-endian UDP packets. subscribeMarketData resolves each instrument to an
 * exchange token through the reference-data manager, records the token in subscriptionSet and the
 * listener under the instrument in subs, and isTokenSubscribed filters on those tokens. Sending
 * goes multicastQuote, then convertObjectToByteBuffer, then the socket, and needs init to have
 * opened the socket and resolved the group first. The group address, interface and loopback flag
 * are read only in init, while maxDepth is read each time a packet is encoded.
 */
package com.belremex.adaptor.nse.md;

import com.belremex.adaptor.nse.md.common.NewQuote;
import com.belremex.adaptor.nse.md.common.QtyPrice;
import com.belremex.common.business.RefDataField;
import com.belremex.common.marketdata.IMarketDataListener;
import com.belremex.common.marketdata.MarketDataException;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TBTSubscriptionManager {
	private static Logger log = LoggerFactory
			.getLogger(TBTSubscriptionManager.class);

	private IRefDataManager refDataManager;
	/**
	 * Filled by subscribeMarketData with token to instrument, for each named instrument
	 * subscribed.
	 */
	Map<Integer, String> idToSymbol = new ConcurrentHashMap<Integer, String>();
	/**
	 * Holds the tokens of subscribed instruments, plus STAR once "*" is subscribed.
	 */
	Set<Integer> subscriptionSet = new HashSet<Integer>();
	/**
	 * Listener lists keyed by the instrument string exactly as passed, including "*".
	 */
	Map<String, List<IMarketDataListener>> subs = Collections
			.synchronizedMap(new HashMap<String, List<IMarketDataListener>>());
	/**
	 * Sentinel token put in subscriptionSet by a "*" subscription; once present, every token
	 * counts as subscribed.
	 */
	private static final int STAR = -999999;
	private MulticastSocket socket;

	/**
	 * The answer depends only on subscriptionSet, which unsubscribeMarketData leaves as it is.
	 */
	public boolean isTokenSubscribed(int token) {
		if (subscriptionSet.contains(token) || subscriptionSet.contains(STAR))
			return true;
		return false;
	}

	private int tbtPort = 9999;
	private String multiCastIP = "233.8.8.8";
	private InetAddress group;
	/**
	 * Only 10 selects the 236-byte, ten-level layout; any other value encodes five levels in 156
	 * bytes.
	 */
	private int maxDepth =5;
	private String lanCardIP="127.0.0.1";
	private boolean startPublishing = false;
	private boolean enableLoopBack = false;
	
	/**
	 * Binds the socket to tbtPort, resolves the group from multiCastIP and sends through the
	 * interface at lanCardIP. Errors are only logged, so a failed init leaves socket or group
	 * unset and later sends cannot work.
	 */
	public void init() {
		try {
			socket = new MulticastSocket(tbtPort);
			group = InetAddress.getByName(multiCastIP);
			socket.setInterface(InetAddress.getByName(lanCardIP));
			// A time-to-live of 0 keeps outgoing multicast on the local host.
			if(enableLoopBack)
				socket.setTimeToLive(0);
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
	 * Sends the whole encoded buffer to the group on tbtPort, the same port init bound; send
	 * errors are logged and the quote is dropped.
	 */
	public void multicastQuote(int token,NewQuote newQuote) {
		ByteBuffer byteBuffer = convertObjectToByteBuffer(token, newQuote);
		byte[] buf = byteBuffer.array();
		DatagramPacket packet = new DatagramPacket(buf, buf.length, group,
				tbtPort);
		try {
			socket.send(packet);
		} catch (IOException e) {
			log.error("Error sending message of symbol:"+newQuote.getSymbol(),e);
		}
	}

	/**
	 * Builds the packet with absolute puts, so the buffer position never moves and array() returns
	 * every byte; fields or levels not written stay zero from allocate. Layout: length int at 0,
	 * token at 8, timestamp long at 16, five bid prices at 28-44 and quantities at 48-64, five ask
	 * prices at 68-84 and quantities at 88-104, volume double at 108, last 128, last volume 136,
	 * open 144, high 148, low 152.
	 */
	private ByteBuffer convertObjectToByteBuffer(int token,NewQuote newQuote) {
		int byteSize = 156;
		if(maxDepth==10)
			byteSize = 236;
		ByteBuffer byteBuffer = ByteBuffer.allocate(byteSize).order(ByteOrder.LITTLE_ENDIAN);
		// The length field is written as 156 for both buffer sizes.
		byteBuffer.putInt(0, 156);
		byteBuffer.putInt(8, token);
		int i = 1; 
		int price1Index = 28;
		int qty1Index   = 48;
		int priceIndex  = price1Index;
		int qtyIndex    = qty1Index;
		Iterator<Map.Entry<Integer, QtyPrice>> bidsIterator = newQuote.getBids().entrySet().iterator();
		// Each pass writes level i, then moves both offsets to level i+1: i=1 writes at 28 and 48,
		// i=2 at 32 and 52, up to i=5 at 44 and 64. hasNext is tested before i<=5, so the loop
		// stops without consuming a sixth entry and leaves it for the depth-10 loop. Levels follow
		// the map's iteration order.
		while(bidsIterator.hasNext() && i<=5)
		{
			QtyPrice qp = bidsIterator.next().getValue();
			byteBuffer.putInt(priceIndex,qp.getPrice());
			byteBuffer.putInt(qtyIndex,qp.getQuantity());
			priceIndex  = price1Index + i*4;
			qtyIndex    = qty1Index  + i*4;
			i++;
		}
		i = 1; 
		price1Index = 68;
		qty1Index   = 88;
		priceIndex  = price1Index;
		qtyIndex    = qty1Index;
		Iterator<Map.Entry<Integer, QtyPrice>> asksIterator = newQuote.getAsks().entrySet().iterator();
		// Same stepping for asks: prices 68 to 84, quantities 88 to 104.
		while(asksIterator.hasNext() && i<=5)
		{
			QtyPrice qp = asksIterator.next().getValue();
			byteBuffer.putInt(priceIndex,qp.getPrice());
			byteBuffer.putInt(qtyIndex,qp.getQuantity());
			priceIndex  = price1Index + i*4;
			qtyIndex    = qty1Index  + i*4;
			i++;
		}

		byteBuffer.putLong(16,newQuote.getNseTimeStamp());
		byteBuffer.putDouble(108,newQuote.getTotalVolume());
		byteBuffer.putInt(116,0);
		byteBuffer.putInt(120,0);
		byteBuffer.putInt(124, 0);
		byteBuffer.putInt(128, newQuote.getLast());
		byteBuffer.putInt(136, newQuote.getLastVol());
		byteBuffer.putInt(140, 0);
		byteBuffer.putInt(144, newQuote.getOpen());
		byteBuffer.putInt(148, newQuote.getHigh());
		byteBuffer.putInt(152, newQuote.getLow());
		
		// Levels 6 to 10 continue from the same iterators, so they are the entries after the first
		// five. Bid prices go at 156-172 and quantities at 176-192, ask prices at 196-212 and
		// quantities at 216-232, ending at 236.
		if(maxDepth==10)
		{
			i = 1; 
			price1Index = 156;
			qty1Index   = 176;
			priceIndex  = price1Index;
			qtyIndex    = qty1Index;
			while(bidsIterator.hasNext() && i<=maxDepth-5)
			{
				QtyPrice qp = bidsIterator.next().getValue();
				byteBuffer.putInt(priceIndex,qp.getPrice());
				byteBuffer.putInt(qtyIndex,qp.getQuantity());
				priceIndex  = price1Index + i*4;
				qtyIndex    = qty1Index  + i*4;
				i++;
			}
			i = 1; 
			price1Index = 196;
			qty1Index   = 216;
			priceIndex  = price1Index;
			qtyIndex    = qty1Index;
			while(asksIterator.hasNext() && i<=maxDepth-5)
			{
				QtyPrice qp = asksIterator.next().getValue();
				byteBuffer.putInt(priceIndex,qp.getPrice());
				byteBuffer.putInt(qtyIndex,qp.getQuantity());
				priceIndex  = price1Index + i*4;
				qtyIndex    = qty1Index  + i*4;
				i++;
			}	
		}
		
		return byteBuffer;
	}

	/**
	 * An empty instrument returns without registering or notifying. "*" skips the reference-data
	 * lookup and adds only STAR. Any other symbol must be in reference data, or
	 * MarketDataException is thrown before anything is recorded. The listener is added once per
	 * instrument, but onState(true) is sent on every call, repeats included.
	 */
	public void subscribeMarketData(String instrument, IMarketDataListener listener)
			throws MarketDataException {
		log.info("Subscrition Request for instrument:" + instrument
				+ " for listener:" + listener);
		if (instrument.isEmpty())
			return;
		if(instrument.equals("*"))
		{
			subscriptionSet.add(STAR);
		}
		else
		{
			RefData refData = refDataManager.getRefData(instrument);
			if (refData == null)
				throw new MarketDataException("Symbol " + instrument
						+ " is not found in reference data");
			// The token comes from the TOKEN field of the reference data and is the key that
			// isTokenSubscribed checks.
			Integer token = (Integer) refData.get(Integer.class, RefDataField.TOKEN
					.value());
			idToSymbol.put(token, instrument);
			subscriptionSet.add(token);
		}
		List<IMarketDataListener> list = subs.get(instrument);
		if (list == null) {
			list = Collections.synchronizedList(new ArrayList<IMarketDataListener>());
			subs.put(instrument, list);
		}
		if (!list.contains(listener))
			list.add(listener);
		listener.onState(true);
	}

	/**
	 * Removes the listener from that instrument's list only; the list stays in subs even when
	 * empty, and unknown instruments are ignored.
	 */
	public void unsubscribeMarketData(String instrument,
			IMarketDataListener listener) {
		List<IMarketDataListener> list = subs.get(instrument);
		if (list != null)
			list.remove(listener);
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
	  * Prints the price and quantity offsets that convertObjectToByteBuffer uses for a depth of
	  * 10, tracing the same stepping without a socket or quote: 28-44 and 48-64 for bids, 68-84
	  * and 88-104 for asks, then 156-172, 176-192, 196-212 and 216-232.
	  */
	 public static void main(String[] args) {
		int maxDepth =10;
		int i = 1; 
		int price1Index = 28;
		int qty1Index   = 48;
		int priceIndex  = price1Index;
		int qtyIndex    = qty1Index;
		while(i<=5)
		{
			System.out.println("priceIndex:"+priceIndex);
			System.out.println("qtyIndex:"+qtyIndex);
			priceIndex  = price1Index + i*4;
			qtyIndex    = qty1Index  + i*4;
			i++;
		}
		i = 1; 
		price1Index = 68;
		qty1Index   = 88;
		priceIndex  = price1Index;
		qtyIndex    = qty1Index;
		while(i<=5)
		{
			System.out.println("priceIndex:"+priceIndex);
			System.out.println("qtyIndex:"+qtyIndex);
			priceIndex  = price1Index + i*4;
			qtyIndex    = qty1Index  + i*4;
			i++;
		}
		
		if(maxDepth==10)
		{
			i = 1; 
			price1Index = 156;
			qty1Index   = 176;
			priceIndex  = price1Index;
			qtyIndex    = qty1Index;
			while(i<=maxDepth-5)
			{
				System.out.println("priceIndex:"+priceIndex);
				System.out.println("qtyIndex:"+qtyIndex);
				priceIndex  = price1Index + i*4;
				qtyIndex    = qty1Index  + i*4;
				i++;
			}
			i = 1; 
			price1Index = 196;
			qty1Index   = 216;
			priceIndex  = price1Index;
			qtyIndex    = qty1Index;
			while(i<=maxDepth-5)
			{
				System.out.println("priceIndex:"+priceIndex);
				System.out.println("qtyIndex:"+qtyIndex);
				priceIndex  = price1Index + i*4;
				qtyIndex    = qty1Index  + i*4;
				i++;
			}	
		}
	}

	public int getMaxDepth() {
		return maxDepth;
	}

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

	public void setEnableLoopBack(boolean enableLoopBack) {
		this.enableLoopBack = enableLoopBack;
	}


}
