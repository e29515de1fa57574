/*
 * Mutable holder for one contract's static data. ContractFileParser fills its descriptive fields
 * from fixed columns of a pipe-delimited line and sets its limits and flags to fixed defaults. The
 * open, close, high and low fields are not touched by that parser and stay 0.0 after parsing.
 * Setters store values without any checks.
 */
package com.belremex.common.staticdata;

public class Contract
{
	/**
	 * Parsed as an int from column 0; assetToken comes from column 1.
	 */
	private int token;
	private int assetToken;
	private String instrumentName;
	private String orderSymbol;
	private String series;
	/**
	 * Column 6 is stored as a raw integer with no date conversion, unlike Bhavcopy, whose expiry
	 * is parsed into a date.
	 */
	private int expiry;
	/**
	 * Kept as text, copied from column 7 without parsing.
	 */
	private String strikePrice;
	private String optionType;
	/**
	 * These four come from columns 11, 12, 14 and 15; the columns in between are not read.
	 */
	private int reservedIdentifier;
	private int admissionType;
	private int tradingStatusNormal;
	private int eligibilityNormal;
	/**
	 * Raw integer from column 28, not converted to a date.
	 */
	private int issueInfoMaturityDate;
	/**
	 * Lot size and board lot come from columns 30 and 31; nothing ties one to the other.
	 */
	private int minimumLotSize;
	private int boardLotQuantity;
	/**
	 * Parsed as doubles from columns 32 and 34.
	 */
	private double minimumSpread;
	private double volumeFreezeQty;
	/**
	 * Columns 42 and 43; no check that the low bound is below the high bound.
	 */
	private double lowPriceRange;
	private double highPriceRange;
	/**
	 * Stock name is column 53, underlying symbol column 65, and base price column 67. Column 67 is
	 * the highest index read, which is why lines need at least 68 fields.
	 */
	private String stockName;
	private String underlyingSymbol;
	private double basePrice;

	/**
	 * None of the fields from here to enabled are read from the file. The parser sets mwpl and
	 * tmpl to 10000000, both max quantities to 60000, margin to 0.07, and both flags to false.
	 */
	private double mwpl;
	private double tmpl;
	private double maxBuyQty;
	private double maxSellQty;
	private double marginPercent;
	private boolean symbolBanned;
	private boolean enabled;	
	/**
	 * Never set by ContractFileParser, so these remain 0.0 for parsed contracts until their
	 * setters are called.
	 */
	private double open;
	private double close;
	private double high;
	private double low;

