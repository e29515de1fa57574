/*
 * Lists trading session phases and keeps, per exchange, the set of phases that apply. Only HKEX is
 * registered, with every constant except DEFAULT.
 */
package com.belremex.common.marketsession;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum MarketSessionType {
    DEFAULT,
    AM_NO_TRADING,
    AM_OPEN_AUCTION,
    AM_OPEN_AUCTION_MARKET_TYPE_ONLY,
    AM_OPEN_AUCTION_BLOCKING,
    AM_CONTINUOUS_TRADING,
    LUNCH_BLOCKING,
    LUNCH_BLOCKING_AMEND_CANCEL_ALLOW,
    PM_CONTINUOUS_TRADING,
    PM_NO_TRADING;

    private static Map<ExchangeType, Set<MarketSessionType>> map = new HashMap<ExchangeType, Set<MarketSessionType>>();

    static {
        // The set is wrapped as unmodifiable because the same instance is handed to every caller.
        Set<MarketSessionType> types = Collections.unmodifiableSet(EnumSet.of(AM_NO_TRADING, AM_OPEN_AUCTION,
                AM_OPEN_AUCTION_MARKET_TYPE_ONLY, AM_OPEN_AUCTION_BLOCKING, AM_CONTINUOUS_TRADING, LUNCH_BLOCKING,
                LUNCH_BLOCKING_AMEND_CANCEL_ALLOW, PM_CONTINUOUS_TRADING, PM_NO_TRADING));
        map.put(ExchangeType.HKEX, types);
    }

    /**
     * Any constant can serve as the receiver, because the result depends only on the argument. Any
     * exchange other than HKEX gets null.
     */
    public Set<MarketSessionType> getMarketSessionTypes(ExchangeType exchangeType) {
        return map.get(exchangeType);
    }
}
