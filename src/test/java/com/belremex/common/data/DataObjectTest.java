/*
 * Stores a token as an Integer and a category as a Short, then reads them back through get with
 * int.class and short.class and reads an expiry that was never put.
 */
package com.belremex.common.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.belremex.common.business.OrderField;
import com.belremex.common.business.RefDataField;
import com.belremex.common.staticdata.RefData;

/**
 * The order senders read fields with primitive classes (int.class, short.class) and with a default.
 */
class DataObjectTest {

	@Test
	void readsFieldsWithPrimitiveClassesAndDefaults() {
		RefData refData = new RefData();
		refData.put(RefDataField.TOKEN.value(), 35001);
		refData.put(OrderField.ALGO_CATEGORY.value(), (short) 3);

		int token = refData.get(int.class, RefDataField.TOKEN.value());
		short category = refData.get(short.class, OrderField.ALGO_CATEGORY.value());
		// EXPIRY is absent, so the default 0 comes back.
		int expiry = refData.get(0, Integer.class, RefDataField.EXPIRY.value());

		assertEquals(35001, token);
		assertEquals(3, category);
		assertEquals(0, expiry);
		// No lot size was stored, yet the lot size reads as 1.
		assertEquals(1, refData.getLotSize());
	}
}
