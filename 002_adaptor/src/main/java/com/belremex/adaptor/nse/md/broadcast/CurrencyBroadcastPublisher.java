/*
 * Listens for UDP multicast datagrams on a background thread and turns them into Quote updates.
 * Each datagram holds a count and a block of packed messages; each message is either raw or
 * LZO-compressed, and a transaction code picks its decoder. The decoders read big-endian fields at
 * fixed byte offsets and divide prices by multiplier. They reuse the quote already cached by the
 * market data manager and change it in place before passing it on to the downstream outlets or the
 * CSV writer. The connector, managers and properties must be set before init(), and uninit() stops
 * the receive loop.
 */
package com.belremex.adaptor.nse.md.broadcast;

import com.belremex.adaptor.nse.md.TBTConnector;
import com.belremex.common.marketdata.Quote;
import com.belremex.common.type.QtyPrice;
import com.belremex.common.util.TimeUtil;

import java.io.FileInputStream;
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

public class CurrencyBroadcastPublisher {

	private static final Logger log = LoggerFactory.getLogger(CurrencyBroadcastPublisher.class);
	public static String PROPERTIES_FILE_PATH = "..\\conf\\config.properties";
	
	private Thread foMarketDataThread;
	private TBTConnector foTbtConnector;
	
	private MulticastSocket foSocket;
	/**
	 * 128 * 1024 * 1024 bytes, which is 128 MiB, requested as the socket's receive buffer so
	 * bursts can queue while a datagram is being decoded.
	 */
	private int recieveBufferSize = 128 * 1024 * 1024;

	/**
	 * Filled by loadProperties(); handleOnlyMBP reads bidAskDepthEnabled from it again for every
	 * record.
	 */
	private Properties prop = new Properties();

	private BroadcastFileWriter broadcastFileWriter;
	private FeedRefDataManager refDataManager;
	private FeedMarketDataManager marketDataManager;
	private DDEServerManager ddeServerManager; 
	/**
	 * Raw integer prices are divided by this value, so a raw 835000000 becomes 83.5.
	 */
	private double multiplier = 10000000;
	private MulticastPublisher multicastPublisher = null;
	
	public void init() throws  Exception {
		initFO();
	}

	/**
	 * If the receive buffer cannot be set, the method returns before any thread starts, so no data
	 * is read.
	 */
	private void initFO() {
		log.info("In NormalBroadcastPublisher init. Connecting to NSE Normal Broadcast");
		foSocket = getTbtConnector().connect();
		try {
			foSocket.setReceiveBufferSize(recieveBufferSize);
		} catch (SocketException e1) {
			e1.printStackTrace();
			return;
		}
		log.info("Connected to NSE Normal Broadcast");
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			log.error(e.getMessage(), e);
		}
		
