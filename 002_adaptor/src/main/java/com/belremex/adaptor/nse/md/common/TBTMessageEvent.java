/*
 * Plain mutable holder pairing one OrderM value with one TradeM value. set replaces both fields at
 * once, and each setter replaces one field.
 */
package com.belremex.adaptor.nse.md.common;

public class TBTMessageEvent {

    OrderM orderMessage;
    TradeM tradeMessage;

    public void set(OrderM orderMessage, TradeM tradeMessage) {
        this.orderMessage = orderMessage;
        this.tradeMessage = tradeMessage;
    }

    public OrderM getOrderMessage() {
        return orderMessage;
    }

    public void setOrderMessage(OrderM orderMessage) {
        this.orderMessage = orderMessage;
    }

    public TradeM getTradeMessage() {
        return tradeMessage;
    }

    public void setTradeMessage(TradeM tradeMessage) {
        this.tradeMessage = tradeMessage;
    }
}
