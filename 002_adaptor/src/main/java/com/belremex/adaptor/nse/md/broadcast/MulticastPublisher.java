/*
 * Encodes a Quote into a fixed 156-byte little-endian record and sends it as one UDP datagram to a
 * multicast group and port. init must run first, because it opens the socket and resolves the
 * group address; until then multicastQuote would fail on null fields. The port and the group
 * address can both be changed through setters. The address is read only inside init, while the
 * port is read there and again on every send.
 */
package com.belremex.adaptor.nse.md.broadcast;

import com.belremex.common.marketdata.Quote;
import com.belremex.common.type.QtyPrice;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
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

    private static Logger log = LoggerFactory.getLogger(MulticastPublisher.class);

    private DatagramSocket socket;
    private int tbtPort = 9999;
    private String multiCastIP = "233.8.8.8";
    private InetAddress group;

    /**
     * Any failure to open the socket or to resolve the address is logged and rethrown as
     * IllegalStateException, so callers see a single unchecked exception type.
     */
    public void init() {
        try {
            socket = new MulticastSocket(tbtPort);
            group = InetAddress.getByName(multiCastIP);
        } catch (UnknownHostException e) {
            log.error("Error initializing Multicast socket", e);
            throw new IllegalStateException("Error initializing Multicast socket", e);
        } catch (SocketException e) {
            log.error("Error initializing Multicast socket", e);
            throw new IllegalStateException("Error initializing Multicast socket", e);
        } catch (IOException e) {
            log.error("Error initializing Multicast socket", e);
            throw new IllegalStateException("Error initializing Multicast socket", e);
        }
    }

    /**
     * API to publish the multicast on the IP address and port which is already supplied
     * @param token
     * @param quote
     */
    public void multicastQuote(int token, Quote quote) {
        ByteBuffer byteBuffer = convertObjectToByteBuffer(token, quote);
        // array() returns the whole backing array, and the encoder uses only absolute puts, so all
        // 156 bytes are sent and any offset not written stays zero.
        byte[] buf = byteBuffer.array();

        DatagramPacket packet = new DatagramPacket(buf, buf.length, group, tbtPort);
        // Send failures are logged and not rethrown, so that quote is dropped and the caller
        // carries on.
        try {
            socket.send(packet);
        } catch (IOException e) {
            log.error("Error sending message of symbol:" + quote.getSymbol(), e);
        }
    }

    private ByteBuffer convertObjectToByteBuffer(int token, Quote quote) {
        // Every put takes an explicit offset, so the order of the writes does not matter. Prices
        // and quantities are cast to int, which drops any fraction, so a price of 101.75 is sent
        // as 101.
        int byteSize = 156;
        ByteBuffer byteBuffer = ByteBuffer.allocate(byteSize).order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(0, 156);
        byteBuffer.putInt(8, token);

        //Set Best 5 Buy
        int i = 1;
        int price1Index = 28;
        int qty1Index = 48;
        int priceIndex = price1Index;
        int qtyIndex = qty1Index;
        // Writes at most five bid levels, each advancing 4 bytes: prices go to 28, 32 and on to
        // 44, and quantities to 48, 52 and on to 64. With fewer than five bids, the remaining
        // slots stay zero.
        for (Iterator<QtyPrice> bidsIterator = quote.getBids().iterator(); bidsIterator.hasNext() && i <= 5; ) {
            QtyPrice qp = bidsIterator.next();
            byteBuffer.putInt(priceIndex, (int) qp.getPrice());
            byteBuffer.putInt(qtyIndex, (int) qp.getQuantity());
            priceIndex = price1Index + i * 4;
            qtyIndex = qty1Index + i * 4;
            i++;
        }

        //Set Best 5 Sell
        i = 1;
        price1Index = 68;
        qty1Index = 88;
        priceIndex = price1Index;
        qtyIndex = qty1Index;
        // Asks follow the same scheme, with prices at offsets 68 to 84 and quantities at 88 to
        // 104.
        for (Iterator<QtyPrice> asksIterator = quote.getAsks().iterator(); asksIterator.hasNext() && i <= 5; ) {
            QtyPrice qp = asksIterator.next();
            byteBuffer.putInt(priceIndex, (int) qp.getPrice());
            byteBuffer.putInt(qtyIndex, (int) qp.getQuantity());
            priceIndex = price1Index + i * 4;
            qtyIndex = qty1Index + i * 4;
            i++;
        }

        //set tp to 0 and ignore
        byteBuffer.putLong(16, 0);

        //set Total Traded Qty
        byteBuffer.putDouble(108, quote.getTotalVolume());
        //set total buy qty
        byteBuffer.putInt(116, 0);
        //set total sell qty
        byteBuffer.putInt(120, 0);

        //set trend
        byteBuffer.putInt(124, 0);

        //set ltp, ltq, close, open, high, low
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
}
