// Stand-in for the NSE trading host (NNF interactive TCP interface) and its gateway router, on loopback,
// for the OMS (oms.ExchangeConnector*) and the NSENonFIX connections that connect directly.
//
// Framing: every frame is a 22-byte TAP header (short total length, int sequence, 16-byte MD5 of the
// message) and the message. Messages begin with the 40-byte message header: transaction code at 10,
// error code at 12, length at 38 (MESSAGE_HEADER); a session whose first message carries its code at 0
// (dcEnabled, MESSAGE_HEADER_DC) is read and answered with the code at 0. Trimmed messages (200xx) have no
// 40-byte header: code at 0, then their own fields.
//
// Answers (a reply is the request sent back with the reply code, the error code and the exchange's
// fields filled in, so our order id comes back where the sender put it):
//   2400 gateway router   -> 2401: IP (zero padded, 48), port (64) of the trading host, session key (68)
//   23000 box sign-on     -> 23001, error unless it carries a key the router gave and its 60 bytes
//   2300 sign-on          -> 2301 (standard 214, TAP 278 or TAP cash market 276 bytes)
//   1600 system information -> 1601 (44 bytes, or 40 in the cash market layout), 2320 sign-off -> 2321
//   2000 order entry      -> 2073, exchange order number at 98; refused: 2231
//   2040 modify           -> 2074 (order found by the number at 98); refused: 2042
//   2070 cancel           -> 2075; refused: 2072
//                            (240 bytes, or 316 with PAN and algo fields)
//   20000 / 20040 / 20070 trimmed entry, modify, cancel -> 20073 / 20074 / 20075 (trimmed response);
//                           refused: 2231 / 2042 / 2072 in the standard layout, our order id at 220
//   20000 in the 110-byte layout without PAN and algo fields (MS_OE_REQUEST_TR): taken as the 2000 it
//                           abbreviates and answered in the standard layout (2073, 2222)
//   2102 / 2104 two- and three-leg order (404 bytes, or 480 with PAN and algo fields) -> 2125 / 2126, the
//                           request back with an exchange order number at 98; refused: 2155 / 2156; not traded
//   a buy and a sell on one token whose prices cross trade at the resting price: a trade confirmation to
//   each side, 2222 (or 20222 for an order entered trimmed).
// A request whose length is not its layout's (or its declared length at 38), or that comes before
// sign-on, is refused. Order layouts are in the Layout table below.
//
// Usage: java stubs.StubExchange <port>     (router and trading host on <port>; the router sends boxes
// to a second trading-host port it picks and logs)
package stubs;

import static com.belremex.adaptor.nse.NSETransactionCodes.*;

