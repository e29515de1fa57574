/*
 * Holds one instrument's descriptive fields (name, order symbol, expiry, option type, strike,
 * alias, enabled flag and token) in JavaFX property wrappers, with plain getters and setters over
 * them. Each setter installs a new property object instead of setting the value of the existing
 * one.
 */
package com.belremex.adaptor.nse.md.broadcast;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class Updater {
    private SimpleStringProperty instrumentName;
    private SimpleStringProperty orderSymbol;
    private SimpleStringProperty expiry;
    private SimpleStringProperty optionType;
    private SimpleStringProperty strikePrice;
    private SimpleStringProperty instrumentAlias;
    private SimpleBooleanProperty enabled;
    private SimpleIntegerProperty token;

    /**
     * enabled and token are unboxed by the property constructors, so passing null for either
     * throws NullPointerException.
     */
    public Updater(String instrumentName, String orderSymbol, String expiryUI, String optionType, String strikePrice, String instrumentAlias,
            Boolean enabled, Integer token) {
        super();
        this.instrumentName = new SimpleStringProperty(instrumentName);
        this.orderSymbol = new SimpleStringProperty(orderSymbol);
        this.expiry = new SimpleStringProperty(expiryUI);
        this.optionType = new SimpleStringProperty(optionType);
        this.strikePrice = new SimpleStringProperty(strikePrice);
        this.instrumentAlias = new SimpleStringProperty(instrumentAlias);
        this.enabled = new SimpleBooleanProperty(enabled);
        this.token = new SimpleIntegerProperty(token);

    }

    public String getInstrumentName() {
        return instrumentName.get();
    }

    public void setInstrumentName(String instrumentName) {
        this.instrumentName = new SimpleStringProperty(instrumentName);
    }

    public String getOrderSymbol() {
        return orderSymbol.get();
    }

    public void setOrderSymbol(String orderSymbol) {
        this.orderSymbol = new SimpleStringProperty(orderSymbol);
    }

    public String getExpiry() {
        return expiry.get();
    }

    public void setExpiry(String expiry) {
        this.expiry = new SimpleStringProperty(expiry);
    }

    public String getOptionType() {
        return optionType.get();
    }

    public void setOptionType(String optionType) {
        this.optionType = new SimpleStringProperty(optionType);
    }

    public String getStrikePrice() {
        return strikePrice.get();
    }

    public void setStrikePrice(String strikePrice) {
        this.strikePrice = new SimpleStringProperty(strikePrice);
    }

    public Boolean getEnabled() {
        return enabled.get();
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = new SimpleBooleanProperty(enabled);
    }

    /**
     * Returns the wrapped int boxed as Integer; setTokenValue takes a primitive int, so it cannot
     * be given null.
     */
    public Integer getTokenValue() {
        return token.get();
    }

    public void setTokenValue(int token) {
        this.token = new SimpleIntegerProperty(token);
    }

    public String getInstrumentAlias() {
        return instrumentAlias.get();
    }

    public void setInstrumentAlias(String instrumentAlias) {
        this.instrumentAlias = new SimpleStringProperty(instrumentAlias);
    }

}
