/*
 * Reply event that returns the outcome of an add-position request to a remote receiver: a success
 * flag, the market risk data produced for the position, and an integer error code, with a
 * user-facing message constant paired with the one code defined here.
 */
package com.belremex.common.event.system;

import com.belremex.common.event.RemoteAsyncEvent;
import com.belremex.common.event.risk.MarketRiskData;

public class AddPositionReplyEvent extends RemoteAsyncEvent {

	private boolean status;
	private MarketRiskData marketRiskData;
	/**
	 * Holds 0 until set; 1 means the instrument was not found in the watchlist.
	 */
	private int errorCode;
	public final static int WATHLIST_ITEM_NOT_FOUND_ERROR=1;
	public final static String WATHLIST_ITEM_NOT_FOUND_ERROR_STR="Searched intrument is not present in the Watchlist main panel.\nPlease add instrument in the watchlist main panel.";


	public AddPositionReplyEvent(String key, String receiverName) {
		super(key, receiverName);
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public boolean isStatus() {
		return status;
	}

	public void setMarketRiskData(MarketRiskData marketRiskData) {
		this.marketRiskData = marketRiskData;
	}

	public MarketRiskData getMarketRiskData() {
		return marketRiskData;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

}
