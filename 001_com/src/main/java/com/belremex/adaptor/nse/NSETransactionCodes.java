/*
 * Defines the numeric codes that tag each message type sent to or received from the exchange,
 * grouped by purpose: session sign-on and sign-off, order entry and replies for the normal and
 * spread markets, market-state changes and broadcasts, plus two length values. The class holds
 * only static final constants with literal values, so Java inlines them into the code that uses
 * them, and changing a value means recompiling that code. Most constants are int, but the
 * market-state group and ORDER_CANCEL_IN_TR are short.
 */
package com.belremex.adaptor.nse;

public class NSETransactionCodes {

	public static final int MESSAGE_HEADER_LENGTH = 4;
	
	public static final int TRADE_CONFIRMATION_LENGTH = 149;
	
	// Common Response Messages From NSE.
	public static final int SYSTEM_INFORMATION_IN = 1600;	
	/**
	 * Reply codes in this class often sit one above their request: 1600/1601, 1775/1776,
	 * 2300/2301, 2320/2321, 2400/2401 and 23000/23001.
	 */
	public static final int SYSTEM_INFORMATION_OUT = 1601; 
	public static final int EXCH_PORTF_IN = 1775;
	public static final int EXCH_PORTF_OUT = 1776;
	public static final int RPRT_MARKET_STATS_OUT_RPT = 1833;
	
	
	// Message types for Normal Market.
	public static final int BOARD_LOT_IN = 2000;
	public static final int NEG_ORDER_TO_BL = 2008;
	public static final int NEG_ORDER_BY_CPID = 2009;
	public static final int ORDER_MOD_IN = 2040;
	public static final int ORDER_MOD_REJECT = 2042;
	public static final int ORDER_CANCEL_IN = 2070;
	public static final int ORDER_CANCEL_REJECT = 2072;
	public static final int ORDER_CONFIRMATION = 2073;
	public static final int ORDER_MOD_CONFIRMATION = 2074;
	public static final int ORDER_CANCEL_CONFIRMATION = 2075;
	/**
	 * Listed with the order codes although its value falls between BOARD_LOT_IN and ORDER_MOD_IN,
	 * not after CANCEL_NEG_ORDER.
	 */
	public static final int PRICE_MOD_IN = 2013;
	public static final int CANCEL_NEG_ORDER = 2076;
	

	// Message Types for Spread market.
	public static final int SP_BOARD_LOT_IN = 2100;
	public static final int TWOL_BOARD_LOT_IN = 2102;
	public static final int THRL_BOARD_LOT_IN = 2104;
	public static final int SP_ORDER_CANCEL_IN = 2106;
	public static final int SP_ORDER_MOD_IN = 2118;
	public static final int SP_ORDER_CONFIRMATION = 2124;
	public static final int TWOL_ORDER_CONFIRMATION = 2125;
	public static final int THRL_ORDER_CONFIRMATION = 2126;
	
	public static final int SP_ORDER_CXL_REJ_OUT = 2127;
	public static final int SP_ORDER_CXL_CONFIRMATION = 2130;
	public static final int TWOL_ORDER_CXL_CONFIRMATION = 2131;
	public static final int THRL_ORDER_CXL_CONFIRMATION = 2132;
	public static final int SP_ORDER_MOD_REJ_OUT =  2133;
	public static final int SP_ORDER_MOD_CON_OUT = 2136;
	public static final int TWOL_ORDER_ERROR = 2155;
	public static final int THRL_ORDER_ERROR = 2156;
	
	// Other.
	public static final int FREEZE_TO_CONTROL = 2170;
	public static final int ON_STOP_NOTIFICATION = 2212;
	public static final int TRADE_CONFIRMATION = 2222;
	public static final int TRADE_ERROR = 2223;
	public static final int ORDER_ERROR = 2231; 
	public static final int TRADE_CANCEL_CONFIRM = 2282;

	// Sessions request, response.
	public static final int SIGN_ON_REQUEST_IN = 2300;
	public static final int SIGN_OFF_REQUEST_IN = 2320;
	public static final int SIGN_ON_REQUEST_OUT = 2301;
	public static final int SIGN_OFF_REQUEST_OUT = 2321;
	/**
	 * Declared with the session codes, but its value sits outside the 2300 range used by the other
	 * session codes.
	 */
	public static final int HEARTBEAT = 23506;
	
	// Market Start, Stop, Pre Open, Close market.
	public static final short NORMAL_MARKET_OPEN = 11001;
	/**
	 * This group is typed short; 11001 to 11006 fit below the short maximum of 32767, and
	 * comparing them with an int widens them, so the type matters only where a short is required.
	 */
	public static final short NORMAL_MARKET_CLOSE = 11002;
	public static final short PREOPEN_START = 11003;
	public static final short PREOPEN_END = 11004;
	public static final short CLOSING_SESSION_START = 11005;
	public static final short CLOSING_SESSION_STOP = 11006;

	// Journal Messages.
	public static final int BCAST_JRNL_VCT_MSG = 6501;
	
	// Broadcase Messages.
	// MBO/MBP Update of TBT data.
	public static final int BCAST_MBO_MBP_UPDATE = 7200;
	public static final int BCAST_MW_ROUND_ROBIN = 7201;
	// Ticker. And Market Index.
	public static final int BCAST_TICKER_AND_MKT_INDEX = 7202;
	// Indices.
	public static final int BCAST_INDICES = 7207;
	// Broadcast only MBP.
	public static final int BCAST_ONLY_MBP = 7208;
	public static final int BCAST_INDICES_VIX = 7216;
	
	/**
	 * Listed after the broadcast codes but numbered outside their 7200 range.
	 */
	public static final int INDUSTRY_INDEX_DLOAD_OUT = 1111;
	
	/**
	 * Each _TR code equals its plain counterpart plus 18000 where one exists: 2070 becomes 20070,
	 * 2040 becomes 20040, 2000 becomes 20000, 2222 becomes 20222 and 2073 to 2075 become 20073 to
	 * 20075; 20060 has no plain counterpart here, and this constant alone is short.
	 */
	public static final short ORDER_CANCEL_IN_TR = 20070;
	public static final int ORDER_MOD_IN_TR = 20040;
	public static final int BOARD_LOT_IN_TR = 20000;
	public static final int ORDER_QUICK_CANCEL_IN_TR = 20060;
	public static final int TRADE_CONFIRMATION_TR = 20222;
	
	public static final int ORDER_CONFIRMATION_TR = 20073;
	public static final int ORDER_MOD_CONFIRMATION_TR = 20074;
	public static final int ORDER_CXL_CONFIRMATION_TR = 20075;

	
	public static final int GR_REQUEST = 2400;
	public static final int GR_RESPONSE = 2401;

	public static final int BOX_SIGN_ON_REQUEST_IN = 23000;
	public static final int BOX_SIGN_ON_REQUEST_OUT = 23001;
	
}
