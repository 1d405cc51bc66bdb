/*
 * Builds Essbase connections, readers and writers from one ODI parameter map, choosing the reader
 * or writer class from a type string.
 */
package com.brinera.odi.essbase;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.connection.IHypAppConnection;
import com.brinera.odi.connection.IHypAppConnectionFactory;
import com.brinera.odi.connection.IHypAppReader;
import com.brinera.odi.connection.IHypAppWriter;

import java.util.Map;

public class EssbaseConnectionFactory
  implements IHypAppConnectionFactory
{
  /**
   * Returns a new connection on each call; the readers and writers built below each get their own
   * separate instance as well.
   */
  public IHypAppConnection getAppConnection(Map odiParameters)
    throws ODIHAppException
  {
    return new ODIEssbaseConnection(odiParameters);
  }

  public IHypAppWriter getAppWriter(Map odiParameters)
    throws ODIHAppException
  {
    // WRITER_TYPE must be present; the match is exact and case-sensitive, so "data_writer" falls
    // through to the exception.
    String writerType = (String)odiParameters.get("WRITER_TYPE");
    if (writerType.equals("DATA_WRITER"))
      return new ODIEssbaseDataWriter(new ODIEssbaseConnection(odiParameters));
    if (writerType.equals("METADATA_WRITER")) {
      return new ODIEssbaseMetaWriter(new ODIEssbaseConnection(odiParameters));
    }
    throw new ODIHAppException("Invalid Writer Type. Valid writer types are DATA_WRITER, METADATA_WRITER.");
  }

  public IHypAppReader getAppReader(Map odiParameters)
    throws ODIHAppException
  {
    // Same rules as getAppWriter, keyed on READER_TYPE.
    String readerType = (String)odiParameters.get("READER_TYPE");
    if (readerType.equals("DATA_READER"))
      return new ODIEssbaseDataReader(new ODIEssbaseConnection(odiParameters));
    if (readerType.equals("METADATA_READER")) {
      return new ODIEssbaseMetaReader(new ODIEssbaseConnection(odiParameters));
    }
    throw new ODIHAppException("Invalid Reader Type. Valid Reader types are DATA_READER, METADATA_READER.");
  }
}
