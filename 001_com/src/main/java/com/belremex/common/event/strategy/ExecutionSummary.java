/*
 * Plain data holder summarizing one strategy execution. It records the strategy and server it came
 * from, and the symbol with requested and achieved price, quantity and request and completion
 * times. It also holds two legs, each with symbol, side, price and quantity, plus the list of
 * underlying executions. Lists of these travel in ExecutionSummaryReplyEvent. Nothing here checks
 * or derives values; every field is set and read only through its accessors.
 */
package com.belremex.common.event.strategy;

import com.belremex.common.business.Execution;
import com.belremex.common.type.OrderSide;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExecutionSummary {
    /**
     * Numeric id, 0 until setId is called.
     */
    private int id;

    /**
     * Strategy Details
     */
    private String strategy;
    private String strategyId;

    /**
     * Server Details
     */
    private String server;

    /**
     * Symbol details
     */
    private String symbol;
    /**
     * Stored as a plain int; this class places no format or range on it.
     */
    private int expiry;
    /**
     * Requested and achieved prices are kept as separate fields, so callers compute any difference
     * between them; both default to 0.0.
     */
    private double priceRequested;
    private double priceGot;
    private double quantity;
    /**
     * Both times are null until set, so code reading completionTime before setCompletionTime has
     * been called must handle null.
     */
    private Date requestTime;
    private Date completionTime;

    /**
     * First Leg Details
     */
    private String leg1Symbol;
    /**
     * Both leg sides are OrderSide values that stay null until set, while leg prices and
     * quantities default to 0.0.
     */
    private OrderSide leg1Side;
    private double leg1Price;
    private double leg1Qty;

    /**
     * Second Leg Details
     */
    private String leg2Symbol;
    private OrderSide leg2Side;
    private double leg2Price;
    private double leg2Qty;

    /**
     * Starts as an empty ArrayList in the constructor, so a fresh summary never returns null here;
     * setExecutionList replaces the list and accepts null.
     */
    private List<Execution> executionList;

    public ExecutionSummary() {
        this.executionList = new ArrayList<>();
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public int getExpiry() {
        return expiry;
    }

    public void setExpiry(int expiry) {
        this.expiry = expiry;
    }

    public double getPriceRequested() {
        return priceRequested;
    }

    public void setPriceRequested(double priceRequested) {
        this.priceRequested = priceRequested;
    }

    public double getPriceGot() {
        return priceGot;
    }

    public void setPriceGot(double priceGot) {
        this.priceGot = priceGot;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public Date getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(Date requestTime) {
        this.requestTime = requestTime;
    }

    public Date getCompletionTime() {
        return completionTime;
    }

    public void setCompletionTime(Date completionTime) {
        this.completionTime = completionTime;
    }

    public String getLeg1Symbol() {
        return leg1Symbol;
    }

    public void setLeg1Symbol(String leg1Symbol) {
        this.leg1Symbol = leg1Symbol;
    }

    public OrderSide getLeg1Side() {
        return leg1Side;
    }

    public void setLeg1Side(OrderSide leg1Side) {
        this.leg1Side = leg1Side;
    }

    public double getLeg1Price() {
        return leg1Price;
    }

    public void setLeg1Price(double leg1Price) {
        this.leg1Price = leg1Price;
    }

    public double getLeg1Qty() {
        return leg1Qty;
    }

    public void setLeg1Qty(double leg1Qty) {
        this.leg1Qty = leg1Qty;
    }

    public String getLeg2Symbol() {
        return leg2Symbol;
    }

    public void setLeg2Symbol(String leg2Symbol) {
        this.leg2Symbol = leg2Symbol;
    }

    public OrderSide getLeg2Side() {
        return leg2Side;
    }

    public void setLeg2Side(OrderSide leg2Side) {
        this.leg2Side = leg2Side;
    }

    public double getLeg2Price() {
        return leg2Price;
    }

    public void setLeg2Price(double leg2Price) {
        this.leg2Price = leg2Price;
    }

    public double getLeg2Qty() {
        return leg2Qty;
    }

    public void setLeg2Qty(double leg2Qty) {
        this.leg2Qty = leg2Qty;
    }

    public String getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    /**
     * Returns the live list, so adding to or removing from it changes this summary directly.
     */
    public List<Execution> getExecutionList() {
        return executionList;
    }

    public void setExecutionList(List<Execution> executionList) {
        this.executionList = executionList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
