/*
 * Sends each quote as one UDP datagram to a multicast group on a fixed port. init must run first
 * to open the MulticastSocket on tbtPort and select the outgoing interface. multicastQuote then
 * encodes the quote into a little-endian buffer and sends it. With maxDepth 1 the record is a
 * 28-byte top-of-book record; any other value gives a 156-byte record with up to five bid and five
 * ask levels.
 */
package com.belremex.adaptor.nse.md.broadcast;

import com.belremex.common.marketdata.Quote;
import com.belremex.common.type.QtyPrice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MulticastPublisher {

	
	static private Logger log = LoggerFactory.getLogger(MulticastPublisher.class);

	
	/**
	 * Stays null until init succeeds; multicastQuote depends on both this and group.
	 */
	private MulticastSocket socket;
	private int tbtPort = 9999;
	private String multiCastIP = "233.8.8.8";
	private InetAddress group;
	private String lanCardIP = "127.0.0.1";
	private boolean enableLoopBack = false;
	/**
	 * Only the value 1 changes the encoding; any other value, including 2 to 4, still produces the
	 * full five-level layout.
	 */
	private int maxDepth=5;
	public void init() {
				
		try {
			socket = new MulticastSocket(tbtPort);
			group = InetAddress.getByName(multiCastIP);
			socket.setInterface(InetAddress.getByName(lanCardIP));
			if (enableLoopBack) {
				// a TTL of 0 keeps packets on the local host
				socket.setTimeToLive(0);
			}

			// Under the MulticastSocket contract, true here means loopback is disabled.
			boolean loopbackMode= socket.getLoopbackMode() ;
			log.info("loopbackMode:" + loopbackMode);

		} catch (UnknownHostException e) {
			log.error("Error initializing Multicast socket", e);
		} catch (SocketException e) {
			log.error("Error initializing Multicast socket", e);
		} catch (IOException e) {
			log.error("Error initializing Multicast socket", e);
		}

	}
	

	public void multicastQuote(int token,Quote quote){
		// The whole backing array is sent, so the datagram is 28 or 156 bytes.
		ByteBuffer byteBuffer = convertObjectToByteBuffer(token, quote);
		
		byte[] buf = byteBuffer.array();
		DatagramPacket packet = new DatagramPacket(buf, buf.length, group, tbtPort);
		try {
			socket.send(packet);
		} catch (IOException e) {
			// Send failures are logged with the symbol, and the method returns normally.
			log.error("Error sending message of symbol:" + quote.getSymbol(), e);
		}
	}
	

	/*
	typedef struct
	{
		uint token;			// instrumentToken to which this message is associated
		uint bid1;			// price of the best bid
		uint bidq1;			// Qty for the best bid
		uint ask1;			// price of best ask
		uint askq1;			// Qty for the best ask
		uint last;			// price of Last trade price
		uint lastQ;			// Quantity for Last traded price
	} marketdatamini;
	*/

	private ByteBuffer convertQuoteToByteBufferTrim(int token, Quote quote) {
		// Seven 4-byte fields matching the marketdatamini struct above: 7 × 4 = 28. Absolute puts
		// leave the position at 0, and an empty bid or ask side leaves its slots at the zeros from
		// allocation.
		int byteSize = 28;
		ByteBuffer byteBuffer = ByteBuffer.allocate(byteSize).order(ByteOrder.LITTLE_ENDIAN);

		byteBuffer.putInt(0, token); //token

		Iterator<QtyPrice> bidsIterator = quote.getBids().iterator();
		if (bidsIterator.hasNext()) {
			QtyPrice qp = bidsIterator.next();
			// Prices and quantities are cast to int, so any fraction is dropped; e.g. 1234.9 is
			// written as 1234.
			byteBuffer.putInt(4, (int)qp.getPrice()); //bid1
			byteBuffer.putInt(8, (int) qp.getQuantity()); // bidq1
		}
		Iterator<QtyPrice>  asksIterator = quote.getAsks().iterator();
		if (asksIterator.hasNext()){
			QtyPrice qp = asksIterator.next();
			byteBuffer.putInt(12, (int) qp.getPrice()); //ask1
			byteBuffer.putInt(16, (int) qp.getQuantity()); //askq1
		}
		
		byteBuffer.putInt(20, (int) quote.getLast());
		byteBuffer.putInt(24, (int) quote.getLastVol()); 
		
		return byteBuffer;
	}
	

	private ByteBuffer convertObjectToByteBuffer(int token, Quote quote) {
				
		int byteSize = 156;
		
		if (maxDepth==1){
			return convertQuoteToByteBufferTrim(token,quote);
		}
		
		ByteBuffer byteBuffer = ByteBuffer.allocate(byteSize).order(ByteOrder.LITTLE_ENDIAN);

		
		// The first field holds the record length itself; bytes 4–7 stay zero.
		byteBuffer.putInt(0, 156); // msgLength 0,1,2,3
		
		byteBuffer.putInt(8, token); //token

		// Bid level n has its price at 28 + 4(n−1) and its quantity at 48 + 4(n−1); e.g. after
		// level 1 the next slots are 32 and 52. Five levels fill 28–47 and 48–67, and i stops the
		// loop after the fifth level.
		int i = 1;
		int price1Index = 28;
		int qty1Index = 48;
		int priceIndex = price1Index;
		int qtyIndex = qty1Index;

		Iterator<QtyPrice> bidsIterator = quote.getBids().iterator();
		while (bidsIterator.hasNext() && i<=5) {
			QtyPrice qp = bidsIterator.next();
			byteBuffer.putInt(priceIndex, (int) qp.getPrice());
			byteBuffer.putInt(qtyIndex, (int) qp.getQuantity());
			priceIndex = price1Index + (i * 4);
			qtyIndex = qty1Index + (i * 4);
			i++;
		}

		i = 1;
		// Asks use the same scheme from 68 for prices and 88 for quantities, ending at byte 107.
		price1Index = 68;
		qty1Index = 88;
		priceIndex = price1Index;
		qtyIndex = qty1Index;

		Iterator<QtyPrice> asksIterator = quote.getAsks().iterator();
		while (asksIterator.hasNext() && i<=5) {
			QtyPrice qp = asksIterator.next();
			byteBuffer.putInt(priceIndex, (int) qp.getPrice());
			byteBuffer.putInt(qtyIndex, (int) qp.getQuantity());
			priceIndex = price1Index + (i * 4);
			qtyIndex = qty1Index + (i * 4);
			i++;
		}
		
		// The timestamp at bytes 16–23 is always written as zero.
		byteBuffer.putLong(16, 0l);  //timestamp
		// Total volume is the only value kept as a double, at bytes 108–115.
		byteBuffer.putDouble(108, quote.getTotalVolume());		
		
		byteBuffer.putInt(116, 0);  //tv128
		byteBuffer.putInt(120, 0);  //ltp128
		byteBuffer.putInt(124, 0);  //ltq128	

		

		// Bytes 132–135, between last price and last quantity, are left zero.
		byteBuffer.putInt(128, (int) quote.getLast());
		byteBuffer.putInt(136, (int) quote.getLastVol());
		byteBuffer.putInt(140, (int) quote.getClose());
		byteBuffer.putInt(144, (int) quote.getOpen());
		byteBuffer.putInt(148, (int) quote.getHigh());
		byteBuffer.putInt(152, (int) quote.getLow());
		
		return byteBuffer;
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


	public int getMaxDepth() {
		return maxDepth;
	}


	public void setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
	}

 	
	
}
