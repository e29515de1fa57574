/*
 * Builds a fixed table from index display names to integer tokens at construction and answers
 * case-insensitive lookups against it. Each name is lowercased before it is stored, and every
 * lookup lowercases its argument, so both sides meet on the same key. The table is a plain HashMap
 * filled once by the constructor, and nothing else in this class changes it afterwards.
 */
package com.belremex.adaptor.nse.md.broadcast;

import java.util.HashMap;
import java.util.Map;

public class IndicesMapper {

    /**
     * Package-visible and returned as is by getIndicesMap, so any change a caller makes is seen by
     * later lookups.
     */
    Map<String, Integer> indicesMap = new HashMap<String, Integer>();

    /**
     * Keys are lowercased so that they match what getTokenForIndex looks up; a key stored with
     * capitals could never be found. Every key is distinct, so the order of the puts does not
     * matter.
     */
    private void createStaticMap() {
        indicesMap.put("NIFTY 50".toLowerCase(), 16000);
        indicesMap.put("NIFTY Next 50".toLowerCase(), 16002);
        indicesMap.put("Nifty Bank".toLowerCase(), 16003);
        indicesMap.put("Nifty 500".toLowerCase(), 16004);
        indicesMap.put("Nifty IT".toLowerCase(), 16005);
        indicesMap.put("Nifty Midcap 50".toLowerCase(), 16008);
        indicesMap.put("Nifty MID100 Free".toLowerCase(), 16006);
        indicesMap.put("India VIX".toLowerCase(), 16018);
        indicesMap.put("Nifty 100".toLowerCase(), 16007);
        indicesMap.put("Nifty Realty".toLowerCase(), 16009);
        indicesMap.put("Nifty Infra".toLowerCase(), 16011);
        indicesMap.put("Nifty Energy".toLowerCase(), 16010);
        indicesMap.put("Nifty FMCG".toLowerCase(), 16012);
        indicesMap.put("Nifty MNC".toLowerCase(), 16013);
        indicesMap.put("Nifty Pharma".toLowerCase(), 16014);
        indicesMap.put("Nifty PSE".toLowerCase(), 16015);
        indicesMap.put("Nifty PSU Bank".toLowerCase(), 16016);
        indicesMap.put("Nifty Auto".toLowerCase(), 16020);
        indicesMap.put("Nifty SML100 Free".toLowerCase(), 16023);
        indicesMap.put("Nifty Div Opps 50".toLowerCase(), 16028);
        indicesMap.put("Nifty50 Div Point".toLowerCase(), 16029);
        indicesMap.put("Nifty CPSE".toLowerCase(), 16044);
        indicesMap.put("Nifty Mid Liq 15".toLowerCase(), 16034);
        indicesMap.put("Nifty Pvt Bank".toLowerCase(), 16035);
        indicesMap.put("Nifty GS 8 13Yr".toLowerCase(), 16037);
        indicesMap.put("Nifty GS 10Yr".toLowerCase(), 16038);
        indicesMap.put("Nifty GS 10Yr Cln".toLowerCase(), 16039);
        indicesMap.put("Nifty GS 4 8Yr".toLowerCase(), 16040);
        indicesMap.put("Nifty GS 11 15Yr".toLowerCase(), 16041);
        indicesMap.put("Nifty GS 15YrPlus".toLowerCase(), 16042);
        indicesMap.put("Nifty GS Compsite".toLowerCase(), 16043);
        indicesMap.put("Nifty Metal".toLowerCase(), 16021);
        indicesMap.put("Nifty Media".toLowerCase(), 16022);
        indicesMap.put("Nifty 200".toLowerCase(), 16024);
        indicesMap.put("Nifty Commodities".toLowerCase(), 16025);
        indicesMap.put("Nifty Consumption".toLowerCase(), 16026);
        indicesMap.put("Nifty Fin Service".toLowerCase(), 16027);
        indicesMap.put("Nifty50 TR 2x Lev".toLowerCase(), 16030);
        indicesMap.put("Nifty50 PR 2x Lev".toLowerCase(), 16031);
        indicesMap.put("Nifty50 TR 1x Inv".toLowerCase(), 16032);
        indicesMap.put("Nifty50 PR 1x Inv".toLowerCase(), 16033);
        indicesMap.put("Nifty Quality 30".toLowerCase(), 16036);

    }

    public IndicesMapper() {
        createStaticMap();
    }

    /**
     * Lowercases the argument, so "Nifty IT", "NIFTY IT" and "nifty it" all resolve to 16005; a
     * name not in the table returns null, and a null name throws NullPointerException.
     */
    public Integer getTokenForIndex(String indexName) {
        return indicesMap.get(indexName.toLowerCase());
    }


    public Map<String, Integer> getIndicesMap() {
        return indicesMap;
    }

    /**
     * Prints 16005, the token stored for "Nifty IT".
     */
    public static void main(String[] args) {
        IndicesMapper indicesMapper = new IndicesMapper();
        String indexName = "Nifty IT";
        Integer token = indicesMapper.getTokenForIndex(indexName);
        System.out.println(token);
    }
}
