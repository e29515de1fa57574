/*
 * Polls risk figures and limits for a set of trading users over JMX and keeps one map of display
 * values per user. Users are registered into userIdentityMap on a single background thread, either
 * from a hard-coded roster chosen by the JMX_IP system property (init) or from a comma-separated
 * file (init1). Each getUpdatedRiskData call walks the registered users, seeds a map of defaults
 * the first time it sees one, and then fills it by invoking getters on the remote
 * RiskStatusProvider bean. The update* methods push one new limit to that same bean. The bean's
 * object name is set only by init or init1, and uninit closes the connectors and stops the
 * executor.
 */
package com.belremex.common.event.risk;

import com.belremex.common.event.strategy.RiskAggregatorData;
import com.belremex.common.util.ArrayMap;
import com.belremex.common.watchlist.WatchlistData;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RiskAggregator {
	/**
	 * File read by initializeFileConnections as the roster, one user per line in the order id,
	 * display name, host, port, strategy.
	 */
	private String directoryPath="C:\\JMX.csv\\" ;

	private static final Logger log = LoggerFactory.getLogger(RiskAggregator.class);

	/**
	 * Keyed by user id, with one map per user whose keys are display labels. getUpdatedRiskData
	 * returns this same instance rather than a copy, and later refreshes write into the maps
	 * already stored here.
	 */
	ArrayMap<String, Map<String, Object>> riskAggregatorData = new ArrayMap<String, Map<String,Object>>();

	/**
	 * Written on the executor thread by the roster loaders while refreshes may iterate it on a
	 * caller thread, which is why it is a ConcurrentHashMap. Its iterators are weakly consistent,
	 * so a user registered during a refresh may or may not be included in that pass.
	 */
	Map<String, RiskAggregatorData> userIdentityMap = new ConcurrentHashMap<String, RiskAggregatorData>();

	/**
	 * Every invoke call in this class targets this single name on whichever user's server it is
	 * talking to.
	 */
	ObjectName riskServiceObjectName = null;

	/**
	 * A single worker thread, so queued roster loads run one after another in submission order and
	 * never overlap.
	 */
	ExecutorService executor = Executors.newSingleThreadExecutor();
	
	/**
	 * One shared placeholder instance that every freshly seeded user map points at until that
	 * user's own watchlist is fetched.
	 */
	private WatchlistData watchlistdata = new WatchlistData();


	/**
	 * For each registered user, reuses the stored map or seeds a new one with defaults, then runs
	 * updateUserRiskDetails before getUserRiskDetails. If the first call fails, it resets the map
	 * and drops the connection, so the second call finds no connection and the user ends this pass
	 * with all defaults.
	 */
	public void calculateRiskAggregatorData() {
		for (String userId: userIdentityMap.keySet()) {
			Map<String, Object> userMap = riskAggregatorData.get(userId);
			
			// Seeding ensures every key exists even for a user who never connected, because with
			// no connection neither fetch writes anything.
			if(userMap == null){
				userMap = new HashMap<String, Object>();				
				
				initUserMap(userMap, userId);
			}

			updateUserRiskDetails(userMap, userId);
			getUserRiskDetails(userMap, userId);
			riskAggregatorData.put(userId, userMap);
		}
	}

	/**
	 * Resets all sixteen keys: numeric fields to Integer 0, trader and strategy to "UnAvailable",
	 * and the watchlist to the shared placeholder. Readers should expect "Gamma" to hold an
	 * Integer 0 here but a Double once it has been fetched.
	 */
	private void initUserMap(Map<String, Object> userMap, String userId) {
		userMap.put("UserId", userId);
		userMap.put("Total MTM", 0);
		userMap.put("Current Margin", 0);
		userMap.put("Margin Limit", 0);
		userMap.put("Trader", "UnAvailable");
		userMap.put("Strategy", "UnAvailable");
		userMap.put("Delta", 0);
		userMap.put("Gamma", 0);
		userMap.put("Vega", 0);
		userMap.put("Theta", 0);
		userMap.put("MTM Limit", 0);
		userMap.put("OrderValue Limit", 0);
		userMap.put("Quantity Limit",0 );
		userMap.put("Watchlist Data", watchlistdata);
		userMap.put("RatioMax Limit", 0);
		userMap.put("TotalDeltaMax Limit",0);
	}

	/**
	 * Sends the new value to the remote operation named "updateMarginLimit". It does nothing if
	 * the user is unknown or not connected. The Boolean result is only logged and any exception is
	 * swallowed, so the caller gets no success signal. Unlike a failed refresh, a failure here
	 * leaves the stored connection in place.
	 */
	public void updateNetPositionLimit(String userId, double newNetPositionLimit) {
		RiskAggregatorData riskData = userIdentityMap.get(userId);

		MBeanServerConnection mbsc = null;
		if (riskData != null) {
			mbsc = riskData.getmBeanServerConnection();
		}
		boolean netPositionLimitUpdated = false;

		try {
			if (mbsc != null) {
				Object[] opParams = {newNetPositionLimit};
				// JMX matches operations by signature, and this one is "java.lang.Double", so the
				// remote operation must take the wrapper type rather than a primitive double.
				String[] opSig = {Double.class.getName()};

				// A null result would throw NullPointerException when unboxed, and the catch below
				// would log it like any other failure.
				netPositionLimitUpdated = (Boolean) mbsc.invoke(
						riskServiceObjectName, "updateMarginLimit", opParams, opSig);

				log.info("netPositionLimitUpdated:" + netPositionLimitUpdated);
			}
		}catch(Exception e){
			log.error("Error updating Net Position Limit", e);
		}
	}

	/**
	 * Same lookup, invoke and log pattern as updateNetPositionLimit, here targeting the remote
	 * "updateMTMLimit" operation.
	 */
	public void updateMtMLimit(String userId, double newMTMLimit) {
		RiskAggregatorData riskData = userIdentityMap.get(userId);

		MBeanServerConnection mbsc = null;
		if (riskData != null) {
			mbsc = riskData.getmBeanServerConnection();
		}
		boolean mtmLimitUpdated = false;

		try {
			if (mbsc != null) {
				Object[] opParams = {newMTMLimit};
				String[] opSig = {Double.class.getName()};

				mtmLimitUpdated = (Boolean) mbsc.invoke(
						riskServiceObjectName, "updateMTMLimit", opParams, opSig);

				log.info("MTMLimit Updated:" + mtmLimitUpdated);
			}
		} catch (Exception e) {
			log.error("Problem updating TotalMTM", e);
		}
	}
	
	/**
	 * Same pattern, targeting "updateOrderValueLimit", with the limit boxed as a Double.
	 */
	public void updateOrderValueLimit(String userId, double newOrderValueLimit) {
		RiskAggregatorData riskData = userIdentityMap.get(userId);

		MBeanServerConnection mbsc = null;
		if (riskData != null) {
			mbsc = riskData.getmBeanServerConnection();
		}
		boolean OrderValueUpdated = false;

		try {
			if (mbsc != null) {
				Object[] opParams = {newOrderValueLimit};
				String[] opSig = {Double.class.getName()};

				OrderValueUpdated = (Boolean) mbsc.invoke(
						riskServiceObjectName, "updateOrderValueLimit", opParams, opSig);

				log.info("OrderValueLimit Updated:" + OrderValueUpdated);
			}
		} catch (Exception e) {
			log.error("Problem updating OrderValueLimit", e);
		}
	}
	
	/**
	 * Same pattern, targeting "updateQuantityLimit". The quantity is passed as a double because
	 * the signature declares Double.
	 */
	public void updateQuantityLimit(String userId, double newQuantityLimit) {
		RiskAggregatorData riskData = userIdentityMap.get(userId);

		MBeanServerConnection mbsc = null;
		if (riskData != null) {
			mbsc = riskData.getmBeanServerConnection();
		}
		boolean QuantityLimitUpdated = false;

		try {
			if (mbsc != null) {
				Object[] opParams = {newQuantityLimit};
				String[] opSig = {Double.class.getName()};

				QuantityLimitUpdated = (Boolean) mbsc.invoke(
						riskServiceObjectName, "updateQuantityLimit", opParams, opSig);

				log.info("QuantityLimit Updated:" + QuantityLimitUpdated);
			}
		} catch (Exception e) {
			log.error("Problem updating QuantityLimit", e);
		}
	}
	
	/**
	 * Same pattern, targeting "updateRatioMaxLimit".
	 */
	public void updateRatioMaxLimit(String userId, double newRatioMaxLimit) {
		RiskAggregatorData riskData = userIdentityMap.get(userId);

		MBeanServerConnection mbsc = null;
		if (riskData != null) {
			mbsc = riskData.getmBeanServerConnection();
		}
		boolean ratioMaxLimitUpdated = false;

		try {
			if (mbsc != null) {
				Object[] opParams = {newRatioMaxLimit};
				String[] opSig = {Double.class.getName()};

				ratioMaxLimitUpdated = (Boolean) mbsc.invoke(
						riskServiceObjectName, "updateRatioMaxLimit", opParams, opSig);

				log.info("RatioMaxLimit Updated:" + ratioMaxLimitUpdated);
			}
		} catch (Exception e) {
			log.error("Problem updating RatioMaxLimit", e);
		}
	}
	
	/**
	 * Same pattern, targeting "updateTotalDeltaMaxLimit".
	 */
	public void updateTotalDeltaMaxLimit(String userId, double newDeltaMaxLimit) {
		RiskAggregatorData riskData = userIdentityMap.get(userId);

		MBeanServerConnection mbsc = null;
		if (riskData != null) {
			mbsc = riskData.getmBeanServerConnection();
		}
		boolean deltaMaxLimitUpdated = false;

		try {
			if (mbsc != null) {
				Object[] opParams = {newDeltaMaxLimit};
				String[] opSig = {Double.class.getName()};

				deltaMaxLimitUpdated = (Boolean) mbsc.invoke(
						riskServiceObjectName, "updateTotalDeltaMaxLimit", opParams, opSig);

				log.info("DeltaMaxLimitUpdated Updated:" + deltaMaxLimitUpdated);
			}
		} catch (Exception e) {
			log.error("Problem updating TotalDeltaMaxLimit", e);
		}
	}
	
	/**
	 * Fetches seven live figures in a fixed order and writes each into the map straight after it
	 * arrives. It returns totalMTM widened to double, which is 0 when there is no connection.
	 * Example: getTotalMTM returns 1500 and then getCurrentMarginUsed throws; the catch resets the
	 * map to zeros, yet the method still returns 1500.0.
	 */
	public double updateUserRiskDetails(Map<String, Object> userMap, String userId) {
		RiskAggregatorData riskData = userIdentityMap.get(userId);

		MBeanServerConnection mbsc = null;
		if (riskData != null) {
			mbsc = riskData.getmBeanServerConnection();
		}

		// Each fetched value is cast to Integer, except gamma, which is cast to Double. A reply of
		// another boxed type throws ClassCastException, and that is handled exactly like a lost
		// connection.
		int totalMTM = 0;
		int currentMarginUsed= 0;
		int marginLimit= 0;
		int delta = 0;
		double gamma =0;
		int vega =0;
		int theta =0;
		
		try {
			if (mbsc != null) {
				userMap.put("UserId", userId);
				
				totalMTM = (Integer) mbsc.invoke(
						riskServiceObjectName, "getTotalMTM", null, null);
				userMap.put("Total MTM", totalMTM);
				
				currentMarginUsed =(Integer) mbsc.invoke(
						riskServiceObjectName, "getCurrentMarginUsed", null, null);
				userMap.put("Current Margin", currentMarginUsed);
				
				marginLimit = (Integer) mbsc.invoke(
						riskServiceObjectName, "getMarginLimit", null, null);
				userMap.put("Margin Limit", marginLimit);
				
				// Trader and strategy come from the local registration, not from the remote bean.
				userMap.put("Trader", riskData.getUserName());
				
				userMap.put("Strategy", riskData.getStrategy());
				
				delta = (Integer) mbsc.invoke(
						riskServiceObjectName, "getTotalDelta", null, null);
				userMap.put("Delta", delta);
				
				gamma =(Double) mbsc.invoke(
						riskServiceObjectName, "getTotalGamma", null, null);
				userMap.put("Gamma", gamma);
				
				vega = (Integer) mbsc.invoke(
						riskServiceObjectName, "getTotalVega", null, null);
				userMap.put("Vega", vega);
				
				theta = (Integer) mbsc.invoke(
						riskServiceObjectName, "getTotalTheta", null, null);
				userMap.put("Theta", theta);
				
			}
		} catch (Exception e) {
			log.error("Problem retrieving data for userId:" + userId, e);

			// Wipes any values written earlier in this pass, so a half-updated map is never left
			// behind.
			initUserMap(userMap, userId);

			// The entry stays registered without a connection. getMBeanServerConnection connects
			// only when the stored connection is null, so a later roster load for this id is what
			// reconnects it.
			riskData.setmBeanServerConnection(null);
		}

		return totalMTM;
	}

	/**
	 * Fetches the five limits and the watchlist in a fixed order and returns mtmLimit as a double.
	 * On failure it only logs: it neither resets the map nor drops the connection, so keys fetched
	 * before the failing call hold new values and the rest keep their previous ones.
	 */
	public double getUserRiskDetails(Map<String, Object> userMap, String userId) {
		RiskAggregatorData riskData = userIdentityMap.get(userId);

		MBeanServerConnection mbsc = null;
		if (riskData != null) {
			mbsc = riskData.getmBeanServerConnection();
		}

		int mtmLimit = 0;
		int ordervaluelimit = 0;
		int quantitylimit = 0;
		int ratioMaxLimit = 0; 
		int totalDeltaMaxLimit = 0;
		
		try {
			if (mbsc != null) {				
				mtmLimit = (Integer) mbsc.invoke(
						riskServiceObjectName, "getMTMLimit", null, null);		
				userMap.put("MTM Limit", mtmLimit);
				
				ordervaluelimit = (Integer) mbsc.invoke(
						riskServiceObjectName, "getOrdervalueLimit", null, null);		
				userMap.put("OrderValue Limit", ordervaluelimit);
				
				
				quantitylimit =  (Integer) mbsc.invoke(
						riskServiceObjectName, "getQuantityLimit", null, null); 
				userMap.put("Quantity Limit", quantitylimit);
				
				// This local variable shadows the shared placeholder field, so only this user's
				// map entry is replaced.
				WatchlistData watchlistdata = (WatchlistData) mbsc.invoke(
						riskServiceObjectName, "getWatchlistData", null, null);			
				userMap.put("Watchlist Data", watchlistdata);
				
				ratioMaxLimit =  (Integer) mbsc.invoke(
						riskServiceObjectName, "getRatioMaxLimit", null, null);
				userMap.put("RatioMax Limit", ratioMaxLimit);
				
				totalDeltaMaxLimit =  (Integer) mbsc.invoke(
						riskServiceObjectName, "getTotalDeltaMaxLimit", null, null);
				userMap.put("TotalDeltaMax Limit", totalDeltaMaxLimit);
			}
			
		} catch (Exception e) {
			log.error("Problem retrieving getUserRiskDetails", e);
		}

		return mtmLimit;
	}
	



	/**
	 * Closes each user's connector, clears the registry and shuts down the executor, which lets
	 * queued roster loads finish but rejects any new ones. riskAggregatorData is not cleared, so
	 * later getUpdatedRiskData calls return the old maps unchanged because the loop has no users
	 * to visit.
	 */
	public void uninit() {
		for (String userId: userIdentityMap.keySet()) {
			//close the connectors if any
			JMXConnector c = userIdentityMap.get(userId).getjMXConnector();

			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
					log.error("Error closing connector", e);
				}
			}
		}

		userIdentityMap.clear();
		executor.shutdown();

	}

	/**
	 * Sets the bean name and queues the property-driven roster load. It returns at once, and
	 * connections appear later as the background task registers them.
	 */
	public void init() {
		try {
			riskServiceObjectName = new ObjectName("bean:name=RiskStatusProvider");
			asyncInitialize();
		} catch (MalformedObjectNameException e) {
			log.error("Problem initializing Risk Aggregator", e);
		}
	}
	
	/**
	 * Same as init, but queues the file-driven roster. If both run, an id found by both keeps
	 * whichever registration happened first, because entries are created only when absent.
	 */
	public void init1() {
		try {
			riskServiceObjectName = new ObjectName("bean:name=RiskStatusProvider");
			asyncInitialize1();
		} catch (MalformedObjectNameException e) {
			log.error("Problem initializing Risk Aggregator", e);
		}
	}

	/**
	 * Registers groups of users according to JMX_IP, matched by substring with contains. A single
	 * property value naming several hosts enables several groups, and a null property registers
	 * nobody. Each registration probes a socket and then connects one after another, so
	 * unreachable hosts lengthen the whole run.
	 */
	public void  initializeJMXMap(){

		/**
		 * Populate this map with usersId and their corresponding JMX IP Address and Port
		 */

		log.info("In initializeJMXMap");

		 // Read once per run, so changing the property only matters for later calls.
		 String ipToInclude = System.getProperty("JMX_IP");

		//Trading User Details

		if ((ipToInclude!=null) && (ipToInclude.contains("172.17.0.27"))){
			// Arguments are user id, display name, host, port and strategy. The id is the registry
			// key and must be unique.
			getMBeanServerConnection("S101", "Sam", "172.17.0.27", "1401", "Ratio");
			getMBeanServerConnection("S102", "Trader S102", "172.17.0.27", "1402", "Ratio");
			getMBeanServerConnection("S103", "Trader S103", "172.17.0.27", "1403", "Ratio");
			getMBeanServerConnection("S104", "Trader S104", "172.17.0.27", "1404", "Ratio");
			getMBeanServerConnection("S105", "Trader S105", "172.17.0.27", "1405", "Ratio");
			getMBeanServerConnection("S106", "Trader S106", "172.17.0.27", "1406", "Ratio");
			getMBeanServerConnection("S107", "Trader S107", "172.17.0.27", "1407", "Ratio");
			getMBeanServerConnection("S108", "Trader S108", "172.17.0.27", "1408", "Ratio");
			getMBeanServerConnection("S109", "Trader S109", "172.17.0.27", "1409", "Ratio");
			getMBeanServerConnection("S110", "Trader S110", "172.17.0.27", "1410", "Ratio");
			getMBeanServerConnection("S111", "Trader S111", "172.17.0.27", "1411", "Ratio");
			getMBeanServerConnection("S112", "Trader S112", "172.17.0.27", "1412", "Ratio");
			getMBeanServerConnection("S113", "Trader S113", "172.17.0.27", "1413", "Ratio");
			getMBeanServerConnection("S114", "Trader S114", "172.17.0.27", "1414", "Ratio");
			getMBeanServerConnection("S115", "Trader S115", "172.17.0.27", "1415", "Ratio");
			getMBeanServerConnection("S116", "Trader S116", "172.17.0.27", "1416", "Ratio");
			getMBeanServerConnection("S117", "Trader S117", "172.17.0.27", "1417", "Ratio");
			getMBeanServerConnection("S118", "Trader S118", "172.17.0.27", "1418", "Ratio");
			getMBeanServerConnection("S119", "Trader S119", "172.17.0.27", "1419", "Ratio");
			getMBeanServerConnection("S120", "Trader S120", "172.17.0.27", "1420", "Ratio");
			getMBeanServerConnection("S121", "Trader S121", "172.17.0.27", "1421", "Ratio");
			getMBeanServerConnection("S122", "Trader S122", "172.17.0.27", "1422", "Ratio");
			getMBeanServerConnection("S123", "Trader S123", "172.17.0.27", "1423", "Ratio");
			getMBeanServerConnection("S124", "Trader S124", "172.17.0.27", "1424", "Ratio");
			getMBeanServerConnection("S125", "Trader S125", "172.17.0.27", "1425", "Ratio");
			getMBeanServerConnection("S126", "Trader S126", "172.17.0.27", "1426", "Ratio");


			// Several ids in this group share one display name. That is harmless, because the name
			// is only stored for display and never used as a key.
			getMBeanServerConnection("S301", "Trader S124", "172.17.0.93", "1301", "Ratio");
			getMBeanServerConnection("S302", "Trader S124", "172.17.0.93", "1302", "Ratio");
			getMBeanServerConnection("S303", "Trader S124", "172.17.0.93", "1303", "Ratio");
			getMBeanServerConnection("S304", "Trader S124", "172.17.0.93", "1304", "Ratio");
			getMBeanServerConnection("S305", "Trader S124", "172.17.0.93", "1305", "Ratio");
			getMBeanServerConnection("S306", "Trader S124", "172.17.0.93", "1306", "Ratio");
			getMBeanServerConnection("S307", "Trader S124", "172.17.0.93", "1307", "Ratio");
			getMBeanServerConnection("S308", "Trader S124", "172.17.0.93", "1308", "Ratio");
			getMBeanServerConnection("S309", "Trader S124",  "172.17.0.93","1309", "Ratio");
			getMBeanServerConnection("S310", "Trader S124", "172.17.0.93", "1310", "Ratio");
			getMBeanServerConnection("S311", "Trader S124", "172.17.0.93", "1311", "Ratio");
			getMBeanServerConnection("S312", "Trader S124", "172.17.0.93", "1312", "Ratio");
			getMBeanServerConnection("S313", "Trader S125", "172.17.0.93", "1313", "Ratio");
			getMBeanServerConnection("S314", "Trader S126", "172.17.0.93", "1314", "Ratio");
			
			getMBeanServerConnection("S601", "Adam Price", "172.17.0.15", "1601", "Ratio");
			getMBeanServerConnection("S602", "Brian Cole", "172.17.0.15", "1602", "Ratio");
			getMBeanServerConnection("S603", "Carl Dunn", "172.17.0.15", "1603", "Ratio");
			getMBeanServerConnection("S604", "Derek Hale", "172.17.0.15", "1604", "Ratio");
			getMBeanServerConnection("S605", "Evan Ross", "172.17.0.15", "1605", "Ratio");
			getMBeanServerConnection("S606", "Frank Lane", "172.17.0.15", "1606", "Ratio");
			getMBeanServerConnection("S607", "Gavin Moss", "172.17.0.15", "1607", "Ratio");
			getMBeanServerConnection("S608", "Henry Wolfe", "172.17.0.15", "1608", "Ratio");
			getMBeanServerConnection("S609", "Ian Baird", "172.17.0.15", "1609", "Ratio");
			getMBeanServerConnection("S610", "Jack Doyle", "172.17.0.15", "1610", "Ratio");
			getMBeanServerConnection("S611", "Kevin Marsh", "172.17.0.15", "1611", "Ratio");
			getMBeanServerConnection("S612", "Liam Boyd", "172.17.0.15", "1612", "Ratio");
			getMBeanServerConnection("S613", "Mark Pike", "172.17.0.15", "1613", "Ratio");
			getMBeanServerConnection("S614", "Nina Ward", "172.17.0.15", "1614", "Ratio");
			getMBeanServerConnection("S615", "Oscar Reed", "172.17.0.15", "1615", "Ratio");
			getMBeanServerConnection("S616", "Paul Stone", "172.17.0.15", "1616", "Ratio");
			getMBeanServerConnection("S617", "Quinn Hart", "172.17.0.15", "1617", "Ratio");
			getMBeanServerConnection("S618", "Ryan Cross", "172.17.0.15", "1618", "Ratio");
			getMBeanServerConnection("S619", "Scott Blake", "172.17.0.15", "1619", "Ratio");
			getMBeanServerConnection("S620", "Tom Fisher", "172.17.0.15", "1620", "Ratio");
			getMBeanServerConnection("S621", "Victor Gray", "172.17.0.15", "1621", "Ratio");
			
			getMBeanServerConnection("S701", "Walter Knox", "172.17.0.46", "1701", "Ratio");
			getMBeanServerConnection("S702", "Xavier Holt", "172.17.0.46", "1702", "Ratio");
			getMBeanServerConnection("S703", "Yuri Banks", "172.17.0.46", "1703", "Ratio");
			getMBeanServerConnection("S704", "Zane Porter", "172.17.0.46", "1704", "Ratio");
			getMBeanServerConnection("S705", "Aaron Webb", "172.17.0.46", "1705", "Ratio");
			getMBeanServerConnection("S706", "Ben Carver", "172.17.0.46", "1706", "Ratio");
			getMBeanServerConnection("S707", "Chris Dalton", "172.17.0.46", "1707", "Ratio");
			getMBeanServerConnection("S708", "Diana Ellis Ford", "172.17.0.46", "1708", "Ratio");
			getMBeanServerConnection("S709", "Eric Grant", "172.17.0.46", "1709", "Ratio");
			getMBeanServerConnection("S710", "Felix Hayes", "172.17.0.46", "1710", "Ratio");
			getMBeanServerConnection("S711", "George Irwin", "172.17.0.46", "1711", "Ratio");
			getMBeanServerConnection("S712", "Hugo Jensen", "172.17.0.46", "1712", "Ratio");
			getMBeanServerConnection("S713", "Ivan Keller", "172.17.0.46", "1713", "Ratio");
			getMBeanServerConnection("S714", "Jason Lowe", "172.17.0.46", "1714", "Ratio");
			getMBeanServerConnection("S715", "Kyle Mercer", "172.17.0.46", "1715", "Ratio");
			getMBeanServerConnection("S716", "Leo Nash", "172.17.0.46", "1716", "Ratio");
			getMBeanServerConnection("S717", "Trader S717", "172.17.0.46", "1717", "Ratio");
			getMBeanServerConnection("S718", "Martin Owens", "172.17.0.46", "1718", "Ratio");
			getMBeanServerConnection("S719", "Neil Parker", "172.17.0.46", "1719", "Ratio");
			getMBeanServerConnection("S720", "Owen Quill", "172.17.0.46", "1720", "Ratio");
			getMBeanServerConnection("S721", "Peter Rhodes", "172.17.0.46", "1721", "Ratio");
			getMBeanServerConnection("S722", "Rob Steele", "172.17.0.46", "1722", "Ratio");
			getMBeanServerConnection("S723", "Simon Tate", "172.17.0.46", "1723", "Ratio");
		}

		// A separate if rather than else-if, so this group can load together with the previous
		// one.
		if ((ipToInclude!=null) && (ipToInclude.contains("172.17.0.55"))){

			getMBeanServerConnection("S201", "Sam", "172.17.0.55", "1201", "Ratio");
			getMBeanServerConnection("S202", "Trader S102", "172.17.0.55", "1202", "Ratio");
			getMBeanServerConnection("S203", "Trader S103", "172.17.0.55", "1203", "Ratio");
			getMBeanServerConnection("S204", "Trader S104", "172.17.0.55", "1204", "Ratio");
			getMBeanServerConnection("S205", "Trader S105", "172.17.0.55", "1205", "Ratio");
			getMBeanServerConnection("S206", "Trader S106", "172.17.0.55", "1206", "Ratio");
			getMBeanServerConnection("S207", "Trader S107", "172.17.0.55", "1207", "Ratio");
			getMBeanServerConnection("S208", "Trader S108", "172.17.0.55", "1208", "Ratio");
			getMBeanServerConnection("S209", "Trader S109", "172.17.0.55", "1209", "Ratio");
			getMBeanServerConnection("S210", "Trader S110", "172.17.0.55", "1210", "Ratio");
			getMBeanServerConnection("S211", "Trader S111", "172.17.0.55", "1211", "Ratio");
			getMBeanServerConnection("S212", "Trader S112", "172.17.0.55", "1212", "Ratio");
			getMBeanServerConnection("S213", "Trader S113", "172.17.0.55", "1213", "Ratio");
			getMBeanServerConnection("S214", "Trader S114", "172.17.0.55", "1214", "Ratio");
			getMBeanServerConnection("S215", "Trader S115", "172.17.0.55", "1215", "Ratio");
			getMBeanServerConnection("S216", "Trader S116", "172.17.0.55", "1216", "Ratio");
			getMBeanServerConnection("S217", "Trader S117", "172.17.0.55", "1217", "Ratio");
			getMBeanServerConnection("S218", "Trader S118", "172.17.0.55", "1218", "Ratio");
			getMBeanServerConnection("S219", "Trader S119", "172.17.0.55", "1219", "Ratio");
			getMBeanServerConnection("S220", "Trader S120", "172.17.0.55", "1220", "Ratio");
		}

		// Development User Details

		if ((ipToInclude!=null) && (ipToInclude.contains("192.168.18.140"))){

			// The two development entries form an if/else-if pair, so the second is considered
			// only when the first host is absent from the property.
			getMBeanServerConnection("dev1", "Sam Taylor", "192.168.18.140", "1101", "Ratio");
		}

		else if ((ipToInclude!=null) && (ipToInclude.contains("localhost"))){

			getMBeanServerConnection("dev2", "Alex", "localhost", "1102", "Ratio");
		}




	}
	
	/**
	 * Reads the roster file line by line, splits each line on commas and registers it. Fields are
	 * not trimmed, so a space around the port makes parseInt fail inside getMBeanServerConnection,
	 * which then logs and skips connecting. Any read error ends the rest of the file, and the
	 * reader is closed in finally.
	 */
	private void initializeFileConnections(){
		
		
		String csvFile = directoryPath;
		BufferedReader br = null;
		String line = "";
		String cvsSplitBy = ",";

		try {
			br = new BufferedReader(new FileReader(csvFile));

			while ((line = br.readLine()) != null) {

				// use comma as separator
				String[] traderlist= line.split(cvsSplitBy);
				// String.split drops trailing empty fields, so a line such as "a,b,c,d," yields
				// four fields and is skipped here. Fields beyond the fifth are ignored.
				if (traderlist.length < 5) {
					log.error("Skipping malformed trader line:" + line);
					continue;
				}
				getMBeanServerConnection(traderlist[0], traderlist[1], traderlist[2], traderlist[3], traderlist[4]);

			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			log.error("Problem retrieving  Not Found Server Connection", e);
		} catch (Exception e) {
			log.error("Problem retrieving Server Connection", e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
					log.error("Problem retrieving Connection Colsed", e);
				}
			}
		}
	
			
		}
		

	/**
	 * Registers the user on first sight, then connects only when no connection is stored yet and a
	 * plain TCP probe succeeds. The display name and strategy are fixed by the first registration,
	 * and later calls with other values do not change them. It returns the stored, new or null
	 * connection, and keeps the connector so uninit can close it.
	 */
	private MBeanServerConnection getMBeanServerConnection(String userId, String userName, String hostName, String portNum, String strategy) { 

		RiskAggregatorData riskData = userIdentityMap.get(userId);

		if (riskData == null) {
			riskData = new RiskAggregatorData();
			riskData.setUserName(userName);
			riskData.setStrategy(strategy);
			userIdentityMap.put(userId, riskData);
			
		}

		MBeanServerConnection mbsc = riskData.getmBeanServerConnection();
		
		try {
			// Short-circuit order means the socket probe runs only for users who are not yet
			// connected. A non-numeric port throws NumberFormatException, which the catch below
			// logs.
			if (mbsc == null && isPortInUse(hostName, Integer.parseInt(portNum))) {
				JMXServiceURL u = new JMXServiceURL(getJMXServiceUrl(hostName, portNum));
				JMXConnector c = JMXConnectorFactory.connect(u);
				mbsc = c.getMBeanServerConnection();
				
				riskData.setmBeanServerConnection(mbsc);
				riskData.setjMXConnector(c);

				// From here the user's refreshes start returning live values instead of defaults.
				log.info("connected with userId:" + userId + ", connection" + c);		
			}	

		} catch (Exception e) {
			log.error("Problem retrieving MBeanServerConnection", e);
		}


		return mbsc;
	}

	private String getJMXServiceUrl(String hostName, String portNum) {
		return "service:jmx:rmi:///jndi/rmi://" + hostName + ":" + portNum + "/jmxrmi";
	}

	/**
	 * Refreshes synchronously on the caller's thread, with up to thirteen remote calls per
	 * connected user, and then returns the shared map.
	 */
	public ArrayMap<String, Map<String, Object>> getUpdatedRiskData() {
		calculateRiskAggregatorData();			

		return riskAggregatorData;
	}
	
	/**
	 * Opens a TCP socket and closes it straight away, so true only means something accepted the
	 * connection. The constructor has no connect timeout, so a silent host can block for as long
	 * as the operating system allows.
	 */
	private boolean isPortInUse(String host, int port) {
	    // Assume no connection is possible.
	    boolean result = false;

	    try {
	      (new Socket(host, port)).close();
	      result = true;
	    }
	    catch(Exception e) {
	      log.error("Not able to connect to host:"+host+", port:"+port);
	    }

	    return result;
	  }
	
	/**
	 * Queues the property roster load. The Future is discarded, so the catch is what makes
	 * failures visible in the log. Calling this after uninit throws RejectedExecutionException to
	 * the caller.
	 */
	public void asyncInitialize() {
		executor.submit(new Runnable() {
			public void run() {
				try {
					initializeJMXMap();
				} catch (Throwable t) {
					log.info("Problem with initializing JMX MApping", t);
				}

			}
		});
	}
	/**
	 * Queues the file roster load behind any earlier task on the same single thread, with the same
	 * logging and rejection behaviour as asyncInitialize.
	 */
	public void asyncInitialize1() {
		executor.submit(new Runnable() {
			public void run() {
				try {
					initializeFileConnections();
					
				} catch (Throwable t) {
					t.printStackTrace();
					log.info("Problem with initializing File connections", t);
				}

			}
		});
	}
}
