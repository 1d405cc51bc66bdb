package com.torrorix.hsql.triggers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * LL1: the trigger journals inserts, updates and deletes of a table, with their flags, through the
 * properties file /triggers/LL1_CUSTOMER.properties.
 */
class LowLevelTriggerTest
{
	@Test
	void journalsInsertUpdateAndDeleteWithTheirFlags() throws Exception
	{
		try (Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:ll1trg;hsqldb.tx=mvcc", "SA", "");
				Statement st = con.createStatement())
		{
			st.execute("CREATE TABLE LL1_CUSTOMER (ID INTEGER PRIMARY KEY, NAME VARCHAR(40), BORN DATE, CARD VARBINARY(4))");
			st.execute("CREATE TABLE J_LL1_CUSTOMER (JRN_FLAG CHAR(1), ID INTEGER, NAME VARCHAR(40), BORN DATE, CARD VARBINARY(4))");
			for (String kind : new String[] { "INSERT", "UPDATE", "DELETE" })
			{
				st.execute("CREATE TRIGGER " + kind.charAt(0) + "_LL1_CUSTOMER AFTER " + kind
						+ " ON LL1_CUSTOMER FOR EACH ROW CALL \"" + TorrorixTrigger.class.getName() + "\"");
			}

			st.execute("INSERT INTO LL1_CUSTOMER VALUES (1, 'Ada', DATE '1815-12-10', X'0A0B')");
			st.execute("UPDATE LL1_CUSTOMER SET NAME = NULL WHERE ID = 1");
			st.execute("DELETE FROM LL1_CUSTOMER WHERE ID = 1");

			List<String> journal = new ArrayList<String>();
			try (ResultSet rs = st.executeQuery("SELECT JRN_FLAG, ID, NAME, BORN, RAWTOHEX(CARD) FROM J_LL1_CUSTOMER"))
			{
				while (rs.next())
				{
					journal.add(rs.getString(1) + " " + rs.getInt(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5));
				}
			}
			// The delete journals the old row, which the update left with a null name.
			assertEquals(Arrays.asList("I 1 Ada 1815-12-10 0a0b", "U 1 null 1815-12-10 0a0b", "D 1 null 1815-12-10 0a0b"), journal);
			st.execute("SHUTDOWN");
		}
	}

	@Test
	void aJournalThatCannotBeWrittenFailsTheStatement() throws Exception
	{
		// There is no /triggers/LL1_ORDER.properties.
		assertThrows(RuntimeException.class, () -> new TorrorixTrigger().fire("I_LL1_ORDER", "LL1_ORDER", new Object[] { 1 }));
		try (Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:ll1trg2", "SA", "");
				Statement st = con.createStatement())
		{
			st.execute("CREATE TABLE LL1_ORDER (ID INTEGER)");
			st.execute("CREATE TRIGGER I_LL1_ORDER AFTER INSERT ON LL1_ORDER FOR EACH ROW CALL \"" + TorrorixTrigger.class.getName() + "\"");
			assertThrows(SQLException.class, () -> st.execute("INSERT INTO LL1_ORDER VALUES (1)"));
			try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM LL1_ORDER"))
			{
				rs.next();
				assertEquals(0, rs.getInt(1));
			}
			st.execute("SHUTDOWN");
		}
	}
}
