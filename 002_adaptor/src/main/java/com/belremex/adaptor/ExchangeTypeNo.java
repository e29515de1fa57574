/*
 * Maps each exchange constant to a fixed short number, which getExchangeNo returns.
 */
package com.belremex.adaptor;

public enum ExchangeTypeNo {
	
	NSE((short) 1),
	MCX((short) 2),
	NCDEX((short) 3);
	
	private final short exchangeNo;
	
	private ExchangeTypeNo(short exchangeNo){
		this.exchangeNo = exchangeNo;
	}

	public short getExchangeNo() {
		return exchangeNo;
	}
}
