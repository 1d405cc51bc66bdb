/*
 * Checks the repository's field converters in both directions, including their defaults for
 * missing or unknown values. Every converter gets the same session, built on the HSQL platform and
 * never logged in, so no connection is opened. The checks cover the boolean, integer, enum,
 * default-null, platform-default and entity-class converters.
 */
package oracle.odi.core.persistence.toplink.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import oracle.odi.domain.security.OdiUser;

import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.platform.database.HSQLPlatform;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.Session;
import org.junit.jupiter.api.Test;

/**
 * Each converter in both directions, and its default.
 */
class RepositoryCoreConvertersTest
{
  /**
   * Created for each test instance as the session argument; none of the calls here needs a
   * connection.
   */
  private final Session mSession = new Project(new DatabaseLogin(new HSQLPlatform())).createDatabaseSession();

  @Test
  void booleanConverter()
  {
    // With true, a null column reads as TRUE. Text other than "0", such as "Y", also reads as
    // TRUE.
    BooleanConverter plain = new BooleanConverter(true);
    assertEquals("1", plain.convertObjectValueToDataValue(Boolean.TRUE, mSession));
    assertEquals("0", plain.convertObjectValueToDataValue(Boolean.FALSE, mSession));
    assertNull(plain.convertObjectValueToDataValue(null, mSession));
    assertEquals(Boolean.FALSE, plain.convertDataValueToObjectValue("0", mSession));
    assertEquals(Boolean.TRUE, plain.convertDataValueToObjectValue(null, mSession));
    assertEquals(Boolean.TRUE, plain.convertDataValueToObjectValue("Y", mSession));

    // The second flag inverts the mapping: TRUE is stored as "0", and "0" reads back as TRUE. The
    // null default here is FALSE.
    BooleanConverter inverted = new BooleanConverter(false, true);
    assertEquals("0", inverted.convertObjectValueToDataValue(Boolean.TRUE, mSession));
    assertEquals(Boolean.TRUE, inverted.convertDataValueToObjectValue("0", mSession));
    assertEquals(Boolean.FALSE, inverted.convertDataValueToObjectValue(null, mSession));
  }

  @Test
  void integerConverter()
  {
    // -1 is what a null column reads as. Values are written as decimal text, and text that is not
    // a number throws NumberFormatException.
    IntegerConverter converter = new IntegerConverter(-1);
    assertEquals("42", converter.convertObjectValueToDataValue(42, mSession));
    assertNull(converter.convertObjectValueToDataValue(null, mSession));
    assertEquals(42, converter.convertDataValueToObjectValue("42", mSession));
    assertEquals(-1, converter.convertDataValueToObjectValue(null, mSession));
    assertThrows(NumberFormatException.class, () -> converter.convertDataValueToObjectValue("x", mSession));
  }

  @Test
  void enumConverter()
  {
    // Pairs are {object value, column code}, and "NONE" is the default. An unknown object such as
    // "OTHER" is written as "N". An unknown code "?" and null both read as "NONE".
    EnumConverter converter = new EnumConverter("NONE", new Object[][] { { "NONE", "N" }, { "DAILY", "D" } });
    assertEquals("D", converter.convertObjectValueToDataValue("DAILY", mSession));
    assertEquals("N", converter.convertObjectValueToDataValue("OTHER", mSession));
    assertEquals("DAILY", converter.convertDataValueToObjectValue("D", mSession));
    assertEquals("NONE", converter.convertDataValueToObjectValue("?", mSession));
    assertEquals("NONE", converter.convertDataValueToObjectValue(null, mSession));
  }

  @Test
  void defaultNullValueAndDefaultConverters()
  {
    // 0 is substituted only for null. The text "5" reads back equal to Integer 5, and writing
    // returns the value unchanged.
    DefaultNullValueConverter nullValue = new DefaultNullValueConverter(Integer.valueOf(0));
    assertEquals(0, nullValue.convertDataValueToObjectValue(null, mSession));
    assertEquals(5, nullValue.convertDataValueToObjectValue("5", mSession));
    assertEquals("5", nullValue.convertObjectValueToDataValue("5", mSession));

    DirectToFieldMapping mapping = new DirectToFieldMapping();
    // The Long classification tells DefaultConverter the target type. initialize must run before
    // any conversion, so BigDecimal 7 can read as Long 7.
    mapping.setAttributeClassification(Long.class);
    DefaultConverter platform = new DefaultConverter();
    platform.initialize(mapping, mSession);
    assertEquals(7L, platform.convertDataValueToObjectValue(new java.math.BigDecimal(7), mSession));
    assertEquals("7", platform.convertObjectValueToDataValue("7", mSession));
  }

  @Test
  void entityClassToIObjectsConverter()
  {
    OdiEntityClassToIObjectsConverter converter = new OdiEntityClassToIObjectsConverter();
    // The class goes out as Long 2400, and the same number as BigDecimal reads back as the class.
    // An id such as 1 reads as null.
    Object id = converter.convertObjectValueToDataValue(OdiUser.class, mSession);
    assertEquals(2400L, id);
    assertEquals(OdiUser.class, converter.convertDataValueToObjectValue(new java.math.BigDecimal(2400), mSession));
    assertNull(converter.convertDataValueToObjectValue(1, mSession));
  }
}
