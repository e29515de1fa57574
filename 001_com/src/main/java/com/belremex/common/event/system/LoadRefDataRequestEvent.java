package com.belremex.common.event.system;

import com.belremex.common.event.RemoteAsyncEvent;

/**
 * Sent by administration to ask certain component of the system to load static
 * data such as instrument, account, client referential data from a database or
 * a file opposition to {@link RefreshRefDataRequestEvent}, full static data
 * which will reset all old information.
 * 
 *
 */
public class LoadRefDataRequestEvent extends RemoteAsyncEvent {

	/**
	 * Full file path of the reference data file
	 */
	private String filePath;

	/**
	 * Type of the reference data
	 */
	private String refDataType;

	/**
	 * Create instance.
	 * 
	 * @param key
	 *            Key of remote event.
	 * @param receiverName
	 *            Receiver name.
	 */
	public LoadRefDataRequestEvent(String key, String receiverName) {
		super(key, receiverName);
	}
	
    /**
     * Builds the same event as the two-argument constructor. filePath and refDataType still have
     * to be set through their setters.
     */
    public LoadRefDataRequestEvent(String key, String receiverName, Boolean server, Boolean firstTime, String clientInbox,
			String messageId) {
		super(key, receiverName);
	}

	/**
	 * Get the file path of the reference data file
	 * 
	 * @return the file path of the reference data file
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * setter for the file path information
	 * 
	 * @param filePath
	 *            the file path of the reference data file
	 */
	public void setFilePath(String filePath) {
		// Null until set. It is stored as given, with no check that the file exists.
		this.filePath = filePath;
	}

	/**
	 * getter for the ref data types, PORTFOLIO_STATIC_HANDLER,
	 * INSTRUMENT_STATIC_HANDLER etc
	 * 
	 * @return the ref data types
	 */
	public String getRefDataType() {
		return refDataType;
	}

	/**
	 * setter for the ref data type
	 * 
	 * @param refDataType
	 *            ref data type
	 */
	public void setRefDataType(String refDataType) {
		// A plain string, so no value is validated here.
		this.refDataType = refDataType;
	}
}
