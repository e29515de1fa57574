/*
 * Mutable holder for a currency contract's static data. It has a subset of Contract's fields:
 * identifiers, symbol, series, expiry, strike, option type, lot sizes, price range, names and an
 * enabled flag. It has no limits, margin or OHLC prices. Every field starts at its Java default
 * (0, 0.0, null or false) until its setter is called. Setters store values without any checks.
 */
package com.belremex.common.staticdata;

public class Currency
{
	/**
	 * Integer identifiers, as in Contract; nothing here ties token to assetToken.
	 */
	private int token;
	private int assetToken;
	private String instrumentName;
	private String orderSymbol;
	private String series;
	/**
	 * Raw integer, not a date, matching Contract's expiry field.
	 */
	private int expiry;
	/**
	 * Strike is kept as text, so any numeric comparison needs parsing by the caller.
	 */
	private String strikePrice;
	private String optionType;
	/**
	 * Two separate lot quantities; no relation between them is enforced.
	 */
	private int minimumLotSize;
	private int boardLotQuantity;
	/**
	 * Bounds are stored as given; nothing checks that the low bound is below the high bound.
	 */
	private double lowPriceRange;
	private double highPriceRange;
	private String stockName;
	private String underlyingSymbol;
	/**
	 * False by default, so a new instance counts as disabled until setEnabled(true) is called.
	 */
	private boolean enabled;	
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
	public boolean isEnabled()
	{
		return enabled;
	}
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}	
}
