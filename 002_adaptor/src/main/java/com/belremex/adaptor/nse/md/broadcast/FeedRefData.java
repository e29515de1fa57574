/*
 * Holds one instrument's reference data as a mutable bean and renders it as a single
 * comma-separated line.
 */
package com.belremex.adaptor.nse.md.broadcast;

public class FeedRefData {

    private String instrumentName;
    private String orderSymbol;
    private int token;
    private int strikePrice;
    private String optionType;
    private int expiry;
    private String instrumentAlias;
    /**
     * Defaults to false until set, just as the int fields default to 0 and the String fields to
     * null.
     */
    private boolean enabled;

    private final String COMMA = ",";

    public String getInstrumentName() {
        return instrumentName;
    }

    public void setInstrumentName(String instrumentName) {
        this.instrumentName = instrumentName;
    }

    public String getOrderSymbol() {
        return orderSymbol;
    }

    public void setOrderSymbol(String orderSymbol) {
        this.orderSymbol = orderSymbol;
    }

    public int getToken() {
        return token;
    }

    public void setToken(int token) {
        this.token = token;
    }

    public int getStrikePrice() {
        return strikePrice;
    }

    public void setStrikePrice(int strikePrice) {
        this.strikePrice = strikePrice;
    }

    public String getOptionType() {
        return optionType;
    }

    public void setOptionType(String optionType) {
        this.optionType = optionType;
    }

    public int getExpiry() {
        return expiry;
    }

    public void setExpiry(int expiry) {
        this.expiry = expiry;
    }

    public String getInstrumentAlias() {
        return instrumentAlias;
    }

    public void setInstrumentAlias(String instrumentAlias) {
        this.instrumentAlias = instrumentAlias;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * {instrumentName},{orderSymbol},{token},{strikePrice},{optionType},{expiry},{instrumentAlias},{enabled}
     */
    @Override
    public String toString() {
        // Fields are joined in declaration order with no quoting or escaping, so a null String
        // prints as "null" and a comma inside a field would add a column; for example name "ABC",
        // orderSymbol null, token 7, strikePrice 0, optionType "CE", expiry 0, alias "abc" and
        // enabled true give "ABC,null,7,0,CE,0,abc,true".
        return instrumentName + COMMA + orderSymbol + COMMA + token + COMMA + strikePrice + COMMA + optionType + COMMA + expiry + COMMA + instrumentAlias + COMMA + enabled;
    }

}
