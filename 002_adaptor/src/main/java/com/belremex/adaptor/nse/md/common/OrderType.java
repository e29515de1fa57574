package com.belremex.adaptor.nse.md.common;

/**
 * Names equal the byte at ORDER_TYPE, so valueOf maps 'B' and 'S' directly.
 */
public enum OrderType {
    B, //Buy Order
    S  //Sell Order
}
