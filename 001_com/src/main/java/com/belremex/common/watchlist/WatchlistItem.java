/*
 * Holds one instrument's watchlist row as entries in a single string-keyed map rather than as
 * separate fields: identifiers, positions, P&L, quotes, volatility and greeks. Each setter boxes
 * its argument and stores it under a fixed key constant. The matching getter reads that key and
 * casts it back, so the type stored under a key must match the getter's cast. Missing double
 * entries read as 0, missing booleans as false and missing strings as null; expiry is the one
 * exception. Equality and hashing use the symbol alone, and getFields hands out the map itself.
 */
package com.belremex.common.watchlist;

import java.io.Serializable;
import java.util.HashMap;

public class WatchlistItem implements Serializable {
	/**
	 * Sole storage for every value, keyed by the constants below; values are Strings, Doubles, an
	 * Integer for expiry, or Booleans, all of which serialize with the map when the item is
	 * serialized.
	 */
	private HashMap<String, Object> fields = new HashMap<String, Object>();

	/**
	 * Each key must stay distinct from every other key in this class, because all of them share
	 * one map and a duplicate would make two accessors overwrite each other's value.
	 */
	public static final String SYMBOL = "ID";
	public static final String INSTRUMENT_NAME = "Inst.";
	public static final String ORDER_SYMBOL = "Symbol";
	public static final String EXPIRY = "Expiry";
	public static final String STRIKE_PRICE = "Strike";
	public static final String OPTION_TYPE = "Type";
	public static final String UNDERLYING_SYMBOL = "Underlying Symbol";

	public static final String BF_QTY = "BFQty";
	public static final String BF_PRICE = "BFPrice";
	public static final String BF_PNL = "BFPnl";

	/**
	 * These keys are private, so other code reaches their entries only through the accessors here
	 * or by looking them up in the map returned by getFields.
	 */
	private static String BUY_QTY = "BuyQty";
	private static String SELL_QTY = "SellQty";
	public static final String NET_POS = "NetPos";
	private static String TODAY_AVG_PRICE = "TodayAvgPrice";
	private static String TOTAL_AVG_PRICE = "TotalAvgPrice";
	private static String TODAY_PNL = "TodayPnl";
	private static String TOTAL_PNL = "TotalPnl";
	private static String TODAY_EXPENSE = "Expense";
	public static final String OPEN_POS = "OpenPos";
	private static String LOTS = "Lots";
	private static String TODAY_MTM = "TodayMTM";
	public static final String TOTAL_MTM = "MTM";
	public static final String LTP = "LTP";

	public static String PRICE_INCREASED = "Price Increased";

	public static final String BID = "Bid";
	public static final String ASK = "Ask";
	public static final String IV = "Vol(%)";
	public static final String IV_CHANGE = "VolDiff";

	private static String DELTA = "Delta";
	private static String DELTA_VALUE = "D.V.";
	private static String GAMMA = "Gamma";
	private static String GAMMA_VALUE = "G.V.";
	private static String VEGA = "Vega";
	private static String VEGA_VALUE = "V.V.";
	private static String THETA = "Theta";
	private static String THETA_VALUE = "T.V.";

	public static final String SERVER_ID = "Server Id";

	public static final String YESTERDAY_CP = "Close";
	public static final String YESTERDAY_IV = "Close IV";
	public static final String IS_NEUTRAL = "Is Neutral";
	public static final String NEUTRAL_LIMIT = "N.L.";
	public static final String YESTERDAY_TO_TODAY_MTM = "YTM";

	private static String PREMIUM_USED = "Premium";

	private static final String ADJUSTED_VOL = "AdjIV";

	/**
	 * The symbol is set at construction because equals and hashCode read it, and both would throw
	 * if it were missing.
	 */
	public WatchlistItem(String symbol) {
		setSymbol(symbol);
	}

	/**
	 * Returns null when no symbol is stored, for example after setSymbol(null), which the map
	 * accepts.
	 */
	public String getSymbol() {
		Object object = fields.get(SYMBOL);
		if (object == null)
			return null;

		return (String) object;
	}

	public void setSymbol(String symbol) {
		fields.put(SYMBOL, symbol);
	}

	public String getInstrumentName() {
		return (String) fields.get(INSTRUMENT_NAME);
	}

	public void setInstrumentName(String instrumentName) {
		fields.put(INSTRUMENT_NAME, instrumentName);
	}

	public String getOrderSymbol() {
		return (String) fields.get(ORDER_SYMBOL);
	}

	public void setOrderSymbol(String orderSymbol) {
		fields.put(ORDER_SYMBOL, orderSymbol);
	}

	/**
	 * Unlike the double getters this has no missing-value fallback: the cast yields a null Integer
	 * and unboxing it throws NullPointerException, so setExpiry must run before this is read.
	 */
	public int getExpiry() {
		return (Integer) fields.get(EXPIRY);
	}

