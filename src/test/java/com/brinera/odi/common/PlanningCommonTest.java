/*
 * Checks how HypAppConnectionFactory dispatches on the application type. An application whose
 * factory key is absent fails with ODIHAppException, and an unknown type code gives a null writer
 * instead of an error. Also checks that HAppResultSetMetaData reads its parallel per-column arrays
 * with JDBC's one-based column index.
 */
package com.brinera.odi.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinera.odi.connection.HypAppConnectionFactory;

import java.sql.Types;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** Factory dispatch and the result-set metadata of the adapters. */
class PlanningCommonTest
{
  @Test
  void anApplicationWithoutFactoryKeyFailsAndAnUnknownTypeGivesNull() throws Exception
  {
    // HFM with empty options is expected to throw, not to return a connection.
    ODIHAppException e = assertThrows(ODIHAppException.class,
        () -> HypAppConnectionFactory.getAppConnection(HypAppConnectionFactory.APP_HFM, new HashMap()));
    // the message lists the factories that Mapping.properties does name
    assertTrue(e.getMessage().contains("app.planning.factory.class"), e.getMessage());
    // Type code 9 matches no application, so the lookup returns null.
    assertNull(HypAppConnectionFactory.getAppWriter(9, new HashMap()));
  }

  @Test
  void precisionAndScaleAreReadByOneBasedColumn() throws Exception
  {
    // The arrays are parallel by column: A is VARCHAR with precision 80 and scale 0, and B is
    // DECIMAL with precision 15 and scale 2.
    HAppResultSetMetaData md = new HAppResultSetMetaData("T", new String[] {"A", "B"},
        new int[] {Types.VARCHAR, Types.DECIMAL}, new String[] {"VARCHAR", "DECIMAL"}, new int[] {80, 15},
        new int[] {0, 2});
    // Column 2 reads array slot 1, giving 15 and 2; column 1 reads slot 0, giving 80.
    assertEquals(15, md.getPrecision(2));
    assertEquals(2, md.getScale(2));
    assertEquals(80, md.getPrecision(1));
  }
}
