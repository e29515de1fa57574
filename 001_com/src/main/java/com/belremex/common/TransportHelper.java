/*
 * Loads a deployment XML resource into an in-memory list of hosts, each with server and client
 * entries, then works out this process's connection details from it. init must run first: it takes
 * the resource path from the clientCall flag, parses each host with its servers, brokers and
 * clients, and appends them to the shared hosts list. The lookups match entries against the
 * build_env system property. getUrl builds a tcp URL from the matching host address and port, and
 * in server mode it records the matched description, which the no-argument getBrokerUrls then
 * reads. In client mode getUrl also sets serverPath and strategies system properties, and in dev
 * mode executionMode as well.
 */
package com.belremex.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TransportHelper {

  /**
   * System property key that getClientUrl writes in dev mode.
   */
  private final static String EXECUTION_MODE = "executionMode";

  /**
   * Client executionMode value, compared without regard to case, that selects the dev branch in
   * getClientUrl.
   */
  private final static String ALGO_DEVELOPMENT_MODE = "dev";

  /**
   * System property key for the release directory; getClientUrl sets it in both branches.
   */
  private final static String SERVER_PATH = "serverPath";

  /**
   * System property compared, ignoring case, with server and client descriptions to choose the
   * active entry. The lookups call a method on its value, so it must be set before they run.
   */
  private final static String BUILD_ENVIRONMENT = "build_env";

  /**
   * System property key under which a client's strategies attribute is published.
   */
  private final static String STRATEGIES_LIST = "strategies";


  private static Logger log = LoggerFactory.getLogger(TransportHelper.class);

  /**
   * Filled by init and read by every lookup; each init call appends to it, so a second call adds
   * the same hosts again.
   */
  private List<Host> hosts = new ArrayList<Host>();
  /**
   * Decides both the config resource path and whether getUrl resolves a client or a server URL, so
   * it must be set before init.
   */
  private boolean clientCall;
  /**
   * Assigned only by getServerUrl, so it stays null until getUrl has matched a server in server
   * mode.
   */
  private String serverLogicalName;
  /**
   * Read and written only through its getter and setter; no lookup here uses it.
   */
  private String serverIP;

  /**
   * Every failure, including parse, I/O and number errors, is only logged. A failed init therefore
   * leaves hosts empty or partly filled, and callers get no exception.
   */
  public void init() {
    try {
      log.info("current working directory=" + System.getProperty("user.dir"));

      Document doc = getDocument();
      // Merges adjacent text nodes so the tree has a consistent shape; only attributes are read
      // after this.
      doc.getDocumentElement().normalize();

      log.info("Root element :" + doc.getDocumentElement().getNodeName());
      // getElementsByTagName searches all descendants, so host elements are collected at any depth
      // and in document order.
      NodeList nList = doc.getDocumentElement().getElementsByTagName("host");;
      populateHostsList(nList, doc);
    } catch (ParserConfigurationException pce) {
      log.error(pce.getMessage(), pce);
    } catch (SAXException se) {
      log.error(se.getMessage(), se);
    } catch (IOException ioe) {
      log.error(ioe.getMessage(), ioe);
    } catch (Exception e) {
      log.error(e.getMessage(), e);
    }
  }

  /**
   * Builds each Host from its own attributes first, then attaches its servers and its clients, and
   * appends it to hosts.
   */
  private void populateHostsList(NodeList nList, Document doc) throws Exception {
    for (int temp = 0; temp < nList.getLength(); temp++) {
      Node nNode = nList.item(temp);
      log.info("Current Element :" + nNode.getNodeName());
      if (nNode.getNodeType() == Node.ELEMENT_NODE) {

        Element eElement = (Element) nNode;
        Host host = getHost(eElement);

        // getServers returns null when a host has no servers element, and the lookups iterate this
        // list directly, so each host in the file is expected to carry one.
        List<Host.Server> servers = getServers(eElement);
        host.setServers(servers);

        List<Host.Client> clients = getClients(eElement);
        host.setClients(clients);

        hosts.add(host);
      }
    }
    log.info("hosts populated size=:" + hosts.size());

  }

  /**
   * Reads the config through the class loader, from the classpath rather than a file path; client
   * and server runs look under different resource names.
   */
  private Document getDocument() throws ParserConfigurationException, SAXException, IOException {
    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    // external entities are not resolved while reading the deployment config
    dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();


    String configFile =
        isClientCall() ? "deployment_config.xml" : "conf/deployment_config.xml";

    // getResourceAsStream returns null for a missing resource, and parse then throws; init logs
    // that and hosts stays empty.
    Document doc =
        dBuilder.parse(getClass().getClassLoader().getResourceAsStream(configFile));
    return doc;
  }

  /**
   * Each clients element found replaces the list, so if a host has several, only the last one's
   * clients survive; with none, the result is null.
   */
  private List<Host.Client> getClients(Element eElement) {
    List<Host.Client> clients = null;
    NodeList clientsList = eElement.getElementsByTagName("clients");
    for (int cIndex = 0; cIndex < clientsList.getLength(); cIndex++) {
      Node clientNode = clientsList.item(cIndex);
      log.info("Current Element :" + clientNode.getNodeName());
      if (clientNode.getNodeType() == Node.ELEMENT_NODE) {

        Element cElement = (Element) clientNode;
        NodeList clientList = cElement.getElementsByTagName("client");
        clients = new ArrayList<Host.Client>();
        populateClients(clientList, clients);
      }
    }
    return clients;
  }

  /**
   * A client that fails to build is logged and left out, and the remaining ones are still added.
   */
  private void populateClients(NodeList clientList, List<Host.Client> clients) {
    for (int cIndex2 = 0; cIndex2 < clientList.getLength(); cIndex2++) {

      Node clNode = clientList.item(cIndex2);
      log.info("Current Element :" + clNode.getNodeName());
      if (clNode.getNodeType() == Node.ELEMENT_NODE) {
        Element clElement = (Element) clNode;
        try {
          clients.add(addClient(clElement));
        } catch (Exception e) {
          log.error(e.getMessage(), e);
        }
      }
    }
  }

  /**
   * getAttribute returns an empty string for a missing attribute, so absent values become empty
   * strings rather than null. The exception is executionMode, which stays null unless it is
   * non-empty.
   */
  private Host.Client addClient(Element clElement) throws Exception {
    // Client is an inner class of Host, so a throwaway Host is created only to construct it; that
    // Host is not the one the client ends up in.
    Host.Client client = (new Host()).new Client();
    client.setDescription(clElement.getAttribute("description"));
    client.setDest(clElement.getAttribute("dest"));
    client.setDrive(clElement.getAttribute("drive"));
    client.setReleaseFrom(clElement.getAttribute("releaseFrom"));
    client.setType(clElement.getAttribute("type"));
    client.setServer(clElement.getAttribute("server"));

    String executionMode = clElement.getAttribute("executionMode");
    log.info("executionMode=" + executionMode + " client=" + client.getDescription());

    if (null != executionMode && !executionMode.isEmpty())
      client.setExecutionMode(executionMode);

    client.setStrategies(clElement.getAttribute("strategies"));

    return client;
  }

  /**
   * Works the same way as getClients: the last servers element wins, and null means none was
   * found.
   */
  private List<Host.Server> getServers(Element eElement) {
    NodeList serversList = eElement.getElementsByTagName("servers");
    List<Host.Server> servers = null;
    for (int sIndex = 0; sIndex < serversList.getLength(); sIndex++) {
      Node serverNode = serversList.item(sIndex);
      log.info("Current Element :" + serverNode.getNodeName());
      if (serverNode.getNodeType() == Node.ELEMENT_NODE) {

        Element sElement = (Element) serverNode;
        NodeList serverList = sElement.getElementsByTagName("server");
        servers = new ArrayList<Host.Server>();
        populateServers(serverList, servers);
      }
    }

    return servers;
  }

  /**
   * A server that fails to build is logged and skipped, and the rest are still added.
   */
  private void populateServers(NodeList serverList, List<Host.Server> servers) {
    for (int index = 0; index < serverList.getLength(); index++) {

      Node sNode = serverList.item(index);
      log.info("Current Element :" + sNode.getNodeName());
      if (sNode.getNodeType() == Node.ELEMENT_NODE) {
        Element serverElement = (Element) sNode;
        try {
          servers.add(addServer(serverElement));
        } catch (Exception e) {
          log.error(e.getMessage(), e);
        }
      }
    }
  }

  /**
   * activeMqPort is kept as text and is later appended to URLs without being parsed.
   */
  private Host.Server addServer(Element serverElement) throws Exception {
    Host.Server server = (new Host()).new Server();
    server.setDescription(serverElement.getAttribute("description"));
    server.setDest(serverElement.getAttribute("dest"));
    server.setDrive(serverElement.getAttribute("drive"));
    server.setReleaseFrom(serverElement.getAttribute("releaseFrom"));
    server.setType(serverElement.getAttribute("type"));
    server.setActiveMqPort(serverElement.getAttribute("activeMqPort"));
    List<Broker> brokers = populateBrokers(serverElement);
    server.setBrokers(brokers);
    return server;
  }

  /**
   * Collects broker elements from every brokers element under the server, in document order.
   * Unlike servers and clients, the result is never null, so an empty list means there are no
   * brokers.
   */
  private List<Broker> populateBrokers(Element serverElement) {

    List<Broker> brokers = new ArrayList<>();
    NodeList brokersList = serverElement.getElementsByTagName("brokers");
    for (int sIndex = 0; sIndex < brokersList.getLength(); sIndex++) {
      Node brokersNode = brokersList.item(sIndex);
      log.info("Current Element :" + brokersNode.getNodeName());
      if (brokersNode.getNodeType() == Node.ELEMENT_NODE) {

        Element sElement = (Element) brokersNode;
        NodeList brokerList = sElement.getElementsByTagName("broker");
        for (int index = 0; index < brokerList.getLength(); index++) {
          Node brokerNode = brokerList.item(index);
          log.info("Current Element :" + brokerNode.getNodeName());

          if (brokerNode.getNodeType() == Node.ELEMENT_NODE) {
            Element brokerElement = (Element) brokerNode;
            brokers.add(populateBroker(brokerElement));
          }
        }
      }
    }

    return brokers;
  }

  /**
   * Only value is read later, by getBrokerUrls; name is stored but not used in any lookup.
   */
  private Broker populateBroker(Element brokerElement) {
    Broker broker = new Broker();
    broker.setName(brokerElement.getAttribute("name"));
    broker.setValue(brokerElement.getAttribute("value"));
    return broker;
  }

  /**
   * secondaryOMSPort is parsed only when the attribute is present, and otherwise stays 0. A
   * non-numeric value throws NumberFormatException, which ends the host loop; init logs it and
   * keeps the hosts added so far.
   */
  private Host getHost(Element eElement) {
    Host host = new Host();
    host.setIp(eElement.getAttribute("ip"));
    host.setSecondaryIp(eElement.getAttribute("secondaryIp"));
    if (eElement.hasAttribute("secondaryOMSPort")) {
      host.setSecondaryOMSPort(Integer.parseInt(eElement.getAttribute("secondaryOMSPort")));
    }
    host.setUser(eElement.getAttribute("user"));
    host.setPassword(eElement.getAttribute("password"));
    return host;
  }

  public List<Host> getHosts() {
    return hosts;
  }

  public void setHosts(List<Host> hosts) {
    this.hosts = hosts;
  }


  public String getUrl() {
    String url = "tcp://";
    try {
      log.info("hosts size=" + hosts.size());
      return !isClientCall() ? getServerUrl(url) : getClientUrl(url);
    } catch (UnknownHostException ue) {
      log.error(ue.getMessage(), ue);;
    } catch (Exception e) {
      log.error(e.getMessage(), e);
    }
    return null;
  }

  /**
   * Keeps overwriting on each match, so the last matching server across all hosts decides the
   * result. It returns null when nothing matches, and localhost when the matching host's address
   * is empty.
   */
  public String getHostIP() {
    String hostIP = null;
    for (Host host : hosts) {
      List<Host.Server> servers = host.getServers();
      for (Host.Server server : servers) {
        if (System.getProperty(BUILD_ENVIRONMENT).equalsIgnoreCase(server.getDescription())) {
          hostIP = host.getIp();
          if (hostIP == null || hostIP.isEmpty()) hostIP = "localhost";
          log.info("Host IP to use: " + hostIP);
        }
      }
    }
    return hostIP;
  }

  /**
   * Uses the same last-match scan. -1 means no server matched, while 0 means the matching host had
   * no secondaryOMSPort attribute.
   */
  public int getSecondaryOMSPort() {
    int secondaryOMSPort = -1;
    for (Host host : hosts) {
      List<Host.Server> servers = host.getServers();
      for (Host.Server server : servers) {
        if (System.getProperty(BUILD_ENVIRONMENT).equalsIgnoreCase(server.getDescription())) {
          secondaryOMSPort = host.getSecondaryOMSPort();
          log.info("secondaryOMSPort to use: " + secondaryOMSPort);
        }
      }
    }
    return secondaryOMSPort;
  }

  /**
   * Uses the name recorded by getServerUrl, so getUrl must have run in server mode and found a
   * match before this is called.
   */
  public List<String> getBrokerUrls() {
    return getBrokerUrls(getServerId());
  }

  /**
   * The break leaves only the inner loop, so the first matching server on each host adds its
   * broker values, in host order. Matching ignores case.
   */
  public List<String> getBrokerUrls(String serverName) {
    List<String> brokerUrls = new ArrayList<>();
    for (Host host : hosts) {
      List<Host.Server> servers = host.getServers();
      for (Host.Server server : servers) {
        if (serverName.equalsIgnoreCase(server.getDescription())) {
          for (Broker broker : server.getBrokers()) {
            brokerUrls.add(broker.getValue());
          }
          break;
        }
      }
    }
    return brokerUrls;
  }


  /**
   * Takes the first client whose description matches build_env. The address comes from the host
   * that holds that client, but the port comes from the server named in the client's server
   * attribute. serverPath and strategies are set as system properties before the URL is returned.
   */
  private String getClientUrl(String url) throws UnknownHostException {
    for (Host host : hosts) {
      List<Host.Client> clients = host.getClients();
      for (Host.Client client : clients) {
        log.info("client name:" + client.getDest() + ", client.desc:" + client.getDescription());
        if (client != null
            && System.getProperty(BUILD_ENVIRONMENT).equalsIgnoreCase(client.getDescription())) {
          // This lookup uses an exact, case-sensitive match, unlike the build_env checks. A null
          // result makes the port read below throw, which getUrl logs before returning null.
          Host.Server server = getServerForClient(client.getServer());

          String hostIP = host.getIp();

          if (hostIP == null || hostIP.isEmpty())
            hostIP = "localhost";

          url += hostIP + ":";

          url += server.getActiveMqPort();
          String strategies = client.getStrategies();

          log.info("Execution mode is:" + client.getExecutionMode() + " strategies=" + strategies
              + ", host ip:" + host.getIp());
          // In dev mode serverPath must already be set: it is read and written back unchanged, and
          // a null value makes setProperty throw. In the other mode the path comes from the
          // server's version.txt.
          if (null != client.getExecutionMode()
              && client.getExecutionMode().equalsIgnoreCase(ALGO_DEVELOPMENT_MODE)) {
            String serverPath = System.getProperty(SERVER_PATH);
            System.setProperty(SERVER_PATH, serverPath);
            System.setProperty(EXECUTION_MODE, ALGO_DEVELOPMENT_MODE);
            System.setProperty(STRATEGIES_LIST, strategies);
            return url;
          } else {
            // getServerPath returns null when version.txt cannot be read; setProperty then throws,
            // and getUrl logs the error and returns null.
            String serverPath = getServerPath(server);
            System.setProperty(SERVER_PATH, serverPath);

            System.setProperty(STRATEGIES_LIST, strategies);
            return url;
          }
        }
      }
    }
    return null;
  }


  // resolves the release directory named by the first line of the server's version.txt
  private String getServerPath(Host.Server server) {
    BufferedReader br = null;
    String versionFilePath = null;
    String serverPath = null;
    try {
      // Reads the version file named by getServerVersionFilePath; its first line names the release
      // subdirectory.
      versionFilePath = getServerVersionFilePath(server);
      File file = new File(versionFilePath);
      br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

      // Only the first line is read. For an empty file readLine returns null, and the path then
      // contains the text null where the version would be.
      String version = br.readLine();
      // Example: D:/rel/app/version.txt whose first line is r5 becomes D:/rel/app/r5/. replace
      // changes every occurrence of version.txt, not only the last one.
      serverPath = versionFilePath.replace("version.txt", version + "/");

    } catch (FileNotFoundException e) {
      log.error(e.getMessage(), e);
    } catch (IOException e) {
      log.error(e.getMessage(), e);
    } finally {
      try {
        if (br != null) br.close();
      } catch (IOException e) {
        log.error(e.getMessage(), e);
      }
    }

    return serverPath;

  }

  /**
   * The drive attribute holds $ where the colon belongs, so it is turned back into a colon, and
   * then all backslashes become slashes. Example: drive D$ and dest \rel\app give
   * D:/rel/app/version.txt.
   */
  private String getServerVersionFilePath(Host.Server server) {
    String drive = server.getDrive().replace('$', ':');
    String destinationDir = server.getDest();
    StringBuilder sb = new StringBuilder(drive);
    sb.append(destinationDir);
    sb.append("/version.txt");
    return sb.toString().replace('\\', '/');
  }

  /**
   * Returns at the first server, taking hosts in order, whose description matches build_env
   * ignoring case. That description becomes the logical name read by getServerId and
   * getBrokerUrls; with no match the name keeps its earlier value.
   */
  private String getServerUrl(String url) throws UnknownHostException {
    for (Host host : hosts) {
      List<Host.Server> servers = host.getServers();
      log.info(" servers size=" + servers.size());
      for (Host.Server server : servers) {
        if (System.getProperty(BUILD_ENVIRONMENT).equalsIgnoreCase(server.getDescription())) {
          String hostIP = host.getIp();
          if (hostIP == null || hostIP.isEmpty()) hostIP = "localhost";

          url += hostIP + ":";

          url += server.getActiveMqPort();
          log.info("url =" + url);
          setServerLogicalName(server.getDescription());
          return url;
        }
      }
    }
    return null;
  }

  private void setServerLogicalName(String serverLogicalName) {
    this.serverLogicalName = serverLogicalName;
  }

  /**
   * Uses an exact, case-sensitive match and returns the first match. When no server has the name,
   * it logs this and returns null.
   */
  private Host.Server getServerForClient(String serverDescription) throws UnknownHostException {
    for (Host host : hosts) {
      List<Host.Server> servers = host.getServers();
      for (Host.Server server : servers) {
        if (serverDescription.equals(server.getDescription())) {
          return server;
        }
      }
    }
    log.info("No server found with name=" + serverDescription);
    return null;
  }

  /**
   * Non-static inner class, so each instance holds a reference to a TransportHelper. It carries
   * one host element's attributes together with its parsed server and client lists.
   */
  class Host {
    private String ip;
    private String secondaryIp;
    /**
     * Stays 0 when the host element has no secondaryOMSPort attribute.
     */
    private int secondaryOMSPort;
    private String user;
    private String password;

    private List<Server> servers;
    private List<Client> clients;


    /**
     * Returns the secondary address whenever the secondaryIp system property equals true, ignoring
     * case. Every URL and host-IP lookup goes through this method. A missing secondaryIp attribute
     * reads as empty, so those callers then fall back to localhost.
     */
    public String getIp() {
      String isSecondary = System.getProperty("secondaryIp");
      if (isSecondary != null && isSecondary.equalsIgnoreCase("true")) {
        return secondaryIp;
      }
      return ip;
    }

    public void setIp(String ip) {
      this.ip = ip;
    }

    public String getSecondaryIp() {
      return secondaryIp;
    }

    public void setSecondaryIp(String secondaryIp) {
      this.secondaryIp = secondaryIp;
    }

    public int getSecondaryOMSPort() {
      return secondaryOMSPort;
    }

    public void setSecondaryOMSPort(int secondaryOMSPort) {
      this.secondaryOMSPort = secondaryOMSPort;
    }

    public String getUser() {
      return user;
    }

    public void setUser(String user) {
      this.user = user;
    }

    public String getPassword() {
      return password;
    }

    public void setPassword(String password) {
      this.password = password;
    }

    public List<Server> getServers() {
      return servers;
    }

    public void setServers(List<Server> servers) {
      this.servers = servers;
    }

    public List<Client> getClients() {
      return clients;
    }

    public void setClients(List<Client> clients) {
      this.clients = clients;
    }


    /**
     * Holds one server element. Its description is matched against build_env and against a
     * client's server attribute.
     */
    class Server {
      private String dest;
      private String drive;
      private String description;
      private String releaseFrom;
      private String type;
      /**
       * Kept as text and appended to the URL exactly as written.
       */
      private String activeMqPort;
      /**
       * Never null once parsed, because populateBrokers always returns a list.
       */
      private List<Broker> brokers;


      public String getDest() {
        return dest;
      }

      public void setDest(String dest) {
        this.dest = dest;
      }

      public String getDrive() {
        return drive;
      }

      public void setDrive(String drive) {
        this.drive = drive;
      }

      public String getDescription() {
        return description;
      }

      public void setDescription(String description) {
        this.description = description;
      }

      public String getReleaseFrom() {
        return releaseFrom;
      }

      public void setReleaseFrom(String releaseFrom) {
        this.releaseFrom = releaseFrom;
      }

      public String getType() {
        return type;
      }

      public void setType(String type) {
        this.type = type;
      }

      public String getActiveMqPort() {
        return activeMqPort;
      }

      public void setActiveMqPort(String activeMqPort) {
        this.activeMqPort = activeMqPort;
      }

      public List<Broker> getBrokers() {
        return brokers;
      }

      public void setBrokers(List<Broker> brokers) {
        this.brokers = brokers;
      }

    }


    /**
     * Holds one client element; only description, server, executionMode and strategies are read by
     * the lookups.
     */
    class Client {
      private String dest;
      private String drive;
      private String description;
      private String releaseFrom;
      private String type;
      /**
       * Null unless the attribute was non-empty; getClientUrl compares it with dev, ignoring case.
       */
      private String executionMode;
      /**
       * Description of the server whose port the client URL uses; it is matched case-sensitively.
       */
      private String server;
      /**
       * Published as the strategies system property; it is an empty string when the attribute is
       * missing.
       */
      private String strategies;

      public String getDest() {
        return dest;
      }

      public String getStrategies() {
        return strategies;
      }

      public void setStrategies(String strategies) {
        this.strategies = strategies;
      }

      public void setServer(String server) {
        this.server = server;
      }

      public String getServer() {
        return server;
      }

      public void setExecutionMode(String executionMode) {
        this.executionMode = executionMode;
      }

      public String getExecutionMode() {
        return executionMode;
      }

      public void setDest(String dest) {
        this.dest = dest;
      }

      public String getDrive() {
        return drive;
      }

      public void setDrive(String drive) {
        this.drive = drive;
      }

      public String getDescription() {
        return description;
      }

      public void setDescription(String description) {
        this.description = description;
      }

      public String getReleaseFrom() {
        return releaseFrom;
      }

      public void setReleaseFrom(String releaseFrom) {
        this.releaseFrom = releaseFrom;
      }

      public String getType() {
        return type;
      }

      public void setType(String type) {
        this.type = type;
      }

    }
  }

  /**
   * Name and value pair from a broker element; only value is read, by getBrokerUrls.
   */
  class Broker {
    private String name;
    private String value;

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public String getValue() {
      return value;
    }

    public void setValue(String value) {
      this.value = value;
    }
  }

  /**
   * Returns the description recorded by getServerUrl, or null until a server has been matched.
   */
  public String getServerId() {
    return  getServerLogicalName();
  }

  private String getServerLogicalName() {
    return serverLogicalName;
  }

  public boolean isClientCall() {
    return clientCall;
  }

  public void setClientCall(boolean clientCall) {
    this.clientCall = clientCall;
  }

  public String getServerIP() {
    return serverIP;
  }

  public void setServerIP(String serverIP) {
    this.serverIP = serverIP;
  }
}
