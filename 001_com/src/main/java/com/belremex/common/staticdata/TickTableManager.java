/*
 * Hands out one injected ITickTable for every symbol; the symbol argument is ignored.
 */
package com.belremex.common.staticdata;

import org.springframework.beans.factory.annotation.Autowired;

public class TickTableManager {

	@Autowired
	private ITickTable	tickTable;

	public ITickTable getTickTable(String symbol) {
		return tickTable;
	}

}
