/*
 * Holds one instrument's greek and margin figures in a single string-keyed map rather than in
 * separate fields, so the whole record can be serialized or handed out as one map. Each setter
 * writes a value under its key constant, and each getter reads it back, casting to the expected
 * type and falling back to a default when the key is absent.
 */
package com.belremex.common.watchlist;

import java.io.Serializable;
import java.util.HashMap;

public class SystemGreeks implements Serializable
{
	/**
	 * Backing store for every property; keys are the constants below and values are boxed Double,
	 * Integer, Boolean or String, so a getter's cast holds only while the value under its key was
	 * stored through the matching setter.
	 */
	private  HashMap<String, Object> fields = new HashMap<String, Object>();
	
	/**
	 * Key strings used in the map; CLOSE_CHG and PRICE_INCREASED are public, so code outside this
	 * class can address those two entries in the map returned by getFields.
	 */
	private static String SYMBOL = "Token";
	private static String ORDER_SYMBOL = "Symbol";
	private static String EXPIRY = "Expiry";
	private static String LTP = "LTP";
	public static String CLOSE_CHG = "Chg";
	public static String PRICE_INCREASED = "Price Increased";
	private static String DAYS_TO_EXPIRE = "DaysToExp";
	private static String TO_NEUTRAL = "toNeutral";
	private static String DELTA_VALUE = "DeltaV.";
	private static String GAMMA_VALUE = "GammaV.";
	private static String VEGA_VALUE = "VegaV.";
	private static String THETA_VALUE = "ThetaV.";
	private static String CALL_VEGA = "CallVega";
	private static String PUT_VEGA = "PutVega";
	private static String CURRENT_MARGIN = "Margin";
	private static String MTM = "MTM";
	private static String TEMP_MARGIN = "Temp Margin";
	private static String PREMIUM_USED = "Premium";
	private static String YESTERDAY_TODAYMTM = "YTM";
	private static String YESTERDAY_MTM = "CMTM";
	
	/**
	 * Returns 0 when nothing is stored; since the setter takes a boxed Double, passing null stores
	 * a null value, and that also reads back as 0.
	 */
	public double getYesterdayToTodayMTM() 
	{
		Object object = fields.get(YESTERDAY_TODAYMTM);
		if(object==null)
		{
			return 0;
		}
		return (Double)object;
	}
	public void setYesterdayToTodayMTM(Double yesterdayToTodayMTM) 
	{
		fields.put(YESTERDAY_TODAYMTM, yesterdayToTodayMTM);
	}
	