	/**
	 * The int is autoboxed to Integer, which is the type getExpiry casts back to.
	 */
	public void setExpiry(int expiry) {
		fields.put(EXPIRY, expiry);
	}

	/**
	 * The strike is kept as text, so any numeric use must parse it.
	 */
	public String getStrikePrice() {
		return (String) fields.get(STRIKE_PRICE);
	}

	public void setStrikePrice(String strikePrice) {
		fields.put(STRIKE_PRICE, strikePrice);
	}

	public String getOptionType() {
		return (String) fields.get(OPTION_TYPE);
	}

	public void setOptionType(String optionType) {
		fields.put(OPTION_TYPE, optionType);
	}

	public String getUnderlyingSymbol() {
		return (String) fields.get(UNDERLYING_SYMBOL);
	}

	public void setUnderlyingSymbol(String underlyingSymbol) {
		fields.put(UNDERLYING_SYMBOL, underlyingSymbol);
	}

	/**
	 * Missing entries read as 0, so a row with no brought-forward quantity set reports 0 rather
	 * than failing; a stored 25.0 comes back as 25.0 after unboxing.
	 */
	public double getBFQty() {
		Object object = fields.get(BF_QTY);
		if (object == null)
			return 0;

		return (Double) object;
	}

	/**
	 * Autoboxing stores a Double, which is the type the getter's cast needs; putting a value of
	 * another type under this key through getFields would make the getter throw
	 * ClassCastException.
	 */
	public void setBFQty(double bFQty) {
		fields.put(BF_QTY, bFQty);
	}

