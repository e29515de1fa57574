package com.belremex.adaptor.nse.structure;

public final class MS_SYSTEM_INFO_REQ{

//	required header for the structure
	public static final short LENGTH =44;
	public static final short TRANSACTION_CODE =1600;
	
//	Message Fields
	public static final int LAST_UPDATE_PORTFOLIO_TIME=40;

}
