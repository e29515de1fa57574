/*
 * Reply event that returns contract data together with a success flag.
 */
package com.belremex.common.event.signal;

import com.belremex.common.business.ContractDataProvider;
import com.belremex.common.event.RemoteAsyncEvent;

public class ContractDataReplyEvent extends RemoteAsyncEvent {
    private ContractDataProvider contractData;
    /**
     * Defaults to false, so a reply whose sender never calls setStatus reads as unsuccessful;
     * contractData likewise stays null until set.
     */
    private boolean status;

    public ContractDataReplyEvent(String key, String receiver) {
        super(key, receiver);
    }

    public ContractDataProvider getContractData() {
        return contractData;
    }

    public void setContractData(ContractDataProvider contractData) {
        this.contractData = contractData;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
