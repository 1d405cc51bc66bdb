// Stand-in for the identity management API's IdentityStore (oracle.security.idm), which no
// registry serves: the users and roles of a properties file, one "user/<name>=<GUID>/<unique name>"
// or "role/<name>=<GUID>/<unique name>" line each (the GUID is cut at the first '/').
package oracle.security.idm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class IdentityStore
{
  private final Properties entries = new Properties();

  /**
   * @throws IMException if the file cannot be read
   */
  public IdentityStore(File file) throws IMException
  {
    try (InputStream in = new FileInputStream(file))
    {
      entries.load(in);
    }
    catch (IOException e)
    {
      throw new IMException("Cannot read the identity store " + file, e);
    }
  }

  /**
   * @throws ObjectNotFoundException if the store has no user of the name
   */
  public User searchUser(String name) throws IMException
  {
    String[] entry = search("user", name);
    return new StoreUser(name, entry[0], entry[1]);
  }

  /**
   * @throws ObjectNotFoundException if the store has no role of the name
   */
  public Role searchRole(String name) throws IMException
  {
    String[] entry = search("role", name);
    return new StoreRole(name, entry[0], entry[1]);
  }

  private String[] search(String kind, String name) throws ObjectNotFoundException
  {
    String entry = entries.getProperty(kind + "/" + name);
    if (entry == null)
    {
      throw new ObjectNotFoundException("No " + kind + " " + name);
    }
    int slash = entry.indexOf('/');
    return new String[] { entry.substring(0, slash), entry.substring(slash + 1) };
  }

  private static class StoreIdentity implements Identity
  {
    private final String name;
    private final String guid;
    private final String uniqueName;

    StoreIdentity(String name, String guid, String uniqueName)
    {
      this.name = name;
      this.guid = guid;
      this.uniqueName = uniqueName;
    }

    public String getGUID()
    {
      return guid;
    }

    public String getUniqueName()
    {
      return uniqueName;
    }

    public String getName()
    {
      return name;
    }
  }

  private static class StoreUser extends StoreIdentity implements User
  {
    StoreUser(String name, String guid, String uniqueName)
    {
      super(name, guid, uniqueName);
    }
  }

  private static class StoreRole extends StoreIdentity implements Role
  {
    StoreRole(String name, String guid, String uniqueName)
    {
      super(name, guid, uniqueName);
    }
  }
}
