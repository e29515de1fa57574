/*
 * Receives market data broadcast over UDP multicast and turns it into quote updates. A worker
 * thread reads 516-byte datagrams from the socket the TBTConnector opens, splits each into its
 * messages, and decompresses the LZO1Z-compressed ones. Each message goes to a handler chosen by
 * its transaction code, which updates a Quote kept in the FeedMarketDataManager. The handlers
 * write the quote to CSV, notify DDE clients and optionally multicast it. Every collaborator must
 * be set before init(), because init() starts the receiving thread at once; main shows that
 * wiring.
 */
package com.belremex.adaptor.nse.md.broadcast;

import com.belremex.adaptor.nse.md.TBTConnector;
import com.belremex.common.marketdata.Quote;
import com.belremex.common.type.QtyPrice;
import com.belremex.common.util.TimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.anarres.lzo.LzoAlgorithm;
import org.anarres.lzo.LzoDecompressor;
import org.anarres.lzo.LzoLibrary;
import org.anarres.lzo.lzo_uintp;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMBroadcastPublisher {

	private static final Logger log = LoggerFactory.getLogger(CMBroadcastPublisher.class);

	/**
	 * Created and started by initCM; uninit interrupts it.
	 */
	private Thread cmMarketDataThread;

	private TBTConnector cmTbtConnector;

	/**
	 * Opened by the connector in initCM and closed by uninit.
	 */
	private MulticastSocket cmSocket;

	/**
	 * 128 * 1024 * 1024 = 134217728 bytes requested as the socket receive buffer; the OS may grant
	 * less.
	 */
	private int recieveBufferSize = 128 * 1024 * 1024;

	/**
	 * Filled in place by loadProperties; handleOnlyMBP reads bidAskDepthEnabled from this same
	 * object for every record.
	 */
	private Properties prop = new Properties();

	/**
	 * When null, publishQuote writes nothing and never updates the previous-sent volume.
	 */
	private BroadcastFileWriter broadcastFileWriter;
	
	private FeedRefDataManager refDataManager;
	
	private FeedMarketDataManager marketDataManager;

	private DDEServerManager ddeServerManager;
	
	/**
	 * Maps a trimmed index name to an instrument token; names it doesn't know are skipped.
	 */
	IndicesMapper indicesMapper = new IndicesMapper();

	/**
	 * Divisor for every integer price on the wire, e.g. 1234550 / 100 = 12345.5.
	 */
	private double priceMultiplier = 100;
	
	/**
	 * Optional; when null, publishQuoteToDownstream skips the multicast step.
	 */
	private MulticastPublisher multicastPublisher = null;

	public CMBroadcastPublisher() {
		
	}
	
	/**
	 * Needs the connector, reference data manager, market data manager and DDE manager already
	 * set, since the thread started here uses them right away.
	 */
	public void init() throws Exception {
		initCM();
	}

	/**
	 * If setting the buffer size throws, the method returns before the thread is created, so no
	 * data is read. The one-second sleep runs before the first receive.
	 */
	private void initCM() {
		log.info("In CMBroadcastPublisher init. Connecting to NSE Normal Broadcast - CM");
		cmSocket = getCmTbtConnector().connect();
		try {
			cmSocket.setReceiveBufferSize(recieveBufferSize);
		} catch (SocketException e1) {
			e1.printStackTrace();
			return;
		}

		log.info("Connected to NSE Normal Broadcast - CM");

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		}

		// start market data thread
		cmMarketDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Exceptions from receive or parsing are logged and the loop carries on; only the
				// interrupt flag ends it.
				while (!Thread.currentThread().isInterrupted()) {
					try {
						// A fresh zero-filled array for each datagram, so bytes past a shorter
						// packet's end read as zero, not as leftovers from the last packet.
						byte[] packetData = new byte[516];
						DatagramPacket datagramPacket = new DatagramPacket(packetData, packetData.length);
						
						// block until a new packet is received
						cmSocket.receive(datagramPacket);
						processBcastPackData(datagramPacket);										
					} catch (Exception e) {
						log.error(e.getMessage(), e);
					}
				}
			}
		});

		cmMarketDataThread.start();
		cmMarketDataThread.setName("Normal Broadcast Thread - CM");
	}
	
	/**
	 * A packet consists of one or more Normal Broadcast messages
	 * @param datagramPacket
	 */
	private void processBcastPackData(DatagramPacket datagramPacket){
		/**
		 * header = 4
		 * data = 512, 8B aligned
		 * total = 516B.
		 * Receives a packet of 516B
		 */
		ByteBuffer byteBuffer = ByteBuffer.wrap(datagramPacket.getData()).order(ByteOrder.BIG_ENDIAN);
		
		/**
		 * number of packets: short, 2B at offset 2
		 */
		byteBuffer.position(2);
		// A negative or zero count makes processIndividualPacket's loop do nothing.
		short noOfPackets=byteBuffer.getShort();
		// Copies the 512 data bytes so message offsets start at 0 in their own buffer.
		byte[] cPackData = new byte[512];
		byteBuffer.get(cPackData);
		//write cPackData (original data wrapped byteBuffer) into new ByteBuffer with assigned BIG_ENDIAN byteOrder
		ByteBuffer cPackDataBuffer=ByteBuffer.wrap(cPackData).order(ByteOrder.BIG_ENDIAN);
		processIndividualPacket(noOfPackets,cPackDataBuffer);
	}

	/**
	 * a packet may contain more than 1 broadcast messages
	 * @param noOfPackets
	 * @param cPackDataBuffer
	 */
	private void processIndividualPacket(short noOfPackets, ByteBuffer cPackDataBuffer){
		// Each pass reads a 2-byte length. A positive length means that many LZO-compressed bytes
		// follow. Zero, or a negative value, means an uncompressed message starts right there.
		for (int i=0;i<noOfPackets;i++){
			// Stops when not even a length short is left.
			if (cPackDataBuffer.remaining() < 2) {
				return;
			}
			short compressionLength=cPackDataBuffer.getShort();
			// if compressionLength > 0 , the msg is compressed and you need to decompress it, using LZO1Z algo.
			if (compressionLength > cPackDataBuffer.remaining()) {
				// A declared length past the packet end drops the rest of this packet.
				log.warn("Compression length {} exceeds remaining packet data {}", compressionLength, cPackDataBuffer.remaining());
				return;
			}
			if (compressionLength>0){
				byte[] compressedBytes= new byte[compressionLength];
				cPackDataBuffer.get(compressedBytes);
				// Only one message is parsed from each decompressed block.
				decompressPacket(compressedBytes,compressionLength);
			} else {
				// Saved because processBroadcastMessage and its handlers move the position, so the
				// next message has to be found from this start.
				int messageStart = cPackDataBuffer.position();
				processBroadcastMessage(cPackDataBuffer);
				// Makes sure the length short at messageStart + 46 lies inside the buffer before
				// it is read.
				if (cPackDataBuffer.limit() - messageStart < 8 + 42) {
					return;
				}
				// on past the message, by the length in its header, to the next one in the packet
				cPackDataBuffer.position(messageStart + 8 + cPackDataBuffer.getShort(messageStart + 8 + 38));
			}
		}
	}

	/**
	 * a message is of 3 parts - part 1 and part 2 (=32 bytes), followed by transaction dependent data.
	 * @param byteBuffer
	 */
	private void processBroadcastMessage(ByteBuffer byteBuffer){
		// Fewer than 50 bytes cannot hold the 8 skipped bytes plus the fixed fields up to the
		// record count at offset + 40.
		if (byteBuffer.remaining() < 8 + 42) {
			return;
		}
		//skip past message header information
		byteBuffer.position(byteBuffer.position()+8);
		// start of ByteBuffer
		int offset=byteBuffer.position();
		// tranxCode determins the structure of transaction dependent data.
		short transactionCode=byteBuffer.getShort(offset+10);
		// Codes other than the five listed are ignored. Each handler finds its record count at
		// offset + 40 and its records from offset + 42.
		if (6501==transactionCode) {
			short marketStatus = byteBuffer.getShort(offset+40);
		} else if (7201==transactionCode) {
			handleMarketWatch(byteBuffer, offset);
		} else if (7202==transactionCode) {
			handleTickerAndMarketIndex(byteBuffer, offset);
		} else if (7208==transactionCode) {
			handleOnlyMBP(byteBuffer, offset);
		} else if (7207 == transactionCode) {
			handleIndices(byteBuffer, offset);
		}
	}
	
	/**
	 * Reads 72-byte records but only the name and the value at +22. It sends them through
	 * publishQuoteToDownstream with previous volume 0, so the CSV write happens only once the
	 * quote's total volume is above 0.
	 */
	private void handleVIXIndices(ByteBuffer byteBuffer, int offset) {
		short noOfRecords = byteBuffer.getShort(offset+40);
		// Records begin right after the 2-byte count at offset + 40.
		int indicesOffset = 42;
		for (int i=0; i < noOfRecords; i++) {
			final int mwOffset = offset+indicesOffset+ 72*i;
			// Stops at the first record whose fields would run past the buffer limit.
			if (mwOffset + 26 > byteBuffer.limit()) {
				break;
			}
			final byte[] indexBytes = new byte[21];
			byteBuffer.position(mwOffset + 0);
			byteBuffer.get(indexBytes);
			String indexName = new String(indexBytes);
			indexName = indexName.trim();
			int indexValue = byteBuffer.getInt(mwOffset + 22);
			
			Integer token = indicesMapper.getTokenForIndex(indexName);
			if(token == null) {
				continue;
			}

			String instrumentAlias = refDataManager.getInstrumentAlias(token);
			if(instrumentAlias == null) {
				continue;
			}

			Quote quote = null;
			Quote previousQuote = marketDataManager.getQuote(instrumentAlias);
			if (previousQuote != null) {
				quote = previousQuote;
			} else {
				//create new quote
				quote = new Quote(""+token, null, null);
			}
			
			double ltp = indexValue/priceMultiplier;
			quote.setLast(ltp);
			
			publishQuoteToDownstream(token, quote, 1, 0, instrumentAlias);
		}
	}
	
	/**
	 * Each 72-byte record holds a 21-byte name and five 4-byte prices: value at +22, high +26, low
	 * +30, open +34, close +38. All records in a message share the timestamp built from the int at
	 * offset + 4. Unlike the MBP path there is no volume check: each mapped index is written to
	 * CSV with previous volume 0, then stored and sent to DDE clients, but not multicast.
	 */
	private void handleIndices(ByteBuffer byteBuffer, int offset) {
		short noOfRecords = byteBuffer.getShort(offset+40);
		long logTime=byteBuffer.getInt(offset+4);
		Date timeStamp=TimeUtil.getExpirySince1980((int) logTime);
		
		int indicesOffset = 42;
		for (int i=0; i < noOfRecords; i++) {
			final int mwOffset = offset+indicesOffset+ 72*i;
			// The last field read, close at +38, ends at +42, so a record needs 42 bytes inside
			// the limit.
			if (mwOffset + 42 > byteBuffer.limit()) {
				break;
			}
			final byte[] indexBytes = new byte[21];
			byteBuffer.position(mwOffset + 0);
			byteBuffer.get(indexBytes);
			// Trimming removes the padding around the fixed-width name so it can match the
			// mapper's keys.
			String indexName = new String(indexBytes);
			indexName = indexName.trim();
			int indexValue = byteBuffer.getInt(mwOffset + 22);
			int openPrice = byteBuffer.getInt(mwOffset + 34);
			int highPrice = byteBuffer.getInt(mwOffset + 26);
			int lowPrice = byteBuffer.getInt(mwOffset + 30);
			int closePrice = byteBuffer.getInt(mwOffset + 38);
			
			Integer token = indicesMapper.getTokenForIndex(indexName);
			if(token == null) {
				continue;
			}

			String instrumentAlias = refDataManager.getInstrumentAlias(token);
			if(instrumentAlias == null) {
				continue;
			}

			Quote quote = null;
			// A stored quote is reused and changed in place; a new one is built only the first
			// time an alias is seen.
			Quote previousQuote = marketDataManager.getQuote(instrumentAlias);
			if (previousQuote != null) {
				quote = previousQuote;
			} else {
				//create new quote
				quote = new Quote(""+token, null, null);
			}
			
			// Example: 1234567 / 100 gives 12345.67.
			double ltp = indexValue/priceMultiplier;
			quote.setLast(ltp);
			quote.setOpen(openPrice/priceMultiplier);
			quote.setHigh(highPrice/priceMultiplier);
			quote.setLow(lowPrice/priceMultiplier);
			quote.setClose(closePrice/priceMultiplier);
			quote.setTimeStamp(timeStamp);
			
			publishQuote(instrumentAlias, quote, 0);
			marketDataManager.updateAliasQuote(instrumentAlias, quote);
			ddeServerManager.notifyClients(instrumentAlias);
		}
	}

	// reads the market wise fields but does not use them
	private void handleMarketWatch(ByteBuffer byteBuffer, int offset) {
		short noOfRecords=byteBuffer.getShort(offset+40);
		/**
		 * 40B, market wise Information
		 */
		int marketWiseInformationOffset=2;
		/**
		 * Market wise info ends = 80B (MarketWatchBroadcast + Padding )
		 */
		int marketWatchBroadcastLength=80;

		short noOfFaltePackets=byteBuffer.getShort(offset+42+0);

		for (int i=0;i<noOfRecords;i++){
			int mwOffset=offset+42+marketWatchBroadcastLength*i;
			if (mwOffset + marketWiseInformationOffset + 26 > byteBuffer.limit()) {
				break;
			}
			int noOfNonVisTrade=byteBuffer.getInt(mwOffset+marketWiseInformationOffset+2);
			int valTradedMarket=byteBuffer.getInt(mwOffset+marketWiseInformationOffset+6);
			int noOfShareTraded=byteBuffer.getInt(mwOffset+marketWiseInformationOffset+10);
			int positiveMoves=byteBuffer.getInt(mwOffset+marketWiseInformationOffset+14);
			int negtiveMoves=byteBuffer.getInt(mwOffset+marketWiseInformationOffset+18);
			int noChange=byteBuffer.getInt(mwOffset+marketWiseInformationOffset+22);
		}
	}

	/**
	 * Each 212-byte record is keyed by a 2-byte token and carries the last trade, volume, average
	 * price, OHLC and a book of 12-byte entries from +54. The quote is updated in place, then
	 * passed to publishQuoteToDownstream. The previous-sent volume is passed as well, so the CSV
	 * line is written only when the day's volume has grown.
	 */
	private void handleOnlyMBP(ByteBuffer byteBuffer, int offset) {

		
		short noOfRecords=byteBuffer.getShort(offset+40);
		for (int i=0;i<noOfRecords;i++){
			// 212B is the total length of this bits related to packetMBP replaying ticker
			final int mbpOffset=offset+42+212*i;
			// A record that would run past the limit ends the loop, so partial records are never
			// parsed.
			if (mbpOffset + 212 > byteBuffer.limit()) {
				break;
			}
			// short: 2B:packetMBP replaying ticker
			byteBuffer.position(mbpOffset);
			short token = byteBuffer.getShort(mbpOffset+0);
			String instrumentAlias = refDataManager.getInstrumentAlias(token);
			if(instrumentAlias == null){
				continue;
			}

			/**
			 * int: 4B:Total quantity traded for the day
			 */
			long volumeTradedToday=byteBuffer.getInt(mbpOffset+6);
			// From here on most fields sit one byte past the base offset written in each
			// expression, e.g. 19 + 1 = 20.
			int lastTradePrice=byteBuffer.getInt(mbpOffset+10);
			int lastTradeQuantity=byteBuffer.getInt(mbpOffset+19+1);
			long lastTradeTime=byteBuffer.getInt(mbpOffset+23+1);
			
			// last trade time as the quote timestamp
			Date timeStamp=TimeUtil.getExpirySince1980((int) lastTradeTime);
			
			int atp = byteBuffer.getInt(mbpOffset+27+1);
			int openPrice = byteBuffer.getInt(mbpOffset+199+1);
			int highPrice = byteBuffer.getInt(mbpOffset+203+1);
			int lowPrice = byteBuffer.getInt(mbpOffset+207+1);
			int closePrice = byteBuffer.getInt(mbpOffset+195+1);

			Quote quote = null;
			long previousVolume =0;
			Quote previousQuote = marketDataManager.getQuote(instrumentAlias);
			double previousSentVolume = marketDataManager.getPreviousSentVolume(instrumentAlias);
			if (previousQuote != null) {
				previousVolume = (long) previousQuote.getTotalVolume();
				quote = previousQuote;
			} else {
				//create new quote
				quote = new Quote(""+token, new LinkedList<QtyPrice>(), new LinkedList<QtyPrice>());
				quote.getBids().add(new QtyPrice(0,0));
				quote.getBids().add(new QtyPrice(0,0));
				quote.getBids().add(new QtyPrice(0,0));
				quote.getBids().add(new QtyPrice(0,0));
				quote.getBids().add(new QtyPrice(0,0));
				
				quote.getAsks().add(new QtyPrice(0,0));
				quote.getAsks().add(new QtyPrice(0,0));
				quote.getAsks().add(new QtyPrice(0,0));
				quote.getAsks().add(new QtyPrice(0,0));
				quote.getAsks().add(new QtyPrice(0,0));
			}
			
			double ltp = lastTradePrice/priceMultiplier;
			quote.setLast(ltp);
			// A zero quantity leaves the last traded volume from the previous update in place.
			if (lastTradeQuantity != 0) {
				quote.setLastVol(lastTradeQuantity);
			}
			quote.setTotalVolume(volumeTradedToday);
			quote.setOpen(openPrice/priceMultiplier);
			quote.setHigh(highPrice/priceMultiplier);
			quote.setLow(lowPrice/priceMultiplier);
			quote.setClose(closePrice/priceMultiplier);
			quote.setAtp(atp/priceMultiplier);
			
			List<QtyPrice> bids = quote.getBids();
			List<QtyPrice> asks = quote.getAsks();
			
			// Boolean.valueOf returns false for a missing key, so with an empty property table
			// only the top level is updated.
			boolean bidAskDepthEnabled = Boolean.valueOf(prop.getProperty("bidAskDepthEnabled"));
			if(bidAskDepthEnabled){
                /**
                 * 4B*5, 5 best bid quantity
                 * 4B*5, 5 best bid Price
                 * 4B*5, 5 best ask quantity
                 * 4b*5, 5 best ask price
                 * 2b*20, no of orders per level, 5 best buy,sell
                 * total length of 120B
                 */
				//Data is packed in sets of 12B each.
				// mbp has 1 packet with best 5 bid
				for (int recordNo=0; recordNo<5; recordNo++){
					// Entry n starts at 54 + 12n, with qty first and then price; e.g. recordNo 2
					// reads qty at +78 and price at +82.
					int qty = byteBuffer.getInt(mbpOffset+53+1+12*recordNo+0);
					int price = byteBuffer.getInt(mbpOffset+53+1+12*recordNo+4);
					double priceD = price/priceMultiplier;
					addQtyPrice(bids, priceD, qty, recordNo);
				}

				// mbp has 1 packet with best 5 ask
				for (int recordNo=5; recordNo<10; recordNo++){
					int qty = byteBuffer.getInt(mbpOffset+53+1+12*recordNo+0);
					int price = byteBuffer.getInt(mbpOffset+53+1+12*recordNo+4);
					double priceD = price/priceMultiplier;
					addQtyPrice(asks, priceD, qty, recordNo-5);
				}
			} else {
				//only one record of bid and ask
				int qty = byteBuffer.getInt(mbpOffset+53+1+0);
				int price = byteBuffer.getInt(mbpOffset+53+1+4);
				double priceD = price/priceMultiplier;
				addQtyPrice(bids, priceD, qty, 0);
				
				// The first ask entry is entry 5: 54 + 60 = +114.
				qty = byteBuffer.getInt(mbpOffset+53+1+60+0);
				price = byteBuffer.getInt(mbpOffset+53+1+60+4);
				priceD = price/priceMultiplier;
				addQtyPrice(asks, priceD, qty, 0);
			}
			// Best bid and ask always come from index 0, which both branches above update.
			QtyPrice bestBid = bids.get(0);
			quote.setBid(bestBid.getPrice());
			quote.setBidVol(bestBid.getQuantity());
			
			QtyPrice bestAsk = asks.get(0);
			quote.setAsk(bestAsk.getPrice());
			quote.setAskVol(bestAsk.getQuantity());
			
			quote.setTimeStamp(timeStamp);
			
			publishQuoteToDownstream(token, quote, lastTradeQuantity, (long)previousSentVolume, instrumentAlias);

		}
	}
	
	/**
	 * notify quote to downstream modules 
	 * @param token
	 * @param quote
	 * @param lastTradeQuantity
	 * @param previousVolume
	 * @param instrumentAlias
	 */
	public void publishQuoteToDownstream(int token, Quote quote, int lastTradeQuantity, long previousVolume,
			String instrumentAlias) {
		
		// CSV output is gated on volume growth, e.g. 1200 against 1000 writes a line, while 1000
		// against 1000 does not. The store update, the DDE notice and the multicast happen on
		// every call.
		double totalVolume = quote.getTotalVolume();
		if (totalVolume > previousVolume) {
			publishQuote(instrumentAlias, quote, previousVolume);
		}
		
		marketDataManager.updateAliasQuote(instrumentAlias, quote);
		ddeServerManager.notifyClients(instrumentAlias);
		
		if (multicastPublisher != null) {
			multicastPublisher.multicastQuote(token, quote);
		}
	}

	/**
	 * Mutates the existing entry at index; the list must already hold more than index entries.
	 */
	protected void addQtyPrice(List<QtyPrice> bidAsk, double price, double qty, int index) {
		QtyPrice qtyPrice = bidAsk.get(index);
		qtyPrice.setPrice(price);
		qtyPrice.setQuantity(qty);
	}

	/**
	 * The previous-sent volume moves forward only after a successful write. After an IOException
	 * it stays put, so the next update with a larger total is written.
	 */
	private void publishQuote(String instrumentAlias, Quote quote, long previousVolume) {
		if (broadcastFileWriter != null) {
			try {
				broadcastFileWriter.writeToCsv(quote, previousVolume);
				marketDataManager.updatePreviousSentVolume(instrumentAlias, quote.getTotalVolume());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each 16-byte record is read in order: token, market id, fill price, fill volume. For a
	 * stored quote the fill is added to its total volume, e.g. 5000 + 200 = 5200. The CSV line is
	 * written only when that total exceeds the last sent volume. This handler passes nothing to
	 * updateAliasQuote, the DDE manager or the multicast publisher.
	 */
	private void handleTickerAndMarketIndex(ByteBuffer byteBuffer, int offset) {
		/**
		 * 40B: Market wise Information
		 * 1B: Market Type
		 * 1B: Padding
		 */ 
		short noOfRecords=byteBuffer.getShort(offset+40);
		long logTime=byteBuffer.getInt(offset+4); // expected input shd be a int value, used to find time
		
		Date timeStamp=TimeUtil.getExpirySince1980((int) logTime);
		/**
		 * 16B: Ticker Index Information
		 * Total lenth after eachrecord packet = 16B. Multiplied with each record number to get actual length of record info.
		 */
		int tickerIndexInformationLength=16;
		for (int i=0;i<noOfRecords;i++){
			/** Start of Ticker Index information.
			 * Actual context start at:
			 * 0B: ticker - 2B
			 * ...
			 */
			int tickerOffset=offset+42+tickerIndexInformationLength*i;
			// The four fields take 12 bytes, so a record needs at least that much inside the
			// limit.
			if (tickerOffset + 12 > byteBuffer.limit()) {
				break;
			}
			// Set here because the reads below are relative gets that advance the position.
			byteBuffer.position(tickerOffset);
			// 2B: ticker
			short token=byteBuffer.getShort();
			String instrumentAlias = refDataManager.getInstrumentAlias(token);
			if(instrumentAlias==null){
				continue;
			}
			
			
			/**
			 * 2B: The ID of the market, not used
			 * 4B: Index Fill price
			 * 4B: No of Contracts traded on the price
			 */
			short marketId = byteBuffer.getShort();
			int fillPrice = byteBuffer.getInt();
			int fillVolume = byteBuffer.getInt();
			
			Quote quote = null;
			long previousVolume =0;
			Quote previousQuote = marketDataManager.getQuote(instrumentAlias);
			
			double previousSentVolume = marketDataManager.getPreviousSentVolume(instrumentAlias);
			
			if (previousQuote != null) {
				previousVolume = (long) previousQuote.getTotalVolume();
				quote = previousQuote;
				quote.setTotalVolume(previousVolume+fillVolume);
			} else {
				//create new quote
				quote = new Quote(""+token, null, null);
			}
			
			double ltp = fillPrice/priceMultiplier;
			quote.setLast(ltp);
			quote.setLastVol(fillVolume);
			quote.setTimeStamp(timeStamp);
			
			if (quote.getTotalVolume() > (long)previousSentVolume) {
				publishQuote(instrumentAlias, quote, (long)previousSentVolume);	
			}
			
		}
	}

	/**
	 * The output buffer is ten times the compressed size, e.g. 200 compressed bytes get 2000
	 * bytes, and the decompressor reports the real size through lzo.
	 */
	private void decompressPacket(byte[] compressedBytes, int compressionLength){
		byte[] outByte = new byte[compressionLength*10];
		// Get the LZO1Z algorithm implementation, supporting decompression.
		LzoAlgorithm algorithm = LzoAlgorithm.LZO1Z;
		
		// Used to store the decompressed size of the output.
		lzo_uintp lzo = new lzo_uintp(compressionLength*10);

		// Create a decompressor using the given algorithm, with no dictionary.
		LzoDecompressor decompressor = LzoLibrary.getInstance().newDecompressor(algorithm, null);

		// Decompress the compressed bytes into the output buffer.
		decompressor.decompress(compressedBytes, 0, compressionLength, outByte, 0, lzo);
		
		// Clamping keeps the wrapped view inside outByte whatever size the decompressor reports.
		int decompressedLength = Math.max(0, Math.min(lzo.value, outByte.length));
		ByteBuffer cPackDataBuffer=ByteBuffer.wrap(outByte, 0, decompressedLength).order(ByteOrder.BIG_ENDIAN);
		processBroadcastMessage(cPackDataBuffer);
	}


	/**
	 * The interrupt flag is set before the socket is closed. When receive fails on the closed
	 * socket, the caught exception is logged and the loop condition then stops the thread.
	 */
	public void uninit() {
		try {
			cmMarketDataThread.interrupt();
			cmSocket.close();
		} catch (Exception e) {
			log.error("Error interrupting market data thread", e);
		}
	}
	
	
	/**
	 * Wiring order matters: reference data is loaded and every collaborator is set before init
	 * starts the receiving thread, and the DDE server starts last. The CSV writer is created and
	 * initialised only when tickWriterEnabled is true.
	 */
	public static void main(String[] args) throws Exception {

		//load ref data
		FeedRefDataManager refDataManager = new FeedRefDataManager();
		refDataManager.loadEnabledRefData();
		
		FeedMarketDataManager marketDataManager = new FeedMarketDataManager();
		
		CMBroadcastPublisher cmBroadcastPublisher = new CMBroadcastPublisher();
		// Loads into the publisher's own prop, so the same settings later drive
		// bidAskDepthEnabled. If the file is absent, the table is empty and parsing CM_port below
		// throws NumberFormatException.
		Properties prop = cmBroadcastPublisher.loadProperties();
		boolean tickWriterEnabled = Boolean.valueOf(prop.getProperty("tickWriterEnabled"));
		if (tickWriterEnabled) {
			BroadcastFileWriter broadcastFileWriter = new BroadcastFileWriter();
			cmBroadcastPublisher.setBroadcastFileWriter(broadcastFileWriter);
			broadcastFileWriter.init();
		}
		
		TBTConnector cmTbtConnector = new TBTConnector();
		cmTbtConnector.setTbtPort(Integer.parseInt(prop.getProperty("CM_port")));
		cmTbtConnector.setLanCardIP(prop.getProperty("CM_lanCardIP"));
		cmTbtConnector.setMultiCastIP(prop.getProperty("CM_multiCastIP"));
		
		cmBroadcastPublisher.setCmTbtConnector(cmTbtConnector);
		cmBroadcastPublisher.setRefDataManager(refDataManager);
		cmBroadcastPublisher.setMarketDataManager(marketDataManager);

		DDEServerManager ddeServerManager = new DDEServerManager();
		ddeServerManager.setMarketDataManager(marketDataManager);
		cmBroadcastPublisher.setDdeServerManager(ddeServerManager);
		
		cmBroadcastPublisher.init();
		ddeServerManager.startServer();
	}

	
	/**
	 * Loads config.properties from the classpath into the existing prop object and returns it. A
	 * missing resource leaves the table unchanged, and an IOException is printed, not thrown.
	 */
	private Properties loadProperties(){
		try {
			String propFileName = "config.properties";

			InputStream inputStream = getClass().getClassLoader().getResourceAsStream(propFileName);

			if (inputStream != null) {
				prop.load(inputStream);
			} 
			
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return prop;
	}

	public BroadcastFileWriter getBroadcastFileWriter() {
		return broadcastFileWriter;
	}


	public void setBroadcastFileWriter(BroadcastFileWriter broadcastFileWriter) {
		this.broadcastFileWriter = broadcastFileWriter;
	}

	public TBTConnector getCmTbtConnector() {
		return cmTbtConnector;
	}

	public void setCmTbtConnector(TBTConnector cmTbtConnector) {
		this.cmTbtConnector = cmTbtConnector;
	}

	public FeedRefDataManager getRefDataManager() {
		return refDataManager;
	}

	public void setRefDataManager(FeedRefDataManager refDataManager) {
		this.refDataManager = refDataManager;
	}


	public FeedMarketDataManager getMarketDataManager() {
		return marketDataManager;
	}


	public void setMarketDataManager(FeedMarketDataManager marketDataManager) {
		this.marketDataManager = marketDataManager;
	}

	public DDEServerManager getDdeServerManager() {
		return ddeServerManager;
	}

	public void setDdeServerManager(DDEServerManager ddeServerManager) {
		this.ddeServerManager = ddeServerManager;
	}

	public double getPriceMultiplier() {
		return priceMultiplier;
	}

	/**
	 * Changes the divisor for every price converted after this call.
	 */
	public void setPriceMultiplier(double priceMultiplier) {
		this.priceMultiplier = priceMultiplier;
	}

	public Properties getProp() {
		return prop;
	}

	/**
	 * Replaces the table handleOnlyMBP reads; a table filled earlier by loadProperties is no
	 * longer consulted.
	 */
	public void setProp(Properties prop) {
		this.prop = prop;
	}

	public MulticastPublisher getMulticastPublisher() {
		return multicastPublisher;
	}

	/**
	 * Passing null turns off multicasting of quotes from publishQuoteToDownstream.
	 */
	public void setMulticastPublisher(MulticastPublisher multicastPublisher) {
		this.multicastPublisher = multicastPublisher;
	}
}
