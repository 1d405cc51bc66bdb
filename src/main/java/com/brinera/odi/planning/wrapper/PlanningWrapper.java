/*
 * Wraps a remote Planning HAL bean obtained over RMI and guards the calls to it with local session
 * and load flags. Calls must follow this order: init, then one of the login forms, then dimension
 * or UDA loads bracketed by their begin and end calls. Remote failures are rethrown as
 * ODIPlanningException with localized text from Messages. The two feature probes each cache the
 * server's answer in a Boolean field, so the HAL interface version is queried at most once per
 * feature while that query succeeds.
 */
package com.brinera.odi.planning.wrapper;

import com.brinera.odi.planning.ODIPlanningException;
import com.brinera.odi.planning.PlanningMessageConstants;
import com.brinera.odi.planning.i18n.Messages;
import com.brinera.planning.HspHALBean;
import com.brinera.planning.HyperionPlanningBeanFactory;

import java.rmi.Naming;
import java.rmi.UnknownHostException;
import java.text.MessageFormat;

public class PlanningWrapper
{

  /**
   * Set only after the bean is created in init, and passed as the server argument to both login
   * forms.
   */
  private transient String serverName = null;

  /**
   * True after a successful login until a successful logout; the data calls and both feature
   * probes throw NOT_LOGGED_IN while it is false.
   */
  private boolean          loggedIn   = false;

  /**
   * Remote bean created by init; getBean throws as long as it is null.
   */
  private transient HspHALBean bean   = null;

  /**
   * True between a successful beginLoadDimension and endLoadDimension; loadDimensionMember
   * requires it.
   */
  private transient boolean loadDimensionStarted = false;

  /**
   * True between a successful beginLoadUDA and endLoadUDA.
   */
  private transient boolean loadUDAStarted = false;
  
  /**
   * Null until the first probe after login, then cached; logout does not reset it, so a later
   * login reuses the cached answer.
   */
  private transient Boolean  udaDefinitionSupported = null;
  
  /**
   * Null until first probed, then cached for the wrapper's lifetime like the UDA flag.
   */
  private transient Boolean  cubeRefreshSupported = null;

  public void init(String serverName, int port) throws ODIPlanningException
  {
    try
    {
      bean = ((HyperionPlanningBeanFactory) Naming
          .lookup(new StringBuffer().append("rmi://").append(serverName)
              .append(":").append(port).append("/HspBeanFactory").toString()))
          .createHspHALBean();
      // Assigned after the bean, so a failure in lookup or bean creation leaves both fields as
      // they were.
      this.serverName = serverName;
    } catch (UnknownHostException e)
    {
      throw new ODIPlanningException(MessageFormat.format(Messages
          .getMessage(PlanningMessageConstants.UNKNOWN_HOST_EXCEPTION),
          new String[] { serverName }), e);
    } catch (Exception e)
    {
      throw new ODIPlanningException(MessageFormat.format(Messages
          .getMessage(PlanningMessageConstants.CONNECT_EXCEPTION),
          new String[] { serverName, String.valueOf(port) }), e);
    }
  }

  /**
   * Needs a bean but not a login, so applications can be listed before one is chosen for login.
   */
  public String[] getApplications() throws ODIPlanningException
  {
    try
    {
      return getBean().getApplications();
    } catch (Exception e)
    {
      throw new ODIPlanningException(e.getMessage(),e);
    }
  }
  
  public void login(String application, String user, String password)
      throws ODIPlanningException
  {

    // Only this application login rejects a second login; the two-argument form does not check.
    if (loggedIn)
      throw new ODIPlanningException(MessageFormat.format(Messages
          .getMessage(PlanningMessageConstants.ALREADY_LOGGED_IN), null));
    try
    {
      getBean().Login(serverName, user, password, application);
      loggedIn = true;
      // The UDA probe runs right after login; if it fails, the flag is reset and the error
      // rethrown even though the remote login succeeded.
      isUdaDefinitionSupported();
    } catch (Exception e)
    {
      loggedIn = false;
      throw new ODIPlanningException(e.getMessage(),e);
    }
  }

