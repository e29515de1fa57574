package com.belremex.adaptor.nse.md.common;

/**
 * Names equal the type byte codes, so valueOf maps a getMessageType result directly.
 */
public enum MessageType {
    N, //New Order
    M, //Modify Order
    X, //Cancel Order
    T, //Trade Order
    G, //Open Message
    H, //Heart Beat Request
    J, //Start Of Snapshot Recovery
    K, //End Of Snapshot Recovery
    Y  //Synchronization Completion Message
}
