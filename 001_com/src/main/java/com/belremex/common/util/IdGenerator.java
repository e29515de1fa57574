package com.belremex.common.util;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids unique to this process: one id for the running system, and a new id on each getNextId().
 */
public class IdGenerator {
	private static final IdGenerator instance = new IdGenerator();

	/**
	 * Random on each start, so ids from different runs are unlikely to collide.
	 */
	private final String systemId = UUID.randomUUID().toString();
	private final AtomicLong counter = new AtomicLong();

	private IdGenerator() {
	}

	public static IdGenerator getInstance() {
		return instance;
	}

	public String getSystemId() {
		return systemId;
	}

	public String getNextId() {
		// incrementAndGet keeps ids unique across threads; the first id is systemId followed by
		// "-1".
		return systemId + "-" + counter.incrementAndGet();
	}
}