  /**
   * Server-level login through HALogin; any failure, including the UDA probe after it, is reported
   * with the SSO-token message and clears the flag.
   */
  public void login(String user, String password) throws ODIPlanningException
  {
    try
    {
      getBean().HALogin(serverName, user, password);
      loggedIn = true;
      isUdaDefinitionSupported();
    } catch (Exception e)
    {
      loggedIn = false;
      throw new ODIPlanningException(MessageFormat.format(Messages
          .getMessage(PlanningMessageConstants.CANNOT_LOGIN_USING_SSO_TOKEN),
          new String[] { e.getMessage() }), e);

    }
  }

  /**
   * Swallows every failure: if LogOff throws, loggedIn stays true, and with no bean nothing
   * changes.
   */
  public void logout()
  {
    try
    {
      getBean().LogOff();
      loggedIn = false;
    } catch (Exception ignored)
    {
    }
  }

  public String[] getDimensions() throws ODIPlanningException
  {
    if (!loggedIn)
      throw new ODIPlanningException(MessageFormat.format(Messages
          .getMessage(PlanningMessageConstants.NOT_LOGGED_IN), null));
    try
    {
      // Only RemoteException is translated into the dimension-names message; an
      // ODIPlanningException from getBean propagates unchanged.
      return getBean().getHALDimensionNames();
    } catch (java.rmi.RemoteException e)
    {
      throw new ODIPlanningException(MessageFormat.format(Messages
          .getMessage(PlanningMessageConstants.CANNOT_GET_DIMENSION_NAMES),
          new String[] { e.getMessage() }), e);
    }
  }

  public String[] getPortNames(String dimension) throws ODIPlanningException
  {
    if (!loggedIn)
      throw new ODIPlanningException(MessageFormat.format(Messages
          .getMessage(PlanningMessageConstants.NOT_LOGGED_IN), null));
    try
    {
      return getBean().getMemberFieldsInfo(dimension);
    } catch (Exception e)
    {
      e.printStackTrace();
      throw new ODIPlanningException(MessageFormat.format(Messages
          .getMessage(PlanningMessageConstants.CANNOT_GET_PORT_NAMES),
          new String[] { e.getMessage() }), e);
    }
  }

  public String[] getAttributeDimensionNames() throws ODIPlanningException
  {

    if (!loggedIn)
      throw new ODIPlanningException(MessageFormat.format(Messages
          .getMessage(PlanningMessageConstants.NOT_LOGGED_IN), null));
    try
    {
      return getBean().getAttributeDimensionNames();
    } catch (Exception e)
    {
      throw new ODIPlanningException(MessageFormat.format(Messages
          .getMessage(PlanningMessageConstants.CANNOT_GET_ATTRIBUTE_NAMES),
          new String[] { e.getMessage() }), e);
    }

  }

  public void loadDimensionMember(String dimension, String[] record)
      throws ODIPlanningException
  {
    // Requires an open dimension load but does not check the login flag itself.
    if (!loadDimensionStarted)
    {
      throw new ODIPlanningException(MessageFormat.format(Messages
          .getMessage(PlanningMessageConstants.DIMENSION_LOAD_IS_NOT_STARTED),
          new String[] { dimension }));
    }
    try
    {
      getBean().saveMember(dimension, record);
    } catch (Exception e)
    {
      throw new ODIPlanningException(MessageFormat.format(Messages
          .getMessage(PlanningMessageConstants.CANNOT_LOAD_DIMENSION_MEMBER),
          new String[] { e.getMessage() }), e);
    }

  }

