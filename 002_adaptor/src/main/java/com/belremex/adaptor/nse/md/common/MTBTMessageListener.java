/*
 * Callback for a handler that takes tick-by-tick message buffers, requests recovery and reports
 * its current and expected sequence numbers.
 */
package com.belremex.adaptor.nse.md.common;

import java.nio.ByteBuffer;

public interface MTBTMessageListener {

    void onTBTMessage(ByteBuffer byteBuffer);

    void requestForRecovery();

    int getCurrentSequenceNo();

    int getExpectedSequenceNo();

}
