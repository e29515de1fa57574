/*
 * Keeps reference data records in memory, keyed by symbol, and answers lookups and instrument
 * searches against them. setRefDataFile must be called before init, which reads a list of RefData
 * from that XML file through XStream. setRefData adds or replaces single records, and uninit
 * empties the map. Symbol lookups are hash lookups, while token lookups and searches scan every
 * record.
 */
package com.belremex.common.staticdata;

import com.belremex.common.IPlugin;
import com.belremex.common.business.RefDataField;
import com.belremex.common.event.system.SearchInstrumentReplyEvent;
import com.belremex.common.event.system.SearchInstrumentRequestEvent;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefDataManager implements IPlugin, IRefDataManager {

	private static final Logger	log			= LoggerFactory
															.getLogger(RefDataManager.class);
	String													refDataFile;
	/**
	 * One entry per symbol; a later record with the same symbol replaces the earlier one, both on
	 * load and in setRefData.
	 */
	Map<String, RefData>						map			= new HashMap<String, RefData>();

	public void init() throws Exception {
		log.info("initialising with " + refDataFile);
		XStream xstream = new XStream(new DomDriver());
		File file = new File(this.refDataFile);
		// init does not clear the map first, so calling it twice merges the file into what is
		// already held. A missing file raises an exception and leaves the map unchanged.
		if (file.exists()) {

			List<RefData> list = (List<RefData>) xstream.fromXML(file);
			for (RefData refData : list) {
				map.put(refData.getSymbol(), refData);
			}

		}
		else {
			throw new Exception("Missing refdata file: " + refDataFile);
		}
	}

	public void uninit() {
		log.info("uninitialising");
		map.clear();
	}

	@Override
	public RefData getRefData(String symbol) {
		return map.get(symbol);

	}

	public String getRefDataFile() {
		return refDataFile;
	}

	public void setRefDataFile(String refDataFile) {
		this.refDataFile = refDataFile;
	}

	public void setRefData(RefData refData) {
		map.put(refData.getSymbol(), refData);
	}

	@Override
	public RefData getRefData(int token) {
		// Compares as strings, so a token stored either as a number or as text matches: token 42
		// matches a stored 42 or "42". If several records share a token, which one is returned
		// depends on HashMap iteration order.
		for (RefData refData : map.values()) {
			if (String.valueOf(token).equals(String.valueOf(refData.getFields().get(RefDataField.TOKEN.value())))) {
				return refData;
			}
		}
		return null;
	}

	@Override
	public SearchInstrumentReplyEvent processSearchInstrumentRequestEvent(
			SearchInstrumentRequestEvent searchInstrumentRequestEvent)
			throws Exception {
		// Each search parameter is cast to String, so a non-String value in the request throws
		// ClassCastException.
		String orderSymbol = (String) searchInstrumentRequestEvent
				.getSearchParameters().get(RefDataField.ORDER_SYMBOL.value());
		String expiry = (String) searchInstrumentRequestEvent
				.getSearchParameters().get(RefDataField.EXPIRY.value());
		String optionType = (String) searchInstrumentRequestEvent
				.getSearchParameters().get(RefDataField.OPTION_TYPE.value());
		String strikePrice = (String) searchInstrumentRequestEvent
				.getSearchParameters().get(RefDataField.STRIKE_PRICE.value());
		String searchOrderSymbol = null;
		String searchExpiry = null;
		String searchStrikePrice = null;
		String searchOptionType = null;
		RefData refData = null;
		// number of search criteria left empty; a request with none set matches nothing
		int counter = 0;
		List<Map<String, Object>> instruments = new ArrayList<Map<String, Object>>();
		SearchInstrumentReplyEvent replyEvent = new SearchInstrumentReplyEvent(
				null, null);
		boolean isMatchFound = true;
		for (Iterator<String> itr = map.keySet().iterator(); itr.hasNext();) {
			String next = itr.next();
			refData = map.get(next);
			searchOrderSymbol = String.valueOf(refData.getFields().get(
					RefDataField.ORDER_SYMBOL.value()));
			isMatchFound = true;
			counter = 0;
			// The order symbol is a prefix match: "NIF" matches "NIFTY". Expiry, option type and
			// strike price below must equal the stored value as text, so a stored number 100
			// equals "100" but not "100.0".
			if (null == orderSymbol || orderSymbol.isEmpty()) {
				counter = counter + 1;
			} else if (null != searchOrderSymbol
					&& !searchOrderSymbol.startsWith(orderSymbol)) {
				isMatchFound = false;
			}

			if (null == expiry || expiry.isEmpty()) {
				counter = counter + 1;
			} else {
				searchExpiry = String.valueOf(refData.getFields().get(
						RefDataField.EXPIRY.value()));
				if (!expiry.equals(searchExpiry)) {
					isMatchFound = false;
				}
			}
			if (null == optionType || optionType.isEmpty()) {
				counter = counter + 1;
			} else {
				searchOptionType = String.valueOf(refData.getFields().get(
						RefDataField.OPTION_TYPE.value()));
				if (!optionType.equals(searchOptionType)) {
					isMatchFound = false;
				}

			}

			if (null == strikePrice || strikePrice.isEmpty()) {
				counter = counter + 1;
			} else {
				searchStrikePrice = String.valueOf(refData.getFields().get(
						RefDataField.STRIKE_PRICE.value()));
				if (!strikePrice.equals(searchStrikePrice)) {
					isMatchFound = false;
				}

			}
			// Example: if only order symbol "NIF" is given, counter ends at 3, so every record
			// whose order symbol starts with "NIF" is returned.
			if (isMatchFound && counter != 4) {
				// Each hit is reported as a new map with just these five fields, not as the
				// RefData itself.
				Map<String, Object> instrument = new HashMap<String, Object>();
				instrument.put(RefDataField.ORDER_SYMBOL.value(), refData.getFields().get(RefDataField.ORDER_SYMBOL.value()));
				instrument.put(
						RefDataField.SYMBOL.value(), refData.getFields().get(RefDataField.SYMBOL.value()));
				instrument.put(
						RefDataField.EXPIRY.value(), refData.getFields().get(RefDataField.EXPIRY.value()));
				instrument.put(
						RefDataField.STRIKE_PRICE.value(), refData.getFields().get(RefDataField.STRIKE_PRICE.value()));
				instrument.put(
						RefDataField.OPTION_TYPE.value(), refData.getFields().get(RefDataField.OPTION_TYPE.value()));
				instruments.add(instrument);
			}			
			
		}
		// Status is set to true whenever the scan completes, including when no instrument matched.
		replyEvent.setStatus(true);
		replyEvent
				.setMessage("Successfully processed SearchInstrumentRequestEvent instruments size="
						+ instruments.size());

		replyEvent.setInstruments(instruments);
		return replyEvent;
	}

	@Override
	public List<Map<String, Object>> searchReferenceData(
			Map<String, String> searchFields, boolean isSearchSelected)
			throws Exception {
		return null;
	}

	@Override
	public Collection<RefData> getRefDataCollection() {
		// Returns the map's live values view, so it reflects later loads and the clear in uninit.
		return map.values();
	}


}