		// Each loop pass uses a fresh 516-byte array, which is 2 + 2 + 512 bytes as laid out in
		// processBcastPackData. Any exception is logged and the loop goes on, so only the
		// interrupt flag ends it.
		foMarketDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						byte[] b = new byte[516];
						DatagramPacket datagramPacket = new DatagramPacket(b, b.length);
						foSocket.receive(datagramPacket);
						processBcastPackData(datagramPacket);
					} catch (Exception e) {
						log.error(e.getMessage(), e);
					}
				}
			}
		});
		foMarketDataThread.start();
		foMarketDataThread.setName("Normal Broadcast Thread - FO");
	}

	private void processBcastPackData(DatagramPacket datagramPacket) {
		// Big-endian order matches network byte order for every multi-byte field read below.
		ByteBuffer byteBuffer = ByteBuffer.wrap(datagramPacket.getData()).order(ByteOrder.BIG_ENDIAN);
		// The first two bytes are skipped, the next short is the message count, and the remaining
		// 512 bytes are the packed messages.
		byteBuffer.position(2);
		short noOfPackets = byteBuffer.getShort();

		byte[] cPackData = new byte[512];
		byteBuffer.get(cPackData);

		ByteBuffer cPackDataBuffer = ByteBuffer.wrap(cPackData).order(ByteOrder.BIG_ENDIAN);

		processIndividualPacket(noOfPackets, cPackDataBuffer);
	}

	/**
	 * Each entry starts with a short length: a positive value means that many LZO-compressed bytes
	 * follow, and zero or less means a raw message starts right after the length.
	 */
	private void processIndividualPacket(short noOfPackets, ByteBuffer cPackDataBuffer) {
		for (int i = 0; i < noOfPackets; i++) {
			short compressionLength = cPackDataBuffer.getShort();

			/*
			 * Check if data is compressed, if so then decompress
			 */
			if (compressionLength > 0) {
				byte[] compressedBytes = new byte[compressionLength];
				cPackDataBuffer.get(compressedBytes);

				decompressPacket(compressedBytes, compressionLength);
			} else {
				// The start is saved because the decoders move the buffer position to record
				// offsets, which leaves it at an arbitrary place.
				int messageStart = cPackDataBuffer.position();
				processBroadcastMessage(cPackDataBuffer);
				// on past the message, by the length in its header, to the next one in the packet
				cPackDataBuffer.position(messageStart + 8 + cPackDataBuffer.getShort(messageStart + 8 + 38));
			}
		}
	}

	/**
	 * Moves past 8 leading bytes, so offset marks the message header; the transaction code sits 10
	 * bytes into it. Codes not tested here are ignored.
	 */
	private void processBroadcastMessage(ByteBuffer byteBuffer) {
		short transactionCode;
		/*
		 * Header related values
		 */
		byteBuffer.position(byteBuffer.position() + 8);

		int offset = byteBuffer.position();
		transactionCode = byteBuffer.getShort(offset + 10);

		if (6501 == transactionCode) {
			byteBuffer.getShort(offset + 40);
		} else if (7201 == transactionCode) {
			handleMarketWatch(byteBuffer, offset);
		} else if (7202 == transactionCode) {
			handleTickerAndMarketIndex(byteBuffer, offset);
		} else if (7208 == transactionCode) {
			handleOnlyMBP(byteBuffer, offset);
		}
	}

	private void handleMarketWatch(ByteBuffer byteBuffer, int offset) {
		// Records are read from offset + 42 in steps of 86 bytes; the decoded values are not used
		// further in this method.
		short noOfRecords = byteBuffer.getShort(offset + 40);
		
		int marketSatus = byteBuffer.getInt(offset + 42 + 0);
		int bhavCopyTime = byteBuffer.getInt(offset + 42 + 82);
		
		for (int i = 0; i < noOfRecords; i++) {
			int mwOffset = offset + 42 + 86 * i;
			
			int hexcode = byteBuffer.getInt(mwOffset + 4 + 2);
			int marketPicPercentage=byteBuffer.getInt(mwOffset + 4 + 6);
			int pricePerc=byteBuffer.getInt(mwOffset + 4 + 10);
			int number_of_open_cont=byteBuffer.getInt(mwOffset + 4 + 14);
			int number_of_oi_cont=byteBuffer.getInt(mwOffset + 4 + 18);
			int number_of_scrip=byteBuffer.getInt(mwOffset + 4 + 22);
			
		}
	}
	
	private void handleOnlyMBP(ByteBuffer byteBuffer, int offset) {
		short noOfRecords = byteBuffer.getShort(offset + 40);
		// The 4-byte header time at offset + 4 becomes the timestamp for every quote in this
		// message.
		long logTime = byteBuffer.getInt(offset + 4);
		
		Date timeStamp = TimeUtil.getExpirySince1980((int) logTime);
		
		/*
		 *	7208 is applicable for ONLY MBP
		 */
		for (int i = 0; i < noOfRecords; i++) {
			// Records are 214 bytes apart after the 42-byte header, so record 2 starts at offset +
			// 42 + 428.
			int mbpOffset = offset + 42 + 214 * i;
			byteBuffer.position(mbpOffset); 
			
			int instrumentToken = byteBuffer.getInt(mbpOffset + 0);
			String instrumentAlias = refDataManager.getInstrumentAlias(instrumentToken);
			// Tokens that the reference data manager cannot map are skipped.
			if(instrumentAlias == null) {
				continue;
			}
			
			long volumeTradedToday = byteBuffer.getInt(mbpOffset + 8);
			/*
			 * Market Data
			 */
			int lastTradePrice = byteBuffer.getInt(mbpOffset + 12); 
			int lastTradeQuantity = byteBuffer.getInt(mbpOffset + 21 + 1);
			int atp = byteBuffer.getInt(mbpOffset + 29 + 1);
			
			/*
			 * OHLC
			 */
			int openPrice = byteBuffer.getInt(mbpOffset + 201 + 1);
			int highPrice = byteBuffer.getInt(mbpOffset + 205 + 1);
			int lowPrice = byteBuffer.getInt(mbpOffset + 209 + 1);
			int closePrice = byteBuffer.getInt(mbpOffset + 197 + 1);
			

			// The previous total volume is captured before setTotalVolume overwrites it on the
			// shared quote.
			long previousVolume = 0;
			Quote previousQuote = marketDataManager.getQuote(instrumentAlias);
		   	Quote quote = null;
		   	if(previousQuote != null) {
		   		previousVolume = (long) previousQuote.getTotalVolume();
				quote = previousQuote;
		   	} else {
		   		// A new quote is given five zeroed bid and five zeroed ask levels so that
		   		// addQtyPrice can overwrite indexes 0 to 4.
		   		quote = new Quote("" + instrumentToken, new LinkedList<QtyPrice>(), new LinkedList<QtyPrice>());
		   		quote.getBids().add(new QtyPrice(0.0,0.0));
		   		quote.getBids().add(new QtyPrice(0.0,0.0));
		   		quote.getBids().add(new QtyPrice(0.0,0.0));
		   		quote.getBids().add(new QtyPrice(0.0,0.0));
		   		quote.getBids().add(new QtyPrice(0.0,0.0));
		   		
		   		quote.getAsks().add(new QtyPrice(0.0,0.0));
		   		quote.getAsks().add(new QtyPrice(0.0,0.0));
		   		quote.getAsks().add(new QtyPrice(0.0,0.0));
		   		quote.getAsks().add(new QtyPrice(0.0,0.0));
		   		quote.getAsks().add(new QtyPrice(0.0,0.0));
		   	}
			double ltp = lastTradePrice / multiplier;
			quote.setLast(ltp);
			// A zero trade quantity leaves the earlier last volume in place.
			if(lastTradeQuantity != 0) {
				quote.setLastVol(lastTradeQuantity);
			}
			quote.setTotalVolume(volumeTradedToday);
			quote.setOpen(openPrice / multiplier);
			quote.setHigh(highPrice / multiplier);
			quote.setLow(lowPrice / multiplier);
			quote.setClose(closePrice/multiplier);
			quote.setAtp(atp/multiplier);
			
			List<QtyPrice> bids = quote.getBids();
			List<QtyPrice> asks = quote.getAsks();
			
			// Boolean.valueOf returns false for a missing key, so only the top level is decoded
			// unless the property reads "true".
			boolean bidAskDepthEnabled = Boolean.valueOf(prop.getProperty("bidAskDepthEnabled"));
			if(bidAskDepthEnabled) {
				// Depth levels are 12 bytes apart from mbpOffset + 56, with quantity at +0 and
				// price at +4. For example, bid level 3 has its quantity at mbpOffset + 92 and its
				// price at mbpOffset + 96. Levels 5 to 9 are asks and are stored at ask index
				// recordNo - 5.
				for (int recordNo = 0; recordNo < 5; recordNo++) {
					int qty = byteBuffer.getInt(mbpOffset + 55 + 1 +( 12 * recordNo) + 0);
					int price = byteBuffer.getInt(mbpOffset + 55 + 1 +( 12 * recordNo) + 4);
					double priceD=price/multiplier;
					addQtyPrice(bids, priceD, qty, recordNo);
				}
				for (int recordNo = 5; recordNo < 10; recordNo++) {
					int qty = byteBuffer.getInt(mbpOffset + 55 + 1 +( 12 * recordNo) + 0);
					int price = byteBuffer.getInt(mbpOffset + 55 + 1 +( 12 * recordNo) + 4);
					double priceD=price/multiplier;
					addQtyPrice(asks, priceD, qty, recordNo - 5);
				}
			} else {
				int qty = byteBuffer.getInt(mbpOffset + 55 + 1);
				int price = byteBuffer.getInt(mbpOffset + 55 + 1 + 4);
				double priceD=price/multiplier;
				addQtyPrice(bids, priceD, qty, 0);
				
				// The offset 60 is 5 levels × 12 bytes, so it points at the first ask level.
				qty = byteBuffer.getInt(mbpOffset + 55 + 1 + 60 + 0);
				price = byteBuffer.getInt(mbpOffset + 55 + 1 + 60 + 4);
				priceD=price/multiplier;
				addQtyPrice(asks, priceD, qty, 0);
			}
			
			// Index 0 holds the level decoded from the first slot, and it feeds the top-level bid
			// and ask fields.
			QtyPrice bestBid = bids.get(0);
			quote.setBid(bestBid.getPrice());
			quote.setBidVol(bestBid.getQuantity());

			QtyPrice bestAsk = asks.get(0);
			quote.setAsk(bestAsk.getPrice());
			quote.setAskVol(bestAsk.getQuantity());
						
			quote.setTimeStamp(timeStamp);
			
			publishQuoteToDownstream(instrumentToken, quote, lastTradeQuantity, previousVolume, instrumentAlias);
		}
	}
	
	/**
	 * Overwrites the entry at the given index in place and does not append, so the list must
	 * already hold more than index entries or get throws IndexOutOfBoundsException.
	 */
	protected void addQtyPrice(List<QtyPrice> bidAsk, double price, double qty,
			int index) {
		QtyPrice qtyPrice = bidAsk.get(index);
		qtyPrice.setPrice(price);
		qtyPrice.setQuantity(qty);
	}
	
	/**
	 * Writes only when a file writer was set; an IOException is printed and not rethrown.
	 */
	private void publishQuote(Quote quote, long previousVolume) {
		if(broadcastFileWriter != null) {
			try {
				broadcastFileWriter.writeToCsv(quote, previousVolume);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Records are 26 bytes apart. The relative reads take the token, skip a short, then read the
	 * fill price, the fill volume and the open interest.
	 */
	private void handleTickerAndMarketIndex(ByteBuffer byteBuffer, int offset) {
		short noOfRecords = byteBuffer.getShort(offset + 40);
		long logTime = byteBuffer.getInt(offset + 4);
		
		Date timeStamp = TimeUtil.getExpirySince1980((int) logTime);

		for (int i = 0; i < noOfRecords; i++) {
			int tickerOffset = offset + 42 + 26 * i;
			byteBuffer.position(tickerOffset); 
			
			int instrumentToken = byteBuffer.getInt();
			String instrumentAlias = refDataManager.getInstrumentAlias(instrumentToken);
			if(instrumentAlias == null) {
				continue;
			}

			byteBuffer.getShort();
			int fillPrice = byteBuffer.getInt();
			int fillVolume = byteBuffer.getInt();
			int openInterest = byteBuffer.getInt();

			long previousVolume = 0;
			Quote previousQuote = marketDataManager.getQuote(instrumentAlias);
		   	Quote quote = null;
		   	if(previousQuote != null) {
		   		previousVolume = (long) previousQuote.getTotalVolume();
				quote = previousQuote;
				// Total volume grows by the fill volume, so a previous total of 1000 plus a fill
				// of 50 gives 1050.
				quote.setTotalVolume(previousVolume + fillVolume);
		   	} else {
		   		// A new quote here has null bid and ask lists, and its total volume is not set by
		   		// this method.
		   		quote = new Quote("" + instrumentToken, null, null);
		   	}
			double ltp = fillPrice / multiplier;
			quote.setLast(ltp);
			quote.setLastVol(fillVolume);
			quote.setOpenInterest(openInterest);
			quote.setTimeStamp(timeStamp);

			// These ticker quotes go only to the CSV writer, not to publishQuoteToDownstream.
			publishQuote(quote, previousVolume);
		}
	}

	private void decompressPacket(byte[] compressedBytes, int compressionLength) {
		// The output space is ten times the compressed length. A new LZO1Z decompressor is created
		// on each call.
		byte[] outByte = new byte[compressionLength * 10]; // allocate the buffer for decompression
		LzoAlgorithm algorithm = LzoAlgorithm.LZO1Z;	// the algorithm to be used
		lzo_uintp lzo = new lzo_uintp(compressionLength * 10); // output buffer capacity
		LzoDecompressor decompressor = LzoLibrary.getInstance().newDecompressor(algorithm, null);

		decompressor.decompress(compressedBytes, 0, compressionLength, outByte, 0, lzo); // decompress the data

		ByteBuffer cPackDataBuffer = ByteBuffer.wrap(outByte).order(ByteOrder.BIG_ENDIAN);
		// The decompressed bytes are decoded as one message from position 0, with the same 8-byte
		// skip as a raw message.
		processBroadcastMessage(cPackDataBuffer);
	}

	public void uninit() {
		try {
			// Closing the socket makes a blocked receive throw, so the loop can then see the
			// interrupt flag and stop.
			foMarketDataThread.interrupt();
			foSocket.close();
		} catch (Exception e) {
			log.error("Error interrupting market data thread", e);
		}
	}

	/**
	 * Runs the feed on its own; the file writer is created only when tickWriterEnabled is "true",
	 * and Integer.parseInt fails if FO_port is missing.
	 */
	public static void main(String[] args) throws Exception {
		CurrencyBroadcastPublisher normalBroadcastPublisher = new CurrencyBroadcastPublisher();
		Properties prop = normalBroadcastPublisher.loadProperties();

		boolean tickWriterEnabled = Boolean.valueOf(prop.getProperty("tickWriterEnabled"));
		if(tickWriterEnabled) {
			BroadcastFileWriter broadcastFileWriter = new BroadcastFileWriter();
			normalBroadcastPublisher.setBroadcastFileWriter(broadcastFileWriter);
			broadcastFileWriter.init();
		}
		
		TBTConnector foTbtConnector = new TBTConnector();
		foTbtConnector.setTbtPort(Integer.parseInt(prop.getProperty("FO_port")));
		foTbtConnector.setLanCardIP(prop.getProperty("FO_lanCardIP"));
		foTbtConnector.setMultiCastIP(prop.getProperty("FO_multiCastIP"));
		normalBroadcastPublisher.setTbtConnector(foTbtConnector);

		normalBroadcastPublisher.init();

		Thread.sleep(1000000);
	}
	

	/**
	 * When the system property SettingsFilePath is set, it replaces the static path with that
	 * directory plus /conf/config.properties, and the change persists for later calls. On an
	 * IOException the properties are returned unfilled.
	 */
	public Properties loadProperties() {
		try {
			String propertiesFilePath = System.getProperty("SettingsFilePath");
			if(propertiesFilePath != null && !propertiesFilePath.isEmpty()) {
				PROPERTIES_FILE_PATH = propertiesFilePath + "/conf/config.properties";
			}
			InputStream inputStream = new FileInputStream(PROPERTIES_FILE_PATH);
	        if (inputStream != null) {
				prop.load(inputStream);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return prop;
	}

	/**
	 * Stores the quote under its alias before notifying DDE clients by alias, then multicasts it
	 * only if a multicast publisher was set.
	 */
	public void publishQuoteToDownstream(int instrumentToken, Quote quote, int lastTradeQuantity, long previousVolume, String instrumentAlias) {
		marketDataManager.updateAliasQuote(instrumentAlias, quote);
		ddeServerManager.notifyClients(instrumentAlias);
		
		if(multicastPublisher != null) {
			multicastPublisher.multicastQuote(instrumentToken, quote);
		}
		
	}

	public TBTConnector getTbtConnector() {
		return foTbtConnector;
	}

	public void setTbtConnector(TBTConnector tbtConnector) {
		this.foTbtConnector = tbtConnector;
	}

	public BroadcastFileWriter getBroadcastFileWriter() {
		return broadcastFileWriter;
	}

	public void setBroadcastFileWriter(BroadcastFileWriter broadcastFileWriter) {
		this.broadcastFileWriter = broadcastFileWriter;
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
	
	public Properties getProp() {
		return prop;
	}

	public void setProp(Properties prop) {
		this.prop = prop;
	}

	public double getMultiplier() {
		return multiplier;
	}

	public void setMultiplier(double multiplier) {
		this.multiplier = multiplier;
	}

	public MulticastPublisher getMulticastPublisher() {
		return multicastPublisher;
	}

	public void setMulticastPublisher(MulticastPublisher multicastPublisher) {
		this.multicastPublisher = multicastPublisher;
	}
}