  public String getSSOToken() throws ODIPlanningException
  {
    if (!loggedIn)
      throw new ODIPlanningException(MessageFormat.format(Messages
          .getMessage(PlanningMessageConstants.NOT_LOGGED_IN), null));
    try
    {
      return getBean().GetSSOToken();
    } catch (Exception e)
    {
      throw new ODIPlanningException(MessageFormat.format(Messages
          .getMessage(PlanningMessageConstants.CANNOT_GET_SSO_TOKEN),
          new String[] { e.getMessage() }), e);
    }

  }
  
  public void beginLoadUDA(boolean replaceData) throws ODIPlanningException
  {
    // The support probe also enforces login, so this throws NOT_LOGGED_IN before any nesting check
    // when no session is open.
    if (!isUdaDefinitionSupported())
    {
      throw new ODIPlanningException(MessageFormat.format(Messages.getMessage(PlanningMessageConstants.UDA_LOAD_IS_NOT_SUPPORTED), null));
    }
    if (loadUDAStarted)
    {
      throw new ODIPlanningException(MessageFormat.format(Messages.getMessage(PlanningMessageConstants.CANNOT_START_LOAD_ANOTHER_ACTIVE), null));
    }
    try
    {
      getBean().beginLoad(replaceData);
      // Set only after the remote beginLoad returns, so a failed begin leaves no load marked open.
      loadUDAStarted = true;
    }
    catch (Exception e)
    {
      throw new ODIPlanningException(e.getMessage(),e);
    }
  }
  
  public void endLoadUDA()
  {
    // No-op unless a UDA load is open; the flag is cleared even if endLoad fails, so a new load
    // can still begin.
    if (!loadUDAStarted)
      return;
    try
    {
      getBean().endLoad();
    }
    catch (Exception ignored)
    {
      
    }
    loadUDAStarted = false;
    
  }
  
  public void beginLoadDimension(String dimension, boolean replaceData)
      throws ODIPlanningException
  {

    // Dimension and UDA loads use separate flags, so an open UDA load does not block this check.
    if (loadDimensionStarted)
      throw new ODIPlanningException(MessageFormat.format(Messages
          .getMessage(PlanningMessageConstants.CANNOT_START_LOAD_ANOTHER_ACTIVE), null));
    boolean loadBegun = false;
    try
    {
      // beginLoad must succeed before the lock; if lockDimension fails the begun load is ended
      // here, as the flag stays false and endLoadDimension will not end it.
      getBean().beginLoad(replaceData);
      loadBegun = true;
      getBean().lockDimension(dimension);
      loadDimensionStarted = true;
    } catch (Exception e)
    {
      if (loadBegun)
      {
        try
        {
          getBean().endLoad();
        } catch (Exception ignored)
        {
        }
      }
      throw new ODIPlanningException(e.getMessage(),e);
    }
  }

  public void endLoadDimension(String dimension)
  {
    if (!loadDimensionStarted)
      return;
    try
    {
      // Unlock precedes endLoad, reversing the order of beginLoadDimension; a failed unlock
      // does not keep the load from being ended.
      getBean().unlockDimension(dimension);
    } catch (Exception e)
    {
    }
    try
    {
      getBean().endLoad();
    } catch (Exception e)
    {
    }
    // Cleared unconditionally so that a failed unlock or endLoad does not block the next
    // beginLoadDimension.
    loadDimensionStarted = false;
  }
  
  public void loadUDADefinition(String[] record) throws ODIPlanningException
  {
    try
    {
      // Thrown inside the try, so the catch rewraps it; the caller gets the same localized text
      // with the inner exception as its cause.
      if (!isUdaDefinitionSupported())
      {
        throw new ODIPlanningException(MessageFormat.format(Messages.getMessage(PlanningMessageConstants.UDA_LOAD_IS_NOT_SUPPORTED), null));        
      }
      getBean().saveUDA(record);
    }
    catch (Exception e)
    {
      throw new ODIPlanningException(e.getMessage(),e);
    }
  }
  
