// Stand-in for the Planning server's remote API (HAL adapter): one client session on the server,
// with login, metadata queries and member/UDA loads. Served by StandInPlanningServer.
package com.brinera.planning;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface HspHALBean extends Remote
{
  String[] getApplications() throws RemoteException;

  void Login(String server, String user, String password, String application) throws RemoteException;

  /** Logs in again with a token from {@link #GetSSOToken()}. */
  void HALogin(String server, String user, String ssoToken) throws RemoteException;

  void LogOff() throws RemoteException;

  String GetSSOToken() throws RemoteException;

  String[] getHALDimensionNames() throws RemoteException;

  String[] getAttributeDimensionNames() throws RemoteException;

  /** @return the load ports of a dimension: member name first, then parent, then the others */
  String[] getMemberFieldsInfo(String dimension) throws RemoteException;

  /** @return the three ports of a UDA definition: dimension, UDA, operation */
  String[] getUDAFieldsInfo() throws RemoteException;

  int getHALInterfaceVersion() throws RemoteException;

  void beginLoad(boolean replaceData) throws RemoteException;

  void endLoad() throws RemoteException;

  void lockDimension(String dimension) throws RemoteException;

  void unlockDimension(String dimension) throws RemoteException;

  /** Saves one member; the record holds one value per port of the dimension. */
  void saveMember(String dimension, String[] record) throws RemoteException;

  /** Saves one UDA definition; the record holds one value per UDA port. */
  void saveUDA(String[] record) throws RemoteException;

  void runCubeRefresh(boolean clearCache, boolean waitForCompletion) throws RemoteException;
}
