// Stand-in for the Planning server's remote API (HAL adapter): the factory bound in the server's
// RMI registry as "HspBeanFactory". Served by StandInPlanningServer.
package com.brinera.planning;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface HyperionPlanningBeanFactory extends Remote
{
  /** @return a new HAL session bean */
  HspHALBean createHspHALBean() throws RemoteException;
}