  public String[] getUDAPortNames() throws ODIPlanningException
  {
    // An unsupported UDA check throws NOT_LOGGED_IN first when no session is open, because the
    // probe checks login.
    if (!isUdaDefinitionSupported())
    {
      throw new ODIPlanningException(MessageFormat.format(Messages.getMessage(PlanningMessageConstants.UDA_LOAD_IS_NOT_SUPPORTED), null));
    }
    if (!loggedIn)
      throw new ODIPlanningException(MessageFormat.format(Messages.getMessage(PlanningMessageConstants.NOT_LOGGED_IN), null));

    try 
    {
      return getBean().getUDAFieldsInfo();
    }
    catch (Exception e)
    {
      throw new ODIPlanningException(e.getMessage(),e);
    }
  }
  
  public void runCubeRefresh(boolean clearCache, boolean waitForCompletion) throws ODIPlanningException
  {
    try
    {
      // As in loadUDADefinition, the unsupported case is rewrapped by the catch with its message
      // kept.
      if (!isCubeRefreshSupported())
      {
        throw new ODIPlanningException(MessageFormat.format(Messages.getMessage(PlanningMessageConstants.CUBE_REFRESH_IS_NOT_SUPPORTED), (Object[])null));
      }
      getBean().runCubeRefresh(clearCache, waitForCompletion);
    }
    catch (Exception e)
    {
      throw new ODIPlanningException(e.getMessage(),e);
    }
  }
  
  /**
   * Central null check, so any remote call before a successful init fails with the CANNOT_GET_BEAN
   * message instead of a NullPointerException.
   */
  private HspHALBean getBean() throws ODIPlanningException
  {
    if (bean == null)
    {

      throw new ODIPlanningException(MessageFormat.format(Messages
          .getMessage(PlanningMessageConstants.CANNOT_GET_BEAN), null));
    }
    return bean;
  }
  
  /**
   * Throws when not logged in, even if an answer is already cached; otherwise it returns the cache
   * or queries once, so a server at version 3 caches FALSE.
   */
  private boolean isUdaDefinitionSupported() throws ODIPlanningException
  {
    if (!loggedIn)
    {
      throw new ODIPlanningException(MessageFormat.format(Messages.getMessage(PlanningMessageConstants.NOT_LOGGED_IN), (Object[])null));
    }
    if (udaDefinitionSupported != null)
    {
      return udaDefinitionSupported;
    }
    try
    {
      // UDA definitions need HAL interface version 4 or later
      if (getBean().getHALInterfaceVersion() >= 4)
      {
        udaDefinitionSupported = Boolean.TRUE;
      }
      else
      {
        udaDefinitionSupported = Boolean.FALSE;
      }
    }
    catch (Exception e)
    {
      // A failed version query leaves the cache null, so the next call asks the server again.
      throw new ODIPlanningException(MessageFormat.format(Messages.getMessage(PlanningMessageConstants.EXCEPTION_OCCURRED), (Object[])null), e);
    }
    return udaDefinitionSupported.booleanValue();
  }
  
  /**
   * Same pattern as the UDA probe with its own cache; a server at version 4 gives true for UDA but
   * false here.
   */
  private boolean isCubeRefreshSupported() throws ODIPlanningException
  {
    if (!loggedIn)
    {
      throw new ODIPlanningException(MessageFormat.format(Messages.getMessage(PlanningMessageConstants.NOT_LOGGED_IN), (Object[])null));
    }
    if (cubeRefreshSupported != null)
    {
      return cubeRefreshSupported;
    }
    try
    {
      // cube refresh needs HAL interface version 5 or later
      if (getBean().getHALInterfaceVersion() >= 5)
      {
        cubeRefreshSupported = Boolean.TRUE;
      }
      else
      {
        cubeRefreshSupported = Boolean.FALSE;
      }
    }
    catch (Exception e)
    {
      throw new ODIPlanningException(MessageFormat.format(Messages.getMessage(PlanningMessageConstants.EXCEPTION_OCCURRED), (Object[])null), e);
    }
    return cubeRefreshSupported.booleanValue();
  }
}
