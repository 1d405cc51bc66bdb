/*
 * Runs an in-memory HSQLDB database and registers TorrorixTrigger as an AFTER row trigger for
 * insert, update and delete on CUSTOMER. It then reads back what the trigger wrote to J_CUSTOMER:
 * one row per change, with a one-letter flag in front of the row values. The second test calls the
 * trigger for a table that has no properties file, both directly and through an insert. It expects
 * the failure to abort the statement and leave the table empty.
 */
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
 * The trigger journals inserts, updates and deletes of a table, with their flags, through the
 * properties file /triggers/CUSTOMER.properties.
 */
class LowLevelTriggerTest
{
	@Test
	void journalsInsertUpdateAndDeleteWithTheirFlags() throws Exception
	{
		try (Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:journal;hsqldb.tx=mvcc", "SA", "");
				Statement st = con.createStatement())
		{
			// J_CUSTOMER repeats the columns of CUSTOMER behind JRN_FLAG. The date and binary
			// columns check that values other than text are journaled too.
			st.execute("CREATE TABLE CUSTOMER (ID INTEGER PRIMARY KEY, NAME VARCHAR(40), BORN DATE, CARD VARBINARY(4))");
			st.execute("CREATE TABLE J_CUSTOMER (JRN_FLAG CHAR(1), ID INTEGER, NAME VARCHAR(40), BORN DATE, CARD VARBINARY(4))");
			for (String kind : new String[] { "INSERT", "UPDATE", "DELETE" })
			{
				// This gives the triggers I_CUSTOMER, U_CUSTOMER and D_CUSTOMER: the first letter
				// of the kind, then the table.
				st.execute("CREATE TRIGGER " + kind.charAt(0) + "_CUSTOMER AFTER " + kind
						+ " ON CUSTOMER FOR EACH ROW CALL \"" + TorrorixTrigger.class.getName() + "\"");
			}

			st.execute("INSERT INTO CUSTOMER VALUES (1, 'Ada', DATE '1815-12-10', X'0A0B')");
			// Setting NAME to NULL checks that a null value reaches the journal as null.
			st.execute("UPDATE CUSTOMER SET NAME = NULL WHERE ID = 1");
			st.execute("DELETE FROM CUSTOMER WHERE ID = 1");

			List<String> journal = new ArrayList<String>();
			// RAWTOHEX turns the binary card into hex text, so it compares as a string; the
			// expected "0a0b" shows HSQLDB writes it in lower case.
			try (ResultSet rs = st.executeQuery("SELECT JRN_FLAG, ID, NAME, BORN, RAWTOHEX(CARD) FROM J_CUSTOMER"))
			{
				while (rs.next())
				{
					journal.add(rs.getString(1) + " " + rs.getInt(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5));
				}
			}
			// The delete journals the old row, which the update left with a null name.
			assertEquals(Arrays.asList("I 1 Ada 1815-12-10 0a0b", "U 1 null 1815-12-10 0a0b", "D 1 null 1815-12-10 0a0b"), journal);
			// SHUTDOWN closes the named in-memory database, so a later connection with the same
			// name starts from an empty one.
			st.execute("SHUTDOWN");
		}
	}

	@Test
	void aJournalThatCannotBeWrittenFailsTheStatement() throws Exception
	{
		// There is no /triggers/ORDERS.properties.
		assertThrows(RuntimeException.class, () -> new TorrorixTrigger().fire("I_ORDERS", "ORDERS", new Object[] { 1 }));
		try (Connection con = DriverManager.getConnection("jdbc:hsqldb:mem:nojournal", "SA", "");
				Statement st = con.createStatement())
		{
			st.execute("CREATE TABLE ORDERS (ID INTEGER)");
			st.execute("CREATE TRIGGER I_ORDERS AFTER INSERT ON ORDERS FOR EACH ROW CALL \"" + TorrorixTrigger.class.getName() + "\"");
			// The trigger's failure surfaces as an SQLException, and the count of 0 that follows
			// shows the inserted row did not stay.
			assertThrows(SQLException.class, () -> st.execute("INSERT INTO ORDERS VALUES (1)"));
			try (ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM ORDERS"))
			{
				rs.next();
				assertEquals(0, rs.getInt(1));
			}
			st.execute("SHUTDOWN");
		}
	}
}
