/*
 * Holds one security's static data as a plain mutable bean with a getter and setter per field.
 * SecurityFileParser fills the fields from token through isin from columns of a pipe-separated
 * line and sets mwpl through enabled to fixed values. Open, close, high and low are not set by
 * that parser and stay 0 unless set elsewhere.
 */
package com.belremex.common.staticdata;

public class Security {

	/**
	 * token comes from column 0, orderSymbol from column 1 and series from column 2 of the
	 * security file line.
	 */
	private int token;
	private String orderSymbol;
	private String series;
	/**
	 * instrumentType and securityStatus are integers parsed from columns 3 and 7.
	 */
	private int instrumentType;
	/**
	 * Set to true only when column 5 holds exactly "1"; any other text gives false.
	 */
	private boolean permittedToTrade;
	/**
	 * Copied unchanged from column 6.
	 */
	private String creditRating;
	private int securityStatus;
	/**
	 * boardLotQuantity comes from column 19 and tickSize from column 20, parsed as int and double.
	 */
	private int boardLotQuantity;
	private double tickSize;
	/**
	 * name comes from column 21 and freezePercent from column 26.
	 */
	private String name;
	private int freezePercent;
	/**
	 * mmSpread and mmMinQty are parsed as doubles from columns 46 and 47.
	 */
	private double mmSpread;
	private double mmMinQty;
	/**
	 * Taken from column 53, the last column the parser requires.
	 */
	private String isin;
	/**
	 * The parser sets mwpl, tmpl, maxBuyQty and maxSellQty to 10000000 for every record, whatever
	 * the file holds.
	 */
	private double mwpl;
	private double tmpl;
	private double maxBuyQty;
	private double maxSellQty;
	/**
	 * The parser sets 0.1 for every record.
	 */
	private double marginPercent;
	/**
	 * The parser sets both flags to false for every record, so parsed securities start disabled.
	 */
	private boolean symbolBanned;
	private boolean enabled;
	private double open;
	private double close;
	private double high;
	private double low;

	public int getToken() {
		return token;
	}

	public void setToken(int token) {
		this.token = token;
	}

	public String getOrderSymbol() {
		return orderSymbol;
	}

	public void setOrderSymbol(String orderSymbol) {
		this.orderSymbol = orderSymbol;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public int getInstrumentType() {
		return instrumentType;
	}

	public void setInstrumentType(int instrumentType) {
		this.instrumentType = instrumentType;
	}

	public boolean isPermittedToTrade() {
		return permittedToTrade;
	}

	public void setPermittedToTrade(boolean permittedToTrade) {
		this.permittedToTrade = permittedToTrade;
	}

	public String getCreditRating() {
		return creditRating;
	}

	public void setCreditRating(String creditRating) {
		this.creditRating = creditRating;
	}

	public int getSecurityStatus() {
		return securityStatus;
	}

	public void setSecurityStatus(int securityStatus) {
		this.securityStatus = securityStatus;
	}

	public int getBoardLotQuantity() {
		return boardLotQuantity;
	}

	public void setBoardLotQuantity(int boardLotQuantity) {
		this.boardLotQuantity = boardLotQuantity;
	}

	public double getTickSize() {
		return tickSize;
	}

	public void setTickSize(double tickSize) {
		this.tickSize = tickSize;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFreezePercent() {
		return freezePercent;
	}

	public void setFreezePercent(int freezePercent) {
		this.freezePercent = freezePercent;
	}

	public double getMmSpread() {
		return mmSpread;
	}

	public void setMmSpread(double mmSpread) {
		this.mmSpread = mmSpread;
	}

	public double getMmMinQty() {
		return mmMinQty;
	}

	public void setMmMinQty(double mmMinQty) {
		this.mmMinQty = mmMinQty;
	}

	public String getIsin() {
		return isin;
	}

	public void setIsin(String isin) {
		this.isin = isin;
	}

	public double getMwpl() {
		return mwpl;
	}

	public void setMwpl(double mwpl) {
		this.mwpl = mwpl;
	}

	public double getTmpl() {
		return tmpl;
	}

	public void setTmpl(double tmpl) {
		this.tmpl = tmpl;
	}

	public double getMaxBuyQty() {
		return maxBuyQty;
	}

	public void setMaxBuyQty(double maxBuyQty) {
		this.maxBuyQty = maxBuyQty;
	}

	public double getMaxSellQty() {
		return maxSellQty;
	}

	public void setMaxSellQty(double maxSellQty) {
		this.maxSellQty = maxSellQty;
	}

	public boolean isSymbolBanned() {
		return symbolBanned;
	}

	public void setSymbolBanned(boolean symbolBanned) {
		this.symbolBanned = symbolBanned;
	}

	public double getMarginPercent() {
		return marginPercent;
	}

	public void setMarginPercent(double marginPercent) {
		this.marginPercent = marginPercent;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public double getOpen() {
		return open;
	}

	public void setOpen(double open) {
		this.open = open;
	}

	public double getClose() {
		return close;
	}

	public void setClose(double close) {
		this.close = close;
	}

	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

}
