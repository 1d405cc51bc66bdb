// Stand-in for the Planning server: an RMI registry on the loopback address that binds
// "HspBeanFactory" (HyperionPlanningBeanFactory) and serves HspHALBean sessions. Applications,
// users and the HAL interface version are read from a properties file named at start-up; saved
// members, UDA definitions, locks, loads and cube refreshes are recorded in order and printed.
package com.brinera.planning;

import java.io.FileInputStream;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import dataquality.DataQualityServer;

/**
 * Data file keys: <code>hal.version</code>; <code>users</code> = user:password,...;
 * <code>applications</code> = app,...; per application <code>app.dimensions</code>,
 * <code>app.attributeDimensions</code>, <code>app.udaPorts</code> (three ports),
 * <code>app.ports.dim</code> (member name port first, parent port second) and optionally
 * <code>app.members.dim</code> (members already in the dimension; the dimension itself is its root).
 */
public class StandInPlanningServer implements HyperionPlanningBeanFactory
{
  public static final String BINDING = "HspBeanFactory";

  private final Properties data;
  private final int halVersion;
  private final Map<String, String> passwords = new HashMap<String, String>();
  /** app/dimension -> member names that exist */
  private final Map<String, Set<String>> members = new HashMap<String, Set<String>>();
  /** app/dimension -> session holding the lock */
  private final Map<String, Session> locks = new HashMap<String, Session>();
  private final Map<String, String[]> tokens = new HashMap<String, String[]>();
  private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
  private final List<Session> sessions = new ArrayList<Session>();
  private Registry registry;

  public StandInPlanningServer(Properties data)
  {
    this.data = data;
    this.halVersion = Integer.parseInt(data.getProperty("hal.version", "5").trim());
    for (String pair : list("users")) {
      int colon = pair.indexOf(':');
      passwords.put(pair.substring(0, colon), pair.substring(colon + 1));
    }
  }

  /** Usage: StandInPlanningServer &lt;data file&gt; [port, default 11333] */
  public static void main(String[] args) throws Exception
  {
    Properties data = new Properties();
    InputStream in = new FileInputStream(args[0]);
    try {
      data.load(in);
    } finally {
      in.close();
    }
    int port = args.length > 1 ? Integer.parseInt(args[1]) : 11333;
    new StandInPlanningServer(data).start(port);
    System.out.println("Planning stand-in serving rmi://127.0.0.1:" + port + "/" + BINDING);
  }

  /** Starts a registry on the loopback address and binds the factory in it. */
  public void start(int port) throws RemoteException
  {
    if (System.getProperty("java.rmi.server.hostname") == null) {
      System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    }
    registry = LocateRegistry.createRegistry(port, null, DataQualityServer.LOCAL);
    registry.rebind(BINDING, UnicastRemoteObject.exportObject(this, 0, null, DataQualityServer.LOCAL));
  }

  public void stop() throws Exception
  {
    registry.unbind(BINDING);
    UnicastRemoteObject.unexportObject(this, true);
    synchronized (this) {
      for (Session s : sessions) {
        UnicastRemoteObject.unexportObject(s, true);
      }
    }
    UnicastRemoteObject.unexportObject(registry, true);
  }

  /** @return what the server recorded, in order */
  public List<String> getEvents()
  {
    synchronized (events) {
      return new ArrayList<String>(events);
    }
  }

  public synchronized HspHALBean createHspHALBean() throws RemoteException
  {
    Session s = new Session();
    sessions.add(s);
    return (HspHALBean) UnicastRemoteObject.exportObject(s, 0, null, DataQualityServer.LOCAL);
  }

  private List<String> list(String key)
  {
    String value = data.getProperty(key, "").trim();
    List<String> result = new ArrayList<String>();
    if (value.length() > 0) {
      for (String item : value.split(",")) {
        result.add(item.trim());
      }
    }
    return result;
  }

  private void record(String event)
  {
    events.add(event);
    System.out.println(event);
  }

  /** One client session. Errors are reported as IllegalStateException with the reason. */
  private class Session implements HspHALBean
  {
    private String user;
    private String app;
    private boolean loading;

    public String[] getApplications()
    {
      return list("applications").toArray(new String[0]);
    }

    public void Login(String server, String user, String password, String application)
    {
      synchronized (StandInPlanningServer.this) {
        if (password == null || !password.equals(passwords.get(user))) {
          throw new IllegalStateException("Invalid user name or password for " + user);
        }
        if (!list("applications").contains(application)) {
          throw new IllegalStateException("Unknown application " + application);
        }
        this.user = user;
        this.app = application;
      }
    }

    public void HALogin(String server, String user, String ssoToken)
    {
      synchronized (StandInPlanningServer.this) {
        String[] owner = tokens.get(ssoToken);
        if (owner == null || !owner[0].equals(user)) {
          throw new IllegalStateException("Invalid SSO token for " + user);
        }
        this.user = user;
        this.app = owner[1];
      }
    }

    public void LogOff()
    {
      synchronized (StandInPlanningServer.this) {
        locks.values().removeAll(Collections.singleton(this));
        user = null;
        app = null;
        loading = false;
      }
    }

