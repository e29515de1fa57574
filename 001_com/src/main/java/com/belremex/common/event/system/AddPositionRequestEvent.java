package com.belremex.common.event.system;

import com.belremex.common.event.RemoteAsyncEvent;

import java.util.Date;
import java.util.Map;

/**
 * Request to add a position. Unset fields read as null, and the price reads as 0.0.
 */
public class AddPositionRequestEvent extends RemoteAsyncEvent {
	/**
	 * Criteria used to find the instrument. Null until set.
	 */
	private Map<String, String> searchParameters;
	/**
	 * Defaults to 0.0, which cannot be told apart from an explicit zero price.
	 */
	private double selectedIndexPrice;
	private Date selectedDate;

	/**
	 * The constructor takes the key and name of the receiver as arguments
	 * 
	 * @param key
	 *            is the remote event key
	 * @param receiverName
	 *            is the receiver name
	 */
	public AddPositionRequestEvent(String key, String receiverName) {
		super(key, receiverName);
	}

	public void setSearchParameters(Map<String, String> searchParameters) {
		this.searchParameters = searchParameters;
	}

	public Map<String, String> getSearchParameters() {
		return searchParameters;
	}

	public void setSelectedIndexPrice(double selectedIndexPrice) {
		this.selectedIndexPrice = selectedIndexPrice;
	}

	public double getSelectedIndexPrice() {
		return selectedIndexPrice;
	}

	public void setSelectedDate(Date selectedDate) {
		this.selectedDate = selectedDate;
	}

	public Date getSelectedDate() {
		return selectedDate;
	}
}