	public double getBFPrice() {
		Object object = fields.get(BF_PRICE);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setBFPrice(double bFPrice) {
		fields.put(BF_PRICE, bFPrice);
	}

	public double getBuyQty() {
		Object object = fields.get(BUY_QTY);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setBuyQty(double buyQty) {
		fields.put(BUY_QTY, buyQty);
	}

	public double getSellQty() {
		Object object = fields.get(SELL_QTY);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setSellQty(double sellQty) {
		fields.put(SELL_QTY, sellQty);
	}

	public double getNetPos() {
		Object object = fields.get(NET_POS);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setNetPos(double netPos) {
		fields.put(NET_POS, netPos);
	}

	public double getTodayAvgPrice() {
		Object object = fields.get(TODAY_AVG_PRICE);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setTodayAvgPrice(double todayAvgPrice) {
		fields.put(TODAY_AVG_PRICE, todayAvgPrice);
	}

	public double getTotalAvgPrice() {
		Object object = fields.get(TOTAL_AVG_PRICE);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setTotalAvgPrice(double totalAvgPrice) {
		fields.put(TOTAL_AVG_PRICE, totalAvgPrice);
	}

	public double getTodayPnl() {
		Object object = fields.get(TODAY_PNL);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setTodayPnl(double todayPnl) {
		fields.put(TODAY_PNL, todayPnl);
	}

	public double getTotalPnl() {
		Object object = fields.get(TOTAL_PNL);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setTotalPnl(double totalPnl) {
		fields.put(TOTAL_PNL, totalPnl);
	}

	public double getTodayExpense() {
		Object object = fields.get(TODAY_EXPENSE);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setTodayExpense(double todayExpense) {
		fields.put(TODAY_EXPENSE, todayExpense);
	}

	public double getBFPnl() {
		Object object = fields.get(BF_PNL);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setBFPnl(double bfPnl) {
		fields.put(BF_PNL, bfPnl);
	}

	public double getOpenPos() {
		Object object = fields.get(OPEN_POS);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setOpenPos(double openPos) {
		fields.put(OPEN_POS, openPos);
	}

	public double getLots() {
		Object object = fields.get(LOTS);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setLots(double lots) {
		fields.put(LOTS, lots);
	}

	public double getTodayMTM() {
		Object object = fields.get(TODAY_MTM);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setTodayMTM(double todayMTM) {
		fields.put(TODAY_MTM, todayMTM);
	}

	public double getTotalMTM() {
		Object object = fields.get(TOTAL_MTM);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setTotalMTM(double totalMTM) {
		fields.put(TOTAL_MTM, totalMTM);
	}

	public double getLTP() {
		Object object = fields.get(LTP);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setLTP(double lTP) {
		fields.put(LTP, lTP);
	}

	/**
	 * Reads false until setPriceIncreased has stored a value.
	 */
	public boolean getPriceIncreased() {
		Object object = fields.get(PRICE_INCREASED);
		if (object == null)
			return false;

		return (Boolean) object;
	}

	public void setPriceIncreased(boolean priceIncreased) {
		fields.put(PRICE_INCREASED, priceIncreased);
	}

	public double getBid() {
		Object object = fields.get(BID);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setBid(double bid) {
		fields.put(BID, bid);
	}

	public double getAsk() {
		Object object = fields.get(ASK);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setAsk(double ask) {
		fields.put(ASK, ask);
	}

	public double getIv() {
		Object object = fields.get(IV);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setIv(double iv) {
		fields.put(IV, iv);
	}

	public double getIvDiff() {
		Object object = fields.get(IV_CHANGE);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setIvDiff(double ivDiff) {
		fields.put(IV_CHANGE, ivDiff);
	}

	public double getDelta() {
		Object object = fields.get(DELTA);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setDelta(double delta) {
		fields.put(DELTA, delta);
	}

	public double getDeltaValue() {
		Object object = fields.get(DELTA_VALUE);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setDeltaValue(double deltaValue) {
		fields.put(DELTA_VALUE, deltaValue);
	}

	public double getGamma() {
		Object object = fields.get(GAMMA);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setGamma(double gamma) {
		fields.put(GAMMA, gamma);
	}

	public double getGammaValue() {
		Object object = fields.get(GAMMA_VALUE);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setGammaValue(double gammaValue) {
		fields.put(GAMMA_VALUE, gammaValue);
	}

	public double getVega() {
		Object object = fields.get(VEGA);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setVega(double vega) {
		fields.put(VEGA, vega);
	}

	public double getVegaValue() {
		Object object = fields.get(VEGA_VALUE);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setVegaValue(double vegaValue) {
		fields.put(VEGA_VALUE, vegaValue);
	}

	public double getTheta() {
		Object object = fields.get(THETA);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setTheta(double theta) {
		fields.put(THETA, theta);
	}

	public double getThetaValue() {
		Object object = fields.get(THETA_VALUE);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setThetaValue(double thetaValue) {
		fields.put(THETA_VALUE, thetaValue);
	}

	/**
	 * Unlike the double fields, a missing server id reads as null, not as an empty or default
	 * string.
	 */
	public String getServerId() {
		Object object = fields.get(SERVER_ID);
		if (object == null)
			return null;

		return (String) object;
	}

	public void setServerId(String serverId) {
		fields.put(SERVER_ID, serverId);
	}

	public double getYesterdayCP() {
		Object object = fields.get(YESTERDAY_CP);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setYesterdayCP(double yesterdayCP) {
		fields.put(YESTERDAY_CP, yesterdayCP);
	}

	public double getYesterdayIV() {
		Object object = fields.get(YESTERDAY_IV);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setYesterdayIV(double yesterdayIV) {
		fields.put(YESTERDAY_IV, yesterdayIV);
	}

	public boolean getIsNeutral() {
		Object object = fields.get(IS_NEUTRAL);
		if (object == null)
			return false;

		return (Boolean) object;
	}

	public void setIsNeutral(boolean isNeutral) {
		fields.put(IS_NEUTRAL, isNeutral);
	}

	public double getNeutralLimit() {
		Object object = fields.get(NEUTRAL_LIMIT);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setNeutralLimit(double neutralLimit) {
		fields.put(NEUTRAL_LIMIT, neutralLimit);
	}

	public double getYesterdayToTodayMtm() {
		Object object = fields.get(YESTERDAY_TO_TODAY_MTM);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setYesterdayToTodayMtm(double ytm) {
		fields.put(YESTERDAY_TO_TODAY_MTM, ytm);
	}

	public double getPremiumUsed() {
		Object object = fields.get(PREMIUM_USED);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setPremiumUsed(double premiumUsed) {
		fields.put(PREMIUM_USED, premiumUsed);
	}

	/**
	 * Follows the same pattern as the other double fields: a missing entry reads as 0.
	 */
	public double getAdjustedVol() {
		Object object = fields.get(ADJUSTED_VOL);
		if (object == null)
			return 0;

		return (Double) object;
	}

	public void setAdjustedVol(double adjustedVol) {
		fields.put(ADJUSTED_VOL, adjustedVol);
	}

	/**
	 * Hashes the symbol only, matching equals, so two items with the same symbol land in the same
	 * bucket; this throws NullPointerException if the symbol is null, and changing the symbol of
	 * an item already inside a HashSet or HashMap key leaves it unreachable there.
	 */
	@Override
	public int hashCode() {
		return getSymbol().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality ignores every field but the symbol: two items with symbol "X" are equal even if
		// their prices differ. The call is made on the other item's symbol, so a null symbol there
		// throws.
		if (obj instanceof WatchlistItem) {
			WatchlistItem other = (WatchlistItem) obj;
			return other.getSymbol().equals(getSymbol());
		}

		return false;
	}

	/**
	 * Returns the live map rather than a copy, so writes to it change what this item's getters
	 * return.
	 */
	public HashMap<String, Object> getFields() {
		return fields;
	}
}
