// Stand-in for the Essbase Java API's entry point: signs on to the in-process stand-in server
// (com.essbase.api.standin), whose state lives in the folder named by -Dessbase.standin.dir.
package com.essbase.api.session;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.standin.StandInSession;

public interface IEssbase
{
  /** A signed-on session; gives the servers it may open. */
  interface ISignOn
  {
    IEssOlapServer getOlapServer(String serverName) throws EssException;
  }

  ISignOn signOn(String user, String password, boolean useToken, Object tokenOptions, String provider)
    throws EssException;

  boolean isSignedOn() throws EssException;

  void signOff() throws EssException;

  class Home
  {
    public static IEssbase create(String apiVersion) throws EssException
    {
      return new StandInSession();
    }
  }
}
