/*
 * Declares loading, lookup by symbol or token, single-record updates and instrument search over
 * reference data. RefDataManager implements it in memory and reads, in init, the file named by
 * setRefDataFile, so the file must be set first.
 */
package com.belremex.common.staticdata;

import com.belremex.common.event.system.SearchInstrumentReplyEvent;
import com.belremex.common.event.system.SearchInstrumentRequestEvent;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface IRefDataManager {
	public void init() throws Exception;

	public RefData getRefData(String symbol);
	
	public RefData getRefData(int token);

	public String getRefDataFile();

	public void setRefDataFile(String refDataFile);

	public void setRefData(RefData refData);
	
	public SearchInstrumentReplyEvent processSearchInstrumentRequestEvent(
			SearchInstrumentRequestEvent searchInstrumentRequestEvent) throws Exception;

	public List<Map<String, Object>> searchReferenceData(Map<String, String> searchFields,
			boolean isSearchSelected) throws Exception;
	
	public Collection<RefData> getRefDataCollection();

}
