package com.belremex.adaptor.nse.oms;

import java.nio.ByteBuffer;

/**
 * Passed to every ClientRequestHandler; override to act on outBuf.
 */
public class MissingClientHandler {

	// Default handler does nothing
	public void handleMissingClient(ByteBuffer outBuf){
	}
}
