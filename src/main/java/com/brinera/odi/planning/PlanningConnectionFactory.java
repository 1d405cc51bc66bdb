/*
 * Builds Planning adapter objects from an options map. getAppConnection and getAppWriter each
 * create a new ODIPlanningConnection, and the writer wraps its own connection rather than sharing
 * one. getAppReader throws every time because extraction is not supported.
 */
package com.brinera.odi.planning;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.connection.IHypAppConnection;
import com.brinera.odi.connection.IHypAppConnectionFactory;
import com.brinera.odi.connection.IHypAppReader;
import com.brinera.odi.connection.IHypAppWriter;

import java.util.Map;

public class PlanningConnectionFactory implements IHypAppConnectionFactory
{
  
  public IHypAppConnection getAppConnection(Map options) throws ODIHAppException
  {
    return new ODIPlanningConnection(options);
  }
  

  public IHypAppWriter getAppWriter(Map options) throws ODIHAppException
  {
    return new ODIPlanningWriter(new ODIPlanningConnection(options));
  }

  public IHypAppReader getAppReader(Map options) throws ODIHAppException
  {
    throw new ODIHAppException("Planning does not support extraction");
  }

 
}
