/*
 * Receives a UDP multicast market-data broadcast on a background thread, splits each datagram into
 * messages (some LZO1Z-compressed) and turns selected transaction codes into Quote updates. A
 * datagram goes from processBcastPackData to processIndividualPacket, then
 * processBroadcastMessage, then to the ticker or MBP handler chosen by transaction code. Quotes
 * are cached per instrument alias in the FeedMarketDataManager and are written through the
 * BroadcastFileWriter when total volume has grown past the last written value. MBP updates also go
 * to DDE clients and to an optional multicast publisher. The ref-data, market-data and DDE
 * managers must be set before packets arrive, because the handlers use them without null checks.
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

public class NormalBroadcastPublisher {
    private static final Logger log = LoggerFactory.getLogger(NormalBroadcastPublisher.class);
    /**
     * Relative default path with a Windows separator. loadProperties overwrites this static field,
     * for every instance, when the SettingsFilePath system property is set.
     */
    public static String PROPERTIES_FILE_PATH = "..\\conf\\config.properties";
    private Thread foMarketDataThread;

    private TBTConnector foTbtConnector;
    private MulticastSocket foSocket;
    /**
     * Asks for 128 MiB (134,217,728 bytes) of socket receive buffer. The operating system may
     * grant less.
     */
    private int recieveBufferSize = 128 * 1024 * 1024;
    private Properties prop = new Properties();
    private BroadcastFileWriter broadcastFileWriter;
    private FeedRefDataManager refDataManager;
    private FeedMarketDataManager marketDataManager;
    private DDEServerManager ddeServerManager;
    /**
     * Prices arrive as scaled integers and are divided by this value, so a raw 123450 becomes
     * 1234.50 with the default of 100.
     */
    private double priceMultiplier = 100;
    private MulticastPublisher multicastPublisher = null;

    public void init() throws Exception {
        initFO();
    }

    /**
     * If the receive buffer cannot be set, the method returns before the reader thread is created,
     * so no data is processed. A one-second pause follows the connect before reading starts.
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

        // Runs until interrupted. Any exception from receive or parsing is logged and the loop
        // continues, so one bad datagram does not stop the feed.
        foMarketDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    // Receive a message.
                    try {
                        // 516 bytes is a 2-byte lead, a 2-byte packet count and 512 bytes of
                        // packed data. A fresh array per datagram means earlier contents never
                        // carry over.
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
        // getData returns the whole 516-byte array whatever the received length, so a short
        // datagram leaves trailing zeros in the parsed region.
        ByteBuffer byteBuffer = ByteBuffer.wrap(datagramPacket.getData()).order(ByteOrder.BIG_ENDIAN);
        // The first two bytes are skipped. After the count is read, exactly 512 bytes remain,
        // which fills cPackData without underflow.
        byteBuffer.position(2);

        short noOfPackets = byteBuffer.getShort();

        byte[] cPackData = new byte[512];
        byteBuffer.get(cPackData);

        ByteBuffer cPackDataBuffer = ByteBuffer.wrap(cPackData).order(ByteOrder.BIG_ENDIAN);
        processIndividualPacket(noOfPackets, cPackDataBuffer);
    }

    /**
     * Each entry begins with a short compression length. A positive value means that many LZO
     * bytes follow; zero or a negative value means an uncompressed message follows directly.
     */
    private void processIndividualPacket(short noOfPackets, ByteBuffer cPackDataBuffer) {
        for (int i = 0; i < noOfPackets; i++) {
            short compressionLength = cPackDataBuffer.getShort();
            if (compressionLength > 0) {
                byte[] compressedBytes = new byte[compressionLength];
                cPackDataBuffer.get(compressedBytes);

                decompressPacket(compressedBytes, compressionLength);
            } else {
                // The start is saved because the message handlers move the buffer position. The
                // next entry is therefore found from this saved start, not from wherever parsing
                // stopped.
                int messageStart = cPackDataBuffer.position();
                processBroadcastMessage(cPackDataBuffer);
                // on past the message, by the length in its header, to the next one in the packet
                cPackDataBuffer.position(messageStart + 8 + cPackDataBuffer.getShort(messageStart + 8 + 38));
            }
        }
    }

    private void processBroadcastMessage(ByteBuffer byteBuffer) {
        // Skips an 8-byte prefix so that offset is the message header start. The transaction code
        // is at header offset 10, the record count at 40, and records begin at 42.
        byteBuffer.position(byteBuffer.position() + 8);
        int offset = byteBuffer.position();

        short transactionCode = byteBuffer.getShort(offset + 10);
        // 6501 only reads its record count, 7201 and unlisted codes are ignored, 7202 goes to the
        // ticker handler and 7208 to the MBP handler.
        if (6501 == transactionCode) {
            // MARKET WATCH
            byteBuffer.getShort(offset + 40);
        }
        else if (7201 != transactionCode) {
            if (7202 == transactionCode) {
                handleTickerAndMarketIndex(byteBuffer, offset);
            } else if (7208 == transactionCode) {
                handleOnlyMBP(byteBuffer, offset);
            }
        }

    }

    /**
     * Records are read at an 86-byte stride from header offset 42, with fields at fixed offsets
     * past a 4-byte lead. For example, record 1's token is at offset+42+86+6.
     */
    private void handleMarketWatch(ByteBuffer byteBuffer, int offset) {
        short noOfRecords = byteBuffer.getShort(offset + 40);
        int logTime = byteBuffer.getInt(offset + 42 + 0); // Log time
        int nseTime = byteBuffer.getInt(offset + 42 + 82); // NSE time

        // handle repeating group
        for (int i = 0; i < noOfRecords; i++) {
            int mwOffset = offset + 42 + 86 * i;
            int token = byteBuffer.getInt(mwOffset + 4 + 2);
            int buyQty1 = byteBuffer.getInt(mwOffset + 4 + 6);
            int buyPrice1 = byteBuffer.getInt(mwOffset + 4 + 10);
            int sellQty1 = byteBuffer.getInt(mwOffset + 4 + 14);
            int sellPrice1 = byteBuffer.getInt(mwOffset + 4 + 18);
            int lastTradePrice = byteBuffer.getInt(mwOffset + 4 + 22);
        }
    }

    /**
     * MBP records are 214 bytes each from header offset 42, so record 2 starts at offset+470. A
     * record whose token has no alias in the ref-data manager is skipped.
     */
    private void handleOnlyMBP(ByteBuffer byteBuffer, int offset) {
        short noOfRecords = byteBuffer.getShort(offset + 40);

        for (int i = 0; i < noOfRecords; i++) {
            int mbpOffset = offset + 42 + 214 * i;
            byteBuffer.position(mbpOffset);

            int token = byteBuffer.getInt(mbpOffset + 0);
            
            String instrumentAlias = refDataManager.getInstrumentAlias(token);

            if (instrumentAlias != null) {

                long totalTradeQty = byteBuffer.getInt(mbpOffset + 8);
                int lastTradePrice = byteBuffer.getInt(mbpOffset + 12);
                int atp = byteBuffer.getInt(mbpOffset + 29 + 1);

                int openPrice = byteBuffer.getInt(mbpOffset + 201 + 1);
                int highPrice = byteBuffer.getInt(mbpOffset + 205 + 1);
                int lowPrice = byteBuffer.getInt(mbpOffset + 209 + 1);

                int closePrice = byteBuffer.getInt(mbpOffset + 197 + 1);
                int lastTradeQty = byteBuffer.getInt(mbpOffset + 21 + 1);

                long lastTradeTime = byteBuffer.getInt(mbpOffset + 25 + 1);

                Date timeStamp = TimeUtil.getExpirySince1980((int) lastTradeTime);

                long previousVolume = 0;

                Quote previousQuote = marketDataManager.getQuote(instrumentAlias);
                double previousSentVolume = marketDataManager.getPreviousSentVolume(instrumentAlias);

                Quote quote = null;

                // A cached quote is mutated in place, so the object held by the market-data
                // manager changes before updateAliasQuote is called.
                if (previousQuote != null) {
                    previousVolume = (long) previousQuote.getTotalVolume();
                    quote = previousQuote;
                } else {
                    // Five zeroed levels per side let addQtyPrice overwrite indexes 0 to 4 without
                    // growing the lists.
                    quote = new Quote("" + token, new LinkedList<QtyPrice>(), new LinkedList<QtyPrice>());
                    // Initialize Bid and Ask to zero
                    quote.getBids().add(new QtyPrice(0, 0));
                    quote.getBids().add(new QtyPrice(0, 0));
                    quote.getBids().add(new QtyPrice(0, 0));
                    quote.getBids().add(new QtyPrice(0, 0));
                    quote.getBids().add(new QtyPrice(0, 0));

                    quote.getAsks().add(new QtyPrice(0, 0));
                    quote.getAsks().add(new QtyPrice(0, 0));
                    quote.getAsks().add(new QtyPrice(0, 0));
                    quote.getAsks().add(new QtyPrice(0, 0));
                    quote.getAsks().add(new QtyPrice(0, 0));
                }

                double ltp = lastTradePrice / priceMultiplier;
                quote.setLast(ltp);

                // A zero last-trade quantity keeps the previous last volume.
                if (lastTradeQty != 0) {
                    quote.setLastVol(lastTradeQty);
                }
                // Total volume is replaced with the message value here. The ticker path instead
                // adds to the cached total.
                quote.setTotalVolume(totalTradeQty);

                quote.setOpen(openPrice / priceMultiplier);
                quote.setHigh(highPrice / priceMultiplier);
                quote.setLow(lowPrice / priceMultiplier);
                quote.setClose(closePrice / priceMultiplier);
                quote.setAtp(atp / priceMultiplier);

                List<QtyPrice> bids = quote.getBids();
                List<QtyPrice> asks = quote.getAsks();

                // Read for every record, so a changed property takes effect on the next one. A
                // missing property gives false, which keeps only the best level.
                boolean bidAskDepthEnabled = Boolean.valueOf(prop.getProperty("bidAskDepthEnabled"));

                if (bidAskDepthEnabled) {
                    // bid and ask
                    for (int recordNo = 0; recordNo < 5; recordNo++) {
                        // Depth entries are 12 bytes from record offset 56, with quantity at +0
                        // and price at +4. Entries 0 to 4 are bids and 5 to 9 are asks, so ask
                        // level 0 sits at 56+60=116, matching the best-ask read below.
                        int qty = byteBuffer.getInt(mbpOffset + 55 + 1 + 12 * recordNo + 0);
                        int price = byteBuffer.getInt(mbpOffset + 55 + 1 + 12 * recordNo + 4);
                        double priceD = price / priceMultiplier;
                        addQtyPrice(bids, priceD, qty, recordNo);
                    }

                    for (int recordNo = 5; recordNo < 10; recordNo++) {
                        int qty = byteBuffer.getInt(mbpOffset + 55 + 1 + 12 * recordNo + 0);
                        int price = byteBuffer.getInt(mbpOffset + 55 + 1 + 12 * recordNo + 4);
                        double priceD = price / priceMultiplier;
                        addQtyPrice(asks, priceD, qty, recordNo - 5);
                    }
                } else { // Best Bid
                    int qty = byteBuffer.getInt(mbpOffset + 55 + 1 + 0);
                    int price = byteBuffer.getInt(mbpOffset + 55 + 1 + 4);
                    double priceD = price / priceMultiplier;
                    if (bids == null) {
                        log.info("test");
                    }
                    addQtyPrice(bids, priceD, qty, 0);

                    // Best ask
                    qty = byteBuffer.getInt(mbpOffset + 55 + 1 + 60 + 0);
                    price = byteBuffer.getInt(mbpOffset + 55 + 1 + 60 + 4);
                    priceD = price / priceMultiplier;
                    addQtyPrice(asks, priceD, qty, 0);
                }

                // In both modes the top-of-book fields come from index 0 of each side.
                QtyPrice bestBid = bids.get(0);
                quote.setBid(bestBid.getPrice());
                quote.setBidVol(bestBid.getQuantity());

                QtyPrice bestAsk = asks.get(0);
                quote.setAsk(bestAsk.getPrice());
                quote.setAskVol(bestAsk.getQuantity());

                quote.setTimeStamp(timeStamp);

                // The volume last written to file is passed, not the cached total read above, so
                // publishing compares against what was actually written.
                publishQuoteToDownstream(token, quote, lastTradeQty, (long) previousSentVolume, instrumentAlias);
            }
        }
    }

    /**
     * Overwrites an existing entry and never adds one. The list must be non-null and already hold
     * an element at index.
     */
    protected void addQtyPrice(List<QtyPrice> bidAsk, double price, double qty, int index) {
        QtyPrice qtyPrice = bidAsk.get(index);
        qtyPrice.setPrice(price);
        qtyPrice.setQuantity(qty);
    }

    /**
     * Without a file writer nothing is written and the sent-volume mark stays unchanged. The mark
     * is updated only after a successful write, so after a failed write the next update above the
     * old mark is written again.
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
     * Ticker records are 26 bytes each from header offset 42. One timestamp, taken from header
     * offset 4, applies to all records in the message.
     */
    private void handleTickerAndMarketIndex(ByteBuffer byteBuffer, int offset) {
        short noOfRecords = byteBuffer.getShort(offset + 40);

        long logTime = byteBuffer.getInt(offset + 4);
        Date timeStamp = TimeUtil.getExpirySince1980((int) logTime);

        for (int i = 0; i < noOfRecords; i++) {
            int tickerOffset = offset + 42 + 26 * i;
             byteBuffer.position(tickerOffset);

            int token = byteBuffer.getInt();
            
            String instrumentAlias = refDataManager.getInstrumentAlias(token);
           
            if (instrumentAlias != null) {
                // Relative reads continue from the token: type (2 bytes), price, quantity and open
                // interest (4 bytes each), 18 bytes in all.
                short messageType = byteBuffer.getShort();
                int LTP = byteBuffer.getInt();
                int LTQ = byteBuffer.getInt();
                int OI = byteBuffer.getInt();

                long previousVolume = 0;
                Quote previousQuote = marketDataManager.getQuote(instrumentAlias);
                Quote quote = null;
                double previousSentVolume = marketDataManager.getPreviousSentVolume(instrumentAlias);
                if (previousQuote != null) {
                    previousVolume = (long) previousQuote.getTotalVolume();
                    quote = previousQuote;
                    // Total volume accumulates trade by trade, so a cached 1000 with a trade
                    // quantity of 50 becomes 1050.
                    quote.setTotalVolume(previousVolume + LTQ);
                } else {
                    // A new quote has null depth lists and no total volume set. It is not put in
                    // the cache here, so only cached quotes carry ticker changes forward.
                    quote = new Quote("" + token, null, null);
                }

                double ltp = LTP / priceMultiplier;
                quote.setLast(ltp);
                quote.setLastVol(LTQ);

                quote.setOpenInterest(OI);
                quote.setTimeStamp(timeStamp);

                // Written only when the total exceeds the last written volume. No DDE or multicast
                // notification happens on this path.
                if (quote.getTotalVolume() > (long) previousSentVolume) {
                    publishQuote(instrumentAlias, quote, (long) previousSentVolume);
                }

            }
        }

    }

    private void decompressPacket(byte[] compressedBytes, int compressionLength) {
        // Output space is ten times the compressed size, so a 40-byte block can expand to at most
        // 400 bytes.
        byte[] outByte = new byte[compressionLength * 10];

        LzoAlgorithm algorithm = LzoAlgorithm.LZO1Z;
        // lzo_uintp carries the output capacity into decompress and receives the produced length.
        lzo_uintp lzo = new lzo_uintp(compressionLength * 10);
        LzoDecompressor decompressor = LzoLibrary.getInstance().newDecompressor(algorithm, null);
        decompressor.decompress(compressedBytes, 0, compressionLength, outByte, 0, lzo);

        ByteBuffer cPackDataBuffer = ByteBuffer.wrap(outByte).order(ByteOrder.BIG_ENDIAN);
        // The decompressed block is treated as a single message from position 0, and
        // processBroadcastMessage skips its 8-byte prefix.
        processBroadcastMessage(cPackDataBuffer);
    }

    /**
     * The thread is interrupted before the socket is closed, so the blocked receive fails, the
     * error is logged and the loop then sees the interrupt flag and exits. If init returned early
     * the thread is null, and the resulting exception is caught and logged.
     */
    public void uninit() {
        try {
            foMarketDataThread.interrupt();
        } catch (Exception e) {
            log.error("Error interrupting market data thread", e);
        }
        if (foSocket != null) {
            foSocket.close();
        }
    }

    /**
     * Loads the properties, creates the file writer when tickWriterEnabled is true, and configures
     * the connector from FO_port, FO_lanCardIP and FO_multiCastIP. A missing FO_port makes
     * parseInt throw. The final sleep keeps main alive for 1,000,000 ms, about 16.7 minutes.
     */
    public static void main(String[] args) throws Exception {
        NormalBroadcastPublisher normalBroadcastPublisher = new NormalBroadcastPublisher();
        Properties prop = normalBroadcastPublisher.loadProperties();
        boolean tickWriterEnabled = Boolean.valueOf(prop.getProperty("tickWriterEnabled"));
        if (tickWriterEnabled) {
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
     * Loads into this instance's Properties. An IOException, including a missing file, is printed,
     * and whatever was loaded so far (possibly nothing) is returned.
     */
    public Properties loadProperties() {
        try {
            String propertiesFilePath = System.getProperty("SettingsFilePath");
            if (propertiesFilePath != null && !propertiesFilePath.isEmpty()) {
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
     * Writes to file only when volume rose and the record carried a positive trade quantity.
     * Caching, DDE notification and multicast happen for every record. With 500 previously
     * written, 520 total and a trade quantity of 20 the quote is written; with a trade quantity of
     * 0 it is not, but it is still cached and sent.
     */
    public void publishQuoteToDownstream(int token, Quote quote, int lastTradeQty, long previousVolume, String instrumentAlias) {
        double totalVolume = quote.getTotalVolume();

        if (totalVolume > previousVolume && lastTradeQty > 0) {
            publishQuote(instrumentAlias, quote, previousVolume);
        }

        marketDataManager.updateAliasQuote(instrumentAlias, quote);
        ddeServerManager.notifyClients(instrumentAlias);
        
        if(multicastPublisher!=null)
        {
        	multicastPublisher.multicastQuote(token, quote);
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

    public double getPriceMultiplier() {
        return priceMultiplier;
    }

    /**
     * Every price is divided by this value. Zero would turn prices into infinity or NaN.
     */
    public void setPriceMultiplier(double priceMultiplier) {
        this.priceMultiplier = priceMultiplier;
    }

    public Properties getProp() {
        return prop;
    }

    public void setProp(Properties prop) {
        this.prop = prop;
    }

	public MulticastPublisher getMulticastPublisher() {
		return multicastPublisher;
	}

	public void setMulticastPublisher(MulticastPublisher multicastPublisher) {
		this.multicastPublisher = multicastPublisher;
	}

}