	public int getToken()
	{
		return token;
	}
	public void setToken(int token)
	{
		this.token = token;
	}
	public int getAssetToken()
	{
		return assetToken;
	}
	public void setAssetToken(int assetToken)
	{
		this.assetToken = assetToken;
	}
	public String getInstrumentName()
	{
		return instrumentName;
	}
	public void setInstrumentName(String instrumentName)
	{
		this.instrumentName = instrumentName;
	}
	public String getOrderSymbol()
	{
		return orderSymbol;
	}
	public void setOrderSymbol(String orderSymbol)
	{
		this.orderSymbol = orderSymbol;
	}
	public String getSeries()
	{
		return series;
	}
	public void setSeries(String series)
	{
		this.series = series;
	}
	public int getExpiry()
	{
		return expiry;
	}
	/**
	 * Stores the integer as given, with no range or format check.
	 */
	public void setExpiry(int expiry)
	{
		this.expiry = expiry;
	}
	public String getStrikePrice()
	{
		return strikePrice;
	}
	public void setStrikePrice(String strikePrice)
	{
		this.strikePrice = strikePrice;
	}
	public String getOptionType()
	{
		return optionType;
	}
	public void setOptionType(String optionType)
	{
		this.optionType = optionType;
	}
	public int getReservedIdentifier()
	{
		return reservedIdentifier;
	}
	public void setReservedIdentifier(int reservedIdentifier)
	{
		this.reservedIdentifier = reservedIdentifier;
	}
	public int getAdmissionType()
	{
		return admissionType;
	}
	public void setAdmissionType(int admissionType)
	{
		this.admissionType = admissionType;
	}
	public int getTradingStatusNormal()
	{
		return tradingStatusNormal;
	}
	public void setTradingStatusNormal(int tradingStatusNormal)
	{
		this.tradingStatusNormal = tradingStatusNormal;
	}
	public int getEligibilityNormal()
	{
		return eligibilityNormal;
	}
	public void setEligibilityNormal(int eligibilityNormal)
	{
		this.eligibilityNormal = eligibilityNormal;
	}
	public int getIssueInfoMaturityDate()
	{
		return issueInfoMaturityDate;
	}
	public void setIssueInfoMaturityDate(int issueInfoMaturityDate)
	{
		this.issueInfoMaturityDate = issueInfoMaturityDate;
	}
	public int getMinimumLotSize()
	{
		return minimumLotSize;
	}
	public void setMinimumLotSize(int minimumLotSize)
	{
		this.minimumLotSize = minimumLotSize;
	}
	public int getBoardLotQuantity()
	{
		return boardLotQuantity;
	}
	public void setBoardLotQuantity(int boardLotQuantity)
	{
		this.boardLotQuantity = boardLotQuantity;
	}
	public double getMinimumSpread()
	{
		return minimumSpread;
	}
	public void setMinimumSpread(double minimumSpread)
	{
		this.minimumSpread = minimumSpread;
	}
	public double getVolumeFreezeQty()
	{
		return volumeFreezeQty;
	}
	public void setVolumeFreezeQty(double volumeFreezeQty)
	{
		this.volumeFreezeQty = volumeFreezeQty;
	}
	public double getLowPriceRange()
	{
		return lowPriceRange;
	}
	public void setLowPriceRange(double lowPriceRange)
	{
		this.lowPriceRange = lowPriceRange;
	}
	public double getHighPriceRange()
	{
		return highPriceRange;
	}
	public void setHighPriceRange(double highPriceRange)
	{
		this.highPriceRange = highPriceRange;
	}
	public String getStockName()
	{
		return stockName;
	}
	public void setStockName(String stockName)
	{
		this.stockName = stockName;
	}
	public String getUnderlyingSymbol()
	{
		return underlyingSymbol;
	}
	public void setUnderlyingSymbol(String underlyingSymbol)
	{
		this.underlyingSymbol = underlyingSymbol;
	}
	public double getBasePrice()
	{
		return basePrice;
	}
	public void setBasePrice(double basePrice)
	{
		this.basePrice = basePrice;
	}
	public double getMwpl()
	{
		return mwpl;
	}
	public void setMwpl(double mwpl)
	{
		this.mwpl = mwpl;
	}
	public double getTmpl()
	{
		return tmpl;
	}
	public void setTmpl(double tmpl)
	{
		this.tmpl = tmpl;
	}
	public double getMaxBuyQty()
	{
		return maxBuyQty;
	}
	public void setMaxBuyQty(double maxBuyQty)
	{
		this.maxBuyQty = maxBuyQty;
	}
	public double getMaxSellQty()
	{
		return maxSellQty;
	}
	public void setMaxSellQty(double maxSellQty)
	{
		this.maxSellQty = maxSellQty;
	}
	public double getMarginPercent()
	{
		return marginPercent;
	}
	public void setMarginPercent(double marginPercent)
	{
		this.marginPercent = marginPercent;
	}
	/**
	 * False for every contract the parser builds, until setSymbolBanned(true) is called.
	 */
	public boolean isSymbolBanned()
	{
		return symbolBanned;
	}
	public void setSymbolBanned(boolean symbolBanned)
	{
		this.symbolBanned = symbolBanned;
	}
	/**
	 * Starts false for parsed contracts, so each must be switched on with setEnabled(true).
	 */
	public boolean isEnabled()
	{
		return enabled;
	}
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public double getOpen()
	{
		return open;
	}
	public void setOpen(double open)
	{
		this.open = open;
	}
	public double getClose()
	{
		return close;
	}
	public void setClose(double close)
	{
		this.close = close;
	}
	public double getHigh()
	{
		return high;
	}
	public void setHigh(double high)
	{
		this.high = high;
	}
	public double getLow()
	{
		return low;
	}
	public void setLow(double low)
	{
		this.low = low;
	}		
}
