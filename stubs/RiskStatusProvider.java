// Stand-in for the strategy server's JMX risk MBean "bean:name=RiskStatusProvider", which RiskAggregator reads
// (selected with -DJMX_IP=localhost: user dev2 on localhost:1102). It keeps the risk figures and limits it is
// given (name=value arguments, JMX setAttribute, RiskAggregator's update* operations) and answers them back
// to the get* operations RiskAggregator invokes. Served over JMX/RMI on 127.0.0.1 only.
package stubs;

import com.belremex.common.watchlist.WatchlistData;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RiskStatusProvider implements DynamicMBean {

	private static final Logger log = LoggerFactory.getLogger(RiskStatusProvider.class);

	// figures and limits by attribute name; Integer as RiskAggregator casts them, TotalGamma a Double
	private final Map<String, Object> values = new ConcurrentHashMap<>();
	private Registry registry;
	private JMXConnectorServer server;

	public RiskStatusProvider() {
		for (String name : new String[] {"TotalMTM", "CurrentMarginUsed", "MarginLimit", "TotalDelta", "TotalVega",
				"TotalTheta", "MTMLimit", "OrdervalueLimit", "QuantityLimit", "RatioMaxLimit", "TotalDeltaMaxLimit"}) {
			values.put(name, 0);
		}
		values.put("TotalGamma", 0.0);
		values.put("WatchlistData", new WatchlistData());
	}

	private String attributeName(String name) throws AttributeNotFoundException {
		for (String key : values.keySet()) {
			if (key.equalsIgnoreCase(name)) {
				return key;
			}
		}
		throw new AttributeNotFoundException(name);
	}

	@Override
	public Object getAttribute(String name) throws AttributeNotFoundException {
		return values.get(attributeName(name));
	}

	@Override
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException {
		String name = attributeName(attribute.getName());
		Object value = attribute.getValue();
		if (value instanceof Number) {
			value = "TotalGamma".equals(name) ? (Object) ((Number) value).doubleValue() : (Object) ((Number) value).intValue();
		}
		values.put(name, value);
		log.info(name + "=" + value);
	}

	@Override
	public AttributeList getAttributes(String[] names) {
		AttributeList list = new AttributeList();
		for (String name : names) {
			if (values.containsKey(name)) {
				list.add(new Attribute(name, values.get(name)));
			}
		}
		return list;
	}

	@Override
	public AttributeList setAttributes(AttributeList attributes) {
		AttributeList set = new AttributeList();
		for (Attribute attribute : attributes.asList()) {
			try {
				setAttribute(attribute);
				set.add(attribute);
			} catch (AttributeNotFoundException e) {
				log.error("No attribute " + attribute.getName());
			}
		}
		return set;
	}

	// getX answers attribute X; updateX(Double) keeps the new limit X and answers true
	@Override
	public Object invoke(String actionName, Object[] params, String[] signature) throws ReflectionException {
		try {
			if (actionName.startsWith("get") && (params == null || params.length == 0)) {
				return getAttribute(actionName.substring(3));
			}
			if (actionName.startsWith("update") && params != null && params.length == 1) {
				setAttribute(new Attribute(actionName.substring(6), params[0]));
				return Boolean.TRUE;
			}
		} catch (AttributeNotFoundException e) {
			// falls through to the error below
		}
		throw new ReflectionException(new NoSuchMethodException(actionName), "No operation " + actionName);
	}

	@Override
	public MBeanInfo getMBeanInfo() {
		MBeanAttributeInfo[] attributes = new MBeanAttributeInfo[values.size()];
		int i = 0;
		for (Map.Entry<String, Object> e : values.entrySet()) {
			attributes[i++] = new MBeanAttributeInfo(e.getKey(), e.getValue().getClass().getName(), e.getKey(), true, true, false);
		}
		return new MBeanInfo(getClass().getName(), "risk figures and limits of one user", attributes, null, null, null);
	}

	/** Serves the MBean on service:jmx:rmi:///jndi/rmi://127.0.0.1:port/jmxrmi. */
	public void start(int port) throws Exception {
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		RMIServerSocketFactory loopback = p -> new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
		registry = LocateRegistry.createRegistry(port, null, loopback);
		MBeanServer mbs = MBeanServerFactory.newMBeanServer();
		mbs.registerMBean(this, new ObjectName("bean:name=RiskStatusProvider"));
		server = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"),
				Map.of(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, loopback), mbs);
		server.start();
		log.info("RiskStatusProvider at " + server.getAddress());
	}

	public void stop() throws Exception {
		server.stop();
		UnicastRemoteObject.unexportObject(registry, true);
	}

	/** args: port [Name=value ...], e.g. 1102 TotalMTM=12500 MarginLimit=500000 TotalGamma=0.4 */
	public static void main(String[] args) throws Exception {
		RiskStatusProvider provider = new RiskStatusProvider();
		for (int i = 1; i < args.length; i++) {
			String[] nameValue = args[i].split("=", 2);
			provider.setAttribute(new Attribute(nameValue[0], Double.valueOf(nameValue[1])));
		}
		provider.start(Integer.parseInt(args[0]));
		Thread.currentThread().join();
	}
}
