// Stand-in for the Essbase Java API's OLAP server.
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;

public interface IEssOlapServer
{
  void connect() throws EssException;

  boolean isConnected() throws EssException;

  void disconnect() throws EssException;

  String getOlapServerVersion() throws EssException;

  IEssOlapApplication getApplication(String appName) throws EssException;
}
