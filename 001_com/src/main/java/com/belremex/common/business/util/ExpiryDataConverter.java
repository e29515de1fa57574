/*
 * Converts expiries between day/month-name/year text and the integer form: toString turns the
 * integer, or its decimal string, into a date with TimeUtil.getExpirySince1980 and formats that,
 * while fromString parses the text into a Date. Both methods log the error and return null on
 * failure instead of throwing.
 */
package com.belremex.common.business.util;

import com.belremex.common.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpiryDataConverter implements IDataConverter {
	private final static Logger log = LoggerFactory.getLogger(ExpiryDataConverter.class);
	@Override
	public Object fromString(String value) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy");
		try {
			return sdf.parse(value);
		} catch (ParseException e) {
			log.error("Error:"+ e.getMessage(), e);
			return null;
		}
	}
	@Override
	public String toString(Object object) {
		Integer value = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy");
		try {
			if (object instanceof String) {
				String intString = (String) object;
				value = Integer.valueOf(intString);
			}
			else {
				value = (Integer) object;
			}
			return sdf.format(TimeUtil.getExpirySince1980(value));
		}
		catch (Exception e) {
			log.error("Error:"+ e.getMessage(), e);
		}
		return null;
	} 
}
