// Stand-in for the Essbase server's sign-on, server and application objects. Users are checked
// against <folder>/users.properties (user=password) when that file exists; the server version is
// -Dessbase.standin.version (default 11.1.2.4); an application is a sub-folder of the folder.
package com.essbase.api.standin;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.datasource.IEssOlapApplication;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.session.IEssbase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class StandInSession implements IEssbase, IEssbase.ISignOn
{
  private boolean signedOn;

  public ISignOn signOn(String user, String password, boolean useToken, Object tokenOptions, String provider)
    throws EssException
  {
    File users = new File(Database.root(), "users.properties");
    if (users.isFile()) {
      Properties p = new Properties();
      try (InputStream in = new FileInputStream(users)) {
        p.load(in);
      } catch (IOException e) {
        throw new EssException(e.toString());
      }
      if (user == null || password == null || !password.equals(p.getProperty(user))) {
        throw new EssException("Cannot sign on: wrong user or password for " + user);
      }
    }
    signedOn = true;
    return this;
  }

  public boolean isSignedOn()
  {
    return signedOn;
  }

  public void signOff()
  {
    signedOn = false;
  }

  /**
   * serverName shows only in the error text; every name reaches the same local folder, unlike
   * Essbase, which connects to the named server.
   */
  public IEssOlapServer getOlapServer(String serverName) throws EssException
  {
    if (!signedOn) throw new EssException("Not signed on");
    return new IEssOlapServer() {
      private boolean connected;

      public void connect()
      {
        connected = true;
      }

      public boolean isConnected()
      {
        return connected;
      }

      public void disconnect()
      {
        connected = false;
      }

      public String getOlapServerVersion()
      {
        return System.getProperty("essbase.standin.version", "11.1.2.4");
      }

      public IEssOlapApplication getApplication(final String appName) throws EssException
      {
        if (!connected) throw new EssException("Not connected to " + serverName);
        if (appName == null || !new File(Database.root(), appName).isDirectory()) {
          throw new EssException("Application " + appName + " does not exist");
        }
        return new IEssOlapApplication() {
          public IEssCube getCube(String dbName) throws EssException
          {
            Database.open(appName, dbName);
            return new StandInCube(this, appName, dbName);
          }

          public String getType() throws EssException
          {
            return new File(Database.root(), appName + "/utf8").exists() ? "utf8" : "native";
          }
        };
      }
    };
  }
}