	/**
	 * A missing key yields null, so a fresh instance has no symbol until setSymbol runs;
	 * WatchlistData matches greeks entries on this value.
	 */
	public String getSymbol() 
	{
		Object object = fields.get(SYMBOL);
		if(object ==null)
		{
			return null;
		}
		return (String)object;
	}
	public void setSymbol(String symbol) 
	{
		fields.put(SYMBOL, symbol);
	}
	public String getOrderSymbol() 
	{
		Object object = fields.get(ORDER_SYMBOL);
		if(object==null)
		{
			return null;
		}
		return (String)object;
	}
	public void setOrderSymbol(String orderSymbol) 
	{
		fields.put(ORDER_SYMBOL, orderSymbol);
	}
	/**
	 * Stored as a boxed Integer by setExpiry; an unset expiry reads as 0.
	 */
	public int getExpiry() 
	{
		Object object = fields.get(EXPIRY);
		if(object==null)
		{
			return 0;
		}
		return (Integer)object;
	}
	public void setExpiry(int expiry) 
	{
		fields.put(EXPIRY, expiry);
	}
	/**
	 * Example: after setLTP(101.5) this returns 101.5; on a fresh instance it returns 0 because
	 * the key is absent.
	 */
	public double getLTP() 
	{
		Object object = fields.get(LTP);
		if(object==null)
		{
			return 0;
		}
		return (Double)object;
	}
	public void setLTP(double lTP) 
	{
		fields.put(LTP, lTP);
	}
	public double getCloseChg() 
	{
		Object object = fields.get(CLOSE_CHG);
		if(object==null)
		{
			return 0;
		}
		return (Double)object;
	}
	public void setCloseChg(double closeChg) 
	{
		fields.put(CLOSE_CHG, closeChg);
	}
	/**
	 * Defaults to false when unset, unlike WatchlistData, which sets true on each new entry it
	 * creates.
	 */
	public boolean getPriceIncreased() 
	{
		Object object = fields.get(PRICE_INCREASED);
		if(object== null)
		{
			return false;
		}
		return (Boolean)object;
	}
	public void setPriceIncreased(boolean priceIncreased) 
	{
		fields.put(PRICE_INCREASED, priceIncreased);
	}
	/**
	 * Integer count supplied by the caller; WatchlistData derives it from the expiry when it
	 * creates an entry.
	 */
	public int getDaysToExpire() 
	{
		Object object = fields.get(DAYS_TO_EXPIRE);
		if(object==null)
		{
			return 0;
		}
		return (Integer)object;
	}
	public void setDaysToExpire(int daysToExpire) 
	{
		fields.put(DAYS_TO_EXPIRE, daysToExpire);
	}
	public double getToNeutral() 
	{
		Object object = fields.get(TO_NEUTRAL);
		if(object==null)
		{
			return 0;
		}
		return (Double)object;
	}
	public void setToNeutral(double toNeutral) 
	{
		fields.put(TO_NEUTRAL, toNeutral);
	}
	public double getDeltaValue() 
	{
		Object object = fields.get(DELTA_VALUE);
		if(object== null)
		{
			return 0;
		}
		return (Double)object;
	}
	public void setDeltaValue(double deltaValue) 
	{
		fields.put(DELTA_VALUE, deltaValue);
	}
	public double getGammaValue() 
	{
		Object object = fields.get(GAMMA_VALUE);
		if(object== null)
		{
			return 0;
		}
		return (Double)object;
	}
	public void setGammaValue(double gammaValue) 
	{
		fields.put(GAMMA_VALUE, gammaValue);
	}
	public double getVegaValue() 
	{
		Object object = fields.get(VEGA_VALUE);
		if(object== null)
		{
			return 0;
		}
		return (Double)object;
	}
	public void setVegaValue(double vegaValue) 
	{
		fields.put(VEGA_VALUE, vegaValue);
	}
	public double getThetaValue() 
	{
		Object object = fields.get(THETA_VALUE);
		if(object== null)
		{
			return 0;
		}
		return (Double)object;
	}
	public void setThetaValue(double thetaValue) 
	{
		fields.put(THETA_VALUE, thetaValue);
	}
	public double getCallVega() 
	{
		Object object = fields.get(CALL_VEGA);
		if(object== null)
		{
			return 0;
		}
		return (Double)object;
	}
	public void setCallVega(double callVega) 
	{
		fields.put(CALL_VEGA, callVega);
	}
	public double getPutVega() 
	{
		Object object = fields.get(PUT_VEGA);
		if(object== null)
		{
			return 0;
		}
		return (Double)object;
	}
	public void setPutVega(double putVega) 
	{
		fields.put(PUT_VEGA, putVega);
	}
	public double getCurrentMargin() 
	{
		Object object = fields.get(CURRENT_MARGIN);
		if(object== null)
		{
			return 0;
		}
		return (Double)object;
	}
	public void setCurrentMargin(double currentMargin) 
	{
		fields.put(CURRENT_MARGIN, currentMargin);
	}
	public double getMTM() 
	{
		Object object = fields.get(MTM);
		if(object== null)
		{
			return 0;
		}
		return (Double)object;
	}
	public void setMTM(double mtm) 
	{
		fields.put(MTM, mtm);
	}
	public double getTmpMargin() 
	{
		Object object = fields.get(TEMP_MARGIN);
		if(object== null)
		{
			return 0;
		}
		return (Double)object;
	}
	public void setTmpMargin(double tmpMargin) 
	{
		fields.put(TEMP_MARGIN, tmpMargin);
	}
	public double getPremiumUsed() 
	{
		Object object = fields.get(PREMIUM_USED);
		if(object== null)
		{
			return 0;
		}
		return (Double)object;
	}
	public void setPremiumUsed(double premiumUsed) 
	{
		fields.put(PREMIUM_USED, premiumUsed);
	}
	public double getYesterdayMTM() 
	{
		Object object = fields.get(YESTERDAY_MTM);
		if(object==null)
		{
			return 0;
		}
		return (Double)object;
	}
	/**
	 * Like setYesterdayToTodayMTM, this accepts a boxed Double, so a null argument leaves
	 * getYesterdayMTM returning 0.
	 */
	public void setYesterdayMTM(Double yesterdayMTM) 
	{
		fields.put(YESTERDAY_MTM, yesterdayMTM);
	}
	/**
	 * Returns the live map, not a copy: entries put or removed through it change what the getters
	 * return, and a value of the wrong type under a known key makes the matching getter throw
	 * ClassCastException.
	 */
	public HashMap<String, Object> getFields() 
	{
		return fields;
	}
	
	
}