import com.belremex.adaptor.nse.structure.MS_BOX_SIGN_ON_REQUEST_IN;
import com.belremex.adaptor.nse.structure.MS_BOX_SIGN_ON_REQUEST_OUT;
import com.belremex.adaptor.nse.structure.MS_GR_RESPONSE;
import com.belremex.adaptor.nse.structure.MS_OE_REQUEST;
import com.belremex.adaptor.nse.structure.MS_OE_REQUEST_TR;
import com.belremex.adaptor.nse.structure.MS_SIGNON;
import com.belremex.adaptor.nse.structure.MS_SPD_OE_REQUEST;
import com.belremex.adaptor.nse.structure.MS_SYSTEM_INFO_DATA;
import com.belremex.adaptor.nse.structure.MS_TRADE_CONFIRM;
import com.belremex.adaptor.nse.structure.MS_TRADE_CONFIRM_TR;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StubExchange {

	private static final Logger log = LoggerFactory.getLogger(StubExchange.class);

	static final int TAP_HEADER_LENGTH = 22;
	static final int HEADER_LENGTH = 40;
	// the stand-in's own error codes (any non-zero error code is a refusal)
	static final short ERR_NOT_SIGNED_ON = 1;
	static final short ERR_BAD_LENGTH = 2;
	static final short ERR_BAD_ORDER = 3;
	static final short ERR_NO_SUCH_ORDER = 4;
	static final short ERR_BAD_SESSION_KEY = 5;
	// sign-on layouts: standard (MS_SIGNON), TAP, TAP cash market
	static final Set<Integer> SIGN_ON_LENGTHS = Set.of(MS_SIGNON.LENGTH, 278, 276);
	static final Set<Integer> TRIMMED_CODES = Set.of(BOARD_LOT_IN_TR, ORDER_MOD_IN_TR, (int) ORDER_CANCEL_IN_TR);
	// two- and three-leg order layouts: standard (MS_SPD_OE_REQUEST), with PAN and algo fields
	static final Set<Integer> SPREAD_LENGTHS = Set.of((int) MS_SPD_OE_REQUEST.LENGTH, 480);
	// NSE times are seconds since 1 Jan 1980
	private static final long SECONDS_1980 = 315532800L;

	private final ServerSocket router;
	private final ServerSocket tradingHost;
	private final List<Thread> acceptors = new CopyOnWriteArrayList<>();
	private final List<Session> sessions = new CopyOnWriteArrayList<>();
	private final List<Integer> received = new CopyOnWriteArrayList<>();
	private final Set<String> sessionKeys = ConcurrentHashMap.newKeySet();
	// open orders by exchange order number, in time order; guarded by this
	private final Map<Long, Order> book = new LinkedHashMap<>();
	private long nextOrderNumber = 1000000000000001L;
	private int nextFillNumber = 1;

	public StubExchange(int port) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		router = new ServerSocket(port, 50, loopback);
		tradingHost = new ServerSocket(0, 50, loopback);
	}

	public static void main(String[] args) throws IOException {
		DOMConfigurator.configure("conf/log4j.xml");
		new StubExchange(Integer.parseInt(args[0])).start();
	}

	public void start() {
		accept(router);
		accept(tradingHost);
		log.info("NSE trading host stand-in on {}:{}, trading host for routed boxes on port {}",
				router.getInetAddress().getHostAddress(), router.getLocalPort(), tradingHost.getLocalPort());
	}

	/** Drops every session and closes the listeners, as an exchange going down would; returns when the ports are free. */
	public void stop() throws IOException, InterruptedException {
		router.close();
		tradingHost.close();
		for (Thread acceptor : acceptors) {
			acceptor.join();
		}
		for (Session session : sessions) {
			session.socket.close();
		}
	}

	/** Transaction codes received so far, in order. */
	public List<Integer> receivedCodes() {
		return new ArrayList<>(received);
	}

	private void accept(final ServerSocket listener) {
		Thread acceptor = new Thread("StubExchange-accept-" + listener.getLocalPort()) {
			@Override
			public void run() {
				while (!listener.isClosed()) {
					try {
						Session session = new Session(listener.accept());
						sessions.add(session);
						session.start();
					} catch (IOException e) {
						if (!listener.isClosed()) {
							log.error("accept failed", e);
						}
					}
				}
			}
		};
		acceptors.add(acceptor);
		acceptor.start();
	}

	private static int nseTimeNow() {
		return (int) (System.currentTimeMillis() / 1000 - SECONDS_1980);
	}

	private static byte[] md5(byte[] message) {
		try {
			return MessageDigest.getInstance("MD5").digest(message);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One connection: reads framed messages and answers each on the same connection. */
	private class Session extends Thread {
		final Socket socket;
		private final OutputStream out;
		private Boolean dc; // transaction code at 0 instead of 10; set by the first message
		private boolean signedOn;
		private int sequence = 1;

		Session(Socket socket) throws IOException {
			super("StubExchange-session-" + socket.getPort());
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		@Override
		public void run() {
			try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
				while (true) {
					byte[] tap = new byte[TAP_HEADER_LENGTH];
					in.readFully(tap);
					int length = ByteBuffer.wrap(tap).getShort(0) & 0xFFFF;
					byte[] message = new byte[length - TAP_HEADER_LENGTH];
					in.readFully(message);
					if (!Arrays.equals(md5(message), Arrays.copyOfRange(tap, 6, TAP_HEADER_LENGTH))) {
						log.warn("checksum does not match the message, dropped");
						continue;
					}
					handle(message);
				}
			} catch (EOFException e) {
				log.info("session closed by the other side");
			} catch (IOException e) {
				log.info("session ended: {}", e.getMessage());
			} finally {
				sessions.remove(this);
			}
		}

		private void handle(byte[] message) throws IOException {
			ByteBuffer buf = ByteBuffer.wrap(message);
			if (dc == null) {
				int code10 = buf.getShort(10);
				dc = code10 != SIGN_ON_REQUEST_IN && code10 != GR_REQUEST && code10 != BOX_SIGN_ON_REQUEST_IN;
			}
			int code = buf.getShort(dc ? 0 : 10) & 0xFFFF;
			if (TRIMMED_CODES.contains(buf.getShort(0) & 0xFFFF)) {
				code = buf.getShort(0) & 0xFFFF; // trimmed: code at 0 in any session
			}
			received.add(code);
			log.info("received {} ({} bytes)", code, message.length);
			switch (code) {
			case GR_REQUEST:
				gatewayRouter(message);
				break;
			case BOX_SIGN_ON_REQUEST_IN:
				boxSignOn(message);
				break;
			case SIGN_ON_REQUEST_IN:
				// Sign-on is decided by length alone, so any user, password and broker are taken,
				// where the exchange checks them.
				signedOn = SIGN_ON_LENGTHS.contains(message.length) && declaredLengthMatches(message);
				send(reply(message, message.length, SIGN_ON_REQUEST_OUT, signedOn ? 0 : ERR_BAD_LENGTH));
				break;
			case SYSTEM_INFORMATION_IN:
				systemInformation(message);
				break;
			case BOARD_LOT_IN:
				orderEntry(message, standard(message));
				break;
			case ORDER_MOD_IN:
				orderModify(message, standard(message));
				break;
			case ORDER_CANCEL_IN:
				orderCancel(message, standard(message));
				break;
			case BOARD_LOT_IN_TR:
				if (message.length == MS_OE_REQUEST_TR.LENGTH) {
					orderEntry(standardEntry(message), STANDARD);
				} else {
					orderEntry(message, TRIMMED_ENTRY);
				}
				break;
			case TWOL_BOARD_LOT_IN:
				spreadEntry(message, TWOL_ORDER_CONFIRMATION, TWOL_ORDER_ERROR);
				break;
			case THRL_BOARD_LOT_IN:
				spreadEntry(message, THRL_ORDER_CONFIRMATION, THRL_ORDER_ERROR);
				break;
			case ORDER_MOD_IN_TR:
				orderModify(message, TRIMMED_MODIFY);
				break;
			case ORDER_CANCEL_IN_TR:
				orderCancel(message, TRIMMED_MODIFY);
				break;
			case SIGN_OFF_REQUEST_IN:
				signedOn = false;
				send(reply(message, HEADER_LENGTH, SIGN_OFF_REQUEST_OUT, 0));
				break;
			case HEARTBEAT:
				break;
			default:
				log.warn("transaction code {} not known to the stand-in, not answered", code);
			}
		}

		private Layout standard(byte[] message) {
			return message.length == STANDARD_PAN.length ? STANDARD_PAN : STANDARD;
		}

		/** The 2000 a 110-byte trimmed entry abbreviates: its fields where the standard layout has them. */
		private byte[] standardEntry(byte[] trimmed) {
			byte[] request = new byte[MS_OE_REQUEST.LENGTH];
			ByteBuffer buf = ByteBuffer.wrap(request);
			buf.putShort(dc ? 0 : 10, (short) BOARD_LOT_IN);
			buf.putShort(38, MS_OE_REQUEST.LENGTH);
			for (int[] field : TRIMMED_ENTRY_FIELDS) {
				System.arraycopy(trimmed, field[0], request, field[1], field[2]);
			}
			return request;
		}

		/** A two- or three-leg order: confirmed with an exchange order number, or refused. */
		private void spreadEntry(byte[] request, int confirmation, int error) throws IOException {
			short refusal = !signedOn ? ERR_NOT_SIGNED_ON
					: SPREAD_LENGTHS.contains(request.length) && declaredLengthMatches(request) ? 0 : ERR_BAD_LENGTH;
			byte[] reply = reply(request, request.length, refusal == 0 ? confirmation : error, refusal);
			if (refusal == 0) {
				ByteBuffer buf = ByteBuffer.wrap(reply);
				synchronized (StubExchange.this) {
					buf.putDouble(MS_SPD_OE_REQUEST.ORDER_NUMBER_1, nextOrderNumber++);
				}
				int now = nseTimeNow();
				buf.putInt(MS_SPD_OE_REQUEST.ENTRY_DATE_TIME_1, now);
				buf.putInt(MS_SPD_OE_REQUEST.LAST_MODIFIED_1, now);
			}
			send(reply);
		}

		private boolean declaredLengthMatches(byte[] message) {
			return (ByteBuffer.wrap(message).getShort(38) & 0xFFFF) == message.length;
		}

		/** The request (cut or zero-extended to length) with the reply's code, error code and length. */
		byte[] reply(byte[] request, int length, int code, int errorCode) {
			byte[] reply = Arrays.copyOf(request, length);
			ByteBuffer buf = ByteBuffer.wrap(reply);
			buf.putShort(dc ? 0 : 10, (short) code);
			buf.putShort(12, (short) errorCode);
			buf.putShort(38, (short) length);
			return reply;
		}

		synchronized void send(byte[] message) throws IOException {
			ByteBuffer frame = ByteBuffer.allocate(TAP_HEADER_LENGTH + message.length);
			frame.putShort((short) frame.capacity());
			frame.putInt(sequence++);
			frame.put(md5(message));
			frame.put(message);
			out.write(frame.array());
			out.flush();
		}

		private void gatewayRouter(byte[] request) throws IOException {
			// box id (40) and broker id (42) come back as the request had them
			byte[] reply = reply(request, MS_GR_RESPONSE.LENGTH, GR_RESPONSE,
					declaredLengthMatches(request) ? 0 : ERR_BAD_LENGTH);
			ByteBuffer buf = ByteBuffer.wrap(reply);
			buf.position(MS_GR_RESPONSE.IP_ADDRESS);
			buf.put(tradingHost.getInetAddress().getHostAddress().getBytes()); // rest of the 16 bytes stay zero
			buf.putInt(MS_GR_RESPONSE.PORT, tradingHost.getLocalPort());
			String sessionKey = String.format("%08d", (System.nanoTime() & 0x7FFFFFFF) % 100000000);
			sessionKeys.add(sessionKey);
			buf.position(MS_GR_RESPONSE.SESSION_KEY);
			buf.put(sessionKey.getBytes());
			send(reply);
		}

		private void boxSignOn(byte[] request) throws IOException {
			String sessionKey = new String(request, MS_BOX_SIGN_ON_REQUEST_IN.SESSION_KEY, 8);
			int error = request.length != MS_BOX_SIGN_ON_REQUEST_IN.LENGTH || !declaredLengthMatches(request)
					? ERR_BAD_LENGTH : sessionKeys.remove(sessionKey) ? 0 : ERR_BAD_SESSION_KEY;
			send(reply(request, MS_BOX_SIGN_ON_REQUEST_OUT.LENGTH, BOX_SIGN_ON_REQUEST_OUT, error));
		}

		private void systemInformation(byte[] request) throws IOException {
			byte[] reply = reply(request, MS_SYSTEM_INFO_DATA.LENGTH, SYSTEM_INFORMATION_OUT,
					signedOn ? 0 : ERR_NOT_SIGNED_ON);
			ByteBuffer.wrap(reply).putShort(HEADER_LENGTH, (short) 1); // normal market open
			send(reply);
		}

		/** Error code for an order request that can't be taken, 0 when it can. */
		private short refusal(byte[] request, Layout layout) {
			if (!signedOn) {
				return ERR_NOT_SIGNED_ON;
			}
			boolean lengthOk = request.length == layout.length && (layout.trimmed || declaredLengthMatches(request));
			return lengthOk ? 0 : ERR_BAD_LENGTH;
		}

		/** A refused request goes back in the standard layout (code, error code) with our order id at 220. */
		private void refuse(byte[] request, Layout layout, int code, short error) throws IOException {
			if (!layout.trimmed) {
				send(reply(request, request.length, code, error));
				return;
			}
			Order asked = new Order(this, Arrays.copyOf(request, layout.length), layout);
			byte[] reply = new byte[MS_OE_REQUEST.LENGTH];
			ByteBuffer buf = ByteBuffer.wrap(reply);
			buf.putShort(0, (short) code); // trimmed sessions are dcEnabled: code at 0
			buf.putInt(8, ByteBuffer.wrap(asked.request).getInt(2)); // user id
			buf.putShort(12, error);
			buf.putShort(38, MS_OE_REQUEST.LENGTH);
			asked.writeStandardFields(buf);
			send(reply);
		}

		private void orderEntry(byte[] request, Layout layout) throws IOException {
			short error = refusal(request, layout);
			Order order = error == 0 ? new Order(this, request, layout) : null;
			if (order != null && !order.valid()) {
				error = ERR_BAD_ORDER;
			}
			if (error != 0) {
				refuse(request, layout, ORDER_ERROR, error);
				return;
			}
			synchronized (StubExchange.this) {
				order.number = nextOrderNumber++;
				order.entryTime = order.lastModified = nseTimeNow();
				book.put(order.number, order);
				send(order.reply(layout.trimmed ? ORDER_CONFIRMATION_TR : ORDER_CONFIRMATION));
				match(order);
			}
		}

		private void orderModify(byte[] request, Layout layout) throws IOException {
			short error = refusal(request, layout);
			synchronized (StubExchange.this) {
				Order asked = error == 0 ? new Order(this, request, layout) : null;
				Order order = error == 0 ? book.get(asked.number) : null;
				if (error == 0 && order == null) {
					error = ERR_NO_SUCH_ORDER;
				} else if (error == 0 && (!asked.valid() || asked.token != order.token || asked.volume <= order.filled)) {
					error = ERR_BAD_ORDER;
				}
				if (error != 0) {
					refuse(request, layout, ORDER_MOD_REJECT, error);
					return;
				}
				// The order keeps its place in the book, and with it its time priority, whatever
				// the modify changed. On the exchange, a new price or a larger quantity loses that
				// priority.
				order.take(request, layout);
				order.lastModified = nseTimeNow();
				send(order.reply(layout.trimmed ? ORDER_MOD_CONFIRMATION_TR : ORDER_MOD_CONFIRMATION));
				match(order);
			}
		}

		private void orderCancel(byte[] request, Layout layout) throws IOException {
			short error = refusal(request, layout);
			synchronized (StubExchange.this) {
				Order order = error == 0 ? book.get(new Order(this, request, layout).number) : null;
				if (error == 0 && order == null) {
					error = ERR_NO_SUCH_ORDER;
				}
				if (error != 0) {
					refuse(request, layout, ORDER_CANCEL_REJECT, error);
					return;
				}
				book.remove(order.number);
				order.request = request;
				order.layout = layout;
				order.lastModified = nseTimeNow();
				send(order.reply(layout.trimmed ? ORDER_CXL_CONFIRMATION_TR : ORDER_CANCEL_CONFIRMATION));
			}
		}
	}

	/** Trades the order against the opposite orders on its token it crosses, best price first. */
	private void match(Order order) throws IOException {
		while (order.remaining() > 0) {
			Order best = null;
			for (Order other : book.values()) {
				if (other != order && other.token == order.token && other.buySell != order.buySell
						&& order.crosses(other) && (best == null || other.betterThan(best))) {
					best = other;
				}
			}
			if (best == null) {
				return;
			}
			int quantity = Math.min(order.remaining(), best.remaining());
			int price = best.market ? order.price : best.price;
			int fillNumber = nextFillNumber++;
			order.filled += quantity;
			best.filled += quantity;
			order.session.send(order.tradeConfirmation(best, quantity, price, fillNumber));
			best.session.send(best.tradeConfirmation(order, quantity, price, fillNumber));
			if (best.remaining() == 0) {
				book.remove(best.number);
			}
			if (order.remaining() == 0) {
				book.remove(order.number);
			}
		}
	}

	/**
	 * Where an order request keeps what the stand-in reads (contract: instrument, symbol, expiry, strike,
	 * option type; branch: branch id, trader at +2, broker at +6; number: the exchange order number, -1 when the
	 * request has none).
	 */
	static final class Layout {
		final boolean trimmed;
		final int length, token, contract, number, account, buySell, volume, price, flags, branch, orderId;

		Layout(boolean trimmed, int length, int token, int contract, int number, int account, int buySell, int volume,
				int price, int flags, int branch, int orderId) {
			this.trimmed = trimmed;
			this.length = length;
			this.token = token;
			this.contract = contract;
			this.number = number;
			this.account = account;
			this.buySell = buySell;
			this.volume = volume;
			this.price = price;
			this.flags = flags;
			this.branch = branch;
			this.orderId = orderId;
		}
	}

	//                                                length token contract number account buySell volume price flags branch orderId
	// 2000 / 2040 / 2070 (MS_OE_REQUEST)
	static final Layout STANDARD = new Layout(false,    240,   54,   58,      98,   106,    118,    132,   140,  164,  166,    220);
	// 2000 / 2040 / 2070 with PAN (240), algo id (250) and category (254)
	static final Layout STANDARD_PAN = new Layout(false, 316,  54,   58,      98,   106,    118,    132,   140,  164,  166,    220);
	// 20000 trimmed entry (MS_OE_REQUEST_TR with PAN and algo fields)
	static final Layout TRIMMED_ENTRY = new Layout(true, 158,    8,   12,      -1,    38,     50,     56,    60,   68,   70,     98);
	// 20040 / 20070 trimmed modify and cancel (MS_OM_REQUEST_TR)
	static final Layout TRIMMED_MODIFY = new Layout(true, 186,   8,   12,      38,    46,     58,     72,    80,   96,   98,    126);

	// 110-byte trimmed entry (MS_OE_REQUEST_TR) field -> standard (MS_OE_REQUEST) field, length; our order id in FILLER
	static final int[][] TRIMMED_ENTRY_FIELDS = {
			{ MS_OE_REQUEST_TR.TOKEN_NO, MS_OE_REQUEST.TOKEN_NO, 4 },
			{ MS_OE_REQUEST_TR.INSTRUMENT_NAME, MS_OE_REQUEST.INSTRUMENT_NAME, 26 },
			{ MS_OE_REQUEST_TR.ACCOUNT_NUMBER, MS_OE_REQUEST.ACCOUNT_NUMBER, 10 },
			{ MS_OE_REQUEST_TR.BOOK_TYPE, MS_OE_REQUEST.BOOK_TYPE, 2 },
			{ MS_OE_REQUEST_TR.BUY_SELL_INDICATOR, MS_OE_REQUEST.BUY_SELL_INDICATOR, 2 },
			{ MS_OE_REQUEST_TR.DISCLOSED_VOLUME, MS_OE_REQUEST.DISCLOSED_VOLUME, 4 },
			{ MS_OE_REQUEST_TR.VOLUME, MS_OE_REQUEST.VOLUME, 4 },
			{ MS_OE_REQUEST_TR.PRICE, MS_OE_REQUEST.PRICE, 4 },
			{ MS_OE_REQUEST_TR.GOOD_TILL_DATE, MS_OE_REQUEST.GOOD_TILL_DATE, 4 },
			{ MS_OE_REQUEST_TR.ST_ORDER_FLAGS, MS_OE_REQUEST.ST_ORDER_FLAGS, 2 },
			{ MS_OE_REQUEST_TR.BRANCH_ID, MS_OE_REQUEST.BRANCH_ID, 2 },
			{ MS_OE_REQUEST_TR.TRADER_ID, MS_OE_REQUEST.TRADER_ID, 4 },
			{ MS_OE_REQUEST_TR.BROKER_ID, MS_OE_REQUEST.BROKER_ID, 5 },
			{ MS_OE_REQUEST_TR.OPEN_CLOSE, MS_OE_REQUEST.OPEN_CLOSE, 1 },
			{ MS_OE_REQUEST_TR.SETTLOR, MS_OE_REQUEST.SETTLOR, 12 },
			{ MS_OE_REQUEST_TR.PRO_CLIENT_INDICATOR, MS_OE_REQUEST.PRO_CLIENT_INDICATOR, 2 },
			{ MS_OE_REQUEST_TR.ADDITIONAL_ORDER_FLAGS, MS_OE_REQUEST.ADDITIONAL_ORDER_FLAGS, 1 },
			{ MS_OE_REQUEST_TR.FILLER, MS_OE_REQUEST.FILLER_1, 4 } };

	// trimmed order response 20073 / 20074 / 20075 (MS_OE_RESPONSE_TR), where the trim senders read it
	static final int TR_RESPONSE_LENGTH = 240;
	static final int TR_ERROR_CODE = 10, TR_TOKEN = 24, TR_CONTRACT = 28, TR_ORDER_NUMBER = 56, TR_ACCOUNT = 64,
			TR_BUY_SELL = 76, TR_TOTAL_VOLUME_REMAINING = 86, TR_VOLUME = 90, TR_VOLUME_FILLED_TODAY = 94, TR_PRICE = 98,
			TR_ENTRY_DATE_TIME = 106, TR_LAST_MODIFIED = 110, TR_FLAGS = 114, TR_BRANCH = 116, TR_ORDER_ID = 144;
	// trimmed trade confirmation 20222 (MS_TRADE_CONFIRM_TR with the newer fields)
	static final int TR_TRADE_LENGTH = 230;

	/** An order as the exchange holds it: the last request accepted for it and the exchange's fields. */
	private static class Order {
		final Session session;
		byte[] request;
		Layout layout;
		final int token;
		final short buySell;
		int volume;
		int price;
		boolean market;
		int filled;
		long number;
		int entryTime;
		int lastModified;

		Order(Session session, byte[] request, Layout layout) {
			ByteBuffer buf = ByteBuffer.wrap(request);
			this.session = session;
			this.token = buf.getInt(layout.token);
			this.buySell = buf.getShort(layout.buySell);
			this.number = layout.number < 0 ? 0 : (long) buf.getDouble(layout.number);
			take(request, layout);
		}

		/** Takes volume, price and order type from an accepted request. */
		void take(byte[] request, Layout layout) {
			ByteBuffer buf = ByteBuffer.wrap(request);
			this.request = request;
			this.layout = layout;
			this.volume = buf.getInt(layout.volume);
			this.price = buf.getInt(layout.price);
			this.market = (request[layout.flags] & 64) != 0;
		}

		boolean valid() {
			// Only signs and the side are checked. There is no lot size, tick size, price band or
			// contract check as the exchange makes, so a quantity of 1 at a price of 1 is taken.
			return token > 0 && volume > 0 && (price > 0 || market) && (buySell == 1 || buySell == 2);
		}

		int remaining() {
			return volume - filled;
		}

		int orderId() {
			return ByteBuffer.wrap(request).getInt(layout.orderId);
		}

		boolean crosses(Order other) {
			if (market || other.market) {
				return true;
			}
			return buySell == 1 ? price >= other.price : price <= other.price;
		}

		boolean betterThan(Order other) {
			return buySell == 1 ? price < other.price : price > other.price;
		}

		/** The standard layout's order fields, from this order (used for refusals of trimmed requests). */
		void writeStandardFields(ByteBuffer buf) {
			buf.putInt(MS_OE_REQUEST.TOKEN_NO, token);
			buf.position(MS_OE_REQUEST.INSTRUMENT_NAME);
			buf.put(request, layout.contract, 26);
			buf.putDouble(MS_OE_REQUEST.ORDER_NUMBER, number);
			buf.position(MS_OE_REQUEST.ACCOUNT_NUMBER);
			buf.put(request, layout.account, 10);
			buf.putShort(MS_OE_REQUEST.BUY_SELL_INDICATOR, buySell);
			buf.putInt(MS_OE_REQUEST.TOTAL_VOLUME_REMAINING, remaining());
			buf.putInt(MS_OE_REQUEST.VOLUME, volume);
			buf.putInt(MS_OE_REQUEST.PRICE, price);
			buf.putInt(MS_OE_REQUEST.FILLER_1, orderId());
		}

		/** Confirmation of entry, modify or cancel: the request sent back, or the trimmed response. */
		byte[] reply(int code) {
			if (layout.trimmed) {
				return trimmedReply(code);
			}
			byte[] reply = session.reply(request, request.length, code, 0);
			ByteBuffer buf = ByteBuffer.wrap(reply);
			buf.putDouble(MS_OE_REQUEST.ORDER_NUMBER, number);
			buf.putInt(MS_OE_REQUEST.TOTAL_VOLUME_REMAINING, remaining());
			buf.putInt(MS_OE_REQUEST.VOLUME, volume);
			buf.putInt(MS_OE_REQUEST.VOLUME_FILLED_TODAY, filled);
			buf.putInt(MS_OE_REQUEST.PRICE, price);
			buf.putInt(MS_OE_REQUEST.ENTRY_DATE_TIME, entryTime);
			buf.putInt(MS_OE_REQUEST.LAST_MODIFIED, lastModified);
			return reply;
		}

		private byte[] trimmedReply(int code) {
			byte[] reply = new byte[TR_RESPONSE_LENGTH];
			ByteBuffer buf = ByteBuffer.wrap(reply);
			buf.putShort(0, (short) code);
			buf.putInt(6, ByteBuffer.wrap(request).getInt(2)); // user id
			buf.putShort(TR_ERROR_CODE, (short) 0);
			buf.putInt(TR_TOKEN, token);
			System.arraycopy(request, layout.contract, reply, TR_CONTRACT, 26);
			buf.putDouble(TR_ORDER_NUMBER, number);
			System.arraycopy(request, layout.account, reply, TR_ACCOUNT, 10);
			buf.putShort(TR_BUY_SELL, buySell);
			buf.putInt(TR_TOTAL_VOLUME_REMAINING, remaining());
			buf.putInt(TR_VOLUME, volume);
			buf.putInt(TR_VOLUME_FILLED_TODAY, filled);
			buf.putInt(TR_PRICE, price);
			buf.putInt(TR_ENTRY_DATE_TIME, entryTime);
			buf.putInt(TR_LAST_MODIFIED, lastModified);
			System.arraycopy(request, layout.flags, reply, TR_FLAGS, 2);
			// branch, trader, broker, open/close, settlor, pro/client: the same 26 bytes in request and response
			System.arraycopy(request, layout.branch, reply, TR_BRANCH, 26);
			buf.putInt(TR_ORDER_ID, orderId());
			return reply;
		}

		/** This order's side of a trade: 2222, or 20222 for an order entered trimmed. */
		byte[] tradeConfirmation(Order counter, int quantity, int fillPrice, int fillNumber) {
			if (layout.trimmed) {
				return trimmedTradeConfirmation(quantity, fillPrice, fillNumber);
			}
			byte[] trade = session.reply(request, MS_TRADE_CONFIRM.LENGTH, TRADE_CONFIRMATION, 0);
			Arrays.fill(trade, HEADER_LENGTH, trade.length, (byte) 0);
			ByteBuffer buf = ByteBuffer.wrap(trade);
			buf.putDouble(MS_TRADE_CONFIRM.RESPONSE_ORDER_NO, number);
			System.arraycopy(request, MS_OE_REQUEST.BROKER_ID, trade, MS_TRADE_CONFIRM.BROKER_ID, 5);
			buf.putInt(MS_TRADE_CONFIRM.TRADER_NUMBER, ByteBuffer.wrap(request).getInt(MS_OE_REQUEST.TRADER_ID));
			System.arraycopy(request, MS_OE_REQUEST.ACCOUNT_NUMBER, trade, MS_TRADE_CONFIRM.ACCOUNT_NUMBER, 10);
			buf.putShort(MS_TRADE_CONFIRM.BUY_SELL_INDICATOR, buySell);
			buf.putInt(MS_TRADE_CONFIRM.ORIGINAL_VOLUME, volume);
			buf.putInt(MS_TRADE_CONFIRM.REMAINING_VOLUME, remaining());
			buf.putInt(MS_TRADE_CONFIRM.PRICE, price);
			buf.putInt(MS_TRADE_CONFIRM.FILL_NUMBER, fillNumber);
			buf.putInt(MS_TRADE_CONFIRM.FILL_QUANTITY, quantity);
			buf.putInt(MS_TRADE_CONFIRM.FILL_PRICE, fillPrice);
			buf.putInt(MS_TRADE_CONFIRM.VOLUME_FILLED_TODAY, filled);
			buf.putInt(MS_TRADE_CONFIRM.ACTIVITY_TIME, nseTimeNow());
			buf.putDouble(MS_TRADE_CONFIRM.COUNTER_TRADER_ORDER_NUMBER, counter.number);
			buf.putInt(MS_TRADE_CONFIRM.TOKEN, token);
			// contract: instrument, symbol, expiry, strike, option type, CA level
			System.arraycopy(request, MS_OE_REQUEST.INSTRUMENT_NAME, trade, MS_TRADE_CONFIRM.INSTRUMENT_NAME, 28);
			trade[MS_TRADE_CONFIRM.OPEN_CLOSE] = request[MS_OE_REQUEST.OPEN_CLOSE];
			System.arraycopy(request, MS_OE_REQUEST.SETTLOR, trade, MS_TRADE_CONFIRM.PARTICIPANT, 12);
			return trade;
		}

		private byte[] trimmedTradeConfirmation(int quantity, int fillPrice, int fillNumber) {
			byte[] trade = new byte[TR_TRADE_LENGTH];
			ByteBuffer buf = ByteBuffer.wrap(trade);
			buf.putShort(MS_TRADE_CONFIRM_TR.TRANSACTION_CODE, (short) TRADE_CONFIRMATION_TR);
			buf.putInt(MS_TRADE_CONFIRM_TR.TRADERID, ByteBuffer.wrap(request).getInt(layout.branch + 2));
			buf.putDouble(MS_TRADE_CONFIRM_TR.RESPONSEORDERNUMBER, number);
			System.arraycopy(request, layout.branch + 6, trade, MS_TRADE_CONFIRM_TR.BROKERID, 5);
			System.arraycopy(request, layout.account, trade, MS_TRADE_CONFIRM_TR.ACCOUNTNUMBER, 10);
			buf.putShort(MS_TRADE_CONFIRM_TR.BUY_SELL_INDICATOR, buySell);
			buf.putInt(MS_TRADE_CONFIRM_TR.ORIGINAL_VOLUME, volume);
			buf.putInt(MS_TRADE_CONFIRM_TR.REMAINING_VOLUME, remaining());
			buf.putInt(MS_TRADE_CONFIRM_TR.PRICE, price);
			buf.putInt(MS_TRADE_CONFIRM_TR.FILL_NUMBER, fillNumber);
			buf.putInt(MS_TRADE_CONFIRM_TR.FILL_QUANTITY, quantity);
			buf.putInt(MS_TRADE_CONFIRM_TR.FILL_PRICE, fillPrice);
			buf.putInt(MS_TRADE_CONFIRM_TR.VOLUME_FILLED_TODAY, filled);
			buf.putInt(MS_TRADE_CONFIRM_TR.ACTIVITY_TIME, nseTimeNow());
			buf.putInt(MS_TRADE_CONFIRM_TR.TOKEN, token);
			System.arraycopy(request, layout.contract, trade, MS_TRADE_CONFIRM_TR.CONTRACT_DESC_TR, 26);
			trade[MS_TRADE_CONFIRM_TR.OPEN_CLOSE] = request[layout.branch + 11];
			System.arraycopy(request, layout.branch + 12, trade, MS_TRADE_CONFIRM_TR.PARTICIPANT, 12);
			return trade;
		}
	}
}
