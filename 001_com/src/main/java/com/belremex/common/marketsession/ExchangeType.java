/*
 * Maps each exchange constant to a short code string and back, building the reverse lookup once in
 * the static block.
 */
package com.belremex.common.marketsession;

import java.util.HashMap;

public enum ExchangeType {

    HKEX("HK"), ASX("AX"), SGX("SI"), TWSE("TW"),
    TSE("T"), KSE("KS")
    ;

    private static HashMap<String, ExchangeType> map = new HashMap<String, ExchangeType>();
    private String value;

    static {
        for (ExchangeType t : ExchangeType.values()) {
            map.put(t.value(), t);
        }
    }

    ExchangeType(String value) {
        this.value = value;
    }

    public String value() {
        return this.value;
    }

    /**
     * Looks up the code in the map, so "HK" gives HKEX and any code not listed gives null.
     */
    public static ExchangeType getStatus(String value) {
        return map.get(value);
    }

}
