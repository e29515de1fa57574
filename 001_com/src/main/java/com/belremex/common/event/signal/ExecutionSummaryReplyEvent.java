/*
 * Reply event that carries a list of execution summaries back to the requester.
 */
package com.belremex.common.event.signal;

import com.belremex.common.event.RemoteAsyncEvent;
import com.belremex.common.event.strategy.ExecutionSummary;

import java.util.List;

public class ExecutionSummaryReplyEvent extends RemoteAsyncEvent {

    private List<ExecutionSummary> executionSummaryList;

    public ExecutionSummaryReplyEvent(String key, String reciever, List<ExecutionSummary> executionSummaryList) {
        super(key, reciever);
        // The list reference is stored as given, so later changes made through the caller's
        // reference show through getExecutionSummaryList; null is not rejected.
        this.executionSummaryList = executionSummaryList;
    }

    public List<ExecutionSummary> getExecutionSummaryList() {
        return executionSummaryList;
    }
}