    public String GetSSOToken()
    {
      synchronized (StandInPlanningServer.this) {
        checkLogin();
        String token = UUID.randomUUID().toString();
        tokens.put(token, new String[] {user, app});
        return token;
      }
    }

    public String[] getHALDimensionNames()
    {
      checkLogin();
      return list(app + ".dimensions").toArray(new String[0]);
    }

    public String[] getAttributeDimensionNames()
    {
      checkLogin();
      return list(app + ".attributeDimensions").toArray(new String[0]);
    }

    public String[] getMemberFieldsInfo(String dimension)
    {
      checkDimension(dimension);
      return list(app + ".ports." + dimension).toArray(new String[0]);
    }

    public String[] getUDAFieldsInfo()
    {
      checkLogin();
      if (halVersion < 4) {
        throw new IllegalStateException("UDA definitions need HAL interface version 4");
      }
      return list(app + ".udaPorts").toArray(new String[0]);
    }

    public int getHALInterfaceVersion()
    {
      return halVersion;
    }

    public void beginLoad(boolean replaceData)
    {
      synchronized (StandInPlanningServer.this) {
        checkLogin();
        if (loading) {
          throw new IllegalStateException("A load is already active");
        }
        loading = true;
        record("beginLoad " + app + " replaceData=" + replaceData);
      }
    }

    public void endLoad()
    {
      synchronized (StandInPlanningServer.this) {
        checkLoading();
        loading = false;
        record("endLoad " + app);
      }
    }

    public void lockDimension(String dimension)
    {
      synchronized (StandInPlanningServer.this) {
        checkDimension(dimension);
        checkNotLockedByOther(dimension);
        locks.put(app + "/" + dimension, this);
        record("lockDimension " + app + "." + dimension);
      }
    }

    public void unlockDimension(String dimension)
    {
      synchronized (StandInPlanningServer.this) {
        if (locks.get(app + "/" + dimension) != this) {
          throw new IllegalStateException("Dimension " + dimension + " is not locked by this session");
        }
        locks.remove(app + "/" + dimension);
        record("unlockDimension " + app + "." + dimension);
      }
    }

    public void saveMember(String dimension, String[] record)
    {
      synchronized (StandInPlanningServer.this) {
        checkLoading();
        checkDimension(dimension);
        checkNotLockedByOther(dimension);
        checkLength(record, app + ".ports." + dimension);
        String member = record[0];
        String parent = record.length > 1 && record[1] != null && record[1].length() > 0 ? record[1] : dimension;
        if (member == null || member.trim().length() == 0) {
          throw new IllegalStateException("Member name is missing");
        }
        Set<String> existing = members(dimension);
        if (!existing.contains(parent)) {
          throw new IllegalStateException("Parent " + parent + " of " + member + " is not in dimension " + dimension);
        }
        existing.add(member);
        record("saveMember " + app + "." + dimension + " " + Arrays.toString(record));
      }
    }

    public void saveUDA(String[] record)
    {
      synchronized (StandInPlanningServer.this) {
        checkLoading();
        checkLength(record, app + ".udaPorts");
        checkDimension(record[0]);
        if (record[1] == null || record[1].trim().length() == 0) {
          throw new IllegalStateException("UDA is missing");
        }
        record("saveUDA " + app + " " + Arrays.toString(record));
      }
    }

    public void runCubeRefresh(boolean clearCache, boolean waitForCompletion)
    {
      checkLogin();
      if (halVersion < 5) {
        throw new IllegalStateException("Cube refresh needs HAL interface version 5");
      }
      record("runCubeRefresh " + app + " clearCache=" + clearCache + " wait=" + waitForCompletion);
    }

    private void checkLogin()
    {
      if (app == null) {
        throw new IllegalStateException("Not logged in");
      }
    }

    private void checkLoading()
    {
      checkLogin();
      if (!loading) {
        throw new IllegalStateException("No load is active");
      }
    }

    private void checkNotLockedByOther(String dimension)
    {
      Session holder = locks.get(app + "/" + dimension);
      if (holder != null && holder != this) {
        throw new IllegalStateException("Dimension " + dimension + " is locked by another session");
      }
    }

    private void checkDimension(String dimension)
    {
      checkLogin();
      if (!list(app + ".dimensions").contains(dimension)
          && !list(app + ".attributeDimensions").contains(dimension)) {
        throw new IllegalStateException("Unknown dimension " + dimension);
      }
    }

    private void checkLength(String[] record, String portsKey)
    {
      if (record == null || record.length != list(portsKey).size()) {
        throw new IllegalStateException("Record " + Arrays.toString(record) + " does not match the ports " + list(portsKey));
      }
    }

    private Set<String> members(String dimension)
    {
      String key = app + "/" + dimension;
      Set<String> set = members.get(key);
      if (set == null) {
        set = new HashSet<String>(list(app + ".members." + dimension));
        set.add(dimension);
        members.put(key, set);
      }
      return set;
    }
  }
}
