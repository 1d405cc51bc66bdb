// Stand-in for the platform security API's CredentialStore (oracle.security.jps.service.credstore),
// which no registry serves. The credentials live in a properties file: one line per entry,
// "<map>/<key>=<user>/<password>" (the user is cut at the first '/'). Changes are written back.
package oracle.security.jps.service.credstore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.security.jps.JpsException;

public class CredentialStore
{
  private final File file;

  public CredentialStore(File file)
  {
    this.file = file;
  }

  /**
   * @return the credential of the map and key, or null when there is none
   */
  public Credential getCredential(String mapName, String key) throws JpsException
  {
    String entry = load().getProperty(mapName + "/" + key);
    if (entry == null)
    {
      return null;
    }
    int slash = entry.indexOf('/');
    return new PasswordCredential(entry.substring(0, slash), entry.substring(slash + 1).toCharArray());
  }

  public synchronized void setCredential(String mapName, String key, Credential credential) throws JpsException
  {
    PasswordCredential password = (PasswordCredential) credential;
    Properties entries = load();
    entries.setProperty(mapName + "/" + key, password.getName() + "/" + new String(password.getPassword()));
    store(entries);
  }

  public synchronized void deleteCredential(String mapName, String key) throws JpsException
  {
    Properties entries = load();
    if (entries.remove(mapName + "/" + key) != null)
    {
      store(entries);
    }
  }

  private Properties load() throws JpsException
  {
    Properties entries = new Properties();
    if (file.exists())
    {
      try (InputStream in = new FileInputStream(file))
      {
        entries.load(in);
      }
      catch (IOException e)
      {
        throw new JpsException("Cannot read the credential store " + file, e);
      }
    }
    return entries;
  }

  private void store(Properties entries) throws JpsException
  {
    try (OutputStream out = new FileOutputStream(file))
    {
      entries.store(out, null);
    }
    catch (IOException e)
    {
      throw new JpsException("Cannot write the credential store " + file, e);
    }
  }
}
