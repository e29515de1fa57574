/*
 * Contract for delivering tick quotes to listeners, either by per-symbol registration or by
 * loading today's or several days' data up to an end timestamp.
 */
package com.belremex.common.marketdata;

import com.belremex.common.staticdata.RefData;

import java.util.Date;

public interface ITickDataProvider {
	public void registerForTickData(String symbol,
			ITickDataListener tickDataListener);

	public void loadTickDataForToday(Date endTimeStamp, RefData refData,
			ITickDataListener tickDataListener);

	public void loadDataForAnyNumberOfDays(Date endTimeStamp, RefData refData,
										   ITickDataListener tickDataListener, int numDays);
}
